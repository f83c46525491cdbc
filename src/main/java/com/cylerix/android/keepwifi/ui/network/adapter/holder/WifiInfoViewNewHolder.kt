/*
 * Fills the item_wifi_info_new row for one network using the same rules as WifiInfoViewHolder. The
 * level picks a five-step signal icon, type 4 swaps in the free icons and hides the lock, and the
 * status line and tint come from WifiAdmin. WifiAdmin reports the current SSID and whether the
 * item's SSID is configured, with the configured case taking precedence.
 */
package com.cylerix.android.keepwifi.ui.network.adapter.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import app.util.EmptyUtils
import app.ui.ids.ViewIds

import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.data.WifiInfo
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder

class WifiInfoViewNewHolder constructor(context: Context?) : BaseHolder<WifiInfo?>(context) {
    override fun bind(item: WifiInfo?) {
        if (item == null || EmptyUtils.isEmpty(item)) {
            return
        }
        val type: Int = item.type
        // Only type 4 counts as an open network; every other type is shown as needing a password.
        val isfreeNet = 4 == type
        val level = item.level
        // Checked top-down with strict lower bounds: -45 gives icon 5, -65 gives 3, -80 gives 2,
        // and anything at or below -90 gives 1.
        val resLevelId = when {
            level > -50 -> {
                if (isfreeNet) {
                    R.drawable.wifi_free_5
                } else {
                    R.drawable.wifi_5
                }

            }
            level > -65 && level <= -50 -> {
                if (isfreeNet) {
                    R.drawable.wifi_free_4
                } else {
                    R.drawable.wifi_4
                }
            }
            level > -75 && level <= -65 -> {
                if (isfreeNet) {
                    R.drawable.wifi_free_3
                } else {
                    R.drawable.wifi_3
                }
            }
            level > -90 && level <= -75 -> {
                if (isfreeNet) {
                    R.drawable.wifi_free_2
                } else {
                    R.drawable.wifi_2
                }
            }
            else -> {
                if (isfreeNet) {
                    R.drawable.wifi_free_1
                } else {
                    R.drawable.wifi_1
                }
            }
        }

        findViewById<AppCompatImageView>(ViewIds.iv_pic).setImageResource(resLevelId)

        findViewById<ImageView>(ViewIds.iv_lock).visibility = if (isfreeNet) View.GONE else View.VISIBLE
        val currentSsid = WifiAdmin(context).ssid
        // Connected means the current SSID is non-empty and equal to the item's SSID; this only
        // matters when the network is not configured.
        val isConnectWifi = EmptyUtils.isNotEmpty(currentSsid) && currentSsid == item.ssid
        findViewById<TextView>(ViewIds.tv_apk_name).text = item.ssid
        // The configured branch shows the recommend text with the disconnect tint, whatever the
        // connection state is.
        if (WifiAdmin(context).isConfigured(item.ssid)) {
            findViewById<TextView>(ViewIds.tv_apk_size).setText(R.string.WiFiSafety_recommendwifi)
            findViewById<AppCompatImageView>(ViewIds.iv_pic).setColorFilter(ContextCompat.getColor(context, R.color.wifi_disconnect))
        } else {
            findViewById<TextView>(ViewIds.tv_apk_size).text = if (isConnectWifi) {
                findViewById<AppCompatImageView>(ViewIds.iv_pic).setColorFilter(ContextCompat.getColor(context, R.color.c5))

                context.getString(R.string.connected)
            } else {
                // The tint is reset here as well, so a reused row does not keep the connected
                // colour.
                findViewById<AppCompatImageView>(ViewIds.iv_pic).setColorFilter(ContextCompat.getColor(context, R.color.wifi_disconnect))

                context.getString(if (isfreeNet) R.string.WiFiSafety_nopwdlogin else R.string.WiFiSafety_NeedPassword)

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_wifi_info_new
    }

}
