/*
 * Shows details of the current Wi-Fi link in rows of text and opens WifiShareInfoActivity when the
 * connected-device row is tapped. On construction it inflates the layout and fills the device row
 * from NetworkRepairUtils.getDevices(). setWifiInfo later rewrites every row from the numbers it
 * is given, including that device count, and uses setInterferenceLevel for the interference row.
 */
package com.cylerix.android.keepwifi.ui.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.download.SpannableUtils
import app.download.WifiNetworkUtil
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.ui.network.wifi.WifiShareInfoActivity
import com.cylerix.android.keepwifi.util.NetworkRepairUtils

class WiFiInfoView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs),
    View.OnClickListener {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_wifi_info_view, this)
        val tv = findViewById<TextView>(R.id.tvWiFiConnectedDevice)
        tv.text =
            resources.getString(
                R.string.Network_WIFISafe_ConnectedDevice,
                NetworkRepairUtils.getDevices().size.toString()
            )
        tv.setOnClickListener(this)
    }

    /**
     * Only the device row registers this listener, and a tap on any other id falls through the
     * when and does nothing.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.tvWiFiConnectedDevice -> {
                context?.startActivity(Intent(context, WifiShareInfoActivity::class.java))
            }
        }
    }


    /**
     * @param level 0 低 1 中 2 高
     */
    fun setInterferenceLevel(level: Int) {
        // Any level other than 0 or 1, such as 3 or a negative value, is treated as high and uses
        // R.color.b3.
        val color = if (level == 0) {
            R.color.b1
        } else if (level == 1) {
            R.color.b2
        } else {
            R.color.b3
        }
        val value = if (level == 0) {
            resources.getString(R.string.Network_NetworkDetail_Interference_Low)
        } else if (level == 1) {
            resources.getString(R.string.Network_NetworkDetail_Interference_Middle)
        } else {
            resources.getString(R.string.Network_NetworkDetail_Interference_High)

        }
        val tv = findViewById<TextView>(R.id.tvWiFiInfo2)
        // The level word is highlighted in the chosen color inside the interference sentence.
        tv.text = SpannableUtils.createHighlightedText(
            R.string.Network_NetworkDetail_Interference1,
            value, color
        )
    }

    fun setWifiInfo(rssi: Int, linkSpeed: Int, frequency: Int, interferenceLevel: Int, deviceCount: Int) {
        // A link speed of -1 shows the unknown string; any other value, even 0, shows as e.g. "72
        // Mbps".
        val linkSpeedStr = if (-1 != linkSpeed) {
            "$linkSpeed Mbps"
        } else {
            context.getString(R.string.ChargeProtection_Unknow)
        }
        var tv = findViewById<TextView>(R.id.tvWiFiInfo1)
        tv.text = resources.getString(R.string.Network_NetworkDetail_SignalStrength1, "$rssi dBm")
        setInterferenceLevel(interferenceLevel)
        val channel = WifiNetworkUtil.frequencyToChannel(frequency)
        // The band comes from the frequency in MHz: 2437 gives 2G, 5180 or 4940 gives 5G, and 2484
        // or 5000 gives the unknown string.
        val fqStr = if (frequency in 2412..2472) {
            "2G"
        } else if (frequency !in 5035..5825 && frequency !in 4915..4980) {
            resources.getString(R.string.ChargeProtection_Unknow)
        } else {
            "5G"
        }
        val channelView = findViewById<TextView>(R.id.tvWiFiInfo3)
        // A channel value of 1 from frequencyToChannel is shown as a dash in place of a number.
        channelView.text = resources.getString(
            R.string.Network_NetworkDetail_Channel1,
            fqStr, if (1 == channel) "-" else channel
        )
        val speedView = findViewById<TextView>(R.id.tvWiFiInfo4)
        speedView.text = resources.getString(R.string.Network_NetworkDetail_Speed1, linkSpeedStr)

        // The deviceCount argument replaces the count that was set at construction.
        tv = findViewById<TextView>(R.id.tvWiFiConnectedDevice)
        tv.text =
            resources.getString(R.string.Network_WIFISafe_ConnectedDevice, deviceCount.toString())

    }

}
