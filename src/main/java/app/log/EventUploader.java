/*
 * Sends each event to both AppEventLogger and Firebase through AnalyticsLogger. recordEvent and
 * reportEvent pass no context, so Firebase falls back to the application context. Errors are
 * printed, not thrown.
 */
package app.log;

import android.content.Context;

import com.pelrivik.android.base.utils.L;

import app.util.AppEventLogger;

public class EventUploader {

  public static void uploadEvent(String event, Context context) {
    try {
      AppEventLogger.logEvent(event);
      AnalyticsLogger.logEvent(context, event);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void recordEvent(String event) {
    reportEvent(event);
  }

  public static void reportEvent(String event) {
    uploadEvent(event, null);
    L.debug("Upload Event: ----- " + event + " -----");
  }

  public static void flushEvents() {
    EventFlusher.flush();
  }
}
