/*
 * Reports whether at least one activity can handle the given intent, using the application's
 * PackageManager.
 */
package app.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import app.common.base.AppContext;

public final class IntentUtils {

    public static boolean canResolveIntent(Intent intent) {
        PackageManager manager = AppContext.getInstance().getApplication().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones an
        // implicit start can reach.
        List<ResolveInfo> infos =
                manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return infos.size() > 0;
    }
}
