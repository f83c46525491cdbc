// Stand-in for Firebase Analytics' FirebaseAnalytics: only the members this app calls.
// Sends nothing: every logged event is recorded in LOGGED_EVENTS for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    /** One logEvent call. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /** Every event logged in this process, oldest first. */
    public static final List<LoggedEvent> LOGGED_EVENTS = new CopyOnWriteArrayList<>();

    private static final String PREFS = "analytics_instance";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    private static FirebaseAnalytics instance;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** Records the event; params may be null. */
    public void logEvent(String name, Bundle params) {
        // Keeps any name and params, copied, and sends nothing; the real method checks event names
        // and parameter limits before it sends the event.
        LOGGED_EVENTS.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    /** This install's id: made once, then kept in the app's preferences. Completes at once. */
    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_APP_INSTANCE_ID, null);
        if (id == null) {
            // Random UUID without its dashes, 32 hex characters; real Firebase Analytics gets this
            // id from its own measurement service, not from the app's preferences.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_APP_INSTANCE_ID, id).apply();
        }
        return Tasks.forResult(id);
    }
}
