/*
 * Runs the data-usage tab as a small state machine. startMonitoring marks the tab active.
 * loadUsage then either shows the usage-access panel or starts a background read. showUsage fills
 * the totals, chart and app list on the main thread. The load can start from startMonitoring,
 * initData or onResume, whichever finds both the flag set and the view built. showUsage also
 * stores the four report totals that the report button needs.
 */
package com.cylerix.android.keepwifi.ui.home

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.base.AppContext
import app.download.BackgroundPermissionChecker
import app.download.NetworkTrafficUtils
import app.download.WifiNetworkUtil
import app.network.chart.FlowChartFactory
import app.ui.base.LazyFragment
import app.util.FileSizeUtils2
import app.util.TimeUtils
import app.util.view.setGone
import app.util.view.setVisible
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.data.FlowApp2Info
import com.cylerix.android.keepwifi.data.FlowBarChartData
import com.cylerix.android.keepwifi.ui.network.flowmonitoring.FlowMonitoring2AppInfoActivity
import com.cylerix.android.keepwifi.ui.network.flowmonitoring.FlowMonitoring2ReportActivity
import com.cylerix.android.keepwifi.ui.widget.FlowMonitoringScanView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.pelrivik.android.base.utils.PermissionsHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Data-usage tab (page 2). Shows today's Wi-Fi and mobile totals, the daily usage of the last
 * days and the apps that used data today, all read from the system's network stats. Without
 * usage access it shows the way to grant it instead. Opens the usage report and the per-app
 * detail.
 */
class FlowMonitoringFragment : LazyFragment() {

    /** Apps by today's data, largest first; a row opens that app's usage detail. */
    private val appsAdapter = FlowMonitoring2ReportActivity.FlowMonitoring2ReportAppsAdapter()

    /**
     * Yesterday's mobile and Wi-Fi totals, then the 7-day mobile and Wi-Fi totals, in the order
     * FlowMonitoring2ReportActivity.start expects.
     */
    private val reportDatas = ArrayList<Long>()

    /**
     * Set once by startMonitoring and never cleared; loads wait for it.
     */
    private var monitoringStarted = false
    /**
     * True while a background read runs, so a second trigger, such as onResume during a load,
     * starts no second read.
     */
    private var loading = false
    /**
     * Result of the latest access check. onResume retries only while it is false, so a resume
     * after a granted load does not reload.
     */
    private var usageAllowed = false

