/*
 * Copies three drawable resource ids from the app's R class under unchanged names, so code in this
 * package can refer to them here.
 */
package app.ui.base;

import com.cylerix.android.keepwifi.R;

public final class DrawableRes {
    public static final int bg_common_bottom_sheet_dialog = R.drawable.bg_common_bottom_sheet_dialog;
    public static final int blankpage_3 = R.drawable.blankpage_3;
    public static final int ic_return = R.drawable.ic_return;
}
