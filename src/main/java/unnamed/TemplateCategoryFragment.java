/*
 * Shows a paged list of templates for one category, as a three-column staggered recycler list when
 * scene is 1 and as a pull-to-refresh header grid otherwise, with both views backed by the one
 * templates list. The category id and scene come from the fragment arguments. Each request builds
 * a URL from categoryId, pageIndex and pageSize, and the response handlers either append a page or
 * replace the list, move pageIndex, and switch the loading, empty and network-error layouts.
 * Tapping an item works out its orientation from the metadata resolution and opens
 * TemplateDetailActivity. Login and logout broadcasts, registered in bindViews and unregistered in
 * onDestroy, reload the first page.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshHeadGridView;
import com.iflytek.mea.vbgvideo.pulltorefreshrecycle.PullToRefreshRecyclerView;
import com.iflytek.mea.vbgvideo.view.HeaderGridView;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 其他风格的fragment
 */

public class TemplateCategoryFragment extends Fragment implements PullRefreshListener {
    private static final String TAG = TemplateCategoryFragment.class.getSimpleName();
    private PullToRefreshRecyclerView recyclerView;
    private PullToRefreshHeadGridView gridView; //换成支持headview的gridView
    private HeaderGridView headerGridView;
    private TemplateRecyclerAdapter recyclerAdapter;
    private LinearLayout loadingLayout;
    private ImageView proptImage;
    private LinearLayout netErrorLayout; //网络错误布局
    private TextView netErrTryText;
    private LinearLayout emptyLayout;
    /**
     * Both adapters are built with this same instance, and the handlers clear it or append to it
     * in place and then notify the adapters, so the field itself is never reassigned.
     */
    private List<TemplateData.ResultBean.TemplateDTOsBean> templates = new ArrayList<>();


    private User user; //当前登陆的用户
    private LoginReceiver loginReceiver;
    private LogoutReceiver logoutReceiver;

    //以下网络请求条件参数
    private String categoryId;
    private int pageSize = 20;
    /**
     * The 1-based page that the next append request will ask for. It goes up by one after each
     * page that returns a list and is set to 2 after a first-page load.
     */
    private int pageIndex = 1;
    private String requestUrl; //请求的Url

    private TemplateGridAdapter gridAdapter; //换成gridview的adapter

