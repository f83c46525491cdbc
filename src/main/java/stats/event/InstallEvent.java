/*
 * Reports a one-time install event. isEnabled lets it through only while INSTALL_TIME is unset and
 * installPending is false, and it sets the flag on the way. buildRequestBody sends the package's
 * first install time, a zone label and a rounded used-memory share. The success hook stores
 * INSTALL_TIME, while the failure hook removes it, so the event stays eligible after a failure.
 */
package stats.event;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import app.util.PrefsStore;
import com.pelrivik.android.base.utils.L;

import java.util.Calendar;
import java.util.Locale;

public class InstallEvent extends BaseEvent {

    /**
     * This flag lives only in memory, so a new process starts with false while INSTALL_TIME stays
     * in PrefsStore.
     */
    public static boolean installPending;

    @Override
    public JsonArray buildRequestBody(Context context) {
        JsonArray body = new JsonArray();
        try {
            JsonObject params = new JsonObject();
            params.addProperty("event", "install");

            long firstInstall = 0;
            try {
                PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                firstInstall = pkg.firstInstallTime;
            } catch (Exception e) {
            }

            // ZONE_OFFSET is the raw offset in milliseconds without daylight saving, and integer
            // division drops part hours: 19800000 ms gives 5 and the label GMT+5, while -18000000
            // gives -5, printed as GMT-5 because the sign comes from the number.
            int offset = Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / (60 * 60 * 1000);
            String tzLabel = offset >= 0 ? ("GMT+" + offset) : ("GMT" + offset);
            params.addProperty("new_timezone", tzLabel);

            try {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
                long total = memInfo.totalMem;
                long available = memInfo.availMem;
                // For example, totalMem 4000 and availMem 1300 give 1 - 0.325 = 0.675, which times
                // 10 is 6.75, rounds to 7 and is sent as 70; a zero total skips the property.
                if (total != 0) {
                    // Used memory percentage, rounded to the nearest 10
                    params.addProperty("new_used_memory", Math.round((1.0f - available * 1.0f / total) * 10.0f) * 10);
                }
            } catch (Throwable t) {
            }

            // If getPackageInfo threw, firstInstall stays 0 and the event still goes out with
            // timestamp 0.
            params.addProperty("timestamp", firstInstall);
            body.add(params);
        } catch (Throwable th) {
        }
        return body;
    }

    @Override
    public void persistContent(Context context) {
        L.log("TagInstall success");
        installPending = false;
        // This stores the send time, not firstInstallTime; any non-zero value makes isEnabled
        // refuse from then on.
        PrefsStore.putLong(context, "INSTALL_TIME", System.currentTimeMillis());
    }

    @Override
    public void saveReport(Context context, String reason) {
        L.log("TagInstall failed");
        installPending = false;
        // Removing the key makes isEnabled read its default 0 again, so the next check may send.
        PrefsStore.remove(context, "INSTALL_TIME");
    }

    @Override
    public boolean isEnabled(Context context) {
        if (isDeviceIdEmpty(context)) {
            return false;
        }
        long stored = PrefsStore.getLong(context, "INSTALL_TIME", 0L);
        if (stored == 0 && !installPending) {
            installPending = true;
            return true;
        }
        return false;
    }
}
