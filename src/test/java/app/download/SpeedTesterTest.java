/*
 * Runs two downloads through SpeedTester against a MockWebServer. The first gets a throttled body
 * and must report a positive average. The second meets only server errors and must report zero.
 * The callback keeps each average in a field and adds it to a blocking queue in onFinished, so the
 * test thread waits for results made on the tester's own thread. The final request count shows
 * that a failing download is attempted exactly twice.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Speed tests against a local server, on the device's default (connected) network. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTesterTest {
  private final MockWebServer server = new MockWebServer();
  /** The average each finished test reports. */
  private final LinkedBlockingQueue<Long> averages = new LinkedBlockingQueue<>();
  /**
   * Written by onAverageSpeed and read in onFinished; the queue, not this field, carries the value
   * to the test thread.
   */
  private long average;

  @Before
  public void setUp() throws Exception {
    server.start();
    // speedTestUrl is static, so every SpeedTester built after this downloads from this server.
    SpeedTester.speedTestUrl = server.url("/speedTestDownload.data").toString();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  public void failingServerIsTriedTwiceAndReportsNoSpeed() throws Exception {
    SpeedTester tester = new SpeedTester(RuntimeEnvironment.getApplication(), new SpeedTester.SpeedCallback() {
      @Override public void onSpeedUpdate(long speed) {}
      @Override public void onAverageSpeed(long speed) { average = speed; }
      @Override public void onPeakSpeed(long speed) {}
      @Override public void onMaxSpeed(long speed) {}
      @Override public void onFinished() { averages.add(average); }
    });
    // 256 KiB over at least 700 ms, then a server error for every later request.
    server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[256 * 1024]))
        .throttleBody(32 * 1024, 100, TimeUnit.MILLISECONDS));
    // Five errors are more than the second download uses; the count of three below shows only two
    // are consumed.
    for (int i = 0; i < 5; i++) server.enqueue(new MockResponse().setResponseCode(500));
    tester.startDownload(tester.getDefaultUrl());
    assertTrue(averages.poll(20, TimeUnit.SECONDS) > 0);

    tester.startDownload(tester.getDefaultUrl());
    assertEquals(Long.valueOf(0), averages.poll(20, TimeUnit.SECONDS));
    // The pause gives any late extra attempt time to reach the server before counting: one request
    // for the first download plus two for the second makes three.
    Thread.sleep(500);
    assertEquals(3, server.getRequestCount());
  }
}
