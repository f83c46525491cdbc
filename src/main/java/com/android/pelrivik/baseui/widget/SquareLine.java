/*
 * Animates a horizontal bar that slides across the middle of the view and wraps around. The first
 * onDraw calls startLoop, which runs a linear 0-to-1 animator over duration ms and reposts itself
 * after each run, so the animation repeats. onDraw reads the animated value into progress and
 * keeps invalidating while the animator runs.
 */
package com.android.pelrivik.baseui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 直线循环动画
 */
public class SquareLine extends View {
    public Paint paint;
    public int duration = 1500;
    public ValueAnimator animator;
    public ValueAnimator loopAnimator;
    public boolean started = false;
    public float progress = 0;

    public SquareLine(Context context) {
        super(context);
        initPaint();
    }

    public SquareLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private ValueAnimator getValueAnimator() {
        // Assigns loopAnimator as well as returning it. The caller keeps it in animator and reuses
        // it, so duration changes made after the first loop do not reach it.
        loopAnimator = ValueAnimator.ofFloat(0, 1);
        loopAnimator.setDuration(duration);
        loopAnimator.setInterpolator(new LinearInterpolator());
        loopAnimator.start();
        invalidate();
        return loopAnimator;
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#E6ffffff"));
        paint.setStrokeWidth(10);
    }

    public final void startLoop() {
        if (animator == null) {
            animator = getValueAnimator();
        } else {
            animator.start();
        }

        invalidate();
        // Each run schedules the next restart after the animator's duration; the started flag in
        // onDraw makes sure onDraw begins this chain only once.
        postDelayed(() -> {
            startLoop();
            invalidate();
        }, animator.getDuration());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            startLoop();
            started = true;
        }
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        int mWidth = w / 9;
        // When the animator is stopped, progress keeps its last value, so the bar holds its
        // position until the restart.
        if (animator.isRunning()) {
            progress = (float) animator.getAnimatedValue();
        }

        // Two copies one view-width apart make the wrap seamless. With width 900, segment 100 and
        // progress 0.5, they span 450 to 850 and -450 to -50, each four segments long at half
        // height.
        canvas.drawLines(
                new float[] {
                        getLineOffset(progress, mWidth), h / 2, getLineOffset(progress, mWidth) + 4 * mWidth, h / 2
                },
                paint);
        canvas.drawLines(new float[] {
                getLineOffset(progress, mWidth) - w, h / 2,
                getLineOffset(progress, mWidth) + 4 * mWidth - w, h / 2
        }, paint);

        if (animator.isRunning()) {
            invalidate();
        }
    }

    public void setSquareColor(int color) {
        // A fresh Paint replaces the old one, so the stroke width of 10 has to be set again.
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(10);
    }

    public final float getLineOffset(float progress, int segmentWidth) {
        return getMeasuredWidth() * 1.0f * progress;
    }
}
