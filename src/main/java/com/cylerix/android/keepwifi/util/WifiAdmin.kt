/*
 * Wraps WifiManager and ConnectivityManager, both taken from the application context at
 * construction, to read the current connection, scan results and saved configurations, and to add
 * or enable networks. Connection reads go through getConnectedWifiInfo, which refreshes the cached
 * connectedWifiInfo that isCurrentOpen later reads without refreshing. Reading scanResultList
 * removes duplicate SSIDs, sorts by signal and, as a side effect, refills essScanResults and
 * knownScanResults. addNetwork runs on the IO dispatcher and reuses a saved configuration that
 * matches the SSID; otherwise it builds one from a security type, then adds it, enables it and
 * reconnects.
 */
package com.cylerix.android.keepwifi.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.text.TextUtils

import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper

import app.log.EventUploader
import app.util.EmptyUtils
import app.util.NetworkUtils
import app.util.WifiController
import app.common.base.AppContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 封装WifiManager操作类.
 */
class WifiAdmin(context: Context?) {
    private var wifiManager: WifiManager? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Cached connection info. It is null unless the supplicant state was COMPLETED at the last
     * getConnectedWifiInfo call, though initManagers stores it without that check.
     */
    private var connectedWifiInfo: WifiInfo? = null
    /**
     * Set only by scanWifi, so it stays null until the first scan.
     */
    var scanResults: List<ScanResult>? = null
        private set
    /**
     * Results whose capabilities are exactly [ESS] or [WPS][ESS], kept out of the list that
     * filterAndSortScanResults returns, with configured ones moved to the front. It is left
     * untouched when a filter pass finds no named result.
     */
    var essScanResults: MutableList<ScanResult>? = ArrayList()
        private set
    /**
     * Configured entries from both lists, collected on each filter pass.
     */
    private var knownScanResults: MutableList<ScanResult>? = ArrayList()

