package lifecycle.ext

import androidx.lifecycle.LifecycleOwner

/** Scope of this owner's lifecycle. */
val LifecycleOwner.lifecycleScope: LifecycleScope
    get() = lifecycle.coroutineScope
