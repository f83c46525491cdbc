/*
 * Reports an interact_launch event under two limits. createIfDue will not build one within 2000 ms
 * of the previous build in this process, and isEnabled lets one through once per calendar day in
 * the event's time zone by keeping the day string under a per-user key. On success, persistContent
 * builds a LaunchEvent with createAndRecord and passes it to the agent's dispatchEvent. On
 * failure, the day record is removed, so a later check that same day can pass again.
 */
package stats.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import agent.core.Agent;
import app.util.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class InteractLaunchEvent extends BaseEvent {

    public String timestamp;
    public String recordKey;
    /**
     * This is the fallback when the constructor receives a null or empty id.
     */
    public String timeZoneId = "GMT-5";
    /**
     * Shared by all instances, it starts at 0, so the first createIfDue call passes the spacing
     * check; resetLaunchTime sets it back to 0.
     */
    public static volatile long lastLaunchTime;

    public InteractLaunchEvent(String timeZoneId) {
        if (!TextUtils.isEmpty(timeZoneId)) {
            this.timeZoneId = timeZoneId;
        }
    }

    public static void resetLaunchTime() {
        lastLaunchTime = 0;
    }

    // Returns null when called again within 2 seconds of the last event
    public static InteractLaunchEvent createIfDue(Context context) {
        String zoneID = Agent.getInstance().getTimeZone();
        long lastTime = lastLaunchTime;
        long now = System.currentTimeMillis();
        // For example, a previous build at 10000 and now 11500 differ by 1500, which is under
        // 2000, so null is returned and lastLaunchTime stays 10000.
        if (now - lastTime >= 2000) {
            lastLaunchTime = now;
            InteractLaunchEvent interactLaunchEvent = new InteractLaunchEvent(zoneID);
            interactLaunchEvent.setTimestamp(String.valueOf(now));
            return interactLaunchEvent;
        } else {
            Log.e("AppInteractLaunchEvent", "间隔时间 小于于2秒");
        }
        return null;
    }

    public static boolean isRecordEmpty(Context context) {
        // This key matches the one isEnabled builds, so the method tells whether any day has been
        // recorded for the current user.
        String recordKey = "RECORD_DAY_INTERACT_" + Agent.getUserId(context);
        String recordTime = PrefsStore.getString(context, recordKey, "");
        return TextUtils.isEmpty(recordTime);
    }

    @Override
    public void persistContent(Context context) {
        Agent.getInstance().dispatchEvent(LaunchEvent.createAndRecord(context));
    }

    @Override
    public JsonArray buildRequestBody(Context context) {
        JsonArray body = new JsonArray();
        try {
            JsonObject params = new JsonObject();
            params.addProperty("event", "interact_launch");
            params.addProperty("timestamp", timestamp);
            body.add(params);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return body;
    }

    @Override
    public void saveReport(Context context, String reason) {
        Log.e("AppInteractLaunchEvent", "failed");
        // recordKey is assigned only in isEnabled; removing it clears the day string, so the day
        // check passes again.
        PrefsStore.remove(context, recordKey);
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    // Reports at most once per calendar day in the configured time zone
    @Override
    public boolean isEnabled(Context context) {
        if (isDeviceIdEmpty(context)) {
            return false;
        }
        // The formatter uses the default locale, so the month abbreviation follows the device
        // language; TimeZone.getTimeZone falls back to GMT for an id it cannot parse.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        String dayTag = sdf.format(Calendar.getInstance().getTime());
        Log.e("AppInteractLaunchEvent", "day = " + dayTag);

        recordKey = "RECORD_DAY_INTERACT_" + Agent.getUserId(context);
        String recordDay = PrefsStore.getString(context, recordKey, "");
        Log.e("AppInteractLaunchEvent", "recordDay = " + recordDay);

        if (!dayTag.equals(recordDay)) {
            // The day is written before the send completes, so a second check that day returns
            // false even while this one is outstanding; saveReport undoes the write on failure.
            PrefsStore.putString(context, recordKey, dayTag);
            Log.e("AppInteractLaunchEvent", "AppInteractLaunchEvent ReportImmediately");
            return true;
        } else {
            Log.e("AppInteractLaunchEvent", "report time < 1 day");
            return false;
        }
    }
}
