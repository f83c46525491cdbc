/*
 * Builds and posts the app's notifications and schedules its daily report alarm, all from one
 * singleton object. The report time is drawn at random, stored in PrefsStore, read back by
 * registerDailyReportAlarm and handed to setAlarm, which arms an exact AlarmManager broadcast to
 * AlarmReceiver; showing the data-usage report arms the next one. Each one-shot notification
 * records an event, wraps a MainActivity intent carrying an intent_param_mode value in a
 * PendingIntent, and posts under a fixed id on global_channel. The security and ongoing status
 * notifications use RemoteViews layouts whose click areas get PendingIntents from the helper
 * methods, most of which draw request codes from the shared randomRequestCode counter.
 */
package app.download

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.wifi.ScanResult
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.common.base.AppContext as BaseApp
import app.util.PrefsStore
import app.log.EventUploader
import app.log.ThrottledLog
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.receiver.AlarmReceiver
import com.cylerix.android.keepwifi.receiver.BannerNotificationReceiver
import com.cylerix.android.keepwifi.ui.MainActivity
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

object WifiNotifier {

    @JvmField
    var wifiAdmin: WifiAdmin = WifiAdmin(
        BaseApp.getInstance().application
    )
    /**
     * Id and display name are the same string. The one-shot and safety notifications post here;
     * the status notification uses its own "total_status" channel.
     */
    const val channelId = "global_channel"
    const val channelName = "global_channel"

    /**
     * Only picks and stores the next report time; it arms no alarm, so registerDailyReportAlarm
     * must read the stored value and schedule it.
     */
    fun scheduleEverydayAlarm() {
        val startHour = 8
        val endHour = 12
        // Both ranges are inclusive, so the hour is 8 to 12 and the minute 0 to 58, giving a
        // latest time of 12:58.
        val timeHour = (startHour..endHour).random()
        val timeMinute = (0..58).random()

        val calendar: Calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        // Moves to tomorrow when the picked time is not still ahead today. Example: at 10:30 a
        // pick of 9:15 gives tomorrow 9:15, while a pick of 10:45 stays today; a pick equal to the
        // current minute also rolls over.
        if (hour > timeHour || (hour == timeHour && minute >= timeMinute)) {
            calendar.add(Calendar.DATE, 1)
        }

        // Hour and minute are set after any day roll, so the date is kept and only the time of day
        // is replaced.
        calendar.set(Calendar.HOUR_OF_DAY, timeHour)
        calendar.set(Calendar.MINUTE, timeMinute)
        calendar.set(Calendar.SECOND, 0)
        // Stored as epoch milliseconds under the key that registerDailyReportAlarm reads back.
        PrefsStore.getInstance().putLong(
            "KEY_EVERYDAY_ALARM_DATA_REPORT_TIME",
            calendar.timeInMillis
        )
    }

    /**
     * Keeps a stored time that is still ahead, so repeated calls before it fires re-arm the same
     * moment instead of drawing a new random one.
     */
    fun registerDailyReportAlarm() {

        // 数据上报定时通知
        var calendarTime: Long = PrefsStore.getInstance()
            .getLong("KEY_EVERYDAY_ALARM_DATA_REPORT_TIME", 0L)
        // 0 is the getLong default, meaning no time has been stored yet.
        if (calendarTime == 0L) {
            scheduleEverydayAlarm()
        } else {
            val calendar = Calendar.getInstance()
            if (calendar.timeInMillis > calendarTime) {
                scheduleEverydayAlarm()
            }
        }

        // Read again because scheduleEverydayAlarm returns nothing and may just have replaced the
        // stored value.
        calendarTime = PrefsStore.getInstance()
            .getLong("KEY_EVERYDAY_ALARM_DATA_REPORT_TIME", 0L)
        val c: Calendar = Calendar.getInstance()
        c.timeInMillis = calendarTime
        L.log(
            "registerAlarm USER_DATA_REPORT >>  timeHour=" + (c[Calendar.HOUR_OF_DAY])
                    + "  timeMinute=" + c[Calendar.MINUTE]
        )
        // setAlarm identifies its PendingIntent by AlarmReceiver, request code 0 and this action,
        // so each registration replaces the previous "user_data_report" alarm instead of adding a
        // second.
        scheduleAlarm(calendarTime, "user_data_report", true)
    }

