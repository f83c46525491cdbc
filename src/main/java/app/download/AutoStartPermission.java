/*
 * Decides from the device type whether an auto-start settings path exists, and opens the matching
 * settings or guide screen. checkAutoStartPermission stores that decision in PrefsStore, and
 * hasAutoStartPermission reads it back. showAutoStartDialog shows a guide dialog whose buttons log
 * events, store the user's answer and notify an AutoStartCallback, then calls showAutoStartGuide
 * to launch the screen for the device. Several openers call showRemindLater so a reminder activity
 * appears over the screen just opened.
 */
package app.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.keepwifi.ui.permission.AutoStartPermissionRemindActivity;
import com.cylerix.android.keepwifi.ui.permission.HWAutoStartGuideActivity;
import com.cylerix.android.keepwifi.ui.permission.OppoAutoStartGuideActivity;

import app.common.base.AppContext;
import app.dialog.ConfirmDialog;
import app.log.EventUploader;
import app.util.ActivityStarter;
import app.util.DeviceUtils;
import app.util.PrefsStore;
import app.util.ShellUtils;
import permission.guide.AutoStartGuideDialog;

public class AutoStartPermission
{
    public static void checkAutoStartPermission(Context context)
    {
        // The flag follows from the device type alone, plus, on two branches, whether a settings
        // page exists. Nothing here checks whether the user granted anything. Branches are tried
        // in order and the first match wins.
        boolean hasAutoStartPermission = false;
        try
        {
            if (DeviceUtils.isMiui()) {
                hasAutoStartPermission = true;
            }
            else if (isHuaweiAutoStartSupported()) {
                hasAutoStartPermission = true;
            }
            else if (DeviceUtils.isVivoDevice() && DeviceUtils.getVivoOsVersion() > 3.1
                    && BackgroundPermissionChecker.INSTANCE.hasVivoPermissionPage(context)) {
                // Reached only on Vivo OS above 3.1, and only when hasVivoPermissionPage
                // returns true.
                hasAutoStartPermission = true;
            }
            else if (DeviceUtils.isOppoDevice()) {
                hasAutoStartPermission = true;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // Written on every call, including after a throw, so a failed device check replaces an
        // earlier true with false.
        PrefsStore.getInstance().putBoolean("has_auto_start_permission", hasAutoStartPermission);
    }

    public static boolean hasAutoStartPermission() {
        // Returns false until checkAutoStartPermission has run at least once.
        return PrefsStore.getInstance().getBoolean("has_auto_start_permission", false);
    }

    public static void openAutoStartPermission(Activity activity, int requestCode, boolean isClickFinger)
    {
        try
        {
            // If this call throws, showRemindLater is skipped and the exception is only printed.
            ActivityStarter.applyVivoPermission(activity, requestCode);
            showRemindLater();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isAutoStartSupported() {
        // Uses a different pair of device checks from checkAutoStartPermission, so the two can
        // disagree for the same device.
        return DeviceUtils.isVivoDevice() || DeviceUtils.isXiaomiDevice();
    }

    /**
     * Half a second after an auto-start screen is opened, the reminder card is laid over it.
     */
    public static void showRemindLater() {
        AppContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.getInstance().getApplication();
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an Activity.
                context.startActivity(new Intent(context, AutoStartPermissionRemindActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, 500);
    }

    /**
     * miui picks the target: true opens the MIUI security center and false the Huawei
     * startup manager. If that launch throws, general settings open instead, and a failure there
     * reaches the caller.
     */
    public static void startAutoStartActivity(Activity activity, int requestCode, boolean miui)
    {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(miui ? "com.miui.securitycenter" : "com.huawei.systemmanager", miui ? "com.miui.permcenter.autostart.AutoStartManagementActivity" : "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        try {
            // If the explicit component is absent on the device, startActivityForResult throws
            // ActivityNotFoundException, which leads to the fallback below.
            activity.startActivityForResult(intent, requestCode);
        }
        catch (Exception e) {
            activity.startActivityForResult(new Intent("android.settings.SETTINGS"), requestCode);
        }
    }

    public static void openAppDetailsSettings(Activity activity, int requestCode)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
        // The reminder is scheduled after the launch returns. If startActivityForResult throws, no
        // reminder is scheduled.
        showRemindLater();
    }

    public static boolean isHuaweiAutoStartSupported() {
        boolean supported = false;
        // Needs the device check, API 26 (Android 8.0) or later, and a resolvable startup-manager
        // activity. Otherwise the result stays false.
        if (DeviceUtils.isHuaweiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            supported = DeviceUtils.isActivityResolvable(AppContext.getInstance().getApplication(), "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        }
        return supported;
    }

    public static void openNotificationSettings(Activity activity, int requestCode)
    {
        ShellUtils.execute("通知权限: openNotificationSetting()");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package and uid go under both the platform extra keys and the plain app_package and
        // app_uid keys, so both key sets are present.
        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        intent.putExtra("android.intent.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
        intent.putExtra("app_package", activity.getPackageName());
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAutoStartScreen(Activity activity, int requestCode, boolean miui) {
        try
        {
            startAutoStartActivity(activity, requestCode, miui);
            // Only the miui target gets the reminder. A failure in either launch attempt,
            // including the settings fallback, is printed and swallowed here.
            if (miui) {
                showRemindLater();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAppInfo(Activity activity, int requestCode)
    {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // Opens the same page as openAppDetailsSettings, but without FLAG_ACTIVITY_NEW_TASK and
        // without the reminder.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSystemSettings(Activity activity)
    {
        try
        {
            // A failure to open settings is printed and otherwise ignored.
            activity.startActivity(new Intent("android.settings.SETTINGS"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void showAutoStartDialog(final FragmentActivity fragmentActivity, final AutoStartCallback callback) {
        // Read once, so the show, confirm, cancel and back-press events all log under the same
        // device-specific names.
        final boolean isHuawei = DeviceUtils.isHuaweiDevice();
        final AutoStartGuideDialog autoStartGuideDialog = new AutoStartGuideDialog();
        if (isHuawei) {
            logEvent("PermissionManagement_Huawei_AtuoCheck_Show");
        }
        else {
            logEvent("PermissionManagement_Atuo_AtuoCheck_Show");
        }
        autoStartGuideDialog.setCallbacks(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                if (isHuawei) {
                    logEvent("PermissionManagement_Huawei_AtuoCheck_Opened_Click");
                }
                else {
                    logEvent("PermissionManagement_Atuo_AtuoCheck_Opened_Click");
                }
                // Confirm stores true. open_autostart is set only when a callback was supplied.
                PrefsStore.getInstance().putBoolean("background_auto_start_is_allowed", true);
                if (callback != null) {
                    PrefsStore.getInstance().putBoolean("open_autostart", true);
                    callback.onAutoStartChanged(true);
                }
            }
        }, new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                if (isHuawei) {
                    logEvent("PermissionManagement_Huawei_AtuoCheck_Unopened_Click");
                }
                else {
                    logEvent("PermissionManagement_Atuo_AtuoCheck_Unopened_Click");
                }
                // Cancel stores false and leaves open_autostart as it was.
                PrefsStore.getInstance().putBoolean("background_auto_start_is_allowed", false);
                if (callback != null) {
                    callback.onAutoStartChanged(false);
                }
            }
        }, new ConfirmDialog.BackPressCallback() {
            @Override
            public void call() {
                // Back press only logs and calls onClosed. Neither preference changes.
                if (isHuawei) {
                    logEvent("PermissionManagement_Huawei_AtuoCheck_Closed_Click");
                }
                else {
                    logEvent("PermissionManagement_Atuo_AtuoCheck_Closed_Click");
                }
                if (callback != null) {
                    callback.onClosed();
                }
            }
        });
        Bundle args = new Bundle();
        args.putBoolean("extra_is_hw", false);
        autoStartGuideDialog.setArguments(args);
        // The dialog is shown only on a live activity. The guide step below runs either way.
        if (fragmentActivity != null  && !fragmentActivity.isFinishing()) {
            autoStartGuideDialog.show(fragmentActivity.getSupportFragmentManager());
        }
        showAutoStartGuide(fragmentActivity);
    }

    public static void logEvent(String name)
    {
        EventUploader.recordEvent(name);
    }

    public static void showAutoStartGuide(Activity activity)
    {
        // Device checks run in order and the first match wins. Every launch uses request code
        // 1112, and a device matching none of the checks gets no screen.
        if (DeviceUtils.isMiui()) {
            openAutoStartScreen(activity, 1112, true);
        }
        else if (DeviceUtils.isHuaweiDevice()) {
            logEvent("PermissionManagement_Huawei_Guide_Show");
            activity.startActivityForResult(new Intent(activity, HWAutoStartGuideActivity.class), 1112);
        }
        else if (DeviceUtils.isVivoDevice()) {
            openAutoStartPermission(activity, 1112, false);
        }
        else if (DeviceUtils.isOppoDevice()) {
            logEvent("PermissionManagement_Oppo_Guide_Show");
            activity.startActivityForResult(new Intent(activity, OppoAutoStartGuideActivity.class), 1112);
        }
    }

    /**
     * Receives the user's choice from showAutoStartDialog: onAutoStartChanged(true) on confirm,
     * onAutoStartChanged(false) on cancel, and onClosed on back press.
     */
    public interface AutoStartCallback
    {
        void onAutoStartChanged(boolean isOpen);
        
        void onClosed();
    }
}
