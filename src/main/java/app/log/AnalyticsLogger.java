/*
 * Logs a named event with no parameters to Firebase Analytics. With no context, it uses
 * AppContext's application; if that is null too it returns, and any error is printed, not thrown.
 */
package app.log;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.common.base.AppContext;

public class AnalyticsLogger {

  @SuppressLint("MissingPermission")
  public static void logEvent(Context context, String event) {
    try {
      Context cxt = context;
      if (cxt == null) {
        cxt = AppContext.getInstance().getApplication();
      }
      if (cxt == null) {
        return;
      }
      FirebaseAnalytics.getInstance(cxt).logEvent(event, null);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
