/*
 * Exercises WifiStateGuard's repeat filter on Robolectric's controllable clock. A second connected
 * event at the same instant is skipped, while a disconnected event is tracked separately. The
 * window's edge is then probed one millisecond either side.
 */
package app.download.base.core.notify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** A repeated Wi-Fi broadcast is dropped within the window; other events and later ones pass. */
@RunWith(RobolectricTestRunner.class)
public class WifiStateGuardTest {

  @Test
  public void repeatsWithinTheWindowAreSkipped() {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    assertFalse(WifiStateGuard.shouldSkipConnected());
    assertTrue(WifiStateGuard.shouldSkipConnected());
    // Another event keeps its own time.
    assertFalse(WifiStateGuard.shouldSkipDisconnected());

    ShadowSystemClock.advanceBy(Duration.ofMillis(WifiStateGuard.REPEAT_WINDOW_MS - 1));
    assertTrue(WifiStateGuard.shouldSkipConnected());
    ShadowSystemClock.advanceBy(Duration.ofMillis(1));
    // At exactly REPEAT_WINDOW_MS since the first call the event passes, so an elapsed time equal
    // to the window is not a repeat.
    assertFalse(WifiStateGuard.shouldSkipConnected());
  }
}
