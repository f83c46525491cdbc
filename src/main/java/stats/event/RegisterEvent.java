/*
 * Reports a register event once: isEnabled allows it only while REGISTER_TIME is unset and
 * registerPending is false, and it sets the flag. The body carries register_type -1 and the build
 * time. The success hook stores REGISTER_TIME and the failure hook removes it; both clear the
 * flag.
 */
package stats.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import app.util.PrefsStore;

public class RegisterEvent extends BaseEvent {

    /**
     * This flag is held in memory only, so a new process starts with false.
     */
    public static volatile boolean registerPending;

    @Override
    public JsonArray buildRequestBody(Context context) {
        JsonArray body = new JsonArray();
        try {
            JsonObject params = new JsonObject();
            params.addProperty("event", "register");
            params.addProperty("register_type", -1);
            // The time is taken when the body is built, not when isEnabled passed.
            params.addProperty("timestamp", System.currentTimeMillis());
            body.add(params);
        } catch (Throwable th) {
        }
        return body;
    }

    @Override
    public void persistContent(Context context) {
        registerPending = false;
        PrefsStore.putLong(context, "REGISTER_TIME", System.currentTimeMillis());
    }

    @Override
    public void saveReport(Context context, String reason) {
        registerPending = false;
        PrefsStore.remove(context, "REGISTER_TIME");
    }

    @Override
    public boolean isEnabled(Context context) {
        if (isDeviceIdEmpty(context)) {
            return false;
        }
        long stored = PrefsStore.getLong(context, "REGISTER_TIME", 0L);
        if (stored == 0 && !registerPending) {
            registerPending = true;
            return true;
        }
        return false;
    }
}
