/*
 * Shows one user video order. It fetches the order detail, plays the video in a TXPlayerView, and
 * shows either a confirm-or-alter panel or a share-and-save panel, depending on the order's render
 * tasks. onCreate reads the intent extras before it fires several independent HTTP requests. Their
 * callbacks fill shared fields such as videoDetail, mp4Url, orderId and the dubbing lists. Sharing
 * goes through QQ, through WeChat links, or through a WeChat file share that first downloads and
 * shrinks videos of 1 MiB or more. Altering checks VIP status, unzips the order's resource archive
 * and passes metadata and dubbing data to the editor screen.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.bean.ConfirmBean;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;
import com.iflytek.mea.vbgvideo.bean.UpLoadSuccess;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.bean.UserVideo;
import com.iflytek.mea.vbgvideo.bean.UserVideoDetail;
import com.iflytek.mea.vbgvideo.compress.VideoScaleUtil;
import com.iflytek.mea.vbgvideo.dialog.VideoCompressDialog;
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
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AsyncTasks;
import unnamed.BitmapUtil;
import unnamed.CustomDialog;
import unnamed.DismissListener;
import unnamed.FileSizeFormatter;
import unnamed.HttpManager;
import unnamed.LoadingDialog2;
import unnamed.FileUtils;
import unnamed.RefreshListener;
import unnamed.ResourceUnzipTask;
import unnamed.ResultCallback;
import unnamed.NetworkUtils;
import unnamed.ShareDialog2;
import unnamed.ShareWxDialog;
import unnamed.StatusBarUtil;
import unnamed.TaskCallback;
import unnamed.TemplateGridAdapter;
import unnamed.DraftBoxDao;
import unnamed.VisibilityListener;
import unnamed.WeChatVideoShare;
import unnamed.ZipUtils;
import unnamed.JsonUtils;

public class UserVideoDetailActivity extends VBGBaseActivity implements DismissListener, RefreshListener, VisibilityListener, IUiListener {
    private TXPlayerView playerView;
    private TitleHeaderView titleHeader;
    private TextView shareButton;
    private TextView saveButton;
    private TextView authorText;
    private TextView priceText;
    private TextView titleText;
    private TextView orderText;
    private TextView alertVideoButton;
    private TextView satisfactionButton;

    private TemplateGridAdapter recommendAdapter;
    private GridView recommendGrid;
    private ArrayList<TemplateData.ResultBean.TemplateDTOsBean> recommendTemplates;

    /**
     * Order id, taken from the "id" extra in initViews. The "-1" default lasts only until then. It
     * becomes null when the extra is absent, and loadVideoDetail then returns without a request.
     */
    private String videoId = "-1";
    private String userId;
    private String title;
    /**
     * Playable URL. It is filled from key "1" of the detail's url JSON the first time
     * loadVideoDetail succeeds, then reused by saving, sharing and the WeChat size probe.
     */
    private String mp4Url;
    /**
     * Local path of the cover PNG under filesDirPath, named after the order id. The QQ share
     * methods use it as the share image when the file exists.
     */
    private String coverPath;
    /**
     * Refers to the same object as userVideoDto once loadVideoDetail succeeds. Most handlers treat
     * null here as "detail not loaded yet" and do nothing.
     */
    private UserVideo.Result.UserVideoDTO videoDetail;
    private static final String TAG5 = UserVideoDetailActivity.class.getSimpleName();
    private String authorName;
    private String paymentId;
    /**
     * Display price: the server's integer price divided by 100, so a price of "990" becomes 9.9.
     */
    private float price;

    private VideoCompressTask compressTask;
    /**
     * Output path of compressVideo. It is the downloaded file's name with "3" inserted before
     * .mp4, placed in videosDir. The compressed branch of shareVideo sends this file.
     */
    private String compressedPath;
    private VideoScaleUtil videoScaleUtil;
    private ShareDialog2 shareDialog;
    private VideoCompressDialog compressDialog;
    private File compressedFile;
    private int videoWidth;
    private int videoHeight;
    private CompressDownloadTask compressDownloadTask;
    /**
     * Assigned by downloadVideo when the first original-file share starts. Null means that
     * download has not been started yet, and shareVideo uses this to start it only once.
     */
    private String shareVideoPath;
    private String shareCoverPath;
    /**
     * Set after a recommended template is opened, so onStart restarts playback once when the user
     * comes back.
     */
    private boolean needReload = false;

    /**
     * Whether playback may start on a non-Wi-Fi network. The mobile-data dialog sets it, and later
     * detail reloads read it again without asking.
     */
    private boolean allowMobilePlay = true;

    private NetworkUtils.FileDownloadTask fileDownloadTask;
    private int duration;
    private DownloadSaveTask saveTask;
    /**
     * The share, save and redo handlers read this flag and return early while it is true.
     */
    private boolean isProcessing = false;
    /**
     * Makes sure the mobile-data question is asked at most once per activity instance. After that,
     * allowMobilePlay decides.
     */
    private boolean hasShownMobileTip = false;
    private long vipStartTime;
    private long vipEndTime;
    private ShareWxDialog shareStepDialog;
    private CustomDialog satisfactionDialog;
    private String msgId;
    private String resourceUrl;
    private UserVideo.Result.UserVideoDTO userVideoDto;
    private String orderId;
    /**
     * Created on the UI thread when the WeChat button is pressed, before the size-probe thread is
     * started. This lets the worker post the content length back to the UI thread.
     */
    private Handler fileSizeHandler;
    private String videoSizeText;
    private String compressedSizeText;
    /**
     * Content length in bytes reported by the size probe. It is compared with 1048576 bytes (1
     * MiB) to choose between direct and compressed sharing.
     */
    private long videoSize;
    private boolean pendingFlag = false;
    private Tencent tencent;
    private IWXAPI wxApi;
    /**
     * Set to 2 for portrait metadata (width smaller than height) and to 1 otherwise. It is sent as
     * the "reoslutionIndex" extra to the template and editor screens.
     */
    private int resolutionIndex;
    boolean isSaving = true;
    private String templateId;
    private int isVipTemplate;
    /**
     * Customize level from the order detail. The loadDubbing response parses dubbing clips only
     * when this is 1, so it must be assigned before loadDubbing is called.
     */
    private int templateCustomizeLevel;
    /**
     * 1-based positions of metadata materials whose source matches a dubbing clip source. Each
     * loadDubbing response rebuilds the list, and it is passed to the editor.
     */
    private ArrayList<String> dubIndexList = new ArrayList<>();
    private String dubIndex;
    private String dubbingJson;
    private String dubbingSource;
    /**
     * Clip sources parsed from the current dubbing JSON. They are cleared together with
     * dubIndexList at the start of each loadDubbing response.
     */
    private ArrayList<String> dubbingSources = new ArrayList<>();
    private File dubbingFile;
    private String dubbingFilePath;
    /**
     * Orientation of this video, from the "reoslutionIndexUser" extra with default 1. A value of 2
     * selects the portrait player size in initViews.
     */
    private int resolutionIndexUser;
    private TextView shareWxButton;
    ArrayList<UserVideo.Result.UserVideoDTO.RenderTaskDtos> renderTaskDtos;
    /**
     * Free edits left, parsed from the detail. When it is 0 and the user is not an active VIP, the
     * alter button opens the VIP dialog instead of the redo dialog.
     */
    private int retryTimeLeft;
    private String renderDetailId;
    /**
     * Path of the metadata copy written by the redo confirm handler. It goes to the editor as the
     * "filepath" extra.
     */
    private String redoMetadataPath;
    private String templateName;
    private RelativeLayout alertLayout;
    private LinearLayout shareSaveLayout;
    private TextView tipText;
    private CustomDialog redoDialog;

    private long startTime;
    private GoogleApiClient appIndexClient;
    /**
     * A single loading dialog shared by compress progress, download progress and share waits.
     * hideProgress stops and dismisses it.
     */
    private LoadingDialog2 progressDialog;
    private CustomDialog vipDialog;
    private boolean shouldFinish = true;
    /**
     * Created during construction on the main thread. Runnables posted to it, such as the nickname
     * update, therefore run on the UI thread.
     */
    private Handler mainHandler = new Handler();
    private String tags;


    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return super.openFileInput(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uservideodetail1);
        // Asks for dark status bar icons on a white status bar color, to match the white title
        // header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
            StatusBarUtil.getStatusBarType(this);
        }
        Log.d(TAG5, "Oncreate:");
        // The Tencent and WeChat API objects are created once here. The QQ and WeChat share paths
        // and the WeChat installed checks reuse them.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        Context applicationContext = getApplicationContext();
        String appId = "YOUR_WX_APP_ID";
        wxApi = WXAPIFactory.createWXAPI(applicationContext, appId, false);
        // The app id is registered with the WeChat API right after creation, before any sendReq or
        // isWXAppInstalled call made by the share paths.
        wxApi.registerApp(appId);
        AppUtils.requestStoragePermission(this);
        AppUtils.requestPermission(this, 0);
        // initViews must run before markVideoRead and loadVideoDetail, because it reads videoId,
        // userId, msgId and title from the intent. bindClickListeners must run before
        // loadRecommendData, because it creates the list and adapter that the recommendation
        // callbacks update.
        videoScaleUtil = new VideoScaleUtil();
        initViews();
        bindClickListeners();
        markVideoRead();
        loadRecommendData();
        loadVideoDetail();
        // The App Indexing client is only built here. onStart connects it and starts the view
        // action; onStop ends the action and disconnects.
        appIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        startTime = System.currentTimeMillis();
    }

    /**
     * Reuses one dialog instance and resets its texts and listeners on every call. The "save" slot
     * is labelled cancel and only dismisses. The "no save" slot is labelled "go open" and starts
     * VipActivity. show is skipped while the dialog is already visible.
     */
    private void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new CustomDialog(this);
        }
        vipDialog.setImage(R.drawable.vipdialog);
        vipDialog.setTitle("您的免费修改次数已用完，开通VIP可以无限免费修改作品喔~");
        vipDialog.setSaveText("取消");
        vipDialog.setNoSaveText("去开通");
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
                Intent intent = new Intent(UserVideoDetailActivity.this, VipActivity.class);
                startActivity(intent);
            }
        });

        if (!vipDialog.isShowing()) {
            vipDialog.show();
        }
    }

    /**
     * Fetches the template detail for mId. On a "0000" response it records templateName and
     * dubbingJson and rebuilds dubbingSources and dubIndexList. For customize level 1 it also
     * writes the raw dubbing JSON to a new file, whose path goes into dubbingFilePath. An empty
     * mId only logs. showRedoDialog reads these results later, so they are present only if this
     * response has arrived by then.
     */
    private void loadDubbing(final String mId) {
        Log.d(TAG5, "loadDubbing: ");
        if (TextUtils.isEmpty(mId)) {
            Log.d(TAG5, "loadDubbing: mId is null");
        } else {
            String detilUrl = AppConfig.templateDetailPath + mId;
            Log.d(TAG5, "loadDubbing: url=" + detilUrl);
            HttpManager.getInstance(UserVideoDetailActivity.this).get(detilUrl, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.d(TAG5, "onError: ");
                }

                @Override
                public void onResponse(Call call, String response) {
                    Log.d(TAG5, "onResponse: sucess ");
                    TemplateDetail templateDetail = JsonUtils.jsonToObject(response, TemplateDetail.class);
                    if (templateDetail != null && "0000".equals(templateDetail.getCode())) {
                        if (templateDetail.getResult() != null) {
                            // Both lists are cleared before refilling, so a second detail load
                            // does not add the same indexes twice.
                            dubbingSources.clear();
                            dubIndexList.clear();
                            dubbingJson = templateDetail.getResult().getDubbing();
                            templateName = templateDetail.getResult().getName();
                            if (templateCustomizeLevel == 1) {
                                if (dubbingJson != null) {
                                    // The clips array arrives as an escaped string inside the
                                    // JSON. For example, {"clips":"[{\"source\":\"a\"}]"} loses
                                    // its backslashes and the quotes around the array and becomes
                                    // {"clips":[{"source":"a"}]}, which DubbingBean can parse.
                                    String json = dubbingJson.replace("\\", "").replace("\"[{", "[{").replace("}]\"", "}]");
                                    Log.d(TAG5, "json: " + json);
                                    DubbingBean dubbingBean = JsonUtils.jsonToObject(json, DubbingBean.class);
                                    if (dubbingBean != null) {
                                        try {
                                            List<DubbingBean.ClipsBean> clips = dubbingBean.getClips();
                                            if (clips != null && clips.size() > 0) {
                                                for (int i = 0; i < clips.size(); i++) {
                                                    dubbingSource = clips.get(i).getSource();
                                                    dubbingSources.add(dubbingSource);
                                                }
                                            }
                                            // The file receives the unmodified dubbing string, not
                                            // the cleaned json used for parsing.
                                            String value = dubbingJson;
                                            // The millisecond timestamp makes each response write
                                            // a new file, named
                                            // filesDir/<title>dubbing<millis>.txt. toFileName
                                            // keeps slashes in the title from creating subfolders.
                                            dubbingFile = new File(AppConfig.filesDir + "/" + toFileName(title) + "dubbing" + System.currentTimeMillis() + ".txt");
                                            Log.d(TAG5, "dubbing file: " + dubbingFile.getAbsolutePath());
                                            if (!dubbingFile.exists()) {
                                                dubbingFile.createNewFile();
                                            }
                                            FileWriter fw = new FileWriter(dubbingFile.getAbsoluteFile());
                                            BufferedWriter bw = new BufferedWriter(fw);
                                            bw.write(value);
                                            bw.close();
                                            dubbingFilePath = dubbingFile.getAbsolutePath();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Metadata is parsed whatever the customize level. When dubbingSources
                            // is empty, the inner loop adds nothing and dubIndexList stays empty.
                            String metadata = templateDetail.getResult().getMetadata();
                            if (metadata != null) {
                                Log.d(TAG5, "onPostExecute:metadata= " + metadata);
                                MetaData metaData = JsonUtils.jsonToObject(metadata, MetaData.class);
                                if (metaData != null) {
                                    ArrayList<MetaData.Material> materials = metaData.getMaterials();
                                    if (materials != null) {
                                        // Example: with material sources x, y, z and clip sources
                                        // z, x, the list becomes "1" and "3". Each matching
                                        // material index i adds i + 1 once, because the break
                                        // stops after the first matching clip.
                                        for (int i = 0; i < materials.size(); i++) {
                                            String source = materials.get(i).getSource();
                                            if (source != null) {
                                                if (dubbingSources != null) {
                                                    for (int j = 0; j < dubbingSources.size(); j++) {
                                                        String source1 = dubbingSources.get(j);
                                                        Log.d(TAG5, "doInBackground: source != null source=" + source1);
                                                        if (source1.equals(source)) {
                                                            dubIndex = source1.substring(source1.length() - 1);
                                                            // The index stored in the list is the material's
                                                            // 1-based position.
                                                            dubIndex = String.valueOf(i + 1);
                                                            dubIndexList.add(dubIndex);
                                                            break;
                                                        }
                                                    }
                                                    if (dubIndexList != null) {
                                                        for (int a = 0; a < dubIndexList.size(); a++) {
                                                            Log.d(TAG5, "onClick: dubindex=" + dubIndexList.get(a));
                                                        }
                                                    } else {
                                                        Log.d(TAG5, "onClick:dubindexlist is null ");
                                                    }
                                                } else {
                                                    Log.d(TAG5, "doInBackground: source==null");
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }


    }


    /**
     * Posts userId (AppConfig.pendingShareId) and orderId (videoId) to the video-read endpoint.
     * Nothing is sent when pendingShareId is empty. The response does not change anything on
     * screen.
     */
    private void markVideoRead() {
        if (!TextUtils.isEmpty(AppConfig.pendingShareId)) {
            String videoReadUrl = AppConfig.setVideoReadPath;
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AppConfig.pendingShareId);
            params.put("orderId", videoId);
            HttpManager.getInstance(UserVideoDetailActivity.this).post(videoReadUrl, params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(Call call, String response) {
                    if (AppConfig.isDebug) {
                        Log.d(TAG5, "setVideoRead onSuccess:" + response);
                    }
                    UpLoadSuccess upLoadSuccess = (UpLoadSuccess) JsonUtils.jsonToObject(response, UpLoadSuccess.class);
                    if (upLoadSuccess != null) {
                        String desc = upLoadSuccess.getDesc();
                        if (desc != null) {
                            if (!"0000".equals(upLoadSuccess.getCode())) {
                                if (("050004").equals(upLoadSuccess.getCode())) {
                                }
                            }

                        }
                    }

                }
            });
        }

    }

    /**
     * Also runs when the user returns from the QQ or WeChat app. It closes the share sheet and any
     * progress dialog a share left open, resets paymentId to "0", and resumes the player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paymentId = "0";
        dismissShareDialog();
        hideProgress();
        if (AppConfig.isDebug) {
            Log.d(TAG5, "onResume");
        }
        //使videoview恢复播放
        playerView.resumePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The App Indexing view action is ended before the client is disconnected, the reverse of
        // onStart, which connects first and then starts the action.
        AppIndex.AppIndexApi.end(appIndexClient, buildAppIndexAction());
        if (AppConfig.isDebug) {
            Log.d(TAG5, "onStop");
        }
        playerView.pauseOnStop();
        appIndexClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppConfig.isDebug) {
            Log.d(TAG5, "onDestroy");
        }
        // The player is released only here. onStop only pauses it, so onStart and onResume can
        // continue the same player.
        playerView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        appIndexClient.connect();
        if (AppConfig.isDebug) {
            Log.d(TAG5, "onStart");
        }
        // needReload is set when a recommended template was opened. Playback restarts once on
        // return, and the flag is cleared.
        if (needReload) {
            playerView.startPlayback();
            needReload = false;
        }
        AppIndex.AppIndexApi.start(appIndexClient, buildAppIndexAction());
    }


    /**
     * Finds the views and starts with the alter panel visible and the share/save panel hidden. It
     * reads the intent extras into fields, loads the author nickname off the main thread, and
     * sizes the player for the video's orientation.
     */
    private void initViews() {
        playerView = (TXPlayerView) findViewById(R.id.tx_player_view);
        playerView.setOnRetryListener(this);
        shareButton = (TextView) findViewById(R.id.toshare_tv);
        saveButton = (TextView) findViewById(R.id.save_tv);
        authorText = (TextView) findViewById(R.id.author_tv);
        priceText = (TextView) findViewById(R.id.price_tv);
        titleText = (TextView) findViewById(R.id.title_tv);
        orderText = (TextView) findViewById(R.id.order_tv);
        satisfactionButton = (TextView) findViewById(R.id.sure_satisfaction);
        alertVideoButton = (TextView) findViewById(R.id.alert_video);
        tipText = (TextView) findViewById(R.id.texttip);
        shareSaveLayout = (LinearLayout) findViewById(R.id.share_save_layout);
        // The share/save panel stays hidden until the order is confirmed or has no render tasks.
        // loadVideoDetail and confirmVideo switch the two panels.
        shareSaveLayout.setVisibility(View.GONE);
        alertLayout = (RelativeLayout) findViewById(R.id.alert_layout);
        alertLayout.setVisibility(View.VISIBLE);
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setTitle("作品详情");
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        titleHeader.setViewClickListener(this);
        titleHeader.setMenuText("");
        titleHeader.setMuenuEnable(false);
        recommendGrid = (GridView) findViewById(R.id.recommd_gv);
        recommendGrid.setFocusable(false);
        saveButton.setText("压缩保存");
        saveButton.setVisibility(View.GONE);
        shareWxButton = (TextView) findViewById(R.id.shareto_wx);

        Intent intent = getIntent();
        if (intent != null) {
            // These extras feed the requests that onCreate sends right after this method: the
            // detail load, the video-read mark and the message-read mark.
            videoId = intent.getStringExtra("id");
            msgId = intent.getStringExtra("msgId");
            userId = intent.getStringExtra("userId");
            title = intent.getStringExtra("title");
            tags = intent.getStringExtra("tags");
            renderDetailId = intent.getStringExtra("renderDetailId");
            // The key is spelled "reoslutionIndexUser". The sending screen must use the same
            // spelling, or the default 1 (landscape sizing) applies.
            resolutionIndexUser = intent.getIntExtra("reoslutionIndexUser", 1);
            Log.d(TAG5, "retrytimeretrytime=: " + retryTimeLeft);
            orderText.setText(videoId);
            duration = intent.getIntExtra("duration", -1);
            Log.d(TAG5, "initView:duration= " + duration);
            // The nickname lookup queries the local DAO on a worker thread. The result is posted
            // through mainHandler because the TextView and authorName are touched on the UI
            // thread. Until then authorName is null, and the share URLs concatenate it as it is.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String nickName = DraftBoxDao.getInstance(UserVideoDetailActivity.this).queryLoginUserNickName();
                    if (AppConfig.isDebug) {
                        Log.d(TAG5, "name=" + nickName);
                    }
                    if (nickName != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                authorName = nickName;
                                authorText.setText("作者：" + nickName);
                            }
                        });

                    }
                }
            });
            thread.start();
            // The message-read request is sent only when the intent carried a msgId.
            if (!TextUtils.isEmpty(msgId)) {
                markMsgRead();
            }
        }
        Log.d(TAG5, "reoslution : " + resolutionIndexUser);
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        // A portrait video (index 2) gets a 238 by 423 dp player. Any other index keeps the
        // layout's width and sets a 211 dp height. For example, 211 dp at density 3.0 becomes 633
        // px through dpToPx.
        if (resolutionIndexUser == 2) {
            layoutParams.height = dpToPx(this,423);
            layoutParams.width = dpToPx(this,238);
            playerView.setLayoutParams(layoutParams);

        } else {
            layoutParams.height = dpToPx(this,211);
            playerView.setLayoutParams(layoutParams);
        }


    }


    /**
     * Turns a name into a single path segment by replacing / and \ with _, so "a/b\c" becomes
     * "a_b_c". String.valueOf turns a null name into the text "null".
     */
    private static String toFileName(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast truncates, which rounds
     * to the nearest pixel. 211 dp at density 2.75 gives 580.25 + 0.5 = 580.75, which becomes 580.
     */
    public static int dpToPx(Context context , float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Posts userId, msgId and payFirst "1" to the message-read endpoint when pendingShareId is
     * set. The response is only logged in debug builds.
     */
    private void markMsgRead() {
        if (!TextUtils.isEmpty(AppConfig.pendingShareId)) {
            String readUrl = AppConfig.setMsgReadPath;
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AppConfig.pendingShareId);
            params.put("msgId", msgId);
            params.put("payFirst", "1");
            HttpManager.getInstance(UserVideoDetailActivity.this).post(readUrl, params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(Call call, String response) {
                    if (AppConfig.isDebug) {
                        Log.d(TAG5, "setMsgRead onSuccess:" + response);
                    }
                }
            });
        }

    }

    /**
     * Every share or save click first checks the network and the isProcessing flag. It then pauses
     * the player before leaving the screen or starting background work.
     */
    private void bindClickListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
                    Toast.makeText(UserVideoDetailActivity.this, "网络异常，请检查网络~", Toast.LENGTH_SHORT).show();
                } else {

                    if (isProcessing) {
                        return;
                    }

                    // This click runs saveVideo, which opens the download screen for mp4Url. It
                    // needs videoDetail, so it does nothing before the detail has loaded.
                    if (videoDetail != null) {
                        if (playerView.isPlaying()) {
                            playerView.pauseOnCall();
                        }
                        saveVideo();
                    }
                }
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
                    Toast.makeText(UserVideoDetailActivity.this, "网络异常，请检查网络~", Toast.LENGTH_SHORT).show();
                } else {
                    if (isProcessing) {
                        return;
                    }
                    if (!TextUtils.isEmpty(mp4Url)) {
                        if (playerView.isPlaying()) {
                            playerView.pauseOnCall();
                        }
                        // Downloads mp4Url to videosDir/<id>.mp4 with DownloadSaveTask, then opens
                        // the compress dialog on that file. An existing file at that path is
                        // reused without downloading.
                        String fileName = toFileName(videoId) + ".mp4";
                        String targetPath = AppConfig.videosDir + fileName;
                        saveTask = new DownloadSaveTask(targetPath);
                        saveTask.execute(mp4Url);
                    }
                }

            }
        });

        // Probes the remote file size with a GET on a worker thread. fileSizeHandler then picks
        // the share path on the UI thread.
        shareWxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG5, "onClick:是否不再提示 " + AppConfig.skipShareStepDialog);
                if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
                    Toast.makeText(UserVideoDetailActivity.this, "网络异常，请检查网络~", Toast.LENGTH_SHORT).show();
                } else {

                    if (isProcessing) {
                        return;
                    }

                    if (!TextUtils.isEmpty(mp4Url)) {
                        if (playerView.isPlaying()) {
                            playerView.pauseOnCall();
                        }

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d("UserVideoDetailActivity", "getFileSize:try ");
                                    // Only the response headers are used. Identity encoding is
                                    // requested so the content length is the uncompressed byte
                                    // count. A non-200 response posts nothing, so the click then
                                    // has no visible result.
                                    URL url = new URL(mp4Url);
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    conn.setConnectTimeout(5000);
                                    conn.setRequestMethod("GET");
                                    conn.setRequestProperty("Accept-Encoding", "identity");
                                    conn.setRequestProperty("Referer", mp4Url);
                                    Log.d(TAG5, "run:mp4Url= " + mp4Url);
                                    conn.setRequestProperty("Charset", "UTF-8");
                                    conn.setRequestProperty("Connection", "Keep-Alive");
                                    conn.setRequestProperty("User-Agent", " Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Safari/537.36");
                                    conn.connect();
                                    int code = conn.getResponseCode();
                                    if (code == 200) {
                                        // 根据响应获取文件大小
                                        long length = conn.getContentLength();
                                        Log.d("UserVideoDetailActivity", "getFileSize: " + length);
                                        Message msg = new Message();
                                        // 10090 tags the size message. msg.obj carries the length
                                        // boxed as a Long, which the handler unboxes with a (long)
                                        // cast.
                                        msg.what = 10090;
                                        msg.obj = length;
                                        fileSizeHandler.sendMessage(msg);
                                    }
                                    conn.disconnect();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        });
                        // The handler is built before thread.start() runs below, so it exists when
                        // the worker posts. Below 1048576 bytes the original file is shared. From
                        // 1 MiB up, a duration above 15 only shows a save-locally toast, and
                        // shorter videos are downloaded and compressed.
                        fileSizeHandler = new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                msg.what = 10090;
                                videoSize = (long) msg.obj;
                                videoSizeText = FileSizeFormatter.format(videoSize);
                                double videolength = (double) videoSize;
                                Log.d(TAG5, "onClick: videolength=" + videoSizeText);
                                if (videolength < 1.048576E6) {
                                    // skipShareStepDialog is set by the check box in the share step dialog.
                                    // When true, the dialog is skipped and the file is shared at
                                    // once.
                                    if (AppConfig.skipShareStepDialog == true) {
                                        shareVideo(true);
                                    } else {
                                        showShareStepDialog(false);
                                    }
                                } else if (videolength > 1.048576E6 || videolength == 1.048576E6) {
                                    // duration comes from the intent with -1 as the default, so a
                                    // missing extra takes the compress path.
                                    if (duration > 15) {
                                        Toast.makeText(UserVideoDetailActivity.this, "用户视频过大,只能保存在本地", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The download target is videosDir/<id>.mp4, the same path
                                        // the save button uses. CompressDownloadTask skips the
                                        // download when that file exists and then calls
                                        // compressVideo on it.
                                        String fileName = toFileName(videoId) + ".mp4";
                                        String targetPath = AppConfig.videosDir + fileName;
                                        compressDownloadTask = new CompressDownloadTask(targetPath);
                                        compressDownloadTask.execute(mp4Url);
                                    }
                                }

                            }
                        };
                        thread.start();
                        Log.d(TAG5, "setEventListener点击一键转发: " + mp4Url);
                    }
                }
            }
        });
        recommendTemplates = new ArrayList<>();
        recommendAdapter = new TemplateGridAdapter(this, recommendTemplates);
        recommendGrid.setAdapter(recommendAdapter);
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the template detail screen for the tapped recommendation. It passes the
                // template's VIP flag and an orientation index derived from its metadata
                // resolution.
                TemplateData.ResultBean.TemplateDTOsBean template = recommendTemplates.get(position);
                Intent intent = new Intent(UserVideoDetailActivity.this, TemplateDetailActivity.class);
                if (template.getIs_vip_template() == 1) {
                    isVipTemplate = 1;
                } else {
                    isVipTemplate = 0;
                }
                //解析metadata
                String metadata = template.getMetadata();
                if (metadata != null) {
                    MetaData metaData = JsonUtils.jsonToObject(metadata, MetaData.class);
                    if (metaData != null) {
                        String reoslution = metaData.getResolution();
                        if (reoslution != null) {
                            Log.d(TAG5, "metadata onResponse:reoslution= " + reoslution);
                            // The resolution is read as width*height. "720*1280" splits at the
                            // asterisk into 720 and 1280; because the width is smaller, the index
                            // becomes 2. Equal or wider sizes, and missing metadata, give 1.
                            int index = reoslution.indexOf("*");
                            String subWidth = reoslution.substring(0, index);
                            String subHeight = reoslution.substring(index + 1, reoslution.length());
                            int width = Integer.parseInt(subWidth);
                            int height = Integer.parseInt(subHeight);
                            if (width < height) {
                                resolutionIndex = 2;
                            } else if (width == height) {
                                resolutionIndex = 1;
                            } else {
                                resolutionIndex = 1;
                            }
                        } else {
                            resolutionIndex = 1;
                        }
                    } else {
                        resolutionIndex = 1;
                    }
                } else {
                    resolutionIndex = 1;
                }

                intent.putExtra("id", template.getId());
                intent.putExtra("cover", template.getCover());
                intent.putExtra("title", template.getTitle());
                intent.putExtra("desc", template.getDescription());
                intent.putExtra("from", 2);
                intent.putExtra("tags", template.getTags());
                intent.putExtra("reoslutionIndex", resolutionIndex);
                intent.putExtra("is_vip_template", isVipTemplate);
                intent.putExtra("scene",5);
                startActivity(intent);
                // Marks that onStart should restart playback when the user comes back from the
                // template screen.
                needReload = true;
            }
        });

        satisfactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSatisfactionDialog();
            }
        });
        alertVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queries VIP status from the server first. The response decides between the redo
                // dialog and the VIP dialog.
                checkVipStatus(UserVideoDetailActivity.this);
            }
        });
    }

    /**
     * Reads the logged-in user from the local DAO in readText, then requests that user's detail. A
     * "成功" response overwrites global AppConfig fields (pendingShareId, the cache and VIP times,
     * pendingShareName, channelCode) that showRedoDialog, loadVideoDetail and the other requests
     * read. An active VIP goes to the redo dialog. Other users also go there while retryTimeLeft
     * is not 0; at 0 the VIP dialog opens.
     */
    public void checkVipStatus(final Context context) {
        Log.d(TAG5, "getVipUserDetail: ");
        AsyncTasks.ProgressTask task = new AsyncTasks.ProgressTask(new TaskCallback() {
            private User loginUser;

            @Override
            public String readText(String text) {
                loginUser = DraftBoxDao.getInstance(context).queryLoginUser();
                return null;
            }

            @Override
            public void onStart() {
                // loginUser is set only by readText. When no user is stored, nothing is requested
                // and no dialog appears.
                if (loginUser != null) {
                    // The query is built by plain concatenation of userDetailPath, userId,
                    // "&account=" with the type name, and "&accountType=" with the type, with no
                    // encoding of the values.
                    String detilUrl = AppConfig.userDetailPath + loginUser.getUserId() + "&account=" + loginUser.getUserTypeName() + "&accountType=" + loginUser.getType();
                    Log.d(TAG5, "onPostExecute: vipurl=" + detilUrl);
                    HttpManager.getInstance(context).get(detilUrl, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            if (AppConfig.isDebug) {
                                Log.d("getUserDetail", "onError:" + e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(Call call, String response) {
                            LoginResponse loginResponse = (LoginResponse) JsonUtils.jsonToObject(response, LoginResponse.class);
                            if (loginResponse != null) {
                                String desc = loginResponse.getDesc();
                                // Success is recognized by the description text "成功" alone. A null
                                // LoginResponse ends the callback silently.
                                if (desc.equals("成功")) {
                                    //获取返回结果
                                    LoginResponse.Result dto = loginResponse.getResult();
                                    if (dto != null) {
                                        if (dto.getiUserAccountDto() != null) {
                                            Log.d(TAG5, "onResponse: dto.getiUserAccountDto() != null");
                                            //获取字段值
                                            AppConfig.pendingShareId = dto.getiUserAccountDto().getUserId();
                                            AppConfig.cacheEndTime = dto.getiUserAccountDto().getPackageEndTime();
                                            AppConfig.cacheStartTime = dto.getiUserAccountDto().getPackageStartTime();
                                            AppConfig.pendingShareName = dto.getiUserAccountDto().getVipId();
                                            AppConfig.lastSyncTime = dto.getiUserAccountDto().getVipStartTime();
                                            AppConfig.lastUpdateTime = dto.getiUserAccountDto().getVipEndTime();
                                            AppConfig.channelCode = dto.getiUserAccountDto().getVipType();
                                            vipStartTime = AppConfig.lastSyncTime;
                                            vipEndTime = AppConfig.lastUpdateTime;
                                            long currentTimeMillis = System.currentTimeMillis();
                                            // Both bounds are inclusive. With vipStartTime 1000
                                            // and vipEndTime 5000 ms, a current time of exactly
                                            // 5000 still counts as VIP. A null pendingShareName
                                            // always takes the non-VIP branch.
                                            if (AppConfig.pendingShareName != null && currentTimeMillis >= vipStartTime && currentTimeMillis <= vipEndTime) {
                                                Log.d(TAG5, "onClick: vip用户");
                                                showRedoDialog();
                                            } else {
                                                Log.d(TAG5, "onClick: 非vip");
                                                if (retryTimeLeft == 0) {
                                                    showVipDialog();
                                                } else {
                                                    showRedoDialog();
                                                }
                                            }

                                        }
                                    }

                                }
                            }
                        }

                    });
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(int progress) {
            }
        });
        task.execute("1");
    }

    /**
     * The dialog, its cancel button and its check box listener are set up once. The confirm
     * listener is replaced on every call because it captures isCompress. With isCompress true,
     * confirm sends the compressed file through shareVideo(false); with false it sends the
     * original through shareVideo(true).
     */
    private void showShareStepDialog(boolean isCompress) {

        if (shareStepDialog == null) {
            shareStepDialog = new ShareWxDialog(this);
            shareStepDialog.setTitle("转发步骤");
            shareStepDialog.setNoSaveText("确定");
            shareStepDialog.setSaveText("取消");
            shareStepDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            shareStepDialog.setSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareStepDialog.dismiss();
                }
            });
            // The box writes the global AppConfig.skipShareStepDialog, which the share paths read to skip
            // this dialog next time.
            shareStepDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        AppConfig.skipShareStepDialog = true;
                        Log.d(TAG5, "onCheckedChanged: " + isChecked);
                    } else {
                        AppConfig.skipShareStepDialog = false;
                        Log.d(TAG5, "onCheckedChanged:else " + isChecked);
                    }
                }
            });
        }
        shareStepDialog.setNoSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCompress) {
                    shareVideo(false);
                } else {
                    shareVideo(true);
                }
            }
        });
        shareStepDialog.show();
    }

    /**
     * isTimeLine chooses the file. True starts the original download on the first call and shares
     * shareVideoPath. False shares compressedPath from the most recent compressVideo. Both
     * branches make sure a cover download has been started, then pass the file and cover paths to
     * WeChatVideoShare and launch the WeChat app.
     */
    public void shareVideo(boolean isTimeLine) {
        if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
            Toast.makeText(UserVideoDetailActivity.this, "网络异常，请检查网络~", Toast.LENGTH_SHORT).show();
        } else {
            if (isProcessing) {
                return;
            }

            if (videoDetail != null) {
                if (playerView.isPlaying()) {
                    playerView.pauseOnCall();
                }
                Log.d(TAG5, "share:isTimeLine= " + isTimeLine);
                if (isTimeLine) {
                    // downloadVideo and downloadCover assign their path fields at once and
                    // download in the background; the share call below runs immediately with those
                    // paths. When either download reports a result, the file is announced to the
                    // media scanner and this activity finishes.
                    if (shareVideoPath == null) {
                        downloadVideo();
                    }
                    if (shareCoverPath == null) {
                        downloadCover();
                    }
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG5, "share: downpat=" + shareVideoPath);
                        Log.d(TAG5, "share:imgedownpath= " + shareVideoPath);
                        // The WeChat launch intent is fetched only after isWXAppInstalled returned
                        // true, so the package is present when startActivity runs.
                        final Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        WeChatVideoShare.shareFromWeChat(shareVideoPath, shareCoverPath);
                        startActivity(intent);
                    }

                } else {
                    if (shareCoverPath == null) {
                        downloadCover();
                    }
                    // The compressed branch never starts a video download. It depends on
                    // compressVideo having set compressedPath beforehand; only the cover download
                    // is started here when it is missing.
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG5, "share: mCurrPlayPth=" + compressedPath);
                        final Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        WeChatVideoShare.shareFromWeChat(compressedPath, shareCoverPath);
                        startActivity(intent);
                    }
                }
            }
        }
    }


    /**
     * Shows the edit confirmation. The title reads as a VIP overwrite warning when
     * pendingShareName is non-empty and the current time lies strictly between lastSyncTime and
     * lastUpdateTime. Otherwise it offers one free edit.
     */
    private void showRedoDialog() {
        if (redoDialog == null) {
            redoDialog = new CustomDialog(this);
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (!TextUtils.isEmpty(AppConfig.pendingShareName) && currentTimeMillis > AppConfig.lastSyncTime && currentTimeMillis < AppConfig.lastUpdateTime) {
            redoDialog.setTitle("尊敬的VIP用户，修改后的作品将覆盖原作品，您确定要修改吗？");
        } else {
            redoDialog.setTitle("您可以免费修改1次作品喔~");
        }
        redoDialog.setSaveText("取消");
        redoDialog.setNoSaveText("确定");
        redoDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redoDialog.dismiss();
            }
        });
        // On confirm, collects what the editor needs from userVideoDto, the loadDubbing results
        // and the resource archive. It starts ViedoMakeActivity with flag 1 and from 0, then
        // finishes this screen.
        redoDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redoDialog.dismiss();
                if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
                    Toast.makeText(UserVideoDetailActivity.this, "网络异常，请检查网络~", Toast.LENGTH_SHORT).show();
                } else {
                    if (videoDetail == null || isProcessing) {
                        return;
                    }
                    if (playerView.isPlaying()) {
                        playerView.pauseOnCall();
                    }
                    Intent intent = new Intent(UserVideoDetailActivity.this, ViedoMakeActivity.class);
                    intent.putExtra("id", videoId);
                    String videoCover = userVideoDto.getCover();
                    String videoTitle = userVideoDto.getTitle();
                    String videoPrice = userVideoDto.getPrice();
                    intent.putExtra("cover", videoCover);
                    intent.putExtra("title", videoTitle);
                    intent.putExtra("price", videoPrice);
                    intent.putExtra("uservideoname", userVideoDto.getName());
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("flag", 1);
                    intent.putExtra("from", 0);
                    intent.putExtra("name", templateName);
                    intent.putExtra("is_vip_template", isVipTemplate);
                    intent.putExtra("mCustomizeLlevel", userVideoDto.getTemplateCustomizeLevel());
                    // For a resourceUrl ending in ".../res/abc.zip", the name is "abc", the
                    // archive is cacheDir + "abc.zip", and it is unzipped into cacheDir + "abc".
                    // upload.txt and dubbing.txt are looked up in that folder.
                    String resourcename = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1, resourceUrl.lastIndexOf("."));
                    String dirPath = AppConfig.cacheDir + resourcename;
                    String zipName = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1);
                    String zipPath = AppConfig.cacheDir + zipName;
                    // An unzip error is caught and only logged. The extras below still point into
                    // the folder with whatever it holds.
                    try {
                        ZipUtils.unzip(zipPath, dirPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("uploadtxtpath", dirPath + "/upload.txt");
                    //判断文件是否存在从sd卡上获取dubbing描述
                    String path = dirPath + "/dubbing.txt";
                    Log.d(TAG5, "onClick:dto= " + userVideoDto.getTemplateCustomizeLevel());
                    if (path != null) {
                        // A dubbing.txt from the archive takes priority: its text and path are
                        // sent, along with the indexes from loadDubbing. Without it, a customize
                        // level of 1 sends dubbingJson and the file that loadDubbing wrote. Other
                        // levels send no dubbing extras.
                        byte[] byteArrayFromSD = FileUtils.readFileBytes(path);
                        if (byteArrayFromSD != null) {
                            Log.d(TAG5, "onClick: byteArrayFromSD!=null");
                            String dubbingFromSd = new String(byteArrayFromSD);
                            File dubbingFile = new File(path);
                            intent.putStringArrayListExtra("dubIndex", dubIndexList);
                            if (dubIndexList != null) {
                                for (int a = 0; a < dubIndexList.size(); a++) {
                                    Log.d(TAG5, "onClick: dubindex2=" + dubIndexList.get(a));
                                }

                            } else {
                                Log.d(TAG5, "onClick:dubindexlist is null ");
                            }
                            intent.putExtra("dubbingpath", dubbingFile.getAbsolutePath());
                            intent.putExtra("dubbing", dubbingFromSd);
                        } else {
                            Log.d(TAG5, "onClick: byteArrayFromSD==null");
                            if (userVideoDto.getTemplateCustomizeLevel() == 1) {
                                intent.putExtra("dubIndex", dubIndexList);
                                if (dubIndexList != null) {
                                    for (int a = 0; a < dubIndexList.size(); a++) {
                                        Log.d(TAG5, "onClick: dubindex3=" + dubIndexList.get(a));
                                    }

                                } else {
                                    Log.d(TAG5, "onClick:dubindexlist3 is null ");
                                }
                                intent.putExtra("dubbingpath", dubbingFilePath);
                                intent.putExtra("dubbing", dubbingJson);
                            }
                        }

                        // The template's unmodified dubbing goes out as defaultdubbing in both
                        // cases, even when dubbing.txt supplies the dubbing extra.
                        intent.putExtra("defaultdubbing", dubbingJson);
                        //获取视频详情中的视频宽高metadata中
                        String metadata = userVideoDto.getMetadata();
                        String newmaterials = null;
                        if (metadata != null) {
                            MetaData metaData = JsonUtils.jsonToObject(metadata, MetaData.class);
                            if (metaData != null) {
                                String reoslution = metaData.getResolution();
                                if (reoslution != null) {
                                    int index = reoslution.indexOf("*");
                                    String subWidth = reoslution.substring(0, index);
                                    String subHeight = reoslution.substring(index + 1, reoslution.length());
                                    int width = Integer.parseInt(subWidth);
                                    int height = Integer.parseInt(subHeight);
                                    if (width < height) {
                                        resolutionIndex = 2;
                                    } else if (width == height) {
                                        resolutionIndex = 1;
                                    } else {
                                        resolutionIndex = 1;
                                    }
                                } else {
                                    resolutionIndex = 1;
                                }
                                if (metaData.getNewmaterials() != null) {
                                    newmaterials = metaData.getNewmaterials();
                                }
                                String template_name = metaData.getName();
                                try {
                                    File metaDataFile = new File(AppConfig.filesDir + "/" + toFileName(template_name) + System.currentTimeMillis() + ".txt");
                                    Log.d(TAG5, "redo file: " + metaDataFile.getAbsolutePath());
                                    if (!metaDataFile.exists()) {
                                        metaDataFile.createNewFile();
                                    }
                                    FileWriter fw = new FileWriter(metaDataFile.getAbsoluteFile());
                                    BufferedWriter bw = new BufferedWriter(fw);
                                    bw.write(metadata);
                                    bw.close();
                                    redoMetadataPath = metaDataFile.getAbsolutePath();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The editor is started only inside this metadata branch. finish()
                            // below closes this screen in either case.
                            intent.putExtra("reoslutionIndex", resolutionIndex);
                            intent.putExtra("newmaterials", newmaterials);
                            intent.putExtra("metadata", metadata);
                            intent.putExtra("filepath", redoMetadataPath);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        Toast.makeText(UserVideoDetailActivity.this, "没有配置模板文本~", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
        if (!redoDialog.isShowing()) {
            redoDialog.show();
        }
    }

    private void showSatisfactionDialog() {
        if (satisfactionDialog == null) {
            satisfactionDialog = new CustomDialog(this);
        }
        // The dialog warns that confirming allows saving and sharing but ends editing. Its confirm
        // button dismisses it and calls confirmVideo.
        satisfactionDialog.setTitle("确认满意后，您将可以保存和分享此作品，但不能再进行修改了喔~");
        satisfactionDialog.setSaveText("取消");
        satisfactionDialog.setNoSaveText("确定");
        satisfactionDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satisfactionDialog.dismiss();
            }
        });
        satisfactionDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satisfactionDialog.dismiss();
                confirmVideo();
            }
        });
        if (!satisfactionDialog.isShowing()) {
            satisfactionDialog.show();
        }

    }

    /**
     * Sends pendingShareId, orderId and the first render task's id to the confirm endpoint. With a
     * null or empty task list, renderDetailId stays null and the concatenation puts the text
     * "null" in the query. A response with code "0000" and desc "成功" swaps the alter panel for the
     * share/save panel and turns the header menu into the share entry. Any other response, or a
     * network error, shows a contact-support toast.
     */
    private void confirmVideo() {
        if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
            Toast.makeText(UserVideoDetailActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();

        } else {
            String renderDetailId = null;
            ArrayList<UserVideo.Result.UserVideoDTO.RenderTaskDtos> renderTaskDtos = userVideoDto.getRenderTaskDtos();
            if (renderTaskDtos != null && renderTaskDtos.size() > 0) {
                renderDetailId = renderTaskDtos.get(0).getId();
            }
            String confirm = AppConfig.confirmPath + AppConfig.pendingShareId + "&orderId=" + orderId + "&renderDetailId=" + renderDetailId;
            HttpManager.getInstance(UserVideoDetailActivity.this).get(confirm, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(UserVideoDetailActivity.this, "数据异常，请联系客服处理", Toast.LENGTH_SHORT).show();
                    Log.d(TAG5, "onError:接口校验失败 ");
                }

                @Override
                public void onResponse(Call call, String response) {
                    Log.d(TAG5, "confimVideo: content" + response);
                    ConfirmBean confirmBean = (ConfirmBean) JsonUtils.jsonToObject(response, ConfirmBean.class);
                    if (confirmBean != null) {
                        String code = confirmBean.getCode();
                        String desc = confirmBean.getDesc();
                        // Both the code and the description must match before the panels change. A
                        // null ConfirmBean changes nothing.
                        if (code.equals("0000") && desc.equals("成功")) {
                            alertLayout.setVisibility(View.GONE);
                            shareSaveLayout.setVisibility(View.VISIBLE);
                            titleHeader.setShareImage();
                            titleHeader.setMuenuEnable(true);
                            titleHeader.setMenuTextColor(Color.parseColor("#ff9144"));
                        } else {
                            Toast.makeText(UserVideoDetailActivity.this, "数据异常，请联系客服处理", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }
    }


    /**
     * Builds the schema.org ViewAction passed to AppIndexApi.start in onStart and to end in
     * onStop. A new but equal Action is built for each call.
     */
    public Action buildAppIndexAction() {
        Thing thing = new Thing.Builder().setName("UserVideoDetailActivity Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder("http://schema.org/ViewAction").setObject(thing).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    /**
     * Creates the share sheet once. It spans the full width with wrap-content height, sits at the
     * bottom, and closes on back but not on an outside touch. The activity receives its selection.
     */
    private void showShareDialog() {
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


    private void showCompressDialog() {
        // The compress dialog is created on first use and reused afterwards. DownloadSaveTask
        // calls loadVideo on it right after show.
        if (compressDialog == null) {
            compressDialog = new VideoCompressDialog(this);
        }
        compressDialog.show();
    }

    /**
     * Reads the width and height of the local file and targets 20% of each, rounded up to even
     * numbers. 1366 by 768 gives 273.2 and 153.6, truncated to 273 and 153, then raised to 274 and
     * 154. The output goes to videosDir with "3" added before .mp4, so 123.mp4 becomes 1233.mp4.
     */
    private void compressVideo(String fileName) {
        Log.d(TAG5, "showCompose下载的原视频地址= " + fileName);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(fileName);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        videoWidth = Integer.parseInt(width);
        videoHeight = Integer.parseInt(height);
        int requestVideoWidth = (int) (videoWidth * 0.2);
        int requestVideoHeight = (int) (videoHeight * 0.2);
        File file = new File(fileName);
        String name = file.getName();
        String substring = name.substring(0, name.indexOf(".mp4"));
        String destPathName = substring + "3.mp4";
        compressedPath = AppConfig.videosDir + destPathName;
        compressedFile = new File(compressedPath);
        // A compressed file left by an earlier run is not rebuilt: it is shared as a finished
        // compression would be.
        if (compressedFile.exists()) {
            Log.d(TAG5, "mCompress initEvent:mCurrPlayPth= " + compressedPath);
            // Calling onPostExecute on a fresh task skips doInBackground and AsyncTask scheduling.
            // It runs synchronously on the current UI thread with the success code.
            new VideoCompressTask().onPostExecute("0");
        } else {
            // 宽高取偶数
            if (requestVideoWidth % 2 != 0) {
                ++requestVideoWidth;
            }

            if (requestVideoHeight % 2 != 0) {
                ++requestVideoHeight;
            }
            if (AppConfig.isDebug) {
                Log.d(TAG5, "compressed w*H:" + requestVideoWidth + "*" + requestVideoHeight);
            }
            // The command is the videosizecmd string resource filled with the input path, width,
            // height and output path. VideoCompressTask splits it on spaces, so the paths must not
            // contain spaces.
            String cmdstr = String.format(getResources().getString(R.string.videosizecmd), fileName, requestVideoWidth, requestVideoHeight, compressedPath);
            if (!TextUtils.isEmpty(cmdstr)) {
                compressTask = new VideoCompressTask();
                compressTask.execute(cmdstr);
            }
        }
    }


    /**
     * Opens DownLoadingFileActivtiy with the video URL, the order id and the title under the extra
     * key "tilte", using a custom enter animation.
     */
    private void saveVideo() {
        Log.d(TAG5, "saveVideo: ");
        isSaving = false;
        if (!TextUtils.isEmpty(mp4Url)) {
            Log.d(TAG5, "saveVideo: 保存");
            Intent intent = new Intent(this, DownLoadingFileActivtiy.class);
            if (mp4Url.contains("https")) {
                String substring = mp4Url.substring(mp4Url.indexOf("s") + 1);
                Log.d(TAG5, "saveVideo: substring=" + substring);
                mp4Url = "https" + substring;
                Log.d(TAG5, "saveVideo: mp4url=" + mp4Url);
            }
            intent.putExtra("path", mp4Url);
            intent.putExtra("id", videoId);
            intent.putExtra("tilte", title);
            startActivity(intent);
            overridePendingTransition(R.anim.loadfile, 0);
        }
    }

    /**
     * Downloads mp4Url to videosDir/<title+id>.mp4 through NetworkUtils.FileDownloadTask, after
     * assigning shareVideoPath. On a result callback the file is announced to the media scanner
     * and the activity finishes. onFinish only clears shouldFinish, and errors are ignored.
     */
    private void downloadVideo() {
        if (!TextUtils.isEmpty(mp4Url)) {
            Log.d(TAG5, "download: mp4url=" + mp4Url);
            String fileVideoName = toFileName(title + videoId) + ".mp4";
            shareVideoPath = AppConfig.videosDir + fileVideoName;
            Log.d(TAG5, "download:download= " + shareVideoPath);
            fileDownloadTask = new NetworkUtils.FileDownloadTask(shareVideoPath, new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int currentBytes, int totalBytes) {
                    super.onProgress(currentBytes, totalBytes);
                }

                @Override
                public void onFinish() {
                    shouldFinish = false;
                }

                @Override
                public void onResult(int statusCode, String content) {
                    Intent sacnIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri localUri = Uri.fromFile(new File(shareVideoPath));
                    sacnIntent.setData(localUri);
                    sendBroadcast(sacnIntent);
                    UserVideoDetailActivity.this.finish();
                }

                @Override
                public void onError(int statusCode, String content, Throwable error) {

                }
            });
            fileDownloadTask.execute(mp4Url);
        }
    }

    /**
     * Same flow for the cover image, saved as filesDirPath/<title+id>.png. It needs videoDetail to
     * be non-null and does nothing when the cover URL is empty. It reuses the fileDownloadTask
     * field, which ends up holding whichever task started last.
     */
    private void downloadCover() {
        if (!TextUtils.isEmpty(videoDetail.getCover())) {
            //保存封面到filesDir中
            String fileImageName = toFileName(title + videoId) + ".png";
            shareCoverPath = AppConfig.filesDirPath + fileImageName;
            Log.d(TAG5, "download:downloadImage= " + shareCoverPath);
            fileDownloadTask = new NetworkUtils.FileDownloadTask(shareCoverPath, new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int currentBytes, int totalBytes) {
                    super.onProgress(currentBytes, totalBytes);
                }

                @Override
                public void onFinish() {
                    shouldFinish = false;
                }

                @Override
                public void onResult(int statusCode, String content) {
                    Intent sacnIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri localUri = Uri.fromFile(new File(shareCoverPath));
                    sacnIntent.setData(localUri);
                    sendBroadcast(sacnIntent);
                    UserVideoDetailActivity.this.finish();
                }

                @Override
                public void onError(int statusCode, String content, Throwable error) {

                }
            });
            fileDownloadTask.execute(videoDetail.getCover());
        }
    }

    /**
     * Fetches the order detail for userId and videoId, and returns without a request if either is
     * empty. The response controls which buttons are enabled, which panel is shown, the dubbing
     * and resource loading, the price and cover, and playback.
     */
    private void loadVideoDetail() {
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(userId)) {
            return;
        }

        String videoDetailUrl = AppConfig.userVideoDetailPath + userId + "&orderId=" + videoId;
        Log.d(TAG5, "GETUSERVIDEODETAILURL :" + videoDetailUrl);
        HttpManager.getInstance(this).get(videoDetailUrl, new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // onBefore can fire after the user has left the screen. The loading overlay is
                // shown only while the activity is neither destroyed nor finishing.
                if (!UserVideoDetailActivity.this.isDestroyed() && !UserVideoDetailActivity.this.isFinishing()) {
                    playerView.showLoading();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // On a network error the loading overlay is replaced by the player's retry view.
                playerView.hideLoading();
                playerView.showRetry();
            }

            @Override
            public void onResponse(Call call, String response) {
                UserVideoDetail videoDetail = JsonUtils.jsonToObject(response, UserVideoDetail.class);
                // Code "050004" shows the server's message, disables every action, hides the order
                // and author texts, and leaves the player on its retry view.
                if (videoDetail != null && "050004".equals(videoDetail.getCode())) {
                    Toast.makeText(UserVideoDetailActivity.this, videoDetail.getDesc(), Toast.LENGTH_SHORT).show();
                    satisfactionButton.setEnabled(false);
                    alertVideoButton.setEnabled(false);
                    shareButton.setEnabled(false);
                    saveButton.setEnabled(false);
                    playerView.hideLoading();
                    playerView.showRetry();
                    titleHeader.setMuenuEnable(false);
                    orderText.setVisibility(View.INVISIBLE);
                    authorText.setVisibility(View.INVISIBLE);
                } else {
                    if (videoDetail != null && "0000".equals(videoDetail.getCode())) {
                        // Code "0000" enables all actions again, which undoes an earlier "050004"
                        // state when the detail is reloaded.
                        satisfactionButton.setEnabled(true);
                        alertVideoButton.setEnabled(true);
                        saveButton.setEnabled(true);
                        shareButton.setEnabled(true);
                        titleHeader.setMuenuEnable(true);
                        titleHeader.setMenuTextColor(Color.parseColor("#ff9144"));

                    }
                    if (videoDetail != null) {
                        String code = videoDetail.getCode();
                        if ("0000".equals(code)) {
                            if (videoDetail.getResult() != null) {
                                // userVideoDto and the videoDetail field receive the same DTO
                                // here. Handlers use either name, and both stay null until the
                                // first successful response.
                                userVideoDto = videoDetail.getResult().getUserVideoDTO();
                                if (userVideoDto != null) {
                                    UserVideoDetailActivity.this.videoDetail = userVideoDto;
                                    // Example: a server price of "990" becomes 990 / 100f = 9.9.
                                    // The string must hold an integer for parseInt.
                                    price = Integer.parseInt(userVideoDto.getPrice()) / 100f;
                                    if (AppConfig.isDebug) {
                                        Log.d(TAG5, "price:" + price);
                                    }
                                    paymentId = userVideoDto.getPayment_id();
                                    orderId = userVideoDto.getId();
                                    Log.d(TAG5, "confimVideo onResponse: " + orderId);
                                    orderText.setText("订单号:" + userVideoDto.getId());
                                    //获取模板id
                                    templateId = userVideoDto.getTemplate_id();
                                    //获取模板是否可编辑
                                    templateCustomizeLevel = userVideoDto.getTemplateCustomizeLevel();
                                    // templateCustomizeLevel is assigned above before loadDubbing
                                    // is started below, because the dubbing response reads it to
                                    // decide whether to parse clips.
                                    Log.d(TAG5, "onResponse templateCustomizeLevel: " + templateCustomizeLevel);
                                    //获取dubbing描述信息
                                    loadDubbing(templateId);

                                    String retrytimeLeft = userVideoDto.getRetryTimeLeft();
                                    // The retry count arrives as a string and is parsed to an int.
                                    // checkVipStatus later compares it with 0.
                                    retryTimeLeft = Integer.parseInt(retrytimeLeft);
                                    renderTaskDtos = userVideoDto.getRenderTaskDtos();
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // The active-VIP branch and the other branch pick the panel
                                    // the same way. A null render task list shows share/save with
                                    // the share header; a non-null list shows the alter panel and
                                    // the confirm tip.
                                    if (AppConfig.pendingShareName != null && currentTimeMillis >= AppConfig.lastSyncTime && (currentTimeMillis <= AppConfig.lastUpdateTime)) {
                                        if (renderTaskDtos == null) {
                                            Log.d(TAG5, "onResponse: renderTaskDtos == null");
                                            alertLayout.setVisibility(View.GONE);
                                            shareSaveLayout.setVisibility(View.VISIBLE);
                                            titleHeader.setShareImage();
                                            titleHeader.setMuenuEnable(true);
                                            titleHeader.setMenuTextColor(Color.parseColor("#ff9144"));
                                        } else {
                                            Log.d(TAG5, "onResponse: 确认满意");
                                            alertLayout.setVisibility(View.VISIBLE);
                                            shareSaveLayout.setVisibility(View.GONE);
                                            titleHeader.setMenuText("");
                                            titleHeader.setMuenuEnable(false);
                                            tipText.setText("点击确认满意后可进行分享和保存呦，点击我要修改后可进行作品修改");
                                        }
                                    } else {
                                        if (renderTaskDtos == null) {
                                            alertLayout.setVisibility(View.GONE);
                                            shareSaveLayout.setVisibility(View.VISIBLE);
                                            titleHeader.setShareImage();
                                            titleHeader.setMuenuEnable(true);
                                            titleHeader.setMenuTextColor(Color.parseColor("#ff9144"));
                                        } else {
                                            alertLayout.setVisibility(View.VISIBLE);
                                            shareSaveLayout.setVisibility(View.GONE);
                                            titleHeader.setMenuText("");
                                            titleHeader.setMuenuEnable(false);
                                            tipText.setText("点击确认满意后可进行分享和保存呦，点击我要修改后可进行作品修改");
                                        }
                                    }

                                    resourceUrl = userVideoDto.getResource();
                                    Log.d(TAG5, "onClick:resource= " + resourceUrl);
                                    String targetPath = AppConfig.cacheDir;
                                    // ResourceUnzipTask is started with resourceUrl and cacheDir.
                                    // The archive at cacheDir plus its file name is also unzipped
                                    // right here on the UI thread, and an unzip error is only
                                    // logged.
                                    new ResourceUnzipTask(resourceUrl, targetPath, UserVideoDetailActivity.this).execute();
                                    String resourcename = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1, resourceUrl.lastIndexOf("."));
                                    Log.d(TAG5, "onClick:director= " + resourcename);
                                    String dirPath = AppConfig.cacheDir + resourcename;
                                    String zipName = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1);
                                    String zipPath = AppConfig.cacheDir + zipName;
                                    try {
                                        ZipUtils.unzip(zipPath, dirPath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    int is_vip_template = userVideoDto.getIs_vip_template();
                                    titleText.setText(userVideoDto.getName());
                                    title = userVideoDto.getTitle();
                                    // A zero price shows the free label, otherwise the value with
                                    // the 元 suffix, such as "9.9元". A VIP template replaces either
                                    // with the VIP-only label in orange.
                                    if (price == 0.0f) {
                                        priceText.setText("免费");
                                    } else {
                                        priceText.setText(price + "元");
                                    }
                                    if (is_vip_template == 1) {
                                        priceText.setText("VIP专享");
                                        priceText.setTextColor(Color.parseColor("#ff9d00"));
                                    }
                                    // The cover is cached under the order id and downloaded only
                                    // when that file is missing.
                                    coverPath = AppConfig.filesDirPath + toFileName(UserVideoDetailActivity.this.videoDetail.getId()) + ".png";
                                    if (!new File(coverPath).exists()) {
                                        AsyncTasks.ImageDownloadTask task = new AsyncTasks.ImageDownloadTask(coverPath);
                                        task.execute(UserVideoDetailActivity.this.videoDetail.getCover());
                                    }
                                    // mp4Url is already set on reloads from onDismiss2. Playback
                                    // then follows allowMobilePlay without parsing the URL again
                                    // or asking about mobile data.
                                    if (!TextUtils.isEmpty(mp4Url)) {
                                        if (allowMobilePlay) {
                                            playerView.hideRetry();
                                            playerView.startPlayback();
                                        } else {
                                            playerView.hideLoading();
                                            playerView.showRetry();
                                        }
                                    } else {
                                        try {
                                            // The url field is a JSON object whose key "1" holds
                                            // the playable URL, as in {"1":".../a.mp4"}. A parse
                                            // failure is swallowed, and mp4Url stays null.
                                            JSONObject videoUrlObject = new JSONObject(userVideoDto.getUrl());
                                            mp4Url = videoUrlObject.getString("1");
                                        } catch (Exception e) {
                                        }

                                        // On Wi-Fi the video plays at once. On other networks the
                                        // first response asks the user. The first button allows
                                        // mobile playback and starts it; the second only loads the
                                        // URL and leaves the retry view. Later reloads reuse
                                        // allowMobilePlay.
                                        if (AppUtils.isWifi(UserVideoDetailActivity.this) && AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
                                            playerView.hideRetry();
                                            playerView.setVideoPlayUrl(mp4Url);
                                            playerView.startPlayback();
                                        } else {
                                            if (!hasShownMobileTip) {
                                                hasShownMobileTip = true;
                                                final CustomDialog mobileDialog = new CustomDialog(UserVideoDetailActivity.this);
                                                mobileDialog.setTitle("当前是非WiFi网络，是否继续播放");
                                                mobileDialog.setSaveText("是");
                                                mobileDialog.setNoSaveText("否");
                                                // The dialog ignores back and outside touches, so
                                                // one of the two buttons must be pressed, and that
                                                // press sets allowMobilePlay.
                                                mobileDialog.setCanceledOnTouchOutside(false);
                                                mobileDialog.setCancelable(false);
                                                mobileDialog.setSaveListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        allowMobilePlay = true;
                                                        playerView.hideLoading();
                                                        playerView.showRetry();
                                                        playerView.setVideoPlayUrl(mp4Url);
                                                        playerView.startPlayback();
                                                        mobileDialog.dismiss();
                                                    }
                                                });
                                                mobileDialog.setNoSaveListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        allowMobilePlay = false;
                                                        mobileDialog.dismiss();
                                                        playerView.setVideoPlayUrl(mp4Url);
                                                        playerView.hideLoading();
                                                        playerView.showRetry();
                                                    }
                                                });
                                                mobileDialog.show();
                                            } else {
                                                if (allowMobilePlay) {
                                                    playerView.hideRetry();
                                                    playerView.setVideoPlayUrl(mp4Url);
                                                    playerView.startPlayback();
                                                } else {
                                                    playerView.hideLoading();
                                                    playerView.showRetry();
                                                    playerView.setVideoPlayUrl(mp4Url);

                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Opens the share sheet once the detail has loaded, after pausing the player. Without a
     * network it only shows a toast.
     */
    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
            Toast.makeText(UserVideoDetailActivity.this, "网络异常，请检查网络~", Toast.LENGTH_SHORT).show();
        } else {
            if (videoDetail != null) {
                if (playerView.isPlaying()) {
                    playerView.pauseOnCall();
                }
                showShareDialog();
            }
        }
    }

    /**
     * Maps the share sheet index to a target: 1 QQ friend, 2 QQ Zone, 3 WeChat chat, 4 WeChat
     * timeline. Any other index only pauses the player.
     */
    @Override
    public void onIndexSelected(int index) {
        if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
            Toast.makeText(this, "网络有问题", Toast.LENGTH_SHORT).show();
        } else {
            if (playerView.isPlaying()) {
                playerView.pauseOnCall();
            }
            switch (index) {
                case 1:
                    shareToQQFriend();
                    break;
                case 2:
                    shareToQQZone();
                    break;
                case 3:
                    shareToWeChat(true);
                    break;
                case 4:
                    shareToWeChat(false);
                    break;
            }
        }
    }

    /**
     * Shares a web link to the share page, not the video file. The target URL concatenates mp4Url,
     * name, tags, update time, price, authorName and cover without encoding. The image falls back
     * from the local cover to filesDirPath/default.png and then to the remote cover URL. The
     * progress dialog shown afterwards stays until an IUiListener callback or onResume hides it.
     */
    private void shareToQQFriend() {
        if (videoDetail != null) {
            if (!AppUtils.isQqInstalled(UserVideoDetailActivity.this)) {
                Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
            } else {
                File file = new File(coverPath);
                videoDetail.getUrl().lastIndexOf("\"");
                String name = videoDetail.getName();
                String tags = videoDetail.getTags();
                String updateTime = videoDetail.getUpdate_time();
                String price = videoDetail.getPrice();
                String target = AppConfig.videoSharePath + "videoUrl=" + mp4Url + "&videoName=" + name + "&videoTag=" + tags + "&videoDesc=&" + "playTime=" + updateTime + "&cost=" + price + "&pageType=work&videoAuthor=" + authorName + "&posterUrl=" + videoDetail.getCover();
                if (AppConfig.isDebug) {
                    Log.d(TAG5, "shareToQQFriend target:" + target);
                }


                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", videoDetail.getName());
                bundle.putString("summary", "");
                bundle.putString("targetUrl", target);
                if (file.exists()) {
                    bundle.putString("imageUrl", coverPath);
                } else {
                    if (AppConfig.isDebug) {
                        Log.d(TAG5, "file not exis");
                    }
                    String defaultCover = AppConfig.filesDirPath + "default.png";
                    if (new File(defaultCover).exists()) {
                        bundle.putString("imageUrl", defaultCover);
                    } else {
                        bundle.putString("imageUrl", videoDetail.getCover());

                    }

                }
                tencent.shareToQQ(UserVideoDetailActivity.this, bundle, UserVideoDetailActivity.this);
                showCompressProgress();
            }
        }

    }

    /**
     * Builds the same link as the QQ friend share, but the image goes in as a one-element list
     * under imageUrl. The progress dialog is hidden right after the call instead of being shown.
     */
    private void shareToQQZone() {
        if (videoDetail != null) {
            if (!AppUtils.isQqInstalled(UserVideoDetailActivity.this)) {
                Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();

            } else {
                File file = new File(coverPath);
                if (AppConfig.isDebug) {
                    Log.d(TAG5, "mCoverPath :" + coverPath);
                }
                String name = videoDetail.getName();
                String tags = videoDetail.getTags();
                videoDetail.getDescription();
                String updateTime = videoDetail.getUpdate_time();
                String price = videoDetail.getPrice();
                String target = AppConfig.videoSharePath + "videoUrl=" + mp4Url + "&videoName=" + name + "&videoTag=" + tags + "&videoDesc=&" + "playTime=" + updateTime + "&cost=" + price + "&pageType=work&videoAuthor=" + authorName + "&posterUrl=" + videoDetail.getCover();
                if (AppConfig.isDebug) {
                    Log.d(TAG5, "shareToQQZone sharetartUrl:" + target);
                }
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", videoDetail.getName());
                params.putString("summary", "");
                params.putString("targetUrl", target);
                ArrayList<String> imgUrlList = new ArrayList<>();
                if (file.exists()) {
                    imgUrlList.add(coverPath);
                } else {
                    String defaultCover = AppConfig.filesDirPath + "default.png";
                    if (new File(defaultCover).exists()) {
                        imgUrlList.add(defaultCover);
                    } else {
                        imgUrlList.add(videoDetail.getCover());

                    }

                }
                params.putStringArrayList("imageUrl", imgUrlList);
                tencent.shareToQzone(UserVideoDetailActivity.this, params, UserVideoDetailActivity.this);
                hideProgress();
            }
        }
    }

    /**
     * Sends the share-page link as a WeChat webpage message; toSession picks chat or timeline.
     * readText fetches the cover over the network for a 100 by 100 thumbnail and falls back to the
     * launcher icon when the fetch or decode fails. Exceptions in building or sending are only
     * logged.
     */
    private void shareToWeChat(final boolean toSession) {
        if (videoDetail != null) {
            boolean isInstalled = wxApi.isWXAppInstalled();
            if (!isInstalled) {
                Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                AsyncTasks.ProgressTask task = new AsyncTasks.ProgressTask(new TaskCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public String readText(String fileName) {
                        Log.d(TAG5, "doOnBack: mDetail.getName()= " + videoDetail.getName());
                        String shareUrl = AppConfig.videoSharePath + "videoUrl=" + mp4Url + "&videoName=" + videoDetail.getName() + "&videoTag=" + videoDetail.getTags() + "&videoDesc=&" + "playTime=" + videoDetail.getUpdate_time() + "&cost=" + videoDetail.getPrice() + "&pageType=work&videoAuthor=" + authorName + "&posterUrl=" + videoDetail.getCover();
                        if (AppConfig.isDebug) {
                            Log.d(TAG5, "target:" + shareUrl);
                        }
                        try {
                            AppConfig.isWxLogin = false;

                            WXWebpageObject webPageObject = new WXWebpageObject();
                            webPageObject.webpageUrl = shareUrl;
                            final WXMediaMessage wxMediaMessage = new WXMediaMessage(webPageObject);

                            wxMediaMessage.title = videoDetail.getName();
                            wxMediaMessage.description = "";

                            Bitmap thumbResource = null;

                            try {

                                URL netPicUrl = new URL(videoDetail.getCover());

                                InputStream picStream = netPicUrl.openStream();
                                Bitmap netPic = BitmapFactory.decodeStream(picStream);
                                picStream.close();

                                thumbResource = netPic;

                            } catch (Exception e) {

                            }

                            if (thumbResource == null) {

                                thumbResource = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                            }

                            final Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbResource, 100, 100, true);

                            thumbResource.recycle();
                            wxMediaMessage.thumbData = BitmapUtil.bitmapToBytes(thumbBmp, true);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The current time in milliseconds is the request's transaction id,
                            // which differs between successive shares.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = wxMediaMessage;
                            req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

                            wxApi.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (AppConfig.isDebug) {
                                Log.d(TAG5, "weixin error :" + e.getMessage());
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onFinish() {
                        // The progress dialog opened after sending stays until onResume hides it
                        // when the user returns from WeChat.
                        showCompressProgress();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
                task.execute("1");

            }

        }


    }


    @Override
    public void onShow() {
        // The share sheet is closed whenever this callback fires, through the same helper that
        // onResume uses.
        dismissShareDialog();
    }

    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onComplete(Object o) {
        // QQ share results arrive through onActivityResult. Success, error and cancel all just end
        // the progress dialog.
        hideProgress();
    }

    @Override
    public void onError(UiError uiError) {
        hideProgress();
    }

    @Override
    public void onCancel() {
        hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the Tencent SDK so the outcome of a QQ share reaches this
        // activity's IUiListener methods.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    //压缩进度
    private void showCompressProgress() {
        // The dialog is created once and shared with showDownloadProgress. Dismissing it cancels a
        // running DownloadSaveTask and clears saveTask.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (saveTask != null) {
                        saveTask.cancel(true);
                        saveTask = null;
                    }
                }
            });
        }
        progressDialog.show();
        progressDialog.startAnimation();
    }


    ///有下载文件进度与压缩进度，所以有了这两个方法区分
    private void showDownloadProgress() {
        // The dialog is built only once, so showCompressing is applied only when this method is
        // the first to create it. Later calls reuse the dialog in whatever mode it already has.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
            progressDialog.showCompressing();
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (saveTask != null) {
                        saveTask.cancel(true);
                        saveTask = null;
                    }
                }
            });
        }
        progressDialog.show();
        progressDialog.startAnimation();
    }

    private void hideProgress() {
        // Stops the animation and dismisses only when the dialog exists and is showing, so callers
        // can call this unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.stopAnimation();
            progressDialog.dismiss();
        }
    }


    /**
     * Loads recommended templates for pendingShareId. Any non-null list, including an empty one,
     * replaces the grid contents. A network error empties the grid, and a null result leaves it
     * unchanged.
     */
    private void loadRecommendData() { //获取推荐列表
        String recommendUrl = AppConfig.recommendPath + AppConfig.pendingShareId;
        if (AppConfig.isDebug) {
            Log.d(TAG5, "getRecommdData RecommadUrl:=" + recommendUrl);
        }
        HttpManager.getInstance(this).get(recommendUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                recommendTemplates.clear();
                recommendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(TAG5, "getRecommdData onSuccess:=" + response);
                TemplateData ntd = JsonUtils.jsonToObject(response, TemplateData.class);
                if (ntd != null) {
                    TemplateData.ResultBean result = ntd.getResult();
                    if (result != null) {
                        List<TemplateData.ResultBean.TemplateDTOsBean> dtos = result.getTemplateDTOs();
                        Log.d(TAG5, "dtos:dsf" + (dtos != null ? dtos.size() : 0));
                        if (dtos != null && dtos.size() >= 0) {
                            recommendTemplates.clear();
                            recommendTemplates.addAll(dtos);
                            recommendAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });


    }

    /**
     * Reloads the order detail and the recommendations. On this reload mp4Url is already set, so
     * loadVideoDetail resumes playback instead of parsing the URL again.
     */
    @Override
    public void onDismiss2() {
        //推荐列表与个人视频列表更新
        loadVideoDetail();
        loadRecommendData();
    }

    /**
     * Runs the scaling command off the UI thread. Back on the UI thread it checks the output size
     * and continues into the WeChat file share.
     */
    class VideoCompressTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
                Toast.makeText(UserVideoDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
            }
            if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
                Toast.makeText(UserVideoDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            int ret = -1;
            try {
                String cmdstr = strings[0];
                Log.d(TAG5, "cmdstr:" + cmdstr);
                // The command is split on single spaces into an argv array and passed with its
                // length. A return value of 0 marks success and triggers cleanUp.
                String[] argv = cmdstr.split(" ");
                Log.d(TAG5, "mCompress onPostExecute:正在压缩 ");
                ret = videoScaleUtil.videoScale(argv.length, argv);
                if (ret == 0) {
                    videoScaleUtil.cleanUp();
                }
                Log.d(TAG5, "ret:" + ret);
            } catch (Exception e) {
                // On an exception the partial output is deleted. Otherwise a later compressVideo
                // would find the file and skip compression.
                File file = new File(compressedPath);
                if (file.exists()) {
                    if (AppConfig.isDebug) {
                        Log.d(TAG5, compressedPath + " existes");
                    }
                    file.delete();
                }

            }
            // The result code travels as text, and onPostExecute treats only "0" as success.
            return ret + "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG5, "mCompress onPostExecute:压缩成功 ");
            Toast.makeText(UserVideoDetailActivity.this, "压缩成功", Toast.LENGTH_SHORT).show();
            shareButton.setEnabled(true);
            File compressFile = null;
            if ("0".equals(s)) {
                compressFile = new File(compressedPath);
                compressedSizeText = FileSizeFormatter.format(compressFile.length());
                Log.d(TAG5, "onPostExecute: mvideosize=" + compressedSizeText);
            }
            hideProgress();
            // A non-zero result ends here after hiding progress and clearing compressTask, without
            // sharing.
            if (compressFile == null) {
                compressTask = null;
                return;
            }
            Log.d(TAG5, "onPostExecute: mvideosize.substring=" + compressedSizeText.substring(0, compressedSizeText.length() - 1));
            Log.d(TAG5, "onPostExecute:filepath= " + compressFile.getAbsolutePath());
            Log.d(TAG5, "onPostExecute: file.lenth=" + compressFile.length());
            // Under 1048576 bytes the compressed file is shared directly or through the step
            // dialog with isCompress true. At or above that size a too-large toast is shown.
            if (compressFile.length() < 1048576L) {
                if (AppConfig.skipShareStepDialog == true) {
                    shareVideo(false);
                } else {
                    showShareStepDialog(true);
                }
            } else {
                Toast.makeText(UserVideoDetailActivity.this, "视频过大，无法一键转发", Toast.LENGTH_SHORT).show();
            }

            compressTask = null;

        }
    }


    /**
     * Downloads a URL to targetPath while the progress dialog is shown, then opens
     * VideoCompressDialog on the file. An existing target counts as already downloaded.
     */
    class DownloadSaveTask extends AsyncTask<String, Void, Boolean> {
        private String targetPath;

        public DownloadSaveTask(String path) {
            targetPath = path;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCompressProgress();
        }


        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = true;
            String sourcePath = strings[0];
            File targetFile = new File(targetPath);
            if (targetFile.exists()) {
                return result;  // 已存在，说明之前下载完成过
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(sourcePath);
                URLConnection connection = url.openConnection();
                connection.setAllowUserInteraction(true);
                is = connection.getInputStream();
                fos = new FileOutputStream(targetFile);
                int length = -1;
                // The stream is copied in 256-byte chunks until read returns -1. The streams are
                // closed in finally on both success and failure.
                byte[] buffer = new byte[256];
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            } catch (Exception e) {
                if (AppConfig.isDebug) {
                    Log.d(TAG5, "CompressSaveTask LoadTask e:" + e.getMessage());
                }
                // A failed download deletes the partial file, so the existence check at the top
                // does not treat it as complete next time.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                result = false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            // Success opens the compress dialog and hands it the local path. Failure shows a
            // compress-save-failed toast. Progress and saveTask are cleared in both cases.
            if (s) {
                Log.d(TAG5, "mCompress onPostExecute: 下载成功");
                ///压缩设置实现
                showCompressDialog();
                compressDialog.loadVideo(targetPath);
            } else {
                Toast.makeText(UserVideoDetailActivity.this, "压缩保存失败", Toast.LENGTH_SHORT).show();
            }
            hideProgress();
            saveTask = null;
        }


    }


    /**
     * Performs the same download as DownloadSaveTask, except that sourcePath is the local
     * destination and the execute argument is the remote URL. On success it calls compressVideo,
     * and the download progress dialog stays up until VideoCompressTask hides it.
     */
    class CompressDownloadTask extends AsyncTask<String, Void, Boolean> {
        private String sourcePath;

        public CompressDownloadTask(String path) {
            this.sourcePath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadProgress();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = true;
            String targetPath = strings[0];
            File file = new File(sourcePath);
            if (file.exists()) {
                return result;  // 已存在，说明之前下载完成过
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(targetPath);
                URLConnection connection = url.openConnection();
                connection.setAllowUserInteraction(true);
                is = connection.getInputStream();
                fos = new FileOutputStream(file);
                int length = -1;
                byte[] buffer = new byte[256];
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            } catch (Exception e) {
                if (AppConfig.isDebug) {
                    Log.d(TAG5, "CompressSaveTask LoadTask e:" + e.getMessage());
                }
                // Deleting the partial file keeps the existence check above from treating it as a
                // finished download on the next attempt.
                if (file.exists()) {
                    file.delete();
                }
                result = false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            if (s) {
                Log.d(TAG5, "mCompress onPostExecute: 下载成功");
                compressVideo(sourcePath);
            } else {
                // On failure the share sheet and progress dialog are closed before the toast, so
                // nothing is left waiting for a compression that will not start.
                dismissShareDialog();
                hideProgress();
                Toast.makeText(UserVideoDetailActivity.this, "压缩保存失败", Toast.LENGTH_SHORT).show();

            }

            compressDownloadTask = null;

        }
    }
}
