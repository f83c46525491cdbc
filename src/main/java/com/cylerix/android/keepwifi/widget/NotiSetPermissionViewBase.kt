/*
 * Permission panel base built with no context and mode 0; its guide float mode is 4.
 */
package com.cylerix.android.keepwifi.widget

abstract class NotiSetPermissionViewBase protected constructor() : PermissionViewBase(null, 0) {
    override fun getGuideFloatViewMode(): Int {
        return 4
    }

    abstract fun getNewPermissionView(): NotiSetPermissionViewBase
}
