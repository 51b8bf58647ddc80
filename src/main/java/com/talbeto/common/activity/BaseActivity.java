/*
 * Shared base for screens that show one web page. Subclasses set either mWebView_x5 or
 * mWebView_nox5, and url, then call init, which configures whichever view is non-null, serves
 * downloaded web files in place of network requests, registers the "app" JavaScript object and
 * loads url. Page events come back through doLoadOk and doClose, which subclasses override.
 * WebBridge hides which view is in use, both for loading and for calling into the page.
 */
package com.talbeto.common.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppApplication;
import com.talbeto.common.manager.InterstitialInterval;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.common.web.FakeWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * A screen around one web view: subclasses find the X5 and the system web view, keep one of them
 * (WEBVIEW_X5 picks which) and call init.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Name under which the page reaches the app, as in app.close().
     */
    public static final String JS_INTERFACE = "app";

    /**
     * Only a flag for subclasses; init decides by which of the two views is non-null, checking
     * mWebView_x5 first.
     */
    protected boolean WEBVIEW_X5 = true;
    protected com.tencent.smtt.sdk.WebView mWebView_x5;
    protected WebView mWebView_nox5;
    /**
     * Created by init and null until then, so doLoadUrl and any callHandler must wait for init.
     */
    protected WebBridge mWebView;
    protected String url;
    /**
     * Bound to the main looper so calls from the page, which arrive on the web view's thread, are
     * moved to the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs after super.onCreate, when the window exists, and before a subclass sets its
        // content.
        refreshStatusBarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingHelper.tenjinOnResume(this);
    }

    /**
     * Sets up the kept web view, starts the interstitial timer when needAd, and loads url.
     */
    protected void init(boolean needAd) {
        mWebView = new WebBridge();
        // When mWebView_x5 is null, mWebView_nox5 must have been set, or init fails with a
        // NullPointerException.
        if (mWebView_x5 != null) {
            // JavaScript is needed for the app interface, and DOM storage lets the page use
            // localStorage.
            mWebView_x5.getSettings().setJavaScriptEnabled(true);
            mWebView_x5.getSettings().setDomStorageEnabled(true);
            mWebView_x5.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                    super.onPageFinished(view, url);
                    doLoadOk();
                }

                @Override
                public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, String url) {
                    // Each request is checked against the downloaded files first; a null stream
                    // lets the web view fetch the URL itself.
                    InputStream in = openLocalFile(url);
                    // The MIME type is guessed from the URL's ending, e.g. one ending in .html
                    // gives text/html, and may be null for unknown endings; the charset is always
                    // given as UTF-8.
                    return in == null ? super.shouldInterceptRequest(view, url)
                            : new com.tencent.smtt.export.external.interfaces.WebResourceResponse(URLConnection.guessContentTypeFromName(url), "UTF-8", in);
                }
            });
            mWebView_x5.addJavascriptInterface(new JsInterface(), JS_INTERFACE);
        } else {
            mWebView_nox5.getSettings().setJavaScriptEnabled(true);
            mWebView_nox5.getSettings().setDomStorageEnabled(true);
            mWebView_nox5.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    doLoadOk();
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    InputStream in = openLocalFile(url);
                    return in == null ? super.shouldInterceptRequest(view, url)
                            : new WebResourceResponse(URLConnection.guessContentTypeFromName(url), "UTF-8", in);
                }
            });
            mWebView_nox5.addJavascriptInterface(new JsInterface(), JS_INTERFACE);
        }

        if (needAd) {
            new InterstitialInterval(this).initInterval(handler);
        }
        // Loading comes last, after the client and interface are in place, so the first page's
        // requests are already intercepted and it can call app at once.
        doLoadUrl();
    }

    /**
     * The downloaded web version's file for url's path, or null to let the network answer.
     */
    private InputStream openLocalFile(String url) {
        // Only the URL's path is looked up, so the same path under any host maps to the same local
        // file.
        File file = FakeWebServer.getFile(Uri.parse(url).getPath());
        try {
            return file == null ? null : new FileInputStream(file);
        } catch (Exception e) {
            // A file that is found but cannot be opened is logged and left to the network instead
            // of failing the page.
            Logger.error(TAG, "open local file:" + e.getMessage());
            return null;
        }
    }

    protected void doLoadUrl() {
        // Loads whatever url holds when this runs; subclasses may override to load something else.
        mWebView.loadUrl(url);
    }

    /**
     * Called when the page has loaded.
     */
    protected void doLoadOk() {
    }

    /**
     * The page asked to close this screen.
     */
    protected void doClose() {
        finish();
    }

    protected void refreshStatusBarColor() {
        Window window = getWindow();
        // Full screen hides the status bar, so its colour is set only when it stays visible.
        if (AppApplication.runtimeConfig.getFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setStatusBarColor(AppApplication.runtimeConfig.getNewWebTitleBarColor());
        }
    }

    /**
     * The page's side of the app, called on the web view's own thread.
     */
    public class JsInterface {
        @JavascriptInterface
        public void close() {
            // Posting to the main handler runs doClose and any override on the UI thread, where
            // view work is allowed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doClose();
                }
            });
        }
    }

    /**
     * Whichever web view was kept.
     */
    public class WebBridge {
        public void loadUrl(String url) {
            if (mWebView_x5 != null) {
                mWebView_x5.loadUrl(url);
            } else {
                mWebView_nox5.loadUrl(url);
            }
        }

        /**
         * Runs name(args...) in the page, each argument written as JSON.
         */
        public void callHandler(String name, Object[] args) {
            // Builds a call such as f(1,"ok") from name "f" and args {1, "ok"}; strings are quoted
            // by fastjson, a null argument becomes null, and no arguments give f().
            StringBuilder js = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                js.append(i > 0 ? "," : "").append(JSON.toJSONString(args[i]));
            }
            js.append(')');
            if (mWebView_x5 != null) {
                // The null callback discards the script's result.
                mWebView_x5.evaluateJavascript(js.toString(), null);
            } else {
                mWebView_nox5.evaluateJavascript(js.toString(), null);
            }
        }
    }
}
