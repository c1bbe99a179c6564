/*
 * Shows the VIP membership page for the logged-in user and runs the purchase flow. onCreate builds
 * the views, registers a broadcast receiver and EventBus, then starts loadUserVipInfo, which
 * handles account state, expiry and layout, and loadVipInfo, which fills package prices and
 * discounts. The open button and the yearly box open PayVipDialog, whose onProgress callback calls
 * pay with channel "1" for WeChat or "2" for Alipay. A WeChat result comes back through
 * VipStatusReceiver and checkPayStatus, while an Alipay result is checked inside a background
 * task. Both success paths refresh the account with loadVipUserDetail, and much of the state lives
 * in static AppConfig fields that outlive this activity, so the order in which responses arrive
 * matters.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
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

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.VBGApplication;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.bean.VipBean;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AsyncTasks;
import unnamed.AutoPayTipsDialog;
import unnamed.CancelableProgressListener;
import unnamed.DraftBoxDao;
import unnamed.FlagHolder;
import unnamed.HttpManager;
import unnamed.JsonUtils;
import unnamed.LogoutDialog;
import unnamed.PayVipDialog;
import unnamed.TaskCallback;
import unnamed.VerifyCodeDialog;

/**
 * Implements CancelableProgressListener so that PayVipDialog can report the chosen payment channel
 * through onProgress. onCancel and onEnabledChanged have empty bodies, so cancelling the dialog
 * leaves every field as it was.
 */
public class VipActivity extends Activity implements CancelableProgressListener {


    private static final String TAG = VipActivity.class.getSimpleName();
    private ImageView vipHeaderImage;
    private TextView userNameText,vipNameText,vipPriceText,openVipText,payTemplateDiscountText;
    private TextView manualTemplateDiscountText,vipOutText;
    private ImageView openImage;
    private TextView openVipButton;
    private String userType;
    private RelativeLayout openVipLayout;
    private TitleHeaderView titleHeader;
    private RelativeLayout vipHeadLayout;
    /**
     * Set to true when the account matches the bill-point rule in loadUserVipInfo or
     * loadVipUserDetail. No branch ever sets it back to false.
     */
    private boolean isBillUser = false;
    private String isBillPointVip;
    private LinearLayout billPointLayout,normalPackageLayout,monthPackageLayout,continueMonthLayout;
    private PayVipDialog payChannelDialog;
    /**
     * Package id that pay sends as vipId. Each applied vips response resets it to the id of the
     * first package in the list, even after the debugMode loop has passed over other entries.
     */
    private String vipId;
    /**
     * Id of the last package whose isBillPointVip is "1" in a debugMode vips response. It stays
     * null when no such package has been parsed, and showMonthVipDialog copies it into
     * AppConfig.pendingShareName.
     */
    private String monthVipId;
    /**
     * Yearly price in yuan, taken from the first package's active_price divided by 100. For
     * example, "9900" gives 99.0, which showPayDialog displays as 99.0元.
     */
    private double price;
    private String province;
    private String operator;
    /**
     * Monthly price in yuan from the flagged package. It is a boxed Double, so it stays null until
     * a flagged package has been parsed.
     */
    private Double monthPrice;
    private IWXAPI wxApi;
    /**
     * payment_id of the latest WeChat order, stored by pay. checkPayStatus sends it back to the
     * server, and onAfter there replaces it with "0" after a check made with status "4".
     */
    private String paymentId = null;
    private String vipType;
    /**
     * Membership window in epoch milliseconds, copied from the account record by both account
     * loaders. currentTime is captured once, in bindClickListeners.
     */
    private long vipStartTime,vipEndTime,currentTime;
    private RelativeLayout monthLayout;
    private RelativeLayout yearContainer;
    private TextView yearPriceText,monthPriceText;
    private LogoutDialog rateAppDialog;
    private AutoPayTipsDialog serviceDialog;
    private TextView vipCategoryText,vipTimeText;
    private boolean leadToLikeApp = false;
    private VipStatusReceiver statusReceiver;
    private String nickName;
    private User user = null;
    private ImageView vipHeadLogo;
    private VerifyCodeDialog monthVipDialog;
    private ImageView monthTipImage;
    /**
     * Becomes true once the vips response nested in loadVipInfo's user-detail callback has started
     * applying its list. After that, the directly issued vips request leaves the views alone.
     */
    private boolean detailVipsLoaded = false;

    // 接收微信支付结果广播并校验支付状态
    class VipStatusReceiver extends BroadcastReceiver {

