/*
 * Shows the user's messages as a list that can be pulled to refresh, loaded a page at a time over
 * HTTP, and swiped to delete a row. onStart checks the network. If it is down, the error panel is
 * shown. Otherwise the loading animation is shown, loadFirstPage runs, and a receiver is
 * registered that reloads the first page on a rendering-completed broadcast; onStop unregisters
 * it. loadFirstPage replaces the shared messages list and loadMore appends to it; both update
 * pageIndex and hasNextPage, and hasNextPage decides whether pulling up is enabled. Tapping a row
 * opens a detail screen, and a swipe menu posts a delete request and drops the row on success.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.bean.MsgDeleteBean;
import com.iflytek.mea.vbgvideo.bean.UserMessage;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshSwipeMemuListView;
import com.iflytek.mea.vbgvideo.swipemenulist.SwipeMenuListView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BitmapUtil;
import unnamed.HttpManager;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;
import unnamed.LoadingDialog2;
import unnamed.MenuCreator;
import unnamed.NewsListAdapter;
import unnamed.PickListener;
import unnamed.StatusBarUtil;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuItem;

public class MyNewsActivity extends VBGBaseActivity{
    private static final String TAG = MyNewsActivity.class.getSimpleName();
    private TitleHeaderView titleHeaderView;
    private NewsListAdapter messageAdapter;
    private LinearLayout netErrorLayout;

    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private TextView hasNewsHintView;
    private RenderingCompletedReceiver renderingReceiver;//用于接收渲染完成通知

    private LinearLayout emptyNewsLayout;
    private TextView netErrorTryView;
    private boolean pendingLoad = false;
    private boolean isActivityCreated = true;
    private PullToRefreshSwipeMemuListView refreshListView;
    private SwipeMenuListView swipeListView;
    private LoadingDialog2 progressDialog;
    /**
     * Orientation index passed to the detail screen: 1 when the tapped message's resolution is
     * taller than or as tall as it is wide, or when it has no resolution; 2 when it is wider than
     * it is tall.
     */
    private int reoslutionIndexUser;

    /**
     * Page that the next loadMore requests. A successful first-page load sets it to 2, and
     * loadMore increments it only when a page comes back with items.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Stays true until a response reports hasNextPage as "0". It picks the pull mode (both
     * directions, or only pull-down), and after a delete it decides between reloading and showing
     * the empty panel.
     */
    private boolean hasNextPage = true;
    /**
     * The adapter is built over this same list, so every change here must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private ArrayList<UserMessage.Result.UserMsgDTO> messages = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynews);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
            StatusBarUtil.getStatusBarType(this);
        }
        isActivityCreated = true;
        // initViews must run first, because initSwipeMenu configures swipeListView, which is only
        // assigned inside initViews.
        initViews();
        initSwipeMenu();
    }

    /**
     * Hides the list and plays the loading GIF. The GIF is loaded through the application context,
     * so Glide ties the load to the app's lifecycle rather than this activity's.
     */
    private void showLoading(){
        refreshListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        Glide.with(AppUtils.getApplication())
                .load(R.drawable.home_loading)
                .asGif()
                .into(loadingImage);
    }

    /**
     * Called from the onAfter of both loads to swap the loading animation back out for the list.
     */
    private void showList(){
        refreshListView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }


    private void showHasNewsHint(){
        hasNewsHintView.setVisibility(View.VISIBLE);
    }

    private void hideHasNewsHint(){
        hasNewsHintView.setVisibility(View.GONE);
    }

    private void initViews(){
        netErrorLayout = (LinearLayout) findViewById(R.id.net_error_layout);
        netErrorTryView = (TextView) findViewById(R.id.net_err_try_tv);
        emptyNewsLayout = (LinearLayout) findViewById(R.id.empty_news_layout);
        emptyNewsLayout.setVisibility(View.GONE);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_news_layout);
        loadingImage = (ImageView) findViewById(R.id.propt_img);
        hasNewsHintView = (TextView) findViewById(R.id.hasnewshint_tv);

        titleHeaderView = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeaderView.setMenuText("");
        titleHeaderView.setTitle("我的消息");
        titleHeaderView.setBackgroundColor(Color.parseColor("#ffffff"));

        refreshListView = (PullToRefreshSwipeMemuListView) findViewById(R.id.mynews_lv);
        swipeListView = refreshListView.getRefreshableView();
        // Pulling down reloads page 1 and replaces the list; pulling up appends the next page.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadMore();
            }
        });

        messageAdapter = new NewsListAdapter(this,1,messages);
        swipeListView.setAdapter(messageAdapter);
        // A tap on a row's message text is handed on as a tap on its row.
        messageAdapter.setPickListener(new PickListener() {
            @Override
            public void onPicked(String id, int position) {
                // Adds the header count so the synthetic tap lands at the same list position a
                // real tap would, and passes the data index as the id. For example, with one
                // header and row 2, the listener gets position 3 and id 2.
                swipeListView.performItemClick(null, position + swipeListView.getHeaderViewsCount(), position);
            }
        });
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG,"onItemClick pos"+position+",id:"+id);
                // For a tap from the PickListener, the id is the data index. The entry's
                // read_status is set to "0" before the detail screen opens, and the next
                // notifyDataSetChanged shows the change.
                messages.get((int) id).setRead_status("0");


                // Subtracts one for the single header row ahead of the data. For example, position
                // 3 maps to messages index 2, the same entry that the id selected above.
                UserMessage.Result.UserMsgDTO resultdata = messages.get(position-1);

                String reoslution = resultdata.getReoslution();
                Log.d(TAG,"===reoslution: "+reoslution);
                // The resolution string is parsed as height*width. For example, "1280*720" gives
                // height 1280 and width 720, so the index is 1; "720*1280" gives 2.
                if(reoslution!=null){
                    String h = reoslution.substring(0, reoslution.indexOf("*"));
                    String w = reoslution.substring(reoslution.indexOf("*") + 1, reoslution.length());
                    int height = Integer.parseInt(h);
                    int width = Integer.parseInt(w);
                    Log.d(TAG, "===metadata onResponse: " + height+","+width);

                    if (height > width || height == width) {
                        reoslutionIndexUser = 1;

                    } else if (height < width) {
                        reoslutionIndexUser = 2;

                    }
                }else {
                    reoslutionIndexUser = 1;
                }


                // The detail screen receives the message id, the object id, the owner's user id,
                // the title and the orientation index computed above.
                Intent intent = new Intent(MyNewsActivity.this, UserVideoDetailActivity.class);
                intent.putExtra("msgId",resultdata.getId());
                intent.putExtra("id",resultdata.getObject_id());
                intent.putExtra("userId", resultdata.getUser_id());
                intent.putExtra("title", resultdata.getTitle());
                intent.putExtra("reoslutionIndexUser",reoslutionIndexUser);

                Log.d(TAG,"===reoslutionIndexUser: "+reoslutionIndexUser);

                startActivity(intent);
            }
        });
        // The retry button hides the error panel, shows the loading animation and reloads the
        // first page. The panels are then reset by that load's callbacks.
        netErrorTryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorLayout.setVisibility(View.GONE);
                showLoading();
                loadFirstPage();
            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart isActivityCreated:"+isActivityCreated);
        if(!AppUtils.isNetworkConnected(this)){
            netErrorLayout.setVisibility(View.VISIBLE);
            emptyNewsLayout.setVisibility(View.GONE);
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }else{
            showLoading();
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            loadFirstPage();
            // onStop sets the field back to null, so each online start normally creates and
            // registers a fresh receiver.
            if (renderingReceiver == null) {
                renderingReceiver = new RenderingCompletedReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED");
            registerReceiver(renderingReceiver, filter);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityCreated = false;
        if(renderingReceiver != null){
            unregisterReceiver(renderingReceiver);
            renderingReceiver = null;
        }
    }

    private void initSwipeMenu(){
        swipeListView.setSwipeDirection(1);

        MenuCreator menuCreator = new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem spareItem = new SwipeMenuItem(getApplicationContext());

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // The menu holds only this red, 60dp-wide delete item, so a tap on it arrives as
                // menu index 0.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9,0x3f, 0x25)));
                deleteItem.setWidth(BitmapUtil.dp2px(MyNewsActivity.this,60));
                deleteItem.setIcon(R.drawable.del_icon_normal);
                menu.addMenuItem(deleteItem);
            }
        };
        swipeListView.setMenuCreator(menuCreator);
        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.d(TAG, "onMenuItemClick:" + index+",pos:"+position);
                // Index 0 is the delete item, the only item the menu creator adds.
                switch (index){
                    case 0:
                        deleteMessage(position);
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Safe to call whether or not the dialog was ever created or shown.
     */
    private void dismissProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.stopAnimation();
            progressDialog.dismiss();
        }
    }

    /**
     * The position is an index into messages. The target entry is captured now and later removed
     * by object rather than by index, so a reload that shifts rows while the request runs cannot
     * drop a different row.
     */
    private void deleteMessage(final int position){
        String deletePath = AppConfig.deleteMsgPath;
        Map<String, String> params = new HashMap<>();
        final UserMessage.Result.UserMsgDTO target = messages.get(position);
        params.put("userId",target.getUser_id());
        params.put("msgId",target.getId());
        params.put("payFirst", "1");

        HttpManager.getInstance(this).post(deletePath, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG,"onError: "+e.getMessage());
                Toast.makeText(MyNewsActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(TAG, "delete  onSuccess:" + response);
                MsgDeleteBean mdb = JsonUtils.jsonToObject(response, MsgDeleteBean.class);
                // A delete counts as successful only when the response parses, has a non-null desc
                // and carries the code "0000". Anything else shows the failure toast and keeps the
                // row.
                if (mdb != null && mdb.getDesc() != null && "0000".equals(mdb.getCode())) {
                    Toast.makeText(MyNewsActivity.this,"删除成功",Toast.LENGTH_SHORT).show();

                    messages.remove(target);
                    messageAdapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(MyNewsActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgressDialog();
                if(hasNextPage){
                    showHasNewsHint();
                }else{
                    hideHasNewsHint();
                }
                int size = messages.size();
                if ( size == 0) {
                    if(hasNextPage){
                        loadFirstPage();
                    }else{
                        refreshListView.setVisibility(View.INVISIBLE);
                        emptyNewsLayout.setVisibility(View.VISIBLE);
                        hideHasNewsHint();
                    }
                }else{
                    refreshListView.setVisibility(View.VISIBLE);
                    emptyNewsLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void loadMore(){
        // Requests the page in pageIndex with 20 rows. For example, after a first load pageIndex
        // is 2, so this fetches page 2; if that page has rows, pageIndex becomes 3.
        String url = AppConfig.userMsgPath + AppConfig.pendingShareId + "&pageIndex="+pageIndex+"&pageSize="+pageSize+"&payFirst=1";
        Log.d(TAG, "get news url :" + url);
        HttpManager.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "get msg url onFailure:" + e.getMessage());
                // A failed page fetch keeps what is already loaded. The empty panel appears only
                // when nothing has been loaded yet.
                if (messages.size() == 0) {
                    refreshListView.setVisibility(View.INVISIBLE);
                    emptyNewsLayout.setVisibility(View.VISIBLE);
                }else{
                    refreshListView.setVisibility(View.VISIBLE);
                    emptyNewsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(TAG, "get msg url onSuccess:" + response);
                UserMessage news = JsonUtils.jsonToObject(response, UserMessage.class);
                if(news!=null){
                    if(news.getResult()!=null){
                        // Only the exact value "0" ends paging. Any other value, including a
                        // missing one, leaves hasNextPage true.
                        boolean isEmpty = "0".equals(news.getResult().getHasNextPage());
                        hasNextPage = !isEmpty;
                        if (news != null && "0000".equals(news.getCode())) {
                            ArrayList<UserMessage.Result.UserMsgDTO> dataList = news.getResult().getUserMsgDTOList();
                            // An empty page neither advances pageIndex nor changes the list, so
                            // the next pull-up asks for the same page again.
                            if(dataList != null && dataList.size() > 0){
                                pageIndex ++;
                                messages.addAll(dataList);
                            }
                        }
                    }

                }
                if (messages.size() == 0) {
                    refreshListView.setVisibility(View.INVISIBLE);
                    emptyNewsLayout.setVisibility(View.VISIBLE);
                }else{
                    refreshListView.setVisibility(View.VISIBLE);
                    emptyNewsLayout.setVisibility(View.GONE);
                }
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                refreshListView.onRefreshComplete();
                hideHasNewsHint();
                showList();

                if(hasNextPage){
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }else{
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                if(!AppUtils.isNetworkConnected(MyNewsActivity.this)){
                    refreshListView.setVisibility(View.INVISIBLE);
                    netErrorLayout.setVisibility(View.VISIBLE);
                    emptyNewsLayout.setVisibility(View.GONE);
                    messages.clear();
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void loadFirstPage(){
        // Always requests page 1 with the same page size and parameters as loadMore.
        String url = AppConfig.userMsgPath + AppConfig.pendingShareId + "&pageIndex="+1+"&pageSize="+pageSize+"&payFirst=1";
        Log.d(TAG, "get news url :" + url);
        HttpManager.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed first-page request clears the list and shows the network-error panel.
                // onAfter then runs and re-evaluates the panels from the list size.
                refreshListView.setVisibility(View.INVISIBLE);
                netErrorLayout.setVisibility(View.VISIBLE);
                messages.clear();
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(TAG,"refresh onSuccess:"+response);
                UserMessage news = JsonUtils.jsonToObject(response, UserMessage.class);
                // An unparseable response or a code other than "0000" leaves the list unchanged.
                // onAfter still runs to set the panels.
                if (news == null || !"0000".equals(news.getCode()))
                    return;
                boolean isEmpty = "0".equals(news.getResult().getHasNextPage());
                hasNextPage = !isEmpty;
                ArrayList<UserMessage.Result.UserMsgDTO> dataList = news.getResult().getUserMsgDTOList();
                int size = messages.size();
                // Any non-null list, even an empty one, replaces the current contents. pageIndex
                // becomes 2, so the next pull-up continues after this page.
                if(dataList != null && dataList.size() >= 0){
                    pageIndex = 2;
                    messages.clear();
                    messages.addAll(dataList);
                }
                if (hasNextPage)
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                else
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                if (messages.size() == 0) {
                    refreshListView.setVisibility(View.INVISIBLE);
                    emptyNewsLayout.setVisibility(View.VISIBLE);
                }else{
                    refreshListView.setVisibility(View.VISIBLE);
                    emptyNewsLayout.setVisibility(View.GONE);
                }
                messageAdapter.notifyDataSetChanged();
                // The empty panel is hidden here regardless of size, but onAfter, which runs next,
                // sets it again from the list size.
                emptyNewsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideHasNewsHint();
                showList();
                if (messages.size() == 0) {
                    refreshListView.setVisibility(View.INVISIBLE);
                    emptyNewsLayout.setVisibility(View.VISIBLE);
                }else{
                    refreshListView.setVisibility(View.VISIBLE);
                    emptyNewsLayout.setVisibility(View.GONE);
                }
                refreshListView.onRefreshComplete();
                if(!AppUtils.isNetworkConnected(MyNewsActivity.this)){
                    refreshListView.setVisibility(View.INVISIBLE);
                    netErrorLayout.setVisibility(View.VISIBLE);
                    emptyNewsLayout.setVisibility(View.GONE);
                    messages.clear();
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reloads the first page whenever the rendering-completed broadcast arrives. It is only
     * registered between an online onStart and the following onStop.
     */
    class RenderingCompletedReceiver extends BroadcastReceiver {
        private RenderingCompletedReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED".equals(intent.getAction())) {
                loadFirstPage();
            }
        }
    };

}
