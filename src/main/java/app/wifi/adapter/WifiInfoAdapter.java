/*
 * Shows WifiInfo rows in a footer list adapter and picks each row's holder from the type stored on
 * its item. Types 0 and 1 get the title holder, 2 and 3 the text holder, 7 the new holder, and any
 * other type the default holder. setItemType changes an item's type and refreshes that row so it
 * is rebuilt with the matching holder.
 */
package app.wifi.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepwifi.data.WifiInfo;
import com.cylerix.android.keepwifi.ui.network.adapter.holder.WifiInfoTitleViewHolder;
import com.cylerix.android.keepwifi.ui.network.adapter.holder.WifiInfoTxtViewHolder;
import com.cylerix.android.keepwifi.ui.network.adapter.holder.WifiInfoViewHolder;
import com.cylerix.android.keepwifi.ui.network.adapter.holder.WifiInfoViewNewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelrivik.android.base.BaseEventBean;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;

import app.util.EmptyUtils;
import app.list.footer.FooterListAdapter;

import org.jetbrains.annotations.NotNull;

public class WifiInfoAdapter extends FooterListAdapter<WifiInfo, BaseHolder> {

    @NotNull
    public BaseQuickAdapter.OnItemClickListener rowClickListener;

    @Override
    public int getItemViewType(int position) {
        // Positions past the item count and null items fall back to the superclass's type.
        if (!EmptyUtils.isEmpty(getData()) && getItemCount() > position) {
            BaseEventBean bean = getData().get(position);
            if (null != bean) {
                return bean.getType();
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseHolder createItemView(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
            case 1:
                return new WifiInfoTitleViewHolder(parent.getContext());
            case 2:
            case 3:
                return new WifiInfoTxtViewHolder(parent.getContext());
            case 7:
                return new WifiInfoViewNewHolder(parent.getContext());
            default:
                return new WifiInfoViewHolder(parent.getContext());
        }
    }

    @Override
    public void bindItemView(BaseHolder viewHolder, WifiInfo model, int position) {
        viewHolder.setData(model);
        // The click listener is attached at bind time and keeps the position from that binding. It
        // is skipped if rowClickListener is still null then.
        if (this.rowClickListener != null) {
            viewHolder.setOnClickListener(view -> {
                // The adapter argument is always null, so listeners can use only the holder and
                // the position.
                this.rowClickListener.onItemClick(null,viewHolder,position);
            });
        }
    }

    public void setItemType(int position,int type){
        if(getData() != null){
            WifiInfo bean = getData().get(position);
            if (bean != null) {
                bean.setType(type);
                // Refreshing the row makes getItemViewType read the new type, so the row may get a
                // different holder.
                notifyItemChanged(position);
            }
        }
    }
}
