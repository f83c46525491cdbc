package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

// 默认应用Scope
val appScope = CoroutineScope(Job() + Dispatchers.Default)
