/*
 * Extension helpers that detach listeners from animators before cancelling them, swallowing any
 * error, and that pause or resume a ValueAnimator only when it is in a state where that applies.
 */
package app.util.animator

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator

/**
 * 释放ValueAnimator
 */
fun ValueAnimator.releaseValueAnimator() {
    // Listeners are removed before cancel, so cancel fires no onAnimationCancel or onAnimationEnd
    // callbacks to them.
    try {
        removeAllListeners()
        removeAllUpdateListeners()
        cancel()
    } catch (e: Throwable) {
        // 忽略异常
    }
}

/**
 * 释放ObjectAnimator
 */
fun ObjectAnimator.releaseObjectAnimator() {
    try {
        removeAllListeners()
        removeAllUpdateListeners()
        cancel()
    } catch (e: Throwable) {
        // 忽略异常
    }
}

/**
 * 释放AnimatorSet
 */
fun AnimatorSet.releaseAnimatorSet() {
    try {
        removeAllListeners()
        cancel()
    } catch (e: Throwable) {
        // 忽略异常
    }
}

/**
 * 暂停ValueAnimator
 */
fun ValueAnimator.pauseAnimator() {
    if (isRunning || isStarted) {
        pause()
    }
}

/**
 * 恢复ValueAnimator
 */
fun ValueAnimator.resumeAnimator() {
    if (isPaused) {
        resume()
    }
}
