/*
 * Hosts a full-screen WebView that shows a promotional H5 page, under a title bar with a reload
 * button and a button that returns to a fixed start page. onAttach registers the fragment as the
 * activity's back handler, onCreateView finds the views, and onActivityCreated then sets up the
 * WebView and the buttons, so the views must exist before initWebView runs. The WebViewClient, the
 * JavaScript bridge and onBackPressed share the isHomePage and paymentDone flags. Page loads and
 * H5 messages set these flags, and the back key reads isHomePage to choose between going back in
 * history and a press-twice exit that clears cookies, destroys the WebView and ends the process.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.bean.H5Bean;
import com.iflytek.qxul.vbgvideo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定制要求
 */

public class CustomMakeFragment extends Fragment implements BackHandler,SizeListener {
    /**
     * Decides what the back key does: only when true, and the WebView has history, does back step
     * through history instead of starting the exit sequence. onPageFinished sets it, and the
     * reload button and the JS bridge clear it.
     */
    boolean isHomePage = false;
    /**
     * Set once in initWebView from AppConfig.insuranceShareUrl and not reassigned here, so every
     * reload button press reloads that first page, not the page now shown.
     */
    String  currentUrl;
    /**
     * Set in shouldOverrideUrlLoading when the payment callback URL is seen and never cleared
     * here, so afterwards every finished page sets isHomePage to false.
     */
    private boolean paymentDone = false;    //判断微信支付是否完成

     /**
      * Loaded only by the exit button; the first page loaded is currentUrl.
      */
     private String homeUrl = "http://h5.promo.example/meap-spread/index?_c=H5_newchannel&_au=qupian#/wd";      //自定制要求主页

    private ProgressBar progressBar;        //加载进度条
    private WebView webView;
    private TextView titleView;
    private TextView closeView;
    private TextView exitView;

    private View rootView;
    /**
     * Makes this fragment the receiver of the activity's back key while attached; onDetach undoes
     * both calls. Hosts other than MainActivity get neither call.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("CustomMakeFragment", "onAttach: ");
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setBackHandler(this);
            ((MainActivity)getActivity()).setBackEnabled(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setBackHandler((BackHandler)null);
            ((MainActivity)getActivity()).setBackEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the layout from resizing or panning when the keyboard opens over the H5 page.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        rootView = inflater.inflate(R.layout.fragment_custom_make, container, false);

        closeView = (TextView) rootView.findViewById(R.id.close_tv);
        titleView = (TextView) rootView.findViewById(R.id.tilte_tv);
        exitView = (TextView) rootView.findViewById(R.id.exittv);

        titleView.setText("趣味彩铃");
        webView = (WebView) rootView.findViewById(R.id.mwebview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, because initWebView and the listeners below use the views
        // found there.
        initWebView();
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CustomMakeFragment", "onClick: 退出");
                webView.loadUrl(homeUrl);   //主页

            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
                // onPageFinished sets the flag again once the reload finishes.
                isHomePage = false;     //页面不是主页;（加载过程中有检测，这里只需要重新加载就可以）
                webView.requestFocus();
                webView.loadUrl(currentUrl);
            }
        });

    }



    private void initWebView() {
        // The URL comes from the app config rather than homeUrl, so the first page and the exit
        // button's page can differ.
        currentUrl = AppConfig.insuranceShareUrl;
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        //允许js交互
        webSettings.setJavaScriptEnabled(true);
        //允许数据库；
        webSettings.setDatabaseEnabled(true);
        //保证h5合理显示
        webSettings.setUseWideViewPort(true);
        //不允许缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);  // 设置内置的缩放控件。
        webSettings.setLoadWithOverviewMode(true);        // 缩放至屏幕的大小

        // Lets page scripts open windows without a user gesture, as the payment flow may need.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        // With LOAD_NO_CACHE this makes every load fetch from the network.
        webSettings.setAppCacheEnabled(false);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebViewClient(new WebViewClient() {
            //微信支付需要这个代码才行
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; returning true means this
                // method has handled it.
                boolean isOverride = false;
                Log.d("CustomMakeFragment", "shouldOverrideUrlLoading: url=" + url);
                // Exact match on the payment callback URL with the #/pay fragment: this only marks
                // payment as done and returns false, so the page still loads normally.
                if (url.equals("http://h5.promo.example/meap-spread/index?_c=H5_newchannel&_au=qupian&callbackFlag=1#/pay")) {
                    //判断支付完成
                    Log.d("CustomMakeFragment", "shouldOverrideUrlLoading: equals");
                    paymentDone = true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    Log.d("CustomMakeFragment", "shouldOverrideUrlLoading: startsWith");
                    Intent intent = new Intent();
                    isOverride = true;
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.w("CustomMakeFragment", "shouldOverrideUrlLoading: no activity", e);
                    }
                } else {
                    Log.d("CustomMakeFragment", "shouldOverrideUrlLoading: extraHeaders");
                    // Every other URL is reloaded by hand with a Referer header for the promo host
                    // and reported as handled, so each in-page navigation passes through here.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer","http://h5.promo.example");
                    isOverride = true;
                    view.loadUrl(url,extraHeaders);
                    // Installs the same reload listener as onActivityCreated, so the button keeps
                    // reloading currentUrl.
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
                            isHomePage = false;     //页面不是主页;（加载过程中有检测，这里只需要重新加载就可以）
                            webView.requestFocus();
                            webView.loadUrl(currentUrl);
                        }
                    });
                }
                return isOverride;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Checked first, so once payment is done the URL tests below never run and
                // isHomePage stays false.
                if (paymentDone) {
                    isHomePage = false;
                } else if (url.contains("http://h5.promo.example/meap-spread/index?_c=H5_newchannel&_au=qupian&callbackFlag=1")) {
                    Log.d("CustomMakeFragment", "onPageFinished: url=Flag=1");
                    isHomePage = false;
                } else if (url.equals("http://h5.promo.example/meap-spread/index?_c=H5_newchannel&_au=qupian#/index")) {
                    Log.d("CustomMakeFragment", "onPageFinished: url2=" + url);
                    isHomePage = false;
                } else {
                    Log.d("CustomMakeFragment", "onPageFinished: ishome");
                    isHomePage = true;
                }
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
                        isHomePage = false;     //页面不是主页;（加载过程中有检测，这里只需要重新加载就可以）
                        webView.requestFocus();
                        webView.loadUrl(currentUrl);
                    }
                });
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认实现会取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });

        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the bar at 100 and shows it with the current value otherwise. For example,
                // 40 then 100 first shows the bar at 40, then hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

        });

        // Registered before the first loadUrl so the first page can already reach the bridge as
        // window.android.
        webView.addJavascriptInterface(new SpreadJsBridge(this), "android");
        webView.loadUrl(currentUrl);  //分享视频界面

    }

    /**
     * The size callback takes no action, so size changes do not affect this screen.
     */
    @Override
    public void onSizeChanged(int newSize, int changedSize) {
    }

