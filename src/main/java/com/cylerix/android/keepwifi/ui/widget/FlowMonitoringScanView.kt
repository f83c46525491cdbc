/*
 * Shows a scan percentage as text with one decimal place, moving it in ValueAnimator legs beside a
 * Lottie animation from the inflated layout. The field percent keeps the last value drawn, so each
 * animatePercent call starts from where the text stands. Every call cancels the running leg before
 * building a new one, and a first leg starts the second from its end listener. showFullPercent
 * stops any leg and sets the text to 100.0, and detaching stops the Lottie animation.
 */
package com.cylerix.android.keepwifi.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepwifi.R

class FlowMonitoringScanView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * The leg now running, either the short first leg or the longer second one; it is reassigned
     * on each leg, so cancel reaches whichever one is live.
     */
    private var animator: ValueAnimator? = null

    /**
     * Written only by the update listeners, so showFullPercent leaves it at the last animated
     * value, and a later call animates from there rather than from 100.
     */
    private var percent: Float = 0f

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        // An inflation failure is printed and swallowed, which leaves the view with no children.
        runCatching {
            LinearLayout.inflate(context, R.layout.layout_flow_monitoring_scan, this)
        }.onFailure { it.printStackTrace() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val animationView = findViewById<LottieAnimationView>(R.id.lav_animation)
        animationView.cancelAnimation()
    }

    fun showFullPercent() {
        animator?.cancel()
        // Only the text changes here, with no animation.
        findViewById<TextView>(R.id.tv_percent).text = "100.0"
    }

    /**
     * Animates the shown percent to [midPercent] first (if it differs from the current one),
     * then on to [endPercent].
     */
    fun animatePercent(
        midPercent: Float,
        endPercent: Float
    ) {
        animator?.cancel()
        if (percent != midPercent) {
            // Example: percent 40, midPercent 45, endPercent 60 gives 40→45 over 300 ms, then
            // 45→60 over 1000 ms.
            animator = ValueAnimator.ofFloat(percent, midPercent).also {
                it.duration = 300
                it.addUpdateListener {
                    percent = it.animatedValue as Float
                    // String.format uses the default locale, so 45.26 shows as 45.3, with the
                    // decimal separator set by that locale.
                    findViewById<TextView>(R.id.tv_percent).text = String.format("%.1f", it.animatedValue as Float)
                }
                it.addListener(object : Animator.AnimatorListener {
                    // A cancelled first leg (a new call, or showFullPercent) starts no second one.
                    private var cancelled = false

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        cancelled = true
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // When midPercent equals endPercent the run stops after the first leg,
                        // e.g. percent 40 with (45, 45) animates 40→45 and then ends.
                        if (!cancelled && midPercent != endPercent) {
                            animator = ValueAnimator.ofFloat(midPercent, endPercent).also {
                                it.duration = 1000
                                it.addUpdateListener {
                                    percent = it.animatedValue as Float
                                    findViewById<TextView>(R.id.tv_percent).text =
                                        String.format("%.1f", it.animatedValue as Float)
                                }
                            }
                            animator?.start()
                        }
                    }
                })
            }
        } else {
            // When the text already shows midPercent the first leg is skipped, e.g. percent 45
            // with (45, 60) runs straight 45→60 over 1000 ms.
            animator = ValueAnimator.ofFloat(midPercent, endPercent).also {
                it.duration = 1000
                it.addUpdateListener {
                    percent = it.animatedValue as Float
                    findViewById<TextView>(R.id.tv_percent).text = String.format("%.1f", it.animatedValue as Float)
                }
            }
            animator?.start()
        }
        animator?.start()
    }
}
