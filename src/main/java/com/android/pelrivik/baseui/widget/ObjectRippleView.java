/*
 * Draws expanding stroke circles centred in the view, each fading in and then out as it grows.
 * start() runs rippleTask, which adds a ripple and reposts itself every speed milliseconds while
 * running is set; addRipple also refuses ripples that come closer together than speed. Each Ripple
 * computes its radius and alpha from its own start time. onDraw drops ripples older than duration
 * and redraws every 10 ms while any remain.
 */
package com.android.pelrivik.baseui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 对象涟漪动画
 */
public class ObjectRippleView extends View {
	public Paint paint;
	public int centerOffset;
	public float initialRadius = 0;
	public long duration = 2500;
	public int speed = 1500;
	/**
	 * Derived from the view size in onSizeChanged unless setMaxRadius has fixed it.
	 */
	public float maxRadius;
	public float maxRadiusRate = 1;
	public boolean maxRadiusSet;
	public Interpolator interpolator;
	public long lastRippleTime;
	public List<Ripple> ripples = new ArrayList<>();
	public boolean running;

	public class Ripple {
		public long startTime = System.currentTimeMillis();

		public float getRadius() {
			// Fraction of duration elapsed; with duration 2500 and 1250 ms elapsed it is 0.5, the
			// midpoint between initialRadius and maxRadius under the default linear interpolator.
			float percent = (System.currentTimeMillis() - startTime) * 1f / duration;
			return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
		}

		public int getAlpha() {
			// Alpha climbs linearly over the first 140 px of growth to a peak of 30 (255 * 0.12 =
			// 30.6, truncated), falls back to 0 over the next 140 px, and stays 0 after that; 70
			// px of growth gives 15.
			if (getRadius() <= initialRadius + 70*2) {
				return (int) ((getRadius() - initialRadius) / 140f * 255f * 0.12);
			} else if (getRadius() <= initialRadius + 70*4) {
				return (int) ((initialRadius + 70*4 - getRadius()) / 140f * 255f * 0.12);
			}
			return 0;
		}
	}

	public ObjectRippleView(Context context) {
		super(context);
		interpolator = new LinearInterpolator();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		initPaint();
	}

	public ObjectRippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		interpolator = new LinearInterpolator();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		initPaint();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Iterator<Ripple> iterator = ripples.iterator();
		while (iterator.hasNext()) {
			Ripple ripple = iterator.next();
			float radius = ripple.getRadius();
			// Expiry is decided by elapsed time, not radius; removing through the iterator keeps
			// the loop valid.
			if ((System.currentTimeMillis() - ripple.startTime) < duration) {
				int alpha = ripple.getAlpha();
				paint.setAlpha(alpha);
				canvas.drawCircle(getWidth() / 2, getHeight() / 2 + centerOffset / 2, radius, paint);
			} else {
				iterator.remove();
			}
		}
		if (ripples.size() > 0) {
			postInvalidateDelayed(10);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (!maxRadiusSet) {
			// Example: a 200 x 300 view with rate 1 gives maxRadius 100.
			maxRadius = (Math.min(w, h) * maxRadiusRate / 2.0f);
		}
	}

	public void setCenterOffset(int centerOffset) {
		this.centerOffset = centerOffset;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setInitialRadius(float initialRadius) {
		this.initialRadius = initialRadius;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setMaxRadius(float maxRadius) {
		this.maxRadius = maxRadius;
		maxRadiusSet = true;
	}

	public void setMaxRadiusRate(float maxRadiusRate) {
		this.maxRadiusRate = maxRadiusRate;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setStyle(Paint.Style style) {
		paint.setStyle(style);
	}

	public final void initPaint() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DeviceUtils.dpToPx(2.0F));
	}

	public final void addRipple() {
		try {
			long now = System.currentTimeMillis();
			if (now - lastRippleTime < speed) {
				return;
			}
			Ripple ripple = new Ripple();
			ripples.add(ripple);
			invalidate();
			lastRippleTime = now;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** 开始播放 */
	public void start() {
		// The running check keeps repeated calls from starting a second chain of rippleTask posts.
		if(!running) {
			running = true;
			if (rippleTask != null) {
				rippleTask.run();
			}
		}
	}

	public Runnable rippleTask = new Runnable() {
		@Override
		public void run() {
			if (running) {
				addRipple();
				postDelayed(rippleTask, speed);
			}
		}
	};
}
