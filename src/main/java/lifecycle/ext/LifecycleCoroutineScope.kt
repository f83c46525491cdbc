package lifecycle.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope as lifecycleCoroutineScope

/**
 * Every caller shares the one scope that androidx keeps for this lifecycle: a SupervisorJob on
 * Dispatchers.Main.immediate, cancelled when the lifecycle is destroyed.
 */
val Lifecycle.coroutineScope: LifecycleScope
    get() = lifecycleCoroutineScope
