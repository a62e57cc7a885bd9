/*
 * Shows either a remote URL or an inline HTML string in a WebView that is built in code and placed
 * in a layout container, with a title bar, a progress bar and a tappable loading/error view. The
 * static launch helpers pack url, title, content and flag extras. onCreate and onNewIntent both
 * run setupContent, which copies those extras into fields and takes the HTML path when a content
 * extra exists, otherwise the URL path. PageClient switches between the page and the loading view
 * using the shared loadError flag. ChromeClient drives the progress bar and, when the page's own
 * title is wanted, remembers titles per URL in titleCache.
 */
package com.rensavan.schurter.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;

import java.util.HashMap;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult by both doIntentForResult overloads, so callers can match
     * the reply in their own onActivityResult.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Set as the result on every finish path: back-button tap, and handleBack once web history is
     * exhausted.
     */
    public static final int RESULT_CODE = 200;
    private static final String TAG = "WebViewActivity";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_IS_USE_WEB_TITLE = "is_use_web_title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_SHOW_IMAGE_HINT = "showImageHint";
    private static final String EXTRA_LISTENER = "listener";
    private WebView webView;
    private RelativeLayout webViewParent;
    private ProgressBar progressBar;
    private TextView title;
    private LinearLayout loadingView;
    private Button back;
    /**
     * Set to true by onReceivedError and onReceivedSslError and cleared only by a tap on the
     * loading view; onPageStarted does not reset it, so after an error every later onPageFinished
     * keeps showing the loading view until that tap.
     */
    private boolean loadError = false;
    private String url;
    private String title2;
    /**
     * When true, the title passed in the intent is ignored and the header follows the page's own
     * title.
     */
    private boolean useWebTitle = false;
    private boolean showImageHint = false;
    private String content;
    /**
     * Set to true when an intent carries the content extra and never set back to false, so after
     * one content intent any later onNewIntent also takes the HTML path.
     */
    private boolean hasContent = false;
    /**
     * Maps a page URL to the last non-empty title received for it, so the title can be shown again
     * when that URL finishes loading a second time, for example after goBack.
     */
    private HashMap<String, String> titleCache = new HashMap<>();

    /**
     * Activity跳转
     *
     * @param content 要显示的内容
     */
    public static void doIntent(Context context, String content) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // An empty title leaves the header blank, because loadHtmlContent passes title2 to
        // setTitle2 without an emptiness check.
        intent.putExtra(EXTRA_TITLE, "");
        intent.putExtra(EXTRA_CONTENT, content);
        // If this activity is already on top, the intent arrives through onNewIntent, which
        // reloads via setupContent instead of stacking a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 跳转网页
     */
    public static void doIntentForResult(Activity a, String url, boolean isUseWebTitle) {
        Intent intent = new Intent(a, WebViewActivity.class);
        intent.putExtra(EXTRA_IS_USE_WEB_TITLE, isUseWebTitle);
        intent.putExtra(EXTRA_URL, url);
        a.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void doIntentForResult(Activity a, String url, boolean isUseWebTitle, boolean showImageHint) {
        Intent intent = new Intent(a, WebViewActivity.class);
        intent.putExtra(EXTRA_IS_USE_WEB_TITLE, isUseWebTitle);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHOW_IMAGE_HINT, showImageHint);

        a.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void doIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // NEW_TASK allows the start from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void doIntent(Context context, String url, boolean isUseWebTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_IS_USE_WEB_TITLE, isUseWebTitle);
        intent.putExtra(EXTRA_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 调用手机内置浏览器打开网址
     */
    public static void doJumpBrowser(Context context, String url) {
        try {
            // Hands the URL to whichever app handles ACTION_VIEW; a null url, or no app able to
            // handle it, throws, and the exception is only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is overwritten only when its extra is present, so after onNewIntent any field the
     * new intent omits keeps its earlier value.
     */
    private void parseIntent() {
        try {
            Intent intent = getIntent();
            if (intent.hasExtra(EXTRA_URL)) {
                url = intent.getStringExtra(EXTRA_URL);
            }
            if (intent.hasExtra(EXTRA_TITLE)) {
                title2 = intent.getStringExtra(EXTRA_TITLE);

            }
            if (intent.hasExtra(EXTRA_IS_USE_WEB_TITLE)) {
                useWebTitle = intent.getBooleanExtra(EXTRA_IS_USE_WEB_TITLE, false);
            }
            if (intent.hasExtra(EXTRA_CONTENT)) {
                hasContent = true;
                content = intent.getStringExtra(EXTRA_CONTENT);
            }
            if (intent.hasExtra(EXTRA_SHOW_IMAGE_HINT)) {
                showImageHint = intent.getBooleanExtra(EXTRA_SHOW_IMAGE_HINT, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleBack() {
        try {
            if (webView.canGoBack()) {
                // Runs the page-side function androidGetInfo before navigating, so the page gets a
                // chance to react to the back action.
                webView.loadUrl("javascript:androidGetInfo()");
                // The 250 ms delay gives that script time to run. History is checked again when
                // the delay ends because it may have changed; with none left, the activity
                // finishes with RESULT_CODE.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            WebViewActivity.this.setResult(RESULT_CODE);
                            finish();
                        }
                    }
                }, 250);

            } else {
                setResult(RESULT_CODE);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWebPage() {
        try {
            // Header shows the intent title only when the web title is not wanted and the intent
            // title is non-empty; otherwise a single space holds the bar until onReceivedTitle
            // supplies a title.
            if (!useWebTitle) {
                if (!TextUtils.isEmpty(title2)) {
                    setTitle2(title2);
                } else {
                    setTitle2(" ");
                }
            } else {
                setTitle2(" ");
            }
            // Where a setting is applied twice below, the later call decides, so the effective
            // cache mode is LOAD_NO_CACHE.
            WebSettings webSettings = webView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setGeolocationEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            webSettings.setBlockNetworkImage(false);
            // With MIXED_CONTENT_NEVER_ALLOW, an HTTPS page will not load HTTP sub-resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            //隐藏滚动条
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // PageClient is attached before loadUrl so the first page's start, finish and error
            // callbacks reach it.
            webView.setWebViewClient(new PageClient());
            webView.loadUrl(url);
            webView.setWebChromeClient(new ChromeClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HTML path: no PageClient and only a plain WebChromeClient are attached, so the progress bar,
     * the loading view and the web-title logic are not driven here.
     */
    private void loadHtmlContent() {
        try {
            setTitle2(title2);

            // A null base URL makes the document load as about:blank, so relative links inside
            // content have nothing to resolve against.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            //隐藏滚动条
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            WebSettings webSettings = webView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setGeolocationEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            webSettings.setBlockNetworkImage(false);
            // Unlike the URL path, mixed content is always allowed for inline HTML.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setWebChromeClient(new WebChromeClient());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes straight to the tvTitle view; a null value shows an empty title.
     */
    @Override
    protected void setTitle2(String title2) {
        title.setText(title2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through handleBack, so web history is walked before the
        // activity closes.
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The on-screen back button closes at once and skips web history, unlike the system
            // back key.
            case R.id.btnBack:
                setResult(RESULT_CODE);
                finish();
                break;
            case R.id.llLoadingView:
                if (webView != null) {
                    // loadError is cleared before reload so the next onPageFinished shows the page
                    // unless a fresh error arrives.
                    loadError = false;
                    webView.reload();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_webview);
        // initViews must come before setupContent, because loading uses webView and title;
        // bindListeners needs loadingView, which initViews looks up.
        initViews();
        setupContent(savedInstanceState);
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is detached from its container before destroy is called on it.
            webViewParent.removeView(webView);
            webView.destroy();
            if (titleCache != null) {
                titleCache.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so parseIntent, which reads getIntent, sees the
        // new extras.
        setIntent(intent);
        setupContent(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setupContent(Bundle savedInstanceState) {
        parseIntent();
        if (hasContent) {
            loadHtmlContent();
        } else {
            loadWebPage();
        }
    }

    protected void initViews() {
        webViewParent = (RelativeLayout) findViewById(R.id.rl_webview_parent);
        // The WebView is built with the application context and then added to the container to
        // fill it.
        webView = new WebView(getApplicationContext());
        webViewParent.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        progressBar = (ProgressBar) findViewById(R.id.pbLoadProgress);
        loadingView = (LinearLayout) findViewById(R.id.llLoadingView);
        back = (Button) findViewById(R.id.btnBack);
        title = (TextView) findViewById(R.id.tvTitle);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    protected void bindListeners() {
        loadingView.setOnClickListener(this);
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // loadError decides whether the finished load is shown or replaced by the loading
            // view.
            if (!loadError) {
                loadingView.setVisibility(View.GONE);
                webViewParent.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                webViewParent.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The container is made visible on each navigation start, even while the loading view
            // is visible after an error.
            webViewParent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            try {
                loadError = true;
                webViewParent.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // Restores the intent title after an error, in case a page title had replaced it.
                if (!TextUtils.isEmpty(title2)) {
                    setTitle2(title2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.FROYO)
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the request; loadError then makes the following
            // onPageFinished show the loading view.
            super.onReceivedSslError(view, handler, error);
            loadError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean b;
            // The base returns false, which lets the WebView load the link itself; if that call
            // throws, true is returned and the navigation is dropped.
            try {
                b = super.shouldOverrideUrlLoading(view, url);
            } catch (Exception e) {
                e.printStackTrace();
                b = true;
            }
            return b;
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides. With web titles on, the cached title for the current URL is
            // restored; an uncached URL gives null from the map, which clears the header.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                webView.requestFocus();
                if (useWebTitle) {
                    setTitle2(titleCache.get(view.getUrl()));
                }
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only non-empty titles are shown and cached, so a page that sends an empty title
            // keeps the previous header.
            if (useWebTitle && !TextUtils.isEmpty(title)) {
                setTitle2(title);
                titleCache.put(view.getUrl(), title);
            }
        }
    }


}
