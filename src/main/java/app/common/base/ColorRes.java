/*
 * Re-exports two color resource ids of the app's R class as constants.
 */
package app.common.base;

import com.cylerix.android.keepwifi.R;

public final class ColorRes {
    public static final int c3 = R.color.c3;
    public static final int transparent = R.color.transparent;
}
