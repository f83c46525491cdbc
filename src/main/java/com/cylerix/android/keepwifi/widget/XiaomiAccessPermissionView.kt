/*
 * Xiaomi variant of the permission panel that plays a timed demo once shown. After 2 s it swaps
 * the first section for the third and sets the tip text, and 1 s after that it turns the switch
 * image on. Both steps are posted with Handler() on the calling thread's looper and null-check
 * each view, so ids absent from the layout are skipped.
 */
package com.cylerix.android.keepwifi.widget

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepwifi.R
import app.util.ServiceUtils
import app.ui.ids.ViewIds
import permission.guide2.PermissionGuideManager

class XiaomiAccessPermissionView(context: Context?, mode: Int) : PermissionView(context, mode) {
    var mContext: Context? = context

    override fun show() {
        super.show()
        Handler().postDelayed({
            findCachedView(ViewIds.first_ll)?.visibility = View.GONE
            findCachedView(ViewIds.third_ll)?.visibility = View.VISIBLE
            mContext?.apply {
                (findCachedView(ViewIds.tvaccessTip) as TextView?)?.text = mContext!!.resources.getString(R.string.PhoneBoost_PermissionSystem_Content)
            }
            Handler().postDelayed({
                mContext?.apply {
                    (findCachedView(ViewIds.access_switch) as ImageView?)?.setImageResource(R.drawable.switch_on)
                }

            }, 1000)
        }, 2000)
        // Replaces the listener set by PermissionView.show; both listeners call the overridden
        // showNextGuide.
        findCachedView(ViewIds.ivClosePermission)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ServiceUtils.isRapidCall()) {
                    return
                }
                showNextGuide()
            }
        })
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.view_permission_access_guide
    }

    override fun showNextGuide() {
        // Unlike the parent, the new view is dismissed at once and never shown, so this path plays
        // no dismiss animation before the current panel is hidden.
        val nextPermissionView = XiaomiAccessPermissionView(context, 1)
        nextPermissionView.dismiss()
        PermissionGuideManager.hidePermissionView(true)
    }

    override fun getLayoutHeight(): Int {
        // There is no fallback here, unlike PermissionView, so a missing dimension resource
        // throws.
        return context.resources.getDimensionPixelOffset(R.dimen.height_guide_permission)
    }
}