    /**
     * Read from the arguments: 1 selects the recycler list, any other value selects the grid. The
     * receivers also use it to pick a reload path, and it is passed on to the detail screen.
     */
    private int scene; //请求时的scene
    /**
     * This and isVipTemplate are overwritten by the item-click handlers just before the detail
     * intent is built, so they only ever hold the values for the last tapped item.
     */
    private int resolutionIndex; //1表示横屏或等宽高，2表示竖屏
    private int isVipTemplate; //是否是vip模板  0表示普通模板，1表示vip模板

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        // Without arguments, categoryId stays null and scene stays 0. The grid is then shown, and
        // string concatenation puts "categoryId=null" into the request URL.
        if (arguments!=null){
            categoryId = arguments.getString("id");
            scene = arguments.getInt("scene");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_other_kind, container, false);
        //获取当前登陆的用户
        user = DraftBoxDao.getInstance(getContext()).queryLoginUser();
        // Must run before the visibility switch and the setup calls, because they use the view
        // fields that bindViews assigns.
        bindViews(view);
        // Only the visibility depends on scene. The branch decides which of the two views the user
        // sees.
        if (scene==1){
            gridView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupRecyclerView(view);
        }else {
            gridView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            setupGridView(view);
        }
        // The Glide caches are cleared each time the view is created. Disk clearing moves to a
        // worker thread when called on the main thread.
        clearDiskCache(getActivity());
        clearMemoryCache(getActivity());
        // Both views get their adapters whatever the scene, because the grid response handlers
        // notify recyclerAdapter as well as gridAdapter.
        setupGridView(view);
        setupRecyclerView(view);//放在的bindViews后面
        return view;
    }

    public void clearDiskCache(final Context context) {
        try {
            //清理磁盘缓存需要在子线程中执行
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(getActivity()).clearDiskCache();
                        Log.d(TAG, "clearImageDiskCache:清理磁盘缓存 ");

                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearMemoryCache(Context context) {
        // The runtime's byte counts are turned into MiB only for logging: a maxMemory of 268435456
        // bytes logs as 256.0.
        float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024)); //最大可用内存
        float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024)); //已分配总内存
        float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024)); //还剩余上面内存
        Log.d(TAG, "maxMemory: " + maxMemory);
        Log.d(TAG, "totalMemory: " + totalMemory);
        Log.d(TAG, "freeMemory: " + freeMemory);
        try {
            //清理缓存，清理内存缓存可以在UI主线程中进行
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
                Log.d(TAG, "clearImageMemoryCache:清理图片内存 ");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
        // The first load always takes the grid path with pageIndex 1, whatever the scene. This
        // works for scene 1 too because handleNextGridPage also notifies recyclerAdapter.
        showLoading();
        // Pulling stays off until a successful response sets the mode from hasNextPage.
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadNextGridPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    /**
     * 设置recyclerView相关信息
     *
     * @param view
     */
    private void setupRecyclerView(View view) {
        // Three columns laid out vertically.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerAdapter = new TemplateRecyclerAdapter(getContext(), templates);
        recyclerView.setAdapter(recyclerAdapter);
        // Pull-down calls onRefresh and load-more calls onLoadMore through the listener registered
        // below.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setFooterEnabled(false);
        recyclerView.setPullToRefreshListener(this); //注意增加头布局的位置
        recyclerAdapter.setOnItemClickListener(new TemplateRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The reported position is one more than the list index, so position 1 reads
                // templates.get(0).
                final TemplateData.ResultBean.TemplateDTOsBean item = templates.get(position-1);
                int is_vip_template = item.getIs_vip_template();
                // Any value other than 1 counts as an ordinary template.
                if (is_vip_template==1){
                    isVipTemplate = 1;
                }else {
                    isVipTemplate = 0;
                }

                // resolutionIndex falls back to 1 when the metadata string, its parsed object or
                // its resolution is missing.
                String metadata = item.getMetadata();
                if (metadata!=null){
                    MetaData metaData = JsonUtils.jsonToObject(metadata, MetaData.class);
                    if (metaData!=null){
                        //解析数据
                        String resolution = metaData.getResolution();
                        if (resolution!=null){
                            // The resolution must read "width*height" with integers on both sides,
                            // or substring or parseInt throws. Example: "720*1280" gives 720 <
                            // 1280 and so 2; "1920*1080" and "720*720" give 1.
                            String videoWidthStr = resolution.substring(0, resolution.indexOf("*"));
                            String videoHeightStr = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                            int videoWidth = Integer.parseInt(videoWidthStr);
                            int videoHeight = Integer.parseInt(videoHeightStr);
                            if (videoWidth>videoHeight||videoWidth==videoHeight){
                                resolutionIndex = 1;
                            }else {
                                resolutionIndex = 2;
                            }
                        }else {
                            resolutionIndex = 1;
                        }
                    }else {
                        resolutionIndex = 1;
                    }
                }else {
                    resolutionIndex = 1;
                }

                // The scene, reoslutionIndex and is_vip_template extras carry the values worked
                // out above. The rest are copied straight from the item.
                Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("cover", item.getCover());
                intent.putExtra("preview", item.getPreview());
                intent.putExtra("title", item.getTitle());
                intent.putExtra("desc", item.getDescription());
                intent.putExtra("tags", item.getTags());
                intent.putExtra("getrender_times", item.getRender_times());
                intent.putExtra("scene", scene);
                intent.putExtra("reoslutionIndex", resolutionIndex);
                intent.putExtra("is_vip_template", isVipTemplate);
                Log.d(TAG, "onItemClick:item.getId()= " + item.getId());
                getContext().startActivity(intent);
            }
        });

    }


    /**
     * Pull-down in recycler mode always reloads page 1.
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh:刷新模板大片的其他栏目 ");
        reloadFirstPage();
    }

    /**
     * Load-more in recycler mode appends the page at pageIndex.
     */
    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore: ");
        loadNextPage();

    }


    private void loadNextPage() {
        // With categoryId "12" and pageIndex 3, the path ends in
        // "categoryId=12&pageIndex=3&pageSize=20".
        requestUrl = AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        HttpManager.getInstance(getActivity()).get(requestUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // An error clears the whole list, including pages loaded earlier, and shows the
                // error layout instead of the empty one.
                templates.clear();
                recyclerAdapter.notifyDataSetChanged();
                hideEmpty();
                showNetError(); //显示网络错误的界面
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Stops any running pull-down indicator before the request is sent.
                recyclerView.setRefreshComplete();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Log.e(TAG, "onFinish: ");
                // Runs once the request completes, whether it failed or succeeded, and removes the
                // loading overlay.
                recyclerView.setRefreshComplete();
                hideLoading();
            }

            @Override
            public void onResponse(Call call, String response) {
                TemplateData data = JsonUtils.jsonToObject(response, TemplateData.class);
                //判断结果中的状态码是否为SUCCESS,因为这样同时判断了该成功时的code码
                if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {
                    List<TemplateData.ResultBean.TemplateDTOsBean> templateDTOs = data.getResult().getTemplateDTOs();
                    boolean isLastPage = true;
                    // A hasNextPage of 0 marks the last page; any other value means more pages
                    // exist.
                    if (data.getResult().getHasNextPage() == 0) {
                        //最后一页没有新数据
                        isLastPage = true;
                    } else {
                        //还有新数据
                        isLastPage = false;
                    }
                    //加载后有数据获取到的情况
                    if (templateDTOs != null) {
                        // pageIndex only moves when a list arrives, so after a null list the next
                        // load-more asks for the same page again.
                        pageIndex++;
                        templates.addAll(templateDTOs);
                        recyclerAdapter.notifyDataSetChanged();
                        if (isLastPage) {
                            // Turning off load-more on the last page stops further onLoadMore
                            // calls until a reload turns it back on.
                            recyclerView.setLoadingMoreEnabled(false);
                            recyclerView.setLoadMoreComplete();
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                    } else {
                        // A null list shows the empty layout for the moment, but the size check
                        // below makes the final call.
                        recyclerView.setRefreshComplete();
                        showEmpty();
                        recyclerAdapter.notifyDataSetChanged();
                    }

                    hideNetError();
                    // Decides the empty layout from the whole list, so a null page that comes
                    // after earlier pages still ends with the empty layout hidden.
                    if (templates.size() == 0) {
                        recyclerView.setRefreshComplete();
                        showEmpty();
                        recyclerAdapter.notifyDataSetChanged();
                    } else {
                        hideEmpty();
                    }
                }
            }
        });
    }

    /**
     * 加载第一页数据，加载新数据
     */
    public void reloadFirstPage() {
        // Always asks for page 1, whatever pageIndex holds.
        requestUrl = AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=" + 1 + "&pageSize=" + pageSize;
        HttpManager.getInstance(getActivity()).get(requestUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Also stops the pull-down indicator here, because onBefore does not do that on
                // this path.
                templates.clear();
                recyclerAdapter.notifyDataSetChanged();
                recyclerView.setRefreshComplete();
                hideEmpty();
                showNetError(); //显示网络错误的界面
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Log.e(TAG, "==onFinish: ");
                recyclerView.setRefreshComplete();
                hideLoading();
            }


            @Override
            public void onResponse(Call call, String response) {
                TemplateData data = JsonUtils.jsonToObject(response, TemplateData.class);
                //判断结果中的状态码是否为SUCCESS,因为这样同时判断了该成功时的code码
                if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {
                    List<TemplateData.ResultBean.TemplateDTOsBean> templateDTOs = data.getResult().getTemplateDTOs();
                    boolean isLastPage = true;
                    if (data.getResult().getHasNextPage() == 0) {
                        //最后一页没有新数据
                        isLastPage = true;
                    } else {
                        //还有新数据
                        isLastPage = false;
                    }

                    //加载后有数据获取到的情况
                    if (templateDTOs == null) {
                        // A null list on a first-page load clears the old contents, so a refresh
                        // never leaves stale items behind.
                        templates.clear();
                        showEmpty();
                        recyclerAdapter.notifyDataSetChanged();
                    }
                    if (templateDTOs != null) {
                        // Page 1 has just been loaded, so the next load-more asks for page 2.
                        // Example: after a refresh, onLoadMore requests pageIndex=2 and then sets
                        // it to 3.
                        pageIndex = 2;
                        // The list is cleared before the page is added, so a refresh replaces the
                        // contents instead of adding to them.
                        templates.clear();
                        templates.addAll(templateDTOs);
                        recyclerAdapter.notifyDataSetChanged();
                        if (isLastPage) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                    } else {
                        recyclerView.setLoadingMoreEnabled(false);
                        showEmpty();
                        recyclerAdapter.notifyDataSetChanged();
                    }
                    hideNetError();
                    // An empty result turns off load-more as well as showing the empty layout.
                    if (templates.size() == 0) {
                        recyclerView.setLoadingMoreEnabled(false);
                        templates.clear();
                        showEmpty();
                        recyclerAdapter.notifyDataSetChanged();
                    } else {
                        hideEmpty();
                    }
                }
            }
        });
    }


    private void setupGridView(View view) {
        // The grid adapter shares the templates list with the recycler adapter. It is attached to
        // the inner grid, not to the pull-to-refresh wrapper.
        gridAdapter = new TemplateGridAdapter(getActivity(), templates);
        headerGridView.setAdapter(gridAdapter);
        // Pull-down reloads page 1 and pull-up loads the page at pageIndex. Which of the two
        // gestures is active depends on the mode the response handlers set.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                Log.d(TAG, "onPullDownToRefresh: ");
                reloadGrid();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh:");
                loadNextGridPage();
            }
        });
        headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the recycler handler, the position is used as the list index without any
                // offset.
                final TemplateData.ResultBean.TemplateDTOsBean item = templates.get(position);
                int is_vip_template_index = item.getIs_vip_template();
                Log.d(TAG, "ZZZonItemClick: "+is_vip_template_index);
                if (is_vip_template_index==1){
                    isVipTemplate = 1;
                }else {
                    isVipTemplate = 0;
                }

                String metadata = item.getMetadata();
                if (metadata!=null){
                    Log.d(TAG, "metadata onResponse: metadata="+metadata);
                    MetaData metaData = JsonUtils.jsonToObject(metadata, MetaData.class);
                    if (metaData!=null){
                        //解析数据
                        String resolution = metaData.getResolution();
                        if (resolution!=null){
                            Log.d(TAG, "metadata onResponse:reoslution= "+resolution);
                            // Same "width*height" parsing and the same rule as the recycler click
                            // handler: portrait gives 2, landscape or square gives 1.
                            String videoWidthStr = resolution.substring(0, resolution.indexOf("*"));
                            String videoHeightStr = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                            int videoWidth = Integer.parseInt(videoWidthStr);
                            int videoHeight = Integer.parseInt(videoHeightStr);
                            Log.d(TAG, "metadata onResponse: "+videoWidth+","+videoHeight);
                            if (videoWidth>videoHeight||videoWidth==videoHeight){
                                resolutionIndex = 1;
                            }else {
                                resolutionIndex = 2;
                            }
                        }else {
                            resolutionIndex = 1;
                        }
                    }else {
                        Log.d(TAG, "metadata onResponse: data=null");
                        resolutionIndex = 1;
                    }
                }else {
                    Log.d(TAG, "metadata onResponse: metadata=null");
                    resolutionIndex = 1;
                }

                Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("cover", item.getCover());
                intent.putExtra("preview", item.getPreview());
                intent.putExtra("title", item.getTitle());
                intent.putExtra("desc", item.getDescription());
                intent.putExtra("tags", item.getTags());
                intent.putExtra("getrender_times", item.getRender_times());
                intent.putExtra("scene", scene);
                intent.putExtra("reoslutionIndex", resolutionIndex);
                intent.putExtra("is_vip_template", isVipTemplate);
                getContext().startActivity(intent);
            }
        });
    }

    private void bindViews(View view) {
        // headerGridView is the view wrapped by the pull-to-refresh widget. The adapter and item
        // clicks go on it, while the refresh listener and the pull modes go on gridView.
        gridView = (PullToRefreshHeadGridView) view.findViewById(R.id.other_gridView);
        headerGridView = gridView.getRefreshableView();
        recyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.recyclerview);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_work_layout);
        proptImage = (ImageView) view.findViewById(R.id.propt_img);
        netErrorLayout = (LinearLayout) view.findViewById(R.id.net_error_layout);
        netErrTryText = (TextView) view.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        // The retry tap always reloads through the grid path. Scene 1 still refreshes because
        // handleFirstGridPage notifies recyclerAdapter too.
        netErrTryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNetError();
                showLoading();
                reloadGrid(); //重新加载,刷新页面
            }
        });
        //注册登陆广播接收器，动态注册
        if (loginReceiver != null) {
            getContext().unregisterReceiver(loginReceiver);
        }
        loginReceiver = new LoginReceiver();
        IntentFilter loginFilter = new IntentFilter();
        // The receiver only fires for broadcasts sent with exactly this action string.
        loginFilter.addAction("com.iflytek.mea.video.ACTION_LOGIN_MESSAGE");
        getContext().registerReceiver(loginReceiver, loginFilter);
        //注册退出
        if (logoutReceiver != null) {
            getContext().unregisterReceiver(logoutReceiver);
        }
        logoutReceiver = new LogoutReceiver();
        IntentFilter whichNetFilter = new IntentFilter();
        whichNetFilter.addAction("com.iflytek.mea.video.ACTION_OUT_MESSAGE");
        getContext().registerReceiver(logoutReceiver, whichNetFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindViews, so the receivers are released when the
        // fragment is destroyed.
        if (loginReceiver != null) {
            getContext().unregisterReceiver(loginReceiver);
        }
        if (logoutReceiver != null) {
            getContext().unregisterReceiver(logoutReceiver);
        }
    }

    private void loadNextGridPage() {
        requestUrl = AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        HttpManager.getInstance(getActivity()).get(requestUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                templates.clear();
                gridAdapter.notifyDataSetChanged();
                gridView.onRefreshComplete();
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                hideEmpty();
                showNetError(); //显示网络错误的界面
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Log.e(TAG, "onFinish: ");
                gridView.onRefreshComplete();
                hideLoading();
            }

            @Override
            public void onResponse(Call call, String response) {
                handleNextGridPage(response);
            }
        });
    }

    /**
     * Appends one page. It handles both the first load and grid pull-up.
     */
    private void handleNextGridPage(String response) {
        TemplateData data = JsonUtils.jsonToObject(response, TemplateData.class);
        //判断结果中的状态码是否为SUCCESS,因为这样同时判断了该成功时的code码
        if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {
            List<TemplateData.ResultBean.TemplateDTOsBean> templateDTOs = data.getResult().getTemplateDTOs();
            boolean isLastPage = true;
            if (data.getResult().getHasNextPage() == 0) {
                //最后一页没有新数据
                isLastPage = true;
            } else {
                //还有新数据
                isLastPage = false;
            }
            //加载后有数据获取到的情况
            if (templateDTOs != null) {
                // Example: the first load requests pageIndex 1, and a successful page moves it to
                // 2; the next pull-up requests 2 and moves it to 3.
                pageIndex++;
                templates.addAll(templateDTOs);
                gridAdapter.notifyDataSetChanged();
                // Both adapters are notified because the shared list feeds both views. This is how
                // the first load reaches the scene-1 recycler list.
                recyclerAdapter.notifyDataSetChanged();
                if (isLastPage) {
                    // PULL_FROM_START allows only pull-down refresh on the last page. BOTH also
                    // allows pull-up for the next page.
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    gridView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            hideNetError();
            // An empty list turns off every pull gesture and shows the empty layout.
            if (templates.size() == 0) {
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                showEmpty();
            } else {
                hideEmpty();
            }
        }
    }

    /**
     * 加载第一页数据，加载新数据
     */
    public void reloadGrid() {
        // Always requests page 1, whatever pageIndex holds.
        requestUrl = AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=" + 1 + "&pageSize=" + pageSize;
        HttpManager.getInstance(getActivity()).get(requestUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                templates.clear();
                gridAdapter.notifyDataSetChanged();
                gridView.onRefreshComplete();
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                hideEmpty();
                showNetError(); //显示网络错误的界面
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Log.e(TAG, "onFinish: ");
                gridView.onRefreshComplete();
                hideLoading();
            }


            @Override
            public void onResponse(Call call, String response) {
                handleFirstGridPage(response);

            }
        });
    }

    /**
     * Replaces the list with page 1 and otherwise follows the same rules as handleNextGridPage.
     */
    private void handleFirstGridPage(String response) {
        TemplateData data = JsonUtils.jsonToObject(response, TemplateData.class);
        //判断结果中的状态码是否为SUCCESS,因为这样同时判断了该成功时的code码
        if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {
            List<TemplateData.ResultBean.TemplateDTOsBean> templateDTOs = data.getResult().getTemplateDTOs();
            boolean isLastPage = true;
            if (data.getResult().getHasNextPage() == 0) {
                //最后一页没有新数据
                isLastPage = true;
            } else {
                //还有新数据
                isLastPage = false;
            }

            //加载后有数据获取到的情况
            if (templateDTOs != null) {
                // Set to 2 because page 1 has just replaced the list.
                pageIndex = 2;
                templates.clear();
                templates.addAll(templateDTOs);
                gridAdapter.notifyDataSetChanged();
                recyclerAdapter.notifyDataSetChanged();
                if (isLastPage) {
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    gridView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
            hideNetError();
            if (templates.size() == 0) {
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                showEmpty();
            } else {
                hideEmpty();
            }
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Loads the animated home_loading drawable as a GIF into proptImage through the
        // application-level Glide request manager.
        Glide.with(AppUtils.getApplication()).load(Integer.valueOf(R.drawable.home_loading)).asGif().into(proptImage);
    }

    private void hideLoading() {
        // Uses INVISIBLE, so the overlay keeps its space in the layout, while the other hide
        // helpers use GONE.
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

    /**
     * On a login broadcast it reloads the first page through the path that matches scene:
     * onRefresh for the recycler list, reloadGrid otherwise.
     */
    class LoginReceiver extends BroadcastReceiver {
        private LoginReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.iflytek.mea.video.ACTION_LOGIN_MESSAGE".equals(intent.getAction())) {
                Log.d(TAG, "onReceive: login 其他");
                if (scene==1){
                    onRefresh();
                }else {
                    reloadGrid();
                }
            }
        }
    }

    /**
     * Same as the login receiver, but for the logout action.
     */
    class LogoutReceiver extends BroadcastReceiver {
        private LogoutReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.iflytek.mea.video.ACTION_OUT_MESSAGE".equals(intent.getAction())) {
                Log.d(TAG, "onReceive: quit 其他");
                if (scene==1){
                    onRefresh();
                }else {
                    reloadGrid();
                }
            }
        }
    }

}
