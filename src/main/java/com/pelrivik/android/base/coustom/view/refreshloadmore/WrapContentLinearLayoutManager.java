/*
 * A linear layout manager whose layout pass catches any Exception thrown by the base
 * implementation. It logs the exception under the tag "probe" and returns, so the exception does
 * not propagate.
 */
package com.pelrivik.android.base.coustom.view.refreshloadmore;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Log.e("probe", "meet a IOOBE in RecyclerView");
        }
    }

    protected WrapContentLinearLayoutManager() {
        super(null);
    }
}
