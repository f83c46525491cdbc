// Stand-in for the Facebook SDK's appevents.AppEventsLogger: only the members this app calls.
// Sends nothing: every logged event name is recorded in LOGGED_EVENTS for tests to read.
package com.facebook.appevents;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    /** Names of all events logged in this process, oldest first. */
    public static final List<String> LOGGED_EVENTS = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * The context is ignored in this stub; the SDK's logger is bound to it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        LOGGED_EVENTS.add(eventName);
    }
}
