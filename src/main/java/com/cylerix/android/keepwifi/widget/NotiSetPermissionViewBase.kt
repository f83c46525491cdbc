package com.cylerix.android.keepwifi.widget

import android.view.View

/**
 * Passes a null context and mode 0, so the base sets the height from getLayoutHeight().
 */
abstract class NotiSetPermissionViewBase protected constructor() : PermissionViewBase(null, 0) {
    private var viewCache5: HashMap<Int, View?>? = null

    override fun findCachedView(i: Int): View? {
        var viewCache1 = viewCache5
        if (viewCache1 == null) {
            viewCache1 = HashMap()
            viewCache5 = viewCache1
        }
        var it = viewCache1[i]
        if (it == null) {
            it = findViewById<View>(i)
            viewCache1[i] = it
        }
        return it
    }

    /**
     * Passed to showGuideFloatView when the dismiss animation ends, instead of the default 0.
     */
    override fun getGuideFloatViewMode(): Int {
        return 4
    }

    abstract fun getNewPermissionView(): NotiSetPermissionViewBase
}
