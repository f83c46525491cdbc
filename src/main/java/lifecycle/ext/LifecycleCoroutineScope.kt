package lifecycle.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import m.a.r0
import m.a.w1

val Lifecycle.coroutineScope: LifecycleScope
    get() {
        // Retries until it finds a stored scope or stores its own, so every caller shares one
        // scope.
        while (true) {
            val existing = a_5.get() as LifecycleCoroutineScopeImpl?
            if (existing != null) {
                return existing
            }
            val newScope = LifecycleCoroutineScopeImpl(
                this,
                w1.a(null, 1, null).plus(r0.c().e())
            )
            // Only the scope that wins compareAndSet gets b() called; a losing one is dropped.
            if (a_5.compareAndSet(null, newScope)) {
                newScope.b()
                return newScope
            }
        }
    }
