/*
 * Lets ordinary rows of a quick adapter start a drag by giving each one a long-click or touch
 * listener, either on the whole row or on one handle view. The ItemTouchHelper, the listeners and
 * the flags are set from outside. They are read again at every bind, so a change reaches only rows
 * bound afterwards.
 */
package com.pelrivik.android.base.coustom.view.adapter.base;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.ui.ids.ViewIds;

/**
 * 添加一个可拖拽item的基础适配器
 */

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public ItemTouchHelper itemTouchHelper;

    public boolean dragEnabled = false;
    public int dragHandleId = 0;
    /** 长按拖动 */
    public boolean longPressDrag;
    public View.OnLongClickListener itemLongClickListener;
    public View.OnTouchListener dragOnTouchListener;

    @Override
    public void onBindViewHolder(K holder, int position) {
        super.onBindViewHolder(holder, position);

        int viewType = holder.getItemViewType();
        // Triggers are attached only when a helper is set and dragEnabled is true. They never go
        // on the empty, header, loading or footer rows that the base adapter adds.
        if (null != itemTouchHelper && dragEnabled && viewType != EMPTY_VIEW
                && viewType != HEADER_VIEW
                && viewType != LOADING_VIEW
                && viewType != FOOTER_VIEW) {
            //开启拖动
            if (dragHandleId == 0) {
                // With no handle id the whole row uses long-click, whatever longPressDrag says.
                // The holder is stored as a keyed tag on the same view that gets the listener.
                holder.itemView.setTag(ViewIds.BaseQuickAdapter_viewholder_support, holder);
                holder.itemView.setOnLongClickListener(itemLongClickListener);
            } else {
                View dragView = holder.getView(dragHandleId);
                // If the bound layout has no view with the handle id, the row gets no drag
                // trigger.
                if (dragView != null) {
                    dragView.setTag(ViewIds.BaseQuickAdapter_viewholder_support, holder);
                    if (longPressDrag) {
                        dragView.setOnLongClickListener(itemLongClickListener);
                    } else {
                        dragView.setOnTouchListener(dragOnTouchListener);
                    }
                }
            }
        }
    }

    protected BaseItemDraggableAdapter() {
        super(0);
    }
}
