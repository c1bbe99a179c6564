package unnamed;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.activity.AccountBalanceActivity;
import com.iflytek.mea.vbgvideo.activity.ShowBigFragmentActivity;
import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.BannerBean;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshScrollView;
import com.iflytek.mea.vbgvideo.pulltorefreshrecycle.PullToRefreshRecyclerView;
import com.iflytek.mea.vbgvideo.ui.AbSlidingPlayView;
import com.iflytek.mea.vbgvideo.ui.RecommedThirdCatagoryView;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A simple {@link Fragment} subclass.
 */
public class RecommendFragment extends Fragment implements SizeListener, PullRefreshListener {


    private static final String TAG = RecommendFragment.class.getSimpleName();
    private View rootView;
    /**
     * Tracks whether slidingPlayView currently sits at index 0 of thirdCatagoryLayout. parseBanner
     * and the banner error hooks read it before adding or removing that child, so it has to change
     * in step with that child, or removeViewAt(0) would take out a category view instead.
     */
    private boolean bannerShown = false;//界面刚加载的时候，先隐藏轮播图
    /**
     * Pull-to-refresh container for the category layout used when scene is not 1. Its Mode is
     * switched between pull-down only, both directions and disabled by onSizeChanged and by the
     * banner hooks, so whichever ran last decides which pulls are allowed.
     */
    private PullToRefreshScrollView scrollView;
    private LinearLayout thirdCatagoryLayout;
    /**
     * Banner strip for the category layout. It is built in code rather than found in the layout;
     * fillBannerPages fills its pages and parseBanner inserts it above the category rows once a
     * reply has items.
     */
    private AbSlidingPlayView slidingPlayView;
    private LinearLayout loadingLayout;
    private LinearLayout netErrorLayout;
    private TextView retryText;
    private LinearLayout emptyLayout;
    private ImageView loadingImage;
    private LayoutInflater inflater;
    /**
     * One view per third-level category, kept in the same order as thirdCatagoryIds. The refresh
     * paths walk all of them, and pull-up uses only the last entry.
     */
    private List<RecommedThirdCatagoryView> thirdCatagoryViews;
    private List<String> thirdCatagoryIds;//三级分类的ids
    private List<String> thirdCatagoryNames;//三级分类的名称
    /**
     * Set from the "bannerIndex" argument; any value other than 1, 2 or 3, including 0 when the
     * key is missing, leaves every banner loader without a URL, so no banner request is sent.
     */
    private int bannerType;//1:个人轮播 2:企业轮播 3:人工定制轮播
    /**
     * Read from the arguments in onAttach, and rewritten by a banner click of videoType "1". Every
     * later read, such as in refreshContent and the receivers, sees the latest value.
     */
    private int scene = 1;//1:模板大片 2:人工定制
    /**
     * Reassigned for each view inflated in addThirdCatagoryViews, so after that loop it refers to
     * the last category view.
     */
    private RecommedThirdCatagoryView thirdCatagoryView;
    private TextView emptyText;


    /**
     * Template grid used when scene is 1. bannerView is attached to it as a header row whenever a
     * banner reply has at least one item.
     */
    private PullToRefreshRecyclerView recyclerView;
    /**
     * Header row inflated once in initViews and reused by every banner reload. It holds viewPager
     * and the dot row tabLayout, so removing and re-adding the header keeps the same pager
     * instance.
     */
    private View bannerView;
    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * One dot per banner item, rebuilt on each banner reply. onPageSelected indexes it with the
     * page position modulo bannerCount.
     */
    private ImageView[] indicatorViews;
    /**
     * Pages for viewPager. When there are two or three items each item appears twice, so its size
     * can be double bannerCount.
     */
    private List<ImageView> bannerViews;
    /**
     * Counts distinct items, not pages. With three items doubled to six pages it stays 3, which
     * keeps the dot index in range.
     */
    private int bannerCount;//轮播图个数
    /**
     * Drives the banner auto-advance with message 100. It is created once per fragment instance
     * and survives view recreation, and its handleMessage reads the viewPager field, so it always
     * acts on the current pager.
     */
    private Handler bannerHandler;
    /**
     * Next template page to request. It starts at 1, each successful loadRecycle or loadMore reply
     * with a list adds 1, and refreshRecycle resets it to 2 after fetching page 1.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Set from onBefore to onAfter of a loadMore request, so repeated pull-ups while one page is
     * loading do not send a second request for the same page.
     */
    private boolean isLoadingData = false;
    private boolean isRefreshing = false;
    private boolean pendingFlag = false;
    /**
     * Whether the banner header row is in the list. onItemClick uses it to turn a list position
     * into a templateList index, so it must change whenever the header is added or removed.
     */
    private boolean hasBanner = false;
    /**
     * Renders templateList. Changes made to that list appear only after notifyDataSetChanged is
     * called.
     */
    private TemplateRecyclerAdapter templateAdapter;
    /**
     * 1 when the resolution's first number is at least its second, otherwise 2. It is recomputed
     * before each detail launch and sent as the "reoslutionIndex" extra.
     */
    private int resolutionIndex;
    private int isVipTemplate = 0;   //是否为vip模板，0不是 1是
    /**
     * Taken from the "id" argument and placed in every template page URL as the categoryId
     * parameter.
     */
    private String categoryId;
    private RecyclerView.Adapter recycleAdapter;
    /**
     * Backing list shared with templateAdapter. After initRecycler creates it, it is only cleared
     * and refilled in place, because the adapter keeps a reference to this exact list.
     */
    private ArrayList<TemplateData.ResultBean.TemplateDTOsBean> templateList;
    private LoopBannerAdapter loopAdapter;
    /**
     * Set true by onSizeChanged when a count arrives and false on the -3 code. Together with
     * bannerShown it decides whether loadBanner's onAfter disables pulling.
     */
    private boolean isBannerPending = false;//三级分类是否加载到数据
    /**
     * When set, loadMore reports through it with the codes onSizeChanged handles: an item count,
     * -1, -2, -3 and -4.
     */
    private SizeListener refreshCallback;//刷新callback


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending auto-advance tick. Otherwise message 100 would still fire against the
        // destroyed view's pager and keep posting its successor every five seconds.
        if (bannerHandler != null) {
            bannerHandler.removeMessages(100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are created only in setListeners when the network was connected. Either
        // may be null here, and each must be unregistered on the same object, getContext(), that registered
        // it.
        if (loginReceiver != null) {
            getContext().unregisterReceiver(loginReceiver);
        }
        if (logoutReceiver != null) {
            getContext().unregisterReceiver(logoutReceiver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here, before onCreateView, because loadContent and the banner loaders
        // depend on scene, bannerType and categoryId. Bundle.getInt gives 0 for a missing key, so
        // a bundle without "scene" sends loadContent down the category path; with no bundle at
        // all, scene keeps its default of 1.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The id and name lists are paired by index in addThirdCatagoryViews, so entry i of
            // each describes the same category.
            thirdCatagoryIds = arguments.getStringArrayList("thirdCatagoryIds");
            thirdCatagoryNames = arguments.getStringArrayList("thirdCatagoryNames");
            bannerType = arguments.getInt("bannerIndex");
            scene = arguments.getInt("scene");
            categoryId = arguments.getString("id");
        }

        Log.d(TAG, "onAttach: " + scene);
    }

    /**
     * 登陆标志位
     */
    private boolean isLoggedIn;

    /**
     * 登陆广播
     */
    class LoginReceiver extends BroadcastReceiver {
        /**
         * Instances are created only by setListeners.
         */
        private LoginReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: login " + "推荐");
            // Only the login action is acted on. The filter registered in setListeners already
            // limits deliveries to it, so this check is a second guard.
            if ("com.iflytek.mea.video.ACTION_LOGIN_MESSAGE".equals(intent.getAction())) {
                intent.getBooleanExtra("login", false);
                // The login refresh runs only while logged out and then sets isLoggedIn. A second
                // login broadcast before the next onResume is ignored.
                if (!isLoggedIn) {
                    // Template mode repeats the onRefresh sequence: drop the header, reload the
                    // banner and page 1. Load-more stays off until refreshRecycle's reply switches
                    // it on or off from hasNextPage.
                    if (scene == 1) {
                        Log.d(TAG, "onRefresh: " + "刷新模板大片界面");
                        isRefreshing = true;
                        // Header rows go first; loadBannerPages adds bannerView back if its reply
                        // has banner items, so the list never shows two copies of the header.
                        recyclerView.removeHeaderViews();
                        loadBannerPages();
                        refreshRecycle();
                        recyclerView.setLoadingMoreEnabled(false);
                        isLoggedIn = true;
                    } else {
                        Log.d(TAG, "onRefresh: " + "刷新人工定制");
                        // Category mode reloads the banner strip and the first page of every
                        // category view. It then ends any pull animation at once, while the
                        // requests finish on their own.
                        refreshBanner();
                        if (thirdCatagoryViews != null && thirdCatagoryViews.size() > 0) {
                            for (RecommedThirdCatagoryView view : thirdCatagoryViews) {
                                view.refreshFirstPage();
                            }
                        }
                        scrollView.onRefreshComplete();
                        isLoggedIn = true;
                    }
                }
            }
        }
    }

    /**
     * 退出登陆广播
     */
    class LogoutReceiver extends BroadcastReceiver {
        /**
         * Instances are created only by setListeners.
         */
        private LogoutReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: quit " + "推荐");
            if ("com.iflytek.mea.video.ACTION_OUT_MESSAGE".equals(intent.getAction())) {
                intent.getBooleanExtra("quit", false);
                // The flag is cleared before the refresh, so a repeated logout broadcast is
                // ignored until onResume resets isLoggedIn from pendingShareId.
                if (isLoggedIn) {
                    isLoggedIn = false;
                    // Runs the same reload as LoginReceiver for each scene. Only the direction of
                    // the flag differs.
                    if (scene == 1) {
                        Log.d(TAG, "onRefresh: quit" + "刷新模板大片界面");
                        isRefreshing = true;
                        recyclerView.removeHeaderViews();
                        loadBannerPages();
                        refreshRecycle();
                        recyclerView.setLoadingMoreEnabled(false);
                        isLoggedIn = false;
                    } else {//人工定制
                        refreshBanner();
                        if (thirdCatagoryViews != null && thirdCatagoryViews.size() > 0) {
                            for (RecommedThirdCatagoryView view : thirdCatagoryViews) {
                                view.refreshFirstPage();
                            }
                        }
                        scrollView.onRefreshComplete();
                        isLoggedIn = false;
                    }
                }
            }
        }
    }

