/*
 * Identifies the device and its ROM and reads display and overlay-permission state. Brand checks
 * lowercase the whitespace-free Build.BRAND from getBrand and match substrings. ROM version checks
 * compare Build.MANUFACTURER exactly and read system properties through getSystemProperty, which
 * runs the getprop command. The screen size helpers fall back to fixed sizes, and canDrawOverlays
 * picks its check by SDK level.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import com.pelrivik.android.base.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class DeviceUtils {

    /**
     * Only a manufacturer equal to "Xiaomi", case included, reads the property. Any other device,
     * a missing or empty value, or text that is not a whole number gives 0.
     */
    public static Long getMiuiVersionCode() {
        String version = "";
        final String manufacturer = Build.MANUFACTURER;
        final String XIAOMI = "Xiaomi";
        if (!TextUtils.isEmpty(manufacturer)) {
            if (manufacturer.equals(XIAOMI)) {
                version = getSystemProperty("ro.miui.version.code_time");
            }
        }
        if (!EmptyUtils.isEmpty(version)) {
            try {
                return Long.valueOf(version);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Starts at "0", so a non-vivo device parses to 0.0. On vivo, a null property read or text
     * Double cannot parse gives 1.0, while a value such as "3.0" gives 3.0.
     */
    public static double getVivoOsVersion() {
        String version = "0";
        final String manufacturer = Build.MANUFACTURER;
        final String VIVO = "vivo";
        if (!TextUtils.isEmpty(manufacturer)) {
            if (manufacturer.equals(VIVO)) {
                version = getSystemProperty("ro.vivo.os.version");
            }
        }
        L.debug("checkVIVOVersion manufacturer >>> " + manufacturer + " name >>> "
                    + version + " code >>> " + version);
        if (version == null) {
            return 1.0;
        }
        try {
            return Double.valueOf(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1.0;
    }
    /**
     * @return 去除空白字符后的品牌名，为空时返回空字符串
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        if (brand == null) {
            brand = "";
        }
        // Trims, then removes every whitespace run, so "Redmi Note" becomes "RedmiNote". A null
        // brand gives an empty string, which matches none of the brand checks.
        return brand.trim().replaceAll("\\s*", "");
    }

    /**
     * @return 是否华为或荣耀设备
     */
    public static boolean isHuaweiDevice() {
        // Matching is by substring after lowercasing, so both "HONOR" and "HUAWEI" count.
        String brand = getBrand().trim().toLowerCase();
        return brand.contains("huawei") || brand.contains("honor");
    }


    /**
     * @return 是否OPPO设备
     */
    public static boolean isOppoDevice() {
        String brand = getBrand().trim().toLowerCase();
        return brand.contains("oppo");
    }

    public static boolean isSamsungDevice() {
        String brand = getBrand().trim().toLowerCase();
        L.debug("isSamSungDevice  :" + brand);
        return brand.contains("samsung");
    }

    public static boolean isVivoDevice() {
        String brand = getBrand().trim().toLowerCase();
        L.debug("isVivoDevice  :" + brand);
        return brand.contains("vivo");
    }
    /**
     * MIUI sets ro.miui.ui.version.name (e.g. "V12"); other ROMs leave it empty.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * @return 是否是小米设备
     */
    public static boolean isXiaomiDevice() {
        String brand = getBrand().trim().toLowerCase();
        // Redmi-branded devices count as Xiaomi too. This check reads the brand, whereas isMiui
        // and getMiuiVersionCode read system properties and the manufacturer.
        return (brand.contains("xiaomi") || brand.contains("redmi"));
    }


    public static boolean isSdkRestricted() {
        // True on API 24 and 25 and on API 28 and up; false below 24 and on 26 and 27.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static int getScreenWidth(Context context) {
        // A null context reads the system resources' metrics; if the chosen read throws, the width
        // falls back to 320 pixels.
        if (context == null) {
            try {
                return Resources.getSystem().getDisplayMetrics().widthPixels;
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        } else {
            try {
                return context.getResources().getDisplayMetrics().widthPixels;
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        return 320;
    }

    public static int getScreenHeight(Context context) {
        // Same pattern as getScreenWidth, with 480 pixels as the fallback height.
        if (context == null) {
            try {
                return Resources.getSystem().getDisplayMetrics().heightPixels;
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        } else {
            try {
                return context.getResources().getDisplayMetrics().heightPixels;
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        return 480;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop tool and keeps only the first output line. An IOException gives
            // null, and so does readLine when there is no output at all. The finally block closes
            // the reader again if it is still open.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }


    public static int dpToPx(float dp) {
        // Adds 0.5 to the pixels, then truncates, so it rounds. At density 2.0, 10 dp gives 20
        // px. Always uses the system display metrics.
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    public static boolean canDrawOverlays(Context context) {
        L.debug("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

        // Three levels: below KITKAT access is always granted, KITKAT up to M checks the op
        // through reflection, and M and up asks AppOpsManager directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//4.4以下 不需要授权
            L.debug("Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT");
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 4.4 - 6.0 之间:通过反射调用 AppOpsManager.checkOp 判断是否有显示悬浮窗权限

            L.debug("Build.VERSION.SDK_INT < Build.VERSION_CODES.M");
            try {
                // Reads the APP_OPS_SERVICE name and the MODE_ALLOWED constant through reflection,
                // then compares them with the checkOp mode for the calling uid and own package.
                // Any reflection failure, or a service name that is not a String, returns false.
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);

                Object object = field.get(clazz);
                if (!(object instanceof String)) {
                    return false;
                } else {
                    String service = (String) object;
                    object = clazz.getMethod("getSystemService", String.class)
                            .invoke(context, service);
                    clazz = Class.forName("android.app.AppOpsManager");
                    field = clazz.getDeclaredField("MODE_ALLOWED");
                    field.setAccessible(true);
                    Method method = clazz
                            .getMethod("checkOp", int.class, int.class, String.class);
                    int mode = (Integer) method.invoke(object, 24, Binder.getCallingUid(),
                            context.getPackageName());
                    return mode == field.getInt(clazz);
                }
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager appOpsMgr =
                    (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsMgr == null) {
                return false;
            }

            // checkOpNoThrow yields a mode instead of throwing. Only MODE_ALLOWED counts as
            // granted, so a default or ignored mode gives false.
            int mode = appOpsMgr
                    .checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(),
                            context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    public static boolean isActivityResolvable(
            Context context, String packageName, String className) {
       Intent intent = new Intent();
		// Builds an explicit intent for the given component and reports whether at least one
		// default-category activity resolves to it.
		intent.setComponent(new ComponentName(packageName, className));
		return context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .size() > 0;
    }    
}
