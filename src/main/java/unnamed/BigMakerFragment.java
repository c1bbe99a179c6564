/*
 * Loads one scene's category list from the server, builds a CategoryTabFragment per top-level
 * category and shows a row of text tabs that swap those fragments inside a child container.
 * onAttach reads the arguments, and onActivityCreated binds views and clicks, shows loading and
 * starts the request. A successful response flows through parseResponse into initTabs and
 * switchTab. fragments, tabViews and currentIndex are shared by these steps and line up index for
 * index in category order, so fragments must exist before any tab is switched. The order, draft
 * box and VIP icons go to login while AppConfig.pendingShareId is empty.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.activity.DraftBoxActvitiy;
import com.iflytek.mea.vbgvideo.activity.MyOrderActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.BigMakerItem;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BigMakerFragment extends Fragment {
    private static final String TAG = BigMakerFragment.class.getSimpleName();
    private TextView titleView;
    private ImageView orderImage;
    private ImageView draftBoxImage;
    private ImageView vipImage;

    //切换tab
    private int currentIndex = 0; //涉及到切换分类前后变量的赋值 需要注意
    private List<Fragment> fragments;
    /**
     * One TextView per category, built by initTabs in the same order as fragments, so tabViews[i]
     * and fragments.get(i) refer to the same category.
     */
    private TextView[] tabViews; //标签栏
    //网络请求接口返回后的大分类集合
    private List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos;
    //屏幕密度，用于计算标签间距
    private float density;

    private int tabWidth;

    /**
     * Loading, error and empty overlays. Only their visibility changes, driven by the request
     * callbacks and parseResponse.
     */
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private LinearLayout errorLayout;
    private TextView retryText;
    private LinearLayout emptyLayout;

    private View rootView;
    public int type; //为1时标题使用titleText并切换到defaultTab
    /**
     * Index into fragments, used only when type is 1. It must be below the category count or
     * fragments.get in switchTab throws IndexOutOfBoundsException. Like type and titleText it is
     * read when the response arrives, so callers set it before then.
     */
    public int defaultTab;
    public String titleText;

    /**
     * Defaults to 1 when there are no arguments. It is appended to AppConfig.categoryPath to form
     * the request path and decides each tab's bannerIndex.
     */
    private int scene = 1;


    private int popIndex; //secondCategory在子分类中的位置
    public String secondCategory; //参数中的secondcategory值


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            scene = bundle.getInt("scene");
            secondCategory = bundle.getString("secondcategory");

            Log.d(TAG, "onAttach: secondcategory =" + secondCategory);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_big_make2, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because showLoading and the click listeners below use the
        // fields it assigns.
        initViews(rootView);
        initDraftBoxClick();
        showLoading();
        loadBigMakerItems();

        orderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty AppConfig.pendingShareId sends the user to login instead. The host
                // activity must be MainActivity or this cast throws ClassCastException.
                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity)getActivity()).goToLogin(1);
                    return;
                }
                Intent goOrderIntent = new Intent();
                goOrderIntent.setClass(getActivity(), MyOrderActivity.class);
                getActivity().startActivity(goOrderIntent);
            }
        });
    }


    /**
     * Binds the header icons and the state overlays, and attaches the VIP and retry clicks.
     * onActivityCreated attaches the order and draft box clicks afterwards.
     */
    private void initViews(View rootView) {
        orderImage = (ImageView) rootView.findViewById(R.id.my_orderimge);
        draftBoxImage = (ImageView) rootView.findViewById(R.id.drag_tv);
        vipImage = (ImageView) rootView.findViewById(R.id.vip_img);
        openVipText = (TextView) rootView.findViewById(R.id.open_vip);
        titleView = (TextView) rootView.findViewById(R.id.title_tv);

        // The VIP, draft box and order icons and the open-VIP text start hidden, and no code in
        // this class makes them visible again.
        vipImage.setVisibility(View.GONE);
        vipImage.setVisibility(View.GONE);
        draftBoxImage.setVisibility(View.GONE);
        orderImage.setVisibility(View.GONE);
        openVipText.setVisibility(View.GONE);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_work_layout);
        loadingImage = (ImageView) rootView.findViewById(R.id.propt_img);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        retryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        // Display density, used by initTabs to turn the 30 dp side margins into pixels.
        density = getContext().getResources().getDisplayMetrics().density;

        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: with no network a toast is shown, then an empty login
                // id goes to login, and only after both pass does VipActivity open.
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity) getActivity()).goToLogin(1);
                    return;
                }
                Intent intent = new Intent(getActivity(), VipActivity.class);
                getActivity().startActivity(intent);
            }
        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the screen to the loading state and repeats the same request. It also
                // calls AppUtils.updateVersion.
                hideNetError();
                showLoading();

                loadBigMakerItems();
                AppUtils.updateVersion(getContext());
            }
        });
    }

    public void loadBigMakerItems() {
        // The scene number is appended as text, so scene 2 requests categoryPath followed by "2".
        String BIGMAKERITEM_PATH = AppConfig.categoryPath + scene;
        Log.d(TAG, "BIGMAKERITEM: " + BIGMAKERITEM_PATH);
        HttpManager httpClient = HttpManager.getInstance(getActivity());

        httpClient.get(BIGMAKERITEM_PATH, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onFailure: message:" + e.toString() + "," + e.getMessage());
                // A transport failure shows the error layout, whose retry text calls this method
                // again.
                showNetError();
            }

            @Override
            public void onResponse(Call call, String response) {
                // A response that arrives after the fragment is detached or its view destroyed is
                // dropped, because parsing touches views and the child fragment manager.
                if (!isAdded() || getView() == null) return;
                parseResponse(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after either onError or onResponse, so the loading layout is hidden in both
                // cases.
                hideLoading();
            }

        });
    }

    private int bannerIndex = -1;
    /**
     * Scratch lists reused by parseResponse. Each is cleared at the start of every category and
     * refilled with that category's child ids and names, so after parsing they hold only the last
     * category's children.
     */
    private ArrayList<String> childNames = new ArrayList<>();
    private ArrayList<String> childIds = new ArrayList<>();
    private int scrollOffset = 0;

    /**
     * 解析大分类列表，为每个大分类创建对应的fragment
     */
    private void parseResponse(String response) {
        Log.d(TAG, "parseBigmakerItem: 解析开始");
        // A null result falls to the error branch below.
        BigMakerItem bigMakerItem = JsonUtils.jsonToObject(response, BigMakerItem.class);
        // Only desc "成功" together with code "0000" counts as success. Any other reply shows the
        // error layout.
        if (bigMakerItem != null && "成功".equals(bigMakerItem.getDesc()) && "0000".equals(bigMakerItem.getCode())) {
            //获取服务器大分类
            categoryDtos = bigMakerItem.getResult().getCategoryDtos();
            if (categoryDtos != null) {
                // A new list is made on each parse, so a retry after an error builds the tab
                // fragments afresh.
                fragments = new ArrayList<>();
                Log.d(TAG, "parseBigmakerItem: initFragment(categoryDtos);" + categoryDtos.size());
                for (int i = 0; i < categoryDtos.size(); i++) {
                    //获取大分类下的子分类

                    if (scene == 1) {
                        // With scene 1, a name containing "个人" gives bannerIndex 1, one containing
                        // "企业" gives 2 and any other gives 1. Any other scene gives 3 for every
                        // category. The "个人" check runs first, so a name containing both gets 1.
                        if (categoryDtos.get(i).getName().contains("个人")) {
                            bannerIndex = 1;
                        } else if (categoryDtos.get(i).getName().contains("企业")) {
                            bannerIndex = 2;
                        } else {
                            bannerIndex = 1;
                        }
                    } else {
                        bannerIndex = 3;
                    }
                    // Each tab fragment gets the scene, its index i and bannerIndex. popindex is
                    // added only when the category has children, so a childless category's bundle
                    // lacks that key.
                    CategoryTabFragment tabFragment = new CategoryTabFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("scene", scene);
                    childNames.clear();
                    childIds.clear();
                    List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX> childCategorys = categoryDtos.get(i).getChildCategorys();
                    if (childCategorys != null && childCategorys.size() > 0) {
                        int len = childCategorys.size();
                        popIndex = 0;
                        for (int j = 0; j < len; j++) {
                            childIds.add(childCategorys.get(j).getId() + "");
                            childNames.add(childCategorys.get(j).getName());
                            String smallname = childCategorys.get(j).getName();
                            // popIndex is reset per category. The last matching child wins,
                            // and a category with no match gets 0.
                            if (secondCategory != null) {
                                Log.d(TAG, "parseBigmakerItem:secondcategory= " + secondCategory);
                                if (secondCategory.equals(smallname)) {
                                    popIndex = j;
                                    Log.d(TAG, "popindex: j=" + j);
                                }
                            }
                        }
                        bundle.putInt("popindex", popIndex);
                        Log.d(TAG, "popindex: " + popIndex);
                    }
                    bundle.putInt("i", i);
                    bundle.putInt("bannerIndex", bannerIndex);
                    tabFragment.setArguments(bundle);
                    fragments.add(tabFragment);
                }

                // Only the first fragment is added here. switchTab adds each of the others the
                // first time its tab is chosen.
                if (fragments.size() > 0) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    // commitAllowingStateLoss lets this run even after the host has saved its
                    // state, where commit would throw IllegalStateException. The cost is that the
                    // transaction can be lost if that state is restored.
                    fragmentTransaction.add(R.id.fragmentcontaint_id, fragments.get(0)).commitAllowingStateLoss();
                }

                initTabs(categoryDtos);
            } else {
                showEmpty();
            }
            // A null or empty list counts as empty: showEmpty runs and no fragment is
            // placed.
            if (categoryDtos == null || categoryDtos.isEmpty())
                showEmpty();
            else hideEmpty();
        } else {
            // Reached for a null parse result or for any desc and code pair other than the success
            // pair.
            showNetError();
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The GIF load is bound to the application context rather than to this fragment, so the
        // fragment's lifecycle does not cancel it.
        Glide.with(AppUtils.getApplication())
                .load(R.drawable.home_loading)
                .asGif().into(loadingImage);
    }

    private void hideLoading() {
        // INVISIBLE, unlike the GONE used for the other overlays, keeps the layout's space in its
        // parent.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void showNetError() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void hideNetError() {
        errorLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the title, builds one tab per category in the tab bar, then highlights the current tab.
     * categoryDtos must be non-null, and parseResponse only calls this with a non-null list.
     */
    private void initTabs(List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos) {
        for (int i = 0; i < categoryDtos.size(); i++) {
            Log.d(TAG, "SSSS: " + categoryDtos.get(i).getName());
        }
        if (categoryDtos != null) {
            for (int i = 0; i < categoryDtos.size(); i++) {
                Log.d(TAG, "SSSS: " + categoryDtos.get(i).getName());
                // With type 1 the title is titleText and switchTab(defaultTab) runs once per
                // category. The first call switches, and later calls hit the same-position branch
                // and only show it again. Otherwise the title is overwritten on each pass and ends
                // as the last category's name, e.g. "B" for categories "A", "B".
                if (type == 1) {
                    titleView.setText(titleText);
                    switchTab(defaultTab);
                } else {
                    titleView.setText(categoryDtos.get(i).getName());
                }

            }
        }
        //根据从服务器获取的categorys长度决定生成tab个数
        tabViews = new TextView[categoryDtos.size()];
        LinearLayout tabBar = (LinearLayout) rootView.findViewById(R.id.bigmaker_tab_layout);
        for (int i = 0; i < categoryDtos.size(); i++) {
            tabViews[i] = new TextView(getActivity());
            tabViews[i].setText(categoryDtos.get(i).getName());
            tabViews[i].setTextColor(Color.BLACK);
            tabViews[i].setTextSize(17);

            LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabLayoutParams.topMargin = 20;
            // 30 dp is converted to pixels with rounding: at density 2.0 this is (int)(60 + 0.5) =
            // 60 px per side, and at 1.5 it is (int)(45.5) = 45. The top margin of 20 is raw
            // pixels and is not scaled by density.
            tabLayoutParams.leftMargin = (int) (30 * density + 0.5f);
            tabLayoutParams.rightMargin = (int) (30 * density + 0.5f);
            tabViews[i].setLayoutParams(tabLayoutParams);
            tabViews[i].setGravity(Gravity.CENTER);
            tabBar.addView(tabViews[i]);
            // Copied into a final local so each listener keeps its own tab's index rather than the
            // loop variable.
            final int tabIndex = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //TODO 之后再做动画
                    Animation transAnimation = new TranslateAnimation(translateStart, translateStart * 2 + tabWidth, 0, 0);
                    transAnimation.setDuration(300);
                    transAnimation.setFillAfter(true);  //停在后面

                    // The clicked tab turns black and every other tab takes the select color, and
                    // then the content switches.
                    for (int j = 0; j < tabViews.length; j++) {
                        if (tabIndex == j) {
                            tabViews[tabIndex].setTextColor(getResources().getColor(R.color.black));
                        } else {
                            tabViews[j].setTextColor(getResources().getColor(R.color.select));
                        }
                    }
                    switchTab(tabIndex);
                }
            });
        }
        // The shown tab (defaultTab once type 1 has switched to it) starts highlighted.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(getResources().getColor(i == currentIndex ? R.color.black : R.color.select));
        }
    }

    private void initDraftBoxClick() {
        // Same login gate as the order icon: an empty pendingShareId goes to login, otherwise
        // DraftBoxActvitiy opens.
        draftBoxImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                    ((MainActivity)getActivity()).goToLogin(1);
                    return;
                }
                Intent goDraftIntent = new Intent();
                goDraftIntent.setClass(getActivity(), DraftBoxActvitiy.class);
                getActivity().startActivity(goDraftIntent);
            }
        });
    }


    private TextView openVipText;

    private int translateStart = 0;

    /**
     * 切换tab 更改当前显示的fragment
     */
    private void switchTab(final int position) {
        // There are three cases. The same position only shows the current fragment again. A
        // fragment added earlier is shown and the old one hidden. A fragment never added is added
        // to the container and the old one hidden. E.g. going from 0 to 2 the first time adds
        // fragment 2 and hides 0, and going back to 0 shows 0 and hides 2. Hidden fragments stay
        // added, so each keeps its state between switches. fragments must already be built and
        // position must be within its size.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment to = fragments.get(position);
        Fragment from = fragments.get(currentIndex);
        if (currentIndex == position) {
            transaction.show(from).commitAllowingStateLoss();
        } else if (to.isAdded()) {
            transaction.show(to).hide(from).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.fragmentcontaint_id, to).hide(from).commitAllowingStateLoss();
        }
        // Updated after the commit so the next switch hides the fragment shown here.
        currentIndex = position;
    }

}
