/*
 * Routes WebView navigation. APK links and market, mail and phone links leave the WebView through
 * a VIEW intent. Two fixed mail-home URLs are swapped for the counterpart at the same index. Only
 * http, https and ftp URLs load in place. Every outward hand-off goes through openUrlOnce before
 * startViewIntent; it keeps a per-instance list of VisitRecords so the same URL is not launched
 * twice within two seconds, because both shouldOverrideUrlLoading and onPageFinished can send out
 * the same URL.
 */
package feedback.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class UrlWebViewClient extends WebViewClient {

    public static final String[] HTTP_SCHEMES = {"http://", "https://", "ftp://"};
    public static final String[] INTENT_SCHEMES = {"market://", "mailto:", "tel:"};
    // 额外处理126mail 域名切换
    // 如果是http://www.126.com/， 则直接切换到https://smart.mail.126.com/?dv=smart
    public static final String[] MAIL_126_URLS = {"http://www.126.com/", "https://www.126.com/"};
    /**
     * Paired by index with MAIL_126_URLS; both entries are the same target, so the http and https
     * sources end up at one page.
     */
    public static final String[] MAIL_126_SMART_URLS = {"https://smart.mail.126.com/?dv=smart",
            "https://smart.mail.126.com/?dv=smart"};
    /**
     * Created lazily by openUrlOnce and only appended to, so it grows with each launch for the
     * life of this client.
     */
    public List<VisitRecord> visitRecords;

    /**
     * The context argument is not stored; intents are started with the WebView's own context
     * instead.
     */
    public UrlWebViewClient(Context context) {
    }

    @Override
    @SuppressLint("DefaultLocale")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the load, so an empty URL or a missing view is dropped rather
        // than loaded.
        if (TextUtils.isEmpty(url) || view == null) {
            return true;
        }
        url = url.trim();
        //结构化url处理
        if (url.contains("type=eventlisten")) {
            String eventIdKey = "event_id";
            String[] parts = url.split(eventIdKey);
            if (parts != null && parts.length > 1) {
            }
        }
        // 对于apk 类型的拦截处理, 统一交给浏览器处理
        if (url.toLowerCase().endsWith(".apk")) {
            // The suffix check lower-cases first, so a link ending in .APK is also handed to the
            // system viewer and its load is cancelled.
            openUrlOnce(view.getContext(), url);
            return true;
        }
        // 需要交给Intent处理的项，不需要在webView中处理
        for (String intentScheme : INTENT_SCHEMES) {
            // Prefix match on the lower-cased URL, so MAILTO:x is routed the same way as mailto:x.
            if (url.toLowerCase().startsWith(intentScheme)) {
                openUrlOnce(view.getContext(), url);
                return true;
            }
        }
        // Exact, case-insensitive match only; any path or query after the slash means no swap. The
        // replacement is loaded directly, and true stops the original load.
        for (int i = 0; i < MAIL_126_URLS.length; i++) {
            if (url.equalsIgnoreCase(MAIL_126_URLS[i])) {
                view.loadUrl(MAIL_126_SMART_URLS[i]);
                return true;
            }
        }
        boolean isHttpUrl = false;
        for (String httpScheme : HTTP_SCHEMES) {
            if (url.toLowerCase().startsWith(httpScheme)) {
                isHttpUrl = true;
                break;
            }
        }
        // False lets the WebView load http, https and ftp itself; any other scheme, e.g. an
        // intent: or file: URL, is cancelled and opens nowhere.
        return !isHttpUrl;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (view == null) {
            return;
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        super.onPageFinished(view, url);
        WebSettings ws = view.getSettings();
        // Lifts the image block that initWebView sets, so network images are fetched only once the
        // page has finished.
        ws.setBlockNetworkImage(false);
        // 若打开的连接为apk格式文件
        if (url.toLowerCase().endsWith(".apk")) {
            // Repeats the routing for URLs that never passed shouldOverrideUrlLoading, such as the
            // first loadUrl; if both callbacks fire for one URL, openUrlOnce suppresses the second
            // launch.
            openUrlOnce(view.getContext(), url);
            return;
        }
        // 需要交给Intent处理的项，不需要在webView中处理
        for (String intentScheme : INTENT_SCHEMES) {
            if (url.toLowerCase().startsWith(intentScheme)) {
                openUrlOnce(view.getContext(), url);
                return;
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        if (view == null) {
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        if (view == null) {
            return;
        }
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * 防止每次打开url 时候 产生两次响应
     *
     * @param ctx
     * @param url
     */
    public final void openUrlOnce(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (visitRecords == null) {
            visitRecords = new ArrayList<>();
        } else {
            int size = visitRecords.size();
            for (int i = 0; i < size; i++) {
                VisitRecord record = visitRecords.get(i);
                // 同一url 在2s 以内重复打开时忽略
                long dur = System.currentTimeMillis() / 1000 - record.getTime();
                // Times are whole seconds, so dur < 2 covers one to two real seconds: a record
                // stamped 100 blocks the same URL while the clock reads 100 or 101 and allows it
                // at 102.
                if (url.equals(record.getUrl()) && dur < 2) {
                    return;
                }
            }
        }
        // The record is stored before the launch, so a URL whose intent fails still blocks retries
        // for two seconds.
        VisitRecord record = new VisitRecord();
        record.setUrl(url);
        record.setTime(System.currentTimeMillis() / 1000);
        visitRecords.add(record);
        startViewIntent(ctx, url);

    }

    public final void startViewIntent(Context ctx, String url) {
        if (ctx == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // A non-Activity context has no task to start into, so the new-task flag is required
            // there.
            if (!(ctx instanceof Activity)) {
                // 而由于没有task栈，所以必须得加入Intent.FLAG_ACTIVITY_NEW_TASK
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(it);
        } catch (Exception ex) {
            // A missing handler for the intent, such as no app for market links, is caught here
            // and only printed.
            ex.printStackTrace();
        }
    }
}
