/*
 * Listener interface reporting a changed Boolean value through onChanged.
 */
package app.download

interface BooleanListener {
    fun onChanged(result: Boolean)
}
