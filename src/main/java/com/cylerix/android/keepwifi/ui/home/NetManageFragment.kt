/*
 * Drives the Wi-Fi tab from WifiAdmin. A scan request is followed by a fixed wait for the scan
 * view's sweep, and then showWifiState refreshes the connected card and rebuilds the list. The
 * first scan starts from initOnce or initData, whichever runs second. Later scans follow Wi-Fi
 * settings results and the open-Wi-Fi button. RxBus events refresh the card and list without a new
 * scan. Tapping a network adds it through WifiAdmin and polls until the system reports that SSID.
 */
package com.cylerix.android.keepwifi.ui.home

import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.base.RxBus
import app.download.WifiNetworkUtil
import app.state.DateRange
import app.state.TextValue
import app.ui.base.LazyFragment
import app.util.view.setGone
import app.util.view.setVisible
import app.wifi.adapter.WifiInfoAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.data.WifiInfo
import com.cylerix.android.keepwifi.ui.MainActivity
import com.cylerix.android.keepwifi.ui.dialog.WifiConnectingDialog
import com.cylerix.android.keepwifi.ui.network.repair.NetworkRepairActivity
import com.cylerix.android.keepwifi.ui.network.wifi.WifiDetailFragment
import com.cylerix.android.keepwifi.ui.widget.NetManagerScanView
import com.cylerix.android.keepwifi.ui.widget.WiFiInfoView
import com.cylerix.android.keepwifi.util.NetworkRepairUtils
import com.cylerix.android.keepwifi.util.WifiAdmin
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import wifi.dialog.WifiPasswordDialog

/**
 * Wi-Fi tab (page 0 of MainActivity): the connected network's card, then the open networks and
 * the other nearby networks from the last scan. Row types are the ones WifiInfoAdapter and its
 * holders read: 0/1 section titles, 2/3 show more/show less, 4 open network, 7 secured network.
 */
