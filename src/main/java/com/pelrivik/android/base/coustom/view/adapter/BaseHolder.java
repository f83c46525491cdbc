/*
 * A list row base whose content comes from BaseView's inflation and whose data arrives through
 * setData, which passes it to the subclass's bind.
 */
package com.pelrivik.android.base.coustom.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.pelrivik.android.base.BaseView;

/**
 * @about: 列表条目View基类，getLayoutId() 的布局在构造时填充，数据通过 setData 绑定
 * <p>
 * The row is as wide as the list and as tall as its content.
 */
public abstract class BaseHolder<T> extends BaseView {

    public BaseHolder(Context context) {
        super(context);
        // A parent that adds the row with its own layout params replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Binds the item again on every call.
     */
    public void setData(T data) {
        bind(data);
    }

    public abstract void bind(T data);
}
