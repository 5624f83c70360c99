/*
 * Logs the start, then shows the interstitial in the given activity, creating the ad object first
 * if none exists.
 */
package ads

import android.app.Activity

internal suspend fun InterstitialShowAction(
    wrapper: InterstitialAdWrapper,
    activity: Activity,
) {
    wrapper.logger.d { "show: event=started integrationType=${wrapper.integrationType}" }
    wrapper.adObject.getOrCreate()
        .show(activity)
}
