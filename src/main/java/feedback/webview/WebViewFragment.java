/*
 * Shows a game's feedback page in a WebView. Arguments given through newInstance carry the user,
 * game, version, language and optional question ids. onViewCreated sets up the WebView, then
 * buildUrl composes the page URL with an AES token from buildAuthToken, and the page is loaded;
 * without arguments the hosting activity is finished. File uploads pass from
 * ChromeClient.onShowFileChooser, which stores the WebView's callback, through pickFileAsync and
 * the image picker to onActivityResult, where deliverFileResult or clearUploadCallbacks answers
 * the stored callback once and clears it.
 */
package feedback.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import bolts.Task;

public class WebViewFragment extends Fragment {

    public String gameId;
    public String questionId;
    public String userId;
    public String language;
    public String gameVersion;
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Filled by buildUrl and read by the load in onViewCreated and by openInBrowser; null until
     * buildUrl runs.
     */
    public String url;
    // 处理 android 5.0+
    public ValueCallback<Uri[]> uploadMessageArray;
    // 处理 android 5.0 以下
    public ValueCallback<Uri> uploadMessage;

    public WebViewFragment() {
        // Required empty public constructor
    }

    /**
     * The only path for the ids; a fragment created with null arguments closes its activity in
     * onViewCreated.
     */
    public static WebViewFragment newInstance(Bundle extras) {
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(extras);
        return webViewFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("extras_str_user_id");
            gameId = bundle.getString("extras_str_game_id");
            gameVersion = bundle.getString("extras_str_game_ver");
            language = bundle.getString("extras_str_language");
            questionId = bundle.getString("extras_str_question_id");

            // initWebView assigns webView, which the load below needs, and buildUrl must run
            // before the load because it fills url.
            initWebView(view);

            buildUrl();
            webView.loadUrl(url);
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView(final View view) {
        // Both lookups rely on the layout inflated in onCreateView holding these two views.
        webView = view.findViewById(ViewIds.webView);
        // 注册加载进度控件（加载网页过程中的进度出现）
        progressBar = view.findViewById(ViewIds.browser_loadingBar);
        try {
            // 设置WebSettings的相关属性
            WebSettings ws = webView.getSettings();
            // 设置支持javascript脚本
            ws.setJavaScriptEnabled(true);
            // 设置可以访问文件
            ws.setAllowFileAccess(true);
            // 启用DOM存储
            ws.setDomStorageEnabled(true);
            // 阻塞网络图片
            ws.setBlockNetworkImage(true);
            // 设置加载进来的页面自适应手机屏幕
            ws.setLoadWithOverviewMode(true);
            ws.setUseWideViewPort(true);
            ws.setSupportZoom(true);
            // 设置启用缓存
            ws.setAppCacheEnabled(true);
            // 设置出现缩放工具
            ws.setBuiltInZoomControls(true);
            //多窗口
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            // 去掉webView的缩放按钮
            ws.setDisplayZoomControls(false);
            ws.setAppCacheEnabled(true);
            ws.setLoadsImagesAutomatically(true);
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置WebViewClient
        webView.setWebViewClient(new UrlWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // 设置WebChromeClient并增加进度条逻辑（加载网页的过程中需要设置进度条）
        webView.setWebChromeClient(new ChromeClient());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = LayoutInflater.from(getContext())
                    .inflate(LayoutIds.fragment_tf_feedback, container, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to openInBrowser and closes the activity; rootView stays null, so the
            // fragment gets no view and onViewCreated does not run.
            openInBrowser();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return rootView;
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 已脱离 Activity
            if (getActivity() == null) {
                return;
            }
            // 控制进度条
            if (newProgress < 100) {
                // Below 100 the bar shows the percentage, e.g. 40 shows a bar at 40, while 100
                // hides it.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // The callback is kept for deliverFileResult; returning true tells the WebView the
                // chooser is handled here, so the callback must later get a URI or null.
                uploadMessageArray = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                // Only the first accept type is used; an empty list cancels the upload at once
                // with a null answer.
                if (acceptTypes != null && acceptTypes.length > 0) {
                    pickFileAsync(acceptTypes[0], fileChooserParams.isCaptureEnabled());
                } else {
                    clearUploadCallbacks();
                }
            }
            return true;
        }
    }

    public final void buildUrl() {
        String deviceModel = Build.MODEL;
        // Build.MODEL is URL-encoded as UTF-8; if encoding throws, the raw model string is kept.
        try {
            if (!TextUtils.isEmpty(deviceModel)) {
                deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
            }
        } catch (Exception e) {
        }
        // Optional parameters are added only when non-empty, while user_id is always appended, as
        // the text null when unset.
        url = "https://feedback.example/game/service/" + gameId + "?auth_token=" + buildAuthToken() + "&mobile=1&dev_ver=" + deviceModel;
        if (!TextUtils.isEmpty(gameVersion)) {
            url += "&game_ver=" + gameVersion;
        }
        if (!TextUtils.isEmpty(language)) {
            url += "&l=" + language;
        }
        url += "&login=1&user_id=" + userId;
        // A question id also switches the page to its detail method.
        if (!TextUtils.isEmpty(questionId)) {//question id
            url += "&method=detail&question_id=" + questionId;
        }
    }

    public final String buildAuthToken() {
        long timeStamp = System.currentTimeMillis();
        // The token is JSON text with user_id, game_id and the time in milliseconds, AES-encrypted
        // to Base64 and then URL-encoded because Base64 can contain +, / and =.
        String source = "{\"user_id\":\"" + userId + "\",\"game_id\":\"" +
                gameId + "\",\"time\":\"" + timeStamp + "\"}";
        String result;
        try {
            result = AesCipher.encrypt(Base64Keys.getAesKey(), source);
            // A null from AesCipher.encrypt skips encoding and is returned as null.
            if (!TextUtils.isEmpty(result)) {
                result = URLEncoder.encode(result, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public final void openInBrowser() {
        try {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(url));
            // Targets the stock browser activity by name; if that component is absent,
            // startActivity throws and the failure is only printed.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void launchImagePicker() {
        Intent pickIntent = new Intent();
        pickIntent.setAction(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // Request code 1 is what onActivityResult checks before passing the picked URI on.
        startActivityForResult(pickIntent, 1);
    }

    public final void pickFileAsync(final String acceptType, boolean isCaptureEnabled) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                if ("image/*".equals(acceptType)) {
                    launchImagePicker();
                } else {
                    clearUploadCallbacks();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public final void deliverFileResult(Uri uri) {
        // A null URI cancels the upload. Otherwise the callback for the SDK level gets the URI and
        // is cleared so it is answered once; an exception from it answers any remaining callback
        // with null.
        if (uri == null) {
            clearUploadCallbacks();
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[]{uri});
                    uploadMessageArray = null;
                }
            } else {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(uri);
                    uploadMessage = null;
                }
            }
        } catch (Exception e) {
            clearUploadCallbacks();
            e.printStackTrace();
        }
    }

    public final void clearUploadCallbacks() {
        // A null answer tells the WebView the upload was cancelled; each field is cleared, so
        // repeated calls do nothing.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data cancels the upload; only request code 1 delivers a
        // result, and other codes are ignored here.
        if (resultCode != Activity.RESULT_OK || data == null) {
            clearUploadCallbacks();
            return;
        }
        if (requestCode == 1) {
            deliverFileResult(data.getData());
        }
    }
}
