/*
 * Shows the account tab: a header with login state, avatar, balance and VIP badge, counters for
 * drafts and for finished and in-progress orders, unread badges, and a set of entries that open
 * other screens or a share sheet. Data comes from two sources. One is the locally stored login
 * user, which DraftBoxDao reads inside a ProgressTask. The other is HTTP GETs through HttpManager,
 * whose callbacks write straight into the views. AppConfig.pendingShareId acts as shared login
 * state: many entries send the user to goToLogin(3) while it is empty, and loadUserDetail
 * refreshes it from the server. Sharing goes out through the QQ SDK, which reports back to this
 * class's IUiListener methods, or through the WeChat SDK, with a loading dialog shown meanwhile.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.activity.AccountBalanceActivity;
import com.iflytek.mea.vbgvideo.activity.CollectActivity;
import com.iflytek.mea.vbgvideo.activity.ContectServiceActivity;
import com.iflytek.mea.vbgvideo.activity.DraftBoxActvitiy;
import com.iflytek.mea.vbgvideo.activity.FeedBackActivity;
import com.iflytek.mea.vbgvideo.activity.MyNewsActivity;
import com.iflytek.mea.vbgvideo.activity.MyOrderActivity;
import com.iflytek.mea.vbgvideo.activity.PersonCenterActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.CountBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.OrderTotalBean;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.view.CircleImageView;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * Acts as its own listener in several roles: tab selection, DraftBoxDao and ShareDialog2 events,
 * and QQ share results. Many of these callbacks write to views bound in bindViews, so they depend
 * on onCreateView having run first.
 */
public class CenterFragment extends Fragment implements TabListener, VisibilityListener, IUiListener {
    
