/*
 * Draws a 270° speed gauge: a background ring, a highlighted arc whose sweep maps the current
 * speed onto six piecewise-linear bands, a rotated pointer image, and an outline bitmap clipped to
 * the highlighted arc. setTargetSpeed feeds a one-second linear ValueAnimator, which updates
 * currentSpeed and invalidates the view. dispatchDraw turns currentSpeed into degrees on every
 * frame. Targets that arrive mid-animation overwrite pendingTarget, so only the latest one is
 * played next. releaseResources stops the animation and recycles the bitmaps, after which the
 * clipped outline is skipped.
 */
package com.cylerix.android.keepwifi.ui.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cylerix.android.keepwifi.R;

import app.common.DensityUtils;
import app.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFI网速动画View
 */
public class WifiSpeedAniView extends FrameLayout {
    public Paint ringPaint;
    public Paint highlightPaint;
    /**
     * Radius of the arc path: half the inner drawable's width plus half the stroke width, so the
     * 14dp stroke runs from the inner image's edge outward.
     */
    public int innerRadius;
    /**
     * Built lazily on the first draw from the measured size, then reused on every frame.
     */
    public RectF arcBounds;

    public ImageView innerImageView;
    public ImageView outlineImageView;
    public ImageView pointerImageView;

    public Paint maskPaint;
    public Paint eraserPaint;
    public Bitmap maskBitmap;
    public Bitmap outlineBitmap;
    /**
     * The same circle as arcBounds, but centered in the outline bitmap's own coordinates instead
     * of the view's.
     */
    public RectF maskBounds;

    public View pointerView;
    public ValueAnimator animator;
    /**
     * -1 means nothing is queued; any other value becomes the next animTo and is already capped at
     * 20 * 1024 * 1024.
     */
    public long pendingTarget = -1;
    /**
     * animFrom and animTo are the endpoints of the running animation. currentSpeed is interpolated
     * between them and is the value dispatchDraw reads.
     */
    public long animFrom;
    public long animTo;
    /**
     * Read in onAnimationEnd to stop chaining animations once the view is off the window.
     */
    public boolean attached;
    public long currentSpeed;

    public List<SpeedLevel> speedLevels = new ArrayList<>();
    /**
     * Degrees per band: 270 / 6 = 45.
     */
    public float stepAngle;

    public WifiSpeedAniView(Context context) {
        this(context, null);
    }

    public WifiSpeedAniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attached = false;
        // Band upper limits: 1, 2, 3, 5, 10 and 20 times 1024 * 1024. Each band spans (previous
        // limit, own limit] and gets 45°, so the scale is linear inside a band but not across
        // bands.
        speedLevels.add(new SpeedLevel(0f, 1024 * 1024));
        speedLevels.add(new SpeedLevel(0f, 2 * 1024 * 1024));
        speedLevels.add(new SpeedLevel(0f, 3 * 1024 * 1024));
        speedLevels.add(new SpeedLevel(0f, 5 * 1024 * 1024));
        speedLevels.add(new SpeedLevel(0f, 10 * 1024 * 1024));
        speedLevels.add(new SpeedLevel(0f, 20 * 1024 * 1024));

