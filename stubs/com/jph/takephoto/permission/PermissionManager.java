// Stand-in for TakePhoto 4.x's permission.PermissionManager: only the members this app calls
// (the TPermissionType result handed to TakePhotoCallback.handlePermission).
package com.jph.takephoto.permission;

public class PermissionManager {

    /** Outcome of the camera/storage permission check before taking or picking a photo. */
    public enum TPermissionType {
        /** Both permissions are held. */
        GRANTED,
        /** Both were refused. */
        DENIED,
        /** The request is shown to the user; the answer comes later. */
        WAIT,
        /** The action needs no permission. */
        NOT_NEED,
        /** Only the camera permission was refused. */
        ONLY_CAMERA_DENIED,
        /** Only the storage permission was refused. */
        ONLY_STORAGE_DENIED
    }
}
