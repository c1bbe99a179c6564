package com.iflytek.mea.vbgvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.mea.vbgvideo.bean.DraftBoxItem;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;
import com.iflytek.mea.vbgvideo.bean.TemplateTextBean;
import com.iflytek.mea.vbgvideo.bean.TextYellow;
import com.iflytek.mea.vbgvideo.bean.TxtKamyellowBean;
import com.iflytek.mea.vbgvideo.bean.UpLoad;
import com.iflytek.mea.vbgvideo.bean.UpLoadSuccess;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.bean.VipBean;
import com.iflytek.mea.vbgvideo.view.DubbingView;
import com.iflytek.mea.vbgvideo.view.NoScrollGridView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResultListener;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AsyncTasks;
import unnamed.CancelableProgressListener;
import unnamed.ComposeProgressDialog;
import unnamed.CustomDialog;
import unnamed.DraftBoxDao;
import unnamed.DubbingComposeAdapter;
import unnamed.FileUtils;
import unnamed.FirstStartPopup;
import unnamed.HttpManager;
import unnamed.JsonUtils;
import unnamed.PayCheckDialog;
import unnamed.PopHintListener;
import unnamed.ScreenMetrics;
import unnamed.SessionUtils;
import unnamed.StatusBarUtil;
import unnamed.TaskCallback;
import unnamed.TimeUtils;
import unnamed.ValueListener;
import unnamed.LoadingDialog2;

/**
 * The activity is its own listener for the adapter, the pay dialog and the first-run popup:
 * onProgress receives the chosen payment position, onEnabledChanged the VIP switch state,
 * onPopHint the view to anchor the hint on, and onValueChanged an image URL and ratio to enlarge.
 */
public class ViedoMakeActivity extends VBGBaseActivity implements CancelableProgressListener ,PopHintListener,ValueListener {
    private static final String TAG7 =ViedoMakeActivity.class.getSimpleName();
    private NoScrollGridView gridView;
    private TextView composeButton;
    private IWXAPI wxApi;
    private DubbingComposeAdapter adapter;
    //模板下载地址前缀
    private String baseUrl ;
    /**
     * Price string from the submit or redo reply; it is parsed with Float.parseFloat into payPrice
     * and again with Double.parseDouble before a balance payment, so it has to hold a plain number
     * such as "12.50".
     */
    private String price;
    /**
     * saveDialog is reused by showExitDialog for both the draft prompt and the partial-compose
     * prompt, with its texts and listeners replaced on each call; rechargeDialog is built once by
     * showRechargeDialog and reconfigured on each call.
     */
    private CustomDialog saveDialog,rechargeDialog;
    private String coverPath;
    /**
     * One progress dialog serves both compose and redo: it is created by whichever of
     * showComposeProgress or showRedoProgress runs first, and only that creator's cancel and
     * dismiss listeners are installed on it.
     */
    private ComposeProgressDialog progressDialog;
    /**
     * Task references are set when a compose starts and set back to null by the progress dialog's
     * listeners, which use them to cancel a running task.
     */
    private ComposeUploadTask composeTask;
    private RedoComposeTask redoTask;
    /**
     * Dubbing JSON submitted with the zip: it comes from the "dubbing" extra on redo, from an edit
     * screen's "dubbtext" result, or is rebuilt by the compose tasks when the anchor changed;
     * whenever it is non-null it is written to dubbing.txt and zipped.
     */
    private String newDubbingJson;//重拍的配音资源
    private Handler handler = new Handler();
    private TitleHeaderView titleHeader;
    private RelativeLayout scaleLayout;
    private ImageView scaleImage;
    private DubbingView dubbingView;
    private ScrollView scrollView;
    private LoadingDialog2 loadingDialog;
    private String editText;//
    /**
     * 1-based position of the dubbed material, kept as text; loadTemplateDubbing sets it and
     * onActivityResult turns it into a list index by subtracting one.
     */
    private String dubIndex;//0 1 2 3 4 5
    /**
     * dubbingJson is the template's default dubbing, and defaultAnchor is the anchor of its first
     * clip; comparing defaultAnchor with dubbingView.getAnrhorId() is how every submit, save and
     * payment detects that the user picked another voice.
     */
    private String dubbingJson, dubbingPath, newAnchor;
    private String defaultAnchor;
    private PayCheckDialog payDialog;//支付页面
    /**
     * Sent by startPayment as openVip "1" when true and "2" when false; onEnabledChanged is the
     * only place that sets it.
     */
    private boolean openVip=false;//开通VIP
    private ActivityResultListener listAdapterRef;
    private int clickPos=-1;//修改文本的位置
    private String totalPrice,vipDiscount,originPrice;
    private FirstStartPopup popHint;
    private boolean isFirst;
    private MoneyCountReceiver moneyCountReceiver;
    private IntentFilter weiXinFilter;
    private WeiXinPayReceiver weiXinPayReceiver;
    /**
     * Files that go into tmp.zip: buildUploadJson clears the list and adds compressed image
     * copies, then the compose tasks append upload.txt and, when there is dubbing, dubbing.txt;
     * every entry is deleted after the upload request, or earlier when zipping fails or the task
     * is cancelled.
     */
    private ArrayList<File> tmpFiles = new ArrayList<>();
    private int customizeLevel; // 定制等级 0 系统分配 1：硬配音
    /**
     * The same list instance is handed to the adapter in initViews, so every refill uses clear()
     * and addAll() instead of assigning a new list, and notifyDataSetChanged then shows the
     * change.
     */
    private ArrayList<MetaData.Material> materials = new ArrayList<>();
    private Intent intent;//所有页面传递的参数
    /**
     * filePath names the template metadata file that the read tasks parse and that is deleted on
     * back or after payment; redoFilePath is the copy of the "metadata" extra written in
     * loadIntentData; paymentId comes from a WeChat order and is sent back by checkWeiXinPay.
     */
    private String filePath,mCover,templateId,newMaterials,title1,name,preview,metadataJson,uservideoname,uploadSubPath,uploadJsonText,priceAfterVip,totalPriceAfterVip,paymentId,redoFilePath,orderId;
    private String redoName;
    private String maxValue,minValue;

    /**
     * Value of the "from" extra: 1 loads a draft-box entry (draftBoxId, saved rows and cached
     * images) that saveDraft later updates, 0 starts a new entry that saveDraft inserts, and -1
     * means the extra was absent.
     */
    private  int fromType= -1 ;//来源页面
    /**
     * Stays -1 unless fromType is 1; -1 makes image cache names use the metadata name instead of
     * templateId plus draft id, and makes deleteDraft skip the database rows.
     */
    private long draftBoxId = -1;//草稿箱id
    /**
     * resource_url returned by the submit or redo reply; startPayment sends it as the "resource"
     * parameter.
     */
    private String resourceUrl;//合成上传

    private String templateDubbing;
    /**
     * Numeric price shown in the pay dialog; the upload reply resets it to 0 and leaves it at 0
     * when the reply has no price.
     */
    private double payPrice;
    private boolean isTemplateFree;
    /**
     * Set true just before the progress dialog is dismissed after a successful submit, so the
     * dismiss listener drops the task reference instead of cancelling it; reset on resume and at
     * the start of each task.
     */
    private boolean composeFinished = false;
    /**
     * True means no payment dialog is needed: a request's onBefore sets it true, a reply carrying
     * a result sets it false, and a parsed price of 0 sets it back to true, after which
     * onPaySuccess runs directly.
     */
    private boolean showPrice = true;
    /**
     * 1 marks redoing an existing work: it selects RedoComposeTask and ReadUploadMetaTask, makes
     * loadIntentData read the saved upload.txt, and makes back press leave without the draft
     * prompt. It is reloaded on restart and replaced by the "flag" extra of a returned edit
     * result.
     */
    private int flag=-1;//作品重做
    private String dubbingFilePath,dubbingText;
    private int isVipTemplateFlag;
    /**
     * "is_vip_template" extra; only the upload reply handler checks it.
     */
    private int isVipTemplate;
    int totalClick;//选择支付方式点击数

    private int resolutionIndex;

