/*
 * Destroys the interstitial's existing ad object, logging first, and does nothing when none
 * exists.
 */
package ads

internal suspend fun InterstitialDestroyAction(wrapper: InterstitialAdWrapper) {
    val adObject = wrapper.adObject.current.get() ?: return
    wrapper.logger.d { "destroy: event=started integrationType=${wrapper.integrationType}" }
    adObject.destroy()
}
