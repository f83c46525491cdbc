/*
 * A FrameLayout base that fills itself from a layout resource when it is constructed; inflating
 * with attachToRoot true makes the layout's views its direct children.
 */
package com.pelrivik.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * @about: View基类，构造时把 getLayoutId() 的布局填充为自己的子View
 * <p>
 * getLayoutId() is called from the constructor, before subclass fields are initialised, so it
 * must return a constant.
 */
public abstract class BaseView extends FrameLayout {

    public BaseView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    public abstract int getLayoutId();
}
