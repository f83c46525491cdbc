/*
 * Adds a title and message to the button dialog: create() builds the dialog through ButtonBuilder,
 * then fills dialog_title and dialog_msg in the same content view and centres the window,
 * stretching it horizontally.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.base.DimenRes;
import app.ui.ids.ViewIds;

public class MessageBuilder extends ButtonBuilder {

    public String message = null;

    /**
     * Size in sp; 0 keeps the size from the layout.
     */
    public float messageTextSize = 0;

    public boolean adjustRightMargin;

    public MessageBuilder(Context context) {
        super(context);
    }

    @Override
    public CustomDialog create() {

        CustomDialog dialog = super.create();

        // A content view must be set before create(), since both it and the title view are used
        // without null checks.
        View view = this.getContentView();
        TextView messageView = view.findViewById(ViewIds.dialog_msg);
        TextView titleView = view.findViewById(ViewIds.dialog_title);
        String title = getTitle();
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        if (null != messageView) {
            // The margin override applies only with FrameLayout params; other parent layouts keep
            // their margin.
            if (adjustRightMargin
                    && null != messageView.getLayoutParams()
                    && messageView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageView.getLayoutParams();
                params.rightMargin = getContext().getResources().getDimensionPixelSize(DimenRes.general_dialog_padding_min);
            }
            // Lets a long message scroll inside its TextView.
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            // An empty or null message hides the message view entirely.
            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                if (0 != this.messageTextSize) {
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.messageTextSize);
                }
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER | Gravity.FILL_HORIZONTAL);
        return dialog;
    }

    //region setter/getter

    public void setMessage(String message) {
        this.message = message;
    }
    //endregion
}
