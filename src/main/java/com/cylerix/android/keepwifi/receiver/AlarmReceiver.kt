/*
 * Reacts to two custom alarm broadcasts. One posts the data usage report notification. The other
 * runs a WiFi state check when location is on, location permissions are granted, the app is in the
 * foreground and the screen has been on for over three seconds. Check results arrive in
 * WifiErrorCallback, which shows an error dialog at most once per error key per day-of-month and
 * tracks the keys already shown in PrefsStore.
 */
package com.cylerix.android.keepwifi.receiver

import android.Manifest.permission
import android.content.Context
import android.content.Intent
import app.common.AppForegroundChecker
import app.common.base.AppContext
import app.download.IntStringCallback
import app.download.WifiNetworkUtil
import app.download.WifiNotifier
import app.util.PrefsStore
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import java.util.Calendar
import java.util.HashSet

class AlarmReceiver: BaseBroadcastReceiver()  {
    companion object {}

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.apply {
            L.info("AlarmReceiver receive action:${action}")
        }
        // Any other action, or a null intent, falls through with no effect.
        when(intent?.action) {
            "user_data_report" -> {
                WifiNotifier.showDataUsageReportNotification()
            }
            "wifi_safe_notification_update" -> {
                try {
                    val isLocationEnabled = PermissionsHelper.isLocationEnabled(context)
                    val isWifiPermissionEnable = PermissionsHelper.hasPermissions(
                        context,
                        permission.ACCESS_COARSE_LOCATION,
                        permission.ACCESS_FINE_LOCATION
                    )
                    // The screen flags come from ScreenOnReceiver's companion; for example, a
                    // screen-on at time T lets the check run only once the current time exceeds T
                    // + 3000 ms.
                    if (isLocationEnabled
                        && isWifiPermissionEnable
                        && AppForegroundChecker.isAppInForeground()
                        && ScreenOnReceiver.screenOnReady
                        && System.currentTimeMillis() - ScreenOnReceiver.lastScreenOnTime > 3000
                    ) {
                        WifiNetworkUtil
                            .checkWifiState(
                                context, WifiErrorCallback(
                                    context
                                )
                            )
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    class WifiErrorCallback(private val context: Context?) : IntStringCallback {
        override fun onResult(errorCode: Int?, errorKey: String?) {
            L.debug("updatewifi:5,$errorCode,$errorKey")
            // A null code also counts as an error here, since null differs from 0.
            if (errorCode != 0) {
                val set = HashSet<String>()
                // A stored day-of-month that differs from today's starts a fresh day: for example,
                // a stored 14 on the 15th clears the saved set and stores 15, leaving set empty;
                // otherwise the saved keys are loaded into set.
                if (PrefsStore.getInstance().getInt("KEY_TODAY_WIFI_ERROR_DATE")
                    != Calendar.getInstance()[Calendar.DAY_OF_MONTH]
                ) {
                    PrefsStore.getInstance().remove("KEY_TODAY_WIFI_ERROR_SET")
                    PrefsStore.getInstance().putInt(
                        "KEY_TODAY_WIFI_ERROR_DATE",
                        Calendar.getInstance()[Calendar.DAY_OF_MONTH]
                    )
                } else {
                    val storedSet = PrefsStore.getInstance().getStringSet("KEY_TODAY_WIFI_ERROR_SET")
                    if (storedSet != null) {
                        set.addAll(storedSet)
                    }
                }
                // A null errorKey is never in the set, so its dialog shows each time and is never
                // recorded.
                if (!set.contains(errorKey)) {
                    // Falls back to the application instance when the receiver passed no context.
                    val ctx = context ?: AppContext.getInstance().application
                    WifiNetworkUtil.showWifiErrorDialog(
                        ctx, errorCode, errorKey
                    )
                    if (errorKey != null) {
                        set.add(errorKey)
                        PrefsStore.getInstance().putStringSet(
                            "KEY_TODAY_WIFI_ERROR_SET",
                            set
                        )
                    }
                }
            }
        }
    }
}
