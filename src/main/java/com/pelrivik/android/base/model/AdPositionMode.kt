package com.pelrivik.android.base.model

import androidx.annotation.Keep

/**
 * 广告位相关bean
 */
@Keep data class AdPositionMode(var id:String? = null,
                                var config: HashMap<String,Int>? = null)//广告config
