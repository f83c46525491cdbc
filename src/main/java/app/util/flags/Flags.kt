package app.util.flags

/**
 * Always false, so callers never see the feature disabled.
 */
fun isFeatureDisabled(): Boolean = false

fun isOptionDisabled(): Boolean = false
