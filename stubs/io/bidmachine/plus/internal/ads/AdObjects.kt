// Stand-in for the ad SDK's ad objects: no network; every load is filled at once with the given
// price floor, and a loaded ad expires after TTL_MILLIS. Events reach the app through LifecycleGuard.
package io.bidmachine.plus.internal.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import lifecycle.LifecycleGuard
import java.util.concurrent.ConcurrentHashMap

interface AdLoader {
    fun load(bidPayload: String?)
}

abstract class AdObject(
    private val coroutineScoped: DefaultCoroutineScoped,
    private val lifecycleGuard: LifecycleGuard,
    private val logger: TagLogger,
) {
    private val state = MutableStateFlow(AdState.Idle)
    val stateFlow: StateFlow<AdState> = state
    private val extraValues = ConcurrentHashMap<String, String>()
    val extras: Map<String, String>
        get() = extraValues.toMap()
    private var ttl: Job? = null

    fun addExtra(key: String, value: String?) {
        if (value == null) extraValues.remove(key) else extraValues[key] = value
    }

    open fun load(bidPayload: String?, pricefloor: Double) {
        stopTtl()
        logger.d { "load: bidPayload=$bidPayload pricefloor=$pricefloor" }
        moveTo(AdState.Loaded, LifecycleEvent.Loaded)
        ttl = coroutineScoped.scope.launch {
            delay(TTL_MILLIS)
            moveTo(AdState.Expired, LifecycleEvent.Expired)
        }
    }

    fun notifyWin() {
        logger.d { "notifyWin" }
    }

    fun notifyLoss(price: Double, reason: String?) {
        logger.d { "notifyLoss: price=$price reason=$reason" }
    }

    fun destroy() {
        stopTtl()
        state.value = AdState.Idle
    }

    protected fun stopTtl() {
        ttl?.cancel()
    }

    protected fun moveTo(newState: AdState, event: LifecycleEvent) {
        state.value = newState
        emit(event)
    }

    protected fun emit(event: LifecycleEvent) {
        lifecycleGuard.emit(event, lifecycleGuard.destroyed.get())
    }

    companion object {
        const val TTL_MILLIS = 30 * 60 * 1000L
    }
}

class BannerAdObject(
    context: Context,
    private val requestedSize: BannerAdSize,
    coroutineScoped: DefaultCoroutineScoped,
    lifecycleGuard: LifecycleGuard,
    logger: TagLogger,
) : AdObject(coroutineScoped, lifecycleGuard, logger) {
    var size: BannerAdSize? = null
        private set

    /** The creative: a plain solid-coloured view of the requested size. */
    val view: View = View(context).apply {
        val density = context.resources.displayMetrics.density
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5))
        layoutParams = ViewGroup.LayoutParams(
            (requestedSize.width * density).toInt(),
            (requestedSize.height * density).toInt(),
        )
    }

    override fun load(bidPayload: String?, pricefloor: Double) {
        size = requestedSize
        super.load(bidPayload, pricefloor)
    }
}

class FullscreenAdObject(
    private val rewarded: Boolean,
    coroutineScoped: DefaultCoroutineScoped,
    lifecycleGuard: LifecycleGuard,
    logger: TagLogger,
) : AdObject(coroutineScoped, lifecycleGuard, logger) {
    val canShow: Boolean
        get() = stateFlow.value == AdState.Loaded

    fun show(activity: Activity) {
        stopTtl()
        moveTo(AdState.Shown, LifecycleEvent.Shown)
        if (rewarded) emit(LifecycleEvent.Rewarded)
        emit(LifecycleEvent.Closed)
    }
}

class AdObjectFactory(sdk: BidMachine, integrationType: IntegrationType) {
    private val logger = TagLogger(integrationType.name, sdk.logger)

    fun createBanner(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        coroutineScoped: DefaultCoroutineScoped,
        placementId: String,
        requestedSize: BannerAdSize,
        lifecycleGuard: LifecycleGuard,
    ) = BannerAdObject(context, requestedSize, coroutineScoped, lifecycleGuard, TagLogger(placementId, logger))

    fun createInterstitial(coroutineScoped: DefaultCoroutineScoped, placementId: String, lifecycleGuard: LifecycleGuard) =
        FullscreenAdObject(false, coroutineScoped, lifecycleGuard, TagLogger(placementId, logger))

    fun createRewarded(coroutineScoped: DefaultCoroutineScoped, placementId: String, lifecycleGuard: LifecycleGuard) =
        FullscreenAdObject(true, coroutineScoped, lifecycleGuard, TagLogger(placementId, logger))
}
