// An example run: it does the host's part (an Activity, under Robolectric), then uses the library as an
// app would. Start it with `mvn -q test -Dtest=ExampleRun`.
package example

import ads.BannerAdView
import ads.InterstitialAdWrapper
import ads.RewardedAdWrapper
import android.app.Activity
import android.os.Looper
import io.bidmachine.plus.AdListener
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Every ad sends its callbacks to a PrintingListener, so the printed lines show the order in which
 * the library delivers them.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    /**
     * Each override prints the ad's name with the event, such as "banner: loaded" or
     * "interstitial: show failed, " followed by the error.
     */
    private class PrintingListener(private val name: String) : AdListener {
        override fun onAdLoaded() = println("$name: loaded")
        override fun onAdLoadFailed(error: BidMachineError) = println("$name: load failed, $error")
        override fun onAdShown() = println("$name: shown")
        override fun onAdShowFailed(error: BidMachineError) = println("$name: show failed, $error")
        override fun onAdClosed() = println("$name: closed")
        override fun onUserRewarded() = println("$name: rewarded")
        override fun onAdExpired() = println("$name: expired")
    }

    @Test
    fun run() {
        // The host's part: an Activity, and its main looper run by hand.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK runs its ad work on Dispatchers.Main, so no load, show or destroy callback
        // prints until this runs. idle() runs only tasks already due and does not move the clock,
        // so the 30-minute expiry timer (30 × 60 × 1000 = 1,800,000 ms) never fires here.
        val runMainLooper = { shadowOf(Looper.getMainLooper()).idle() }

        val sdk = BidMachine()
        // This must come before any load or show. Before it, a load fails with error 100.
        sdk.initialize(IntegrationType.Direct)

        val banner = object : BannerAdView(
            activity, null, 0, sdk, "banner", BannerAdSize.Banner, DefaultCoroutineScoped(sdk.coroutineContext),
        ) {}
        banner.listener = PrintingListener("banner")
        activity.setContentView(banner)
        // The SDK is initialized by now, so the extra reaches the ad object and is not dropped.
        // "0.5" passes the pricefloor check, which accepts any number of at least 0.
        banner.addExtra("pricefloor", "0.5")
        banner.load(null)
        runMainLooper()
        // A child count of 1 means the loaded ad's view was attached inside the banner.
        println("banner: shows the ad's view: ${banner.childCount == 1}, extras ${banner.extras}")

        val interstitial = object : InterstitialAdWrapper(sdk, "interstitial") {}
        interstitial.listener = PrintingListener("interstitial")
        interstitial.load(null)
        runMainLooper()
        // Checking canShow first avoids an onAdShowFailed callback, because show on an ad that is
        // not loaded reports error 101.
        if (interstitial.canShow) interstitial.show(activity)

        val rewarded = object : RewardedAdWrapper(sdk, "rewarded") {}
        rewarded.listener = PrintingListener("rewarded")
        rewarded.load(null)
        runMainLooper()
        if (rewarded.canShow) rewarded.show(activity)
        // This runs the shown, rewarded and closed callbacks queued by show.
        runMainLooper()

        banner.destroy()
        interstitial.destroy()
        rewarded.destroy()
        // The last looper run carries out the queued destroy work. After destroy, no further
        // callbacks reach the listeners.
        runMainLooper()
    }
}