    /**
     * Receives messages that page scripts send through window.android. Its methods run on the
     * WebView's JavaScript thread, not the UI thread, and they write isHomePage directly.
     */
    class SpreadJsBridge {

        /**
         * The fragment passed in is ignored; the bridge reaches fragment state as an inner class
         * instead.
         */
        public SpreadJsBridge(CustomMakeFragment ensureChoiceView) {

        }

        @JavascriptInterface
        public void meapSpreadH5(String msg) {
            Log.d("CustomMakeFragment", "meapSpreadH5: json=" + msg);
            if (msg == null) {
                return;
            }
            // Parses the message as JSON into H5Bean and returns early if msg is null or parsing
            // yields null.
            H5Bean h5Bean = JsonUtils.jsonToObject(msg, H5Bean.class);
            if (h5Bean == null) {
                return;
            }
            // Only code MSH502 with the message "返回首页" clears isHomePage; every other message is
            // logged and dropped.
            if ("MSH502".equals(h5Bean.getCode())) {
                if ("返回首页".equals(h5Bean.getMsg())) {
                    isHomePage = false;
                }
            }

        }
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        //返回按钮逻辑↓;
        Log.d("CustomMakeFragment", "onbackForward: ishome=" + isHomePage);
        // Goes back in history only when both conditions hold: the WebView has history and
        // isHomePage is true. Otherwise the two-press exit logic runs.
        if (!webView.canGoBack() || !isHomePage) {     //放置“返回”退出
            Log.d("CustomMakeFragment", "onbackForward: 位于首页");
            long current = System.currentTimeMillis();
            // Exits only when the gap since the last toast is 2000 ms or less. Example: a toast at
            // 10000 ms and a press at 11500 ms gives 1500, so the app exits; a press at 12500 ms
            // gives 2500, so the toast shows again.
            if (current - lastBackPressTime > 2 * 1000) {
                Log.d("CustomMakeFragment", "onbackForward:2000 ");
                Toast.makeText(getContext().getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Log.d("CustomMakeFragment", "onbackForward:finish ");
                Log.d("CustomMakeFragment", "onBackPressed: finish");
                Log.d("CustomMakeFragment", "finish(): ");

                // Teardown order: stop loading, wipe cookies and flush them to storage, detach the
                // clients so no more callbacks arrive, then clear and destroy the WebView before
                // finishing the activity.
                webView.stopLoading();
                webView.getSettings().setCacheMode(
                        WebSettings.LOAD_NO_CACHE); // 不使用缓存
                CookieManager cm = CookieManager.getInstance();
                cm.removeAllCookie();
                CookieSyncManager cookieSyncManager = CookieSyncManager
                        .getInstance();
                cookieSyncManager.sync();

                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearCache(true);
                webView.removeAllViews();
                webView.clearHistory();
                webView.clearFormData();
                webView.destroy();
                webView = null;
                getActivity().finish();
                // Ends the whole process after finish, so no other component of the app keeps
                // running.
                System.exit(0);             //这个方法退出主进程

            }
        } else {
            Log.d("CustomMakeFragment", "onbackForward:canGoBack ");
            webView.goBack(); //从webview记录的堆栈中依次返回；
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CustomMakeFragment", "onDestroy: ");
        // Repeats the same WebView teardown as the exit path, minus finishing the activity and
        // ending the process, so cookies and cache are also cleared whenever the fragment is
        // destroyed.
        webView.stopLoading();
        webView.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE); // 不使用缓存
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .getInstance();
        cookieSyncManager.sync();

        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.removeAllViews();
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
        webView = null;
    }
}
