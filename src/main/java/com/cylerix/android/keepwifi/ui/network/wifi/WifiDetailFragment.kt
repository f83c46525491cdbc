/*
 * Shows a detail page for the connected Wi-Fi network as a list of label/value rows, plus the best
 * speed recorded for that network. initViews creates the TrafficPresenter with this fragment as
 * its TrafficView and wires the RecyclerView. initData then reads the connection through
 * WifiAdmin, fills infoItems and hands the list to the adapter. The presenter reports back through
 * the TrafficView callbacks. showDownload stores a reading, and updateStoredMaxSpeed keeps the
 * per-network maximum under "wifi_max_speed" plus the SSID, the same key initData reads.
 */
package com.cylerix.android.keepwifi.ui.network.wifi

import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.base.LazyFragment
import app.util.FileSizeUtils
import app.util.PrefsStore
import app.traffic.monitor.TrafficController
import app.traffic.monitor.TrafficPresenter
import app.traffic.monitor.TrafficView
import app.download.WifiNetworkUtil
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_wifi_detail.*
import kotlinx.coroutines.launch

class WifiDetailFragment : LazyFragment(), TrafficView {
    private var wifiAdmin: WifiAdmin? = null
    private var presenter: TrafficController? = null
    private val adapter = WifiDetailAdapter()
    /**
     * Rows in display order. initData only appends to this list, so each call with a connection
     * adds nine more rows to whatever is already here.
     */
    private val infoItems = ArrayList<InfoItem>()


    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        // initData calls requestFlow and updateStoredMaxSpeed reads maxSpeed through this field,
        // and both quietly do nothing while it is still null.
        presenter = TrafficPresenter(requireContext(), this)
        logEvent("Detail_Show")
        setStatusBarColor(R.color.title_status_bar)
        titleBarView.setBackgroundResource(R.drawable.bg_header_home)
        titleBarView.setSubPageTitle(R.string.Network_NetworkDetail)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun initData() {
        wifiAdmin = WifiAdmin(requireContext())
        val wifiInfo = wifiAdmin?.getConnectedWifiInfo()
        if (wifiInfo != null) {
            tvWifiName.text = wifiInfo.ssid
            // The RSSI maps onto levels 0 to 99, shown as a percentage in the signal row. For
            // example, rssi -60 with level 70 reads "-60dBm(70%)".
            val level = WifiManager.calculateSignalLevel(wifiInfo.rssi, 100)
            // This is the value updateStoredMaxSpeed keeps for this SSID. The default 0 means
            // nothing has been recorded yet and shows "- -".
            val maxSpeed = PrefsStore.getInstance().getLong("wifi_max_speed${wifiAdmin?.ssid}", 0)
            if(maxSpeed > 0) {
                showSpeed(maxSpeed)
            } else {
                tv_max_speed?.text = "- -"
            }
            presenter?.requestFlow()
            // LINK_SPEED_UNITS is "Mbps", so a link speed of 72 shows as "72Mbps".
            val speed = if (WifiInfo.LINK_SPEED_UNKNOWN != wifiInfo.linkSpeed) {
                "${wifiInfo.linkSpeed}${WifiInfo.LINK_SPEED_UNITS}"
            } else {
                getString(R.string.ChargeProtection_Unknow)
            }
            val channelNumber = WifiNetworkUtil.frequencyToChannel(WifiNetworkUtil.getCurrentFrequency(requireContext()))
            val rssi = wifiInfo.rssi.toString()
            infoItems.add(InfoItem(R.string.Network_NetworkDetail_Technology, rssi))
            val channel = channelNumber.toString()
            infoItems.add(InfoItem(R.string.Network_NetworkDetail_Channel, channel))
            val strength = "${wifiInfo.rssi}dBm($level%)"
            infoItems.add(InfoItem(R.string.Network_NetworkDetail_SignalStrength, strength))
            infoItems.add(InfoItem(R.string.Network_NetworkDetail_Speed, speed))
            val macAddress = wifiInfo.bssid
            infoItems.add(InfoItem(R.string.Network_NetworkDetail_MACAddress, macAddress))
            // A missing gateway gives an empty value here, while a missing DNS server below shows
            // "-".
            val ipAddress = wifiAdmin?.getGatewayAddress() ?: ""
            infoItems.add(InfoItem(R.string.Network_NetworkDetail_IPAddress, ipAddress))
            val analyzing = getString(R.string.Home_Analyzing)
            infoItems.add(InfoItem(R.string.Network_NetworkDetail_PublicIP, analyzing))
            val dnsServer = wifiAdmin?.getDnsServer() ?: "-"
            infoItems.add(InfoItem(R.string.Network_NetworkDetail_DNS, dnsServer))
            // The interference level chooses both the row text and its colour.
            infoItems.add(interferenceInfo(WifiNetworkUtil.getInterferenceLevel(requireContext())))
        }
        // This runs even without a connection, so the list is then empty, or still holds rows from
        // an earlier call.
        adapter.setNewData(infoItems)

    }

