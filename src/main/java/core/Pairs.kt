package core

/**
 * Creates a tuple of type [Pair] from this and [that].
 */
infix inline fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
