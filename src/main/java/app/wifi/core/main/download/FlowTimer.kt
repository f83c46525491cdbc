/*
 * Runs the delay probe on a daemon Timer thread and hands each result to the main thread. start
 * and stop are synchronized, and a repeated call does nothing. Each start builds a new Timer,
 * because a cancelled one cannot be reused. The volatile stopped flag is read again inside each
 * posted callback.
 */
package app.wifi.core.main.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.common.base.AppContext
import app.util.NetworkUtils
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.timerTask

/**
 * Samples the network delay once per [INTERVAL_MS] while started. Each sample times a TCP
 * connect to [probeHost]:[probePort] and reports the milliseconds through [Listener.onTick]; the
 * speed-test screen shows that value as the delay. When NetworkUtils reports no usable network,
 * [Listener.onNoNetwork] is called instead. A connect that fails or times out reports nothing for
 * that round. Callbacks arrive on the main thread and stop once [stop] has been called.
 */
class FlowTimer(context: Context?, private val listener: Listener) {

    interface Listener {
        fun onTick(delayMillis: Long)
        fun onNoNetwork()
    }

    companion object {
        /**
         * Timer.schedule with a period is fixed-delay and one thread runs the task, so a slow
         * round (DNS plus a timed-out connect) pushes later rounds back instead of overlapping
         * them.
         */
        const val INTERVAL_MS = 1000L
        const val CONNECT_TIMEOUT_MS = 1000

        /** Host whose connect time is measured; the speed-test download server by default. */
        @JvmField
        var probeHost: String = "cdn.example"

        @JvmField
        var probePort: Int = 443
    }

    /**
     * Only the application context is kept, so a timer that outlives a screen does not hold its
     * Activity; a null context falls back to AppContext's application.
     */
    private val context: Context? = context?.applicationContext ?: AppContext.getInstance().application
    private val mainHandler = Handler(Looper.getMainLooper())
    private var timer: Timer? = null

    @Volatile
    private var stopped = true

    @Synchronized
    fun start() {
        if (!stopped) return
        stopped = false
        // The thread is a daemon, and a delay of 0 takes the first sample at once, then one every
        // INTERVAL_MS.
        timer = Timer("FlowTimer", true).also {
            it.schedule(timerTask { sample() }, 0L, INTERVAL_MS)
        }
    }

    @Synchronized
    fun stop() {
        stopped = true
        // cancel does not interrupt a sample already in progress, and its result is dropped by the
        // stopped check in the posted callback.
        timer?.cancel()
        timer = null
    }

    fun isStopped(): Boolean = stopped

    private fun sample() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            mainHandler.post { if (!stopped) listener.onNoNetwork() }
            return
        }
        val delay = measureDelay() ?: return
        mainHandler.post { if (!stopped) listener.onTick(delay) }
    }

    /**
     * The name is resolved before the clock starts, so only the connect round trip is timed.
     * Returns null when the host cannot be resolved or reached within [CONNECT_TIMEOUT_MS].
     */
    private fun measureDelay(): Long? {
        val socket = Socket()
        return try {
            val address = InetSocketAddress(InetAddress.getByName(probeHost), probePort)
            // Example: 42,600,000 ns elapsed becomes 42 ms, since toMillis truncates.
            val begin = System.nanoTime()
            socket.connect(address, CONNECT_TIMEOUT_MS)
            TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - begin)
        } catch (e: IOException) {
            null
        } finally {
            try {
                socket.close()
            } catch (ignore: IOException) {
            }
        }
    }
}
