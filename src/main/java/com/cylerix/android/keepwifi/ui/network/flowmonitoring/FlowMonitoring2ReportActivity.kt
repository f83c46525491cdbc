/*
 * Shows a network traffic report for mobile data and Wi-Fi from four totals passed in through the
 * launch intent, plus each network's top apps. initData reads those totals and fills the paired
 * progress bars and text. loadData then, on an IO coroutine, builds a top-five app list per
 * network type and fills the two adapters on the main thread. The title bar's right button
 * captures the content layout as an image, saves it under the app's OBB directory and opens a
 * share sheet for it.
 */
package com.cylerix.android.keepwifi.ui.network.flowmonitoring

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import app.download.NetworkTrafficUtils
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.data.FlowApp2Info
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelrivik.android.base.utils.L
import app.common.base.AppContext as BaseApp
import lib.base.common.core.util.FileProviderUtils
import app.util.FileSizeUtils2
import lib.base.common.core.util.ScreenshotUtils
import lib.base.common.core.util.ShareUtils
import app.util.TimeUtils
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlowMonitoring2ReportActivity : BaseActivity() {

    /**
     * Holds exactly four totals once initData passes its check: index 0 and 2 feed the mobile
     * bars, 1 and 3 the Wi-Fi bars, and 0 and 1 are also the divisors in setTop5Percent.
     */
    @JvmField
    var datas =  ArrayList<Long>()

    /**
     * Filled on the IO thread in loadData and then handed to the adapters on the main thread.
     */
    @JvmField
    var wifiApps: MutableList<FlowApp2Info> = ArrayList()

    @JvmField
    var mobileApps: MutableList<FlowApp2Info> = ArrayList()

    @JvmField
    var wifiAdapter = FlowMonitoring2ReportAppsAdapter()

    @JvmField
    var mobileAdapter = FlowMonitoring2ReportAppsAdapter()

    companion object {
        // Callers must pass exactly four values in the order initData reads them; any other count
        // makes the screen close itself at once.
        fun start(activity: Activity, flowReportDatas:ArrayList<Long>){
            val intent = Intent(activity, FlowMonitoring2ReportActivity::class.java)
            intent.putExtra("key_datas",flowReportDatas.toLongArray())
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_flow_monitoring2_report
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        trackEvent("NetManager_TrafficReport_Show")
        setStatusBarBackgroundRes(R.color.title_status_bar)
        titleBarView.setSubPageTitle(R.string.Network_FlowDetection)
        titleBarView.setPageRightBtn(this, R.drawable.ic_shares, -1)

        // Any count other than four, including a missing extra, closes the screen before any view
        // is bound.
        intent.getLongArrayExtra("key_datas")?.let { datas.addAll(it.toList()) }
        if (datas.isEmpty() || datas.size != 4){
            finish()
            return
        }

        bindFlowBars(datas[0],datas[2], findViewById<ProgressBar>(R.id.pbYesterdayMobile),findViewById<ProgressBar>(
            R.id.pb7DayMobile
        ),findViewById<TextView>(
            R.id.tvYesterdayMobile
        ),findViewById<TextView>(
            R.id.tv7DayMobile
        ),findViewById<TextView>(
            R.id.tv7Date
        ))

        bindFlowBars(datas[1],datas[3], findViewById<ProgressBar>(
            R.id.pbYesterdayWifi
        ),findViewById<ProgressBar>(
            R.id.pb7DayWifi
        ),findViewById<TextView>(
            R.id.tvYesterdayWifi
        ),findViewById<TextView>(
            R.id.tv7DayWifi
        ),findViewById<TextView>(
            R.id.tv7DateWifi
        ))

        findViewById<RecyclerView>(R.id.recyclerViewMobile).adapter = mobileAdapter
        findViewById<RecyclerView>(R.id.recyclerViewMobile).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerViewMobile).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recyclerViewWifi).adapter = wifiAdapter
        findViewById<RecyclerView>(R.id.recyclerViewWifi).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerViewWifi).layoutManager = LinearLayoutManager(this)

        findViewById<TextView>(R.id.tvDate).text = TimeUtils.formatDate(System.currentTimeMillis() -  TimeUnit.DAYS.toMillis(1))

    }

    /**
     * Indexes datas[0] and datas[1], so it relies on initData having filled datas. Both loads
     * finish before either adapter is updated, so the lists appear together.
     */
    override fun loadData() {
        MainScope().launch(Dispatchers.IO) {
            // Clearing first keeps a repeated loadData() from listing apps twice.
            wifiApps.clear()
            mobileApps.clear()
            wifiApps.addAll(loadFlowApps(this@FlowMonitoring2ReportActivity,ConnectivityManager.TYPE_WIFI))
            mobileApps.addAll(loadFlowApps(this@FlowMonitoring2ReportActivity,ConnectivityManager.TYPE_MOBILE))
            withContext(Dispatchers.Main){
                wifiAdapter.setNewData(wifiApps)
                mobileAdapter.setNewData(mobileApps)
                setTop5Percent(datas[0],mobileApps,findViewById<TextView>(R.id.tvTop5Mobile))
                setTop5Percent(datas[1],wifiApps,findViewById<TextView>(R.id.tvTop5Wifi))
            }
        }
    }

    override fun initListeners() {
    }

    override fun initViews() {
    }

    /**
     * The loading dialog is dismissed on every path: a missing layout, a null capture, a thrown
     * exception, or just before sharing.
     */
    override fun onTitleRightTipPressed() {
        showLoadingDialog()
        MainScope().launch(Dispatchers.IO) {
            val bitmap = findViewById<RelativeLayout>(R.id.contentLayout)?.let {
                ScreenshotUtils.capture(it)
            } ?:return@launch withContext(Dispatchers.Main) { dismissDialog() }
            try {
                val path = BaseApp.getInstance().context.obbDir.absolutePath + "/flowReport.jpg"
                ScreenshotUtils.saveBitmap(bitmap,path)
                L.info("path:$path")
                withContext(Dispatchers.Main){
                    dismissDialog()
                }
                // The share sheet opens 100 ms after the dialog is dismissed rather than straight
                // away.
                delay(100)
                withContext(Dispatchers.Main){
                    val uri = FileProviderUtils.getUriForFile(this@FlowMonitoring2ReportActivity,File(path))
                    val builder = ShareUtils.Builder(this@FlowMonitoring2ReportActivity)
                    builder.setStream(uri,"image/*")
                    builder.share()
                }
            }catch (e:Exception){
                e.printStackTrace()
                // Nothing is shared, so the loading dialog goes.
                withContext(Dispatchers.Main) { dismissDialog() }
            }
        }
    }


    /**
     * Each row shows an app's icon, label and flow formatted as a size; null items or holders are
     * skipped.
     */
    public class FlowMonitoring2ReportAppsAdapter : BaseQuickAdapter<FlowApp2Info, BaseViewHolder>(R.layout.item_flow_monitoring_app2) {
        override fun convert(helper: BaseViewHolder?, item: FlowApp2Info?) {
            if (item == null || helper == null)
                return
            helper.setImageDrawable(R.id.ivApp,item.icon)
            helper.setText(R.id.tvAppName,item.name)
            helper.setText(R.id.tvAppSize, FileSizeUtils2.formatSize(item.flow))

        }
    }

    /**
     * Each bar is a share of the pair's sum; for example, 30 and 70 give bars of 30 and 70. A zero
     * sum makes both divisions NaN, which toInt turns into 0. The last text is the change of
     * yesterday against last7day, so 120 against 100 shows "20%", and 80 against 100 shows "-20%".
     */
    fun bindFlowBars(yesterday:Long,last7day:Long,pbYesterday:ProgressBar,pb7day:ProgressBar,tvYesterday:TextView,tv7Day:TextView,tv7DayValue:TextView){
        val total = yesterday + last7day
        pbYesterday.progress = (yesterday / total.toDouble()  * 100.0).toInt()
        pbYesterday.max = 100
        pb7day.progress = (last7day / total.toDouble() * 100.0).toInt()
        pb7day.max = 100

        tvYesterday.text = FileSizeUtils2.toSizeInfo(yesterday).formatTwoDecimals()
        tv7Day.text = FileSizeUtils2.toSizeInfo(last7day).formatTwoDecimals()
        tv7DayValue.text = "${(((yesterday.toDouble()/(last7day.toDouble()) - 1) * 100).toInt())}%"
    }

    /**
     * Sums the flow of the listed apps, which loadFlowApps caps at five, as a share of yesterday.
     * For example, 40 over 200 shows "20%". Values above 100 are capped, so a zero yesterday with
     * any app flow shows "100%", while zero flow over zero gives NaN and shows "0%".
     */
    fun setTop5Percent(yesterday:Long,apps:List<FlowApp2Info>,tvTop5:TextView){
        var top5 = 0L
        apps.forEach { top5 += it.flow }
        val top5Percent = (top5.toDouble()/yesterday * 100).toInt()
        val value = if (top5Percent <= 100) top5Percent else 100
        tvTop5.text = "$value%"
    }

    /**
     * Queries each installed non-system app's traffic for the given network type over the 24 hours
     * ending at NetworkTrafficUtils.getNowMillis(). A null context falls back to the application
     * context.
     */
    fun loadFlowApps(context: Context?,type:Int?): List<FlowApp2Info> {
        val ctx = context?: BaseApp.getInstance().context
        val flowApp2Infos = ArrayList<FlowApp2Info>()
        val pm = ctx.packageManager
        val regularEnd = NetworkTrafficUtils.getNowMillis()
        val regularStart = regularEnd - TimeUnit.DAYS.toMillis(1)
        for(application in AppUtils.getInstalledPackages(ctx)){
            // The label is loaded before the system-app check, so it is also read for apps that
            // are skipped.
            val name = application.applicationInfo.loadLabel(pm).toString()
            if (AppUtils.isSystemApp(application.applicationInfo))
                continue
            var icon:Drawable? = null
            // Tries AppUtils first and falls back to the package manager icon. If either call
            // throws, the row keeps a null icon instead of dropping the app.
            try {
                icon = AppUtils.getAppIcon(application.applicationInfo.packageName)
                if (icon == null)
                    icon = application.applicationInfo.loadIcon(pm)
            }catch (e:Exception){
                e.printStackTrace()
            }

            val flow = NetworkTrafficUtils.getAppFlow(ctx,type, application.applicationInfo.uid, regularStart, regularEnd)
            val tempApp = FlowApp2Info(name,icon,"type_flow_app_day",application.applicationInfo.uid)
            tempApp.flow = flow
            tempApp.packageName = application.packageName
            tempApp.type = 0

            flowApp2Infos.add(tempApp)
        }

        // 由大到小
        flowApp2Infos.sortWith(FlowDescComparator())

        // 显示前 5 个
        val end = if (flowApp2Infos.size > 5) 5 else flowApp2Infos.size
        L.debug("flowApp2Infos size = ${flowApp2Infos.size}")
        // Returns a view of the sorted list; loadData copies it into its own list with addAll.
        return flowApp2Infos.subList(0, end)
    }

    /**
     * Negating both flows turns compareValues' ascending order into largest-first. Null entries
     * throw through the non-null assertions.
     */
    private class FlowDescComparator : Comparator<FlowApp2Info> {
        override fun compare(o1: FlowApp2Info?, o2: FlowApp2Info?): Int {
            return compareValues(-o1!!.flow, -o2!!.flow)
        }
    }

}
