package com.cylerix.android.keepwifi.browser

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.core.AppConfig
import app.util.NetworkUtils
import app.ui.ids.ViewIds
import app.util.EmptyUtils
import feedback.webview.UrlWebViewClient
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import com.pelrivik.android.base.coustom.widget.web.BrowserWebView
import com.pelrivik.android.base.utils.L
import java.net.URLEncoder
import java.util.HashMap

class BrowserWebActivity : BaseActivity() {

    /**
     * Holds the address being shown. It is rewritten by addHttpPrefix, by whitespace stripping and
     * by onBackPressed as the user goes back.
     */
    private var url: String? = null
    private var pageTitle: String? = null
    /**
     * Holds the URL exactly as received, before prefixing, and is shown as the title when no page
     * title exists and the network is down.
     */
    private var originalTitle: String? = null
    private var hideMore: Boolean = false
    private var changeTitle = true// true 页面改变网页标题
    var fromCollect: Boolean = false
    /**
     * When non-null, the page is loaded by POST with these pairs as the body instead of by GET.
     */
    private var postParams: HashMap<String, String>? = null
    /**
     * When true, initListeners sets no title at all.
     */
    private var showReport = false
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_browser
    }

    override fun initViews() {
    }

    /**
     * An explicit pageTitle always wins. Without one, the raw URL is used only when offline; when
     * online, the title arrives later through onTitleReceived.
     */
    override fun initListeners() {

        if (!showReport) {
            if (!EmptyUtils.isEmpty(pageTitle)) {
                setTitle(pageTitle)
            } else {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    setTitle(originalTitle)
                }
            }
        }

        if (!EmptyUtils.isEmpty(url)) {
            url = url!!.replace("[\t\n\r]".toRegex(), "").trim()
            if (postParams == null) {
                (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.loadUrl(url!!)
            } else {
                postUrlWithParams(url, postParams!!)
            }
        }
    }

    @SuppressLint("DefaultLocale")
    fun addHttpPrefix() {
        if (!EmptyUtils.isEmpty(url) && !url!!.toLowerCase().contains("http://") && !url!!.toLowerCase()
                .contains("https://")) {
            url = "http://" + url!!
        }
    }

    override fun loadData() {

    }

    /**
     * Each value is URL-encoded as UTF-8 and keys are used as given. Every pair is followed by
     * "&", including the last, so {q: "a b"} gives "q=a+b&". Pair order follows the map's
     * iteration order. Any exception is logged and the page is not loaded.
     */
    fun postUrlWithParams(url: String?, params: Map<String, String>) {
        try {
            var parameters = ""
            for (entry in params.entries) {
                parameters += entry.key + "=" + URLEncoder.encode(entry.value, "UTF-8") + "&"
            }

            if (EmptyUtils.isNotEmpty(url)) {
                (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.postUrl(url!!, parameters.toByteArray(charset("UTF-8")))
            }
        } catch (e: Throwable) {
            L.debug("Browser loadUrlAndPostData:" + e.message)
        }
    }

    /**
     * The saved url is the current one, including any added prefix and any change made by back
     * navigation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("extrs_title", pageTitle)
        outState.putString("extrs_url", url)
        outState.putSerializable("extrs_parameters", postParams)
        outState.putBoolean("extrs_ishide_more", hideMore)
        outState.putBoolean("extrs_is_changetitle", changeTitle)
        outState.putBoolean("extrs_isshow_report", showReport)
        outState.putBoolean("extrs_is_from_collect", fromCollect)
    }

    fun setupWebView() {

        //      替换头部样式
        titleBarView?.setBackground(R.drawable.bg_header_home)
        titleBarView.setSubPageTitle(pageTitle)

        // This overlay stays visible until onProgressChanged reports 100.
        findCachedView(ViewIds.progress_view)?.visibility = View.VISIBLE

        (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.initWebSettings()

        (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.setWebViewClient(object : UrlWebViewClient(applicationContext) {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Matches either capitalisation of the noData path.
                if (url.contains("/Article/noData/") || url.contains("/article/noData/")) {
                    setHideMore(true)
                }
                (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.loadUrl("javascript:window.android.showSource(document.body.innerHTML);")
            }
        })

        var onLoadListener = object : BrowserWebView.OnLoadListener {
            override fun onProgressChanged(progress: Int) {
                // Below 100, the bar shows the current value; at 100, both the bar and the
                // progress overlay are hidden.
                if (progress < 100) {
                    (findCachedView(ViewIds.browser_loadingBar) as ProgressBar?)?.progress = progress
                    findCachedView(ViewIds.browser_loadingBar)?.visibility = View.VISIBLE
                } else {
                    findCachedView(ViewIds.browser_loadingBar)?.visibility = View.GONE
                    findCachedView(ViewIds.progress_view)?.visibility = View.GONE
                }
            }

            // Empty titles are ignored. Storing the title in pageTitle means saved state carries
            // the latest title the page reported.
            override fun onTitleReceived(title: String) {
                if (isChangeTitle() && !EmptyUtils.isEmpty(title)) {
                    setPageTitle(title)
                    if (this@BrowserWebActivity != null) {
                        setTitle(title)
                    }
                }

            }
        }

        (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.setWebViewOnLoadListener(onLoadListener)
    }

    fun isChangeTitle(): Boolean {
        return changeTitle
    }

    fun setPageTitle(pageTitle: String?) {
        this.pageTitle = pageTitle
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch this screen. Any exception is
         * swallowed, so a failed launch is silent. POST parameters, report and collect flags are
         * never put in the intent, so they take their defaults.
         */
        @JvmOverloads
        fun start(context: Context, title: String?, url: String?, hideMore: Boolean = false, changeTitle: Boolean = true) {
            try {
                val intent = Intent(context, BrowserWebActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("extrs_title", title)
                intent.putExtra("extrs_url", url)
                intent.putExtra("extrs_ishide_more", hideMore)
                intent.putExtra("extrs_is_changetitle", changeTitle)
                context.startActivity(intent)
            } catch (e: Exception) {
            }

        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        //浸入式头部
        setStatusBarBackgroundRes(R.color.title_status_bar)
        // A fresh launch reads the intent extras; a recreation reads the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            url = intent?.getStringExtra("extrs_url")
            pageTitle = intent?.getStringExtra("extrs_title")

            val parameters = intent?.getSerializableExtra("extrs_parameters")
            if (parameters != null) {
                postParams = parameters as HashMap<String, String>
            }

            hideMore = intent?.getBooleanExtra("extrs_ishide_more", false) ?: false
            // Defaults to true, so the page's own title replaces the given one unless the caller
            // turns this off.
            changeTitle = intent?.getBooleanExtra("extrs_is_changetitle", true) ?: true
            val isEnableScore = intent?.getBooleanExtra("extrs_is_enable_score", false)
            showReport = intent?.getBooleanExtra("extrs_isshow_report", false) ?: false
            fromCollect = intent?.getBooleanExtra("extrs_is_from_collect", false) ?: false
            intent?.getBooleanExtra("extrs_is_game", false)
            intent?.getStringExtra("extrs_game_id")
        } else {
            url = savedInstanceState.getString("extrs_url")
            pageTitle = savedInstanceState.getString("extrs_title")
            val parameters = savedInstanceState.getSerializable("extrs_parameters")
            if (parameters != null) {
                postParams = parameters as HashMap<String, String>
            }

            hideMore = savedInstanceState.getBoolean("extrs_ishide_more")
            // getBoolean without a default returns false for a missing key, but
            // onSaveInstanceState always writes this key.
            changeTitle = savedInstanceState.getBoolean("extrs_is_changetitle")
            val isEnableScore = savedInstanceState.getBoolean("extrs_is_enable_score", false)
            showReport = savedInstanceState.getBoolean("extrs_isshow_report", false)
            fromCollect = savedInstanceState.getBoolean("extrs_is_from_collect", false)
            savedInstanceState.getBoolean("extrs_is_game", false)
            savedInstanceState.getString("extrs_game_id")
        }

        // 开启绘制缓存
        if (AppConfig.drawingCacheEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val webView = findCachedView(ViewIds.browser_webview) as BrowserWebView
            webView.setAlwaysDrawnWithCacheEnabled(true)
        }

        // Copied before addHttpPrefix, so the offline title shows the address exactly as it was
        // passed in.
        originalTitle = url
        addHttpPrefix()
        // The client and listeners are installed before initListeners starts the load, so the
        // first page's progress and title events reach them.
        setupWebView()
        initListeners()
    }

    /**
     * 在外部浏览器打开当前访问地址
     */
    fun openInExternalBrowser() {
        try {
            // Falls back to the intent extra, for example when onCreate failed before initData
            // ran.
            if (EmptyUtils.isEmpty(url)) {
                url = intent?.getStringExtra("extrs_url")
            }

            if (EmptyUtils.isEmpty(url)) {
                return
            }

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Explicitly targets the stock browser activity. If it is not installed, the start
            // fails and the exception is printed.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setHideMore(hideMore: Boolean) {
        this.hideMore = hideMore
    }

    /**
     * Closes the screen whenever the base class reports onLoadSuccess.
     */
    override fun onLoadSuccess() {
        finish()
    }

    /**
     * Goes back only while the web view has a URL, has history and is showing a page other than
     * the stored url. Before each step, url is set to the page being left. For A→B, one back press
     * returns to A and the next finishes. For A→B→A, the first press finishes at once, because the
     * current page equals url.
     */
    override fun onBackPressed() {
        var isCanGoBack = false
        if (findCachedView(ViewIds.browser_webview) != null) {
            if ((findCachedView(ViewIds.browser_webview) as BrowserWebView).getUrl() != null && (findCachedView(ViewIds.browser_webview) as BrowserWebView).canGoBack()) {
                isCanGoBack = true
            }

            if (isCanGoBack) {
                if ((findCachedView(ViewIds.browser_webview) as BrowserWebView).getUrl() != url) {
                    url = (findCachedView(ViewIds.browser_webview) as BrowserWebView).getUrl()
                    (findCachedView(ViewIds.browser_webview) as BrowserWebView).goBack()
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } else {
            finish()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes true in portrait and false in any other orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            addStatusBarView(true)
        } else {
            addStatusBarView(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // If the base onCreate throws, the address is handed to the external browser and this
        // screen closes.
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            e.printStackTrace()
            openInExternalBrowser()
            finish()
        }

    }

    override fun onDestroy() {
        try {
            // The web view is detached from fl_container before destroy, and it is destroyed only
            // if that container is found. Any exception is logged, and super.onDestroy still runs
            // afterwards.
            if (findCachedView(ViewIds.browser_webview) != null) {
                (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.stopLoading()
                (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.removeAllViews()
                if (findCachedView(ViewIds.fl_container) != null) {
                    (findCachedView(ViewIds.fl_container) as FrameLayout?)?.removeView(findCachedView(ViewIds.browser_webview))
                    (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.destroy()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            L.error("link", "onDestroy_catch:" + e.message)
        }

        super.onDestroy()
    }

    @SuppressLint("NewApi")
    override fun onPause() {
        // Forwards the activity's pause to the web view, and onResume below mirrors it.
        super.onPause()
        (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.onPause()
    }

    @SuppressLint("NewApi")
    override fun onResume() {
        super.onResume()
        (findCachedView(ViewIds.browser_webview) as BrowserWebView?)?.onResume()
    }

    /**
     * Uses the same lazy id-to-view cache as EmptyView: a missing view stores null and is looked
     * up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v: View? = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }

        return v
    }
}
