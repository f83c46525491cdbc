/*
 * Copies two style resource ids from the app's R class under unchanged names.
 */
package app.ui.base;

import com.cylerix.android.keepwifi.R;

public final class StyleRes {
    public static final int CommonBottomSheetDialog = R.style.CommonBottomSheetDialog;
    public static final int DialogTheme = R.style.DialogTheme;
}
