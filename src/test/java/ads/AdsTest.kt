/*
 * Robolectric tests that drive the banner, interstitial and rewarded wrappers through their public
 * calls, plus PricefloorExtra directly. Each test builds a fresh initialized BidMachine, a
 * RecordingListener and an Activity. It then runs the main looper with idleMainLooper so that
 * queued coroutines and callbacks happen. Finally it checks the recorded callback names, the ad
 * object held in adObject, or the debug lines that ShadowLog captured. Every load here is filled
 * at once, so one looper run is enough to reach "loaded".
 */
package ads

import android.app.Activity
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.internal.ads.AdObject
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * JUnit builds a new instance for each test method, so these fields are never shared between
     * tests. The SDK is initialized as Direct, so loads pass the init check.
     */
    private val sdk = BidMachine().apply { initialize(IntegrationType.Direct) }
    private val listener = RecordingListener()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun banner() = object : BannerAdView(
        activity, null, 0, sdk, "placement", BannerAdSize.MediumRectangle, DefaultCoroutineScoped(sdk.coroutineContext),
    ) {}.also { it.listener = listener }

    /**
     * The sdk parameter lets a test pass its own SDK that is not yet initialized.
     */
    private fun interstitial(sdk: BidMachine = this.sdk) =
        object : InterstitialAdWrapper(sdk, "placement") {}.also { it.listener = listener }

    private fun rewarded() = object : RewardedAdWrapper(sdk, "placement") {}.also { it.listener = listener }

    /**
     * Matches any captured message that contains the text, so a partial string such as
     * "pricefloor=1.5" is enough.
     */
    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    @Test
    fun bannerLoadsAndHoldsTheAdViewAtTheRequestedSize() {
        val banner = banner()
        banner.load(null)
        idleMainLooper()
        assertEquals(listOf("loaded"), listener.calls)
        // current is read directly, so the test fails with an exception if load never created the
        // ad object.
        val adObject = banner.adObject.current.get()!!
        assertSame(adObject.view, banner.getChildAt(0))
        assertEquals(BannerAdSize.MediumRectangle, adObject.size)
        assertEquals(BannerAdSize.MediumRectangle, banner.currentSize)
    }

    @Test
    fun interstitialLoadsShowsAndCloses() {
        val interstitial = interstitial()
        interstitial.load("payload")
        idleMainLooper()
        assertTrue(interstitial.canShow)
        interstitial.show(activity)
        idleMainLooper()
        // Shown and Closed both come from the single show call, while "loaded" came from the first
        // looper run.
        assertEquals(listOf("loaded", "shown", "closed"), listener.calls)
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        val rewarded = rewarded()
        rewarded.load(null)
        idleMainLooper()
        rewarded.show(activity)
        idleMainLooper()
        // The rewarded ad adds "rewarded" between "shown" and "closed".
        assertEquals(listOf("loaded", "shown", "rewarded", "closed"), listener.calls)
    }

    @Test
    fun invalidPricefloorFailsTheLoadWith110AndAValidOneReachesTheAdObject() {
        val banner = banner()
        banner.addExtra("pricefloor", "cheap")
        banner.load(null)
        idleMainLooper()
        // "cheap" does not parse as a number, so the load fails with 110.
        assertEquals(listOf("loadFailed:110"), listener.calls)
        banner.addExtra("pricefloor", "1.5")
        banner.load(null)
        idleMainLooper()
        // Setting "1.5" replaces the rejected value, so the second load succeeds and logs the
        // floor it was given.
        assertEquals(listOf("loadFailed:110", "loaded"), listener.calls)
        assertTrue(logged("pricefloor=1.5"))
    }

    @Test
    fun extrasReachTheAdObjectOnceTheSdkIsInitialized() {
        val sdk = BidMachine()
        val interstitial = interstitial(sdk)
        interstitial.addExtra("early", "1")
        idleMainLooper()
        sdk.initialize(IntegrationType.Mediation)
        interstitial.addExtra("late", "2")
        idleMainLooper()
        // "early" was added before initialize, so it was dropped, not queued. Only "late" reaches
        // the ad object.
        assertEquals(mapOf("late" to "2"), interstitial.extras)
    }

    @Test
    fun winAndLossReachTheAdObject() {
        val banner = banner()
        banner.load(null)
        banner.notifyWin()
        banner.notifyLoss(2.5, "outbid")
        // One looper run follows all three calls, so it checks that each has been handled by then.
        idleMainLooper()
        assertTrue(logged("notifyWin"))
        assertTrue(logged("notifyLoss: price=2.5 reason=outbid"))
    }

    @Test
    fun noCallbackArrivesAfterDestroy() {
        val interstitial = interstitial()
        interstitial.load(null)
        idleMainLooper()
        interstitial.destroy()
        interstitial.show(activity)
        // Idling for the full TTL shows that the expiry timer was cancelled: no "expired" arrives,
        // and show after destroy adds no "showFailed".
        idleMainLooper(AdObject.TTL_MILLIS)
        assertEquals(listOf("loaded"), listener.calls)
        assertFalse(interstitial.isExpired)
    }

    @Test
    fun loadedAdExpiresAfterTheTtl() {
        val rewarded = rewarded()
        rewarded.load(null)
        // Advancing by TTL_MILLIS (1,800,000 ms) reaches exactly the delay started by load, so the
        // expiry coroutine runs.
        idleMainLooper(AdObject.TTL_MILLIS)
        assertTrue(rewarded.isExpired)
        assertEquals(listOf("loaded", "expired"), listener.calls)
    }

    @Test
    fun pricefloorForTakesOnlyNumbersOfAtLeastZero() {
        val extra = PricefloorExtra(sdk)
        // The third argument, 0.0, is the allowed difference, so each value must match exactly.
        assertEquals(0.0, extra.pricefloorFor(IntegrationType.Direct)!!, 0.0)
        extra.pricefloor.set("0.25")
        assertEquals(0.25, extra.pricefloorFor(IntegrationType.Direct)!!, 0.0)
        extra.pricefloor.set("-1")
        assertNull(extra.pricefloorFor(IntegrationType.Direct))
        extra.pricefloor.set("abc")
        assertNull(extra.pricefloorFor(null))
        // A null integration type is still logged, written as "integrationType=null".
        assertTrue(logged("value=abc integrationType=null"))
    }
}