    private static final String TAG = CenterFragment.class.getSimpleName();
    private RelativeLayout personInfoLayout, myWorkLayout;
    private LinearLayout accountBalanceLayout, dragBoxLayout, completeLayout, makingLayout;
    private TextView accountNameTv, balanceTv, dragBoxCountTv, newWorkCountTv, newsCountTv,completeTv,makingTv,accountStatusTv2;
    private RelativeLayout myNewsLayout, feedbackLayout, settingsLayout, recommendLayout, vipLayout;
    /**
     * Created on first use by showShareDialog and reused afterwards; it stays null until the
     * recommend entry is tapped while online.
     */
    private ShareDialog2 shareDialog = null;
    private ImageView headerImg,headVipTag;
    private CircleImageView thirdHeaderImg;
    private RelativeLayout collectLayout, contactLayout;
    /**
     * Created lazily by showLoadingDialog and reused; shown around each QQ, Qzone and WeChat
     * share.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * 微信SDK中提供的用于发起第三方应用和微信通信的类
     */
    private IWXAPI wxApi;
    /**
     * QQ SDK handle created in onCreateView. The share methods pass this fragment as the
     * IUiListener, so onComplete, onError and onCancel close the loading dialog.
     */
    private Tencent tencent;
    /**
     * Copies of AppConfig.lastSyncTime and lastUpdateTime taken from the user detail response. The
     * VIP badge is selected only while the current time lies strictly between vipStartTime and
     * vipEndTime.
     */
    private long vipStartTime;
    private long vipEndTime;
    /**
     * Holds the render-fail count from the latest order-total response; it is the only order
     * figure kept beyond that callback.
     */
    String renderFailCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_center, container, false);
        // Both SDK handles must exist before setListeners runs, because every share path uses
        // them. The WeChat app id is registered again each time the view is created.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", false);

        /**
         * 向微信SDK中注册应用id
         */
        wxApi.registerApp("YOUR_WX_APP_ID");
        // bindViews must come first: setListeners attaches to these views, and loadUserDetail and
        // loadOrderTotal write into them from their callbacks.
        bindViews(view);
        // These first loads use whatever AppConfig.pendingShareId holds at this moment.
        // loadUserInfo starts both again once it has found a stored user.
        loadUserDetail(getActivity());
        loadOrderTotal();
        setListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, because the logged-in branch casts getActivity() to
        // MainActivity to refresh the home screen.
        loadUserInfo();
    }

    /**
     * Reads the stored login user in the task's readText step, then updates the header in onStart.
     * If there is a user, the header switches to that account and the server loads are restarted.
     * If there is none, a logout broadcast is sent and every figure is reset.
     */
    private void loadUserInfo() {
        new AsyncTasks.ProgressTask(new TaskCallback() {

            // Written only by readText; onStart treats null as logged out.
            private User user = null;

            @Override
            public void onStart() {
                // This branch sees a user only when ProgressTask calls onStart after readText; the
                // log text names this step onPostExecute.
                if (user != null) {
                    Log.d(TAG, "getUserTypeName:" + user.getUserTypeName() + " type:" + user.getType());
                    // The type string must parse as an int, because the switch below keys on it.
                    int userType = Integer.parseInt(user.getType());
                    StringBuilder content = new StringBuilder();
                    content.append("已登录");
                    //刷新首页
                    ((MainActivity) getActivity()).refreshHome();
                    Log.d(TAG, "onPostExecute:已登录刷新首页 ");
                    // Handled type codes: 1 and 2 show the nickname and a network avatar, and 4
                    // shows the nickname and hides the avatar. Any other code leaves the name text
                    // and avatar as they were.
                    switch (userType) {
                        case 1:
                            content.append("微信账号");
                            accountNameTv.setText(user.getNickName());
                            Log.d(TAG, "headpath:" + user.getUserheadImgUrl());
                            thirdHeaderImg.setVisibility(View.VISIBLE);
                            // Loads through the application context, so this request is not tied
                            // to the fragment's lifecycle.
                            Glide.with(AppUtils.getApplication())

                                    .load(user.getUserheadImgUrl()).

                                    dontAnimate().

                                    into(thirdHeaderImg);
                            break;
                        case 2:
                            content.append("QQ账号");
                            accountNameTv.setText(user.getNickName());
                            thirdHeaderImg.setVisibility(View.VISIBLE);
                            Glide.with(AppUtils.getApplication())

                                    .load(user.getUserheadImgUrl()).

                                    dontAnimate().

                                    into(thirdHeaderImg);
                            break;

                        case 4:
                            content.append("手机账号");
                            accountNameTv.setText(user.getNickName());
                            thirdHeaderImg.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                    // Swaps the header from the status label to the name and balance texts.
                    accountStatusTv2.setVisibility(View.GONE);
                    accountNameTv.setVisibility(View.VISIBLE);
                    balanceTv.setVisibility(View.VISIBLE);
                    // Refreshes the balance, VIP badge, draft count and order counters for the
                    // stored user.
                    loadUserDetail(getActivity());
                    loadOrderTotal();
                } else {
                    // With no stored user, broadcasts this action with quit=true. It then shows
                    // 未登录 and sets every counter and the balance to "0", so figures from an
                    // earlier account do not remain.
                    Intent it = new Intent("com.iflytek.mea.video.ACTION_OUT_MESSAGE");
                    it.putExtra("quit", true);
                    getContext().sendBroadcast(it);
                    accountStatusTv2.setVisibility(View.VISIBLE);
                    accountStatusTv2.setText("未登录");
                    thirdHeaderImg.setVisibility(View.INVISIBLE);
                    accountNameTv.setVisibility(View.GONE);
                    balanceTv.setVisibility(View.VISIBLE);
                    headVipTag.setImageResource(R.drawable.vip_headlogo);
                    completeTv.setText("0");
                    makingTv.setText("0");
                    dragBoxCountTv.setText("0");
                    balanceTv.setText("0");
                }

            }

            @Override
            public String readText(String s) {
                // The return value is not used here; the result reaches onStart through the user
                // field.
                user = DraftBoxDao.getInstance(getContext()).queryLoginUser();
                return null;
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onFinish() {
            }
        }).execute("1");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The badges are fetched again every time the fragment starts, not only when its view is
        // created.
        loadMessageCounts();
    }

    /**
     * Fetches two badge counts, new works and unread messages, with independent GETs. Each URL is
     * the path, then the user id, then "&payFirst=1". A badge changes only when the response
     * parses, has a non-null desc and has code "0000". A result of "0" hides the badge, and any
     * other string is shown as is, so "3" shows 3. Failed requests leave both badges untouched.
     */
    public void loadMessageCounts() {
        // An empty id counts as logged out: both badges are hidden and no request is sent.
        if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
            newWorkCountTv.setVisibility(View.INVISIBLE);
            newsCountTv.setVisibility(View.INVISIBLE);
        } else {
            String url = AppConfig.newVideoCountPath + AppConfig.pendingShareId + "&payFirst=1";
            HttpManager.getInstance(getActivity()).get(url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(Call call, String response) {
                    // Any successful response from this request also switches the header to the
                    // logged-in layout, even when its body does not parse.
                    accountStatusTv2.setVisibility(View.GONE);
                    accountNameTv.setVisibility(View.VISIBLE);
                    balanceTv.setVisibility(View.VISIBLE);
                    Log.d(TAG, "videoCount onSuccess:" + response);
                    CountBean countBean = JsonUtils.jsonToObject(response, CountBean.class);
                    if (countBean != null && countBean.getDesc() != null && "0000".equals(countBean.getCode())) {
                        String count = countBean.getResult();
                        if ("0".equals(count)) {
                            newWorkCountTv.setVisibility(View.INVISIBLE);
                        } else {
                            newWorkCountTv.setVisibility(View.VISIBLE);
                            newWorkCountTv.setText(count);
                        }
                    }
                }
            });

            // The second request is independent of the first, so either badge can update while the
            // other request fails.
            String msgUrl = AppConfig.newMsgCountPath + AppConfig.pendingShareId + "&payFirst=1";
            Log.d(TAG, "msg count:" + msgUrl);
            HttpManager.getInstance(getActivity()).get(msgUrl, new StringCallback() {
                @Override
                public void onResponse(Call call, String response) {
                    Log.d(TAG, "msg count onSuccess:" + response);
                    CountBean countBean = JsonUtils.jsonToObject(response, CountBean.class);
                    if (countBean != null && countBean.getDesc() != null && "0000".equals(countBean.getCode())) {
                        String count = countBean.getResult();
                        if ("0".equals(count)) {
                            newsCountTv.setVisibility(View.INVISIBLE);
                        } else {
                            newsCountTv.setVisibility(View.VISIBLE);
                            newsCountTv.setText(count);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes both dialogs on every resume, for example when the user returns from QQ or WeChat
        // after a share. The WeChat path registers no listener with this class, so among these
        // methods only onResume closes the loading dialog it shows.
        dismissShareDialog();
        dismissLoadingDialog();
    }

    /**
     * The layout ids do not match the field names one to one: account_status_tv backs balanceTv,
     * and account_status_tv2 backs the login label accountStatusTv2.
     */
    private void bindViews(View view) {
        accountStatusTv2 = (TextView) view.findViewById(R.id.account_status_tv2);
        personInfoLayout = (RelativeLayout) view.findViewById(R.id.personinfo_layout);
        myWorkLayout = (RelativeLayout) view.findViewById(R.id.mywork_layout);

        accountBalanceLayout = (LinearLayout) view.findViewById(R.id.accountBalance_layout);
        dragBoxLayout = (LinearLayout) view.findViewById(R.id.dragbox_layout);
        completeLayout = (LinearLayout) view.findViewById(R.id.complate_layout);
        makingLayout = (LinearLayout) view.findViewById(R.id.ismaking_layout);

        dragBoxCountTv = (TextView) view.findViewById(R.id.dragboxcount_tv);
        completeTv = (TextView) view.findViewById(R.id.complate_tv);
        makingTv = (TextView) view.findViewById(R.id.ismaking_tv);

        myNewsLayout = (RelativeLayout) view.findViewById(R.id.mynews_layout);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.feedback_layout);
        settingsLayout = (RelativeLayout) view.findViewById(R.id.settings_layout);
        recommendLayout = (RelativeLayout) view.findViewById(R.id.recommendto_friend);

        accountNameTv = (TextView) view.findViewById(R.id.aacount_tv);
        balanceTv = (TextView) view.findViewById(R.id.account_status_tv);

        headerImg = (ImageView) view.findViewById(R.id.header_img);
        thirdHeaderImg = (CircleImageView) view.findViewById(R.id.thirdheader_img);

        newWorkCountTv = (TextView) view.findViewById(R.id.newworkcount_tv);
        newsCountTv = (TextView) view.findViewById(R.id.newscount_tv);

        vipLayout = (RelativeLayout) view.findViewById(R.id.vip_layout);
        headVipTag = (ImageView) view.findViewById(R.id.head_vip_tag);

        collectLayout = (RelativeLayout) view.findViewById(R.id.collect_layout);
        contactLayout = (RelativeLayout) view.findViewById(R.id.contact_customservice);
    }

    /**
     * Resets to the plain badge only while logged out. When an id exists, the badge is left for
     * loadUserDetail to set.
     */
    public void resetVipIcon() {
        Log.d(TAG, "isvip: ");
        if (TextUtils.isEmpty(AppConfig.pendingShareId))
            headVipTag.setImageResource(R.drawable.vip_headlogo);
    }

    /**
     * Entries follow four patterns. Some need only login. Some first check the network and toast
     * 网络异常~, then check login. Recommend checks only the network. Feedback, settings and contact
     * open with no check at all.
     */
    private void setListeners() {
        // Registers this fragment with DraftBoxDao before any click listener is attached.
        DraftBoxDao.getInstance(getContext()).setListener(this);
        //个人信息
        personInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logged out means an empty pendingShareId; each login redirect in this method
                // passes the code 3.
                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(3);
                } else {
                    //我的信息
                    openPersonCenter(0);
                }
            }
        });
        // Opens MyOrderActivity without a myorder extra, unlike the completed and in-progress
        // entries below.
        myWorkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(3);
                } else {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    getActivity().startActivity(intent);
                }

            }
        });
        //账户余额
        accountBalanceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network check comes before the login check, so an offline user who is logged
                // out sees the toast, not the login screen.
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(3);
                } else {

                    Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        //草稿箱
        dragBoxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(3);
                } else {

                    Intent intent = new Intent(getActivity(), DraftBoxActvitiy.class);
                    getActivity().startActivity(intent);
                }

            }
        });
        //已完成
        completeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(3);
                } else {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    // The myorder extra tells apart the three entries that open MyOrderActivity:
                    // completed passes 1, in-progress passes 2, and my-work passes none.
                    intent.putExtra("myorder", 1);
                    getActivity().startActivity(intent);
                }

            }
        });
        //制作中
        makingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(3);
                } else {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    intent.putExtra("myorder", 2);
                    getActivity().startActivity(intent);
                }

            }
        });
        //成为会员
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(3);
                } else {
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        //我的消息
        myNewsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(3);
                } else {
                    Intent intent = new Intent(getActivity(), MyNewsActivity.class);
                    getActivity().startActivity(intent);
                }

            }
        });
        //意见反馈
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                getActivity().startActivity(intent);
            }
        });

        //设置中心
        settingsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settings opens the person centre with index 4, without checking login or the
                // network.
                openPersonCenter(4);
            }
        });
        ////推荐给朋友////////////////////
        recommendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing needs only a network connection; login is not checked.
                if (!AppUtils.isNetworkConnected(getActivity()))
                    Toast.makeText(getContext(), "网络有问题", Toast.LENGTH_SHORT).show();
                else
                    showShareDialog();
            }
        });
        //联系客服
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ContectServiceActivity.class);
                getActivity().startActivity(intent);
            }
        });

        //收藏
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(3);
                } else {
                    Intent intent = new Intent(getActivity(), CollectActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Passes index as the "index" extra: the personal-info entry passes 0 and settings passes 4.
     */
    private void openPersonCenter(int index) {
        Intent it = new Intent(getActivity(), PersonCenterActivity.class);
        it.putExtra("index", index);
        getActivity().startActivity(it);
    }

    @Override
    public void onTabSelected(int tabIndex) {
        // Only tab index 1 reloads the login state and the loads it triggers; other indices are
        // ignored.
        if (tabIndex == 1) loadUserInfo();
    }

    /**
     * Builds the sheet once, pinned to the bottom at full width and content height. Outside taps
     * do not close it, but the back key does. Later calls show the same instance again.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog2(getActivity(), R.style.TransparentDialog);
            shareDialog.setShareListener(this);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.setCancelable(true);
            //设置窗体出现的位置
            Window window = shareDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);//窗体在底部
            //设置窗体的宽度和高度
            WindowManager.LayoutParams lp = window.getAttributes();
            // setLayout writes the width and height into the same attributes object fetched above,
            // which setAttributes then applies.
            shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setAttributes(lp);
        }
        shareDialog.show();
    }

    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
    }

    /**
     * Each target first checks that its client is installed, and returns with a toast if it is
     * not. This method does not close the sheet; onShow and onResume do.
     */
    @Override
    public void onIndexSelected(int index) {
        Log.d(TAG, "recommedUrl:" + AppConfig.recommendUrl);
        switch (index) {
            case 1:
                //分享到QQ
                shareToQQFriend();
                break;
            case 2:
                //分享到空间
                shareToQzone();
                break;
            case 3:
                //分享给微信好友
                shareToWeixin(true);
                break;
            case 4:
                //分享到微信朋友圈
                shareToWeixin(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow() {
        // A call to onShow closes the share sheet rather than showing anything.
        dismissShareDialog();
    }

    /**
     * Shares a link card. The title and summary come from string resources, the target is
     * AppConfig.recommendUrl, and the image is a local file path under AppConfig.filesDirPath. The
     * loading dialog is shown after the hand-off to the SDK and closed by onComplete, onError,
     * onCancel or onResume.
     */
    private void shareToQQFriend() {
        if (!AppUtils.isQqInstalled(getActivity())) {
            Toast.makeText(getActivity(), "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        String targetUrl = AppConfig.recommendUrl;
        Log.d(TAG, "shareToQQFriend:RecommadToFriendUrl= " + AppConfig.recommendUrl);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", getResources().getString(R.string.sharetilte));
        params.putString("summary", getResources().getString(R.string.sharedetail));
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", AppConfig.filesDirPath + "default.png");
        tencent.shareToQQ(getActivity(), params, this);
        showLoadingDialog();
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQzone() {
        // Builds the same card as shareToQQFriend, except that imageUrl is put as a one-element
        // string list rather than a single string.
        if (!AppUtils.isQqInstalled(getActivity())) {
            Toast.makeText(getActivity(), "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        String targetUrl = AppConfig.recommendUrl;
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", getResources().getString(R.string.sharetilte));
        params.putString("summary", getResources().getString(R.string.sharedetail));
        params.putString("targetUrl", targetUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(AppConfig.filesDirPath + "default.png");
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(getActivity(), params, this);
        showLoadingDialog();
    }

    /**
     * 分享到微信
     *
     * @param toSession true 分享给微信好友，false 分享到微信朋友圈
     */
    private void shareToWeixin(final boolean toSession) {
        // Returns with a toast when WeChat is not installed, before any task is started.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(getContext(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request is built and sent in the task's readText step, and the loading dialog is
        // shown in onFinish. Any exception while building or sending is only logged, and onFinish
        // still decides whether the dialog appears.
        new AsyncTasks.ProgressTask(new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public String readText(String arg0) {
                /**
                 * 真正的分享逻辑是在这个位置实现
                 */
                String shareUrl = AppConfig.recommendUrl;
                Log.d(TAG, "weinxin share:" + shareUrl);
                try {
                    AppConfig.isWxLogin = false;

                    //初始化WXWebpageObject，填写网页的位置
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;

                    //用WXWebpageObject对象初始化一个WXMediaMessage对象，填写标题、描述
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = getResources().getString(R.string.sharetilte);
                    msg.description = getResources().getString(R.string.sharedetail);

                    // The thumbnail is the launcher icon scaled to 100x100 with filtering. The
                    // full-size bitmap is recycled once the scaled copy exists, so it must not be
                    // touched after that.
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                    bmp.recycle();
                    msg.thumbData = SessionUtils.bitmapToBytes(thumbBmp, true);

                    //构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Produces "webpage" followed by the current millisecond count.
                    req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
                    req.message = msg;
                    //表示将当前请求分享到微信好友(WXSceneSession)还是微信朋友圈(WXSceneTimeline)
                    req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    //调用api接口发送数据到微信
                    wxApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "weixin error :" + e.getMessage());
                }
                return null;
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onFinish() {
                showLoadingDialog();
            }
        }).execute("1");
    }


    /**
     * 构造一个用于请求的唯一标识
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void showLoadingDialog() {
        // Creates the dialog on first use and reuses it afterwards. Its animation starts on every
        // show, and dismissLoadingDialog stops it.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog2(getActivity());
        loadingDialog.show();
        loadingDialog.startAnimation();
    }

    private void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden. That lets onResume
        // and the three QQ callbacks all call it without coordinating.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopAnimation();
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onComplete(Object response) {
        // The QQ SDK reports success here; as with onError and onCancel, the payload is not
        // inspected and only the loading dialog is closed.
        dismissLoadingDialog();
    }

    @Override
    public void onError(UiError uiError) {
        dismissLoadingDialog();
    }

    @Override
    public void onCancel() {
        dismissLoadingDialog();
    }

    /**
     * Calls resetVipIcon and then, only when online, reads the stored user and requests its
     * detail, passing user id, account name and type in the query. A response whose desc is 成功 and
     * that carries iUserAccountDto updates AppConfig, the balance text, the VIP badge and the
     * draft count. With no stored user, the balance and drafts show "0"; a failed request blanks
     * the balance; offline, nothing past resetVipIcon happens.
     */
    public void loadUserDetail(final Context context) {
        Log.d(TAG, "gPersonCenterFragment etUserDetail ");
        resetVipIcon();
        if (AppUtils.isNetworkConnected(context)) {
            new AsyncTasks.ProgressTask(new TaskCallback() {
                private User user = null;

                @Override
                public void onStart() {
                    if (user != null) {
                        // The query carries the user id, then account and accountType parameters
                        // taken from the stored user's type name and type code.
                        String path = AppConfig.userDetailPath + user.getUserId() + "&account=" + user.getUserTypeName() + "&accountType=" + user.getType();
                        HttpManager.getInstance(context).get(path, new StringCallback() {
                            @Override
                            public void onResponse(Call call, String response) {
                                LoginResponse userDetailResponse = (LoginResponse) JsonUtils.jsonToObject(response, LoginResponse.class);
                                if (userDetailResponse != null && "成功".equals(userDetailResponse.getDesc())) {
                                    if (userDetailResponse.getResult() != null) {
                                        LoginResponse.Result result = userDetailResponse.getResult();
                                        if (result != null) {
                                            if (result.getiUserAccountDto() != null) {
                                                // These AppConfig fields are shared with the rest of
                                                // the app. pendingShareId set here is the value the
                                                // login checks in this class test.
                                                AppConfig.pendingShareId = result.getiUserAccountDto().getUserId();
                                                AppConfig.userToken = result.getiUserAccountDto().getMoneyAmount();
                                                String balance = AppConfig.userToken;
                                                Log.d(TAG, "initBalance:balance= " + balance);
                                                // moneyAmount counts hundredths, so "12345" becomes
                                                // 123.45 and shows "123.45", while "250000" becomes
                                                // 2500.0 and shows "2,500.00". Exactly zero shows
                                                // "0" with no decimals.
                                                double userBalance = Double.parseDouble(balance) / 100;
                                                Log.d(TAG, "initBalance: userBalance=" + userBalance);
                                                String formatBalance = formatTwoDecimals(userBalance);
                                                Log.d(TAG, "initBalance: " + userBalance);
                                                if (userBalance == 0) {
                                                    balanceTv.setText("0");
                                                } else if (userBalance < 1000) {
                                                    balanceTv.setText("" + formatBalance);
                                                } else {
                                                    balanceTv.setText("" + formatWithGrouping(userBalance));
                                                }
                                                AppConfig.pendingShareName = result.getiUserAccountDto().getVipId();
                                                AppConfig.lastSyncTime = result.getiUserAccountDto().getVipStartTime();
                                                AppConfig.lastUpdateTime = result.getiUserAccountDto().getVipEndTime();
                                                vipStartTime = AppConfig.lastSyncTime;
                                                vipEndTime = AppConfig.lastUpdateTime;
                                                long currentTime = System.currentTimeMillis();
                                                //会员有效期内显示会员图标，过期后显示普通图标
                                                if (!TextUtils.isEmpty(AppConfig.pendingShareId) && currentTime > vipStartTime && currentTime < vipEndTime) {

                                                    headVipTag.setImageResource(R.drawable.vip_headlogoselected);
                                                } else if (!TextUtils.isEmpty(AppConfig.pendingShareId) && currentTime > vipEndTime)
                                                    headVipTag.setImageResource(R.drawable.vip_headlogo);
                                                // The draft count comes from local storage for the
                                                // refreshed user id, not from the response.
                                                int count = DraftBoxDao.getInstance(getActivity()).countDrafts(AppConfig.pendingShareId);
                                                dragBoxCountTv.setText("" + count);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                Log.d("getUserDetail", "onError:" + e.getMessage());
                                // A failed detail request empties the balance text instead of
                                // keeping an old figure.
                                balanceTv.setText("");
                            }
                        });

                    } else {
                        // With no stored user, no request is made and both figures fall back to
                        // "0".
                        dragBoxCountTv.setText("0");
                        balanceTv.setText("0");
                    }
                }

                @Override
                public String readText(String s) {
                    user = DraftBoxDao.getInstance(context).queryLoginUser();
                    return null;
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onFinish() {
                }
            }).execute("1");
        }
    }

    //千分位分隔，保留两位小数
    public static String formatWithGrouping(double d) {
        // "#,###.00" groups thousands and always shows two decimals, so 1234567.891 gives
        // "1,234,567.89". Values below 1 lose the leading zero (0.5 gives ".50"), which is why
        // loadUserDetail uses this format only from 1000 up. Separators follow the default locale.
        DecimalFormat f = new DecimalFormat("#,###.00");
        return f.format(d);
    }

    //保留两位小数
    public static String formatTwoDecimals(double d) {
        // "#0.00" gives at least one integer digit and exactly two decimals, so 3 gives "3.00" and
        // 3.5 gives "3.50".
        DecimalFormat f = new DecimalFormat("#0.00");
        return f.format(d);
    }

    /**
     * Fills the completed and in-progress counters from one GET on orderTotalPath plus the user
     * id, showing "0" for a missing total. When offline, nothing happens. A failed request or an
     * unparsable body is ignored, and the counters keep their previous text.
     */
    public void loadOrderTotal() {
        if (!AppUtils.isNetworkConnected(getContext())) {
        } else {
            // Only a null id takes the zero branch; an empty string still sends a request, with
            // nothing after the path.
            if (AppConfig.pendingShareId != null) {
                String userId = AppConfig.pendingShareId;
                String orderTotalPath = AppConfig.orderTotalPath + userId;
                Log.d(TAG, "loadordertotalforvideo: " + orderTotalPath);
                HttpManager.getInstance(getContext()).get(orderTotalPath, new StringCallback() {
                    @Override
                    public void onResponse(Call call, String response) {
                        Log.d(TAG, "onResponseVideo: " + response);
                        if (response != null) {
                            OrderTotalBean bean = JsonUtils.jsonToObject(response, OrderTotalBean.class);
                            if (bean != null) {
                                OrderTotalBean.ResultBean result = bean.getResult();
                                if (result != null) {
                                    String renderedTotal = result.getRenderedTotal();
                                    String RenderingTotal = result.getRenderingTotal();
                                    // Kept in the field for later use; the two totals below live
                                    // only inside this callback.
                                    renderFailCount = result.getRenderFail();
                                    Log.d(TAG, "onResponseVideo: 我的作品的个数" + renderedTotal);
                                    Log.d(TAG, "onResponseVideo: 合成中的作品" + RenderingTotal);
                                    Log.d(TAG, "onResponseVideo: 制作失败的作品个数" + renderFailCount);
                                    // A missing total shows "0"; any other string is shown as the
                                    // server sent it.
                                    if (renderedTotal == null) {
                                        completeTv.setText("0");
                                    } else {
                                        completeTv.setText("" + renderedTotal);
                                    }
                                    if (RenderingTotal == null) {
                                        makingTv.setText("0");
                                    } else {
                                        makingTv.setText("" + RenderingTotal);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
            } else {
                completeTv.setText("0");
                makingTv.setText("0");
            }

        }
    }
}
