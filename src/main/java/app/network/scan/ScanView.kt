/*
 * Scan screen contract: shows live and average speeds and the results of both internet checks.
 */
package app.network.scan

import app.common.base.TypedRxModel

interface ScanView : TypedRxModel<ScanCallback> {
    fun onSpeedUpdate(speed: Long)

    fun onAverageSpeed(speed: Long)

    fun showInternetResult(result: Boolean)

    fun showReachableResult(result: Boolean)
}
