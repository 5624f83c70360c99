/*
 * Test helpers shared by both test classes: a listener that records callbacks in arrival order as
 * strings such as "loaded" or "loadFailed:110", and a helper that runs due main-looper work.
 */
package ads

import android.os.Looper
import io.bidmachine.plus.AdListener
import io.bidmachine.plus.BidMachineError
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Records each callback by name, with the error code for failures. */
class RecordingListener : AdListener {
    val calls = mutableListOf<String>()

    override fun onAdLoaded() { calls += "loaded" }
    override fun onAdLoadFailed(error: BidMachineError) { calls += "loadFailed:${error.code}" }
    override fun onAdShown() { calls += "shown" }
    override fun onAdShowFailed(error: BidMachineError) { calls += "showFailed:${error.code}" }
    override fun onAdClosed() { calls += "closed" }
    override fun onUserRewarded() { calls += "rewarded" }
    override fun onAdExpired() { calls += "expired" }
}

/** Runs what is due on the main looper, after letting [millis] pass. */
fun idleMainLooper(millis: Long = 0) {
    // With the default 0, this runs only what is due now, so delayed work such as the expiry timer
    // stays queued.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
