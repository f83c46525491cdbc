/*
 * Lists nearby Wi-Fi networks and hands the one the user picks back to the starting activity as a
 * result. loadData creates the WifiAdmin, asks it to scan and fills the list from the results it
 * already holds. Each later scan-finished event on RxBus fills the list again. A row tap goes to
 * onNearbyClicked, which either returns at once or goes through connect, which adds the network in
 * a coroutine and finishes once that returns. nearbyList and the adapter rows share positions, so
 * a tap's position indexes nearbyList directly.
 */
package com.cylerix.android.keepwifi.ui.network.wifi

import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.common.base.RxBus
import app.state.TextValue
import app.util.ServiceUtils
import app.util.appScope
import app.wifi.adapter.WifiInfoAdapter
import com.android.pelrivik.baseui.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.data.WifiInfo
import com.cylerix.android.keepwifi.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepwifi.util.WifiAdmin
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_wifi_nearby.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wifi.dialog.WifiPasswordDialog

/**
 * 附近WiFi: the networks of WifiAdmin's scan. WifiSafeguard2Activity starts it for result 0x315.
 * Picking the network already connected returns is_no_scan = true. Picking another one connects
 * to it and returns no_ok_count, 1 for an open network and 0 otherwise. Back returns no data, so
 * the caller scans again.
 */
class WifiNearbyActivity : BaseActivity() {
    /**
     * Null until loadData, so a refresh before then leaves the list empty and shows the empty
     * text.
     */
    private var wifiAdmin: WifiAdmin? = null
    /**
     * Holds the ScanResults in row order, secured ones first; refreshNearby rebuilds it and the
     * adapter together so their positions keep matching.
     */
    private val nearbyList = ArrayList<ScanResult>()
    private val nearbyAdapter = WifiInfoAdapter()
    private var passwordDialog: WifiPasswordDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_nearby
    }

    override fun initViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        setDefaultBackground()
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBarView?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBarView?.setSubPageTitle(R.string.text_view_wifi_nearby)
    }

    override fun initListeners() {
        // Taps for which ServiceUtils.isRapidCall() returns true are dropped.
        nearbyAdapter.rowClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (!ServiceUtils.isRapidCall()) onNearbyClicked(nearbyList[position])
        }
        rvNearbyWifi?.adapter = nearbyAdapter
        rvNearbyWifi?.layoutManager = CommonLinearManager(this)
        // A finished system scan refreshes the list; refreshNearby starts no scan, so its results
        // bring no further event.
        RxBus.getInstance().toObservable(TextValue::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<TextValue> {
                // The constant comes first, so a null event or a null text just does not match.
                if ("type_scan_results_available" == it?.text) {
                    refreshNearby()
                }
            }, Consumer<Throwable> { })
    }

    override fun loadData() {
        // Created before the scan. The refreshNearby call right after shows the results the system
        // already has, and the scan's own results arrive later through the RxBus event.
        wifiAdmin = WifiAdmin(this)
        wifiAdmin?.scanWifi()
        refreshNearby()
    }

    /**
     * Shows the system's last results: the secured networks first, sorted by WifiAdmin, as
     * WifiInfoAdapter's type 7 rows, then the open (ESS) ones as type 4 rows.
     */
    fun refreshNearby() {
        nearbyList.clear()
        wifiAdmin?.scanResultList?.let { nearbyList.addAll(it) }
        // Worked example: 3 secured and 2 open results give rows 0 to 2 of type 7 and rows 3 and 4
        // of type 4, because securedCount is taken before the open ones are appended.
        val securedCount = nearbyList.size
        wifiAdmin?.essScanResults?.let { nearbyList.addAll(it) }
        tvNearbyEmpty?.visibility = if (nearbyList.isEmpty()) View.VISIBLE else View.GONE
        nearbyAdapter.clear()
        nearbyAdapter.addAll(nearbyList.mapIndexed { i, result ->
            WifiInfo(result.SSID, result.capabilities, result.level).apply { type = if (i < securedCount) 7 else 4 }
        })
    }

    fun onNearbyClicked(result: ScanResult) {
        // With no WifiAdmin the current SSID is null, which no ScanResult SSID equals, so the tap
        // goes on toward connect.
        if (result.SSID == wifiAdmin?.ssid) {
            setResult(RESULT_OK, Intent().putExtra("is_no_scan", true))
            finish()
            return
        }
        // Without a WifiAdmin the type falls back to 1, the value treated as open both here and in
        // connect.
        val securityType = wifiAdmin?.getSecurityType(result.capabilities) ?: 1
        // A saved network keeps its password, so only a new secured one asks for it.
        if (securityType == 1 || wifiAdmin?.isConfigured(result.SSID) == true) {
            connect(result.SSID, null, securityType)
        } else {
            passwordDialog = WifiPasswordDialog()
            passwordDialog?.setWifiName(result.SSID)
            passwordDialog?.listener = object : WifiPasswordDialog.PasswordListener {
                override fun onPasswordSubmit(wifiName: String, pwd: String) {
                    // The SSID comes back from the dialog; securityType is the one captured for
                    // this tap.
                    connect(wifiName, pwd, securityType)
                }
            }
            // On an activity that is already finishing the dialog is not shown, and the tap then
            // does nothing.
            if (!isFinishing) {
                passwordDialog?.show(supportFragmentManager)
            }
        }
    }

    fun connect(ssid: String, pwd: String?, securityType: Int) {
        appScope.launch {
            // addNetwork runs before the switch to the main thread, so the result is set only
            // after it has returned.
            wifiAdmin?.addNetwork(ssid, pwd, securityType)
            withContext(Dispatchers.Main) {
                // The activity can finish or be destroyed while addNetwork runs; setResult and
                // finish are then skipped.
                if (isFinishingOrDestroyed()) return@withContext
                // An open network is the one risk known here.
                setResult(RESULT_OK, Intent().putExtra("is_no_scan", false)
                    .putExtra("no_ok_count", if (securityType == 1) 1 else 0))
                finish()
            }
        }
    }
}
