/*
 * Traffic screen contract: receives live, average, peak and max speeds and the finished signal.
 */
package app.traffic.monitor

import app.common.base.TypedViewModel

interface TrafficView : TypedViewModel<TrafficController> {
    fun updateSpeed(speed: Long)

    fun over()

    fun showDownload(speed: Long)

    fun onProgress(speed: Long)

    fun showSpeed(speed: Long)
}
