/*
 * Factory helpers that build message dialogs from the dialog_custom_normal layout; showDialog sets
 * the title, message and positive button and returns the created dialog without calling show.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.common.base.LayoutIds;

public class MessageDialogs {

    public static MessageBuilder newBuilder(Context context) {

        MessageBuilder builder = new MessageBuilder(context);
        builder.inflateCustomView(LayoutIds.dialog_custom_normal);
        return builder;
    }

    public static Dialog showDialog(Context context, String message, String title, int okTextId, DialogInterface.OnClickListener listener) {

        MessageBuilder builder = newBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        // An okTextId of 0 leaves the dialog with no positive button.
        builder.setPositiveButton(okTextId, listener);

        return builder.create();
    }

}
