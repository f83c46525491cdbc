/*
 * Exposes the feedback fragment's layout resource id as a plain constant.
 */
package feedback.webview;

import com.cylerix.android.keepwifi.R;

public final class LayoutIds {
    public static final int fragment_tf_feedback = R.layout.fragment_tf_feedback;
}
