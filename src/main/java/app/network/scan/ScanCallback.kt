/*
 * Scan actions a view can call: speed test, internet checks, ping cancel.
 */
package app.network.scan

interface ScanCallback {
    val maxSpeed: Long

    fun startScan()

    fun checkInternet()

    fun cancelPings()

    fun checkInternetReachable()
}
