// Stand-in for TakePhoto 4.x's permission.PermissionManager: only the members this app calls
// (the TPermissionType result handed to TakePhotoCallback.handlePermission).
package com.jph.takephoto.permission;

/**
 * Its TPermissionType declares no constants, unlike TakePhoto's.
 */
public class PermissionManager {

    /** Outcome of the camera/storage permission check before taking or picking a photo. */
    public enum TPermissionType {
    }
}
