/*
 * Buffers behavior events in memory and uploads them with any backlog stored in preferences. flush
 * swaps the pending array for a new one under the lock and hands the old one to saveBehavior.
 * saveBehavior takes the stored backlog out of preferences, appends the new events, and sends the
 * result through a BehaviorReportAgent, which writes back whatever remains.
 */
package agent.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import app.util.PrefsStore;

import java.io.StringReader;
import java.util.Iterator;

public class BehaviorUploader {

    /**
     * Swapped rather than cleared, so an array handed to saveBehavior is no longer reachable
     * through this field.
     */
    public JsonArray pending = new JsonArray();
    public final byte[] lock = new byte[0];
    public final Gson gson = new Gson();
    public final static BehaviorUploader instance = new BehaviorUploader();

    public static BehaviorUploader getInstance() {
        return instance;
    }

    public void flush(Context context) {
        JsonArray toFlush;
        synchronized (lock) {
            if (pending.size() == 0) {
                return;
            }
            toFlush = pending;
            pending = new JsonArray();
        }
        saveBehavior(context, toFlush);
    }

    public final void saveBehavior(Context context, JsonArray arr) {
        String val = PrefsStore.get(context, "BEHAVIOR_CONTENT_NEW","");
        // Removed before sending; the agent's persistContent or saveReport writes the key back
        // afterwards.
        PrefsStore.remove(context, "BEHAVIOR_CONTENT_NEW");
        JsonArray list;
        if (!TextUtils.isEmpty(val)) {
            try {
                StringReader sr = new StringReader(val);
                JsonReader reader = new JsonReader(sr);
                // Lenient parsing tolerates loosely formed stored text; if parsing still fails,
                // the stored backlog is discarded and only the new events are sent.
                reader.setLenient(true);
                list = gson.fromJson(reader, JsonArray.class);
            } catch (Exception e) {
                list = new JsonArray();
            }
        } else {
            list = new JsonArray();
        }

        try {
            list.addAll(arr);
        } catch (Exception ignore) {}

        BehaviorReportAgent agent = new BehaviorReportAgent(true);
        JsonArray body = new JsonArray();
        JsonArray extra = new JsonArray();
        int size = list.size();
        // For example, 150 non-null entries send 99 now and keep 51 as extra; non-null entries
        // past the 1000th are dropped.
        if (size >= 100) {
            // The first 99 non-null entries are sent, the rest (up to 1000 in total) are kept as extra.
            int count = 0;
            for (int i = 0; i < size; i++) {
                if (count >= 1000) {
                    break;
                }
                JsonElement obj = list.get(i);
                if (obj == null || obj.isJsonNull()) {
                    continue;
                }
                count++;
                if (count < 100) {
                    body.add(obj);
                } else {
                    extra.add(obj);
                }
            }
            agent.setBody(body);
            agent.setExtra(extra);
        } else {
            // With fewer than 100 entries, nulls are removed and everything is sent with no extra,
            // so a successful send leaves no backlog.
            Iterator<JsonElement> iterator = list.iterator();
            while (iterator.hasNext()) {
                JsonElement obj = iterator.next();
                if (obj == null || obj.isJsonNull()) {
                    iterator.remove();
                }
            }
            agent.setBody(list);
        }
        agent.tryReport(context);
    }
}