    override fun getLayoutId(): Int = R.layout.fragment_flow_monitoring

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        titleBarView?.setGone()
        removeStatusBarView()
        view?.findViewById<RecyclerView>(R.id.recyclerViewFlowApps)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            isNestedScrollingEnabled = false
            adapter = appsAdapter
        }
        view?.findViewById<LineChart>(R.id.chart_flow_daily)?.let { setupChart(it) }
    }

    override fun setListeners() {
        appsAdapter.setOnItemClickListener { _, _, position ->
            val app = appsAdapter.data[position]
            // Rows index appsAdapter.data directly, so position is the row's index in the list
            // last passed to setNewData.
            activity?.let { FlowMonitoring2AppInfoActivity.start(it, app.uid, app.packageName, app.name) }
        }
        view?.findViewById<View>(R.id.btn_flow_grant)?.setOnClickListener {
            // REQUEST_APP_USE is only the request code; the reload after access is granted comes
            // from onResume.
            activity?.let { PermissionsHelper.requestAppUsePermission(it, REQUEST_APP_USE) }
        }
        view?.findViewById<View>(R.id.btn_flow_report)?.setOnClickListener {
            // All four totals exist only after a successful showUsage, and until then a tap does
            // nothing.
            if (reportDatas.size == 4) {
                FlowMonitoring2ReportActivity.start(requireActivity(), reportDatas)
            }
        }
    }

    override fun initData() {
        // The tab may be selected before the view exists; the load then starts here.
        if (monitoringStarted) loadUsage()
    }

    fun startMonitoring() {
        if (monitoringStarted) return
        monitoringStarted = true
        if (view != null) loadUsage()
    }

    override fun onResume() {
        super.onResume()
        // Back from the usage access settings: load once the access has been given there.
        if (monitoringStarted && !usageAllowed && BackgroundPermissionChecker.isAppUseAllowed(context)) {
            loadUsage()
        }
    }

    private fun loadUsage() {
        // Before the view exists this returns, and initData repeats the call once the view is
        // built.
        val root = view ?: return
        if (loading) return
        val scanView = root.findViewById<FlowMonitoringScanView>(R.id.flow_scan_view)
        usageAllowed = BackgroundPermissionChecker.isAppUseAllowed(context)
        if (!usageAllowed) {
            root.findViewById<TextView>(R.id.tv_flow_permission_desc).text = getString(
                R.string.flow_usage_access_desc,
                BackgroundPermissionChecker.getAppUsePermissionText(context)
            )
            root.findViewById<View>(R.id.ll_flow_no_permission).setVisible()
            scanView.setGone()
            root.findViewById<View>(R.id.sv_flow_content).setGone()
            return
        }
        loading = true
        root.findViewById<View>(R.id.ll_flow_no_permission).setGone()
        root.findViewById<View>(R.id.sv_flow_content).setGone()
        scanView.setVisible()
        // The scan view animates during the read, and showUsage completes it with showFullPercent.
        scanView.animatePercent(30f, 90f)
        lifecycleScope.launch(Dispatchers.IO) {
            // The application context, not the fragment's, is used off the main thread.
            val ctx = AppContext.getInstance().application
            val todayStart = NetworkTrafficUtils.getTodayStart()
            // One day more than the week, so that the last entry is today and the seven before
            // it end with yesterday.
            val dailyChart = FlowChartFactory.buildDailyBarChart(DAYS)
            // Apps are read from the start of today up to now.
            val apps = WifiNetworkUtil.getFlowAppList(ctx, null, todayStart, NetworkTrafficUtils.getNowMillis())
            withContext(Dispatchers.Main) {
                // loading is reset on the main thread before showUsage, so later triggers may load
                // again.
                loading = false
                showUsage(dailyChart, apps, todayStart)
            }
        }
    }

    private fun showUsage(dailyChart: FlowBarChartData, apps: ArrayList<FlowApp2Info>, todayStart: Long) {
        // The view may be gone by the time the read finishes, and then the result is dropped.
        val root = view ?: return
        val mobile = dailyChart.mobileDataList
        val wifi = dailyChart.wifiDataList
        // Example with DAYS = 8: index 7 is today, index 6 is yesterday, and subList(0, 7) holds
        // the seven days up to yesterday.
        val today = DAYS - 1
        root.findViewById<TextView>(R.id.tv_flow_today_wifi).text = FileSizeUtils2.toSizeInfo(wifi[today]).formatTwoDecimals()
        root.findViewById<TextView>(R.id.tv_flow_today_mobile).text = FileSizeUtils2.toSizeInfo(mobile[today]).formatTwoDecimals()

        reportDatas.clear()
        reportDatas.add(mobile[today - 1])
        reportDatas.add(wifi[today - 1])
        // If every day used 100 MB of mobile data, the report gets 100 MB for yesterday and 700 MB
        // for the week.
        reportDatas.add(mobile.subList(0, today).sum())
        reportDatas.add(wifi.subList(0, today).sum())

        root.findViewById<LineChart>(R.id.chart_flow_daily).apply {
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    // The chart's x value is the day index: 7 labels todayStart, and 0 labels
                    // seven days before it.
                    return TimeUtils.formatMonthDay(todayStart - TimeUnit.DAYS.toMillis(today - value.toLong()))
                }
            }
            // The y axis runs from 0 to the maximum FlowChartFactory computed, and its labels use
            // the chart's size unit.
            axisLeft.setAxisMaximum(dailyChart.axisMaximum)
            axisLeft.setAxisMinimum(0f)
            axisLeft.valueFormatter = FlowMonitoring2AppInfoActivity.FlowAxisFormatter(dailyChart.SIZE_UNIT, dailyChart.X_UNIT)
            val set = LineDataSet(dailyChart.barDataList, "").apply {
                setDrawValues(false)
                setLineWidth(2f)
                setColor(ContextCompat.getColor(requireContext(), R.color.c3))
                fillDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.bg_gradient_line_chart0)
                setDrawFilled(true)
            }
            setData(LineData(set))
        }
        // setNewData replaces the rows from any earlier load.
        appsAdapter.setNewData(apps)

        root.findViewById<FlowMonitoringScanView>(R.id.flow_scan_view).apply {
            // Fills the scan view before hiding it, and the content then takes its place.
            showFullPercent()
            setGone()
        }
        root.findViewById<View>(R.id.sv_flow_content).setVisible()
    }

    private fun setupChart(chart: LineChart) {
        // The chart is display-only, with touch and drag turned off.
        chart.setTouchEnabled(false)
        chart.setDragEnabled(false)
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.t4))
        // Forcing DAYS labels over x values 0 to 7 puts one label on each day.
        chart.xAxis.setLabelCount(DAYS, true)
        chart.axisLeft.setDrawAxisLine(false)
        chart.axisLeft.setLabelCount(4, true)
        chart.axisLeft.setTextColor(ContextCompat.getColor(requireContext(), R.color.t4))
    }

    companion object {
        /**
         * Eight days: today plus the seven before it, which the weekly report totals.
         */
        private const val DAYS = 8
        private const val REQUEST_APP_USE = 111
    }
}
