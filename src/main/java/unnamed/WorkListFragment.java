/*
 * Shows the user's paginated list of video orders in a pull-to-refresh grid and lets the user
 * open, rename and delete them. onActivityCreated binds the views, registers a broadcast receiver
 * and loads page one. Pull-down reloads from page one and pull-up appends the next page; both
 * share the loading flag and pageIndex. The host activity switches edit mode by sending messages
 * to deleteHandler, which swaps the grid's click listener so taps toggle entries in
 * selectedPositions. Confirming the delete dialog turns those positions into order ids and posts
 * them to the server, while rename requests arrive from the adapter through a second Handler, go
 * through RenameDialog and end in a reload.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.activity.MyOrderActivity;
import com.iflytek.mea.vbgvideo.activity.UserVideoDetailActivity;
import com.iflytek.mea.vbgvideo.bean.RenameBean;
import com.iflytek.mea.vbgvideo.bean.UpLoadSuccess;
import com.iflytek.mea.vbgvideo.bean.UserVideo;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshGridView;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements PickListener through onPicked, which deleteSelected also calls directly with the
 * comma-joined grid positions to delete.
 */
public class WorkListFragment extends Fragment implements PickListener {
    private static final String TAG = WorkListFragment.class.getSimpleName();

    private View rootView;
    private PullToRefreshGridView pullToRefreshGrid;
    private LinearLayout loadingLayout;
    private ImageView promptImage;
    private LinearLayout netErrorLayout;
    private TextView netErrorTryView;
    private LinearLayout emptyLayout;
    private LinearLayout deleteLayout;
    private LinearLayout deleteView;
    private LinearLayout deleteAllView;
    private WorkReceiver receiver;
    /**
     * Grid position the receiver removes when the size-change broadcast arrives; -1 means nothing
     * is pending, and the receiver resets it to -1 after each removal.
     */
    private int pendingRemovePosition = -1;

    /**
     * Next page number for loadMoreVideos. A refresh always fetches page 1 and then sets this to
     * 2, and each non-null appended page adds 1, e.g. a refresh followed by two pull-ups requests
     * pages 2 and 3 and leaves it at 4.
     */
    private int pageIndex =1;
    private int pageSize =20;
    /**
     * Cleared only when the server's hasNextPage is the string "0"; any other value, including
     * null, keeps pull-up enabled.
     */
    private boolean hasNextPage = true;
    /**
     * Set in onBefore and cleared in onAfter of both list requests, so a refresh and a load-more
     * never run at the same time; a call made while it is true is dropped without a request.
     */
    private boolean loading =false;

