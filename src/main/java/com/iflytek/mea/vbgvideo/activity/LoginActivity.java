/*
 * Lets the user sign in with QQ or WeChat and, for WeChat, completes the login with the app's own
 * server. onCreate sets up both SDKs, the LoginView whose choices arrive in onSelect, and a
 * receiver for WeChat broadcasts. A QQ login runs through the IUiListener callbacks, with
 * loginStep tracking which reply onComplete expects. A WeChat login starts in onSelect, continues
 * when WeixinReceiver gets the token URL, and then runs as a chain of nested requests in
 * loginWeiXin: token, profile, then a form post to AppConfig.loginPath. The exits reopen
 * MainActivity only when the screen was opened with "from" equal to 0.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.bean.WeiXinToken;
import com.iflytek.mea.vbgvideo.view.LoginView;
import com.iflytek.qxul.vbgvideo.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.HttpManager;
import unnamed.JsonUtils;
import unnamed.LoadingDialog2;
import unnamed.NetworkUtils;
import unnamed.FileUtils;
import unnamed.ResultCallback;
import unnamed.SelectionListener;
import unnamed.TaskCallback;
import unnamed.AsyncTasks;
import unnamed.DraftBoxDao;

public class LoginActivity extends VBGBaseActivity implements SelectionListener, IUiListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Prefix for the profile request; loginWeiXin appends the access token and then the openid
     * query parameter.
     */
    private static String WEIXIN_USERINFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=";
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * Filled from the first QQ reply in onComplete and stays null until that reply has ret 0.
     */
    private String openId = null;

    /**
     * -1 means idle, 1 means a QQ login was started, and 2 means its first reply had ret 0; a
     * parse failure in onComplete resets it to -1.
     */
    private int loginStep = -1;
    /**
     * Read from the "from" extra; 0 makes navigateBack, onReset and onBackPressed reopen
     * MainActivity, while other values just finish.
     */
    private int source = -1;
    /**
     * Tab index handed back to MainActivity by navigateBack and onReset; onBackPressed sends -1
     * instead.
     */
    private int mainIndex = -1;
    private int draftFrag = -1;
    private TextView protocolText;
    /**
     * Set true only after the server accepted the login and the local user insert returned a row
     * id.
     */
    private boolean loginSuccess = false;
    private LoadingDialog2 progressDialog;
    private WeixinReceiver weixinReceiver;
    private LoginView loginView;
    private EditText phoneEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        protocolText = (TextView) findViewById(R.id.tv_xieyi);
        TextView tv_login_xieyi = (TextView) findViewById(R.id.tv_login_xieyi);
        String text = tv_login_xieyi.getText().toString();
        // Both texts have a fixed product name swapped for the app_name string, here taken from
        // the okhttp library's R class.
        tv_login_xieyi.setText(text.replace("微商小视频", getString(com.zhy.http.okhttp.R.string.app_name)));
        String text2 = protocolText.getText().toString();
        protocolText.setText(text2.replace("微商小视频", getString(com.zhy.http.okhttp.R.string.app_name)));
        protocolText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent xiyiIntent = new Intent(LoginActivity.this, ProtocolActivity.class);

                startActivity(xiyiIntent);
            }
        });
        Intent data = getIntent();
        // A missing extra gives -1, so the main-screen return path and the index extras don't
        // apply.
        source = data.getIntExtra("from", -1);

        if (source == 0) {
            // Index and draft flag are read only when the screen was opened from the main screen;
            // otherwise they stay -1.
            mainIndex = data.getIntExtra("index", 0);
            draftFrag = data.getIntExtra("isDraftFrag", 0);
        }

        Log.d(TAG, "from:" + source);
        //初始化qq登录
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());


        // Created without signature checking and registered under the same id before onSelect can
        // send an auth request through it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        loginView = (LoginView) findViewById(R.id.login_layout);
        phoneEditText = (EditText) findViewById(R.id.phone_et);
        loginView.setLoginListner(this);
        // Registered here and unregistered in onDestroy, so WeChat results are handled only while
        // this activity exists.
        registerWeixinReceiver();
        loginView.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }

    /**
     * Same exit as onReset: when opened from the main screen it restarts MainActivity on the saved
     * tab; source 1 and other values only finish.
     */
    private void navigateBack() {
        Intent intent = null;
        if (source == 0) {
            Log.d(TAG, "from = 0");
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("index", mainIndex);

        } else if (source == 1) {
            //from my storage
        }
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    /**
     * Builds the dialog once and reuses it; back can cancel it, but touches outside cannot.
     */
    private void showLoadingDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        progressDialog.startAnimation();
    }

    private void dismissLoadingDialog() {
        // Does nothing when the dialog was never built or is already hidden, so the error paths
        // can call it in any state.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.stopAnimation();
            progressDialog.dismiss();
        }
    }

    private void registerWeixinReceiver() {
        weixinReceiver = new WeixinReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.mea.video.ACTION_WEIXIN");
        filter.addAction("com.iflytek.mea.video.ACTION_LOGIN_CANCEL");
        // From API 33 the receiver is registered as not exported; older versions instead require
        // senders to hold the app's login-result permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(weixinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(weixinReceiver, filter, "com.iflytek.mea.vbgvideo.permission.LOGIN_RESULT", null);
        }
    }

    @Override
    public void onSelect(int i) {
        switch (i) {
            case 0:
                showLoadingDialog();
                break;
            case -1:
                //隐藏
                dismissLoadingDialog();
                break;
            case 1:
                //qq
                Log.d(TAG, "Onlogin qq");
                if (tencent != null) {
                    // An already valid QQ session skips the login, so loginStep keeps its old
                    // value and onComplete receives nothing new.
                    if (!tencent.isSessionValid()) {
                        loginStep = 1;
                        tencent.login(this, "all", this);
                    }

                }
                break;
            case 2:
                //微信登录
                Log.d(TAG, "Onlogin weixin");
                if (wxApi != null) {
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(this, "您未安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        showLoadingDialog();
                        AppConfig.isWxLogin = true;
                        // Asks WeChat for authorization with profile scope and sets isWxLogin
                        // first. Nothing here waits for the answer; loginWeiXin runs only when
                        // WeixinReceiver gets ACTION_WEIXIN.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = getString(R.string.package_name);
                        wxApi.sendReq(req);
                    }
                }
                break;
        }
    }

    @Override
    public void onReset() {

        // Reset from the SelectionListener leaves the same way as navigateBack.
        if (source == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("index", mainIndex);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onComplete(Object arg0) {
        // Handles QQ SDK replies; loginStep decides which JSON shape is read. A null reply is
        // logged and ignored without changing the step.
        if (arg0 == null) {
            Log.d(TAG, "onComplete o==null");
            return;
        }
        Log.d(TAG, "onComplete");
        switch (loginStep) {
            case 1:
                // Step 1 reply: ret 0 carries openid, token and expiry, which are passed on and
                // move the step to 2; a non-zero ret leaves the step at 1.
                try {
                    JSONObject json = (JSONObject) arg0;
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        openId = json.getString("openid");
                        String accessToken = json.getString("access_token");
                        String expiresIn = json.getString("expires_in");
                        storeQqCredentials(openId, accessToken, expiresIn);
                        loginStep = 2;
                    }
                } catch (Exception e) {
                    // A missing key, or a reply that isn't a JSONObject, makes the cast or the
                    // getter throw, which returns the flow to idle.
                    loginStep = -1;
                }
                break;
            case 2:
                // Step 2 expects a profile with nickname and figureurl; they are only logged, and
                // the step stays at 2.
                try {
                    JSONObject json = (JSONObject) arg0;
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        String nickName = json.getString("nickname");
                        String figureUrl = json.getString("figureurl");
                        Log.d(TAG, "figure url :" + figureUrl);
                    }

                } catch (Exception e) {
                    loginStep = -1;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(UiError arg0) {
        // Only logs; loginStep and the loading dialog are left as they are.
        Log.d(TAG, "onError:" + arg0.toString());
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel:");
    }

    private void storeQqCredentials(String openId, String accessToken, String expiresIn) {

    }


    /**
     * Runs the WeChat side of login from the token URL that WeixinReceiver received. Each stage
     * starts inside the previous stage's success callback: the token JSON, then the profile
     * request built from it, then a ProgressTask whose readText parses the profile and whose
     * onStart posts the login form. Failures of the token, profile and server requests hide the
     * dialog.
     */
    private void loginWeiXin(String url) {
        NetworkUtils.getAsync(url, new ResultCallback() {


            @Override
            public void onResult(int statusCode, String response) {
                Log.d(TAG, "loginWeiXin onSuccess");

                // An unparseable token response gives null, which only hides the dialog and shows
                // no message.
                final WeiXinToken token = JsonUtils.jsonToObject(response, WeiXinToken.class);
                if (token != null) {
                    String userinfoUrl = WEIXIN_USERINFO_URL + token.getAccess_token() + "&openid=" +
                            token.getOpenid();
                    Log.d(TAG, "onSuccess userinfoUrl");
                    NetworkUtils.getAsync(userinfoUrl, new ResultCallback() {

                        // Callback fields shared between readText, which fills them, and onStart
                        // and handleLoginResponse, which send them to the server and store them in
                        // the User.
                        String headImgUrl;
                        String nickName;

                        @Override
                        public void onResult(int statusCode, String arg0) {
                            Log.d(TAG, "weixin userinfoUrl:" + arg0);
                            new AsyncTasks.ProgressTask(new TaskCallback() {

                                @Override
                                public String readText(String response) {

                                    try {
                                        JSONObject json = new JSONObject(response);
                                        if (json != null) {
                                            nickName = json.getString("nickname");
                                            headImgUrl = json.getString("headimgurl");
                                            Log.d(TAG, "headimgeurl:" + headImgUrl + "\n nickname " + nickName);

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        loginSuccess = false;
                                    }

                                    return null;
                                }


                                @Override
                                public void onStart() {
                                    // Login form for the app server: the openid is the account,
                                    // accountType "1" matches the User type set on success, the
                                    // channel id comes from FileUtils, and validateCode is sent
                                    // empty.
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("account", token.getOpenid());
                                    map.put("accountType", "1");
                                    map.put("avatar", headImgUrl);
                                    map.put("nickName", nickName);
                                    map.put("accessToken", token.getAccess_token());
                                    map.put("refreshToken", token.getRefresh_token());
                                    String channelId = FileUtils.getChannelId(LoginActivity.this);
                                    String validateCode = "";
                                    map.put("channelId", channelId);
                                    map.put("validateCode", validateCode);

                                    Log.d(TAG, "onPostExecute: account=" + token.getOpenid() + ",validateCode=" + validateCode);
                                    Log.d(TAG, "login url:" + AppConfig.loginPath);

                                    // Posts through the shared HttpManager; a reply goes to
                                    // handleLoginResponse, while a transport error shows a failure
                                    // toast and hides the dialog.
                                    HttpManager.getInstance(LoginActivity.this).post(AppConfig.loginPath, map, new
                                            StringCallback() {

                                                @Override
                                                public void onResponse(Call call, String arg0) {
                                                    handleLoginResponse(call, arg0);

                                                }

                                                @Override
                                                public void onError(Call call, Exception arg1) {
                                                    Toast.makeText(LoginActivity.this, "登录失败", Toast
                                                            .LENGTH_SHORT)
                                                            .show();
                                                    dismissLoadingDialog();

                                                    Log.d(TAG, "onError: e.getMessage=" + arg1.getMessage());
                                                }

                                                public void handleLoginResponse(Call call, String arg0) {
                                                    Log.d(TAG, "weixin  Login:" + arg0);
                                                    LoginResponse loginResponse = (LoginResponse) JsonUtils
                                                            .jsonToObject(arg0, LoginResponse.class);
                                                    // Success needs a parseable reply whose desc equals
                                                    // the literal success text and whose result is
                                                    // non-null; anything else shows a failure toast.
                                                    if (loginResponse != null && "成功".equals(loginResponse.getDesc())
                                                            && loginResponse.getResult() != null) {
                                                        LoginResponse.Result user = loginResponse.getResult();
                                                        if (user != null) {


                                                            // Account data is optional; without it,
                                                            // pendingShareId keeps its earlier value, which
                                                            // still becomes the saved user's id.
                                                            if (user.getiUserAccountDto() != null) {
                                                                AppConfig.pendingShareId = user
                                                                        .getiUserAccountDto()
                                                                        .getUserId();
                                                                AppConfig.cacheEndTime = user.getiUserAccountDto().getPackageEndTime();
                                                                AppConfig.cacheStartTime = user.getiUserAccountDto().getPackageStartTime();
                                                            }

                                                            // The package discount is copied into
                                                            // AppConfig.selectedIndex only when the package
                                                            // object is present.
                                                            if (user.getiBusinessPackageDto() != null) {

                                                                AppConfig.selectedIndex = user
                                                                        .getiBusinessPackageDto()
                                                                        .getDiscount();
                                                            }
                                                            // The local user record has type "1", the openid as
                                                            // its type name, and the server user id.
                                                            User mUser = new User();
                                                            mUser.setType("1");
                                                            mUser.setUserTypeName(token.getOpenid());
                                                            mUser.setUserId(AppConfig.pendingShareId);
                                                            mUser.setUserheadImgUrl(headImgUrl);
                                                            mUser.setNickName(nickName);
                                                            // The login-message broadcast goes out before the
                                                            // local insert, so receivers hear of it even if
                                                            // saving fails.
                                                            Intent intent = new Intent(
                                                                    "com.iflytek.mea.video.ACTION_LOGIN_MESSAGE");
                                                            intent.putExtra("login", true);
                                                            sendBroadcast(intent);
                                                            Log.d("RecommendFragment", "登陆成功: ");
                                                            // A result of -1 counts as a failed insert; only
                                                            // another value triggers the success broadcast, sets
                                                            // loginSuccess and notifies the listener.
                                                            long i = DraftBoxDao.getInstance(LoginActivity.this
                                                                    .getApplicationContext()).saveUser(mUser);
                                                            Log.d(TAG, "insert userid sucess:" + i);
                                                            if (i != -1) {
                                                                sendBroadcast(new Intent(
                                                                        "com.iflytek.mea.video.ACTION_LOGIN_SUCESS"));
                                                                loginSuccess = true;
                                                                if (DraftBoxDao.getInstance(LoginActivity.this
                                                                        .getApplicationContext()).getListener
                                                                        () != null) {
                                                                    Log.d(TAG, "getUserLoginLister called");
                                                                    // The registered listener is told to select tab 1.
                                                                    DraftBoxDao.getInstance(LoginActivity.this
                                                                            .getApplicationContext())
                                                                            .getListener()
                                                                            .onTabSelected(1);
                                                                }
                                                            }
                                                            // Once the server has accepted the login, the dialog
                                                            // is hidden and the screen closed whether or not the
                                                            // insert worked.
                                                            dismissLoadingDialog();
                                                            finish();
                                                        }

                                                    } else {
                                                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
                                                                .show();
                                                        dismissLoadingDialog();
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


                            }).execute(arg0);
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        // The profile request failed, so the user sees a failure toast and the
                        // dialog is hidden.
                        @Override
                        public void onError(int errorCode, String errorMsg, Throwable t) {
                            Log.d(TAG, "onFailure: 登录失败");
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            dismissLoadingDialog();

                        }
                    });

                } else {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onStart() {
                // The dialog appears when the token request starts and stays up through the nested
                // requests until a success or failure path hides it.
                showLoadingDialog();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int errorCode, String errorMsg, Throwable t) {
                // The dialog is hidden on every failure of the token request, and a toast is added
                // only for code 600.
                Log.d(TAG, "loginWeiXin onFailure:" + errorMsg);
                dismissLoadingDialog();
                // 600 signals a network connection failure
                if (errorCode == 600) {
                    Toast.makeText(LoginActivity.this, "网络连接有问题，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to the QQ SDK so a finished QQ login reaches this activity's
        // onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, hides the dialog and, when opened from the main screen,
        // restarts MainActivity with index -1 instead of the saved tab.
        super.onBackPressed();

        dismissLoadingDialog();
        if (source == 0) {
            Log.d(TAG, "from = 0");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("index", -1);
            startActivity(intent);

        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerWeixinReceiver in onCreate; the null check covers a receiver that was
        // never set.
        if (weixinReceiver != null) {
            unregisterReceiver(weixinReceiver);
        }

    }

    /**
     * Receives the two actions added in registerWeixinReceiver, and each received action first
     * hides the loading dialog that the WeChat request showed.
     */
    class WeixinReceiver extends BroadcastReceiver {

        private WeixinReceiver() {
        }

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            Log.d(TAG, "action:" + action);
            dismissLoadingDialog();
            if ("com.iflytek.mea.video.ACTION_WEIXIN".equals(action)) {
                //登录
                String weixinUrl = arg1.getStringExtra("weixinurl");
                Log.d(TAG, "weixinurl:" + weixinUrl);
                // Skips the login when the activity is already closing, so the nested requests
                // don't start for a screen that is going away.
                if (!isFinishing()) {
                    loginWeiXin(weixinUrl);
                }

            } else if ("com.iflytek.mea.video.ACTION_LOGIN_CANCEL".equals(action)) {
                //登录取消
            }
        }

    }

}
