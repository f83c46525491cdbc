package feedback.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J23: the feedback page (fragment_tf_feedback) in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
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
    assertTrue(url, url.startsWith("https://feedback.example/game/service/g7?auth_token="));
    assertFalse(url, url.contains("auth_token=&"));
    assertTrue(url, url.endsWith("&l=de&login=1&user_id=u1&method=detail&question_id=q3"));

    shadowOf(fragment.webView).getWebChromeClient().onProgressChanged(fragment.webView, 30);
    assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
    assertEquals(30, fragment.progressBar.getProgress());
    shadowOf(fragment.webView).getWebChromeClient().onProgressChanged(fragment.webView, 100);
    assertEquals(View.GONE, fragment.progressBar.getVisibility());
  }

  @Test
  public void withoutArgumentsTheHostCloses() {
    FragmentActivity activity = host(new WebViewFragment());
    assertTrue(activity.isFinishing());
  }
}
