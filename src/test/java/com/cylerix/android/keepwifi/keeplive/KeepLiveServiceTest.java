/*
 * Starts KeepLiveService after the application has configured DaemonEnv and checks what the
 * service sets up: a foreground ongoing status notification, the is_need_scan flag, its dynamic
 * receivers, the bound watchdog with its scheduled job, and the daily report alarm. The watchdog
 * is bound rather than started, so the test builds it itself and registers its binder with the
 * shadow application before the service starts. stopWatchDogTimer disposes the watchdog's static
 * interval timer and clears its static messenger after each test, since both would otherwise
 * outlive it.
 */
package com.cylerix.android.keepwifi.keeplive;

import static com.cylerix.android.keepwifi.receiver.WifiTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import app.daemon.DaemonEnv;
import app.util.PrefsStore;
import com.cylerix.android.keepwifi.receiver.AlarmReceiver;
import com.cylerix.android.keepwifi.receiver.ScreenOnReceiver;
import com.cylerix.android.keepwifi.receiver.WifiBroadcastReceiver;
import com.pelrivik.android.base.service.JobSchedulerService;
import com.pelrivik.android.base.service.WatchDogService;
import java.time.Duration;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** J24: the keep-alive service the application starts. */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveServiceTest {

  @Before
  public void setUp() throws Exception {
    // reset restores the shared WifiTestDevice state before each test.
    reset();
  }

  @After
  public void stopWatchDogTimer() {
    if (WatchDogService.intervalDisposable != null) {
      WatchDogService.intervalDisposable.dispose();
      WatchDogService.intervalDisposable = null;
    }
    WatchDogService.clientMessenger = null;
  }

  @Test
  public void startsInTheForegroundWithItsReceiversWatchdogAndDailyReport() {
    Application app = app();
    // WifiApp.startKeepLive, run by the application's onCreate, set DaemonEnv up for this service.
    assertTrue(DaemonEnv.enabled);
    assertEquals(KeepLiveService.class, DaemonEnv.workServiceClass);
    // The wake interval is expected at 60000 ms, one minute.
    assertEquals(60000, DaemonEnv.getWakeInterval());
    // The platform creates the watchdog when it is bound; Robolectric hands its binder to the binder.
    Intent dogIntent = new Intent(app, WatchDogService.class);
    WatchDogService dog = Robolectric.buildService(WatchDogService.class, dogIntent).create().get();
    // Registering the component and binder for this exact intent makes a bind with it connect to
    // the instance built above.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        dogIntent, new ComponentName(app, WatchDogService.class), dog.onBind(dogIntent));

    KeepLiveService service = Robolectric.buildService(KeepLiveService.class).create().startCommand(0, 1).get();
    // Gives work posted during creation and start 100 ms to run before anything is checked.
    idle(Duration.ofMillis(100));

    assertEquals(1122, shadowOf(service).getLastForegroundNotificationId());
    Notification status = shadowOf(service).getLastForegroundNotification();
    assertEquals("total_status", status.getChannelId());
    assertNotEquals(0, status.flags & Notification.FLAG_ONGOING_EVENT);
    assertTrue(PrefsStore.getInstance().getBoolean("is_need_scan", false));

    assertReceiver(WifiBroadcastReceiver.class, WifiManager.WIFI_STATE_CHANGED_ACTION,
        WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    assertReceiver(ScreenOnReceiver.class, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF);
    assertReceiver(AlarmReceiver.class, "user_data_report", "wifi_safe_notification_update");

    // The watchdog got this process's messenger through the bind, and keeps the job scheduled.
    assertSame(DaemonEnv.getLocalMessenger(), WatchDogService.getClientMessenger());
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
        .getComponentEnabledSetting(new ComponentName(app, WatchDogService.class)));
    // Job id 2 must be pending; if it is missing, job is null and the next line fails.
    JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(2);
    assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());

    // The daily report alarm is set for a random time from 08:00 to 12:58 within the next day.
    ScheduledAlarm report = null;
    for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      Intent intent = shadowOf(alarm.operation).getSavedIntent();
      if ("user_data_report".equals(intent.getAction())) {
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        report = alarm;
      }
    }
    assertNotNull(report);
    long now = System.currentTimeMillis();
    // The trigger must lie after now and no more than one day ahead.
    assertTrue(report.triggerAtTime > now && report.triggerAtTime <= now + Duration.ofDays(1).toMillis());
    Calendar at = Calendar.getInstance();
    at.setTimeInMillis(report.triggerAtTime);
    // Only the hour is checked, so any hour from 8 through 12 passes.
    assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 8 && at.get(Calendar.HOUR_OF_DAY) <= 12);
  }

  /**
   * For each action, the check passes if any receiver registered for that action is an instance of
   * the given type; the failure message names both the type and the action.
   */
  private static void assertReceiver(Class<? extends BroadcastReceiver> type, String... actions) {
    for (String action : actions) {
      boolean found = false;
      for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(new Intent(action))) {
        found |= type.isInstance(receiver);
      }
      assertTrue(type.getSimpleName() + " for " + action, found);
    }
  }
}