        private VipStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "WeiXinPayCheck:action="+action);
            // Only the WeChat pay-check action is handled. If the payStatus extra is missing or
            // empty, the server check is skipped entirely and nothing is shown to the user.
            if ("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK_VIP".equals(intent.getAction())) {
                String paystatus = intent.getStringExtra("payStatus");
                Log.d(TAG, "WeiXinPayCheck paystatus:" + paystatus);
                if (!TextUtils.isEmpty(paystatus)) {
                    Log.d(TAG, "WeiXinPayCheck textutils: ");
                    // Statuses "-1" and "0" are both sent to the server as an empty string. Any
                    // other value, such as "4", is passed through unchanged and also decides what
                    // onAfter does with paymentId.
                    if (paystatus.equals("-1")) {
                        paystatus = "";
                    }
                    if (paystatus.equals("0")) {
                        paystatus = "";
                    }
                    Log.d(TAG, "WeiXinPayCheck onReceive: paystatus="+paystatus);
                    checkPayStatus(paystatus);
                }
            }
        }
    }

    /**
     * Asks the server for the final state of the WeChat order named by paymentId. userId comes
     * from AppConfig.pendingShareId, so an account loader must have filled that field first. When
     * pay_status is "1", the pay dialog closes, account data is reloaded and the rating dialog
     * appears. Any other answer, or a network error, shows the failure toast.
     */
    private void checkPayStatus(final  String paystatus) {
        Map<String,String> params = new HashMap<>();
        params.put("userId",AppConfig.pendingShareId);
        params.put("payFirst","1");
        params.put("payType","1");
        params.put("paymentId",paymentId);
        params.put("payStatus",paystatus);
        Log.d(TAG, "viponSuccess:check= "+AppConfig.payCheckPath);
        // onResponse casts the body to String and hands it to the local onSuccess helper. That
        // helper is not an override; every request in this class follows the same pattern.
        HttpManager.getInstance(VipActivity.this).post(AppConfig.payCheckPath, params, new StringCallback() {
            @Override
            public void onResponse(Call call, Object o) {
                onSuccess(call, (String) o);
            }

            public void onSuccess(Call call, String response) {
                Log.d(TAG, "viponSuccess onSuccess:"+response);
                try {
                    // The response is parsed in two levels. The top object must have desc "成功",
                    // and its result field is itself a JSON string that is parsed again for
                    // pay_status. A missing key throws JSONException, which is only printed, so in
                    // that case no toast appears.
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("desc");
                    if ("成功".equals(code)) {
                        String result = jsonObject.getString("result");
                        JSONObject resultObj = new JSONObject(result);
                        String payStatus = resultObj.getString("pay_status");
                        if ("1".equals(payStatus)) {
                            Log.d(TAG, "onPostExecute: 微信支付成功");
                            // payChannelDialog is assigned by showPayDialog. This path therefore
                            // expects the pay dialog to have been opened in this activity before
                            // the broadcast arrives.
                            payChannelDialog.dismiss();
                            loadVipUserDetail(VipActivity.this);
                            Log.d(TAG, "onResponse:leadToLikeApp "+leadToLikeApp);
                            // The rating dialog follows every confirmed WeChat payment.
                            // showRateAppDialog reuses one instance, so repeated successes do not
                            // stack dialogs.
                            showRateAppDialog(VipActivity.this);
                        }else {
                            Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onAfter() {
                // onAfter runs after both success and error. A check sent with status "4" replaces
                // paymentId with "0", and any later check sends that value until pay stores a new
                // payment_id.
                if ("4".equals(paystatus)){
                    paymentId = "0";
                }
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initViews();
        // 注册event
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // debugMode is a static flag, and this class only ever sets it to true, so it may already
        // be set from an earlier visit. In that case the bill-point section shows at once with a
        // 120dp header. Otherwise the section is hidden and the header is 170dp.
        if (AppConfig.debugMode) {
            billPointLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = vipHeadLayout.getLayoutParams();
            params.height = dpToPx(this,120);
            vipHeadLayout.setLayoutParams(params);
            // When no vip id is known yet, the normal package list is shown in place of the
            // monthly one. With a known id, only the continuous-monthly tip is forced visible.
            if (AppConfig.pendingShareName == null){
                normalPackageLayout.setVisibility(View.VISIBLE);
                monthPackageLayout.setVisibility(View.GONE);
                continueMonthLayout.setVisibility(View.VISIBLE);
            }else {
                continueMonthLayout.setVisibility(View.VISIBLE);
            }
        }else {
            ViewGroup.LayoutParams params = vipHeadLayout.getLayoutParams();
            params.height = dpToPx(this,170);
            vipHeadLayout.setLayoutParams(params);
            billPointLayout.setVisibility(View.GONE);
        }
        // The two loaders run at the same time. loadUserVipInfo settles account state and layout,
        // and loadVipInfo fills package prices. Each writes AppConfig fields the other reads, so
        // their results can arrive in either order.
        loadUserVipInfo(VipActivity.this);
        bindClickListeners();
        loadVipInfo();
        // The WeChat API handle is created and registered here, so that pay("1") can use it later
        // for isWXAppInstalled and sendReq.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    /**
     * Looks up every view, shows the stored user's nickname and avatar, and registers
     * VipStatusReceiver. The result of queryLoginUser is used without a null check, so a logged-in
     * user record must exist when this screen opens.
     */
    private void initViews() {
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setMenuText("");
        titleHeader.setTitle("VIP会员");
        // Color.parseColor throws IllegalArgumentException on a malformed string, so any hex value
        // edited here must stay in #rrggbb form.
        titleHeader.setBackgroundColor(Color.parseColor("#ff9144"));
        titleHeader.setBottomVisisilty(false);
        titleHeader.setTitleColor(Color.parseColor("#ffffff"));
        vipHeaderImage = (ImageView) findViewById(R.id.vipheader_img);
        vipHeadLogo = (ImageView) findViewById(R.id.vip_headlogo);
        userNameText = (TextView) findViewById(R.id.user_name);
        vipNameText = (TextView) findViewById(R.id.vip_name);
        vipPriceText = (TextView) findViewById(R.id.vip_price);
        payTemplateDiscountText = (TextView) findViewById(R.id.pay_template_discount);
        manualTemplateDiscountText = (TextView) findViewById(R.id.manual_template_discount);
        openVipLayout = (RelativeLayout) findViewById(R.id.openvip_layout);
        openVipText = (TextView) findViewById(R.id.openvip_txt);
        vipOutText = (TextView) findViewById(R.id.vip_out_txt);
        openImage = (ImageView) findViewById(R.id.image_open);
        vipHeadLayout = (RelativeLayout) findViewById(R.id.viphead_layout);
        billPointLayout = (LinearLayout) findViewById(R.id.billpoitvip_layout);
        monthTipImage = (ImageView) findViewById(R.id.monthtip);
        monthLayout = (RelativeLayout) findViewById(R.id.monthmoney);
        yearContainer = (RelativeLayout) findViewById(R.id.yearmoney);
        yearPriceText = (TextView) findViewById(R.id.yeartv);
        monthPriceText = (TextView) findViewById(R.id.monthtv);
        vipCategoryText = (TextView) findViewById(R.id.vip_category);
        vipTimeText = (TextView) findViewById(R.id.vip_time);
        normalPackageLayout = (LinearLayout) findViewById(R.id.linlayout);
        monthPackageLayout = (LinearLayout) findViewById(R.id.monthpackagetime);
        continueMonthLayout = (LinearLayout) findViewById(R.id.continuemonth_tiplayout);
        // loadVipInfo and both account loaders read this same stored user again, each through its
        // own queryLoginUser call.
        user = DraftBoxDao.getInstance(this).queryLoginUser();
        nickName = user.getNickName();
        userNameText.setText(nickName);
        Log.d(TAG, "initView: "+nickName);
        String userheadImgUrl = user.getUserheadImgUrl();
        Log.d(TAG, "initView: userheadImgUrl="+userheadImgUrl);
        // Glide receives the application context, so the avatar load is not tied to this
        // activity's lifecycle. When the URL is null, the header keeps the image set in its
        // layout.
        if (userheadImgUrl!=null) {
            Glide.with(AppUtils.getApplication())
                    .load(user.getUserheadImgUrl())
                    .into(vipHeaderImage);
        }
        openVipButton = (TextView) findViewById(R.id.open_vip);
        statusReceiver = new VipStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK_VIP");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, which limits it to
        // broadcasts from this app. Older versions use the two-argument overload. onDestroy
        // unregisters it in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, filter);
        }
    }

    /**
     * Wires the three tappable areas and records currentTime. Both pay entry points share the same
     * guard: a repeated tap caught by AppUtils.isDoubleClick is ignored, and when the network is
     * down a toast appears instead of a dialog.
     */
    private void bindClickListeners() {
        openVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isDoubleClick()) {
                    if (!AppUtils.isNetworkConnected(VipActivity.this)) {
                        Toast.makeText(VipActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        showPayDialog();
                    }
                }
            }
        });
        Log.d(TAG, "initView:vipid= "+AppConfig.pendingShareName);
        // currentTime is fixed here, once per activity. loadUserVipInfo compares the membership
        // window against this moment, not against the time its response arrives.
        currentTime = System.currentTimeMillis();
        // A null AppConfig.pendingShareName at this point shows the normal package list. A
        // non-null value leaves the layout defaults until loadUserVipInfo decides.
        if (AppConfig.pendingShareName == null) {
            normalPackageLayout.setVisibility(View.VISIBLE);
            monthPackageLayout.setVisibility(View.GONE);
        }
        // The small tip image next to the monthly option opens the auto-renewal notice. It needs
        // no network, so it has no connectivity guard.
        monthTipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoRenewDialog();
            }
        });
        // The monthly box opens the verification-code dialog. yearContainer below shares the open
        // button's path to showPayDialog.
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isDoubleClick()) {
                    if (!AppUtils.isNetworkConnected(VipActivity.this)) {
                        Toast.makeText(VipActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        showMonthVipDialog();
                    }
                }
            }
        });
        yearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isDoubleClick()) {
                    if (!AppUtils.isNetworkConnected(VipActivity.this)) {
                        Toast.makeText(VipActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        showPayDialog();
                    }
                }
            }
        });
    }
    private void showMonthVipDialog() {
        // The dialog is created on first use and kept for the activity's lifetime. Its texts and
        // listener are reapplied on every call.
        if (monthVipDialog == null) {
            monthVipDialog = new VerifyCodeDialog(this);
        }
        // The global vipId is switched to the monthly package before the dialog opens. monthVipId
        // stays null until a debugMode vips response contains an entry with isBillPointVip "1",
        // and until then this sets AppConfig.pendingShareName to null.
        AppConfig.pendingShareName = monthVipId;
        Log.d(TAG, "showmonthVipDialog: monthvipid="+monthVipId);
        Log.d(TAG, "showmonthVipDialog: Constant.VIP_ID="+AppConfig.pendingShareName);
        monthVipDialog.setImage(R.drawable.monthdialog);
        // monthPrice is concatenated as it is, so the label shows the value parsed by the last
        // debugMode vips response.
        monthVipDialog.setPrice("微商小视频VIP "+monthPrice+"元/月");
        monthVipDialog.setTitle("填入验证码");
        monthVipDialog.setSaveText("确定 " );
        monthVipDialog.setNoSaveText("取消");
        // The confirm button only dismisses the dialog. No order request is sent from this dialog.
        monthVipDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthVipDialog.dismiss();
            }
        });
        // If the dialog is already visible, this call only refreshes its texts and listener.
        if (!monthVipDialog.isShowing()) {
            monthVipDialog.show();
        }
    }

    @Subscribe
    public void onEventMainThread(FlagHolder holder) {
        Log.d(TAG, "onMoonEvent:订购成功 刷新界面");
        loadVipUserDetail(VipActivity.this);
    }
