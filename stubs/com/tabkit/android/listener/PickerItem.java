// Stand-in for the tab bar library's listener.PickerItem: only the members this app calls.
// One tab of CommonTabLayout.
package com.tabkit.android.listener;

public interface PickerItem {
    /** Tab title. */
    String getTabTitle();

    /** Icon resource shown while the tab is selected. */
    int getTabSelectedIcon();

    /** Icon resource shown while the tab is not selected. */
    int getTabUnselectedIcon();
}
