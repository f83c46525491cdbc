/*
 * Sums received and sent bytes from NetworkStatsManager for the whole device or for one uid, and
 * supplies local day and month start times for the usual ranges. The uid path splits a null
 * network type into a Wi-Fi query and a mobile query and adds the two. Each query resolves a
 * subscriber id first and then reads the returned bucket or buckets. Errors and API levels below
 * 23 all give 0, so a result of 0 covers both no traffic and a failed query.
 */
package app.download

import android.Manifest
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.pelrivik.android.base.utils.L
import java.util.Calendar

/**
 * Traffic totals read from the system's NetworkStatsManager (needs usage access).
 *
 * Network type: ConnectivityManager.TYPE_WIFI (1) or ConnectivityManager.TYPE_MOBILE (0);
 * a null type counts both. Byte counts are received + sent.
 * Time ranges are epoch milliseconds, start inclusive, end exclusive.
 * A query that fails (no usage access, unknown network type, API below 23) gives 0.
 */
object NetworkTrafficUtils {

    /**
     * Whole-device bytes over one network type.
     */
    @JvmStatic
    fun getTrafficBytes(context: Context, networkType: Int, startTime: Long, endTime: Long): Long {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return 0L
        return try {
            // The elvis return inside try leaves the function with 0 when the service is missing.
            val manager = context.getSystemService(NetworkStatsManager::class.java) ?: return 0L
            val bucket = manager.querySummaryForDevice(
                networkType, getSubscriberId(context, networkType), startTime, endTime
            ) ?: return 0L
            bucket.rxBytes + bucket.txBytes
        } catch (e: Exception) {
            L.error("getTrafficBytes failed: ${e.message}")
            0L
        }
    }

    /**
     * The same count as [getAppTraffic], under the name the report's app list calls.
     */
    @JvmStatic
    fun getAppFlow(context: Context, networkType: Int?, uid: Int, startTime: Long, endTime: Long): Long =
        getAppTraffic(context, networkType, uid, startTime, endTime)

    /**
     * Bytes (received + sent) of one app uid over [networkType] between [startTime] and [endTime],
     * read from the uid's detail history.
     */
    @JvmStatic
    fun getAppTraffic(context: Context, networkType: Int?, uid: Int, startTime: Long, endTime: Long): Long {
        // A null type becomes two typed calls, each with its own API check and error handling;
        // e.g. 300 Wi-Fi bytes plus 200 mobile bytes gives 500, and a failing mobile query drops
        // only its own part.
        if (networkType == null) {
            return getAppTraffic(context, ConnectivityManager.TYPE_WIFI, uid, startTime, endTime) +
                    getAppTraffic(context, ConnectivityManager.TYPE_MOBILE, uid, startTime, endTime)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return 0L
        // Declared outside try so that finally can close it even when summing throws.
        var stats: NetworkStats? = null
        return try {
            val manager = context.getSystemService(NetworkStatsManager::class.java) ?: return 0L
            stats = manager.queryDetailsForUid(
                networkType, getSubscriberId(context, networkType), startTime, endTime, uid
            )
            sumBuckets(stats, uid)
        } catch (e: Exception) {
            L.error("getAppTraffic failed: ${e.message}")
            0L
        } finally {
            stats?.close()
        }
    }

    /**
     * Bytes (received + sent) of one app uid over [networkType] up to now: since today's start
     * when [isToday] is true, otherwise since the start of the current month.
     */
    @JvmStatic
    fun getAppTraffic(context: Context, networkType: Int, uid: Int, isToday: Boolean): Long {
        // E.g. at 15:20 on the 17th, isToday gives 00:00 on the 17th and otherwise 00:00 on the
        // 1st; both ranges end now.
        val start = if (isToday) getTodayStart() else getMonthStart()
        return getAppTraffic(context, networkType, uid, start, getNowMillis())
    }

    /**
     * Local midnight of the current day, in epoch milliseconds.
     */
    @JvmStatic
    fun getTodayStart(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    @JvmStatic
    fun getNowMillis(): Long = System.currentTimeMillis()

    private fun getMonthStart(): Long {
        val calendar = Calendar.getInstance()
        // Starting from today's midnight leaves hour through millisecond already at zero, so only
        // the day needs setting.
        calendar.timeInMillis = getTodayStart()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return calendar.timeInMillis
    }

    private fun sumBuckets(stats: NetworkStats?, uid: Int): Long {
        if (stats == null) return 0L
        var total = 0L
        // One Bucket is reused, and getNextBucket overwrites its fields on each step.
        val bucket = NetworkStats.Bucket()
        while (stats.hasNextBucket()) {
            stats.getNextBucket(bucket)
            if (bucket.uid == uid) {
                total += bucket.rxBytes + bucket.txBytes
            }
        }
        return total
    }

    /**
     * Mobile queries before Android 10 need the SIM's subscriber id (READ_PHONE_STATE). From
     * Android 10 on, and for Wi-Fi, null is passed, which covers all networks of the type.
     */
    private fun getSubscriberId(context: Context, networkType: Int): String? {
        if (networkType != ConnectivityManager.TYPE_MOBILE || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null
        }
        // Without the permission the lookup is not tried, and null is passed as for Wi-Fi.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        // Any failure of the telephony lookup also falls back to null instead of failing the
        // traffic query.
        return try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            manager.subscriberId
        } catch (e: Exception) {
            null
        }
    }
}
