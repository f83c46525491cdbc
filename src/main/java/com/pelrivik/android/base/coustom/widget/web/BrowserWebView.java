/*
 * A WebView that sends one shared header map with every plain loadUrl call and can be configured
 * in a single step. initWebSettings turns on JavaScript, DOM storage, file access and pinch zoom,
 * and blocks network images. It also installs the URL client and creates the chrome client.
 * Progress and title callbacks are routed through that chrome client, so setWebViewOnLoadListener
 * has an effect only after initWebSettings has run.
 */
package com.pelrivik.android.base.coustom.widget.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.common.base.core.view.web.client.BrowserWebChromeClient;

import androidx.collection.ArrayMap;

import feedback.webview.UrlWebViewClient;

import java.util.Map;

public class BrowserWebView extends WebView {
    public BrowserWebChromeClient chromeClient;

    /**
     * Created empty by every constructor, since the one-argument form delegates to the
     * two-argument one. Entries added here are sent on every later loadUrl(String).
     */
    public Map<String, String> extraHeaders;
    public BrowserWebView(Context context) {
        this(context, null);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initExtraHeaders();
    }

    public BrowserWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initExtraHeaders();
    }

    public final void initExtraHeaders() {
        extraHeaders = new ArrayMap<>();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NORMAL); //缓存
        // Images that would load over the network are blocked, so pages show them only once this
        // setting is turned off again.
        settings.setBlockNetworkImage(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        //缩放操作
        settings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        settings.setAppCacheEnabled(true);

        settings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        //设置自定义的WebViewClient
        setWebViewClient(new UrlWebViewClient(getContext()));
        // The chrome client is kept in a field so that a load listener can be attached to it
        // later.
        chromeClient = new BrowserWebChromeClient();
        //设置支持页面显示处理
        setWebChromeClient(chromeClient);
    }

    @Override
    public void loadUrl(String url) {
        // Each single-argument load is redirected to the two-argument form with the current
        // extraHeaders map.
        super.loadUrl(url, extraHeaders);
    }

    public void setWebViewOnLoadListener(BrowserWebView.OnLoadListener loadListener) {
        BrowserWebChromeClient client = chromeClient;
        // Before initWebSettings the chrome client is null, so a listener passed here is dropped
        // without any error.
        if (client != null) {
            client.setOnLoadListener(loadListener);
        }
    }

    public interface OnLoadListener {
        /**
         * update progress
         */
        void onProgressChanged(int progress);

        /**
         * page title
         */
        void onTitleReceived(String title);
    }
}
