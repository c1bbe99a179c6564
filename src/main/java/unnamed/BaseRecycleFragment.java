/*
 * Shows a paged, pull-to-refresh grid of templates with an optional banner header, and switches
 * among loading, empty and network-error layouts. The call order matters: onAttach reads the
 * arguments that decide the banner URL, onCreateView builds the views and the presenter, and
 * onActivityCreated checks the network, wires the list and requests the first page. Pull-down,
 * retry and the three refresh callbacks all reload the banner and request page one through
 * refreshData, while pull-up calls loadData with pageIndex. The TemplateView methods below take
 * the results and update templates, the adapter, pageIndex and whether load-more stays enabled.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.mea.vbgvideo.fragment.mvpfragment.BaseFragment;
import com.iflytek.mea.vbgvideo.pulltorefreshrecycle.PullToRefreshRecyclerView;
import com.iflytek.mea.vbgvideo.view.mvpviews.bannerview.ViewPageBannerViewImp;
import com.iflytek.qxul.vbgvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract template list. Subclasses supply the first-page (refresh) and next-page (load) URLs.
 * appendData appends a page to templates. showData replaces templates with a fresh first page.
 */
public abstract class BaseRecycleFragment extends BaseFragment implements TemplateView, PullRefreshListener {

    /**
     * Both are read from the arguments in readArguments; tagFlag is handed to buildRefreshUrl and
     * buildLoadUrl.
     */
    protected int sortType;
    protected String tagFlag;

    private View rootView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout, netErrorLayout;
    private TextView netErrorTryText;
    private ImageView promptImage;
    private PullToRefreshRecyclerView recommendList;
    private ViewPageBannerViewImp bannerView;
    /**
     * The adapter is given this list, which is created once in setupRecycleView and afterwards
     * only cleared or appended to, each change followed by notifyDataSetChanged.
     */
    private ArrayList<TemplateData.ResultBean.TemplateDTOsBean> templates;
    private TemplateRecyclerAdapter adapter;
    private TemplatePresenter presenter;
    private List<String> thirdCategoryIds;
    private ArrayList<String> secondCategoryTitles = new ArrayList<>();
    protected int bannerIndex;
    /**
     * Stays null unless bannerIndex is 1 to 4; a null URL means initViews adds no banner header.
     */
    String bannerUrl = null;
    protected String categoryId;
    private boolean isRefreshing = false;


