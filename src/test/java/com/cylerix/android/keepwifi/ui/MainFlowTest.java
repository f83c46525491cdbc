/*
 * Runs the app's start-up and main screen under Robolectric and checks them through shadows and
 * through log messages caught by an extra LogSink. setUp clears singletons left by earlier tests,
 * attaches the sink and points SpeedTester at a local MockWebServer with one queued body; tearDown
 * detaches both. The singletons are PrefsStore, DaoManager's instance and ServiceUtils' rapid-call
 * time. Steps that finish on background threads are awaited by loops that idle the main looper and
 * sleep in real time. Each loop has a bound and stops when a log line or a started activity
 * appears. countLogs and waitStarted are those polling reads, and the sink also records which
 * thread logged the MAC import.
 */
package com.cylerix.android.keepwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import app.common.base.AppContext;
import app.daemon.DaemonEnv;
import app.download.SpeedTester;
import app.logging.DefaultLogger;
import app.logging.LogSink;
import app.logging.Logs;
import app.util.PrefsStore;
import app.util.ServiceUtils;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.WifiApp;
import com.cylerix.android.keepwifi.browser.BrowserWebActivity;
import com.cylerix.android.keepwifi.data.local.helper.DaoManager;
import com.cylerix.android.keepwifi.keeplive.KeepLiveService;
import com.cylerix.android.keepwifi.ui.home.FlowMonitoringFragment;
import com.cylerix.android.keepwifi.ui.home.NetManageFragment;
import com.cylerix.android.keepwifi.ui.home.WifiSpeedFragment;
import com.cylerix.android.keepwifi.ui.network.wifi.WifiSafeguard2Activity;
import com.cylerix.android.keepwifi.ui.setting.MainSettingView;
import com.tabkit.android.widget.CommonTabLayout;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start-up, privacy consent, the main screen's tabs and drawer, deep links and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
  /**
   * Background threads add messages while the test thread reads them, hence the copy-on-write
   * list.
   */
  private final List<String> logs = new CopyOnWriteArrayList<>();
  /**
   * Accepts every priority and tag, so every message reaches the list. A message beginning
   * "map.put " also records its thread, for the off-main-thread check.
   */
  private final LogSink sink = new LogSink() {
    @Override public boolean isLoggable(int priority, String tag) { return true; }
    @Override public void log(int priority, String tag, String msg) {
      logs.add(msg);
      if (msg.startsWith("map.put ")) importThread = Thread.currentThread();
    }
  };
  /**
   * volatile, so the test thread sees the thread written by a background logger.
   */
  private volatile Thread importThread;
  private MockWebServer server;

  @Before
  public void setUp() throws Exception {
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    // The static rapid-call time would otherwise carry a value from an earlier test into this one.
    ServiceUtils.lastRapidCallTime = 0;
    // DaoManager's private static instance is cleared by reflection, so it is built again for this
    // test's application.
    Field dao = DaoManager.class.getDeclaredField("instance");
    dao.setAccessible(true);
    dao.set(null, null);
    ((DefaultLogger) Logs.delegate).loggers.add(sink);
    server = new MockWebServer();
    // One queued response, for the speed-test download that start-up may request.
    server.enqueue(new MockResponse().setBody("0123456789"));
    SpeedTester.speedTestUrl = server.url("/speedTestDownload.data").toString();
  }

  @After
  public void tearDown() throws Exception {
    ((DefaultLogger) Logs.delegate).loggers.remove(sink);
    server.shutdown();
  }

  // J1: the manifest's application starts whole and binds the keep-alive service.
  @Test
  public void appStartInitialisesContextAndStartsKeepAlive() {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof WifiApp);
    assertSame(app, AppContext.getInstance().getApplication());
    assertTrue(DaemonEnv.enabled);
    // Exactly one bound connection: the keep-alive binding made at application start.
    assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
  }

  // J1 rule: a keep-alive service the system lists as running is not started again.
  @Test
  public void runningKeepAliveServiceIsNotStartedAgain() {
    Application app = RuntimeEnvironment.getApplication();
    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
    info.service = new ComponentName(app, KeepLiveService.class);
    // The system now reports KeepLiveService as running, and the count is taken before the call so
    // that only new bindings show.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setServices(Collections.singletonList(info));
    int bound = shadowOf(app).getBoundServiceConnections().size();

    DaemonEnv.startServiceMayBind(KeepLiveService.class, "Application Start");

    assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
  }

  // J2: first launch shows the privacy view; agreeing imports the MAC list, off the main thread,
  // and opens the main screen with its three tabs; a later launch skips the privacy view.
  @Test
  public void firstLaunchConsentOpensMainScreenAndLaterLaunchSkipsIt() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // 600 ms of emulated time let the splash's delayed consent view appear.
    idle(Duration.ofMillis(600));
    Button start = splash.findViewById(R.id.start_btn);
    CheckBox agreed = splash.findViewById(R.id.agreed_btn);
    assertTrue(start.isShown());
    // Start stays disabled until the agreement box is checked.
    assertFalse(start.isEnabled());
    agreed.setChecked(true);
    assertTrue(start.isEnabled());

    splash.findViewById(R.id.tv_policy).performClick();
    assertEquals(BrowserWebActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    Thread.sleep(600); // taps within 500 ms of the last one are dropped
    start.performClick();
    assertTrue(PrefsStore.getInstance().getBoolean("is_agreed_privacy_policy", false));

    // The activity starts only after the import finishes on its own thread, so this polls in real
    // time.
    Intent main = waitStarted(splash);
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue(splash.isFinishing());
    // Exactly one "map.put " message: the import ran once, and its thread differs from the main
    // looper's.
    assertEquals(1, countLogs("map.put "));
    assertNotSame(Looper.getMainLooper().getThread(), importThread);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    idle(Duration.ofMillis(500));
    assertEquals(3, ((CommonTabLayout) activity.findViewById(R.id.tab_layout)).getChildCount());
    Set<Class<?>> pages = new HashSet<>();
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) pages.add(f.getClass());
    assertTrue(pages.contains(NetManageFragment.class));
    assertTrue(pages.contains(WifiSpeedFragment.class));
    assertTrue(pages.contains(FlowMonitoringFragment.class));

    // Consent is now stored, so the later splash builds no start button and goes straight on to
    // MainActivity.
    SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertNull(later.findViewById(R.id.start_btn));
    assertEquals(MainActivity.class.getName(), waitStarted(later).getComponent().getClassName());
  }

  // J2 rule: leaving the splash during its wait opens no main screen.
  @Test
  public void leavingSplashDuringItsWaitOpensNothing() throws Exception {
    // Consent is stored up front so the splash skips the privacy view and goes straight into its
    // wait.
    PrefsStore.getInstance().putBoolean("is_agreed_privacy_policy", true);
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
    // Polls, at most 600 times, until the import has logged, so the activity is destroyed while
    // its wait is under way.
    for (int i = 0; i < 600 && countLogs("map.put ") == 0; i++) {
      idle(Duration.ofMillis(1));
      Thread.sleep(20);
    }
    Thread.sleep(100);
    idle(Duration.ofMillis(100));
    // The activity is destroyed mid-wait; idling two more seconds gives any pending start its
    // chance, and none may appear.
    controller.pause().stop().destroy();
    idle(Duration.ofSeconds(2));
    assertNull(shadowOf(controller.get()).getNextStartedActivity());
  }

  // J3: a tap on a tab shows its page, beside the drawer holding the settings menu.
  @Test
  public void tabSelectionShowsItsPage() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(Duration.ofMillis(500));
    assertTrue(activity.findViewById(R.id.dr_layout) instanceof DrawerLayout);
    assertTrue(activity.findViewById(R.id.rl_menu) instanceof MainSettingView);
    ViewPager pager = activity.findViewById(R.id.view_pager);
    CommonTabLayout tabs = activity.findViewById(R.id.tab_layout);
    assertEquals(3, pager.getAdapter().getCount());

    // Child 2 is the third tab; the pager and the tab layout must both move to index 2, and one
    // click event must be logged.
    tabs.getChildAt(2).performClick();
    idle(Duration.ofMillis(200));

    assertEquals(2, pager.getCurrentItem());
    assertEquals(2, tabs.getCurrentTab());
    assertEquals(1, countLogs("DataUsage_Tab_Click"));
  }

  // J4: deep-link modes reach their page or screen, at launch and on a new intent.
  @Test
  public void deepLinkModesReachTheirPageOrScreen() {
    Context app = RuntimeEnvironment.getApplication();
    // Mode 5 at launch leaves the pager on page 0 and starts WifiSafeguard2Activity. Via
    // newIntent, mode 13 selects page 2, 48 selects page 1, and 53 selects page 1 and logs
    // Push_Free_WiFi_Click without starting anything.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
        new Intent(app, MainActivity.class).putExtra("intent_param_mode", 5)).setup();
    MainActivity activity = controller.get();
    ViewPager pager = activity.findViewById(R.id.view_pager);
    idle(Duration.ofMillis(500));
    assertEquals(0, pager.getCurrentItem());
    assertEquals(WifiSafeguard2Activity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    controller.newIntent(new Intent(app, MainActivity.class).putExtra("intent_param_mode", 13));
    assertEquals(2, pager.getCurrentItem());
    controller.newIntent(new Intent(app, MainActivity.class).putExtra("intent_param_mode", 48));
    assertEquals(1, pager.getCurrentItem());
    controller.newIntent(new Intent(app, MainActivity.class).putExtra("intent_param_mode", 53));
    assertEquals(1, pager.getCurrentItem());
    assertEquals(1, countLogs("Push_Free_WiFi_Click"));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  // J5: the update check runs through the real update manager; with no store on the device it
  // ends in the failure branch and the main screen goes on.
  @Test
  public void updateCheckEndsInFailureBranchAndMainScreenGoesOn() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Up to 100 rounds, each idling 50 ms of emulated time and sleeping 50 ms of real time, until
    // the update failure listener logs.
    for (int i = 0; i < 100 && countLogs("checkUpdate gp addOnFailureListener") == 0; i++) {
      idle(Duration.ofMillis(50));
      Thread.sleep(50);
    }
    assertEquals(1, countLogs("checkUpdate gp addOnFailureListener"));
    // The install-state listener is set, and the activity is not finishing after the failure.
    assertNotNull(activity.getInstallStateListener());
    assertFalse(activity.isFinishing());
  }

  /** The MAC import runs off the main thread, so the splash's wait ends in real time. */
  private Intent waitStarted(Activity splash) throws InterruptedException {
    // Up to 600 rounds of 50 ms emulated and 20 ms real time. peek leaves the intent queued; the
    // final get removes it, and returns null if the loop ran out.
    for (int i = 0; i < 600 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
      idle(Duration.ofMillis(50));
      Thread.sleep(20);
    }
    return shadowOf(splash).getNextStartedActivity();
  }

  private void idle(Duration duration) {
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  private int countLogs(String text) {
    int n = 0;
    // Counts messages containing the text anywhere, not just at the start.
    for (String msg : new ArrayList<>(logs)) if (msg.contains(text)) n++;
    return n;
  }
}
