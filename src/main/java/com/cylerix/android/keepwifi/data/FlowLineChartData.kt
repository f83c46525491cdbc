package com.cylerix.android.keepwifi.data

import com.github.mikephil.charting.data.Entry

/**
 * File Description: 流量图表 数据
 *
 */
data class FlowLineChartData(
    val barDataList: List<Entry>,
    val SIZE_UNIT: String,
    val axisMaximum : Float,
    var X_UNIT: String = "")
