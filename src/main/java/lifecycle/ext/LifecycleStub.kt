/*
 * Main-thread stub whose onStart and onStop raise NullPointerException instead of returning.
 */
package lifecycle.ext

import androidx.annotation.MainThread

/** Throws on every call.  */
class LifecycleStub {
    @MainThread
    fun onStart(): Unit = throw NullPointerException()

    @MainThread
    fun onStop(): Unit = throw NullPointerException()
}
