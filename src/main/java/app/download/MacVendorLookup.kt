/*
 * Looks up a vendor name for a MAC address in a local database keyed by the first six hex digits,
 * and fills that database from the bundled MacList.txt asset. importMacList returns at once when
 * the row count already reaches the threshold. Otherwise it clears any partial rows, parses each
 * line, skips prefixes already seen and inserts rows in transactions of up to 10,000. Lookups only
 * find names after the import has run.
 */
package app.download

import app.common.base.AppContext
import com.cylerix.android.keepwifi.data.local.helper.WifiDeviceMacInfoDaoHelper
import com.cylerix.android.keepwifi.data.model.WifiDeviceMacInfo
import com.pelrivik.android.base.utils.L
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class MacVendorLookup {

    val daoHelper = WifiDeviceMacInfoDaoHelper()

    fun getCompanyName(mac: String): String {
        val hexDigits = mac.replace(":", "")
        // The colons are stripped and the first six hex digits kept, e.g. "AA:BB:CC:11:22:33"
        // gives "AABBCC"; input with fewer than six digits makes substring throw.
        val oui = hexDigits.substring(0, 6)
        return daoHelper.queryDeviceCompanyName(oui)
    }


    /**
     * A count of at least 31000 rows counts as a finished import; any lower count is handled as
     * missing or partial data.
     */
    fun isDataImported() = daoHelper.queryDataCount() >= 31000

    fun importMacList() {
        println("map.put (daoHelper.queryDataCount() ${daoHelper.queryDataCount()}")

        if (isDataImported()) {
            return
        }

        val now = System.currentTimeMillis()

        var repeatCompanyKeyCount = 0
        var dataSize = 0
        // 如果数据库上 没有导入 则进行导入
        try {
            val dao = daoHelper.dao
            // 如果原有数据，先清除
            if (daoHelper.queryDataCount() > 0) {
                dao.deleteAll()
            }

            val input = AppContext.getInstance().application.resources.assets.open("MacList.txt")//导入mac文件
            val scanner = BufferedReader(InputStreamReader(input))
            var line: String?
            val macSet = hashSetOf<String>()

            try {
                val infos = ArrayList<WifiDeviceMacInfo>(10000)

                while (scanner.readLine().also {
                    line = it
                    } != null) {

                    // A valid line has a six-character prefix and then a space at index 6; a line
                    // shorter than seven characters throws here, and the catch below stops
                    // reading.
                    if (line!![6] == ' ') {
                        val oui = line?.substring(0, 6)
                        // The name starts at index 7, stops before the line's final character, and
                        // is then trimmed.
                        val companyName = line?.substring(7, line!!.length - 1)?.trim()
                        // Only the first line for each prefix is stored; later lines with the same
                        // prefix are only counted.
                        if (macSet.contains(oui)) {
                            println("map.put 重复key!!! $oui")
                            repeatCompanyKeyCount++
                            continue
                        }
                        dataSize++
                        macSet.add(oui!!)
                        infos.add(WifiDeviceMacInfo(oui, companyName!!))

                        // Flushing every 10,000 rows limits memory use and matches the list's
                        // initial capacity.
                        if (infos.size >= 10000) {
                            dao.insertInTx(infos, false)
                            infos.clear()
                        }
                    } else {
                        println("map.put 未匹配内容: $line")
                    }
                }

                // Writes the last partial batch, which the flush inside the loop does not reach.
                if (infos.isNotEmpty()) {
                    dao.insertInTx(infos, false)
                    infos.clear()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                L.error("scanner unused error $e")
            } catch (e: Throwable) {
                try {
                    L.error("scanner 2-1 error $e")
                    e.printStackTrace()
                    scanner.close()
                } catch (closeError: Throwable) {
                    L.error("scanner 2-2 error $closeError")
                    try {
                        scanner.close()
                    } catch (ioError: IOException) {
                        L.error("scanner 2-3 error $ioError")
                        ioError.printStackTrace()
                    }
                    throw closeError
                }
            }
            scanner.close()
        } catch (e: Throwable) {
            // Failures anywhere in the outer try, including opening the asset, deleteAll and the
            // rethrow above, are logged here and not passed to the caller.
            L.error("scanner 2-4 error $e")
        }

        L.info("map.put 地址数量:${dataSize}  耗时: ${System.currentTimeMillis() - now}s  重复key数量:$repeatCompanyKeyCount")
    }
}