    LoginReceiver loginReceiver;
    LogoutReceiver logoutReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_recommend2, container, false);

        // Created only when none exists, so a recreated view reuses the same handler. Its loop,
        // stopped in onDestroyView, restarts only when a banner reply with two or more items posts
        // message 100 again.
        if (bannerHandler == null) {
            bannerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 100:
                            //轮播到下一页，5秒后继续
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            // Each tick posts one successor 5000 ms later, so the pager moves one
                            // page every five seconds until removeMessages(100) drops the pending
                            // tick. With LoopBannerAdapter's count of Integer.MAX_VALUE the + 1
                            // never runs past the last page.
                            if (bannerHandler != null) {
                                bannerHandler.sendEmptyMessageDelayed(100, 5000);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // initViews has to run before rootView is returned, because onActivityCreated and every
        // loader use the view fields it sets.
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "load: url:onActivityCreated ");
        // Listeners are set before loadContent, so the retry listener and the login/logout
        // receivers already exist when the first request fails or a broadcast arrives.
        setListeners();
        loadContent();
    }

    private void initViews() {
        // Kept for later inflation of category views and banner pages. It comes from the
        // fragment's context, not from the inflater passed to onCreateView.
        inflater = LayoutInflater.from(getContext());
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_work_layout);
        loadingImage = (ImageView) rootView.findViewById(R.id.propt_img);
        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        retryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);

        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.third_catagory_refresh_scrollview);
        thirdCatagoryLayout = (LinearLayout) rootView.findViewById(R.id.third_catagory_layout);
        // Not part of the layout: parseBanner adds it to thirdCatagoryLayout only after banner
        // items arrive.
        slidingPlayView = new AbSlidingPlayView(getActivity());
        // Reset because the new slidingPlayView has not been added to any layout yet, so nothing
        // sits at index 0 for the error hooks to remove.
        bannerShown = false;

        emptyText = (TextView) rootView.findViewById(R.id.bigmaketxt);
        recyclerView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.biamake_recommend);
        //初始化头布局 轮播图
        bannerView = View.inflate(getActivity(), R.layout.paly_banner_item, null);
        // bannerView is inflated without a parent. It becomes part of the screen only through
        // addHeaderView in the banner loaders.
        viewPager = (ViewPager) bannerView.findViewById(R.id.viewPager_recommend);
        tabLayout = (LinearLayout) bannerView.findViewById(R.id.tab_ll);
        radioGroup = (RadioGroup) bannerView.findViewById(R.id.rg_vp_recommend);
    }


    private void setListeners() {
        // Pull-down reloads everything through refreshContent. Pull-up asks the last category view
        // for its next page and, in template mode, also fetches the next template page.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshContent();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                showThirdCatagoryLoading();
                // In template mode loadMore appends one page to templateList, guarded by
                // isLoadingData; the other branch adds nothing beyond showThirdCatagoryLoading.
                if (scene == 1) {
                    //模板大片
                    loadMore();
                } else {
                    //人工定制
                }

            }
        });

        // Offline at start, this path disables pulling, hides the category area, the grid and the
        // banner pager, and shows the error layout. It sets no retry listener.
        if (!AppUtils.isNetworkConnected(getContext())) {
            //没网络了
            thirdCatagoryLayout.setVisibility(View.GONE);
            scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
            recyclerView.setVisibility(View.GONE);
            hideEmpty();
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            showNetError();
        } else {
            //网络错误点击重试监听
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry swaps the error layout for the loading animation and reruns
                    // refreshContent, which checks the network again before sending anything.
                    hideNetError();
                    showLoading();
                    thirdCatagoryLayout.setVisibility(View.VISIBLE);
                    refreshContent();
                }
            });

            // The receivers are registered only on the connected path. This is why onDestroy() checks each
            // for null before unregistering.
            if (loginReceiver != null) {
                // setListeners runs from onActivityCreated, which can run again for the same
                // instance. Unregistering the old receiver first keeps a single registration per
                // action, and the field then holds the receiver that onDestroy must remove.
                getContext().unregisterReceiver(loginReceiver);
            }
            loginReceiver = new LoginReceiver();
            // One action per filter, so each receiver gets only its own broadcast.
            IntentFilter intentFilterl = new IntentFilter();
            intentFilterl.addAction("com.iflytek.mea.video.ACTION_LOGIN_MESSAGE");
            getContext().registerReceiver(loginReceiver, intentFilterl);

            if (logoutReceiver != null) {
                getContext().unregisterReceiver(logoutReceiver);
            }
            logoutReceiver = new LogoutReceiver();
            IntentFilter intentFilterOut = new IntentFilter();
            intentFilterOut.addAction("com.iflytek.mea.video.ACTION_OUT_MESSAGE");
            getContext().registerReceiver(logoutReceiver, intentFilterOut);
        }
    }

    private void loadContent() {

        // Scene 1 uses the recycler grid and hides the scroll view. Any other value builds the
        // banner strip and the category rows inside the scroll view.
        if (scene == 1) {
            //模板大片
            initRecommendView();
            scrollView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            //人工定制
            loadBanner();
            addThirdCatagoryViews();
        }
    }

    private void initRecommendView() {
        // A second copy of the layout is inflated and handed to initRecycler. initRecycler
        // configures the recyclerView field found in initViews, which is the one on screen.
        View view = inflater.inflate(R.layout.fragment_recommend2, null);
        initRecycler(view);
        // The first load asks for page pageIndex, which is 1 at this point.
        loadRecycle();
    }

    private void addThirdCatagoryViews() {
        // Removing every child also removes slidingPlayView if parseBanner had already inserted it
        // at index 0.
        if (thirdCatagoryLayout.getChildCount() > 0) {
            thirdCatagoryLayout.removeAllViews();
        }
        // Names are read with the same index as ids, so thirdCatagoryNames has to hold at least as
        // many entries as thirdCatagoryIds.
        if (thirdCatagoryIds != null || thirdCatagoryNames != null) {
            int length = thirdCatagoryIds.size();
            Log.d(TAG, "size:" + length);
            // The list is created on first use. With zero ids the loop below adds nothing.
            if (thirdCatagoryViews == null) {
                thirdCatagoryViews = new ArrayList<>();
            }
            thirdCatagoryViews.clear();

            // Example: ids [a, b, c] add three views at indexes 0, 1 and 2, and only the view at
            // index 2 receives this fragment as its listener.
            for (int i = 0; i < length; i++) {
                thirdCatagoryView = (RecommedThirdCatagoryView) inflater.inflate(R.layout.recommed_third_catagory_view, null);

                thirdCatagoryView.setScene(scene);
                thirdCatagoryView.setCatagoryTitle(thirdCatagoryNames.get(i));
                thirdCatagoryView.setCatagoryId(thirdCatagoryIds.get(i));
                // Each view starts its own first-page request as soon as it is configured, before
                // it is added to the layout.
                thirdCatagoryView.refreshFirstPage();
                // Only the last view reports to this fragment through onSizeChanged, so its
                // loading state alone sets the scroll view's pull mode and isBannerPending.
                if (i == length - 1) {
                    thirdCatagoryView.setRefreshListener(this);
                }

                thirdCatagoryViews.add(i, thirdCatagoryView);
                // Full width, height from content, inserted at i so the on-screen order follows
                // the id list.
                thirdCatagoryLayout.addView(thirdCatagoryView, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * 顶部的轮播滚动图
     */
    private void loadBanner() {
        String bannerUrl = null;
        // case 3 has no break but default only breaks, so types 1 to 3 each select one URL. Any
        // other type leaves bannerUrl null and no request is sent.
        switch (bannerType) {
            case 1:
                //个人
                bannerUrl = AppConfig.bannerPersonalPath;
                break;
            case 2:
                //企业
                bannerUrl = AppConfig.bannerEnterprisePath;
                break;
            case 3:
                //人工定制
                bannerUrl = AppConfig.bannerManualPath;
            default:
                break;
        }
        if (bannerUrl != null) {

            // The callback may run after the fragment has left its activity; parseBanner checks
            // getActivity() before touching views.
            HttpManager.getInstance(getContext()).get(bannerUrl, new StringCallback() {
                @Override
                public void onResponse(Call call, Object response) {
                    handleResponse(call, (String) response);
                }


                @Override
                public void onError(Call call, Exception e) {
                    // On failure the strip's pages are dropped, and if the strip is shown it also
                    // leaves index 0, which keeps bannerShown in step with the layout.
                    slidingPlayView.removeAllViews();
                    if (bannerShown) {
                        thirdCatagoryLayout.removeViewAt(0);
                    }
                    bannerShown = false;
                }

                public void handleResponse(Call call, String response) {
                    parseBanner(response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                    scrollView.onRefreshComplete();
                    scrollView.scrollTo(0, 0);
                    // With the strip shown, the inner ScrollView is also sent to its top edge so
                    // the banner is in view.
                    if (bannerShown) {
                        ((ScrollView) scrollView.getRefreshableView()).fullScroll(ScrollView.FOCUS_UP);
                    }
                    // No category count reported yet and no banner shown: the empty layout is
                    // hidden and pulling disabled, since there is nothing to page through.
                    if (!isBannerPending && !bannerShown) {
                        hideEmpty();
                        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                }
            });
        }
    }


    /**
     * 重新刷新数据 ，不用重新设置Mode
     */
    private void refreshBanner() {
        // Same URL choice as loadBanner, including the shared exit for types other than 1 to 3.
        String bannerUrl = null;
        switch (bannerType) {
            case 1:
                //个人
                bannerUrl = AppConfig.bannerPersonalPath;
                break;
            case 2:
                //企业
                bannerUrl = AppConfig.bannerEnterprisePath;
                break;
            case 3:
                //人工定制
                bannerUrl = AppConfig.bannerManualPath;
            default:
                break;
        }
        Log.d(TAG, "load: url=  refreshBanner: " + bannerUrl);
        if (bannerUrl != null) {

            // Same callbacks as loadBanner except onAfter: there is no scroll to the top, and when
            // neither banner nor category data exists the network error layout is shown as well.
            HttpManager.getInstance(getContext()).get(bannerUrl, new StringCallback() {
                @Override
                public void onResponse(Call call, Object response) {
                    handleResponse(call, (String) response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    slidingPlayView.removeAllViews();
                    if (bannerShown) {
                        thirdCatagoryLayout.removeViewAt(0);
                    }
                    bannerShown = false;
                }

                public void handleResponse(Call call, String response) {
                    parseBanner(response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                    scrollView.onRefreshComplete();
                    // With no category count pending and no banner, the refresh is treated as a
                    // network failure: the error layout appears and pulling is disabled.
                    if (!isBannerPending && !bannerShown) {
                        showNetError();
                        hideEmpty();
                        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            });
        }

    }

    private void parseBanner(String response) {
        // A reply that arrives after the page has left is dropped.
        if (getActivity() == null) {
            return;
        }
        // The reply carries a JSON array as a quoted string. Dropping the backslashes and the
        // quotes around [{ ... }] turns it into a real array: {"v":"[{\"a\":1}]"} becomes
        // {"v":"[{"a":1}]"} and then {"v":[{"a":1}]}.
        String scapeResponse = response.replace("\\", "");
        String scope = scapeResponse.replace("\"[{", "[{");
        String finalstr = scope.replace("}]\"", "}]");

        // A reply counts only with a non-empty result list and code "0000". The banner items are
        // taken from the first result entry.
        BannerBean bannerBean = JsonUtils.jsonToObject(finalstr, BannerBean.class);
        if (bannerBean != null && bannerBean.getResult() != null && !bannerBean.getResult().isEmpty() && bannerBean.getCode().equals("0000")) {
            int size = bannerBean.getResult().get(0).getParamValue().size();
            // Zero items leaves the strip and bannerShown exactly as they were.
            if (size > 0) {
                List<BannerBean.ResultItem.ParamValueItem> paramValue = bannerBean.getResult().get(0).getParamValue();
                if (paramValue != null) {
                    // The strip is inserted only once; later replies refill its pages in place.
                    if (!bannerShown) {
                        //将轮播图加入到三级分类布局的顶部
                        int dp = 150;
                        // 150dp converted with rounding: at density 2.0 this is 300 + 0.5, cast to
                        // 300 px; at density 1.5 it is 225.5, cast to 225 px.
                        float scale = getContext().getResources().getDisplayMetrics().density;
                        thirdCatagoryLayout.addView(slidingPlayView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dp * scale + 0.5f)));
                    }
                    fillBannerPages(paramValue);
                    // Set after filling, so the next reply reuses the inserted strip instead of
                    // adding a second one at index 0.
                    bannerShown = true;
                }
            }
        } else {
            if (bannerShown) {
                //如果已经显示banner，才移除，没显示不需要移除
                thirdCatagoryLayout.removeViewAt(0);
            }
            bannerShown = false;
        }

    }

    private void fillBannerPages(List<BannerBean.ResultItem.ParamValueItem> paramValue) {
        //先停止轮播，再清除所有图片
        slidingPlayView.stopPlay();
        slidingPlayView.removeAllViews();
        // One page per item, with no duplication, unlike the pager path in loadBannerPages.
        int bannerM = paramValue.size();
        slidingPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < bannerM; i++) {
            View view = inflater.inflate(R.layout.play_view_item, null);
            // Each page has the image and a placeholder; the Glide target below shows one and
            // hides the other.
            final ImageView playImage = (ImageView) view.findViewById(R.id.mPlayImage);
            final ImageView defaultImage = (ImageView) view.findViewById(R.id.default_img);
            // Declared final so the click listener and the image target both capture this page's
            // own entry.
            final BannerBean.ResultItem.ParamValueItem item = paramValue.get(i);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // videoType picks the action. "1" opens template detail, "2" opens the preview
                    // URL, and "4" opens a scene category screen. "5" opens tab 1 of the main
                    // screen, "6" opens purchase or balance screens when logged in, and "7" opens
                    // tab 2. Any other value does nothing.
                    if ("1".equals(item.getVideoType())) {
                        //模板点击
                        String scenes = item.getScene();
                        // Assigns the fragment field scene, not a local: "manual" gives 2 and
                        // anything else gives 1. The value goes out as the "scene" extra and stays
                        // for every later read of the field.
                        if ("manual".equals(scenes)) {
                            scene = 2;
                        } else if ("movieProduction".equals(scenes)) {
                            scene = 1;
                        } else {
                            scene = 1;
                        }
                        // Any value other than 1 counts as not VIP.
                        if (item.getIs_vip_template() == 1) {
                            isVipTemplate = 1;
                        } else {
                            isVipTemplate = 0;
                        }
                        List<BannerBean.ResultItem.ParamValueItem.MetadataBean> metadata = item.getMetadata();
                        if (metadata != null) {
                            // Only the first metadata entry's resolution is used.
                            String resolution = metadata.get(0).getResolution();
                            if (resolution != null) {
                                // The text is split at the first '*': "1280*720" gives h = 1280, w
                                // = 720, so resolutionIndex 1, and "720*1280" gives 2. Equal
                                // numbers also give 1. The text needs a '*' with a whole number on
                                // each side.
                                String substring = resolution.substring(0, resolution.indexOf("*"));
                                String substring1 = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                                int h = Integer.parseInt(substring);
                                int w = Integer.parseInt(substring1);
                                if (h > w || h == w) {
                                    resolutionIndex = 1;
                                } else {
                                    resolutionIndex = 2;
                                }
                            } else {
                                // A missing resolution, like missing metadata below, falls back to
                                // 1.
                                resolutionIndex = 1;
                            }
                        } else {
                            resolutionIndex = 1;
                        }

                        // The extra key is spelled "reoslutionIndex"; any reader of this intent
                        // has to use that exact string.
                        Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        intent.putExtra("cover", item.getCover());
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("desc", item.getDescription());
                        intent.putExtra("tags", item.getTags());
                        intent.putExtra("scene", scene);
                        intent.putExtra("reoslutionIndex", resolutionIndex);
                        intent.putExtra("is_vip_template", isVipTemplate);
                        getContext().startActivity(intent);
                    } else if ("2".equals(item.getVideoType())) {
                        //用浏览器打开预览地址
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPreview()));
                            // An ActivityNotFoundException from startActivity(intent) becomes a toast. Other
                            // exceptions, such as from a null preview URI, are not caught here.
                            startActivity(intent);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(getActivity(), "您还未安装浏览器~", Toast.LENGTH_SHORT).show();
                            exception.getMessage();
                        }
                    } else if ("4".equals(item.getVideoType())) {
                        //第一级分类对应的第二级
                        String scenes = item.getScene();
                        // For "4", "personal" opens the scene screen at first category 0 and
                        // "enterprise" at 1, both with IntentFlag 2 and categoryflag 1. Any other
                        // scene does nothing.
                        String childCategoryName = item.getChildCategoryName();
                        if ("personal".equals(scenes)) {
                            //个人
                            if ("推荐".equals(childCategoryName)) {
                                Intent intent2 = new Intent();
                                intent2.putExtra("firstcategoryindex", 0);
                                intent2.putExtra("IntentFlag", 2);
                                intent2.putExtra("tvname", "个人场景");
                                intent2.putExtra("categoryflag", 1);
                                intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                startActivity(intent2);
                            } else {
                                // A child other than "推荐" is also passed as "secondcategory"; "推荐"
                                // opens the same screen without it.
                                Intent intent2 = new Intent();
                                intent2.putExtra("firstcategoryindex", 0);
                                intent2.putExtra("IntentFlag", 2);
                                intent2.putExtra("tvname", "个人场景");
                                intent2.putExtra("categoryflag", 1);
                                intent2.putExtra("secondcategory", childCategoryName);
                                Log.d(TAG, "onClick: 个人childCategoryName=" + childCategoryName);
                                intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                startActivity(intent2);
                            }

                        } else if ("enterprise".equals(scenes)) {
                            //企业
                            if ("推荐".equals(childCategoryName)) {

                                Intent intent2 = new Intent();
                                intent2.putExtra("firstcategoryindex", 1);
                                intent2.putExtra("IntentFlag", 2);
                                intent2.putExtra("tvname", "企业场景");
                                intent2.putExtra("categoryflag", 1);
                                intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                startActivity(intent2);
                            } else {
                                Intent intent2 = new Intent();
                                intent2.putExtra("firstcategoryindex", 1);
                                intent2.putExtra("IntentFlag", 2);
                                intent2.putExtra("tvname", "企业场景");
                                intent2.putExtra("categoryflag", 1);
                                intent2.putExtra("secondcategory", childCategoryName);
                                Log.d(TAG, "onClick: 企业childCategoryName=" + childCategoryName);
                                intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                startActivity(intent2);
                            }


                        }
                    } else if ("5".equals(item.getVideoType())) {
                        //跳转场景二级分类
                        item.getScene();
                        String childCategoryName = item.getChildCategoryName();

                        // Both branches open tab 1; a child other than 推荐 is passed on.
                        if ("推荐".equals(childCategoryName)) {
                            startMainWithIndex(1);
                        } else {
                            startMainWithChild(1, childCategoryName);
                        }
                    } else if ("6".equals(item.getVideoType())) {
                        //我的资源
                        if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                            // An empty pendingShareId means no logged-in user, so the main screen
                            // opens at tab 0 instead of the requested screen.
                            startMainWithIndex(0);
                        } else {
                            // Reached only with a logged-in user id. Without one, MainActivity
                            // opens at tab 0.
                            String scenes = item.getScene();
                            // Logged in: "vip" and "balance" open their screens, and any other
                            // scene is only logged.
                            if ("vip".equals(scenes)) {
                                //跳转到vip购买界面
                                Intent intent = new Intent(getActivity(), VipActivity.class);
                                startActivity(intent);
                            } else if ("balance".equals(scenes)) {
                                //跳转到账户余额界面
                                Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
                                startActivity(intent);
                            } else {
                                Log.d(TAG, "scene错误匹配异常 ");
                            }
                        }

                    } else if ("7".equals(item.getVideoType())) {
                        Log.d(TAG, "onClick: 跳转到恶搞神器");
                        // Type "7" opens the main screen at tab 2 with no child name.
                        startMainWithIndex(2);
                    }
                }
            });
            // Glide is bound to the application context, so the load is not tied to the fragment's
            // lifecycle. Success shows the bitmap and hides the placeholder; failure shows the
            // default picture and hides the image.
            Glide.with(AppUtils.getApplication()).load(item.getCover()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    playImage.setImageBitmap(bitmap);
                    defaultImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    defaultImage.setImageResource(R.drawable.defaultpic);
                    playImage.setVisibility(View.GONE);
                }
            });
            // Pages are added in item order.
            slidingPlayView.addView(view);
        }
        // Playback restarts only after every page is in, mirroring the stopPlay at the start.
        slidingPlayView.startPlay();
    }

    private void refreshContent() {
        // Scene 1 reloads the banner header and the first template page. Other scenes check the
        // network first and reload the strip and categories only when connected.
        if (scene == 1) {
            Log.d(TAG, "refresh:scene == 1 ");
            isRefreshing = true;
            // refreshBannerPages clears bannerViews in place, so loadBannerPages has to have
            // created that list first, as initRecycler does.
            refreshBannerPages();
            refreshRecycle();
            recyclerView.setVisibility(View.VISIBLE);
            // Turned on here; refreshRecycle's reply turns it off again when hasNextPage is 0 or
            // the list is empty.
            recyclerView.setLoadingMoreEnabled(true);
        } else {
            Log.d(TAG, "refresh:scene == 2 ");
            //尝试加载banner页
            if (!AppUtils.isNetworkConnected(getContext())) {
                //没网络了
                thirdCatagoryLayout.setVisibility(View.GONE);
                scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                recyclerView.setVisibility(View.GONE);
                // Header rows are dropped along with the hidden grid, so a later reload starts
                // without a banner row.
                recyclerView.removeHeaderViews();
                hideEmpty();
                showNetError();
            } else {

                refreshBanner();
                //尝试加载三级分类的页面
                if (thirdCatagoryViews != null && thirdCatagoryViews.size() > 0) {
                    for (RecommedThirdCatagoryView view : thirdCatagoryViews) {
                        view.refreshFirstPage();
                    }
                }
                // The pull animation ends at once, while the category views and the banner request
                // finish later.
                scrollView.onRefreshComplete();
                // The retry listener is set again, so retrying after a later failure reruns this
                // same method.
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideNetError();
                        showLoading();
                        thirdCatagoryLayout.setVisibility(View.VISIBLE);
                        refreshContent();
                    }
                });
            }
        }
    }

    private void showThirdCatagoryLoading() {
        // Offline, the category area is hidden and pulling disabled. Online, only the last
        // category view loads its next page, then the pull animation stops without waiting for it.
        if (!AppUtils.isNetworkConnected(getContext())) {
            //没网络了
            thirdCatagoryLayout.setVisibility(View.GONE);
            scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
            showNetError();
            hideEmpty();
        } else {
            //尝试加载三级分类的页面
            if (thirdCatagoryViews != null && thirdCatagoryViews.size() > 0) {

                RecommedThirdCatagoryView lastCatagoryView = thirdCatagoryViews.get(thirdCatagoryViews.size() - 1);//获取最后一个title的view
                Log.d(TAG, "load: showLoading");
                lastCatagoryView.loadNextPage();
            }
            scrollView.onRefreshComplete();//取消刷新动画
        }
    }

    @Override
    public void onSizeChanged(int size, final int page) {
        if (AppConfig.isDebug) {
            Log.d(TAG, "onRefresh: type=" + size);
        }
        // Codes: -2 means no next page, so only pull-down stays; -1 means more pages, so both
        // directions; -3 is a failed load; -4 is a finished request. Any other value is an item
        // count.
        if (size == -2) {
            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (size == -1) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (size == -3) {
            // A failed load clears the pending flag. With no banner shown either, pulling is
            // disabled and the empty layout hidden.
            isBannerPending = false;
            //如果没有显示轮播图
            if (!bannerShown) {
                hideEmpty();
                scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else if (size == -4) {
            hideLoading();
            // Page 0 with the banner shown scrolls the inner ScrollView to its top. loadMore
            // always passes 1, so this scroll comes only from callers that pass 0.
            if (page == 0 && bannerShown) {
                ((ScrollView) scrollView.getRefreshableView()).fullScroll(ScrollView.FOCUS_UP);
            }

        } else {
            // Any count marks category data as present, so loadBanner's onAfter keeps pulling
            // enabled.
            isBannerPending = true;
            hideLoading();
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The loading GIF is loaded with the application context each time the layout is shown.
        Glide.with(AppUtils.getApplication()).load(Integer.valueOf(R.drawable.home_loading)).asGif().into(loadingImage);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppConfig.isDebug) {
            Log.d(TAG, "onStart");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isLoggedIn is rebuilt from pendingShareId (the user id) on every resume, which undoes
        // whatever the receivers last set.
        if (!TextUtils.isEmpty(AppConfig.pendingShareId)) {
            isLoggedIn = true;
        } else {
            isLoggedIn = false;
        }
        if (AppConfig.isDebug) {
            Log.d(TAG, "onResume login=" + isLoggedIn);
        }
    }

    /**
     * 初始化模板列表和轮播图
     */
    public void initRecycler(View view) {
        // A new list for each call, handed to the new adapter below; all later loads fill this
        // same list in place.
        templateList = new ArrayList<>();
        // Pull-down and load-more start enabled; loadRecycle's reply then sets load-more from
        // hasNextPage.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshing(false);
        // Nested scrolling is off for the list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFitsSystemWindows(true);

        //轮播图
        loadBannerPages();
        View emptyView = View.inflate(getActivity(), R.layout.layout_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Shown by the list when it has no rows.
        recyclerView.setEmptyView(emptyView);
        // This fragment receives onRefresh and onLoadMore from the list.
        recyclerView.setPullToRefreshListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Dots follow the page modulo bannerCount. With three items shown as six pages, page
            // 49 lights dot 49 % 3 = 1. All dots are reset to grey first, so exactly one is white.
            @Override
            public void onPageSelected(int position) {
                //清空所有小圆点的选中状态
                for (int i1 = 0; i1 < bannerCount; i1++) {
                    indicatorViews[i1 % bannerCount].setImageResource(R.drawable.greycircle);
                }
                //设置当前对应的小圆点为选中状态
                indicatorViews[position % bannerCount].setImageResource(R.drawable.whitecircle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Three columns in a vertical staggered grid.
        final StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        templateAdapter = new TemplateRecyclerAdapter(getContext(), templateList);
        recyclerView.setAdapter(templateAdapter);
        templateAdapter.setOnItemClickListener(new TemplateRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TemplateData.ResultBean.TemplateDTOsBean dto;
                // Without a banner the code maps position 1 to templateList[0]; with the banner
                // header, position 2. So a click on the fourth row after the header reads
                // templateList[3] at position 5.
                if (hasBanner) {
                    dto = templateList.get(position - 2);
                } else {
                    dto = templateList.get(position - 1);
                }
                Log.d(TAG, "position: " + position);

                if (dto.getIs_vip_template() == 1) {
                    isVipTemplate = 1;
                } else {
                    isVipTemplate = 0;
                }
                // metadata is a JSON string parsed into MetaData. Its resolution is split the same
                // way as in the banner clicks, e.g. "1080*1920" gives h 1080 and w 1920, so 2.
                String metadata = dto.getMetadata();
                if (metadata != null) {
                    MetaData metaData = JsonUtils.jsonToObject(metadata, MetaData.class);
                    if (metaData != null) {
                        String resolution = metaData.getResolution();
                        if (resolution != null) {
                            String substring = resolution.substring(0, resolution.indexOf("*"));
                            String substring1 = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                            int h = Integer.parseInt(substring);
                            int w = Integer.parseInt(substring1);
                            if (h > w || h == w) {
                                resolutionIndex = 1;
                            } else {
                                resolutionIndex = 2;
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

                Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                intent.putExtra("id", dto.getId());
                intent.putExtra("cover", dto.getCover());
                intent.putExtra("title", dto.getTitle());
                intent.putExtra("desc", dto.getDescription());
                intent.putExtra("tags", dto.getTags());
                // Sends the current scene field, which a banner click may already have changed.
                intent.putExtra("scene", scene);
                intent.putExtra("reoslutionIndex", resolutionIndex);
                intent.putExtra("is_vip_template", isVipTemplate);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * PullToRefreshRecyclerView的onRefresh回调
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh: 刷新 大片");
        // Same reload as the login receiver in template mode: drop headers, reload banners and
        // page 1, and keep load-more off until refreshRecycle's reply decides.
        isRefreshing = true;
        recyclerView.removeHeaderViews();
        loadBannerPages();
        refreshRecycle();
        recyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * PullToRefreshRecyclerView的加载更多回调
     */
    @Override
    public void onLoadMore() {
        // Offline, the list and its header are hidden and the error layout shown. Online,
        // loadRecycle fetches page pageIndex and appends it.
        if (!AppUtils.isNetworkConnected(getContext())) {
            recyclerView.removeHeaderViews();
            recyclerView.setVisibility(View.GONE);
            showNetError();
            hideEmpty();
        } else {
            loadRecycle();
        }
    }

    private void loadBannerPages() {
        // A new list per call, so an adapter built from an earlier reply keeps its own pages.
        bannerViews = new ArrayList<>();
        String bannerUrl = null;
        // Same URL choice as loadBanner; an unknown bannerType sends no request and leaves the
        // list without a header.
        switch (bannerType) {
            case 1:
                //个人
                bannerUrl = AppConfig.bannerPersonalPath;
                break;
            case 2:
                //企业
                bannerUrl = AppConfig.bannerEnterprisePath;
                break;
            case 3:
                //人工定制
                bannerUrl = AppConfig.bannerManualPath;
            default:
                break;
        }
        Log.d(TAG, "load: url bannerUrl= " + bannerUrl);
        if (bannerUrl != null) {

            HttpManager.getInstance(getContext()).get(bannerUrl, new StringCallback() {
                @Override
                public void onResponse(Call call, Object response) {
                    handleResponse(call, (String) response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.d(TAG, "load: url onError: ");
                    // A failed request clears both banner flags but leaves any existing header in
                    // place.
                    bannerShown = false;
                    hasBanner = false;
                }

                public void handleResponse(Call call, String response) {
                    // The pager and dot row are made visible before the reply is checked.
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    String scapeResponse = response.replace("\\", "");
                    String scope = scapeResponse.replace("\"[{", "[{");
                    String finalstr = scope.replace("}]\"", "}]");

                    BannerBean bannerBean = JsonUtils.jsonToObject(finalstr, BannerBean.class);
                    if (bannerBean != null && bannerBean.getResult() != null && !bannerBean.getResult().isEmpty() && bannerBean.getCode().equals("0000")) {

                        // The item count, used later for the dots and their modulo. It is set
                        // before any page is built.
                        bannerCount = bannerBean.getResult().get(0).getParamValue().size();

                        if (bannerCount > 0) {
                            hasBanner = true;
                            List<BannerBean.ResultItem.ParamValueItem> paramValue = bannerBean.getResult().get(0).getParamValue();
                            //设置圆点的个数
                            indicatorViews = new ImageView[bannerCount];
                            // Old dots are removed so the row holds exactly bannerCount dots.
                            tabLayout.removeAllViews();
                            // Each dot is 15 by 15 px with 5dp bottom and 3dp right margins; at
                            // density 3 those margins are 15 and 9 px.
                            for (int k = 0; k < bannerCount; k++) {
                                // new ImageView(getActivity()) needs a non-null value from getActivity(). If it turns
                                // null midway, the method stops and the pager keeps its previous
                                // adapter. indicatorViews then holds only the dots created so far.
                                if (getActivity() == null) {
                                    return;
                                }
                                indicatorViews[k] = new ImageView(getActivity()); //放指示图片的控件
                                indicatorViews[k].setImageResource(R.drawable.greycircle);   //设置图片
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
                                layoutParams.bottomMargin = dpToPx(getContext(), 5);
                                layoutParams.rightMargin = dpToPx(getContext(), 3);
                                indicatorViews[k].setLayoutParams(layoutParams);
                                tabLayout.addView(indicatorViews[k]);       //逐个添加到指示器布局
                            }
                            // Checked again before the click and image setup below, which also
                            // call getActivity().
                            if (getActivity() == null) {
                                return;
                            }

                            //刚开始默认第一张图片是选中的（为了开始有默认第一张选中的样子）
                            indicatorViews[0].setImageResource(R.drawable.whitecircle);

                            if (paramValue != null && paramValue.size() > 0) {
                                // One item gets a fixed one-page adapter and no auto-advance. Two
                                // or three items are doubled into the page list, and four or more
                                // are used once each. Every case ends by adding bannerView as a
                                // list header.
                                if (paramValue.size() == 1) {
                                    final BannerBean.ResultItem.ParamValueItem item = paramValue.get(0);
                                    final ImageView imageView = new ImageView(getActivity());
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // On failure the image view is hidden, leaving an empty page
                                    // in the pager.
                                    Glide.with(AppUtils.getApplication()).load(item.getCover()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                            imageView.setImageBitmap(bitmap);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            imageView.setVisibility(View.GONE);
                                        }

                                    });

                                    // Same videoType dispatch as the strip pages in
                                    // fillBannerPages.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if ("1".equals(item.getVideoType())) {
                                                //模板点击
                                                String scenes = item.getScene();
                                                if ("manual".equals(scenes)) {
                                                    scene = 2;
                                                } else if ("movieProduction".equals(scenes)) {
                                                    scene = 1;
                                                } else {
                                                    scene = 1;
                                                }

                                                List<BannerBean.ResultItem.ParamValueItem.MetadataBean> metadata = item.getMetadata();
                                                if (item.getIs_vip_template() == 1) {
                                                    isVipTemplate = 1;
                                                } else {
                                                    isVipTemplate = 0;
                                                }
                                                if (metadata != null) {
                                                    String resolution = metadata.get(0).getResolution();
                                                    if (resolution != null) {
                                                        String substring = resolution.substring(0, resolution.indexOf("*"));
                                                        String substring1 = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                                                        int h = Integer.parseInt(substring);
                                                        int w = Integer.parseInt(substring1);
                                                        // Example "1920*1080": h is 1920 and w is 1080, so
                                                        // 1.
                                                        if (h > w || h == w) {
                                                            resolutionIndex = 1;
                                                        } else {
                                                            resolutionIndex = 2;
                                                        }
                                                    } else {
                                                        resolutionIndex = 1;
                                                    }
                                                } else {
                                                    resolutionIndex = 1;
                                                }

                                                Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                                                intent.putExtra("id", item.getId());
                                                intent.putExtra("cover", item.getCover());
                                                intent.putExtra("title", item.getTitle());
                                                intent.putExtra("desc", item.getDescription());
                                                intent.putExtra("tags", item.getTags());
                                                intent.putExtra("scene", scene);
                                                intent.putExtra("reoslutionIndex", resolutionIndex);
                                                intent.putExtra("is_vip_template", isVipTemplate);
                                                getContext().startActivity(intent);
                                            } else if ("2".equals(item.getVideoType())) {
                                                //用浏览器打开预览地址
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPreview()));
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException exception) {
                                                    Toast.makeText(getActivity(), "您还未安装浏览器~", Toast.LENGTH_SHORT).show();
                                                    exception.getMessage();
                                                }

                                            } else if ("4".equals(item.getVideoType())) {
                                                //第一级分类对应的第二级
                                                String scenes = item.getScene();
                                                String childCategoryName = item.getChildCategoryName();
                                                if ("personal".equals(scenes)) {
                                                    //个人
                                                    if ("推荐".equals(childCategoryName)) {
                                                        Intent intent2 = new Intent();
                                                        intent2.putExtra("firstcategoryindex", 0);
                                                        intent2.putExtra("IntentFlag", 2);
                                                        intent2.putExtra("tvname", "个人场景");
                                                        intent2.putExtra("categoryflag", 1);
                                                        intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                        startActivity(intent2);
                                                    } else {
                                                        Intent intent2 = new Intent();
                                                        intent2.putExtra("firstcategoryindex", 0);
                                                        intent2.putExtra("IntentFlag", 2);
                                                        intent2.putExtra("tvname", "个人场景");
                                                        intent2.putExtra("categoryflag", 1);
                                                        intent2.putExtra("secondcategory", childCategoryName);
                                                        Log.d(TAG, "onClick: 个人childCategoryName=" + childCategoryName);
                                                        intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                        startActivity(intent2);
                                                    }

                                                } else if ("enterprise".equals(scenes)) {
                                                    //企业
                                                    if ("推荐".equals(childCategoryName)) {

                                                        Intent intent2 = new Intent();
                                                        intent2.putExtra("firstcategoryindex", 1);
                                                        intent2.putExtra("IntentFlag", 2);
                                                        intent2.putExtra("tvname", "企业场景");
                                                        intent2.putExtra("categoryflag", 1);
                                                        intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                        startActivity(intent2);
                                                    } else {
                                                        Intent intent2 = new Intent();
                                                        intent2.putExtra("firstcategoryindex", 1);
                                                        intent2.putExtra("IntentFlag", 2);
                                                        intent2.putExtra("tvname", "企业场景");
                                                        intent2.putExtra("categoryflag", 1);
                                                        intent2.putExtra("secondcategory", childCategoryName);
                                                        Log.d(TAG, "onClick: 企业childCategoryName=" + childCategoryName);
                                                        intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                        startActivity(intent2);
                                                    }


                                                }
                                            } else if ("5".equals(item.getVideoType())) {
                                                //跳转场景二级分类
                                                item.getScene();
                                                String childCategoryName = item.getChildCategoryName();

                                                // As in fillBannerPages, "推荐" opens tab 1 without a
                                                // child name.
                                                if ("推荐".equals(childCategoryName)) {
                                                    startMainWithIndex(1);
                                                } else {
                                                    startMainWithChild(1, childCategoryName);
                                                }
                                            } else if ("6".equals(item.getVideoType())) {
                                                //我的资源
                                                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                                                    // Logged out: tab 0 instead of the purchase or
                                                    // balance screens.
                                                    startMainWithIndex(0);
                                                } else {
                                                    String scenes = item.getScene();
                                                    if ("vip".equals(scenes)) {
                                                        //跳转到vip购买界面
                                                        Intent intent = new Intent(getActivity(), VipActivity.class);
                                                        startActivity(intent);
                                                    } else if ("balance".equals(scenes)) {
                                                        //跳转到账户余额界面
                                                        Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
                                                        startActivity(intent);
                                                    } else {
                                                        Log.d(TAG, "scene错误匹配异常 ");
                                                    }
                                                }

                                            } else if ("7".equals(item.getVideoType())) {
                                                Log.d(TAG, "onClick: 跳转到恶搞神器");
                                                startMainWithIndex(2);
                                            }
                                        }
                                    });
                                    // The single page is the only entry in bannerViews.
                                    bannerViews.add(imageView);

                                    FixedBannerAdapter fixedAdapter = new FixedBannerAdapter(bannerViews);
                                    viewPager.setAdapter(fixedAdapter);
                                    // Header added after the adapter is set; no tick is posted for
                                    // a single page.
                                    recyclerView.addHeaderView(bannerView);

                                } else if (paramValue.size() < 4) {
                                    //当轮播图的size小于4的时候，将同样的图片再插一遍在轮播图的后面，目的让滚动的时候好看一点点
                                    for (int i1 = 0; i1 < paramValue.size() * 2; i1++) {
                                        // Example: items [A, B] give pages A, B, A, B, since i1 %
                                        // size picks the item for each page.
                                        final BannerBean.ResultItem.ParamValueItem item = paramValue.get(i1 % paramValue.size());
                                        // Each page is its own ImageView, so a duplicated item is
                                        // shown by two separate views.
                                        final ImageView imageView = new ImageView(getActivity());
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        Glide.with(AppUtils.getApplication()).load(item.getCover()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                                imageView.setImageBitmap(bitmap);
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                imageView.setVisibility(View.GONE);
                                            }

                                        });
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if ("1".equals(item.getVideoType())) {
                                                    //模板点击
                                                    String scenes = item.getScene();
                                                    if ("manual".equals(scenes)) {
                                                        scene = 2;
                                                    } else if ("movieProduction".equals(scenes)) {
                                                        scene = 1;
                                                    } else {
                                                        scene = 1;
                                                    }
                                                    if (item.getIs_vip_template() == 1) {
                                                        isVipTemplate = 1;
                                                    } else {
                                                        isVipTemplate = 0;
                                                    }
                                                    List<BannerBean.ResultItem.ParamValueItem.MetadataBean> metadata = item.getMetadata();
                                                    if (metadata != null) {
                                                        String resolution = metadata.get(0).getResolution();
                                                        if (resolution != null) {
                                                            String substring = resolution.substring(0, resolution.indexOf("*"));
                                                            String substring1 = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                                                            int h = Integer.parseInt(substring);
                                                            int w = Integer.parseInt(substring1);
                                                            if (h > w || h == w) {
                                                                resolutionIndex = 1;
                                                            } else {
                                                                resolutionIndex = 2;
                                                            }
                                                        } else {
                                                            resolutionIndex = 1;
                                                        }
                                                    } else {
                                                        resolutionIndex = 1;
                                                    }

                                                    Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                                                    intent.putExtra("id", item.getId());
                                                    intent.putExtra("cover", item.getCover());
                                                    intent.putExtra("title", item.getTitle());
                                                    intent.putExtra("desc", item.getDescription());
                                                    intent.putExtra("tags", item.getTags());
                                                    intent.putExtra("scene", scene);
                                                    intent.putExtra("reoslutionIndex", resolutionIndex);
                                                    intent.putExtra("is_vip_template", isVipTemplate);
                                                    getContext().startActivity(intent);
                                                } else if ("2".equals(item.getVideoType())) {
                                                    //用浏览器打开预览地址
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPreview()));
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException exception) {
                                                        Toast.makeText(getActivity(), "您还未安装浏览器~", Toast.LENGTH_SHORT).show();
                                                        exception.getMessage();
                                                    }

                                                } else if ("4".equals(item.getVideoType())) {
                                                    //第一级分类对应的第二级
                                                    String scenes = item.getScene();
                                                    String childCategoryName = item.getChildCategoryName();
                                                    if ("personal".equals(scenes)) {
                                                        //个人
                                                        if ("推荐".equals(childCategoryName)) {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 0);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "个人场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        } else {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 0);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "个人场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.putExtra("secondcategory", childCategoryName);
                                                            Log.d(TAG, "onClick: 个人childCategoryName=" + childCategoryName);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        }

                                                    } else if ("enterprise".equals(scenes)) {
                                                        //企业
                                                        if ("推荐".equals(childCategoryName)) {

                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 1);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "企业场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        } else {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 1);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "企业场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.putExtra("secondcategory", childCategoryName);
                                                            Log.d(TAG, "onClick: 企业childCategoryName=" + childCategoryName);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        }


                                                    }
                                                } else if ("5".equals(item.getVideoType())) {
                                                    //跳转场景二级分类
                                                    item.getScene();
                                                    String childCategoryName = item.getChildCategoryName();

                                                    if ("推荐".equals(childCategoryName)) {
                                                        // Both branches pass childCategoryName, so in this
                                                        // path "推荐" is sent as the child name too.
                                                        startMainWithChild(1, childCategoryName);
                                                    } else {
                                                        startMainWithChild(1, childCategoryName);
                                                    }
                                                } else if ("6".equals(item.getVideoType())) {
                                                    //我的资源
                                                    if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                                                        startMainWithIndex(0);
                                                    } else {
                                                        String scenes = item.getScene();
                                                        if ("vip".equals(scenes)) {
                                                            //跳转到vip购买界面
                                                            Intent intent = new Intent(getActivity(), VipActivity.class);
                                                            startActivity(intent);
                                                        } else if ("balance".equals(scenes)) {
                                                            //跳转到账户余额界面
                                                            Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
                                                            startActivity(intent);
                                                        } else {
                                                            Log.d(TAG, "scene错误匹配异常 ");
                                                        }
                                                    }

                                                } else if ("7".equals(item.getVideoType())) {
                                                    Log.d(TAG, "onClick: 跳转到恶搞神器");
                                                    startMainWithIndex(2);
                                                }
                                            }
                                        });
                                        bannerViews.add(imageView);

                                    }

                                    // Loop adapter over the doubled list.
                                    loopAdapter = new LoopBannerAdapter(bannerViews);
                                    viewPager.setAdapter(loopAdapter);
                                    // Starts near page 50 on a multiple of the page count, so the
                                    // first item shows and there is room to swipe back. 4 pages
                                    // give 50 - 2 = 48; 6 pages give 50 - 2 = 48; 5 pages give 50.
                                    viewPager.setCurrentItem(50 - 50 % bannerViews.size());
                                    // Any pending tick is removed before a new one is posted, so
                                    // repeated replies keep a single five-second chain.
                                    bannerHandler.removeMessages(100);
                                    bannerHandler.sendEmptyMessageDelayed(100, 5000);
                                    recyclerView.addHeaderView(bannerView);

                                } else {
                                    //当size大于3的时候
                                    //直接循环添加到轮播图中，不需要向上面那样循环添加两次数据
                                    Log.d(TAG, "onResponse: size>4");
                                    // Four or more items give one page each; i1 % size equals i1
                                    // here.
                                    for (int i1 = 0; i1 < paramValue.size(); i1++) {
                                        final BannerBean.ResultItem.ParamValueItem item = paramValue.get(i1 % paramValue.size());
                                        final ImageView imageView = new ImageView(getActivity());
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        Glide.with(AppUtils.getApplication()).load(item.getCover()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                                imageView.setImageBitmap(bitmap);
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                imageView.setVisibility(View.GONE);
                                            }
                                        });
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if ("1".equals(item.getVideoType())) {
                                                    //模板点击
                                                    String scenes = item.getScene();
                                                    if ("manual".equals(scenes)) {
                                                        scene = 2;
                                                    } else if ("movieProduction".equals(scenes)) {
                                                        scene = 1;
                                                    } else {
                                                        scene = 1;
                                                    }
                                                    if (item.getIs_vip_template() == 1) {
                                                        isVipTemplate = 1;
                                                    } else {
                                                        isVipTemplate = 0;
                                                    }
                                                    List<BannerBean.ResultItem.ParamValueItem.MetadataBean> metadata = item.getMetadata();
                                                    if (metadata != null) {
                                                        String resolution = metadata.get(0).getResolution();
                                                        if (resolution != null) {
                                                            String substring = resolution.substring(0, resolution.indexOf("*"));
                                                            String substring1 = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                                                            int h = Integer.parseInt(substring);
                                                            int w = Integer.parseInt(substring1);
                                                            if (h > w || h == w) {
                                                                resolutionIndex = 1;
                                                            } else {
                                                                resolutionIndex = 2;
                                                            }
                                                        } else {
                                                            resolutionIndex = 1;
                                                        }
                                                    } else {
                                                        resolutionIndex = 1;
                                                    }

                                                    Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                                                    intent.putExtra("id", item.getId());
                                                    intent.putExtra("cover", item.getCover());
                                                    intent.putExtra("title", item.getTitle());
                                                    intent.putExtra("desc", item.getDescription());
                                                    intent.putExtra("tags", item.getTags());
                                                    intent.putExtra("scene", scene);
                                                    intent.putExtra("reoslutionIndex", resolutionIndex);
                                                    intent.putExtra("is_vip_template", isVipTemplate);
                                                    getContext().startActivity(intent);
                                                } else if ("2".equals(item.getVideoType())) {
                                                    //用浏览器打开预览地址
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPreview()));
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException exception) {
                                                        Toast.makeText(getActivity(), "您还未安装浏览器~", Toast.LENGTH_SHORT).show();
                                                        exception.getMessage();
                                                    }
                                                } else if ("4".equals(item.getVideoType())) {
                                                    //第一级分类对应的第二级
                                                    String scenes = item.getScene();
                                                    String childCategoryName = item.getChildCategoryName();
                                                    if ("personal".equals(scenes)) {
                                                        //个人
                                                        if ("推荐".equals(childCategoryName)) {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 0);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "个人场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        } else {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 0);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "个人场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.putExtra("secondcategory", childCategoryName);
                                                            Log.d(TAG, "onClick: 个人childCategoryName=" + childCategoryName);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        }

                                                    } else if ("enterprise".equals(scenes)) {
                                                        //企业
                                                        if ("推荐".equals(childCategoryName)) {

                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 1);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "企业场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        } else {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 1);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "企业场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.putExtra("secondcategory", childCategoryName);
                                                            Log.d(TAG, "onClick: 企业childCategoryName=" + childCategoryName);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        }


                                                    }
                                                } else if ("5".equals(item.getVideoType())) {
                                                    //跳转场景二级分类
                                                    item.getScene();
                                                    String childCategoryName = item.getChildCategoryName();

                                                    if ("推荐".equals(childCategoryName)) {
                                                        // As in the doubled branch, "推荐" is also passed as
                                                        // the child name.
                                                        startMainWithChild(1, childCategoryName);
                                                    } else {
                                                        startMainWithChild(1, childCategoryName);
                                                    }
                                                } else if ("6".equals(item.getVideoType())) {
                                                    //我的资源
                                                    if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                                                        startMainWithIndex(0);
                                                    } else {
                                                        String scenes = item.getScene();
                                                        if ("vip".equals(scenes)) {
                                                            //跳转到vip购买界面
                                                            Intent intent = new Intent(getActivity(), VipActivity.class);
                                                            startActivity(intent);
                                                        } else if ("balance".equals(scenes)) {
                                                            //跳转到账户余额界面
                                                            Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
                                                            startActivity(intent);
                                                        } else {
                                                            Log.d(TAG, "scene错误匹配异常 ");
                                                        }
                                                    }

                                                } else if ("7".equals(item.getVideoType())) {
                                                    Log.d(TAG, "onClick: 跳转到恶搞神器");
                                                    startMainWithIndex(2);
                                                }
                                            }
                                        });
                                        bannerViews.add(imageView);

                                    }

                                    // Loop adapter over one page per item.
                                    loopAdapter = new LoopBannerAdapter(bannerViews);
                                    viewPager.setAdapter(loopAdapter);
                                    // Example with 7 pages: 50 % 7 = 1, so the pager starts at 49,
                                    // which shows item 0.
                                    viewPager.setCurrentItem(50 - 50 % bannerViews.size());
                                    bannerHandler.removeMessages(100);
                                    bannerHandler.sendEmptyMessageDelayed(100, 5000);
                                    // The header appears only after pages and timer are ready.
                                    recyclerView.addHeaderView(bannerView);

                                }
                            }
                        } else {
                            // Zero items: no banner row.
                            hasBanner = false;
                            recyclerView.removeHeaderViews();
                        }
                    } else {
                        // Unusable reply: no banner row.
                        hasBanner = false;
                        recyclerView.removeHeaderViews();
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                }
            });
        }
    }

    /**
     * Opens MainActivity at tab index (tab 1 also gets childCategoryName), whichever activity hosts
     * this fragment: an existing MainActivity gets the intent through onNewIntent.
     */
    private void startMainWithChild(int index, String childCategoryName) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("childCategoryName", childCategoryName);
        // Activities stacked above an existing MainActivity are finished, and with SINGLE_TOP that
        // instance is kept rather than recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void startMainWithIndex(int index) {
        // A null child name requests only the tab index.
        startMainWithChild(index, null);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 5dp at density 1.5 is 7.5 + 0.5 = 8.0, so 8 px; 3dp at
        // density 2 is 6.5, cast to 6.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void refreshBannerPages() {
        // Same URL choice as loadBannerPages; called from refreshContent in template mode.
        String bannerUrl = null;
        switch (bannerType) {
            case 1:
                //个人
                bannerUrl = AppConfig.bannerPersonalPath;
                break;
            case 2:
                //企业
                bannerUrl = AppConfig.bannerEnterprisePath;
                break;
            case 3:
                //人工定制
                bannerUrl = AppConfig.bannerManualPath;
            default:
                break;
        }
        Log.d(TAG, "load: url refreshbannerUrl= " + bannerUrl);
        if (bannerUrl != null) {

            HttpManager.getInstance(getContext()).get(bannerUrl, new StringCallback() {
                @Override
                public void onResponse(Call call, Object o) {
                    handleResponse(call, (String) o);
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.d(TAG, "load: url onError: ");
                    // A failed refresh removes the banner header, unlike the error hook in
                    // loadBannerPages.
                    hasBanner = false;
                    recyclerView.removeHeaderViews();
                }

                public void handleResponse(Call call, String response) {
                    // A reply arriving after the fragment left its activity is dropped, since the
                    // new views need getActivity().
                    if (getActivity() == null) {
                        return;
                    }
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    String scapeResponse = response.replace("\\", "");
                    String scope = scapeResponse.replace("\"[{", "[{");
                    String finalstr = scope.replace("}]\"", "}]");
                    BannerBean bannerBean = JsonUtils.jsonToObject(finalstr, BannerBean.class);
                    // The old banner row goes first; a reply with banners adds it back below.
                    hasBanner = false;
                    recyclerView.removeHeaderViews();
                    if (bannerBean != null && bannerBean.getResult() != null && !bannerBean.getResult().isEmpty() && bannerBean.getCode().equals("0000")) {
                        // bannerCount is updated before the pages, for the dot modulo in
                        // onPageSelected.
                        int size = bannerBean.getResult().get(0).getParamValue().size();
                        bannerCount = size;
                        Log.d(TAG, "load: url urlsize= " + size);
                        if (size > 0) {
                            //有动态banner,就初始化轮播图小圆点
                            hasBanner = true;
                            List<BannerBean.ResultItem.ParamValueItem> paramValue = bannerBean.getResult().get(0).getParamValue();

                            // Dots and pages are rebuilt only for a non-empty list; the header
                            // stays removed otherwise.
                            if (paramValue != null && paramValue.size() > 0) {
                                tabLayout.removeAllViews();
                                indicatorViews = new ImageView[size];
                                for (int k = 0; k < size; k++) {
                                    indicatorViews[k] = new ImageView(getActivity()); //放指示图片的控件
                                    indicatorViews[k].setImageResource(R.drawable.greycircle);   //设置图片
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
                                    layoutParams.bottomMargin = dpToPx(getContext(), 5);
                                    layoutParams.rightMargin = dpToPx(getContext(), 3);
                                    indicatorViews[k].setLayoutParams(layoutParams);
                                    tabLayout.addView(indicatorViews[k]);       //逐个添加到指示器布局
                                }
                                // The first dot starts selected, matching the first item shown.
                                indicatorViews[0].setImageResource(R.drawable.whitecircle);


                                // Cleared in place before the pages are rebuilt; the new adapter
                                // below wraps this same list.
                                bannerViews.clear();
                                // Same three cases as loadBannerPages: one item fixed, two or
                                // three doubled, four or more once each.
                                if (paramValue.size() == 1) {
                                    final BannerBean.ResultItem.ParamValueItem item = paramValue.get(0);
                                    final ImageView imageView = new ImageView(getActivity());
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    Glide.with(AppUtils.getApplication()).load(item.getCover()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                            imageView.setImageBitmap(bitmap);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            imageView.setVisibility(View.GONE);
                                        }

                                    });
                                    // Same videoType dispatch as fillBannerPages.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if ("1".equals(item.getVideoType())) {
                                                //模板点击
                                                String scenes = item.getScene();
                                                if ("manual".equals(scenes)) {
                                                    scene = 2;
                                                } else if ("movieProduction".equals(scenes)) {
                                                    scene = 1;
                                                } else {
                                                    scene = 1;
                                                }
                                                if (item.getIs_vip_template() == 1) {
                                                    isVipTemplate = 1;
                                                } else {
                                                    isVipTemplate = 0;
                                                }

                                                List<BannerBean.ResultItem.ParamValueItem.MetadataBean> metadata = item.getMetadata();
                                                if (metadata != null) {
                                                    String resolution = metadata.get(0).getResolution();
                                                    if (resolution != null) {
                                                        String substring = resolution.substring(0, resolution.indexOf("*"));
                                                        String substring1 = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                                                        int h = Integer.parseInt(substring);
                                                        int w = Integer.parseInt(substring1);
                                                        if (h > w || h == w) {
                                                            resolutionIndex = 1;
                                                        } else {
                                                            resolutionIndex = 2;
                                                        }
                                                    } else {
                                                        resolutionIndex = 1;
                                                    }
                                                } else {
                                                    resolutionIndex = 1;
                                                }

                                                Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                                                intent.putExtra("id", item.getId());
                                                intent.putExtra("cover", item.getCover());
                                                intent.putExtra("title", item.getTitle());
                                                intent.putExtra("desc", item.getDescription());
                                                intent.putExtra("tags", item.getTags());
                                                intent.putExtra("scene", scene);
                                                intent.putExtra("reoslutionIndex", resolutionIndex);
                                                intent.putExtra("is_vip_template", isVipTemplate);
                                                getContext().startActivity(intent);
                                            } else if ("2".equals(item.getVideoType())) {
                                                //用浏览器打开预览地址
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPreview()));
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException exception) {
                                                    Toast.makeText(getActivity(), "您还未安装浏览器~", Toast.LENGTH_SHORT).show();
                                                    exception.getMessage();
                                                }

                                            } else if ("4".equals(item.getVideoType())) {
                                                //第一级分类对应的第二级
                                                String scenes = item.getScene();
                                                String childCategoryName = item.getChildCategoryName();
                                                if ("personal".equals(scenes)) {
                                                    //个人
                                                    if ("推荐".equals(childCategoryName)) {
                                                        Intent intent2 = new Intent();
                                                        intent2.putExtra("firstcategoryindex", 0);
                                                        intent2.putExtra("IntentFlag", 2);
                                                        intent2.putExtra("tvname", "个人场景");
                                                        intent2.putExtra("categoryflag", 1);
                                                        intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                        startActivity(intent2);
                                                    } else {
                                                        Intent intent2 = new Intent();
                                                        intent2.putExtra("firstcategoryindex", 0);
                                                        intent2.putExtra("IntentFlag", 2);
                                                        intent2.putExtra("tvname", "个人场景");
                                                        intent2.putExtra("categoryflag", 1);
                                                        intent2.putExtra("secondcategory", childCategoryName);
                                                        Log.d(TAG, "onClick: 个人childCategoryName=" + childCategoryName);
                                                        intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                        startActivity(intent2);
                                                    }

                                                } else if ("enterprise".equals(scenes)) {
                                                    //企业
                                                    if ("推荐".equals(childCategoryName)) {

                                                        Intent intent2 = new Intent();
                                                        intent2.putExtra("firstcategoryindex", 1);
                                                        intent2.putExtra("IntentFlag", 2);
                                                        intent2.putExtra("tvname", "企业场景");
                                                        intent2.putExtra("categoryflag", 1);
                                                        intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                        startActivity(intent2);
                                                    } else {
                                                        Intent intent2 = new Intent();
                                                        intent2.putExtra("firstcategoryindex", 1);
                                                        intent2.putExtra("IntentFlag", 2);
                                                        intent2.putExtra("tvname", "企业场景");
                                                        intent2.putExtra("categoryflag", 1);
                                                        intent2.putExtra("secondcategory", childCategoryName);
                                                        Log.d(TAG, "onClick: 企业childCategoryName=" + childCategoryName);
                                                        intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                        startActivity(intent2);
                                                    }


                                                }
                                            } else if ("5".equals(item.getVideoType())) {
                                                //跳转场景二级分类
                                                item.getScene();
                                                String childCategoryName = item.getChildCategoryName();

                                                if ("推荐".equals(childCategoryName)) {
                                                    startMainWithIndex(1);
                                                } else {
                                                    startMainWithChild(1, childCategoryName);
                                                }
                                            } else if ("6".equals(item.getVideoType())) {
                                                //我的资源
                                                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                                                    startMainWithIndex(0);
                                                } else {
                                                    String scenes = item.getScene();
                                                    if ("vip".equals(scenes)) {
                                                        //跳转到vip购买界面
                                                        Intent intent = new Intent(getActivity(), VipActivity.class);
                                                        startActivity(intent);
                                                    } else if ("balance".equals(scenes)) {
                                                        //跳转到账户余额界面
                                                        Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
                                                        startActivity(intent);
                                                    } else {
                                                        Log.d(TAG, "scene错误匹配异常 ");
                                                    }
                                                }

                                            } else if ("7".equals(item.getVideoType())) {
                                                Log.d(TAG, "onClick: 跳转到恶搞神器");
                                                startMainWithIndex(2);
                                            }
                                        }
                                    });
                                    bannerViews.add(imageView);

                                    // A single page needs no loop and no auto-advance tick.
                                    FixedBannerAdapter fixedAdapter = new FixedBannerAdapter(bannerViews);
                                    viewPager.setAdapter(fixedAdapter);
                                    recyclerView.addHeaderView(bannerView);

                                } else if (paramValue.size() < 4) {
                                    //当轮播图的size小于4的时候，将同样的图片再插一遍在轮播图的后面，目的让滚动的时候好看一点点
                                    for (int i1 = 0; i1 < paramValue.size() * 2; i1++) {
                                        // Two or three items are doubled: [A, B, C] gives six
                                        // pages A, B, C, A, B, C.
                                        final BannerBean.ResultItem.ParamValueItem item = paramValue.get(i1 % paramValue.size());
                                        final ImageView imageView = new ImageView(getActivity());
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        Glide.with(AppUtils.getApplication()).load(item.getCover()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                                imageView.setImageBitmap(bitmap);
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                imageView.setVisibility(View.GONE);
                                            }

                                        });
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if ("1".equals(item.getVideoType())) {
                                                    //模板点击
                                                    String scenes = item.getScene();
                                                    if ("manual".equals(scenes)) {
                                                        scene = 2;
                                                    } else if ("movieProduction".equals(scenes)) {
                                                        scene = 1;
                                                    } else {
                                                        scene = 1;
                                                    }
                                                    if (item.getIs_vip_template() == 1) {
                                                        isVipTemplate = 1;
                                                    } else {
                                                        isVipTemplate = 0;
                                                    }

                                                    List<BannerBean.ResultItem.ParamValueItem.MetadataBean> metadata = item.getMetadata();
                                                    if (metadata != null) {
                                                        String resolution = metadata.get(0).getResolution();
                                                        if (resolution != null) {
                                                            String substring = resolution.substring(0, resolution.indexOf("*"));
                                                            String substring1 = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                                                            int h = Integer.parseInt(substring);
                                                            int w = Integer.parseInt(substring1);
                                                            if (h > w || h == w) {
                                                                resolutionIndex = 1;
                                                            } else {
                                                                resolutionIndex = 2;
                                                            }
                                                        } else {
                                                            resolutionIndex = 1;
                                                        }
                                                    } else {
                                                        resolutionIndex = 1;
                                                    }

                                                    Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                                                    intent.putExtra("id", item.getId());
                                                    intent.putExtra("cover", item.getCover());
                                                    intent.putExtra("title", item.getTitle());
                                                    intent.putExtra("desc", item.getDescription());
                                                    intent.putExtra("tags", item.getTags());
                                                    intent.putExtra("scene", scene);
                                                    intent.putExtra("reoslutionIndex", resolutionIndex);
                                                    intent.putExtra("is_vip_template", isVipTemplate);
                                                    getContext().startActivity(intent);
                                                } else if ("2".equals(item.getVideoType())) {
                                                    //用浏览器打开预览地址
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPreview()));
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException exception) {
                                                        Toast.makeText(getActivity(), "您还未安装浏览器~", Toast.LENGTH_SHORT).show();
                                                        exception.getMessage();
                                                    }

                                                } else if ("4".equals(item.getVideoType())) {
                                                    //第一级分类对应的第二级
                                                    String scenes = item.getScene();
                                                    String childCategoryName = item.getChildCategoryName();
                                                    if ("personal".equals(scenes)) {
                                                        //个人
                                                        if ("推荐".equals(childCategoryName)) {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 0);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "个人场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        } else {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 0);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "个人场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.putExtra("secondcategory", childCategoryName);
                                                            Log.d(TAG, "onClick: 个人childCategoryName=" + childCategoryName);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        }

                                                    } else if ("enterprise".equals(scenes)) {
                                                        //企业
                                                        if ("推荐".equals(childCategoryName)) {

                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 1);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "企业场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        } else {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 1);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "企业场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.putExtra("secondcategory", childCategoryName);
                                                            Log.d(TAG, "onClick: 企业childCategoryName=" + childCategoryName);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        }


                                                    }
                                                } else if ("5".equals(item.getVideoType())) {
                                                    //跳转场景二级分类
                                                    item.getScene();
                                                    String childCategoryName = item.getChildCategoryName();

                                                    // Here "推荐" opens tab 1 without a child name, as in
                                                    // fillBannerPages.
                                                    if ("推荐".equals(childCategoryName)) {
                                                        startMainWithIndex(1);
                                                    } else {
                                                        startMainWithChild(1, childCategoryName);
                                                    }
                                                } else if ("6".equals(item.getVideoType())) {
                                                    //我的资源
                                                    if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                                                        startMainWithIndex(0);
                                                    } else {
                                                        String scenes = item.getScene();
                                                        if ("vip".equals(scenes)) {
                                                            //跳转到vip购买界面
                                                            Intent intent = new Intent(getActivity(), VipActivity.class);
                                                            startActivity(intent);
                                                        } else if ("balance".equals(scenes)) {
                                                            //跳转到账户余额界面
                                                            Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
                                                            startActivity(intent);
                                                        } else {
                                                            Log.d(TAG, "scene错误匹配异常 ");
                                                        }
                                                    }

                                                } else if ("7".equals(item.getVideoType())) {
                                                    Log.d(TAG, "onClick: 跳转到恶搞神器");
                                                    startMainWithIndex(2);
                                                }
                                            }
                                        });
                                        bannerViews.add(imageView);

                                    }

                                    loopAdapter = new LoopBannerAdapter(bannerViews);
                                    viewPager.setAdapter(loopAdapter);
                                    // Six doubled pages start at 50 - 50 % 6 = 48, which is item
                                    // 0.
                                    viewPager.setCurrentItem(50 - 50 % bannerViews.size());
                                    // One pending tick at most, then a new five-second chain.
                                    bannerHandler.removeMessages(100);
                                    bannerHandler.sendEmptyMessageDelayed(100, 5000);
                                    recyclerView.addHeaderView(bannerView);

                                } else {
                                    //当size大于3的时候
                                    //直接循环添加到轮播图中，不需要向上面那样循环添加两次数据
                                    for (int i1 = 0; i1 < paramValue.size(); i1++) {
                                        // Four or more items: one page each.
                                        final BannerBean.ResultItem.ParamValueItem item = paramValue.get(i1 % paramValue.size());
                                        final ImageView imageView = new ImageView(getActivity());
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        Glide.with(AppUtils.getApplication()).load(item.getCover()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                                imageView.setImageBitmap(bitmap);
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                imageView.setVisibility(View.GONE);
                                            }
                                        });
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if ("1".equals(item.getVideoType())) {
                                                    //模板点击
                                                    String scenes = item.getScene();
                                                    if ("manual".equals(scenes)) {
                                                        scene = 2;
                                                    } else if ("movieProduction".equals(scenes)) {
                                                        scene = 1;
                                                    } else {
                                                        scene = 1;
                                                    }

                                                    if (item.getIs_vip_template() == 1) {
                                                        isVipTemplate = 1;
                                                    } else {
                                                        isVipTemplate = 0;
                                                    }

                                                    List<BannerBean.ResultItem.ParamValueItem.MetadataBean> metadata = item.getMetadata();
                                                    if (metadata != null) {
                                                        String resolution = metadata.get(0).getResolution();
                                                        if (resolution != null) {
                                                            String substring = resolution.substring(0, resolution.indexOf("*"));
                                                            String substring1 = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                                                            int h = Integer.parseInt(substring);
                                                            int w = Integer.parseInt(substring1);
                                                            if (h > w || h == w) {
                                                                resolutionIndex = 1;
                                                            } else {
                                                                resolutionIndex = 2;
                                                            }
                                                        } else {
                                                            resolutionIndex = 1;
                                                        }
                                                    } else {
                                                        resolutionIndex = 1;
                                                    }

                                                    Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                                                    intent.putExtra("id", item.getId());
                                                    intent.putExtra("cover", item.getCover());
                                                    intent.putExtra("title", item.getTitle());
                                                    intent.putExtra("desc", item.getDescription());
                                                    intent.putExtra("tags", item.getTags());
                                                    intent.putExtra("scene", scene);
                                                    intent.putExtra("reoslutionIndex", resolutionIndex);
                                                    intent.putExtra("is_vip_template", isVipTemplate);
                                                    getContext().startActivity(intent);
                                                } else if ("2".equals(item.getVideoType())) {
                                                    //用浏览器打开预览地址
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPreview()));
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException exception) {
                                                        Toast.makeText(getActivity(), "您还未安装浏览器~", Toast.LENGTH_SHORT).show();
                                                        exception.getMessage();
                                                    }
                                                } else if ("4".equals(item.getVideoType())) {
                                                    //第一级分类对应的第二级
                                                    String scenes = item.getScene();
                                                    String childCategoryName = item.getChildCategoryName();
                                                    if ("personal".equals(scenes)) {
                                                        //个人
                                                        if ("推荐".equals(childCategoryName)) {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 0);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "个人场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        } else {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 0);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "个人场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.putExtra("secondcategory", childCategoryName);
                                                            Log.d(TAG, "onClick: 个人childCategoryName=" + childCategoryName);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        }

                                                    } else if ("enterprise".equals(scenes)) {
                                                        //企业
                                                        if ("推荐".equals(childCategoryName)) {

                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 1);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "企业场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        } else {
                                                            Intent intent2 = new Intent();
                                                            intent2.putExtra("firstcategoryindex", 1);
                                                            intent2.putExtra("IntentFlag", 2);
                                                            intent2.putExtra("tvname", "企业场景");
                                                            intent2.putExtra("categoryflag", 1);
                                                            intent2.putExtra("secondcategory", childCategoryName);
                                                            Log.d(TAG, "onClick: 企业childCategoryName=" + childCategoryName);
                                                            intent2.setClass(getContext(), ShowBigFragmentActivity.class);
                                                            startActivity(intent2);
                                                        }


                                                    }
                                                } else if ("5".equals(item.getVideoType())) {
                                                    //跳转场景二级分类
                                                    item.getScene();
                                                    String childCategoryName = item.getChildCategoryName();

                                                    if ("推荐".equals(childCategoryName)) {
                                                        startMainWithIndex(1);
                                                    } else {
                                                        startMainWithChild(1, childCategoryName);
                                                    }
                                                } else if ("6".equals(item.getVideoType())) {
                                                    //我的资源
                                                    if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                                                        startMainWithIndex(0);
                                                    } else {
                                                        String scenes = item.getScene();
                                                        if ("vip".equals(scenes)) {
                                                            //跳转到vip购买界面
                                                            Intent intent = new Intent(getActivity(), VipActivity.class);
                                                            startActivity(intent);
                                                        } else if ("balance".equals(scenes)) {
                                                            //跳转到账户余额界面
                                                            Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
                                                            startActivity(intent);
                                                        } else {
                                                            Log.d(TAG, "scene错误匹配异常 ");
                                                        }
                                                    }

                                                } else if ("7".equals(item.getVideoType())) {
                                                    Log.d(TAG, "onClick: 跳转到恶搞神器");
                                                    startMainWithIndex(2);
                                                }
                                            }
                                        });
                                        bannerViews.add(imageView);

                                    }

                                    loopAdapter = new LoopBannerAdapter(bannerViews);
                                    viewPager.setAdapter(loopAdapter);
                                    // Example with 4 pages: 50 - 2 = 48, item 0.
                                    viewPager.setCurrentItem(50 - 50 % bannerViews.size());
                                    bannerHandler.removeMessages(100);
                                    bannerHandler.sendEmptyMessageDelayed(100, 5000);
                                    recyclerView.addHeaderView(bannerView);

                                }

                            }
                        } else {
                            // Zero items: the header was already removed above, so the list shows
                            // no banner.
                            hasBanner = false;
                        }
                    } else {
                        hasBanner = false;
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // Ends the pull-down animation started by the list's refresh.
                    recyclerView.setRefreshComplete();
                }
            });
        }
    }

    private void hideLoading() {
        // INVISIBLE keeps the layout's space, unlike the GONE used for the error and empty
        // layouts.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void showNetError() {
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideNetError() {
        netErrorLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
    }


    public void loadMore() {
        // Skips the call while an earlier loadMore is still running; the flag is set in onBefore
        // and cleared in onAfter.
        if (!isLoadingData) {
            // "categoryId=" is appended straight after templatesByPagePath, so that path has to
            // end with the query separator. With pageIndex 3 the query ends in
            // &pageIndex=3&pageSize=20.
            String url = AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
            Log.d(TAG, "load: url= laoddata=" + url);

            HttpManager.getInstance(getContext()).get(url, new StringCallback() {
                @Override
                public void onResponse(Call call, Object response) {
                    handleResponse(call, (String) response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A failed page clears every loaded template and reports -3 to the callback.
                    templateList.clear();
                    if (templateAdapter != null) {
                        templateAdapter.notifyDataSetChanged();
                    }
                    if (refreshCallback != null) {
                        refreshCallback.onSizeChanged(-3, 1);
                    }
                }

                public void handleResponse(Call call, String response) {
                    TemplateData templateData = JsonUtils.jsonToObject(response, TemplateData.class);
                    // Success needs desc "成功" and code "0000". Any other reply changes nothing
                    // here, though onAfter still reports -4.
                    if (templateData != null && "成功".equals(templateData.getDesc())
                            && "0000".equals(templateData.getCode())) {
                        List<TemplateData.ResultBean.TemplateDTOsBean> dtos = templateData.getResult().getTemplateDTOs();
                        boolean last;
                        // hasNextPage 0 marks the last page.
                        if (templateData.getResult().getHasNextPage() == 0) {
                            last = true;
                        } else {
                            last = false;
                        }
                        if (dtos != null) {
                            Log.d(TAG, "catagory size:" + dtos.size());
                            // pageIndex advances only when a page with a list arrives, so after a
                            // failure the same page is requested again.
                            pageIndex++;
                            templateList.addAll(dtos);
                            templateAdapter.notifyDataSetChanged();
                            if (refreshCallback != null) {
                                // Reports the new total first, then -2 or -1 to set the pull mode.
                                refreshCallback.onSizeChanged(templateList.size(), 1);
                            }
                        }
                        if (refreshCallback != null) {
                            if (last) {
                                refreshCallback.onSizeChanged(-2, 1);
                            } else {
                                refreshCallback.onSizeChanged(-1, 1);
                            }
                        }
                    }
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Log.d(TAG, "onBefore:showLoading ");
                    // Marks the request as running before it is sent.
                    isLoadingData = true;
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    isLoadingData = false;
                    if (refreshCallback != null) {
                        // Reports the finished request after the flag is cleared, so the listener
                        // may start another load.
                        refreshCallback.onSizeChanged(-4, 1);
                    }
                }
            });
        }
    }

    public void loadRecycle() {
        // Requests page pageIndex and appends it to templateList; it has no in-flight flag of its
        // own.
        String url = AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        Log.d(TAG, "load: url= loadRecycle=" + url);

        HttpManager.getInstance(getContext()).get(url, new StringCallback() {
            @Override
            public void onResponse(Call call, Object response) {
                handleResponse(call, (String) response);
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failure clears the whole list and shows the error layout in place of the empty
                // one.
                templateList.clear();
                templateAdapter.notifyDataSetChanged();
                recyclerView.setRefreshComplete();
                hideEmpty();
                showNetError();
            }

            public void handleResponse(Call call, String response) {
                TemplateData templateData = JsonUtils.jsonToObject(response, TemplateData.class);
                if (templateData != null && "成功".equals(templateData.getDesc())
                        && "0000".equals(templateData.getCode())) {
                    List<TemplateData.ResultBean.TemplateDTOsBean> dtos = templateData.getResult().getTemplateDTOs();
                    boolean last;
                    if (templateData.getResult().getHasNextPage() == 0) {
                        last = true;
                    } else {
                        last = false;
                    }
                    if (dtos != null) {
                        // Example: the first load asks page 1, appends up to 20 items and sets
                        // pageIndex to 2.
                        pageIndex++;
                        templateList.addAll(dtos);
                        templateAdapter.notifyDataSetChanged();
                        // Load-more follows hasNextPage: 0 turns it off, anything else on.
                        if (last) {
                            recyclerView.setLoadingMoreEnabled(false);//没有下一页时关闭加载更多
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                    } else {
                        // A reply without a list turns load-more off and leaves the list
                        // unchanged.
                        recyclerView.setLoadingMoreEnabled(false);
                        templateAdapter.notifyDataSetChanged();
                    }
                    hideNetError();
                    // An empty total after the append shows the empty layout and turns load-more
                    // off.
                    if (templateList.size() == 0) {
                        recyclerView.setLoadingMoreEnabled(false);
                        showEmpty();
                    } else {
                        hideEmpty();
                    }


                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs on every outcome here: stops the refresh state, hides the loading layout
                // and calls setisPull(false) on the list.
                recyclerView.setRefreshComplete();
                hideLoading();
                recyclerView.setisPull(false);
            }
        });
    }

    public void refreshRecycle() {
        // Always asks for page 1, whatever pageIndex holds.
        String url = AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=1&pageSize=" + pageSize;
        Log.d(TAG, "load: url= refreshRecycle=" + url);

        HttpManager.getInstance(getContext()).get(url, new StringCallback() {
            @Override
            public void onResponse(Call call, Object response) {
                handleResponse(call, (String) response);
            }

            @Override
            public void onError(Call call, Exception e) {
                templateList.clear();
                templateAdapter.notifyDataSetChanged();
                recyclerView.setRefreshComplete();
                hideEmpty();
                showNetError();
            }

            public void handleResponse(Call call, String response) {
                TemplateData templateData = JsonUtils.jsonToObject(response, TemplateData.class);
                if (templateData != null && "成功".equals(templateData.getDesc())
                        && "0000".equals(templateData.getCode())) {
                    List<TemplateData.ResultBean.TemplateDTOsBean> dtos = templateData.getResult().getTemplateDTOs();
                    boolean last;
                    if (templateData.getResult().getHasNextPage() == 0) {
                        last = true;
                    } else {
                        last = false;
                    }
                    // A reply without a list empties the grid.
                    if (dtos == null) {
                        templateList.clear();
                        templateAdapter.notifyDataSetChanged();
                    }

                    if (dtos != null) {
                        // Page 1 has just loaded, so the next loadRecycle asks for page 2.
                        pageIndex = 2;

                        // Cleared and refilled rather than replaced, because templateAdapter holds
                        // this same list.
                        templateList.clear();
                        templateList.addAll(dtos);
                        templateAdapter.notifyDataSetChanged();
                        if (last) {
                            recyclerView.setLoadingMoreEnabled(false);//没有下一页时关闭加载更多
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                    } else {
                        recyclerView.setLoadingMoreEnabled(false);
                    }
                    hideNetError();
                    // Unlike loadRecycle, an empty result here does not call showEmpty; it only
                    // turns load-more off.
                    if (templateList.size() == 0) {
                        recyclerView.setLoadingMoreEnabled(false);
                        templateList.clear();
                        templateAdapter.notifyDataSetChanged();
                    } else {
                        hideEmpty();
                    }


                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Stops the list's refresh animation and hides the loading layout after either
                // outcome.
                recyclerView.setRefreshComplete();
                hideLoading();
            }
        });
    }

    /**
     * 无限循环的轮播图adapter
     */
    class LoopBannerAdapter extends PagerAdapter {
        /**
         * The same list the fragment filled; positions wrap over it by modulo.
         */
        private List<ImageView> imageViews;

        public LoopBannerAdapter(List<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public int getCount() {
            // Effectively endless, so the auto-advance can keep adding 1 and a start near 50
            // leaves room to swipe back.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Page 7 of a six-view list uses view 7 % 6 = 1.
            final ImageView imageView = imageViews.get(position % imageViews.size());
            ViewParent viewParent = imageView.getParent();
            // A ViewGroup refuses a child that already has a parent, and with few views the one
            // needed here may still be attached at a nearby position, so it is detached first.
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(imageView);
            }
            container.addView(imageView);
            return imageViews.get(position % imageViews.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (imageViews != null) {
                // Removes the view for this position modulo the list size.
                container.removeView(imageViews.get(position % imageViews.size()));
            }
        }
    }

    /**
     * 只有一张图时的轮播图adapter
     */
    class FixedBannerAdapter extends PagerAdapter {
        /**
         * Pages map one to one onto this list, with no wrapping.
         */
        private List<ImageView> imageViews;

        public FixedBannerAdapter(List<ImageView> views) {
            this.imageViews = views;
        }

        @Override
        public int getCount() {
            // A null list gives no pages.
            return imageViews == null ? 0 : imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is the page key, matching isViewFromObject.
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view by its plain index.
            container.removeView(imageViews.get(position));
        }
    }

}
