/*
 * A FrameLayout that can refuse animations: while canAnimate is false, setAnimation calls are
 * ignored and the view keeps whatever animation it already had. canAnimate starts true and can be
 * switched through the public field or the setter.
 */
package com.pelrivik.android.base.coustom.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class HFFrameLayout extends FrameLayout {

    public boolean canAnimate = true;

    public HFFrameLayout(Context context) {
        this(context, null);
    }

    public HFFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HFFrameLayout(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAnimation(Animation animation) {
        // Only calls made while the flag is true are forwarded; clearing the flag later does not
        // remove an animation already set.
        if (canAnimate) {
            super.setAnimation(animation);
        }
    }

    public void setCanAnimate(boolean canAnimate) {
        this.canAnimate = canAnimate;
    }
}
