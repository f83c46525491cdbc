package app.network.repair

/**
 * What RepairView is bound to through TypedRxModel: the presenter's scan controls.
 */
interface RepairCallback {
    fun startScan()

    fun stopScan()
}
