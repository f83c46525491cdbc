/*
 * Reports whether the app's own process is in the foreground by scanning the processes
 * ActivityManager lists. A missing service, or a null or empty process list, counts as background.
 */
package app.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import app.common.base.AppContext;

public final class AppForegroundChecker {

    public static boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager)
                AppContext.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            // Both tests must hold. A foreground process whose name differs from the package name,
            // such as a secondary process, never counts.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(AppContext.getInstance().getApplication().getPackageName()))
            {
                return true;
            }
        }

        return false;
    }
}
