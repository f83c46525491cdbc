package lifecycle.ext

import androidx.lifecycle.LifecycleCoroutineScope

/** Scope type returned by [coroutineScope] and [lifecycleScope]. */
typealias LifecycleScope = LifecycleCoroutineScope
