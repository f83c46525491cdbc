/*
 * Dialog subclass with a nested Builder that collects a context, title, content view, cancel text
 * and cancel flags, then produces a configured dialog in createWithStyle. When a content view
 * exists, its dialog_btn_cancel view is either shown with cancelText and dismisses the dialog on
 * click, or hidden when cancelText is empty. In that case the window is also sized to full width
 * and content height. Subclasses override create(), call it first and then adjust the same content
 * view.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.ids.ViewIds;
import app.common.base.StyleRes;
import app.util.ServiceUtils;

public class CustomDialog extends Dialog {

    public CustomDialog(final Context context, final int theme) {
        super(context, theme);

    }

    static public class Builder {

        public Context context = null;
        /**
         * Only stored here; this class does not display it, and subclasses read it through
         * getTitle.
         */
        public String title = null;

        public String cancelText = null;

        /**
         * Set the content view to display in the dialog.
         */
        public View contentView = null;

        /**
         * The flag whether the dialog should close when the back key is pressed.
         */
        public boolean cancelable = true;

        /**
         * The flag whether the dialog should close when touched outside.
         */
        public boolean canceledOnTouchOutside = true;

        public Builder(final Context context) {
            this.context = context;
        }

        public void setTitle(String title){
            this.title = title;
        }

        public View getContentView() {
            return contentView;
        }

        public Context getContext() {
            return context;
        }

        public String getTitle() {
            return title;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * Uses the shared StyleRes.Dialog theme; call createWithStyle to pick another.
         */
        public CustomDialog create() {
            return createWithStyle(StyleRes.Dialog);
        }

        public CustomDialog createWithStyle(int style) {

            final CustomDialog dialog = new CustomDialog(context, style);

            if (null != contentView){

                TextView cancel = contentView.findViewById(ViewIds.dialog_btn_cancel);

                if (cancel != null) {
                    // Null and empty cancelText both hide the cancel view.
                    if (TextUtils.isEmpty(cancelText)) {
                        cancel.setVisibility(View.GONE);
                    } else {
                        cancel.setVisibility(View.VISIBLE);
                        cancel.setText(cancelText);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ignores taps that ServiceUtils reports as too rapid.
                                if (ServiceUtils.isRapidCall()) return;
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }

            if (null != contentView) {
                // This is the (type, flags) constructor, so both -1 values are type and flags, not
                // sizes. Width and height keep the constructor's default, MATCH_PARENT.
                dialog.setContentView(contentView, new WindowManager.LayoutParams(-1, -1));
                // Copying the current attributes first keeps the theme's other window settings;
                // only width and height change, giving a full-width dialog that is as tall as its
                // content.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }

            // Both flags apply even without a content view, and their defaults let back presses
            // and outside touches close the dialog.
            dialog.setCancelable(cancelable);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }

    }

}
