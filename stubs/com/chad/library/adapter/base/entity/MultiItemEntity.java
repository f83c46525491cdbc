// Stand-in for BRVAH 2.x's entity.MultiItemEntity: only the members this app calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type of this row; BaseMultiItemQuickAdapter maps it to a layout. */
    int getItemType();
}
