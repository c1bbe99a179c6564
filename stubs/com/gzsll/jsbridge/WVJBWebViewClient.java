// Working replacement for the jsbridge WVJBWebViewClient: puts the JavaScript bridge into each loaded page of its WVJBWebView.
package com.gzsll.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WVJBWebViewClient extends WebViewClient {
    private final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    /** A page asking for the bridge through the wvjbscheme:// / __bridge_loaded__ address gets it, and that address is not loaded. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && (url.startsWith("wvjbscheme://") || url.contains("__bridge_loaded__"))) {
            webView.injectBridge();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
