package com.cylerix.android.keepwifi.data

import com.github.mikephil.charting.data.BarEntry

/**
 * File Description: 流量图表 数据
 *
 */
data class FlowBarChartData(
    val barDataList: List<BarEntry>,
    val SIZE_UNIT: String,
    val axisMaximum : Float,
    val mobileDataList: java.util.ArrayList<Long>,
    val wifiDataList: java.util.ArrayList<Long>,
    var X_UNIT: String = "")
