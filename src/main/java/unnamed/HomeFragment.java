/*
 * Home screen with two category tags, a tabbed pager of category pages, a search box, header
 * shortcuts and a VIP badge, filled from network requests. onCreateView binds the views, shows the
 * loading overlay and starts the video-count and VIP-detail requests. onActivityCreated then
 * either shows the error panel when offline or starts two category requests: one names the two top
 * tags and the other supplies the child categories that become the pager tabs. The shared static
 * AppConfig.pendingShareId acts as the logged-in marker: header clicks and the count request check
 * it, and the VIP-detail response sets it to the user id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.activity.DraftBoxActvitiy;
import com.iflytek.mea.vbgvideo.activity.HomeSearchActivity;
import com.iflytek.mea.vbgvideo.activity.MyOrderActivity;
import com.iflytek.mea.vbgvideo.activity.PersonOrEnterpriseActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.BigMakerItem;
import com.iflytek.mea.vbgvideo.bean.CountBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.qxul.vbgvideo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends Fragment {
    private static final String LOG_TAG = HomeFragment.class.getSimpleName();
    /**
     * Passed to every pager page as its "scene" argument; setupViewPager reads it and nothing
     * assigns it again.
     */
    private int sceneType = 3;
    private int defaultBannerIndex = 4;
    /**
     * Parallel to childIds: index i of each list holds the tab title and the id of the same child
     * category, in response order.
     */
    private ArrayList<String> childNames = new ArrayList<>();
    /**
     * Ids are stored as strings because each one goes into a page's Bundle with putString.
     */
    private ArrayList<String> childIds = new ArrayList<>();
    private View rootView;
    private TabLayout homeTabLayout;
    private LinearLayout titleLayout;
    private TextView personText;
    private TextView enterpriseText;
    private int currentIndex = 0;
    /**
     * Set by loadChildCategories to the categories of the request ending in "3"; loadCategories
     * uses a local list of the same name and does not touch this field.
     */
    private List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos;
    private TextView[] tagViews;
    private RelativeLayout netErrorLayout, loadingLayout;
    private TextView netErrTryText;
    private ImageView loadingImage, dragImage;
    private LinearLayout tabContainer;
    private int defaultIndex = 1;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private EditText searchEdit;
    private ImageView searchImage, orderImage;
    private LinearLayout tagLayout;
    private float density;
    private View divider1, divider2;
    private ImageView vipImage;
    private TextView openVipText;
    /**
     * Indicator made visible when the count request returns a result other than "0", and hidden
     * when no user id is cached.
     */
    private ImageView stateView;
    /**
     * Filled from the VIP-detail response; null means the account has no VIP id, which selects the
     * open-VIP badge state.
     */
    private String vipId;
    private long vipStartTime;
    private long vipEndTime;
    /**
     * Pager adapter over a prebuilt list of pages. It hides and shows pages instead of detaching
     * them, so page fragments stay in the child manager while their tabs are off screen.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<Fragment> fragments;
        private FragmentManager fragmentManager;

        /**
         * titles must be at least as long as fragments, because getPageTitle is indexed by the
         * same positions that getCount allows.
         */
        public HomePagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is tagged for the position
            // yet, so each prebuilt page is added once and found by tag afterwards.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass looks the fragment up by tag or adds it; the separate transaction
            // then makes it visible again in case destroyItem hid it earlier.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // commitAllowingStateLoss does not throw if the host has already saved its state,
            // whereas commit would.
            fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides the page and does not call super, so the fragment is neither detached nor
            // destroyed and keeps its state until instantiateItem shows it again.
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews has to run before setListeners, because the listeners are attached to the
        // fields bindViews assigns.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        density = getContext().getResources().getDisplayMetrics().density;
        bindViews();
        setListeners();
        // Both requests start as soon as the view exists, independently of the category loading in
        // onActivityCreated.
        loadVideoCount();
        loadVipUserDetail(getActivity());
        return rootView;
    }

    public void loadVideoCount() {
        // An empty cached user id means nobody is logged in, so the indicator is hidden and no
        // request is made.
        if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
            stateView.setVisibility(View.INVISIBLE);
        } else {
            // The URL is the configured path followed directly by the user id and a fixed payFirst
            // flag, so the path is expected to end with its query parameter name.
            String url = AppConfig.newVideoCountPath + AppConfig.pendingShareId + "&payFirst=1";
            HttpManager.getInstance(getActivity()).get(url, new com.zhy.http.okhttp.callback.StringCallback() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(Call call, String response) {
                    Log.d(LOG_TAG, "videoCount onSuccess:" + response);
                    CountBean countBean = JsonUtils.jsonToObject(response, CountBean.class);
                    // The indicator changes only when the body parses, has a description and
                    // carries code "0000"; any other reply leaves it unchanged.
                    if (countBean != null && countBean.getDesc() != null && "0000".equals(countBean.getCode())) {
                        // Any result text other than "0" counts as having items, including a null
                        // result.
                        if ("0".equals(countBean.getResult())) {
                            stateView.setVisibility(View.INVISIBLE);
                        } else {
                            stateView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showNetError() {
        Log.d(LOG_TAG, "showNetErrorLayout: ");
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.home_loading).skipMemoryCache(false).into(loadingImage);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void hideNetError() {
        netErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(LOG_TAG, "onActivityCreated: ");
        // Offline at start: the tag row and pager are hidden and the loading overlay that
        // setListeners showed is swapped for the error panel, so no request is sent until the
        // retry text is tapped.
        if (!AppUtils.isNetworkConnected(getContext())) {
            Log.d(LOG_TAG, "initView: isNetworkAvailable");
            tagLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            hideLoading();
            showNetError();
        } else {
            // The two requests run concurrently; either one's response can hide the loading
            // overlay first.
            loadCategories();
            loadChildCategories();
        }
    }


    private void bindViews() {
        orderImage = (ImageView) rootView.findViewById(R.id.my_orderimge);
        dragImage = (ImageView) rootView.findViewById(R.id.drag_tv);
        vipImage = (ImageView) rootView.findViewById(R.id.vip_img);
        openVipText = (TextView) rootView.findViewById(R.id.open_vip);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.tab_ll);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_home);
        viewPager = (ViewPager) rootView.findViewById(R.id.fragmentviewpager);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.neterror);
        netErrTryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        loadingImage = (ImageView) rootView.findViewById(R.id.propt_img);
        divider1 = rootView.findViewById(R.id.view1);
        divider2 = rootView.findViewById(R.id.view2);
        personText = (TextView) rootView.findViewById(R.id.persontv);
        enterpriseText = (TextView) rootView.findViewById(R.id.enterpricetv);
        tagLayout = (LinearLayout) rootView.findViewById(R.id.linlayout);
        searchEdit = (EditText) rootView.findViewById(R.id.homesearch_et);
        searchImage = (ImageView) rootView.findViewById(R.id.searchimage);
        stateView = (ImageView) rootView.findViewById(R.id.state_view);
    }

    private void setListeners() {
        // The loading overlay goes up before any request is made; it is taken down by the category
        // callbacks or by the offline branch in onActivityCreated.
        showLoading();
        netErrTryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry path repeats what onActivityCreated does when online: clear the error,
                // show loading, send both category requests.
                hideNetError();
                showLoading();
                reload();
            }
        });
        homeTabLayout = tabLayout;
        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header shortcut follows the same order: offline shows a toast, no cached
                // user id sends the host to login, otherwise the target screen opens.
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                        ((MainActivity) getActivity()).goToLogin(0);
                    } else {
                        Intent intent = new Intent(getActivity(), VipActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        openVipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                        ((MainActivity) getActivity()).goToLogin(0);
                    } else {
                        Intent intent = new Intent(getActivity(), VipActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        dragImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                        ((MainActivity) getActivity()).goToLogin(0);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DraftBoxActvitiy.class);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        orderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                        ((MainActivity) getActivity()).goToLogin(0);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MyOrderActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN opens the search screen, so one tap starts it once and not
                // again for the move and up events.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(LOG_TAG, "onTouch: ");
                    Intent intent = new Intent(getActivity(), HomeSearchActivity.class);
                    getActivity().startActivity(intent);
                }
                // Returning false leaves the event unconsumed, so the EditText still runs its own
                // touch handling.
                return false;
            }
        });
    }


    public void loadCategories() {
        // Category request with argument "1"; its result names the two top tags, while
        // loadChildCategories asks for "3".
        String url = AppConfig.categoryPath + "1";
        HttpManager.getInstance(getActivity()).get(url, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(LOG_TAG, "onFailure: message:" + e.toString() + "," + e.getMessage());
                // On failure both the title row and the tag row are hidden, and the loading
                // overlay is left for the other request to clear.
                titleLayout.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call call, String response) {
                // The overlay is hidden before parsing, so it goes away even when the reply is not
                // a success.
                hideLoading();
                BigMakerItem bigMakerItem = JsonUtils.jsonToObject(response, BigMakerItem.class);
                // Success needs a parsed body, the fixed success description and code "0000";
                // anything else hides the title row.
                if (bigMakerItem != null && "成功".equals(bigMakerItem.getDesc()) && "0000".equals(bigMakerItem.getCode())) {
                    List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos = bigMakerItem.getResult().getCategoryDtos();
                    if (categoryDtos == null || categoryDtos.size() == 0) {
                        titleLayout.setVisibility(View.GONE);
                    } else {
                        // Clears the title row's children before the tag texts are filled in.
                        titleLayout.removeAllViews();
                        setupTags(categoryDtos);
                    }
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    private void setupTags(List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos) {
        Log.d(LOG_TAG, "initTag: ");
        tagLayout.setVisibility(View.VISIBLE);
        // The array length follows the category count.
        tagViews = new TextView[categoryDtos.size()];
        divider1.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
        // The first two categories, by position, supply the two tag labels; their indexes 0 and 1
        // are what openCategory passes on when tapped.
        personText.setText(categoryDtos.get(0).getName());
        enterpriseText.setText(categoryDtos.get(1).getName());
        personText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked at click time, not when the tags were built, so a tag
                // tapped after losing the connection only shows a toast.
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                    return;
                }
                openCategory(0);
            }
        });
        enterpriseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                    return;
                }
                openCategory(1);
            }
        });
    }

    private void openCategory(int index) {
        Intent intent = new Intent();
        // The target screen receives the tag position under "cataIndex": 0 for the first tag and 1
        // for the second.
        intent.putExtra("cataIndex", index);
        intent.setClass(getActivity(), PersonOrEnterpriseActivity.class);
        getActivity().startActivity(intent);
    }

    private void loadChildCategories() {
        String url = AppConfig.categoryPath + "3";
        Log.d(LOG_TAG, "BIGMAKERITEM: " + url);
        HttpManager.getInstance(getActivity()).get(url, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(LOG_TAG, "onFailure: message:" + e.toString() + "," + e.getMessage());
                // Unlike loadCategories, a failure here replaces the loading overlay with the
                // error panel, because without child categories the pager has nothing to show.
                hideLoading();
                showNetError();
            }

            @Override
            public void onResponse(Call call, String response) {
                // The reply can arrive after the fragment was detached or its view destroyed;
                // returning early keeps the code from touching views or the child fragment manager
                // that no longer exist.
                if (!isAdded() || getView() == null) return;
                hideLoading();
                BigMakerItem bigMakerItem = JsonUtils.jsonToObject(response, BigMakerItem.class);
                // Rejected replies simply return; the loading overlay has already been hidden and
                // onAfter hides it again.
                if (bigMakerItem == null || !"成功".equals(bigMakerItem.getDesc()) || !"0000".equals(bigMakerItem.getCode())) {
                    return;
                }

                categoryDtos = bigMakerItem.getResult().getCategoryDtos();
                if (categoryDtos == null || categoryDtos.size() == 0) {
                    return;
                }
                int categorySize = categoryDtos.size();
                Log.d(LOG_TAG, "parseBigmakerItem: categoryDtos=" + categoryDtos.size());
                // Only the children of the first category become tabs; any other categories in the
                // reply are ignored.
                List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX> childCategoryList = categoryDtos.get(0).getChildCategorys();
                if (childCategoryList == null || childCategoryList.size() == 0) {
                    return;
                }
                int sizeChild = childCategoryList.size();
                Log.d(LOG_TAG, "parseBigmakerItem: childCategorys=" + sizeChild);
                // For children named "A" with id 12 and "B" with id 7, childNames becomes
                // ["A","B"] and childIds ["12","7"], appended to whatever the lists already hold.
                for (int i = 0; i < sizeChild; i++) {
                    String name = childCategoryList.get(i).getName();
                    int id = childCategoryList.get(i).getId();
                    childIds.add(id + "");
                    childNames.add(name);
                }
                setupViewPager(childNames);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // onAfter runs after both the success and the error callback, so the overlay is
                // hidden whatever the outcome.
                hideLoading();
            }
        });
    }

    private void setupViewPager(List<String> childNames) {
        Log.d(LOG_TAG, "initViewpager: ");
        viewPager.setVisibility(View.VISIBLE);
        fragments = new ArrayList<>();
        int size = childNames.size();
        // One page per title. For the example above, page 0 gets id "12", bannerIndex 4 and
        // bannerHead true, page 1 gets id "7", bannerIndex 0 and bannerHead false, and both get
        // scene 3.
        for (int i = 0; i < size; i++) {
            Fragment fragment;
            Bundle args = new Bundle();
            if (i == 0) {
                args.putInt("bannerIndex", 4);
                args.putBoolean("bannerHead", true);
            } else {
                args.putInt("bannerIndex", 0);
                args.putBoolean("bannerHead", false);
            }
            fragment = new CategoryRecycleFragment();
            // The id is taken from childIds at the same index as the title, relying on the two
            // lists being parallel.
            args.putString("id", childIds.get(i));
            args.putInt("scene", sceneType);
            fragment.setArguments(args);
            fragments.add(fragment);
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager(), fragments, childNames);
        viewPager.setAdapter(adapter);
        // Tabs are created from the adapter's page titles, that is, the child category names.
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode gives every tab a share of the width and does not scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Does nothing when offline, leaving the VIP badge as laid out.
     */
    public void loadVipUserDetail(final Context context) {
        Log.d(LOG_TAG, "getVipUserDetail: ");
        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }

        // Reads the logged-in user in the background, then requests the VIP details for it
        new AsyncTasks.ProgressTask(new TaskCallback() {

            // Set by readText from the login-user query; onStart decides from it whether to send
            // the request.
            private User user = null;

            @Override
            public void onStart() {
                // With a user the request carries the user id, the account name and the account
                // type; without one the badge shows the open-VIP state.
                if (user != null) {
                    String url = AppConfig.userDetailPath + user.getUserId() + "&account=" + user
                            .getUserTypeName() + "&accountType=" + user.getType();
                    HttpManager.getInstance(context).get(url, new com.zhy.http.okhttp.callback.StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {
                                    if (AppConfig.isDebug)
                                        Log.d("getUserDetail", "onError:" + e.getMessage());
                                }

                                @Override
                                public void onResponse(Call call, String response) {
                                    LoginResponse loginResponse = (LoginResponse) JsonUtils
                                            .jsonToObject(response, LoginResponse.class);

                                    // Each level of the reply is checked before use: parsed body,
                                    // success description, non-null result, then the account part
                                    // and the package part separately.
                                    if (loginResponse != null) {
                                        if ("成功".equals(loginResponse.getDesc())) {
                                            if (loginResponse.getResult() != null) {
                                                LoginResponse.Result result =
                                                        loginResponse.getResult();
                                                if (result != null) {
                                                    if (result.getiUserAccountDto() != null) {
                                                        // These static AppConfig fields are shared with the
                                                        // rest of the app; writing the user id here is what
                                                        // later makes pendingShareId non-empty for the login
                                                        // checks.
                                                        AppConfig.pendingShareId =
                                                                result.getiUserAccountDto()
                                                                        .getUserId();
                                                        AppConfig.cacheEndTime =
                                                                result.getiUserAccountDto()
                                                                        .getPackageEndTime();
                                                        AppConfig.cacheStartTime =
                                                                result.getiUserAccountDto()
                                                                        .getPackageStartTime();

                                                        vipId = result
                                                                .getiUserAccountDto().getVipId();
                                                        vipStartTime =
                                                                result.getiUserAccountDto()
                                                                        .getVipStartTime();
                                                        vipEndTime =
                                                                result.getiUserAccountDto()
                                                                        .getVipEndTime();
                                                        long currentTime = System
                                                                .currentTimeMillis();
                                                        // Three badge states: no VIP id gets the open text
                                                        // and plain image; an active period hides the text
                                                        // and shows the selected image; an expired or
                                                        // not-yet-started period gets the renewal text and
                                                        // plain image.
                                                        if (vipId == null) {
                                                            openVipText.setText("开通VIP");
                                                            vipImage.setImageResource(R.drawable
                                                                            .homevip
                                                            );
                                                        } else {
                                                            // Both ends are inclusive, so a VIP period that ends
                                                            // exactly at the current millisecond still counts as
                                                            // active.
                                                            if (vipStartTime <= currentTime && vipEndTime >= currentTime) {
                                                                // formatDate gives "MM.dd"; splitting on an escaped
                                                                // dot keeps the month, so a time on 5 March gives
                                                                // "03", which parses to 3. The parsed months are
                                                                // only logged.
                                                                String s1 = formatDate(currentTime).split("\\" +
                                                                        ".")[0];
                                                                Log.d(LOG_TAG, "onResponse:s1= " + s1);
                                                                String s2 = formatDate(vipEndTime).split("\\" +
                                                                        ".")[0];
                                                                Log.d(LOG_TAG, "onResponse:s1= " + s1 + ",s2=" +
                                                                        s2);
                                                                int current = Integer.parseInt(s1);
                                                                int end = Integer.parseInt(s2);
                                                                Log.d(LOG_TAG, "onResponse:current= " + current + " " +
                                                                        "end=" + end);
                                                                openVipText.setVisibility(View.GONE);
                                                                vipImage.setImageResource(R.drawable
                                                                        .homevip_select);
                                                            } else {
                                                                openVipText.setText("续费");
                                                                vipImage.setImageResource(R.drawable
                                                                                .homevip
                                                                );
                                                            }

                                                        }
                                                    }

                                                    // The package part is applied even when the account
                                                    // part is missing; its discount value is stored in
                                                    // the shared selectedIndex.
                                                    if (result.getiBusinessPackageDto() != null) {
                                                        AppConfig.selectedIndex =
                                                                result.getiBusinessPackageDto()
                                                                        .getDiscount();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    );
                } else {
                    openVipText.setText("开通VIP");
                    vipImage.setImageResource(R.drawable
                                    .homevip
                    );
                }
            }

            @Override
            public String readText(String text) {
                // Looks up the logged-in user through the DAO and keeps it in the user field; the
                // returned text is not used.
                user = DraftBoxDao.getInstance(context).queryLoginUser();
                return null;
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(int progress) {
            }

        }).execute("1");
    }

    /**
     * A new formatter per call means no instance is shared between calls; it uses the default
     * locale and time zone, so 5 March formats as "03.05".
     */
    public String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        return sdf.format(time);
    }

    /**
     * Sends the same two requests as onActivityCreated does when online; called from the retry
     * text after the overlays have been switched.
     */
    private void reload() {
        loadCategories();
        loadChildCategories();
    }

}
