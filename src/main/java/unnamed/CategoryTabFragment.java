/*
 * Shows one top-level category as a row of scrollable tabs, one per second-level category, with a
 * child fragment behind each page of a ViewPager. onAttach reads the arguments: position picks the
 * top-level entry, scene goes into the request URL and popindex picks the first tab shown.
 * onActivityCreated wires the views and tab row, then requests the category tree. The response is
 * parsed into parallel id and name lists, which setupViewPager turns into pages. The tab named
 * "推荐" gets a RecommendFragment fed with its own third-level ids and names, and every other tab
 * gets a TemplateCategoryFragment, while loading, empty and network-error layouts are toggled
 * around the request.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.bean.BigMakerItem;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 分类模板
 */
public class CategoryTabFragment extends Fragment {
    private static final String TAG = CategoryTabFragment.class.getSimpleName();
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private View contentView;
    private LinearLayout emptyLayout;
    private LinearLayout netErrorLayout;
    private TextView retryText;
    /**
     * json解析后获得
     */
    private ArrayList<String> thirdCategoryIds;
    /**
     * Filled together with thirdCategoryIds, one entry per child of the "推荐" tab and in the same
     * order. Both stay null until such a tab with children has been parsed.
     */
    private ArrayList<String> thirdCategoryNames;
    /**
     * 一级目录的下标
     */
    private int position;
    /**
     * "推荐"标签的下标，-1表示没有
     */
    private int recommendIndex = -1;
    /**
     * 二级目录的名称
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Second-level ids kept as strings, parallel to categoryNames; the id at index n is handed to
     * the page at index n.
     */
    private ArrayList<String> categoryIds = new ArrayList<>();
    private LinearLayout loadingLayout;
    private ImageView promptImage;
    private int bannerIndex;
    /**
     * Tab to select once pages exist. It is -1 when the argument is absent, and both -1 and 0
     * leave the pager on its first page.
     */
    private int popIndex;
    private View rootView;
    /**
     * Sent as the last part of the category URL and passed to every child page; onAttach
     * overwrites the initial 1 whenever arguments exist.
     */
    private int scene = 1;
    private TabLayout tabLayout;
    private View hitTips;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt yields 0 for a missing key, so position, bannerIndex and scene fall
            // back to 0; only popindex has an explicit default of -1.
            position = bundle.getInt("i");
            bannerIndex = bundle.getInt("bannerIndex");
            Log.d(TAG, "onAttach: " + bannerIndex);
            scene = bundle.getInt("scene");
            popIndex = bundle.getInt("popindex", -1);
            Log.d(TAG, "popindex:" + popIndex);
            Log.d(TAG, "onAttach:scene= " + scene);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Kept in rootView because initViews and initTabs look up their widgets from it later, in
        // onActivityCreated.
        rootView = layoutInflater.inflate(R.layout.fragment_personal, viewGroup, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views must exist before the request starts, because its callbacks toggle
        // contentView, netErrorLayout and emptyLayout, and the tab row is linked to the pager
        // before setupViewPager gives the pager an adapter.
        initViews(rootView);
        initTabs();
        loadCategories();
    }

    private void initViews(View rootView) {
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        retryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        contentView = rootView.findViewById(R.id.view);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_work_layout);
        promptImage = (ImageView) rootView.findViewById(R.id.propt_img);
        hitTips = rootView.findViewById(R.id.hit_tips);

        // Only scene 2 reveals the hint view; other scenes leave it as the layout declares it.
        if (scene == 2) {
            hitTips.setVisibility(View.VISIBLE);
        }

