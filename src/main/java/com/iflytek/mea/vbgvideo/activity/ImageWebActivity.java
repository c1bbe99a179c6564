/*
 * Shows the page named by the intent's url extra in a bridge-enabled WebView and links it to
 * native features. A showShareView request from the page stores a ShareData and opens a bottom
 * dialog; the chosen option shares it to QQ, Qzone or WeChat. A file input on the page slides up a
 * bottom panel offering camera or gallery, and onActivityResult passes the picked image to the
 * pending WebView callback. When a finished page's title is the long-press-save caption, the same
 * panel offers copy and save instead, which load asset scripts; page script can call back into
 * JsImageBridge. onResume closes the dialog, panel and spinner and recomputes the panel positions,
 * so the UI is reset on return from any share, camera or picker app.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.gzsll.jsbridge.WVJBWebView;
import com.gzsll.jsbridge.WVJBWebViewClient;
import com.iflytek.mea.vbgvideo.bean.ShareData;
import com.iflytek.mea.vbgvideo.view.BottomSelectView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import unnamed.AnimUtils;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AsyncTasks;
import unnamed.BitmapUtils;
import unnamed.FileUtils;
import unnamed.JsonUtils;
import unnamed.PlayerControls;
import unnamed.ScreenUtils;
import unnamed.ShareDialog2;
import unnamed.StatusBarUtil;
import unnamed.TaskCallback;
import unnamed.VisibilityListener;
import unnamed.LoadingDialog2;

public class ImageWebActivity extends VBGBaseActivity implements PlayerControls, VisibilityListener,
        IUiListener {
    private static final String TAG = ImageWebActivity.class.getSimpleName();
    private TitleHeaderView titleView;
    private BottomSelectView bottomSelectView;
    private WVJBWebView webView;
    private File cropFile;
    private File tmpFile;
    /**
     * Refreshed in onResume and used by the panel's show and hide animations. The offset is the
     * screen height minus the panel's height.
     */
    private int screenHeight;
    private int screenHeightOffset;
    /**
     * Two slots exist because the WebView reports file choosers in two forms. onShowFileChooser
     * gives a Uri[] callback; the openFileChooser overloads give a single-Uri one. Results go to
     * filePathCallback when it is set, otherwise to uploadCallback.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ShareDialog2 shareDialog;
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * Set by the page's showShareView request and cleared by each share method, so a share option
     * acts once per request.
     */
    private ShareData shareData;
    private LoadingDialog2 loadingDialog;
    private ValueCallback<Uri> uploadCallback;
    private Handler handler = new Handler();
    /**
     * True while the loaded page has the long-press-save title. It switches the panel between
     * copy/save and camera/album, and decides whether a long press opens the panel.
     */
    private boolean isLongPressSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageweb);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            StatusBarUtil.setStatusBarColor(this,R.color.white);
            StatusBarUtil.getStatusBarType(this);
        }
        AppUtils.requestStoragePermission(this);
        AppUtils.requestPermission(this,0);
        // The QQ and WeChat clients are created once and reused by every share method. The app is
        // registered with WeChat before any request is sent.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // initViews must come before loadUrlFromIntent, which uses webView.
        initViews();
        loadUrlFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a share app, camera or picker lands here, so any leftover dialog, panel
        // or spinner is closed.
        dismissShareDialog();
        hideBottomSelect();
        dismissLoading();
        // Example: on a 1920-pixel screen with a 300-pixel panel, the offset is 1620, and the
        // animations use 1920 and 1550 (the offset minus 70).
        screenHeight = ScreenUtils.getScreenSize(this).y;
        screenHeightOffset = screenHeight - ScreenUtils.getViewHeight(bottomSelectView);
    }

    private void initViews() {
        titleView = (TitleHeaderView) findViewById(R.id.title_layout);
        titleView.setMenuText("");
        titleView.setBackgroundColor(Color.parseColor("#ffffff"));

        bottomSelectView = (BottomSelectView) findViewById(R.id.selectpic_layout);
        bottomSelectView.setSelectListener(this);
        webView = (WVJBWebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WVJBWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AppConfig.isDebug) {
                    Log.d(TAG, "url:" + url);
                }
                // The super call keeps the bridge's own URL handling; this override only adds
                // logging.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                titleView.setTitle(view.getTitle());
                // The title picks the panel mode: the long-press caption gives copy (top) and save
                // image (bottom), and any other title gives take photo and album. The flag is
                // recomputed on every finished page, so navigating away resets it.
                if ("长按保存图片".equals(view.getTitle())) {
                    isLongPressSave = true;
                    bottomSelectView.setTopText("拷贝");
                    bottomSelectView.setBottomText("保存图片");
                } else {
                    isLongPressSave = false;
                    bottomSelectView.setTopText("拍照");
                    bottomSelectView.setBottomText("相册");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.d(TAG, "onShowFileChooser");
                showBottomSelect();
                ImageWebActivity.this.filePathCallback = filePathCallback;
                // Returning true keeps the request open until filePathCallback.onReceiveValue is
                // called. That happens in onActivityResult, or in onPlay with null when the panel
                // is dismissed.
                return true;
            }

            // These overloads carry no @Override; older WebViews look them up by name and pass a
            // single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                Log.d(TAG, "openFileChooser: ");
                uploadCallback = valueCallback;
                showBottomSelect();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                Log.d(TAG, "openFileChooser: ");
                uploadCallback =valueCallback;
                showBottomSelect();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                Log.d(TAG, "openFileChooser: ");
                uploadCallback =valueCallback;
                showBottomSelect();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        WebSettings settings = webView.getSettings();
        String ua = webView.getSettings().getUserAgentString();
        if(AppConfig.isDebug){
            Log.d(TAG,"user agent:"+ua);
        }
        // Example: the user agent "Mozilla/5.0 ..." with channel "ch01" becomes "Mozilla/5.0
        // ...;1;ch01;prod_vbg;mea_video", which lets the page recognise this app and channel.
        String channelId = getResources().getString(R.string.channelid) + ";";
        webView.getSettings().setUserAgentString(ua + ";1;" + channelId + "prod_vbg;mea_video");
        // JavaScript must be on for the bridge handlers, JsImageBridge and the asset scripts. Wide
        // viewport with overview mode fits the page to the screen width, and zoom is disabled.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Page script can reach JsImageBridge's methods through the global name
        // JavascriptInterface.
        webView.addJavascriptInterface(new JsImageBridge(), "JavascriptInterface");
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
               // Every long press is consumed so the WebView's default handling never runs. Only
               // the long-press-save page opens the panel.
               if(isLongPressSave)
               {
                   showBottomSelect();
               }
                return true;
            }
        });
        cropFile = new File(Environment.getExternalStorageDirectory(), "/crop.png");
        tmpFile = new File(AppConfig.filesDirPath + "tmp.png");
    }

    private void loadUrlFromIntent() {
        // Without a url extra, nothing is loaded and no share handler is registered.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.registerHandler("showShareView", new WVJBWebView.WVJBHandler() {
                @Override
                public void request(Object data, final WVJBWebView.WVJBResponseCallback callback) {
                    if (AppConfig.isDebug) {
                        Log.d(TAG, "data:" + data.toString());
                    }
                    // Every backslash is removed before parsing, so data arriving as an escaped
                    // string such as {\"a\":1} becomes {"a":1}. If parsing yields null, a failure
                    // toast is shown instead of the dialog.
                    String json = data.toString().replace("\\", "");
                    if(AppConfig.isDebug){
                        Log.d(TAG, "json:"+json);
                    }

                    ShareData sharedata = JsonUtils.jsonToObject(json, ShareData.class);
                    if (sharedata != null) {
                        if (AppConfig.isDebug) {
                            Log.d(TAG, "sharedata != null:" + sharedata.getShareDetail());
                        }
                        shareData = sharedata;
                        try {
                            // The title is decoded as URL-encoded UTF-8, so a%20b or a+b becomes
                            // "a b". The encoding exception cannot occur for UTF-8 but must still
                            // be caught.
                            shareData.setShareTitle(URLDecoder.decode(shareData.getShareTitle(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        showShareDialog();
                    } else {
                        Toast.makeText(ImageWebActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // QQ SDK results are passed first to this activity's IUiListener methods, whatever the
        // request code.
        Tencent.onActivityResultData(requestCode, resultCode, intent, this);
        if (AppConfig.isDebug) {
            Log.d(TAG, "resultCode:" + resultCode);
        }
        if (Activity.RESULT_OK == resultCode) {
            Uri result = null;
            // Code 2 is the gallery pick started by onStop2; its result Intent carries the content
            // URI.
            if (requestCode == 2) {
                result = intent.getData();
            }
            else if(requestCode == 1)
            {
                if (AppConfig.isDebug) {
                    Log.d(TAG, "REQUEST_CAMERA ");
                }
                // Code 1 is the camera opened by onTopSelected without an output file, so only a
                // small thumbnail bitmap comes back under the data extra. Inserting it into
                // MediaStore yields a content URI the WebView can read. A null from insertImage
                // leaves the result null.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,null,null);
                    result = inserted != null ? Uri.parse(inserted) : null;
                } else {
                    result = null;
                }
            }
            // Only one pending callback is answered, the array form first. A null result still
            // answers with null, so the WebView can accept a later chooser request.
            if (result != null) {
                if (filePathCallback != null) {
                    if (AppConfig.isDebug) {
                        Log.d(TAG, "mFilepathCallback.onReceiveValue");
                    }
                    filePathCallback.onReceiveValue(new Uri[]{result});
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(result);
                }
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            // A cancelled camera or gallery pick answers the pending callback with null, for the
            // same reason.
            if (requestCode == 2 || requestCode == 1) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                }
            }
        }
    }

    private void showShareDialog() {
        // The dialog is built once and reused, with its window pinned to the bottom and stretched
        // to full width.
        if (shareDialog == null) {
            shareDialog = new ShareDialog2(this, R.style.TransparentDialog);
            shareDialog.setShareListener(this);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.setCancelable(true);
            Window dialogWindow = shareDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.setAttributes(lp);
        }
        shareDialog.show();
    }

    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    private void showBottomSelect() {
        // The visibility check keeps a repeated chooser request from restarting the slide-in. The
        // offset-minus-70 point is where hideBottomSelect starts its slide out.
        if (bottomSelectView.getVisibility() != View.VISIBLE) {
            ObjectAnimator animator = AnimUtils.animateShow(bottomSelectView,
                    screenHeight, screenHeightOffset-70);
            animator.start();
        }
    }

    private void hideBottomSelect() {
        if (bottomSelectView.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = AnimUtils.animateHide(bottomSelectView,
                    screenHeightOffset-70, screenHeight);
            animator.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onIndexSelected(int type) {
        // Maps the option index to a target: 1 QQ friend, 2 Qzone, 3 WeChat chat, 4 WeChat
        // Moments. With no pending shareData, for example after a share has already used it, the
        // tap is ignored.
        if (shareData != null) {
            switch (type) {
                case 1:
                    shareToQQ();
                    break;
                case 2:
                    shareToQzone();
                    break;
                case 3:
                    shareToWeixin(true);
                    break;
                case 4:
                    shareToWeixin(false);
                    break;
            }
        }
    }

    private void shareToQQ() {
        if (!AppUtils.isQqInstalled(this)) {
            Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareData.getShareTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareData.getShareDetail());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareData.getShareURL());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareData.getShareImg());
        // This activity is the listener, so onComplete, onError and onCancel close the spinner
        // shown below. onResume also closes it when the user comes back.
        tencent.shareToQQ(this, params, this);
        shareData = null;
        showLoading();
    }

    private void shareToQzone() {
        if (!AppUtils.isQqInstalled(this)) {
            Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareData.getShareTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareData.getShareDetail());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareData.getShareURL());
        // Qzone takes the image as a list of URLs, so the single share image is wrapped in a
        // one-item list.
        ArrayList<String> qzone = new ArrayList<String>();
        qzone.add(shareData.getShareImg());
        params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, qzone);
        tencent.shareToQzone(this, params, this);
        shareData = null;
        showLoading();
    }

    private void shareToWeixin(final boolean toFriend) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        AsyncTasks.ProgressTask shareTask;
        shareTask = new AsyncTasks.ProgressTask(new TaskCallback() {
            @Override
            public String readText(String path) {
                try {

                    AppConfig.isWxLogin = false;
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareData.getShareURL();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareData.getShareTitle();
                    msg.description = shareData.getShareDetail();
                    if (AppConfig.isDebug) {
                        Log.d(TAG, "weixin shareurl:" + shareData.getShareURL());
                    }
                    // The share image is downloaded to make the thumbnail, and any failure falls
                    // back to the launcher icon. It is scaled to 100×100 and the original is
                    // recycled. BitmapUtils then turns it into the thumbData bytes that WeChat
                    // shows.
                    Bitmap thumb = null;
                    InputStream in = null;
                    try {
                        in = new URL(shareData.getShareImg()).openStream();
                        thumb = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        thumb = null;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }
                    Bitmap bitmap = Bitmap.createScaledBitmap(thumb, 100, 100, true);
                    thumb.recycle();
                    msg.thumbData = BitmapUtils.bitmapToThumb(bitmap, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time gives each request a distinct transaction id. toFriend
                    // selects a chat session; false selects Moments.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "weixin error :" + e.getMessage());
                }
                return null;
            }

            @Override
            public void onStart() {
                shareData = null;
            }

            @Override
            public void onFinish() {
                // The spinner shown here is cleared by onResume once the user returns from WeChat.
                showLoading();
            }

            @Override
            public void onProgress(int value) {
            }
        });
        shareTask.execute("1");
    }


    @Override
    public void onShow() {
        dismissShareDialog();
    }

    @Override
    public void onPlay() {
        // Outside long-press mode, closing the panel also cancels the pending chooser with null,
        // so the page's file input works again. onBackPressed reuses this method to get the same
        // effect.
        hideBottomSelect();
        if(!isLongPressSave)
        {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
        }

    }

    @Override
    public void onTopSelected() {
        // In long-press mode, the text of the copy.js asset is loaded into the page as a URL.
        // Otherwise the camera opens with request code 1, which onActivityResult handles.
        if (isLongPressSave) {
            String copyFunc = FileUtils.readAssetText(this, "copy.js");
            webView.loadUrl(copyFunc);
        } else {
            AppUtils.requestCameraPermission(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1);
        }
        hideBottomSelect();
    }

    @Override
    public void onStop2() {
        // In long-press mode, the imageload.js asset is loaded the same way. Otherwise a gallery
        // picker for any image type opens with request code 2.
        if (isLongPressSave) {
            String copyFunc = FileUtils.readAssetText(this, "imageload.js");
            webView.loadUrl(copyFunc);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        }
        hideBottomSelect();
    }

    @Override
    public void onComplete(Object o) {
        // QQ share outcomes (complete, error or cancel) all just close the spinner shown after the
        // share request.
        dismissLoading();
    }

    @Override
    public void onError(UiError uiError) {
        dismissLoading();
    }

    @Override
    public void onCancel() {
        dismissLoading();
    }

    @Override
    public void onBackPressed() {
        // A visible panel is closed, and its chooser cancelled, before Back is allowed to leave
        // the activity.
        if (bottomSelectView.getVisibility() == View.VISIBLE) {
            onPlay();
        } else {
            super.onBackPressed();
        }
    }

    private void showLoading() {
        // The dialog is created on first use and reused. dismissLoading acts only when it is
        // showing, so repeated calls are harmless.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.show();
        loadingDialog.startAnimation();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopAnimation();
            loadingDialog.dismiss();
        }
    }

    public final class JsImageBridge {
        @JavascriptInterface
        public void saveImage(String path) {
            if (AppConfig.isDebug) {
                Log.d(TAG, "saveImdage image url:" + path);
            }
            // The image path goes to DownLoadingActivtiy under the path extra.
            Intent intent = new Intent(ImageWebActivity.this, DownLoadingActivtiy.class);
            intent.putExtra("path", path);
            Log.d(TAG, "saveImage:DownLoadingActivtiy ");
            ImageWebActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void copyImage(String imageUrl) {
            ClipboardManager clipboardManager1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The URL is placed on the clipboard as plain text labelled imageUrl, replacing the
            // current clip.
            ClipData clipData = ClipData.newPlainText("imageUrl", imageUrl);
            clipboardManager1.setPrimaryClip(clipData);
        }
    }

}
