/*
 * Keeps one lazily created Toast in a static field and reuses it for every message by updating its
 * text and duration. Calls made off the main thread are reposted through AppContext and enter
 * showToast again there.
 */
package app.common;

import android.os.Looper;
import android.widget.Toast;

import app.common.base.AppContext;

/**
 * Toasts below API 30: one toast instance from the application context is reused, so a new
 * message replaces the one still showing instead of queueing behind it.
 */
public class ToastHelper {

    public static Toast toast;

    /**
     * Shows the string resource as a short toast. Calls from other threads are posted to the main
     * thread.
     */
    public static void showToast(final int resId) {
        // After this check, this method only reads and writes the toast field on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    showToast(resId);
                }
            });
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(AppContext.getInstance().getApplication(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
