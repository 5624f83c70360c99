// Stand-in for the ad SDK's lifecycle events.
package io.bidmachine.plus.internal.ads.lifecycle

import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.ads.AdObject

sealed class LifecycleEvent {
    object Loaded : LifecycleEvent()
    data class LoadFailed(val adObject: AdObject?, val error: BidMachineError) : LifecycleEvent()
    object Shown : LifecycleEvent()
    data class ShowFailed(val error: BidMachineError) : LifecycleEvent()
    object Closed : LifecycleEvent()
    object Rewarded : LifecycleEvent()
    object Expired : LifecycleEvent()
}
