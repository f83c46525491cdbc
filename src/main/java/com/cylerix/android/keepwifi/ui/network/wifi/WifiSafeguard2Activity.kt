/*
 * Runs a Wi-Fi safety screen. On load it records the current SSID and a protection start time in
 * PrefsStore, then starts the scan view, offers to turn Wi-Fi on, or offers to connect to a nearby
 * network. The scan view (safescanview) calls back into this activity, which forwards each step to
 * the ScanCallback presenter; the presenter answers through the ScanView methods, which switch
 * between the blue safe layout and the red danger layout. Turning Wi-Fi on or opening the nearby
 * screen first needs location service and location permission. requestPermissionType and
 * requestSettingServiceType remember which entry point asked, so later callbacks log matching
 * events. Wi-Fi state changes arrive as TextValue events on RxBus, and the two Timers and the
 * dialogs are released in onStop once the activity is finishing.
 */
package com.cylerix.android.keepwifi.ui.network.wifi

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.android.pelrivik.baseui.BaseActivity
import com.android.pelrivik.baseui.dialog.CommonDialog
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.ui.MainActivity
import com.cylerix.android.keepwifi.ui.dialog.WifiPermissionStepDialog
import com.cylerix.android.keepwifi.ui.home.WifiSpeedFragment
import com.cylerix.android.keepwifi.util.NetworkRepairUtils
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_wifi_status2.*
import app.common.base.AppContext
import app.common.base.RxBus
import app.state.DateRange
import app.state.TextValue
import app.util.EmptyUtils
import app.util.NetworkUtils
import app.util.PrefsStore
import app.util.ServiceUtils
import app.util.TimeUtils
import app.permission.core.PermissionCallbacks
import app.ui.bottomdialog.CommonTipDialog
import app.util.dialog.releaseDialogs
import app.util.animator.releaseTimer
import wifi.dialog.PermissionTipDialog
import app.network.scan.ScanCallback
import app.network.scan.ScanPresenter
import app.network.scan.ScanView
import app.download.SpannableUtils
import app.download.WifiNetworkUtil
import java.util.Timer
import java.util.TimerTask

class WifiSafeguard2Activity : BaseActivity(), ScanView, View.OnClickListener, WifiSafeScan2View.ScanCallback, CommonTipDialog.OnSubmitListener, CommonDialog.OnButtonClickListener {
    /**
     * Created in loadData. Every use goes through a safe call, and a null answer is treated as
     * Wi-Fi off.
     */
    var wifiAdmin: WifiAdmin? = null
    var dangerDialog: CommonTipDialog? = null
    /**
     * Set in initPresenter; it runs the speed scan, the internet check and the reachability check
     * for the scan view.
     */
    var presenter: ScanCallback? = null
    var commonDialog: CommonDialog? = null
    /**
     * Error count from the last onScanResult or onCloseClicked. onClick and onPermissionsDenied
     * pass it on for btn_wifi_close.
     */
    var failCount = 0
    /**
     * View id of the last action that needed location access. onPermissionsDenied replays that
     * action, and updateScanPermissionState shows the result first when it is btn_wifi_close.
     */
    var pendingClickId = View.NO_ID
    var wifiDialog: PermissionTipDialog? = null
    var permissionStepDialog: WifiPermissionStepDialog? = null
    /**
     * One-second poller started beside the permission tip dialog; it is cancelled and nulled once
     * both location service and permission are on.
     */
    var permissionTimer: Timer? = null
    /**
     * Set when Wi-Fi was switched on in order to reach the nearby screen. The next
     * type_wifi_enabled event clears it and opens that screen.
     */
    var isOpenNearbyWifi = false
    var stateTimer: Timer? = null
    var isShowResultView = false
    var scanTimeCount = 0
    /**
     * True from openNearbyWifi until onNearbyWifiResult, so type_wifi_connected events in between
     * do not restart the scan.
     */
    var isNearbyWifiFlag = false
    /**
     * Mirrors onPause/onResume so stateTimer's task returns early while the activity is paused.
     */
    var isPause = false

