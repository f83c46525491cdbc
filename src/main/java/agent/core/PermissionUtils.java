/*
 * Checks whether runtime permissions are granted; hasPermissions requires every listed permission
 * to pass hasPermission.
 */
package agent.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class PermissionUtils {

    /**
     * Stops at the first denied permission, and an empty list returns true.
     */
    public static boolean hasPermissions(Context context,   String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断单个权限
     * permission for example:Manifest.permission#ACCESS_FINE_LOCATION
     */
    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as denied for every permission.
        if (context == null)
            return false;
        // A check that throws leaves the state denied.
        int permissionState = PackageManager.PERMISSION_DENIED;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                permissionState = ContextCompat.checkSelfPermission(context, permission);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(context, permission);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any result other than PERMISSION_GRANTED, including an app-op denial reported by
        // PermissionChecker, makes the method return false.
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }
}
