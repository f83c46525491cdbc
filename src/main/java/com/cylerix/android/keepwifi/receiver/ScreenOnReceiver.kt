/*
 * Tracks screen on/off broadcasts and, on each screen-on, either measures download speed or posts
 * a notice about missing location access. The companion flags record the last screen-on time and
 * whether the screen is on, and AlarmReceiver reads them to gate its WiFi check. With location on
 * and permission granted, a speed test runs while an SSID is present, and SpeedTestCallback posts
 * a throttled low-speed notification. Otherwise a permission-off notification is shown, limited by
 * stored dates.
 */
package com.cylerix.android.keepwifi.receiver

import android.Manifest.permission
import android.content.Context
import android.content.Intent
import app.download.SpeedTester
import app.download.WifiNotifier
import app.storage.AppPaths
import app.util.FileSizeUtils
import app.util.PrefsStore
import app.util.TimeUtils
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import java.util.regex.Pattern

class ScreenOnReceiver : BaseBroadcastReceiver() {
    companion object {
        /**
         * Set from System.currentTimeMillis on every screen-on; it stays 0 until the first one.
         */
        @JvmField
        var lastScreenOnTime: Long = 0
        /**
         * True between a screen-on and the next screen-off.
         */
        @JvmField
        var screenOnReady = false
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // ACTION_USER_PRESENT is registered by KeepLiveService but has no branch here, so it
        // changes nothing.
        when (intent?.action) {
            Intent.ACTION_SCREEN_ON -> {
                L.debug("screenOnDo  启屏")
                lastScreenOnTime = System.currentTimeMillis()
                screenOnReady = true
                context?.let { ct -> onScreenOn(ct) }
            }
            Intent.ACTION_SCREEN_OFF -> {
                screenOnReady = false
            }
        }
    }

    private fun hasWifiPermission(ct: Context): Boolean
            = PermissionsHelper.hasPermissions(
        ct,
        permission.ACCESS_COARSE_LOCATION,
        permission.ACCESS_FINE_LOCATION
    )

    /**
     * Only onSpeedUpdate and onFinished act; the other speed callbacks are empty.
     */
    class SpeedTestCallback: SpeedTester.SpeedCallback {
        override fun onSpeedUpdate(speed: Long) {
            try {
                val sizeUnit = FileSizeUtils.getSizeUnit(speed)
                if (sizeUnit != "" && sizeUnit != "") {
                    return
                }
                var bitrate =
                    FileSizeUtils.formatSize(speed, "")
                // Strips commas so toFloat can parse the text, for example "1,024.5" becomes
                // "1024.5"; a parse failure is swallowed by the catch.
                bitrate = Pattern.compile(",").matcher(bitrate).replaceAll("")
                bitrate = bitrate.trim()
                // A value below 10 in the formatted unit triggers the notice, at most once per
                // AppPaths.sessionTimeoutMs since the time stored under last_tip_wifi_speed_time.
                if (bitrate.toFloat() < 10) {
                    L.debug("screenOnDo  updateSpeed $bitrate")
                    val lastTipTime = PrefsStore.getInstance().getLong("last_tip_wifi_speed_time", 0L)
                    if (System.currentTimeMillis() - lastTipTime > AppPaths.sessionTimeoutMs) {
                        WifiNotifier.showSpeedLowNotification()
                        PrefsStore.getInstance().putLong(
                            "last_tip_wifi_speed_time",
                            System.currentTimeMillis()
                        )
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        override fun onMaxSpeed(speed: Long) {

        }

        override fun onFinished() {
            L.debug("screenOnDo  over")
        }

        override fun onPeakSpeed(speed: Long) {

        }

        override fun onAverageSpeed(speed: Long) {

        }
    }

    fun onScreenOn(context: Context) {
        val isLocationEnabled = PermissionsHelper.isLocationEnabled(context)
        val hasLocationPermission = hasWifiPermission(context)
        val hasWifiPermission = isLocationEnabled && hasLocationPermission
        L.debug("screenOnDo  isWifiPermissionEnable=$hasWifiPermission")
        if (hasWifiPermission) {
            val wifiAdmin = WifiAdmin(context)
            // The test starts only when WifiAdmin reports a non-empty SSID.
            if (wifiAdmin.ssid.isNotEmpty()) {
                L.debug("screenOnDo  测速")
                SpeedTester(context, SpeedTestCallback()).startDownload()
            }
        } else {
            // Both stored dates are compared with today independently, and each mismatch updates
            // its own key and calls showPermissionOffNotification, so a new day can reach that
            // call twice.
            val lastDay = PrefsStore.getInstance().getString("last_day_screen_on", "")
            val lastPermissionTipTime = PrefsStore.getInstance().getString("last_permission_tip_time", "")
            val newDay: String = TimeUtils.today()
            if (newDay != lastDay) {
                PrefsStore.getInstance().putString("last_day_screen_on", newDay)
                WifiNotifier.showPermissionOffNotification()
            }
            if (lastPermissionTipTime != newDay) {
                PrefsStore.getInstance().putString("last_permission_tip_time", newDay)
                WifiNotifier.showPermissionOffNotification()
            }
        }
    }
}
