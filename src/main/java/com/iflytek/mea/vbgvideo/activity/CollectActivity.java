/*
 * Lists the user's favorited video templates in a three-column staggered grid, with
 * pull-to-refresh and load-more, and lets the user delete them. Each time the screen starts,
 * refreshFavorites fetches page 1 and replaces videoList, which is the list the adapter draws;
 * loadFavorites appends the page named by pageIndex and then advances it. The title header's menu
 * calls onRefresh, which switches edit mode on or off. In edit mode a tap adds or removes a list
 * index in selectedPositions; outside it, a tap opens TemplateDetailActivity with an orientation
 * worked out from the template's metadata. Deleting goes through the confirm dialog, then
 * deleteSelected, then deleteVideos, which turns the indices into template ids, posts them, and
 * removes the matching beans on success.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.bean.DeleteFavoriteBean;
import com.iflytek.mea.vbgvideo.bean.FavoriteGetBean;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.pulltorefreshrecycle.PullToRefreshRecyclerView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.CollectAdapter;
import unnamed.CustomDialog;
import unnamed.HttpManager;
import unnamed.JsonUtils;
import unnamed.PullRefreshListener;
import unnamed.RefreshListener;
import unnamed.StatusBarUtil;
import unnamed.ContentHolder;
import unnamed.NameHolder;
import unnamed.TitleHolder;
import org.greenrobot.eventbus.EventBus;
import android.support.v7.widget.SimpleItemAnimator;
import com.bumptech.glide.Glide;

public class CollectActivity extends VBGBaseActivity implements RefreshListener {
    private TitleHeaderView titleHeader;
    private PullToRefreshRecyclerView recyclerView;
    private CollectAdapter adapter;
    /**
     * Page-1 list from the latest successful refresh; its items are copied into videoList, which
     * holds the entries shown.
     */
    private List<FavoriteGetBean.ResultBean.VideoTemplateListBean> refreshedList;
    /**
     * Scratch reference reused by the loops that set or clear the selection flags on every bean.
     */
    FavoriteGetBean.ResultBean.VideoTemplateListBean currentBean;
    /**
     * The adapter holds this same list, so every change here must be followed by a notify call.
     * Adapter positions are one higher than indices here, because position 0 is a header row.
     */
    private List<FavoriteGetBean.ResultBean.VideoTemplateListBean> videoList = new ArrayList<FavoriteGetBean.ResultBean.VideoTemplateListBean>();
    private LinearLayout deleteBar, deleteView, deleteAllLayout, loadingLayout, netErrorLayout, emptyLayout;
    private ImageView promptImage;
    private TextView deleteText, retryText;
    private CustomDialog deleteDialog;

    private String tag = CollectActivity.class.getSimpleName();
    /**
     * Next page for load-more to request. A refresh sets it to "2", and each non-null load-more
     * page adds one to it.
     */
    private String pageIndex = "1";
    private String pageSize = "20";
    /**
     * Static, so its value is shared by all instances. It only holds the page number while
     * pageIndex is being advanced.
     */
    static int currentPage = 0;

    /**
     * resolutionIndex is 2 for a portrait template and 1 for a landscape one. isVipTemplate is 1
     * or 0 and is copied from the tapped item.
     */
    private int resolutionIndex, isVipTemplate;
    /**
     * Fixed scene code passed to the detail screen with every template it opens.
     */
    private int scene = 50;

    /**
     * Maps a videoList index to itself, so selecting the same item twice adds only one entry.
     * deleteSelected reads the keys back from this map's toString output.
     */
    private Map<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();

    private boolean isActive = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(CollectActivity.this, R.color.white);
            StatusBarUtil.getStatusBarType(this);
        }

        isActive = true;
        initViews();
    }

    @Override
    protected void onStart() {
        // Runs on every return to the foreground, so coming back from the detail screen reloads
        // page 1 and drops any pages added by load-more.
        super.onStart();
        showLoading();
        refreshFavorites();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the adapter from the default EventBus, which is the bus the select-all and
        // edit-mode messages are posted on.
        EventBus.getDefault().unregister(adapter);
    }

    /**
     * Switched by onRefresh. isChecked follows it and decides whether a tap selects an item or
     * opens it.
     */
    private boolean isEditMode = false;
    private boolean isChecked = false;
    /**
     * Set only by the select-all button. The delete button opens the same confirm dialog whatever
     * its value.
     */
    private boolean allSelected = false;
    private void initViews() {
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setMenuText("编辑");
        titleHeader.setTitle("收藏");
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));

        deleteBar = (LinearLayout) findViewById(R.id.delete_linearlayout);
        deleteView = (LinearLayout) findViewById(R.id.delete_view);
        deleteText = (TextView) findViewById(R.id.textView2);
        deleteAllLayout = (LinearLayout) findViewById(R.id.delete_all);
        // loading
        loadingLayout = (LinearLayout) findViewById(R.id.loading_work_layout);
        promptImage = (ImageView) findViewById(R.id.propt_img);
        // neterror
        netErrorLayout = (LinearLayout) findViewById(R.id.net_error_layout);
        retryText = (TextView) findViewById(R.id.net_err_try_tv);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNetError();
                showLoading();
                refreshFavorites();
            }
        });

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // recycleview
        recyclerView = (PullToRefreshRecyclerView) findViewById(R.id.pulltorecycleview_collect);
        // Three columns in vertical order. The grid holds a header row as well as the templates,
        // as the onItemClick offset shows.
        StaggeredGridLayoutManager grid = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(grid);
        adapter = new CollectAdapter(CollectActivity.this, videoList);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);

        // Load-more stays on, but the footer view is off, so reaching the bottom still calls
        // onLoadMore.
        recyclerView.setFooterEnabled(false);
        //recycleView的上拉加载、下拉刷新
        recyclerView.setPullToRefreshListener(new PullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFavorites();
            }

            @Override
            public void onLoadMore() {
                loadFavorites();
            }
        });
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turns off the change cross-fade, so the full-range notifyItemRangeChanged calls on each
        // selection tap do not make every cell flicker.
        animator.setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new CollectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //由于第一项是开头，所以用position-1
                position = position - 1;
                FavoriteGetBean.ResultBean.VideoTemplateListBean dto = videoList.get(position);

                Log.d(tag, "onItemClick:isChecked= " + isChecked);
                // Edit mode: the tap toggles this bean's selection. For example, tapping items 0
                // and 3 makes the label "删除(2)", and tapping 3 again makes it "删除(1)".
                if (isChecked) {
                    boolean b = dto.isSelected();
                    Log.d(tag, "onItemClick: b=" + b);
                    if (b == true) {
                        selectedPositions.remove(position);
                        Log.d(tag, "onItemClick: " + selectedPositions.get(position));
                    } else {
                        selectedPositions.put(position, position);
                    }
                    if (selectedPositions == null || selectedPositions.size() == 0) {
                        deleteText.setText("删除");
                        deleteText.setTextColor(getResources().getColor(R.color.Grey));
                    } else {
                        deleteText.setText("删除(" + selectedPositions.size() + ")");
                        deleteText.setTextColor(getResources().getColor(R.color.black2));
                    }

                    dto.setSelected(!b);
                    // Refreshes every row plus the header, so the adapter redraws the checkmarks
                    // from the bean flags.
                    adapter.notifyItemRangeChanged(0, videoList.size() + 1);
                    Log.d(tag, "onItemClick: totalsize=" + videoList.size());
                } else {

                    FavoriteGetBean.ResultBean.VideoTemplateListBean currentVideoItemBean = videoList.get(position);

                    //视频模板是否是vip视频
                    int isVipTemplate = currentVideoItemBean.getIs_vip_template();
                    // Any value other than 1 counts as a non-VIP template.
                    if (isVipTemplate == 1) {
                        CollectActivity.this.isVipTemplate = 1;
                    } else {
                        CollectActivity.this.isVipTemplate = 0;
                    }

                    String metaData = currentVideoItemBean.getMetadata();

                    //获取到metadata
                    if (metaData != null) {
                        MetaData mMetaData = JsonUtils.jsonToObject(metaData, MetaData.class);
                        if (!(mMetaData == null)) {
                            //获取到分辩率
                            String resolution = mMetaData.getResolution();

                            if (resolution != null) {
                                // Splits the resolution at '*' into width and height. "720*1280"
                                // gives 720 < 1280, so it is portrait and index 2; "1280*720"
                                // gives index 1.
                                String intW = resolution.substring(0, resolution.indexOf("*"));
                                String intH = resolution.substring(resolution.indexOf("*") + 1, resolution.length());

                                int width = Integer.parseInt(intW);
                                int height = Integer.parseInt(intH);

                                if (width < height) {
                                    resolutionIndex = 2;
                                } else {
                                    resolutionIndex = 1;
                                }
                            } else {
                                //若分辨率为空，则将其赋为横屏
                                resolutionIndex = 1;
                            }
                        } else {
                            //若metaData无法转换为javabean，则将其赋为横屏
                            resolutionIndex = 1;
                        }
                    } else {
                        resolutionIndex = 1;
                    }

                    // 点击事件
                    Intent intent_template_all = new Intent(CollectActivity.this, TemplateDetailActivity.class);
                    intent_template_all.putExtra("id", currentVideoItemBean.getId());
                    intent_template_all.putExtra("cover", currentVideoItemBean.getCover());
                    intent_template_all.putExtra("preview", currentVideoItemBean.getPreview());
                    intent_template_all.putExtra("title", currentVideoItemBean.getTitle());
                    intent_template_all.putExtra("desc", currentVideoItemBean.getDescription());
                    intent_template_all.putExtra("tags", currentVideoItemBean.getTags());
                    intent_template_all.putExtra("getrender_times", currentVideoItemBean.getRender_times());
                    intent_template_all.putExtra("scene", scene);
                    intent_template_all.putExtra("reoslutionIndex", resolutionIndex);
                    intent_template_all.putExtra("is_vip_template", CollectActivity.this.isVipTemplate);
                    Log.d(tag, "onItemClick:item.getId()= " + currentVideoItemBean.getId());
                    startActivity(intent_template_all);

                }

            }

        });

        // The header's menu click comes back to onRefresh, which this activity implements.
        titleHeader.setViewClickListener(this);
        // 删除按钮的监听
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allSelected) {
                    showDeleteConfirm();
                } else {
                    showDeleteConfirm();
                }
            }
        });

        // 全选
        deleteAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all does nothing while the list is empty. Otherwise it adds every index
                // to selectedPositions, so the label count matches the list size, for example
                // "删除(5)" for five favorites.
                if ((videoList != null) && (videoList.size() > 0)) {
                    deleteText.setText("删除(" + videoList.size() + ")");
                    deleteText.setTextColor(getResources().getColor(R.color.black2));
                    allSelected = true;

                    for (int i = 0; i < videoList.size(); i++) {
                        // Map keys are unique, so indices that were already selected are not
                        // counted twice.
                        selectedPositions.put(i, i);
                    }
                    adapter.notifyItemRangeChanged(0, videoList.size() + 1);

                    for (int position = 0; position < videoList.size(); position++) {
                        currentBean = videoList.get(position);
                        Log.d(tag, "onClick:dto ");
                        // Both flags are set on each bean, so the adapter shows the check box and
                        // draws it as ticked.
                        currentBean.setIsshowselect(true);
                        currentBean.setSelected(true);
                    }
                    //发送全选消息
                    EventBus.getDefault().post(new ContentHolder("全选"));
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Each header menu tap flips between edit mode and browse mode; the menu text changes
        // between "取消" and "编辑" to match.
        isEditMode = !isEditMode;
        Log.d(tag, "onClick:isSelected= " + isEditMode);
        if (isEditMode) {
            isChecked = true;
            titleHeader.setMenuText("取消");
            deleteBar.setVisibility(View.VISIBLE);
            deleteText.setText("删除");
            // Entering edit mode always starts with nothing selected, so the label shows a plain
            // "删除" with no count.
            selectedPositions.clear();
            deleteText.setTextColor(getResources().getColor(R.color.cancelbg));

            //发送删除消息
            EventBus.getDefault().post(new TitleHolder("删除"));
        } else {
            isChecked = false;
            titleHeader.setMenuText("编辑");
            deleteBar.setVisibility(View.GONE);
            if ((videoList != null) && (videoList.size() > 0)) {
                // Leaving edit mode clears the check box and the selection on every bean, but
                // leaves selectedPositions as it is. The next entry into edit mode clears it.
                for (int position = 0; position < videoList.size(); position++) {
                    currentBean = videoList.get(position);
                    currentBean.setIsshowselect(false);
                    currentBean.setSelected(false);
                }
            }
            EventBus.getDefault().post(new NameHolder("取消"));
        }
        // Sets the adapter to the same mode after the beans are updated.
        adapter.setDeleteMode(isEditMode);
    }

    private void showDeleteConfirm() {
        // With nothing selected, the delete button does nothing.
        if (selectedPositions.size() != 0) {

            // The dialog is built once and reused. The button called "NoSave" is labelled 确定 and
            // confirms the delete; the "Save" button is labelled 取消 and only closes the dialog.
            if (deleteDialog == null) {
                deleteDialog = new CustomDialog(this);
                deleteDialog.setImage(R.drawable.deletedialog);
                deleteDialog.setTitle("客官，您确定要微小二帮您删除这些视频吗？");
                deleteDialog.setNoSaveText("确定");
                deleteDialog.setSaveText("取消");
                deleteDialog.setNoSaveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSelected();
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setSaveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
            }
            deleteDialog.show();
        }
    }

    /**
     * 删除选择的项
     */
    public void deleteSelected() {
        Log.d(tag, "delete: ");
        if (selectedPositions.size() == 0) {
            deleteBar.setVisibility(View.GONE);
        } else {
            // Works from HashMap.toString. For example "{0=0, 3=3}" loses its spaces, then its
            // braces, to give "0=0,3=3". Splitting on commas and keeping the part before '=' gives
            // "0,3".
            String arraysString = selectedPositions.toString().replace(" ", "");

            if (AppConfig.isDebug) {
                Log.d(tag, "delete array:" + selectedPositions.toString());
            }
            // The selection is cleared here, before the request is sent, so a failed delete also
            // loses the selection.
            selectedPositions.clear();
            arraysString = arraysString.substring(1, arraysString.length() - 1);
            String[] array = arraysString.split(",");

            if(array.length>0){
                int length = array.length;
                Log.d(tag, "array length:" + length);

                StringBuilder builder=new StringBuilder();
                int i =0;
                for (String item: array){
                    builder.append(item.split("=")[0]);
                    if(i<length-1){
                        builder.append(",");
                    }
                    i++;
                }

                // pos is -1 here. deleteVideos only writes pos to the log.
                deleteVideos(builder.toString(), -1);
                Log.d(tag, "videos:" + builder.toString());
            }

        }
    }

    /**
     * 删除服务器上的点击收藏的视频
     */
    public void deleteVideos(final String videos, final int pos) {

        // With no indices or an empty user id, no request is sent and only the delete bar is
        // hidden.
        if (TextUtils.isEmpty(videos) || TextUtils.isEmpty(AppConfig.pendingShareId)) {
            deleteBar.setVisibility(View.GONE);
        } else {
            Log.d(tag, "vidoes :" + videos);
            Log.d(tag, " pos:" + pos);
            String url = AppConfig.favoriteDeletePath;
            String arrayStr[] = videos.split(",");
            final int count = arrayStr.length;
            // The selected beans are kept for the response handler, so a later change to videoList
            // does not change which beans are removed. For "0,3", templateIds
            // holds the ids of items 0 and 3, joined by a comma.
            final int[] index = new int[count];
            final List<FavoriteGetBean.ResultBean.VideoTemplateListBean> targets = new ArrayList<FavoriteGetBean.ResultBean.VideoTemplateListBean>();
            //拼接成视频id
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (String str : arrayStr) {
                Log.d(tag, "item id:" + str);
                // Each index must still point into videoList as it is now. The indices come from
                // selection taps on the list as it was then.
                index[i] = Integer.parseInt(str);
                builder.append(videoList.get(index[i]).getId());
                targets.add(videoList.get(index[i]));
                if (i < count - 1) {
                    builder.append(",");
                }
                i++;
            }

            Log.d(tag, "templateIds id:" + builder.toString());

            // The server gets the user id and the comma-separated template ids, such as "12,57"
            // for the templates at indices 0 and 3.
            Map<String, String> params = new HashMap<>();
            params.put("userId", AppConfig.pendingShareId);
            params.put("templateIds", builder.toString());
            Log.d(tag, "onDelete:userId " + AppConfig.pendingShareId);
            Log.d(tag, "onDelete:builder.toString()= " + builder.toString());
            Log.d(tag, "onDelete: " + url);
            HttpManager.getInstance(this).post(url, params, new StringCallback() {

                @Override
                public void onAfter() {
                    super.onAfter();
                    Log.d(tag, "onAfter: ");
                    selectedPositions.clear();
                    for (FavoriteGetBean.ResultBean.VideoTemplateListBean item : videoList) {
                        item.setSelected(false);
                    }
                    deleteText.setText("删除");
                    deleteText.setTextColor(getResources().getColor(R.color.cancelbg));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // On failure the favorites stay in the list, and only a toast is shown.
                    selectedPositions.clear();
                    Log.d(tag, "onError: ");
                    Toast.makeText(CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call call, String content) {
                    Log.d(tag, "Delete vidoes onSuccess:" + content);
                    DeleteFavoriteBean bean = JsonUtils.jsonToObject(content, DeleteFavoriteBean.class);
                    // Only the code "0000" counts as success. Any other reply leaves the list
                    // unchanged and shows no message.
                    if (bean != null && "0000".equals(bean.getCode())) {
                        Toast.makeText(CollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        deleteText.setText("删除");
                        deleteText.setTextColor(getResources().getColor(R.color.cancelbg));

                        // Removes the beans saved before the request rather than the indices, so
                        // the right items go even if videoList was reordered meanwhile.
                        videoList.removeAll(targets);
                        adapter.notifyDataSetChanged();
                        // Deleting the last favorite hides both the grid and the delete bar and
                        // shows the empty view.
                        if (videoList.size() == 0) {
                            deleteBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            showEmpty();
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            hideEmpty();
                        }
                    }
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Log.d(tag, "onBefore: ");
                }
            });
        }

    }

    /**
     * Load-more: asks for the page named by pageIndex, using the same page size as refresh.
     */
    private void loadFavorites() {
        Log.d(tag, "initRecycleData: ");
        String url = AppConfig.favoriteGetPath;
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfig.pendingShareId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        Log.d(tag, "initRecycleData:url= " + url);
        Log.d(tag, "initRecycleData: pageIndex =" + pageIndex);

        HttpManager.getInstance(this).post(url, params, new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
                Log.e(tag, "onFinish: ");
                // Clears the refresh spinner and the loading overlay, and marks the list as no
                // longer pulling, so another load can start.
                recyclerView.setRefreshComplete();
                hideLoading();
                recyclerView.setisPull(false);

            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                recyclerView.setRefreshComplete();
            }

            @Override
            public void onResponse(Call call, String content) {
                Log.d(tag, "onResponse: content=" + content);
                FavoriteGetBean bean = JsonUtils.jsonToObject(content, FavoriteGetBean.class);
                if (bean != null && "0000".equals(bean.getCode())) {
                    List<FavoriteGetBean.ResultBean.VideoTemplateListBean> lists = bean.getResult().getVideoTemplateList();
                    boolean b;
                    // Only hasNextPage == 1 keeps load-more turned on after this page.
                    if (bean.getResult().getHasNextPage() == 1) {
                        b = true;
                    } else {
                        b = false;
                    }
                    Log.d(tag, "onResponse: b=" + b);
                    if (lists != null) {
                        Log.d(tag, "onResponse:videoTemplateList != null ");
                        Log.d(tag, "onResponse:lisi size is  " + lists.size());
                        // Advances the page counter only when a list arrived. After a refresh, for
                        // example, "2" becomes "3".
                        currentPage = Integer.parseInt(pageIndex);
                        currentPage++;
                        pageIndex = String.valueOf(currentPage);
                        Log.d(tag, "onResponse:pageIndex= " + pageIndex);

                        // Appends to the current list, so page 2 follows the page 1 items from the
                        // last refresh.
                        videoList.addAll(lists);
                        adapter.notifyDataSetChanged();


                        if (b) {
                            Log.d(tag, "onResponse: b==1有分页");
                            recyclerView.setLoadingMoreEnabled(true);
                        } else {
                            recyclerView.setLoadingMoreEnabled(false);
                        }

                    } else {
                        recyclerView.setRefreshComplete();
                        showEmpty();
                        // An empty result also blanks the header menu text, so "编辑" is no longer
                        // shown when there is nothing to edit.
                        titleHeader.setMenuText("");
                        adapter.notifyDataSetChanged();
                    }
                    hideNetError();
                    // Checks the total list size, so an empty later page does not show the empty
                    // view while earlier items are still listed.
                    if (videoList.size() == 0) {
                        recyclerView.setRefreshComplete();
                        showEmpty();
                        titleHeader.setMenuText("");
                        adapter.notifyDataSetChanged();
                    } else {
                        hideEmpty();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A load-more failure only logs. The net-error view is shown only when a refresh
                // fails.
                Log.d(tag, "onError: ");
            }
        });
    }

    /**
     * Always requests page 1 and replaces the whole list. It is used on start, on pull-down and by
     * the retry button.
     */
    public void refreshFavorites() {
        String fermentPath = AppConfig.favoriteGetPath;
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfig.pendingShareId);
        params.put("pageIndex", "1");
        params.put("pageSize", pageSize);
        Log.d(tag, "refreshRecycle: " + fermentPath);
        Log.d(tag, "refreshRecycle:pageIndex= " + pageIndex);

        HttpManager.getInstance(this).post(fermentPath, params, new StringCallback() {
            @Override
            public void onResponse(Call call, String content) {
                Log.d(tag, "onResponse: content=" + content);
                FavoriteGetBean bean = JsonUtils.jsonToObject(content, FavoriteGetBean.class);
                boolean b;
                if (bean != null && "0000".equals(bean.getCode())) {
                    refreshedList = bean.getResult().getVideoTemplateList();
                    if (bean.getResult().getHasNextPage() == 1) {
                        b = true;
                    } else {
                        b = false;
                    }

                    if (refreshedList != null) {
                        Log.d(tag, "onResponse:lisi size is  " + refreshedList.size());
                        // The next load-more will ask for page 2, whatever pageIndex was before.
                        pageIndex = "2";
                        videoList.clear();
                        videoList.addAll(refreshedList);


                        if (!b) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }

                    } else {
                        recyclerView.setRefreshComplete();
                        showEmpty();
                        adapter.notifyDataSetChanged();
                    }
                    hideNetError();
                    if (videoList.size() == 0) {
                        recyclerView.setRefreshComplete();
                        showEmpty();
                        adapter.notifyDataSetChanged();
                    } else {
                        hideEmpty();
                    }
                }
                // Runs on every reply, even one without the "0000" code, so the grid always
                // matches videoList.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(tag, "onError: ");
                // Shows the net-error view. Its retry text hides it again, shows the loader and
                // calls refreshFavorites.
                netErrorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                recyclerView.setRefreshComplete();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Log.e(tag, "onFinish: ");
                recyclerView.setRefreshComplete();
                hideLoading();

            }
        });
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The animated loader is loaded with the application context, so the request is tied to
        // the application rather than to this activity.
        Glide.with(AppUtils.getApplication()).load(Integer.valueOf(R.drawable.home_loading)).asGif().into(promptImage);
    }

    private void hideLoading() {
        // Uses INVISIBLE rather than GONE, so the layout keeps its space when hidden.
        loadingLayout.setVisibility(View.INVISIBLE);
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
}
