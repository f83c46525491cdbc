package com.cylerix.android.keepwifi.data

import android.graphics.drawable.Drawable

import com.pelrivik.android.base.BaseEventBean

/**
 * File Description: 流量使用APP
 *
 */
data class FlowAppInfo(var name:String, var icon: Drawable?, var dayOrMonth:String):BaseEventBean()
