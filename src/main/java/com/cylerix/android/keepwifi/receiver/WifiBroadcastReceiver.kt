/*
 * Reacts to system Wi-Fi broadcasts (switch turned on or off, network connected or disconnected,
 * scan results ready) by updating an in-memory connected flag, writing preferences, posting text
 * events on RxBus, sending alarm broadcasts and refreshing a status notification. Each branch
 * first asks WifiStateGuard whether to skip the rest of its work. After Wi-Fi is enabled, a
 * coroutine waits and then, if there is still no connection, scans and shows a notification with
 * the result count. A disconnect adds the time since the stored start to a per-SSID total on a
 * background thread. recordCurrentWifi keeps a set of SSIDs for the current day, so the safety
 * notification is shown once per SSID per day.
 */
package com.cylerix.android.keepwifi.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import app.common.base.AppContext as BaseApp
import app.common.base.RxBus
import app.state.TextValue
import app.storage.AppPaths
import app.util.EmptyUtils
import app.util.PrefsStore
import app.util.TimeUtils
import app.util.appScope
import wifi.alarm.sendAlarmBroadcast
import app.download.WifiNotifier
import app.download.base.core.notify.WifiStateGuard
import com.cylerix.android.keepwifi.WifiApp
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//收到wifi信号变化广播事件后，  会执行各种判定
class WifiBroadcastReceiver : BroadcastReceiver() {
    /**
     * Preference key for the day on which recordCurrentWifi last showed the safety notification;
     * it is compared with TimeUtils.today().
     */
    val tipDayKey = "WIFI_CONNECT_TIP_DAY"
    /**
     * Preference key for the set of SSIDs already notified on the stored day; the set is emptied
     * when the day changes.
     */
    val ignoredWifisKey = "IGNORE_WIFI"

    /**
     * Set true only by a connected network state and false by any switch change or a disconnect;
     * scheduleDelayCheck reads it after its delay.
     */
    var wifiConnected: Boolean = false

    //是否wifi已经连接上了
    val isWifiConnected: Boolean
        get() = wifiConnected

    /**
     * 记录安全Wi-Fi时长
     */
    fun recordSafeWifiDuration() {
        try {
            // The timer runs on a new thread so its preference reads and writes stay off the
            // calling thread; if the thread cannot be created, the error is swallowed and nothing
            // is recorded.
            Thread(SafeWifiTimer).start()
        } catch (e: OutOfMemoryError) {
        }

    }

