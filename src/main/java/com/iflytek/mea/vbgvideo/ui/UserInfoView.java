/*
 * A profile panel that shows the stored login user's account type, nickname and avatar, marks VIP
 * status, and handles logout. Each time it is attached to a window it re-reads the login user from
 * DraftBoxDao and, when a network is present, fetches account details that update shared AppConfig
 * fields and the VIP badge. Logout is confirmed in a dialog and then posted to the server. Only a
 * reply with the expected desc marks the stored user as logged out, notifies LogOutListener and
 * selects tab 1.
 */
package com.iflytek.mea.vbgvideo.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.view.CircleImageView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AsyncTasks.ProgressTask;
import unnamed.DraftBoxDao;
import unnamed.HttpManager;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;
import unnamed.LogOutListener;
import unnamed.LogoutDialog;
import unnamed.TaskCallback;
import unnamed.LoadingDialog2;

public class UserInfoView extends LinearLayout {
    private static final String TAG = UserInfoView.class.getSimpleName();

    private TextView loginOutView;
    private TextView loginStateView;
    private TextView nicknameView;
    private TitleHeaderView titleHeader;
    private LogoutDialog confirmDialog;
    private ImageView headerImage;
    private CircleImageView thirdHeaderImage;
    private LoadingDialog2 loadingDialog;
    /**
     * Set by refreshLoginState on each attach. Logout reads its user id and passes the user to the
     * DAO update.
     */
    private User currentUser = null;
    private Handler handler = new Handler();
    private LogOutListener logOutListener;
    private ImageView vipTagImage;
    /**
     * Copies of the VIP start and end times from the latest detail reply, compared with
     * System.currentTimeMillis.
     */
    private long vipStartTime;
    private long vipEndTime;


    public void setOnLogOutListener(LogOutListener listener) {
        this.logOutListener = listener;
    }

    public UserInfoView(Context context) {
        super(context);
        initView(context);
    }


    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All views are bound here; onAttachedToWindow and the logout flow depend on them.
        loginOutView = (TextView) findViewById(R.id.loginout_tv);
        loginStateView = (TextView) findViewById(R.id.login_state_tv);
        nicknameView = (TextView) findViewById(R.id.nickname_tv);
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        headerImage = (ImageView) findViewById(R.id.header_img);
        thirdHeaderImage = (CircleImageView) findViewById(R.id.thirdheader_img);
        vipTagImage= (ImageView) findViewById(R.id.head_vip_tag);

        titleHeader.setMenuText("");
        titleHeader.setTitle(getResources().getString(R.string.personinfo));
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        setupLogoutButton();
        // Created once and reused by every logout attempt.
        loadingDialog = new LoadingDialog2(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-reads the login state on every attach, so a view that is re-attached reflects a login
        // or logout made elsewhere.
        refreshLoginState();
        loadVipStatus(getContext());
    }

    private void refreshLoginState() {
        // When no user is stored, every view keeps its current content.
        currentUser = DraftBoxDao.getInstance(getContext()).queryLoginUser();
        if (currentUser != null) {
            // AppConfig.nickName is set to the nickname of the stored login user.
            AppConfig.nickName=currentUser.getNickName();
            // The stored type is a numeric string. Only 4, 1 and 2 set the labels; any other value
            // leaves them unchanged.
            int type = Integer.parseInt(currentUser.getType());
            StringBuilder stateBuilder = new StringBuilder("已登录");
            switch (type) {
                case 4:
                    // Type 4 hides the round avatar and shows the phone-account label.
                    thirdHeaderImage.setVisibility(View.INVISIBLE);
                    stateBuilder.append("手机账号");
                    nicknameView.setText(currentUser.getNickName());
                    loginStateView.setText(stateBuilder.toString());
                    break;
                case 1:
                    nicknameView.setText(currentUser.getNickName());
                    thirdHeaderImage.setVisibility(View.VISIBLE);
                    Glide.with(AppUtils.getApplication()).load(currentUser.getUserheadImgUrl()).into(thirdHeaderImage);
                    // fall through to set the account type text
                case 2:
                    // Type 1 reaches here by falling through from case 1 after loading its avatar.
                    // Type 2 enters directly and shows no avatar or nickname change.
                    if (type == 1) {
                        stateBuilder.append("微信账号");
                    } else {
                        stateBuilder.append("QQ账号");
                    }
                    loginStateView.setText(stateBuilder.toString());

                    break;
            }
        }
    }