    /**
     * -1 means nothing pending. Values 0 to 4 pick the event names in
     * logLocationPermissionEnabled, logLocationServiceEnabledEvent and onPermissionGrant; for
     * example, 1 goes with the OpenWifi events. It is set to a value other than -1 only when
     * location service is off.
     */
    var requestPermissionType = -1
    /**
     * Uses the same 0 to 4 codes but is set only when location permission is missing.
     * logLocationEnabledEvent logs from it and resets it to -1, and logLocationPermissionEnabled
     * also clears it.
     */
    var requestSettingServiceType = -1
    /**
     * True only when both service and permission were missing and the tip dialog was shown. It
     * selects the "_Permission_" event names in logLocationEnabledEvent.
     */
    var isRequestPermissionDialogShow = false
    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_status2
    }

    override fun initViews() {}

    /**
     * Reads the Wi-Fi state once. With Wi-Fi off, only the button text changes. When Wi-Fi is on
     * but not connected, the nearby hint is shown. When connected, the scan restarts for a new
     * SSID, or for a known SSID while is_need_scan reads true. The open_time_wifi_safety key
     * records when the screen was opened.
     */
    override fun loadData() {
        L.debug("WifiStatusActivity  initData")
        PrefsStore.getInstance().putLong("open_time_wifi_safety", System.currentTimeMillis())
        wifiAdmin = WifiAdmin(this)
        if (wifiAdmin?.isWifiEnabled() == true) {
            val wifiName = PrefsStore.getInstance().getString("safe_wifi_name", null)
            var isStoredSsid = false
            // isStoredSsid is true only when a stored, non-empty name equals the current SSID.
            // Otherwise the current SSID is stored and its start time restarts, so protected time
            // counts from now.
            if (EmptyUtils.isNotEmpty(wifiName) && wifiName == wifiAdmin?.ssid) {
                isStoredSsid = true
            } else {
                PrefsStore.getInstance().putString("safe_wifi_name", wifiAdmin?.ssid)
                PrefsStore.getInstance().putLong("safe_wifi_start_time", System.currentTimeMillis())
            }
            if (NetworkUtils.isWifiConnected()) {
                if (isStoredSsid) {
                    // The default of true means a missing is_need_scan flag also restarts the scan
                    // for a known SSID.
                    if (PrefsStore.getInstance().getBoolean("is_need_scan", true)) {
                        resetScanState()
                        PrefsStore.getInstance().getBoolean("is_need_scan", false)
                    }
                } else {
                    resetScanState()
                }
            } else {
                // showNearbyHint changes the label only when it is not already the nearby text.
                showNearbyHint()
            }
        } else {
            btn_wifi_open?.text = getString(R.string.WiFiSafety_OpenWiFi)
        }
        try {
            // Replaces any timer left from an earlier loadData call.
            stateTimer?.cancel()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            // Runs on the Timer's own thread, first after 5000 ms and then every 5000 ms. The task
            // returns at once while the activity is finishing, destroyed or paused.
            stateTimer = Timer()
            stateTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (isFinishingOrDestroyed()) {
                        return
                    }
                    if (isPause) {
                        return
                    }
                    runOnUiThread {
                        if (!isFinishingOrDestroyed() && isPause) {
                        }
                    }
                }
            }, 5000, 5000)
        } catch (e: Throwable) {
        }
    }

    /**
     * Sends taps to onClick and scan-view callbacks to this activity, then subscribes to RxBus
     * TextValue events. bindToLifecycle ends the subscription with the activity, and observing on
     * the main thread lets the handlers touch views. The error consumer ignores failures.
     */
    override fun initListeners() {
        trackEvent("Security_Scaning_Show")
        layout_wifi_device?.setOnClickListener(this)
        tv_speed_test?.setOnClickListener(this)
        btn_wifi_close?.setOnClickListener(this)
        btn_go_on?.setOnClickListener(this)
        btn_wifi_open?.setOnClickListener(this)
        safescanview?.setOnScanCallBack(this)

        RxBus.getInstance().toObservable(TextValue::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<TextValue> {
                when (it?.text) {
                    "type_wifi_enabled" -> {
                        L.debug("scanSafe--TYPE_WIFI_ENABLED")
                        // Refreshes the button first. The nearby flag is cleared before
                        // openNearbyWifi, so a repeated enabled event does not open the screen a
                        // second time.
                        refreshOpenWifiState()
                        if (isOpenNearbyWifi) {
                            isOpenNearbyWifi = false
                            openNearbyWifi()
                        }
                    }
                    "type_wifi_disabled" -> { // wifi关闭状态
                        refreshOpenWifiState()
                    }
                    "type_scan_results_available" -> {
                        L.debug("scanSafe--TYPE_SCAN_RESULTS_AVAILABLE")
                    }
                    "type_wifi_connected" -> {
                        L.debug("scanSafe--TYPE_WIFI_CONNECTED111")
                        // While the nearby screen is open, its result is handled by
                        // onNearbyWifiResult instead of a scan restart here.
                        if (!isNearbyWifiFlag) {
                            resetScanState()
                        }
                    }
                    "type_wifi_disconnected" -> { // wifi断开状态
                        L.debug("scanSafe--TYPE_WIFI_DISCONNECTED")
                    }
                }
            }, Consumer<Throwable> { })
    }

    override fun initPresenter() {
        presenter = ScanPresenter(applicationContext, this)
    }

    /**
     * During a scan, back opens the CommonDialog with tag 3, and onConfirm with tag 3 dismisses
     * the scan view and finishes. Otherwise the activity finishes at once.
     */
    fun handleBack() {
        if (safescanview != null && safescanview.isScanning()) {
            trackEvent("NetManager_Scanning_Stop_Dialog_Show")
            showConfirmDialog(3)
        } else {
            finish()
        }
    }

    /**
     * 是否已有定位权限
     */
    fun checkLocationPermission(): Boolean {
        return PermissionsHelper.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Decides what the btn_wifi_open tap does from its current label and the location state. With
     * both service and permission missing, the tip dialog and the one-second poller start. With
     * only the service missing, location settings open with request code 0x317, which
     * onActivityResult routes to onPermissionGrant. With only the permission missing, the runtime
     * request is made. With both present, Wi-Fi is turned on, and for the nearby label the nearby
     * screen opens now or after the enabled event.
     */
    fun handleOpenWifi() {
        val isOpenWifi = getString(R.string.WiFiSafety_OpenWiFi) == btn_wifi_open?.text
        val serviceEnabled = PermissionsHelper.isLocationEnabled(this)
        val permissionGranted = checkLocationPermission()
        // 只有在没有被开启的时候记录投权操作记录
        if (isOpenWifi) {
            // The OpenWiFi label selects code 1 and any other label selects code 2. Example: label
            // OpenWiFi, service on, permission off gives requestPermissionType -1 and
            // requestSettingServiceType 1.
            requestPermissionType = if (serviceEnabled) -1 else 1
            requestSettingServiceType = if (permissionGranted) -1 else 1
        } else {
            requestPermissionType = if (serviceEnabled) -1 else 2
            requestSettingServiceType = if (permissionGranted) -1 else 2
        }
        if (!serviceEnabled && !permissionGranted) {
            isRequestPermissionDialogShow = true
            trackEvent(if (isOpenWifi) "WiFiSafety_OpenWifi_Permission_Show" else "WiFiSafety_Disconnect_WiFi_Nearby_Permission_Show")
            showPermissionDialog()
            startPermissionTimer()
        } else if (!serviceEnabled) {
            isRequestPermissionDialogShow = false
            trackEvent(if (isOpenWifi) "WiFiSafety_OpenWifi_Location_Service_Apply" else "WiFiSafety_Disconnect_WiFi_Nearby_Service_Apply")
            PermissionsHelper.openLocationService(this, 0x317)
        } else if (!permissionGranted) {
            isRequestPermissionDialogShow = false
            trackEvent(if (isOpenWifi) "WiFiSafety_OpenWifi_Location_Apply" else "WiFiSafety_Disconnect_WiFi_Nearby_Location_Apply")
            requestLocationPermission(getPermissionCallbacks())
        } else {
            val isOpenNearby = getString(R.string.text_view_wifi_nearby) == btn_wifi_open?.text
            if (isOpenNearby) {
                if (wifiAdmin?.isWifiEnabled() == true) {
                    openNearbyWifi()
                } else {
                    // Defers the nearby screen to the type_wifi_enabled handler, which fires once
                    // Wi-Fi comes up.
                    isOpenNearbyWifi = true
                    // The cast requires iv_wifi_open's background to be an AnimationDrawable. The
                    // animation runs until refreshOpenWifiState stops it on the next enabled or
                    // disabled event.
                    if (iv_wifi_open != null) {
                        (iv_wifi_open?.background as AnimationDrawable).start()
                    }
                    wifiAdmin?.enableWifi(this)
                }
            } else {
                // When the label reads OpenWiFi but Wi-Fi is already on, nothing happens in this
                // branch.
                if (getString(R.string.WiFiSafety_OpenWiFi) == btn_wifi_open?.text) {
                    if (wifiAdmin?.isWifiEnabled() != true) {
                        if (iv_wifi_open != null) {
                            (iv_wifi_open?.background as AnimationDrawable).start()
                        }
                        wifiAdmin?.enableWifi(this)
                    }
                }
            }
        }
    }

    /**
     * 切换成蓝色
     */
    fun setBlueTheme() {
        // Replaces the red status bar and title bar set by onScanResult. It is called from
        // showSafeResult and from the btn_wifi_close tap.
        setStatusBarBackgroundRes(R.color.gradient_blue_start)
        titleBarView?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
    }

    /**
     * 权限设置好时调用
     */
    fun logLocationPermissionEnabled() {
        requestSettingServiceType = -1
        when (requestPermissionType) {
            0 -> trackEvent("WiFiSafety_Result_WiFi_Nearby_Permission_Location_enable")
            1 -> trackEvent("WiFiSafety_OpenWifi_Permission_Location_enable")
            2 -> trackEvent("WiFiSafety_Disconnect_WiFi_Nearby_Permission_Location_enable")
            3 -> trackEvent("WiFiSafety_Result_Disconnect_Permission_Location_enable")
            4 -> trackEvent("WiFiSafety_Scanning_Risk_Change_Permission_Location_enable")
            else -> return
        }
        requestPermissionType = -1
    }

    /**
     * Saves wifi_is_safe as true only for zero errors, hides the open-Wi-Fi panel and the scan
     * view, and fills the protected-time summary. Callers are onScanEnd with 0, onNearbyWifiResult
     * with the nearby screen's count, and updateScanPermissionState.
     */
    override fun onGoOnClicked(errorItemCount: Int) {
        PrefsStore.getInstance().putBoolean("wifi_is_safe", errorItemCount == 0)
        rl_open_wifi?.visibility = View.GONE
        showScanResult()
        safescanview?.visibility = View.GONE
    }

    /**
     * 点击风险项目回调
     */
    override fun onItemClicked(item: Int) {
        // Items 4, 5, 7 and 8 get their own content in showDangerDialog; any other item gets the
        // disconnect question.
        showDangerDialog(item)
    }

    /**
     * 位置服务权限开启回调
     */
    fun logLocationServiceEnabledEvent() {
        // Uses the same mapping as logLocationPermissionEnabled but logs the Service events. It
        // leaves requestSettingServiceType untouched, and for -1 or unknown values it returns
        // without logging.
        when (requestPermissionType) {
            0 -> trackEvent("WiFiSafety_Result_WiFi_Nearby_Permission_Location_Service_enable")
            1 -> trackEvent("WiFiSafety_OpenWifi_Permission_Location_Service_enable")
            2 -> trackEvent("WiFiSafety_Disconnect_WiFi_Nearby_Permission_Location_Service_enable")
            3 -> trackEvent("WiFiSafety_Result_Disconnect_Permission_Location_Service_enable")
            4 -> trackEvent("WiFiSafety_Scanning_Risk_Change_Permission_Location_Service_enable")
            else -> return
        }
        requestPermissionType = -1
    }

    /**
     * Presenter answers go back to the scan view: the internet check marks item 4, and the
     * reachability check below marks item 5.
     */
    override fun showInternetResult(hasInternet: Boolean) {
        safescanview?.checkItem4(hasInternet)
    }

    override fun showReachableResult(isReachable: Boolean) {
        safescanview?.checkItem5(isReachable)
    }

    /**
     * Shows the blue safe layout while isShowResultView is false, then calls onGoOnClicked(0),
     * which stores wifi_is_safe as true and hides the scan view.
     */
    override fun onScanEnd() {
        if (!isShowResultView) {
            showSafeResult()
            isShowResultView = false
        }
        onGoOnClicked(0)
    }

    /**
     * Switches to the red danger layout and shows one row per failed check. isPassWifi, isDns and
     * isAlert are true when that check passed. isFakeWifi, isDeceptionAttack and isSslAttack are
     * true when a problem was found.
     */
    override fun onScanResult(isPassWifi: Boolean, isFakeWifi: Boolean, isDns: Boolean, isAlert: Boolean, errorItemCount: Int, isDeceptionAttack: Boolean, isSslAttack: Boolean) {
        var error = ""
        error += if (isPassWifi) "" else "unsecurePsw"
        error += if (isDns) "" else "dnsError"
        error += if (isAlert) "" else "notNetwork"
        error += if (isFakeWifi) "fakeWifi" else ""
        error += if (isDeceptionAttack) "wifiAttack" else ""
        error += if (isSslAttack) "sslAttack" else ""
        // Kept so a later btn_wifi_close tap, or the permission callback after it, passes this
        // count on.
        failCount = errorItemCount
        trackEvent("Security_Result_Show")
        layout_result?.visibility = View.VISIBLE
        layout_safe?.visibility = View.GONE
        layout_danger?.visibility = View.VISIBLE

        tv_danger_wifi_name?.text = wifiAdmin?.ssid ?: ""
        setStatusBarBackgroundRes(R.color.gradient_red_start)
        titleBarView?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_red_start))
        // 密码安全性
        layout_psw?.visibility = if (isPassWifi) View.GONE else View.VISIBLE
        // 域名解析服务器安全性
        layout_dns?.visibility = if (isDns) View.GONE else View.VISIBLE
        layout_enable?.visibility = if (isAlert) View.GONE else View.VISIBLE
        // 伪造热点监测
        layout_fake?.visibility = if (isFakeWifi) View.VISIBLE else View.GONE
        // ARP 攻击监测
        layout_wifi_attack?.visibility = if (isDeceptionAttack) View.VISIBLE else View.GONE
        // SSL 协议漏洞
        layout_ssl?.visibility = if (isSslAttack) View.VISIBLE else View.GONE

        // Posts a DateRange of 2, the resource of the highest-priority failed check, and isAlert.
        // This mirrors the DateRange(2, 0, true) that showSafeResult posts.
        val pushString = pickPushStringRes(isPassWifi, isDns, isAlert, isFakeWifi, isDeceptionAttack, isSslAttack)
        RxBus.getInstance().post(DateRange(2, pushString, isAlert))
    }

    override fun onAverageSpeed(speed: Long) {
        // The average speed is stored under the bare SSID as key. showScanResult and the 0x316
        // result read it back from that key.
        PrefsStore.getInstance().putLong(wifiAdmin?.ssid, speed)
        saveMaxSpeed()
    }

    /**
     * 保存最大网速
     */
    fun saveMaxSpeed() {
        // A null SSID makes the key end in "null" through string concatenation. The value is
        // written only when the new max speed exceeds the stored one, so it never decreases.
        val storedMaxSpeed = PrefsStore.getInstance().getLong("wifi_max_speed" + wifiAdmin?.ssid, 0)
        // A missing presenter counts as 0, so the stored value is kept. Example: stored 500 with
        // presenter 800 writes 800; presenter 300 leaves 500.
        val maxSpeed = presenter?.maxSpeed ?: 0
        if (storedMaxSpeed < maxSpeed) {
            PrefsStore.getInstance().putLong("wifi_max_speed" + wifiAdmin?.ssid, maxSpeed)
        }
    }

    override fun onBackPressed() {
        handleBack()
    }


    /**
     * Puts the scan view into its scanning state and hides the open-Wi-Fi panel. Callers are
     * loadData, the type_wifi_connected event and a nearby-screen return without data.
     */
    fun resetScanState() {
        wifiAdmin?.ssid
        safescanview?.showScanning()
        rl_open_wifi?.visibility = View.GONE
    }


    /**
     * Saves the safe flag, marks btn_wifi_close as the pending action and runs the location gate
     * with the error count as type. A non-null type selects the Scanning_Risk_Change events (code
     * 4). When everything is granted, the gate calls onGoOnClicked with that count and then opens
     * the nearby screen.
     */
    override fun onCloseClicked(errorItemCount: Int) {
        L.debug("onScanWifiSafeClickClose " + this.failCount)
        PrefsStore.getInstance().putBoolean("wifi_is_safe", errorItemCount == 0)
        pendingClickId = R.id.btn_wifi_close
        failCount = errorItemCount
        updateScanPermissionState(false, this.failCount)
    }

    /**
     * The scan view drives the presenter: a finished scan starts its speed test, item 2 starts the
     * internet check and item 4 the reachability check.
     */
    override fun onScanFinished() {
        presenter?.startScan()
    }

    override fun onItem4Checked() {
        presenter?.checkInternetReachable()
    }

    override fun onItem2Checked() {
        presenter?.checkInternet()
    }

    override fun onDismissed() {
        safescanview?.finishScan()
    }

    /**
     * 刷新打开wifi
     */
    fun refreshOpenWifiState() {
        // Stops any enabling animation, then shows the open-Wi-Fi panel in both cases. The label
        // is OpenWiFi when Wi-Fi is off and the nearby text when it is on.
        val enable = wifiAdmin?.isWifiEnabled() ?: false
        if (iv_wifi_open != null) {
            val animationDrawable = iv_wifi_open?.background as AnimationDrawable
            if (animationDrawable.isRunning) {
                animationDrawable.stop()
            }
        }
        if (!enable) {
            rl_open_wifi?.visibility = View.VISIBLE
            btn_wifi_open?.text = getString(R.string.WiFiSafety_OpenWiFi)
        } else {
            rl_open_wifi?.visibility = View.VISIBLE
            showNearbyHint()
        }
    }

    /**
     * 显示连接附近的wifi
     */
    fun showNearbyHint() {
        // The early return means NetManager_Disconnect_WiFi_Show is logged only when the label
        // actually changes to the nearby text.
        val viewText = getString(R.string.text_view_wifi_nearby)
        if (viewText == btn_wifi_open?.text) return
        trackEvent("NetManager_Disconnect_WiFi_Show")
        btn_wifi_open?.text = getString(R.string.text_view_wifi_nearby)
    }

    /**
     * 设置wifi扫描结果
     */
    @SuppressLint("StringFormatMatches", "StringFormatInvalid")
    fun showScanResult() {
        rl_open_wifi?.visibility = View.GONE
        scanTimeCount++
        val ssid = wifiAdmin?.ssid ?: ""
        val wifiName = PrefsStore.getInstance().getString("safe_wifi_name", null)
        // 如果和上次的信息不一致，则重新记录状态
        if (!(EmptyUtils.isNotEmpty(wifiName) && wifiName == ssid)) {
            PrefsStore.getInstance().putString("safe_wifi_name", ssid)
            PrefsStore.getInstance().putLong("safe_wifi_start_time", System.currentTimeMillis())
        }
        // A missing start time defaults to now, giving a nowDuration of about 0.
        val wifiStartTime = PrefsStore.getInstance().getLong("safe_wifi_start_time", System.currentTimeMillis())
        val nowDuration = System.currentTimeMillis() - wifiStartTime
        // The key is "safe_wifi_duration" followed by the SSID; with an empty SSID it is just that
        // prefix.
        val duration = PrefsStore.getInstance().getLong("safe_wifi_duration" + ssid, 0) + nowDuration
        L.debug("TYPE_OVER---ssid=" + ssid + ",wifiName:" + wifiName + ",nowDuration:" + nowDuration + ",duration:" + duration)
        val minutes = TimeUtils.toMinutes(duration)
        // Any duration under one minute shows 1 min. Example: if toMinutes gives 90 and toHours
        // gives 1, minitue is 90 - 60 = 30 for WiFiSafety_Protected3.
        val time = when {
            minutes < 1 -> getString(R.string.WiFiSafety_min, 1)
            minutes < 60 -> getString(R.string.WiFiSafety_min, minutes)
            else -> {
                val hours = TimeUtils.toHours(duration)
                val minitue = minutes - hours * 60
                getString(R.string.WiFiSafety_Protected3, hours, minitue)
            }
        }

        // 平均网速
        val speed = PrefsStore.getInstance().getLong(ssid, 0)
        // Only a positive stored speed is passed to onSpeedUpdate.
        if (speed > 0) onSpeedUpdate(speed)
    }

    /**
     * Applies the same location gate as handleOpenWifi to the result and scanning screens. The
     * code is 0 when isConnect, otherwise 3 for a null type and 4 for a non-null type, and each
     * field keeps it only for its missing part. Example: onCloseClicked(2) with service off and
     * permission on gives requestPermissionType 4, logs
     * NetManager_Scanning_Risk_Change_Service_Apply and opens settings with 0x317.
     */
    fun updateScanPermissionState(isConnect: Boolean, type: Int? = null) {
        val serviceEnabled = PermissionsHelper.isLocationEnabled(this)
        val permissionGranted = checkLocationPermission()
        requestPermissionType = if (serviceEnabled) -1 else if (isConnect) 0 else if (type == null) 3 else 4
        requestSettingServiceType = if (permissionGranted) -1 else if (isConnect) 0 else if (type == null) 3 else 4
        if (!serviceEnabled && !permissionGranted) {
            isRequestPermissionDialogShow = true
            if (isConnect) {
                trackEvent("NetManager_Result_WiFi_Nearby_Permission_Show")
            } else {
                if (type == null) {
                    trackEvent("NetManager_Result_Disconnect_Permission_Show")
                } else {
                    trackEvent("NetManager_Scanning_Risk_Change_Permission_Show")
                }
            }
            showPermissionDialog()
            startPermissionTimer()
        } else if (!serviceEnabled) {
            isRequestPermissionDialogShow = false
            if (isConnect) {
                trackEvent("NetManager_Result_WiFi_Nearby_Service_Apply")
            } else {
                trackEvent(if (type == null) "NetManager_Result_Disconnect_Service_Apply" else "NetManager_Scanning_Risk_Change_Service_Apply")
            }
            PermissionsHelper.openLocationService(this, 0x317)
        } else if (!permissionGranted) {
            isRequestPermissionDialogShow = false
            if (isConnect) {
                trackEvent("NetManager_Result_WiFi_Nearby_Location_Apply")
            } else {
                trackEvent(if (type == null) "NetManager_Result_Disconnect_Location_Apply" else "NetManager_Scanning_Risk_Change_Location_Apply")
            }
            requestLocationPermission(getPermissionCallbacks())
        } else {
            if (wifiAdmin?.isWifiEnabled() == true) {
                // For a pending btn_wifi_close, the result is shown first with type as the error
                // count, or 0 when type is null. The nearby screen opens after that.
                if (pendingClickId == R.id.btn_wifi_close) {
                    onGoOnClicked(type ?: 0)
                }
                openNearbyWifi()
            } else {
                // With Wi-Fi off, the nearby screen waits for the type_wifi_enabled event.
                isOpenNearbyWifi = true
                if (iv_wifi_open != null) {
                    (iv_wifi_open?.background as AnimationDrawable).start()
                }
                wifiAdmin?.enableWifi(this)
            }
        }
    }

    /**
     * 显示安全结果
     */
    fun showSafeResult() {
        trackEvent("Security_Result_Show")
        layout_result?.visibility = View.VISIBLE
        layout_safe?.visibility = View.VISIBLE
        tv_wifi_name_ok?.text = wifiAdmin?.ssid ?: ""

        val connectCount = NetworkRepairUtils.getDeviceCount().toString()
        tv_connect_count?.text = SpannableUtils.createHighlightedText(R.string.WIFIsafety_btn_connected_device, connectCount, R.color.t3)
        layout_danger?.visibility = View.GONE
        setBlueTheme()
        // A failing animation load is caught, so the result layout stays shown without it.
        try {
            lottie_safe?.setAnimation("adopt.json")
            lottie_safe?.playAnimation()
        } catch (e: Throwable) {
        }
        // 0 matches what pickPushStringRes returns when every check passes.
        RxBus.getInstance().post(DateRange(2, 0, true))
    }

    /**
     * 定位权限
     */
    fun requestLocationPermission(baseCallback: PermissionCallbacks) {
        PermissionsHelper.requestPermissions(this, baseCallback, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Runs a two-stage flow. Confirming the tip dialog opens location-service settings, then after
     * 100 ms WifiPermissionStepDialog is shown. Its continue button opens settings again while the
     * service is off, or makes the runtime request once the service is on. The step dialog's check
     * marks are driven by startPermissionTimer, which callers start alongside this.
     */
    fun showPermissionDialog() {
        wifiDialog = PermissionTipDialog()
        if (!isFinishing) {
            wifiDialog?.show(supportFragmentManager)
        }
        wifiDialog?.confirmClick = {
            wifiDialog?.dismiss()
            PermissionsHelper.openLocationServiceSettings(this)
            AppContext.postDelayed({
                // The activity may have finished during the 100 ms delay, and in that case the
                // step dialog is not created.
                if (isFinishingOrDestroyed()) {
                    return@postDelayed
                }
                permissionStepDialog = WifiPermissionStepDialog()
                if (!isFinishing) {
                    permissionStepDialog?.show(supportFragmentManager)
                }
                permissionStepDialog?.continueClick = { // 请求权限
                    val serviceEnabled = PermissionsHelper.isLocationEnabled(this)
                    val permissionGranted = checkLocationPermission()
                    if (!serviceEnabled) {
                        PermissionsHelper.openLocationServiceSettings(this)
                    } else if (!permissionGranted) {
                        requestLocationPermission(getPermissionCallbacks())
                    }
                }
            }, 100)
        }
    }

    /**
     * Polls location service and permission every second, starting at once, on a Timer thread. The
     * previous poller started here is cancelled first, so only one runs. An exception from either
     * check leaves that value false.
     */
    fun startPermissionTimer() {
        try {
            permissionTimer?.cancel()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            permissionTimer = Timer()
            permissionTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (isFinishingOrDestroyed()) {
                        return
                    }
                    var serviceEnabled: Boolean = false
                    var permissionGranted: Boolean = false
                    try {
                        serviceEnabled = PermissionsHelper.isLocationEnabled(this@WifiSafeguard2Activity)
                    } catch (e: Exception) {
                    }
                    try {
                        permissionGranted = checkLocationPermission()
                    } catch (e: Exception) {
                    }
                    // Counts the missing items, 0 to 2. Example: service on and permission off
                    // gives 1, which is passed to showStepTip.
                    var permissionNum = 0
                    if (!serviceEnabled) {
                        permissionNum++
                    }
                    if (!permissionGranted) {
                        permissionNum++
                    }
                    // The dialog and the request fields are touched on the main thread only.
                    runOnUiThread {
                        // Once both are on, the events are logged, polling stops and the step
                        // dialog closes. The nulled timer means a later start creates a fresh one.
                        if (serviceEnabled && permissionGranted) {
                            this@WifiSafeguard2Activity.logLocationServiceEnabledEvent()
                            this@WifiSafeguard2Activity.logLocationPermissionEnabled()
                            permissionTimer?.cancel()
                            permissionTimer = null
                            permissionStepDialog?.dismiss()
                        } else {
                            // The step dialog is updated only while isAdded is true. A null step
                            // dialog also returns here, so the timer keeps polling without changing
                            // any UI.
                            if (permissionStepDialog?.isAdded != true) {
                                return@runOnUiThread
                            }
                            if (serviceEnabled) {
                                this@WifiSafeguard2Activity.logLocationServiceEnabledEvent()
                                permissionStepDialog?.checkPermission("PERMISSION_SERVICE")
                            } else {
                                permissionStepDialog?.uncheckPermission("PERMISSION_SERVICE")
                            }
                            if (permissionGranted) {
                                this@WifiSafeguard2Activity.logLocationPermissionEnabled()
                                permissionStepDialog?.checkPermission("PERMISSION_LOCATION")
                            } else {
                                permissionStepDialog?.uncheckPermission("PERMISSION_LOCATION")
                            }
                            permissionStepDialog?.showStepTip(permissionNum)
                        }
                    }
                }
            }, 0, 1000)
        } catch (e: Throwable) {
        }
    }

    override fun onSubmit(tag: Int?) {
    }

    override fun onCancel(tag: Int?) {
    }

    /**
     * The tag comes from showConfirmDialog's setClickTag. Tag 2 disconnects the current network id
     * before finishing, tag 3 is the stop-scan confirmation from handleBack, and any other tag
     * only finishes.
     */
    override fun onConfirm(tag: Int?) {
        when (tag) {
            2 -> {
                val info = wifiAdmin?.getConnectedWifiInfo()
                // With no connection info, the disconnect is skipped and the activity still
                // finishes.
                info?.networkId?.let { netID ->
                    wifiAdmin?.disconnectNetwork(netID)
                }
                finish()
            }
            3 -> {
                trackEvent("NetManager_Scanning_Stop_Dialog_Stop_Click")
                safescanview?.dismiss()
                finish()
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Behaves like a back press: a confirmation during a scan, otherwise finish.
     */
    override fun onLoadSuccess() {
        handleBack()
    }

    /**
     * Logs by requestSettingServiceType, choosing the "_Permission_" name when the tip dialog was
     * shown, then resets the field to -1 so a second callback logs nothing. -1 and unknown values
     * log nothing. Example: code 1 with the flag false logs WiFiSafety_OpenWifi_Location_enable.
     */
    fun logLocationEnabledEvent() {
        when (requestSettingServiceType) {
            0 -> {
                val event2Send = if (isRequestPermissionDialogShow) "WiFiSafety_Result_WiFi_Nearby_Permission_Location_enable" else "WiFiSafety_Result_WiFi_Nearby_Location_enable"
                trackEvent(event2Send)
                requestSettingServiceType = -1
            }
            1 -> {
                val event2Send = if (isRequestPermissionDialogShow) "WiFiSafety_OpenWifi_Permission_Location_enable" else "WiFiSafety_OpenWifi_Location_enable"
                trackEvent(event2Send)
                requestSettingServiceType = -1
            }
            2 -> {
                val event2Send = if (isRequestPermissionDialogShow) "WiFiSafety_Disconnect_WiFi_Nearby_Permission_Location_enable" else "WiFiSafety_Disconnect_WiFi_Nearby_Location_enable"
                trackEvent(event2Send)
                requestSettingServiceType = -1
            }
            3 -> {
                val event2Send = if (isRequestPermissionDialogShow) "WiFiSafety_Result_Disconnect_Permission_Location_enable" else "WiFiSafety_Result_Disconnect_Location_enable"
                trackEvent(event2Send)
                requestSettingServiceType = -1
            }
            4 -> {
                val event2Send = if (isRequestPermissionDialogShow) "WiFiSafety_Scanning_Risk_Change_Permission_Location_enable" else "WiFiSafety_Scanning_Risk_Change_Location_enable"
                trackEvent(event2Send)
                requestSettingServiceType = -1
            }
        }
    }

    /**
     * Checks only the first listed permission. For location, it logs and then replays the pending
     * action with the same arguments as the first request, so the gate checks the state again and
     * either moves on or asks again. tv_close_wifi and tv_nearby_wifi map to isConnect false and
     * true.
     */
    override fun onPermissionsDenied(requestCode: Int, grantPermissions: List<String>) {
        if (grantPermissions[0] == Manifest.permission.ACCESS_COARSE_LOCATION || grantPermissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {
            // 定位权限申请回调
            logLocationEnabledEvent()
            when (pendingClickId) {
                R.id.btn_wifi_open -> handleOpenWifi()
                R.id.tv_close_wifi -> updateScanPermissionState(false)
                R.id.tv_nearby_wifi -> updateScanPermissionState(true)
                R.id.btn_wifi_close -> updateScanPermissionState(false, failCount)
                else -> {
                }
            }
        }
    }

    override fun onSpeedUpdate(speed: Long) {
    }
    /**
     * 展示风险
     */
    fun showDangerDialog(item: Int) {
        val stringRes = when (item) {
            4 -> {
                trackEvent("NetManager_UnusualDialoge1_Show")
                R.string.WiFiSafety_DangerousContent1
            }
            5 -> {
                trackEvent("NetManager_UnusualDialoge2_Show")
                R.string.WiFiSafety_DangerousContent2
            }
            7 -> {
                trackEvent("NetManager_UnusualDialoge3_Show")
                R.string.WiFiSafety_DangerousContent3
            }
            8 -> {
                trackEvent("NetManager_UnusualDialoge4_Show")
                R.string.WiFiSafety_DangerousContent4
            }
            else -> R.string.WiFiSafety_WhethertoDisconnect
        }
        val content = getString(stringRes)
        dangerDialog = CommonTipDialog()
        dangerDialog?.setContent(content)
        dangerDialog?.setSubmitText(getString(R.string.WiFiSafety_Confirm))
        dangerDialog?.setSubmitValue(item)
        if (!isFinishing) {
            dangerDialog?.show(supportFragmentManager)
        }
        dangerDialog?.setSubmitListener(this)
    }

    /**
     * Ignores the tap when ServiceUtils.isRapidTap() is true. btn_wifi_open records itself in
     * pendingClickId so a permission callback can replay it. btn_go_on acts as back. tv_speed_test
     * opens MainActivity with intent_param_mode 49 and finishes, while openSpeedTest(false) sends
     * the same extra but waits for result 0x316.
     */
    override fun onClick(v: View?) {
        // Drops rapid repeat taps while ServiceUtils.isRapidTap() returns true.
        if (ServiceUtils.isRapidTap()) return
        when (v?.id) {
            R.id.btn_wifi_open -> {
                pendingClickId = R.id.btn_wifi_open
                if (getString(R.string.text_view_wifi_nearby) == btn_wifi_open?.text) {
                    trackEvent("NetManager_Disconnect_WiFi_Nearby_Click")
                } else {
                    if (getString(R.string.WiFiSafety_OpenWiFi) == btn_wifi_open?.text) {
                        trackEvent("NetManager_OpenWifi_Click")
                    }
                }
                handleOpenWifi()
            }
            R.id.btn_go_on -> {
                onBackPressed()
            }
            R.id.btn_wifi_close -> {
                L.debug("onScanWifiSafeClickClose btn_wifi_close " + failCount)
                // Passes the count from the last scan result so the close flow can save it and
                // pick type code 4.
                onCloseClicked(failCount)
                setBlueTheme()
            }
            R.id.layout_wifi_device -> {
                launchActivity(WifiShareInfoActivity::class.java)
            }
            R.id.ll_speed -> {
                openSpeedTest(false)
            }
            R.id.tv_speed_test -> {
                trackEvent("Security_Result_SpeedTest_Click ")
                val mIntent = Intent(this, MainActivity::class.java)
                mIntent.putExtra("intent_param_mode", 49)
                startActivity(mIntent)
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * 显示退出dialog
     */
    fun showConfirmDialog(type: Int) {
        var stringResId = R.string.WiFiSafety_Content1
        if (type == 3) {
            stringResId = R.string.WiFiSafety_Content2
        }
        val content = getString(stringResId)
        commonDialog = CommonDialog()
        commonDialog?.setContent(content)
        commonDialog?.setClickTag(type)
        commonDialog?.setOnButtonClickListener(this)
        commonDialog?.bindLifecycle(this)
        if (!isFinishing) {
            commonDialog?.show(supportFragmentManager)
        }
    }

    /**
     * Request code 0x315 routes the result to onNearbyWifiResult, which clears isNearbyWifiFlag
     * again.
     */
    fun openNearbyWifi() {
        isNearbyWifiFlag = true
        startActivityForResult(Intent(this, WifiNearbyActivity::class.java), 0x315)
    }

    /**
     * 打开速度测试
     */
    fun openSpeedTest(isRetest: Boolean) {
        if (isRetest) {
            presenter?.startScan()
        } else {
            this.startActivityForResult(Intent(this, MainActivity::class.java).putExtra("intent_param_mode", 49), 0x316)
        }
    }

    /**
     * Visual setup: blue status and title bars, the page title, and the scan view hidden until
     * resetScanState shows it. It also stores is_first_to_wifi as false.
     */
    override fun initData(savedInstanceState: Bundle?) {
        L.debug("WifiStatusActivity  initView")
        trackEvent("NetManager_WifiSafeScanning_Show")
        PrefsStore.getInstance().putBoolean("is_first_to_wifi", false)
        setDefaultBackground()
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBarView?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBarView?.setSubPageTitle(R.string.WiFiSafety)
        safescanview?.setTopShow()
        safescanview?.visibility = View.GONE
    }

    /**
     * Acts only when Wi-Fi is on, connected and the SSID differs from WifiNetworkUtil.wifiSsid.
     * is_no_scan shows the summary without the scan view. Otherwise a no_ok_count above 0 goes to
     * onGoOnClicked, so 3 stores wifi_is_safe as false, and 0 goes through onScanEnd. Missing data
     * restarts the scan.
     */
    fun onNearbyWifiResult(data: Intent?) {
        isNearbyWifiFlag = false
        if (wifiAdmin?.isWifiEnabled() == true) {
            if (NetworkUtils.isWifiConnected()) {
                if (wifiAdmin?.ssid != WifiNetworkUtil.wifiSsid) {
                    if (data != null) {
                        if (data.getBooleanExtra("is_no_scan", false)) {
                            showScanResult()
                            safescanview?.visibility = View.GONE
                        } else {
                            val errorItemCount = data.getIntExtra("no_ok_count", 0)
                            if (errorItemCount > 0) {
                                onGoOnClicked(errorItemCount)
                            } else {
                                onScanEnd()
                            }
                        }
                    } else {
                        resetScanState()
                    }
                }
            } else {
                // 没有连接wifi
                showNearbyHint()
            }
        } else {
            btn_wifi_open?.text = getString(R.string.WiFiSafety_OpenWiFi)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; each request code is handled by where it came from.
        when (requestCode) {
            // 附近WiFi
            0x315 -> onNearbyWifiResult(data)
            // 打开网速检测
            0x316 -> {
                // Reads the value onAverageSpeed stored under the bare SSID key.
                val maxSpeed = PrefsStore.getInstance().getLong(wifiAdmin?.ssid, 0)
                if (maxSpeed > 0) {
                    onSpeedUpdate(maxSpeed)
                }
            }
            0x317 -> onPermissionGrant()
        }
    }

    /**
     * 定位服务设置返回
     */
    fun onPermissionGrant() {
        if (PermissionsHelper.isLocationEnabled(this)) {
            when (requestPermissionType) {
                0 -> trackEvent("NetManager_Result_WiFi_Nearby_Service_enable")
                1 -> trackEvent("NetManager_OpenWifi_Location_Service_enable")
                2 -> trackEvent("NetManager_Disconnect_WiFi_Nearby_Service_enable")
                3 -> trackEvent("NetManager_Result_Disconnect_Service_enable")
                4 -> trackEvent("NetManager_Scanning_Risk_Change_Service_enable")
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        L.debug("WifiStatusActivity  onNewIntent")
    }

    override fun onPause() {
        super.onPause()
        // Only stateTimer's task checks this flag; the timer itself keeps its schedule.
        isPause = true
    }

    override fun onResume() {
        super.onResume()
        isPause = false
    }

    /**
     * Cleans up only when the activity is finishing or destroyed, so a plain stop keeps the timers
     * and dialogs. Any failure during release is caught and ignored.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishingOrDestroyed()) {
            try {
                stateTimer?.releaseTimer()
                permissionTimer?.releaseTimer()
                safescanview?.stopScan()
                releaseDialogs(wifiDialog, permissionStepDialog, dangerDialog, commonDialog)
            } catch (e: Throwable) {
            }
        }
    }

    companion object {
        /**
         * Checks in fixed order (password, DNS, alert, fake hotspot, deception attack, SSL), and
         * the first failure wins; 0 means all passed. Example: isDns false and isFakeWifi true
         * gives Push_V3_FakeWifi_txt_3, since DNS is tested first.
         */
        fun pickPushStringRes(isPassWifi: Boolean, isDns: Boolean, isAlert: Boolean, isFakeWifi: Boolean, isDeceptionAttack: Boolean, isSslAttack: Boolean): Int {
            return when {
                !isPassWifi -> R.string.Push_V3_FakeWifi_txt_2
                !isDns -> R.string.Push_V3_FakeWifi_txt_3
                !isAlert -> R.string.Push_V3_FakeWifi_txt_4
                isFakeWifi -> R.string.Push_V3_FakeWifi_txt
                isDeceptionAttack -> R.string.Push_V3_FakeWifi_txt_6
                isSslAttack -> R.string.Push_V3_FakeWifi_txt_5
                else -> 0
            }
        }
    }
}
