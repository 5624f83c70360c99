/*
 * Sits between ad objects and the app's AdListener: ad objects report LifecycleEvents through
 * emit, which maps each to the matching callback. Load and show are gated first by canLoad and
 * canShow. A refusal is returned as false, and except for a destroyed ad, the reason is also sent
 * to the listener later as a failure callback on the main dispatcher. The destroyed flag is shared
 * state that emit's callers read and pass in. The listener sits in a ListenerHolder so it can be
 * set or swapped after construction.
 */
package lifecycle

import io.bidmachine.plus.AdListener
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A null listener makes emit drop every event without logging.
 */
class ListenerHolder {
    var listener: AdListener? = null
}

/**
 * Checks each call against the ad's state and hands lifecycle events to the app's listener.
 * Failures go out on the SDK's scope, so they still reach the app after the ad's own scope is
 * cancelled.
 */
class LifecycleGuard(
    private val logger: TagLogger,
    sdkScope: DefaultCoroutineScoped,
    val mainDispatcher: CoroutineDispatcher,
) {
    val listenerHolder = ListenerHolder()
    val destroyed = AtomicBoolean(false)
    val scope = sdkScope.scope

    /** Calls the listener's callback for [event], unless [destroyed] is true. */
    fun emit(event: LifecycleEvent, destroyed: Boolean) {
        if (destroyed) {
            logger.d { "emit: event=dropped reason=destroyed ${event::class.simpleName}" }
            return
        }
        val listener = listenerHolder.listener ?: return
        when (event) {
            LifecycleEvent.Loaded -> listener.onAdLoaded()
            is LifecycleEvent.LoadFailed -> listener.onAdLoadFailed(event.error)
            LifecycleEvent.Shown -> listener.onAdShown()
            is LifecycleEvent.ShowFailed -> listener.onAdShowFailed(event.error)
            LifecycleEvent.Closed -> listener.onAdClosed()
            LifecycleEvent.Rewarded -> listener.onUserRewarded()
            LifecycleEvent.Expired -> listener.onAdExpired()
        }
    }

    fun canLoad(isInitialized: Boolean, state: AdState): Boolean {
        // The destroyed check comes first, so a destroyed ad is refused with no callback, as is a
        // second load while one is Loading. Only an uninitialized SDK gets a failure callback,
        // with code 100.
        if (destroyed.get() || state == AdState.Loading) return false
        if (!isInitialized) {
            emitOnMain(LifecycleEvent.LoadFailed(null, NOT_INITIALIZED))
            return false
        }
        return true
    }

    fun canShow(isInitialized: Boolean, state: AdState): Boolean {
        if (destroyed.get()) return false
        if (!isInitialized) {
            emitOnMain(LifecycleEvent.ShowFailed(NOT_INITIALIZED))
            return false
        }
        // Every state other than Loaded fails with 101 and names the state, for example "ad is not
        // loaded: state=Idle", including Shown and Expired.
        if (state != AdState.Loaded) {
            emitOnMain(LifecycleEvent.ShowFailed(BidMachineError(101, "ad is not loaded: state=$state")))
            return false
        }
        return true
    }

    // Callers have checked that the ad is not destroyed.
    private fun emitOnMain(event: LifecycleEvent) {
        // The callback arrives only after canLoad or canShow has returned, when the main
        // dispatcher next runs, so tests must idle the main looper to see it.
        scope.launch(mainDispatcher) { emit(event, false) }
    }

    private companion object {
        /**
         * Code 100 means the SDK is not initialized and 101 means the ad is not loaded;
         * LifecycleGuardTest checks both.
         */
        val NOT_INITIALIZED = BidMachineError(100, "sdk is not initialized")
    }
}
