/*
 * Flags a click that comes within 500 ms of the last accepted click; only accepted clicks move the
 * shared timestamp forward.
 */
package app.util

/**
 * 点击限流
 */
//防止快速点击
private var lastClickTime: Long = 0

/**
 * 是否是连续点击
 */
val isDoubleClick: Boolean
    get() {
        val time = System.currentTimeMillis()
        val passTime = time - lastClickTime
        if (passTime > 0 && passTime < 500) return true
        lastClickTime = time
        return false
    }
