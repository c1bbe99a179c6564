/*
 * Shows one video template and lets the user make a video from it. It fetches the template's
 * detail by the id passed in the Intent, fills the title, tag, material counts and price views,
 * and plays the preview, asking first on a non-WiFi network. The header icon toggles a favorite
 * through check, add and delete requests, and the share and customer-service dialogs call back
 * into this activity to hand off to QQ or WeChat. The make button passes network, login and VIP
 * gates, then MetaDownloadTask saves the template's file and starts ViedoMakeActivity with it.
 * Many fields are written by the detail response and read later by the button, the share methods
 * and the download task, so those paths return early until a load has succeeded.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.VBGApplication;
import com.iflytek.mea.vbgvideo.bean.DeleteFavoriteBean;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.iflytek.mea.vbgvideo.bean.FavoriteAddBean;
import com.iflytek.mea.vbgvideo.bean.IsCollectBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.view.TXPlayerView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AsyncTasks;
import unnamed.CustomDialog;
import unnamed.DismissListener;
import unnamed.DraftBoxDao;
import unnamed.HttpManager;
import unnamed.ImageClickListener;
import unnamed.JsonUtils;
import unnamed.LogoutDialog;
import unnamed.NoUnderlineLinkSpan;
import unnamed.ProgressListener;
import unnamed.RefreshListener;
import unnamed.SessionUtils;
import unnamed.ShareDialog;
import unnamed.ShareDialog2;
import unnamed.StatusBarUtil;
import unnamed.TaskCallback;
import unnamed.TemplateLabelAdapter;
import unnamed.VisibilityListener;
import unnamed.LoadingDialog2;

/**
 * The activity registers itself as the listener of the player view, the title header and the
 * share, service and QQ calls, so their events arrive at the overridden callbacks further down.
 * The QQ callbacks onComplete, onError and onCancel close the progress dialog that a share opened.
 */
public class TemplateDetailActivity extends VBGBaseActivity implements ProgressListener,DismissListener,RefreshListener, VisibilityListener,IUiListener{

    private final static String TAG4 = TemplateDetailActivity.class.getSimpleName();
    private TXPlayerView playerView;

    private TextView downloadBtn, titleTv, tagsTv,priceTv,originalPriceTv,
            textCountTv, imageCountTv,ttsTv,vipPriceTv,copyDesTv;
 
    private TextView instructionTv;
    private ImageView vipTagImage;
    private TitleHeaderView titleHeader;
    private ImageView collectImage;
    private TextView contactServiceTv;
    private TemplateLabelAdapter tagAdapter;
    private RecyclerView recyclerView;
    /**
     * Starts true and becomes false only when the user answers no to the non-WiFi prompt; later
     * reloads with a preview URL already known then show the retry state instead of playing.
     */
    private boolean autoPlay = true;
    private boolean loading = false;
    /**
     * True from MetaDownloadTask.onPreExecute until onDownloadFinished, so a second tap on the
     * make button, or a VIP check that completes meanwhile, returns early instead of starting a
     * second download.
     */
    private boolean downloading = false;
    /**
     * Limits the non-WiFi prompt to one showing per activity instance; after that, reloads follow
     * autoPlay.
     */
    private boolean wifiPromptShown = false;

    /**
     * Null until the first response with code "0000" and a result; the share methods return early
     * while it is null, and MetaDownloadTask can only start after metaUrl has been set from that
     * same response.
     */
    private TemplateDetail templateDetail;
    private LoadingDialog2 progressDialog;

    /**
     * Replaced in initViews by the "id" extra, which may be null; loadTemplateDetail returns at
     * once on a null or empty id.
     */
    private String id = "-1";
    /**
     * When the caller passes 2 here, onDestroy leaves the player view undestroyed.
     */
    private int from = -1;
    private int isVipTemplateExtra = 0;
    /**
     * Mirrors the favorite icon: set from the check request, flipped at once by a header click
     * before the server answers, and reset to false when an add request fails.
     */
    boolean collected = false;
    private boolean collectShow;

    private String coverPath;
    /**
     * Set only at the very end of a successful detail response; while empty the make button and
     * the VIP path do not start a download.
     */
    private String metaUrl;

    /**
     * Recreated with a fresh name for each download; onDownloadFinished passes its path to the
     * next screen and stores it as the metadata of AppConfig.currentTemplate.
     */
    private File metaFile;

    private String title, name, desc, tagsText, cover;

    private int isVipTemplate;
    /**
     * Always two decimals, so 1.5 shows as "1.50" and 0 as "0.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");

    private LinearLayout loadLayout;
    private LinearLayout vipPriceLayout;
    private LinearLayout collectView;

    private TextView tipDesTv;
    private RelativeLayout tipLayout;
    private TextView numTagTv;
    private LinearLayout numTagView;
    private LinearLayout instructionRenderTimeView;
    private String description;
    private String tags;
    /**
     * 2 selects the compact layout with the service contact and the copyable description, changes
     * the price factor used and sends a back press to MainActivity; 1 and 3 also clear the
     * collectshow preference.
     */
    private int scene;
    private GradientDrawable tagBackground;

    private ShareDialog2 shareDialog;
    private ShareDialog serviceDialog;

