/*
 * Copies the translucent50 color resource id from the app's R class under the same name.
 */
package app.ui.base;

import com.cylerix.android.keepwifi.R;

public final class ColorRes {
    public static final int translucent50 = R.color.translucent50;
}
