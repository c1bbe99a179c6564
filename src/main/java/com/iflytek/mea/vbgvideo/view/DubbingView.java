/*
 * Shows a horizontal list of voice anchors plus a default-anchor button, and starts a speech
 * synthesis through DubbingController when one is chosen. setData parses the source and default
 * dubbing JSON, builds the DownloadKey from the default's first clip, then requests one page of
 * anchors. That request ends in refreshAnchors whether it succeeds or fails; refreshAnchors copies
 * the fetched list into the adapter and, when the source anchor differs from the default,
 * preselects it. Clicking a list anchor first checks the logged-in user's VIP period over the
 * network, while the default button goes straight to startEdit. isSynthesizing blocks a second
 * synthesis until the controller reports a result, and selection icons are redrawn through the
 * handler.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.mea.vbgvideo.VBGApplication;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.AnchorListBean;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import unnamed.AnchorRecyclerAdapter;
import unnamed.AppConfig;
import unnamed.AsyncTasks;
import unnamed.CustomDialog;
import unnamed.DialogCallback;
import unnamed.DraftBoxDao;
import unnamed.DubbingController;
import unnamed.DubbingDownloadManager;
import unnamed.EditCallback;
import unnamed.EditController;
import unnamed.HttpManager;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.TaskCallback;
import unnamed.AppUtils;

/**
 * 配音面板
 */
public class DubbingView extends LinearLayout implements EditController {


    /**
     * Backing list given to the adapter's constructor; refreshAnchors clears and refills this same
     * instance instead of reassigning it.
     */
    private List<AnchorListBean.ResultBean.AnchorDtosBean> anchorItems = new ArrayList<>();//主播列表
    private RecyclerView recyclerView;
    private AnchorRecyclerAdapter anchorAdapter;
    private Context context;
    private DubbingBean sourceDubbing; //配音信息
    private DubbingBean defaultDubbing;//配音信息
    private RelativeLayout defaultAnchorLayout;//默认主播按钮
    private ImageView anchorSelectedImage;//默认主播图标
    /**
     * Set true when startEdit hands work to the controller and back to false only in its onResult
     * callback; while true, every anchor click only shows a toast.
     */
    private boolean isSynthesizing = false;//是否正在合成
    /**
     * Speed, anchor id and engine address for the next synthesis, passed to the controller by
     * startEdit; rebuilt from the default dubbing's first clip or from the chosen list anchor.
     */
    private DubbingDownloadManager.DownloadKey dubbingParams;
    private CustomDialog vipDialog;//vip主播弹框
    /**
     * Read in initView; because initView runs from the constructor, setFrom cannot have been
     * called yet and from still holds 0 there.
     */
    int from ;//是否是从保存视频点击过来的
    private DubbingController dubbingController;
    /**
     * Latest page returned by loadAnchors, replaced whole on each parsed reply; refreshAnchors
     * copies it into anchorItems.
     */
    List<AnchorListBean.ResultBean.AnchorDtosBean> fetchAnchorItems = new ArrayList<>();//主播列表
    /**
     * Page number put into the anchors URL; refreshAnchors sets it to 2 once a fetched page has
     * been copied into the list.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Index into anchorItems of the chosen anchor, or -1 for the default anchor; the synthesis
     * callbacks read it to redraw the selection.
     */
    private int selectAnchorPosition = -1;
    /**
     * Set by loadAnchors to true when the server reports hasNextPage as "0", meaning there is no
     * further page.
     */
    private boolean flag = false;
    public DubbingView(Context context) {
        super(context);
        initView(context);
    }

    public DubbingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DubbingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Field initializers run before the constructor body, so this Handler exists before initView;
     * it is bound to the looper of the thread that builds the view, and posted tasks run there.
     */
    private Handler handler = new Handler();
    private void initView(Context context){
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.dubbing_view , this ,true);
        recyclerView = (RecyclerView)findViewById(R.id.anchor_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context , LinearLayoutManager.HORIZONTAL , false);
        recyclerView.setLayoutManager(linearLayoutManager);
        anchorAdapter = new AnchorRecyclerAdapter(this.context , anchorItems);
        recyclerView.setAdapter(anchorAdapter);
        dubbingController = new DubbingController();

