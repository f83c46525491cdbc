/*
 * Records one named event through EventUploader and checks it reaches both the AppEventsLogger and
 * the FirebaseAnalytics lists of logged events.
 */
package app.log;

import static org.junit.Assert.*;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32: an app event goes to both analytics services. */
@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {

  @Test
  public void anEventReachesBothAnalyticsServices() {
    // Both lists are static, so they are cleared first to make index 0 this test's event.
    AppEventsLogger.LOGGED_EVENTS.clear();
    FirebaseAnalytics.LOGGED_EVENTS.clear();
    EventUploader.recordEvent("Push_Speed_Low_Click");
    assertEquals("Push_Speed_Low_Click", AppEventsLogger.LOGGED_EVENTS.get(0));
    assertEquals("Push_Speed_Low_Click", FirebaseAnalytics.LOGGED_EVENTS.get(0).name);
    // The Firebase event is logged without a parameter bundle.
    assertNull(FirebaseAnalytics.LOGGED_EVENTS.get(0).params);
  }
}
