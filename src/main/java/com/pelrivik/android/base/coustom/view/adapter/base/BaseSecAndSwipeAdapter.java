/*
 * Turns a list of section entities into alternating header rows and drag-enabled content rows.
 * Entries flagged isHeader get their own view type, are inflated from headerLayoutResId and are
 * filled through convertHead. Every other row goes through the base binding and then gets the same
 * long-click or touch drag trigger as the plain draggable adapter. headerLayoutResId must be set
 * before the first header row is created.
 */
package com.pelrivik.android.base.coustom.view.adapter.base;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.ui.ids.ViewIds;

/**
 * 添加一个可拖拽item的基础适配器
 */

public abstract class BaseSecAndSwipeAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    // header
    protected static final int HEADER = 0x00000444;

    public int headerLayoutResId;

    public ItemTouchHelper itemTouchHelper;

    public boolean dragEnabled = false;
    public int dragHandleId = 0;
    /** 长按拖动 */
    public boolean longPressDrag;
    public View.OnLongClickListener itemLongClickListener;
    public View.OnTouchListener dragOnTouchListener;

    @Override
    public int getDefItemViewType(int position) {
        // Here position indexes mData directly: header entries map to HEADER and every other entry
        // to type 0. Type 0 is then inflated by the base adapter.
        return mData.get(position).isHeader ? HEADER : 0;
    }

    @Override
    public boolean isFixedViewType(int type) {
        // Counting HEADER as a fixed type makes section headers get the same layout treatment as
        // the adapter's own header and footer rows.
        return super.isFixedViewType(type) || type == HEADER;
    }

    @Override
    public K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Only header rows use headerLayoutResId. Every other type is left to the base creation
        // path.
        return viewType == HEADER
                ? createBaseViewHolder(getItemView(headerLayoutResId, parent))
                : super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        // Header rows skip the base convert and the drag set-up entirely, so a section header can
        // never become a drag source.
        if (viewType != HEADER) {
            super.onBindViewHolder(holder, position);
            if (null != itemTouchHelper && dragEnabled && viewType != EMPTY_VIEW
                    && viewType != HEADER_VIEW
                    && viewType != LOADING_VIEW
                    && viewType != FOOTER_VIEW) {
                //开启拖动
                if (dragHandleId == 0) {
                    holder.itemView.setTag(ViewIds.BaseQuickAdapter_viewholder_support, holder);
                    holder.itemView.setOnLongClickListener(itemLongClickListener);
                } else {
                    View dragView = holder.getView(dragHandleId);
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
        } else {
            setFullSpan(holder);
            // Adapter positions count the adapter's own header views, so these are subtracted to
            // reach the data index. For example, with one header view, adapter position 3 passes
            // item 2 to convertHead.
            convertHead(holder, getItem(position - getHeaderLayoutCount()));
        }
    }

    public abstract void convertHead(K helper, T item);

    protected BaseSecAndSwipeAdapter() {
        super(0);
    }
}
