package com.cylerix.android.keepwifi.data

/**
 * File Description: 流量总量数据
 *
 */
// 分别存 mobile 和 wifi，以及总和在SumList中
data class FlowInfo (val wifi: Long, val mobile: Long, val mobileList: ArrayList<FlowApp2Info>, val wifiList: ArrayList<FlowApp2Info>, var sumList: ArrayList<FlowApp2Info>? = null)
