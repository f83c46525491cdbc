/*
 * Scans the current Wi-Fi subnet for neighbouring devices and runs a set of network checks and
 * repairs, all in one shared singleton. A scan first sends a NetBIOS name query to every address
 * of the subnet, which is derived from the DHCP gateway and netmask. It then reads the neighbour
 * table: /proc/net/arp below Android Q, `ip neigh show` on Q, and LanDeviceScanner above Q. The
 * result is stored in a shared list that getDevices and getDeviceCount read. The other functions
 * check or reset the hosts file, HTTP proxy, tunnel interfaces, DHCP lease, Wi-Fi, mobile data and
 * airplane mode, and many of them turn exceptions into false.
 */
package com.cylerix.android.keepwifi.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.common.base.AppContext as BaseApp
import app.util.NetworkUtils
import app.device.discovery.lan.core.LanDeviceScanner
import com.pelrivik.android.base.utils.L
import kotlinx.coroutines.delay
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

object NetworkRepairUtils {

    /**
     * 子网扫描时跳过的地址
     */
    var localIp = ""

    /**
     * 子网扫描时跳过的地址
     */
    var gatewayIp = ""

    /**
     * Written only by scanLinkWifiDevices, which clears it before probing, so it is empty while a
     * scan runs and afterwards holds that scan's results.
     */
    private var devices = CopyOnWriteArrayList<ArpDevice>()

    private val IP_REGEX = "((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|" +
            "(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}"

    // NetBIOS 名称查询报文 (UDP 137)
    private val NBNS_PROBE_PACKET = byteArrayOf(-126, 40, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 32, 67, 75,
        65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65,
        65, 65, 65, 65, 65, 65, 65, 65, 0, 0, 33, 0, 1)