    /**
     * initViews has to run before loadIntentData, which writes into titleHeader, dubbingView and
     * the adapter; the balance and anchor receivers registered here stay registered until
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.iflytek.qxul.vbgvideo.R.layout.activity_videomake);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(ViedoMakeActivity.this, com.iflytek.qxul.vbgvideo.R.color.white);//改变状态栏颜色
            StatusBarUtil.getStatusBarType(ViedoMakeActivity.this);
        }
        AppUtils.requestPermission(this, 0);

        Log.d(TAG7, "onCreate");

        // The WeChat handle is created and registered with the app id once; startPayment later
        // uses it to check that the client is installed and to send the pay request.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "WX_APP_ID_PLACEHOLDER", false);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        initViews();
        loadIntentData();
        loadVipData();//初始化vip数据
        moneyCountReceiver= new MoneyCountReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.iflytek.mea.video.ACTION_MONEYCOUNT_SUCESS");
        registerReceiver(moneyCountReceiver,filter);
        // Scrolls the page back to the top whenever the click-anchor broadcast arrives.
        anchorReceiver = new ClickAnchorReceiver();
        IntentFilter filter1= new IntentFilter();
        filter1.addAction("com.iflytek.mea.video.ACTION_CLICK_ANCHOR");
        registerReceiver(anchorReceiver,filter1);
    }

    /**
     * A new WeiXinPayReceiver is registered on every start and unregistered in onStop, so WeChat
     * pay results are only handled between those two calls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG7, "WeiXinPayCheck onstart");
        weiXinPayReceiver = new WeiXinPayReceiver();

        weiXinFilter = new IntentFilter();
        weiXinFilter.addAction("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK");
        registerReceiver(weiXinPayReceiver, weiXinFilter);
    }

    /**
     * Each restart reloads flag from the launching intent, discarding the value a returned result
     * may have set.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        flag = intent.getIntExtra("flag", -1);
        Log.d(TAG7, "onRestart: ");
    }

    /**
     * Clears the finished mark so a later dismissal of the progress dialog counts as a cancel
     * until a new submit succeeds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG7, "onResume: ");
        composeFinished = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG7, "WeiXinPayCheck onPause: ");
    }

    /**
     * Pairs with the registration in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG7, "WeiXinPayCheck onStop: ");
        if (weiXinPayReceiver!=null )unregisterReceiver(weiXinPayReceiver);

    }

    /**
     * Pairs with the two registrations in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG7, "WeiXinPayCheck onDestroy: ");
        if (moneyCountReceiver!=null)unregisterReceiver(moneyCountReceiver);
        if (anchorReceiver != null) unregisterReceiver(anchorReceiver);
    }

    /**
     * Binds views and builds the adapter over the shared materials list; the first-run flag in the
     * "share" preferences is written false at once, so the hint listener is attached only on the
     * very first launch of this screen.
     */
    private void initViews(){
        titleHeader = (TitleHeaderView) findViewById(com.iflytek.qxul.vbgvideo.R.id.title_layout);
        titleHeader.setMenuText("");
        titleHeader.setTitle(getResources().getString(com.iflytek.qxul.vbgvideo.R.string.videomake));
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        //设置滑动
        scrollView = (ScrollView) findViewById(com.yalantis.ucrop.R.id.scrollView);
        scrollView.fullScroll(View.FOCUS_UP);
        scaleLayout = (RelativeLayout) findViewById(com.iflytek.qxul.vbgvideo.R.id.scale_layout);
        scaleImage = (ImageView) findViewById(com.iflytek.qxul.vbgvideo.R.id.scale_img);
        gridView = (NoScrollGridView) findViewById(com.iflytek.qxul.vbgvideo.R.id.vm_listview);
        gridView.setFocusable(false);
        composeButton = (TextView) findViewById(com.iflytek.qxul.vbgvideo.R.id.compose_tv);
        dubbingView = (DubbingView) findViewById(com.iflytek.qxul.vbgvideo.R.id.dubbingview);
        // The adapter gets the materials and the grid; setDubbingParam links it to dubbingView,
        // and listAdapterRef lets onActivityResult forward picker results to it.
        adapter = new DubbingComposeAdapter(this, 1, materials,gridView);
        adapter.setDubbingParam(dubbingView);
        listAdapterRef = adapter;
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        isFirst = sharedPreferences.getBoolean("isFirst", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isFirst) {
            editor.putBoolean("isFirst", false);
            editor.commit();
            adapter.setHintListener(this);
        }
        gridView.setAdapter(adapter);
        adapter.setImageClickListener(this);
        //合成
        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends an open dubbing edit before the materials are counted and a compose starts.
                if (dubbingView.isEditing()) {
                    dubbingView.stopEdit();
                }
                onComposeClick();
            }
        });
        // Tapping the enlarged-image overlay clears its bitmap and hides it; onBackPressed does
        // the same when the overlay is showing.
        scaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleImage.setImageBitmap(null);
                scaleLayout.setVisibility(View.GONE);
            }
        });

    }
    /**
     *  从网络获取配音的json格式：配音内容、配音资源
     * 旧模板
     */
    private ArrayList<String> dubbingClipSources = new ArrayList<String>();
    /**
     * Material sources in the order of the "metadata" extra; ReadUploadMetaTask uses a position in
     * this list as the position in materialList, so both must come from metadata with the same
     * material order.
     */
    private  List<String> mList;
    /**
     * Fetches the template detail for id; the reply yields the dubbing clip sources, a layout
     * index from the metadata resolution, and the positions of dubbed materials. Only the
     * draft-box path (fromType 1) applies these to the adapter and dubbingView; the other paths
     * configure them from extras in loadIntentData.
     */
    private void loadTemplateDubbing(String id){
        Log.d(TAG7, "loadtemplateDubbing: ");
        // An empty id sends no request, so materialIndexes and templateDubbing stay unset.
        if (TextUtils.isEmpty(id)) {
            Log.d(TAG7, "loadDubbing: mId is null");
        } else {
            String resource_url = AppConfig.templateDetailPath + id;
            HttpManager.getInstance(this).get(resource_url, new StringCallback() {
                @Override
                public void onResponse(Call call, String json) {
                    Log.d(TAG7, "loadtemplateDubbing: sucess ");
                    Log.d(TAG7, "onResponse: from=" + fromType);
                    TemplateDetail dubbingBean = (TemplateDetail) JsonUtils.jsonToObject(json, TemplateDetail.class);
                    // The reply is used only with code "0000" and a non-null result; anything else
                    // is just logged.
                    if (dubbingBean != null && "0000".equals(dubbingBean.getCode()) && dubbingBean.getResult()!= null){
                        templateDubbing = dubbingBean.getResult().getDubbing();
                        Log.d(TAG7, "templatedubbing= " + templateDubbing);
                        if ( templateDubbing != null) {
                            // The dubbing arrives with its clips array encoded as a quoted string;
                            // removing every backslash and the quotes around "[{" and "}]" turns
                            // it into a real array, e.g. "clips":"[{\"source\":\"s1\"}]" becomes
                            // "clips":[{"source":"s1"}].
                            String unescaped = templateDubbing.replace("\\", "").replace("\"[{","[{").replace("}]\"", "}]");
                            DubbingBean dubbingBean1 = (DubbingBean) JsonUtils.jsonToObject(unescaped, DubbingBean.class);
                            if (dubbingBean1 != null) {
                                List<DubbingBean.ClipsBean> list = dubbingBean1.getClips();
                                if (list != null && list.size() > 0) {
                                    // Each clip's source is appended to dubbingClipSources so the
                                    // material loop below can match it.
                                    for (int i = 0; i < list.size(); i++) {
                                        String source = list.get(i).getSource();
                                        dubbingClipSources.add(source);
                                    }
                                }
                            }
                        }

                    /*
                      判断是竖着还是横着
                     */
                        String resolution  = dubbingBean.getResult().getMetadata();
                        // Layout index: 0 when there is no metadata, 1 once the metadata parses,
                        // and 2 only for a resolution that is wider than tall.
                        int reIndex=0;
                        MetaData metaData = null;
                        if (resolution != null) {
                            metaData =  (MetaData) JsonUtils.jsonToObject(resolution, MetaData.class);
                            if(metaData!=null) {
                                reIndex = 1;
                                String str = metaData.getResolution();
                                if (str != null) {
                                    // The resolution is read as "height*width": "1920*1080" gives
                                    // h=1920, w=1080 and index 1, "720*1280" gives index 2, and
                                    // equal sides give 1. A value without '*' or with non-numbers
                                    // makes substring or parseInt throw inside this callback.
                                    String height = str.substring(0, str.indexOf("*"));
                                    String width = str.substring(str.indexOf("*") + 1, str.length());
                                    int h = Integer.parseInt(height);
                                    int w = Integer.parseInt(width);
                                    if (h > w || h == w) {
                                        reIndex = 1;
                                    } else {
                                        reIndex = 2;
                                    }

                                }
                                //获取到配音的oldsource
                                ArrayList<MetaData.Material> materials= metaData.getMaterials();
                                if(materials!=null){
                                    for (int i = 0 ; i < materials.size();i++){
                                        String source=materials.get(i).getSource();
                                        if(source!=null&&dubbingClipSources!=null){
                                            // Each material is compared with the clip sources and
                                            // the first match ends the inner loop, so a material
                                            // is recorded at most once.
                                            for(int j=0; j<dubbingClipSources.size();j++){
                                                String s=dubbingClipSources.get(j);
                                                if(s.equals(source)){
                                                    dubIndex = s.substring(s.length()-1);
                                                    // dubIndex ends as the 1-based material position,
                                                    // e.g. the third material gives "3", and that value
                                                    // is also appended to materialIndexes.
                                                    dubIndex = String.valueOf(i+1);
                                                    materialIndexes.add(dubIndex);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Only the draft-box path applies the reply; a non-null newmaterials field
                        // in the metadata switches the adapter to landscape.
                        if (fromType == 1) {
                            if (metaData != null) {
                                if (metaData.getNewmaterials() != null) {
                                    Log.d(TAG7, "loadData:= " + metaData.getNewmaterials());
                                    adapter.setLandscape(true);
                                } else {
                                    Log.d(TAG7, "loadData:旧模板 ");
                                }
                            }

                            Log.d(TAG7, "onResponse: reoslutionIndex=" + reIndex);
                            // Layout type, dubbed positions and both dubbing texts are pushed here
                            // because this reply is the draft-box path's only source for them.
                            adapter.setLayoutType(reIndex);
                            adapter.setDubIndexList(materialIndexes);
                            dubbingView.setData(dubbingText, templateDubbing);

                        }

                    }else {
                        Log.d(TAG7, "onResponse: data is nul");
                    }
                    }

                @Override
                public void onError(Call call, Exception e) {
                    Log.d(TAG7, "onError: ");

                }


            });
        }
    }

    /**
     * Copies the launching extras into fields and sets up the adapter and dubbing view; nearly
     * everything runs only when a cover is given, since baseUrl and the edit references are
     * derived from the cover path. It ends by starting ReadUploadMetaTask (redo) or
     * ReadMetaDataTask, which refill materials later.
     */
    private void loadIntentData() {
        intent = getIntent();

        if (intent != null) {
            filePath = intent.getStringExtra("filepath");
            Log.d(TAG7, "redo filepath: "+filePath);
            mCover = intent.getStringExtra("cover");
            Log.d(TAG7, "loadData:mCover= " + mCover);
            templateId = intent.getStringExtra("id");
            newMaterials = intent.getStringExtra("newmaterials");
            // fromType is passed to dubbingView before any dubbing data is set on it.
            fromType = intent.getIntExtra("from", -1);
            dubbingView.setFrom(fromType);
            title1 = intent.getStringExtra("title");
            name = intent.getStringExtra("name");
            resolutionIndex = intent.getIntExtra("reoslutionIndex", -1);
            flag = intent.getIntExtra("flag", -1);
            isVipTemplateFlag = intent.getIntExtra("isVipTemplate", -1);
            isTemplateFree = intent.getBooleanExtra("istemplatefree", false);
            Log.d(TAG7, "loadData: flag=" + flag);
            orderId = intent.getStringExtra("orderId");
            customizeLevel = intent.getIntExtra("mCustomizeLlevel", -1);
            preview = intent.getStringExtra("preview");
            // An empty title falls back to the fixed template-detail title and is shown in the
            // header.
            if (TextUtils.isEmpty(title1)) title1 = "模板详情";
            //我的作品部分需要
            titleHeader.setTitle(title1);
            if (fromType == 1 ) {
                draftBoxId = intent.getLongExtra("draftboxId", -1);
            }
            // The detail request runs asynchronously, so its reply is applied after this method
            // has returned and after the extras below.
            loadTemplateDubbing(templateId);
            Log.d(TAG7, "DraftId:" + draftBoxId + "\ncover:" + mCover);
            if (!TextUtils.isEmpty(mCover)) {
                uservideoname = intent.getStringExtra("uservideoname");
                metadataJson = intent.getStringExtra("metadata");
                // On redo the previously submitted upload.txt is read so ReadUploadMetaTask can
                // restore its texts and images; its directory becomes uploadSubPath, e.g.
                // "/a/b/upload.txt" gives "/a/b". The "uploadtxtpath" extra has to be present
                // here.
                if (flag == 1) {
                    uploadTxtPath = intent.getStringExtra("uploadtxtpath");
                    uploadSubPath = uploadTxtPath.substring(0, uploadTxtPath.lastIndexOf("/"));
                    Log.d(TAG7, "loadData: subpath=" + uploadSubPath);

                    byte[] byteArrayFromSD = FileUtils.readFileBytes(uploadTxtPath);
                    if (byteArrayFromSD != null) {
                        // byte[]转换成String
                        uploadJsonText = new String(byteArrayFromSD);
                        Log.d(TAG7, "loadData:upload= " + uploadJsonText);

                    } else {
                        Log.d(TAG7, "loadData: byteArrayFromSD is null");
                    }
                }
                /**
                 * 判断UI显示问题(竖版，横版)
                 */
                if (fromType == 0) {
                    // Scroll position 0 for a fresh template and 1 for redo or draft box; the
                    // second check wins when both apply.
                    adapter.setScrollPosition(fromType);
                }
                if (flag == 1 || fromType == 1) {
                    adapter.setScrollPosition(1);
                }
                // For a fresh template or a redo, a non-null "newmaterials" extra switches the
                // adapter to landscape.
                if (fromType == 0 || flag == 1)

                {
                    Log.d(TAG7, "loadData:模板详情 ");
                    if (newMaterials != null) {
                        Log.d(TAG7, "loadData: getNewM");
                        //从模板详情
                        adapter.setLandscape(true);
                    } else {
                        Log.d(TAG7, "loadData: getNewmaterials  is 旧模板 ");
                    }
                }else{
                    Log.d(TAG7, "loadData: 其他界面");
                }


                // A non-null "dubbing" extra shows the dubbing preview and decides below which
                // JSON is the default and which the user's choice.
                dubbingJson = intent.getStringExtra("dubbing");

                if (dubbingJson != null) {
                    dubbingPath = intent.getStringExtra("dubbingpath");
                    dubIndexList = intent.getStringArrayListExtra("dubIndex");
                    //有配音显示试听
                    dubbingView.setVisibility(View.VISIBLE);
                    //重做
                    if (flag == 1) {
                        // On redo "dubbing" holds the user's chosen dubbing and "defaultdubbing"
                        // the template's own; each anchor is read from the first clip, so each
                        // JSON needs at least one clip.
                        newDubbingJson = intent.getStringExtra("dubbing");
                        dubbingJson = intent.getStringExtra("defaultdubbing");
                        Log.d(TAG7, "loadData:flag==1newdubbing= " + newDubbingJson);
                        if (newDubbingJson != null) {
                            newAnchor = ((DubbingBean) JsonUtils.jsonToObject(newDubbingJson, DubbingBean.class)).getClips().get(0).getAnchor();
                            Log.d(TAG7, "loadData: newanchor=" + newAnchor);
                        }
                        if (dubbingJson != null) {
                            defaultAnchor = ((DubbingBean) JsonUtils.jsonToObject(dubbingJson, DubbingBean.class)).getClips().get(0).getAnchor();
                            Log.d(TAG7, "loadData: defaultanchor=" + defaultAnchor);
                        }
                        dubbingView.setData(newDubbingJson, dubbingJson);
                    } else if (fromType == 0) {
                        dubbingJson = intent.getStringExtra("dubbing");
                        Log.d(TAG7, "loadData:from=0dubbing= " + dubbingJson);
                        if (dubbingJson != null) {
                            defaultAnchor = ((DubbingBean) JsonUtils.jsonToObject(dubbingJson, DubbingBean.class)).getClips().get(0).getAnchor();
                            Log.d(TAG7, "loadData: defaultanchor=" + defaultAnchor);
                        }
                    } else {
                        dubbingJson = intent.getStringExtra("dubbing");
                        dubbingText = intent.getStringExtra("dubbing");

                    }
                    // The extra list is applied for fresh templates and redo; the draft-box path
                    // gets its list from loadTemplateDubbing instead.
                    if (dubIndexList != null && fromType != 1) {
                        for (int i = 0; i < dubIndexList.size(); i++) {
                            Log.d(TAG7, "loadData: dubinglist=" + dubIndexList.get(i));
                        }
                        adapter.setDubIndexList(dubIndexList);
                    } else {
                        Log.d(TAG7, "loadData:  dubIndexlist is null");
                    }

                    // The preview receives the changed and default dubbing on redo, the same JSON
                    // twice for a fresh template, and nothing here for the draft box, whose data
                    // arrives with the detail reply.
                    if (flag == 1) {
                        Log.d(TAG7, "loadData: flag is 1");
                        adapter.setDubIndexList(dubIndexList);
                        dubbingView.setData(newDubbingJson, dubbingJson);
                    } else if (fromType == 1) {
                        //模板详情、草稿箱、作品详情
                        Log.d(TAG7, "loadData: from  is  1");
                        Log.d(TAG7, "loadData: templatdubbing3=" + templateDubbing);
                        Log.d(TAG7, "loadData: dubbing3=" + dubbingText);

                    } else {
                        dubbingView.setData(dubbingJson, dubbingJson);
                        Log.d(TAG7, "loadData: from==0");
                    }
                    adapter.setLayoutType(resolutionIndex);
                    Log.d(TAG7, "loadData: reoslutionIndex=" + resolutionIndex);
                } else {
                    //将配音设为空则不会显示配音详情
                    Log.d(TAG7, "loadData: dubbing==null");
                    // With no dubbing the adapter gets keyword "-1" and the preview is hidden.
                    adapter.setKeyword("-1");
                    dubbingView.setVisibility(View.GONE);
                }

                // customizeLevel decides the preview's final visibility: only level 1 shows it,
                // overriding the choices made above.
                if (customizeLevel == 1) {
                    dubbingView.setVisibility(View.VISIBLE);
                }else {
                    dubbingView.setVisibility(View.GONE);
                }

                //模板资源的baseUrl
                int cou = mCover.lastIndexOf("/");
                // Directory part of the cover, e.g. "a/b/cover.png" gives "a/b/", prepended to
                // each material's edit reference below.
                String coverBaseUrl = mCover.substring(0, cou + 1);
                //是否需要vip
                isVipTemplate = intent.getIntExtra("is_vip_template", -1);

                // mList is rebuilt here and stays empty if the "metadata" extra is missing or
                // fails to parse.
                mList = new ArrayList<String>();
                if (metadataJson != null) {
                    MetaData metaData = (MetaData) JsonUtils.jsonToObject(metadataJson, MetaData.class);
                    if (metaData != null) {
                        ArrayList<MetaData.Material> mList1 = metaData.getMaterials();
                        if (mList1 != null) {
                            for (int i = 0; i < mList1.size(); i++) {
                                String source = mList1.get(i).getSource();
                                mList.add(source);
                            }
                        }

                        String name = metaData.getName();
                        try {
                            String str = metadataJson;
                            // The metadata extra is written to a new file named from the metadata
                            // name plus the current time, and its path becomes redoFilePath, the
                            // argument RedoComposeTask is started with.
                            File file = new File(AppConfig.filesDir + "/" + name + System.currentTimeMillis() + ".txt");

                            Log.d(TAG7, "redo file: "+AppConfig.filesDir + "/" + name +System.currentTimeMillis() + ".txt");
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                            BufferedWriter bw = new BufferedWriter(fileWriter);
                            bw.write(str);
                            bw.close();

                            redoFilePath = file.getAbsolutePath();//作品重做
                            Log.d(TAG7, "redo getAbsolutePath: "+redoFilePath);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Materials from the extra are prepared the same way as in the read tasks
                        // and are what the screen holds until a read task replaces them.
                        ArrayList<MetaData.Material> materials = metaData.getMaterials();

                        if (materials != null) {
                            DraftBoxDao.getInstance(getApplication());
                            ArrayList<TemplateTextBean> beans = null;
                            File imgFile = null;
                            for (MetaData.Material material : materials) {
                                // Cached image names join filesDirPath with templateId and
                                // draftBoxId for a draft, or with the metadata name otherwise,
                                // then the source and ".jpg"; template "12", draft 5 and source
                                // "img1" give filesDirPath + "125img1.jpg".
                                if (fromType == 1 && draftBoxId != -1) {
                                    imgFile = new File(AppConfig.filesDirPath + templateId + draftBoxId + material.getSource() + ".jpg");
                                } else {
                                    imgFile = new File(AppConfig.filesDirPath + metaData.getName() + material.getSource() + ".jpg");
                                }
                                // In the draft-box path an image slot counts as filled when its
                                // cached file exists.
                                if (fromType == 1 && material.getType().equals("image")) {
                                    if (imgFile.exists()) {
                                        material.setAdded(true);
                                    }
                                }
                                if (material.getType().equals("text") && beans != null)

                                {
                                    for (TemplateTextBean bean : beans) {
                                        if (bean.getSource().equals(material.getSource())) {
                                            material.setText(bean.getResource());
                                            material.setAdded(true);
                                            material.setId(bean.getId());
                                        }
                                    }
                                }

                                // The local path is set even when the file does not exist yet; the
                                // adapter and buildUploadJson read it later.
                                material.setLocalImgPath(imgFile.getAbsolutePath());
                                material.setEditImageName(material.getEdit_ref());
                                // EditImageName keeps the bare reference, while edit_ref becomes
                                // the full path under the cover directory.
                                material.setEdit_ref(coverBaseUrl + material.getEdit_ref());
                                Log.d(TAG7, "loadData:editref= " + coverBaseUrl + material.getEdit_ref());



                            }
                            this.materials.clear();
                            this.materials.addAll(materials);
                        }

                    }

                }


                // baseUrl is the same directory prefix, kept for the read tasks, which apply it to
                // freshly parsed materials.
                int index = mCover.lastIndexOf("/");
                baseUrl = mCover.substring(0, index + 1);
                Log.d(TAG7, "baseUrl:" + baseUrl + "\n filepath:" + filePath + "\n mTemplateId:" + templateId);

                // Redo needs ReadUploadMetaTask because only it merges the saved upload.txt back
                // into the materials.
                if (flag == 1) {
                    new ReadUploadMetaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filePath});
                } else {
                    new ReadMetaDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filePath});
                }


                // When the user starts dragging the grid, whichever view holds focus loses it.
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                            View v = getCurrentFocus();
                            if (v != null) {
                                v.clearFocus();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });

            }
        }
    }


    /**
     * Dubbed material positions from the "dubIndex" extra; materialIndexes below is the same kind
     * of list built from the detail reply.
     */
    private ArrayList<String> dubIndexList ;
    private ArrayList<String> materialIndexes = new ArrayList<>();


    /**
     * Every result goes to the adapter first, which handles its own requests. Codes 668443 and
     * 668449 both carry an edited dubbing text: the text goes into the material at dubIndex, flag
     * is replaced by the result's "flag" (-1 if absent, which moves compose off the redo path),
     * and newAnchor is refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listAdapterRef != null) {
            listAdapterRef.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 668443) {
            if (data != null) {
                newDubbingJson = data.getStringExtra("dubbtext");
                Log.d(TAG7, "onActivityResult:newdubbing=  " + newDubbingJson);

                editText = data.getStringExtra("edittext");
                clickPos = data.getIntExtra("mClickPos",-1);
                flag = data.getIntExtra("flag", -1);

                Log.d(TAG7, "onActivityResult: "+clickPos);

                if (editText != null) {
                    if (dubIndex != null) {
                        // dubIndex is 1-based, so "3" edits materials.get(2); a null dubIndex
                        // leaves the materials unchanged.
                        int a = Integer.parseInt(dubIndex);
                        materials.get(a-1).setText(editText + "");
                        materials.get(a-1).setAdded(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Log.d(TAG7, "onActivityResult: edittext==null");
                }

            }
        }else if(requestCode == 668449){
            if (data != null) {
                newDubbingJson = data.getStringExtra("dubbtext");
                Log.d(TAG7, "onActivityResult:newdubbing=  " + newDubbingJson);

                editText = data.getStringExtra("edittext");
                clickPos = data.getIntExtra("mClickPos",-1);
                flag = data.getIntExtra("flag", -1);

                Log.d(TAG7, "onActivityResult: "+clickPos);

                if (editText != null) {
                    if (dubIndex != null) {
                        int a = Integer.parseInt(dubIndex);
                        materials.get(a-1).setText(editText + "");
                        materials.get(a-1).setAdded(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }


        // Any non-null newDubbingJson, including one kept from an earlier step, refreshes
        // newAnchor from its first clip.
        if (newDubbingJson!=null) {
            DubbingBean dubbingBean = (DubbingBean) JsonUtils.jsonToObject(newDubbingJson, DubbingBean.class);
            newAnchor = dubbingBean.getClips().get(0).getAnchor();
        }
    }


    /**
     * 按钮点击
     * materials 数组是否为0
     * 如果数组为0显示文字添加素材
     */
    private void onComposeClick() {
        // Counts filled materials and picks a path: none filled shows a toast, some filled checks
        // the network and runs text moderation before asking to confirm, all filled starts the
        // redo or upload task directly without moderation. For 5 materials with 3 filled the
        // middle path runs; an empty list counts as none filled.
        int size = materials.size();
        int coutMaterail = 0;
        for (MetaData.Material item : materials) {
            if (item.isAdded()) {
                coutMaterail++;
                Log.d(TAG7, "coutMaterail:item.isAdded() " + item.isAdded());
            }
        }

        if (coutMaterail == 0||coutMaterail!=size) {
            composeButton.setEnabled(true);
            if (coutMaterail == 0) {
                Toast.makeText(this, "您还未编辑视频", Toast.LENGTH_SHORT).show();
            } else if (coutMaterail!=size) {
                if (!AppUtils.isNetworkConnected(this)) {
                    Toast.makeText(this, "检查网络后重试哦`", Toast.LENGTH_SHORT).show();
                } else {
                    checkTextAndUpload();
                }
            }
        } else {
            if( size<= coutMaterail){
                //重做的新名称
                if (flag == 1) {
                    Log.d(TAG7, "作品重做: ");
                    redoTask = new RedoComposeTask();
                    redoTask.execute(new String[]{redoFilePath});

                } else {
                    Log.d(TAG7, "作品上传: ");
                    composeTask = new ComposeUploadTask();
                    composeTask.execute(new String[]{filePath});
                }
                // The button is re-enabled half a second after the task has been started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        composeButton.setEnabled(true);
                    }
                }, 500);


            }


        }
    }

    /**
     * 文本审核
     */
    private void checkTextAndUpload() {
        // buildUploadJson runs first because the moderation request is built from uploadJson; it
        // also prepares the image copies that are zipped if the user continues.
        buildUploadJson();
        TxtKamyellowBean txtKamyellowBean = (TxtKamyellowBean) JsonUtils.jsonToObject(uploadJson, TxtKamyellowBean.class);
        Log.d(TAG7, "txtkamyellow:mUpLoadJson=" + uploadJson);
        List<String> mList = new ArrayList<>();
        // Every non-empty resource is collected, which includes image file names as well as texts.
        if (txtKamyellowBean != null) {
            List<TxtKamyellowBean.ItemsBean> list = txtKamyellowBean.getItems();
            if(list!=null)
            for (int i = 0; i <list.size() ; i++) {
               String str=list.get(i).getResource();
               if(!"".equals(str)&&str!=null){
                   mList.add(str);
               }
                Log.d(TAG7, "txtkamyellow: resource="+str);
            }
        }
        Log.d(TAG7, "txtkamyellow:list.size()= " + mList.size());
        for (int i=0;i<mList.size();i++){
            Log.d(TAG7, "txtkamyellow:list.get(i)="+mList.get(i));
        }
        String json = JsonUtils.objectToJson(mList);
        // The list is sent as a JSON array in the query, URL-encoded by Uri.encode, so ["hi"] is
        // appended after "&texts=" as %5B%22hi%22%5D.
        String path =AppConfig.txtKamYellowPath+AppConfig.pendingShareId+"&texts="+Uri.encode(json);
        Log.d(TAG7, "txtkamyellow: "+path);
        HttpManager.getInstance(this).get( path, new StringCallback() {
        @Override
        public void onResponse(Call call, String response) {
            Log.d(TAG7, "txtkamyellow:content "+response);

            TextYellow textYellow = (TextYellow) JsonUtils.jsonToObject(response, TextYellow.class);
            // Code "0000" passes and shows the confirm dialog; "080015" names the sensitive word
            // in a toast and stops; a reply with the parameter-check failure text is also let
            // through to the dialog; any other reply does nothing.
            if (textYellow.getCode().equals("0000")){
                Log.d(TAG7, "txtkamyellow:"+textYellow.getDesc());
                showExitDialog(2);
            }else if (textYellow.getCode().equals("080015")){
                TextYellow.ResultBean rebean = textYellow.getResult();
                if (rebean!=null){
                    String str = rebean.getSensitiveWord();
                    Toast.makeText(ViedoMakeActivity.this, "涉及"+str+"等敏感词汇，请删除后重新输入", Toast.LENGTH_SHORT).show();
                }
            }else if ("参错校验失败".equals(textYellow.getDesc())){
                Log.d(TAG7, "txtkamyellow:"+textYellow.getDesc());
                showExitDialog(2);
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            Log.d(TAG7, "onError: "+e.getMessage());
        }

        @Override
        public void onAfter() {
            super.onAfter();
        }

        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
        }
    });


    }

    /**
     * JSON of the filled materials, written by buildUploadJson and read by both compose tasks and
     * checkTextAndUpload.
     */
    private String uploadJson ;
    /**
     * Path of the saved upload.txt; only read on redo.
     */
    private String uploadTxtPath;


    /**
     * Scratch item reused while building the upload JSON.
     */
    UpLoad.Item currentUploadItem = null;

    /**
     * Turns each filled material into an upload item: texts carry their text, images carry only
     * their file name while a compressed copy in cacheDir is queued in tmpFiles, so the zip holds
     * the images under the same names the JSON lists.
     */
    private void buildUploadJson(){
        UpLoad uploadBean = new UpLoad();
        ArrayList<UpLoad.Item> items = new ArrayList<>();
        // Clearing tmpFiles first means each call starts a fresh zip set; callers add upload.txt
        // and dubbing.txt after this call, never before.
        tmpFiles.clear();
        for (MetaData.Material material : materials) {
            if (material.isAdded()) {
                currentUploadItem = new UpLoad.Item();
                currentUploadItem.setSource(material.getSource());
                currentUploadItem.setType(material.getType());
                if (material.getType().equals("text")) {
                    Log.d(TAG7, "composeMaterial:item.getText() " + material.getText());
                    currentUploadItem.setResource(material.getText());
                } else {
                    // The copy keeps the original file name, e.g. ".../125img1.jpg" is copied to
                    // cacheDir + "125img1.jpg".
                    File itemFile = new File(material.getLocalImgPath());
                    File tmpFile = new File(AppConfig.cacheDir + itemFile.getName());
                    Log.d(TAG7, "tmp file name :" + tmpFile.getAbsolutePath());
                    try {
                        FileUtils.copyFile(material.getLocalImgPath(), tmpFile.getAbsolutePath());
                        Log.d(TAG7, "pre item file size:" + tmpFile.length());
                        // Compression targets the material's width and height, which must parse as
                        // integers; any copy, parse or compress failure is swallowed and the file
                        // is still queued.
                        SessionUtils.compressImage(tmpFile.getAbsolutePath(), Integer.parseInt(material.getWidth()), Integer.parseInt(material.getHeight()), 20.0F);
                    } catch (Exception e) {

                    }

                    Log.d(TAG7, "compressed item file size:" + tmpFile.length());
                    tmpFiles.add(tmpFile);
                    // The resource is the part after the last '/', matching the copy's name inside
                    // the zip.
                    int index = material.getLocalImgPath().lastIndexOf("/");
                    currentUploadItem.setResource(material.getLocalImgPath().substring(index + 1));
                }
                items.add(currentUploadItem);
            }
        }

        uploadBean.setItems(items);
        uploadJson = JsonUtils.objectToJson(uploadBean);
        if(!TextUtils.isEmpty(uploadJson)){

        }
    }



    /**
     * Upload压缩
     */
    class ComposeUploadTask extends AsyncTask {
        /**
         * Set from the UI thread by the progress dialog; the background work checks it after
         * building the upload JSON and after zipping, and the progress and result callbacks leave
         * the dialog alone once it is set.
         */
        private boolean cancelled = false;

        /**
         * The raw AsyncTask passes Object arrays, so each override casts to the String or Integer
         * arrays its helper expects.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return composeUpload((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onComposeResult((String) o);
        }


        @Override
        protected void onProgressUpdate(Object[] values) {

            updateComposeProgress((Integer[]) values);
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        /**
         * Runs on the UI thread before the background work: resets the finished mark and shows the
         * dialog at 0.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG7, "onPreExecute:UpLoadTask ");
            composeFinished = false;
            showComposeProgress();
            progressDialog.showCancelling();
            progressDialog.setCurrentProgress(0);
        }


        /**
         * Background steps, reported as 5, 30, 40, 70 and 93 percent: build the upload JSON, write
         * it to upload.txt, write dubbing.txt when there is dubbing to submit, then zip tmpFiles
         * into tmp.zip. Returns the zip path, or null when a step fails or the task was cancelled.
         */
        protected String composeUpload(String... params) {
            Log.d(TAG7, "doInBackground: ");
            // The user detail call runs on the background thread before any file work.
            AppUtils.getUserDetail(ViedoMakeActivity.this);
            publishProgress(new Integer[]{5});
            buildUploadJson();

            String zipPath = null;
            if (cancelled) {

                return null;
            }

            publishProgress(new Integer[]{30});

            // Each null return makes onComposeResult dismiss the dialog without sending a request.
            if (TextUtils.isEmpty(uploadJson)) {
                return null;
            }
            String textPath = AppConfig.cacheDir + "upload.txt";
            boolean save = FileUtils.writeFileBytes(textPath, uploadJson.getBytes(), true);
            if (!save) {
                return null;
            }
            File textFile = new File(textPath);
            if (!textFile.exists()) {
                return null;
            }
            // The same fixed names are used on every run, so each compose overwrites the previous
            // upload.txt and tmp.zip.
            zipPath = AppConfig.cacheDir + "tmp.zip";

            tmpFiles.add(textFile);

            String newID = dubbingView.getAnrhorId();
            //只要是修改了(判断defaultAnchor是否为空，否 null!=null
            if (defaultAnchor != null && newID != null && !defaultAnchor.equals(newID)) {
                //有修改并且从模板详情进入或者有配音
                DubbingBean dubbingBean = (DubbingBean) JsonUtils.jsonToObject(dubbingJson, DubbingBean.class);
                // Reached when the user picked a different anchor: the default dubbing is rebuilt
                // with background music under the template "name" and every clip's anchor set to
                // the new one, so default "a1" and chosen "b2" give all clips "b2".
                dubbingBean.setBgm(name + "/bgm.mp3");
                dubbingBean.setBgmUrl("http://203.0.113.10:4025/resource/meav/template/" + name + "/bgm.mp3");
                Log.d(TAG7, "doInBackground: getClips =" + dubbingBean.getClips().size());
                for (int i = 0; i < dubbingBean.getClips().size(); i++) {
                    dubbingBean.getClips().get(i).setAnchor(newID);
                }
                newDubbingJson = JsonUtils.objectToJson(dubbingBean);
            }

            // newDubbingJson may also come from the redo extras or an edit result, so it is
            // written even when the anchor is unchanged.
            if (newDubbingJson != null) {
                Log.d(TAG7, "doInBackground:newdubbing= " + newDubbingJson);
                dubbingFilePath = AppConfig.cacheDir + "dubbing.txt";
                File file = new File(dubbingFilePath);
                String str = newDubbingJson;
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                    BufferedWriter bw = new BufferedWriter(fileWriter);
                    bw.write(str);
                    bw.close();

                    if (!file.exists()) {
                        return null;
                    }
                    tmpFiles.add(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            } else {
                Log.d(TAG7, "doInBackground: newdubbing is null");
            }

            boolean zipResult = true;
            try {
                // An interrupt from cancel(true) during this pause lands in the catch below and is
                // handled like a zip failure.
                Thread.sleep(1000);
                publishProgress(new Integer[]{40});

                FileUtils.zipFiles(tmpFiles, new File(zipPath));
                publishProgress(new Integer[]{70});
            } catch (Exception e) {
                e.printStackTrace();
                zipResult = false;
                Log.d(TAG7, "zipListFile:" + e.getMessage());
            } finally {
                Log.d(TAG7, "doInBackground finally");
            }
            Log.d(TAG7, "doInBackground end");
            publishProgress(new Integer[]{93});
            // On failure or cancel every queued file is deleted; tmp.zip itself is not in the
            // list.
            if (!zipResult || cancelled) {
                if (tmpFiles != null && tmpFiles.size() > 0) {
                    for (File file : tmpFiles) {
                        Log.d(TAG7, "delte tmp file:" + file.getName());
                        if (file.exists()) file.delete();
                    }
                }
                return null;
            }
            Log.d(TAG7, "doInBackground:zipPath= " + zipPath);
            return zipPath;
        }

        /**
         * Progress after cancelling is dropped so the dismissed dialog is not updated.
         */
        protected void updateComposeProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (!cancelled) {
                progressDialog.setCurrentProgress(values[0]);
            }
        }

        /**
         * An empty result means failure or cancel, and the dialog is dismissed only when a cancel
         * has not already closed it. Otherwise the zip is posted as "byteStr" with the user id,
         * template id, payFirst "1" and the title as video name.
         */
        protected void onComposeResult(String content) {
            super.onPostExecute(content);

            if (TextUtils.isEmpty(content)) {
                if (!cancelled) progressDialog.dismiss();
            } else {
                Log.d(TAG7, "onPostExecute content:" + content);
                File file = new File(content);
                long total = file.length();
                Log.d(TAG7, "total size:" + total);
                //上传资源
                String path = AppConfig.submitPath;
                Log.d(TAG7, "SubmitReq url:" + path);
                Map<String, String> map = new HashMap<>();
                map.put("userId", AppConfig.pendingShareId);
                map.put("templateId", templateId);
                map.put("payFirst", "1");
                map.put("videoName", title1);

                String newanchorid = dubbingView.getAnrhorId();
                Log.d(TAG7, "onPostExecute: newanthorid=" + newanchorid);
                // customizeLevel is "1" only when both anchors are known and differ; a null on
                // either side sends "0".
                if (defaultAnchor != null && newanchorid != null) {
                    if (!defaultAnchor.equals(newanchorid)) {
                        //有配音
                        map.put("customizeLevel", "1");//1是硬配音
                        Log.d(TAG7, "doInBackground:customizeLevel 传1 ");
                    } else {
                        map.put("customizeLevel", "0");
                        Log.d(TAG7, "doInBackground:customizeLevel 传0 0 ");
                    }
                } else {
                    map.put("customizeLevel", "0");
                    Log.d(TAG7, "doInBackground:customizeLevel 传0 ");
                }
                HttpManager.getInstance(ViedoMakeActivity.this).postFile(path, map, "byteStr", file, new StringCallback() {
                    @Override
                    public void onResponse(Call call, String s) {
                        Log.d(TAG7, "onSuccess:上传素材=" + s);
                        UpLoadSuccess composeResponse = (UpLoadSuccess) JsonUtils.jsonToObject(s, UpLoadSuccess.class);
                        // Only the success description counts; a null or unparsed reply does
                        // nothing in this handler.
                        if (composeResponse != null && composeResponse.getDesc() != null) {
                        if("成功".equals(composeResponse.getDesc())){
                            // All price fields come from the reply's result, and showPrice becomes
                            // false only when a result exists.
                            if (composeResponse.getResult() != null) {
                                resourceUrl = composeResponse.getResult().getResource_url();
                                originPrice=composeResponse.getResult().getOriginPrice();
                                vipDiscount=composeResponse.getResult().getVipDiscount();
                                price = composeResponse.getResult().getPrice();
                                priceAfterVip=composeResponse.getResult().getPriceAfterVip();
                                if(priceAfterVip!=null){
                                    Log.d(TAG7, "onResponse: priceaftervip"+priceAfterVip);
                                }else {
                                    Log.d(TAG7, "onResponse: priceaftervip=null");
                                }
                                totalPrice=composeResponse.getResult().getTotalPrice();
                                totalPriceAfterVip=composeResponse.getResult().getTotalPriceAfterVip();
                                showPrice = false;
                            }

                            progressDialog.setCurrentProgress(100);
                            // composeFinished goes true before dismiss so the dismiss listener
                            // drops the task rather than cancelling it.
                            composeFinished = true;
                            progressDialog.dismiss();

                            long start = System.currentTimeMillis();

                            // A null price becomes "0" and payPrice stays 0, so showPrice turns
                            // true and payment is skipped; "12.5" gives payPrice 12.5 and opens
                            // the pay dialog.
                            payPrice=0;
                            //价格不为0，弹出支付页面
                            if (!showPrice) {
                                int pricePosition = AppConfig.selectedIndex;
                                DecimalFormat fnum = new DecimalFormat("0.00");
                                if(price==null){
                                    price="0";
                                }else {
                                    payPrice = Float.parseFloat(price);
                                }
                                if (payPrice == 0) {
                                    showPrice = true;
                                } else {
                                    showPrice = false;
                                    showPayCheckDialog();
                                }
                                Log.d(TAG7, "Math.ceil:prive= " + payPrice);
                            }
                            //vip模板免费时直接完成
                            if (isVipTemplate == 1 && showPrice) {
                                // Both branches call onPaySuccess whenever showPrice is true, so a
                                // free result goes straight to the order screen whatever the VIP
                                // flag.
                                onPaySuccess();
                            } else {
                                if (showPrice) {
                                    onPaySuccess();
                                }
                            }
                        }else {
                            // A non-success reply shows the failure state and closes the dialog
                            // two seconds later.
                            Log.d(TAG7, "composeFail error:!0000");
                            progressDialog.showSubmitFailed();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 2000);
                        }

                            }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG7, "composeFail error:" + e.getMessage());
                        progressDialog.showSubmitFailed();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 2000);
                    }

                    // Runs after success or error, deleting the image copies, upload.txt and
                    // dubbing.txt.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (tmpFiles != null && tmpFiles.size() > 0) {
                            for (File file : tmpFiles) {
                                if (file.exists()) file.delete();
                            }
                        }
                    }

                    // Reset before sending so a reply without a result is treated as free.
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        showPrice = true;
                    }
                });



            }
        }
    }

    /**
     * 重做压缩文件
     */
    class RedoComposeTask extends AsyncTask {
        /**
         * Redo counterpart of ComposeUploadTask with the same cancel handling; it differs in
         * writing dubbing only when the anchor changed and in posting to the redo endpoint with
         * the order id.
         */
        private boolean cancelled = false;

        @Override
        protected Object doInBackground(Object[] objects) {
            return composeRedo((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onRedoResult((String) o);
        }


        @Override
        protected void onProgressUpdate(Object[] values) {

            updateRedoProgress((Integer[]) values);
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            composeFinished = false;
            showRedoProgress();
            progressDialog.showCancelling();
            progressDialog.setCurrentProgress(0);
        }

        /**
         * Same steps and progress values as composeUpload.
         */
        protected String composeRedo(String... params) {
            Log.d(TAG7, "doInBackground: 重做");
            AppUtils.getUserDetail(ViedoMakeActivity.this);
            publishProgress(new Integer[]{5});
            buildUploadJson();

            String zipPath = null;
            if (cancelled) {
                return null;
            }
            publishProgress(new Integer[]{30});
            if (TextUtils.isEmpty(uploadJson)) {
                return null;
            }
            String textPath = AppConfig.cacheDir + "upload.txt";
            boolean save = FileUtils.writeFileBytes(textPath, uploadJson.getBytes(), true);
            if (!save) {
                return null;
            }
            File textFile = new File(textPath);
            if (!textFile.exists()) {
                return null;
            }
            zipPath = AppConfig.cacheDir + "tmp.zip";

            tmpFiles.add(textFile);

            String newID = dubbingView.getAnrhorId();
            Log.d(TAG7, "doInBackground: newanchorid=" + newID);
            //只要是修改了(判断defaultAnchor是否为空，否 null!=null
            if (defaultAnchor != null && newID != null && !defaultAnchor.equals(newID)) {
                //有修改并且从模板详情进入
                DubbingBean dubbingBean = (DubbingBean) JsonUtils.jsonToObject(dubbingJson, DubbingBean.class);
                //修改bgm
                dubbingBean.setBgm(name + "/bgm.mp3");
                dubbingBean.setBgmUrl("http://203.0.113.10:4025/resource/meav/template/" + name + "/bgm.mp3");
                for (int i = 0; i < dubbingBean.getClips().size(); i++) {
                    dubbingBean.getClips().get(i).setAnchor(newID);
                }
                newDubbingJson = JsonUtils.objectToJson(dubbingBean);
            }

            // Unlike the upload task, dubbing.txt is written only if the anchors differ;
            // TextUtils.equals treats two nulls as equal, while default null with chosen "b2"
            // still writes the file.
            if (newDubbingJson != null && !TextUtils.equals(defaultAnchor, newID)) {
                Log.d(TAG7, "doInBackground:newdubbing= " + newDubbingJson);
                dubbingFilePath = AppConfig.cacheDir + "dubbing.txt";
                File file = new File(dubbingFilePath);
                String str = newDubbingJson;
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                    BufferedWriter bw = new BufferedWriter(fileWriter);
                    bw.write(str);
                    bw.close();
                    Log.d(TAG7, "doInBackground:dubdingpath= " + dubbingFilePath);

                    if (!file.exists()) {
                        return null;
                    }
                    tmpFiles.add(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }


            } else {
                Log.d(TAG7, "doInBackground: newdubbing is null");
            }

            boolean zipResult = true;
            try {
                Thread.sleep(1000);
                publishProgress(new Integer[]{40});

                FileUtils.zipFiles(tmpFiles, new File(zipPath));
                publishProgress(new Integer[]{70});
            } catch (Exception e) {

                e.printStackTrace();
                zipResult = false;
                Log.d(TAG7, "zipListFile:" + e.getMessage());
            } finally {
                Log.d(TAG7, "doInBackground 重做 finally");
            }
            Log.d(TAG7, "doInBackground end");
            publishProgress(new Integer[]{93});
            if (!zipResult || cancelled) {
                if (tmpFiles != null && tmpFiles.size() > 0) {
                    for (File file : tmpFiles) {
                        Log.d(TAG7, "delte tmp file:" + file.getName());
                        if (file.exists()) file.delete();
                    }
                }

                return null;
            }
            return zipPath;
        }

        protected void updateRedoProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (!cancelled) {
                progressDialog.setCurrentProgress(values[0]);
            }
        }

        /**
         * Posts the zip to redoPath with the order id; the video name is the "uservideoname" extra
         * when present, else the page title.
         */
        protected void onRedoResult(String content) {
            super.onPostExecute(content);
            if (TextUtils.isEmpty(content)) {
                if (!cancelled) progressDialog.dismiss();
            } else {
                Log.d(TAG7, "redo onPostExecute s:" + content);
                File file = new File(content);
                long total = file.length();
                if (0 != total) {
                    Log.d(TAG7, "onPostExecute: total=" + total);
                }else {
                    Log.d(TAG7, "onPostExecute: total  length is null");
                }
                Map<String, String> map = new HashMap<>();
                map.put("userId", AppConfig.pendingShareId);
                map.put("orderId", orderId);
                Log.d(TAG7, "onPostExecute:uservideoname= " + uservideoname);
                if (uservideoname != null) {
                    map.put("videoName", uservideoname);
                } else {
                    map.put("videoName", title1);
                    Log.d(TAG7, "onPostExecute: mtitle=" + title1);
                }
                // redoName does not change the submitted video name.
                if (redoName != null) {
                    //用户自己定义的名字
                    Log.d(TAG7, "onPostExecute: redo提交的videoname=" + title1);
                }
                Log.d(TAG7, "onPostExecute上传customlevel: " + customizeLevel);
                String newanchorid = dubbingView.getAnrhorId();
                // Same customizeLevel rule as the upload: "1" only when both anchors are non-null
                // and differ.
                if (defaultAnchor != null && newanchorid != null) {
                    if (!defaultAnchor.equals(newanchorid)) {
                        //有配音
                        map.put("customizeLevel", "1");//1是硬配音
                    } else {
                        map.put("customizeLevel", "0");

                    }
                } else {
                    map.put("customizeLevel", "0");

                }
                HttpManager.getInstance(ViedoMakeActivity.this).postFile(AppConfig.redoPath, map, "byteStr", file, new StringCallback() {
                    @Override
                    public void onResponse(Call call, String s) {
                        Log.d(TAG7, "redo onSuccess:重做" + s);
                        UpLoadSuccess composeResponse = (UpLoadSuccess) JsonUtils.jsonToObject(s, UpLoadSuccess.class);
                        if (composeResponse != null && composeResponse.getDesc() != null) {
                            // Like the upload reply, but only price and resource are read, and the
                            // price must be non-null and numeric for Float.parseFloat.
                            if ("成功".equals(composeResponse.getDesc())){
                                if (composeResponse.getResult() != null) {
                                    resourceUrl = composeResponse.getResult().getResource_url();
                                    price = composeResponse.getResult().getPrice();
                                    showPrice = false;//重做的时候
                                }

                                progressDialog.setCurrentProgress(100);
                                composeFinished = true;
                                progressDialog.dismiss();



                                long start = System.currentTimeMillis();

                                // A zero price skips the pay dialog and finishes through
                                // onPaySuccess.
                                if (!showPrice) {
                                    int pricePosition = AppConfig.selectedIndex;
                                    DecimalFormat fnum = new DecimalFormat("0.00");
                                    double pay = Float.parseFloat(price);
                                    if (pay == 0) {
                                        showPrice = true;
                                    } else {
                                        showPrice = false;
                                        showPayCheckDialog();
                                    }
                                }

                                if (showPrice) {
                                    onPaySuccess();
                                }
                            }
                            else {
                                Log.d(TAG7, "redo composeFail error:!0000");
                                progressDialog.showSubmitFailed();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                }, 2000);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG7, "redo composeFail error:" + e.getMessage());
                        progressDialog.showSubmitFailed();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (tmpFiles != null && tmpFiles.size() > 0) {
                            for (File file : tmpFiles) {
                                if (file.exists()) file.delete();
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        showPrice = true;
                    }
                });


            }
        }
    }

    /**
     * Creates the dialog once with listeners bound to composeTask: dismissing before completion
     * cancels the task, and the cancel button cancels it and then dismisses.
     */
    private void showComposeProgress() {
        if (progressDialog == null) {
            progressDialog = new ComposeProgressDialog(this);
            progressDialog.setMaxProgress(100);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG7, "progressDialog onDismiss");
                    // After a successful submit the task reference is simply dropped.
                    if (composeTask != null && !composeFinished) {
                        composeTask.setCancelled(true);
                        composeTask.cancel(true);
                        composeTask = null;
                    } else if (composeFinished)
                        composeTask = null;
                }
            });
            progressDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (composeTask != null) {
                        composeTask.setCancelled(true);
                        composeTask.cancel(true);
                        composeTask = null;
                    }
                    progressDialog.dismiss();
                }
            });
        }

        progressDialog.show();
    }

    /**
     * Same as showComposeProgress but bound to redoTask; when the dialog already exists only
     * show() runs, keeping the first creator's listeners.
     */
    private void showRedoProgress() {
        if (progressDialog == null) {
            progressDialog = new ComposeProgressDialog(this);
            progressDialog.setMaxProgress(100);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG7, "progressDialog onDismiss");
                    if (redoTask != null && !composeFinished) {
                        redoTask.setCancelled(true);
                        redoTask.cancel(true);
                        redoTask = null;
                    } else if (composeFinished)
                        redoTask = null;
                }
            });
            progressDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redoTask != null) {
                        redoTask.setCancelled(true);
                        redoTask.cancel(true);
                        redoTask = null;
                    }
                    progressDialog.dismiss();
                }
            });
        }

        progressDialog.show();
    }

    /**
     * 判断是否有metadata.txt压缩,制作视频时显示
     */
    class ReadMetaDataTask extends AsyncTask {

        /**
         * Reads the metadata file in the background and applies it on the UI thread.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return readMetaFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyMetaData((String) o);

        }

        /**
         * Joins the lines without separators, which keeps JSON intact; a missing file or read
         * error yields "", and applyMetaData then does nothing.
         */
        protected String readMetaFile(String... params) {
            Log.d(TAG7, "doInBackground start");
            StringBuilder content = new StringBuilder();
            FileInputStream fis = null;
            BufferedReader br = null;
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    Log.d(TAG7, "file.exists()");
                    fis = new FileInputStream(file);
                    br = new BufferedReader(new InputStreamReader(fis));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        content.append(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG7, "fis error:" + e.getMessage());
                    }
                }

                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG7, "br error:" + e.getMessage());
                    }
                }
            }

            return content.toString();
        }


        /**
         * 应用模板配置
         *
         * @param s
         */
        protected void applyMetaData(String s) {
            // Parses the metadata JSON through a ProgressTask, rebuilds each material's local
            // image path and edit reference, restores draft-box state, and replaces the shared
            // materials list.
            if (TextUtils.isEmpty(s)) {
                Log.d(TAG7, "s == null");
            } else {

                Log.d(TAG7, "json:" + s);
                new AsyncTasks.ProgressTask(new TaskCallback() {
                    @Override
                    public String readText(String s) {
                        Log.d(TAG7, "before time:" + System.currentTimeMillis());
                        MetaData metaData = (MetaData) JsonUtils.jsonToObject(s, MetaData.class);
                        Log.d(TAG7, "after time:" + System.currentTimeMillis());
                        if (metaData != null) {
                            Log.d(TAG7, "data is not null ");
                            materialList = metaData.getMaterials();
                            if (materialList != null) {
                                DraftBoxDao dao = DraftBoxDao.getInstance(getApplication());
                                ArrayList<TemplateTextBean> beans = null;
                                File imgFile = null;
                                // For a draft the saved rows are loaded by draftBoxId so text
                                // slots can be refilled.
                                if (fromType == 1) {
                                    Log.d(TAG7, "mDraftboxId:"+draftBoxId);
                                    beans = dao.queryMaterials(draftBoxId);
                                    Log.d(TAG7, "beans size:"+beans.size());
                                }
                                // For fromType 1 the image name includes templateId and draftBoxId
                                // when a draft id exists; fromType 0 uses the metadata name,
                                // matching the names in loadIntentData.
                                for (MetaData.Material material : materialList) {
                                    //获取缓存的文件
                                    if (fromType == 1) {
                                        if(draftBoxId!=-1){
                                            imgFile = new File(AppConfig.filesDirPath + templateId + draftBoxId +material.getSource() + ".jpg");

                                        }else {
                                            imgFile = new File(AppConfig.filesDirPath + metaData.getName() + material.getSource() + ".jpg");
                                        }
                                    } else {
                                        if (fromType == 0) {
                                            imgFile = new File(AppConfig.filesDirPath + metaData.getName() + material.getSource() + ".jpg");
                                        }
                                    }
                                    if (fromType == 1 && material.getType().equals("image")) {
                                        //模板草稿箱
                                        if (imgFile.exists()) {
                                            material.setAdded(true);
                                        }
                                    }
                                    // A matching saved row restores the text, the filled mark and
                                    // the row id, which saveDraft later uses to update instead of
                                    // insert.
                                    if (material.getType().equals("text") && beans != null) {
                                        for (TemplateTextBean bean : beans) {
                                            Log.d(TAG7, "source:" + material.getSource() + " ,bean source:" + bean.getSource() + "\nbean res:" + bean.getResource());
                                            if (bean.getSource().equals(material.getSource())) {
                                                material.setText(bean.getResource());
                                                material.setAdded(true);
                                                material.setId(bean.getId());
                                            }
                                        }
                                    }

                                    material.setLocalImgPath(imgFile.getAbsolutePath());
                                    material.setEditImageName(material.getEdit_ref());
                                    // edit_ref gets the cover directory prefix, while
                                    // EditImageName keeps the bare reference.
                                    material.setEdit_ref(baseUrl + material.getEdit_ref());



                                }
                                // The shared list is refilled in place so the adapter's reference
                                // stays valid.
                                materials.clear();
                                materials.addAll(materialList);
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onStart() {
                        // onStart refreshes the adapter.
                        if (materials.size() > 0) {

                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onProgress(int percentage) {
                    }
                }).execute(new String[]{s});

                //封面保存位置:模板id.png
                coverPath = AppConfig.filesDirPath + templateId + ".png";
                // The cover is kept as the template id with ".png" under filesDirPath.
                Log.d(TAG7, "mCoverPath:" + coverPath);
            }
        }
    }

    /**
     * Materials parsed by the most recent read task before they are copied into materials.
     */
    ArrayList<MetaData.Material>materialList;

    /**
     *  判断是不是作品上传
     */
    class ReadUploadMetaTask extends AsyncTask {

        /**
         * Redo variant of ReadMetaDataTask: the same parsing, after which the saved upload.txt is
         * merged in.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return readUploadFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyUploadMeta((String) o);

        }

        /**
         * Same reading as readMetaFile.
         */
        protected String readUploadFile(String... params) {
            Log.d(TAG7, "TetryReadThread doInBackground start");
            StringBuilder content = new StringBuilder();
            FileInputStream fis = null;
            BufferedReader br = null;
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    Log.d(TAG7, "file.exists()");
                    fis = new FileInputStream(file);
                    br = new BufferedReader(new InputStreamReader(fis));
                    String line;
                    while ((line = br.readLine()) != null) {
                        content.append(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG7, "fis error:" + e.getMessage());
                    }
                }

                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG7, "br error:" + e.getMessage());
                    }
                }
            }
            return content.toString();
        }


        /**
         * 应用模板配置
         *
         * @param s
         */
        protected void applyUploadMeta(String s) {
            // Empty content does nothing.
            if (!TextUtils.isEmpty(s)) {
                Log.d(TAG7, "json:" + s);
                new AsyncTasks.ProgressTask(new TaskCallback() {
                    @Override
                    public String readText(String s) {
                        MetaData metaData = (MetaData) JsonUtils.jsonToObject(s, MetaData.class);

                        if (metaData != null) {
                            materialList = metaData.getMaterials();
                            if (materialList != null) {
                                DraftBoxDao dao = DraftBoxDao.getInstance(getApplication());
                                ArrayList<TemplateTextBean> beans = null;
                                File imgFile = null;
                                if (fromType == 1) {
                                    beans = dao.queryMaterials(draftBoxId);
                                }
                                Log.d(TAG7, "doOnBack:flag= " + flag);

                                for (MetaData.Material material : materialList) {
                                    //获取缓存的文件

                                    if (fromType == 1) {
                                        if(draftBoxId!=-1){
                                            imgFile = new File(AppConfig.filesDirPath + templateId + draftBoxId +material.getSource() + ".jpg");

                                        }else {
                                            imgFile = new File(AppConfig.filesDirPath + metaData.getName() + material.getSource() + ".jpg");
                                        }
                                    } else {
                                        if (fromType == 0) {
                                            imgFile = new File(AppConfig.filesDirPath + metaData.getName() + material.getSource() + ".jpg");
                                        }
                                    }
                                    if (fromType == 1 && material.getType().equals("image")) {
                                        //模板草稿箱
                                        if (imgFile.exists()) {
                                            material.setAdded(true);
                                        }
                                    }
                                    if (material.getType().equals("text") && beans != null) {
                                        for (TemplateTextBean bean : beans) {
                                            if (bean.getSource().equals(material.getSource())) {
                                                material.setText(bean.getResource());
                                                material.setAdded(true);
                                                material.setId(bean.getId());
                                            }
                                        }
                                    }
                                    material.setLocalImgPath(imgFile.getAbsolutePath());
                                    material.setEditImageName(material.getEdit_ref());
                                    material.setEdit_ref(baseUrl + material.getEdit_ref());
                                    Log.d(TAG7, "doOnBack: editref=" + baseUrl + material.getEdit_ref());
                                }
                                /**
                                 * 作品重做,解析upload文本中的内容
                                 */
                                if (flag == 1 && uploadJsonText != null) {
                                    // Each saved item is matched by source against mList, and the
                                    // matching position indexes materialList, e.g. source "img2"
                                    // at position 1 in mList updates materialList.get(1).
                                    UpLoad uploadBean = (UpLoad) JsonUtils.jsonToObject(uploadJsonText, UpLoad.class);
                                    ArrayList<UpLoad.Item> items = uploadBean.getItems();
                                    if (items != null) {
                                        for (int j = 0; j < items.size(); j++) {
                                            String res = items.get(j).getResource();
                                            String source = items.get(j).getSource();
                                            String type = items.get(j).getType();
                                            // Text items restore the text and the filled mark.
                                            if ("text".equals(type)) {
                                                /**
                                                 *文本类型
                                                 */
                                                if (items.get(j).getResource() != null) {
                                                    String source2 = items.get(j).getSource();
                                                    Log.d(TAG7, "doOnBack: resource=" + res);
                                                    if (mList != null) {
                                                        Log.d(TAG7, "doOnBack:metadatalist!=null ");
                                                        for (int m = 0; m < mList.size(); m++) {
                                                            if (source2.equals(mList.get(m))) {
                                                                Log.d(TAG7, "doOnBack: source.equals ");
                                                                if (materialList == null) {
                                                                    Log.d(TAG7, "doOnBack: materials==null");
                                                                } else {
                                                                    Log.d(TAG7, "doOnBack:materials.size= " + materialList.size());
                                                                }
                                                                materialList.get(m).setText("" + items.get(j).getResource());
                                                                materialList.get(m).setAdded(true);

                                                            }
                                                        }


                                                    } else {
                                                        Log.d(TAG7, "doOnBack: metadatalist is null");
                                                    }
                                                }
                                            } else if ("image".equals(type)) {
                                                // Image items point the material at the file saved
                                                // beside upload.txt, uploadSubPath + "/" + resource.
                                                if (items.get(j).getResource() != null) {
                                                    String path = uploadSubPath + "/" + res;
                                                    File file = new File(path);
                                                    String source2 = items.get(j).getSource();
                                                    if(mList!=null){
                                                        for (int k = 0; k < mList.size(); k++) {
                                                            if (source2.equals(mList.get(k))) {
                                                                Log.d(TAG7, "doOnBack: " + mList.get(k));

                                                                materialList.get(k).setLocalImgPath(file.getAbsolutePath());
                                                                materialList.get(k).setEditImageName(materialList.get(k).getEdit_ref());
                                                                // edit_ref already holds baseUrl + the reference (the loop over the materials above): kept, not prefixed twice
                                                                materialList.get(k).setEdit_ref(materialList.get(k).getEdit_ref());
                                                                materialList.get(k).setAdded(true);

                                                            }
                                                        }
                                                    }

                                                }

                                            }

                                        }
                                    }
                                }

                                // The shared list is refilled in place.
                                materials.clear();
                                materials.addAll(materialList);
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onStart() {
                        if (materials.size() > 0) {

                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onProgress(int percentage) {
                    }
                }).execute(new String[]{s});
            }
        }
    }

    /**
     * 支付成功：清理本地素材并跳转到订单页
     */
    private void onPaySuccess() {
        // Runs after payment or a free result: a draft is deleted without closing the screen
        // (isSave 0); then added images and the metadata file are removed, the order screen opens
        // with from=1 and this activity finishes.
        if(fromType==1){
            deleteDraft(0);
        }

        new AsyncTasks.ProgressTask(new TaskCallback() {
            @Override
            public String readText(String s) {
                for (MetaData.Material material : materials) {
                    if (material.isAdded() && material.getType().equals("image")) {
                        File img = new File(material.getLocalImgPath());
                        if (img.exists()) {
                            img.delete();
                        }
                    }
                }
                File file = new File(filePath);
                if (file.exists()) file.delete();
                return null;
            }

            @Override
            public void onStart() {
                hideLoading();
                Intent intent = new Intent(ViedoMakeActivity.this, MyOrderActivity.class);
                intent.putExtra("from",1);
                startActivity(intent);
                finish();

            }


            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(int percentage) {

            }
        }).execute(new String[]{"1"});
    }

    /**
     * Builds the pay dialog once and refreshes its amounts, name and balance on every call.
     */
    private void showPayCheckDialog() {
        if (payDialog == null) {
            payDialog = new PayCheckDialog(this);
            payDialog.setCanceledOnTouchOutside(false);
            payDialog.setCancelable(true);
            payDialog.setPayListener(this);
            // Bottom-aligned full-screen window with a translucent status bar and a white view of
            // status-bar height added at the top of the decor view.
            Window window = payDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                StatusBarUtil.setStatusBarColor(ViedoMakeActivity.this, com.iflytek.qxul.vbgvideo.R.color.white);
            }
            StatusBarUtil.setMeizuStatusBar(window, true);
            //在窗口顶部加一个状态栏高度的白色背景
            ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
            View statusBarView = new View(window.getContext());
            int statusBarHeight = AppUtils.getStatusBarHeight(window.getContext());
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, statusBarHeight);
            params1.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params1);
            statusBarView.setBackgroundColor(getResources().getColor(com.iflytek.qxul.vbgvideo.R.color.white));
            decorViewGroup.addView(statusBarView);
            //设置窗口的布局
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // -1 is MATCH_PARENT, so the dialog fills both width and height.
            payDialog.getWindow().setLayout(-1, -1);
            window.setAttributes(layoutParams);
            payDialog.loadCoverImage(mCover);
            payDialog.setName(title1);

            //动态设置状态栏颜色
            try {
                // On Lollipop and later the status bar colour is taken from the balance colour
                // resource.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window3 = payDialog.getWindow();
                    window3.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window3.setStatusBarColor(payDialog.getContext().getResources().getColor(com.iflytek.qxul.vbgvideo.R.color.balance));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The dialog title defaults to the page title.
        if (TextUtils.isEmpty(redoName)) {
            redoName=title1;
        }
        // An empty name only shows a toast; the dialog still opens.
        if (TextUtils.isEmpty(payDialog.getName())) {
            Toast.makeText(ViedoMakeActivity.this, "作品名不可为空", Toast.LENGTH_SHORT).show();
        }
        //获取当前系统时间,判断vip过期问题
        long start = System.currentTimeMillis();
        // VIP pricing is shown when a VIP name is set and the current time lies strictly between
        // lastSyncTime and lastUpdateTime; otherwise the discount is "0" and the VIP section is
        // hidden.
        if (!TextUtils.isEmpty(AppConfig.pendingShareName) && start > AppConfig.lastSyncTime && start < AppConfig.lastUpdateTime) {
            Log.d(TAG7, "showPayCheckDialog: vip用户");
            payDialog.setVipDiscountMoney(""+vipDiscount);
            payDialog.setVipLayoutVisible(true);
            payDialog.setTotalMoney(""+totalPrice);
            payDialog.setPriceText("" + payPrice);
        } else {
            //不是vip用户
            Log.d(TAG7, "showPayCheckDialog: 非vip用户");
            payDialog.setVipLayoutVisible(false);
            payDialog.setVipDiscountMoney("0");
            payDialog.setTotalMoney(""+totalPrice);
            payDialog.setPriceText("" + payPrice);
        }
        payDialog.setTemplateMoney(""+originPrice);
        //余额
        Log.d(TAG7, "showPayCheckDialog:moneycount= " + AppConfig.userToken);
        // The balance text is set only when a value is present.
        if (AppConfig.userToken != null) {
            payDialog.setBalanceText("" + AppConfig.userToken);
        }

        payDialog.setVipDiscountLabel(""+vipDiscount);
        payDialog.setVipText();
        payDialog.setTitleText(redoName);
        payDialog.show();
    }
    /**
     * VIP id from loadVipData; startPayment uses it only when pendingShareName is null.
     */
    private String constantVipId;

    /**
     * 获取VIP数据
     */
    public void loadVipData() {
        // queryAll is "1" when appVersion is "4", else "0". On a "0000" reply with entries, the
        // first entry's id is kept only if its IsBillPointVip is "0".
        String vipPath = null;
        if("4".equals(AppConfig.appVersion)){
            vipPath=AppConfig.vipsPath + AppConfig.pendingShareId+"&queryAll=1";

        }else {
            vipPath=AppConfig.vipsPath + AppConfig.pendingShareId+"&queryAll=0";

        }
        Log.d(TAG7, "initVipData: "+vipPath);
        HttpManager.getInstance(this).get(vipPath, new StringCallback() {
            @Override
            public void onResponse(Call call, String s) {
                Log.d(TAG7, "onResponse: "+s);
                VipBean pointVip = (VipBean) JsonUtils.jsonToObject(s, VipBean.class);
                if (pointVip != null) {
                    if ("0000".equals(pointVip.getCode()) && pointVip.getResult() != null) {

                        List<VipBean.ResultBean> resultBeans = pointVip.getResult();
                        if (resultBeans != null && !resultBeans.isEmpty()) {
                            String b = resultBeans.get(0).getIsBillPointVip();
                            if ("0".equals(b)) {
                                constantVipId = resultBeans.get(0).getId();
                            }
                            Log.d(TAG7, "initVipData constantvipid=" + constantVipId);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG7, "onError: ");
            }
        });

    }

    /**
     * Back: redo leaves directly; an open overlay closes; any filled material opens the save
     * prompt; otherwise the metadata file is deleted and the screen closes.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG7, "onBackPressed");

        if (flag == 1) {
            super.onBackPressed();
        } else {
            if (scaleLayout.getVisibility() == View.VISIBLE) {
                scaleImage.setImageBitmap(null);
                scaleLayout.setVisibility(View.GONE);
                Log.d(TAG7, "onBackPressed  1");
            } else {
                Log.d(TAG7, "onBackPressed 2");
                int coutMaterail = 0;
                for (MetaData.Material item : materials) {
                    if (item.isAdded()) {
                        coutMaterail++;
                    }
                }
                if (coutMaterail != 0) {
                    showExitDialog(1);
                } else {
                    File file = new File(filePath);
                    if (file.exists())
                        file.delete();
                    super.onBackPressed();
                }

            }

        }
    }

    /**
     * One dialog is reused: case 1 offers saving to the draft box (save runs saveDraft(0), discard
     * runs deleteDraft(1), which closes the screen); case 2 confirms composing with unfilled
     * slots, where the "save" button goes back and the other starts the redo or upload task; case
     * 3 shows a toast. The dialog is then shown if not already visible.
     */
    private void showExitDialog(int tex ) {
        if (saveDialog == null) {
            saveDialog = new CustomDialog(this);
        }
        switch (tex) {
            case 1:
                saveDialog.setImage(com.iflytek.qxul.vbgvideo.R.drawable.dragboxdialog);
                saveDialog.setTitle("是否需要保存到草稿箱中");
                ((TextView) saveDialog.findViewById(com.yalantis.ucrop.R.id.title)).setGravity(Gravity.CENTER);
                saveDialog.setSaveText("保存");
                saveDialog.setNoSaveText("不保存");
                saveDialog.setSaveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDialog.dismiss();
                        saveDraft(0);
                    }
                });
                saveDialog.setNoSaveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDraft(1);
                        saveDialog.dismiss();
                    }
                });

                break;
            case 2:
                saveDialog.setTitle("未添加的素材，会影响视频效果喔,\n您确认现在合成吗");
                saveDialog.setSaveText("回去添加");
                saveDialog.setNoSaveText(" 继续合成");
                saveDialog.setSaveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDialog.dismiss();
                    }
                });
                saveDialog.setNoSaveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG7, "setOnNegativeListener");

                        if (flag == 1) {
                            Log.d(TAG7, "作品重做:重命名 ");
                            redoTask = new RedoComposeTask();
                            redoTask.execute(new String[]{redoFilePath});
                        } else {
                            Log.d(TAG7, "作品上传: ");
                            composeTask = new ComposeUploadTask();
                            composeTask.execute(new String[]{filePath});
                        }
                        saveDialog.dismiss();
                    }
                });

                break;
            case 3:
                Toast.makeText(this, "您还未编辑视频", Toast.LENGTH_SHORT).show();
                break;
        }
        if (!saveDialog.isShowing()) {
            saveDialog.show();
        }
    }

    /**
     * Saves the current state to the draft box in a ProgressTask, then reports success or failure
     * and closes the screen either way.
     */
    private void saveDraft( int isDone) {
        new AsyncTasks.ProgressTask(new TaskCallback() {
            boolean saved = false;

            @Override
            public String readText(String s) {
                // A fresh template inserts a new draft built from AppConfig.currentTemplate, which
                // must be set.
                if (fromType == 0) {
                    DraftBoxDao dao = DraftBoxDao.getInstance(getApplication());
                    DraftBoxItem item = new DraftBoxItem();
                    TemplateDetail detail = AppConfig.currentTemplate;
                    item.setIsDone(isDone);
                    item.setVideoUrl(detail.getResult().getPreview());
                    item.setTmPath(filePath);
                    item.setUserId(AppConfig.pendingShareId);
                    item.setPrice(detail.getResult().getActive_price() + "");
                    item.setTemplateId(templateId);
                    item.setComposeTime(TimeUtils.formatCurrentTime("yyyy-MM-dd"));
                    item.setCover(mCover);
                    Log.d(TAG7, "doOnBack:mCover= " + mCover);
                    item.setDuration(detail.getResult().getDuration() + "");
                    item.setTags(detail.getResult().getTags());
                    item.setmCustomizeLlevel(customizeLevel);

                    item.setDubbingpath(dubbingPath);
                    item.setDubIndex(dubIndex);
                    // A changed anchor rewrites dubbingJson with the new anchor on the first clip
                    // only, plus the template's music paths.
                    String newID = dubbingView.getAnrhorId();
                    if (defaultAnchor != null && newID != null && !defaultAnchor.equals(newID)) {
                        DubbingBean model = (DubbingBean) JsonUtils.jsonToObject(dubbingJson, DubbingBean.class);
                        model.setBgm(name + "/bgm.mp3");
                        model.setBgmUrl("http://203.0.113.10:4025/resource/meav/template/" + name + "/bgm.mp3");
                        model.getClips().get(0).setAnchor(newID);
                        dubbingJson = JsonUtils.objectToJson(model);

                    }
                    item.setDubbing(dubbingJson);
                    item.setMax(maxValue);
                    item.setMin(minValue);
                    Log.d(TAG7, "doOnBack: max= " + maxValue + ",min=" + minValue);
                    item.setTilte(detail.getResult().getTitle());
                    dao.insertDraftBox(item);
                    long id = item.getId();
                    Log.d(TAG7, "insert drafbox id:" + id);
                    // An id of -1 after insertion means no draft row; then no materials are saved
                    // and the toast reports failure.
                    if (id != -1) {
                        for (MetaData.Material material : materials) {
                            if (material.isAdded()) {
                                TemplateTextBean templateTextBean = new TemplateTextBean();
                                templateTextBean.setSource(material.getSource());
                                templateTextBean.setType(material.getType());
                                if (material.getType().equals("text")) {
                                    templateTextBean.setResource(material.getText());
                                } else if (material.getType().equals("image")) {
                                    // Images move to the draft's name, filesDirPath + templateId +
                                    // new id + source + ".jpg"; the original is deleted only when
                                    // the copy succeeds, otherwise its old path is stored.
                                    String destPath = AppConfig.filesDirPath + templateId + id +material.getSource() + ".jpg";
                                    if (FileUtils.copyFile(material.getLocalImgPath(), destPath)) {
                                        Log.d(TAG7, "copy ok:" + destPath);
                                        templateTextBean.setResource(destPath);
                                        File oldFile = new File(material.getLocalImgPath());
                                        oldFile.delete();
                                    } else {
                                        Log.d(TAG7, "src image path:" + material.getLocalImgPath());
                                        templateTextBean.setResource(material.getLocalImgPath());
                                    }
                                }
                                templateTextBean.setDraftBoxId(id);
                                dao.insertMaterial(templateTextBean);
                            }
                        }
                        saved = true;
                    }
                    Log.d(TAG7, "item id:" + item.getId());
                } else if (fromType == 1) {
                    // An existing draft updates rows whose material id is set and inserts the
                    // rest, storing the current local image path; it always counts as saved.
                    DraftBoxDao dao = DraftBoxDao.getInstance(getApplication());
                    for (MetaData.Material material : materials) {
                        if (material.isAdded()) {
                            TemplateTextBean templateTextBean = new TemplateTextBean();
                            templateTextBean.setType(material.getType());
                            templateTextBean.setSource(material.getSource());
                            if (material.getType().equals("text")) {
                                templateTextBean.setResource(material.getText());
                            } else {
                                templateTextBean.setResource(material.getLocalImgPath());
                            }
                            templateTextBean.setDraftBoxId(draftBoxId);
                            if (material.getId() != -1) {
                                templateTextBean.setId(material.getId());
                                dao.updateMaterial(templateTextBean);
                            } else {
                                dao.insertMaterial(templateTextBean);
                            }
                        }
                    }
                    saved = true;
                }

                return null;
            }

            @Override
            public void onStart() {
                // A fromType other than 0 or 1 leaves saved false, so the failure toast shows
                // before finishing.
                if (saved) {
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
                hideLoading();
                finish();
            }

            @Override
            public void onFinish() {
                showLoading();
            }

            @Override
            public void onProgress(int percentage) {

            }
        }).execute(new String[]{"1"});
    }

    /**
     * Deletes a draft's images, its draftbox and material rows and the metadata file; isSave 0
     * keeps the screen open for onPaySuccess, any other value finishes it.
     */
    private void deleteDraft( final int isSave ) {
        new AsyncTasks.ProgressTask(new TaskCallback() {
            @Override
            public String readText(String s) {
                // Without a draft id only the metadata file is removed.
                if (draftBoxId != -1) {
                    Log.d(TAG7, "dradtid:" + draftBoxId);
                    for (MetaData.Material material : materials) {
                        if (material.isAdded() && material.getType().equals("image")) {
                            File img = new File(material.getLocalImgPath());
                            if (img.exists()) {
                                img.delete();
                            }
                        }
                    }
                    DraftBoxDao dao = DraftBoxDao.getInstance(getApplication());
                    dao.deleteById("draftbox", draftBoxId);
                    dao.deleteById("material", draftBoxId);
                }
                File file = new File(filePath);
                if (file.exists()) file.delete();
                return null;
            }

            @Override
            public void onStart() {
                if (isSave != 0)
                    finish();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(int percentage) {

            }
        }).execute(new String[]{"1"});
    }

    /**
     * Creates the loading dialog once and restarts its animation on each show.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.show();
        loadingDialog.startAnimation();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopAnimation();
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the overlay and loads url into it with Glide, caching the source on disk; the width
     * comes from ScreenMetrics' y value.
     */
    @Override
    public void onValueChanged(float progress, String url) {
        scaleLayout.setVisibility(View.VISIBLE);
        int width = ScreenMetrics.getInstance(this).y;
        Log.d(TAG7, "onScale");
        new RelativeLayout.LayoutParams(width, (int) (width * progress));
        Glide.with(AppUtils.getApplication()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(scaleImage);

    }

    /**
     * Pay-method callback from the dialog: 3 pays from the account balance, 1 by WeChat, 2 by
     * Alipay; other positions do nothing.
     */
    @Override
    public void onProgress(int position) {
        if (position == 3) {
            startPayment("3");
        } else if (position == 1) {
            //微信支付
            startPayment("1");
        } else if (position == 2) {
            //支付宝支付
            startPayment("2");
        }
    }

    @Override
    public void onCancel() {

    }
    /**
     * Guards against overlapping pay requests; set in startPayment and cleared on each early exit
     * and in every request's onAfter.
     */
    private boolean paying;

    /**
     * 开始支付
     */
    private void startPayment (final String value){
        // Builds the pay parameters shared by all three platforms and sends them through the
        // branch for value.
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
            paying = false;
            return;
        }

        // Without a user id the call returns without touching paying.
        if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
            return;
        }
        if (paying) return;
        paying = true;
        // An empty value from SessionUtils.getResIp aborts before any request.
        final String res = SessionUtils.getResIp();
        if (TextUtils.isEmpty(res)) {
            paying = false;
            return;
        }

        String payUrl=AppConfig.renderPayPath;
        Map<String, String> params = new HashMap<>();
        params.put("resIp", res);
        params.put("userId", AppConfig.pendingShareId);
        params.put("templateId", templateId);
        params.put("orderId", "");
        params.put("payFirst", "1");
        params.put("resource", resourceUrl);
        params.put("platform", value);
        String payPlatForm =value;
        Log.d(TAG7, "payRender:platform= " + payPlatForm);
        // payType is "3" for balance and "1" for both WeChat and Alipay.
        if (payPlatForm.equals("3")) {
            params.put("payType",value);
            Log.d(TAG7, "payRender: payType="+value);
        } else {
            if (payPlatForm.equals("1") || payPlatForm.equals("2")) {
                params.put("payType", "1");
                Log.d(TAG7, "payRender: payType=1  o");
            }
        }
        params.put("openId", "");
        params.put("tradeTypeName", "APP");

        // vipId is pendingShareName when set, else constantVipId, else the fixed "17".
        if (AppConfig.pendingShareName == null) {
            if (constantVipId == null) {
                params.put("vipId", "17");
            } else {
                params.put("vipId", constantVipId);
                Log.d(TAG7, "payRender:constantvipid= " + constantVipId);
            }
        } else {
            params.put("vipId", AppConfig.pendingShareName);
            Log.d(TAG7, "payRender:else constantvipid= " + AppConfig.pendingShareName);
        }
        Log.d(TAG7, "payRender:openvip " + openVip);
        if (openVip) {
            params.put("openVip", "1");
        } else {
            params.put("openVip", "2");
        }

        // The video name is read from the pay dialog, so the dialog must already exist.
        params.put("videoName", payDialog.getName());

        long start = System.currentTimeMillis();
        String newanchorid = dubbingView.getAnrhorId();
        Log.d(TAG7, "onPostExecute: newanthorid=" + newanchorid);
        // Same customizeLevel rule as the submit.
        if (defaultAnchor != null && newanchorid != null) {
            if (!defaultAnchor.equals(newanchorid)) {
                //有修改
                params.put("customizeLevel", "1");//1是硬配音
                Log.d(TAG7, "payrender:customizeLevel 传1 ");

            } else {
                params.put("customizeLevel", "0");
                Log.d(TAG7, "payrender:customizeLevel 传0 0 ");

            }
        } else {
            params.put("customizeLevel", "0");
            Log.d(TAG7, "payrender:customizeLevel 传0 ");
        }
        Log.d(TAG7, "payRender: " + customizeLevel);
        if ("3".equals(value)) {
            // The parsed values are discarded; a non-numeric width or price throws here before any
            // request is sent.
            Double.parseDouble("" + AppConfig.videoWidth);
            Double.parseDouble(price);
            HttpManager.getInstance(this).post(payUrl, params, new StringCallback() {
                @Override
                public void onResponse(Call call, String resultJson) {
                    Log.d(TAG7, "payRender onSuccess:" + resultJson);
                    try {
                        JSONObject json1 = new JSONObject(resultJson);
                        String desc = json1.getString("desc");
                        String code = json1.getString("code");
                        Log.d(TAG7, "desc:" + desc);
                        // Success needs both the success description and code "0000"; code
                        // "070006" opens the recharge dialog, anything else shows a failure toast.
                        if ("成功".equals(desc) && "0000".equals(code)) {
                            Toast.makeText(ViedoMakeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            onPaySuccess();
                        } else {
                            if("070006".equals(code)){
                                showRechargeDialog();
                            }else {
                                Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception ex) {
                        Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                        Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showLoading();
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    paying = false;
                    hideLoading();
                }
            });
            return;
        }

        if ("1".equals(value)) {
            // Without the WeChat client no request is sent and paying is cleared.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                paying = false;
            } else {
                HttpManager.getInstance(this).post(payUrl, params, new StringCallback() {
                    @Override
                    public void onResponse(Call call, String resultJson) {
                        Log.d(TAG7, "payRender onSuccess 微信=:" + resultJson);
                        try {
                            JSONObject json1 = new JSONObject(resultJson);
                            String desc = json1.getString("desc");
                            Log.d(TAG7, "desc:" + desc);
                            // The result holds payment_id, kept for checkWeiXinPay, and
                            // realPayInfo, whose fields fill the PayReq; the outcome comes back
                            // later as the WEIXINPAY_CHECK broadcast.
                            if ("成功".equals(desc)) {
                                String content = json1.getString("result");
                                if (!TextUtils.isEmpty(content)) {
                                    JSONObject re = new JSONObject(content);
                                    paymentId =re.getString("payment_id");
                                    String pay = re.getString("realPayInfo");
                                    Log.d(TAG7, "realPayInfo:" + pay);
                                    if (!TextUtils.isEmpty(pay)) {
                                        JSONObject realPayResult = new JSONObject(pay);
                                        String packageStr = realPayResult.getString("package");
                                        String appId = realPayResult.getString("appid");
                                        String signStr = realPayResult.getString("sign");
                                        String partnerId = realPayResult.getString("partnerid");
                                        String prepayId = realPayResult.getString("prepayid");
                                        String nonceStr = realPayResult.getString("noncestr");
                                        String timeStamp = realPayResult.getString("timestamp");
                                        Log.d(TAG7, "signstr:" + signStr);
                                        PayReq request = new PayReq();
                                        request.appId = appId;
                                        request.partnerId = partnerId;
                                        request.prepayId = prepayId;
                                        request.nonceStr = nonceStr;
                                        request.timeStamp = timeStamp;
                                        request.packageValue = packageStr;
                                        request.sign = signStr;
                                        // extData carries the package-name string resource.
                                        request.extData = getString(com.iflytek.qxul.vbgvideo.R.string.package_name);
                                        wxApi.sendReq(request);
                                    } else {
                                        Toast.makeText(ViedoMakeActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(ViedoMakeActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                                }
                                Log.d(TAG7, "result:" + content);
                            } else {
                                Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        showLoading();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        paying = false;
                        hideLoading();
                    }
                });
                return;
            }
        }

        if ("2".equals(value)) {
            HttpManager.getInstance(this).post(payUrl, params, new StringCallback() {
                @Override
                public void onResponse(final Call call, final String resultJson) {
                    // payV2 waits for the user and returns a result map; only resultStatus "9000"
                    // counts as success in onStart, which closes the dialog and runs onPaySuccess.
                    new AsyncTasks.ProgressTask(new TaskCallback() {
                        private String resultStatus;

                        @Override
                        public String readText(String s) {
                            try {
                                JSONObject json1 = new JSONObject(resultJson);
                                String desc = json1.getString("desc");
                                Log.d(TAG7, "desc:" + desc);
                                if ("成功".equals(desc)) {
                                    String content = json1.getString("result");
                                    Log.d(TAG7, "result:" + content);
                                    if (!TextUtils.isEmpty(content)) {
                                        JSONObject realPayResult = new JSONObject(content);
                                        String pay = realPayResult.getString("realPayInfo");
                                        Log.d(TAG7, "realPayInfo:" + pay);
                                        if (!TextUtils.isEmpty(pay)) {
                                            PayTask task = new PayTask(ViedoMakeActivity.this);
                                            Map<String, String> result = task.payV2(pay, true);
                                            Log.i("msp", result.toString());
                                            resultStatus = result.get("resultStatus");
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onStart() {

                            if (TextUtils.equals(resultStatus, "9000")) {
                                payDialog.dismiss();
                                onPaySuccess();
                            } else {
                                Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onProgress(int percentage) {

                        }
                    }).execute(new String[]{"1"});
                }

                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showLoading();
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    paying = false;
                    hideLoading();
                }
            });
            return;
        }
    }
    /**
     * Shown when the balance is too low: the button labelled save only closes, the other opens
     * AccountBalanceActivity with type "ViedoMakeActivity".
     */
    private void showRechargeDialog(){
        if (rechargeDialog == null) {
            rechargeDialog = new CustomDialog(this);
        }
        rechargeDialog.setImage(com.iflytek.qxul.vbgvideo.R.drawable.accountdialog);
        rechargeDialog.setTitle("您的账户余额已不足，现在充值特惠，充得越多送得越多，赶快去充值吧~");
        rechargeDialog.setSaveText("取消");
        rechargeDialog.setNoSaveText("确认");
        rechargeDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rechargeDialog.dismiss();

            }
        });
        rechargeDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDialog.dismiss();
                Intent intent = new Intent(ViedoMakeActivity.this, AccountBalanceActivity.class);
                intent.putExtra("type", "ViedoMakeActivity");
                startActivity(intent);
            }
        });
        if (!rechargeDialog.isShowing()) {
            rechargeDialog.show();
        }
    }

    /**
     * Shows the hint and marks the first run as done.
     */
    @Override
    public void onPopHint(View view) {
        showPopHint(view);
        isFirst = false;
    }
    private Handler popHandler=new Handler();
    /**
     * The popup is created once and hides itself three seconds after each show.
     */
    private void showPopHint(View anchor) {
        if (popHint == null) {
            popHint = new FirstStartPopup(this);
            popHint.setBackgroundDrawable(new BitmapDrawable());
            popHint.setOutsideTouchable(false);
        }
        Log.d(TAG7, "showPopHint");
        popHint.showAsDropDown(anchor);
        popHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePopHint();
            }
        }, 3000);
    }

    public void hidePopHint() {
        if (popHint != null && popHint.isShowing()) {
            popHint.dismiss();
        }
    }
    /**
     * Reacts to the balance broadcast by loading the logged-in user from the database and fetching
     * their account; the "balance" extra is only logged.
     */
    public class MoneyCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,Intent intent ) {
            Log.d(TAG7, "onReceive:moneycount= " + AppConfig.userToken);
            String count = intent.getStringExtra("balance");

            Log.d(TAG7, "onReceive: balance=" + count);
            new AsyncTasks.ProgressTask(new TaskCallback() {
                private User user = null;

                @Override
                public String readText(String s) {
                    DraftBoxDao dao = DraftBoxDao.getInstance(ViedoMakeActivity.this);
                    user = dao.queryLoginUser();
                    return null;
                }

                @Override
                public void onStart() {

                    if (user != null) {
                        // The detail URL carries user id, account name and account type; on
                        // success the pay dialog's balance is updated, so payDialog must already
                        // exist.
                        String userDetil = AppConfig.userDetailPath + user.getUserId() + "&account=" + user.getUserTypeName() + "&accountType=" + user.getType();
                        Log.d("getUserDetail", "getUserDetail:" + userDetil);
                        HttpManager.getInstance(ViedoMakeActivity.this).get(userDetil, new StringCallback() {
                            @Override
                            public void onResponse(Call call, String s) {
                                LoginResponse response = (LoginResponse) JsonUtils.jsonToObject(s, LoginResponse.class);
                                if (response != null && "成功".equals(response.getDesc())) {
                                    if (response.getResult() != null) {
                                        LoginResponse.Result result = response.getResult();
                                        if(result!=null&&result.getiUserAccountDto()!=null) {
                                            String moneycount=result.getiUserAccountDto().getMoneyAmount();
                                            Log.d(TAG7, "onReceive: money ="+moneycount);
                                            payDialog.setBalanceText(moneycount);

                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                Log.d("getUserDetail", "onError:" + e.getMessage());
                            }
                        });

                    }

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(int percentage) {

                }
            }).execute(new String[]{"1"});

        }
    }
    /**
     * Normalises the pay status before checking: "-1" and "0" become "", other values pass
     * unchanged, and an empty status is ignored.
     */
    class WeiXinPayReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG7, "WeiXinPayCheckReceiver:action=" + intent.getAction());
            if ("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK".equals(intent.getAction())) {
                String status = intent.getStringExtra("payStatus");
                Log.d(TAG7, "paystatus:" + status);

                if (!TextUtils.isEmpty(status)) {
                    if (status.equals("4")) {
                        status = "4";
                    }
                    if (status.equals("-1")) {
                        status = "";
                    }
                    if (status.equals("0")) {
                        status = "";
                    }
                    Log.d(TAG7, "WeiXinPayCheckReceiver onReceive:paystatus= "+status);

                    checkWeiXinPay(status);
                }
            }
        }

    }
    /**
     * Asks the server for the state of paymentId; pay_status "1" closes the dialog and finishes
     * through onPaySuccess, any other reply shows a failure toast.
     */
    private void checkWeiXinPay(String paystatus) {
        Map<String, String> params1 = new HashMap<>();
        params1.put("userId", AppConfig.pendingShareId);
        params1.put("payType", "1");
        params1.put("paymentId", paymentId);

        params1.put("payStatus", paystatus);
        params1.put("payFirst", "1");

        Log.d(TAG7, "WeiXinPayCheck:()payStatus= "+paystatus);
        HttpManager.getInstance(this).post(AppConfig.payCheckPath, params1, new StringCallback() {
            @Override
            public void onResponse(Call call, String body) {
                Log.d(TAG7, "WeiXinPayCheck onSuccess:" + body);
                try {

                    JSONObject json = new JSONObject(body);
                    String desc = json.getString("desc");
                    if ("成功".equals(desc)) {

                        String resultstr = json.getString("result");
                        JSONObject resultjson = new JSONObject(resultstr);
                        String paystatus = resultjson.getString("pay_status");
                        Log.d(TAG7, "WeiXinPayCheck:paystatus= " + paystatus);
                        if ("1".equals(paystatus)) {
                            payDialog.dismiss();

                            onPaySuccess();
                        } else {
                            //支付失败
                            Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_LONG).show();
            }

            // After a check with status "4" the stored paymentId becomes "0".
            @Override
            public void onAfter() {
                if ("4".equals(paystatus)) {
                    paymentId = "0";
                }
            }
        });

    }
    private int unusedCount = 0;
    /**
     * VIP switch: if no pay type has been clicked yet the dialog selects its default; on sets
     * openVip and shows the after-VIP amounts, off shows the original amounts.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        totalClick = payDialog.getClickCount();
        if (totalClick == 0) {
            payDialog.selectDefaultPayType();
        }
        Log.d(TAG7, "onChange:totalClick= " + totalClick);


        if (enabled) {
            openVip = true;
            Log.d(TAG7, "onChange: 开通Vip");
            //显示文字说明
            payDialog.setVipDiscountMoney(""+vipDiscount);
            payDialog.setTotalMoney(""+totalPriceAfterVip);
            payDialog.setPriceText(""+priceAfterVip);
        } else {
            Log.d(TAG7, "onChange: 不要开通vip");
            openVip = false;
            payDialog.setVipDiscountMoney("0");
            payDialog.setTotalMoney(""+totalPrice);
            payDialog.setPriceText(""+payPrice);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    ClickAnchorReceiver anchorReceiver;
    class ClickAnchorReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG7, "onReceive: 接收点击事件");
            scrollView.fullScroll(View.FOCUS_UP);
        }

    }


}
