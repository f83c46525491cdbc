package app.list.footer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.base.LayoutIds;
import app.list.adapter.ContentViewHolder;
import app.list.adapter.ObservableListAdapter;
import app.util.ServiceUtils;

import java.util.HashMap;

/**
 * Shows at most one footer, after all data items. The footer view is inflated once and then reused
 * by later holders.
 */
public abstract class FooterListAdapter<E, V extends View>
    extends ObservableListAdapter<E, ContentViewHolder<V>> {
  public boolean hasFooter;
  public HashMap<Integer, OnChildClickListener<E>> childClickListeners;
  public OnItemClickListener<E> itemClickListener;
  public OnItemLongClickListener<E> itemLongClickListener;
  public V footerView;

  @Override
  public int getItemCount() {
    // With a footer the adapter reports one more row than it holds, so 5 items give 6 rows.
    if (!hasFooter) {
      return size();
    }
    return size() + 1;
  }

  // 1 = footer, 2 = normal item
  @Override
  public int getItemViewType(int position) {
    if (!hasFooter) {
      return 2;
    }
    if (hasFooter) {
      // The footer is always the last row, so with 5 items it sits at position 5.
      if (position == getItemCount() - 1) {
        return 1;
      }
    }
    return 2;
  }

  public abstract void bindItemView(V view, E item, int position);

  public abstract V createItemView(ViewGroup parent, int viewType);

  public interface OnChildClickListener<T> {
    void onChildClick(View view, T item, int position);
  }

  public interface OnItemClickListener<T> {
    void onItemClick(View view, T item, int position);
  }

  public void setItemClickListener(OnItemClickListener<E> listener) {
    this.itemClickListener = listener;
  }

  public interface OnItemLongClickListener<T> {
    void onItemLongClick(View view, T item, int position);
  }

  @Override
  public ContentViewHolder<V> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (hasFooter && viewType == 1) {
      // 复用已有的 footer（先从旧父布局移除），没有时才创建
      if (footerView != null) {
        // A view can have only one parent, so the reused footer is detached from its previous
        // parent before it is wrapped again.
        if (footerView.getParent() != null) {
          ((ViewGroup) footerView.getParent()).removeView(footerView);
        }
      } else {
        footerView = (V) LayoutInflater.from(viewGroup.getContext())
            .inflate(LayoutIds.layout_footer_media, viewGroup, false);
      }
      return new FooterViewHolder(footerView);
    } else {
      return new ContentViewHolder<>(createItemView(viewGroup, viewType));
    }
  }

  public class FooterViewHolder extends ContentViewHolder<V> {
    public FooterViewHolder(V view) {
      super(view);
    }
  }

  @Override
  public void onBindViewHolder(ContentViewHolder<V> holder, final int position) {
    if (hasFooter && position == getItemCount() - 1) {
      // Under a staggered grid the footer spans every column instead of sitting in one.
      if ((holder.itemView.getLayoutParams()) instanceof StaggeredGridLayoutManager.LayoutParams) {
        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
      }
    } else {
      // Item rows are bound only when the list is non-empty.
      if (items != null && items.size() > 0) {
        V view = holder.getContentView();
        if (itemClickListener != null) {
          // Each listener captures the position it was bound with, and reports that position until
          // the row is bound again.
          view.setOnClickListener(v -> itemClickListener.onItemClick(v, get(position), position));
        }
        if (itemLongClickListener != null) {
          view.setOnLongClickListener(v -> {
            itemLongClickListener.onItemLongClick(v, get(position), position);
            // Returning false leaves the long press unconsumed.
            return false;
          });
        }
        if (childClickListeners != null && childClickListeners.size() > 0) {
          // Keys are child view ids, and any id not found in this row is skipped.
          for (Integer childId : this.childClickListeners.keySet()) {
            View childView = view.findViewById(childId);
            if (childView != null) {
              childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Repeated taps are dropped whenever ServiceUtils.isRapidCall reports a rapid
                  // call.
                  if (ServiceUtils.isRapidCall()) return;
                  childClickListeners.get(childId).onChildClick(view, get(position), position);
                }
              });
            }
          }
        }
        bindItemView(holder.getContentView(), get(position), position);
      }
    }
  }
}
