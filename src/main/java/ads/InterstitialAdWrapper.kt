/*
 * Wraps an interstitial ad behind public load, show, extras, win/loss and destroy calls, and
 * forwards each one to an ad object that the SDK's factory creates lazily for the configured
 * integration type. A LifecycleGuard holds the listener, decides whether load and show may
 * proceed, and is passed into the created ad object. Each forwarded call is launched on this
 * wrapper's own coroutine scope, so it returns at once. State queries read whatever ad object
 * exists now and fall back to idle, false or empty before one is created.
 */
package ads

import android.app.Activity
import lifecycle.LifecycleGuard
import io.bidmachine.plus.Ad
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.InterstitialListener
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import kotlinx.coroutines.launch

public abstract class InterstitialAdWrapper(
    internal val sdk: BidMachine,
    private val placementId: String,
) : Ad,
    AdExtras,
    AdWinLossNotifier,
    AdLoader,
    FullscreenAdPresenter {

    internal val logger = TagLogger("InterstitialAd", sdk.logger)

    private val coroutineScoped = DefaultCoroutineScoped(sdk.coroutineContext)
    private val scope = coroutineScoped.scope
    private val lifecycleGuard = LifecycleGuard(logger, sdk.sdkScope, sdk.mainDispatcher)
    private val pricefloorExtra = PricefloorExtra(sdk)
    /**
     * Builds the ad object on the first getOrCreate call and throws IllegalArgumentException if
     * the SDK config is still null at that moment.
     */
    internal val adObject = AdObjectHolder {
        val config = requireNotNull(sdk.config) { "sdk must be initialized first" }
        sdk.adObjectFactory(config.integrationType).createInterstitial(coroutineScoped, placementId, lifecycleGuard)
    }

    internal val integrationType: IntegrationType?
        get() = sdk.config?.integrationType

    override var listener: InterstitialListener?
        get() = lifecycleGuard.listenerHolder.listener
        set(value) {
            lifecycleGuard.listenerHolder.listener = value
        }

    public val isLoaded: Boolean
        get() = adState == AdState.Loaded

    public val isLoading: Boolean
        get() = adState == AdState.Loading

    public val isExpired: Boolean
        get() = adState == AdState.Expired

    /**
     * False until an ad object exists; after that it mirrors that object's own canShow.
     */
    public val canShow: Boolean
        get() = adObject.current.get()?.canShow ?: false

    override val extras: Map<String, String>
        get() = adObject.current.get()?.extras ?: emptyMap()

    override fun addExtra(key: String, value: String?) {
        // The pricefloor is stored synchronously, before the launched forwarding, so a following
        // load reads it even if the SDK was uninitialized and the forward was skipped.
        when (key) {
            "pricefloor" -> pricefloorExtra.pricefloor.set(value)
        }
        // Every key, pricefloor included, is forwarded inside the coroutine; if the SDK is not
        // initialized when it runs, the extra is not forwarded and nothing retries it.
        scope.launch {
            if (sdk.isInitialized) {
                adObject.getOrCreate().addExtra(key, value)
            }
        }
    }

    override fun load(bidPayload: String?) {
        // When the guard refuses, for example by judging the state (Idle before any ad object
        // exists), load returns without launching anything.
        if (!lifecycleGuard.canLoad(sdk.isInitialized, adState)) return

        val pricefloor = pricefloorExtra.pricefloorFor(sdk.config?.integrationType)
        if (pricefloor == null) {
            // Reports the invalid pricefloor as a load failure on the main dispatcher
            val error = BidMachineError(110, "invalid pricefloor extra")
            val event = LifecycleEvent.LoadFailed(null, error)
            // The flag is read before the launch, so the emitted failure reflects whether the
            // wrapper was destroyed when load was called.
            val destroyed = lifecycleGuard.destroyed.get()
            lifecycleGuard.scope.launch(lifecycleGuard.mainDispatcher) {
                lifecycleGuard.emit(event, destroyed)
            }
            return
        }
        // On the first successful load, getOrCreate builds the ad object and receives the
        // pricefloor resolved above.
        scope.launch {
            logger.d { describeLoad(bidPayload) }
            adObject.getOrCreate().load(bidPayload, pricefloor)
        }
    }

    override fun show(activity: Activity) {
        if (!lifecycleGuard.canShow(sdk.isInitialized, adState)) return
        scope.launch {
            logger.d { describeShow() }
            adObject.getOrCreate().show(activity)
        }
    }

    /**
     * The destroyed flag is set before the wrapper scope is torn down, which is why the ad
     * object's own teardown is launched on the SDK-wide scope instead.
     */
    override fun destroy() {
        lifecycleGuard.destroyed.set(true)
        coroutineScoped.destroy()
        sdk.sdkScope.scope.launch {
            // Reads current rather than getOrCreate, so destroying a wrapper that never created an
            // ad object does not create one.
            val obj = adObject.current.get() ?: return@launch
            logger.d { describeDestroy() }
            obj.destroy()
        }
    }

    /**
     * Win and loss notices reach only an ad object that already exists; before that they are
     * dropped.
     */
    override fun notifyWin() {
        scope.launch {
            adObject.current.get()?.notifyWin()
        }
    }

    override fun notifyLoss(price: Double, reason: String?) {
        scope.launch {
            adObject.current.get()?.notifyLoss(price, reason)
        }
    }

    /**
     * Idle until an ad object exists, then the latest value of that object's state flow.
     */
    private val adState: AdState
        get() = adObject.current.get()?.stateFlow?.value ?: AdState.Idle

    /**
     * These log texts are built only inside logger.d lambdas; integrationType prints as null while
     * the SDK has no config.
     */
    private fun describeDestroy(): String {
        val integrationType = sdk.config?.integrationType
        return "destroy: event=started integrationType=${integrationType}"
    }

    private fun describeLoad(bidPayload: String?): String {
        val integrationType = sdk.config?.integrationType
        return "load: event=started integrationType=${integrationType} bidPayload=${bidPayload}"
    }

    private fun describeShow(): String {
        val integrationType = sdk.config?.integrationType
        return "show: event=started integrationType=${integrationType}"
    }

}
