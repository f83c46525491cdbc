/*
 * Bundles the app's network and Wi‑Fi helpers into one singleton: internet reachability checks,
 * Wi‑Fi channel and interference estimates from scan results, a per‑app traffic list and the Wi‑Fi
 * error dialog launcher. Reachability is tested either by resolving two DNS hosts or by fetching
 * up to four pages in order until one succeeds. The HTTP chain keeps each in‑flight Call in an
 * object field and reads isCancelled after every step, so cancelPings can stop it from another
 * thread. checkInternetReachable clears isCancelled before it subscribes, so a cancel only affects
 * the run already in progress. The interference estimate combines frequencyToChannel, channelScope
 * and overlapWidth over WifiManager scan results.
 */
package app.download

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import app.common.base.AppContext
import app.common.base.TypedRxModel
import app.ui.base.BaseDialogFragment
import app.util.AppUtils
import app.util.DeviceUtils
import app.util.EmptyUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.FragmentEvent
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.data.FlowApp2Info
import com.cylerix.android.keepwifi.ui.dialog.WifiErrorDialog
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.pelrivik.android.base.utils.L
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import okhttp3.Call
import okhttp3.Request

object WifiNetworkUtil {
    /**
     * Latest Call for each page, shared by checkInternetViaOkHttp and OkHttpReachabilityCheck; a
     * newer run overwrites the reference, so cancelPings reaches only the most recent request per
     * page.
     */
    var pingGoogleCall: Call? = null
    var pingBaiduCall: Call? = null
    var pingFacebookCall: Call? = null
    var pingTaobaoCall: Call? = null
    /**
     * Set to true by cancelPings and reset to false only in checkInternetReachable;
     * checkInternetViaOkHttp reads it without resetting it, so after a cancel it returns after its
     * first request until checkInternetReachable runs again.
     */
    var isCancelled: Boolean = false
        private set

    /**
     * Settings: the hosts the DNS check resolves and the pages the reachability checks fetch, in
     * order. Tests may point them at local servers.
     */
    @JvmField
    var dnsPrimaryHost: String = "www.google.com"
    @JvmField
    var dnsSecondaryHost: String = "www.baidu.com"
    @JvmField
    var pingGoogleUrl: String = "https://www.google.com"
    @JvmField
    var pingBaiduUrl: String = "https://www.baidu.com"
    @JvmField
    var pingFacebookUrl: String = "https://www.facebook.com"
    @JvmField
    var pingTaobaoUrl: String = "https://www.taobao.com"

    /**
     * Raises the flag first, so a chain that is between requests stops at its next isCancelled
     * check; then cancels any stored Call not already cancelled, which makes a blocking execute()
     * throw and count as a failure.
     */
    fun cancelPings() {
        isCancelled = true
        if (pingGoogleCall?.isCanceled() != true) pingGoogleCall?.cancel()
        if (pingBaiduCall?.isCanceled() != true) pingBaiduCall?.cancel()
        if (pingFacebookCall?.isCanceled() != true) pingFacebookCall?.cancel()
        if (pingTaobaoCall?.isCanceled() != true) pingTaobaoCall?.cancel()
    }

