/*
 * Lists the user's recharge records in a pull-to-refresh grid, fetched page by page from
 * AppConfig.itemOrdersPath with AppConfig.pendingShareId as userId and itemCategory=1. refreshData
 * requests page 1 and replaces the list, while loadNextPage requests pageIndex and appends to it.
 * Both share three pieces of state: records (the list given to the adapter), pageIndex, and the
 * loading flag. loading is set in onBefore and cleared in onAfter, so either method returns
 * without requesting while a request is in progress. Each response's hasNextPage value decides
 * whether pull-up stays enabled, and the callbacks toggle the loading, error and empty overlays.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.bean.RechargeRecordBean;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshGridView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.HttpManager;
import unnamed.JsonUtils;
import unnamed.RechargeRecordAdapter;
import unnamed.StatusBarUtil;

public class RechargeRecordActivity extends VBGBaseActivity {
    private final static String logTag = RechargeRecordActivity.class.getSimpleName();
    private TitleHeaderView titleHeader;
    private PullToRefreshGridView refreshView;
    // 加载中的布局
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private LinearLayout errorLayout;
    private TextView retryText;
    private LinearLayout emptyLayout;
    private GridView gridView;
    private RechargeRecordAdapter adapter;
    /**
     * Next page for loadNextPage to request. refreshData sets it to 2 after page 1 arrives, and
     * each non-null page that loadNextPage appends increments it.
     */
    private int pageIndex = 1;
    /**
     * Fixed at 20 items per request for both refresh and next-page loads.
     */
    private int pageSize = 20;
    /**
     * Passed to the adapter in initViews and only ever changed in place with clear/addAll, each
     * time followed by notifyDataSetChanged.
     */
    private List<RechargeRecordBean.ResultBean.ItemOrdersBean> records = new ArrayList<>();
    /**
     * True from onBefore to onAfter of the current request; both loaders return at once while it
     * is set.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
            StatusBarUtil.getStatusBarType(this);
        }
        AppUtils.requestStoragePermission(this);
        AppUtils.requestPermission(this,0);
        initViews();
        // initViews has already started refreshData; with no network the error overlay is shown at
        // once instead of waiting for the request to fail.
        if (!AppUtils.isNetworkConnected(this)){
            showError();
        }
    }

    private void initViews() {
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setMenuText("");
        titleHeader.setTitle("充值记录");
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        refreshView = (PullToRefreshGridView) findViewById(R.id.record_listview);
        gridView = refreshView.getRefreshableView();
        adapter = new RechargeRecordAdapter(this, records);
        gridView.setAdapter(adapter);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_work_layout);
        loadingImage = (ImageView) findViewById(R.id.propt_img);
        errorLayout = (LinearLayout) findViewById(R.id.net_error_layout);
        retryText = (TextView) findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // The first load starts before the retry and pull listeners are attached; its callbacks
        // only touch views assigned above.
        refreshData();
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error overlay is hidden and the loading overlay shown before refetching page
                // 1. If a request is still in progress, refreshData returns at once and that
                // request's onAfter hides the loading overlay.
                hideError();
                showLoading();
                refreshData();
            }
        });
        // OnRefreshListener2 separates the two gestures: pull-down reloads page 1, pull-up appends
        // the next page.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadNextPage();
            }
        });
    }

    /**
     * 加载更多的数据
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        // Carries the current pageIndex; just after a refresh it is 2, so the query holds
        // pageIndex=2&pageSize=20.
        String url = AppConfig.itemOrdersPath + "pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&userId=" + AppConfig.pendingShareId + "&itemCategory=1";
        Log.d(logTag, "load:Constant.USER_ID= " + AppConfig.pendingShareId + "url=" + url);
        HttpManager.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(logTag, "onError: ");
                records.clear();
                adapter.notifyDataSetChanged();
                refreshView.onRefreshComplete();
                refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                showError();
                hideEmpty();
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(logTag, "onResponse: " + response);
                RechargeRecordBean bean = (RechargeRecordBean) JsonUtils.jsonToObject(response, RechargeRecordBean.class);
                if (bean != null) {
                    if ("0000".equals(bean.getCode())) {//获取列表成功
                        if (bean.getResult() != null) {
                            List<RechargeRecordBean.ResultBean.ItemOrdersBean> list = bean.getResult().getItemOrders();
                            // hasNextPage is true when the server field equals 0. When it is
                            // false, the mode becomes BOTH and pull-up stays enabled; when it is
                            // true, only pull-down remains. For example, getHasNextPage()
                            // returning 1 keeps loading more possible.
                            boolean hasNextPage = bean.getResult().getHasNextPage() == 0;
                            if (list != null) {
                                // pageIndex advances only when a list arrives; after an unparsable
                                // or non-0000 response, the next pull-up asks for the same page
                                // again.
                                pageIndex++;
                                records.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            refreshView.onRefreshComplete();
                            if (!hasNextPage) {
                                refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }
                }
                // Also checked when parsing failed or the code was not 0000. If nothing is shown
                // at that point, pulling is disabled and the empty overlay appears.
                if (records.size() == 0) {
                    refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                    showEmpty();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                loading = false;
                refreshView.onRefreshComplete();
                hideLoading();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                loading = true;
                showLoading();
            }
        });
    }

    /**
     * 刷新重新加载数据
     */
    private void refreshData() {
        if (loading) {
            return;
        }
        // Always asks for page 1, whatever pageIndex currently holds.
        String url = AppConfig.itemOrdersPath + "pageIndex=" + 1 + "&pageSize=" + pageSize + "&userId=" + AppConfig.pendingShareId + "&itemCategory=1";
        Log.d(logTag, "refresh:Constant.USER_ID= " + AppConfig.pendingShareId + "url=" + url);

        HttpManager.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(logTag, "onError: ");
                records.clear();
                adapter.notifyDataSetChanged();
                refreshView.onRefreshComplete();
                refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                showError();
                hideEmpty();
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(logTag, "onResponse: " + response);
                RechargeRecordBean bean = (RechargeRecordBean) JsonUtils.jsonToObject(response, RechargeRecordBean.class);
                if (bean != null) {
                    if ("0000".equals(bean.getCode())) {//获取列表成功
                        if (bean.getResult() != null) {
                            List<RechargeRecordBean.ResultBean.ItemOrdersBean> list = bean.getResult().getItemOrders();
                            boolean hasNextPage = bean.getResult().getHasNextPage() == 0;
                            if (list != null) {
                                // Page 1 is now loaded, so the next loadNextPage asks for page 2.
                                // Clearing records first makes the new page replace the old list
                                // rather than append to it.
                                pageIndex = 2;
                                records.clear();
                                records.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            refreshView.onRefreshComplete();
                            if (!hasNextPage) {
                                refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }
                }
                // As in loadNextPage, an empty list after any response disables pulling, so only a
                // retry or reopening the screen can load again.
                if (records.size() == 0) {
                    refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                    showEmpty();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                loading = false;
                refreshView.onRefreshComplete();
                hideLoading();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                loading = true;
                showLoading();
            }
        });
    }

    // 显示页面进度条
    private void showLoading() {
        // Loads the GIF into loadingImage on every call, using the application context so Glide's
        // request is not tied to this activity's lifecycle.
        loadingLayout.setVisibility(View.VISIBLE);
        Glide.with(AppUtils.getApplication())
                .load(R.drawable.home_loading)
                .asGif()
                .into(loadingImage);
    }

    // 隐藏页面进度条
    private void hideLoading() {
        // INVISIBLE rather than GONE keeps the overlay's layout space, unlike the error and empty
        // overlays.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    // 显示页面加载失败提示图
    private void showError() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    // 隐藏页面加载失败提示图
    private void hideError() {
        errorLayout.setVisibility(View.GONE);
    }

    // 显示空列表提示图
    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    // 隐藏空列表提示图
    private void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
    }
}
