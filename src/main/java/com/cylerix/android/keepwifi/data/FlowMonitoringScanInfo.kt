/*
 * Holds an integer type plus a state that defaults to 0.
 */
package com.cylerix.android.keepwifi.data

data class FlowMonitoringScanInfo(
    var type: Int,
    var state: Int = 0
)