    fun initManagers() {
        // Any failure here leaves the managers null, and every method then falls back to its
        // null-manager result, such as false, "" or null.
        try {
            val context: Context = AppContext.getInstance().application
            wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            connectedWifiInfo = wifiManager?.connectionInfo
            connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 启动扫描并刷新扫描结果
     */
    @SuppressLint("MissingPermission")
    fun scanWifi() {
        if (wifiManager != null) {
            // startScan only requests a scan, so the list read on the next line holds whatever
            // results the system already has.
            wifiManager!!.startScan()
        }
        scanResults = scanResultList
        val configs = wifiManager?.configuredNetworks
    }

    /**
     * 查找配置信息
     *
     * @param ssid ssid
     */
    fun findConfiguration(ssid: String): WifiConfiguration? {
        // An empty ssid returns null before any manager call.
        if (EmptyUtils.isEmpty(ssid)) {
            return null
        }
        val application = AppContext.getInstance().application
        // Without location permission the saved networks are not read, so the result is null even
        // when a matching configuration exists.
        val configs = if (PermissionsHelper.hasLocationPermission(application) && wifiManager != null) wifiManager!!.configuredNetworks else null
        if (configs != null) {
            // Saved SSIDs are stored quoted, so "Home" is compared as "\"Home\"". Input that
            // already starts with a quote is used as it is.
            val newSsid = if (ssid.startsWith("\"")) ssid else "\"$ssid\""
            for (tmpConfig in configs) {
                val configSsid = tmpConfig.SSID
                if (configSsid != null && configSsid == newSsid) {
                    return tmpConfig
                }
            }
        }
        return null
    }

    /**
     * 是否配置过
     *
     * @param ssid
     */
    @SuppressLint("MissingPermission")
    fun isConfigured(ssid: String): Boolean {
        if (EmptyUtils.isEmpty(ssid)) {
            return false
        }
        if (wifiManager == null) {
            return false
        }
        // Unlike findConfiguration, this does not check location permission. A failed read is
        // caught and gives false.
        var configs: List<WifiConfiguration>? = null
        try {
            configs = wifiManager?.configuredNetworks
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (configs != null) {
            val newSsid = if (ssid.startsWith("\"")) ssid else "\"$ssid\""
            for (tmpConfig in configs) {
                if (newSsid == tmpConfig.SSID) { // 配置中的ssid带引号
                    return true
                }
            }
        }
        return false
    }

    /**
     * 获取手机连接Wifi BSSID
     */
    val bssid: String
        get() {
            // Refreshes the cache, so a connection that is not COMPLETED yields the literal "NULL"
            // rather than a stale BSSID.
            getConnectedWifiInfo()
            val info = connectedWifiInfo
            if (info != null) {
                val bss = info.bssid
                if (bss != null) {
                    return bss
                }
            }
            return "NULL"
        }

    /**
     * 获取手机当前连接的wifi的ssid
     */
    val ssid: String
        get() {
            // Returns "" when there is no completed connection.
            val info = getConnectedWifiInfo() ?: return ""
            var ssid: String
            try {
                ssid = info.ssid
                // Removes every quote, not just the outer pair.
                ssid = Regex("\"").replace(ssid, "")
            } catch (e: Throwable) {
                ssid = ""
            }

            // The first fallback looks up the saved configuration whose networkId matches the
            // connection. A later match overwrites an earlier one.
            if (EmptyUtils.isEmpty(ssid) || "<unknown ssid>" == ssid) {
                try {
                    val configs = wifiManager?.configuredNetworks
                    // -1 means no network (networkIdOf also gives it for a null info) and skips the
                    // config lookup; 0 is a valid id.
                    if (networkIdOf(info) == -1) {
                        return ssid
                    }
                    configs?.forEach {
                        if (it.networkId == networkIdOf(info)) {
                            ssid = it.SSID.replace("\"", "")
                        }
                    }
                } catch (e: Throwable) {
                }
            }
            // The second fallback uses the active network's extraInfo, again with quotes removed.
            // If both fallbacks fail, the result may still be "<unknown ssid>".
            if (EmptyUtils.isEmpty(ssid) || "<unknown ssid>" == ssid) {
                try {
                    val networkInfo = connectivityManager?.activeNetworkInfo
                    if (networkInfo != null && networkInfo.isConnected) {
                        val extraInfo = networkInfo.extraInfo
                        if (extraInfo != null) {
                            ssid = extraInfo.replace("\"", "")
                        }
                    }
                } catch (e: Throwable) {
                }

            }
            return ssid
        }

    /**
     * 获取连接的wifi的网络id
     */
    fun networkIdOf(info: WifiInfo?): Int = info?.networkId ?: -1

    /**
     * 当前wifi是否是开放的
     */
    fun isCurrentOpen(): Boolean = 1 == getConnectionSecurity()

    /**
     * Returns "" when the manager or dhcpInfo is null.
     */
    fun getDnsServer(): String = wifiManager?.dhcpInfo?.run { NetworkRepairUtils.intToIpAddress(dns1) }.orEmpty()

    fun getGatewayAddress(): String {
        val dhcpInfo = wifiManager?.dhcpInfo
        val gateway = dhcpInfo?.gateway ?: 0
        return dhcpInfo?.let {
            "${gateway and 0xFF}.${gateway shr 8 and 0xFF}.${gateway shr 16 and 0xFF}.${gateway shr 24 and 0xFF}"
        } ?: "192.168.43.1"
    }

    val scanResultList: List<ScanResult>
        get() {
            var results: List<ScanResult>? = null
            val application = AppContext.getInstance().application
            // Without location permission this returns an empty list, and it does not touch
            // essScanResults or knownScanResults.
            if (PermissionsHelper.hasLocationPermission(application)) {
                val scanResults = wifiManager?.scanResults
                // A non-empty list is passed through filterAndSortScanResults, which also rewrites
                // essScanResults and knownScanResults.
                results = if (scanResults != null && scanResults.size > 0) {
                    filterAndSortScanResults(scanResults)
                } else {
                    ArrayList()
                }
            } else {
                results = ArrayList()
            }
            return results!!
        }

    /**
     * 获取连接的wifi
     */
    fun getConnectedWifiInfo(): WifiInfo? {
        connectedWifiInfo = wifiManager?.connectionInfo
        val netWorkInfo = connectedWifiInfo ?: return null
        L.log("getWifiInfo supplicantState:" + netWorkInfo.supplicantState + "    ssid:" + netWorkInfo.ssid + "   ")
        // Only a completed association counts as connected. Any other state clears the cache,
        // which isCurrentOpen then sees as "not connected".
        if (netWorkInfo.supplicantState == SupplicantState.COMPLETED) {
            return connectedWifiInfo
        }

        connectedWifiInfo = null
        return null
    }

    /**
     * 是否开启Wifi
     */
    fun isWifiEnabled(): Boolean = wifiManager?.isWifiEnabled ?: false

    /**
     * 打开Wifi连接
     *
     * @param activity context
     */
    fun enableWifi(activity: Activity?) {
        // On restricted targets the app cannot switch Wi-Fi itself, so it opens the settings
        // screen and returns without recording the event.
        if (NetworkUtils.isTargetSdkRestricted()) {
            NetworkUtils.openWifiSettings(activity, 101)
            return
        }
        WifiController.getInstance().ensureWifiEnabled()
        EventUploader.recordEvent("Connect_WiFi_Off_Open_Succeed")
    }

    /**
     * 断开Wifi连接
     *
     * @param netId netId
     */
    fun disconnectNetwork(netId: Int) {
        // The network is disabled before the disconnect.
        wifiManager?.disableNetwork(netId)
        wifiManager?.disconnect()
    }

    /**
     * 根据扫描结果的capabilities获取加密类型
     *
     * @param scanType
     */
    fun getSecurityType(scanType: String): Int = when {
        // The checks run in order, so a string containing both WEP and PSK maps to 2. For example,
        // "[WPA2-PSK-CCMP][ESS]" gives 3. Anything else, WPS included, gives 1, which
        // buildConfiguration treats as open.
        scanType.contains("WEP") -> 2
        scanType.contains("PSK") -> 3
        scanType.contains("WPS") -> 1
        else -> 1
    }

    /**
     * 配置密码
     *
     * @param ssid       ssid
     * @param scanType   scanType
     * @param pwd 密码
     */
    private fun buildConfiguration(ssid: String, pwd: String?, scanType: Int): WifiConfiguration {
        // Security types 1 (open), 2 (WEP) and 3 (PSK) each fill in a branch below. Any other
        // value leaves only the quoted SSID and the cleared bitsets.
        val config = WifiConfiguration()
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
        config.SSID = "\"" + ssid + "\""
        // This has a side effect: a saved network with the same SSID is removed before the new
        // configuration is returned.
        val tempConfig = findConfiguration(ssid)
        if (tempConfig != null) {
            wifiManager?.removeNetwork(tempConfig.networkId)
        }
        if (scanType == 1) {
            config.wepKeys[0] = ""
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        } else if (scanType == 2) {
            config.hiddenSSID = true
            // The WEP key and the PSK are wrapped in quotes, so pwd is passed as a plain-text
            // passphrase. A null pwd becomes the text "null".
            config.wepKeys[0] = "\"" + pwd + "\""
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        } else if (scanType == 3) {
            config.preSharedKey = "\"" + pwd + "\""
            config.hiddenSSID = true
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            config.status = WifiConfiguration.Status.ENABLED
        }
        return config
    }

    /**
     * 筛选并且按照WiFi设备的信号强度分类
     * @param scanResults scanResults
     * @return 筛选分类后的wifi列表
     */
    private fun filterAndSortScanResults(scanResults: List<ScanResult>?): List<ScanResult> {
        // The first result seen for each non-empty SSID is kept. For example, two access points
        // both named "Cafe" leave only the one listed first.
        val resultSSIDs = ArrayList<ScanResult>()
        if (scanResults == null) {
            return resultSSIDs
        }
        for (s in scanResults) {
            if (!EmptyUtils.isEmpty(s.SSID)
                    && !containsSsid(resultSSIDs, s.SSID)) {
                resultSSIDs.add(s)
            }
        }
        // If no result is named, the method returns early and the ESS and known lists keep their
        // previous contents.
        if (resultSSIDs.isEmpty()) {
            return resultSSIDs
        }
        if (essScanResults == null) {
            essScanResults = ArrayList()
        } else {
            essScanResults!!.clear()
        }
        val essResult = ArrayList<ScanResult>()
        val displayedResult = ArrayList<ScanResult>()
        // Results matching isEssOnly go only into essScanResults. The returned list holds the
        // rest.
        for (s in resultSSIDs) {
            if (isEssOnly(s)) {  // 只筛选出ESS类型的wifi
                essResult.add(s)
            } else {
                displayedResult.add(s)
            }
        }

        // 筛选出非ess类型的wifi列表并按照信号强度做从大到小排序
        for (i in displayedResult.indices) {
            for (j in displayedResult.indices) {
                // Every pair (i, j) is visited, and the pair is swapped when i's level is greater,
                // which sorts the list from strongest to weakest. For example, levels [-60, -40,
                // -50] become [-40, -50, -60]. Equal levels are never swapped.
                if (displayedResult[i].level > displayedResult[j].level) {
                    val temp = displayedResult[i]
                    displayedResult[i] = displayedResult[j]
                    displayedResult[j] = temp
                }
            }
        }

        if (knownScanResults == null) {
            knownScanResults = ArrayList()
        } else {
            knownScanResults!!.clear()
        }
        // 先将非ess类型的wifi放到列表中
        resultSSIDs.clear()
        // The returned list now holds the non-ESS results in signal order.
        resultSSIDs.addAll(displayedResult)
        // 已配置过的wifi热点放到列表前面
        if (!EmptyUtils.isEmpty(displayedResult)) {
            for (temp in displayedResult) {
                // Each configured entry is moved to index 0 in signal order, so the weakest
                // configured one ends up first. For example, with sorted [A, B, C] and A and C
                // configured, the list becomes [C, A, B].
                if (temp != null && isConfigured(temp.SSID)) {
                    resultSSIDs.remove(temp)
                    resultSSIDs.add(0, temp)
                    knownScanResults?.add(temp)
                }
            }
        }
        // 再将ess类型的wifi放到列表中
        essScanResults?.addAll(essResult)
        if (!EmptyUtils.isEmpty(essResult)) {
            for (temp in essResult) {
                if (temp != null && isConfigured(temp.SSID)) {
                    // ESS entries are not sorted by signal. Configured ones are moved to the front
                    // in scan order, the last one ending first.
                    essScanResults?.run { remove(temp) }
                    essScanResults?.add(0, temp)
                    knownScanResults?.add(temp)
                }
            }
        }

        return resultSSIDs
    }

    /**
     * 是否是Enterprise(ESS)类型
     * @param result 扫描结果
     * @return true 如果是[ESS]或者[WPS][ESS]
     */
    private fun isEssOnly(result: ScanResult?): Boolean {
        val capabilities = result?.capabilities
        // The match is exact, so only these two strings count. A result whose capabilities list
        // any encryption, such as "[WPA2-PSK-CCMP][ESS]", is not matched.
        return capabilities != null && (capabilities == "[ESS]" || capabilities == "[WPS][ESS]")
    }

    /**
     * @return 1 开放网络, 0 非开放或无法判断, 2 未连接或ssid无效
     */
    private fun getConnectionSecurity(): Int {
        // This reads the cached info without refreshing it, so the answer depends on the last
        // getConnectedWifiInfo call.
        val ssid = connectedWifiInfo?.ssid
        // A quoted empty SSID has length 2, so it counts as invalid.
        if (ssid == null || ssid.length <= 2) {
            return 2
        }
        val reallySsid = if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid.substring(1, ssid.length - 1)
        } else {
            ssid
        }

        var scanResults: List<ScanResult>? = null
        try {
            scanResults = wifiManager?.scanResults
        } catch (e: SecurityException) {
            // Missing scan permission gives 0, not 2.
            return 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (scanResults != null && !scanResults.isEmpty()) {
            try {
                for (result in scanResults) {
                    if (result.SSID == reallySsid
                            && result.BSSID == connectedWifiInfo?.bssid
                            && result.capabilities != null) {
                        // A result counts as open only when it matches both SSID and BSSID and its
                        // trimmed capabilities are empty or exactly "[ESS]". "[WPS][ESS]" gives 0
                        // here.
                        val trim = result.capabilities.trim()
                        if (trim == "" || trim == "[ESS]") {
                            return 1
                        }
                    }
                }
            } catch (error: Throwable) {
            }

        }
        return 0
    }

    /**
     * The coroutine's value is its last expression: Unit after a new network is added, or
     * enableNetwork's Boolean (null without a manager) when a saved configuration is reused.
     */
    suspend fun addNetwork(ssid: String, pwd: String?, securityType: Int): Any? = withContext(Dispatchers.IO) {
        val wifiConfig = findConfiguration(ssid)
        if (wifiConfig == null) {
            var targetConfig: WifiConfiguration? = null
            if (1 != securityType) {
                // 只有唯一匹配的扫描结果时才按其加密类型配置
                // For non-open types the scan result's capabilities decide the type; with zero or
                // several matching SSIDs, the given securityType does.
                val sr = scanResultList.singleOrNull { it.SSID == ssid }
                // scanResultList already holds at most one result per SSID and excludes ESS-only
                // results, so an open network seen only as ESS gets no match here.
                if (sr != null) {
                    targetConfig = buildConfiguration(ssid, pwd, getSecurityType(sr.capabilities))
                } else {
                    targetConfig = buildConfiguration(ssid, pwd, securityType)
                }
            } else {
                // An open network (securityType 1) is configured as open, without the scan results.
                targetConfig = buildConfiguration(ssid, pwd, securityType)
            }
            // findConfiguration returned null above, so buildConfiguration removes nothing on this
            // path.
            addAndEnableNetwork(targetConfig)
        } else {
            // Reusing the saved network keeps its stored credentials, and pwd and securityType are
            // ignored.
            wifiManager?.enableNetwork(wifiConfig.networkId, true)
        }
    }

    private fun addAndEnableNetwork(conf: WifiConfiguration?) {
        // When wifiManager is null, networkId is null and the enable step is skipped.
        val networkId = wifiManager?.addNetwork(conf)
        networkId?.run { wifiManager?.enableNetwork(this, true) }
        wifiManager?.reconnect()
    }

    /**
     * Kotlin runs initializers in declaration order. The field initializers above therefore run
     * first and cannot reset the managers to null afterwards.
     */
    init {
        initManagers()
    }

    companion object {
        /**
         * 获取手机已连接Wifi的IP ,例如:192.168.0.36
         * @param context 上下文
         * @return IP
         */
        fun getIpAddress(context: Context): String {
            try {
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                if (wifiInfo != null) {
                    val ipAsInt = wifiInfo.ipAddress
                    return "${ipAsInt and 0xFF}.${ipAsInt shr 8 and 0xFF}.${ipAsInt shr 16 and 0xFF}.${ipAsInt shr 24 and 0xFF}"
                }
            } catch (e: Exception) {
            }
            // Returns "" when the service lookup throws or connectionInfo is null.
            return ""
        }

        /**
         * List<ScanResult> 是否包含指定的ssid
         *
         * @param sr 扫描结果
         * @param ssid ssid
         * @return true if 包含
         */
        fun containsSsid(sr: List<ScanResult?>, ssid: String): Boolean {
            // Entries with a null or empty SSID never match, even when ssid is empty.
            return sr.any { s -> !TextUtils.isEmpty(s?.SSID) && s?.SSID == ssid }
        }
    }
}
