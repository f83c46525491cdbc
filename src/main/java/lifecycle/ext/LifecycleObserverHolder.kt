/*
 * Holds a lifecycle state and stub set after construction; dispatchEvent always throws
 * NullPointerException.
 */
package lifecycle.ext

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle

@MainThread
class LifecycleObserverHolder {
    lateinit var state: Lifecycle.State
    lateinit var stub: LifecycleStub

    @MainThread
    fun dispatchEvent(): Unit = throw NullPointerException()

}
