/*
 * Shows the user's account balance and a grid of recharge packages, and pays for the selected
 * package through WeChat or Alipay. At start it registers two broadcast receivers and loads both
 * the package list and the balance. The balance reply also fills AppConfig.pendingShareId, which
 * startPay and checkPayStatus send as the user id, so payment does nothing until that reply has
 * arrived. Tapping the recharge button opens PayAccountDialog, whose onProgress callback starts
 * the chosen payment. A WeChat payment is confirmed later by checkPayStatus when a check broadcast
 * arrives, an Alipay payment from the SDK result; both success paths reload the balance and
 * broadcast it once through sendBalanceOnLoad.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.iflytek.mea.vbgvideo.bean.EffectBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.ReChargeBean;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.view.NoGridView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RechargePackageAdapter;
import unnamed.AppConfig;
import unnamed.DraftBoxDao;
import unnamed.PayAccountDialog;
import unnamed.LoadingDialog2;
import unnamed.HttpManager;
import unnamed.TaskCallback;
import unnamed.RefreshListener;
import unnamed.CancelableProgressListener;
import unnamed.AppUtils;
import unnamed.AsyncTasks;
import unnamed.JsonUtils;
import unnamed.SessionUtils;
import com.bumptech.glide.Glide;

/**
 * Implements RefreshListener for the title header, whose listener is this activity, and
 * CancelableProgressListener for the pay dialog, which reports the chosen payment way through
 * onProgress.
 */
