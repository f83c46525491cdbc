// Stand-in for the tab bar library's listener.OnTabSelectListener: only the members this app calls.
package com.tabkit.android.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was tapped; it is now the current tab. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
