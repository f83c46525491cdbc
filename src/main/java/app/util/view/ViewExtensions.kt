/*
 * Shorthands that set a view's visibility to GONE, INVISIBLE or VISIBLE.
 */
package app.util.view

import android.view.View

/**
 * 视图相关扩展函数
 */

/**
 * 设置视图为GONE状态
 */
fun View.setGone() {
    visibility = View.GONE
}

/**
 * 设置视图为INVISIBLE状态
 */
fun View.setInvisible() {
    visibility = View.INVISIBLE
}

/**
 * 设置视图为VISIBLE状态
 */
fun View.setVisible() {
    visibility = View.VISIBLE
}
