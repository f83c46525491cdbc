/*
 * Declares the hooks a photo-taking component exposes to its host (activity result, creation,
 * permission handling, state saving), plus a nested listener that reports a PhotoResult as
 * success, as failure with a message, or as cancel.
 */
package photo.callback;

import android.content.Intent;
import android.os.Bundle;

import com.jph.takephoto.permission.PermissionManager;

import lib.photo.core.model.PhotoResult;

public interface TakePhotoCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onCreate(Bundle savedInstanceState);
    void handlePermission(PermissionManager.TPermissionType type);
    void onSaveState(Bundle outState);

    public interface TakePhotoListener {
        void onSuccess(PhotoResult result);
        void onFailure(PhotoResult result, String message);
        void onCancel();
    }
}
