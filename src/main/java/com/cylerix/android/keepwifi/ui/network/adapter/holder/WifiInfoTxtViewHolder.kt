/*
 * Binds a toggle row that reads "show more" with a down arrow when the item's type is 2, and shows
 * the collapse text with an up arrow for any other type.
 */
package com.cylerix.android.keepwifi.ui.network.adapter.holder

import android.content.Context
import android.widget.TextView

import app.util.EmptyUtils
import app.util.ServiceUtils
import app.ui.ids.ViewIds

import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.data.WifiInfo
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder

class WifiInfoTxtViewHolder constructor(context: Context?) : BaseHolder<WifiInfo?>(context) {
    override fun bind(item: WifiInfo?) {
        // A null or empty item leaves the recycled row's text and arrow as they were.
        if (item == null || EmptyUtils.isEmpty(item)) {
            return
        }
        val type = item.type
        val isShowMomre: Boolean = 2 == type

        findViewById<TextView>(ViewIds.tv_content).text = context.getString(if (isShowMomre) R.string.WiFiSafety_ShowMore else R.string.WiFiSafety_packup)
        // The arrow goes in the right-hand drawable slot, and the other three slots are cleared.
        findViewById<TextView>(ViewIds.tv_content).setCompoundDrawables(null, null,
                ServiceUtils.getCompatDrawable(context,
                        if (isShowMomre) R.drawable.ic_arrowdown else R.drawable.ic_arrowup),
                null)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_wifi_info_txt
    }

}
