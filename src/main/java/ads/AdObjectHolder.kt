/*
 * Creates the ad object on the first getOrCreate(), while current lets callers read it without
 * creating one.
 */
package ads

import java.util.concurrent.atomic.AtomicReference

/** Holds the ad object, built on the first getOrCreate(). */
internal class AdObjectHolder<T : Any>(private val create: () -> T) {
    val current = AtomicReference<T?>(null)

    fun getOrCreate(): T = current.get() ?: create().also { current.set(it) }
}
