// Stand-in for the ad SDK's coroutine scope holder.
package io.bidmachine.plus.internal.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class DefaultCoroutineScoped(coroutineContext: CoroutineContext) {
    val scope = CoroutineScope(coroutineContext + SupervisorJob())

    fun destroy() {
        scope.cancel()
    }
}