/*
 *
 *方法名：showAutoRenewDialog
 *功能描述： 这个方法是显示续费的tips
 *参数说明：
 */
    private void showAutoRenewDialog() {
        // The dialog and its listeners are built only on the first call, and later calls show the
        // same instance. Both buttons simply dismiss it, and the dismiss listener does nothing.
        if (serviceDialog == null) {
            serviceDialog = new AutoPayTipsDialog(this);
            serviceDialog.setTitleText("自动续费服务声明");
            serviceDialog.setSaveText("朕知道了");
            serviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            serviceDialog.setNoSaveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serviceDialog.dismiss();
                }
            });
            serviceDialog.setSaveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serviceDialog.dismiss();
                }
            });
        }
        serviceDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        // 注销event
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }
    // 获取用户详情与VIP套餐信息
    public void loadVipInfo() {
        // Reads the login user synchronously on the calling thread, whereas loadUserVipInfo runs
        // the same query in a task's readText. The result is used without a null check.
        User currentUser = DraftBoxDao.getInstance(VipActivity.this).queryLoginUser();
            // The URL is built by plain concatenation with no encoding, so userId, account name
            // and account type are inserted exactly as stored.
            String userDetailUrl = AppConfig.userDetailPath + currentUser.getUserId() + "&account=" + currentUser.getUserTypeName()  +
                    "&accountType="+currentUser.getType();
        HttpManager.getInstance(VipActivity.this).get(userDetailUrl, new StringCallback() {
            @Override
            public void onResponse(Call call, Object o) {
                onSuccess(call, (String) o);
            }

            @Override
            public void onError(Call call, Exception e) {
                if (AppConfig.isDebug)
                    Log.d("getUserDetail", "onError:" + e.getMessage());
            }

            public void onSuccess(Call call, String s) {
                // If the response does not parse, or desc is anything other than "成功", the
                // callback ends without touching the views.
                LoginResponse resp = (LoginResponse) JsonUtils.jsonToObject(s, LoginResponse.class);
                if (resp != null && "成功".equals(resp.getDesc())) {
                    if (resp.getResult() != null) {
                        LoginResponse.Result retDto = resp.getResult();
                        if (retDto != null) {
                            if (retDto.getIUserThirdDto() != null) {
                                // Province, operator and type are copied both into fields and into
                                // AppConfig.sessionId, deviceId and appVersion, the same
                                // assignment loadUserVipInfo makes.
                                province = retDto.getIUserThirdDto().getProvince();
                                operator = retDto.getIUserThirdDto().getOperator();
                                userType = retDto.getIUserThirdDto().getType();
                                AppConfig.appVersion = userType;
                                AppConfig.sessionId = province;
                                AppConfig.deviceId = operator;
                                // The package answer below reads debugMode, so the bill-point rule
                                // is applied here too, before that request goes out.
                                if ("江苏".equals(province) && "3".equals(operator)) {
                                    AppConfig.debugMode = true;
                                }
                                Log.d(TAG, "onResponse:temptype "+userType);
                                String vipsUrl = null;
                                // Type "4" asks for every package with queryAll=1. Any other type,
                                // including null, asks with queryAll=0.
                                if ("4".equals(userType)) {
                                    vipsUrl = AppConfig.vipsPath + AppConfig.pendingShareId + "&queryAll=1";
                                } else {
                                        vipsUrl = AppConfig.vipsPath + AppConfig.pendingShareId + "&queryAll=0";
                                }
                                Log.d(TAG, "initVipData: " + vipsUrl);
                                HttpManager.getInstance(VipActivity.this).get(vipsUrl, new StringCallback() {
                                    @Override
                                    public void onResponse(Call call, Object o) {
                                        onSuccess(call, (String) o);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        Log.d(TAG, "onError: ");
                                    }

                                    public void onSuccess(Call call, String s) {
                                        VipBean vipBean = (VipBean) JsonUtils.jsonToObject(s, VipBean.class);
                                        // Only code "0000" with a non-empty result list is
                                        // applied. detailVipsLoaded is set before any parsing, so
                                        // the direct vips callback skips its update even if a
                                        // later step here throws.
                                        if (vipBean != null && "0000".equals(vipBean.getCode())) {
                                            if (vipBean.getResult() != null) {
                                                List<VipBean.ResultBean> result = vipBean.getResult();
                                                if (result != null && !result.isEmpty()) {
                                                    detailVipsLoaded = true;
                                                    if (AppConfig.debugMode) {
                                                        // In debugMode every entry is scanned. vipId is
                                                        // overwritten on each pass but is reset from the
                                                        // first entry below. monthVipId, AppConfig.pendingShareName and
                                                        // monthPrice end up taken from the last entry whose
                                                        // isBillPointVip is "1".
                                                        for (int i = 0; i < result.size(); i++) {
                                                            vipId = result.get(i).getId();
                                                            isBillPointVip = result.get(i).getIsBillPointVip();
                                                            if (isBillPointVip != null && "1".equals(isBillPointVip)) {
                                                                monthVipId = result.get(i).getId();
                                                                AppConfig.pendingShareName = monthVipId;
                                                                String activePrice = result.get(i).getActive_price();
                                                                // active_price is in hundredths of a yuan, so "1500"
                                                                // becomes 15.0 and is shown as ￥15.0. A non-numeric
                                                                // price throws NumberFormatException out of the
                                                                // callback.
                                                                monthPrice = Double.parseDouble(activePrice)/100;
                                                                String s1 = "￥"+String.valueOf(monthPrice);
                                                                String moonPrice = "￥"+String.valueOf(monthPrice);
                                                                String pmonthPrice = "连续包月"+s1;
                                                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(pmonthPrice);
                                                                //创建颜色前景
                                                                ForegroundColorSpan gSpane = new ForegroundColorSpan(Color.parseColor("#ff5666"));
                                                                // The span starts at 4, the length of the 连续包月
                                                                // prefix, so only the ￥ price is colored. For
                                                                // 连续包月￥15.0 that covers characters 4 to 9.
                                                                spannableStringBuilder.setSpan(gSpane,4,pmonthPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                                                monthPriceText.setText(spannableStringBuilder);
                                                            }
                                                        }
                                                    }
                                                    // The first entry supplies the yearly package shown
                                                    // on the page and the vipId that pay() sends. An
                                                    // empty list is skipped above.
                                                    vipId = result.get(0).getId();
                                                    String name = result.get(0).getName();
                                                    vipNameText.setText(name);
                                                    int duration = result.get(0).getDuration();
                                                    String activePrice = result.get(0).getActive_price();
                                                    // The yearly package uses the same hundredths
                                                    // conversion. "9900" gives price 99.0, which the
                                                    // page labels and showPayDialog then display.
                                                    price = Double.parseDouble(activePrice) / 100;
                                                    String yPrice = price + "";
                                                    String moonPrice = price + "";
                                                    String spy = "包年￥" + yPrice;
                                                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spy);
                                                    //创建颜色前景
                                                    ForegroundColorSpan os = new ForegroundColorSpan(Color.parseColor("#ff5666"));
                                                    // The span starts at 2, just after 包年, so the ￥ sign
                                                    // and the amount are colored. For 包年￥99.0 that
                                                    // covers characters 2 to 7.
                                                    spannableStringBuilder.setSpan(os, 2, spy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    yearPriceText.setText(spannableStringBuilder);
                                                    Log.d(TAG, "onResponse: " + vipType);
                                                    // The monthly case is tested on
                                                    // AppConfig.channelCode and the yearly case on the
                                                    // vipType field. Both are filled together from the
                                                    // account's vipType by the account loaders.
                                                    if ("2".equals(AppConfig.channelCode)) {
                                                        vipCategoryText.setText("包月会员");
                                                        Drawable drawable2 = getResources().getDrawable(R.drawable.daylogo);
                                                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                                        vipCategoryText.setCompoundDrawables(drawable2, null, null, null);
                                                        vipCategoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                                        continueMonthLayout.setVisibility(View.VISIBLE);
                                                    } else if ("1".equals(vipType)) {
                                                        vipCategoryText.setText("包年会员");
                                                        Drawable drawable2 = getResources().getDrawable(R.drawable.yearlogo);
                                                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                                        vipCategoryText.setCompoundDrawables(drawable2, null, null, null);
                                                        vipCategoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                                        continueMonthLayout.setVisibility(View.GONE);
                                                    } else {
                                                        continueMonthLayout.setVisibility(View.VISIBLE);
                                                    }
                                                    // In debugMode the validity line is built from
                                                    // AppConfig.lastSyncTime and lastUpdateTime, which
                                                    // the account loaders fill with the VIP start and
                                                    // end times. The colored span covers only the date
                                                    // range after the fixed prefix.
                                                    if (AppConfig.debugMode) {
                                                        String formatDate = formatDate(AppConfig.lastSyncTime);
                                                        String formatDateEnd = formatDate(AppConfig.lastUpdateTime);
                                                        String vipTime = formatDate + "-" + formatDateEnd;
                                                        String spvip = "您的会员权益有效期为" + vipTime;
                                                        SpannableStringBuilder spannableStringBuilders = new SpannableStringBuilder(spvip);
                                                        ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.parseColor("#ff5666"));
                                                        spannableStringBuilders.setSpan(foreSpan, "您的会员权益有效期为".length(), spvip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                        openVipText.setText(spannableStringBuilders);
                                                    }
                                                    // Only a duration of exactly 366 gets the per-year
                                                    // suffix. Every other duration shows the per-day
                                                    // suffix next to the same yearly price.
                                                    if (duration < 366) {
                                                        vipPriceText.setText(yPrice + "元/天");
                                                    } else if (duration == 366) {
                                                        vipPriceText.setText(yPrice + "元/年");
                                                    } else {
                                                        vipPriceText.setText(yPrice + "元/天");
                                                    }
                                                    // Discounts arrive in hundredths. A
                                                    // common_template_discount of 85 becomes 0.85, and
                                                    // formatPrice prints it as 0.85 before the 折 suffix.
                                                    int vip_template_discount = result.get(0).getVip_template_discount() / 100;
                                                    double manual_template_discount = result.get(0).getManual_template_discount() / 100.0;
                                                    double common_template_discount = result.get(0).getCommon_template_discount() / 100.0;
                                                    payTemplateDiscountText.setText("付费模板低至" + formatPrice(common_template_discount) + "折");
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        // This request goes out right away, alongside the one nested in the user-detail callback.
        // It chooses queryAll from AppConfig.appVersion as an earlier fetch left it. Both
        // callbacks write the same views; once the nested response has been applied, this
        // one is ignored.
        String vipsUrl = null;
        if ("4".equals(AppConfig.appVersion)) {
            vipsUrl = AppConfig.vipsPath + AppConfig.pendingShareId + "&queryAll=1";
        } else {
            vipsUrl = AppConfig.vipsPath + AppConfig.pendingShareId + "&queryAll=0";
        }
        Log.d(TAG, "initVipData: " + userDetailUrl);
        // This callback repeats the nested one's parsing and view updates step for step. A change
        // to either one has to be copied into the other, or the page will look different depending
        // on which response wins.
        HttpManager.getInstance(VipActivity.this).get(vipsUrl, new StringCallback() {
            @Override
            public void onResponse(Call call, Object o) {
                onSuccess(call, (String) o);
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: ");
            }

            public void onSuccess(Call call, String s) {
                VipBean vipBean = (VipBean) JsonUtils.jsonToObject(s, VipBean.class);
                if (vipBean != null && "0000".equals(vipBean.getCode())) {
                    if (vipBean.getResult() != null) {
                        List<VipBean.ResultBean> result = vipBean.getResult();
                        // Besides the code and non-empty checks, detailVipsLoaded must still be
                        // false. If the nested response got there first, this callback changes
                        // nothing.
                        if (result != null && !result.isEmpty() && !detailVipsLoaded) {
                            if (AppConfig.debugMode) {
                                for (int i = 0; i < result.size(); i++) {
                                    vipId = result.get(i).getId();
                                    isBillPointVip = result.get(i).getIsBillPointVip();
                                    if (isBillPointVip != null && "1".equals(isBillPointVip)) {
                                        monthVipId = result.get(i).getId();
                                        AppConfig.pendingShareName = monthVipId;
                                        String activePrice = result.get(i).getActive_price();
                                        // The same hundredths conversion as in the nested
                                        // callback: "1500" becomes 15.0.
                                        monthPrice = Double.parseDouble(activePrice) / 100;
                                        String s1 = "￥" + String.valueOf(monthPrice);
                                        String moonPrice = "￥" + String.valueOf(monthPrice);
                                        String pmonthPrice = "连续包月" + s1;
                                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(pmonthPrice);
                                        //创建颜色前景
                                        ForegroundColorSpan gSpane = new ForegroundColorSpan(Color.parseColor("#ff5666"));
                                        spannableStringBuilder.setSpan(gSpane, 4, pmonthPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        monthPriceText.setText(spannableStringBuilder);
                                    }
                                }
                            }
                            // The first entry again supplies vipId, the name and the yearly price
                            // that pay and showPayDialog use.
                            vipId = result.get(0).getId();
                            String name = result.get(0).getName();
                            vipNameText.setText(name);
                            int duration = result.get(0).getDuration();
                            String activePrice = result.get(0).getActive_price();
                            price = Double.parseDouble(activePrice) / 100;
                            String yPrice = price + "";
                            String moonPrice = price + "";
                            String spy = "包年￥" + yPrice;
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spy);
                            //创建颜色前景
                            ForegroundColorSpan os = new ForegroundColorSpan(Color.parseColor("#ff5666"));
                            spannableStringBuilder.setSpan(os, 2, spy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            yearPriceText.setText(spannableStringBuilder);
                            Log.d(TAG, "onResponse: " + vipType);
                            if ("2".equals(AppConfig.channelCode)) {
                                vipCategoryText.setText("包月会员");
                                Drawable drawable2 = getResources().getDrawable(R.drawable.daylogo);
                                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                vipCategoryText.setCompoundDrawables(drawable2, null, null, null);
                                vipCategoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                continueMonthLayout.setVisibility(View.VISIBLE);
                            } else if ("1".equals(vipType)) {
                                vipCategoryText.setText("包年会员");
                                Drawable drawable2 = getResources().getDrawable(R.drawable.yearlogo);
                                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                vipCategoryText.setCompoundDrawables(drawable2, null, null, null);
                                vipCategoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                continueMonthLayout.setVisibility(View.GONE);
                            } else {
                                continueMonthLayout.setVisibility(View.VISIBLE);
                            }
                            if (AppConfig.debugMode) {
                                String formatDate = formatDate(AppConfig.lastSyncTime);
                                String formatDateEnd = formatDate(AppConfig.lastUpdateTime);
                                String vipTime = formatDate + "-" + formatDateEnd;
                                String spvip = "您的会员权益有效期为" + vipTime;
                                SpannableStringBuilder spannableStringBuilders = new SpannableStringBuilder(spvip);
                                ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.parseColor("#ff5666"));
                                spannableStringBuilders.setSpan(foreSpan, "您的会员权益有效期为".length(), spvip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                openVipText.setText(spannableStringBuilders);
                            }
                            // The same duration rule as the nested callback applies: only 366 gets
                            // the per-year suffix.
                            if (duration < 366) {
                                vipPriceText.setText(yPrice + "元/天");
                            } else if (duration == 366) {
                                vipPriceText.setText(yPrice + "元/年");
                            } else {
                                vipPriceText.setText(yPrice + "元/天");
                            }
                            int vip_template_discount = result.get(0).getVip_template_discount() / 100;
                            double manual_template_discount = result.get(0).getManual_template_discount() / 100.0;
                            double common_template_discount = result.get(0).getCommon_template_discount() / 100.0;
                            payTemplateDiscountText.setText("付费模板低至" + formatPrice(common_template_discount) + "折");
                        }
                    }
                }
            }
        });
    }

    // 显示开通会员的支付弹框
    private void showPayDialog() {
        // A new PayVipDialog is built on each call and stored in payChannelDialog, which the
        // WeChat and Alipay success paths later dismiss. The dialog shows price from the latest
        // vips response, so before one arrives it shows 0.0元.
        payChannelDialog = new PayVipDialog(this);
        payChannelDialog.setCanceledOnTouchOutside(false);
        payChannelDialog.setCancelable(true);
        payChannelDialog.setPayListener(this);
        payChannelDialog.setPayWay(price+"元");
        Window dialogWindow = payChannelDialog.getWindow();
        // Gravity BOTTOM plus MATCH_PARENT width and WRAP_CONTENT height make the dialog span the
        // screen width along the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        payChannelDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setAttributes(lp);
        payChannelDialog.show();
    }
    @Override
    public void onProgress(int progress) {
        // The dialog reports the chosen channel as a number: 1 starts a WeChat order and 2 an
        // Alipay order. Any other value is ignored.
        if (progress == 1) {
            pay("1");
        } else if (progress == 2) {
            pay("2");
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * 去支付
     */
    private void pay(final String payChannel){
        // Creates an order on the server, then hands its realPayInfo to the chosen payment SDK.
        // When AppConfig.pendingShareId is empty, nothing happens and no toast appears; the
        // account loaders fill that field.
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
        }else{
            if (!TextUtils.isEmpty(AppConfig.pendingShareId)) {
                String url = AppConfig.vipOrderPayPath;
                Map<String, String> params = new HashMap<>();
                params.put("buyerId",AppConfig.pendingShareId);
                // vipId is the first package from the latest vips response. showMonthVipDialog
                // changes AppConfig.pendingShareName, not this field, so this field is what gets sent.
                params.put("vipId",vipId);
                params.put("platform",payChannel);
                // Fixed order fields are the APP trade type, an empty openId and payType 1.
                // checkPayStatus sends the same payType value.
                params.put("tradeTypeName", "APP");
                params.put("openId", "");
                params.put("payType", "1");
                if ("1".equals(payChannel)) {
                    // 判断是否安装微信
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        HttpManager.getInstance(VipActivity.this).post(url, params, new StringCallback() {
                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Call call, Object o) {
                                onSuccess(call, (String) o);
                            }

                            public void onSuccess(Call call, String content) {
                                Log.d(TAG, "viponSuccess  content=:"+content);
                                try {
                                    // The response has three layers. desc must be "成功", result is
                                    // a JSON string holding payment_id and realPayInfo, and
                                    // realPayInfo is another JSON string carrying the WeChat pay
                                    // fields.
                                    JSONObject jsonObject = new JSONObject(content);
                                    String desc = jsonObject.getString("desc");
                                    Log.d(TAG, "desc:"+desc);
                                    if ("成功".equals(desc)) {
                                        String result = jsonObject.getString("result");
                                        if (!TextUtils.isEmpty(result)) {
                                            JSONObject jsonObject1 = new JSONObject(result);
                                            // paymentId is stored before realPayInfo is checked,
                                            // so it changes even when the pay request below is
                                            // never sent.
                                            paymentId = jsonObject1.getString("payment_id");
                                            Log.d(TAG, "onResponse: leadToLikeApp="+leadToLikeApp);
                                            String realPayInfo = jsonObject1.getString("realPayInfo");
                                            if (!TextUtils.isEmpty(realPayInfo)) {
                                                JSONObject jsonObject2 = new JSONObject(realPayInfo);
                                                String packageValue = jsonObject2.getString("package");
                                                String appId = jsonObject2.getString("appid");
                                                String sign = jsonObject2.getString("sign");
                                                String partnerId = jsonObject2.getString("partnerid");
                                                String prepayId = jsonObject2.getString("prepayid");
                                                String noncestr = jsonObject2.getString("noncestr");
                                                String timestamp = jsonObject2.getString("timestamp");
                                                Log.d(TAG, "signstr:" + sign);
                                                // 调用微信支付
                                                PayReq req = new PayReq();
                                                // Each PayReq field is copied unchanged from the
                                                // server's payload, including the signature the
                                                // server computed over those values.
                                                req.appId = appId;
                                                req.partnerId = partnerId;
                                                req.prepayId = prepayId;
                                                req.nonceStr = noncestr;
                                                req.timeStamp = timestamp;
                                                req.packageValue = packageValue;
                                                req.sign = sign;
                                                req.extData = getString(R.string.package_name);
                                                // The outcome of sendReq is not read here. This
                                                // class learns it only through the pay-check
                                                // broadcast that VipStatusReceiver handles.
                                                wxApi.sendReq(req);
                                            } else {
                                                Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }else {
                                            Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                        }
                                        if (AppConfig.isDebug) {
                                            Log.d(TAG, "result:" + result);
                                        }
                                    }else {
                                        Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any exception while parsing, including a missing key, ends
                                    // in the same failure toast as a wrong desc.
                                    Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if ("2".equals(payChannel)) {
                    // Alipay orders use the same URL and parameters. This channel makes no client
                    // check before the order is created.
                    HttpManager.getInstance(VipActivity.this).post(url, params, new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }


                        @Override
                        public void onAfter() {
                            super.onAfter();
                        }

                        @Override
                        public void onResponse(Call call, Object o) {
                            onSuccess(call, (String) o);
                        }

                        public void onSuccess(Call call, final String responseBody) {
                            // payV2 blocks until the Alipay flow ends and must not run on the main
                            // thread, so it is called from readText, the task's work step. onStart
                            // then reads the resultStatus that readText stored in the callback's
                            // own field.
                            AsyncTasks.ProgressTask progressTask = new AsyncTasks.ProgressTask(new TaskCallback() {
                                private String resultStatus;

                                @Override
                                public void onProgress(int progress) {

                                }
                                @Override
                                public String readText(String arg) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        String code = jsonObject.getString("desc");
                                        if ("成功".equals(code)) {
                                            String result = jsonObject.getString("result");
                                            Log.d(TAG, "result:" + result);
                                            if (!TextUtils.isEmpty(result)) {
                                                JSONObject resultObj = new JSONObject(result);
                                                String realPayInfo = resultObj.getString("realPayInfo");
                                                Log.d(TAG, "realPayInfo:" + realPayInfo);
                                                if (!TextUtils.isEmpty(realPayInfo)) {
                                                    PayTask alipay = new PayTask(VipActivity.this);
                                                    // The second argument, true, lets the SDK show its
                                                    // own loading indicator while the order is
                                                    // processed.
                                                    Map<String,String> result1 = alipay.payV2(realPayInfo,true);
                                                    Log.i("msp", result1.toString());
                                                resultStatus = result1.get("resultStatus");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                                @Override
                                public void onStart() {
                                    // Only "9000" counts as success. resultStatus stays null when
                                    // desc is not "成功", when result or realPayInfo is empty, or
                                    // when parsing throws, and each of those cases shows the
                                    // failure toast.
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        Log.d(TAG, "onPostExecute: 支付宝支付成功");
                                        payChannelDialog.dismiss();
                                        loadVipUserDetail(VipActivity.this);
                                        Toast.makeText(VipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                        showRateAppDialog(VipActivity.this);
                                    }else {
                                        Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                public void onFinish() {

                                }
                            });
                            // The "1" argument reaches readText as arg, and readText does not use
                            // it.
                            progressTask.execute("1");
                            //这里完成了跳转到支付宝的界面：
                        }
                    });
                }
            }
        }
    }

    /**
     * The dialog is created once with the context given on the first call and then kept, so a
     * different context passed later is ignored. Listeners are replaced on every call. The button
     * labelled 取消 sits in the save slot and only dismisses; 前往 sits in the no-save slot and opens
     * the market page for the app package.
     */
    public void showRateAppDialog(Context context){
        if (rateAppDialog == null) {
            rateAppDialog = new LogoutDialog(context);
            rateAppDialog.setTitle("小微微拿出吃奶的力气，做出这么好玩的视频，求小主去给我评个分吧O(∩_∩)O~~");
            rateAppDialog.setSaveText("取消");
            rateAppDialog.setNoSaveText("前往");
        }
        rateAppDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAppDialog.dismiss();
            }
        });
        rateAppDialog.setNoSaveListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                VBGApplication.openMarket("com.iflytek.mea.vbgvideo", "");
                rateAppDialog.dismiss();
            }
        });
        // rateAppDialog is always set by this point. The isShowing check means a call made while
        // the dialog is visible only replaces the listeners.
        if (rateAppDialog != null && !rateAppDialog.isShowing()) {
            rateAppDialog.show();
        }
    }
    @Override
    public void onEnabledChanged(boolean enabled) {

    }
    public String formatPrice(double damount){
        // The #.## pattern drops trailing zeros and keeps at most two decimals, with half-even
        // rounding: 0.85 gives 0.85, 0.8 gives 0.8, 1.0 gives 1 and 7.456 gives 7.46.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(damount);
    }
    public String formatDate(long timestamp){
        // The format is year first with a zero-padded month and day, in the device's default time
        // zone. DateFormat.format(Object) accepts the boxed long as a millisecond count.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        String date = format.format(timestamp);
        return date;
    }
    public String formatMonthDay(long timestamp){
        // Returns month and day with zero padding. loadUserVipInfo splits the result on the dot
        // and parses the month part, so a leading 03 becomes 3.
        SimpleDateFormat format = new SimpleDateFormat("MM.dd");
        String date = format.format(timestamp);
        return date;
    }

    /**
     * Loads the login user in the task's readText, then in onStart requests the user detail and
     * lays out the page from it: first the bill-point sections from province and operator, then
     * the membership state from the account record. It also stores the user id, package and VIP
     * times, vip id and vip type in AppConfig, where pay, checkPayStatus and loadVipInfo read
     * them.
     */
    public void loadUserVipInfo(final Context context) {
        Log.d(TAG, "getUserDetail:获取vip会员信息 ");
        AsyncTasks.ProgressTask task = new AsyncTasks.ProgressTask(new TaskCallback() {
            private User currentUser = null;
            @Override
            public String readText(String arg) {
                currentUser = DraftBoxDao.getInstance(context).queryLoginUser();
                return null;
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onStart() {
                // Without a stored login user, nothing is requested and the page keeps its initial
                // layout.
                if (currentUser != null) {
                    String url = AppConfig.userDetailPath + currentUser.getUserId() + "&account=" + currentUser.getUserTypeName()  +
                            "&accountType="+currentUser.getType();
                    Log.d(TAG, "onPostExecute:url= "+url);
                    HttpManager.getInstance(context).get(url, new StringCallback() {
                        @Override
                        public void onResponse(Call call, Object o) {
                            onSuccess(call, (String) o);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            if (AppConfig.isDebug)
                                Log.d("getUserDetail", "onError:" + e.getMessage());
                        }

                        public void onSuccess(Call call, String s) {
                            Log.d(TAG, "onResponse: getuserdetail s="+s);
                            LoginResponse resp = (LoginResponse)JsonUtils.jsonToObject(s, LoginResponse.class);
                            if(resp != null && "成功".equals(resp.getDesc())){
                                if(resp.getResult() != null){
                                    LoginResponse.Result retDto = resp.getResult();
                                    if(retDto != null){
                                        // This check runs before the account record below is read,
                                        // so AppConfig.pendingShareName still holds the value from any
                                        // earlier fetch. The vipId null check further down uses
                                        // the fresh value.
                                        if (AppConfig.pendingShareName == null){
                                            normalPackageLayout.setVisibility(View.VISIBLE);
                                            monthPackageLayout.setVisibility(View.GONE);
                                            continueMonthLayout.setVisibility(View.VISIBLE);
                                        }
                                        if(retDto.getIUserThirdDto() != null){
                                            province = retDto.getIUserThirdDto().getProvince();
                                            operator = retDto.getIUserThirdDto().getOperator();
                                            userType = retDto.getIUserThirdDto().getType();
                                            AppConfig.appVersion = userType;
                                            AppConfig.sessionId = province;
                                            AppConfig.deviceId = operator;
                                        }
                                        // The rule reads the AppConfig copies. When the
                                        // third-party record is missing, it therefore uses
                                        // province and operator left by an earlier response.
                                        if ("江苏".equals(AppConfig.sessionId) && "3".equals(AppConfig.deviceId)) {
                                            AppConfig.debugMode = true;
                                            isBillUser = true;
                                            billPointLayout.setVisibility(View.VISIBLE);
                                            ViewGroup.LayoutParams params = vipHeadLayout.getLayoutParams();
                                            params.height = dpToPx(VipActivity.this,120);
                                            vipHeadLayout.setLayoutParams(params);
                                            // A non-null vip id switches to the monthly package
                                            // layout, and null keeps the normal list. This value
                                            // still comes from before the account record below is
                                            // read.
                                            if (AppConfig.pendingShareName == null){
                                                normalPackageLayout.setVisibility(View.VISIBLE);
                                                monthPackageLayout.setVisibility(View.GONE);
                                                continueMonthLayout.setVisibility(View.VISIBLE);
                                            }else {
                                                continueMonthLayout.setVisibility(View.VISIBLE);
                                                normalPackageLayout.setVisibility(View.GONE);
                                                monthPackageLayout.setVisibility(View.VISIBLE);
                                            }
                                        }else {
                                            // Users who do not match get the taller 170dp header
                                            // with the bill-point section hidden, the same as the
                                            // non-debug branch of onCreate.
                                            ViewGroup.LayoutParams params = vipHeadLayout.getLayoutParams();
                                            params.height = dpToPx(VipActivity.this,170);
                                            vipHeadLayout.setLayoutParams(params);
                                            billPointLayout.setVisibility(View.GONE);
                                        }
                                        // Without an account record, none of the membership
                                        // branches run, and AppConfig keeps the user id and vip id
                                        // from earlier.
                                        if(retDto.getiUserAccountDto() != null){
                                            // These values feed later calls. pendingShareId
                                            // becomes the buyerId and userId of payments, and
                                            // pendingShareName is the vip id tested below.
                                            AppConfig.pendingShareId = retDto.getiUserAccountDto().getUserId();
                                            AppConfig.cacheEndTime = retDto.getiUserAccountDto().getPackageEndTime();
                                            AppConfig.cacheStartTime = retDto.getiUserAccountDto().getPackageStartTime();
                                            AppConfig.pendingShareName = retDto.getiUserAccountDto().getVipId();
                                            AppConfig.lastSyncTime = retDto.getiUserAccountDto().getVipStartTime();
                                            AppConfig.lastUpdateTime = retDto.getiUserAccountDto().getVipEndTime();
                                            vipStartTime = AppConfig.lastSyncTime;
                                            vipEndTime = AppConfig.lastUpdateTime;
                                            AppConfig.channelCode = retDto.getiUserAccountDto().getVipType();
                                            vipType = AppConfig.channelCode;
                                            System.currentTimeMillis();
                                            // Month numbers are taken from currentTime and the VIP
                                            // end time by formatting month and day and keeping the
                                            // part before the dot, so 03 parses to 3.
                                            String cutTime = formatMonthDay(currentTime);
                                            cutTime = cutTime.split("\\.")[0];
                                            String endTime = formatMonthDay(vipEndTime);
                                            endTime = endTime.split("\\.")[0];
                                            int currentTimeMonth = Integer.parseInt(cutTime);
                                            int endTimeMonth = Integer.parseInt(endTime);
                                            // Three states follow. No vip id shows the open
                                            // button; a vip id with currentTime strictly inside
                                            // the window shows the validity text; a time outside
                                            // the window shows the expired notice with a renew
                                            // button. A currentTime exactly equal to the start or
                                            // end passes neither range check, so no branch runs.
                                            if (AppConfig.pendingShareName == null) {
                                                Log.d(TAG, "VIP_ID: null");
                                                openVipLayout.setVisibility(View.VISIBLE);
                                                openVipButton.setVisibility(View.VISIBLE);
                                                continueMonthLayout.setVisibility(View.VISIBLE);
                                                normalPackageLayout.setVisibility(View.VISIBLE);
                                                monthPackageLayout.setVisibility(View.GONE);
                                            }else if (AppConfig.pendingShareName!=null && currentTime > vipStartTime && currentTime < vipEndTime){
                                                openVipText.setGravity(Gravity.CENTER);
                                                openVipLayout.setVisibility(View.GONE);
                                                vipOutText.setVisibility(View.GONE);
                                                openVipText.setVisibility(View.VISIBLE);
                                                openVipButton.setVisibility(View.GONE);
                                                // The plain validity text goes to openVipText. The
                                                // colored version further down goes to vipTimeText,
                                                // a separate view.
                                                openVipText.setText("您的会员权益有效期为" + formatDate(vipStartTime) + "-" + formatDate(vipEndTime));
                                                Drawable drawable = getResources().getDrawable(R.drawable.vipmember);
                                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                                openVipText.setCompoundDrawables(drawable, null, null, null);
                                                openVipText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 3));
                                                vipHeadLogo.setImageResource(R.drawable.vip_headlogoselected);
                                                // The category label follows vipType: 2 is monthly
                                                // and 1 is yearly, while 0 shows the normal package
                                                // list. Any other value leaves the label unchanged.
                                                if ("2".equals(vipType)) {
                                                    vipCategoryText.setText("包月会员");
                                                    Drawable drawable2 = getResources().getDrawable(R.drawable.daylogo);
                                                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                                    vipCategoryText.setCompoundDrawables(drawable2, null, null, null);
                                                    vipCategoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                                    continueMonthLayout.setVisibility(View.VISIBLE);
                                                }else if ("1".equals(vipType)) {
                                                    vipCategoryText.setText("包年会员");
                                                    Drawable drawable2 = getResources().getDrawable(R.drawable.yearlogo);
                                                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                                    vipCategoryText.setCompoundDrawables(drawable2, null, null, null);
                                                    vipCategoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                                    continueMonthLayout.setVisibility(View.GONE);
                                                }else if ("0".equals(vipType)) {
                                                    normalPackageLayout.setVisibility(View.VISIBLE);
                                                    monthPackageLayout.setVisibility(View.GONE);
                                                    continueMonthLayout.setVisibility(View.VISIBLE);
                                                }

                                                // The colored validity line is added only for
                                                // debugMode accounts, using the same start and end
                                                // already written to openVipText.
                                                if (AppConfig.debugMode) {
                                                    String formatDate = formatDate(vipStartTime);
                                                    String formatDateEnd = formatDate(vipEndTime);
                                                    String vipTime = formatDate + "-" + formatDateEnd;
                                                    Log.d(TAG, "onResponse:uu= " + vipTime);
                                                    String spvip = "您的会员权益有效期为" + vipTime;
                                                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spvip);
                                                    ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.parseColor("#ff5666"));
                                                    spannableStringBuilder.setSpan(foreSpan, "您的会员权益有效期为".length(), spvip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    vipTimeText.setText(spannableStringBuilder);
                                                }
                                            }else if (currentTime > vipEndTime || vipStartTime > currentTime){
                                                // A membership that has expired or not yet started
                                                // hides the name, price and open image, shows the
                                                // expiry notice, and turns the open button into a
                                                // renew button with a different background.
                                                openVipLayout.setVisibility(View.VISIBLE);
                                                openImage.setVisibility(View.GONE);
                                                vipNameText.setVisibility(View.GONE);
                                                vipPriceText.setVisibility(View.GONE);
                                                openVipText.setVisibility(View.GONE);
                                                vipOutText.setVisibility(View.VISIBLE);
                                                vipOutText.setText("客官，您的会员权益已过期");
                                                Drawable drawable = getResources().getDrawable(R.drawable.vipmember);
                                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                                vipOutText.setCompoundDrawables(drawable,null,null,null);
                                                vipOutText.setCompoundDrawablePadding(dpToPx(VipActivity.this,3));
                                                openVipButton.setVisibility(View.VISIBLE);
                                                openVipButton.setText("续费");
                                                openVipButton.setBackgroundResource(R.drawable.vipoutback);
                                                normalPackageLayout.setVisibility(View.VISIBLE);
                                                monthPackageLayout.setVisibility(View.GONE);
                                                continueMonthLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // When the business package record is present, its
                                        // discount is copied into AppConfig.selectedIndex.
                                        if(retDto.getiBusinessPackageDto() != null){
                                            AppConfig.selectedIndex = retDto.getiBusinessPackageDto().getDiscount();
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
        });
        // execute starts the task. Its argument is not used by readText.
        task.execute("1");
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds half up for positive values. 3dp at density 2.75
        // is 8.25, plus 0.5 is 8.75, cast to 8; at density 2.5 it is 7.5, plus 0.5 gives exactly
        // 8.
        int px = (int)(dp*displayMetrics.density+0.5f);
        return px;
    }

    // 支付成功或收到订购事件后刷新会员信息
    public void loadVipUserDetail(final Context context) {
        // A refresh used after a successful payment or a FlagHolder event. Whenever the account
        // record is present, it switches the page to the validity view with the selected logo,
        // without comparing the window against currentTime as loadUserVipInfo does.
        Log.d(TAG, "getVipUserDetail: ");
        AsyncTasks.ProgressTask task = new AsyncTasks.ProgressTask(new TaskCallback() {
            private User currentUser = null;
            @Override
            public String readText(String arg) {
                currentUser = DraftBoxDao.getInstance(context).queryLoginUser();
                return null;
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onStart() {
                if (currentUser != null) {
                    String vipUrl = AppConfig.userDetailPath + currentUser.getUserId() + "&account=" + currentUser.getUserTypeName()
                            + "&accountType=" + currentUser.getType();
                    Log.d(TAG, "onPostExecute: vipurl=" + vipUrl);
                    HttpManager.getInstance(context).get(vipUrl, new StringCallback() {
                        @Override
                        public void onResponse(Call call, Object o) {
                            onSuccess(call, (String) o);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            if (AppConfig.isDebug)
                                Log.d("getUserDetail", "onError:" + e.getMessage());
                        }

                        public void onSuccess(Call call, String s) {
                            LoginResponse resp = (LoginResponse) JsonUtils.jsonToObject(s, LoginResponse.class);
                            if (resp != null && "成功".equals(resp.getDesc())) {
                                if (resp.getResult() != null) {
                                    LoginResponse.Result retDto = resp.getResult();
                                    if (retDto != null) {
                                        if(retDto.getiUserAccountDto() != null){
                                            Log.d(TAG, "onResponse: dto.getiUserAccountDto() != null");
                                            // Makes the same AppConfig assignments as
                                            // loadUserVipInfo, so after a purchase pay and
                                            // checkPayStatus see the updated user id and vip id.
                                            AppConfig.pendingShareId = retDto.getiUserAccountDto().getUserId();
                                            AppConfig.cacheEndTime = retDto.getiUserAccountDto().getPackageEndTime();
                                            AppConfig.cacheStartTime = retDto.getiUserAccountDto().getPackageStartTime();
                                            AppConfig.pendingShareName = retDto.getiUserAccountDto().getVipId();
                                            AppConfig.lastSyncTime = retDto.getiUserAccountDto().getVipStartTime();
                                            AppConfig.lastUpdateTime = retDto.getiUserAccountDto().getVipEndTime();
                                            AppConfig.channelCode = retDto.getiUserAccountDto().getVipType();
                                            vipType = AppConfig.channelCode;
                                            vipStartTime = AppConfig.lastSyncTime;
                                            vipEndTime = AppConfig.lastUpdateTime;
                                            openVipLayout.setVisibility(View.GONE);
                                            vipOutText.setVisibility(View.GONE);
                                            openVipText.setVisibility(View.VISIBLE);
                                            openVipText.setText("您的会员权益有效期为"+formatDate(vipStartTime)+"-"+formatDate(vipEndTime));
                                            Log.d(TAG, "onResponse:普通账号 的会员权益有效期为");
                                            Drawable drawable = getResources().getDrawable(R.drawable.vipmember);
                                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                            openVipText.setCompoundDrawables(drawable, null, null, null);
                                            openVipText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 3));
                                            vipHeadLogo.setImageResource(R.drawable.vip_headlogoselected);
                                        }
                                        if (retDto.getIUserThirdDto() != null) {
                                            Log.d(TAG, "onResponse:dto.getIUserThirdDto() != null ");
                                            province = retDto.getIUserThirdDto().getProvince();
                                            operator = retDto.getIUserThirdDto().getOperator();
                                            AppConfig.sessionId = province;
                                            AppConfig.deviceId = operator;
                                            Log.d(TAG, "onResponse:province "+province);
                                            Log.d(TAG, "onResponse:operator "+operator);
                                            // The bill-point rule here uses the freshly read
                                            // province and operator, and it runs only inside the
                                            // third-party branch. A user who does not match keeps
                                            // the current layout, because there is no else branch.
                                            if ("江苏".equals(AppConfig.sessionId) && "3".equals(AppConfig.deviceId)) {
                                                AppConfig.debugMode = true;
                                                Log.d(TAG, "onResponse:constent.isbill= "+AppConfig.debugMode);
                                                isBillUser = true;
                                                // Matching users switch to the monthly package
                                                // layout first. The vipType branch below reverses
                                                // that for type 0.
                                                monthPackageLayout.setVisibility(View.VISIBLE);
                                                normalPackageLayout.setVisibility(View.GONE);
                                                Log.d(TAG, "onResponse: videoType="+vipType);
                                                //必须放在VIpType 信息更新之后；
                                                if ("2".equals(vipType)) {
                                                    Log.d(TAG, "onResponse: 包月会员");
                                                    vipCategoryText.setText("包月会员");
                                                    Drawable drawable2 = getResources().getDrawable(R.drawable.daylogo);
                                                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                                    vipCategoryText.setCompoundDrawables(drawable2, null, null, null);
                                                    vipCategoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                                    continueMonthLayout.setVisibility(View.VISIBLE);
                                                }else if ("1".equals(vipType)) {
                                                    Log.d(TAG, "onResponse: 包年会员");
                                                    vipCategoryText.setText("包年会员");
                                                    Drawable drawable2 = getResources().getDrawable(R.drawable.yearlogo);
                                                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                                    vipCategoryText.setCompoundDrawables(drawable2, null, null, null);
                                                    vipCategoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                                    continueMonthLayout.setVisibility(View.GONE);
                                                }else if ("0".equals(vipType)) {
                                                    monthPackageLayout.setVisibility(View.GONE);
                                                    normalPackageLayout.setVisibility(View.VISIBLE);
                                                    continueMonthLayout.setVisibility(View.VISIBLE);
                                                }
                                                Log.d(TAG, "onResponse: 江苏电信的会员有效期");
                                                // For matching users, the colored validity line is
                                                // always rebuilt here. loadUserVipInfo adds it only
                                                // inside its active-window branch.
                                                String formatDate = formatDate(vipStartTime);
                                                String formatDateEnd = formatDate(vipEndTime);
                                                String vipTime = formatDate + "-" + formatDateEnd;
                                                Log.d(TAG, "onResponse:uu= " + vipTime);
                                                String spvip = "您的会员权益有效期为" + vipTime;
                                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spvip);
                                                ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.parseColor("#ff5666"));
                                                spannableStringBuilder.setSpan(foreSpan, "您的会员权益有效期为".length(), spvip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                vipTimeText.setText(spannableStringBuilder);
                                            }
                                        }
                                        if (retDto.getiBusinessPackageDto() != null) {
                                            AppConfig.selectedIndex = retDto.getiBusinessPackageDto().getDiscount();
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
        });
        // As in loadUserVipInfo, readText does not use the task's argument, and the request starts
        // only from onStart once the user has been read.
        task.execute("1");
    }
}
