/*
 * Binds one network row: a signal icon picked from the item's level, a lock shown unless the type
 * is 4, the SSID as title, and a status line with a matching icon tint. The status comes from
 * WifiAdmin, which is asked for the current SSID and whether the item's SSID is configured. The
 * configured check is made first and overrides the connected check.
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

class WifiInfoViewHolder constructor(context: Context?) : BaseHolder<WifiInfo?>(context) {
    override fun bind(item: WifiInfo?) {
        if (item == null || EmptyUtils.isEmpty(item)) {
            return
        }
        val type: Int = item.type
        // Type 4 marks an open network: it selects the wifi_free_* icons, hides the lock and shows
        // the no-password text.
        val isfreeNet = 4 == type
        val level = item.level
        // Branches are tried in order with strict lower bounds, so a boundary value falls to the
        // weaker icon: -50 gives level 4, -60 gives 4, -75 gives 2, and -90 or lower gives 1.
        val resId = when {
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

        findViewById<AppCompatImageView>(ViewIds.iv_pic).setImageResource(resId)
        findViewById<ImageView>(ViewIds.iv_lock).visibility = if (isfreeNet) View.GONE else View.VISIBLE
        val currentSsid = WifiAdmin(context).ssid
        // A current SSID that EmptyUtils reports as empty never counts as connected, even against
        // an item with an empty SSID.
        val isConnectWifi = EmptyUtils.isNotEmpty(currentSsid) && currentSsid == item.ssid
        findViewById<TextView>(ViewIds.tv_apk_name).text = item.ssid
        // A configured network shows the recommend text with the disconnect tint, even when it is
        // the one currently connected.
        if (WifiAdmin(context).isConfigured(item.ssid)) {
            findViewById<TextView>(ViewIds.tv_apk_size).setText(R.string.WiFiSafety_recommendwifi)
            findViewById<AppCompatImageView>(ViewIds.iv_pic).setColorFilter(ContextCompat.getColor(context, R.color.wifi_disconnect))
        } else {
            findViewById<TextView>(ViewIds.tv_apk_size).text = if (isConnectWifi) {
                // Every branch sets a tint, because a recycled row would otherwise keep the colour
                // from the item it showed before.
                findViewById<AppCompatImageView>(ViewIds.iv_pic).setColorFilter(ContextCompat.getColor(context, R.color.c5))

                context.getString(R.string.connected)
            } else {
                findViewById<AppCompatImageView>(ViewIds.iv_pic).setColorFilter(ContextCompat.getColor(context, R.color.wifi_disconnect))

                context.getString(if (isfreeNet) R.string.WiFiSafety_nopwdlogin else R.string.WiFiSafety_NeedPassword)

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_wifi_info
    }

}
