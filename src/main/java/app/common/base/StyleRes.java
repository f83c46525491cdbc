/*
 * Re-exports one style resource id of the app's R class as a constant.
 */
package app.common.base;

import com.cylerix.android.keepwifi.R;

public final class StyleRes {
    public static final int Dialog = R.style.Dialog;
}
