/*
 * Calls ScreenOnReceiver.onReceive directly with no location permission granted, and checks that
 * the permission notification is posted once per day. A MockWebServer takes over SpeedTester's
 * download URL, so any speed-test request would be counted locally; this test expects none. The
 * day written to last_day_screen_on by the first call is what keeps the second call silent.
 */
package com.cylerix.android.keepwifi.receiver;

import static com.cylerix.android.keepwifi.receiver.WifiTestDevice.*;
import static org.junit.Assert.*;

import android.app.Notification;
import android.content.Intent;
import app.download.SpeedTester;
import app.util.PrefsStore;
import app.util.TimeUtils;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: what turning the screen on checks. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOnReceiverTest {
  /**
   * A new server for each test instance; setUp starts it and tearDown shuts it down.
   */
  private final MockWebServer server = new MockWebServer();
  private final ScreenOnReceiver receiver = new ScreenOnReceiver();

  @Before
  public void setUp() throws Exception {
    reset();
    server.start();
    // Set after start(), so the URL carries the running server's port and any request shows in
    // getRequestCount.
    SpeedTester.speedTestUrl = server.url("/speedTestDownload.data").toString();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  public void withoutLocationTheScreenOnGivesThePermissionNoticeOncePerDay() {
    // reset() grants no location, so this is the no-permission path.
    receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
    Notification permission = notification(10012);
    assertEquals("Grant the permissions so Wi-Fi protection keeps working", title(permission));
    assertEquals(50, mode(permission.contentIntent));
    assertEquals(TimeUtils.today(), PrefsStore.getInstance().getString("last_day_screen_on", ""));
    // Zero requests shows the screen-on without permission never starts a speed test.
    assertEquals(0, server.getRequestCount());

    // Cancelling first means a null afterwards shows the second call posted nothing; it is not a
    // leftover.
    notifications().cancelAll();
    receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
    assertNull(notification(10012));
  }
}
