/*
 * A FrameLayout banner that hands loading, extras, win/loss notices and destruction to an ad
 * object built from the SDK's integration type. Most calls launch work on coroutineScoped's scope
 * through BannerAdCoroutines. LifecycleGuard holds the listener and the destroyed flag, decides
 * whether a load may start, and reports load failures on the main dispatcher. The state and extras
 * getters read whatever ad object exists now, falling back to Idle or an empty map before one is
 * created.
 */
package ads

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import lifecycle.LifecycleGuard
import lifecycle.LoadFailedEventAction
import io.bidmachine.plus.Ad
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.view.attachAdView
import kotlinx.coroutines.launch

abstract class BannerAdView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    internal val sdk: BidMachine,
    private val placementId: String,
    private val requestedSize: BannerAdSize,
    private val coroutineScoped: DefaultCoroutineScoped,
) : FrameLayout(context, attrs, defStyleAttr), Ad, AdExtras, AdWinLossNotifier, AdLoader {

    internal val logger: TagLogger = TagLogger("BannerAd", sdk.logger)
    private val lifecycleGuard = LifecycleGuard(logger, sdk.sdkScope, sdk.mainDispatcher)
    private val pricefloorExtra = PricefloorExtra(sdk)
    internal val viewAttacher = ViewAttacher(coroutineScoped) { view: View ->
        attachAdView(view, gravity = Gravity.CENTER)
    }

    // The ad object is created lazily; it needs an initialized SDK to pick the integration type.
    internal val adObject = AdObjectHolder {
        // If the SDK has no config yet, creating the object throws IllegalArgumentException with
        // this message instead of picking a factory.
        val config = requireNotNull(sdk.config) { "sdk must be initialized first" }
        sdk.adObjectFactory(config.integrationType)
            .createBanner(context, attrs, defStyleAttr, coroutineScoped, placementId, requestedSize, lifecycleGuard)
    }

    internal val integrationType: IntegrationType?
        get() = sdk.config?.integrationType

    /**
     * Before any ad object exists, this reports Idle, so isLoaded, isLoading and isExpired are all
     * false.
     */
    private val state: AdState
        get() = adObject.current.get()?.stateFlow?.value ?: AdState.Idle

    override val extras: Map<String, String>
        get() = adObject.current.get()?.extras ?: emptyMap()

    override var listener: BannerListener?
        get() = lifecycleGuard.listenerHolder.listener
        set(value) {
            lifecycleGuard.listenerHolder.listener = value
        }

    internal val currentSize: BannerAdSize
        get() {
            val adObject = adObject.current.get()
            // Once destroyed, the object's size is ignored and toLoadedSize gets null, so the size
            // then comes only from requestedSize.
            val size = adObject.takeIf { !lifecycleGuard.destroyed.get() }?.size
            return requestedSize.toLoadedSize(size)
        }

    val isLoaded: Boolean
        get() = state == AdState.Loaded

    val isLoading: Boolean
        get() = state == AdState.Loading

    val isExpired: Boolean
        get() = state == AdState.Expired

    override fun addExtra(key: String, value: String?) {
        // The pricefloor is stored at once, not in the coroutine, because load reads it
        // synchronously through pricefloorFor.
        if (key == "pricefloor") {
            pricefloorExtra.pricefloor.set(value)
        }
        coroutineScoped.scope.launch { BannerAdCoroutines.AddExtraCoroutine(this@BannerAdView, key, value) }
    }

    override fun load(bidPayload: String?) {
        // Returns with no callback when the guard refuses, based on SDK initialization and the
        // current state.
        if (!lifecycleGuard.canLoad(sdk.isInitialized, state)) {
            return
        }

        val pricefloor = pricefloorExtra.pricefloorFor(integrationType)
        // A null result sends a LoadFailed event with error 110 through the guard instead of
        // starting a load.
        if (pricefloor != null) {
            coroutineScoped.scope.launch { BannerAdCoroutines.LoadCoroutine(pricefloor, this@BannerAdView, bidPayload) }
        } else {
            val event = LifecycleEvent.LoadFailed(
                null,
                BidMachineError(110, "invalid pricefloor extra")
            )
            // The flag is read before launching, so the failure action sees the destroyed state as
            // of this call.
            val destroyed = lifecycleGuard.destroyed.get()
            lifecycleGuard.scope.launch(lifecycleGuard.mainDispatcher) {
                LoadFailedEventAction(lifecycleGuard, destroyed, event)
            }
        }
    }

    override fun destroy() {
        // The flag is set first so that currentSize and the guard see the view as destroyed at
        // once. The teardown coroutine runs on the SDK scope, because coroutineScoped is destroyed
        // on the line before.
        lifecycleGuard.destroyed.set(true)
        coroutineScoped.destroy()
        sdk.sdkScope.scope.launch { BannerAdCoroutines.DestroyCoroutine(this@BannerAdView) }
    }

    override fun notifyWin() {
        coroutineScoped.scope.launch {
            adObject.current.get()?.notifyWin()
        }
    }

    override fun notifyLoss(price: Double, reason: String?) {
        coroutineScoped.scope.launch {
            BannerAdCoroutines.LossCoroutine(price, this@BannerAdView, reason)
        }
    }
}
