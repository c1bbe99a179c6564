/*
 * Shows the web page named by the url extra in a WebView under a blue title bar, and replaces the
 * bar's title with the page's own title each time a page finishes loading. JavaScript and
 * script-opened windows are enabled and zoom is off. If the url extra is missing or empty, nothing
 * is loaded.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;

/**
 * 铃声设置界面
 */
public class RingActivity extends VBGBaseActivity {
    private WebView webView;
    private TitleHeaderView titleHeader;
    String TAG=RingActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN keeps the layout size and shifts the window instead, so a focused field in
        // the page stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_ring);
        titleHeader= (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setTitle("");
        titleHeader.setMenuText("");
        titleHeader.setBackgroundColor(Color.parseColor("#00a3ff"));
        webView= (WebView) findViewById(R.id.mwebview);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: "+url);
                // Only logs the URL; the default WebViewClient result keeps navigation inside this
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                titleHeader.setTitle(view.getTitle());
            }
        });

        WebSettings settings=webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A wide viewport combined with overview mode makes pages laid out for a wider width start
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        loadUrl();
    }

    private void loadUrl() {
        Intent intent=getIntent();
        String url=intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
            Log.d(TAG, "loadData:url= "+url);
        }

    }
}
