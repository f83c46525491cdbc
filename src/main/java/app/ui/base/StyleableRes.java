/*
 * Copies the EmptyView attribute array and the indexes of its pic and txt entries within that
 * array.
 */
package app.ui.base;

import com.cylerix.android.keepwifi.R;

public final class StyleableRes {
    public static final int[] EmptyView = R.styleable.EmptyView;
    public static final int EmptyView_pic = R.styleable.EmptyView_pic;
    public static final int EmptyView_txt = R.styleable.EmptyView_txt;
}
