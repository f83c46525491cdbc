/*
 * Runs a step-by-step Wi-Fi safety checklist inside a custom layout, turning each row's spinner
 * into a pass or fail icon as its check completes. showScanning resets the icons and calls
 * startScan, which starts two branches at once: a background link-device scan and a timed chain of
 * checks. Nothing in this class calls checkItem4 or checkItem5, so the chain moves on only when
 * the host answers onItem2Checked and onItem4Checked through ScanCallback; from item5 it runs on
 * through item6, optional item1, KSN and SSL. Each failed check adds one to failCount, and rows 1,
 * 2, 4 and 5 become clickable when they fail. finishScan runs only once both linkReady and
 * animReady are set.
 */
package com.cylerix.android.keepwifi.ui.network.wifi

import android.Manifest
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.EmptyUtils
import app.util.ServiceUtils
import app.util.appScope
import app.util.flags.hasSslRisk
import app.util.flags.hasKsnRisk
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.util.NetworkRepairUtils
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.pelrivik.android.base.utils.PermissionsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WifiSafeScan2View(context: Context?, attr: AttributeSet? = null) : RelativeLayout(context, attr), View.OnClickListener {
    private var ksnRisk = false
    private var sslRisk = false
    private var item4Ok = true
    private var item5Ok = true
    private var item1Ok = true
    private var item2Risk = true
    private var wifiAdmin: WifiAdmin? = null
    /**
     * Failed checks in the current scan, zeroed by startScan. finishScan uses it to choose between
     * the results report and a clean end, and the close and go-on buttons pass it on.
     */
    private var failCount: Int = 0
    private var callback: ScanCallback? = null
    private var scanning: Boolean = false
    /**
     * True from the item2 result until the host calls checkItem4; while it is set, dismiss
     * notifies onDismissed.
     */
    private var pendingCallback: Boolean = false
    private var finished: Boolean = false
    /**
     * Set by stopScan and cleared by startScan; the delayed reports posted in finishScan check it,
     * so a stopped scan delivers no results.
     */
    private var stopped: Boolean = false
    /**
     * Read once, at construction: location services on and location permission granted. When
     * false, row 1 is hidden and checkItem6 goes straight to the KSN check.
     */
    private var hasPermission: Boolean = false
    /**
     * Completion flags for the two parallel branches; finishScan needs both.
     */
    private var linkReady: Boolean = false
    private var animReady: Boolean = false

    init {
        initView()
    }

    /**
     * Item点击回调
     */
    override fun onClick(v: View?) {
        // Returns before any dispatch whenever ServiceUtils.isRapidCall reports true.
        if (ServiceUtils.isRapidCall()) {
            return
        }
        when (v?.id) {
            // Buttons pass the current failCount and rows pass fixed item numbers; a row reaches
            // here only after its check failed, because that is where its listener is attached.
            R.id.btn_wifi_close -> callback?.onCloseClicked(failCount)
            R.id.btn_go_on -> callback?.onGoOnClicked(failCount)
            R.id.rl_item_2 -> callback?.onItemClicked(5)
            R.id.rl_item_4 -> callback?.onItemClicked(7)
            R.id.rl_item_5 -> callback?.onItemClicked(8)
            R.id.rl_item_1 -> callback?.onItemClicked(4)
        }
    }

    /**
     * 检测item1
     *
     */
    fun checkItem1() {
        if (!scanning) return
        // Runs one second later and only while scanning. It passes when wifiAdmin reports that the
        // current network is not open, and a null wifiAdmin also counts as a pass. Pass or fail,
        // it moves on to the KSN check.
        postDelayed({
            if (!scanning) return@postDelayed
            findViewById<ProgressBar>(R.id.pb_1)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gou_1)?.visibility = View.VISIBLE
            val status = !(wifiAdmin?.isCurrentOpen() ?: false)
            findViewById<ImageView>(R.id.iv_gou_1)?.setImageResource(if (status) R.drawable.choose else R.drawable.wifi_safe_ic_false)
            if (!status) {
                findViewById<RelativeLayout>(R.id.rl_item_1)?.setOnClickListener(this)
                item1Ok = false
                failCount++
            } else item1Ok = true


            toScanWifiKSN()
        }, 1000)
    }

    fun setOnScanCallBack(onScanCallBack: ScanCallback) {
        // Only the first callback is kept; later calls are ignored.
        if (callback == null) {
            callback = onScanCallBack
        }
    }

    fun setTopShow() {
        findViewById<RelativeLayout>(R.id.rl_top)?.visibility = View.VISIBLE
    }


    /**
     * Called on the main thread when the link-device scan ends; whichever of onLinkReady and
     * onAnimReady comes second triggers finishScan.
     */
    fun onLinkReady() {
        linkReady = true
        if (animReady && linkReady) {
            finishScan()
        }
    }

    fun finishScan() {
        // Stops the chain, shows the finished state and notifies onScanFinished at once. With
        // failures the view hides now and onScanResult follows 200 ms later; e.g. a failed item1
        // plus an SSL risk gives failCount 2 and sslRisk true. With no failures the view stays
        // visible and onScanEnd is posted instead.
        scanning = false
        showScanComplete()
        callback?.onScanFinished()
        if (failCount > 0) {
            postDelayed({
                if (!stopped) {
                    callback?.onScanResult(item1Ok, item2Risk, item4Ok, item5Ok, failCount, ksnRisk, sslRisk)
                }
            }, 200)
            visibility = View.GONE
        } else {
            postDelayed({
                if (!stopped)
                    callback?.onScanEnd()
            }, 200)
        }
    }


    fun onAnimReady() {
        animReady = true
        if (animReady && linkReady) {
            finishScan()
        }
    }

    fun resetProgressIcons() {
        // Puts rows 1, 2, 4, 5 and 6 back in their spinner state before a new scan.
        findViewById<ProgressBar>(R.id.pb_1)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_gou_1)?.visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.pb_2)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_gou_2)?.visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.pb_4)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_gou_4)?.visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.pb_5)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_gou_5)?.visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.pb_6)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_gou_6)?.visibility = View.INVISIBLE
    }


    /**
     * 检测item6
     *
     */
    fun checkItem6() {
        if (!scanning) return
        // After one second, marks row 6 as passed without running any test, then goes to item1 if
        // hasPermission, or else straight to KSN.
        postDelayed({
            if (!scanning) return@postDelayed
            findViewById<ProgressBar>(R.id.pb_6)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gou_6)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gou_6)?.setImageResource(R.drawable.choose)
            if (hasPermission) {
                checkItem1()
            } else {
                toScanWifiKSN()
            }
        }, 1000)
    }


    /**
     * 检测item2
     *
     */
    fun checkItem2() {
        if (!scanning) return
        // Cleared at once, before the link scan can end, so the check chain must run to its end
        // again before finishScan can fire.
        animReady = false
        // Waits three seconds, then passes when the connected network reports a non-empty BSSID.
        // It sets pendingCallback and hands control to the host through onItem2Checked.
        postDelayed({
            if (!scanning) return@postDelayed
            findViewById<ProgressBar>(R.id.pb_2)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gou_2)?.visibility = View.VISIBLE
            val bssid = wifiAdmin?.getConnectedWifiInfo()?.bssid
            val status = EmptyUtils.isNotEmpty(bssid)
            findViewById<ImageView>(R.id.iv_gou_2)?.setImageResource(if (status) R.drawable.choose else R.drawable.wifi_safe_ic_false)
            if (!status) {
                findViewById<RelativeLayout>(R.id.rl_item_2)?.setOnClickListener(this)
                item2Risk = true
                failCount++
            } else item2Risk = false
            pendingCallback = true

            callback?.onItem2Checked()
        }, 3000)
    }


    /**
     * 启动SSL检测
     *
     */
    fun toScanSSL() {
        if (!scanning) return
        // The check runs on appScope. Its result reaches row 8 on the main thread after one
        // second, and one second after that onAnimReady marks the check chain as done.
        appScope.launch {
            sslRisk = hasSslRisk()
            delay(1000)
            if (sslRisk) failCount++
            withContext(Dispatchers.Main) {
                findViewById<ProgressBar>(R.id.pb_8)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_gou_8)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_gou_8)?.setImageResource(if (sslRisk) R.drawable.wifi_safe_ic_false else R.drawable.choose)
            }
            delay(1000)
            withContext(Dispatchers.Main) {
                onAnimReady()
            }
        }
    }

    fun startScan() {
        // scanning must be set first, because every check returns early when it is false. With
        // location permission and instant host replies, the chain takes at least 3 s (item2) + 1 s
        // (item4) + 1 s (item6) + 1 s (item1) + 1 s (KSN) + 2 s (SSL) = 9 s, plus the KSN and SSL
        // probe times; without permission, item1's second drops out.
        scanning = true
        stopped = false
        failCount = 0
        findViewById<ShieldRippleView>(R.id.shieldRippleView)?.startPulse()
        checkItem2()
        scanLinkWifiDevices()
    }


    /**
     * 启动KSN检测
     *
     */
    fun toScanWifiKSN() {
        if (!scanning) return
        // The KSN failure is counted before the one-second pause, then row 7 is updated on the
        // main thread and the SSL check starts.
        appScope.launch {
            ksnRisk = hasKsnRisk()
            if (ksnRisk) failCount++
            delay(1000)
            withContext(Dispatchers.Main) {
                findViewById<ProgressBar>(R.id.pb_7)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_gou_7)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_gou_7)?.setImageResource(if (ksnRisk) R.drawable.wifi_safe_ic_false else R.drawable.choose)
            }
            toScanSSL()
        }
    }


    /**
     * 检测item5
     *
     */
    fun checkItem5(status: Boolean) {
        // Unlike the other checks, it applies the status passed in by the host at once, with no
        // delay, and then starts item6.
        if (!scanning) return
        findViewById<ProgressBar>(R.id.pb_5)?.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_gou_5)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_gou_5)?.setImageResource(if (status) R.drawable.choose else R.drawable.wifi_safe_ic_false)
        if (!status) {
            //有安全 隐患
            findViewById<RelativeLayout>(R.id.rl_item_5)?.setOnClickListener(this)
            item5Ok = false
            failCount++
        } else item5Ok = true

        checkItem6()
    }


    fun initView() {
        // Runs from init: it inflates the layout into this view, keeps rl_top hidden until
        // setTopShow, and sets the shield ripple's colour and fill.
        wifiAdmin = WifiAdmin(context)
        LayoutInflater.from(context).inflate(R.layout.layout_scan2_list, this)
        findViewById<RelativeLayout>(R.id.rl_top)?.visibility = View.GONE
        findViewById<ShieldRippleView>(R.id.shieldRippleView)?.setColor(ContextCompat.getColor(context, R.color.shield_ripple))
        findViewById<ShieldRippleView>(R.id.shieldRippleView)?.setStyle(Paint.Style.FILL)
        hasPermission = PermissionsHelper.isLocationEnabled(context) && hasLocationPermission()
        findViewById<RelativeLayout>(R.id.rl_item_1)?.visibility = if (hasPermission) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_wifi_close)?.setOnClickListener(this)
        findViewById<Button>(R.id.btn_go_on)?.setOnClickListener(this)
    }


    fun isScanning(): Boolean {
        return scanning
    }

    fun showScanComplete() {
        // Called from finishScan: swaps the title to the finished text and stops the pulse.
        findViewById<TextView>(R.id.tv_connect_ing_default)?.text = context.getString(R.string.WiFiSafety_over)
        findViewById<ShieldRippleView>(R.id.shieldRippleView)?.stopPulse()
    }


    fun stopScan() {
        // Clearing scanning makes every pending delayed check return early; coroutines that have
        // already launched still run to their end.
        scanning = false
        stopped = true
        findViewById<ShieldRippleView>(R.id.shieldRippleView)?.reset()
    }

    fun showScanning() {
        // Ignored while a scan runs, so repeated calls cannot start a second chain.
        if (scanning) return

        visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_connect_ing_default)?.text = context.getString(R.string.WiFiSafety_Scanning)
        val isTopShown = findViewById<LinearLayout>(R.id.ll_top)?.visibility == View.VISIBLE
        // The SSID and pulse are set up only when ll_top is visible. An empty SSID, or the literal
        // below, counts as having no name, and a spacer is shown instead.
        if (isTopShown) {
            val ssid = wifiAdmin?.ssid
            if (EmptyUtils.isEmpty(ssid) || "<unknown ssid>" == ssid) {
                findViewById<TextView>(R.id.tv_connect_ing_wifi_name)?.visibility = View.GONE
                findViewById<View>(R.id.v_null)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_connect_ing_wifi_name)?.visibility = View.VISIBLE
                findViewById<View>(R.id.v_null)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_connect_ing_wifi_name)?.text = ssid
            }
            findViewById<ShieldRippleView>(R.id.shieldRippleView)?.startPulse()

        }
        findViewById<RelativeLayout>(R.id.rl_scan_list)?.visibility = View.VISIBLE
        resetProgressIcons()
        startScan()
    }

    fun scanLinkWifiDevices() {
        // Cleared before launching, so finishScan waits for this run's device scan; the result
        // comes back to the main thread through onLinkReady.
        linkReady = false
        appScope.launch {

            NetworkRepairUtils.scanLinkWifiDevices()
            withContext(Dispatchers.Main) {
                onLinkReady()
            }
        }
    }

    /**
     * 检测item4
     *
     */
    fun checkItem4(hasInternet: Boolean) {
        // Cleared before the scanning check, so the pending state ends even if the scan has
        // already stopped.
        pendingCallback = false
        if (!scanning) return
        postDelayed({
            if (!scanning) return@postDelayed
            findViewById<ProgressBar>(R.id.pb_4)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gou_4)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gou_4)?.setImageResource(if (hasInternet) R.drawable.choose else R.drawable.wifi_safe_ic_false)
            if (!hasInternet) {
                findViewById<RelativeLayout>(R.id.rl_item_4)?.setOnClickListener(this)
                item4Ok = false
                failCount++
            } else item4Ok = true
            finished = true
            callback?.onItem4Checked()
        }, 1000)
    }

    /**
     * 关闭检测列表
     *
     */
    fun dismiss() {
        // Hides the view and, only when the host still owes its checkItem4 call, tells it through
        // onDismissed before stopping the scan.
        visibility = View.GONE
        if (pendingCallback) {
            callback?.onDismissed()
        }
        stopScan()
    }


    fun hasLocationPermission(): Boolean {
        // Asks PermissionsHelper about both coarse and fine location.
        return PermissionsHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }


    /**
     * Implemented by the host. After onItem2Checked and onItem4Checked, the chain resumes only
     * through the host's calls to checkItem4 and checkItem5.
     */
    interface ScanCallback {
        fun onScanFinished()
        fun onCloseClicked(failCount: Int)
        fun onGoOnClicked(failCount: Int)
        fun onItemClicked(item: Int)
        fun onScanResult(item1Ok: Boolean, item2Risk: Boolean, item4Ok: Boolean, item5Ok: Boolean, failCount: Int, ksnRisk: Boolean, sslRisk: Boolean)
        fun onItem2Checked()
        fun onItem4Checked()
        fun onScanEnd()
        fun onDismissed()
    }
}