class NetManageFragment : LazyFragment() {
    /**
     * Created in initData, so it is null before then, and every use checks for that.
     */
    private var wifiAdmin: WifiAdmin? = null
    private val adapter = WifiInfoAdapter()
    /**
     * initRequested records that initOnce was called; scanStarted makes the first scan run once,
     * whichever of initOnce and initData comes last.
     */
    private var initRequested = false
    private var scanStarted = false
    /**
     * Whether the nearby section shows all networks; it is kept across rebuilds until a toggle row
     * is tapped.
     */
    private var expanded = false
    /**
     * Subscribed in setListeners and disposed in onDestroyView, so events stop reaching a
     * destroyed view.
     */
    private var busEvents: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_net_manage

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        titleBarView?.setGone()
        removeStatusBarView()
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
    }

    override fun initData() {
        wifiAdmin = WifiAdmin(requireContext())
        // MainActivity may call initOnce before the view exists; the scan starts here then.
        if (initRequested && !scanStarted) {
            scanStarted = true
            startScan()
        }
    }

    override fun setListeners() {
        adapter.rowClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position -> onItemClick(position) }
        view?.findViewById<View>(R.id.ivMenu)?.setOnClickListener { (activity as? MainActivity)?.openDrawer() }
        view?.findViewById<TextView>(R.id.tvWifiDetail)?.setOnClickListener {
            WifiDetailFragment().addFragment(activity)
        }
        view?.findViewById<TextView>(R.id.tvNetworkRepair)?.setOnClickListener {
            launchActivity(NetworkRepairActivity::class.java)
        }
        // WifiBroadcastReceiver's Wi-Fi events and the repair's DateRange(1) re-read the list and
        // the card, until the view is destroyed.
        busEvents = RxBus.getInstance().toObservable(Any::class.java)
            .filter { it is TextValue || (it is DateRange && it.start == 1) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> { showWifiState() }, Consumer<Throwable> { })
        view?.findViewById<TextView>(R.id.tvOpenWifi)?.setOnClickListener {
            // Where the app may not switch Wi-Fi itself, the settings panel opens instead and its
            // result (101) starts the next scan.
            wifiAdmin?.enableWifi(activity)
            // When Wi-Fi is already on after enableWifi, the scan starts at once instead of
            // waiting for the panel's result.
            if (wifiAdmin?.isWifiEnabled() == true) startScan()
        }
    }

    /**
     * Called by MainActivity whenever page 0 is shown; only the first call scans.
     */
    fun initOnce() {
        initRequested = true
        if (view != null && !scanStarted) {
            scanStarted = true
            startScan()
        }
    }

    /**
     * MainActivity passes on 101 (back from the Wi-Fi settings panel) and 1112 (back from the
     * auto-start settings): the state may have changed, so the networks are read again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code leads to a new scan.
        startScan()
    }

    override fun onDestroyView() {
        // Disposed before the view goes, since the handler reads the view's widgets.
        busEvents?.dispose()
        super.onDestroyView()
    }

    /**
     * startScan only asks the system for a scan, so the scan view runs one sweep before the last
     * results are shown.
     */
    private fun startScan() {
        // Without a view there is nothing to show, so no scan is requested.
        val scanView = view?.findViewById<NetManagerScanView>(R.id.scanView) ?: return
        scanView.setScanning(getString(R.string.WiFiSafety_Scanning))
        scanView.setVisible()
        scanView.startScan()
        wifiAdmin?.scanWifi()
        lifecycleScope.launch {
            // lifecycleScope runs this on the main thread, so the views can be changed after the
            // wait.
            delay(scanView.sweepDuration)
            scanView.setGone()
            showWifiState()
        }
    }

    private fun showWifiState() {
        val admin = wifiAdmin ?: return
        val root = view ?: return
        // The open-Wi-Fi button is shown only while Wi-Fi is off.
        root.findViewById<View>(R.id.tvOpenWifi).visibility = if (admin.isWifiEnabled()) View.GONE else View.VISIBLE
        val wifiInfo = admin.getConnectedWifiInfo()
        // When getConnectedWifiInfo gives null, the card hides and the repair entry shows in its
        // place.
        if (wifiInfo != null) {
            root.findViewById<View>(R.id.ll_connected).setVisible()
            root.findViewById<View>(R.id.tvNetworkRepair).setGone()
            root.findViewById<TextView>(R.id.tvWifiName).text = admin.ssid
            root.findViewById<WiFiInfoView>(R.id.wifiInfoView).setWifiInfo(
                wifiInfo.rssi, wifiInfo.linkSpeed, wifiInfo.frequency,
                WifiNetworkUtil.getInterferenceLevel(requireContext().applicationContext), NetworkRepairUtils.getDeviceCount()
            )
        } else {
            root.findViewById<View>(R.id.ll_connected).setGone()
            root.findViewById<View>(R.id.tvNetworkRepair).setVisible()
        }
        // The list is rebuilt on every state refresh, not only after scans.
        showWifiList()
    }

    /**
     * Open networks are WifiAdmin's ESS-only results; the others need a password. The nearby
     * section shows COLLAPSED_COUNT rows until "show more" is tapped.
     */
    private fun showWifiList() {
        val admin = wifiAdmin ?: return
        val rows = ArrayList<WifiInfo>()
        // Reading the system's last results also refreshes essScanResults.
        val nearbyResults = admin.scanResultList
        val openResults = admin.essScanResults.orEmpty()
        if (openResults.isNotEmpty()) {
            // Order: title 0 with its type-4 rows, then title 1, the type-7 rows and a toggle; a
            // section with no networks gets no title.
            rows.add(row(null, 0))
            openResults.forEach { rows.add(row(it, 4)) }
        }
        if (nearbyResults.isNotEmpty()) {
            rows.add(row(null, 1))
            val shown = if (expanded) nearbyResults else nearbyResults.take(COLLAPSED_COUNT)
            shown.forEach { rows.add(row(it, 7)) }
            // Example: 8 nearby networks collapsed give 5 rows and a type-2 toggle, while expanded
            // they give all 8 rows and type 3. With 5 or fewer there is no toggle.
            if (nearbyResults.size > COLLAPSED_COUNT) {
                rows.add(row(null, if (expanded) 3 else 2))
            }
        }
        // The adapter's rows are replaced as a whole each time.
        adapter.clear()
        adapter.addAll(rows)
    }

    private fun row(result: ScanResult?, type: Int): WifiInfo {
        // Title and toggle rows have no scan result, so they carry an empty SSID and capabilities
        // and level 0.
        val info = WifiInfo(result?.SSID ?: "", result?.capabilities ?: "", result?.level ?: 0)
        info.type = type
        return info
    }

    private fun onItemClick(position: Int) {
        val item = adapter.get(position) ?: return
        val admin = wifiAdmin ?: return
        when (item.type) {
            // Section titles do nothing on tap.
            0, 1 -> return
            2, 3 -> {
                // Type 2 expands and type 3 collapses.
                expanded = item.type == 2
                showWifiList()
            }
            // Open networks are joined without a password.
            4 -> connect(item.ssid, null, 1, WifiConnectingDialog.TYPE_FREE_WIFI)
            // A saved network keeps its password, so it is joined without asking again.
            else -> if (admin.isConfigured(item.ssid)) {
                connect(item.ssid, null, admin.getSecurityType(item.capabilities), WifiConnectingDialog.TYPE_OTHER_WIFI)
            } else {
                val dialog = WifiPasswordDialog()
                dialog.setWifiName(item.ssid)
                dialog.listener = object : WifiPasswordDialog.PasswordListener {
                    override fun onPasswordSubmit(wifiName: String, pwd: String) {
                        // The name comes back from the dialog, while the security type comes from
                        // the tapped row's capabilities.
                        connect(wifiName, pwd, admin.getSecurityType(item.capabilities), WifiConnectingDialog.TYPE_OTHER_WIFI)
                    }
                }
                dialog.show(childFragmentManager)
            }
        }
    }

    /**
     * Shows the connecting dialog while the network is added, then waits up to CONNECT_CHECKS
     * half seconds for the system to report that SSID as connected.
     */
    private fun connect(ssid: String, pwd: String?, securityType: Int, connectType: Int) {
        val dialog = WifiConnectingDialog()
        dialog.connectType = connectType
        // The dialog is shown before addNetwork, so it is visible for the whole attempt.
        dialog.show(childFragmentManager)
        lifecycleScope.launch {
            wifiAdmin?.addNetwork(ssid, pwd, securityType)
            // Checks run every 500 ms: a network that connects after 3 s is seen by the 7th check,
            // and the whole wait is about 15 s.
            repeat(CONNECT_CHECKS) {
                if (wifiAdmin?.ssid == ssid) {
                    // The success path calls showConnectSuccess and does not dismiss the dialog
                    // here; only the failure path does.
                    dialog.showConnectSuccess()
                    showWifiState()
                    return@launch
                }
                delay(500)
            }
            dialog.dismiss()
            showWifiState()
        }
    }

    companion object {
        /**
         * Nearby rows shown while collapsed.
         */
        private const val COLLAPSED_COUNT = 5
        /**
         * 30 checks 500 ms apart, about 15 s.
         */
        private const val CONNECT_CHECKS = 30
    }
}
