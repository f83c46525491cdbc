package app.network.chart

import android.net.ConnectivityManager
import app.common.base.AppContext
import app.util.FileSizeUtils2
import app.util.TimeUtils
import app.download.NetworkTrafficUtils
import com.cylerix.android.keepwifi.data.FlowBarChartData
import com.cylerix.android.keepwifi.data.FlowLineChartData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.pelrivik.android.base.utils.L
import java.util.concurrent.TimeUnit

/**
 * 流量图表数据构建工厂。
 * 负责查询流量统计并组装图表 Entry 列表，不持有任何状态。
 */
object FlowChartFactory {

    /**
     * 分时流量柱形图：按固定时间间隔获取最近 [count] 个时间段的流量数据
     */
    fun buildIntervalChart(count: Int, intervalMillis: Long): FlowBarChartData {
        // Int times Long gives Long, so the product cannot overflow Int. For example, 24 buckets
        // of 3_600_000 ms start 86_400_000 ms before now.
        var fromTime = System.currentTimeMillis() - count * intervalMillis
        var toTime: Long
        val receives = ArrayList<Long>()
        val sends = ArrayList<Long>()
        val entries = ArrayList<BarEntry>()
        val app = AppContext.getInstance().application

        var max = 0L
        for (i in 0 until count) {
            toTime = fromTime + intervalMillis
            val mobileBytes = NetworkTrafficUtils.getTrafficBytes(app, ConnectivityManager.TYPE_MOBILE, fromTime, toTime)
            fromTime = toTime
            // fromTime has already moved forward, so subtracting the interval queries the same
            // window as the mobile call above (type 0 mobile, 1 Wi-Fi).
            val wifiBytes = NetworkTrafficUtils.getTrafficBytes(app, ConnectivityManager.TYPE_WIFI, fromTime - intervalMillis, fromTime)
            val total = wifiBytes + mobileBytes
            if (total > max) {
                max = total
            }
            receives.add(mobileBytes)
            sends.add(wifiBytes)
        }

        // Every bar is scaled by one tier taken from the largest bucket total, so all bars share
        // one unit.
        val sizeT = FileSizeUtils2.clampToTier(max)
        for (i in 0 until count) {
            // Stacked bar with mobile bytes first and Wi-Fi bytes second, both divided by the
            // same tier.
            val value = floatArrayOf((receives[i] / sizeT.toDouble()).toFloat(), (sends[i] / sizeT.toDouble()).toFloat())
            entries.add(BarEntry(i.toFloat(), value))
        }

        val sizeInfo = FileSizeUtils2.toSizeInfo(max)
        val unitSuffix = getUnitSuffix(sizeT)
        // The raw byte lists are passed along unscaled next to the scaled entries.
        return FlowBarChartData(entries, unitSuffix, sizeInfo.value.toFloat(), receives, sends)
    }

    /**
     * 日流量柱形图：查询最近 [days] 天的每日总流量
     */
    fun buildDailyBarChart(days: Int): FlowBarChartData {
        var toTime = NetworkTrafficUtils.getTodayStart()
        val dayMillis = TimeUnit.DAYS.toMillis(1L)
        // The window ends with today. With 7 days, the first bucket starts six days before today's
        // start and the last covers today. With zero days the loop is skipped and max stays 0.
        var fromTime = toTime - (days - 1) * dayMillis
        val receives = ArrayList<Long>()
        val sends = ArrayList<Long>()
        val entries = ArrayList<BarEntry>()
        val app = AppContext.getInstance().application

        var max = 0L
        for (i in 0 until days) {
            val fromText = TimeUtils.formatDate(fromTime)
            toTime = fromTime + dayMillis
            L.debug("查询时间2: $fromText ~ ${TimeUtils.formatDate(toTime)} ")
            val mobileBytes = NetworkTrafficUtils.getTrafficBytes(app, ConnectivityManager.TYPE_MOBILE, fromTime, toTime)
            fromTime = toTime
            // Same window as the mobile query, because fromTime was already advanced.
            val wifiBytes = NetworkTrafficUtils.getTrafficBytes(app, ConnectivityManager.TYPE_WIFI, fromTime - dayMillis, fromTime)
            val total = wifiBytes + mobileBytes
            if (total > max) {
                max = total
            }
            receives.add(mobileBytes)
            sends.add(wifiBytes)
        }

        val sizeT = FileSizeUtils2.clampToTier(max)
        for (i in 0 until days) {
            val value = floatArrayOf((receives[i] / sizeT.toDouble()).toFloat(), (sends[i] / sizeT.toDouble()).toFloat())
            entries.add(BarEntry(i.toFloat(), value))
        }

        val sizeInfo = FileSizeUtils2.toSizeInfo(max)
        val unitSuffix = getUnitSuffix(sizeT)
        return FlowBarChartData(entries, unitSuffix, sizeInfo.value.toFloat(), receives, sends)
    }

