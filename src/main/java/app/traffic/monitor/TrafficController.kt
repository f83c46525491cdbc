/*
 * Traffic screen actions: start or cancel a speed download, and start or stop delay monitoring.
 */
package app.traffic.monitor

interface TrafficController {
    val maxSpeed: Long

    val lastDelay: Long

    fun requestFlow()

    fun cancelRequest()

    fun startMonitoring()

    fun stopMonitoring()
}
