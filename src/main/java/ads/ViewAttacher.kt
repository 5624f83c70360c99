/*
 * Launches each attach as a coroutine on the given scope, so attach returns before the view is
 * added and nothing runs once that scope is cancelled.
 */
package ads

import android.view.View
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import kotlinx.coroutines.launch

/** Attaches an ad's view on the ad's scope, so that nothing is attached after destroy. */
internal class ViewAttacher(
    private val coroutineScoped: DefaultCoroutineScoped,
    private val attach: (View) -> Unit,
) {
    fun attach(view: View) {
        coroutineScoped.scope.launch { attach.invoke(view) }
    }
}
