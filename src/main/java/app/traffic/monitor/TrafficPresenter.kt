/*
 * Drives a traffic view from two sources. A lazily built SpeedTester's callbacks are forwarded to
 * the view, and a FlowTimer's ticks store a delay in lastDelay. Each forward is skipped when no
 * view is held.
 */
package app.traffic.monitor

import android.content.Context
import app.common.base.CachedRef
import app.wifi.core.main.download.FlowTimer
import app.download.SpeedTester
import com.pelrivik.android.base.utils.L

class TrafficPresenter(context: Context?, view: TrafficView?) : CachedRef<TrafficView?>(context, view),
    TrafficController, SpeedTester.SpeedCallback {
    private var flowRequester: SpeedTester? = null
    private var timer: FlowTimer? = null
    override var lastDelay:Long = 0
        private set

    override val maxSpeed: Long
        get() {
            ensureRequester()
            return flowRequester?.maxSpeed ?: 0
        }

    override fun onSpeedUpdate(speed: Long) {
        reference?.get()?.updateSpeed(speed)
    }

    override fun onFinished() {
        reference?.get()?.over()
    }

    override fun onAverageSpeed(speed: Long) {
        reference?.get()?.showDownload(speed)
    }

    /**
     * Peak speed goes to onProgress and max speed (below) goes to showSpeed, so the view's method
     * names differ from the callback names.
     */
    override fun onPeakSpeed(speed: Long) {
        reference?.get()?.onProgress(speed)
    }

    override fun onMaxSpeed(speed: Long) {
        reference?.get()?.showSpeed(speed)
    }

    override fun requestFlow() {
        ensureRequester()
        flowRequester?.startDownload()
    }

    /**
     * Does not create the tester, so it does nothing before the first requestFlow.
     */
    override fun cancelRequest() {
        flowRequester?.cancelDownload()
    }

    override fun startMonitoring() {
        // The timer is built only once, and stopMonitoring keeps it, so a later start reuses the
        // same instance.
        if (timer == null) {
            timer = FlowTimer(context, object : FlowTimer.Listener {
                override fun onTick(delayMillis: Long) {
                    // lastDelay only changes while a view is attached, so it keeps the last value
                    // seen before detaching.
                    if (reference?.get() != null) {
                        lastDelay = delayMillis
                    }
                }

                // Lack of network is only logged, and lastDelay is left unchanged.
                override fun onNoNetwork() {
                    L.debug("tag", "无网络")
                }
            })
        }
        if (timer == null || timer!!.isStopped()) {
            timer?.start()
        }
    }

    override fun stopMonitoring() {
        timer?.stop()
    }

    fun ensureRequester() {
        if (flowRequester == null) {
            flowRequester = SpeedTester(context, this)
        }
    }
}
