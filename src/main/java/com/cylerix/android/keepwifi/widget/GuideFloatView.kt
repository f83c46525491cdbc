/*
 * Shows a small floating button at the right edge of the screen that opens or closes the
 * permission guide panel through PermissionGuideManager. Layout parameters are set once at
 * construction. The click handler is attached each time show() runs, after the base class has
 * shown the view. Child views are found through findCachedView, which keeps them in a lazily
 * created map.
 */
package com.cylerix.android.keepwifi.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.cylerix.android.keepwifi.R
import com.pelrivik.android.base.BaseFloatView
import com.pelrivik.android.base.utils.L
import app.common.base.AppContext as BaseApp
import app.util.ServiceUtils
import app.ui.ids.ViewIds
import permission.guide2.PermissionGuideManager
import app.util.AppUtils

/**
 * mode is read on every click, so changing it after show() changes how later clicks behave.
 */
class GuideFloatView(context: Context?, var mode: Int) : BaseFloatView(context) {

    init {
        initFloatLayoutParams()
    }
    private var viewCache: HashMap<Int, View?>? = null
    override fun show() {
        super.show()

        findCachedView(ViewIds.ivFloat)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ServiceUtils.isRapidCall()) {
                    return
                }
                L.debug("guideFloatView0001:" + this@GuideFloatView + ", mode:" + mode)
                // Only mode 0 reacts to taps; in any other mode a tap does nothing beyond the
                // rapid-call check.
                if (mode == 0) {
                    // A tap hides the panel if one is showing and opens one otherwise, so the
                    // button toggles the guide.
                    if (PermissionGuideManager.hasPermissionView()) {
                        PermissionGuideManager.hidePermissionView(true)
                    } else {
                        if (AppUtils.isXiaomi() && PermissionGuideManager.guideVisible) {
                            PermissionGuideManager.showXiaomiPermissionView(BaseApp.getInstance().application)
                        } else {
                            PermissionGuideManager.showPermissionView(BaseApp.getInstance().application)
                        }
                    }
                }
            }
        })
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.view_guide_float
    }

    /**
     * Empty, so the back key does not close this floating button.
     */
    override fun onBackKeyPressed() {
    }

    fun initFloatLayoutParams() {
        layoutParams?.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams?.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        layoutParams?.height = context.resources.getDimensionPixelOffset(R.dimen.height_guide_permission_float)
        layoutParams?.width = context.resources.getDimensionPixelOffset(R.dimen.width_guide_permission_float)
        // With CENTER_VERTICAL gravity, y is an offset from the vertical center, so -200 lifts the
        // button 200 px above center.
        layoutParams?.y = -200
    }

    // Looks up a child view by id and caches the result
    fun findCachedView(id: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        // A null result is stored too, but a stored null reads back as a miss, so an id that was
        // not found is searched again on the next call.
        var view = cache[id]
        if (view == null) {
            view = findViewById<View>(id)
            cache[id] = view
        }
        return view
    }

    companion object
}
