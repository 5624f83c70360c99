// Stand-in for the ad SDK's ad interfaces.
package io.bidmachine.plus.ads

import android.app.Activity

interface AdWinLossNotifier {
    fun notifyWin()
    fun notifyLoss(price: Double, reason: String?)
}

interface FullscreenAdPresenter {
    fun show(activity: Activity)
}
