/*
 * Tests the permission screen. Its rows follow the notification, location and usage-access state,
 * and each row's tap opens the matching settings page or permission request. A row tap also starts
 * polling on a timer thread, which relaunches the screen once notifications are enabled. The
 * usage-access flow puts guide windows up through PermissionGuideManager. setUp resets PrefsStore
 * and turns location on, and tearDown finishes any built activity and hides the guide views held
 * by the INSTANCE singleton, which would otherwise outlive the test.
 */
package com.cylerix.android.keepwifi.ui.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import androidx.fragment.app.Fragment;
import app.dialog.ConfirmDialog;
import app.util.PrefsStore;
import app.util.ServiceUtils;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import com.cylerix.android.keepwifi.widget.GuideFloatView;
import com.cylerix.android.keepwifi.widget.PermissionView;
import com.cylerix.android.keepwifi.widget.XiaomiAccessPermissionView;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import permission.guide2.PermissionGuideManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionControllActivityTest {
  private Application app;
  /**
   * Holds the last built screen so that tearDown can close it; a test that destroys the screen
   * itself sets this to null.
   */
  private ActivityController<PermissionControllActivity> controller;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Both statics are cleared before init, so the store is rebuilt against this test's
    // application.
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    PrefsStore.getInstance().init(app);
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setLocationEnabled(true);
  }

  @After
  public void tearDown() {
    if (controller != null) {
      // Finished before being destroyed, unlike the destroy-only path that the polling test
      // covers.
      controller.get().finish();
      controller.pause().stop().destroy();
    }
    // The guide singleton keeps its views and its visibility flag across tests, so both are reset
    // here.
    PermissionGuideManager.INSTANCE.hidePermissionView(false);
    PermissionGuideManager.INSTANCE.setGuideVisible(false);
  }

  private PermissionControllActivity start() {
    controller = Robolectric.buildActivity(PermissionControllActivity.class).setup();
    idle();
    return controller.get();
  }

  private static void idle() {
    // Runs the work already queued on the main thread without moving the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void tap(Activity activity, int id) {
    ServiceUtils.lastRapidCallTime = 0;
    ServiceUtils.lastRapidTapTime = 0;
    activity.findViewById(id).performClick();
    // Idles so the work posted by the click runs before the test reads the result.
    idle();
  }

  private static int visibility(Activity activity, int id) {
    return activity.findViewById(id).getVisibility();
  }

  @Test
  public void permissionOffNotificationOpensScreenWhoseRowsFollowGrantsAndOpenSettings() {
    Intent push = new Intent(app, MainActivity.class).putExtra("intent_param_mode", 50);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
    idle();
    Intent started;
    // MainActivity may start other screens first, so started intents are popped until the
    // permission screen appears or none are left.
    do {
      started = shadowOf(main).getNextStartedActivity();
    } while (started != null && !PermissionControllActivity.class.getName().equals(started.getComponent().getClassName()));
    assertNotNull("mode 50 opens the permission screen", started);

    // Notifications and location are off before the screen is built, so every row shows its action
    // button.
    shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
    PermissionControllActivity activity = start();
    assertEquals(View.VISIBLE, visibility(activity, R.id.tv_necessary_permissions_1_btn));
    assertEquals(View.VISIBLE, visibility(activity, R.id.tv_item_1_btn));
    assertEquals(View.VISIBLE, visibility(activity, R.id.tv_wifi_1_btn));
    assertEquals(View.VISIBLE, visibility(activity, R.id.tv_wifi_2_btn));

    tap(activity, R.id.tv_necessary_permissions_1_btn);
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    tap(activity, R.id.ll_wifi_1);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    tap(activity, R.id.ll_item_1);
    ShadowActivity.IntentForResult usage;
    // Other starts can come ahead of the usage-access one, so they are skipped.
    do {
      usage = shadowOf(activity).getNextStartedActivityForResult();
    } while (!Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(usage.intent.getAction()));
    assertEquals(111, usage.requestCode);

    // Back from settings with everything granted: the rebuilt rows show the granted steps.
    shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    // Pausing and resuming stands for coming back from settings, which makes the screen rebuild
    // its rows from the new grants.
    controller.pause().resume();
    idle();
    assertEquals(View.VISIBLE, visibility(activity, R.id.iv_necessary_permissions_1_step));
    assertEquals(View.GONE, visibility(activity, R.id.tv_necessary_permissions_1_btn));
    assertEquals(View.VISIBLE, visibility(activity, R.id.iv_wifi_1_step));
    assertEquals(View.VISIBLE, visibility(activity, R.id.iv_wifi_2_step));
    assertEquals(View.GONE, visibility(activity, R.id.tv_wifi_2_btn));
  }

  @Test
  public void pollingRelaunchesTheScreenOnceNotificationsAreEnabledAndEndsWithTheScreen() throws Exception {
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    shadowOf(nm).setNotificationsEnabled(false);
    PermissionControllActivity activity = start();
    // Snapshot of the live threads before the tap; java.util.Timer names its threads "Timer-N", so
    // the new ones with that prefix are the polling threads.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    tap(activity, R.id.ll_wifi_2); // a row's tap starts the polling
    Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
    timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
    // Earlier starts are cleared, so only a start caused by the enabled notifications is found.
    shadowOf(activity).clearNextStartedActivities();
    shadowOf(nm).setNotificationsEnabled(true);
    Intent relaunch = null;
    // Up to 60 rounds of 50 ms, about 3 s, for the poll to notice the change.
    for (int i = 0; i < 60 && relaunch == null; i++) {
      Thread.sleep(50);
      relaunch = shadowOf(activity).getNextStartedActivity();
    }
    assertNotNull(relaunch);
    assertEquals(PermissionControllActivity.class.getName(), relaunch.getComponent().getClassName());
    // Another 1.2 s with no second start shows that the poll relaunches only once per change.
    Thread.sleep(1200);
    assertEquals("one relaunch per change", null, shadowOf(activity).getNextStartedActivity());

    // Destroyed without finishing (e.g. rotation): the polling thread ends with the screen.
    controller.pause().stop().destroy();
    controller = null;
    // Each thread gets up to 2 s to end; an empty set would mean no polling thread was found,
    // which also fails the test.
    for (Thread t : timers) t.join(2000);
    assertFalse(timers.isEmpty() || timers.stream().anyMatch(Thread::isAlive));
  }

  @Test
  public void usageAccessFlowShowsTheOverlayGuideUntilTheScreenReturns() {
    // Overlay drawing is allowed, so the guide windows can be added.
    ShadowSettings.setCanDrawOverlays(true);
    PermissionControllActivity activity = start();
    tap(activity, R.id.ll_item_1);
    WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    assertTrue(PermissionGuideManager.INSTANCE.hasPermissionView());
    assertNotNull(findWindow(wm, PermissionView.class));

    // After 7 s the panel shrinks into the float guide, whose tap brings the panel back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    assertFalse(PermissionGuideManager.INSTANCE.hasPermissionView());
    GuideFloatView floatView = (GuideFloatView) findWindow(wm, GuideFloatView.class);
    assertNotNull(floatView);
    ServiceUtils.lastRapidCallTime = 0;
    floatView.findViewById(R.id.ivFloat).performClick();
    idle();
    assertTrue(PermissionGuideManager.INSTANCE.hasPermissionView());

    // The screen resuming removes both the panel and the float guide.
    controller.pause().resume();
    idle();
    assertFalse(PermissionGuideManager.INSTANCE.hasPermissionView());
    assertEquals(null, findWindow(wm, GuideFloatView.class));
  }

  @Test
  public void xiaomiGetsTheAccessGuide() {
    ShadowBuild.setBrand("Xiaomi");
    PermissionControllActivity activity = start();
    tap(activity, R.id.ll_item_1);
    assertNotNull(findWindow((WindowManager) app.getSystemService(Context.WINDOW_SERVICE), XiaomiAccessPermissionView.class));
  }

  @Test
  public void locationPermissionDeniedForGoodLeadsToTheAppSettings() {
    PermissionControllActivity activity = start();
    // Without location permission, this row requests it from the system.
    tap(activity, R.id.ll_wifi_2);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertNotNull(request);
    ServiceUtils.lastRapidTapTime = 0;
    // Answers the recorded request as if the user denied both permissions.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    idle();
    ConfirmDialog dialog = null;
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof ConfirmDialog) dialog = (ConfirmDialog) f;
    }
    assertNotNull("denied for good shows the settings dialog", dialog);
    ServiceUtils.lastRapidCallTime = 0;
    dialog.getView().findViewById(R.id.btn_confirm).performClick();
    idle();
    // The settings intent is read from the application's shadow because the dialog starts it
    // outside the activity.
    Intent settings = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
  }

  private static View findWindow(WindowManager wm, Class<?> type) {
    for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
      // Matches the exact class, so a subclass window is not found.
      if (v.getClass() == type) return v;
    }
    return null;
  }
}
