/*
 * Robolectric tests for the auto-start permission flow. They cover the permission screen row with
 * its guide dialog and stored answer, the per-maker screen that showAutoStartGuide opens with
 * request code 1112, and the reminder card shown after a maker guide. ShadowBuild.setBrand selects
 * the maker, PrefsStore is re-bound to each test's application, and taps go through a helper that
 * idles the main looper so posted work runs before the assertions.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.util.PrefsStore;
import app.util.ServiceUtils;
import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.permission.AutoStartPermissionRemindActivity;
import com.cylerix.android.keepwifi.ui.permission.HWAutoStartGuideActivity;
import com.cylerix.android.keepwifi.ui.permission.OppoAutoStartGuideActivity;
import com.cylerix.android.keepwifi.ui.permission.PermissionControllActivity;
import java.time.Duration;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import permission.guide.AutoStartGuideDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoStartPermissionTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // PrefsStore is a static singleton, so it is dropped and re-initialised against this test's
    // application.
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    PrefsStore.getInstance().init(app);
  }

  private static void idle() {
    // Runs everything already queued on the main looper, such as posted clicks and fragment
    // transactions.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void tap(View view) {
    // Cleared before every click, and before the back press below, so that an earlier tap's time
    // does not affect this one.
    ServiceUtils.lastRapidCallTime = 0;
    view.performClick();
    idle();
  }

  private static AutoStartGuideDialog shownDialog(PermissionControllActivity activity) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      // Only a dialog whose view exists counts, so a dismissed or not yet created dialog yields
      // null.
      if (f instanceof AutoStartGuideDialog && f.getView() != null) return (AutoStartGuideDialog) f;
    }
    return null;
  }

  private static String nextForResult(Activity activity, int requestCode) {
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertNotNull(started);
    assertEquals(requestCode, started.requestCode);
    // An explicit intent reports its target class, and an implicit one reports its action.
    return started.intent.getComponent() != null ? started.intent.getComponent().getClassName() : started.intent.getAction();
  }

  @Test
  public void autoStartRowAsksAndStoresTheAnswerWhileTheMakersGuideOpens() throws Exception {
    ShadowBuild.setBrand("OPPO");
    // Run before the screen is built, as it is on the app's start.
    AutoStartPermission.checkAutoStartPermission(app); // as MainActivity does on start
    ActivityController<PermissionControllActivity> controller =
        Robolectric.buildActivity(PermissionControllActivity.class).setup();
    PermissionControllActivity activity = controller.get();
    idle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_necessary_permissions_2_btn).getVisibility());

    tap(activity.findViewById(R.id.ll_necessary_permissions_2));
    // Tapping the row both opens the OPPO guide for result and shows the dialog that asks for the
    // answer.
    assertEquals(OppoAutoStartGuideActivity.class.getName(), nextForResult(activity, 1112));
    AutoStartGuideDialog dialog = shownDialog(activity);
    assertNotNull(dialog);
    LottieAnimationView lottie = dialog.getView().findViewById(R.id.lottie_view);
    // The animation loads off the main thread, so this polls up to 100 times 50 ms, about 5 s,
    // idling the looper so the result is delivered.
    for (int i = 0; i < 100 && lottie.getComposition() == null; i++) {
      Thread.sleep(50);
      idle();
    }
    assertNotNull("auto_start_permission.json loads", lottie.getComposition());

    // "Yes" stores both flags, shows the step icon and hides the row's button.
    tap(dialog.getView().findViewById(R.id.tv_yes));
    assertTrue(PrefsStore.getInstance().getBoolean("background_auto_start_is_allowed", false));
    assertTrue(PrefsStore.getInstance().getBoolean("open_autostart", false));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_necessary_permissions_2_step).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.tv_necessary_permissions_2_btn).getVisibility());

    tap(activity.findViewById(R.id.ll_necessary_permissions_2));
    // A second round answered "no" clears the allowed flag and shows the button again.
    tap(shownDialog(activity).getView().findViewById(R.id.tv_no));
    assertFalse(PrefsStore.getInstance().getBoolean("background_auto_start_is_allowed", true));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_necessary_permissions_2_btn).getVisibility());
    activity.finish();
    controller.pause().stop().destroy();
  }

  @Test
  public void eachMakerGetsItsOwnAutoStartScreen() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    File properties = new File(System.getenv("GETPROP_FILE"));
    // This property makes showAutoStartGuide open the MIUI auto-start manager; deleting the file
    // in finally keeps it from the later brand cases.
    Files.write(properties.toPath(), "ro.miui.ui.version.name=V14\n".getBytes());
    try {
      AutoStartPermission.showAutoStartGuide(activity);
      assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", nextForResult(activity, 1112));
    } finally {
      properties.delete();
    }

    ShadowBuild.setBrand("HUAWEI");
    AutoStartPermission.showAutoStartGuide(activity);
    assertEquals(HWAutoStartGuideActivity.class.getName(), nextForResult(activity, 1112));

    ShadowBuild.setBrand("vivo");
    // The vivo screen is registered as exported with a default-category filter for its action so
    // that the intent can resolve to it.
    ComponentName vivo = new ComponentName(
        "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(vivo).exported = true;
    IntentFilter vivoFilter = new IntentFilter("com.vivo.permissionmanager");
    vivoFilter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(vivo, vivoFilter);
    AutoStartPermission.showAutoStartGuide(activity);
    assertEquals("com.vivo.permissionmanager.activity.BgStartUpManagerActivity", nextForResult(activity, 1112));

    ShadowBuild.setBrand("samsung");
    AutoStartPermission.showAutoStartGuide(activity);
    // For samsung no screen is started for result.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());

    ShadowBuild.setBrand("HUAWEI");
    HWAutoStartGuideActivity huawei = Robolectric.buildActivity(HWAutoStartGuideActivity.class).setup().get();
    tap(huawei.findViewById(R.id.btn_got));
    // The Huawei guide's button opens the system startup manager and then finishes the guide.
    assertEquals("com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", nextForResult(huawei, 1112));
    assertTrue(huawei.isFinishing());
  }

  @Test
  public void openedAutoStartScreenGetsTheReminderCardThatFliesAwayOnBack() {
    ShadowBuild.setBrand("OPPO");
    OppoAutoStartGuideActivity oppo = Robolectric.buildActivity(OppoAutoStartGuideActivity.class).setup().get();
    tap(oppo.findViewById(R.id.btn_got));
    // The OPPO guide opens the app's details settings by action rather than by class.
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextForResult(oppo, 1112));
    // The reminder is started with a delay from the application context, so it is read from the
    // application's started activities after 600 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    Intent remind = shadowOf(app).getNextStartedActivity();
    assertEquals(AutoStartPermissionRemindActivity.class.getName(), remind.getComponent().getClassName());

    // The card is built from the captured intent so that it gets the same extras, which carry the
    // OPPO text.
    AutoStartPermissionRemindActivity card = Robolectric.buildActivity(AutoStartPermissionRemindActivity.class, remind).setup().get();
    String text = ((TextView) card.findViewById(R.id.tv_content)).getText().toString();
    assertTrue(text, text.contains(app.getString(R.string.Selfstarting_SelfstartingPermissionOPPO)));
    ServiceUtils.lastRapidCallTime = 0;
    card.onBackPressed();
    // Back does not finish the card at once; it finishes only after about 1.1 s of looper time.
    assertFalse(card.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    assertTrue(card.isFinishing());
  }
}