        // This check only sets the first visibility. loadCategories still runs afterwards, and its
        // onError shows the error layout again if the request fails.
        if (!AppUtils.isNetworkConnected(getContext())) {
            contentView.setVisibility(View.INVISIBLE);
            netErrorLayout.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the error, shows the animated loading indicator and repeats the
                // whole request; hideLoading runs only once a response arrives.
                netErrorLayout.setVisibility(View.GONE);
                showLoading();
                loadCategories();
            }
        });
    }

    /**
     * 加载分类数据
     */
    private void loadCategories() {
        // The scene number is appended directly to the configured path; for example scene 2 gives
        // categoryPath followed by "2".
        String categoryUrl = AppConfig.categoryPath + scene;

        HttpManager.getInstance(getActivity()).get(categoryUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On failure the content is removed with GONE and the error layout shown, while
                // the loading indicator is left as it was.
                contentView.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call call, String response) {
                // An answer that arrives after the page has left is dropped.
                if (!isAdded()) return;
                // Loading is hidden and the content shown before parsing, whatever the parse shows
                // next.
                hideLoading();
                contentView.setVisibility(View.VISIBLE);
                parseCategories(response);

            }
        });
    }

    private void parseCategories(String response) {
        // A response counts as usable only when it parses and carries desc "成功" and code "0000".
        // Otherwise the empty layout appears on top of the content that onResponse already made
        // visible.
        BigMakerItem bigMakerItem = JsonUtils.jsonToObject(response, BigMakerItem.class);
        if (bigMakerItem == null || !"成功".equals(bigMakerItem.getDesc()) || !"0000".equals(bigMakerItem.getCode())) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos = bigMakerItem.getResult().getCategoryDtos();
        if (categoryDtos == null || categoryDtos.size() == 0) {
            // 非空检测
            contentView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            int size = categoryDtos.size();
            // position selects the top-level entry. When it is at or past the end, for example
            // position 3 with 3 entries, nothing further is shown or changed.
            if (position < size) {
                Log.d(TAG, "parseBigmakerItem: categoryDtos=" + categoryDtos.size());
                // 二级目录
                List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX> childCategorys = categoryDtos.get(position).getChildCategorys();
                if (childCategorys == null || childCategorys.size() == 0) {
                    // 非空检测
                    contentView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                } else {
                    int m = childCategorys.size();
                    Log.d(TAG, "parseBigmakerItem: childCategorys=" + m);
                    // Ids and names are added in the same order, so index n matches across both
                    // lists and the pager pages. A reparse starts them afresh.
                    categoryIds.clear();
                    categoryNames.clear();
                    recommendIndex = -1;
                    for (int n = 0; n < m; n++) {
                        String name = childCategorys.get(n).getName();
                        int id = childCategorys.get(n).getId();
                        categoryIds.add(id + "");
                        // 这个name是第二层目录的name
                        categoryNames.add(name);
                        // If several children carry this name, the last one wins, because each
                        // match overwrites recommendIndex.
                        if ("推荐".equals((childCategorys.get(n).getName()))) {
                            // 记录"推荐"的标签下标
                            recommendIndex = n;
                            Log.d(TAG, "parseBigmakerItem: n=" + recommendIndex);
                        }
                    }

                    if (recommendIndex != -1) {
                        Log.d(TAG, "parseBigmakerItem:recommendIndex " + recommendIndex);
                        // 获取三级目录数据
                        List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX.ChildCategorysBean> childCategorys1 = childCategorys.get(recommendIndex).getChildCategorys();
                        // The third-level lists are rebuilt only when the recommend tab has
                        // children; otherwise they keep whatever they held before.
                        if (childCategorys1 != null && childCategorys1.size() > 0) {
                            int len = childCategorys1.size();
                            if (thirdCategoryIds == null) {
                                thirdCategoryIds = new ArrayList<>();
                            } else {
                                thirdCategoryIds.clear();
                            }
                            if (thirdCategoryNames == null) {
                                thirdCategoryNames = new ArrayList<>();
                            } else {
                                thirdCategoryNames.clear();
                            }
                            Log.d(TAG, "parseBigmakerItem:三级标签的size= " + len);
                            for (int x = 0; x < len; x++) {
                                String im = childCategorys1.get(x).getName();
                                // 向子Fragment传值，可以存在Bundle中
                                thirdCategoryNames.add(im);
                                int ix = childCategorys1.get(x).getId();
                                thirdCategoryIds.add(ix + "");
                            }
                        }
                    }

                    // categoryNames supplies both the page count and the tab titles.
                    setupViewPager(this.categoryNames);
                }
            }
        }
    }


    /**
     * 初始化TopBar的标题
     */
    private void initTabs() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_title);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        setupTabs();
    }

    /**
     * 通过TabLayout设置Topbar数据
     */
    private void setupTabs() {
        // The tab row is linked once, before any adapter exists; the tab titles come from
        // TabPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // tablayout scrollable可以滑动 fixed不可以滑动
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void setupViewPager(List<String> titles) {

        // A new fragment list is built on every parse, so a reparse replaces every page with fresh
        // instances.
        fragments = new ArrayList<>();
        int size = titles.size();
        for (int n = 0; n < size; n++) {
            // With names [A, 推荐, B], recommendIndex is 1. Page 1 becomes a RecommendFragment, and
            // pages 0 and 2 become TemplateCategoryFragments holding categoryIds[0] and
            // categoryIds[2].
            if (recommendIndex != -1 && n == recommendIndex) {
                RecommendFragment recommendFragment = new RecommendFragment();
                Bundle args = new Bundle();
                args.putStringArrayList("thirdCatagoryIds", thirdCategoryIds);
                args.putStringArrayList("thirdCatagoryNames", thirdCategoryNames);
                args.putInt("bannerIndex", bannerIndex);
                args.putInt("scene", scene);
                //传入二级目录的id
                args.putString("id", categoryIds.get(recommendIndex));
                recommendFragment.setArguments(args);
                fragments.add(recommendFragment);
            } else {
                Bundle args = new Bundle();
                TemplateCategoryFragment templateCategoryFragment = new TemplateCategoryFragment();
                args.putString("id", categoryIds.get(n));
                args.putInt("scene", scene);
                templateCategoryFragment.setArguments(args);
                fragments.add(templateCategoryFragment);
            }
        }

        // No adapter is set for an empty title list; parseCategories calls this only with at least
        // one title.
        if (size > 0) {
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);

            viewPager.setAdapter(pagerAdapter);
        }

        // For example, popindex 2 opens the third tab. Index 0 needs no call, since the pager
        // starts there.
        if (this.popIndex != -1 && this.popIndex != 0) {
            viewPager.setCurrentItem(popIndex);
            Log.d(TAG, "initViewpager: popindex " + popIndex);
        }
    }

    /**
     * Pages come from a prebuilt list rather than being created on demand, and page removal is
     * turned into hide and show.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass adds or reattaches the fragment, and the extra transaction makes a
            // fragment that destroyItem hid visible again.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commit();

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // super.destroyItem is not called, so the fragment stays attached with its view and is
            // only hidden until instantiateItem shows it again.
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction()
                    .hide(fragment)
                    .commit();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);

        // The GIF is loaded through the application context, so the load is tied to the
        // application's lifecycle rather than this fragment's.
        Glide.with(AppUtils.getApplication()).load(R.drawable.home_loading).asGif().into(promptImage);
    }

    private void hideLoading() {
        // INVISIBLE keeps the layout's space, unlike the GONE used for the error layout on
        // failure.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

}
