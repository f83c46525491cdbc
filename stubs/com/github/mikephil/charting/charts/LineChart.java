// Stand-in for MPAndroidChart 3.1's charts.LineChart: only the members this app calls.
// A view that keeps its LineData and axes and draws grid, axis lines, labels, legend and the
// lines (with optional fill, dots and values) in onDraw. A tap (touch enabled) highlights the
// entry nearest to it. No zoom or pan.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    private static final ValueFormatter VALUE_FORMATTER = new ValueFormatter() {
    };

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    private LineData mData;

    // The highlighted entry: its data set and index, or null/-1 for none.
    private ILineDataSet mHighlightSet;
    private int mHighlightIndex = -1;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;

    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final Path mPath = new Path();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With touch off, touches go to the views behind/around the chart and nothing is highlighted. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** With drag on (and touch on), a gesture that starts on the chart stays with the chart. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public LineData getData() {
        return mData;
    }

    /** Keeps the data, fits the axes to it and redraws. */
    public void setData(LineData data) {
        mData = data;
        mHighlightSet = null;
        mHighlightIndex = -1;
        calculateAxes();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        // Unlike MPAndroidChart, which highlights only on a single tap and clears a highlight that
        // is tapped again, this stub highlights the nearest entry on every release, even one that
        // ends a drag, and a second tap on the same entry keeps it highlighted.
        if (mDragEnabled && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX());
            performClick();
        }
        return true;
    }

    // Picks the entry whose x is closest to the tapped x among the sets that allow highlighting.
    private void highlightNearest(float touchX) {
        mHighlightSet = null;
        mHighlightIndex = -1;
        if (mData == null || mContent.isEmpty()) {
            invalidate();
            return;
        }
        float best = Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                float distance = Math.abs(xToPixel(set.getEntryForIndex(i).getX()) - touchX);
                if (distance < best) {
                    best = distance;
                    mHighlightSet = set;
                    mHighlightIndex = i;
                }
            }
        }
        invalidate();
    }

    // Each y axis is fitted to the data sets scaled against it (all of them if none is); the x
    // axis to every data set.
    private void calculateAxes() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                if (set.getEntryCount() == 0) {
                    continue;
                }
                xMin = Math.min(xMin, set.getXMin());
                xMax = Math.max(xMax, set.getXMax());
                yMin = Math.min(yMin, set.getYMin());
                yMax = Math.max(yMax, set.getYMax());
                float[] side = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
                side[0] = Math.min(side[0], set.getYMin());
                side[1] = Math.max(side[1], set.getYMax());
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 0f;
            yMin = 0f;
            yMax = 0f;
        }
        if (left[0] > left[1]) {
            left[0] = yMin;
            left[1] = yMax;
        }
        if (right[0] > right[1]) {
            right[0] = yMin;
            right[1] = yMax;
        }
        mXAxis.calculate(xMin, xMax);
        // Each y axis is fitted exactly to its data here, while MPAndroidChart's YAxis by default
        // leaves ten percent of the range free above and below.
        mAxisLeft.calculate(left[0], left[1]);
        mAxisRight.calculate(right[0], right[1]);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float maxLabelWidth(AxisBase axis) {
        float width = 0f;
        mLabelPaint.setTextSize(dp(axis.getTextSize()));
        for (float v : axis.getLabelValues()) {
            width = Math.max(width, mLabelPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        }
        return width;
    }

    private boolean hasLegendEntries() {
        if (!mLegend.isEnabled() || mData == null) {
            return false;
        }
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub still draws the axes, where MPAndroidChart draws only its no-data
        // text; the description, which the library enables by default with placeholder text in a
        // corner, is never drawn here.
        calculateAxes();
        float margin = dp(8f);
        float gap = dp(4f);

        // Room for labels around the plot.
        float left = getPaddingLeft() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float top = getPaddingTop() + margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        if (mAxisLeft.isEnabled()) {
            left += maxLabelWidth(mAxisLeft) + gap;
        }
        if (mAxisRight.isEnabled()) {
            right -= maxLabelWidth(mAxisRight) + gap;
        }
        mLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = mLabelPaint.getFontSpacing();
        if (mXAxis.isEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= xLabelHeight + gap;
            } else {
                top += xLabelHeight + gap;
            }
        }
        mLabelPaint.setTextSize(dp(mLegend.getTextSize()));
        float legendHeight = mLabelPaint.getFontSpacing();
        boolean legend = hasLegendEntries();
        if (legend) {
            bottom -= legendHeight + gap;
        }
        if (right <= left || bottom <= top) {
            return;
        }
        mContent.set(left, top, right, bottom);

        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas, xLabelHeight, gap);
        drawData(canvas);
        drawHighlight(canvas);
        if (legend) {
            drawLegend(canvas, getHeight() - getPaddingBottom() - margin);
        }
    }

    private float xToPixel(float x) {
        float min = mXAxis.getAxisMinimum();
        float range = mXAxis.getAxisMaximum() - min;
        return mContent.left + (x - min) / range * mContent.width();
    }

    private float yToPixel(YAxis axis, float y) {
        float min = axis.getAxisMinimum();
        float range = axis.getAxisMaximum() - min;
        return mContent.bottom - (y - min) / range * mContent.height();
    }

    private void prepareGridPaint(AxisBase axis) {
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(dp(1f));
        mGridPaint.setColor(axis.getGridColor());
        mGridPaint.setPathEffect(axis.getGridDashPathEffect());
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean onLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] values = axis.getLabelValues();
        if (axis.isDrawGridLinesEnabled()) {
            prepareGridPaint(axis);
            for (float v : values) {
                float y = yToPixel(axis, v);
                mPath.reset();
                mPath.moveTo(mContent.left, y);
                mPath.lineTo(mContent.right, y);
                canvas.drawPath(mPath, mGridPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            prepareGridPaint(axis);
            mGridPaint.setPathEffect(null);
            float x = onLeft ? mContent.left : mContent.right;
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
        }
        mLabelPaint.setTextSize(dp(axis.getTextSize()));
        mLabelPaint.setColor(axis.getTextColor());
        mLabelPaint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = onLeft ? mContent.left - dp(4f) : mContent.right + dp(4f);
        float centerOffset = -(mLabelPaint.ascent() + mLabelPaint.descent()) / 2f;
        for (float v : values) {
            String label = axis.getValueFormatter().getAxisLabel(v, axis);
            canvas.drawText(label, textX, yToPixel(axis, v) + centerOffset, mLabelPaint);
        }
    }

    private void drawXAxis(Canvas canvas, float labelHeight, float gap) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float[] values = mXAxis.getLabelValues();
        if (mXAxis.isDrawGridLinesEnabled()) {
            prepareGridPaint(mXAxis);
            for (float v : values) {
                float x = xToPixel(v);
                mPath.reset();
                mPath.moveTo(x, mContent.top);
                mPath.lineTo(x, mContent.bottom);
                canvas.drawPath(mPath, mGridPaint);
            }
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (mXAxis.isDrawAxisLineEnabled()) {
            prepareGridPaint(mXAxis);
            mGridPaint.setPathEffect(null);
            float y = bottom ? mContent.bottom : mContent.top;
            canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
        }
        mLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
        mLabelPaint.setColor(mXAxis.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = bottom
                ? mContent.bottom + gap - mLabelPaint.ascent()
                : mContent.top - gap - mLabelPaint.descent();
        for (float v : values) {
            String label = mXAxis.getValueFormatter().getAxisLabel(v, mXAxis);
            canvas.drawText(label, xToPixel(v), baseline, mLabelPaint);
        }
    }

    private void drawData(Canvas canvas) {
        if (mData == null) {
            return;
        }
        for (ILineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;

            mPath.reset();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = xToPixel(e.getX());
                float py = yToPixel(axis, e.getY());
                if (i == 0) {
                    mPath.moveTo(px, py);
                } else {
                    mPath.lineTo(px, py);
                }
            }

            if (set.isDrawFilledEnabled()) {
                // The area between the line and the bottom of the plot.
                Path fill = new Path(mPath);
                fill.lineTo(xToPixel(set.getEntryForIndex(count - 1).getX()), mContent.bottom);
                fill.lineTo(xToPixel(set.getEntryForIndex(0).getX()), mContent.bottom);
                fill.close();
                if (set.getFillDrawable() != null) {
                    int save = canvas.save();
                    canvas.clipPath(fill);
                    set.getFillDrawable().setBounds((int) mContent.left, (int) mContent.top,
                            (int) mContent.right, (int) mContent.bottom);
                    set.getFillDrawable().draw(canvas);
                    canvas.restoreToCount(save);
                } else {
                    // Without a fill drawable the area takes the line colour at alpha 85, whereas
                    // MPAndroidChart's default fill colour is a fixed colour of its own, not the
                    // line's.
                    mFillPaint.setStyle(Paint.Style.FILL);
                    mFillPaint.setColor(set.getColor());
                    mFillPaint.setAlpha(85);
                    canvas.drawPath(fill, mFillPaint);
                }
            }

            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
            mLinePaint.setColor(set.getColor());
            canvas.drawPath(mPath, mLinePaint);

            if (set.isDrawCirclesEnabled() || set.isDrawValuesEnabled()) {
                mFillPaint.setStyle(Paint.Style.FILL);
                mFillPaint.setColor(set.getColor());
                mLabelPaint.setTextSize(dp(9f));
                mLabelPaint.setColor(set.getColor());
                mLabelPaint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    float px = xToPixel(e.getX());
                    float py = yToPixel(axis, e.getY());
                    if (set.isDrawCirclesEnabled()) {
                        // Solid dots in the line colour; MPAndroidChart by default draws its
                        // circles in a fixed default colour with a hole in the middle.
                        canvas.drawCircle(px, py, dp(4f), mFillPaint);
                    }
                    if (set.isDrawValuesEnabled()) {
                        canvas.drawText(VALUE_FORMATTER.getFormattedValue(e.getY()), px, py - dp(6f), mLabelPaint);
                    }
                }
            }
        }
    }

    private void drawLegend(Canvas canvas, float bottom) {
        mLabelPaint.setTextSize(dp(mLegend.getTextSize()));
        mLabelPaint.setColor(mLegend.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        float size = dp(8f);
        float x = mContent.left;
        float baseline = bottom - mLabelPaint.descent();
        float centerY = baseline + (mLabelPaint.ascent() + mLabelPaint.descent()) / 2f;
        for (ILineDataSet set : mData.getDataSets()) {
            String label = set.getLabel();
            if (label == null || label.length() == 0) {
                continue;
            }
            mFillPaint.setStyle(Paint.Style.FILL);
            mFillPaint.setColor(set.getColor());
            canvas.drawRect(x, centerY - size / 2f, x + size, centerY + size / 2f, mFillPaint);
            x += size + dp(4f);
            canvas.drawText(label, x, baseline, mLabelPaint);
            x += mLabelPaint.measureText(label) + dp(12f);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlightSet == null || mHighlightIndex >= mHighlightSet.getEntryCount()) {
            return;
        }
        Entry e = mHighlightSet.getEntryForIndex(mHighlightIndex);
        YAxis axis = mHighlightSet.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
        float px = xToPixel(e.getX());
        float py = yToPixel(axis, e.getY());
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setPathEffect(null);
        // One dp wide here, thicker than MPAndroidChart's default highlight line.
        mGridPaint.setStrokeWidth(dp(1f));
        mGridPaint.setColor(mHighlightSet.getHighLightColor());
        canvas.drawLine(px, mContent.top, px, mContent.bottom, mGridPaint);
        canvas.drawLine(mContent.left, py, mContent.right, py, mGridPaint);
    }
}
