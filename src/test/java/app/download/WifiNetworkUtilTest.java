/*
 * Points WifiNetworkUtil.pingGoogleUrl at a MockWebServer and checks two things. Consecutive
 * checkInternetViaOkHttp calls must share one pooled connection. checkInternetReachable must drop
 * its result once the calling activity is destroyed. The static URL is saved in setUp and restored
 * in tearDown, so later tests see the value it had before.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.cylerix.android.keepwifi.ui.permission.OppoAutoStartGuideActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The reachability checks against a local server standing in for the first page. */
@RunWith(RobolectricTestRunner.class)
public class WifiNetworkUtilTest {
  private final MockWebServer server = new MockWebServer();
  private String pingGoogleUrl;

  @Before
  public void setUp() throws Exception {
    server.start();
    pingGoogleUrl = WifiNetworkUtil.pingGoogleUrl;
    WifiNetworkUtil.pingGoogleUrl = server.url("/").toString();
  }

  @After
  public void tearDown() throws Exception {
    WifiNetworkUtil.pingGoogleUrl = pingGoogleUrl;
    server.shutdown();
  }

  @Test
  public void checksGiveTheirConnectionBack() throws Exception {
    server.enqueue(new MockResponse().setBody("ok"));
    server.enqueue(new MockResponse().setBody("ok"));
    assertTrue(WifiNetworkUtil.INSTANCE.checkInternetViaOkHttp());
    assertTrue(WifiNetworkUtil.INSTANCE.checkInternetViaOkHttp());
    // The first recorded request is taken only to reach the second; a sequence number is the
    // request's index on its connection.
    server.takeRequest();
    // The second check goes over the first one's connection.
    assertEquals(1, server.takeRequest().getSequenceNumber());
  }

  @Test
  public void resultDoesNotReachADestroyedActivity() throws Exception {
    // The one-second header delay keeps the check in flight while the activity is torn down.
    server.enqueue(new MockResponse().setBody("ok").setHeadersDelay(1, TimeUnit.SECONDS));
    ActivityController<OppoAutoStartGuideActivity> controller =
        Robolectric.buildActivity(OppoAutoStartGuideActivity.class).setup();
    List<Boolean> results = new ArrayList<>();
    // results collects every Boolean the callback delivers, so an empty list means none arrived.
    WifiNetworkUtil.INSTANCE.checkInternetReachable(controller.get(), null, results::add);
    controller.pause().stop().destroy();
    // Each round sleeps 100 ms of real time for the server to answer, then advances the paused
    // main looper 100 ms so any posted callback runs; 25 rounds give 2.5 s, well past the
    // one-second delay.
    for (int i = 0; i < 25; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    // One request proves the check did run; the empty list proves its answer was withheld.
    assertEquals(1, server.getRequestCount());
    assertEquals(new ArrayList<Boolean>(), results);
  }
}
