package lifecycle.ext

import m.a.g0

/** Scope type returned by [coroutineScope] and [lifecycleScope]. */
abstract class LifecycleScope : g0
