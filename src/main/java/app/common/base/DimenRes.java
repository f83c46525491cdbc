/*
 * Re-exports one dimension resource id of the app's R class as a constant.
 */
package app.common.base;

import com.cylerix.android.keepwifi.R;

public final class DimenRes {
    public static final int general_dialog_padding_min = R.dimen.general_dialog_padding_min;
}
