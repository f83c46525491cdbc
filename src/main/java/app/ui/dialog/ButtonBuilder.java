/*
 * Extends the base dialog builder with up to three buttons (positive, negative, neutral), each
 * found by id in the content view. Callers set texts and listeners first. create() then lets the
 * base class build the dialog and wire its cancel view, and afterwards configures each button,
 * showing it only when its text is set and hiding it otherwise. Clicks are throttled by
 * ServiceUtils.isRapidCall and fall back to dismissing the dialog when no listener is set.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.base.DrawableRes;
import app.ui.ids.ViewIds;
import app.util.ServiceUtils;

public class ButtonBuilder extends CustomDialog.Builder {

    public String positiveText = null;
    public String negativeText = null;
    public String neutralText = null;
    public boolean showNeutral = false;

    /**
     * Listeners are looked up at click time, so reassigning these after create() still changes
     * what a click does.
     */
    public DialogInterface.OnClickListener positiveListener = null;
    public DialogInterface.OnClickListener negativeListener = null;
    public DialogInterface.OnClickListener neutralListener = null;

    /**
     * When set, create() puts this view in place of the children of dialog_content_layout.
     */
    public View customView;

    public ButtonBuilder(Context context) {
        super(context);
    }

    /**
     * Static accessor that the anonymous click handlers in create() use to read the builder's
     * current listener.
     */
    public static DialogInterface.OnClickListener getPositiveListener(ButtonBuilder buttonBuilder) {
        return buttonBuilder.positiveListener;
    }

    public static DialogInterface.OnClickListener getNegativeListener(ButtonBuilder buttonBuilder) {
        return buttonBuilder.negativeListener;
    }

    public static DialogInterface.OnClickListener getNeutralListener(ButtonBuilder buttonBuilder) {
        return buttonBuilder.neutralListener;
    }

    /**
     * A textId of 0 is ignored, which leaves positiveText null so create() hides the positive
     * button.
     */
    public void setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {

        if (0 != textId) {

            this.positiveText = (String)getContext().getText(textId);
            this.positiveListener = listener;

        }

    }

    /**
     * Inflates with no parent and stores the result as the builder's content view, not as
     * customView; inflation errors are printed and swallowed, and the previous content view stays.
     */
    public void inflateCustomView(int layoutId) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setContentView(layoutInflater.inflate(layoutId, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public CustomDialog create() {

        // The base create() already set the content view on the dialog and configured
        // dialog_btn_cancel from cancelText; the negative button below uses that same id, so its
        // setup here overrides the base one.
        final CustomDialog dialog = super.create();

        TextView positive = null;
        TextView negative = null;
        TextView neutral = null;
        final View contentView = this.getContentView();

        if (null != contentView) {
            positive = contentView.findViewById(ViewIds.dialog_btn_ok);
            negative = contentView.findViewById(ViewIds.dialog_btn_cancel);
            neutral = contentView.findViewById(ViewIds.dialog_btn_neutral);


            if (customView != null) {
                try {
                    // A layout without this container throws here; the error is only printed and
                    // the dialog keeps its inflated content.
                    ViewGroup group = contentView.findViewById(ViewIds.dialog_content_layout);
                    group.removeAllViews();
                    group.addView(customView);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            if (this.positiveText != null) {
                positive.setText(this.positiveText);
                positive.setVisibility(View.VISIBLE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops taps that arrive too soon after a previous call. When a listener
                        // exists the dialog is not dismissed automatically, so the listener
                        // decides whether to dismiss it.
                        if (ServiceUtils.isRapidCall()) return;
                        if (getPositiveListener(ButtonBuilder.this) != null) {
                            getPositiveListener(ButtonBuilder.this).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

                // When the positive button is shown without a negative one, its right margin is
                // set equal to its left so the button sits evenly; this requires LinearLayout
                // params.
                if (null == this.negativeText) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)positive.getLayoutParams();
                    lp.rightMargin = lp.leftMargin;
                    positive.setLayoutParams(lp);
                }

            } else {
                if (null != positive) {
                    positive.setVisibility(View.GONE);
                }
            }

            if (this.negativeText != null) {
                negative.setText(this.negativeText);
                negative.setVisibility(View.VISIBLE);
                negative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (ServiceUtils.isRapidCall()) return;
                        if (getNegativeListener(ButtonBuilder.this) != null) {
                            getNegativeListener(ButtonBuilder.this).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

                if (null == this.positiveText) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)negative.getLayoutParams();
                    lp.rightMargin = lp.leftMargin;
                    negative.setLayoutParams(lp);
                }

            } else {
                if (null != negative) {
                    negative.setVisibility(View.GONE);
                }
            }

            // The neutral button needs both a text and showNeutral, so a text alone keeps it
            // hidden.
            if (this.neutralText != null && this.showNeutral) {
                neutral.setText(this.neutralText);
                neutral.setVisibility(View.VISIBLE);
                neutral.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (ServiceUtils.isRapidCall()) return;
                        if (getNeutralListener(ButtonBuilder.this) != null) {
                            getNeutralListener(ButtonBuilder.this).onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

                // Margins are evened only when the neutral button is the sole button.
                if (null == this.positiveText && null == this.negativeText) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)neutral.getLayoutParams();
                    lp.rightMargin = lp.leftMargin;
                    neutral.setLayoutParams(lp);
                }

            } else {
                if (null != neutral) {
                    neutral.setVisibility(View.GONE);
                }
            }
        }

        if (null != contentView) {
            dialog.setContentView(contentView);
            // A dialog whose only button is the positive one gets the
            // btn_dialog_primary_vertical_selector background instead of the layout's default.
            if ((this.positiveText != null) && (this.negativeText == null) && (this.neutralText == null)) {
                positive.setBackgroundResource(DrawableRes.btn_dialog_primary_vertical_selector);
            }
        }
        return dialog;
    }

}
