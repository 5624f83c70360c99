/*
 * Passes a win notice to the interstitial's current ad object, skipping it when none exists.
 */
package ads

internal suspend fun InterstitialNotifyWinAction(wrapper: InterstitialAdWrapper) {
    wrapper.adObject.current.get()
        ?.notifyWin()
}
