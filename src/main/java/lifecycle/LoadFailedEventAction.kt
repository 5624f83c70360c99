/*
 * Forwards any event to LifecycleGuard.emit, which drops it when destroyed is true.
 */
package lifecycle

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal fun LoadFailedEventAction(lifecycleGuard: LifecycleGuard, destroyed: Boolean, event: LifecycleEvent) {
    lifecycleGuard.emit(event, destroyed)
}
