/*
 * Provides a vertical, non-reversed linear layout manager whose smooth scrolls end with the target
 * item's top aligned to the list's top. smoothScrollToPosition creates a new CommonSmoothScroller
 * on each call. That scroller gets its direction from the enclosing manager.
 */
package com.cylerix.android.keepwifi.ui.view.recylerview

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CommonLinearManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {

    companion object {}

    // 默认平滑滑动为顶部对齐
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller = CommonSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    /**
     * 使item顶部对齐
     */
    inner class CommonSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }

        /**
         * Delegating to the outer manager gives the scroller its direction toward the target: for
         * example (0, 1) when the target lies below the first attached child, and (0, -1) when it
         * lies above.
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@CommonLinearManager
                    .computeScrollVectorForPosition(targetPosition)
        }
    }
}
