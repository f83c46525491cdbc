/*
 * Drives AlarmReceiver's alarms on the emulated device from WifiTestDevice, then checks what the
 * receiver leaves behind: a started warning activity, a posted notification, stored preferences
 * and a rescheduled alarm. Each test first sends a broadcast or fires an alarm. It then idles the
 * main looper so the queued handling runs, and reads the results back through Robolectric shadows.
 * The risky-network test depends on state written by its first broadcast to suppress the second.
 * The daily-report test finds its alarm through reportAlarm, both before and after the alarm
 * fires.
 */
package com.cylerix.android.keepwifi.receiver;

import static com.cylerix.android.keepwifi.receiver.WifiTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;
import app.download.WifiNotifier;
import app.util.PrefsStore;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.WifiApp;
import com.cylerix.android.keepwifi.ui.dialog.WifiErrorDialog;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import wifi.alarm.AlarmBroadcastKt;

/** J27 and J28: the alarms AlarmReceiver handles. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

  @Before
  public void setUp() throws Exception {
    // reset must run before anything else, because PrefsStore and WifiNotifier are static and
    // would otherwise still refer to the previous test's application.
    reset();
  }

  @Test
  public void riskyNetworkCheckOpensTheWarningOncePerDay() {
    grantLocation();
    connect("OpenCafe", "02:00:00:00:00:01");
    // "[ESS]" carries no security flags, so the network is open. Its SSID and BSSID match the
    // connection set just above.
    scanResults(network("OpenCafe", "02:00:00:00:00:01", "[ESS]"));
    // As after any connection, the Wi-Fi monitor has cleared its first-connection flag.
    WifiApp.Companion.setAppInForeground(false);
    // The screen came on five seconds ago.
    ScreenOnReceiver.screenOnReady = true;
    // The check reads these two static fields, which put the screen-on five seconds in the past.
    // They are static, so they outlive this test.
    ScreenOnReceiver.lastScreenOnTime = System.currentTimeMillis() - 5000;

    AlarmBroadcastKt.sendAlarmBroadcast(app(), "wifi_safe_notification_update");
    // The broadcast is only queued on the main looper; nothing is handled until 100 ms of emulated
    // time are idled.
    idle(Duration.ofMillis(100));
    Intent started = shadowOf(app()).getNextStartedActivity();
    assertEquals(WifiErrorDialog.class.getName(), started.getComponent().getClassName());
    assertEquals("OpenCafe", started.getStringExtra("extra_wifi_name"));
    // Status 4 is asserted as a raw value. The SSID added to the day's set on the next line is
    // what the second broadcast below finds.
    assertEquals(4, started.getIntExtra("extra_wifi_status", -1));
    assertTrue(PrefsStore.getInstance().getStringSet("KEY_TODAY_WIFI_ERROR_SET").contains("OpenCafe"));

    // The dialog is built from the very intent that was started, which proves its extras alone are
    // enough to fill the name and the title.
    WifiErrorDialog dialog = Robolectric.buildActivity(WifiErrorDialog.class, started).setup().get();
    assertEquals("OpenCafe", ((TextView) dialog.findViewById(R.id.tv_virus_name)).getText().toString());
    assertEquals(app().getString(R.string.Safety_WiFIDangerous),
        ((TextView) dialog.findViewById(R.id.tv_desc_title)).getText().toString());

    // Same network on the same day: the SSID is already in KEY_TODAY_WIFI_ERROR_SET, so no
    // activity may start. The earlier getNextStartedActivity already drained the queue, so a null
    // here covers only this broadcast.
    AlarmBroadcastKt.sendAlarmBroadcast(app(), "wifi_safe_notification_update");
    idle(Duration.ofMillis(100));
    assertNull(shadowOf(app()).getNextStartedActivity());
  }

  @Test
  public void dailyReportAlarmPostsTheReportAndSetsTheNextOne() {
    // Registering schedules the alarm that reportAlarm then finds, so the test fires the app's
    // real PendingIntent.
    WifiNotifier.INSTANCE.registerDailyReportAlarm();
    ScheduledAlarm alarm = reportAlarm();
    // The alarm goes off at its slot, which is then in the past.
    long slot = System.currentTimeMillis() - 1000;
    PrefsStore.getInstance().putLong("KEY_EVERYDAY_ALARM_DATA_REPORT_TIME", slot);
    ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
    // fireAlarm sends the alarm's PendingIntent; idling then runs the receiver on the main looper.
    alarms.fireAlarm(alarm);
    idle(Duration.ofMillis(100));

    Notification report = notification(10010);
    assertEquals("Your data usage report is ready", title(report));
    assertEquals(52, mode(report.contentIntent));
    long next = PrefsStore.getInstance().getLong("KEY_EVERYDAY_ALARM_DATA_REPORT_TIME", 0L);
    assertTrue(next > System.currentTimeMillis());
    // The preference and the alarm scheduled afresh must agree, so the stored time and
    // AlarmManager stay in step.
    assertEquals(next, reportAlarm().triggerAtTime);
  }

  /**
   * Walks every scheduled alarm and keeps the last one in the list whose saved intent has the
   * action user_data_report. The test fails if none matches.
   */
  private static ScheduledAlarm reportAlarm() {
    ScheduledAlarm found = null;
    for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      if ("user_data_report".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
        found = alarm;
      }
    }
    assertNotNull(found);
    return found;
  }
}
