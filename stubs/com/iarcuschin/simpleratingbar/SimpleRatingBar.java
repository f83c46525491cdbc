// Stand-in for SimpleRatingBar 0.1.x's SimpleRatingBar: only the members this app calls.
// A row of five stars; touching or dragging across it picks a rating in whole stars, the stars
// up to the rating are drawn filled, and the listener hears the rating when the finger lifts.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {

    /** Told every time the rating changes. */
    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int NUMBER_OF_STARS = 5;
    private static final int FILL_COLOR = Color.rgb(255, 193, 7);
    private static final int BORDER_COLOR = Color.rgb(255, 160, 0);

    private float rating = 0f;
    // Rating when the current touch began, restored if the touch is cancelled.
    private float ratingAtDown = 0f;
    private OnRatingBarChangeListener listener;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    /**
     * The attributes in attrs go only to View; the library reads its srb_ attributes here (number
     * of stars, step size, colours, star size). In this stub those are fixed at five stars and the
     * colours above.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILL_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap content: five 32dp stars with 4dp between them.
        float density = getResources().getDisplayMetrics().density;
        int star = (int) (32 * density);
        int space = (int) (4 * density);
        int wantedWidth = getPaddingLeft() + getPaddingRight() + NUMBER_OF_STARS * star + (NUMBER_OF_STARS - 1) * space;
        int wantedHeight = getPaddingTop() + getPaddingBottom() + star;
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    private float starSize() {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Stars take 8/9 of each slot, the rest is the gap.
        return Math.min(contentHeight, contentWidth / NUMBER_OF_STARS * 8f / 9f);
    }

    private float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) NUMBER_OF_STARS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ratingAtDown = rating;
                showRating(starsAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                showRating(starsAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                // The rating is settled when the finger lifts; the listener hears it then, if it
                // differs from the rating before the touch.
                showRating(starsAt(event.getX()));
                performClick();
                if (rating != ratingAtDown && listener != null) {
                    listener.onRatingChanged(this, rating, true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                showRating(ratingAtDown);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // The star under x and all stars before it; left of the first star counts as one star.
    private int starsAt(float x) {
        // Always whole stars, 1 to 5; the library rounds the touch to its configured step size, so
        // it can give fractional ratings.
        int stars = (int) Math.ceil((x - getPaddingLeft()) / slotWidth());
        return Math.max(1, Math.min(NUMBER_OF_STARS, stars));
    }

    private void showRating(float newRating) {
        if (newRating != rating) {
            rating = newRating;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        if (size <= 0) {
            return;
        }
        float slot = slotWidth();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            float centerX = getPaddingLeft() + slot * i + slot / 2f;
            buildStar(centerX, centerY, size / 2f);
            if (i < rating) {
                canvas.drawPath(starPath, fillPaint);
            }
            canvas.drawPath(starPath, borderPaint);
        }
    }

    // Five-pointed star, point up, outer radius r, inner radius 0.4 r.
    private void buildStar(float cx, float cy, float r) {
        starPath.reset();
        float inner = r * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float radius = (k % 2 == 0) ? r : inner;
            float px = cx + (float) (radius * Math.cos(angle));
            float py = cy + (float) (radius * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
    }
}
