/*
 * Hosts WebViewFragment in a bare FragmentActivity. It checks the page URL built from the four
 * extras and how the progress bar follows the chrome client's progress. It also checks that every
 * file-chooser request gets a null answer when no file is picked, and that a fragment without
 * arguments finishes its host.
 */
package feedback.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import java.util.ArrayList;
import java.util.List;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J23: the feedback page (fragment_tf_feedback) in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
  /**
   * commitNow attaches the fragment at once, so its view, webView and progressBar exist by the
   * time this returns.
   */
  private static FragmentActivity host(WebViewFragment fragment) {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    return activity;
  }

  @Test
  public void loadsTheFeedbackPageForTheUserAndShowsProgress() {
    Bundle extras = new Bundle();
    extras.putString("extras_str_user_id", "u1");
    extras.putString("extras_str_game_id", "g7");
    extras.putString("extras_str_language", "de");
    extras.putString("extras_str_question_id", "q3");
    WebViewFragment fragment = WebViewFragment.newInstance(extras);
    host(fragment);

    String url = shadowOf(fragment.webView).getLastLoadedUrl();
    // The message argument prints the whole URL when a check fails. The token after auth_token=
    // must not be empty, because an empty token would be followed directly by &.
    assertTrue(url, url.startsWith("https://feedback.example/game/service/g7?auth_token="));
    assertFalse(url, url.contains("auth_token=&"));
    assertTrue(url, url.endsWith("&l=de&login=1&user_id=u1&method=detail&question_id=q3"));

    // Progress below 100 shows the bar with that value; progress of 100 hides it.
    shadowOf(fragment.webView).getWebChromeClient().onProgressChanged(fragment.webView, 30);
    assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
    assertEquals(30, fragment.progressBar.getProgress());
    shadowOf(fragment.webView).getWebChromeClient().onProgressChanged(fragment.webView, 100);
    assertEquals(View.GONE, fragment.progressBar.getVisibility());
  }

  @Test
  public void aFileInputIsAnsweredWhenNoFileIsPicked() {
    WebViewFragment fragment = WebViewFragment.newInstance(new Bundle());
    host(fragment);
    WebChromeClient chrome = shadowOf(fragment.webView).getWebChromeClient();
    List<Uri[]> answers = new ArrayList<>();
    // An image input whose picker the user cancels.
    chrome.onShowFileChooser(fragment.webView, answers::add, accepting("image/*"));
    shadowOf(Looper.getMainLooper()).idle();
    // Request code 1 with RESULT_CANCELED and no data is how the test closes the picker without a
    // file.
    fragment.onActivityResult(1, Activity.RESULT_CANCELED, null);
    // An input for another type, for which no picker opens.
    chrome.onShowFileChooser(fragment.webView, answers::add, accepting("application/pdf"));
    shadowOf(Looper.getMainLooper()).idle();
    // Each of the two requests must be answered exactly once, and with null.
    assertEquals(2, answers.size());
    assertNull(answers.get(0));
    assertNull(answers.get(1));
  }

  /**
   * Minimal chooser params that accept a single MIME type; only getMode and getAcceptTypes return
   * real values.
   */
  private static WebChromeClient.FileChooserParams accepting(String type) {
    return new WebChromeClient.FileChooserParams() {
      @Override public int getMode() { return MODE_OPEN; }
      @Override public String[] getAcceptTypes() { return new String[] {type}; }
      @Override public boolean isCaptureEnabled() { return false; }
      @Override public CharSequence getTitle() { return null; }
      @Override public String getFilenameHint() { return null; }
      @Override public Intent createIntent() { return null; }
    };
  }

  @Test
  public void withoutArgumentsTheHostCloses() {
    FragmentActivity activity = host(new WebViewFragment());
    assertTrue(activity.isFinishing());
  }
}
