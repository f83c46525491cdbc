/*
 * Runs an endless sideways sweep of a line image across an app icon, with a label for the item
 * being scanned. startScan and startAnimation post to the circle image, so the icon's width is
 * read after layout. They then build an ObjectAnimator on translationX that moves out by that
 * width and back. The sweep's period comes from sweepDuration at the moment it starts, and
 * detaching cancels it.
 */
package com.cylerix.android.keepwifi.ui.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cylerix.android.keepwifi.R
import com.pelrivik.android.base.utils.L
import java.util.Locale

class NetManagerScanView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Length in milliseconds of one out-and-back sweep; set it before startAnimation, because a
     * running sweep keeps the duration it began with.
     */
    var sweepDuration: Long
    private var animator: ObjectAnimator? = null

    init {
        inflateLayout()
        sweepDuration = 1500
    }

    private fun inflateLayout() {
        runCatching {
            LinearLayout.inflate(context, R.layout.layout_net_manager_scan, this)
        }.onFailure { it.printStackTrace() }
    }

    private fun Context.isRtl(): Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    fun startScan() {
        startAnimation()
    }

    fun startAnimation() {
        findViewById<ImageView>(R.id.imgCircle)?.post {
            // The icon's width sets how far the line travels, and the distance is negated for
            // right-to-left locales, so a 120 px icon gives 120 or -120.
            var moveDistance = if (context.isRtl()) {
                (-(findViewById<ImageView>(R.id.imgIcon)?.width?.toFloat() ?: -300f))
            } else {
                (findViewById<ImageView>(R.id.imgIcon)?.width?.toFloat() ?: 300f)
            }
            L.log("moveDistance:" + moveDistance + "   abs(moveDistance):" + Math.abs(moveDistance))
            // A sweep from an earlier call is stopped before the new one replaces it.
            animator?.cancel()
            animator = if (context.isRtl()) {
                // The keyframes 0, distance, 0 bring each cycle back to its starting point, so the
                // infinite repeats join without a jump.
                ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.imgLine),
                    "translationX",
                    0F, moveDistance, 0F
                )
            } else {
                ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.imgLine),
                    "translationX",
                    0F, moveDistance, 0F
                )
            }
            // A linear interpolator keeps the line moving at one speed along the whole path.
            animator?.interpolator = LinearInterpolator()
            animator?.repeatCount = Animation.INFINITE
            animator?.duration = sweepDuration
            animator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The endless sweep ends with the view.
        animator?.cancel()
    }

    fun setAppIcon(res: Int) {
        findViewById<ImageView>(R.id.imgIcon)?.setImageResource(res)
    }

    fun setScanning(scanning: String) {
        findViewById<TextView>(R.id.txvScanName)?.text = scanning
    }
}
