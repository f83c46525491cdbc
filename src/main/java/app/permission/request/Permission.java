/*
 * Finds permissions the user has denied for good and sends the user to this app's system settings
 * page, through a confirm dialog when an activity can host it. The two static checks, one for an
 * activity and one for a fragment, stop at the first permission that is neither granted nor
 * advised for a rationale. show() works from the context passed to the constructor.
 */
package app.permission.request;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.keepwifi.R;

import java.util.List;

import agent.core.PermissionUtils;
import app.dialog.ConfirmDialog;
import app.settings.PermissionSettings;

/**
 * Permanently denied permissions and the dialog that leads to the app's settings page.
 */
public class Permission {

    public final Context context;

    public Permission(Context context) {
        this.context = context;
    }

    /**
     * Creates a new object on every call; nothing is cached.
     */
    public static Permission getInstance(Context context) {
        return new Permission(context);
    }

    /**
     * True when at least one of the permissions is denied and the system no longer shows a
     * request for it ("don't ask again"): only the settings page can grant it then.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (activity == null || deniedPermissions == null) {
            return false;
        }
        for (String permission : deniedPermissions) {
            // shouldShowRequestPermissionRationale is false both after "don't ask again" and for a
            // permission that was never requested, so an ungranted permission that was never asked
            // for also counts.
            if (!PermissionUtils.hasPermission(activity, permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as {@link #hasAlwaysDeniedPermission(Activity, List)} for the fragment's activity; false
     * while the fragment is not attached.
     */
    public static boolean hasAlwaysDeniedPermission(Fragment fragment, List<String> deniedPermissions) {
        if (fragment == null || fragment.getActivity() == null || deniedPermissions == null) {
            return false;
        }
        for (String permission : deniedPermissions) {
            if (!PermissionUtils.hasPermission(fragment.getActivity(), permission)
                    && !fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the "permission denied, open settings" dialog; its confirm button opens this app's
     * settings page. Without a live FragmentActivity to host the dialog, the settings page is
     * opened directly.
     */
    public void show() {
        // The dialog needs a FragmentActivity's fragment manager, and a finishing activity should
        // not show one, so both of these cases go straight to settings.
        if (!(context instanceof FragmentActivity) || ((FragmentActivity) context).isFinishing()) {
            PermissionSettings.open();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContentResId(R.string.dialog_permisson_faile_desc)
                .setConfirmResId(R.string.permission_setting)
                .setCancelResId(R.string.permission_cancel);
        dialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View view) {
                PermissionSettings.open();
            }
        });
        // No cancel listener is set, so pressing cancel does not open settings.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }
}