    override fun setListeners() {

    }

    override fun showSpeed(speedSize: Long) {
        // The launch is tied to the fragment lifecycle, and the safe call on tv_max_speed skips
        // the update once the view is gone.
        lifecycleScope.launch {
            val unit = FileSizeUtils.getSizeUnit(speedSize)
            tv_max_speed?.text = FileSizeUtils.formatSize(speedSize, "%.2f") + unit + "/s"
        }
    }

    override fun updateSpeed(totalSize: Long) {

    }

    /**
     * Level 0 maps to low with colour b1 and 1 to middle with b2. Every other value, including
     * negatives, maps to high with b3.
     */
    fun interferenceInfo(level: Int): InfoItem {
        val color = when (level) {
            0 -> R.color.b1
            1 -> R.color.b2
            else -> R.color.b3
        }
        val interference = resources.getString(when (level) {
            0 -> R.string.Network_NetworkDetail_Interference_Low
            1 -> R.string.Network_NetworkDetail_Interference_Middle
            else -> R.string.Network_NetworkDetail_Interference_High
        })
        return InfoItem(R.string.Network_NetworkDetail_Interference, interference, color)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_detail
    }

    inner class WifiDetailAdapter: BaseQuickAdapter<InfoItem, BaseViewHolder>(R.layout.item_wifi_derail) {

        /**
         * title is a string resource id and color a colour resource id; both are resolved only
         * here, at bind time.
         */
        override fun convert(helper: BaseViewHolder?, item: InfoItem?) {
            if (null == item || null == helper) {
                return
            }
            helper.setText(R.id.tvInfoTitle, item.title)
            helper.setText(R.id.tvInfoContent, item.content)
            helper.setTextColor(R.id.tvInfoContent, ContextCompat.getColor(requireContext(), item.color))
        }
    }

    /**
     * color defaults to t2, so every row except interference uses that colour.
     */
    inner class InfoItem(var title: Int, var content: String, var color: Int = R.color.t2)

    override fun onLoadSuccess() {
        popCurrentStack()
    }

    override fun showDownload(download: Long) {
        // The raw reading goes under the bare SSID key, separate from the wifi_max_speed key that
        // holds the maximum.
        PrefsStore.getInstance().putLong(wifiAdmin?.ssid, download)
        updateStoredMaxSpeed()
    }

    override fun onProgress(upload: Long) {
    }
    
    override fun over() {
    }

    /**
     * Only raises the stored value: stored 500 with presenter maximum 800 writes 800, and stored
     * 800 with 500 writes nothing. Without a presenter the current value is 0, so nothing is
     * written, and a null wifiAdmin makes the key end in "null".
     */
    fun updateStoredMaxSpeed() {
        val storedMaxSpeed = PrefsStore.getInstance().getLong("wifi_max_speed${wifiAdmin?.ssid}", 0)
        val currentSpeed = presenter?.maxSpeed ?: 0L
        if (storedMaxSpeed < currentSpeed) {
            PrefsStore.getInstance().putLong("wifi_max_speed${wifiAdmin?.ssid}", currentSpeed)
        }
    }
}
