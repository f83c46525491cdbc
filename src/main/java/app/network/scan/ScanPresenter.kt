/*
 * Connects a scan view to a lazily created SpeedTester and to WifiNetworkUtil's internet checks.
 * The tester reports back through the SpeedCallback methods, and only live and average speeds are
 * passed on to the view. Any result is dropped when no view is held at that moment.
 */
package app.network.scan

import android.content.Context
import app.common.base.CachedRef
import app.download.BooleanCallback
import app.download.BooleanListener
import app.download.SpeedTester
import app.download.WifiNetworkUtil

class ScanPresenter(context: Context?, view: ScanView?) : CachedRef<ScanView?>(context, view), ScanCallback,
    SpeedTester.SpeedCallback {
    private var requester: SpeedTester? = null

    /**
     * Reading it creates the tester if needed, and it gives 0 only if the tester is still null
     * afterwards.
     */
    override val maxSpeed: Long
        get() {
            ensureRequester()
            return requester?.maxSpeed ?: 0
        }

    override fun onSpeedUpdate(speed: Long) {
        reference?.get()?.onSpeedUpdate(speed)
    }

    override fun onAverageSpeed(speed: Long) {
        reference?.get()?.onAverageSpeed(speed)
    }

    override fun onFinished() {
    }

    override fun onPeakSpeed(speed: Long) {
    }

    override fun onMaxSpeed(speed: Long) {
    }

    override fun startScan() {
        ensureRequester()
        requester?.startDownload()
    }

    override fun checkInternet() {
        // The result goes to showInternetResult only if a view is still held when the callback
        // runs.
        WifiNetworkUtil.checkInternetAsync(null, reference?.get(), object : BooleanCallback {
            override fun onResult(result: Boolean) {
                reference?.get()?.showInternetResult(result)
            }
        })
    }

    override fun cancelPings() {
        WifiNetworkUtil.cancelPings()
    }

    override fun checkInternetReachable() {
        // The reachability result is reported through showReachableResult.
        WifiNetworkUtil.checkInternetReachable(null, reference?.get(), object : BooleanListener {
            override fun onChanged(result: Boolean) {
                reference?.get()?.showReachableResult(result)
            }
        })
    }

    /**
     * Builds the tester once, with this presenter as its callback, so maxSpeed and startScan share
     * one instance.
     */
    fun ensureRequester() {
        if (requester == null) {
            requester = SpeedTester(context, this)
        }
    }
}
