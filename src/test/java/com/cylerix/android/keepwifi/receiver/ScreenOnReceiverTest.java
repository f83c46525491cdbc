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
  private final MockWebServer server = new MockWebServer();
  private final ScreenOnReceiver receiver = new ScreenOnReceiver();

  @Before
  public void setUp() throws Exception {
    reset();
    server.start();
    SpeedTester.speedTestUrl = server.url("/speedTestDownload.data").toString();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  public void slowWifiGivesTheSpeedLowNotice() throws Exception {
    grantLocation();
    connect("HomeNet", "02:00:00:00:00:01");
    // 3000 bytes at 1500 bytes per half second: under 10 KB/s.
    server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[3000]))
        .throttleBody(1500, 500, TimeUnit.MILLISECONDS));

    receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
    assertTrue(ScreenOnReceiver.screenOnReady);
    waitFor(() -> notification(10013) != null, 20);
    Notification slow = notification(10013);
    assertEquals("Your Wi-Fi is slow. Tap to test the speed", title(slow));
    assertEquals(51, mode(slow.contentIntent));
    assertEquals(1, server.getRequestCount());
    assertTrue(System.currentTimeMillis() - PrefsStore.getInstance().getLong("last_tip_wifi_speed_time", 0L) < 60000);

    receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
    assertFalse(ScreenOnReceiver.screenOnReady);
  }

  @Test
  public void withoutLocationTheScreenOnGivesThePermissionNoticeOncePerDay() {
    receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
    Notification permission = notification(10012);
    assertEquals("Grant the permissions so Wi-Fi protection keeps working", title(permission));
    assertEquals(50, mode(permission.contentIntent));
    assertEquals(TimeUtils.today(), PrefsStore.getInstance().getString("last_day_screen_on", ""));
    assertEquals(0, server.getRequestCount());

    notifications().cancelAll();
    receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
    assertNull(notification(10012));
  }
}
