/*
 * Opens the system settings page for this app by sending the application-details intent with a
 * package URI that names the app's own package.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.common.base.AppContext;

public class PermissionSettings {

    /**
     * Opens this app's details page in the system settings, where its permissions can be granted.
     * Started from the application context, so in a new task.
     */
    public static void open() {
        Context context = AppContext.getInstance().getApplication();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no activity handles the intent, startActivity throws; the exception is printed
            // and the caller carries on.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
