/*
 * Holds two independent 500 ms throttles, each with its own static timestamp. Also holds a
 * drawable loader that sets bounds, and a running-service check that DaemonEnv calls with a class
 * name.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.List;

public class ServiceUtils {

    public static long lastRapidCallTime;
    public static long lastRapidTapTime;

    /**
     * 连续调用判断，如果距上次记录小于500ms，就返回true
     */
    public static boolean isRapidCall() {
        long time = System.currentTimeMillis();
        // The stored time moves only when a call is let through. With calls every 100 ms from 0,
        // those at 100 to 400 return true, and the one at 500 returns false and restarts the
        // window. A zero or negative delta, as when the clock goes back, also lets the call
        // through.
        long timeDelta = time - lastRapidCallTime;
        // 连续调
        if (timeDelta > 0 && timeDelta < 500) {
            return true;
        } else {
            lastRapidCallTime = time;
        }
        return false;
    }

    /**
     * 连续点击判断，如果距上次记录小于500ms，就返回true
     */
    public static boolean isRapidTap() {
        long time = System.currentTimeMillis();
        long timeDelta = time - lastRapidTapTime;
        // Same rule as isRapidCall but with a separate timestamp, so taps and calls do not
        // throttle each other.
        if (timeDelta > 0 && timeDelta < 500) {
            return true;
        } else {
            lastRapidTapTime = time;
        }
        return false;
    }


    /**
     * 获取compat Drawable
     */
    public static Drawable getCompatDrawable(Context context, int drawableId) {
        // From LOLLIPOP up, a null drawable fails at setBounds; the failure is caught and null is
        // returned. Below it, a null from AppCompatResources falls back to Resources.getDrawable,
        // whose result gets no bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Drawable drawable = ContextCompat.getDrawable(context, drawableId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                return drawable;
            } catch (NoSuchMethodError ex) {
                //do nothing
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else {
            Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
            if (drawable == null) {
                return context.getResources().getDrawable(drawableId);
            } else {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            return drawable;
        }
    }


    /**
     * 判断服务是否开启,不要用这个方法来判断是否在前台界面显示
     *
     * @return 是否开始运行
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isWork = false;
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        try {
            ActivityManager myManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (myManager != null) {
                List<ActivityManager.RunningServiceInfo> runningService = null;

                try {
                    // On API 26 and up, the platform lists only the caller's own services.
                    runningService =
                            myManager.getRunningServices(
                                    Integer.MAX_VALUE);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (runningService == null || runningService.isEmpty()) {
                    return false;
                }

                for (ActivityManager.RunningServiceInfo serviceInfo : runningService) {
                    if (serviceInfo == null) {
                        continue;
                    }
                    if (serviceInfo.service == null) {
                        continue;
                    }
                    // Matches the fully qualified class name exactly, as DaemonEnv passes
                    // serviceClass.getName(). A null or empty list, an unreadable service list or
                    // any Throwable all report not running.
                    if (serviceName.equals(serviceInfo.service.getClassName())) {
                        isWork = true;
                        break;
                    }
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return isWork;
    }

}
