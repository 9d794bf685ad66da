package com.pritetix.talkingcactus.youtube;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class WebScraper {

    private final HtmlCallback callback;
    /**
     * Set once showHTML has passed a result on; each loadPage resets it.
     */
    private boolean delivered = false;
    private ScrollState scrollState;
    /**
     * shouldInterceptRequest runs on a WebView background thread, so the script injection is
     * posted to the main looper, where loadUrl must be called.
     */
    WebViewClient client = new WebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
            Log.d("Client", "shouldInterceptRequest" + request.getUrl());
            // A request to this host marks the end of scrolling: collect the matching elements and hand them over
            if (request.getUrl().toString().contains("www.google.com")) {
                Log.d("Client", "shouldInterceptRequest Finish youtube" + request.getUrl());
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // toArray walks the collection from the last index down, copying each
                        // element's innerHTML and then blanking its outerHTML. Going backwards
                        // keeps the earlier indices valid if removal shrinks a live collection.
                        view.loadUrl("javascript:function toArray(obj) { var array = []; for (var i = obj.length >>> 0; i--;) { array[i] = obj[i].innerHTML;obj[i].outerHTML='';} return array;}");
                        // Sends the array to the bridge registered in the constructor under the
                        // name HtmlViewer.
                        view.loadUrl("javascript:window.HtmlViewer.showHTML(toArray(document.getElementsByTagName('" + tagName + "')));");
                    }
                };
                mainHandler.post(myRunnable);
            }
            // The request itself is never altered; the default response is returned.
            return super.shouldInterceptRequest(view, request);
        }
    };
    WebView webView;
    private Timer scrollTimer;
    private final String tagName;

    public WebScraper(WebView webView, HtmlCallback callback, String tag) {
        this.callback = callback;
        this.tagName = tag;
        this.webView = webView;

        // JavaScript must be on for the injected toArray script and the bridge calls.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setLoadsImagesAutomatically(false);
        this.webView.addJavascriptInterface(new HtmlBridge(webView.getContext()), "HtmlViewer");

        this.webView.setWebViewClient(client);
        this.webView.addJavascriptInterface(new HtmlBridge(webView.getContext()), "HtmlViewer");

        // Visible but fully transparent, so the page lays out and scrolls while unseen.
        this.webView.setVisibility(View.VISIBLE);
        this.webView.setAlpha(0);
    }

    public void clearCookies(Context context) {
        // Passes no completion callback, then flushes the store.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public void loadPage(String url) {
        delivered = false;
        // Each load starts with no cookies.
        clearCookies(webView.getContext());
        scrollState = new ScrollState();
        // Counts the idle time from the load, not from 0.
        scrollState.setLastChangeTime(System.currentTimeMillis());
        webView.loadUrl(url);
        // A timer left from an earlier load would cancel the new one through this field.
        if (scrollTimer != null)
            scrollTimer.cancel();
        scrollTimer = new Timer();
        // Keep scrolling to the bottom; once the scroll position has not changed for 4 seconds, stop and trigger collection
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        webView.scrollTo(0, 1000000000);
                        // A changed offset means more content appeared, so the idle clock
                        // restarts.
                        if (scrollState.getScrollY() != webView.getScrollY()) {
                            scrollState.setScrollY(webView.getScrollY());
                            scrollState.setLastChangeTime(System.currentTimeMillis());
                        }
                        if (System.currentTimeMillis() > scrollState.getLastChangeTime() + 4000) {
                            scrollTimer.cancel();
                            // Requesting this host is what shouldInterceptRequest watches for, and
                            // it starts collection.
                            webView.loadUrl("https://www.google.com");
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        }, 200, 200);
    }

    /**
     * Holds the last seen scroll offset, which starts at 0, and the time it last changed; loadPage
     * and the scroll ticks write it.
     */
    class ScrollState {
        private int scrollY;

        public long getLastChangeTime() {
            return lastChangeTime;
        }

        private long lastChangeTime;

        public void setScrollY(int scrollY) {
            this.scrollY = scrollY;
        }

        public void setLastChangeTime(long lastChangeTime) {
            this.lastChangeTime = lastChangeTime;
        }

        public int getScrollY() {
            return scrollY;
        }
    }

    class HtmlBridge {
        private Context context;

        HtmlBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showHTML(String[] args) {
            Log.d("showHTML", "html=" + args.length);
            // Ignores repeat calls within one load, such as a second matching request.
            if (!delivered) {
                delivered = true;
                callback.onHtmlReceived(args);
            }
        }
    }
}
