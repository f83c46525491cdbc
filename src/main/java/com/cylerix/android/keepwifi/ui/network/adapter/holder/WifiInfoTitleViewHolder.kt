/*
 * Binds a section header row, showing the free-WiFi title when the item's type is 0 and the
 * nearby-WiFi title for any other type.
 */
package com.cylerix.android.keepwifi.ui.network.adapter.holder

import android.content.Context
import android.widget.TextView

import app.util.EmptyUtils
import app.ui.ids.ViewIds

import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.data.WifiInfo
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder

class WifiInfoTitleViewHolder constructor(context: Context?) : BaseHolder<WifiInfo?>(context) {
    override fun bind(item: WifiInfo?) {
        // A null or empty item returns early, so a recycled row keeps its previous text.
        if (item == null || EmptyUtils.isEmpty(item)) {
            return
        }

        findViewById<TextView>(ViewIds.tv_content).text = context.getString(if (item.type == 0) R.string.WiFiSafety_FreeWiFi else R.string.WiFiSafety_NearWiFi)

    }

    override fun getLayoutId(): Int {
        return R.layout.item_wifi_info_title
    }

}