    object SafeWifiTimer : Runnable {
        override fun run() {
            // A missing start time defaults to now, which makes the delta about zero.
            val start = PrefsStore.getInstance().getLong("safe_wifi_start_time", System.currentTimeMillis())
            val delta = System.currentTimeMillis() - start
            val wifiName = PrefsStore.getInstance().getString("safe_wifi_name", null)
            if (!EmptyUtils.isEmpty(wifiName)) {
                // Example: a start 1,000 ms ago and a stored total of 5,000 for SSID "A" write
                // 6,000 under the key for "A".
                var duration: Long = PrefsStore.getInstance().getLong("safe_wifi_duration" + wifiName, 0L)
                duration += delta
                PrefsStore.getInstance().putLong("safe_wifi_duration" + wifiName, duration)
                // Clearing the name means a second disconnect adds nothing until a name is stored
                // again.
                PrefsStore.getInstance().putString("safe_wifi_name", null)
            }
            // The start is reset to now even when no name was stored, so the next interval is
            // measured from this point.
            PrefsStore.getInstance().putLong("safe_wifi_start_time", System.currentTimeMillis())
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        var c: Context = context ?: BaseApp.getInstance().application

        L.debug("WifiReceiver--onReceive")
        if (intent == null) {
            return
        }

        L.debug("WifiReceiver--action" + intent.action)

        when (intent.action) {
            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                // WiFi开关改变广播
                val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                // Any switch change, enabling included, clears the flag; only a later connected
                // broadcast sets it again.
                wifiConnected = false
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    // The record and notification refresh run before the guard, so they happen
                    // even when the rest is skipped.
                    recordCurrentWifi(c)
                    WifiNotifier.buildStatusNotification(c)


                    if (WifiStateGuard.shouldSkipWifiEnabled()) {
                        return
                    }


                    L.debug("WifiReceiver--WIFI_STATE_ENABLED")
                    RxBus.getInstance().post(TextValue("type_wifi_enabled"))
                    // The delayed check starts only after the guard lets the enabled event
                    // through.
                    scheduleDelayCheck(c)
                } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                    recordCurrentWifi(c)
                    WifiNotifier.buildStatusNotification(c)



                    if (WifiStateGuard.shouldSkipWifiDisabled()) {
                        return
                    }


                    L.debug("WifiReceiver--WIFI_STATE_DISABLED")
                    // Set here and on disconnect; this class never reads it.
                    PrefsStore.getInstance().putBoolean("is_need_scan", true)
                    RxBus.getInstance().post(TextValue("type_wifi_disabled"))
                }
            }
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                // WiFi连接上与断开
                try {
                    val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    if (info != null) {
                        L.debug("WifiReceiver--NETWORK_STATE_CHANGED_ACTION")
                        if (info.state == NetworkInfo.State.CONNECTED) {


                            if (WifiStateGuard.shouldSkipConnected()) {
                                return
                            }

                            L.debug("WifiReceiver--TYPE_WIFI_CONNECTED")
                            wifiConnected = true

                            // connected to the wifi
                            BaseApp.postDelayed(Runnable {
                                c.sendAlarmBroadcast(
                                    "retry_net"
                                )
                            }, 1000)

                            // The update is sent only when the app is not in the foreground; the
                            // flag is then cleared in every case.
                            if (!WifiApp.appInForeground) {
                                c.sendAlarmBroadcast("wifi_safe_notification_update")
                            }
                            WifiApp.appInForeground = false
                            L.debug("WifiReceiver-- send WifiStateCommand")
                            RxBus.getInstance().post(TextValue("type_wifi_connected"))

                        } else if (info.state == NetworkInfo.State.DISCONNECTED) {
                            if (WifiStateGuard.shouldSkipDisconnected()) {
                                return
                            }

                            wifiConnected = false
                            PrefsStore.getInstance().putBoolean("is_need_scan", true)
                            // disconnect with the wifi
                            L.debug("WifiReceiver--TYPE_WIFI_DISCONNECTED")
                            // Schedules an alarm 10000 ms ahead.
                            WifiNotifier.scheduleAlarm(
                                10000, null, false
                            )
                            recordSafeWifiDuration()
                            RxBus.getInstance().post(TextValue("type_wifi_disconnected"))
                            c.sendAlarmBroadcast(
                                "wifi_disconnect_noti"
                            )
                        }
                        // Runs for any non-null network state that reached this point, including
                        // states other than connected and disconnected.
                        recordCurrentWifi(c)
                        WifiNotifier.buildStatusNotification(c)
                    }
                } catch (t: Throwable) {
                    // Any failure in this branch is printed and swallowed, so the receiver never
                    // throws.
                    t.printStackTrace()
                }
            }
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> {


                if (WifiStateGuard.shouldSkipScanResults()) {
                    return
                }

                RxBus.getInstance().post(TextValue("type_scan_results_available"))
                recordCurrentWifi(c)
                WifiNotifier.buildStatusNotification(c)
            }
        }
    }

    // 延时后若仍未连上wifi，按扫描结果弹出免费wifi通知
    fun scheduleDelayCheck(context: Context) {
        appScope.launch {

            L.debug("delayCheck >>")
            // Suspends for cacheTimeoutMs; the permission and connected state are checked only
            // after this wait.
            delay(AppPaths.cacheTimeoutMs.toLong())
            L.debug("delayCheck isWifiConnected=" + isWifiConnected
                    + "  checkWifiPermission=" + PermissionsHelper.hasLocationPermission(context))
            if (PermissionsHelper.hasLocationPermission(context) && !isWifiConnected) {
                val wifiAdmin = WifiAdmin(BaseApp.getInstance().application)
                var wifiList: List<ScanResult>?
                var size: Int?
                wifiAdmin.scanWifi()
                // ESS results are preferred; plain scan results are used only when those are null
                // or empty. Example: no ESS results and 4 scan results give
                // showWifiNotification(context, 4, false), while 3 ESS results give
                // showWifiNotification(context, 3).
                val wifiResultsList = wifiAdmin.essScanResults
                if (wifiResultsList == null || wifiResultsList.isEmpty()) {
                    wifiList = wifiAdmin.scanResults
                    size = wifiList?.size ?: 0
                    L.debug("delayCheck showFreeWifiNotification getWifiList=$size")
                    if (size > 0) {
                        WifiNotifier.showWifiNotification(context, size, false)
                    }
                } else {
                    L.debug("delayCheck showFreeWifiNotification")
                    wifiList = wifiAdmin.essScanResults
                    size = wifiList?.size ?: 0
                    if (size > 0) {
                        // Reads essScanResults a second time instead of using wifiList.
                        WifiNotifier.showWifiNotification(context, wifiAdmin.essScanResults!!.size)
                    }
                }



            }
        }
    }


    /**
     * 标记已安全Wi-Fi
     */
    fun recordCurrentWifi(context: Context?) {
        // Falls back to the application context when none is given.
        var c: Context = context ?: BaseApp.getInstance().application

        val wifiAdmin = WifiAdmin(c)
        // A missing day yields the default, so the first call counts as a day change when today
        // differs from it.
        val day = PrefsStore.getInstance().getString(tipDayKey, "")
        val connectedWifis = PrefsStore.getInstance().getStringSet(ignoredWifisKey)

        val wifiName = wifiAdmin.ssid
        val today = TimeUtils.today()
        L.debug("getCurrentDay = $today  day=$day ssid=$wifiName  wifis=$connectedWifis")
        if (today != day) {
            // On a day change, the stored set is reset before the check below.
            PrefsStore.getInstance().putStringSet(ignoredWifisKey, HashSet<String>())
        }

        // Example: on the same day, with {"A"} stored, SSID "A" is skipped and SSID "B" stores
        // {"A","B"} and shows the notification; on a new day, SSID "A" stores {"A"} again.
        if (today != day || !connectedWifis.contains(wifiName)) {
            // The copy is built from the set read at the start of this call, or on a day change
            // from the empty set written just above.
            val ignoredWifis = if (today != day) HashSet<String>() else HashSet(connectedWifis)
            ignoredWifis.add(wifiName)
            PrefsStore.getInstance().putStringSet(ignoredWifisKey, ignoredWifis)
            // Storing today's day makes later calls on the same day compare against the stored
            // set.
            PrefsStore.getInstance().putString(tipDayKey, today)

            WifiNotifier.showWifiSafetyNotification(
                true,
                true,
                wifiName
            )

        }

    }

}