        long startTime = System.currentTimeMillis();

        AnchorRecyclerAdapter.OnItemClickListener listener = new AnchorRecyclerAdapter.OnItemClickListener() {  //recycleview点击事件
            @Override
            public void onItemClick(View view, int position) {
                onAnchorClick(context,position);
            }
        };
        anchorAdapter.setOnItemClickListener(listener);

        defaultAnchorLayout = (RelativeLayout)findViewById(R.id.defaultanchorview);
        anchorSelectedImage = (ImageView)findViewById(R.id.anchorselected);
        if (getFrom() == 1){
            Log.d("DubbingView", "initView: 保存的替换的主播");

        }else {
            if (defaultDubbing != null) {
                dubbingParams = new DubbingDownloadManager.DownloadKey(defaultDubbing.getClips().get(0).getSpeed(), defaultDubbing.getClips().get(0).getAnchor(),defaultDubbing.getClips().get(0).getEngineUrl());
            }
        }

            // The default-anchor button follows the same steps as a list click but skips the
            // network and VIP checks.
            defaultAnchorLayout.setOnClickListener(new OnClickListener() {  //默认主播点击事件
            @Override
            public void onClick(View view) {
                if (isSynthesizing){
                    Toast.makeText(context , "正在合成，请稍后..." , Toast.LENGTH_SHORT).show();
                }else {
                   // -1 marks the default anchor, so updateAnchorSelection later draws the tick on
                   // the default button instead of on a list row.
                   selectAnchorPosition = -1;
                   Intent intent = new Intent();
                   // onAnchorClick sends the same action and extra, so a receiver cannot tell a
                   // default click from a list click by the intent alone.
                   intent.setAction("com.iflytek.mea.video.ACTION_CLICK_ANCHOR");
                   intent.putExtra("msg", "点击了主播");
                   getContext().sendBroadcast(intent);
                   InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(getWindowToken(), 0);
                   if (defaultDubbing != null) {
                       dubbingParams = new DubbingDownloadManager.DownloadKey(defaultDubbing.getClips().get(0).getSpeed(), defaultDubbing.getClips().get(0).getAnchor(),defaultDubbing.getClips().get(0).getEngineUrl());
                   }

                   if (defaultDubbing != null) {
                       Log.d("DubbingView", "onClick: 默认主播id="+defaultDubbing.getClips().get(0).getSpeed());
                   }

                   // No callback and position -1 are passed; the greeting is synthesized with the
                   // default anchor's dubbingParams set just above.
                   startEdit("你好,我是默认主播" , null ,-1);
               }

            }
        });
    }


    /**
     * Runs the VIP check and, if it passes, selects the anchor at position and synthesizes a
     * greeting in its voice. The login record is read in readText and the user-detail request is
     * made in onStart.
     */
    public void onAnchorClick(final Context context , final int position){
            // With no network the click does nothing, not even a toast.
            if (AppUtils.isNetworkConnected(context)) {
                AsyncTasks.ProgressTask task = new AsyncTasks.ProgressTask(new TaskCallback() {
                    // Filled by readText from the local login record; onStart sends the request
                    // only when it is non-null, so with no logged-in user nothing happens.
                    private User user = null;

                    @Override
                    public void onStart() {
                        if (user != null) {
                            // The query is built by appending user id, account name and account
                            // type to userDetailPath.
                            String url = AppConfig.userDetailPath + user.getUserId() + "&account=" + user.getUserTypeName() + "&accountType=" + user.getType();
                            HttpManager.getInstance(context).get(url, new com.zhy.http.okhttp.callback.StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {
                                    Toast.makeText(DubbingView.this.context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(Call call, Object response) {
                                    parserResponse(call, (String) response);
                                }

                                public void parserResponse(Call call, String response) {
                                    LoginResponse loginResponse = JsonUtils.jsonToObject(response, LoginResponse.class);
                                    // Only a reply whose desc equals "成功" and that carries a
                                    // result is acted on; anything else ends without a message.
                                    if (loginResponse != null && "成功".equals(loginResponse.getDesc())
                                            && loginResponse.getResult() != null) {
                                        LoginResponse.Result result = loginResponse.getResult();
                                        if (result != null && result.getiUserAccountDto() != null) {
                                            // The account's user id and VIP id are stored in
                                            // static AppConfig fields, where other code can read
                                            // them.
                                            AppConfig.pendingShareId = result.getiUserAccountDto().getUserId();
                                            AppConfig.pendingShareName = result.getiUserAccountDto().getVipId();
                                            Log.d("DubbingView", "onResponse: vipid=" + AppConfig.pendingShareName);
                                            long vipStartTime = result.getiUserAccountDto().getVipStartTime();
                                            long vipEndTime = result.getiUserAccountDto().getVipEndTime();
                                            long currentTime = System.currentTimeMillis();
                                            // A null VIP id, or a current time outside
                                            // [vipStartTime, vipEndTime], shows the VIP dialog;
                                            // e.g. start 1000, end 2000 and now 2500 takes the
                                            // dialog branch.
                                            if (AppConfig.pendingShareName == null || currentTime < vipStartTime || currentTime > vipEndTime) {
                                                showVipDialog();
                                            } else {
                                                if (isSynthesizing) {
                                                    Toast.makeText(DubbingView.this.context, "正在合成，请稍后...", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Stored before startEdit so the synthesis callbacks
                                                    // redraw this row rather than the previous one.
                                                    selectAnchorPosition = position;
                                                    Intent intent = new Intent();
                                                    intent.setAction("com.iflytek.mea.video.ACTION_CLICK_ANCHOR");
                                                    intent.putExtra("msg", "点击了主播");
                                                    context.sendBroadcast(intent);
                                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(getWindowToken(), 0);

                                                    // dubbingParams is rebuilt only when position lies
                                                    // within the current list; otherwise the previous
                                                    // key stays.
                                                    if (selectAnchorPosition<anchorItems.size())
                                                        dubbingParams = new DubbingDownloadManager.DownloadKey(anchorItems.get(selectAnchorPosition).getSpeed(), anchorItems.get(selectAnchorPosition).getAnchorId(),anchorItems.get(selectAnchorPosition).getEnginAddress());

                                                    startEdit("你好,我是" + anchorItems.get(position).getName(), null, -1);
                                                }
                                            }
                                        }
                                    }

                                }
                            });

                        }
                    }


                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onProgress(int i) {

                    }

                    @Override
                    public String readText(String inputFile) {
                        // Looks up the logged-in user from the local DAO; the returned text is not
                        // used.
                        user = DraftBoxDao.getInstance(context).queryLoginUser();
                        return null;
                    }
                });
                // The string argument is only the task's input value; the work happens in the
                // callbacks above.
                task.execute("1");
            }


    }


    /**
     * Reuses one dialog instance across calls and resets its image, texts and listeners each time.
     */
    private void showVipDialog(){
        if (vipDialog==null) {
            vipDialog = new CustomDialog(getContext());
        }
        vipDialog.setImage(R.drawable.vipdialog);
        vipDialog.setTitle("客官，这是VIP专享主播喔，快去点亮VIP，享受更多至尊特权吧！");
        vipDialog.setSaveText("取消");
        vipDialog.setNoSaveText("去点亮");
        // The button labelled "取消" only dismisses; the other one, "去点亮", also opens VipActivity.
        vipDialog.setSaveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vipDialog.dismiss();
            }
        });
        vipDialog.setNoSaveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vipDialog.dismiss();
                Intent intent = new Intent(getContext() ,VipActivity.class);
                getContext().startActivity(intent);
            }
        });
        // Skips show() when the dialog is already visible, so repeated clicks do not stack
        // dialogs.
        if (!vipDialog.isShowing()) {
            vipDialog.show();
        }
    }
    /**
     * Returns dubbingParams.getVoiceId(), or null until dubbingParams has been set.
     */
    public String getAnrhorId(){

        String anchorId=null;
        if (dubbingParams!=null)
            anchorId = dubbingParams.getVoiceId();
        return anchorId;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Both arguments are dubbing JSON; a non-null default is expected to have at least one clip,
     * because its first clip supplies the speed, anchor and engine URL.
     */
    public void setData(String source , String result){
        sourceDubbing = JsonUtils.jsonToObject(source ,DubbingBean.class);
        defaultDubbing = JsonUtils.jsonToObject(result , DubbingBean.class);
        if (defaultDubbing != null) {
            dubbingParams = new DubbingDownloadManager.DownloadKey(defaultDubbing.getClips().get(0).getSpeed(), defaultDubbing.getClips().get(0).getAnchor(),defaultDubbing.getClips().get(0).getEngineUrl());

        }
        // The anchor list is requested only after dubbingParams is set, so the default key exists
        // before refreshAnchors may replace it.
        loadAnchors();//请求主播接口
    }

    /**
     * Posted to the handler so the list and views change on its thread, whichever thread the HTTP
     * callback uses.
     */
    public void refreshAnchors() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the controller is missing or released, the whole refresh is skipped,
                // including the list copy.
                final DubbingController tmpController = dubbingController;
                if (tmpController != null && !tmpController.isReleased()) {
                    // This local flag shadows the field; 1 means the source and default dubbing
                    // use the same anchor, which the default button then represents.
                    int flag = 1; //默认主播即原主播
                    if (sourceDubbing != null && defaultDubbing != null){
                        if (!sourceDubbing.getClips().get(0).getAnchor().equals(defaultDubbing.getClips().get(0).getAnchor())){
                            flag = 0;//原主播与默认主播不同
                        }
                    }
                    if (fetchAnchorItems != null) {
                        // The next page to ask for becomes 2 once page 1 is in the list.
                        pageIndex = 2;
                        anchorItems.clear();
                        anchorItems.addAll(fetchAnchorItems);
                        Log.d("DubbingView", "size= " + anchorItems.size());
                    }
                    if (flag == 0) {
                        anchorSelectedImage.setVisibility(View.INVISIBLE);
                        // Finds the source anchor in the list; e.g. source anchor "b" with list
                        // ids a, b, c selects row 1 and stops there.
                        for(int i=0;i<anchorItems.size();i++){
                            Log.d("DubbingView", "initView: i="+i);
                            String anchorId = anchorItems.get(i).getAnchorId();
                            Log.d("DubbingView", "initView: 主播列表anchoris=" + anchorId);
                            if (anchorId.equals(sourceDubbing.getClips().get(0).getAnchor())){
                                Log.d("DubbingView", "initView:equals "+i);
                                anchorAdapter.setSelectedPosition(i);
                                selectAnchorPosition = i;
                                break;
                            }
                        }



                        anchorAdapter.setSelectable(true);
                        // If no row matched, selectAnchorPosition keeps its earlier value, and -1
                        // leaves dubbingParams on the default key.
                        if (selectAnchorPosition<anchorItems.size()&&selectAnchorPosition!=-1)
                            dubbingParams = new DubbingDownloadManager.DownloadKey(anchorItems.get(selectAnchorPosition).getSpeed(), anchorItems.get(selectAnchorPosition).getAnchorId(),anchorItems.get(selectAnchorPosition).getEnginAddress());
                    }else {
                        // Same anchor: the default button keeps its tick and no row is selected.
                        anchorSelectedImage.setVisibility(View.VISIBLE);
                    }
                    anchorAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        Logger.debug("DubbingView", "onWindowVisibilityChanged " + visibility);
        // Hiding the window pauses playback as well as marking the controller invisible; becoming
        // visible again does not resume it.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            dubbingController.setVisible(false);
            pausePlayback();
        }
        if (visibility == View.VISIBLE) {
            dubbingController.setVisible(true);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The controller is told about detach and attach, but it is not released here.
        dubbingController.setDetached(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        dubbingController.setDetached(false);
    }

    private void loadAnchors() {
        Log.d("DubbingView", "loadAnchor: ");
        // Only pageIndex and pageSize are appended to anchorsPath; setData is the only caller
        // here, so page 1 is requested.
        String url = AppConfig.anchorsPath+"pageIndex=" + pageIndex + "&pageSize=" + pageSize ;
        Log.d("DubbingView", "loadAnchor:url ="+url);


        HttpManager.getInstance(VBGApplication.getAppContext()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // An error still refreshes, using whatever fetchAnchorItems already holds (empty
                // on the first load).
                refreshAnchors();
            }

            @Override
            public void onResponse(Call call, Object response) {
                parserResponse(call, (String) response);
            }

            public void parserResponse(Call call, String s) {
                Log.d("DubbingView", "onResponse: "+s);
                AnchorListBean anchorListBean = JsonUtils.jsonToObject(s, AnchorListBean.class);
                if (anchorListBean != null) {
                    // A reply that cannot be parsed leaves the previous list; a null anchor list
                    // is ignored by refreshAnchors.
                    fetchAnchorItems = anchorListBean.getResult().getAnchorDtos();
                    flag = "0".equals(anchorListBean.getResult().getHasNextPage()); //0: 无更多 为true

                }
                refreshAnchors();
            }
        });
    }



    /**
     * selectedPosition -1 draws the default button's state, any other value draws the matching
     * list row's state; isSuccess false is the in-progress look and true the finished look.
     */
    private void updateAnchorSelection(int selectedPosition, boolean isSuccess) {
        if (selectedPosition == -1) {
            for (int i = 0; i < anchorItems.size(); i++) {
                anchorItems.get(i).setShowGou(false);
            }
            anchorAdapter.setSelectable(false);
            anchorAdapter.notifyDataSetChanged();
            anchorSelectedImage.setVisibility(View.VISIBLE);
            if (isSuccess) {
                anchorSelectedImage.setImageResource(R.drawable.anchor_check);
            } else {
                // In progress, the default button shows the downloadanchor drawable through Glide
                // instead of the check image.
                Glide.with(context).load(R.drawable.downloadanchor).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(anchorSelectedImage);
            }
        } else {
            // Every other row gets setShowGou(false); the chosen row gets setShowGou(true) while
            // in progress and false once done, and the adapter's selectable flag follows.
            for (int i = 0; i < anchorItems.size(); i++) {
                if (i == selectedPosition) {
                    anchorAdapter.setSelectedPosition(selectedPosition);
                    if (isSuccess) {
                        anchorItems.get(i).setShowGou(false);
                        anchorAdapter.setSelectable(true);
                    } else {
                        anchorItems.get(i).setShowGou(true);
                        anchorAdapter.setSelectable(false);
                    }
                } else {
                    anchorItems.get(i).setShowGou(false);
                }
            }
            anchorSelectedImage.setVisibility(View.INVISIBLE);
            anchorAdapter.notifyDataSetChanged();
        }
    }



    /**
     * 启动合成
     * @param editText
     */

    @Override
    public void startEdit(String editText, EditCallback fetchCallback , int position) {
        // A call made while a synthesis is running only shows a toast; it is dropped, not queued.
        if (isSynthesizing) {
            Toast.makeText(context, "正在合成，请稍后...", Toast.LENGTH_SHORT).show();
        } else {
            isSynthesizing = true;
            // The controller gets the current dubbingParams, so the key must be set before this
            // call; it reports back through dismiss (in progress) and onResult (finished).
            dubbingController.startEdit(context, editText, false, fetchCallback, new DialogCallback() {
                @Override
                public void dismiss() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // selectAnchorPosition is read when the posted task runs, not when
                            // dismiss fires.
                            updateAnchorSelection(selectAnchorPosition, false);
                        }
                    });
                }

                @Override
                public void onResult(boolean success, String info) {
                    // Cleared for any result, failed or not, and the row is redrawn as finished
                    // either way.
                    isSynthesizing = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateAnchorSelection(selectAnchorPosition, true);
                        }
                    });
                }
            }, dubbingParams, position);
        }
    }

    @Override
    public void stopEdit() {
        if (dubbingController != null) {
            dubbingController.stopEdit();
        }
    }

    @Override
    public boolean isEditing() {
        // Reports false when there is no controller.
        boolean editing = false;
        if (dubbingController != null) {
            editing = dubbingController.isEditing();
        }
        return editing;
    }

    @Override
    public int getCurEdit() {
        // -1 when there is no controller; otherwise the controller's own value is returned.
        int cur = -1;
        if (dubbingController != null) {
            cur = dubbingController.getCurEdit();
        }
        return cur;
    }

    public void pausePlayback(){
        // Also called from onWindowVisibilityChanged whenever the window is hidden.
        if (dubbingController!=null){
            dubbingController.pausePlayback();
        }
    }
}
