/*
 * Re-exports one drawable resource id of the app's R class as a constant.
 */
package app.common.base;

import com.cylerix.android.keepwifi.R;

public final class DrawableRes {
    public static final int btn_dialog_primary_vertical_selector = R.drawable.btn_dialog_primary_vertical_selector;
}