    /**
     * Same flow as the data-usage and speed notifications: record the event, build the tap intent,
     * build, ensure the channel, then post.
     */
    fun showPermissionOffNotification() {
        EventUploader.recordEvent("Push_Permission_Off_Show")
        val application = BaseApp.getInstance().application
        val nm = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mainIntent = Intent(application, MainActivity::class.java)
        mainIntent.putExtra("intent_param_mode", 50)
        // A fresh request code keeps this PendingIntent from matching one held by another
        // notification, whose mode extra FLAG_UPDATE_CURRENT would otherwise overwrite.
        val contentIntent = PendingIntent.getActivity(
            application,
            WifiNotifier.randomRequestCode(),
            mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(application, channelId).setContentTitle(
                application.resources.getString(
                    R.string.notify_no_permission
                )
            ).setSmallIcon(R.mipmap.ic_wifi_launcher)
                .setContentIntent(contentIntent).setAutoCancel(
                    true
                )
        val notification = builder.build()
        // On API 26 and up the channel has to exist before notify, or the post is not shown.
        // Creating a channel that already exists does not raise its importance, so the first
        // creation decides it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            nm.createNotificationChannel(channel)
        }
        // Fixed id: showing it again replaces the earlier one rather than stacking, and
        // cancelNotification(10012) removes it.
        nm.notify(10012, notification)
    }

    fun showDataUsageReportNotification() {
        EventUploader.recordEvent("Push_DataUsage_Reort_Show")
        val application = BaseApp.getInstance().application
        val nm = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mainIntent = Intent(application, MainActivity::class.java)
        mainIntent.putExtra("intent_param_mode", 52)
        val contentIntent = PendingIntent.getActivity(
            application,
            WifiNotifier.randomRequestCode(),
            mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(application, channelId).setContentTitle(
                application.resources.getString(
                    R.string.notify_data_report
                )
            ).setSmallIcon(R.mipmap.ic_wifi_launcher)
                .setContentIntent(contentIntent).setAutoCancel(
                    true
                )
        val notification = builder.build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            nm.createNotificationChannel(channel)
        }
        nm.notify(10010, notification)

        // Runs after posting; if the stored report time has passed by now,
        // registerDailyReportAlarm draws and arms a new one for the next window.
        registerDailyReportAlarm()
    }

    // 提醒网络速度过低
    fun showSpeedLowNotification() {
        EventUploader.recordEvent("Push_Speed_Low_Show")
        val application = BaseApp.getInstance().application
        val nm = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mainIntent = Intent(application, MainActivity::class.java)
        mainIntent.putExtra("intent_param_mode", 51)
        val contentIntent = PendingIntent.getActivity(
            application,
            WifiNotifier.randomRequestCode(),
            mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(application, channelId).setContentTitle(
                application.resources.getString(R.string.notify_wifi_speed_low)
            ).setSmallIcon(R.mipmap.ic_wifi_launcher)
                .setContentIntent(contentIntent).setAutoCancel(
                    true
                )
        val notification = builder.build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            nm.createNotificationChannel(channel)
        }
        // Posted under 10013, and its tap opens MainActivity with mode 51.
        nm.notify(10013, notification)
    }