    /**
     * Returns false only when both hosts fail to resolve; an exception or an empty address array
     * counts as a failure, and the secondary host is tried only if the primary fails.
     */
    fun isInternetReachable(): Boolean {
        if (!try {
                EmptyUtils.isNotEmpty(
                    InetAddress.getAllByName(dnsPrimaryHost)
                )
            } catch (ex: Exception) {
                false
            }
        ) {
            if (!try {
                    EmptyUtils.isNotEmpty(
                        InetAddress.getAllByName(dnsSecondaryHost)
                    )
                } catch (ex: Exception) {
                    false
                }
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Blocks the calling thread while it fetches the pages in order and stops at the first 2xx
     * response; a thrown exception, a non‑2xx status or a Call already cancelled before execute
     * counts as false.
     */
    fun checkInternetViaOkHttp(): Boolean {
        val client = NetworkHelper.getClient()
        //google
        var request = Request.Builder().url(pingGoogleUrl).get().build()
        pingGoogleCall = client.newCall(request)
        var response = try {
            // takeIf skips execute() when cancelPings has already cancelled this Call, giving a
            // null response and therefore false.
            pingGoogleCall?.takeIf { !it.isCanceled() }?.execute()
        } catch (ex: Exception) {
            null
        }
        var result = response?.isSuccessful ?: false
        // Closing the response frees its connection, since only the status is read and the body is
        // never consumed.
        response?.close()
        // Returns the result so far on cancel, so a cancelled run reports success only if this
        // page had already answered with 2xx.
        if (isCancelled) return result

        //baidu
        if (!result) {
            request = Request.Builder().url(pingBaiduUrl).get().build()
            pingBaiduCall = client.newCall(request)
            response = try {
                pingBaiduCall?.takeIf { !it.isCanceled() }?.execute()
            } catch (ex: Exception) {
                null
            }
            result = response?.isSuccessful ?: false
            response?.close()
            if (isCancelled) return result
            //facebook
            if (!result) {
                request = Request.Builder().url(pingFacebookUrl).get().build()
                pingFacebookCall = client.newCall(request)
                response = try {
                    pingFacebookCall?.takeIf { !it.isCanceled() }?.execute()
                } catch (ex: Exception) {
                    null
                }
                result = response?.isSuccessful ?: false
                response?.close()
                if (isCancelled) return result
                //taobao
                if (!result) {
                    request = Request.Builder().url(pingTaobaoUrl).get().build()
                    pingTaobaoCall = client.newCall(request)
                    response = try {
                        pingTaobaoCall?.takeIf { !it.isCanceled() }?.execute()
                    } catch (ex: Exception) {
                        null
                    }
                    result = response?.isSuccessful ?: false
                    response?.close()
                    if (isCancelled) return result
                }
            }
        }
        return result
    }

    /**
     * Emits the DNS result once; the emitter runs on whatever scheduler the subscriber picks.
     */
    object ReachabilityCheck : ObservableOnSubscribe<Boolean> {
        override fun subscribe(subscriber: ObservableEmitter<Boolean>) {
            subscriber.onNext(isInternetReachable())
        }
    }

    /**
     * Same four‑page chain as checkInternetViaOkHttp, but it delivers its answer through a single
     * onNext on every path instead of a return value.
     */
    object OkHttpReachabilityCheck : ObservableOnSubscribe<Boolean> {
        override fun subscribe(subscriber: ObservableEmitter<Boolean>) {
            val client = NetworkHelper.getClient()
            //google
            var request = Request.Builder().url(pingGoogleUrl).get().build()
            pingGoogleCall = client.newCall(request)
            var response = try {
                pingGoogleCall?.takeIf { !it.isCanceled() }?.execute()
            } catch (ex: Exception) {
                null
            }
            var result = response?.isSuccessful ?: false
            response?.close()
            // On cancel it emits the partial result and stops, and checkInternetReachable then
            // drops it because isCancelled is still true.
            if (isCancelled) {
                subscriber.onNext(result)
                return
            }

            //baidu
            if (!result) {
                request = Request.Builder().url(pingBaiduUrl).get().build()
                pingBaiduCall = client.newCall(request)
                response = try {
                    pingBaiduCall?.takeIf { !it.isCanceled() }?.execute()
                } catch (ex: Exception) {
                    null
                }
                result = response?.isSuccessful ?: false
                response?.close()
                if (isCancelled) {
                    subscriber.onNext(result)
                    return
                }
                //facebook
                if (!result) {
                    request = Request.Builder().url(pingFacebookUrl).get().build()
                    pingFacebookCall = client.newCall(request)
                    response = try {
                        pingFacebookCall?.takeIf { !it.isCanceled() }?.execute()
                    } catch (ex: Exception) {
                        null
                    }
                    result = response?.isSuccessful ?: false
                    response?.close()
                    if (isCancelled) {
                        subscriber.onNext(result)
                        return
                    }
                    //taobao
                    if (!result) {
                        request = Request.Builder().url(pingTaobaoUrl).get().build()
                        pingTaobaoCall = client.newCall(request)
                        response = try {
                            pingTaobaoCall?.takeIf { !it.isCanceled() }?.execute()
                        } catch (ex: Exception) {
                            null
                        }
                        result = response?.isSuccessful ?: false
                        response?.close()
                        // The last page emits its result without checking isCancelled, because
                        // nothing follows it.
                        subscriber.onNext(result)
                        return
                    }
                }
            }

            // Reached when an earlier page succeeded, so result is true here.
            subscriber.onNext(result)
        }
    }

    /**
     * Converts a ScanResult channel‑width constant to MHz; unknown values, including the -1 used
     * when no network matched, fall back to 20.
     */
    fun channelWidthToMhz(width: Int): Int = when (width) {
        ScanResult.CHANNEL_WIDTH_20MHZ -> 20
        ScanResult.CHANNEL_WIDTH_40MHZ -> 40
        ScanResult.CHANNEL_WIDTH_80MHZ -> 80
        // An 80+80 MHz channel is counted as a 160 MHz span.
        ScanResult.CHANNEL_WIDTH_160MHZ, ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ -> 160
        else -> 20
    }

    /**
     * Replaces the shared wifiAdmin on each call and reports a code together with the SSID: 1 when
     * there is no connected BSSID, 4 when isCurrentOpen is true, otherwise 0; a null SSID is
     * reported as an empty string.
     */
    fun checkWifiState(context: Context?, callback: IntStringCallback?) {
        val ctx = context ?: AppContext.getInstance().application
        wifiAdmin = WifiAdmin(ctx)
        val ssid = wifiAdmin?.ssid ?: ""
        L.debug("e23r23rf2:" + ssid)
        val bssid = wifiAdmin?.getConnectedWifiInfo()?.bssid
        // The BSSID check comes first, so code 1 wins even when the network would also count as
        // open.
        if (!EmptyUtils.isNotEmpty(bssid)) {
            callback?.onResult(1, ssid)
            return
        }
        if (wifiAdmin?.isCurrentOpen() ?: false) {
            callback?.onResult(4, ssid)
        } else {
            callback?.onResult(0, ssid)
        }
    }

    /**
     * State shared across calls: wifiAdmin is set by checkWifiState, and wifiSsid and wifiStatus
     * are set by setWifiSsidAndStatus and cleared by the delayed task in showWifiErrorDialog.
     */
    var wifiAdmin: WifiAdmin? = null
    var wifiSsid: String? = null
    var wifiStatus: Int? = null

    /**
     * Builds one FlowApp2Info per installed non‑system app, carrying its traffic between the two
     * timestamps as reported by NetworkTrafficUtils, and returns the list with the heaviest user
     * first.
     */
    @JvmStatic
    fun getFlowAppList(context: Context?, dataType: Int?,startTimeMills:Long,endTimeMills:Long): ArrayList<FlowApp2Info> {
        val ctx = context ?: AppContext.getInstance().application
        val list = ArrayList<FlowApp2Info>()
        val pm = ctx.packageManager
        val packages = AppUtils.getInstalledPackages(ctx)
        packages.run {
            forEach {
                val name = it.applicationInfo.loadLabel(pm).toString()
                if (!AppUtils.isSystemApp(it.applicationInfo)) {
                    var icon: Drawable? = null
                    try {
                        // Prefers the icon from AppUtils and falls back to the package's own icon;
                        // if either call throws, the entry is kept with a null icon.
                        icon = AppUtils.getAppIcon(it.applicationInfo.packageName) ?:
                                it.applicationInfo.loadIcon(pm)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val flow = NetworkTrafficUtils.getAppTraffic(
                        ctx,
                        dataType,
                        it.applicationInfo.uid,
                        startTimeMills, endTimeMills
                    )
                    val flowappinfo = FlowApp2Info(
                        name, icon, "type_flow_app_day",
                        it.applicationInfo.uid
                    )
                    flowappinfo.flow = flow
                    flowappinfo.packageName = it.packageName
                    flowappinfo.type = 0
                    list.add(flowappinfo)
                }
            }
        }

        // Sorts by negated flow, which gives descending order: flows 5 and 20 become -5 and -20,
        // so the app with 20 comes first.
        if (list.size > 1) {
            list.sortWith(Comparator { o1, o2 ->
                compareValues(-o1.flow, -o2.flow)
            })
        }
        return list
    }

    /**
     * On API 28 and below, with overlay permission, it opens WifiErrorDialog as an activity;
     * otherwise it hands off to WifiErrorDialog.start with a null status replaced by 0.
     */
    @JvmStatic
    fun showWifiErrorDialog(context: Context, wifiStatus: Int?, wifiName: String?) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            DeviceUtils.canDrawOverlays(context)
        ) {
            try {
                val intent =
                    Intent(context, WifiErrorDialog::class.java)
                // NEW_TASK lets the activity start from a context that is not an activity, such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("extra_wifi_status", wifiStatus)
                intent.putExtra("extra_wifi_name", wifiName)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Three seconds later it clears the stored SSID and status, whatever values they hold
            // at that time.
            AppContext.postDelayed({
                if (wifiName == WifiNetworkUtil.wifiSsid && wifiStatus == WifiNetworkUtil.wifiStatus) {
                }
                WifiNetworkUtil.wifiSsid = null
                WifiNetworkUtil.wifiStatus = null
            }, 3000)
        } else {
            WifiErrorDialog.start(context, wifiName, wifiStatus ?: 0)
        }
    }


    /**
     * Records the pair that the delayed task in showWifiErrorDialog clears.
     */
    fun setWifiSsidAndStatus(name:String,status:Int) {
        wifiSsid = name
        wifiStatus = status
    }



    /**
     * Runs the HTTP chain on the io scheduler and delivers the result on the main thread; any
     * error is reported as false.
     */
    fun checkInternetReachable(
        context: Context?,
        model: TypedRxModel<*>?,
        callback: BooleanListener?
    ) {
        val ctx = context?:AppContext.getInstance().application
        // Clears a previous cancel so this run can finish; a cancelPings call after this point
        // suppresses the callback.
        isCancelled = false
        val observable = Observable.create(OkHttpReachabilityCheck)
        // Bound to the host (the model, else the context) until it is destroyed; a paused or
        // stopped host still gets the result
        val bound = when (val host: Any? = model ?: ctx) {
            is BaseActivity -> observable.compose(host.bindUntilEvent<Boolean>(ActivityEvent.DESTROY))
            is BaseDialogFragment -> observable.compose(host.bindUntilEvent<Boolean>(FragmentEvent.DESTROY))
            else -> model?.let { observable.compose(it.createObservable<Boolean>()) } ?: observable
        }
        bound
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> {
                // Checked again on the main thread, because a cancel can arrive after the chain
                // has emitted but before the value is delivered.
                if (!isCancelled) callback?.onChanged(it)
            }, Consumer<Throwable> { t ->
                if (!isCancelled) callback?.onChanged(false)
                L.debug(t.message)
            })
    }

    /**
     * 异步方法，检测是否可以联网
     */
    fun checkInternetAsync(context: Context?,
                           model: TypedRxModel<*>?,
                           callback: BooleanCallback?,
    ) {
        // DNS‑based variant; it ignores isCancelled, so cancelPings does not stop it or its
        // callback.
        val ctx = context?:AppContext.getInstance().application
        val observable = Observable.create(ReachabilityCheck)
        // Bound to the host (the model, else the context) until it is destroyed; a paused or
        // stopped host still gets the result
        val bound = when (val host: Any? = model ?: ctx) {
            is BaseActivity -> observable.compose(host.bindUntilEvent<Boolean>(ActivityEvent.DESTROY))
            is BaseDialogFragment -> observable.compose(host.bindUntilEvent<Boolean>(FragmentEvent.DESTROY))
            else -> model?.let { observable.compose(it.createObservable<Boolean>()) } ?: observable
        }
        bound
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> { callback?.onResult(it) }, Consumer<Throwable> { t ->
                callback?.onResult(false)
                L.debug(t.message)
            })
    }


    /**
     * Each row holds the lowest and highest centre frequency in MHz and the channel number at the
     * lowest one; the rows do not overlap, so at most one matches a frequency.
     */
    private val CHANNEL_BANDS = arrayOf(
        intArrayOf(2412, 2472, 1),      // 2.4G HZ
        intArrayOf(5035, 5825, 7),      // 5G HZ
        intArrayOf(4915, 4980, 183)
    )



    /**
     * Channels sit 5 MHz apart from the band base: 2437 gives (2437 - 2412) / 5 + 1 = 6, and 5180
     * gives (5180 - 5035) / 5 + 7 = 36; frequencies outside every band give -1.
     */
    fun frequencyToChannel(frequency: Int): Int {
        L.debug("wifi信道 frequency:" + frequency)
        // 2484 lies outside the first row and does not follow the 5 MHz step, so it is mapped
        // directly.
        if (frequency == 2484) {
            return 14
        }
        var channel = -1
        for (i in CHANNEL_BANDS.indices) {
            val band = CHANNEL_BANDS[i]
            val lowFrequency = band[0]
            val highFrequency = band[1]
            if (lowFrequency <= frequency && highFrequency >= frequency) {
                channel = (frequency - band[0]) / 5 + band[2]
            }
        }
        return channel
    }



    /**
     * Finds the scan entry for the connected network and returns its frequency, or -1 when none
     * matches.
     */
    fun getCurrentFrequency(context: Context): Int {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        var frequency = -1
        val lists = wifiManager.scanResults
        for (result in lists) {
            L.debug(
                    ("wifi信道 result.BSSID:" + result.BSSID
                            + "  wifiInfo.bssid " + wifiInfo.bssid
                            + "  result.SSID " + result.SSID
                            + "  wifiInfo.ssid:" + wifiInfo.ssid
                            + "  wifiInfo.ssid_substring:"
                            + wifiInfo.ssid
                        .substring(1, wifiInfo.ssid.length - 1)))

            // BSSIDs are compared without regard to case; the SSID from connectionInfo loses its
            // first and last characters before the compare, since scan results give the SSID
            // without the surrounding quotes.
            if (result.BSSID.equals(wifiInfo.bssid, ignoreCase = true)
                ) {
                if (result.SSID.equals(wifiInfo.ssid
                        .substring(1, wifiInfo.ssid.length - 1), ignoreCase = true)
                ) {
                    frequency = result.frequency
                    break
                }
            }
        }
        return frequency
    }

    /**
     * Same lookup as getCurrentFrequency; the first matching entry's frequency is passed through
     * frequencyToChannel, and -1 is returned when none matches.
     */
    fun getCurrentChannel(context: Context): Int {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        var channel = -1
        val lists = wifiManager.scanResults
        for (result in lists) {
            L.debug(
                    ("wifi信道 result.BSSID:" + result.BSSID
                            + "  wifiInfo.bssid " + wifiInfo.bssid
                            + "  result.SSID " + result.SSID
                            + "  wifiInfo.ssid:" + wifiInfo.ssid
                            + "  wifiInfo.ssid_substring:"
                            + wifiInfo.ssid
                        .substring(1, wifiInfo.ssid.length - 1)))
            if (result.BSSID.equals(wifiInfo.bssid, ignoreCase = true)
            ) {
                if (result.SSID.equals(wifiInfo.ssid
                        .substring(1, wifiInfo.ssid.length - 1), ignoreCase = true)
                ) {
                    val frequency = result.frequency
                    channel = frequencyToChannel(frequency)
                    break
                }
            }
        }
        return channel
    }


    /**
     * Reads the connected network from connectionInfo and strips its quoted SSID; any exception on
     * the way leaves the result at -1.
     */
    @JvmStatic
    fun getInterferenceLevel(context: Context): Int {
        var level = -1
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return level
        }
        try {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            level = computeInterferenceLevel(
                    context,
                    wifiInfo.ssid.substring(1, wifiInfo.ssid.length - 1),
                    wifiInfo.bssid,
                    wifiInfo.frequency
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return level
    }

    /**
     * Returns 0, 1 or 2 for low, medium or high interference, or -1 below API 23.
     */
    @JvmStatic
    fun computeInterferenceLevel(
        context: Context,
        ssid: String,
        bssid: String,
        frequency: Int
    ): Int {
        // channelWidth on ScanResult needs API 23, so older releases report -1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return -1
        }
        val wifiManager =
                context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val scanResults = wifiManager.scanResults
        var channelWidth = -1
        var targetWifi: ScanResult? = null

        // There is no break, so if several entries match, the last one sets the width; if none
        // match, the width stays -1 and counts as 20 MHz.
        for (result in scanResults) {
            if (result.BSSID.equals(bssid, ignoreCase = true)
                && result.SSID.equals(ssid, ignoreCase = true)
            ) {
                targetWifi = result
            }
        }
        if (targetWifi != null) {
            channelWidth = targetWifi.channelWidth
        }
        // The target's occupied span, for example 20 MHz at 2437 MHz covers 2427..2447.
        val targetWifiWidth = channelWidthToMhz(channelWidth)
        val targetWifiScope = channelScope(channelWidth, frequency)
        L.debug(
                ("wifi频率计算 目标WIFI:" + ssid + "  bssid:" + bssid + "  带宽:" + targetWifiWidth
                        + "  信道:" + frequencyToChannel(frequency) + " 频率:"
                        + frequency + "  频率范围:" + targetWifiScope[0] + "~" + targetWifiScope[1]))
        // sumWifiFrequency adds up the MHz that other networks occupy inside the target's span.
        var sumWifiFrequency = 0
        var sameFrequencyCount = 0
        var neighborFrequencyCount = 0
        for (result in scanResults) {
            // Networks with the same centre frequency, the target's own entry included, add the
            // smaller of their width and the target's width.
            if (result.frequency == frequency) {
                sameFrequencyCount++
                var width = channelWidthToMhz(result.channelWidth)
                sumWifiFrequency += if (width < targetWifiWidth) width else targetWifiWidth
                L.debug("wifi频率计算 同频 A:" + targetWifiWidth + "  B:" + width + "  累加: " + (if (width < targetWifiWidth) width else targetWifiWidth))
            } else if (targetWifiScope[0] <= result.frequency
                && targetWifiScope[1] >= result.frequency
            ) { // 相邻信道(信道重叠)
                // A network counts as a neighbour only when its centre frequency falls inside the
                // target's span; it adds the MHz its own span shares with the target's.
                neighborFrequencyCount++
                val overlapWidth: Int = overlapWidth(
                        targetWifiScope,
                        channelScope(result.channelWidth, result.frequency)
                )
                sumWifiFrequency += overlapWidth
                val neighborScope: IntArray = channelScope(result.channelWidth, result.frequency)
                L.debug(
                        "wifi频率计算 相邻 A:" + targetWifiScope[0] + "~" + targetWifiScope[1] + "  B:" + neighborScope[0] + "~" + neighborScope[1] + "  累加: " + overlapWidth
                )
            } else {
                continue
            }
        }
        // Three or fewer networks on or beside the channel always rate as low, whatever their
        // overlap.
        if (sameFrequencyCount + neighborFrequencyCount <= 3) {
            return 0
        }
        // 频率干扰占相同信道
        val dis = sumWifiFrequency.toDouble() / targetWifiWidth.toDouble()
        L.debug(
                ("wifi频率计算 sum:" + sumWifiFrequency + "  带宽:" + targetWifiWidth
                        + "  100%覆盖设备数(sumDisturb/bandwidth):" + dis + " 相同信道:" + sameFrequencyCount
                        + "  相邻信道:" + neighborFrequencyCount + " "))
        // dis is the number of networks that would fully cover the target's width. With a 20 MHz
        // target and five 20 MHz networks on the same frequency, the sum is 100, dis is 5 and the
        // level is 1.
        return if (dis <= 4) {
            0
        } else if (dis <= 10) {
            1
        } else {
            2
        }
    }

    /**
     * 计算目标信道的频率范围
     *
     * @param targetWifiWidth
     * @param targetWifiFrequency
     */
    @JvmStatic
    fun channelScope(targetWifiWidth: Int, targetWifiFrequency: Int): IntArray {
        // Half the width on each side of the centre; a -1 or unknown width uses 20 MHz, so the
        // span is centre ± 10.
        val width = channelWidthToMhz(targetWifiWidth) / 2
        val targetWifiScope = IntArray(2)
        targetWifiScope[0] = targetWifiFrequency - width
        targetWifiScope[1] = targetWifiFrequency + width
        return targetWifiScope
    }

    /**
     * 计算两个信道的重叠频率
     *
     * @param channelScopesA
     * @param channelScopesB
     */
    @JvmStatic
    fun overlapWidth(channelScopesA: IntArray, channelScopesB: IntArray): Int {
        // Ranges that only touch also give 0, since the overlap ends where it starts. For
        // 2427..2447 against 2432..2452 the overlap is 2447 - 2432 = 15.
        return if (channelScopesA[1] < channelScopesB[0] || channelScopesB[1] < channelScopesA[0]) {
            0
        } else {
            // The overlap runs from the later start to the earlier end of the two ranges.
            val overlapStart = if (channelScopesA[0] > channelScopesB[0]) channelScopesA[0] else channelScopesB[0]
            val overlapEnd = if (channelScopesA[1] > channelScopesB[1]) channelScopesB[1] else channelScopesA[1]
            overlapEnd - overlapStart
        }
    }

}
