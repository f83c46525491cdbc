/*
 * Wraps a throwable in a failed Result, and rethrows the exception held by a failed Result; any
 * other value passes silently.
 */
package core

@PublishedApi
internal fun createFailure(exception: Throwable): Any =
    Result.failure<Any>(exception)

@PublishedApi
internal fun throwOnFailure(value: Any?) {
    if (value is Result<*>) {
        val e = value.exceptionOrNull()
        if (e != null) {
            throw e;
        }
    }
}
