package app.list.footer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.base.LayoutIds;
import app.list.adapter.ContentViewHolder;
import app.list.adapter.ObservableListAdapter;
import app.util.ServiceUtils;

import java.util.HashMap;

/**
 * Shows at most one footer, after all data items. The footer view is inflated once and then reused
 * by later holders, unless another holder still shows it.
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
      // 复用已有的 footer，没有时或它仍挂在列表里时才创建
      // A view can have only one parent, so the footer is reused only while no holder shows it;
      // one still in the list stays there and this holder gets a new footer.
      if (footerView == null || footerView.getParent() != null) {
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
          // Each listener reads the row's position when tapped, so rows shifted by later inserts
          // or removals report their current item; a row being removed reports nothing.
          view.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) itemClickListener.onItemClick(v, get(at), at);
          });
        }
        if (itemLongClickListener != null) {
          view.setOnLongClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) itemLongClickListener.onItemLongClick(v, get(at), at);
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
                  int at = holder.getBindingAdapterPosition();
                  if (ServiceUtils.isRapidCall() || at == RecyclerView.NO_POSITION) return;
                  childClickListeners.get(childId).onChildClick(view, get(at), at);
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
