package lifecycle.ext

/** Scope of this owner's lifecycle. */
val LifecycleSource.lifecycleScope: LifecycleScope
    get() = lifecycle.coroutineScope
