/*
 * Draws a shield bitmap, rendered from a vector drawable, as copies that grow and fade out.
 * startPulse starts a PulseRunnable that adds a Ripple every speed milliseconds while running is
 * true. Each Ripple works out its size and alpha from the time since it was created, divided by
 * duration. onDraw removes expired ripples and redraws every 10 ms while any remain. rippleRect,
 * built in updateRect, gives each frame's center and aspect ratio, and maxRadius gives the final
 * width. setInitialSize has to run before the bitmap is created, because the bitmap takes its size
 * from those values.
 */
package com.cylerix.android.keepwifi.ui.network.wifi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.util.DeviceUtils
import app.common.UnitConverter
import com.cylerix.android.keepwifi.R
import kotlin.math.min

class ShieldRippleView : View {
    private val ripples: MutableList<Ripple> = ArrayList()
    private var shieldBitmap: Bitmap? = null

    private var initialWidth = 0f
    private var initialHeight = 0f
    private var duration = 3500L
    private var maxRadius = 0f
    private var maxRadiusRate = 1f
    private var maxRadiusFixed = false
    private var speed = 1000
    private var running = false

    private var lastPulseTime = 0L

    private var centerOffset = 0

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var rippleRect: Rect? = null

    private val pulseRunnable: Runnable = PulseRunnable()

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    override fun onDraw(canvas: Canvas) {
        val iterator = ripples.iterator()
        while (iterator.hasNext()) {
            val ripple = iterator.next()
            // A ripple expires once its age reaches duration. It is removed while iterating, so
            // the list shrinks during drawing.
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                paint.alpha = ripple.alpha
                shieldBitmap?.let {
                    canvas.drawBitmap(it, null, ripple.computeBounds(), paint)
                }
            } else {
                iterator.remove()
            }
        }
        // The 10 ms redraw loop stops when the list is empty, and the invalidate in addRipple
        // starts it again.
        if (ripples.size > 0) {
            postInvalidateDelayed(10)
        }
    }

    /**
     * The rect is rebuilt from the new size only when the max radius has not been fixed through
     * setMaxRadius.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!maxRadiusFixed) {
            updateRect()
        }
    }

    fun setCenterOffset(centerOffset: Int) {
        this.centerOffset = centerOffset
        updateRect()
    }

    fun setColor(color: Int) {
        paint.color = color
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setInitialSize(initialWidth: Float, initialHeight: Float) {
        this.initialWidth = initialWidth
        this.initialHeight = initialHeight
    }

    fun setMaxRadius(maxRadius: Float) {
        this.maxRadius = maxRadius
        maxRadiusFixed = true
    }

    fun setMaxRadiusRate(maxRadiusRate: Float) {
        this.maxRadiusRate = maxRadiusRate
    }

    fun setSpeed(speed: Int) {
        this.speed = speed
    }

    fun setStyle(style: Paint.Style?) {
        paint.style = style
    }

    fun setTint(color: Int) {
        // The shield bitmap is rebuilt only if one already exists. The color argument is a color
        // resource id and is resolved through ContextCompat.
        shieldBitmap?.run {
            shieldBitmap = createShieldBitmap(R.drawable.ic_wifi_security2, ContextCompat.getColor(context, color))
        }
    }

    fun init() {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = DeviceUtils.dpToPx(2f).toFloat()

        // The sizes are set before the bitmap is created, since Bitmap.createBitmap would reject a
        // zero width or height.
        setInitialSize(UnitConverter.dpToPx(140f).toFloat(), UnitConverter.dpToPx(162f).toFloat())

        shieldBitmap = createShieldBitmap(R.drawable.ic_wifi_security2, Color.WHITE)
    }

    /**
     * Throttles new ripples to one per speed milliseconds. With speed 1000 and the last pulse at
     * t=0, a call at t=600 returns early and a call at t=1000 adds a ripple.
     */
    private fun addRipple() {
        val now = System.currentTimeMillis()
        if (now - lastPulseTime < speed) {
            return
        }
        val ripple = Ripple()
        ripples.add(ripple)
        invalidate()
        lastPulseTime = now
    }

    fun updateRect() {
        val baseX = (width - initialWidth) / 2
        // centerOffset is in dp and moves the shield vertically after conversion to pixels.
        val baseY = (height - initialHeight) / 2 + UnitConverter.dpToPx(centerOffset.toFloat())

        rippleRect = Rect(baseX.toInt(), baseY.toInt(), (baseX + initialWidth).toInt(), (baseY + initialHeight).toInt())
        // Recomputes maxRadius from the view width on every call. For example, width 1080 with
        // rate 1 gives 1080.
        maxRadius = width * maxRadiusRate
    }

    fun startPulse() {
        if (!running) {
            running = true
            // The first ripple is added right away, and later ones come from the runnable
            // reposting itself.
            pulseRunnable.run()
        }
    }

    fun stopPulse() {
        // Ripples already on screen keep animating until they expire.
        running = false
    }

    fun reset() {
        running = false
        ripples.clear()
        invalidate()
    }

    fun createShieldBitmap(vectorDrawableId: Int, color: Int): Bitmap {
        val vectorDrawable = VectorDrawableCompat.create(resources, vectorDrawableId, null)
        val bitmap = Bitmap.createBitmap(initialWidth.toInt(), initialHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable?.bounds = Rect(0, 0, canvas.width, canvas.height)
        vectorDrawable?.draw(canvas)
        return bitmap
    }

    private inner class Ripple {
        var matrix: Matrix = Matrix()
        private val bounds = RectF()
        val startTime = System.currentTimeMillis()

        /**
         * Fades from 63 (255 × 0.25, truncated) to 0 at 1/1.4 of duration. With duration 3500, at
         * 1750 ms the progress is 0.7 and the alpha is 19.
         */
        val alpha: Int
            get() = ((1f - getProgress(false)) * (255 * 0.25f)).toInt()

        /**
         * Grows linearly from initialWidth to maxRadius. With 420 and 1080, halfway through it is
         * 750.
         */
        val radius: Float
            get() = initialWidth + (maxRadius - initialWidth) * getProgress(true)

        fun computeBounds(): RectF {
            val r = radius
            // The radius is used as the width, and the height keeps rippleRect's aspect ratio, so
            // the copy stays centered on rippleRect.
            val height = r * rippleRect!!.height() / rippleRect!!.width()
            val x = rippleRect!!.centerX() - r / 2f
            val y = rippleRect!!.centerY() - height / 2f
            // The same RectF is filled again on each frame instead of allocating a new one.
            bounds.set(x, y, x + r, y + height)
            return bounds
        }

        fun getProgress(linear: Boolean): Float {
            val originProgress = (System.currentTimeMillis() - startTime) * 1.0f / duration
            return if (!linear) {
                min((originProgress * 1.4f), 1.0f)
            } else originProgress
        }
    }

    private inner class PulseRunnable : Runnable {
        override fun run() {
            // When running is false the runnable does not repost itself, so the chain of pulses
            // ends.
            if (running) {
                addRipple()
                postDelayed(this, speed.toLong())
            }
        }
    }
}
