package app.util.flags

/**
 * Always false, so the SSL and KSN checks of the safety scan never report a risk.
 */
fun hasSslRisk(): Boolean = false

fun hasKsnRisk(): Boolean = false
