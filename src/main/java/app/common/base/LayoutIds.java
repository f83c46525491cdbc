/*
 * Re-exports layout resource ids of the app's generated R class as public constants, so
 * common-layer code names these layouts through this class rather than through R directly.
 */
package app.common.base;

import com.cylerix.android.keepwifi.R;

public final class LayoutIds {
    public static final int activity_base_layout = R.layout.activity_base_layout;
    public static final int dialog_common_layout = R.layout.dialog_common_layout;
    public static final int dialog_custom_normal = R.layout.dialog_custom_normal;
    public static final int dialog_setting_permisson_layout = R.layout.dialog_setting_permisson_layout;
    public static final int fragment_base_layout = R.layout.fragment_base_layout;
    public static final int layout_footer_media = R.layout.layout_footer_media;
}
