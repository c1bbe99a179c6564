/*
 * Shows the user's composed videos in a pull-to-refresh list with a swipe-to-delete menu, fetched
 * page by page from a list endpoint keyed by AppConfig.pendingShareId. onCreateView inflates the
 * layout, asks the server whether to show a rating prompt, wires the views and swipe menu, then
 * starts refresh(). refresh() reloads page 1 and loadData() appends the next page; both share the
 * loading flag and both switch among loading, error, empty and list views. Clicking a row of view
 * type 2 calls retryRender(), which refreshes on success, and the swipe menu's delete item calls
 * deleteWork(). A one-shot popup hint is armed through setShowPop() and shown the first time the
 * adapter reports a hint view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.VBGApplication;
import com.iflytek.mea.vbgvideo.bean.IsLeadLikeAppBean;
import com.iflytek.mea.vbgvideo.bean.UserVideo;
import com.iflytek.mea.vbgvideo.bean.WorkFailedDeleteBean;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshSwipeMemuListView;
import com.iflytek.mea.vbgvideo.swipemenulist.SwipeMenuListView;
import com.iflytek.qxul.vbgvideo.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MakingFragment extends Fragment{

    private static final String TAG = MakingFragment.class.getSimpleName();

    private SwipeMenuListView listView;//合成作品ListView
    private LinearLayout loadingLayout,netErrorLayout, emptyLayout;
    private TextView retryText;
    private RenderingVideoAdapter adapter;//合成作品适配器
    private PullToRefreshSwipeMemuListView refreshLayout;
    /**
     * Next page number that loadData() requests. refresh() always asks for page 1 and then sets
     * this to 2, and each successful loadData() that returns a list adds one, so after a refresh
     * and two pull-ups it is 4.
     */
    private int pageIndex = 1;
    /**
     * Rows per page, sent by both list requests.
     */
    private int pageSize = 20;
    private ImageView promptImage;
    /**
     * List handed to the adapter at construction; every change to it in this class is followed by
     * adapter.notifyDataSetChanged().
     */
    private ArrayList<UserVideo.Result.UserVideoDTO> videoList = new ArrayList<>();

    private StartPopup hintPopup;
    /**
     * True while a list request is in flight, from onBefore to onAfter; refresh() and loadData()
     * send nothing while it is set, so a pull during a load is dropped.
     */
    private boolean loading = false;
    private boolean showPop = false;
    /**
     * When true, the next successful list response that leaves rows arms a one-shot hint popup;
     * the flag is cleared when the popup is shown.
     */
    public void setShowPop(boolean show) {
        if (AppConfig.isDebug) Log.d(TAG, "setShowPop():" + show);
        showPop = show;
    }

    /**
     * Set by the adapter message handler: true after the branch that posts the composing event,
     * false after the one that posts the failure event.
     */
    private boolean synthesizing = false;

    private View rootView;
    /**
     * Bound to the thread that creates the fragment; used to schedule the popup's automatic hide.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AppConfig.isDebug) Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_is_making, container, false);
        checkLeadLikeApp();
        initViews(rootView);
        setEventListener();
        // initViews and setEventListener must run first because refresh()'s callbacks use adapter,
        // refreshLayout and the status layouts looked up there.
        refresh();
        return rootView;
    }

    /**
     * 检查是否要弹出 带领好评的弹框。
     */
    private LogoutDialog messageDialog;
    /**
     * Asks the server, keyed by pendingShareId, whether to show the rating prompt; the dialog
     * appears only when the response parses with code "0000", desc "成功" and a true result, and
     * network errors are ignored.
     */
    public void checkLeadLikeApp() {
        String url = AppConfig.leadToLikePath + AppConfig.pendingShareId;
        Log.d(TAG, "isleadlikeapp: url= " + url);
        HttpManager.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(Call call, String s) {
                Log.d(TAG, "onResponse: s=" + s);
                IsLeadLikeAppBean likeAppBean = JsonUtils.jsonToObject(s, IsLeadLikeAppBean.class);
                if (likeAppBean != null && "0000".equals(likeAppBean.getCode()) && "成功".equals(likeAppBean.getDesc())
                        && likeAppBean.isResult()) {
                    showLeadDialog(getActivity());
                }
            }
        });
    }

    /**
     * Builds the dialog once and keeps its first Context for later calls. Listeners are set again
     * on every call: the button labelled 取消 only dismisses, and the one labelled 前往 opens the
     * app's store page before dismissing. show() is skipped while the dialog is visible, so
     * repeated positive responses do not stack dialogs.
     */
    public void showLeadDialog(Context context) {
        if (messageDialog == null) {
            messageDialog = new LogoutDialog(context);
            messageDialog.setTitle("小微微拿出吃奶的力气，做出这么好玩的视频，求小主去给我评个分吧O(∩_∩)O~~");
            messageDialog.setSaveText("取消");
            messageDialog.setNoSaveText("前往");
        }
        messageDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
            }
        });
        messageDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VBGApplication.openMarket("com.iflytek.mea.vbgvideo", "");
                messageDialog.dismiss();
            }
        });
        if (messageDialog!= null && !messageDialog.isShowing()) {
            messageDialog.show();
        }
    }

    private void initViews(View rootView) {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_work_layout);
        promptImage = (ImageView) rootView.findViewById(R.id.propt_img);
        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        retryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);

        refreshLayout = (PullToRefreshSwipeMemuListView) rootView.findViewById(R.id.rendering_lv);
        listView = (SwipeMenuListView) refreshLayout.getRefreshableView();
        // Adapter positions match videoList indexes, which deleteWork and retryRender rely on when
        // they read videoList.get(position).
        adapter = new RenderingVideoAdapter(getContext(), R.layout.rendering_video_list_item, videoList);
        listView.setAdapter(adapter);
        if (videoList != null) {
            // Handler given to the adapter through setHandler; of the what values it receives, one
            // posts a UrlHolder "正在合成" event and sets synthesizing, another posts a PathHolder
            // "合成失败" event and clears it, and all others are ignored.
            Handler messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 668450) {
                        EventBus.getDefault().post(new UrlHolder("正在合成"));
                        synthesizing = true;
                    } else if (msg.what == 668447) {
                        Log.d(TAG, "handleMessage:合成失败 ");
                        EventBus.getDefault().post(new PathHolder("合成失败"));
                        synthesizing = false;
                    }
                }
            };
            adapter.setHandler(messageHandler);
        }
        refreshLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (AppConfig.isDebug) Log.d(TAG, "onItemClick:" + position + " id:" + id);
                // One is subtracted from the click position to get the adapter index, so position
                // 1 maps to videoList index 0; only rows whose view type is 2 react, by asking the
                // server to retry that order.
                int type = adapter.getItemViewType(position -1);
                if (AppConfig.isDebug) Log.d(TAG, "onItemClick:" + position + " id:" + id + " type:" + type);
                switch (type){
                    case 2:
                        retryRender(position -1);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
        // Pulling down reloads from page 1; pulling up appends page pageIndex. Which pulls are
        // enabled is decided by the list callbacks through setMode.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadData();
            }
        });

        // Retry on the network error view: hides the error, shows the loading view and reloads;
        // the request's onAfter hides the loading view again.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNetError();
                showLoadingLayout();
                refresh();
            }
        });
    }

    private void setEventListener() {
        Log.d(TAG, "setEventListener: ");
        listView.setSwipeDirection(1);
        // Each swipe menu gets a single delete item, so index 0 is the only index the click
        // listener acts on.
        MenuCreator creator = new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                //设置删除的背景

                item1 = new SwipeMenuItem(getActivity().getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                item1.setTitleSize(15);
                item1.setTitle("删除");
                // Width is 100 dp converted to pixels and rounded by adding 0.5 before truncation;
                // at density 2.625 that is 262.5 + 0.5 = 263 px.
                item1.setWidth((int) (100 * getResources().getDisplayMetrics().density + 0.5f));
                item1.setTitleColor(Color.WHITE);
                item1.setIcon(R.drawable.del_icon_normal);
                menu.addMenuItem(item1);
                Log.d(TAG, "create: addMenuItem");
            }
        };
        listView.setMenuCreator(creator);
        // Index 0 deletes the row at the swiped position; the listener returns false for every
        // index.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (AppConfig.isDebug) Log.d(TAG, "onMenuItemClick:" + index + ",pos:" + position);
                switch (index) {
                    case 0:
                        deleteWork(position);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Unlike the item click, the swipe menu position is used directly as the videoList index. The
     * row at that index is captured now and removed only when the response arrives.
     */
    private void deleteWork(final int position) {
        Log.d(TAG, "delete:删除合成失败的 ");
        Log.d(TAG, "delete: 订单号=" + videoList.get(position).getId());
        final UserVideo.Result.UserVideoDTO item = videoList.get(position);
        // The delete URL carries pendingShareId as userId and the captured row's id as orderId.
        String url = AppConfig.deleteRenderSimplePath + "userId=" + AppConfig.pendingShareId +
                "&orderId=" + videoList.get(position).getId();
        HttpManager.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: " + e.getMessage());
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissRenderingDialog();
            }

            @Override
            public void onResponse(Call call, String s) {
                if (AppConfig.isDebug) Log.d(TAG, "delete  onSuccess:" + s);
                WorkFailedDeleteBean deleteBean = JsonUtils.jsonToObject(s, WorkFailedDeleteBean.class);
                // Success needs a parsed bean with a non-null desc and code "0000"; code "050003"
                // gets a toast saying works still being composed cannot be deleted, and anything
                // else, including unparsable text, reports failure.
                if (deleteBean != null && deleteBean.getDesc() != null && "0000".equals(deleteBean.getCode())) {
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    // Removes the captured object rather than the old index, so the row is located
                    // through equals() even if the list changed since the swipe.
                    videoList.remove(item);
                    adapter.notifyDataSetChanged();
                } else if (deleteBean != null && deleteBean.getDesc() != null
                        && "050003".equals(deleteBean.getCode())) {
                    Toast.makeText(getActivity(), "合成中的作品不能删除哦~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page start and end to the analytics agent, paired with onPause.
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());
    }

    // 设置动画
    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        Glide.with(AppUtils.getApplication())
                .load(R.drawable.home_loading)
                .centerCrop()
                .into(promptImage);
    }

    /**
     * Creates the popup once and keeps it from closing on outside touches. Each showing is
     * anchored as a drop-down of the clicked view and hidden 5000 ms later by the handler.
     */
    private void showPopHint(View vClickItem) {
        if (hintPopup == null) {
            hintPopup = new StartPopup(getContext());
            hintPopup.setBackgroundDrawable(new BitmapDrawable());
            hintPopup.setOutsideTouchable(false);
        }
        Log.d(TAG, "showPopHint");
        hintPopup.showAsDropDown(vClickItem);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePopHint();
            }
        }, 5000);
    }
    /**
     * Does nothing when no popup exists or it is already hidden, so both the delayed hide and
     * onDestroy can call it.
     */
    public void hidePopHint() {
        if (hintPopup != null && hintPopup.isShowing()) {
            hintPopup.dismiss();
        }
    }

    /**
     * INVISIBLE keeps the loading view's space, unlike the GONE used for the error and empty
     * views.
     */
    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void showNetError() {
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideNetError() {
        netErrorLayout.setVisibility(View.GONE);
    }

    private void showEmpty() { emptyLayout.setVisibility(View.VISIBLE); }

    private void hideEmpty() { emptyLayout.setVisibility(View.GONE); }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        if (!AppUtils.isNetworkConnected(getContext())) {
            showNetError();
        }
        // 禁用 视图的刷新和加载模式
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Requests page pageIndex with payFirst=1 for pendingShareId; a successful page appends
        // its rows, so with pageSize 20 loading page 3 leaves up to 60 rows and pageIndex 4.
        String url = AppConfig.renderingListPath + AppConfig.pendingShareId
                + "&payFirst=1" + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        if (AppConfig.isDebug) Log.d(TAG, "loadData:" + url);
        if (!loading) {
            HttpManager.getInstance(getContext()).get(url, new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    // The flag is raised in the library's start callback and lowered in onAfter,
                    // which runs after success and failure alike.
                    loading = true;
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    if (AppConfig.isDebug) Log.d(TAG, "onAfter:");
                    loading = false;
                    refreshLayout.onRefreshComplete();
                    hideLoadingLayout();
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (AppConfig.isDebug) Log.d(TAG, "onFailure:" + e.getMessage());
                    // Any failure drops all rows, including earlier pages, disables pulling and
                    // shows the error view; its retry text starts a full refresh.
                    videoList.clear();
                    adapter.notifyDataSetChanged();
                    refreshLayout.onRefreshComplete();

                    refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
                    showNetError();
                    hideEmpty();
                }

                @Override
                public void onResponse(Call call, String s) {
                    if (AppConfig.isDebug) Log.d(TAG, "onSuccess:" + s);
                    UserVideo video = JsonUtils.jsonToObject(s, UserVideo.class);
                    if (video != null && "0000".equals(video.getCode())) {
                        if (video.getResult() != null) {
                            ArrayList<UserVideo.Result.UserVideoDTO> list = video.getResult()
                                    .getUserVideoDTOList();
                            Log.d(TAG, "dto size:" + (list != null ? list.size() : 0));
                            // Only the string "0" ends paging; any other value, null included,
                            // enables pull-up with Mode.BOTH.
                            boolean hasNextPage = !"0".equals(video.getResult().getHasNextPage());
                            if (list != null) {
                                // pageIndex advances only when a list came back, so a success
                                // without a list asks for the same page on the next pull.
                                pageIndex += 1;
                                videoList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            refreshLayout.onRefreshComplete();
                            if (hasNextPage) {
                                refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }
                    // Runs for every response, even one with a code other than "0000": the error
                    // view is hidden and the empty view is chosen from the rows already held.
                    hideNetError();
                    if (videoList.size() == 0) {
                        // With no rows both pulls are disabled, so neither gesture can reload
                        // until refresh() is called.
                        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
                        showEmpty();
                    } else {
                        if (showPop) {
                            // Arms the one-shot hint: the first onPopHint from the adapter shows
                            // the popup at that view, clears showPop and unregisters the listener,
                            // so later callbacks do nothing.
                            adapter.setPopHintListener(new PopHintListener() {
                                @Override
                                public void onPopHint(View vClickItem) {
                                    showPopHint(vClickItem);
                                    showPop = false;
                                    adapter.setPopHintListener(null);
                                }
                            });
                        }
                        hideEmpty();
                    }
                }
            });
        }
    }

    /**
     * 先删除列表、再加载数据。 一般是更新数据就用这种.
     */
    public void refresh() {
        // Reloads from page 1 with the same query as loadData(); rows are replaced only when the
        // response carries a list, and pageIndex then becomes 2 so the next pull-up fetches page
        // 2.
        String url = AppConfig.renderingListPath + AppConfig.pendingShareId
                + "&payFirst=1" + "&pageIndex=1&pageSize=" + pageSize;
        if (AppConfig.isDebug) Log.d(TAG, "refresh:" + url);
        Log.d(TAG, "refresh: ");
        if (!loading) {
            HttpManager.getInstance(getContext()).get(url, new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    loading = true;
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    loading = false;
                    hideLoadingLayout();
                    refreshLayout.onRefreshComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Same failure handling as loadData(): all rows are dropped, pulls disabled
                    // and the error view shown.
                    videoList.clear();
                    adapter.notifyDataSetChanged();
                    refreshLayout.onRefreshComplete();

                    refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
                    showNetError();
                    hideEmpty();
                }

                @Override
                public void onResponse(Call call, String s) {
                    if (AppConfig.isDebug) Log.d(TAG, "onSuccess:" + s);
                    if (adapter != null) {
                        UserVideo video = JsonUtils.jsonToObject(s, UserVideo.class);
                        if (video != null && "0000".equals(video.getCode())) {
                            if (video.getResult() != null) {
                                ArrayList<UserVideo.Result.UserVideoDTO> list = video.getResult()
                                        .getUserVideoDTOList();
                                Log.d(TAG, "dto size:" + (list != null ? list.size() : 0));
                                boolean hasNextPage = !"0".equals(video.getResult().getHasNextPage());
                                if (list != null) {
                                    pageIndex = 2;
                                    // Clear and addAll happen together after parsing, so a
                                    // response without a list keeps the old rows on screen.
                                    videoList.clear();
                                    videoList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.onRefreshComplete();
                                if (hasNextPage) {
                                    refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        }
                        hideNetError();
                        if (videoList.size() == 0) {
                            refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
                            showEmpty();
                        } else {
                            if (showPop) {
                                adapter.setPopHintListener(new PopHintListener() {
                                    @Override
                                    public void onPopHint(View vClickItem) {
                                        showPopHint(vClickItem);
                                        showPop = false;
                                        adapter.setPopHintListener(null);
                                    }
                                });
                            }
                            hideEmpty();
                        }

                    }
                }
            });
        }
    }

    /**
     * Shows the loading dialog, asks the server to retry the order of the row at this index, and
     * reloads page 1 when the reply has code "0000" and desc "成功".
     */
    private void retryRender(int position) {
        showRenderingDialog();
        String url = AppConfig.retryProductPath + AppConfig.pendingShareId
                + "&orderId=" + videoList.get(position).getId();
        if (AppConfig.isDebug) Log.d(TAG, "retryRenderVideo url:" + url);
        HttpManager.getInstance(getContext()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissRenderingDialog();
            }

            @Override
            public void onResponse(Call call, String s) {
                JSONObject jsonObject = null;
                try {
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch; the dialog is dismissed after the try in either case.
                    jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    String desc = jsonObject.getString("desc");
                    if ("0000".equals(code) && "成功".equals(desc)) {
                        // refresh() sends nothing if a list request is still in flight, so the
                        // list then keeps its current state.
                        refresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissRenderingDialog();
            }
        });
    }

    /**
     * Shared by retryRender and the delete callback's onAfter; created lazily with the fragment's
     * Context.
     */
    private LoadingDialog2 loadingDialog;

    private void showRenderingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(getContext());
        }
        loadingDialog.show();
        loadingDialog.startAnimation();
    }

    /**
     * Stops the animation before dismissing; does nothing when the dialog was never created or is
     * not showing.
     */
    private void dismissRenderingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopAnimation();
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppConfig.isDebug) Log.d(TAG, "onDestroy");
        // Hides and drops the popup; a pending delayed hide still runs but then finds hintPopup
        // null and does nothing.
        if (hintPopup != null) {
            hidePopHint();
            hintPopup = null;
        }

    }
}
