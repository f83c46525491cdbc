/*
 * Starts an endlessly repeating 1.2-second ValueAnimator that rewrites a TextView with one to four
 * dots, and returns it so the caller can cancel it.
 */
package app.download

import android.animation.ValueAnimator
import android.widget.TextView

fun startDotsAnimation(textView: TextView?): ValueAnimator {
    val animator = ValueAnimator.ofInt(1, 4)

    animator.addUpdateListener { animation ->
        val dotsCount = animation.animatedValue as Int
        val dots = StringBuilder()
        for (i in 0 until dotsCount) {
            dots.append(".")
        }
        // A null view is allowed; the animator still runs and only the text update is skipped.
        textView?.text = dots
    }

    animator.duration = 1200
    animator.repeatCount = ValueAnimator.INFINITE
    animator.start()

    return animator
}
