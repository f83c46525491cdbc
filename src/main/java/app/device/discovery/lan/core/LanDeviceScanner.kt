/*
 * Lists the devices in the kernel neighbour table by running the ip command on a worker thread and
 * parsing each line into an IPv4 address and a hardware address. The finished flag belongs to each
 * scanner, but the results live in the companion, where all instances share them under the class
 * lock.
 */
package app.device.discovery.lan.core

import com.cylerix.android.keepwifi.util.NetworkRepairUtils.ArpDevice
import com.pelrivik.android.base.utils.L
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Reads the kernel neighbour table with `ip neigh show` on a background thread. The caller
 * starts a scan, polls [isFinished] and then reads [getResults]. Each scan replaces the shared
 * results; a failed scan leaves them empty.
 */
class LanDeviceScanner {

    @Volatile
    private var finished = false

    fun startScan() {
        // Cleared before the thread starts, so polling right after startScan never sees the
        // previous scan's true.
        finished = false
        Thread({
            val devices = try {
                readNeighbours()
            } catch (e: Exception) {
                L.error("LanDeviceScanner scan error $e")
                emptyList()
            }
            synchronized(LanDeviceScanner::class.java) {
                results = devices
            }
            // Set only after the results are stored; the volatile write makes that list visible to
            // a thread that then reads true.
            finished = true
        }, "LanDeviceScanner").start()
    }

    fun isFinished(): Boolean = finished

    private fun readNeighbours(): List<ArpDevice> {
        val process = Runtime.getRuntime().exec(arrayOf("ip", "neigh", "show"))
        // The output is read before waiting, so a full pipe cannot block the command.
        val lines = BufferedReader(InputStreamReader(process.inputStream)).use { it.readLines() }
        process.waitFor()
        return parseNeighbours(lines)
    }

    companion object {
        private const val EMPTY_MAC = "00:00:00:00:00:00"

        private var results: List<ArpDevice> = emptyList()

        /**
         * Devices found by the last finished scan.
         */
        @JvmStatic
        fun getResults(): List<ArpDevice> {
            synchronized(LanDeviceScanner::class.java) {
                // Returns a copy, so each caller gets a list of its own that later scans do not
                // change.
                return ArrayList(results)
            }
        }

        /**
         * Turns `ip neigh` lines of the form "IP dev IFACE lladdr MAC STATE" into devices, e.g.
         * "192.168.1.5 dev wlan0 lladdr aa:bb:cc:dd:ee:ff REACHABLE" gives 192.168.1.5 /
         * aa:bb:cc:dd:ee:ff. Lines without a hardware address (FAILED, INCOMPLETE), with an
         * all-zero one, or for IPv6 neighbours are left out.
         */
        @JvmStatic
        fun parseNeighbours(lines: List<String>): List<ArpDevice> {
            val list = ArrayList<ArpDevice>()
            for (line in lines) {
                val parsed = parseNeighbour(line)
                if (parsed != null) list.add(parsed)
            }
            return list
        }

        @JvmStatic
        fun parseNeighbour(line: String): ArpDevice? {
            val values = line.trim().split(Regex("\\s+"))
            if (values.isEmpty()) return null
            val ip = values[0]
            // Keeps IPv4 only: an IPv6 address such as fe80::1 contains colons and is dropped.
            if (!ip.contains('.') || ip.contains(':')) return null
            // indexOf gives -1 when lladdr is absent, which makes macIndex 0; when lladdr is the
            // last token, macIndex equals the size. Both cases are rejected below.
            val macIndex = values.indexOf("lladdr") + 1
            if (macIndex <= 0 || macIndex >= values.size) return null
            val mac = values[macIndex]
            if (mac == EMPTY_MAC) return null
            return ArpDevice(ip, mac)
        }
    }
}