    /**
     * Returns the devices found by the chosen method, or null if anything throws. A cancellation
     * raised by delay is also caught, so a cancelled scan returns null instead of propagating.
     */
    suspend fun scanLinkWifiDevices(): List<ArpDevice>? { //获取同网下设备

        try {
            devices.clear()
            // Probing runs synchronously before any table is read, one datagram per address, so
            // the neighbour table has a chance to fill with hosts that answered.
            scanSubnet()
            //1.方案1
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                L.info("ip: 扫描方案1")
                val found = readArpCache()
                devices.addAll(found)
                return found
            }
            //2.方案2
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                L.info("ip: 扫描方案2")
                val found = readArpFromIpNeigh()
                devices.addAll(found)
                return found
            }
            L.info("ip: 扫描方案3")
            //3.方案3
            val scanner = LanDeviceScanner()
            scanner.startScan()
            // Polls every 500 ms with no time limit; the loop ends only when isFinished reports
            // true or something throws.
            while (true) {
                if (scanner.isFinished()) {
                    val found = LanDeviceScanner.getResults()
                    devices.addAll(found)
                    return found
                }
                delay(500)
            }

        } catch (e: Throwable) { }
        return null
    }
    fun sendNbnsProbe(hostname: String) {
        var throwable: Throwable? = null
        var nbnsSocket: DatagramSocket? = null

        try {
            nbnsSocket = DatagramSocket()
            try {
                val nbnsProbe = DatagramPacket(
                    NBNS_PROBE_PACKET,
                    NBNS_PROBE_PACKET.size,
                    InetAddress.getByName(hostname),
                    137
                )
                nbnsSocket.soTimeout = 100
                nbnsSocket.send(nbnsProbe)
                nbnsSocket.close()
            } catch (e: Exception) {
                nbnsSocket.close()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
            // Only non-Exception throwables, i.e. Errors, reach this branch and are logged through
            // L.
            throwable = e
            e.printStackTrace()
        }

        if (throwable != null) {
            L.info("scanner error: $throwable")
        }
        nbnsSocket?.close()
    }

    fun intToIpAddress(i: Int): String {
        var ip: String = (i and 0xFF).toString()
        ip += "." + (i ushr 8 and 0xFF)
        ip += "." + (i ushr 8 ushr 8 and 0xFF)
        ip += "." + (i ushr 8 ushr 8 ushr 8 and 0xFF)
        return ip
    }

    fun enableWifi(): Boolean {
        try {
            //判断WiFi是否被打开
            val wifiMgr = getWifiManager()
            // The state is re-read immediately after the enable request, so a radio that is still
            // switching on reports false.
            return if (wifiMgr.isWifiEnabled) {
                true//已经被打开
            } else {
                wifiMgr.setWifiEnabled(true)
                wifiMgr.isWifiEnabled
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * A plain class, not a data class, so equality is by identity and duplicate entries are never
     * merged.
     */
    class ArpDevice(
        val ip: String,
        val mac: String
    ) {
        override fun toString(): String {
            return "ArpDevice{" +
                    "ip='" + ip + "'" +
                    ", mac='" + mac + "'" +
                    "}"
        }
    }

    /**
     * This returns the live list itself, which each scan clears and refills on another thread;
     * iterating it walks a snapshot, so a scan running meanwhile cannot break the iteration.
     */
    fun getDevices(): List<ArpDevice> = devices

    fun getDeviceCount(): Int {
       return devices.size
    }


    /**
     * 对服务器代理设置进行检测
     */
    fun getProxyHost(): String? {
        // On M and above, reads the proxy from the active network's LinkProperties; the result is
        // null when there is no active network or no proxy. Below M, it falls back to the JVM
        // property http.proxyHost.
        val context = BaseApp.getInstance().context
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val linkProperties = cm.getLinkProperties(cm.activeNetwork)
            linkProperties?.httpProxy?.host // ->null if no proxy
        } else {
            val proxyHost = System.getProperty("http.proxyHost")
            System.getProperty("http.proxyPort")
            proxyHost
        }

    }

    /**
     * 获取开始地址
     */
    fun getStartAddress(): Int {
        return try {
            val wifiManager = getWifiManager()
            val dhcpInfo = wifiManager.dhcpInfo ?: return 0
            val netmask = if (dhcpInfo.netmask != 0) dhcpInfo.netmask else 0xffffff
            dhcpInfo.gateway and netmask
        } catch (e: Throwable) {
            L.error("WSWifiInfo  getStartAddress error:$e")
            0
        }

    }

    fun getWifiManager(): WifiManager {
        val context = BaseApp.getInstance().context
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun getNextAddress(addr: Int): Int {
        // Infix operators evaluate left to right, so this is ((addr and 0xFF000000) shr 24) and
        // 0xFF. That is the top byte, which holds the last octet.
        val end = addr and -0x1000000 shr 24 and 0xFF
        val newEnd = end + 1
        return if (newEnd > 0xFF) -1 else addr and 0x00FFFFFF or (newEnd shl 24)
    }

    /**
     * 检测Hosts文件是否只含localhost
     */
    fun isHostsFileClean(): Boolean {
        val hosts: Map<String, String> = parseHostsFile("/system/etc/hosts")
        return (hosts.size == 1 && "localhost" == hosts["127.0.0.1"])
    }

    /**
     * 检测本地连接是否正常
     */
    fun hasNetworkAccess(): Boolean {
        val context = BaseApp.getInstance().context
        return try {
            // Checks only for a SIM card and the mobile-data switch; Wi-Fi state and real
            // reachability are not considered, and without a SIM the result is false.
            if (NetworkUtils.hasSimCard(context)) {
                NetworkUtils.isMobileDataEnabled()
            } else false
        } catch (t: Throwable) {
            t.printStackTrace()
            false
        }
    }

    /**
     * 是否存在TUNNEL网卡
     */
    fun hasTunnelInterface(): Boolean {
        try {
            val nicList = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nic in nicList) {
                // Only the exact names tun0 and tun1 count; tun2 or other VPN interface names
                // return false.
                if (nic.name == "tun0" || nic.name == "tun1") {
                    return true;
                }
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return false;
    }

    fun hasDhcpLease(): Boolean {
        // A zero lease duration is treated as having no lease. Exceptions are not caught here and
        // reach the caller.
        return getWifiManager().dhcpInfo.leaseDuration != 0
    }

    fun isWifiEnabled(): Boolean {
        val wManager = try {
            getWifiManager()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // Reports true when the manager cannot be obtained.
        return wManager?.isWifiEnabled ?: true
    }


    /**
     * 读取ARP缓存
     */
    fun readArpCache(): List<ArpDevice> {
        // Parses /proc/net/arp by fixed character columns. scanLinkWifiDevices calls this only
        // below Android Q.
        val list = ArrayList<ArpDevice>()
        try {
            val reader = BufferedReader(FileReader("/proc/net/arp"))
            try {
                var line: String?
                while (true) {
                    line = reader.readLine() ?: break
                    try {
                        line = line.trim { it <= ' ' }

                        // Lines shorter than 63 characters cannot reach the end of the
                        // hardware-address column at 41..63. The header line is then dropped by
                        // the "IP" check.
                        if (line.length < 63)
                            continue
                        if (line.uppercase(Locale.US).contains("IP"))
                            continue

                        val ip = line.substring(0, 17).trim { it <= ' ' }
                        val mac = line.substring(41, 63).trim { it <= ' ' }

                        // Rows with an all-zero MAC are left out of the result.
                        if (mac.contains("00:00:00:00:00:00"))
                            continue

                        val device = ArpDevice(ip, mac)
                        list.add(device)
                    } catch (e: Exception) {

                    }
                }
            } catch (e: Throwable) {
                // A read error closes the reader and returns the rows parsed so far.
                try {
                    L.error("scanner 2-1 error $e")
                    e.printStackTrace()
                    reader.close()
                    return list
                } catch (closeError: Throwable) {
                    L.error("scanner 2-2 error $closeError")
                    try {
                        reader.close()
                    } catch (ioe: IOException) {
                        L.error("scanner 2-3 error $ioe")
                        ioe.printStackTrace()
                    }
                    throw closeError
                }
            }
            reader.close()
            return list
        } catch (e: Throwable) {
            try {
                // Reached when the file cannot be opened; the result is an empty list.
                L.error("scanner 2-4 error $e")
            } catch (ioe: IOException) {
                L.error("scanner 2-5 error $ioe")
                ioe.printStackTrace()
            }
        }
        return list
    }


    /**
     * 通过 ip neigh show 读取邻居表
     */
    @Throws(IOException::class, InterruptedException::class)
    fun readArpFromIpNeigh(): List<ArpDevice> {
        val list = ArrayList<ArpDevice>()
        val ipCMD = "ip neigh show"
        // The command must exit before its stdout is read, so the whole neighbour table is read in
        // one go.
        val ipNeigh = Runtime.getRuntime().exec(ipCMD)
        ipNeigh.waitFor()
        val ipStream = ipNeigh.inputStream
        val reader = BufferedReader(InputStreamReader(ipStream))
        L.info("scanner reader $reader");
        var line: String?

        var i = 0
        try {
            while (true) {
                line = reader.readLine() ?: break
                try {
                    line = line.trim { it <= ' ' }
                    i++
                    L.error("scanner readArp3-0 line: $line")
                    // The shortest full entry, "1.1.1.1 dev a lladdr 00:00:00:00:00:00 NONE", has 43
                    // characters; shorter lines cannot hold an address and a MAC.
                    if (line.length < 43) {
                        continue
                    }
                    if (line.uppercase(Locale.US).contains("IP")) {
                        continue
                    }
                    val values = line.split(" ")
                    /* Basic entries are stuff like:
                     ip neigh show
                     <ip> dev <iface> lladdr <mac> STALE
                     */
                    if (values.size > 6) continue

                    val ip = values[0]
                    val mac = values[4]
                    val flag = values[5]
                    val device = ArpDevice(ip, mac)
                    list.add(device)
                    // The entry is already in the list at this point, so an all-zero MAC is still
                    // kept; this check only suppresses the log line.
                    if (mac.contains("00:00:00:00:00:00")) {
                        continue
                    }
                    L.error("scanner readArp3-1: mac= $mac ; ip= $ip ;flag= $flag")
                } catch (e: Exception) {
                    L.error("scanner error-readArp3-2 $e")
                    e.printStackTrace()
                }
            }
            reader.close()
        } catch (e: Exception) {
            L.error("scanner error-readArp3 $e")
            e.printStackTrace()
        }
        // i counts every line read, including those skipped as short or as a header.
        L.info("scanner size $i");
        return list
    }

    /**
     * Initiate a subnet scan
     */
    fun scanSubnet() {
        L.info("scanner scanIp-start")
        val wifiManager = getWifiManager()
        var startAddress = getStartAddress()
        L.info("scanner scanIp-startAddress() :$startAddress  ")

        // A base of 0 (no DHCP info or an error) skips probing. Otherwise 256 addresses, .0
        // through .255 of the base's /24, are probed one after another. The -1 returned after .255
        // is never used.
        if (startAddress != 0) {

            for (i in 0..255) {
                val ipString = intToDottedIp(startAddress)
                L.info("scanner scanIp-ip() :$ipString  ")
                // The comparison is by string, so localIp and gatewayIp must be in the dotted form
                // that intToDottedIp produces.
                if (ipString != localIp && ipString != gatewayIp) {
                    sendNbnsProbe(ipString)
                }
                startAddress = getNextAddress(startAddress)
                L.info("scanner scanIp-getNextAddress() :$startAddress  ")
            }
        }
    }

    /**
     * 重置Hosts文件
     */
    fun resetHostsFile(): Boolean {
        // Overwrites the whole file, then verifies the result by parsing it again through
        // isHostsFileClean. Any write failure, for example on a read-only /system, returns false.
        var fos: FileOutputStream? = null
        return try {
            // re-enable hosts file
            val file = File("/system/etc/hosts")
            if (!file.exists()) {
                file.createNewFile()
            }
            fos = FileOutputStream(file)
            val baseContent = "127.0.0.1    localhost\r\n::1   ip6-localhost"
            fos.write(baseContent.toByteArray())
            fos.close()
            isHostsFileClean() // test itself
        } catch (e: Exception) {
            fos?.close()
            false
        }
    }

    /**
     * 打开数据连接
     */
    fun enableMobileData(): Boolean {
        // Returns early when hasNetworkAccess already holds; otherwise it toggles data through
        // reflection and re-checks with the same test.
        if (hasNetworkAccess()) return true
        // Because the test is "greater than", KitKat itself takes the ConnectivityManager branch.
        // Above KitKat, the TelephonyManager methods are looked up by name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { //4.4以上系统
            val context = BaseApp.getInstance().context
            val telephonyService = ContextCompat.getSystemService(context, TelephonyManager::class.java)
            val setArgArray = arrayOf<Class<*>?>(Boolean::class.javaPrimitiveType)
            try {
                val getDataEnabled = telephonyService!!.javaClass.getMethod("getDataEnabled")
                val setMobileDataEnabled = telephonyService.javaClass.getMethod("setDataEnabled", *setArgArray)
                // 取得开关机状态
                val isOpen = getDataEnabled.invoke(telephonyService) as Boolean
                L.info("openDataLink5   isOpen:$isOpen")
                // 关闭时打开
                if (!isOpen) {
                    setMobileDataEnabled.invoke(telephonyService, true)
                }
                L.info("openDataLink5   设置")
                // If the methods are missing or the invoke throws, the exception is caught, and
                // false is returned after the branch.
                return hasNetworkAccess()
            } catch (e: Exception) {
                e.printStackTrace();
            }
        } else { //4.4及以下系统
            val context = BaseApp.getInstance().context
            val connectivity = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
            val setArgArray = arrayOf<Class<*>?>(Boolean::class.javaPrimitiveType)
            try {
                val getMobileDataEnabled = connectivity!!.javaClass.getMethod("getMobileDataEnabled")
                val setMobileDataEnabled = connectivity.javaClass.getMethod("setMobileDataEnabled", *setArgArray)
                // 取得开关机状态
                val isOpen = getMobileDataEnabled.invoke(connectivity) as Boolean
                L.info("openDataLink4_4   isOpen:$isOpen")
                // 关闭时打开
                if (!isOpen) {
                    setMobileDataEnabled.invoke(connectivity, true)
                }
                L.info("openDataLink4_4   设置")
                return hasNetworkAccess()
            } catch (e: Exception) {
                e.printStackTrace();
            }

        }
        return false;
    }

    fun clearDnsRules(): Boolean {
        L.info("clearDns start")
        val runtime = Runtime.getRuntime()
        // Only the exit code of the listing is used; its output is not read. A non-zero exit at
        // either step logs stderr and returns false, while exceptions from exec reach the caller.
        var listRulesProcess = runtime.exec("iptables -t nat -L OUTPUT -n -v --line-numbers")
        listRulesProcess.waitFor()
        if (listRulesProcess.exitValue() != 0) {
            logErrorStream(listRulesProcess)
            return false
        }
        val deleteRuleProcess = runtime.exec("iptables -t nat -D OUTPUT *linenumber*")
        deleteRuleProcess.waitFor()
        if (deleteRuleProcess.exitValue() != 0) {
            logErrorStream(deleteRuleProcess)
            return false
        }
        return true
    }

    @Throws(IOException::class)
    fun logErrorStream(process: Process) {
        val stderr = BufferedReader(InputStreamReader(process.errorStream))
        var line: String = ""
        while ((stderr.readLine()?.also { line = it }) != null) {
            try {
                line = line.trim { it <= ' ' }
                L.error("clearDns line: $line")
            } catch (e: Exception) {
                L.error( "scanner error-readArp3-2 $e")
                e.printStackTrace()
            }

        }
        stderr.close()
    }


    fun parseHostsFile(filepath: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        try {
            val hostsFile = File(filepath)
            if (!hostsFile.exists()) {
                return map
            }
            val fis = FileInputStream(hostsFile)
            val isr = InputStreamReader(fis)
            val reader = BufferedReader(isr)
            var ip = ""
            // 读到文件末尾时 readLine 返回 null，赋值给非空变量会抛出 NullPointerException，由下面的分支结束读取
            var line: String = ""
            while ((reader.readLine().also { line = it }) != null) {
                // Comment lines and lines with no space are skipped, so entries separated only by
                // tabs are ignored.
                if (line.indexOf("#") == 0 || line.indexOf(" ") == -1) continue
                var fixedIP = ""
                val values = line.split(" ")
                values.forEach {
                    if (it.isNotEmpty()) {
                        if (it.matches(IP_REGEX.toRegex())) {
                            fixedIP = it
                        } else {
                            if (fixedIP.isNotEmpty()) {
                                map[fixedIP] = it
                            }
                        }
                    }
                }
                ip = (ip + line).trimIndent()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (n: NullPointerException) {
            n.toString()
        }
        return map
    }


    fun clearHttpProxy(): Boolean {
        try {
            // No proxy counts as success.
            if (TextUtils.isEmpty(getProxyHost())) {
                return true
            }

            val context = BaseApp.getInstance().context
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val linkProperties = cm.getLinkProperties(cm.activeNetwork)

                // After clearing, the proxy is re-read; the function returns true only if it is
                // now empty. Below M, a set proxy leads to false.
                linkProperties?.httpProxy = null

                return TextUtils.isEmpty(getProxyHost())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun setAirplaneMode(enabling: Boolean): Boolean {

        try {
            val context = BaseApp.getInstance().context

            // Writing Settings.Global requires WRITE_SECURE_SETTINGS; without it a
            // SecurityException is caught and false is returned before anything is broadcast.
            Settings.Global.putInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, if (enabling) 1 else 0)
            val intent = Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)
            intent.putExtra("state", enabling)
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Uses the same little-endian layout as intToIpAddress. shr sign-extends, but the 0xff mask
     * removes it, so both functions give the same string.
     */
    fun intToDottedIp(ip: Int): String {
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }
}
