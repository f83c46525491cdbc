/*
 * Callback interface delivering a single Boolean outcome through onResult.
 */
package app.download

interface BooleanCallback {
    fun onResult(result: Boolean)
}
