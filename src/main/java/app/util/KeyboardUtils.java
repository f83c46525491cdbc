/*
 * Brings up the soft keyboard for a given text field.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * Focuses the field and asks the input method to show the soft keyboard for it.
     */
    public static void showSoftInput(Activity activity, EditText editText) {
        // A field that was made unfocusable earlier would refuse requestFocus, so both focus flags
        // are set first.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then the field only gets focus.
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }
}
