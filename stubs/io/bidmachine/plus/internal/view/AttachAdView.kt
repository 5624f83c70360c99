// Stand-in for the ad SDK's view helper.
package io.bidmachine.plus.internal.view

import android.view.View
import android.widget.FrameLayout

/** Replaces this layout's children with [view], at the view's size, placed by [gravity]. */
fun FrameLayout.attachAdView(view: View, gravity: Int) {
    removeAllViews()
    addView(view, FrameLayout.LayoutParams(view.layoutParams.width, view.layoutParams.height, gravity))
}
