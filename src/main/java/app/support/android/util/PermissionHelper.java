/*
 * Writes the permission helper's request mode and on/off switch into PrefsStore under two fixed
 * public keys. Each setter first hands PrefsStore the application context, so the caller may pass
 * any context.
 */
package app.support.android.util;

import android.content.Context;

import app.util.PrefsStore;

/**
 * Settings of the permission request helper, kept in PrefsStore.
 */
public class PermissionHelper {

    public static final String KEY_MODE = "permission_helper_mode";
    public static final String KEY_ENABLED = "permission_helper_enabled";

    /**
     * Stores the request mode; PrefsStore is initialised from the context if it is not yet.
     */
    public static void setMode(Context context, int mode) {
        ensureStore(context);
        PrefsStore.getInstance().putInt(KEY_MODE, mode);
    }

    /**
     * Stores whether permission requests are enabled.
     */
    public static void setEnabled(Context context, boolean enabled) {
        ensureStore(context);
        PrefsStore.getInstance().putBoolean(KEY_ENABLED, enabled);
    }

    /**
     * PrefsStore.init does nothing once the store is set up.
     */
    private static void ensureStore(Context context) {
        // Passes the application context rather than the caller's, so an activity given here never
        // reaches the store.
        PrefsStore.getInstance().init(context.getApplicationContext());
    }
}