    private void setupLogoutButton() {
        loginOutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutConfirm();
            }
        });
    }

    private void showLogoutConfirm() {

        // The dialog is built once; its two click listeners are assigned again on each show.
        if (confirmDialog == null) {
            confirmDialog = new LogoutDialog(getContext());
            confirmDialog.setTitle("确认要退出登录吗");
            confirmDialog.setSaveText("取消");
            confirmDialog.setNoSaveText("确认");
        }
        // The "save" button only closes the dialog.
        confirmDialog.setSaveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // The "no save" button closes the dialog and starts the logout request.
        confirmDialog.setNoSaveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                logout();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void logout() {
        String logoutUrl = AppConfig.logoutPath;
        Map<String, String> paramMap = new HashMap<>();
        // The user id sent is the id of currentUser, the stored login user read in
        // refreshLoginState.
        paramMap.put("userId", String.valueOf(currentUser.getUserId()));
        // Posts userId as a form parameter to AppConfig.logoutPath.
        HttpManager.getInstance(getContext()).post(logoutUrl, paramMap, new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The logout label stays disabled until onAfter, so repeated taps cannot send a
                // second request meanwhile.
                loginOutView.setEnabled(false);
                loadingDialog.show();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                loginOutView.setEnabled(true);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network failure only shows a toast; the stored login state is unchanged.
                Toast.makeText(getContext(), "退出失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                loadingDialog.dismiss();
                // The raw reply is logged only when AppConfig.isDebug is set.
                if (AppConfig.isDebug) {
                    Log.d(TAG, "LOGINOUTURL onSuccess:" + response);
                }
                LoginResponse loginResponse = (LoginResponse) JsonUtils.jsonToObject(response, LoginResponse.class);
                // A reply that fails to parse, has no desc, or has any other desc is treated as a
                // failure.
                if (loginResponse == null || loginResponse.getDesc() == null || !loginResponse.getDesc().equals("成功")) {
                    Toast.makeText(getContext(), "退出失败", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    return;
                } else {
                    Log.d(TAG, "response:" + loginResponse.getDesc());
                }
                // onStart calls the logout listener. readText marks currentUser with login state 0
                // in the DAO and, if the DAO has a listener, selects tab 1.
                ProgressTask task = new ProgressTask(new TaskCallback() {
                    @Override
                    public void onStart() {
                        if (logOutListener != null) {
                            logOutListener.onLogout();
                        }
                    }

                    @Override
                    public void onProgress(int currentProgress) {

                    }

                    @Override
                    public String readText(String text) {
                        // The returned count is used only for the debug log.
                        int count = DraftBoxDao.getInstance(getContext()).updateLoginState(currentUser, 0);
                        if (AppConfig.isDebug) {
                            Log.d(TAG, "updtae user:" + count + ",userId:" + currentUser.getUserId());
                        }
                        if (DraftBoxDao.getInstance(getContext()).getListener() != null) {
                            DraftBoxDao.getInstance(getContext()).getListener().onTabSelected(1);
                        }
                        return null;
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                task.execute("1");
            }
        });
    }

    /**
     * 加载用户VIP数据
     *
     * @param context
     */
    public void loadVipStatus(final Context context) {
        // Without a network connection no task or request is started.
        if (AppUtils.isNetworkConnected(context)) {
            ProgressTask userVipTask = new ProgressTask(new TaskCallback() {
                // Filled by readText from DraftBoxDao; onStart sends a request only if it is
                // non-null.
                private User user = null;

                @Override
                public void onStart() {
                    if (user != null) {
                        // Builds userDetailPath + userId + "&account=" + type name +
                        // "&accountType=" + type.
                        String url = AppConfig.userDetailPath
                                + user.getUserId() + "&account="
                                + user.getUserTypeName() + "&accountType="
                                + user.getType();
                        Log.d("getUserDetail", "getUserDetail:" + url);

                        HttpManager.getInstance(context).get(url,
                                new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {

                                    }

                                    @Override
                                    public void onResponse(Call call, String response) {
                                        if (AppConfig.isDebug) {
                                            Log.d("getUserDetail", "onResponse:" + response);
                                        }
                                        LoginResponse loginResponse = (LoginResponse) JsonUtils.jsonToObject(response, LoginResponse.class);
                                        if (loginResponse != null && "成功".equals(loginResponse.getDesc()) && loginResponse.getResult() != null) {
                                            LoginResponse.Result result = loginResponse.getResult();
                                            if (result != null && result.getiUserAccountDto() != null) {
                                                // These AppConfig fields are shared state.
                                                AppConfig.pendingShareId = result.getiUserAccountDto().getUserId();
                                                AppConfig.userToken = result.getiUserAccountDto().getMoneyAmount();
                                                AppConfig.pendingShareName = result.getiUserAccountDto().getVipId();
                                                AppConfig.lastSyncTime = result.getiUserAccountDto().getVipStartTime();
                                                AppConfig.lastUpdateTime = result.getiUserAccountDto().getVipEndTime();
                                                vipStartTime=AppConfig.lastSyncTime;
                                                vipEndTime=AppConfig.lastUpdateTime;
                                                long curTime = System.currentTimeMillis();
                                                // With a non-empty pendingShareId, a start time of
                                                // 1000, an end time of 2000 and a current time of
                                                // 1500, the selected logo is shown; at 2500 the
                                                // plain logo is shown. Other cases, including times
                                                // exactly equal to a bound, leave the image as it
                                                // is.
                                                if (!TextUtils.isEmpty(AppConfig.pendingShareId)&&curTime>vipStartTime && curTime < vipEndTime) {
                                                    vipTagImage.setImageResource(R.drawable.vip_headlogoselected);
                                                }else if(!TextUtils.isEmpty(AppConfig.pendingShareId)&&curTime>vipEndTime){
                                                    vipTagImage.setImageResource(R.drawable.vip_headlogo);
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }

                @Override
                public String readText(String text) {
                    // Reads the stored login user for onStart to use.
                    user = DraftBoxDao.getInstance(context).queryLoginUser();
                    return null;
                }

                @Override
                public void onProgress(int currentProgress) {

                }

                @Override
                public void onFinish() {

                }
            });
            userVipTask.execute("1");
        }
    }

}
