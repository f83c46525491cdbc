package com.cylerix.android.keepwifi.data

/**
 * File Description: 切换到前台
 *
 */
data class BecameForeground(var ActivityName:String)
