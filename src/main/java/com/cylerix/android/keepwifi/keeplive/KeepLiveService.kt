/*
 * Runs as a long-lived foreground service that, once created, registers broadcast receivers for
 * WiFi state, screen state and custom alarm actions, and schedules a daily report alarm. onCreate
 * sets up the shared application context, posts the foreground notification and enables the
 * watchdog component before the base service starts, then registers the receivers. onDestroy
 * unregisters them. The work hooks inherited from AbsWorkService do nothing, and the service
 * reports itself as always running and never due to stop.
 */
package com.cylerix.android.keepwifi.keeplive

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.IBinder
import app.common.base.AppContext
import app.download.WifiNotifier
import app.util.PrefsStore
import com.cylerix.android.keepwifi.receiver.AlarmReceiver
import com.cylerix.android.keepwifi.receiver.ScreenOnReceiver
import com.cylerix.android.keepwifi.receiver.WifiBroadcastReceiver
import com.pelrivik.android.base.service.AbsWorkService
import com.pelrivik.android.base.service.WatchDogService

class KeepLiveService: AbsWorkService() {
    /**
     * Each receiver reference is kept so onDestroy can unregister the same instance that was
     * registered; a null field is skipped.
     */
    var wifiReceiver: WifiBroadcastReceiver? = null
    var screenOnReceiver: ScreenOnReceiver? = null
    var alarmReceiver: AlarmReceiver? = null
    /**
     * Returns true for every intent, reporting the work as running.
     */
    override fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean? {
        return true
    }

    override fun createBinder(
        intent: Intent?,
        aVoid: Void?
    ): IBinder? {
        return null
    }

    override fun cancelWork(
        intent: Intent?,
        flags: Int,
        startId: Int
    ) {
    }

    override fun startWork(intent: Intent?, flags: Int, startId: Int) {
    }

    override fun stopWork(intent: Intent?) {

    }

    /**
     * Returns false for every call, so this service never asks to be stopped.
     */
    override fun shouldStopService(intent: Intent?, flags: Int, startId: Int): Boolean? {
        return false
    }

    /**
     * Only guards the component-enabling call in startForegroundGuard.
     */
    private val lock = Any()

    private fun registerWifiReceiver() {
        wifiReceiver = WifiBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        wifiReceiver?.let {
            registerReceiver(it, intentFilter)
        }
    }

    private fun registerScreenOnReceiver() {
        screenOnReceiver = ScreenOnReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_USER_PRESENT)
        screenOnReceiver?.let {
            registerReceiver(it, intentFilter)
        }
    }

    private fun registerAlarmReceiver() {
        alarmReceiver = AlarmReceiver()
        val intentFilter = IntentFilter()
        // These action strings must match the cases AlarmReceiver handles in onReceive; the third
        // has no case there and is ignored.
        intentFilter.addAction("user_data_report")
        intentFilter.addAction("wifi_safe_notification_update")
        intentFilter.addAction("wifi_disconnect_noti")
        alarmReceiver?.let {
            registerReceiver(it, intentFilter)
        }
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 每次启动服务，标记需要重新扫描 WiFi
        PrefsStore.getInstance().putBoolean("is_need_scan", true)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Promotes the service to the foreground under notification id 1122, then enables the
     * WatchDogService component without killing the app; a failure while enabling is ignored, and
     * any other failure is only printed.
     */
    private fun startForegroundGuard() {
        try {
            val notification = WifiNotifier.buildStatusNotification(applicationContext)
            startForeground(1122, notification)
            synchronized(lock) {
                try {
                    packageManager.setComponentEnabledSetting(
                        ComponentName(packageName, WatchDogService::class.java.name),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                } catch (ignored: Throwable) {
                }

            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun registerAllReceivers() {
        registerWifiReceiver()
        registerScreenOnReceiver()
        registerAlarmReceiver()
    }

    override fun onCreate() {
        // Initialise the shared application instance if it has not been set yet
        if (AppContext.getInstance().application == null) {
            AppContext.getInstance().init(application)
        }
        // Runs before super.onCreate and before any receiver is registered, so the notification is
        // posted first.
        startForegroundGuard()
        super.onCreate()
        registerAllReceivers()
        WifiNotifier.registerDailyReportAlarm()
    }

    override fun onDestroy() {
        try {
            // All three unregister calls share one try block; an exception is printed and
            // super.onDestroy still runs.
            wifiReceiver?.let { unregisterReceiver(it) }
            alarmReceiver?.let { unregisterReceiver(it) }
            screenOnReceiver?.let { unregisterReceiver(it) }
        }catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