    /**
     * Page number the next loadData requests: it starts at 1, showData sets it to 2 after a first
     * page arrives, and appendData adds one per page appended.
     */
    protected int pageIndex = 1;
    /**
     * Page length placed in the URLs built by CategoryRecycleFragment.
     */
    protected int pageSize = 20;


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner view is created only when a banner header was wanted, so it may be null here.
        if (bannerView != null) {
            bannerView.destroy();
        }
        presenter.detach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here, before onCreateView, because initViews depends on bannerHead
        // and bannerUrl.
        readArguments(getArguments());
        Log.d("RecycleFragment", "onAttach: " + scene);
    }

    protected void readArguments(Bundle args) {
        if (args != null) {
            thirdCategoryIds = args.getStringArrayList("thirdCatagoryIds");
            secondCategoryTitles = args.getStringArrayList("secondCatagoryTitles");
            bannerIndex = args.getInt("bannerIndex");
            scene = args.getInt("scene");
            categoryId = args.getString("id");
            bannerHead = args.getBoolean("bannerHead");
            sortType = args.getInt("sortType");
            tagFlag = args.getString("tagflag");
            // Indices 1 to 4 pick a banner path from AppConfig; 0, 5 and any other value leave
            // bannerUrl null, so no banner header is built.
            switch (bannerIndex) {
                case 0:
                    break;
                case 1:
                    bannerUrl = AppConfig.bannerPersonalPath;
                    break;
                case 2:
                    bannerUrl = AppConfig.bannerEnterprisePath;
                    break;
                case 3:
                    bannerUrl = AppConfig.bannerManualPath;
                    break;
                case 4:
                    bannerUrl = AppConfig.bannerPath;
                    break;
                case 5:
                    break;

            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycle, container, false);
        initViews();
        // The presenter is created after the views exist; onDestroy detaches it.
        presenter = new TemplatePresenterImpl(this, getContext());
        return rootView;
    }

    private void initViews() {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_work_layout);
        promptImage = (ImageView) rootView.findViewById(R.id.propt_img);
        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        netErrorTryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        recommendList = (PullToRefreshRecyclerView) rootView.findViewById(R.id.biamake_recommend);
        //如果是一级界面，加入Banner
        if (bannerHead && bannerUrl != null) {
            bannerView = new ViewPageBannerViewImp(getContext());
            bannerView.loadBanners(bannerUrl, bannerListener);
            recommendList.addHeaderView(bannerView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("RecycleFragment", "load: url:" + "onActivityCreated ");
        // The network check runs before initData, so when offline the first page is still
        // requested while the list stays hidden behind the error layout.
        initNetworkState();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // login is recomputed on each resume from whether AppConfig.pendingShareId holds a
        // non-empty value.
        if (!TextUtils.isEmpty(AppConfig.pendingShareId)) {
            login = true;
        } else {
            login = false;
        }
        if (AppConfig.isDebug) {
            Log.d("RecycleFragment", "onResume login=" + login);
        }
    }

    private void initNetworkState() {
        // Offline hides the list and shows the retry layout. The retry listener is attached in
        // both cases.
        if (!AppUtils.isNetworkConnected(getContext())) {
            recommendList.setVisibility(View.GONE);
            showNetError();
        }
        netErrorTryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error, shows the loading GIF and re-requests page one;
                // reloadData also makes the list visible again.
                hideNetError();
                showLoading();
                reloadData();
            }
        });
    }


    private void initData() {
        Logger.debug("RecycleFragment", "scene:" + scene);
        initRecycle();

    }

    private void initRecycle() {
        setupRecycleView(rootView);// 初始化 recycleview
        loadData();
    }

    /**
     * 初始化recycle
     */
    public void setupRecycleView(View view) {

        templates = new ArrayList<>();

        // 是否启用下拉刷新功能
        recommendList.setPullRefreshEnabled(true);
        // 是否启用上拉加载更多功能
        recommendList.setLoadingMoreEnabled(true);
        recommendList.setFooterEnabled(false);
        recommendList.setRefreshLimitHeight(100);
        recommendList.setNestedScrollingEnabled(false);
        recommendList.setFitsSystemWindows(true);

        recommendList.setPullToRefreshListener(this);

        StaggeredGridLayoutManager staggeredGridLayoutManager;
        GridLayoutManager manager;
        // Scene 2 uses a two-column grid; every other scene, such as the 3 passed by
        // BaseTabFragment, uses a three-column staggered grid.
        if (scene == 2) {
            manager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
            recommendList.setLayoutManager(manager);
        } else {
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            recommendList.setLayoutManager(staggeredGridLayoutManager);
        }

        adapter = new TemplateRecyclerAdapter(getContext(), templates);
        recommendList.setAdapter(adapter);

        adapter.setOnItemClickListener(new TemplateRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                TemplateData.ResultBean.TemplateDTOsBean templateDTOsBean = null;
                // 列表项之前有头部视图，显示 banner 时多占一个位置
                if (bannerShown) {
                    // Example with the banner shown: position 2 maps to templates.get(0) and
                    // position 5 to templates.get(3); without it, position 1 maps to
                    // templates.get(0).
                    templateDTOsBean = templates.get(position - 2);
                } else {
                    templateDTOsBean = templates.get(position - 1);
                }
                Log.d("RecycleFragment", "position: " + position);
                if (presenter != null) {
                    presenter.openDetail(templateDTOsBean, scene);
                }

            }
        });

    }

    // 网络错误后点击重试，重新加载
    private void reloadData() {
        Log.d("RecycleFragment", "refresh:scene == 1 ");
        isRefreshing = true;
        // Unlike the pull-to-refresh callbacks, retry turns load-more back on right away and makes
        // the list visible, undoing what initNetworkState or onLoadMore hid.
        if (bannerView != null && bannerHead) {
            bannerView.loadBanners(bannerUrl, bannerListener);
        }
        refreshData();
        recommendList.setVisibility(View.VISIBLE);
        recommendList.setLoadingMoreEnabled(true);
    }

    /**
     * Shared by initViews and every refresh path; it keeps bannerShown in step with the header so
     * item clicks use the right position offset.
     */
    private BannerLoadListener bannerListener = new BannerLoadListener() {
        @Override
        public void onStart() {
            if (bannerHead && bannerView != null) {
                bannerShown = true;
                // The contains check keeps repeated banner loads from adding the same header
                // again, since initViews already added it once.
                if (!recommendList.getHeaderViews().contains(bannerView)) {
                    recommendList.addHeaderView(bannerView);
                }
            }
        }

        @Override
        public void onFailure() {
            // The flag follows whether the banner header is still in the list, which sets the item
            // click offset.
            bannerShown = recommendList.getHeaderViews().contains(bannerView);
            recommendList.stopRefresh();
        }

        @Override
        public void onFinish() {
        }
    };


    /**
     * 还未登录  点击刷新
     */
    @Override
    public void onRefreshNoLogin(int state) {

        Log.d("RecycleFragment", "onRefresh: 刷新模板大片界面");
        // Same refresh sequence as onRefresh, then marks login false; onRefreshLogin differs only
        // in setting login true.
        isRefreshing = true;
        // The pull animation is ended at once, before the page-one request is even sent.
        recommendList.stopRefresh();
        if (bannerView != null && bannerHead) {
            bannerView.loadBanners(bannerUrl, bannerListener);
        }
        refreshData();
        // Load-more stays off until appendData or showData turns it back on from hasNextPage.
        recommendList.setLoadingMoreEnabled(false);
        login = false;

    }

    /**
     * 登录之后 刷新
     */

    @Override
    public void onRefreshLogin(int state) {
        isRefreshing = true;
        recommendList.stopRefresh();
        if (bannerView != null && bannerHead) {
            bannerView.loadBanners(bannerUrl, bannerListener);
        }
        refreshData();
        recommendList.setLoadingMoreEnabled(false);
        login = true;


    }

    @Override
    public void onRefresh() {
        Log.d("RecycleFragment", "onRefresh: 刷新 大片");
        isRefreshing = true;
        recommendList.stopRefresh();
        if (bannerView != null && bannerHead) {
            bannerView.loadBanners(bannerUrl, bannerListener);
        }
        refreshData();
        recommendList.setLoadingMoreEnabled(false);
    }


    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Offline, the list is hidden and the retry layout shown instead of requesting; a retry
        // click later restores the list through reloadData. Online, loadData asks for page
        // pageIndex.
        if (!AppUtils.isNetworkConnected(getContext())) {
            recommendList.stopRefresh();
            recommendList.setVisibility(View.GONE);
            showNetError();
        } else {
            loadData();
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Refresh always asks the subclass for its first-page URL and passes true, where loadData
        // passes false.
        String refreshUrl = buildRefreshUrl(tagFlag);
        Log.d("RecycleFragment", "refresh: " + "url=" + " loadRecycle=" + refreshUrl);
        presenter.loadData(refreshUrl, getContext(), true);
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // The URL carries the current pageIndex, which appendData advances after each page arrives.
        String loadUrl = buildLoadUrl(tagFlag);
        Log.d("RecycleFragment", "load: " + "url=" + " loadRecycle=" + loadUrl);
        presenter.loadData(loadUrl, getContext(), false);
    }

    // 显示加载
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The loading indicator is an animated GIF resource loaded through Glide into promptImage.
        Glide.with(this).load(Integer.valueOf(R.drawable.home_loading)).asGif().into(promptImage);
    }

    // 隐藏加载
    private void hideLoading() {
        // INVISIBLE keeps the layout's space, unlike the GONE used by the other hide methods.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    // 显示网络错误重试
    private void showNetError() {
        Logger.debug("RecycleFragment", "----showNetErrorLayout");
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    // 隐藏网络错误重试
    private void hideNetError() {
        netErrorLayout.setVisibility(View.GONE);
    }

    // 列表空显示
    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    // 隐藏列表空显示
    private void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadError() {
        Logger.debug("RecycleFragment", "-----showErrorView");
        recommendList.setRefreshComplete();
        // Clearing the list and the adapter leaves no old templates behind the error layout;
        // pageIndex keeps its value.
        templates.clear();
        adapter.notifyDataSetChanged();
        showNetError();
    }

    @Override
    public void appendData(TemplateData data) {
        Logger.debug("RecycleFragment", "-----loadNormalView");
        // The load-more footer is completed first, so it stops even when the response is rejected.
        recommendList.setLoadMoreComplete();
        // A page is accepted only when desc and code both match the fixed success values; anything
        // else, including a null response, shows the network error and keeps the current
        // templates.
        if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {
            List<TemplateData.ResultBean.TemplateDTOsBean> templateDTOsBeans = data.getResult().getTemplateDTOs();
            // hasNextPage 为 0 时不再加载更多
            boolean isLastPage = data.getResult().getHasNextPage() == 0;
            Logger.debug("RecycleFragment", "NEXT PAGET  " + isLastPage);
            if (templateDTOsBeans != null) {
                // Example: with pageIndex 2 and a page of 20 items, pageIndex becomes 3 and
                // templates grows by 20, so the next loadData asks for page 3.
                pageIndex = pageIndex + 1;
                templates.addAll(templateDTOsBeans);
                adapter.notifyDataSetChanged();
                if (isLastPage) {
                    recommendList.setLoadingMoreEnabled(false);
                } else {
                    recommendList.setLoadingMoreEnabled(true);
                }
            } else {
                // A null template list disables load-more and shows the empty layout; if earlier
                // pages are still in templates, the size check below hides it again.
                recommendList.setLoadingMoreEnabled(false);
                adapter.notifyDataSetChanged();
                showEmpty();
            }
            // The empty state is decided from the whole list, not just this page.
            if (templates.size() == 0) {
                recommendList.setLoadingMoreEnabled(false);
                showEmpty();
            } else {
                hideEmpty();
                hideNetError();
            }
        } else {
            showNetError();
        }
    }

    @Override
    public void showData(TemplateData data) {
        Logger.debug("RecycleFragment", "-----refreshNormalView");
        recommendList.setLoadMoreComplete();
        if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {
            List<TemplateData.ResultBean.TemplateDTOsBean> templateDTOsBeans = data.getResult().getTemplateDTOs();
            boolean isLastPage = data.getResult().getHasNextPage() == 0;
            // A null list in an accepted response still empties templates, so the previous items
            // do not stay on screen.
            if (templateDTOsBeans == null) {
                templates.clear();
                adapter.notifyDataSetChanged();
            }
            if (templateDTOsBeans != null) {
                // The refresh URL asked for page 1, so the next loadData must request page 2.
                pageIndex = 2;
                templates.clear();
                templates.addAll(templateDTOsBeans);
                adapter.notifyDataSetChanged();
                if (isLastPage) {
                    recommendList.setLoadingMoreEnabled(false);
                } else {
                    recommendList.setLoadingMoreEnabled(true);
                }

            } else {
                recommendList.setLoadingMoreEnabled(false);
                showEmpty();
            }
            // An earlier network error is hidden once an accepted refresh arrives, even if it
            // holds no templates.
            hideNetError();
            if (templates.size() == 0) {
                recommendList.setLoadingMoreEnabled(false);
                showEmpty();
            } else {
                hideEmpty();
                hideNetError();
            }
        } else {
            showNetError();
        }
    }

    @Override
    public void onLoadMoreFinished() {
        recommendList.setRefreshComplete();
        hideLoading();
        // Unlike onRefreshFinished, this also resets the pull state.
        recommendList.setisPull(false);
    }

    @Override
    public void onRefreshFinished() {
        recommendList.setRefreshComplete();
        hideLoading();

    }

    /**
     * Must build the URL for page one; refreshData sends it and showData then sets pageIndex to 2.
     */
    public abstract String buildRefreshUrl(String tagFlag);

    /**
     * Must build the URL for the page in pageIndex; loadData sends it, and each appended page
     * advances the index.
     */
    public abstract String buildLoadUrl(String tagFlag);
}
