package com.cylerix.android.keepwifi.widget

import android.view.View

/**
 * Passes a null context and mode 0, so the base sets the height from getLayoutHeight().
 */
abstract class NotiSetPermissionViewBase protected constructor() : PermissionViewBase(null, 0) {
    private var viewCache5: HashMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
        var cache = viewCache5
        if (cache == null) {
            cache = HashMap()
            viewCache5 = cache
        }
        var view = cache[id]
        if (view == null) {
            view = findViewById<View>(id)
            cache[id] = view
        }
        return view
    }

    /**
     * Passed to showGuideFloatView when the dismiss animation ends, instead of the default 0.
     */
    override fun getGuideFloatViewMode(): Int {
        return 4
    }

    abstract fun getNewPermissionView(): NotiSetPermissionViewBase
}
