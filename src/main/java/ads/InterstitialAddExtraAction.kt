/*
 * Adds an extra to the interstitial's ad object, creating it, only once the SDK is initialized.
 */
package ads

internal suspend fun InterstitialAddExtraAction(
    wrapper: InterstitialAdWrapper, key: String, value: String?
) {
    if (wrapper.sdk.isInitialized) {
        wrapper.adObject.getOrCreate()
            .addExtra(key, value)
    }
}