    private GridView gridView = null;
    private WorkListAdapter adapter;
    private ArrayList<UserVideo.Result.UserVideoDTO> videoList =new ArrayList<UserVideo.Result.UserVideoDTO>();
    /**
     * Selected grid positions, each stored as position mapped to itself; deleteSelected reads only
     * the keys, parsed back out of the map's toString text.
     */
    private Map<Integer,Integer> selectedPositions =new HashMap<Integer,Integer>();
    private CustomDialog deleteDialog;
    /**
     * Flipped by every message deleteHandler receives rather than set from the message code, so
     * the host must alternate enter and exit messages for it to match the visible mode.
     */
    private boolean editMode =false;
    private Handler deleteHandler;
    private String renameTitle;
    private RenameDialog renameDialog;
    private String selectedId;
    /**
     * Grid position of the item being renamed; showRenameDialog and renameVideo read the item from
     * videoList at this index.
     */
    private int selectedPosition;
    private TextView deleteText;
    private String selectedName;
    private boolean allSelected =false;
    /**
     * 1 for landscape or square videos and for missing resolutions, 2 for portrait; passed to the
     * detail screen.
     */
    private int resolutionIndex;


    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart: ");    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG,"onActivityCreated: ");
        AppUtils.requestStoragePermission(getActivity());
        AppUtils.requestPermission(getActivity(),0);
        initViews();
        showLoading();
        loadVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"onStop: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy: ");
        // The receiver is registered on the activity in initViews, so it is unregistered on the
        // same activity here; the null check covers a fragment destroyed before initViews ran.
        if(receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
        // The adapter registered itself; the fragment never did.
        if (adapter != null) EventBus.getDefault().unregister(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; child views are looked up later in initViews, which
        // onActivityCreated calls.
        rootView = inflater.inflate(R.layout.fragment_completed,container, false);
        Log.d(TAG,"onCreateView: ");
        return rootView;
    }


    private void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
        // Glide is given the application context, so the animated loading image is bound to the
        // application lifecycle rather than to this fragment's.
        Glide.with(AppUtils.getApplication())
                .load(R.drawable.home_loading)
                .into(promptImage);
    }

    private void hideLoading(){
        loadingLayout.setVisibility(View.GONE);
    }

    private void showNetError(){
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideNetError(){
        // INVISIBLE, unlike GONE in hideLoading, keeps the layout's space in its parent; hideEmpty
        // does the same.
        netErrorLayout.setVisibility(View.INVISIBLE);
    }

    private void hideEmpty(){
        emptyLayout.setVisibility(View.INVISIBLE);
    }

    private void showEmpty(){
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_work_layout);
        promptImage = (ImageView) rootView.findViewById(R.id.propt_img);
        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        netErrorTryView = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        pullToRefreshGrid = (PullToRefreshGridView) rootView.findViewById(R.id.mywork_gv);
        // Item click listeners go on the inner GridView, while the adapter, refresh listener and
        // pull modes are set on the pull-to-refresh wrapper.
        gridView = pullToRefreshGrid.getRefreshableView();
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.delete_linearlayout);
        deleteView = (LinearLayout) rootView.findViewById(R.id.delete_view);
        deleteText = (TextView) rootView.findViewById(R.id.textView2);
        deleteAllView = (LinearLayout) rootView.findViewById(R.id.delete_all);
        // Listens for the two app broadcasts handled in WorkReceiver: a size change and a finished
        // render.
        receiver = new WorkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.mea.video.ACTION_WORKOSIZE_CAHNGE");
        filter.addAction("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED");
        getActivity().registerReceiver(receiver, filter);

        // Created on the main thread here, so the host activity's messages are handled on the UI
        // thread. Code 668441 enters edit mode and 668442 leaves it, and editMode is toggled
        // before either branch runs.
        deleteHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                editMode = !editMode;
                Log.d("MyOrderActivity", "handleMessage: 处理删除监听");
                // Entering edit mode restricts pulling to the bottom end, shows the delete bar
                // with a plain label, drops any earlier selection and installs the selection-aware
                // click listener from setDeleteMode.
                if(msg.what==668441){
                    pullToRefreshGrid.onRefreshComplete();
                    pullToRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteText.setText("删除");
                    selectedPositions.clear();
                    deleteText.setTextColor(getResources().getColor(R.color.cancelbg));
                    EventBus.getDefault().post(new TitleHolder("删除"));
                    setDeleteMode();
                }else if(msg.what==668442){
                    // Leaving edit mode restores pulling at both ends and clears the show-select
                    // and selected flags on every item so no checkmark carries into normal mode;
                    // selectedPositions itself is cleared on the next entry.
                    pullToRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                    deleteLayout.setVisibility(View.GONE);
                    if(videoList.size()!=0){
                        adapter.setDeleteMode(false);
                    }
                    if(videoList!=null&&videoList.size()>0){
                        for(int i =0;i<videoList.size();i++){
                            UserVideo.Result.UserVideoDTO muserVideoLists =videoList.get(i);
                            muserVideoLists.setIsshowselect(false);
                            muserVideoLists.setSelected(false);
                        }
                    }
                    if(videoList.size()!=0){
                        EventBus.getDefault().post(new NameHolder("取消"));
                    }
                }
                // Runs after either branch with the already toggled editMode; the size check skips
                // the adapter while the list is empty.
                if(videoList.size()!=0) {
                    adapter.setDeleteMode(editMode);
                }
            }
        };

        // ShowMyOrderActivity hosts this list too, without the edit menu.
        if (getActivity() instanceof MyOrderActivity) {
            ((MyOrderActivity) getActivity()).setHandler(deleteHandler);
        }

        // The adapter wraps videoList itself, which is why every add, clear or remove on that list
        // below is followed by notifyDataSetChanged.
        adapter = new WorkListAdapter(getActivity(), R.layout.work_list_item, videoList);
        //添加重命名监听
        Handler h=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msg.what=668443;
                Bundle bundle = (Bundle) msg.obj;
                selectedName = bundle.getString("name");
                selectedId = bundle.getString("id");
                selectedPosition = bundle.getInt("pos");
                // The delete bar is hidden while the rename dialog is open.
                deleteLayout.setVisibility(View.GONE);

                showRenameDialog();
            }
        };
        adapter.setHandler(h);
        pullToRefreshGrid.setAdapter(adapter);
        // Pull-down reloads page 1 and replaces the list; pull-up appends the page at pageIndex.
        // Which ends can pull is set afterwards by the list callbacks from hasNextPage.
        pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                //此处为scrolldown
                loadVideos();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                //此处为scrollup
                loadMoreVideos();

            }
        });
        // Normal-mode click handler; setDeleteMode replaces it with a listener that repeats this
        // navigation whenever editMode is false.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                UserVideo.Result.UserVideoDTO dto = videoList.get(position);
                String resolution=dto.getResolution();
                if (resolution!=null){
                    // Resolution is read as width*height: "1280*720" gives w=1280 > h=720 and
                    // index 1, while "720*1280" gives index 2. A string without "*" or with
                    // non-numeric parts throws here.
                    String ww=resolution.substring(0,resolution.indexOf("*"));
                    String hh=resolution.substring(resolution.indexOf("*")+1,resolution.length());
                    int w=Integer.parseInt(ww);
                    int h=Integer.parseInt(hh);
                    if(w>h||w==h){
                        resolutionIndex =1;
                    }else{
                        resolutionIndex =2;
                    }
                }else{
                    resolutionIndex =1;
                }
                // The retry count arrives as a string and must parse as an integer.
                final  int retryTimeLeft = Integer.parseInt(dto.getRetryTimeLeft());
                // Marks the item read locally before leaving; notifyDataSetChanged redraws it with
                // the new status.
                videoList.get(position).setRead_status("1");
                adapter.notifyDataSetChanged();

                Intent it =new Intent(getActivity(), UserVideoDetailActivity.class);
                it.putExtra("id", dto.getId());
                it.putExtra("userId", dto.getUser_id());
                it.putExtra("cover", dto.getCover());
                it.putExtra("title", dto.getTitle());
                it.putExtra("tags", dto.getTags());
                it.putExtra("price", dto.getPrice());
                it.putExtra("reoslutionIndexUser", resolutionIndex);
                it.putExtra("duration", dto.getDuration());
                it.putExtra("retrytime",retryTimeLeft);
                // Takes the first render task's id, so each clicked item needs at least one render
                // task.
                it.putExtra("renderDetailId", dto.getRenderTaskDtos().get(0).getId());
                Log.d(TAG, "onItemClick getRenderTaskDtos: "+dto.getRenderTaskDtos().get(0).getId());
                startActivity(it);
            }
        });

        setRetryListener();
    }

    /**
     * The dialog and its two listeners are built once and reused; each call only refreshes the
     * label and the prefilled name from the item at selectedPosition.
     */
    private void showRenameDialog() {
        if(renameDialog==null){
            renameDialog = new RenameDialog(getActivity());
            renameDialog.setSureClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    renameTitle=renameDialog.getName();
                    if(AppConfig.isDebug) {
                        Log.d(TAG, "mRenameTilte:" + renameTitle);
                    }
                    // With no network the dialog closes and nothing is sent; an empty name instead
                    // keeps the dialog open with a toast so the user can correct it.
                    if(!AppUtils.isNetworkConnected(getActivity())){
                        renameDialog.dismiss();
                        Toast.makeText(getActivity(), "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(TextUtils.isEmpty(renameTitle)) {
                        Toast.makeText(getActivity(), "作品名不可为空", Toast.LENGTH_SHORT).show();
                    }else {
                        renameVideo(renameTitle);
                    }
                }
            });

            renameDialog.setCancelClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    renameDialog.dismiss();
                }
            });

        }

        renameDialog.setNameLabel("重命名");
        renameDialog.setName(videoList.get(selectedPosition).getName());
        renameDialog.show();

    }

    /**
     * Installs the edit-mode listeners on each entry into edit mode. The grid listener set here
     * stays after exit and falls back to opening the detail screen once editMode is false.
     */
    private void setDeleteMode() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                UserVideo.Result.UserVideoDTO dto = videoList.get(position);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.delete_layout);
                ImageView viewbt = (ImageView) view.findViewById(R.id.delete_img);
                Log.d(TAG, "onItemClick: " +editMode);
                if(editMode){//在编辑状态
                    // The item's selected flag decides the toggle: a selected item is removed from
                    // selectedPositions and an unselected one is added, and the flag is flipped
                    // only after the label count is updated.
                    boolean b =dto.isSelected();
                    Log.d(TAG, "onItemClick: b="+b);
                    if(b){
                        Log.d(TAG, "onItemClick: ");
                        viewbt.setImageResource(R.drawable.order_check);
                        viewbt.setVisibility(View.VISIBLE);
                        selectedPositions.remove(position);
                        Log.d(TAG, "onItemClick: "+selectedPositions.get(position));
                        adapter.notifyDataSetChanged();

                    }else{
                        viewbt.setImageResource(R.drawable.order_nocheck);
                        viewbt.setVisibility(View.VISIBLE);
                        selectedPositions.put(position, position);
                        adapter.notifyDataSetChanged();
                    }
                    // The delete label shows the count, e.g. three picks give 删除(3); with none it
                    // reverts to the plain grey label.
                    if(selectedPositions!=null&&selectedPositions.size()!=0){
                        deleteText.setText("删除("+selectedPositions.size()+")");
                        deleteText.setTextColor(getResources().getColor(R.color.black2));
                    }else{
                        deleteText.setText("删除");
                        deleteText.setTextColor(getResources().getColor(R.color.Grey));
                    }
                    dto.setSelected(!b);
                }else{
                    //处理点击事件
                    String resolution=dto.getResolution();
                    if (resolution!=null){
                        String ww=resolution.substring(0,resolution.indexOf("*"));
                        String hh=resolution.substring(resolution.indexOf("*")+1,resolution.length());
                        int w=Integer.parseInt(ww);
                        int h=Integer.parseInt(hh);
                        if(w>h||w==h){
                            resolutionIndex =1;
                        }else{
                            resolutionIndex =2;
                        }
                    }else{
                        resolutionIndex =1;
                    }
                    final  int retryTimeLeft = Integer.parseInt(dto.getRetryTimeLeft());
                    videoList.get(position).setRead_status("1");
                    adapter.notifyDataSetChanged();

                    Intent it =new Intent(getActivity(), UserVideoDetailActivity.class);
                    it.putExtra("id", dto.getId());
                    it.putExtra("userId", dto.getUser_id());
                    it.putExtra("cover", dto.getCover());
                    it.putExtra("title", dto.getTitle());
                    it.putExtra("tags", dto.getTags());
                    it.putExtra("price", dto.getPrice());
                    it.putExtra("reoslutionIndexUser", resolutionIndex);
                    it.putExtra("duration", dto.getDuration());
                    it.putExtra("retrytime",retryTimeLeft);
                    it.putExtra("renderDetailId", dto.getRenderTaskDtos().get(0).getId());
                    Log.d(TAG, "onItemClick getRenderTaskDtos: "+dto.getRenderTaskDtos().get(0).getId());

                    startActivity(it);
                }

            }

        });
        // Opens the confirmation dialog; showDeleteDialog does nothing while selectedPositions is
        // empty.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(allSelected){
                  showDeleteDialog();
                }else{
                  showDeleteDialog();
                }
            }
        });
        // Select-all puts every index from 0 to size-1 into selectedPositions, so its size matches
        // the count in the label, and marks each item as shown-selectable and selected.
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoList!=null&&videoList.size()>0) {
                    deleteText.setText("删除(" + videoList.size() + ")");
                    deleteText.setTextColor(getResources().getColor(R.color.black2));
                    allSelected =true;
                    for (int i = 0; i < videoList.size(); i++) {
                        selectedPositions.put(i, i);
                    }
                    adapter.notifyDataSetChanged();
                    for(int j = 0; j < videoList.size(); j++) {
                        UserVideo.Result.UserVideoDTO muserVideoLists =videoList.get(j);
                        muserVideoLists.setIsshowselect(true);
                        muserVideoLists.setSelected(true);
                    }
                    EventBus.getDefault().post(new ContentHolder("全选"));
                    Log.d(TAG, "onClick:muserVideoLists= "+videoList.size());
                }

                }
        });
    }

        /**
         * The dialog is built once. Its "no save" button, labelled 确定, confirms and runs
         * deleteSelected, while the "save" button, labelled 取消, only dismisses.
         */
        private void showDeleteDialog() {
            if(selectedPositions.size()!=0){
                if(deleteDialog==null){
                    deleteDialog = new CustomDialog(getActivity());
                    deleteDialog.setImage(R.drawable.deletedialog);
                    deleteDialog.setTitle("客官，您确定要微小二帮您删除这些视频订单吗？");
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
     * Retry hides the error, shows the loading view and reloads page 1; that request's onAfter
     * hides the loading view again.
     */
    private void setRetryListener(){
        netErrorTryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNetError();
                showLoading();
                loadVideos();
            }
        });
    }

    //刷新，处理
    public void loadVideos(){
        // Without a user id no request is made, and the loading view shown by onActivityCreated is
        // not hidden by this method.
        if(TextUtils.isEmpty(AppConfig.pendingShareId))
            return;
        if(AppConfig.isDebug) {
            Log.d(TAG, "refresh called");


        }
        // Always requests page 1 at the configured page size; a call made while another list
        // request is in flight is ignored.
        if(!loading){
            String path =AppConfig.userVideoListPath+"userId="+ AppConfig.pendingShareId +"&payFirst=1&pageIndex=1&pageSize="+pageSize;
            Log.d(TAG, "load Url:" + path);
            HttpManager manager =HttpManager.getInstance(getActivity());
            manager.get(path, new StringCallback() {
                @Override
                public void onResponse(Call call, Object response) {
                    handleResponse(call, (String) response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A failed refresh empties the list and disables pulling, leaving the
                    // network-error view and its retry button as the way to reload.
                    videoList.clear();
                    adapter.notifyDataSetChanged();
                    pullToRefreshGrid.onRefreshComplete();
                    pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                    showNetError();
                    hideEmpty();
                }

                public void handleResponse(Call call, String json) {
                    // A response without code "0000" and a result leaves the list unchanged but
                    // still hides the error view and re-evaluates the empty state below.
                    if(adapter!=null) {
                        UserVideo userVideo =JsonUtils.jsonToObject(json, UserVideo.class);
                        if(userVideo!=null && "0000".equals(userVideo.getCode())&&userVideo.getResult()!=null){
                            ArrayList<UserVideo.Result.UserVideoDTO> fresultserVideoDTOList =userVideo.getResult().getUserVideoDTOList();
                            String hasNextPage =userVideo.getResult().getHasNextPage();
                            if("0".equals(hasNextPage)){
                                WorkListFragment.this.hasNextPage =false;
                            }else{
                                WorkListFragment.this.hasNextPage =true;
                            }
                            // A non-null page replaces the whole list and sets pageIndex to 2, so
                            // the next pull-up asks for the second page.
                            if(fresultserVideoDTOList!=null){
                                pageIndex =2;
                                videoList.clear();
                                videoList.addAll(fresultserVideoDTOList);
                                adapter.notifyDataSetChanged();
                            }
                            pullToRefreshGrid.onRefreshComplete();
                            // With more pages both ends can pull; otherwise only pull-down
                            // remains.
                            if(WorkListFragment.this.hasNextPage)
                                pullToRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                            else
                                pullToRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        hideNetError();
                        // An empty list disables pulling and shows the empty layout, overriding
                        // the mode set above.
                        if(videoList.size()==0){
                            pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                            showEmpty();
                        }else
                            hideEmpty();
                    }

                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    loading =true;
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    loading =false;
                    hideLoading();
                    pullToRefreshGrid.onRefreshComplete();
                }
            });

        }
    }

    //加载更多，处理
    public void loadMoreVideos(){
        // Same user-id guard as loadVideos.
        if(TextUtils.isEmpty(AppConfig.pendingShareId))
            return;
        if(AppConfig.isDebug) {
            Log.d(TAG, "loadmore called");

        }

        if(!loading){
            // Uses pageIndex instead of 1 and appends instead of replacing; onBefore disables
            // pulling while the request runs.
            String path =AppConfig.userVideoListPath+"userId="+ AppConfig.pendingShareId +"&payFirst=1&pageIndex="+ pageIndex +"&pageSize="+pageSize;
            Log.d(TAG, "load Url:" + path);
            HttpManager manager =HttpManager.getInstance(getActivity());
            manager.get(path, new StringCallback() {
                @Override
                public void onResponse(Call call, Object response) {
                    handleResponse(call, (String) response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.d(TAG, "loadmore onFailure" + e.getMessage());
                    // A failed page load clears everything already shown, not just the new page,
                    // and shows the network error.
                    videoList.clear();
                    adapter.notifyDataSetChanged();
                    pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                    showNetError();
                    hideEmpty();
                }

                public void handleResponse(Call call, String json) {
                    if(AppConfig.isDebug) {
                        Log.d(TAG, "loadmore onSuccess" + json);

                    }

                    UserVideo userVideo =JsonUtils.jsonToObject(json, UserVideo.class);
                    if(userVideo!=null && "0000".equals(userVideo.getCode())&&userVideo.getResult()!=null){
                        String hasNextPage =userVideo.getResult().getHasNextPage();
                        if("0".equals(hasNextPage))
                            WorkListFragment.this.hasNextPage =false;
                        else
                            WorkListFragment.this.hasNextPage =true;
                        ArrayList<UserVideo.Result.UserVideoDTO> fresultserVideoDTOList =userVideo.getResult().getUserVideoDTOList();
                        // pageIndex advances only when the page list is non-null, so a result
                        // without a list is requested again at the same index on the next pull-up.
                        if(fresultserVideoDTOList!=null){
                            pageIndex++;
                            videoList.addAll(fresultserVideoDTOList);
                            adapter.notifyDataSetChanged();
                        }
                        if(WorkListFragment.this.hasNextPage)
                            pullToRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                        else
                            pullToRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    hideNetError();
                    // Same empty-state check as the refresh path.
                    if(videoList.size()==0){
                        pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                        showEmpty();
                    }else
                        hideEmpty();
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    loading =false;
                    pullToRefreshGrid.onRefreshComplete();
                    hideLoading();
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    loading =true;
                    pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            });
        }
    }

    //广播接收
    class WorkReceiver extends BroadcastReceiver {
        private WorkReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            /**工作量改变 */
            if ("com.iflytek.mea.video.ACTION_WORKOSIZE_CAHNGE".equals(intent.getAction())) {
                // Removes the pending position only while the activity is not finishing. If that
                // empties the list, page 1 is reloaded when the server reported more pages;
                // otherwise the grid is hidden and the empty layout shown.
                if (pendingRemovePosition != -1&&!getActivity().isFinishing()) {
                    videoList.remove(pendingRemovePosition);
                    adapter.notifyDataSetChanged();
                    if(videoList.size()==0){
                        if(hasNextPage)
                            loadVideos();
                        else{
                            deleteLayout.setVisibility(View.GONE);
                            pullToRefreshGrid.setVisibility(View.INVISIBLE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        pullToRefreshGrid.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    // Reset so a repeated broadcast does not remove another item.
                    pendingRemovePosition = -1;
                }
            }else if("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED".equals(intent.getAction())){
                // A finished render triggers a full reload from page 1.
                loadVideos();
            }

        }
    }

    @Override
    public void onPicked(String selectedItems, int position) {
        // selectedItems is a comma-separated list of grid positions, e.g. "0,3"; each is mapped to
        // the order id of the item at that index, giving orderIds such as "idA,idB". The position
        // argument is only logged, and with no items or no user id only the delete bar is hidden.
        if(!TextUtils.isEmpty(selectedItems)&&!TextUtils.isEmpty(AppConfig.pendingShareId)){
            Log.d(TAG, "vidoes :" + selectedItems);
            Log.d(TAG, " pos:" + position);
            String path =AppConfig.deleteVideoPath;
            String[] items =selectedItems.split(",");
            final int size =items.length;
            final int[] selectedIds =new int[size];
            StringBuilder sb =new StringBuilder();
            for (int i=0;i<items.length;i++){
                String selectedStr =items[i];
                if(AppConfig.isDebug) {
                    Log.d(TAG, "item id:" + selectedStr);
                }
                // Each entry must parse as an integer and be a valid index into videoList;
                // selectedIds keeps the positions for removing rows after success.
                selectedIds[i]= Integer.parseInt(selectedStr);
                sb.append(videoList.get(selectedIds[i]).getId());
                if(i<size-1)
                    sb.append(",");
            }
            Log.d(TAG, "vidoes id:" + sb.toString());

            Map<String ,String > params =new HashMap<>();
            params.put("userId", AppConfig.pendingShareId);
            params.put("orderIds",sb.toString());
            Log.d(TAG, "onDelete:userId "+ AppConfig.pendingShareId);
            Log.d(TAG, "onDelete:builder.toString()= "+sb.toString());
            Log.d(TAG, "onDelete: "+path);
            HttpManager manager =HttpManager.getInstance(getActivity());
            manager.post(path, params, new StringCallback() {
                @Override
                public void onResponse(Call call, Object response) {
                    handleResponse(call, (String) response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // On failure a toast is shown and the selection is dropped; the list itself is
                    // untouched.
                    selectedPositions.clear();
                    Log.d(TAG, "onError: ");
                    Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();
                }

                public void handleResponse(Call call, String json) {
                    if(AppConfig.isDebug) {
                        Log.d(TAG, "Delete vidoes onSuccess:" + json);

                    }
                    UpLoadSuccess upLoadSuccess =(UpLoadSuccess) JsonUtils.jsonToObject(json, UpLoadSuccess.class);
                    // Success needs a non-null desc and code "0000". Rows are collected by their
                    // saved positions before any removal and then dropped together by removeAll,
                    // so removing one cannot shift the index of another.
                    if(upLoadSuccess !=null&&upLoadSuccess.getDesc()!=null&& "0000".equals(upLoadSuccess.getCode())){
                        ArrayList<UserVideo.Result.UserVideoDTO> deleteVideos =new ArrayList<UserVideo.Result.UserVideoDTO>();
                        deleteText.setText("删除");
                        deleteText.setTextColor(getResources().getColor(R.color.cancelbg));
                        for(int i=0;i<size;i++){
                            deleteVideos.add(videoList.get(selectedIds[i]));
                        }
                        videoList.removeAll(deleteVideos);
                        adapter.notifyDataSetChanged();
                        // When the deletion empties the list, page 1 is reloaded if more pages
                        // exist; otherwise the delete bar and grid are hidden and the empty layout
                        // shown.
                        if(videoList.size()==0){
                            if(hasNextPage)
                                loadVideos();
                            else{
                                deleteLayout.setVisibility(View.GONE);
                                pullToRefreshGrid.setVisibility(View.INVISIBLE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            pullToRefreshGrid.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    Log.d(TAG, "onAfter: ");
                    // onAfter runs after success or failure and always ends with an empty
                    // selection, every item unselected and the plain delete label.
                    selectedPositions.clear();
                    for (UserVideo.Result.UserVideoDTO row : videoList) {
                        row.setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                    deleteText.setText("删除");
                    deleteText.setTextColor(getResources().getColor(R.color.cancelbg));
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Log.d(TAG, "onBefore: ");
                }
            });
        }else{
            deleteLayout.setVisibility(View.GONE);
        }
    }

    //删除调用
    public void deleteSelected(){
        Log.d(TAG, "delete: ");
        // With nothing selected the delete bar is just hidden and no request is sent.
        if(selectedPositions.size()==0){
            deleteLayout.setVisibility(View.GONE);
        }else{
            //拿到字符串，然后用，分割。
            String selectedStr =selectedPositions.toString().replace(" ","");
            if(AppConfig.isDebug) {
                Log.d(TAG, "delete array:" + selectedPositions.toString());
            }
            // Cleared once its text is captured; onPicked's callbacks clear it again when the
            // request finishes.
            selectedPositions.clear();
            selectedStr =selectedStr.substring(1,selectedStr.length()-1);
            String [] items =selectedStr.split(",");
            if(items.length>0){
                int size =items.length;
                Log.d(TAG, "array length:" + size);
                StringBuilder sb =new StringBuilder();
                for(int i=0;i<items.length;i++){
                    String pair =items[i];
                    String[] idIndexArray =pair.split("=");
                    sb.append(idIndexArray[0]);
                    if(i<size-1)
                        sb.append(",");

                }
                onPicked(sb.toString(),-1);
                Log.d(TAG, "videos:" + sb.toString());
            }

        }

    }

    //重命名调用
    public void renameVideo(String rename){
        // Overwrites selectedId with the id of the item at selectedPosition, replacing the id read
        // from the adapter's Bundle; the new name is URI-encoded into the query string.
        selectedId = videoList.get(selectedPosition).getId();

        String path =AppConfig.updateOrderNamePath+"userId="+AppConfig.pendingShareId+"&orderId="+selectedId+"&name="+android.net.Uri.encode(rename);
        Log.d(TAG, "loadrename:orderid= "+selectedId);
        Log.d(TAG, "loadrename: "+path);
        HttpManager manager =HttpManager.getInstance(getActivity());
        manager.get(path, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed request closes the dialog with a toast, while a response whose code is
                // not "0000" leaves the dialog open.
                Toast.makeText(getActivity(), "重命名失败", Toast.LENGTH_SHORT).show();
                renameDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Object response) {
                handleResponse(call, (String) response);
            }

            public void handleResponse(Call call, String json) {
                Log.d(TAG, "onResponse: "+json);
                RenameBean renameBean = JsonUtils.jsonToObject(json, RenameBean.class);
                // On success the dialog closes and the list reloads from page 1 so the new name is
                // shown.
                if(renameBean!=null&&"0000".equals(renameBean.getCode())){
                    renameDialog.dismiss();
                    loadVideos();
                }
            }
        });


    }
}
