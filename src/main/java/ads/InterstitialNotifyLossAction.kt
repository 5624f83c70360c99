/*
 * Passes a loss notice with price and reason to the current ad object, if any.
 */
package ads

internal suspend fun InterstitialNotifyLossAction(
    price: Double, wrapper: InterstitialAdWrapper, reason: String?
) {
    wrapper.adObject.current.get()
        ?.notifyLoss(price, reason)
}
