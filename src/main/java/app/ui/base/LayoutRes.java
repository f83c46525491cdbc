/*
 * Copies four layout resource ids from the app's R class under unchanged names for code in this
 * package.
 */
package app.ui.base;

import com.cylerix.android.keepwifi.R;

public final class LayoutRes {
    public static final int dialog_bom_tip_common = R.layout.dialog_bom_tip_common;
    public static final int dialog_common = R.layout.dialog_common;
    public static final int dialog_loading = R.layout.dialog_loading;
    public static final int view_empty = R.layout.view_empty;
}
