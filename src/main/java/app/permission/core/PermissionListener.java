/*
 * Receives the request code of a finished permission request, with the granted permissions in one
 * callback and the denied ones in the other.
 */
package app.permission.core;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 权限申请结果
 */
public interface PermissionListener {

    void onSucceed(int requestCode, @NonNull List<String> grantPermissions);

    void onFailed(int requestCode, @NonNull List<String> deniedPermissions);
}
