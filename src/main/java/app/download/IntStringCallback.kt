/*
 * Callback passing a nullable integer code and nullable string key together.
 */
package app.download

interface IntStringCallback {
    fun onResult(errorCode: Int?, errorKey: String?)
}
