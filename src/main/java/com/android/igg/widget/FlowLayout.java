/*
 * Lays out children left to right, or right to left under an RTL layout direction, and wraps to a
 * new row when the next child plus its margins would pass the width inside the padding. onMeasure
 * and onLayout walk the children with the same wrapping test and the same spacing and maxLine
 * fields, so the measured size matches the placed positions. Both skip GONE children. When maxLine
 * is non-zero, both passes stop at the first child that would open row maxLine + 1. The optional
 * listener is notified at the end of each layout pass.
 */
package com.android.igg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import app.ui.flowlayout.FlowLayoutAttrs;

/**
 * 自动换行布局，可限制最大行数
 */
public class FlowLayout extends ViewGroup {
	/**
	 * Pixel gaps placed after each child in a row and between rows; they come from XML attributes
	 * and are otherwise 0.
	 */
	public int horizontalSpacing, verticalSpacing;
	public int maxLine = 0; //默认不限制
	public LayoutListener listener;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * With null attrs the spacings keep their current values (0 at construction); the finally
	 * block recycles the TypedArray even if a read throws.
	 */
	public final void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, FlowLayoutAttrs.FlowLayout);
			try {
				horizontalSpacing = a.getDimensionPixelSize(FlowLayoutAttrs.FlowLayout_layout_horizontalSpacing, 0);
				verticalSpacing = a.getDimensionPixelSize(FlowLayoutAttrs.FlowLayout_layout_verticalSpacing, 0);

			} finally {
				a.recycle();
			}
		}
	}

	@Override
	public LayoutParams generateDefaultLayoutParams() {
		// Children added without params get MarginLayoutParams that fill the parent, which the
		// margin casts in measure and layout depend on.
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public boolean checkLayoutParams(LayoutParams p) {
		// Other params are turned into MarginLayoutParams by generateLayoutParams(p) on add.
		return p instanceof MarginLayoutParams;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
	
	@Override
	public LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		final boolean isRtl = isRtl();
		final int paddingLeft = getPaddingLeft();
		final int paddingRight = getPaddingRight();

		final int width = getWidth();
		final int childLeft = paddingLeft;
		final int childTop = getPaddingTop();

		// In RTL, offsetX is the right edge of the next slot and moves leftwards; otherwise it is
		// the left edge and moves right.
		int offsetX = isRtl ? width - paddingRight : childLeft;
		int offsetY = childTop;
		int lineHeight = 0;
		int usedWidth = 0;
		int currentRow = 1;
		final int count = getChildCount();
		final int parentWidth = width - paddingLeft - paddingRight;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();

				// Calculate Left and right (including margins between views)
				final int lw = childWidth + lp.leftMargin + lp.rightMargin;
				// usedWidth also counts the horizontalSpacing added after every placed child, so
				// spacing takes part in the wrapping test.
				if (usedWidth + lw > parentWidth) {
					// currentRow advances only on a wrap; with maxLine 2 the second wrap makes it
					// 3 and the loop stops, so later children get no layout call in this pass.
					if (maxLine!=0 && ++currentRow > maxLine) {
						break;
					} else { //不限制或没超过最大行数
						//Newline
						offsetX = isRtl ? width - paddingRight : childLeft;
						offsetY += lineHeight + verticalSpacing;
						lineHeight = 0;
						usedWidth = 0;
					}
				}
				final int lh = lp.topMargin + childHeight + lp.bottomMargin;
				final int left;
				if (isRtl) {
					// In RTL the child is placed so that its right margin ends at offsetX.
					left = offsetX - (lp.rightMargin + childWidth);
				} else {
					left = offsetX + lp.leftMargin;
				}
				
				final int right = left + childWidth;
				final int top = offsetY + lp.topMargin;
				final int bottom = top + childHeight;
				child.layout(left, top, right, bottom);

				usedWidth += lw + horizontalSpacing;
				lineHeight = Math.max(lineHeight, lh);
				offsetX += isRtl ? -(lw + horizontalSpacing) : lw + horizontalSpacing;
			}
		}

		// Runs after every pass, including one that maxLine cut short.
		if (listener != null) {
			listener.onLayoutComplete();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int paddingLeft = getPaddingLeft();
		final int paddingRight = getPaddingRight();
		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();

		final int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
		
		final int count = getChildCount();
		int lineHeight = 0;
		
		int xpos = 0;
		int ypos = 0;
		int childHeightMeasureSpec = heightMeasureSpec;
		
		int maxXpos = 0;
		int currentRow = 1;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChildWithMargins(child, widthMeasureSpec, 0, childHeightMeasureSpec, 0);
				final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				
				final int childw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				final int childh = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				
				// Example with maxWidth 100, horizontalSpacing 10 and three 40-wide children: xpos
				// goes to 50, then 100; the third wraps because 100 + 40 > 100, leaving maxXpos
				// 100 and xpos 50.
				if (xpos + childw > maxWidth) {
					if (maxLine!=0 && ++currentRow > maxLine) {
						break;
					} else {
						maxXpos = Math.max(xpos, maxXpos);
						// The new row begins with this child, so xpos and lineHeight are set from
						// it rather than added to.
						xpos = childw + horizontalSpacing;
						ypos += lineHeight + verticalSpacing;
						lineHeight = childh;
					}
				} else {
					xpos += childw + horizontalSpacing;
					lineHeight = Math.max(lineHeight, childh);
				}
			}
		}
		// The width is the widest row, including its trailing spacing. The height adds the last
		// row plus one verticalSpacing. resolveSize then fits both to the parent's specs.
		xpos = Math.max(maxXpos, xpos);
		ypos += lineHeight + verticalSpacing;
		
		setMeasuredDimension(
				resolveSize(xpos + paddingLeft + paddingRight, widthMeasureSpec),
				resolveSize(ypos + paddingTop + paddingBottom, heightMeasureSpec));
	}

	public final boolean isRtl() {
		// getLayoutDirection exists only from API 17, so older devices are treated as left to
		// right.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return false;
		} else {
			return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		}
	}

	public void setOnViewListener(LayoutListener l) {
		this.listener = l;
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	public void setMoreTwoLines(boolean moreTwoLines) {
	}

	public interface LayoutListener {
		void onLayoutComplete();
	}
}
