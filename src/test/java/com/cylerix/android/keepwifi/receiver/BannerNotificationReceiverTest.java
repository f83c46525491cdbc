/*
 * Checks the two broadcasts for the banner notification with id 1108. The wifierror action must
 * open the app and remove the banner; the cancel action must only remove it. postBanner posts a
 * plain notification on WifiNotifier's channel before each broadcast, so removal can be seen.
 * Activity starts are read from the application's shadow after the main looper is idled.
 */
package com.cylerix.android.keepwifi.receiver;

import static com.cylerix.android.keepwifi.receiver.WifiTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import app.download.SplashConfig;
import app.download.WifiNotifier;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import com.cylerix.android.keepwifi.ui.SplashActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: the banner's two broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BannerNotificationReceiverTest {

  @Before
  public void setUp() throws Exception {
    reset();
  }

  @Test
  public void tapOpensTheAppOnItsPageAndCancelDismisses() {
    postBanner();
    app().sendBroadcast(new Intent("com.cylerix.android.keepclean.wifierror"));
    idle(Duration.ofMillis(100));
    Intent started = shadowOf(app()).getNextStartedActivity();
    // The first screen depends on SplashConfig.shouldShowSplash(), so the expected class comes
    // from the same method rather than being fixed.
    Class<?> first = SplashConfig.shouldShowSplash() ? SplashActivity.class : MainActivity.class;
    assertEquals(first.getName(), started.getComponent().getClassName());
    assertEquals(12, started.getIntExtra("intent_param_mode", -1));
    assertEquals(4, started.getIntExtra("intent_param_from", -1));
    // The tap path must also cancel the banner, not just open the app.
    assertNull(notification(1108));

    postBanner();
    app().sendBroadcast(new Intent("com.cylerix.android.keepclean.bannernoti.cancel"));
    idle(Duration.ofMillis(100));
    assertNull(notification(1108));
    // getNextStartedActivity above already drained the queue, so any intent here would come from
    // the cancel broadcast.
    assertNull(shadowOf(app()).getNextStartedActivity());
  }

  /**
   * The assert proves the banner was really posted, so a later null means the receiver cancelled
   * it.
   */
  private static void postBanner() {
    Notification banner = new NotificationCompat.Builder(app(), WifiNotifier.channelId)
        .setSmallIcon(R.mipmap.ic_wifi_launcher).build();
    notifications().notify(1108, banner);
    assertNotNull(notification(1108));
  }
}
