/*
 * Wraps an inner RecyclerView adapter so that its items appear after a list of header views and
 * before a list of footer views. Positions fall into three ranges: headers come first, then the
 * inner items shifted by the header count, then the footers. isHeader, isFooter and
 * getInnerPosition convert between these ranges. An observer registered on the inner adapter
 * re-sends each inner change with the header offset added. Headers and footers are shown by moving
 * each view into a FrameLayout holder at bind time, and they take a full row in grid layouts.
 */
package app.list.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelrivik.android.base.coustom.view.recycler.HFFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


  public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout container;

    public HeaderFooterViewHolder(View itemView) {
      super(itemView);
      container = (FrameLayout) itemView;
    }
  }

  /**
   * List order is display order; index i here is adapter position i.
   */
  public List<View> headerViews = new ArrayList<>();
  public List<View> footerViews = new ArrayList<>();
  /**
   * Created in the constructor before setInnerAdapter registers it, so registration never sees
   * null.
   */
  public RecyclerView.AdapterDataObserver dataObserver;
  public RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
  public GridLayoutManager.SpanSizeLookup spanSizeLookup;
  public GridLayoutManager gridLayoutManager;
  public int staggeredSpanCount;

  public HeaderFooterWrapperAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
    dataObserver = new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // Shifts both ends by the header count; for example, with 2 headers an inner move from 0
        // to 3 is reported as 2 to 5.
        notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
      }
    };
    setInnerAdapter(adapter);
  }

  public void addFooterView(View footerView) {
    // Adding a view that is already present does nothing, so each view appears at most once.
    if (!footerViews.contains(footerView)) {
      footerViews.add(footerView);
      // The new footer is last in the list; for example, 1 header, 5 items and now 2 footers give
      // position 1 + 5 + 2 - 1 = 7.
      notifyItemInserted(getHeaderCount() + getInnerItemCount() + footerViews.size() - 1);
    }
  }

  public void addHeaderView(View headerview) {
    if (!headerViews.contains(headerview)) {
      headerViews.add(headerview);
      // A new header goes after the existing headers, so every inner item and footer moves down by
      // one.
      notifyItemInserted(headerViews.size() - 1);
    }
  }

  public final void attachHeaderFooterView(HeaderFooterViewHolder viewHolder, View view) {
    // Only when staggeredSpanCount is 3 does the holder get staggered params marked full span.
    if (staggeredSpanCount == 3) {
      StaggeredGridLayoutManager.LayoutParams layoutParams =
          new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParams.setFullSpan(true);
      viewHolder.itemView.setLayoutParams(layoutParams);
    }
    // A view can have only one parent, so it is detached from any earlier holder before being
    // moved here.
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    // The container is emptied first so that it holds exactly this one view.
    viewHolder.container.removeAllViews();
    viewHolder.container.addView(view);
  }

  /**
   * Only the first adapter is accepted and later calls are ignored, so the observer is registered
   * once.
   */
  public void setInnerAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
    if (this.innerAdapter != null) {
      return;
    }
    this.innerAdapter = adapter;
    this.innerAdapter.registerAdapterDataObserver(dataObserver);
  }

  public boolean isStaggeredItem(RecyclerView.ViewHolder holder) {
    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
    return layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams;
  }

  public void setFullSpanForPosition(RecyclerView.ViewHolder holder, int position) {
    if (isHeader(position) || isFooter(position)) {
      ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
    }
  }

  public int getHeaderCount() {
    return headerViews.size();
  }

  public int getInnerPosition(int position) {
    // Negative for header positions, so callers check isHeader and isFooter first.
    return position - headerViews.size();
  }

  public int getInnerItemCount() {
    // A null inner adapter counts as zero items, so the other counts still work.
    return innerAdapter != null ? innerAdapter.getItemCount() : 0;
  }

  public long getInnerItemId(int innerPosition) {
    return innerAdapter.getItemId(innerPosition);
  }

  public int getInnerItemViewType(int innerPosition) {
    return innerAdapter.getItemViewType(innerPosition);
  }

  public boolean isFooter(int position) {
    // For example, with 2 headers and 3 items, positions 5 and up are footers.
    return position >= getHeaderCount() + getInnerItemCount();
  }

  public boolean isHeader(int position) {
    return position < headerViews.size();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      gridLayoutManager = (GridLayoutManager) layoutManager;
      // The existing lookup is wrapped only once, so a later attach reuses it and never wraps the
      // wrapper.
      if (null == spanSizeLookup) {
        spanSizeLookup = wrapSpanSizeLookup(gridLayoutManager.getSpanSizeLookup());
      }
      gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
    }
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    if (isStaggeredItem(holder)) {
      setFullSpanForPosition(holder, holder.getLayoutPosition());
    }
  }

  /**
   * Left empty because the default payload version of onBindViewHolder, reached through the super
   * call at the end of the payload override, calls this overload; all binding happens in the
   * payload override.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    if (isHeader(position)) {
      View headerView = headerViews.get(position);
      attachHeaderFooterView((HeaderFooterViewHolder) holder, headerView);
    } else if (isFooter(position)) {
      // For example, with 2 headers and 3 items, position 6 gives 6 - 3 - 2 = 1, the second
      // footer.
      int footerPosition = position - getInnerItemCount() - headerViews.size();
      View footerView = footerViews.get(footerPosition);
      attachHeaderFooterView((HeaderFooterViewHolder) holder, footerView);
    } else {
      int innerPosition = getInnerPosition(position);
      bindInnerViewHolder(holder, innerPosition, payloads);
    }
    super.onBindViewHolder(holder, position, payloads);
  }

  // 7898 = header, 7899 = footer
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Headers and footers share one holder type, an HFFrameLayout that fills the width and wraps
    // its height; its content is set at bind time.
    if (viewType == 7898
        || viewType == 7899) {
      FrameLayout frameLayout = new HFFrameLayout(parent.getContext());
      frameLayout.setLayoutParams(
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
      return new HeaderFooterViewHolder(frameLayout);
    } else {
      // Any other type goes to the inner adapter. For this reason getItemViewType rejects inner
      // types that collide with the two reserved values.
      return createInnerViewHolder(parent, viewType);
    }
  }

  public RecyclerView.ViewHolder createInnerViewHolder(ViewGroup parent, int viewType) {
    return innerAdapter.onCreateViewHolder(parent, viewType);
  }

  public void bindInnerViewHolder(final RecyclerView.ViewHolder holder, final int innerPosition,
      List<Object> payloads) {
    innerAdapter.onBindViewHolder(holder, innerPosition, payloads);
  }

  @Override
  public final int getItemCount() {
    return getHeaderCount() + getInnerItemCount() + footerViews.size();
  }

  @Override
  public final long getItemId(int position) {
    return getInnerItemId(getInnerPosition(position));
  }

  @Override
  public final int getItemViewType(int position) {
    if (isHeader(position)) {
      return 7898;
    } else if (isFooter(position)) {
      return 7899;
    } else {
      int viewType = getInnerItemViewType(getInnerPosition(position));
      // An inner type equal to a reserved value would be sent to a header or footer holder, so it
      // is rejected here.
      if (viewType == 7898
          || viewType == 7899) {
        throw new IllegalArgumentException(
            "Item type cannot equal 7898 or 7899");
      }
      return viewType;
    }
  }

  @NonNull
  public GridLayoutManager.SpanSizeLookup wrapSpanSizeLookup(final GridLayoutManager.SpanSizeLookup innerLookup) {
    return new HeaderFooterSpanSizeLookup(this, innerLookup);
  }

  /**
   * In a grid, each header or footer takes every span. Inner positions go to the original lookup
   * after the header count is removed.
   */
  public static class HeaderFooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public HeaderFooterWrapperAdapter owner;
    public GridLayoutManager.SpanSizeLookup innerSpanSizeLookup;

    public HeaderFooterSpanSizeLookup(HeaderFooterWrapperAdapter owner,
        GridLayoutManager.SpanSizeLookup innerSpanSizeLookup) {
      this.owner = owner;
      this.innerSpanSizeLookup = innerSpanSizeLookup;
    }

    @Override
    public int getSpanSize(int position) {
      if (owner.isHeader(position) || owner.isFooter(position)) {
        // Reads the manager stored in onAttachedToRecyclerView; for example, with a span count of
        // 3 a header returns 3.
        return owner.gridLayoutManager.getSpanCount();
      } else {
        int innerPosition = owner.getInnerPosition(position);
        return innerSpanSizeLookup.getSpanSize(innerPosition);
      }
    }
  }
}
