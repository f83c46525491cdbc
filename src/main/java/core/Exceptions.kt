package core

/**
 * Records [exception] as suppressed by this throwable, unless both are the same instance.
 */
fun Throwable.addSuppressed(exception: Throwable) {
    // Skips self-suppression, which java.lang.Throwable.addSuppressed rejects with
    // IllegalArgumentException.
    if (this !== exception) {
        (this as java.lang.Throwable).addSuppressed(exception)
    }
}
