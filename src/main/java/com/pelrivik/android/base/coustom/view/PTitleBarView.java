/*
 * Builds a title bar entirely in code: a back button, a single-line title and a right button
 * inside a RelativeLayout. initViews runs from the constructor and creates the three children, and
 * the setters then change their content and visibility. setTitleBar stores the page the back
 * button acts on, and onBackClick works out the host activity from it at tap time. A tap on the
 * right button goes to the activity passed to setPageRightBtn, not to the stored page.
 */
package com.pelrivik.android.base.coustom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrivik.android.base.RxBaseActivity;

import app.common.DensityUtils;

/**
 * @about: 页面标题栏：左侧返回按钮、标题、可选的右侧按钮
 * <p>
 * The children are built in code. The back button stays hidden until a drawable is given to
 * {@link #setPageLeftBackDrawable}; a tap on it is handled as the back key of the page set by
 * setTitleBar. The right button stays hidden until {@link #setPageRightBtn}; a tap on it calls
 * onTitleRightTipPressed() of that activity.
 */
public class PTitleBarView extends RelativeLayout {

    public ImageView backView;
    public TextView titleView;
    public TextView rightView;

    /**
     * The page the back button acts on; the fragment wins when both are set.
     */
    public Activity activity;
    /**
     * setTitleBar(Fragment) keeps the activity the fragment had at that moment, which may be null;
     * onBackClick asks the fragment again.
     */
    public Fragment fragment;

    public PTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        // The bar and the back button are both 48dp tall, so the bar is never shorter than the
        // button.
        setMinimumHeight(DensityUtils.dpToPx(48));

        backView = new ImageView(context);
        // Generated ids let the title's END_OF and START_OF rules point at the back and right
        // views.
        backView.setId(View.generateViewId());
        int backPadding = DensityUtils.dpToPx(12);
        // 48dp minus 12dp of padding on each side leaves 24dp for the icon; CENTER_INSIDE shrinks
        // a larger drawable into that space and leaves a smaller one at its own size.
        backView.setPadding(backPadding, backPadding, backPadding, backPadding);
        backView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backView.setVisibility(View.GONE);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        LayoutParams backParams = new LayoutParams(DensityUtils.dpToPx(48), DensityUtils.dpToPx(48));
        backParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(backView, backParams);

        rightView = new TextView(context);
        rightView.setId(View.generateViewId());
        int rightPadding = DensityUtils.dpToPx(12);
        rightView.setPadding(rightPadding, rightPadding, rightPadding, rightPadding);
        rightView.setGravity(Gravity.CENTER);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightView.setTextColor(Color.WHITE);
        rightView.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(rightView, rightParams);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.WHITE);
        // MATCH_PARENT between the two anchors fills the space left between them; with the right
        // button gone, the title runs to the end edge.
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.END_OF, backView.getId());
        titleParams.addRule(RelativeLayout.START_OF, rightView.getId());
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // With the back button gone, END_OF a gone view puts the title at the parent's start edge.
        titleParams.setMarginStart(DensityUtils.dpToPx(16));
        addView(titleView, titleParams);
    }

    public void setTitleBar(Activity activity) {
        this.activity = activity;
        // Cleared so that an earlier fragment does not take precedence over this activity.
        this.fragment = null;
    }

    public void setTitleBar(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment == null ? null : fragment.getActivity();
    }

    /**
     * The back key of the host activity: for a fragment page this pops the activity's fragment
     * back stack (or finishes the activity when the stack is empty).
     */
    public void onBackClick() {
        Activity host = fragment != null ? fragment.getActivity() : activity;
        // Taps are ignored while the host is finishing, so repeated taps do not press back again
        // on a page that is already closing.
        if (host == null || host.isFinishing()) {
            return;
        }
        host.onBackPressed();
    }

    public void setSubPageTitle(String title) {
        titleView.setText(title);
    }

    public void setSubPageTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Shows the back button with the given drawable; -1 hides it.
     */
    public void setPageLeftBackDrawable(Context context, int resId) {
        // -1 also clears the drawable, so showing the button again needs a drawable passed in.
        if (resId == -1) {
            backView.setImageDrawable(null);
            backView.setVisibility(View.GONE);
            return;
        }
        backView.setImageDrawable(ContextCompat.getDrawable(context, resId));
        backView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the right button with an icon and/or a text (-1 leaves either out). A tap calls the
     * activity's onTitleRightTipPressed().
     */
    public void setPageRightBtn(final Activity activity, int drawableRes, int textRes) {
        // Each call resets both the icon and the text, so a value left at -1 removes whatever an
        // earlier call set.
        if (drawableRes != -1) {
            rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(activity, drawableRes), null, null, null);
        } else {
            rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
        if (textRes != -1) {
            rightView.setText(textRes);
        } else {
            rightView.setText(null);
        }
        // The listener is replaced on every call and uses the activity parameter, not the stored
        // page; for an activity that is not an RxBaseActivity the button does nothing.
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof RxBaseActivity) {
                    ((RxBaseActivity) activity).onTitleRightTipPressed();
                }
            }
        });
        rightView.setVisibility(View.VISIBLE);
    }

    /**
     * @param color a colour value (not a resource id)
     */
    public void setBackgroundColorResource(int color) {
        setBackgroundColor(color);
    }

    /**
     * @param resId a drawable resource id
     */
    public void setBackground(int resId) {
        // An int overload beside View.setBackground(Drawable); a Drawable argument still reaches
        // the platform method.
        setBackgroundResource(resId);
    }

    /**
     * @param color a colour value for the title and the right button text
     */
    public void setTextColor(int color) {
        titleView.setTextColor(color);
        // The back icon keeps its own colours.
        rightView.setTextColor(color);
    }
}
