/*
 * Logs the start, then loads the payload at the given price on the interstitial's ad object,
 * creating it if needed.
 */
package ads

internal suspend fun InterstitialLoadAction(
    price: Double, wrapper: InterstitialAdWrapper, bidPayload: String?
) {
    wrapper.logger.d { "load: event=started integrationType=${wrapper.integrationType} bidPayload=$bidPayload" }
    wrapper.adObject.getOrCreate()
        .load(bidPayload, price)
}
