/*
 * Groups permission checks, the runtime permission request and intents that open the matching
 * system settings screens. The checks keep no state and read the platform (Settings, system
 * services, app-ops) or PermissionUtils; a null context is answered false before anything else.
 * requestPermissions can wait for a rationale step first, and then launchRequest registers a
 * one-off receiver in the activity's ActivityResultRegistry. The only shared state is the counter
 * that keeps those registration keys unique. The open and request methods fire an intent and print
 * and drop any exception, so a missing settings screen fails quietly.
 */
package com.pelrivik.android.base.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.location.LocationManagerCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import agent.core.PermissionUtils;
import app.permission.core.PermissionCallbacks;
import app.permission.core.PermissionRationale;
import app.util.DeviceUtils;

/**
 * @about: 权限检查、申请与系统设置页跳转
 * <p>
 * Checks take a context and return false for a null one, like {@link PermissionUtils}.
 */
public final class PermissionsHelper {

    /**
     * Request code reported to the callbacks of {@link #requestPermissions}.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 0x100;

    /**
     * MIUI app-op "start activities while running in the background".
     */
    public static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    /**
     * Coarse comes before fine. hasLocationPermission needs both granted, and a request with this
     * array reports them in this order.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Gives each registration its own key, "PermissionsHelper#0", "PermissionsHelper#1" and so on;
     * it is atomic so requests from several threads never share a key.
     */
    private static final AtomicInteger nextRequestKey = new AtomicInteger();

    private PermissionsHelper() {
    }

    /**
     * 权限是否全部已授予. An empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission that is not granted. A null context fails on the first
        // permission, but an empty list returns true even then.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A runtime permission goes through {@link PermissionUtils#hasPermission}. The two special
     * permissions are read from their settings: SYSTEM_ALERT_WINDOW from
     * Settings.canDrawOverlays, WRITE_SETTINGS from Settings.System.canWrite (both granted below
     * API 23).
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        // The constant comes first in these comparisons, so a null permission name falls through
        // to PermissionUtils.
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            return hasSettingPermission(context);
        }
        return PermissionUtils.hasPermission(context, permission);
    }

    /**
     * Wi-Fi 扫描所需的定位权限（粗略和精确）是否都已授予.
     */
    public static boolean hasLocationPermission(Context context) {
        return hasPermissions(context, LOCATION_PERMISSIONS);
    }

