/*
 * Sends a named event to the Facebook app events logger for the shared application, printing and
 * swallowing any failure.
 */
package app.util;

import app.common.base.AppContext;

import com.facebook.appevents.AppEventsLogger;

public class AppEventLogger {
    public static void logEvent(String event) {
        try {
            AppEventsLogger.newLogger(AppContext.getInstance().getApplication()).logEvent(event);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
