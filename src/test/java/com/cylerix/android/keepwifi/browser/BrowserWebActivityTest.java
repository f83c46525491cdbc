/*
 * Follows the privacy link from MainActivity's drawer into BrowserWebActivity. It checks the
 * loaded address, the title, the progress bar driven through WebChromeClient callbacks, and back
 * navigation through the WebView history. A second test gives the activity a parameters extra that
 * cannot be read and expects it to pass the address to an external ACTION_VIEW activity and
 * finish. setUp clears PrefsStore's static instance and context so each test's store is built for
 * its own application.
 */
package com.cylerix.android.keepwifi.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import app.util.PrefsStore;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** J22: drawer tv_privacy → BrowserWebActivity loading the policy address, progress, back. */
@RunWith(RobolectricTestRunner.class)
public class BrowserWebActivityTest {
  @Before
  public void setUp() {
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
  }

  @Test
  public void drawerOpensThePolicyPageWithProgressAndBackThroughHistory() {
    // Under Robolectric the WebView fetches nothing: only the address is checked.
    String policy = "https://docs.example/privacy-policy";
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.tv_privacy).performClick();
    // The drawer click only records the intent; the browser is then built from that same intent.
    Intent started = shadowOf(main).getNextStartedActivity();

    BrowserWebActivity browser =
        Robolectric.buildActivity(BrowserWebActivity.class, started).setup().get();
    WebView webView = browser.findViewById(R.id.browser_webview);
    ShadowWebView shadow = shadowOf(webView);
    assertEquals(policy, shadow.getLastLoadedUrl());
    assertEquals(main.getString(R.string.PrivatePolicy), browser.titleBarView.titleView.getText().toString());

    ProgressBar bar = browser.findViewById(R.id.browser_loadingBar);
    // Progress is driven by hand through the captured WebChromeClient: 40 shows the bar at 40, and
    // 100 hides both the bar and progress_view.
    shadow.getWebChromeClient().onProgressChanged(webView, 40);
    assertEquals(View.VISIBLE, bar.getVisibility());
    assertEquals(40, bar.getProgress());
    // The title stays the one given by the drawer.
    shadow.getWebChromeClient().onReceivedTitle(webView, "Page title");
    shadow.getWebChromeClient().onProgressChanged(webView, 100);
    assertEquals(View.GONE, bar.getVisibility());
    assertEquals(View.GONE, browser.findViewById(R.id.progress_view).getVisibility());
    assertEquals(main.getString(R.string.PrivatePolicy), browser.titleBarView.titleView.getText().toString());

    // A link on the page opens inside the WebView; back returns to the policy, then closes.
    String next = "https://docs.example/next";
    // false means the WebView itself loads the link instead of handing it elsewhere.
    assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, next));
    // History is seeded by hand because nothing loads here. With two entries, the first back goes
    // back in the WebView; the second finds no history left and finishes the activity.
    shadow.pushEntryToHistory(policy);
    shadow.pushEntryToHistory(next);
    browser.onBackPressed();
    assertEquals(1, shadow.getGoBackInvocations());
    assertEquals(policy, webView.getUrl());
    assertFalse(browser.isFinishing());
    browser.onBackPressed();
    assertTrue(browser.isFinishing());
  }

  @Test
  public void failedSetupHandsTheAddressToTheExternalBrowser() {
    String terms = "https://docs.example/terms-of-service";
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setClassName("com.cylerix.android.keepwifi", BrowserWebActivity.class.getName())
        .putExtra("extrs_url", terms)
        // Not a parameter map: reading it fails inside the base onCreate.
        .putExtra("extrs_parameters", "broken");

    BrowserWebActivity browser =
        Robolectric.buildActivity(BrowserWebActivity.class, intent).create().get();

    Intent external = shadowOf(browser).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, external.getAction());
    assertEquals(terms, external.getDataString());
    assertTrue(browser.isFinishing());
  }
}
