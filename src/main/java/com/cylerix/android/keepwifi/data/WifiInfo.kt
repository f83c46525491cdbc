/*
 * Carries a network's SSID, capabilities text and signal level as an event bean.
 */
package com.cylerix.android.keepwifi.data

import com.pelrivik.android.base.BaseEventBean

data class WifiInfo(
    var ssid: String,
    var capabilities: String,
    var level: Int
): BaseEventBean()
