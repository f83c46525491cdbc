/*
 * Cancels the timer and purges its task queue, ignoring any thrown error.
 */
package app.util.animator

import java.util.Timer

/**
 * 释放Timer
 */
fun Timer.releaseTimer() {
    try {
        cancel()
        purge()
    } catch (e: Throwable) {
        // 忽略异常
    }
}
