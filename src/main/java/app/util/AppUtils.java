/*
 * App-level helpers built around one resolved Context. init stores an application context, and
 * getAppContext picks the caller's context, then that stored one, then AppContext's application;
 * the icon, overlay and installed-package helpers depend on that order. Other helpers read stored
 * preference flags, query the PackageManager for the version, the package name and resolvable
 * activities, or end a system app's background processes. Most package queries catch failures and
 * return null, 0 or false instead of throwing.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.common.base.AppContext;

import java.util.List;

public class AppUtils {
    /**
     * Cached by getVersionName; it stays empty until the first successful read.
     */
    public static String versionName = "";
    /**
     * Set by init from the application; the other helpers fall back to AppContext's application
     * while it is null.
     */
    public static Context appContext;

    public static void init(Context context) {
        // Prefers the application context, so the static field holds that rather than a
        // shorter-lived caller context; falls back to the given context when none is returned.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Returns the application context of the given context, or the stored one when it is null.
     */
    public static Context getAppContext(Context context) {
        // A non-null caller context wins. Passing null, as the icon and overlay helpers do, skips
        // to the stored context and then AppContext.
        if (context != null && context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }
        return appContext != null ? appContext : AppContext.getInstance().getApplication();
    }

    /**
     * True once the user has agreed on the splash screen, which stores "is_agreed_privacy_policy".
     */
    public static boolean isPrivacyAgreed() {
        return PrefsStore.getInstance().getBoolean("is_agreed_privacy_policy", false);
    }

    /**
     * Stored flag; false until "is_guide_visibility_checked" has been written as true.
     */
    public static boolean isGuideVisibilityChecked() {
        return PrefsStore.getInstance().getBoolean("is_guide_visibility_checked", false);
    }

    /**
     * Floating views need the draw-over-other-apps permission.
     */
    public static boolean canShowFloatView() {
        return DeviceUtils.canDrawOverlays(getAppContext(null));
    }

    public static boolean isXiaomi() {
        return DeviceUtils.isXiaomiDevice();
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return getAppContext(context).getPackageManager().getInstalledPackages(0);
    }

    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        // Tests only the FLAG_SYSTEM bit of the flags; other bits are ignored.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Null when the package is not installed.
     */
    public static Drawable getAppIcon(String packageName) {
        try {
            return getAppContext(null).getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            Context ctx = getAppContext(context);
            // Reads the versionCode of the resolved context's own package; any failure, including
            // a missing package info, yields 0.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 结束设置应用（或旧版小米安全中心）的后台进程
     */
    @SuppressLint("MissingPermission")
    public static void killBackgroundApps(Context context) {
        // A Xiaomi or Redmi brand with an SDK below M picks the security center; any other
        // combination picks the settings package.
        boolean isMIUIVersionBelow6 =
                DeviceUtils.isXiaomiDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        String packageName;
        if (isMIUIVersionBelow6) {
            packageName = "com.miui.securitycenter";
        } else {
            packageName = "com.android.settings";
        }
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only that package's background processes are asked to end; a failure is printed and
            // otherwise ignored.
            activityManager.killBackgroundProcesses(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取程序包名
     */
    public static String getPackageName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Takes the name from the PackageInfo of the context's own package; any Throwable,
            // including one from a null context, gives null.
            return packInfo.packageName;
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        // Re-reads when the cached name is empty or ClickThrottleKt.isDoubleClick() returns false.
        // The cache is returned unread only when it is non-empty and that call returns true. A
        // failed read keeps the previous cached value, which is returned either way.
        if (!EmptyUtils.isNotEmpty(versionName) || !ClickThrottleKt.isDoubleClick()) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                        0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                // ignore
            }
            return versionName;
        }
        return versionName;
    }

    /**
     * 检测应用是否安装
     *
     * @param context 上下文
     * @param packageName 待检测包名
     * @return true 该包名的应用已经安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled;
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent().setPackage(packageName);
            // The intent names only the package, so any of its activities matching the query
            // counts. A failed query is printed and reported as not installed.
            List<ResolveInfo> apps =
                    packageManager.queryIntentActivities(intent, 32);
            isInstalled = null != apps && apps.size() >= 1;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * 检测URI Resolvable
     *
     * @param context 上下文
     * @param intent 待检测的Intent
     */
    @SuppressLint("WrongConstant")
    public static boolean canResolveIntent(Context context, Intent intent) {
        try {
            final PackageManager manager = context.getPackageManager();
            final List<ResolveInfo> infos =
                    manager.queryIntentActivities(intent, 1);
            // True when at least one activity resolves; an exception from the query is printed and
            // gives false.
            return infos.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