    @JvmOverloads
    fun cancelNotification(
        notifyId: Int,
        context: Context? = BaseApp.getInstance().application
    ) {
        try {
            // A null context cancels nothing, and any exception is printed and swallowed, so this
            // never throws to its caller.
            context?.let { NotificationManagerCompat.from(it) }?.cancel(notifyId)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * isFree chooses the event name and title string; both branches post under 10011, so a newer
     * Wi-Fi notification replaces the older one.
     */
    fun showWifiNotification(context: Context, wifiCount: Int, isFree: Boolean = true) {
        if (isFree) {
            EventUploader.recordEvent("Push_Free_WiFi_Show")
        } else {
            EventUploader.recordEvent("Push_WiFi_Show")
        }
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mainIntent = Intent(context, MainActivity::class.java)
        if (isFree) {
            mainIntent.putExtra("intent_param_mode", 53)
        } else {
            mainIntent.putExtra("intent_param_mode", 53)
        }
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val contentIntent = PendingIntent.getActivity(
            context,
            WifiNotifier.randomRequestCode(),
            mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // wifiCount fills the format argument of the chosen title string.
        if (isFree) {
            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, channelId).setContentTitle(
                    context.resources.getString(
                        R.string.notify_find_free_wifi,
                        wifiCount
                    )
                )
                    .setSmallIcon(R.mipmap.ic_wifi_launcher)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
            val notification = builder.build()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
                nm.createNotificationChannel(channel)
            }
            nm.notify(10011, notification)
        } else {
            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, channelId).setContentTitle(
                    context.resources.getString(
                        R.string.notify_find_wifi,
                        wifiCount
                    )
                )
                    .setSmallIcon(R.mipmap.ic_wifi_launcher)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
            val notification = builder.build()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
                nm.createNotificationChannel(channel)
            }
            nm.notify(10011, notification)
        }
    }

    /**
     * Each call gets a new request code, so several of these PendingIntents with different extras
     * can be attached to one layout without replacing each other.
     */
    fun getModePendingIntent(context: Context, extra: Int): PendingIntent? {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("intent_param_mode", extra)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getActivity(
            context,
            randomRequestCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Opens MainActivity with mode 48 and the given notification type, -1 by default;
     * buildStatusNotification attaches it to the speed area.
     */
    fun getTypedPendingIntent(context: Context, type: Int = -1): PendingIntent? {
        val clickIntent = Intent(context, MainActivity::class.java)
        clickIntent.putExtra("intent_param_mode", 48)
        clickIntent.putExtra("extra_notification_type", type)
        clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getActivity(
            context,
            randomRequestCode(),
            clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Same shape as getTypedPendingIntent but with mode 13; buildStatusNotification attaches it to
     * the traffic area.
     */
    fun getReminderPendingIntent(context: Context, type: Int = -1): PendingIntent? {
        val clickIntent = Intent(context, MainActivity::class.java)
        clickIntent.putExtra("intent_param_mode", 13)
        clickIntent.putExtra("extra_notification_type", type)
        clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getActivity(
            context,
            randomRequestCode(),
            clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * 设置一个闹钟
     *
     * @param alarmTime 设置在这个时间点闹钟响铃
     * @param actionFlag 设置Intent的actionFlag
     */
    fun setAlarm(alarmTime: Long, actionFlag: String?, isUTC: Boolean) {
        try {
            val application = BaseApp.getInstance().application
            val intent = Intent(application, AlarmReceiver::class.java)
            intent.action = actionFlag
            // Request code 0 is fixed, so the PendingIntent is identified by AlarmReceiver and the
            // action alone; the same actionFlag yields the same PendingIntent, and AlarmManager
            // replaces an alarm set with a matching one.
            val sender = PendingIntent.getBroadcast(
                application,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val manager = application.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            if (manager != null) {
                // Before API 19, set() is exact. API 19 to 22 use setExact, and API 23 and up use
                // setExactAndAllowWhileIdle, which also fires during Doze. A null manager arms
                // nothing but the log line still runs. Any exception is printed and swallowed, so
                // callers are not told when arming fails.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    manager[AlarmManager.RTC_WAKEUP, alarmTime] = sender
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    manager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, sender)
                } else {
                    manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, sender)
                }
            }
            L.info("AlarmReceiver setAlarm:$actionFlag")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards its arguments to setAlarm unchanged; registerDailyReportAlarm schedules through it.
     */
    fun scheduleAlarm(alarmTime: Long, actionFlag: String?, isUTC: Boolean) {
        setAlarm(alarmTime, actionFlag, isUTC)
    }

    /**
     * WiFi安全提醒通知
     */
    fun showWifiSafetyNotification(
        isSafe: Boolean,
        isConnectToFreeWifiRisk: Boolean,
        ssid: String?
    ) {
        // Three nested catch blocks log through ThrottledLog and print the trace, so a failure at
        // any step leaves no notification and nothing is thrown to the caller.
        try {
            EventUploader.recordEvent("Push_SecurityScan_Show")
            // This id only travels inside the banner intent; postSafetyNotification posts under
            // its own fixed id.
            val notifyId = if (isConnectToFreeWifiRisk) 10001 else 10002
            val context = BaseApp.getInstance().application
            try {
                val contentStr =
                    context.getString(R.string.Network_WIFISafe_Security)
                // Shadows the parameter and turns "" into null, so buildRemoteViews hides the
                // content row and no arrow drawable is chosen.
                val ssid = if (TextUtils.isEmpty(ssid)) null else ssid
                // Icon and title colour show the safe look only when both flags are true. Example:
                // risk true and isSafe false gives ic_wifi_error with colour b3, and the same pair
                // of flags gives type 10003 below.
                val contentIconInt =
                    if (isConnectToFreeWifiRisk && isSafe) R.drawable.ic_wifi_safe else R.drawable.ic_wifi_error
                val contentDrawableInt =
                    if (null != ssid) R.drawable.arrow_rigt else null
                val contentColor =
                    if (isConnectToFreeWifiRisk && isSafe) ContextCompat.getColor(context, R.color.t1) else ContextCompat.getColor(context, R.color.b3)
                // With the risk flag set, isSafe picks 10004 or 10003; without it the type is
                // 10005 whatever isSafe is.
                val notificationType = if (isConnectToFreeWifiRisk) {
                    if (isSafe) {
                        10004
                    } else {
                        10003
                    }
                } else {
                    10005
                }
                // The type and an enter-from value of 3 ride as extras on the tap intent.
                val contentIntent = getSecurityPendingIntent(context, notificationType, 3)
                try {
                    // A plain broadcast Intent for BannerNotificationReceiver with mode 46 and the
                    // same notification type; it is not a PendingIntent.
                    val bannerIntent = createBannerIntent(
                        context,
                        notifyId,
                        46,
                        notificationType
                    )
                    // Type 0 picks remoteview_style_2. iconBitmap is null, so contentIconInt is
                    // drawn. state is null, which hides tv_state. iconPendingIntent is null, so
                    // tv_state gets no click. contentColor tints the title.
                    val remoteViews = buildRemoteViews(
                        context, 0, contentStr, ssid, null, contentIconInt,
                        null, R.drawable.arrow_rigt, contentIntent, null, null, bannerIntent,
                        contentDrawableInt, notificationType, contentColor
                    )
                    val nm = NotificationManagerCompat.from(context)
                    nm.areNotificationsEnabled()
                    postSafetyNotification(context, nm, remoteViews, contentIntent)
                } catch (e: Throwable) {
                    ThrottledLog.recordLog(
                        Log.ERROR,
                        "CleanApplication",
                        "showWifiSafetyNotification:" + L.getExceptionLog(e)
                    )
                    e.printStackTrace()
                }
            } catch (e: Throwable) {
                ThrottledLog.recordLog(
                    Log.ERROR,
                    "CleanApplication",
                    "showWifiSafetyNotification2:" + L.getExceptionLog(e)
                )
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            ThrottledLog.recordLog(
                Log.ERROR,
                "CleanApplication",
                "showWifiSafetyNotification2:" + L.getExceptionLog(e)
            )
            e.printStackTrace()
        }
    }

    @SuppressLint("WrongConstant")
    fun postSafetyNotification(
        context: Context,
        nm: NotificationManagerCompat?,
        remoteViews: RemoteViews,
        contentIntent: PendingIntent?
    ) {
        // Asks for IMPORTANCE_HIGH on the shared global_channel. Re-creating an existing channel
        // can't raise its importance, so this takes effect only if this call creates the channel;
        // a later LOW creation can lower it if the user has not changed the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(
                channelId,
                channelName,
                importance
            )
            notificationChannel.description =
                context.getString(R.string.Notification_Catalog_Important_Describe)
            // A null manager skips both channel creation and the post below.
            nm?.createNotificationChannel(notificationChannel)
        }
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, channelId).setSmallIcon(
                R.mipmap.ic_wifi_launcher
            ).setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(
                    contentIntent
                )
                .setCustomContentView(remoteViews)
        // Always posted under 10002, so a newer safety notification replaces the older one.
        nm?.notify(
            10002,
            builder.build()
        )
    }

    /**
     * Fills one of two layouts and hides each row whose value is missing, so callers pass null, or
     * 0 for iconRes, to drop a row.
     */
    fun buildRemoteViews(
        context: Context,
        type: Int,
        title: CharSequence?,
        content: CharSequence?,
        state: String?,
        iconRes: Int,
        iconBitmap: Bitmap?,
        stateBgRes: Int,
        contentPendingIntent: PendingIntent?,
        iconPendingIntent: PendingIntent?,
        statePendingIntent: PendingIntent?,
        bannerIntent: Intent?,
        contentDrawableInt: Int?,
        notificationType: Int?,
        contentColor: Int?
    ): RemoteViews {
        // Type 1 selects remoteview_style_1; every other value, 0 included, selects style_2.
        val remoteViews: RemoteViews =
            if (type == 1) RemoteViews(
                context.packageName,
                R.layout.remoteview_style_1
            ) else RemoteViews(
                context.packageName, R.layout.remoteview_style_2
            )
        // A bitmap takes precedence over a resource id; with neither, 0 as the id, the icon view
        // is hidden.
        if (iconBitmap != null) {
            remoteViews.setViewVisibility(
                R.id.iv_icon,
                View.VISIBLE
            )
            remoteViews.setImageViewBitmap(
                R.id.iv_icon,
                iconBitmap
            )
        } else if (iconRes != 0) {
            remoteViews.setViewVisibility(
                R.id.iv_icon,
                View.VISIBLE
            )
            remoteViews.setImageViewResource(
                R.id.iv_icon,
                iconRes
            )
        } else {
            remoteViews.setViewVisibility(
                R.id.iv_icon,
                View.GONE
            )
        }
        // contentColor tints only the title; content and state keep the layout's colours.
        if (title == null) {
            remoteViews.setViewVisibility(R.id.tv_title, View.GONE)
        } else {
            if (contentColor != null) {
                remoteViews.setTextColor(R.id.tv_title, contentColor)
            }
            remoteViews.setViewVisibility(R.id.tv_title, View.VISIBLE)
            remoteViews.setTextViewText(R.id.tv_title, title)
        }
        if (content == null) {
            remoteViews.setViewVisibility(R.id.tv_content, View.GONE)
        } else {
            remoteViews.setViewVisibility(R.id.tv_content, View.VISIBLE)
            // Sets a start-side drawable, mirrored in RTL layouts; 0 leaves the other three sides
            // empty.
            if (contentDrawableInt != null) {
                remoteViews.setTextViewCompoundDrawablesRelative(
                    R.id.tv_content,
                    contentDrawableInt,
                    0,
                    0,
                    0
                )
            }
            remoteViews.setTextViewText(R.id.tv_content, content)
        }
        if (state == null) {
            remoteViews.setViewVisibility(R.id.tv_state, View.GONE)
        } else {
            remoteViews.setViewVisibility(R.id.tv_state, View.VISIBLE)
            remoteViews.setTextViewText(R.id.tv_state, state)
        }
        // iconPendingIntent, when given, becomes the click target of the tv_state view.
        if (iconPendingIntent != null) {
            remoteViews.setOnClickPendingIntent(
                R.id.tv_state,
                iconPendingIntent
            )
        }
        return remoteViews
    }

    /**
     * Uses FLAG_IMMUTABLE alone; since each call draws a new request code, no earlier
     * PendingIntent matches and the extras set here are the ones delivered.
     */
    fun getSecurityPendingIntent(context: Context, notificationType: Int, enterFrom: Int): PendingIntent {
        val startIntent = Intent(context, HomeRouter.launchActivity)
        startIntent.putExtra("intent_param_mode", 46)
        startIntent.putExtra("intent_param_from", enterFrom)
        startIntent.putExtra("extra_notification_type", notificationType)
        startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getActivity(
            context,
            randomRequestCode(),
            startIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Returns a plain Intent for the caller to deliver or wrap; every path returns non-null
     * despite the nullable type.
     */
    fun createBannerIntent(context: Context, id: Int, mode: Int, notificationType: Int): Intent? {
        val clickIntent: Intent =
            Intent(context, BannerNotificationReceiver::class.java)
        clickIntent.putExtra("KEY_NOTIFY_ID", id)
        clickIntent.putExtra("intent_param_mode", mode)
        clickIntent.putExtra("extra_notification_type", notificationType)
        clickIntent.action = "com.cylerix.android.keepclean.bannernoti.commonclick"
        return clickIntent
    }

    /**
     * Starts at 0, so the first code is 1; being held in the object, it restarts from 0 in each
     * new process.
     */
    private val requestCodes = AtomicInteger()

    /**
     * Yields a new code on each call. Extras do not count in PendingIntent matching, so two calls
     * sharing a code would get one PendingIntent, and FLAG_UPDATE_CURRENT would give it the newer
     * extras.
     */
    fun randomRequestCode(): Int {
        return requestCodes.incrementAndGet()
    }

    /**
     * Opens MainActivity with mode 5 and the given type; buildStatusNotification attaches it to
     * the security area.
     */
    fun getStatusPendingIntent(context: Context, type: Int = -1): PendingIntent? {
        val clickIntent = Intent(
            context,
            MainActivity::class.java
        )
        clickIntent.putExtra(
            "intent_param_mode",
            5
        )
        clickIntent.putExtra("extra_notification_type", type)
        clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getActivity(
            context,
            randomRequestCode(),
            clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Builds the ongoing status notification, posts it under id 1122 and returns it. The Wi-Fi
     * area shows one of three states depending on whether Wi-Fi is on with location permission and
     * whether an ssid is known. The security, traffic and speed areas always get their own tap
     * intents. If building or posting fails, it returns a plain notification from
     * buildNormalNotification(true) that is also posted under 1122.
     */
    fun buildStatusNotification(context: Context): Notification {
        val remoteViews: RemoteViews = RemoteViews(
            context.packageName,
            R.layout.remote_status
        )
        // Both Wi-Fi on and location permission are required; otherwise the "discover Wi-Fi" state
        // is shown.
        if (wifiAdmin.isWifiEnabled() &&
            PermissionsHelper.hasLocationPermission(context)) {
            val wifiName = wifiAdmin.ssid
            // An empty or null ssid is treated as not connected, so the view shows a count of
            // nearby networks instead of a name.
            if (TextUtils.isEmpty(wifiName)) {
                wifiAdmin.scanWifi()
                val scanResults: List<ScanResult> =
                    wifiAdmin.scanResultList
                val essResults: List<ScanResult>? =
                    wifiAdmin.essScanResults
                // A null ESS list counts as 0. Example: 5 scan results and 2 ESS results show "7
                // ", with a trailing space.
                val essCount = if (essResults != null) essResults.size else 0
                remoteViews.setTextViewText(
                    R.id.tv_noti_wifi_number,
                    "${scanResults.size + essCount} "
                )
                remoteViews.setTextColor(
                    R.id.tv_noti_wifi_status,
                    ContextCompat.getColor(context, R.color.t1)
                )
                remoteViews.setTextViewText(
                    R.id.tv_noti_wifi_status,
                    context.getString(
                        R.string.remote_view_wifi_avaliable
                    )
                )
                getModePendingIntent(
                    context,
                    54
                )?.also {
                    remoteViews.setOnClickPendingIntent(
                        R.id.ll_noti_wifi_status,
                        it
                    )
                }
            } else {
                // Connected state: the count is cleared, the ssid is shown in colour t6, and a tap
                // opens mode 56.
                remoteViews.setTextColor(
                    R.id.tv_noti_wifi_status,
                    ContextCompat.getColor(context, R.color.t6)
                )
                remoteViews.setTextViewText(R.id.tv_noti_wifi_number, "")
                remoteViews.setTextViewText(R.id.tv_noti_wifi_status, wifiName)
                getModePendingIntent(
                    context,
                    56
                )?.also {
                    remoteViews.setOnClickPendingIntent(
                        R.id.ll_noti_wifi_status,
                        it
                    )
                }
            }
            remoteViews.setImageViewResource(
                R.id.iv_noti_wifi_status,
                R.drawable.ic_wifi_sussess
            )
        } else {
            // Wi-Fi off or no location permission: the count is cleared, the discover text is
            // shown, and a tap opens mode 55.
            remoteViews.setTextViewText(R.id.tv_noti_wifi_number, "")
            remoteViews.setTextColor(
                R.id.tv_noti_wifi_status,
                ContextCompat.getColor(context, R.color.t1)
            )
            remoteViews.setTextViewText(
                R.id.tv_noti_wifi_status,
                context.getString(
                    R.string.remote_view_discover_wifi
                )
            )
            remoteViews.setImageViewResource(
                R.id.iv_noti_wifi_status,
                2131231248
            )
            getModePendingIntent(context, 55)?.also {
                remoteViews.setOnClickPendingIntent(R.id.ll_noti_wifi_status, it)
            }
        }
        val intent =
            Intent(BaseApp.getInstance().application, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        PendingIntent.getActivity(
            context,
            1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 安全状态
        getStatusPendingIntent(context)?.also {
            // The security, traffic and speed areas open modes 5, 13 and 48, each with
            // notification type -1.
            remoteViews.setOnClickPendingIntent(R.id.ll_noti_security, it)
        }
        getReminderPendingIntent(context)?.also {
            remoteViews.setOnClickPendingIntent(R.id.ll_noti_traffic, it)
        }
        getTypedPendingIntent(context)?.also {
            remoteViews.setOnClickPendingIntent(R.id.ll_noti_speed, it)
        }
        val nm =
            NotificationManagerCompat.from(context)
        val iconDefaultRes =
            R.drawable.ic_wifi
        // If the drawable fails to load, the small icon falls back to the app's own icon from
        // applicationInfo.
        val defaultIcon: Drawable? = try {
            ContextCompat.getDrawable(
                context, iconDefaultRes
            )
        } catch (e: Throwable) {
            null
        }
        // Channel "total_status" is created at default importance with sound set to null; the
        // builder's setSound(null) covers releases without channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name =
                context.resources.getString(R.string.Notification_Catalog_Resident)
            val description =
                context.resources.getString(R.string.Notification_Catalog_Resident_Describe)
            // sdk26 以后设置id
            val channel = NotificationChannel(
                "total_status",
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = description
            channel.setSound(null, null)
            nm.createNotificationChannel(channel)
        }
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(
                context,
                "total_status"
            ).setCustomContentView(remoteViews).setSound(
                null
            ).setSmallIcon(if (defaultIcon == null) context.applicationInfo.icon else iconDefaultRes)
        val notification = try {
            val built = builder.build()
            // Adding FLAG_ONGOING_EVENT makes the notification ongoing, so the user can't swipe it
            // away.
            built.flags = built.flags or Notification.FLAG_ONGOING_EVENT
            // Id 1122 is shared with buildNormalNotification, so either one replaces whatever
            // status notification is showing.
            nm.notify(1122, built)
            built
        } catch (e: Throwable) {
            e.printStackTrace()
            ThrottledLog.recordLog(
                Log.ERROR,
                "CleanApplication",
                "showRemoteView1:" + L.getExceptionLog(e)
            )
            // Fallback posts a plain notification under the same id, so a status notification is
            // still shown and one is returned.
            buildNormalNotification(true)
        }
        return notification
    }

    /**
     * Builds a bare notification on "total_status", posting it under 1122 only when notify is
     * true; with false it just returns it.
     */
    fun buildNormalNotification(notify: Boolean): Notification {
        val context = BaseApp.getInstance().application
        var notification: Notification
        try {
            val nm =
                NotificationManagerCompat.from(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name =
                    context.resources.getString(R.string.Notification_Catalog_Resident)
                val description =
                    context.resources.getString(R.string.Notification_Catalog_Resident_Describe)
                val channel = NotificationChannel(
                    "total_status",
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = description
                channel.setSound(null, null)
                nm.createNotificationChannel(channel)
            }
            val iconDefaultRes =
                R.mipmap.ic_wifi_launcher
            // Uses the launcher mipmap rather than ic_wifi, falling back to applicationInfo.icon
            // if it fails to load.
            val defaultIcon: Drawable? = try {
                ContextCompat.getDrawable(
                    context, iconDefaultRes
                )
            } catch (e: Throwable) {
                null
            }
            val normalNoti: NotificationCompat.Builder =
                NotificationCompat.Builder(
                    context,
                    "total_status"
                ).setSmallIcon(if (defaultIcon == null) context.applicationInfo.icon else iconDefaultRes)
            notification = normalNoti.build()
            // A failed post is logged, and the built notification is still returned.
            if (notify) {
                try {
                    nm.notify(1122, notification)
                } catch (e: Throwable) {
                    ThrottledLog.recordLog(
                        Log.ERROR,
                        "CleanApplication",
                        "getNormalNotification1:" + L.getExceptionLog(e)
                    )
                }
            }
        } catch (e: Throwable) {
            ThrottledLog.recordLog(
                Log.ERROR,
                "CleanApplication",
                "getNormalNotification2:" + L.getExceptionLog(e)
            )
            // If channel setup or building fails, an empty Notification() is returned, so this
            // method never throws and never returns null.
            notification = Notification()
        }
        return notification
    }


}
