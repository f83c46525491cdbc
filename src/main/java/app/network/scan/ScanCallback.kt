package app.network.scan

/**
 * Actions a ScanView can call on ScanPresenter.
 */
interface ScanCallback {
    val scanDuration: Long

    fun startScan()

    fun stopScan()

    fun pauseScan()

    fun resumeScan()
}
