/*
 * Defines what a permission request reports back: an optional rationale step whose default
 * continues at once, then the granted and the denied permissions, whose defaults do nothing.
 */
package app.permission.core;

import java.util.List;

/**
 * Receives the outcome of PermissionsHelper.requestPermissions. Every method has a default, so a
 * receiver overrides only what it needs.
 */
public interface PermissionCallbacks {

    /**
     * Called before the request when the system advises explaining it first; the default goes on
     * with the request at once.
     */
    default void showRequestPermissionRationale(int requestCode, PermissionRationale rationale) {
        // An override that shows its own explanation must call proceed() itself for the request to
        // go on.
        rationale.proceed();
    }

    /**
     * @param perms the requested permissions that are granted
     */
    default void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * @param perms the requested permissions that are denied
     */
    default void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