public class AccountBalanceActivity extends VBGBaseActivity implements RefreshListener,
        CancelableProgressListener {
    private static final String TAG2 = AccountBalanceActivity.class.getSimpleName();

    private TitleHeaderView titleHeader;
    private TextView balanceText;
    private TextView rechargeButton;
    private TextView protocolText;
    private NoGridView rechargeGrid;
    private RechargePackageAdapter rechargeAdapter;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;

    /**
     * Packages kept by the filter in loadRechargeList; onItemClick and the recharge button read it
     * by selectedIndex, and the button stays disabled while no package was kept.
     */
    private List<ReChargeBean.ResultBean> rechargeList = new ArrayList<>();
    private WeixinPayCheckReceiver payCheckReceiver;
    private LoadingDialog2 loadingDialog;
    private PayAccountDialog payDialog;
    /**
     * Set while a payment order request is in flight so repeated startPay calls return early;
     * cleared in each request's onAfter and on every early exit taken after it was set.
     */
    private boolean paying = false;
    private int rechargeId;
    /**
     * Payment id from the WeChat order reply, sent by checkPayStatus; reset to "0" after a check
     * with status "4".
     */
    private String paymentId = null;
    private IWXAPI wxApi;
    private PayPackageReceiver payPackageReceiver;
    private String rechargeType;
    /**
     * Package prices in hundredths of the displayed 元 unit, divided by 100 only when formatted.
     */
    private double activePrice;
    private double effectPrice;
    /**
     * Index into rechargeList of the chosen package; it starts at 0, the package whose amount
     * loadRechargeList writes on the button.
     */
    private int selectedIndex = 0;

    /**
     * Asks the server whether the WeChat payment in paymentId went through. Only a reply with desc
     * "成功" whose nested result has pay_status "1" counts as paid: the pay dialog closes,
     * sendBalanceOnLoad is raised and the balance reloads, which broadcasts the new amount once.
     * Other replies and network errors show a failure toast; a JSON error only prints the stack
     * trace.
     */
    private void checkPayStatus(String payStatus) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", AppConfig.pendingShareId);
        requestParams.put("payFirst", "1");
        requestParams.put("payType", "1");
        requestParams.put("paymentId", paymentId);
        requestParams.put("payStatus", payStatus);

        HttpManager.getInstance(this).post(AppConfig.payCheckPath, requestParams, new StringCallback() {
            @Override
            public void onAfter() {
                // onAfter runs after either onResponse or onError, so a status of "4" resets
                // paymentId whether or not the check request succeeded.
                if ("4".equals(payStatus)) {
                    paymentId = "0";
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                Log.d(TAG2, "onError:V13PAYCHECK ");
            }

            @Override
            public void onResponse(Call call, String response) {
                if (AppConfig.isDebug) {
                    Log.d(TAG2, "WeiXinPayCheck onSuccess:" + response);
                }
                try {
                    JSONObject json = new JSONObject(response);
                    String desc = json.getString("desc");
                    if ("成功".equals(desc)) {
                        // result is itself a JSON string, so it is parsed a second time to reach
                        // pay_status.
                        String result = json.getString("result");
                        JSONObject jsonResult = new JSONObject(result);
                        String status = jsonResult.getString("pay_status");
                        Log.d(TAG2, "WeiXinPayCheck onResponse: paystatus =" + status);
                        if ("1".equals(status)) {
                            payDialog.dismiss();
                            sendBalanceOnLoad = true;
                            loadBalance(AccountBalanceActivity.this);//刷新余额
                        }else {
                            Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Groups thousands and keeps two decimals in the default locale's symbols, e.g. 1234.5 gives
     * "1,234.50"; loadBalance uses it only for balances of 1000 and more.
     */
    public static String formatMoney(double val) {
        DecimalFormat df = new DecimalFormat("#,###.00");
        return df.format(val);
    }

    /**
     * Two decimals with at least one integer digit, e.g. 0.5 gives "0.50" and 12 gives "12.00".
     */
    public static String formatBalance(double val) {
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(val);
    }

    /**
     * Being offline is only warned about here; loading goes on and each request reports its own
     * error. balanceIntent is assigned after initViews has started the first loadBalance, and that
     * load does not touch it because sendBalanceOnLoad is still false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        Log.d(TAG2, "onCreate: ");
        AppUtils.requestStoragePermission(this);
        AppUtils.requestPermission(this, 0);
        wxApi = WXAPIFactory.createWXAPI(
                this.getApplicationContext(),
                "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络异常~", Toast.LENGTH_SHORT).show();
        }
        rechargeType = getIntent().getStringExtra("type");
        initViews();
        balanceIntent = new Intent("com.iflytek.mea.video.ACTION_MONEYCOUNT_SUCESS");//余额
        // setPackage limits delivery of the balance broadcast to this app.
        balanceIntent.setPackage(getPackageName());
    }

    /**
     * Binds the views, registers both receivers, starts the package and balance requests and
     * attaches the click listeners. The recharge button's listener is cleared first and only set
     * again by initRechargeClickListener at the end, while loadRechargeList keeps the button
     * disabled until a usable package list arrives.
     */
    private void initViews() {
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setMenuText("充值记录");
        titleHeader.setTitle("账户余额");
        titleHeader.setBackgroundColor(Color.parseColor("#ff9144"));
        titleHeader.setViewClickListener(this);
        titleHeader.setBottomVisisilty(false);
        titleHeader.setTitleColor(Color.parseColor("#ffffff"));
        titleHeader.setMenuTextColor(getResources().getColor(R.color.white));
        balanceText = (TextView) findViewById(R.id.account_tv);
        rechargeButton = (TextView) findViewById(R.id.recharge_tv);
        rechargeButton.setOnClickListener(null);
        protocolText = (TextView) findViewById(R.id.rechargeptotovo_tv);
        // setFlags replaces the paint's whole flag set with the underline flag.
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rechargeGrid = (NoGridView) findViewById(R.id.recharge_gv);
        rechargeAdapter = new RechargePackageAdapter(rechargeList, this, rechargeGrid);
        rechargeGrid.setAdapter(rechargeAdapter);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_work_layout);
        loadingImage = (ImageView) findViewById(R.id.propt_img);
        payCheckReceiver = new WeixinPayCheckReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK_RECHARGE");
        registerAppReceiver(payCheckReceiver, filter);
        if (payPackageReceiver == null) {
            payPackageReceiver = new PayPackageReceiver();
        }
        IntentFilter payvipfilter = new IntentFilter();
        payvipfilter.addAction("com.iflytek.mea.video.ACTION_PAYVIP_SUCESS");
        registerAppReceiver(payPackageReceiver, payvipfilter);
        loadRechargeList();
        loadBalance(this);
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AccountBalanceActivity.this, RechargeProtocoActivity.class);
                AccountBalanceActivity.this.startActivity(intent);
            }
        });
        initItemClickListener();
        initRechargeClickListener();
    }

    /**
     * From Android 13 (API 33) registration takes an export flag, and RECEIVER_NOT_EXPORTED lets
     * only broadcasts from this app reach the receiver; older versions lack that overload, so the
     * plain call is used.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Shows the overlay and plays the drawable as a GIF through Glide, bound to the application
     * context rather than this activity.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        Glide.with(AppUtils.getApplication())
                .load(R.drawable.home_loading)
                .asGif()
                .into(loadingImage);
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's space in the layout.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Records the tapped package as selectedIndex, highlights it through the adapter and relabels
     * the button with that package's credited amount; effect data "3500" is shown as "实际到账35元".
     */
    public void initItemClickListener() {
        rechargeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                rechargeAdapter.setSelectedPosition(selectedIndex);
                Log.d(TAG2, "onItemClick: ");
                final TextView tv = (TextView) view.findViewById(R.id.packagetv);
                tv.setTextColor(getResources().getColor(R.color.white));
                // The effect string holds escaped JSON: removing every backslash and unquoting a
                // wrapped array ("\"[{" to "[{", "}]\"" to "}]") leaves text that parses into
                // EffectBean. The same cleanup is repeated wherever an effect is read.
                String effect1 = rechargeList.get(selectedIndex).getEffect();
                String str1 = effect1.replace("\\", "");
                String str2 = str1.replace("\"[{", "[{");
                String data2 = str2.replace("}]\"", "}]");
                EffectBean effectBean1 = (EffectBean) JsonUtils.jsonToObject(data2, EffectBean.class);
                String type21 = effectBean1.getType();
                String data21 = effectBean1.getData();
                // data must be a numeric string; Double.valueOf throws NumberFormatException
                // otherwise.
                double effectPrice1 = Double.valueOf(data21);
                rechargeButton.setText("立即充值 (实际到账" + formatAmount(effectPrice1 / 100) + "元)");
            }
        });

    }

    /**
     * Builds and shows the pay dialog for the selected package after rejecting a double tap or an
     * offline device. Prices stay in hundredths until formatted: active_price 3000 with effect
     * data 3500 gives a gift of 500 and the text "充30元送5元"; equal prices give "充值30元"; an active
     * price of 0 or less leaves the dialog's own text.
     */
    public void initRechargeClickListener() {
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isDoubleClick()) {
                    if (!AppUtils.isNetworkConnected(AccountBalanceActivity.this)) {
                        Toast.makeText(AccountBalanceActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                    } else {

                        String effect = rechargeList.get(selectedIndex).getEffect();
                        String str1 = effect.replace("\\", "");
                        String str2 = str1.replace("\"[{", "[{");
                        String data2 = str2.replace("}]\"", "}]");
                        EffectBean effectBean = (EffectBean) JsonUtils.jsonToObject(data2, EffectBean.class);
                        String type2 = effectBean.getType();
                        String data = effectBean.getData();
                        // effectPrice, activePrice and rechargeId are kept in fields; startPay
                        // later sends rechargeId as the item id once a payment way is picked.
                        effectPrice = Double.valueOf(data);
                        int activity_price = rechargeList.get(selectedIndex).getActive_price();
                        activePrice = activity_price;
                        double giftAmount = effectPrice - activePrice;
                        rechargeId = rechargeList.get(selectedIndex).getId();
                        Log.d(TAG2, "onItemClick: rechargeId=" + rechargeId);
                        Log.d(TAG2, "onItemClick: activity_price=" + rechargeList.get(selectedIndex).getActive_price());
                        // A new dialog is made per click and kept in payDialog so checkPayStatus
                        // and the Alipay result can dismiss it after a successful payment.
                        payDialog = new PayAccountDialog(AccountBalanceActivity.this);
                        payDialog.setCanceledOnTouchOutside(false);
                        payDialog.setCancelable(true);
                        payDialog.setPayListener(AccountBalanceActivity.this);
                        if (activePrice > 0) {
                            if (effectPrice - activePrice > 0) {
                                payDialog.setPayWay("充" + formatAmount(activePrice / 100) + "元送" + formatAmount(giftAmount / 100) + "元");
                            } else {
                                payDialog.setPayWay("充值" + formatAmount(activePrice / 100) + "元");
                            }
                        }
                        // Anchors the dialog at the bottom of the screen and stretches it to full
                        // width.
                        Window window = payDialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        payDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setAttributes(layoutParams);
                        payDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Rounds to at most two decimals and drops trailing zeros: 30.0 gives "30", 12.5 gives "12.5",
     * 0.333 gives "0.33".
     */
    private String formatAmount(double amount) {
        DecimalFormat myformat = new DecimalFormat();
        myformat.applyPattern("#.##");
        String formatRound = myformat.format(amount);
        return formatRound;
    }


    /**
     * Opens the recharge record screen; initViews gave the title header this activity as its
     * listener.
     */
    @Override
    public void onRefresh() {
        //执行充值记录
        Log.d(TAG2, "onClick: OnViewClickListener");
        Intent intent = new Intent(this, RechargeRecordActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the recharge packages, keeps only usable ones and sets the button's label and state.
     * The button is disabled in onBefore and stays so after an error, a null bean, a code other
     * than "0000" or a null result; only a non-empty filtered list enables it.
     */
    private void loadRechargeList() {
        String itemPath = AppConfig.itemsPath;
        Log.d(TAG2, "load: " + itemPath);
        HttpManager.getInstance(this).get(itemPath, new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                rechargeButton.setEnabled(false);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG2, "onError: ");
                rechargeButton.setClickable(false);
                // Clears the list so the grid shows no packages after a failed request.
                rechargeList.clear();
                rechargeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(TAG2, "onResponse: ");
                rechargeButton.setClickable(false);
                ReChargeBean reChargeBean = (ReChargeBean) JsonUtils.jsonToObject(response, ReChargeBean.class);
                if (reChargeBean != null && "0000".equals(reChargeBean.getCode())
                        && reChargeBean.getResult() != null && true) {
                    List<ReChargeBean.ResultBean> result = reChargeBean.getResult();

                    final List<ReChargeBean.ResultBean> destRechargeList = new ArrayList<>();

                    if (result != null && true) {
                        for (int position = 0; position < result.size(); position++) {
                            String effect2 = result.get(position).getEffect();
                            String str1 = effect2.replace("\\", "");
                            String str2 = str1.replace("\"[{", "[{");
                            String data2 = str2.replace("}]\"", "}]");
                            EffectBean effectBean2 = (EffectBean) JsonUtils.jsonToObject(data2, EffectBean.class);
                            String type22 = effectBean2.getType();
                            String data22 = effectBean2.getData();
                            Double effectPrice2 = Double.valueOf(data22);
                            double activePrice222 = result.get(position).getActive_price();
                            double giftAmount2 = effectPrice2 - activePrice222;
                            // Both alternatives need type "1" and positive prices and differ only
                            // in effect > active versus effect == active, so a package is kept
                            // when effect >= active. Active 3000 with effect 3500 or 3000 is kept;
                            // effect 2500, an active price of 0 or type "2" is dropped.
                            if ((type22.equals("1") && effectPrice2 > 0 && activePrice222 > 0 && effectPrice2 - activePrice222 > 0) ||
                                    (type22.equals("1") && effectPrice2 > 0 && activePrice222 > 0 && effectPrice2 - activePrice222 == 0)) {
                                destRechargeList.add(result.get(position));
                            }
                        }
                        // No usable package: grey, disabled button with the plain label.
                        if (destRechargeList.size() == 0) {
                            Toast.makeText(AccountBalanceActivity.this, "暂时没有充值包哦~", Toast.LENGTH_SHORT).show();
                            rechargeButton.setBackgroundResource(R.drawable.greyroudrect);
                            rechargeButton.setEnabled(false);
                            rechargeButton.setText("立即充值");
                        } else if (destRechargeList != null && destRechargeList.size() > 0) {
                            // The label shows the first kept package's credited amount, matching
                            // the initial selectedIndex of 0.
                            String effect = destRechargeList.get(0).getEffect();
                            String str1 = effect.replace("\\", "");
                            String str2 = str1.replace("\"[{", "[{");
                            String data = str2.replace("}]\"", "}]");
                            EffectBean effectBean = (EffectBean) JsonUtils.jsonToObject(data, EffectBean.class);
                            String type2 = effectBean.getType();
                            String data2 = effectBean.getData();
                            double effectPrice3 = Double.valueOf(data2);
                            rechargeButton.setText("立即充值 (实际到账" + formatAmount(effectPrice3 / 100) + "元)");
                        }
                        // The kept packages are appended to rechargeList, which onItemClick and
                        // the recharge button read by selectedIndex.
                        rechargeList.addAll(destRechargeList);
                        rechargeAdapter.notifyDataSetChanged();
                        // These lines enable the button unconditionally, so the size check below
                        // reapplies the grey, disabled state when nothing was kept.
                        rechargeButton.setEnabled(true);
                        rechargeButton.setClickable(true);
                        rechargeButton.setBackgroundResource(R.drawable.roundrect);
                        if (rechargeList.size() == 0) {
                            Toast.makeText(AccountBalanceActivity.this, "暂时没有充值包哦~~", Toast.LENGTH_SHORT).show();
                            rechargeButton.setBackgroundResource(R.drawable.greyroudrect);
                            rechargeButton.setEnabled(false);
                            rechargeButton.setText("立即充值");
                        }
                    }
                }
            }
        });
    }

    /**
     * Forwards the payStatus extra of the WeChat pay check broadcast to checkPayStatus. A missing
     * or empty extra sends nothing; "-1" and "0" are sent as an empty status, any other value
     * unchanged.
     */
    class WeixinPayCheckReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG2, "WeiXinPayCheck:action=" + action);
            if ("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK_RECHARGE".equals(intent.getAction())) {
                String paystatus = intent.getStringExtra("payStatus");
                Log.d(TAG2, "WeiXinPayCheck paystatus:" + paystatus);
                if (!TextUtils.isEmpty(paystatus)) {
                    Log.d(TAG2, "WeiXinPayCheck textutils: ");
                    if (paystatus.equals("-1")) {
                        paystatus = "";
                    }
                    if (paystatus.equals("0")) {
                        paystatus = "";
                    }
                    Log.d(TAG2, "WeiXinPayCheck onReceive: paystatus=" + paystatus);
                    checkPayStatus(paystatus);
                }
            }
        }
    }

    /**
     * Unregisters both receivers that initViews registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payCheckReceiver != null) {
            unregisterReceiver(payCheckReceiver);
        }
        if (payPackageReceiver != null) {
            unregisterReceiver(payPackageReceiver);
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Callback from the pay dialog: 1 starts the WeChat flow and 2 the Alipay flow, matching the
     * platform values startPay sends; other values are ignored.
     */
    @Override
    public void onProgress(int progress) {
        if (progress == 1) {
            startPay("1");
        } else if (progress == 2) {
            startPay("2");
        }
    }

    /**
     * Requests a payment order for rechargeId on the chosen platform and hands the returned pay
     * info to the matching SDK. It returns early when offline, when no user id is known yet
     * (AppConfig.pendingShareId comes from loadBalance), while another order request runs, or
     * without a session id.
     */
    private void startPay(String payType) {
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
            paying = false;
            return;
        }
        if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
            return;
        }
        if (paying) {
            return;
        }
        paying = true;
        if (TextUtils.isEmpty(SessionUtils.getSessionId())) {//判断sessionId
            paying = false;
            return;
        }
        String paypath = AppConfig.payPath;
        Map<String, String> payRequestParams = new HashMap<>();

        payRequestParams.put("userId", AppConfig.pendingShareId);
        // Phone number and openId are sent empty, and itemNum always orders one package.
        payRequestParams.put("phoneNo", "");
        payRequestParams.put("itemId", rechargeId + "");
        payRequestParams.put("itemNum", "1");
        payRequestParams.put("platform", payType);//1微信，2支付宝
        payRequestParams.put("tradeTypeName", "APP");
        payRequestParams.put("openId", "");
        if ("1".equals(payType)) {
            // Without WeChat installed, no order is requested at all.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                paying = false;
                return;
            }

            // onBefore and onAfter bracket the request with the pay loading dialog, and onAfter
            // releases the paying flag whether the request succeeded or failed.
            HttpManager.getInstance(this).post(paypath, payRequestParams, new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showPayLoading();
                }


                @Override
                public void onAfter() {
                    super.onAfter();
                    paying = false;
                    hidePayLoading();
                }

                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call call, String response) {
                    if (AppConfig.isDebug) {
                        Log.d(TAG2, "payRender onSuccess:" + response);
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        String desc = json.getString("desc");
                        if (AppConfig.isDebug) {
                            Log.d(TAG2, "desc:" + desc);
                        }

                        if ("成功".equals(desc)) {
                            String result = json.getString("result");
                            if (TextUtils.isEmpty(result)) {
                                Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            } else {
                                // payment_id is saved before realPayInfo is checked, so
                                // checkPayStatus queries this order later.
                                JSONObject jsonResult = new JSONObject(result);
                                paymentId = jsonResult.getString("payment_id");
                                String realPayInfo = jsonResult.getString("realPayInfo");
                                if (TextUtils.isEmpty(realPayInfo)) {
                                    Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    // realPayInfo is another JSON string holding the WeChat prepay
                                    // fields, copied one to one into the PayReq.
                                    JSONObject jsonpayInfo = new JSONObject(realPayInfo);
                                    String packageValue = jsonpayInfo.getString("package");
                                    String appId = jsonpayInfo.getString("appid");
                                    String sign = jsonpayInfo.getString("sign");
                                    String partnerId = jsonpayInfo.getString("partnerid");
                                    String prepayId = jsonpayInfo.getString("prepayid");
                                    String nonceStr = jsonpayInfo.getString("noncestr");
                                    String timeStamp = jsonpayInfo.getString("timestamp");
                                    if (AppConfig.isDebug) {
                                        Log.d(TAG2, "signstr:" + sign);
                                    }
                                    PayReq request = new PayReq();
                                    request.appId = appId;
                                    request.partnerId = partnerId;
                                    request.prepayId = prepayId;
                                    request.nonceStr = nonceStr;
                                    request.timeStamp = timeStamp;
                                    request.packageValue = packageValue;
                                    request.sign = sign;
                                    // extData carries this app's package_name string resource
                                    // along with the request.
                                    request.extData = getString(R.string.package_name);
                                    // The method does not wait for the outcome; a paid status is
                                    // confirmed only in checkPayStatus, which
                                    // WeixinPayCheckReceiver calls.
                                    wxApi.sendReq(request);
                                }
                            }
                            if (AppConfig.isDebug) {
                                Log.d(TAG2, "result:" + result);
                            }
                        } else {
                            Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        } else if ("2".equals(payType)) {
            // The Alipay order reply is handled in a ProgressTask: readText parses it and calls
            // payV2, storing the SDK's resultStatus, and onStart reports success only for "9000".
            // Like loadBalance, this depends on readText having run before onStart.
            HttpManager.getInstance(this).post(paypath, payRequestParams, new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showPayLoading();
                }


                @Override
                public void onAfter() {
                    super.onAfter();
                    paying = false;
                    hidePayLoading();
                }
                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call call, final String response) {
                    new AsyncTasks.ProgressTask(new TaskCallback() {
                        private String resultStatus;

                        @Override
                        public String readText(String path) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String desc = json.getString("desc");
                                if (AppConfig.isDebug) {
                                    Log.d(TAG2, "desc:" + desc);
                                }

                                if ("成功".equals(desc)) {
                                    String result = json.getString("result");
                                    if (AppConfig.isDebug) {
                                        Log.d(TAG2, "result:" + result);
                                    }
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject jsonResult = new JSONObject(result);
                                        String realPayInfo = jsonResult.getString("realPayInfo");
                                        if (AppConfig.isDebug) {
                                            Log.d(TAG2, "realPayInfo:" + realPayInfo);
                                        }
                                        if (!TextUtils.isEmpty(realPayInfo)) {
                                            //支付宝支付
                                            final String orderInfo = realPayInfo;
                                            PayTask alipay = new PayTask(AccountBalanceActivity.this);
                                            // payV2 returns the SDK result as a map; the true flag
                                            // asks it to show its own loading view.
                                            Map<String, String> result111 = alipay.payV2(orderInfo, true);
                                            Log.i("msp", result111.toString());
                                            resultStatus = result111.get("resultStatus");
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
                            // On "9000" the dialog closes and the balance reloads with
                            // sendBalanceOnLoad raised, so the new amount is broadcast once.
                            if (TextUtils.equals(resultStatus, "9000")) {
                                payDialog.dismiss();
                                sendBalanceOnLoad = true;
                                loadBalance(AccountBalanceActivity.this);//刷新余额
                                Toast.makeText(AccountBalanceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onProgress(int current) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    }).execute("1");

                }
            });


        }
    }

    /**
     * onStart, onResume, onPause and onStop only log the lifecycle step around the call to super.
     */
    @Override
    protected void onStart() {
        Log.i(TAG2, "onStart");
        super.onStart();
    }

    /**
     * Reloads the balance each time the activity comes back from being stopped, so the amount is
     * fresh after screens such as the recharge record were on top.
     */
    @Override
    protected void onRestart() {
        Log.i(TAG2, "onRestart");
        super.onRestart();
        loadBalance(this);//刷新余额
    }

    @Override
    protected void onResume() {
        Log.i(TAG2, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG2, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG2, "onStop");
        super.onStop();
    }

    /**
     * The loading dialog is created on first use and reused afterwards.
     */
    private void showPayLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.show();
        loadingDialog.startAnimation();
    }

    /**
     * Only a showing dialog is stopped and dismissed, so calling this twice or before any show
     * does nothing.
     */
    private void hidePayLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopAnimation();
            loadingDialog.dismiss();
        }
    }

    /**
     * Last money amount string from the user detail reply, in hundredths.
     */
    String balance;
    /**
     * Raised only after a confirmed payment; the next successful balance reply broadcasts the
     * amount once and lowers it again.
     */
    private boolean sendBalanceOnLoad = false;

    /**
     * Reads the logged-in user from the local DAO, then requests that user's details and shows the
     * balance. Nothing happens offline, and with no stored user the text shows "0" without a
     * request. A successful reply also sets AppConfig.pendingShareId, which startPay needs before
     * it will create an order.
     */
    public void loadBalance(final Context context) {
        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }
        new AsyncTasks.ProgressTask(new TaskCallback() {
            private User user = null;

            @Override
            public String readText(String path) {
                DraftBoxDao dao = DraftBoxDao.getInstance(context);
                user = dao.queryLoginUser();
                return null;
            }

            @Override
            public void onStart() {
                if (user == null) {
                    balanceText.setText("0");
                } else {
                    // 获取用户用户信息
                    String getSecKey = AppConfig.userDetailPath + user.getUserId() + "&account=" + user.getUserTypeName() + "&accountType=" + user.getType();
                    Log.d("getUserDetail", "getUserDetail:" + getSecKey);
                    HttpManager.getInstance(context).get(getSecKey, new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            if (AppConfig.isDebug) {
                                Log.d("getUserDetail", "onError:" + e.getMessage());
                            }
                            // On error the balance text is cleared and the loading layout is
                            // hidden.
                            hideLoading();
                            balanceText.setText("");
                        }

                        @Override
                        public void onResponse(Call call, String response) {
                            if (AppConfig.isDebug) {
                                Log.d("getUserDetail", "onResponse:" + response);
                            }
                            LoginResponse.Result loginResult = null;
                            final LoginResponse loginResponse = (LoginResponse) JsonUtils
                                    .jsonToObject(response, LoginResponse.class);
                            // The overlay is hidden before the reply is checked, so it disappears
                            // whatever the reply holds.
                            hideLoading();
                            if (loginResponse != null && "成功".equals(loginResponse.getDesc())
                                    && loginResponse.getResult() != null && true) {
                                loginResult = loginResponse.getResult();
                                if (loginResult != null && true &&
                                        loginResult.getiUserAccountDto() != null) {
                                    // These AppConfig values are shared state: pendingShareId
                                    // becomes the userId of the payment and pay check requests.
                                    AppConfig.pendingShareId = loginResult.getiUserAccountDto().getUserId();
                                    AppConfig.userToken = loginResult.getiUserAccountDto().getMoneyAmount();
                                    balance = loginResult.getiUserAccountDto().getMoneyAmount();
                                    Log.d(TAG2, "initBalance: " + balance);
                                    if (sendBalanceOnLoad) {
                                        sendBalanceOnLoad = false;
                                        balanceIntent.putExtra("balance", balance);
                                        sendBroadcast(balanceIntent);
                                    }
                                    // The amount is in hundredths: "150000" gives 1500.0, shown as
                                    // "1,500.00"; "1250" gives 12.5, shown as "12.50"; zero shows
                                    // "0".
                                    double currentBalance = Double.parseDouble(balance);
                                    currentBalance = currentBalance / 100;
                                    String formatBalance = formatBalance(currentBalance);
                                    Log.d(TAG2, "initBalance: " + currentBalance);
                                    if (currentBalance == 0) {
                                        balanceText.setText("0");
                                    } else if (currentBalance <1000) {
                                        balanceText.setText(formatBalance);
                                    } else {
                                        String s = formatMoney(currentBalance);
                                        balanceText.setText(s);
                                    }
                                }

                            }

                        }
                    });
                }
            }

            @Override
            public void onProgress(int current) {

            }

            @Override
            public void onFinish() {

            }
        }).execute("1");
    }

    /**
     * Balance broadcast limited to this app's package, carrying the new amount as the "balance"
     * extra; set up in onCreate.
     */
    Intent balanceIntent;

    /**
     * Receives the package payment success action registered in initViews and only logs it.
     */
    public class PayPackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG2, "PayVipReceiver:" + intent.getAction());
            if ("com.iflytek.mea.video.ACTION_PAYVIP_SUCESS".equals(intent.getAction())) {
                Log.d(TAG2, "onReceive: 充值成功啦");
            }
        }

    }

}
