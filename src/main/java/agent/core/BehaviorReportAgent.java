/*
 * Report agent for batched behavior events: body is sent as is, and extra holds overflow entries
 * held back from this send. On success, extra becomes the stored backlog. On failure, body plus
 * extra (if under 1000 entries) is stored instead, and no retry is made.
 */
package agent.core;

import android.content.Context;

import com.google.gson.JsonArray;

import app.util.PrefsStore;

public class BehaviorReportAgent extends BaseReportAgent {

    public boolean enabled;
    public JsonArray body;
    public JsonArray extra;

    public BehaviorReportAgent(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBody(JsonArray body) {
        this.body = body;
    }

    public void setExtra(JsonArray extra) {
        this.extra = extra;
    }

    @Override
    public boolean isEnabled(Context context) {
        return enabled;
    }

    @Override
    public void persistContent(Context context) {
        // With no extra nothing is written; the uploader removes the key before sending, so the
        // backlog stays empty.
        if (extra != null) {
            PrefsStore.put(context, "BEHAVIOR_CONTENT_NEW", extra.toString());
        }
    }

    @Override
    public JsonArray buildRequestBody(Context context) {
        return body;
    }

    @Override
    public void saveReport(Context context, String reason) {
        if (body == null) {
            return;
        }
        if (extra != null) {
            // An extra of 1000 or more entries is dropped rather than merged.
            if (extra.size() < 1000) {
                body.addAll(extra);
            }
        }
        PrefsStore.put(context, "BEHAVIOR_CONTENT_NEW", body.toString());
        // Cleared after saving, so a second call stores nothing more.
        body = null;
        extra = null;
    }

    @Override
    public boolean retryOnFailure() {
        return false;
    }
}