        stepAngle = 270f / speedLevels.size();
        // Each level's angle is where its band ends: 45, 90, 135, 180, 225 and 270 degrees.
        for (int i = 0; i < speedLevels.size(); i++) {
            SpeedLevel speedLevel = speedLevels.get(i);
            speedLevel.angle = stepAngle * (i + 1);
        }
        initView();
    }

    public final void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_wifi_speed_ani, this);
        //内圈图片
        innerImageView = findViewById(R.id.iv_inner);
        //外圈图片
        outlineImageView = findViewById(R.id.iv_outline);
        //指针图片
        pointerImageView = findViewById(R.id.iv_pointer);

        //圆环背景画笔
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        int strokeWidth = DensityUtils.dpToPx(14f);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.wifi_speed_ani_ring));
        ringPaint.setAntiAlias(true);

        //高亮画笔
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(strokeWidth);
        highlightPaint.setColor(ContextCompat.getColor(getContext(), R.color.wifi_speed_ani_high_light));
        highlightPaint.setAntiAlias(true);

        //外圈蒙版图片
        try {
            outlineBitmap = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(getContext(), R.drawable.ic_wifi_speed_outline));
            // The mask matches the outline's size and config so the SRC_IN composite lines up
            // pixel for pixel. On OutOfMemoryError one or both bitmaps stay null, and dispatchDraw
            // then skips the outline.
            maskBitmap = Bitmap.createBitmap(outlineBitmap.getWidth(), outlineBitmap.getHeight(), outlineBitmap.getConfig());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        //设置绘图模式SrcIn
        //如果原图有颜色,则保留src原图形 抠取目标图与原图重叠的图形
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        eraserPaint = new Paint();
        eraserPaint.setStyle(Paint.Style.STROKE);
        // The stroke is wider than the 14dp ring. Under SRC_IN only the opacity of what this paint
        // draws matters, so black simply marks the kept region.
        eraserPaint.setStrokeWidth(DensityUtils.dpToPx(35f));
        eraserPaint.setColor(Color.BLACK);
        eraserPaint.setAntiAlias(true);

        //绘制高亮区域的半径
        innerRadius = ContextCompat.getDrawable(getContext(), R.drawable.ic_wifi_speed_inner).getIntrinsicWidth() / 2 + strokeWidth / 2;

        //设置指针位置
        Drawable pointerDraw = ContextCompat.getDrawable(getContext(), R.drawable.ic_wifi_speed_pointer);
        pointerView = findViewById(R.id.iv_pointer);
        //指针旋转中心偏移
        pointerView.setTranslationY(-pointerDraw.getIntrinsicHeight() / 2);
        // Width and height are only known after layout, so the pivot is set on the first global
        // layout; the listener then removes itself so this runs once.
        pointerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (pointerView != null) {
                    //缩放和选择时，指针旋转中心
                    pointerView.setPivotX(pointerView.getWidth() / 2);
                    pointerView.setPivotY(pointerView.getHeight());
                    pointerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (arcBounds == null) {
            //顺时针
            int centerX = getMeasuredWidth() / 2;
            int centerY = getMeasuredHeight() / 2;
            arcBounds = new RectF(centerX - innerRadius, centerY - innerRadius,
                    centerX + innerRadius, centerY + innerRadius);
        }
        //绘制圆环背景
        canvas.drawArc(arcBounds, -225.2f, 270, false, ringPaint);

        //绘制高亮区域
        float highLightDegree = 0;
        long startSize = 0;
        long length = currentSpeed;
        // Uses the first band whose limit is not below currentSpeed and interpolates inside it.
        // Example: 4 * 2^20 falls in band 3 (3 to 5 * 2^20): start 135°, plus (1 * 2^20 / 2 *
        // 2^20) * 45 = 157.5°.
        for (int i = 0; i < speedLevels.size(); i++) {
            SpeedLevel speedLevel = speedLevels.get(i);
            //高亮颜色范围
            if (currentSpeed > speedLevel.sizeLimit) {
                continue;
            }
            // The first band starts at 0° and a speed of 0.
            float start = i - 1 >= 0 ? speedLevels.get(i - 1).angle : 0;
            startSize = i - 1 >= 0 ? speedLevels.get(i - 1).sizeLimit : 0;
            length = length - startSize;
            highLightDegree = start + ((float) length / (speedLevel.sizeLimit - startSize)) * stepAngle;
            break;
        }

        //绘制高亮
        canvas.drawArc(arcBounds, -225.2f, highLightDegree, false, highlightPaint);

        //init中已经设置了指针的中心点
        //自然旋转,（-理论0度偏移 90度指针偏移)
        pointerView.setRotation(-225.2f + highLightDegree + 90);

        //外圈图形只显示高亮部分
        if (outlineBitmap != null && maskBitmap != null
                && !outlineBitmap.isRecycled() && !maskBitmap.isRecycled()) {
            // Built once, like arcBounds, but in bitmap coordinates.
            if (maskBounds == null) {
                int centerX = outlineBitmap.getWidth() / 2;
                int centerY = outlineBitmap.getHeight() / 2;
                maskBounds = new RectF(centerX - innerRadius, centerY - innerRadius,
                        centerX + innerRadius, centerY + innerRadius);
            }
            // The mask starts empty each frame, so a smaller arc shrinks the highlight.
            maskBitmap.eraseColor(Color.TRANSPARENT);
            Canvas maskCanvas = new Canvas(maskBitmap);
            //maskCanvas 绘制高亮弧形区域
            maskCanvas.drawArc(maskBounds, -225.2f, highLightDegree, false, eraserPaint);
            //将外圈图片绘制到maskCanvas上 与弧形区域相交
            maskCanvas.drawBitmap(outlineBitmap, 0, 0, maskPaint);
            //将剩下的外圈图片绘制到视图中,显示剩下的那部分图
            int startX = (canvas.getWidth() - outlineBitmap.getWidth()) / 2;
            int startY = (canvas.getHeight() - outlineBitmap.getHeight()) / 2;
            canvas.drawBitmap(maskBitmap, startX, startY, null);
        }
        // Children are drawn after the arcs, so the inner, outline and pointer images paint on top
        // of them.
        super.dispatchDraw(canvas);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    /**
     * 销毁资源
     */
    public void releaseResources() {
        //释放动画
        try {
            if (animator != null) {
                // Listeners are removed before cancel, because cancel still fires onAnimationEnd,
                // which would otherwise chain another run or change the animation state.
                animator.removeAllListeners();
                animator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (outlineBitmap != null) {
            outlineBitmap.recycle();
            outlineBitmap = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        releaseImageViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Only the mask is freed here; outlineBitmap is kept until releaseResources.
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    /**
     * 置动画的目标值
     */
    public void setTargetSpeed(long targetSpeed) {
        // While a run is active, the new target is only queued. It starts when the current run
        // ends, from that run's end value.
        if (animator != null) {
            // Capping at the top band's limit keeps the highlight sweep at no more than 270°.
            pendingTarget = Math.min(targetSpeed, 20 * 1024 * 1024);
        } else {
            animTo = Math.min(targetSpeed, 20 * 1024 * 1024);
            // With no run active, animation starts from animFrom, which is 0 for the first target
            // and otherwise the last value reached.
            startAnimation();
        }
    }

    public final void startAnimation() {
        // A new animator is made for each run. The field doubles as the "animating" flag that
        // setTargetSpeed checks, which is why it is set back to null when a run ends with nothing
        // queued.
        animator = new ValueAnimator();
        animator.setFloatValues(0, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            // Linear: at progress 0.25, going from 0 to 8 * 2^20 gives 2 * 2^20.
            currentSpeed = (long) ((animTo - animFrom) * progress) + animFrom;
            invalidate();
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A detached view does not chain the next animation; a pending target is dropped
                // and the next setTargetSpeed starts at once.
                if (!attached) {
                    animFrom = animTo;
                    pendingTarget = -1;
                    animator = null;
                    return;
                }
                if (pendingTarget != -1) {
                    animFrom = animTo;
                    animTo = pendingTarget;
                    pendingTarget = -1;
                    startAnimation();
                } else {
                    animFrom = animTo;
                    animator = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public final void releaseImageViews() {
        // Dropping the drawables stops the image views from holding on to them after release.
        if (innerImageView != null) innerImageView.setImageDrawable(null);
        if (outlineImageView != null) outlineImageView.setImageDrawable(null);
        if (pointerImageView != null) pointerImageView.setImageDrawable(null);
    }

    /**
     * 表示每个网速所对应的角度和限定范围
     */
    public class SpeedLevel {
        /**
         * angle is the end angle of this level's band in degrees, and sizeLimit is the band's
         * inclusive upper speed bound.
         */
        public float angle;
        public long sizeLimit;

        public SpeedLevel(float angle, long sizeLimit) {
            this.angle = angle;
            this.sizeLimit = sizeLimit;
        }
    }
}
