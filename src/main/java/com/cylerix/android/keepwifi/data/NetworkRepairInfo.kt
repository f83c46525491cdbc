/*
 * Pairs an integer type with a state field that defaults to 0.
 */
package com.cylerix.android.keepwifi.data

data class NetworkRepairInfo(
    var type: Int,
    var state: Int = 0
)
