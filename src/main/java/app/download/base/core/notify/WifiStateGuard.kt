/*
 * Debounces five kinds of Wi-Fi broadcast, each with its own last-handled time on the
 * elapsed-realtime clock. Every check is @Synchronized on the object, so the read and the update
 * of a timestamp cannot interleave with another thread's check.
 */
package app.download.base.core.notify

import android.os.SystemClock

/**
 * The system often sends the same Wi-Fi broadcast several times in a row (for example two
 * WIFI_STATE_ENABLED within a few hundred milliseconds). Each event keeps the time it was last
 * handled; a shouldSkip call returns true when the same event was handled less than
 * [REPEAT_WINDOW_MS] ago, otherwise it records now and returns false. Skipped repeats do not move
 * the time, so a steady stream still gets through once per window. Different events never block
 * each other.
 */
object WifiStateGuard {
    const val REPEAT_WINDOW_MS = 2000L

    private var lastWifiEnabled = -1L
    private var lastWifiDisabled = -1L
    private var lastConnected = -1L
    private var lastDisconnected = -1L
    private var lastScanResults = -1L

    @JvmStatic
    @Synchronized
    fun shouldSkipWifiEnabled(): Boolean {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so setting the device
        // time cannot open or close the window.
        val now = SystemClock.elapsedRealtime()
        if (isRepeat(lastWifiEnabled, now)) return true
        lastWifiEnabled = now
        return false
    }

    @JvmStatic
    @Synchronized
    fun shouldSkipWifiDisabled(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (isRepeat(lastWifiDisabled, now)) return true
        lastWifiDisabled = now
        return false
    }

    @JvmStatic
    @Synchronized
    fun shouldSkipConnected(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (isRepeat(lastConnected, now)) return true
        lastConnected = now
        return false
    }

    @JvmStatic
    @Synchronized
    fun shouldSkipDisconnected(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (isRepeat(lastDisconnected, now)) return true
        lastDisconnected = now
        return false
    }

    @JvmStatic
    @Synchronized
    fun shouldSkipScanResults(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (isRepeat(lastScanResults, now)) return true
        lastScanResults = now
        return false
    }

    /**
     * -1 means the event has not been handled yet, so the first broadcast is never skipped.
     */
    private fun isRepeat(last: Long, now: Long): Boolean {
        // E.g. with last at 10000 ms: now 11500 differs by 1500 and is skipped; now 12000 differs
        // by 2000, which is not below the window, so it is handled.
        return last >= 0L && now - last < REPEAT_WINDOW_MS
    }
}
