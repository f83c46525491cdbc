/*
 * Shows a short toast for a string resource. On API 30 and later it uses the application context
 * directly, and on older versions it uses ToastHelper.
 */
package app.util;

import android.os.Build;
import android.widget.Toast;

import app.common.base.AppContext;
import app.common.ToastHelper;

public class ToastUtils {

    public static void showToast(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            Toast.makeText(AppContext.getInstance().getApplication(),AppContext.getInstance().getApplication().getResources().getString(resId),Toast.LENGTH_SHORT).show();
        }else {
            ToastHelper.showToast(resId);
        }
    }
}
