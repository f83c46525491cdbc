/*
 * Finds the status bar height by looking up a platform dimension resource by its name at run time
 * and reading it in whole pixels.
 */
package app.common.base;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarUtils {

    /**
     * Height in pixels of the system status bar, read from the platform dimen
     * "status_bar_height"; 0 when the platform has no such dimen.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no resource has that name, so only a positive id is read.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
