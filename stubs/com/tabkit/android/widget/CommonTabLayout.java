// Stand-in for the tab bar library's widget.CommonTabLayout: only the members this app calls.
// A horizontal bar of equal-width tabs, each an icon above a title, built from PickerItems.
// The current tab shows its selected icon and the select colour; tapping a tab makes it current
// and tells the OnTabSelectListener.
package com.tabkit.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tabkit.android.listener.OnTabSelectListener;
import com.tabkit.android.listener.PickerItem;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {

    private final ArrayList<PickerItem> tabEntities = new ArrayList<>();
    private int currentTab = 0;
    private int textSelectColor = Color.WHITE;
    private int textUnselectColor = Color.argb(0xAA, 0xFF, 0xFF, 0xFF);
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces all tabs with one per item, in list order; the current tab index is kept. */
    public void setTabData(ArrayList<PickerItem> tabEntities) {
        this.tabEntities.clear();
        this.tabEntities.addAll(tabEntities);
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < this.tabEntities.size(); i++) {
            PickerItem item = this.tabEntities.get(i);

            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (4 * density);
            tab.setPadding(0, padding, 0, padding);

            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TextView title = new TextView(getContext());
            title.setText(item.getTabTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = (int) (2 * density);
            tab.addView(title, titleParams);

            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != currentTab) {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });

            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** Highlights the tab at currentTab; the listener is not called. */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabSelection();
    }

    public int getTextSelectColor() {
        return textSelectColor;
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        updateTabSelection();
    }

    public int getTextUnselectColor() {
        return textUnselectColor;
    }

    public void setTextUnselectColor(int textUnselectColor) {
        this.textUnselectColor = textUnselectColor;
        updateTabSelection();
    }

    // Gives each tab the icon and title colour of its state.
    private void updateTabSelection() {
        for (int i = 0; i < getChildCount() && i < tabEntities.size(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView title = (TextView) tab.getChildAt(1);
            PickerItem item = tabEntities.get(i);
            boolean selected = i == currentTab;
            icon.setImageResource(selected ? item.getTabSelectedIcon() : item.getTabUnselectedIcon());
            title.setTextColor(selected ? textSelectColor : textUnselectColor);
            tab.setSelected(selected);
        }
    }
}
