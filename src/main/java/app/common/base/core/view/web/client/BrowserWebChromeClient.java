/*
 * Relays a WebView's progress and title callbacks to an optional BrowserWebView.OnLoadListener,
 * after WebChromeClient has run its own handling.
 */
package app.common.base.core.view.web.client;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelrivik.android.base.coustom.widget.web.BrowserWebView;

/**
 * Passes page progress and title on to the load listener of {@link BrowserWebView}.
 */
public class BrowserWebChromeClient extends WebChromeClient {

    /**
     * Null until setOnLoadListener is called, and it can be set back to null, so each callback
     * checks it before forwarding.
     */
    public BrowserWebView.OnLoadListener onLoadListener;

    public BrowserWebChromeClient() {
    }

    public void setOnLoadListener(BrowserWebView.OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (onLoadListener != null) {
            onLoadListener.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (onLoadListener != null) {
            onLoadListener.onTitleReceived(title);
        }
    }
}
