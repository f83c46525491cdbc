/*
 * Walks the language switch from start to end. The drawer's tv_language opens a popup whose header
 * shows the current language, English, and whose list holds the other languages. A tap on a row
 * marks only that row and shows a RestartDialog. Confirming stores the choice, records a kill of
 * this process and starts SplashActivity; a new SplashActivity and MainActivity then must run with
 * the Chinese locale and strings. Cancelling dismisses the dialog and keeps index 0. The JVM
 * default Locale and LocaleList are saved and restored around each test, so a switch cannot carry
 * into later tests.
 */
package com.cylerix.android.keepwifi.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.data.upload.LanguageConfig;
import app.ui.language.popup.RestartDialog;
import app.util.PrefsStore;
import app.util.ServiceUtils;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import com.cylerix.android.keepwifi.ui.SplashActivity;
import java.time.Duration;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** J20: drawer tv_language → LanguagePopup → RestartDialog → stored → applied on the next start. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {
  private Locale savedLocale;

  @Before
  public void setUp() {
    savedLocale = Locale.getDefault();
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    ServiceUtils.lastRapidCallTime = 0;
  }

  @After
  public void tearDown() {
    Locale.setDefault(savedLocale);
    LocaleList.setDefault(new LocaleList(savedLocale));
  }

  private static void idle() {
    // Under Robolectric the main looper is paused, so posted work runs only when the test idles
    // it. Advancing 500 ms of simulated time also runs posts delayed by up to that long.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  /** Opens the popup from the drawer and taps the row showing {@code name}. */
  private static RestartDialog pickLanguage(MainActivity main, String name) {
    main.findViewById(R.id.tv_language).performClick();
    idle();
    // Robolectric tracks the last popup shown in the application, which lets the test reach the
    // popup without a reference from MainActivity.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    View content = popup.getContentView();
    // The current language is in the header, not in the list.
    assertEquals("English", ((TextView) content.findViewById(R.id.tvCurrentLanguage)).getText().toString());
    RecyclerView list = content.findViewById(R.id.recyclerView);
    findRow(list, name).performClick();
    idle();
    // The tapped row alone is marked.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      boolean tapped = name.contentEquals(((TextView) row.findViewById(R.id.tv_language)).getText());
      assertEquals(tapped ? View.VISIBLE : View.GONE, row.findViewById(R.id.selecte_state).getVisibility());
    }
    // The dialog is looked up by a tag equal to its class name. If it was added under any other
    // tag, this returns null and the test fails with a NullPointerException at getDialog.
    RestartDialog dialog = (RestartDialog) main.getSupportFragmentManager()
        .findFragmentByTag(RestartDialog.class.getName());
    assertTrue(dialog.getDialog().isShowing());
    return dialog;
  }

  /**
   * Returns the last row whose tv_language text equals name, or null when no row does;
   * performClick in the caller then throws. It also checks that English, the current language,
   * never appears in the list. Only rows that are laid out as children at the time are searched.
   */
  private static View findRow(RecyclerView list, String name) {
    View found = null;
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      CharSequence text = ((TextView) row.findViewById(R.id.tv_language)).getText();
      assertNotEquals("English", text.toString());
      if (name.contentEquals(text)) found = row;
    }
    return found;
  }

  @Test
  public void chosenLanguageIsStoredAndAppliedOnTheNextStart() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    RestartDialog dialog = pickLanguage(main, "中文");

    // Zeroed again just before the confirm tap, so the value left by the row tap inside
    // pickLanguage cannot affect this tap.
    ServiceUtils.lastRapidCallTime = 0;
    dialog.getView().findViewById(R.id.btnRestartConfirm).performClick();

    assertEquals(2, LanguageConfig.getInstance().getLanguageIndex());
    // ShadowProcess records the kill instead of ending the test JVM, so this assert checks that
    // record.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    Intent restart = shadowOf(main).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

    // The next start: the stored language is the one the new screens run and read in.
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
    assertEquals("zh", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    assertEquals("语言", text(main.findViewById(R.id.tv_language)));
    assertEquals("关于", text(main.findViewById(R.id.tv_about)));
    assertEquals("隐私政策", text(main.findViewById(R.id.tv_privacy)));
    assertEquals("服务条款", text(main.findViewById(R.id.tv_service)));
    ViewGroup tabs = main.findViewById(R.id.tab_layout);
    String[] expected = {"连接", "测速", "流量"};
    for (int i = 0; i < expected.length; i++) {
      // Child 1 of each tab view is taken as that tab's title text, and the three titles are
      // checked in tab order.
      assertEquals(expected[i], text(((ViewGroup) tabs.getChildAt(i)).getChildAt(1)));
    }
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  @Test
  public void cancelDismissesTheDialogAndKeepsTheLanguage() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    DialogFragment dialog = pickLanguage(main, "Español");

    ServiceUtils.lastRapidCallTime = 0;
    dialog.getView().findViewById(R.id.btnRestartCancel).performClick();
    idle();

    // DialogFragment drops its Dialog once it is dismissed, so a null here shows that cancel
    // closed the dialog.
    assertNull(dialog.getDialog());
    assertEquals(0, LanguageConfig.getInstance().getLanguageIndex());
    assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.recyclerView);
    for (int i = 0; i < list.getChildCount(); i++) {
      assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.selecte_state).getVisibility());
    }
  }
}
