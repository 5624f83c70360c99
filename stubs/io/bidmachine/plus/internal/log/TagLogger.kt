// Stand-in for the ad SDK's logger.
package io.bidmachine.plus.internal.log

import android.util.Log

class TagLogger(tag: String, parent: TagLogger? = null) {
    private val tag: String = if (parent == null) tag else "${parent.tag}:$tag"

    fun d(message: () -> String) {
        Log.d(tag, message())
    }
}
