// Stand-in for the AppsFlyer SDK's AppsFlyerLib: only the members this app calls.
// Sends nothing: every logged event is recorded in LOGGED_EVENTS for tests to read.
package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

    /** One logEvent call. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** Every event logged in this process, oldest first. */
    public static final List<LoggedEvent> LOGGED_EVENTS = new CopyOnWriteArrayList<>();

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Records the event with a copy of its values (null stays null). */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        LOGGED_EVENTS.add(new LoggedEvent(eventName,
                eventValues == null ? null : new HashMap<String, Object>(eventValues)));
    }
}
