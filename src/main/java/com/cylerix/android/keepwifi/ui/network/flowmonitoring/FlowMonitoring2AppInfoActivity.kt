/*
 * Shows one app's Wi-Fi and mobile data usage. The companion's start method puts the uid, package
 * and name into the launching Intent, and initData reads them back into fields and styles both
 * line charts. initListeners then reads the uid field, so it relies on initData having set it
 * first. It queries traffic totals on an IO coroutine, writes the progress bars and size labels on
 * the main thread, and passes the two chart series to showChartData, which labels its axes through
 * FlowAxisFormatter.
 */
package com.cylerix.android.keepwifi.ui.network.flowmonitoring

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.util.FileSizeUtils2
import app.util.TimeUtils
import app.network.chart.FlowChartFactory
import app.download.NetworkTrafficUtils
import app.util.AppUtils
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.data.FlowLineChartData
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.pelrivik.android.base.utils.L
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_flow_monitoring2_app_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlowMonitoring2AppInfoActivity : BaseActivity() {
    /**
     * A uid of 0 is treated as missing by initData.
     */
    var uid = 0
    var appPkg = ""
    var appName = ""

    override fun getLayoutId(): Int = R.layout.activity_flow_monitoring2_app_info

    override fun loadData() {}

    override fun initViews() {}

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        trackEvent("NetManager_TrafficDetail_Show")
        setStatusBarBackgroundRes(R.color.title_status_bar)
        titleBarView.setSubPageTitle(R.string.Network_FlowDetection)
        titleBarView.setTextColor(resources.getColor(R.color.t5))
        uid = intent.getIntExtra(KEY_UID, 0)
        appPkg = intent.getStringExtra(KEY_APP_PKG) ?: ""
        appName = intent.getStringExtra(KEY_APP_NAME) ?: ""
        // A missing uid or an empty package skips the name, the icon and the styling of both
        // charts. Null string extras have already been turned into empty strings.
        if (uid == 0 || TextUtils.isEmpty(appPkg)) {
            return
        }

        tvAppName.text = appName
        ivApp.setImageDrawable(loadAppIcon(appPkg))

        setupChart(chartMobile)
        setupChart(chartWifi)
    }

    override fun initListeners() {
        // The traffic queries and chart building run off the main thread. Only the view updates
        // are switched to Dispatchers.Main, here and inside showChartData.
        MainScope().launch(Dispatchers.IO) {
            // network type 1 is wifi, 0 is mobile
            val wifiFlow = NetworkTrafficUtils.getAppTraffic(this@FlowMonitoring2AppInfoActivity, ConnectivityManager.TYPE_WIFI, uid, false)
            val mobileFlow = NetworkTrafficUtils.getAppTraffic(this@FlowMonitoring2AppInfoActivity, ConnectivityManager.TYPE_MOBILE, uid, false)
            val totalFlow = wifiFlow + mobileFlow
            withContext(Dispatchers.Main) {
                // Each share is computed in floating point and then truncated. For example, 300
                // Wi-Fi plus 100 mobile gives 75 and 25, and 1 of 3 gives 33. If both totals are
                // 0, 0.0/0 is NaN, and NaN.toInt() yields 0.
                pbSumWifi.progress = (wifiFlow.toDouble() / totalFlow * 100).toInt()
                pbSumWifi.max = 100
                pbSumMobile.progress = (mobileFlow.toDouble() / totalFlow * 100).toInt()
                pbSumMobile.max = 100
                tvSumWifi.text = FileSizeUtils2.toSizeInfo(wifiFlow).formatTwoDecimals()
                tvSumMobile.text = FileSizeUtils2.toSizeInfo(mobileFlow).formatTwoDecimals()
                tvDate.text = "${TimeUtils.formatMonthDayTime(System.currentTimeMillis())}${getString(R.string.Network_dataMonitoring_NextUpdate)}"
            }
            // Still on the IO dispatcher. The result must hold exactly two series, Wi-Fi first and
            // mobile second. Any other size leaves both charts without data.
            val listData = FlowChartFactory.buildLineCharts(7, uid)
            if (listData.size != 2) {
                return@launch
            }
            showChartData(listData[0], chartWifi, true)
            showChartData(listData[1], chartMobile, false)
        }
    }

    /**
     * Sets only static styling. Touch and drag are off, so no value is ever highlighted by the
     * user. The X axis is forced to 7 evenly spaced labels, and the left axis to 4 labels starting
     * at 0.
     */
    fun setupChart(chart: LineChart) {
        chart.setTouchEnabled(false)
        chart.setDragEnabled(false)
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.axisRight.isEnabled = false
        val leftAxis = chart.axisLeft
        leftAxis.isEnabled = false

        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.t4))
        xAxis.setLabelCount(7, true)

        // for yAxis
        leftAxis.isEnabled = true
        leftAxis.enableGridDashedLine(20f, 10f, 0f)
        leftAxis.setGridColor(ContextCompat.getColor(this, R.color.c5))
        leftAxis.setDrawAxisLine(false)
        leftAxis.setLabelCount(4, true)

        leftAxis.setAxisMinimum(0f)
        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.t4))
    }

    /**
     * Any exception from the icon lookup yields null, so setImageDrawable shows no image instead
     * of the activity failing.
     */
    fun loadAppIcon(pkgName: String?): Drawable? {
        return try {
            AppUtils.getAppIcon(pkgName)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Builds the axis formatters and the data set on the calling dispatcher, which is IO when
     * called from initListeners. Only setData and invalidate are switched to the main thread. The
     * Y maximum comes from the data, and the minimum is reset to 0 on every call.
     */
    suspend fun showChartData(data: FlowLineChartData, chart: LineChart, isWifi: Boolean) {
        chart.apply {
            xAxis.valueFormatter = FlowAxisFormatter(data.SIZE_UNIT, data.X_UNIT)
            axisLeft.run {
                this.setAxisMaximum(data.axisMaximum)
                this.setAxisMinimum(0f)
                L.log("dataSets  yAxis.axisMaximum:${this.axisMaximum}")
                valueFormatter = FlowAxisFormatter(data.SIZE_UNIT, data.X_UNIT)
            }
            val dataSet = LineDataSet(data.barDataList, "").apply {
                setDrawValues(false)
                setDrawCircles(false)
                axisDependency = YAxis.AxisDependency.LEFT
                setLineWidth(2f)
                // Wi-Fi uses the rec_button color with gradient 1, and mobile uses c3 with
                // gradient 0. The highlight color copies whichever line color was just set.
                setColor(ContextCompat.getColor(this@FlowMonitoring2AppInfoActivity, if (isWifi) R.color.rec_button else R.color.c3))
                fillDrawable = ContextCompat.getDrawable(this@FlowMonitoring2AppInfoActivity, if (isWifi) R.drawable.bg_gradient_line_chart1 else R.drawable.bg_gradient_line_chart0)
                setDrawFilled(true)
                setHighlightEnabled(true)
                setHighLightColor(getColor())
            }
            val chartData = LineData(dataSet)
            withContext(Dispatchers.Main) {
                setData(chartData)
                invalidate()
            }
        }
    }

    /**
     * Y labels append sizeUnit. Values of 100 or more are truncated to whole numbers, so 250.7
     * becomes "250" plus the unit, while smaller values keep one decimal, so 12.34 becomes "12.3".
     * X values go through TimeUtils.formatMonthDay, and any other or null axis falls back to the
     * default label.
     */
    class FlowAxisFormatter(private val sizeUnit: String, xUnit: String) : ValueFormatter() {
        private val decimalFormat = DecimalFormat("#0.0") // 定义格式化设置
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            if (axis == null) {
                return super.getAxisLabel(value, axis)
            }
            if (axis is YAxis) {
                return if (value >= 100) {
                    "${value.toInt()}$sizeUnit"
                } else {
                    "${decimalFormat.format(value)}$sizeUnit"
                }
            }
            if (axis is XAxis) {
                // Each X value is truncated to a Long before it is passed to
                // TimeUtils.formatMonthDay.
                return TimeUtils.formatMonthDay(value.toLong())
            }
            return super.getAxisLabel(value, axis)
        }
    }

    companion object {
        private const val KEY_UID = "key_uid"
        private const val KEY_APP_PKG = "key_app_pkg"
        private const val KEY_APP_NAME = "key_app_name"

        /**
         * Null pkg or appName extras are read back as empty strings. An empty pkg, or a uid of 0,
         * stops initData early.
         */
        fun start(activity: Activity, uid: Int, pkg: String?, appName: String?) {
            val intent = Intent(activity, FlowMonitoring2AppInfoActivity::class.java)
            intent.putExtra(KEY_UID, uid)
            intent.putExtra(KEY_APP_PKG, pkg)
            intent.putExtra(KEY_APP_NAME, appName)
            activity.startActivity(intent)
        }
    }
}
