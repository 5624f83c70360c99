/*
 * Tests LifecycleGuard directly and through an interstitial. The SDK starts uninitialized in each
 * test, so a load fails with 100. The show test initializes it first and gets 101, because nothing
 * was loaded.
 */
package lifecycle

import ads.InterstitialAdWrapper
import ads.RecordingListener
import ads.idleMainLooper
import android.app.Activity
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.log.TagLogger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleGuardTest {
    private val sdk = BidMachine()
    private val listener = RecordingListener()

    private fun interstitial() = object : InterstitialAdWrapper(sdk, "placement") {}.also { it.listener = listener }

    @Test
    fun eventEmittedAsDestroyedNeverReachesTheListener() {
        // emit is called here directly, with no dispatcher, so callbacks arrive at once without a
        // looper run. Passing true drops Loaded, and only Closed is recorded.
        val guard = LifecycleGuard(TagLogger("test"), sdk.sdkScope, sdk.mainDispatcher)
        guard.listenerHolder.listener = listener
        guard.emit(LifecycleEvent.Loaded, destroyed = true)
        guard.emit(LifecycleEvent.Closed, destroyed = false)
        assertEquals(listOf("closed"), listener.calls)
    }

    @Test
    fun loadBeforeTheSdkIsInitializedFailsWith100() {
        interstitial().load(null)
        idleMainLooper()
        assertEquals(listOf("loadFailed:100"), listener.calls)
    }

    @Test
    fun showBeforeLoadFailsWith101() {
        sdk.initialize(IntegrationType.Direct)
        // The SDK is initialized but nothing was loaded, so the state is Idle and canShow sends
        // 101.
        interstitial().show(Robolectric.buildActivity(Activity::class.java).setup().get())
        idleMainLooper()
        assertEquals(listOf("showFailed:101"), listener.calls)
    }
}
