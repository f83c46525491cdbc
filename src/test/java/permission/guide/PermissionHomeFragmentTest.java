/*
 * Checks that MainActivity adds a PermissionHomeFragment only when notifications are off, and that
 * its permission_open button opens the app's notification settings. A first MainActivity is built
 * with Robolectric's default of notifications enabled, and the fragment must be absent.
 * Notifications are then turned off and a second MainActivity is built.
 */
package permission.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.util.PrefsStore;
import app.util.ServiceUtils;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionHomeFragmentTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    // The store is rebuilt and bound to this test's application, because Robolectric gives each
    // test a new one.
    PrefsStore.getInstance().init(app);
  }

  /**
   * Scans the activity's top-level fragments and returns the first PermissionHomeFragment, or null
   * when there is none.
   */
  private static PermissionHomeFragment find(FragmentActivity activity) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof PermissionHomeFragment) return (PermissionHomeFragment) f;
    }
    return null;
  }

  @Test
  public void homeWithNotificationsOffShowsThePermissionDialogThatOpensTheNotificationSettings() {
    MainActivity withNotifications = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(find(withNotifications));

    shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    PermissionHomeFragment dialog = find(activity);
    assertNotNull(dialog);
    // Drops the intents started while MainActivity was set up, so the next one read is the intent
    // from the button.
    shadowOf(activity).clearNextStartedActivities();
    ServiceUtils.lastRapidCallTime = 0;
    dialog.getView().findViewById(R.id.permission_open).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
  }
}
