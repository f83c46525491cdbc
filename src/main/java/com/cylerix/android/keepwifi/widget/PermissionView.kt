/*
 * Standard permission guide panel whose close button, once shown, hands over to the next guide
 * step.
 */
package com.cylerix.android.keepwifi.widget

import android.content.Context
import android.view.View
import com.cylerix.android.keepwifi.R
import app.common.DensityUtils
import app.util.ServiceUtils
import app.ui.ids.ViewIds
import permission.guide2.PermissionGuideManager
import app.util.AppUtils

open class PermissionView(context: Context?, mode: Int) : PermissionViewBase(context, mode) {
    override fun show() {
        super.show()

        findCachedView(ViewIds.ivClosePermission)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ServiceUtils.isRapidCall()) {
                    return
                }
                showNextGuide()
            }
        })
    }

    open fun showNextGuide() {
        // Mode 1 gives the new panel the full screen height instead of getLayoutHeight().
        val nextPermissionView = PermissionView(context, 1)
        // When floating views may be shown, the new panel is registered with
        // PermissionGuideManager, and its dismiss animation shows it and later opens the guide
        // float view; otherwise it is dismissed without being shown.
        if (AppUtils.canShowFloatView()) {
            PermissionGuideManager.permissionViewBase = nextPermissionView
            nextPermissionView?.playDismissAnimation()
        } else {
            nextPermissionView.dismiss()
        }

        // The current panel is hidden in both cases, while any new panel animates on its own.
        PermissionGuideManager.hidePermissionView(true)
    }

    override fun getLayoutHeight(): Int {
        return try {
            context.resources.getDimensionPixelOffset(R.dimen.height_guide_permission)
        } catch (e: Exception) {
            // Falls back to 230 dp when the dimension resource cannot be read.
            DensityUtils.dpToPx(230f)
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.view_permission_guide
    }
}
