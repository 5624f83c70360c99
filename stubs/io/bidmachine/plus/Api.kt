// Stand-in for the ad SDK's public types, which can't be had here: written from this project's callers.
package io.bidmachine.plus

interface AdListener {
    fun onAdLoaded() {}
    fun onAdLoadFailed(error: BidMachineError) {}
    fun onAdShown() {}
    fun onAdShowFailed(error: BidMachineError) {}
    fun onAdClosed() {}
    fun onUserRewarded() {}
    fun onAdExpired() {}
}

typealias BannerListener = AdListener
typealias InterstitialListener = AdListener
typealias RewardedListener = AdListener

interface Ad {
    var listener: AdListener?
    fun destroy()
}

interface AdExtras {
    val extras: Map<String, String>
    fun addExtra(key: String, value: String?)
}

enum class AdState { Idle, Loading, Loaded, Shown, Expired }

/** Width and height in dp. */
enum class BannerAdSize(val width: Int, val height: Int) {
    Banner(320, 50),
    MediumRectangle(300, 250);

    fun toLoadedSize(size: BannerAdSize?): BannerAdSize = size ?: this
}

data class BidMachineError(val code: Int, val message: String)

enum class IntegrationType { Direct, Mediation }

class Config(val integrationType: IntegrationType)
