/*
 * Declares the callback that shows a rationale and receives the handle that resumes the request.
 */
package app.permission.request;

import app.permission.core.PermissionRationale;

public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, PermissionRationale rationale);
}