    /**
     * 流量折线图：查询应用 [uid] 最近 [days] 天的流量，分别构建 Wi-Fi 和移动网络折线数据
     */
    fun buildLineCharts(days: Int, uid: Int): List<FlowLineChartData> {
        var toTime = NetworkTrafficUtils.getTodayStart()
        val dayMillis = TimeUnit.DAYS.toMillis(1L)
        var fromTime = toTime - (days - 1) * dayMillis
        val receives = ArrayList<Long>()
        val sends = ArrayList<Long>()
        val receiveEntries = ArrayList<Entry>()
        val sendEntries = ArrayList<Entry>()
        val app = AppContext.getInstance().application

        var maxRx = 0L
        var maxTx = 0L

        for (i in 0 until days) {
            val fromText = TimeUtils.formatDate(fromTime)
            toTime = fromTime + dayMillis
            L.debug("查询时间3: $fromText ~ ${TimeUtils.formatDate(toTime)} ")
            // Unlike the bar charts, both network types (0 mobile, 1 Wi-Fi) are read for the one
            // uid. They are queried before fromTime advances, so no offset is needed.
            val mobileBytes = NetworkTrafficUtils.getAppTraffic(app, ConnectivityManager.TYPE_MOBILE, uid, fromTime, toTime)
            val wifiBytes = NetworkTrafficUtils.getAppTraffic(app, ConnectivityManager.TYPE_WIFI, uid, fromTime, toTime)
            if (wifiBytes > maxTx) maxTx = wifiBytes
            if (mobileBytes > maxRx) maxRx = mobileBytes
            receives.add(mobileBytes)
            sends.add(wifiBytes)
            fromTime = toTime
        }

        // Wi-Fi and mobile values are scaled by separate tiers, each from its own maximum, so the
        // two lines may use different units.
        val sendSizeT = FileSizeUtils2.clampToTier(maxTx)
        val receiveSizeT = FileSizeUtils2.clampToTier(maxRx)
        val now = System.currentTimeMillis()

        for (i in 0 until days) {
            // X is measured back from the current time, not from day starts. The last entry sits
            // at now, and each earlier one is a whole day before it.
            val x = (now - TimeUnit.DAYS.toMillis((days - i - 1).toLong())).toFloat()
            val sendEntry = Entry(x, (sends[i] / sendSizeT.toDouble()).toFloat())
            val receiveEntry = Entry(x, (receives[i] / receiveSizeT.toDouble()).toFloat())
            receiveEntries.add(sendEntry)
            sendEntries.add(receiveEntry)
        }

        val receiveLine = FlowLineChartData(
            receiveEntries,
            getUnitSuffix(sendSizeT),
            FileSizeUtils2.toSizeInfo(maxTx).value.toFloat()
        )
        val sendLine = FlowLineChartData(
            sendEntries,
            getUnitSuffix(receiveSizeT),
            FileSizeUtils2.toSizeInfo(maxRx).value.toFloat()
        )
        // Callers depend on this order: the first element is built from receiveEntries (Wi-Fi)
        // and the second from sendEntries (mobile).
        return listOf(receiveLine, sendLine)
    }

    /**
     * Uses exact equality with the tier constants; any other value gets "k".
     */
    fun getUnitSuffix(value: Long): String {
        return when (value) {
            FileSizeUtils2.largeSize -> "g"
            FileSizeUtils2.mediumSize -> "m"
            else -> "k"
        }
    }
}
