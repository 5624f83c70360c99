// Stand-in for the ad SDK's entry point: no network; its ad objects fill every load.
package io.bidmachine.plus

import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class BidMachine(val mainDispatcher: CoroutineDispatcher = Dispatchers.Main) {
    val logger = TagLogger("BidMachine")

    /** All ad work runs on the main looper. */
    val coroutineContext: CoroutineContext = mainDispatcher
    val sdkScope = DefaultCoroutineScoped(coroutineContext)

    var config: Config? = null
        private set

    val isInitialized: Boolean
        get() = config != null

    fun initialize(integrationType: IntegrationType) {
        config = Config(integrationType)
    }

    fun adObjectFactory(integrationType: IntegrationType) = AdObjectFactory(this, integrationType)
}
