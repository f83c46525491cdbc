/*
 * Wraps one item view in a RecyclerView holder and keeps it typed as V for callers.
 */
package app.list.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ContentViewHolder<V extends View> extends RecyclerView.ViewHolder {
  public V contentView;

  public ContentViewHolder(V v) {
    super(v);
    this.contentView = v;
  }

  public V getContentView() {
    return contentView;
  }
}