    /**
     * 系统定位开关是否打开.
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getSystemService can return null; LocationManagerCompat gives one answer across API
        // levels.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /**
     * Opens the system location settings; the result comes back to the activity with requestCode.
     */
    public static void openLocationService(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Any exception, such as no screen being able to handle the intent, is printed and
        // dropped; the activity then gets no result for requestCode.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system location settings.
     */
    public static void openLocationServiceSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The same handling without a result: a failure leaves the user on the current page.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user for the permissions with the system dialog, reporting with request code
     * {@link #REQUEST_CODE_PERMISSIONS}.
     * <p>
     * The callbacks default to the activity when it implements {@link PermissionCallbacks}. When a
     * permission not yet granted should be explained first, the callbacks get
     * showRequestPermissionRationale and the dialog appears only once they call proceed(). The
     * result then arrives as onPermissionsGranted with the granted ones and onPermissionsDenied
     * with the denied ones (each only when not empty). Permissions already granted are reported
     * without a dialog. An activity that is not a ComponentActivity gets the plain platform
     * request, and the result goes to its own onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, PermissionCallbacks callback, final String... permissions) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // This plain path ignores the callbacks entirely; only the activity's
        // onRequestPermissionsResult sees the outcome.
        if (!(activity instanceof ComponentActivity)) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSIONS);
            return;
        }
        final ComponentActivity componentActivity = (ComponentActivity) activity;
        // An explicit callback wins over the activity; with neither, the request still runs but
        // its result is dropped.
        final PermissionCallbacks callbacks = callback != null ? callback
                : (activity instanceof PermissionCallbacks ? (PermissionCallbacks) activity : null);
        // The launch is wrapped so the rationale step can put it off until the user agrees.
        PermissionRationale request = new PermissionRationale() {
            @Override
            public void proceed() {
                launchRequest(componentActivity, callbacks, permissions);
            }
        };
        // Without callbacks nothing could call proceed(), so the rationale is skipped and the
        // dialog shown directly.
        if (callbacks != null && shouldShowRationale(activity, permissions)) {
            callbacks.showRequestPermissionRationale(REQUEST_CODE_PERMISSIONS, request);
        } else {
            request.proceed();
        }
    }

    private static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            // Granted permissions are skipped. The platform answers true after an earlier plain
            // denial and false on the first request or after the user chose not to be asked again,
            // so those cases go straight to the dialog.
            if (!hasPermission(activity, permission)
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a one-off result receiver with the activity's result registry and starts the
     * request; the receiver unregisters itself when the result arrives.
     */
    private static void launchRequest(ComponentActivity activity, final PermissionCallbacks callbacks,
                                      final String[] permissions) {
        // Checked again because proceed() may run later, from the rationale UI, after the activity
        // has begun finishing.
        if (activity.isFinishing()) {
            return;
        }
        // The callback is built before the launcher exists, so this list carries the launcher in
        // for the callback to unregister.
        final List<ActivityResultLauncher<String[]>> launcherHolder = new ArrayList<>(1);
        // Registering on the registry without a lifecycle owner works at any point in the
        // activity's life, unlike registerForActivityResult, but the receiver must then be
        // unregistered by hand.
        ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
                "PermissionsHelper#" + nextRequestKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // The receiver is unregistered first, before any callback code runs, so an
                        // exception in the callbacks cannot leave it registered.
                        if (!launcherHolder.isEmpty()) {
                            launcherHolder.get(0).unregister();
                        }
                        if (callbacks == null) {
                            return;
                        }
                        List<String> granted = new ArrayList<>();
                        List<String> denied = new ArrayList<>();
                        for (String permission : permissions) {
                            // A missing or null entry counts as denied. Example: coarse and fine
                            // with {coarse: true, fine: false} give onPermissionsGranted([coarse])
                            // and then onPermissionsDenied([fine]); an empty permissions array
                            // fires neither.
                            if (Boolean.TRUE.equals(result.get(permission))) {
                                granted.add(permission);
                            } else {
                                denied.add(permission);
                            }
                        }
                        if (!granted.isEmpty()) {
                            callbacks.onPermissionsGranted(REQUEST_CODE_PERMISSIONS, granted);
                        }
                        if (!denied.isEmpty()) {
                            callbacks.onPermissionsDenied(REQUEST_CODE_PERMISSIONS, denied);
                        }
                    }
                });
        // Stored before launch so the receiver can find the launcher whenever the result arrives.
        launcherHolder.add(launcher);
        launcher.launch(permissions);
    }

    /**
     * 应用使用情况访问是否可用: the usage stats of the last day can be read (without the access the
     * system hands out none; some systems report the access as allowed but hand out no data).
     */
    public static boolean isUsageAccessEnabled(Context context) {
        if (context == null) {
            return false;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return false;
        }
        // The window covers the last 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms before now.
        long now = System.currentTimeMillis();
        try {
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    now - 24L * 60 * 60 * 1000, now);
            return stats != null && !stats.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the system usage access list; the result comes back to the activity with requestCode.
     */
    public static void requestAppUsePermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        try {
            // Failures are printed and dropped as in openLocationService; requestCode then gets no
            // result.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 后台弹出界面权限. On MIUI it is its own app-op, read by reflection (false if that fails).
     * Elsewhere background starts are free below Android 10, and from Android 10 on they need the
     * overlay permission.
     */
    public static boolean hasBackgroundStartPermission(Context context) {
        if (context == null) {
            return false;
        }
        // Only the devices that DeviceUtils flags here go through app-ops; all others use the rule
        // in the last line.
        if (DeviceUtils.isXiaomiDevice()) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // The int-op overload of checkOpNoThrow is not public API, so it is found by
                // reflection; a missing method or a null AppOpsManager throws, and the check ends
                // in false.
                Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                int mode = (Integer) method.invoke(appOps, OP_BACKGROUND_START_ACTIVITY, Process.myUid(),
                        context.getPackageName());
                // Only MODE_ALLOWED counts; the ignored, errored and default modes all give false.
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context);
    }

    /**
     * 修改系统设置权限 (WRITE_SETTINGS); granted below API 23.
     */
    public static boolean hasSettingPermission(Context context) {
        if (context == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * 通知权限是否开启.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Reads the app-wide switch only; a single notification channel turned off does not make
        // this false.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens this app's details page in the system settings (permissions live there).
     */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details screen finds the app from a package: URI built from the activity's package
        // name.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
