/*
 * Shows an empty-state panel by inflating a layout into this RelativeLayout and putting a top
 * drawable and text on its content TextView. The constructor runs initView, which inflates first
 * and then reads the pic and txt XML attributes. It applies them only when both are present. Every
 * setter reaches its child views through findCachedView, which lazily builds an id-to-view map so
 * repeated lookups skip findViewById. Because inflation happens during construction, the setters
 * can be called in any order afterwards.
 */
package com.android.pelrivik.baseui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.base.DrawableRes
import app.ui.ids.ViewIds
import app.ui.base.LayoutRes
import app.common.base.StringRes
import app.ui.base.StyleableRes
import app.util.ServiceUtils
import androidx.core.content.ContextCompat
import java.util.HashMap

class EmptyView @JvmOverloads constructor(context: Context?, private val attributes: AttributeSet? = null) : RelativeLayout(context, attributes) {
    /**
     * Stays null until the first findCachedView call and then maps view ids to the views found for
     * them.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Stays null unless the pic attribute appears in XML, and likewise for txtResId with txt; both
     * are read only inside initView.
     */
    var picResId: Int? = null
    var txtResId: Int? = null

    init {
        initView()
    }

    /**
     * Inflation must come before the attribute loop, because setPicAndTxt looks up tv_content,
     * which exists only after the layout has been inflated.
     */
    fun initView() {

        LayoutInflater.from(context).inflate(LayoutRes.view_empty, this)

        val obtainStyledAttributes = context.obtainStyledAttributes(attributes, StyleableRes.EmptyView)
        obtainStyledAttributes?.let {
            val indexCount = obtainStyledAttributes.indexCount
            for (index in 0 until indexCount) {
                val attr = obtainStyledAttributes.getIndex(index)
                when (attr) {
                    // The default is used only when the attribute is present but does not resolve
                    // to a resource id. If the attribute is absent, this branch never runs and the
                    // field stays null.
                    StyleableRes.EmptyView_pic ->
                        picResId = obtainStyledAttributes.getResourceId(attr, DrawableRes.blankpage_3)
                    StyleableRes.EmptyView_txt ->
                        txtResId = obtainStyledAttributes.getResourceId(attr, StringRes.DataMonitoring_NoneContent)
                }
            }
            // Both ids are required: a layout that sets only pic or only txt gets neither applied
            // here.
            picResId?.let { picRes ->
                txtResId?.let { txtRes ->
                    setPicAndTxt(picRes, txtRes)
                }
            }

        }

    }

    /**
     * 设置背景颜色
     */
    fun setBgColor(colorRes: Int) {
        // colorRes is a color resource id, not a color value, so it is resolved through
        // ContextCompat.getColor first.
        findCachedView(ViewIds.rly_container)?.let {
            it.setBackgroundColor(ContextCompat.getColor(context, colorRes))
        }
    }

    /**
     * 设置图片
     */
    fun setPic(picRes: Int?) {
        // A null picRes leaves the current drawable untouched.
        picRes?.let { pic ->
            (findCachedView(ViewIds.tv_content) as TextView?)?.let {
                // The drawable goes in the top slot, so the image sits above the text.
                // setCompoundDrawables draws it with whatever bounds the drawable already has.
                it.setCompoundDrawables(null, ServiceUtils.getCompatDrawable(
                    context,
                    pic
                ), null, null)
            }
        }
    }

    /**
     * 设置图片和文字
     */
    fun setPicAndTxt(picRes: Int?, txtRes: Int?) {
        // Text and picture are applied independently, so passing null for either keeps that part
        // as it is.
        txtRes?.let { txt ->
            (findCachedView(ViewIds.tv_content) as TextView?)?.let {
                it.setText(txt)
            }
        }
        picRes?.let { pic ->
            (findCachedView(ViewIds.tv_content) as TextView?)?.let {
                it.setCompoundDrawables(null, ServiceUtils.getCompatDrawable(
                    context,
                    pic
                ), null, null)
            }
        }
    }

    /**
     * 空位与文字之间的距离
     */
    fun setSpace(space: Int) {
        (findCachedView(ViewIds.tv_content) as TextView?)?.let {
            // The value is in pixels and sets the gap between the top drawable and the text.
            it.setCompoundDrawablePadding(space)
        }
    }

    /**
     * 文字内容设置
     */
    fun setTxt(textRes: Int, colorRes: Int, size: Float = 14f) {
        (findCachedView(ViewIds.tv_content) as TextView?)?.let {
            it.setText(textRes)
        }
        (findCachedView(ViewIds.tv_content) as TextView?)?.let {
            it.setTextColor(ContextCompat.getColor(context, colorRes))
        }
        (findCachedView(ViewIds.tv_content) as TextView?)?.let {
            // TextView.setTextSize(float) reads the value as scaled pixels (sp), so the default
            // draws 14sp text.
            it.setTextSize(size)
        }
    }

    /**
     * When findViewById returns null, that null is stored, but it reads back as a miss, so the
     * lookup is retried on every later call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v: View? = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }

        return v
    }
}
