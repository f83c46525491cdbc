/*
 * Runs a six-item network diagnosis on a coroutine and then tries to repair whichever items
 * failed, reporting each step to the view obtained from reference. startScan first sends all six
 * items to the view, then checks them in type order with a 600 ms pause before each report.
 * reportItem collects the failures in repairInfos. If any failed, startRepair walks them and
 * pushes a repair status for each; otherwise complete(true) ends the run. All view calls switch to
 * the main dispatcher and are skipped if reference.get() returns null, and stopScan cancels the
 * running job.
 */
package com.cylerix.android.keepwifi.ui.network.repair

import android.content.Context
import app.common.base.CachedRef
import app.util.NetworkUtils
import app.util.appScope
import app.download.WifiNetworkUtil
import app.network.repair.RepairCallback
import app.network.repair.RepairView
import com.cylerix.android.keepwifi.data.NetworkRepairInfo
import com.cylerix.android.keepwifi.util.NetworkRepairUtils
import com.pelrivik.android.base.utils.L
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkRepairPresenter constructor(context: Context, view: RepairView)
    : CachedRef<RepairView?>(context, view), RepairCallback {

    /**
     * Set by startScan to the launched scan; while it is still null, stopScan has nothing to
     * cancel.
     */
    private var job: Job? = null

    /**
     * Holds only the abnormal items of the current scan, each with status 2, in check order; it is
     * cleared before each scan's coroutine starts, and startRepair iterates it.
     */
    val repairInfos = mutableListOf<NetworkRepairInfo>()

    /**
     * 开始扫描
     */
    override fun startScan() {
        val list = arrayListOf<NetworkRepairInfo>()
        // 类型: 0 network_switch, 1 network_connections, 2 dhcp, 3 dns, 4 hosts, 5 proxy
        list.add(NetworkRepairInfo(0))
        list.add(NetworkRepairInfo(1))
        list.add(NetworkRepairInfo(2))
        list.add(NetworkRepairInfo(3))
        list.add(NetworkRepairInfo(4))
        list.add(NetworkRepairInfo(5))
        // Sent before any check runs, so the view has a row for every type that later showProgress
        // calls update.
        reference.get()?.appendRepairList(list)
        repairInfos.clear()
        job = appScope.launch {
            // The switch item passes if either call returns true, so Wi-Fi being off still passes
            // when there is network access.
            val wifiMobileSwitch = NetworkRepairUtils.isWifiEnabled() || NetworkRepairUtils.hasNetworkAccess()
            delay()
            reportItem(0, wifiMobileSwitch)
            // 两项检测都会执行
            val wifiMobileConnection =
                NetworkUtils.isNetworkAvailable(context) and (WifiNetworkUtil.checkInternetViaOkHttp())
            delay()
            reportItem(1, wifiMobileConnection)
            val dhcp = NetworkRepairUtils.hasDhcpLease()
            delay()
            reportItem(2, dhcp)
            val isDnsOk = WifiNetworkUtil.isInternetReachable()
            L.debug("isDnsOk:$isDnsOk")
            delay()
            reportItem(3, isDnsOk)
            val hostsClean = NetworkRepairUtils.isHostsFileClean()
            delay()
            reportItem(4, hostsClean)
            val httpProxy = NetworkRepairUtils.getProxyHost()
            val isInVPN = NetworkRepairUtils.hasTunnelInterface()
            L.debug("代理proxy: $httpProxy ,  isInVPN: $isInVPN")
            delay()
            // Passes when no proxy host is returned, or when a tunnel interface exists; for
            // example, a proxy set while in a VPN still counts as healthy.
            val proxyHealthy = httpProxy == null || isInVPN
            reportItem(5, proxyHealthy)
            // Repair only runs when at least one check failed; otherwise the view is told the run
            // succeeded right away.
            if (repairInfos.isNotEmpty()) {
                startRepair()
            } else {
                complete(true)
            }
        }
    }

    override fun stopScan() {
        job?.cancel()
    }

    /**
     * 延时
     */
    suspend fun delay() {
        // Any throwable other than cancellation is swallowed, so a failing pause never stops the
        // remaining steps.
        try {
            kotlinx.coroutines.delay(600L)
        } catch (e: Throwable) {
            // stopScan cancels the job here; the next check or repair action must not run.
            if (e is CancellationException) throw e
        }
    }

    /**
     * 开始修复
     */
    suspend fun startRepair() {
        withContext(Dispatchers.Main) {
            reference.get()?.showRepairList(repairInfos)
        }
        // Only failures of types 0, 1, 4 or 5 make the result false; types 2 and 3 never change
        // it.
        var isRepairSucceed = true
        val unhandleList = mutableListOf<NetworkRepairInfo>()
        // 状态: 5 修复成功, 6 修复失败
        repairInfos.forEach {
            delay()
            when (it.type) {
                // No repair is attempted for DHCP; the item is always marked unhandled and given
                // state 4, without affecting isRepairSucceed.
                2 -> {
                    unhandleList.add(it)
                    updateItem(2, 4)
                }
                // The DNS item gets state 4 whether or not clearDnsRules succeeds; only the
                // unhandled list reflects the outcome.
                3 -> {
                    if (!NetworkRepairUtils.clearDnsRules()) {
                        unhandleList.add(it)
                    }
                    updateItem(3, 4)
                }
                4 -> {
                    val hostsResult = if (NetworkRepairUtils.resetHostsFile())
                        5
                    else {
                        unhandleList.add(it)
                        6
                    }
                    if (hostsResult == 6) {
                        isRepairSucceed = false
                    }
                    updateItem(4, hostsResult)
                }
                0 -> {
                    // Both calls run before the check, so Wi-Fi is still enabled even when
                    // enabling mobile data fails; success needs both.
                    val enableMobileDataResult = NetworkRepairUtils.enableMobileData()
                    val enableWifiResult = NetworkRepairUtils.enableWifi()
                    val result = if (enableMobileDataResult && enableWifiResult) 5 else 6
                    if (result == 6) {
                        isRepairSucceed = false
                    }
                    if (result == 6) {
                        unhandleList.add(it)
                    }
                    updateItem(0, result)
                }
                // There is no repair action for connections, so this item always fails the whole
                // run.
                1 -> {
                    isRepairSucceed = false
                    unhandleList.add(it)
                    updateItem(1, 6)
                }
                5 -> {
                    val httpProxyResult = if (NetworkRepairUtils.clearHttpProxy()) 5 else 6
                    if (httpProxyResult == 6) {
                        isRepairSucceed = false
                    }
                    if (httpProxyResult == 6) {
                        unhandleList.add(it)
                    }
                    updateItem(5, httpProxyResult)
                }
            }
        }
        // Joins the unhandled type names; for example, failed hosts and proxy repairs give
        // "Issues=hosts/proxy/".
        var issues = "Issues="
        unhandleList.forEach {
            issues = "$issues${typeName(it.type)}/"
        }
        complete(isRepairSucceed)
    }

    /**
     * 异常上报
     * @param type Int
     * @param isNormal Boolean
     */
    suspend fun reportItem(type: Int, isNormal: Boolean) {
        // 1 正常, 2 异常
        val status = if (isNormal) 1 else 2
        // Only abnormal results are kept for repair, but every result is shown.
        if (1 != status) {
            repairInfos.add(NetworkRepairInfo(type, status))
        }
        updateItem(type, status)
    }

    /**
     * 更新item
     * @param type Int
     * @param state Int
     */
    suspend fun updateItem(type: Int, state: Int) {
        // Switches to the main dispatcher because the view is updated from the background scan
        // coroutine.
        withContext(Dispatchers.Main) {
            reference.get()?.showProgress(type, state)
        }
    }

    /**
     * 完成
     * @param isRepairSucceed 是否修复成功
     */
    suspend fun complete(isRepairSucceed: Boolean) {
        withContext(Dispatchers.Main) {
            reference.get()?.showRepairing(isRepairSucceed)
        }
    }

    /**
     * Maps the type codes 0 to 5 to their names; any other code gives an empty string.
     */
    fun typeName(type: Int): String {
        return when (type) {
            0 -> "network_switch"
            1 -> "network_connections"
            2 -> "dhcp"
            3 -> "dns"
            4 -> "hosts"
            5 -> "proxy"
            else -> ""
        }
    }

    companion object
}