    private String copyText;
    /**
     * Null until the first successful load stores the preview; later loads find it set and only
     * replay or show retry.
     */
    private String previewUrl = null;
    /**
     * 2 selects the tall 238 by 423 dp player size in updateLayoutByScene; the value is also
     * passed on to ViedoMakeActivity.
     */
    private int resolutionIndex;
    private TextView layout33Tv;
    /**
     * The same list object is handed to the tag adapter, so loads refill it in place and must not
     * replace the reference.
     */
    private List<TemplateDetail.ResultBean.VideoTagTemplateDtoListBean> videoTags = new ArrayList<>();
    private CustomDialog wechatDialog;
    private CustomDialog vipDialog;
    private LogoutDialog rateDialog;
    private View viewWhile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templatedetail);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              int i = 8192;
              this.getWindow().getDecorView().setSystemUiVisibility(i);
              StatusBarUtil.setStatusBarColor(this,R.color.white);
              StatusBarUtil.getStatusBarType(this);
         }
        // The QQ and WeChat clients are built once here; wxApi serves both the install checks and
        // the share requests sent by shareToWechat.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Permission requests are issued before the views are set up; the results are not waited
        // for here.
        AppUtils.requestStoragePermission(this);
        AppUtils.requestPermission(this,0);
        // Views must be looked up before listeners attach to them, and the detail request goes
        // last because its callbacks write into those views.
        initViews();
        initListeners();
        Log.d(TAG4,"onCreate");
        loadTemplateDetail();
    }
    /**
     * Sets the header favorite icon for a template id. With no user id in AppConfig.pendingShareId
     * it pauses playback and shows the unchecked icon without a request; otherwise it posts user
     * and template ids and shows the icon the server reports.
     */
    private void  checkCollect(final String id){
        Log.d(TAG4, "collect: ");
        if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
            if (playerView.isPlaying()) {
                playerView.pauseOnCall();
            }
            titleHeader.setCollection(R.drawable.collect_nocheck);
        } else {
            final String checkCollect = AppConfig.favoriteCheckPath;
            Map<String, String> params = new HashMap<>();
            params.put("userId", AppConfig.pendingShareId);
            params.put("templateId", id);// 模板id
            HttpManager.getInstance(TemplateDetailActivity.this).post(checkCollect, params, new StringCallback() {
                // A failed check leaves the icon as it was and collected unchanged.
                @Override
                public void onError(Call call, Exception e) {}
                @Override
                public void onResponse(Call call, String response) {
                    Log.d(TAG4, "onResponse:是否已经收藏= " + response);
                    IsCollectBean isCollectBean = JsonUtils.jsonToObject(response, IsCollectBean.class);
                    if (isCollectBean != null) {
                        // "0000" is the success code checked by every response handler here; any
                        // other code leaves the icon untouched.
                        if ("0000".equals(isCollectBean.getCode())) {
                            collected=isCollectBean.isResult();
                            if (collected) {
                                titleHeader.setCollection(R.drawable.collectima);
                            } else {
                                titleHeader.setCollection(R.drawable.collect_nocheck);
                            }
                        }
                    }
                }
            });
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (AppConfig.isDebug) {
            Log.d(TAG4, "onStart");
        }
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG4, "onPostResume: " );
    }
    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        if (scene==2){
            intent.setClass(TemplateDetailActivity.this,MainActivity.class);
            intent.putExtra("index",1);
            startActivity(intent);
        }else {
            super.onBackPressed();
        }
    }
    private void initViews() {
        playerView = (TXPlayerView) findViewById(R.id.tx_player_view);
        playerView.setOnRetryListener(this);
        downloadBtn = (TextView) findViewById(R.id.load_View);
        downloadBtn.setText("我要制作");
        downloadBtn.setBackgroundColor(getResources().getColor(R.color.progressbg));
        titleTv = (TextView) findViewById(R.id.title_tv);
        tagsTv = (TextView) findViewById(R.id.tags_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        originalPriceTv = (TextView) findViewById(R.id.preview_price_tv);
        textCountTv = (TextView) findViewById(R.id.rendertime_tv);
        imageCountTv = (TextView) findViewById(R.id.make_tv);
        ttsTv=(TextView)findViewById(R.id.tts_tv);
        instructionTv = (TextView) findViewById(R.id.instuction_tv);
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setTitle("模板详情");
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        titleHeader.setViewClickListener(this);
        titleHeader.setShareImage();
        vipPriceLayout=(LinearLayout)findViewById(R.id.vippricelayout);
        vipPriceTv=(TextView)findViewById(R.id.vip_price_tv);
        vipTagImage=(ImageView)findViewById(R.id.viptags__image);
        collectImage = (ImageView) findViewById(R.id.collect_tv);
       recyclerView=(RecyclerView)findViewById(R.id.lable_recycleview) ;
        // All extras are read before the views are filled, so the title, tags and description
        // appear at once and are overwritten when the detail response arrives.
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            cover = intent.getStringExtra("cover");
            title = intent.getStringExtra("title");
            desc = intent.getStringExtra("desc");
            tagsText = intent.getStringExtra("tags");
            from = intent.getIntExtra("from", -1);
            scene = intent.getIntExtra("scene", -1);
            Log.d(TAG4, "initView:= " + scene);
            intent.getIntExtra("ceshi", -1);
            // The extra is read under the key "reoslutionIndex", and onDownloadFinished passes the
            // value on under the same key; a missing extra gives -1, which takes the non-tall
            // branches.
            resolutionIndex = intent.getIntExtra("reoslutionIndex", -1);
            isVipTemplateExtra = intent.getIntExtra("is_vip_template", -1);
            titleHeader.setTitle(title);
            tagsTv.setText(tagsText);
            titleTv.setText(title);
            instructionTv.setText(desc);
            // The "collectshow" preference defaults to true; a visit in scene 1 or 3 while it is
            // still true writes false, but collectShow keeps the value read before that write.
            SharedPreferences share = getSharedPreferences("share", MODE_PRIVATE);
            collectShow = share.getBoolean("collectshow", true);
            SharedPreferences.Editor promote = share.edit();
            Log.d(TAG4, "onCreate:promote " + collectShow);
            Log.d(TAG4, "onCreate:promote  scene=" + scene);
            if (scene == 1 || scene == 3) {
                if (collectShow) {
                    Log.d(TAG4, "onCreate:promote: promote=true");
                    promote.putBoolean("collectshow", false);
                    promote.commit();
                }
            } else {
                Log.d(TAG4, "onCreate:promote:scene is 2");
            }
            loadLayout = (LinearLayout) findViewById(R.id.load_linearlayout);
            numTagTv = (TextView) findViewById(R.id.num_tagtv);
            tipLayout = (RelativeLayout) findViewById(R.id.tip_linearlayout);
            tipDesTv = (TextView) findViewById(R.id.tip_destv);
            contactServiceTv = (TextView) findViewById(R.id.contact_service_tv);
            instructionRenderTimeView = (LinearLayout) findViewById(R.id.instuction_rendertime_view);
            numTagView = (LinearLayout) findViewById(R.id.num_tag_view);
            copyDesTv = (TextView) findViewById(R.id.copy_destv);
            collectView=(LinearLayout)findViewById(R.id.collectView);
            layout33Tv=(TextView) findViewById(R.id.layout_33);
            viewWhile = findViewById(R.id.viewwhile);
            // These three calls come after the last findViewById because checkCollect pauses the
            // player, updateLayoutByScene toggles the views found above and initRecyclerView needs
            // the RecyclerView.
            checkCollect(id);
            updateLayoutByScene();
            initRecyclerView();
        }
    }

    /**
     * The dialog is created once and its image, texts and listeners are set again on each call;
     * the isShowing check keeps repeated calls from showing it twice. The second button closes it
     * and opens VipActivity.
     */
    private void showVipExpiredDialog() {
        if (vipDialog == null) {
            vipDialog = new CustomDialog(this);
        }
        vipDialog.setImage(R.drawable.vipdialog);
        vipDialog.setTitle("客官，您的VIP至尊权益已过期，赶快去重新点亮吧~");
        vipDialog.setSaveText("取消");
        vipDialog.setNoSaveText("去点亮");
        vipDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipDialog.dismiss();
            }
        });
        vipDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipDialog.dismiss();
                Intent intent=new Intent(TemplateDetailActivity.this,VipActivity.class);
                startActivity(intent);
            }
        });
        if (!vipDialog.isShowing()) {
            vipDialog.show();
        }
    }

    private CustomDialog vipTemplateDialog;
    /**
     * Shown when a VIP-only template is made by a user whose AppConfig.pendingShareName is null;
     * it follows the same reuse pattern as showVipExpiredDialog and also leads to VipActivity.
     */
    private void showVipTemplateDialog() {
        if (vipTemplateDialog == null) {
            vipTemplateDialog = new CustomDialog(this);
        }
        vipTemplateDialog.setImage(R.drawable.vipdialog);
        vipTemplateDialog.setTitle("客官，这是VIP专享模板喔，快去点亮VIP，享受更多至尊特权吧！");
        vipTemplateDialog.setSaveText("取消");
        vipTemplateDialog.setNoSaveText("去点亮");
        vipTemplateDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipTemplateDialog.dismiss();
            }
        });
        vipTemplateDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipTemplateDialog.dismiss();
                Intent intent=new Intent(TemplateDetailActivity.this,VipActivity.class);
                startActivity(intent);
            }
        });
        if (!vipTemplateDialog.isShowing()) {
            vipTemplateDialog.show();
        }
    }
    /**
     * Switches between two layouts by scene. Scene 2 hides the make bar, the description and
     * render-time block, and shows the tag line, tip area and service contact; other scenes do the
     * reverse. In both, resolutionIndex 2 gives the player a fixed 238 by 423 dp size.
     */
    public void updateLayoutByScene() {
        if (scene == 2) {
            viewWhile.setVisibility(View.GONE);
            layout33Tv.setVisibility(View.VISIBLE);
            Log.d(TAG4, "reoslutionIndex:我是secen=2 ");
            loadLayout.setVisibility(View.GONE);
            numTagView.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
            contactServiceTv.setVisibility(View.VISIBLE);
            copyDesTv.setVisibility(View.GONE);
            instructionRenderTimeView.setVisibility(View.GONE);
            instructionTv.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            // Example on a 3.0 density screen: 423 dp becomes 1269 px high and 238 dp becomes 714
            // px wide.
            if (resolutionIndex == 2) {
                Log.d(TAG4, "reoslutionIndex:我是竖屏 ");
                layoutParams.height = TemplateDetailActivity.dp2px(this, 423);
                layoutParams.width = TemplateDetailActivity.dp2px(this, 238);
                playerView.setLayoutParams(layoutParams);
            } else {
                Log.d(TAG4, "reoslutionIndex:我是横屏 ");
                layoutParams.height = TemplateDetailActivity.dp2px(this, 211);
                playerView.setLayoutParams(layoutParams);
                // Only the non-tall scene 2 case fixes the height at 211 dp and keeps the width
                // from the layout; the non-tall case of other scenes leaves the player size as
                // inflated.
                loadLayout.setGravity(Gravity.BOTTOM);
            }
            // The service listener is attached only in scene 2, where the contact text is visible.
            contactServiceTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showServiceDialog();
                }
            });
        } else {
            viewWhile.setVisibility(View.VISIBLE);
            layout33Tv.setVisibility(View.INVISIBLE);
            loadLayout.setVisibility(View.VISIBLE);
             Log.d(TAG4, "reoslutionIndex:我是竖屏 ");
            instructionRenderTimeView.setVisibility(View.VISIBLE);
            numTagView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            contactServiceTv.setVisibility(View.GONE);
            copyDesTv.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            if (resolutionIndex == 2) {
                layoutParams.height = TemplateDetailActivity.dp2px(this, 423);
                layoutParams.width = TemplateDetailActivity.dp2px(this, 238);
                playerView.setLayoutParams(layoutParams);
            } else {
                Log.d(TAG4, "reoslutionIndex:我是横屏 ");
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        // Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
        // results to the nearest pixel: 423 dp at density 2.75 gives 1163.25 + 0.5 = 1163.75,
        // truncated to 1163.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Builds the service dialog once, anchored to the bottom at full width, closable by back but
     * not by an outside touch; its choice comes back through onProgress.
     */
    private void showServiceDialog(){
        if ( serviceDialog == null) {
            Log.d(TAG4, "showServiceDialog: ");
            serviceDialog = new ShareDialog(this);
            serviceDialog.setCanceledOnTouchOutside(false);
            serviceDialog.setCancelable(true);
            serviceDialog.setOnShareListener(this);
            Window window = serviceDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            serviceDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setAttributes(params);
        }
        serviceDialog.show();
    }

    /**
     * 点击客服弹框监听
     *
     * @param index 1：QQ, 2：微信
     */
    @Override
    public void onProgress(int index) {
        // The network check runs first, so with no connection neither app check is made; index
        // values other than 1 and 2 do nothing.
        if (!AppUtils.isNetworkConnected(TemplateDetailActivity.this)) {
            Toast.makeText(TemplateDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
        } else {
            if (index == 1) {
                if (!AppUtils.isQqInstalled(TemplateDetailActivity.this)) {
                    Toast.makeText(TemplateDetailActivity.this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
                } else {
                    // 打开qq聊天对话框
                    Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            } else if (index == 2) {
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(TemplateDetailActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {

                    showWechatDialog();
                }
            }
        }
    }

    /**
     * The confirm button copies the service id to the clipboard before launching WeChat, so the id
     * is ready to paste when WeChat opens; cancel only closes the dialog.
     */
    private void showWechatDialog() {
        if (wechatDialog == null) {
            wechatDialog = new CustomDialog(this);
        }
        wechatDialog.setTitle("点击确认即可复制客服微信号demo_service01,打开微信，在输入框直接添加搜索添加即可");
        wechatDialog.setSaveText("取消");
        wechatDialog.setNoSaveText("确认");
        wechatDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatDialog.dismiss();
            }
        });
        wechatDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatDialog.dismiss();
                copyWechatId();
                // 跳到微信客户端
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                startActivity(intent);
            }
        });
        if (!wechatDialog.isShowing()) {
            wechatDialog.show();
        }
    }
    /**
     * Uses the ClipboardManager setText method, whereas buildCopySpan sets a ClipData; both
     * replace the current clip with plain text.
     */
    public void copyWechatId() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText("demo_service01");
    }
    /**
     * Wires the two user actions: the make button, which runs a chain of gates before a download,
     * and the header image, which toggles the favorite.
     */
    private void initListeners() {
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gates run in a fixed order: network, then login, then the VIP-template
                // check, then the loaded-detail check, then the running-download check. Each one
                // returns, so only a click that passes all five starts MetaDownloadTask.
                if (!AppUtils.isNetworkConnected(TemplateDetailActivity.this)) {
                    Toast.makeText(TemplateDetailActivity.this, "网络有问题，请检查", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    if (playerView.isPlaying()) {
                        playerView.pauseOnCall();
                    }
                    Intent loginIntent = new Intent(TemplateDetailActivity.this, LoginActivity.class);
                    loginIntent.putExtra("from", 1);
                    startActivity(loginIntent);
                    return;
                }
                // For a VIP-only template the button never downloads directly: with no value in
                // AppConfig.pendingShareName the VIP dialog appears, otherwise loadUserInfo
                // refreshes the account and starts the download itself when the VIP period covers
                // the current time.
                if (isVipTemplate == 1) {
                    if (AppConfig.pendingShareName == null) {
                        // 没有点亮VIP
                         showVipTemplateDialog();
                    } else {
                        loadUserInfo(TemplateDetailActivity.this);
                    }
                    return;
                }
                // An empty metaUrl means no detail response has succeeded yet, so the click is
                // dropped silently.
                if (TextUtils.isEmpty(metaUrl)) return;
                if (downloading) return;
                downloadBtn.setEnabled(true);
                // The file name is the template name followed by the current millisecond count and
                // ".txt", so each attempt writes a new file in AppConfig.filesDir.
                String mfile =name + System.currentTimeMillis() + ".txt";
                if (AppConfig.isDebug) {
                    Log.d(TAG4, "meta url :" + metaUrl);
                }
                metaFile = new File(AppConfig.filesDir, mfile);
                downloadBtn.setText("模板下载到0%");
                new MetaDownloadTask(metaFile).execute(metaUrl);
            }
        });
        // The icon changes before the request is sent. A failed add switches it back to unchecked,
        // while a failed delete leaves it unchecked; not being logged in opens LoginActivity and
        // resets the icon.
        titleHeader.setImageClickListener(new ImageClickListener() {
            @Override
            public void onImageClick() {
                // 判断是否登录， 没登录后跳转到登录页
                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    Intent loginIntent = new Intent(TemplateDetailActivity.this, LoginActivity.class);
                    loginIntent.putExtra("from", 1);
                    startActivity(loginIntent);
                    titleHeader.setCollection(R.drawable.collect_nocheck);
                    return;
                }
                // 用户已登录，切换收藏状态
                if (collected) {
                    Log.d(TAG4, "onClick:取消收藏模板 ");
                    titleHeader.setCollection(R.drawable.collect_nocheck);
                    cancelCollect();
                    collected = false;
                } else {
                    Log.d(TAG4, "onClick:收藏模板了 ");
                    // 收藏模板
                    titleHeader.setCollection(R.drawable.collectima);
                    collectTemplate();
                    collected = true;
                }
            }
        });
    }
    /**
     * Posts the user id and "templateId" to the favorite-add path. A response with code "0000" and
     * desc "成功" whose result has isLeadToLikeApp true opens the rating dialog; other responses
     * leave the icon as the click set it.
     */
    private void collectTemplate() {
        if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
            if (playerView.isPlaying()) {
                playerView.pauseOnCall();
            }
            Intent loginIntent = new Intent(TemplateDetailActivity.this, LoginActivity.class);
            loginIntent.putExtra("from", 1);
            startActivity(loginIntent);
        } else {
            // 从接口获取数据
            String collect = AppConfig.favoriteAddPath;
            Map<String, String> params = new HashMap<>();
            params.put("userId", AppConfig.pendingShareId);
            params.put("templateId", id);// 模板id
            HttpManager.getInstance(TemplateDetailActivity.this).post(collect, params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    titleHeader.setCollection(R.drawable.collect_nocheck);
                    collected = false;
                }

                @Override
                public void onResponse(Call call, String response) {
                    Log.d(TAG4, "onResponse:收藏返回des= " + response);
                    FavoriteAddBean favoriteAddBean=JsonUtils.jsonToObject(response, FavoriteAddBean.class);
                    if (favoriteAddBean!=null){
                        if ("0000".equals(favoriteAddBean.getCode()) && "成功".equals(favoriteAddBean.getDesc())) {
                            FavoriteAddBean.ResultBean result = favoriteAddBean.getResult();
                            if (result != null) {
                                boolean leadToLikeApp = result.isLeadToLikeApp();
                                if (leadToLikeApp ) {
                                    //弹框（点击收藏时）
                                    showRateDialog(TemplateDetailActivity.this);
                                }
                            }
                        }else if ("110001".equals(favoriteAddBean.getCode())){

                        }
                    }
                }
            });
        }
    }
    /**
     * The dialog and its texts are created once; the listeners are set again on each call. The
     * forward button asks VBGApplication.openMarket to open the app's own package, then closes the
     * dialog.
     */
    public void showRateDialog(Context context) {
        if (rateDialog == null) {
            rateDialog = new LogoutDialog(context);
            rateDialog.setTitle("小微微拿出吃奶的力气，做出这么好玩的视频，求小主去给我评个分吧O(∩_∩)O~~");
            rateDialog.setSaveText("取消");
            rateDialog.setNoSaveText("前往");
        }
        rateDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
            }
        });
        rateDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VBGApplication.openMarket("com.iflytek.mea.vbgvideo", "");
                rateDialog.dismiss();
            }
        });

        if (rateDialog != null) {
            if (!rateDialog.isShowing()) {
                rateDialog.show();
            }
        }
    }

    /**
     * Posts the user id under "userId" and the single template id under the key "templateIds" to
     * the favorite-delete path; the response is parsed and logged but changes nothing on screen.
     */
    private void cancelCollect() {
        Log.d(TAG4, "cancelCollectTemplate: ");
        if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
            if (playerView.isPlaying()) {
                playerView.pauseOnCall();
            }
            Intent loginIntent = new Intent(TemplateDetailActivity.this, LoginActivity.class);
            loginIntent.putExtra("from", 1);
            startActivity(loginIntent);
        } else {
            // 从接口获取数据
            String cancelCollect = AppConfig.favoriteDeletePath;
            Map<String, String> params = new HashMap<>();
            params.put("userId", AppConfig.pendingShareId);
            params.put("templateIds", id);
            HttpManager.getInstance(TemplateDetailActivity.this).post(cancelCollect, params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(Call call, String response) {
                    Log.d(TAG4, "onResponse:取消收藏返回des= " + response);
                    DeleteFavoriteBean deleteFavoriteBean = JsonUtils.jsonToObject(response, DeleteFavoriteBean.class);
                    if (deleteFavoriteBean!=null){
                        if ("0000".equals(deleteFavoriteBean.getCode())) {
                            if ("成功".equals(deleteFavoriteBean.getDesc())) {
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Writes the member price shown in vipPriceTv during a discount window. Outside scene 2 the
     * factor v is AppConfig.videoHeight / 100, in scene 2 it is AppConfig.frameRate / 100; the
     * division is in double, so only a raw value of 0 gives the free branch. With videoHeight 800,
     * active price 2000 and selectedIndex 5: 8 / 10 * (2000 / 1000 * 5) = 8.0, ceil 8, shown as
     * "0.08".
     */
    private void showDiscountPrice(float discount_price,TemplateDetail templateDetail) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        double v = (AppConfig.videoHeight) / (double) 100;
        double v1 = (AppConfig.frameRate) / (double) 100;
        if (scene==2){
            if (v1==0){
                vipPriceTv.setText("免费");
                isTemplateFree=true;
                // On the free branch the struck-through original price appears only when the list
                // price is non-zero; it also marks isTemplateFree for the next screen.
                if (0.00f != discount_price) {
                    originalPriceTv.setVisibility(View.VISIBLE);
                    originalPriceTv.setText("原价:" + decimalFormat.format(discount_price));
                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    originalPriceTv.setVisibility(View.GONE);
                }
            }else {
                // Scene 2 example with frameRate 500, active price 2000 and selectedIndex 5: v1 is
                // 5.0, 2000 / 1000 * 5 * (5.0 / 10) = 5.0, ceil 5, shown as "0.05".
                double v2 = ((double) (templateDetail.getResult().getActive_price()) / 1000) * AppConfig.selectedIndex * (v1 / 10);
                vipPriceTv.setText("" + decimalFormat.format(Math.ceil(v2) / 100));
            }
        }else {
            if (v == 0) {
                vipPriceTv.setText("免费");
                isTemplateFree=true;
                if (0.00f != discount_price) {
                    originalPriceTv.setVisibility(View.VISIBLE);
                    originalPriceTv.setText("原价:" + decimalFormat.format(discount_price));
                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    originalPriceTv.setVisibility(View.GONE);
                }
            } else {
                double v2 = (v) / ((double) 10) * (((double) (templateDetail.getResult().getActive_price()) / 1000) * AppConfig.selectedIndex);
                vipPriceTv.setText("" + decimalFormat.format(Math.ceil(v2) / 100));
                 }
        }
    }
    /**
     * Same structure as showDiscountPrice but without the selectedIndex factor and the division by
     * 1000. With videoHeight 800 and active price 2000: 8 / 10 * 2000 = 1600, ceil 1600, divided
     * by 100 and shown as "16.00".
     */
    private void showPlainPrice(float discount_price,TemplateDetail templateDetail) {
        double v = (AppConfig.videoHeight) / (double) 100;
        double v1 = (AppConfig.frameRate) / (double) 100;
        if (scene==2){
            if (v1==0){
                vipPriceTv.setText("免费");
                isTemplateFree=true;
                if (0.00f != discount_price) {
                    originalPriceTv.setVisibility(View.VISIBLE);
                    originalPriceTv.setText("原价:" + priceFormat.format(discount_price));
                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    originalPriceTv.setVisibility(View.GONE);
                }
            }else {
                // Scene 2 example with frameRate 500 and active price 2000: 2000 * (5.0 / 10) =
                // 1000, ceil 1000, shown as "10.00".
                double v2 = ((double) (templateDetail.getResult().getActive_price()) ) *(v1 / 10);
                vipPriceTv.setText("" + priceFormat.format(Math.ceil(v2) / 100));
            }

        }else {
            if (v == 0) {
                vipPriceTv.setText("免费");
                isTemplateFree=true;
                if (0.00f != discount_price) {
                    originalPriceTv.setVisibility(View.VISIBLE);
                    originalPriceTv.setText("原价:" + priceFormat.format(discount_price));
                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                }else {
                    originalPriceTv.setVisibility(View.GONE);

                }
            } else {
                double v2 = (v) / ((double) 10) * ((double) (templateDetail.getResult().getActive_price()));
                vipPriceTv.setText("" + priceFormat.format(Math.ceil(v2) / 100));
            }
        }
    }
    /**
     * Shows "免费" as the main price, hides the member price row and sets isTemplateFree; the
     * struck-through original price stays only for a non-zero list price.
     */
    private void showFreePrice(float discount_price) {
        priceTv.setText("免费");
        isTemplateFree=true;
        vipPriceLayout.setVisibility(View.INVISIBLE);
        vipPriceTv.setVisibility(View.INVISIBLE);
        originalPriceTv.setVisibility(View.INVISIBLE);
        if (0.00f != discount_price) {
            originalPriceTv.setVisibility(View.VISIBLE);
            originalPriceTv.setText("原价:" + priceFormat.format(discount_price));
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }else {
            originalPriceTv.setVisibility(View.GONE);
        }
    }
    /**
     * Chooses among five cases by comparing the active price with the list price, both in
     * hundredths. When isclickDiscount is true the main price va is the selectedIndex-scaled
     * value: active 1990 with selectedIndex 8 gives 1990 / 1000 * 8 = 15.92, ceil 16, shown as
     * "0.16". Otherwise va is the active price itself, 19.90. The member price is then drawn by
     * showDiscountPrice or showPlainPrice.
     */
    private void showPriceByDiscount(boolean isclickDiscount,TemplateDetail templateDetail){
        float active_price = ((float) templateDetail.getResult().getActive_price()) / 100;
        float discount_price =((float)templateDetail.getResult().getPrice())/100;
        double v2 = ((double) (templateDetail.getResult().getActive_price()) / 1000) * AppConfig.selectedIndex;
        double va=active_price;
        double v1 = Math.ceil(v2);
        if (isclickDiscount){
            va=v1/100;
        }
        // Active above zero and below list: main price plus member row, no original price.
        if ((active_price < discount_price) && (active_price > 0)) {
            priceTv.setText("" + priceFormat.format(va));
            vipPriceLayout.setVisibility(View.VISIBLE);
            vipPriceTv.setVisibility(View.VISIBLE);
            originalPriceTv.setVisibility(View.GONE);
            if (isclickDiscount) {
                showDiscountPrice(discount_price,templateDetail);
            }else {
                showPlainPrice(discount_price,templateDetail);
            }
        } else if ((active_price < discount_price) && (active_price == 0)) {
            showFreePrice(discount_price);
        } else if ((active_price == discount_price) && (active_price > 0)) {
            priceTv.setText("" + priceFormat.format(va));
            vipPriceLayout.setVisibility(View.VISIBLE);
            vipPriceTv.setVisibility(View.VISIBLE);
            originalPriceTv.setVisibility(View.INVISIBLE);
            if (isclickDiscount) {
                showDiscountPrice(discount_price,templateDetail);
            }else {
                showPlainPrice(discount_price,templateDetail);
            }
        } else if ((active_price == discount_price) && (active_price == 0)) {
            priceTv.setText("免费");
            isTemplateFree=true;
            vipPriceLayout.setVisibility(View.INVISIBLE);
            vipPriceTv.setVisibility(View.INVISIBLE);
            originalPriceTv.setVisibility(View.GONE);
        } else {
            priceTv.setText("" + priceFormat.format(va));
            vipPriceLayout.setVisibility(View.VISIBLE);
            vipPriceTv.setVisibility(View.VISIBLE);
            originalPriceTv.setVisibility(View.INVISIBLE);
            if (isclickDiscount) {
                showDiscountPrice(discount_price,templateDetail);
            }else {
                showPlainPrice(discount_price,templateDetail);
            }
        }
    }

    /**
     * A four-column vertical staggered grid; the adapter keeps a reference to videoTags, so later
     * loads only need notifyDataSetChanged.
     */
    private void initRecyclerView() {
        StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        tagAdapter = new TemplateLabelAdapter(TemplateDetailActivity.this,videoTags);
        recyclerView.setAdapter(tagAdapter);
        tagAdapter.setItemClickListener(new TemplateLabelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Tapping a tag opens SearchCataResultActivity with its name, id and "tagflag"
                // "2"; the result of request 1111 reaches onActivityResult, which hands everything
                // to the QQ SDK.
                Intent intent=new Intent(TemplateDetailActivity.this,SearchCataResultActivity.class);
                if (videoTags!=null){
                    intent.putExtra("tempname",videoTags.get(position).getTagName());
                    intent.putExtra("categoryId",videoTags.get(position).getTagId());
                    Log.d(TAG4, "onItemClick:id= "+videoTags.get(position).getTagId());
                    intent.putExtra("tagflag","2");
                }
                startActivityForResult(intent,1111);
            }
        });
    }
    /**
     * Requests the template detail by id and, on a "0000" response with a result, applies it in a
     * fixed order: title, material and dubbing counts, tag list, preview playback, tag badge,
     * cover cache, prices, VIP override, description and scene-2 copy text, and last metaUrl and
     * name. A non-success or unparsable response changes nothing, and a network error shows the
     * retry view.
     */
    private void loadTemplateDetail() {

        Log.d(TAG4, "loadData: ");
        if (TextUtils.isEmpty(id)) return;
        String path =AppConfig.templateDetailPath + id;
        Log.d(TAG4, "mcover url :" + path);
        loading = false;
        HttpManager.getInstance(TemplateDetailActivity.this).get(path, new StringCallback() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onBefore(Request request) {
                super.onBefore(request);
                    if (!isDestroyed()&&!isFinishing()) {
                        playerView.showLoading();
                    }
            }
            @Override
            public void onError(Call call, Exception e) {
                if (AppConfig.isDebug) {
                    Log.d(TAG4, "GetTemplateDetailURL onFailure");
                }
                // The retry view lets the user ask for the request again; loading is left false.
                playerView.hideLoading();
                playerView.showRetry();
                loading = false;
            }
            @Override
            public void onResponse(Call call, String response) {
                TemplateDetail templateDetailLocal = JsonUtils.jsonToObject(response, TemplateDetail.class);
                    if (templateDetailLocal != null) {
                        if ("0000".equals(templateDetailLocal.getCode()) && templateDetailLocal.getResult() != null) {
                            loading = true;
                            templateDetail = templateDetailLocal;
                            // The parsed object is shared with AppConfig.currentTemplate, so the
                            // metadata path written in onDownloadFinished is visible through both
                            // references.
                            AppConfig.currentTemplate = templateDetailLocal;
                            Log.d(TAG4, "dto is not null :" + templateDetailLocal.getResult().getTitle());
                            title = templateDetailLocal.getResult().getTitle();
                            titleTv.setText(title);
                            titleHeader.setTitle(title);
                            // customizeLevel, dubbing and metadata are kept as fields because
                            // loadUserInfo and MetaDownloadTask read them later; dubbing and
                            // metadata are raw JSON strings parsed again there.
                            customizeLevel = templateDetailLocal.getResult().getCustomize_level();
                            dubbing = templateDetailLocal.getResult().getDubbing();
                            metadata = templateDetailLocal.getResult().getMetadata();
                            ArrayList<String> textMaterials = new ArrayList<String>();
                            ArrayList<String> imageMaterials = new ArrayList<String>();
                            if (metadata != null) {
                                MetaData date1 = JsonUtils.jsonToObject(metadata, MetaData.class);
                                ArrayList<MetaData.Material> materials1 = date1.getMaterials();
                                if (materials1 != null) {
                                    for (int i = 0; i < materials1.size(); i++) {
                                        String mateSource = materials1.get(i).getSource();
                                        if (mateSource != null) {
                                            // Each source is expected to contain an underscore;
                                            // the text before the first one decides the list, so
                                            // "TEXT_3" counts as text, "IMAGE_1" as image, and any
                                            // other prefix is not counted.
                                            String mateM = mateSource.substring(0, mateSource.indexOf("_"));
                                            if ("TEXT".equals(mateM)) {
                                                textMaterials.add(mateSource);
                                            } else if ("IMAGE".equals(mateM)) {
                                                imageMaterials.add(mateSource);
                                            }
                                        }
                                    }
                                    if (textMaterials != null) {
                                        textCountTv.setText("" + textMaterials.size());
                                    } else {
                                        textCountTv.setText("0");
                                    }
                                    if (imageMaterials != null) {
                                        imageCountTv.setText("" + imageMaterials.size());
                                    } else {
                                        imageCountTv.setText("0");
                                    }
                                }
                            }
                            if (dubbing != null) {
                                DubbingBean dubbingBean = JsonUtils.jsonToObject(dubbing, DubbingBean.class);
                                if (dubbingBean != null) {
                                    List<DubbingBean.ClipsBean> dubbingClips = dubbingBean.getClips();
                                    // Dubbed text slots are taken out of the text count: 5 text
                                    // sources and 2 dubbing clips show 5 - 2 = 3 text and 2 TTS.
                                    if ((dubbingClips != null) && (dubbingClips.size() > 0)) {
                                        ttsTv.setText("" + dubbingClips.size());
                                        textCountTv.setText("" + (textMaterials.size() - dubbingClips.size()));
                                    } else {
                                        ttsTv.setText("0");
                                    }
                                } else {
                                    ttsTv.setText("0");
                                }
                            } else {
                                ttsTv.setText("0");
                            }
                            List<TemplateDetail.ResultBean.VideoTagTemplateDtoListBean> videoTagTemplateDtoList = templateDetail.getResult().getVideoTagTemplateDtoList();
                            if (videoTagTemplateDtoList != null) {
                                // videoTags is refilled on each load, and onDismiss2
                                // triggers another load.
                                videoTags.clear();
                                videoTags.addAll(videoTagTemplateDtoList);
                                tagAdapter.notifyDataSetChanged();
                            }
                            // 预览
                            if (!TextUtils.isEmpty(previewUrl)) {
                                if (autoPlay) {
                                    // 直接播放
                                    playerView.hideRetry();
                                    playerView.startPlayback();
                                } else {
                                    playerView.hideLoading();
                                    playerView.showRetry();
                                }

                            } else {
                                previewUrl = templateDetailLocal.getResult().getPreview();
                                // On a connected WiFi network playback starts at once. In the
                                // other case the dialog is offered at most once per activity
                                // instance, and later passes follow autoPlay.
                                if (AppUtils.isWifi(TemplateDetailActivity.this) && AppUtils.isNetworkConnected(TemplateDetailActivity.this)) {
                                    playerView.hideRetry();
                                    playerView.setVideoPlayUrl(previewUrl);
                                    playerView.startPlayback();
                                } else if (!wifiPromptShown) {
                                    // 显示提示框
                                    wifiPromptShown = true;
                                    final CustomDialog dialog = new CustomDialog(TemplateDetailActivity.this);
                                    dialog.setTitle("当前是非WiFi网络，是否继续播放");
                                    dialog.setSaveText("是");
                                    dialog.setNoSaveText("否");
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.setSaveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            autoPlay = true;
                                            playerView.hideRetry();
                                            playerView.setVideoPlayUrl(previewUrl);
                                            playerView.startPlayback();
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setNoSaveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            autoPlay = false;
                                            playerView.hideLoading();
                                            playerView.setVideoPlayUrl(previewUrl);
                                            playerView.showRetry();
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    if (autoPlay) {
                                        playerView.hideRetry();
                                        playerView.setVideoPlayUrl(previewUrl);
                                        playerView.startPlayback();
                                    } else {
                                        playerView.hideLoading();
                                        playerView.setVideoPlayUrl(previewUrl);
                                        playerView.showRetry();
                                    }
                                }
                            }
                            // mutate gives this TextView its own copy of the background drawable,
                            // so the colour changes below do not spread to other views sharing
                            // that drawable.
                            tagBackground = (GradientDrawable) tagsTv.getBackground().mutate();
                            float origin_price = (float) templateDetailLocal.getResult().getPrice() / 100;
                            float active_price = (float) templateDetailLocal.getResult().getActive_price() / 100;
                            List<TemplateDetail.ResultBean.TagDtoListBean> tagDtoLis = templateDetailLocal.getResult().getTagDtoList();
                            isVipTemplate = templateDetailLocal.getResult().getIs_vip_template();
                            // A VIP template shows the VIP image and hides the text badge; only a
                            // non-VIP template shows the sale badge when the active price is
                            // positive and below the list price, or else the first server tag.
                            if (isVipTemplate == 1) {
                                tagsTv.setVisibility(View.GONE);
                                tagsTv.setText("VIP");
                                tagBackground.setColor(Color.parseColor("#ff9d00"));
                                vipTagImage.setVisibility(View.VISIBLE);
                            } else if ((active_price < origin_price) && (active_price > 0)) {
                                vipTagImage.setVisibility(View.GONE);
                                tagsTv.setVisibility(View.VISIBLE);
                                tagsTv.setText("限时特价");
                                tagBackground.setColor(Color.parseColor("#ff2300"));
                            } else {
                                if (tagDtoLis != null && tagDtoLis.size() > 0) {
                                    String color = tagDtoLis.get(0).getColor();
                                    // Only a seven-character colour such as "#ff2300" is passed to
                                    // Color.parseColor; any other length hides the badge instead.
                                    if (color.length() == 7) {
                                        vipTagImage.setVisibility(View.GONE);
                                        tagsTv.setVisibility(View.VISIBLE);
                                        tagsTv.setText(tagDtoLis.get(0).getDesc());
                                        tagBackground.setColor(Color.parseColor(color));
                                    } else {
                                        vipTagImage.setVisibility(View.GONE);
                                        tagsTv.setVisibility(View.GONE);
                                    }
                                } else {
                                    vipTagImage.setVisibility(View.GONE);
                                    tagsTv.setVisibility(View.GONE);
                                }
                            }
                            // The cover is cached as the template id plus ".png" in
                            // AppConfig.filesDirPath and downloaded only when that file is
                            // missing; the share methods fall back to other images until it
                            // exists.
                            coverPath = AppConfig.filesDirPath + templateDetail.getResult().getId() + ".png";
                            File fileTemp = new File(coverPath);
                            // 下载封面
                            if (!fileTemp.exists()) {
                                new AsyncTasks.ImageDownloadTask(coverPath).execute(new String[]{templateDetail.getResult().getCover()});
                            }
                            if (TextUtils.isEmpty(templateDetail.getResult().getActive_price() + "")) {
                                templateDetail.getResult().setActive_price(-1);
                            }
                            if (TextUtils.isEmpty(templateDetail.getResult().getPrice() + "")) {
                                templateDetail.getResult().setPrice(-1);
                            }
                            float templateActive_price = ((float) templateDetail.getResult().getActive_price()) / 100;
                            float templatePrice = ((float) templateDetail.getResult().getPrice()) / 100;
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            long l = System.currentTimeMillis();
                            // With a user id the price depends on the account: selectedIndex 0 is
                            // free, a current time strictly between AppConfig.cacheStartTime and
                            // AppConfig.cacheEndTime takes the discounted path, and any other time
                            // takes the plain path.
                            if (!TextUtils.isEmpty(AppConfig.pendingShareId)) {
                                Log.d(TAG4, "Math.ceil:discount " + AppConfig.selectedIndex);
                                Math.ceil(((double) (templateDetail.getResult().getActive_price()) / 1000) * AppConfig.selectedIndex);
                                if (AppConfig.selectedIndex==0) {
                                    // 折扣为0 免费
                                    showFreePrice(templatePrice);
                                } else if ((l > AppConfig.cacheStartTime) && (l < AppConfig.cacheEndTime)) {
                                    showPriceByDiscount(true,templateDetail);
                                } else {
                                    // 非折扣的状态
                                    showPriceByDiscount(false,templateDetail);
                                }
                            } else {
                                // Without a user id the same five-way comparison of active and
                                // list price sets the main price directly, without the member
                                // price row.
                                if ((templateActive_price < templatePrice) && (templateActive_price > 0)) {
                                    priceTv.setText("" + decimalFormat.format(templateActive_price));
                                    originalPriceTv.setText("原价:" + decimalFormat.format(templatePrice));
                                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                } else if ((templateActive_price < templatePrice) && (templateActive_price == 0)) {
                                    priceTv.setText("免费");
                                    originalPriceTv.setText("原价:" + decimalFormat.format(templatePrice));
                                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                } else if ((templateActive_price == templatePrice) && (templateActive_price > 0)) {
                                    priceTv.setText("" + decimalFormat.format(templateActive_price));
                                } else if ((templateActive_price == templatePrice) && (templateActive_price == 0)) {
                                    priceTv.setText("免费");
                                    originalPriceTv.setVisibility(View.GONE);
                                } else {
                                    priceTv.setText("" + decimalFormat.format(templateActive_price));
                                }

                            }
                            // This block runs after every price path so that, for a VIP template,
                            // "VIP专享" replaces whatever price text those paths set.
                            if (isVipTemplate == 1) {
                                priceTv.setText("VIP专享");
                                priceTv.setTextColor(Color.parseColor("#ff9d00"));
                                vipPriceTv.setVisibility(View.INVISIBLE);
                                vipPriceLayout.setVisibility(View.INVISIBLE);
                                originalPriceTv.setVisibility(View.INVISIBLE);
                                if (0.00f != templatePrice) {
                                    originalPriceTv.setVisibility(View.VISIBLE);
                                    originalPriceTv.setText("原价:" + decimalFormat.format(templatePrice));
                                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }else {
                                    originalPriceTv.setVisibility(View.GONE);
                                }
                            }
                            titleTv.setText(templateDetailLocal.getResult().getTitle());
                            instructionTv.setText(templateDetailLocal.getResult().getDescription());
                            description = templateDetailLocal.getResult().getDescription();
                            tags = templateDetailLocal.getResult().getTags();
                            // In scene 2 the tag string goes to numTagTv and the description gains
                            // a clickable copy label in the tip area; LinkMovementMethod is what
                            // lets the click span receive taps.
                            if (scene == 2) {
                                copyDesTv.setVisibility(View.GONE);
                                numTagTv.setText(tags);
                                copyText = description + " 复制文本";
                                tipDesTv.setText(buildCopySpan());
                                tipDesTv.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                            // metaUrl is written last, so the make button and loadUserInfo only
                            // start a download once the rest of the detail has been applied.
                            metaUrl = templateDetailLocal.getResult().getPath();
                            name = templateDetailLocal.getResult().getName();
                        }
                    }
                }
        });
    }

    /**
     * Styles the last four characters of copyText, which are the four characters appended after
     * the space in loadTemplateDetail, as a grey, white-text, 15 dp label that copies the
     * description. With description "abc" the text is "abc 复制文本", length 8, so the span covers 4
     * to 8.
     */
    private SpannableString buildCopySpan() {
        SpannableString copy = new SpannableString(copyText);
        int start = copyText.length() - 4;
        int end = copyText.length();
        copy.setSpan(new NoUnderlineLinkSpan() {
            @Override
            public void onClick(View widget) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds only the description, without the appended label.
                ClipData clip = ClipData.newPlainText("Label", description);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(TemplateDetailActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        copy.setSpan(new AbsoluteSizeSpan(15, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        copy.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getResources().getDrawable(R.drawable.cpoyroundetrect);
        copy.setSpan(new BackgroundColorSpan(Color.parseColor("#9a9a9a")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return copy;
    }

 
    @Override
    protected void onStop() {
        super.onStop();
        if (AppConfig.isDebug) {
            Log.d(TAG4, "onStop");
        }
        // Pausing here stops the preview while the activity is hidden; onResume restarts it.
        playerView.pauseOnStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppConfig.isDebug) {
            Log.d(TAG4, "onDestroy");
        }
        // With "from" 2 the player is left undestroyed.
        if (from != 2) {
            playerView.destroy();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Coming back resets the dialogs, the button state and the button text.
        dismissProgress();
        dismissShareDialog();
        playerView.resumePlayback();
        downloadBtn.setEnabled(true);
        downloadBtn.setText("我要制作");
    }

    /**
     * Pauses a playing preview, then shows the share sheet, built once at the bottom with full
     * width; the chosen target comes back through onIndexSelected.
     */
    @Override
    public void onRefresh() {
        if (playerView.isPlaying()) {
            playerView.pauseOnCall();
        }
        if (shareDialog == null) {
            shareDialog = new ShareDialog2(this, R.style.TransparentDialog);
            shareDialog.setShareListener(this);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.setCancelable(true);
            Window window = shareDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            shareDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setAttributes(params);
        }
        shareDialog.show();
    }

    @Override
    public void onShow() {
        // Closes the share sheet when this callback fires.
        dismissShareDialog();
    }

    IWXAPI wxApi;
    Tencent tencent;

    @Override
    public void onIndexSelected(int index) {
        // Maps the share-sheet choice: 1 QQ friend, 2 QZone, 3 WeChat chat, 4 WeChat timeline;
        // other values do nothing, and no share starts without a network.
        if (!AppUtils.isNetworkConnected(TemplateDetailActivity.this)) {
            Toast.makeText(TemplateDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
        } else {
            switch (index) {
                case 1:
                    shareToQQ();
                    break;
                case 2:
                    shareToQZone();
                    break;
                case 3:
                    shareToWechat(true);
                    break;
                case 4:
                    shareToWechat(false);
                    break;
                default:
                    break;
            }
        }
    }

    private void dismissShareDialog() {

        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }
    }

    /**
     * Shares the template as a web page to a QQ friend through the Tencent SDK, with this activity
     * receiving the result. The target URL is the share path with the preview, title, tags, render
     * times, list price and cover appended as query values as they are.
     */
    private void shareToQQ() {
        if (templateDetail == null) {
            return;
        }
        if (!AppUtils.isQqInstalled(TemplateDetailActivity.this)) {
            Toast.makeText(TemplateDetailActivity.this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
        } else {
            getResources().getString(R.string.qqtempdesc);
            File imageFile2 = new File(coverPath);

            String sharetartUrl = AppConfig.videoSharePath + "videoUrl=" + templateDetail.getResult().getPreview() + "&videoName=" + templateDetail.getResult().getTitle() + "&videoTag=" + templateDetail.getResult().getTags() + "&playTime=" + templateDetail.getResult().getRender_times() + "&cost=" + templateDetail.getResult().getPrice() + "&pageType=template" + "&videoAuthor=" + "&posterUrl=" + templateDetail.getResult().getCover();
            if (AppConfig.isDebug) {
                Log.d(TAG4, "shareToQQFriend sharetartUrl:" + sharetartUrl);
            }
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", templateDetail.getResult().getTitle());
            params.putString("summary", templateDetail.getResult().getDescription());
            params.putString("targetUrl", sharetartUrl);
            // The image is the cached cover when present, then "default.png" in the files
            // directory, then the remote cover URL.
            if (imageFile2.exists()) {
                params.putString("imageUrl", coverPath);
            } else {
                if (AppConfig.isDebug) {
                    Log.d(TAG4, "file not exis");
                }
                final String defaultcoverPath = AppConfig.filesDirPath + "default.png";
                File imageFile3 = new File(defaultcoverPath);
                if (imageFile3.exists()) {
                    params.putString("imageUrl", defaultcoverPath);
                } else {
                    params.putString("imageUrl", templateDetail.getResult().getCover());
                }
            }
            tencent.shareToQQ(this, params, TemplateDetailActivity.this);
            // The loading dialog stays up until onComplete, onError, onCancel or onResume closes
            // it.
            showProgress();
        }
    }

    /**
     * Same as shareToQQ but also adds a fixed description from the string resources to the URL,
     * and QZone takes the image as a one-element list under "imageUrl".
     */
    private void shareToQZone() {
        if (templateDetail == null) {
            return;
        }
        if (!AppUtils.isQqInstalled(TemplateDetailActivity.this)) {
            Toast.makeText(TemplateDetailActivity.this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
        } else {
            File imageFile2 = new File(coverPath);
            String videoName = templateDetail.getResult().getTitle();
            String videoTag = templateDetail.getResult().getTags();
            String videoDesc = getResources().getString(R.string.qqtempdesc);

            String sharetartUrl = AppConfig.videoSharePath + "videoUrl=" + templateDetail.getResult().getPreview() + "&videoName=" + videoName + "&videoTag=" + videoTag + "&videoDesc=" + videoDesc + "&playTime=" + templateDetail.getResult().getRender_times() + "&cost=" + templateDetail.getResult().getPrice() + "&pageType=template" + "&videoAuthor=" + "&posterUrl=" + templateDetail.getResult().getCover();

            if (AppConfig.isDebug) {
                Log.d(TAG4, "shareToQQZone sharetartUrl:" + sharetartUrl);
            }
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title",
            templateDetail.getResult().getTitle());
            params.putString("summary",templateDetail.getResult().getDescription());
            params.putString("targetUrl",
                    sharetartUrl);
            ArrayList<String> imageUrls = new ArrayList<String>();
            if (imageFile2.exists()) {
                imageUrls.add(coverPath);
            } else {
                if (AppConfig.isDebug) {
                    Log.d(TAG4, "file exist");
                }
                final String defaultcoverPath = AppConfig.filesDirPath + "default.png";
                File imageFile3 = new File(defaultcoverPath);
                if (imageFile3.exists()) {
                    imageUrls.add(defaultcoverPath);
                } else {
                    imageUrls.add(templateDetail.getResult().getCover());

                }
            }

            params.putStringArrayList("imageUrl", imageUrls);
            tencent.shareToQzone(this, params, TemplateDetailActivity.this);
            showProgress();
        }
    }

    /**
     * Runs the WeChat share inside an AsyncTasks.ProgressTask: readText builds and sends the
     * request, and onFinish shows the loading dialog, which only onResume closes on this path.
     * isFriend true sends to a chat, false to the timeline.
     */
    private void shareToWechat(final boolean isFriend) {
        if (templateDetail == null) {
            return;
        }
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(TemplateDetailActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            AsyncTasks.ProgressTask progressTask = new AsyncTasks.ProgressTask(new TaskCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public String readText(String params) {
                    // The link carries the same fields as the QZone link but takes the description
                    // from the template instead of the string resource.
                    final String sharetartUrl2 = AppConfig.videoSharePath + "videoUrl=" + templateDetail.getResult().getPreview() + "&videoName=" + templateDetail.getResult().getTitle() + "&videoTag=" + templateDetail.getResult().getTags() + "&videoDesc=" + templateDetail.getResult().getDescription() + "&playTime=" + templateDetail.getResult().getRender_times() + "&cost=" + templateDetail.getResult().getPrice() + "&pageType=template" + "&videoAuthor=" + "&posterUrl=" + templateDetail.getResult().getCover();
                    Log.d(TAG4, "weinxin share:" + sharetartUrl2);
                    try {
                        AppConfig.isWxLogin = false;
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = sharetartUrl2;
                        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
                        wxMediaMessage.title = templateDetail.getResult().getTitle();
                        wxMediaMessage.description = templateDetail.getResult().getDescription();
                        Bitmap bmp = null;
                        // The cover is fetched over the network each time; any failure leaves bmp
                        // null and the launcher icon is used instead.
                        try {
                            URL url = new URL(templateDetail.getResult().getCover());
                            InputStream coverStream = url.openStream();
                            try {
                                bmp = BitmapFactory.decodeStream(coverStream);
                            } finally {
                                coverStream.close();
                            }
                        } catch (Exception e) {
                        }
                        if (bmp == null) {
                            bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        }
                        // The thumbnail is scaled to 100 by 100 px before conversion; the full
                        // bitmap is recycled right after, as only the scaled copy is used.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                        bmp.recycle();
                        wxMediaMessage.thumbData = SessionUtils.toByteArray(thumbBmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction tag is "webpage" plus the current millisecond count, so
                        // each request gets a distinct value.
                        req.transaction = makeTransaction("webpage");
                        req.message = wxMediaMessage;
                        req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        wxApi.sendReq(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (AppConfig.isDebug) {
                            Log.d(TAG4, "weixin error :" + e.getMessage());
                        }
                    }
                    return null;
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFinish() {
                    showProgress();

                }
            });
            progressTask.execute(new String[]{"1"});
        }
    }


    /**
     * A null type gives the bare millisecond count; "webpage" at 12345 ms gives "webpage12345".
     */
    private String makeTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    @Override
    public void onComplete(Object o) {
        if (AppConfig.isDebug) {
            Log.d(TAG4, "qq onComplete:" + o.toString());
        }
        dismissProgress();

    }
    @Override
    public void onError(UiError uiError) {
        if (AppConfig.isDebug) {
            Log.d(TAG4, "qq onError:" + uiError.toString());
        }
        dismissProgress();
    }
    @Override
    public void onCancel() {
        if (AppConfig.isDebug) {
            Log.d(TAG4, "qq onCancel:");
        }
        dismissProgress();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including the tag search request 1111, is handed to the QQ SDK so it can
        // route share results to this activity's IUiListener methods; nothing else is done with
        // it.
        Tencent.onActivityResultData(requestCode, resultCode, data, TemplateDetailActivity.this);
    }
    @Override
    public void onDismiss2() {
        // Each call runs a full reload, which refills videoTags and replays or re-prompts for the
        // preview through the previewUrl and autoPlay rules.
        loadTemplateDetail();
    }
    /**
     * The dialog is created once and reused; each call shows it and restarts its animation.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
        }
        progressDialog.show();
        progressDialog.startAnimation();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so it can be called from
     * every callback without checks.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.stopAnimation();
                progressDialog.dismiss();
            }
        }
    }
    /**
     * 判断用户是否是会员
     */
    public void loadUserInfo(final Context context) {
        // Refreshes the logged-in account and, if its VIP period covers the current time, starts
        // the template download that the make button held back. readText loads the user from
        // DraftBoxDao into the callback's user field, and onStart sends the request only once that
        // field is set, so the order in which ProgressTask calls them decides whether anything
        // happens.
        if (!AppUtils.isNetworkConnected(context)) return;

        AsyncTasks.ProgressTask progressTask = new AsyncTasks.ProgressTask(new TaskCallback() {
            private User user = null;

            @Override
            public void onStart() {
                if (user == null) return;
                // userId, account, accountType
                String url = AppConfig.userDetailPath + user.getUserId() + "&account=" + user.getUserTypeName() + "&accountType=" + user.getType();

                HttpManager.getInstance(context).get(url, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (AppConfig.isDebug) {
                            Log.d("getUserDetail", "onError:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, String response) {
                        LoginResponse loginbean = (LoginResponse) JsonUtils.jsonToObject(response, LoginResponse.class);
                        if (loginbean != null && "成功".equals(loginbean.getDesc())) {
                            LoginResponse.Result result = loginbean.getResult();
                            if (result != null) {
                                if (result.getiUserAccountDto() != null) {
                                    // The account response overwrites the shared AppConfig values
                                    // for user id, the discount window and the VIP id, which the
                                    // price and VIP checks above read.
                                    AppConfig.pendingShareId = result.getiUserAccountDto().getUserId();
                                    AppConfig.cacheEndTime = result.getiUserAccountDto().getPackageEndTime();
                                    AppConfig.cacheStartTime = result.getiUserAccountDto().getPackageStartTime();
                                    AppConfig.pendingShareName = result.getiUserAccountDto().getVipId();

                                    vipStartTime = result.getiUserAccountDto().getVipStartTime();
                                    vipEndTime = result.getiUserAccountDto().getVipEndTime();
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // Both ends are inclusive: a VIP period whose end equals the
                                    // current millisecond still counts as active.
                                    if (vipStartTime <= currentTimeMillis && vipEndTime >= currentTimeMillis) {
                                        if (!TextUtils.isEmpty(metaUrl)) {
                                            // The same metaUrl and downloading gates as the make
                                            // button apply here, so a download already running or
                                            // a detail not yet loaded stops this path.
                                            if (downloading) return;
                                            downloadBtn.setEnabled(true);
                                            String mfile = name + System.currentTimeMillis() + ".txt";
                                            Log.d(TAG4, "meta url :" + metaUrl);
                                            downloadBtn.setText("模板下载到0%");
                                            metaFile = new File(AppConfig.filesDir, mfile);
                                            Log.d(TAG4, "onResponse: mvip.mfile.path=" + metaFile.getAbsolutePath());
                                            new MetaDownloadTask(metaFile).execute(metaUrl);
                                        }
                                        // For customizeLevel 1 the dubbing sources are collected
                                        // into dubbingSources; MetaDownloadTask adds its own
                                        // copies of the same sources, so the list can hold each
                                        // source more than once.
                                        if ((customizeLevel == 1) && (dubbing != null)) {
                                            String replace = dubbing.replace("\\", "");
                                            String replace1 = replace.replace("\"[{", "[{");
                                            String replace2 = replace1.replace("}]\"", "}]");
                                            Log.d(TAG4, "json: " + replace2);
                                            DubbingBean dubbingBean = JsonUtils.jsonToObject(dubbing, DubbingBean.class);
                                            if (dubbingBean != null) {
                                                try {
                                                    List<DubbingBean.ClipsBean> clips = dubbingBean.getClips();
                                                    if (clips != null && clips.size() > 0) {
                                                        for (int i = 0; i < clips.size(); i++) {
                                                            String source = clips.get(i).getSource();
                                                            dubIndex = source.substring(source.length() - 1);
                                                            synchronized (dubbingSources) {
                                                                dubbingSources.add(source);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        // An expired or not yet started VIP period shows the
                                        // renewal dialog instead of downloading.
                                        showVipExpiredDialog();
                                    }
                                }
                                if (result.getiBusinessPackageDto() != null) {
                                    // The discount from the business package updates
                                    // AppConfig.selectedIndex after the download decision, so it
                                    // affects prices only on the next load.
                                    AppConfig.selectedIndex = result.getiBusinessPackageDto().getDiscount();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public String readText(String params) {
                user = DraftBoxDao.getInstance(context).queryLoginUser();
                return null;
            }
        });
        progressTask.execute(new String[]{"1"});
    }

    /**
     * Raw JSON of the template's dubbing clips; when not empty it is passed on whole to
     * ViedoMakeActivity.
     */
    private String dubbing;
    /**
     * Raw metadata JSON from the detail response; MetaDownloadTask parses this field, not the
     * template's metadata value, which onDownloadFinished replaces with a file path.
     */
    private String metadata;
    private String newMaterials;
    private String dubbingClip;
    private String dubbingPath;
    private File dubbingFile;
    private String dubIndex;
    private int customizeLevel;
    /**
     * One-based positions of materials that have a dubbing clip; cleared at the start of each
     * download and passed on as "dubIndex".
     */
    private ArrayList<String> dubIndexList = new ArrayList<>();
    /**
     * Guarded by synchronized blocks because both the download task's background thread and the
     * account response add to it.
     */
    private ArrayList<String> dubbingSources = new ArrayList<>();

    /**
     * Only ever set to true, by the free-price paths; once any load shows a free price it stays
     * true for this activity and is passed on as "istemplatefree".
     */
    private boolean isTemplateFree;
    private long vipStartTime;
    private long vipEndTime;


    /**
     * Downloads the template file to the given target and prepares the dubbing data on a
     * background thread, reports progress on the button, and on success starts ViedoMakeActivity.
     * It reads and writes the activity's fields, including downloading, dubIndexList and
     * dubbingPath.
     */
    class MetaDownloadTask extends AsyncTask<String, Integer, Boolean> {
        private File target;
        private MetaDownloadTask(File target) {
            this.target = target;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the downloading flag is already
            // set when the click handler returns.
            downloading = true;
            dubIndexList.clear();
        }
        @Override
        protected void onPostExecute(Boolean s) {
            onDownloadFinished(s);
        }
        @Override
        protected void onProgressUpdate(Integer... val) {
            updateProgress(val);
        }
        @Override
        protected Boolean doInBackground(String... urls) {
            InputStream is = null;
            FileOutputStream os = null;
            boolean result = false;
            Log.d(TAG4, "doInBackground: 下载matedate");
            String url = urls[0];
            String metadata = templateDetail.getResult().getMetadata();
            Log.d(TAG4, "doInBackground: metadata   =" + metadata);
            // When dubbing JSON exists its clip sources are added to dubbingSources and the JSON
            // is written unchanged to a new file, whose path goes to the next screen; the
            // cleaned-up string is only logged.
            if (dubbing != null) {
                String replace = dubbing.replace("\\", "");
                String replace1 = replace.replace("\"[{", "[{");
                String replace2 = replace1.replace("}]\"", "}]");
                Log.d(TAG4, "json: " + replace2);
                DubbingBean dubbingBean = JsonUtils.jsonToObject(dubbing, DubbingBean.class);
                Log.d(TAG4, "doInBackground: dubbing=" + dubbing);
                if (dubbingBean != null) {
                    try {
                        List<DubbingBean.ClipsBean> clips = dubbingBean.getClips();
                        if (clips != null && clips.size() > 0) {
                            for (int i = 0; i < clips.size(); i++) {
                                dubbingClip = clips.get(i).getSource();
                                synchronized (dubbingSources) {
                                    dubbingSources.add(dubbingClip);
                                }
                            }
                        }
                        String content = dubbing;
                        // The file name is the template name, "dubbing" and the current
                        // millisecond count; the path logged on the next line takes a second
                        // reading of the clock, so it can differ by a millisecond.
                        dubbingFile = new File(AppConfig.filesDir + "/" + name + "dubbing" + System.currentTimeMillis() + ".txt");
                        Log.d(TAG4, "dubbing file: " + AppConfig.filesDir + "/" + name + "dubbing" + System.currentTimeMillis() + ".txt");
                        if (!dubbingFile.exists()) {
                            dubbingFile.createNewFile(); //如有 文件 则不创建
                        }
                        FileWriter fw = new FileWriter(dubbingFile.getAbsoluteFile());
                        BufferedWriter bw = new BufferedWriter(fw);
                        bw.write(content);
                        bw.close();
                        dubbingPath = dubbingFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG4, "doInBackground: dubbdate is null");
                }
            } else {
                Log.d(TAG4, "doInBackground: dubbing is null");
            }
            // Matches each material against the dubbing sources and records its one-based
            // position. With materials "TEXT_1", "IMAGE_1", "TEXT_2" and dubbing source "TEXT_2",
            // only the third matches and dubIndexList becomes ["3"]; the break stops after the
            // first match, so one material adds at most one entry.
            if (TemplateDetailActivity.this.metadata != null) {
                Log.d(TAG4, "doInBackground metadata= " + metadata);
                MetaData date1 = JsonUtils.jsonToObject(TemplateDetailActivity.this.metadata, MetaData.class);
                if (date1 != null) {
                    ArrayList<MetaData.Material> materials = date1.getMaterials();
                    if (date1.getNewmaterials() != null) {
                        newMaterials = date1.getNewmaterials();
                    }
                    if (materials != null) {
                        for (int i = 0; i < materials.size(); i++) {
                            String mateSource = materials.get(i).getSource();
                            if (mateSource != null) {
                                if (dubbingSources != null) {
                                    synchronized (dubbingSources) {
                                    for (int j = 0; j < dubbingSources.size(); j++) {
                                        String dubbingSource = dubbingSources.get(j);
                                        if (dubbingSource.equals(mateSource)) {
                                            // The first assignment is replaced at once by the
                                            // material position on the next line.
                                            dubIndex = dubbingSource.substring(dubbingSource.length() - 1);
                                            dubIndex = String.valueOf(i + 1);
                                            dubIndexList.add(dubIndex);
                                            Log.d(TAG4, "doInBackground:" + "souce= " + dubbingSource + ",dubIndex=" + dubIndex);
                                            break;
                                        }
                                    }
                                    }
                                } else {
                                    Log.d(TAG4, "doInBackground: source==null");
                                }

                            } else {
                                Log.d(TAG4, "doInBackground: mateSource == null");
                            }
                        }
                    } else {
                        Log.d(TAG4, "doInBackground: materials == null");
                    }
                } else {
                    Log.d(TAG4, "doInBackground:date == null ");
                }
            } else {
                Log.d(TAG4, "doInBackground:metadata == null ");
            }
            // 如果文件存在，则删除，重新下载。
            if (target.exists()) {
                target.delete();
            }
            try {
                URL urlLocal = new URL(url);
                URLConnection conn = urlLocal.openConnection();
                // The content length is only logged; progress is driven by the number of reads,
                // not by bytes.
                int length = conn.getContentLength();
                is = conn.getInputStream();
                os = new FileOutputStream(target);
                if (AppConfig.isDebug) {
                    Log.d(TAG4, "meta txt szie:" + length);
                }
                byte[] buff = new byte[256];
                int len = 0;
                int progress = 0;
                // Each 256-byte read adds 10 to the progress, held at 90 once it reaches 100:
                // reads give 10, 20 ... 90, then 90 on every later read, and 100 appears only when
                // onDownloadFinished succeeds.
                while ((len = is.read(buff)) != -1) {
                    os.write(buff, 0, len);
                    if (AppConfig.isDebug) {
                        Log.d(TAG4, new String(buff).trim());
                    }
                    progress = progress + 10;
                    if (progress >= 100) {
                        progress = 90;
                    }
                    publishProgress(progress);
                }
                os.flush();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG4, "error:" + e.getMessage());
                // -1 is the failure signal. updateProgress keeps the button enabled and shows the
                // retry text for it, and result stays false.
                publishProgress(-1);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * Runs on the main thread: a normal value updates the percentage text, while -1 shows the
         * retry text and keeps the button enabled.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            int progress = values[0];
            Log.d(TAG4, "onProgressUpdate:" + progress);
            if (progress != -1) {
                int val = progress;
                downloadBtn.setText("模板下载到" + val + "%");
            } else {
                downloadBtn.setEnabled(true);
                downloadBtn.setText("下载失败，点击重试");
            }
        }
        /**
         * Clears downloading in every case, then on success starts ViedoMakeActivity with the
         * saved file, the template's ids, names, prices, VIP flag and resolution, and the dubbing
         * file, positions and JSON when dubbing is not empty. On failure the retry text set by
         * updateProgress stays.
         */
        protected void onDownloadFinished(Boolean result) {
            super.onPostExecute(result);
            downloading = false;
            if (result) {
                downloadBtn.setText("模板下载到100%");
                Intent videoMakeIntent = new Intent(TemplateDetailActivity.this, ViedoMakeActivity.class);
                videoMakeIntent.putExtra("filepath", metaFile.getAbsolutePath());
                Log.d(TAG4, "onPostExecute: mflie.path=" + metaFile.getAbsolutePath());
                videoMakeIntent.putExtra("cover", templateDetail.getResult().getCover());
                videoMakeIntent.putExtra("id", templateDetail.getResult().getId() + "");
                videoMakeIntent.putExtra("from", 0);
                videoMakeIntent.putExtra("title", title);
                videoMakeIntent.putExtra("name", templateDetail.getResult().getName());
                videoMakeIntent.putExtra("isVipTemplate", isVipTemplate);
                videoMakeIntent.putExtra("istemplatefree", isTemplateFree);//模板是否免费
                videoMakeIntent.putExtra("reoslutionIndex", resolutionIndex);
                Log.d(TAG4, "onPostExecute:reoslutionInde= " + resolutionIndex);
                videoMakeIntent.putExtra("newmaterials", newMaterials);
                Log.d(TAG4, "onPostExecute: dubbing=" + dubbing);
                if (!TextUtils.isEmpty(dubbing)) {
                    videoMakeIntent.putExtra("dubbingpath", dubbingPath);
                    videoMakeIntent.putStringArrayListExtra("dubIndex", dubIndexList);
                    videoMakeIntent.putExtra("dubbing", dubbing);
                } else {
                    Log.d(TAG4, "onPostExecute: dubbing is null");
                }
                videoMakeIntent.putExtra("mCustomizeLlevel", customizeLevel);
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                long currentTimeMillis = System.currentTimeMillis();
                int discount = AppConfig.videoHeight / 100;
                videoMakeIntent.putExtra("price", templateDetail.getResult().getPrice());
                videoMakeIntent.putExtra("is_vip_template", isVipTemplate);
                videoMakeIntent.putExtra("preview", templateDetail.getResult().getPreview());
                startActivity(videoMakeIntent);
                // This runs after startActivity, so later MetaDownloadTask runs see the file path
                // as the template's metadata, while the metadata field still holds the JSON they
                // parse.
                AppConfig.currentTemplate.getResult().setMetadata(metaFile.getAbsolutePath());
            }
        }
    }
}
