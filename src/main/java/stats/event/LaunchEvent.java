/*
 * Reports a launch event at most once per 24 hours per user: isEnabled compares now with the time
 * stored under a per-user key and stores the new time whenever it lets the event through. Both
 * factories build events stamped with the current time. createThrottled also keeps a 2000 ms
 * spacing between builds, while createAndRecord always builds and clears the stored time so the
 * next check passes.
 */
package stats.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import agent.core.Agent;
import app.util.PrefsStore;

public class LaunchEvent extends BaseEvent {

    public String timestamp;
    public String recordKey;

    /**
     * 86,400,000 ms, which fits well within an int's 2,147,483,647 limit.
     */
    public int intervalMillis = 24 * 60 * 60 * 1000;
    public static long lastLaunchTime;

    public static LaunchEvent createAndRecord(Context context) {
        lastLaunchTime = System.currentTimeMillis();
        LaunchEvent ev = new LaunchEvent();
        ev.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // With the key cleared, isEnabled reads 0, so delta equals now and the 24-hour check
        // passes at once.
        PrefsStore.remove(context, "RECORD_DAY_TIME_1_" + Agent.getUserId(context));
        return ev;
    }

    // Returns null when called within 2 seconds of the last event, unless bypass is set
    public static LaunchEvent createThrottled(Context context, boolean bypass) {
        long previous = lastLaunchTime;
        long now = System.currentTimeMillis();
        // bypass skips the spacing check but still updates lastLaunchTime, which delays the next
        // build that is not bypassed.
        if (bypass || now - previous >= 2000) {
            lastLaunchTime = now;
            LaunchEvent ev = new LaunchEvent();
            ev.setTimestamp(String.valueOf(now));
            return ev;
        }
        return null;
    }

    @Override
    public void persistContent(Context context) {
        // No-op: launch event doesn't persist additional state
    }

    @Override
    public JsonArray buildRequestBody(Context context) {
        JsonArray body = new JsonArray();
        try {
            JsonObject params = new JsonObject();
            params.addProperty("event", "launch");
            params.addProperty("timestamp", timestamp);
            body.add(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public void saveReport(Context context, String reason) {
        // This undoes the write made in isEnabled, the only place recordKey is assigned, so the
        // next check can report again.
        PrefsStore.remove(context, recordKey);
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean isEnabled(Context context) {
        if (isDeviceIdEmpty(context)) {
            return false;
        }
        recordKey = "RECORD_DAY_TIME_1_" + Agent.getUserId(context);
        long recordTime = PrefsStore.getLong(context, recordKey, 0L);
        long now = System.currentTimeMillis();
        long delta = now - recordTime;

        // Math.abs also lets a stored time in the future pass: a record 25 hours ahead of now
        // gives a magnitude of 25 hours, which is over the interval.
        if (Math.abs(delta) >= intervalMillis) {
            PrefsStore.putLong(context, recordKey, now);
            return true;
        }
        return false;
    }
}
