/*
 * Lets the user edit dubbing text, pick a voice anchor, turn the text into an MP3 through an HTTP
 * POST on a background thread, and play the result with a seek bar. The anchor comes from a
 * server-loaded horizontal list or is the default anchor taken from the template JSON passed in
 * the launching intent. initViews reads the intent extras and may start synthesis at once.
 * loadAnchors fills the list and may restart synthesis for an anchor chosen earlier. Each worker
 * thread writes its file and posts a message that messageHandler turns into check marks.
 * downloadTimestamp and anchorId together name the file that playAudio opens, and isDownloading
 * blocks new selections while a request runs. Confirm and back both return the text and dubbing
 * JSON through setResult.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.mea.vbgvideo.bean.AnchorListBean;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.iflytek.mea.vbgvideo.manage.MyLinearLayoutManager;
import com.iflytek.mea.vbgvideo.utils.system.PhoneStateHelper;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;

import unnamed.AppConfig;
import unnamed.AnchorRecyclerAdapter;
import unnamed.HttpManager;
import unnamed.HttpRequestBuilder;
import unnamed.JsonUtils;
import unnamed.Md5Utils;
import unnamed.Logger;
import unnamed.ResponseBody;
import unnamed.HttpResponse;
import unnamed.FileUtils2;
import com.bumptech.glide.Glide;

/**
 * State here is touched from three threads: the UI thread, the synthesis worker
 * (downloadTimestamp, isDownloading) and the progress Timer thread (seekBar, mediaPlayer).
 */
public class DubbingActivity extends Activity {
    /**
     * Shows anchorList; its selectable flag follows downloadDone, and each item's check mark
     * follows setShowGou.
     */
    private AnchorRecyclerAdapter anchorAdapter;
    /**
     * Holds the most recent page of anchors from the server, which is then copied into anchorList.
     */
    List<AnchorListBean.ResultBean.AnchorDtosBean> anchorDtos;
    private RelativeLayout defaultAnchorLayout;
    private ImageView playImage;
    private ImageView anchorCheckImage;
    private SeekBar seekBar;
    private TextView numberTextView;
    /**
     * True while the user drags the seek bar, so that progressTask stops moving the thumb under
     * the finger.
     */
    private boolean isSeeking;
    private int audioDuration;
    /**
     * Playback position in milliseconds, recorded on a user pause or an incoming call.
     */
    private int savedPosition;
    /**
     * Parsed from the "max" extra, so that extra must be a numeric string or Integer.parseInt
     * throws during initViews.
     */
    private int InputMaxLength;
    private String inputHint;
    private TitleHeaderView titleHeader;
    private RecyclerView anchorRecyclerView;
    private TextView sureTextView;
    /**
     * Set only when a ringing call paused playback, so that HANGUP resumes playback only if the
     * call stopped it.
     */
    private boolean pausedByCall;
    /**
     * Drives progressTask every 50 ms; the pause paths call purge() on it but keep the task
     * scheduled.
     */
    private Timer progressTimer;
    private EditText dubbingEditText;
    /**
     * Query parameters for the anchor list request, e.g. pageIndex 1 and pageSize 20 give
     * "pageIndex=1&pageSize=20".
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private List<AnchorListBean.ResultBean.AnchorDtosBean> anchorList = new ArrayList<>();
    private boolean hintShown = false; //true表示Toast已显示，false表示Toast未显示。用于防止因快速输入重复Toast提示
    /**
     * Index into anchorList of the chosen anchor; -1 means the default anchor. It comes in and
     * goes back out through the "mClickPos" extra.
     */
    private int clickPosition = -1;
    /**
     * Anchor of the latest synthesis request; it is part of the MP3 file name, so playAudio needs
     * it to find the file.
     */
    private String anchorId;
    private String editTextArg;
    /**
     * Dubbing configuration passed in by the caller; its first clip supplies the anchor, speed and
     * engine URL for the initial or redo synthesis.
     */
    private String dubbingJson;
    /**
     * Rebuilt when a list anchor is chosen and cleared for the default anchor; when null, confirm
     * and back return templateDubbingJson instead.
     */
    private String newDubbingJson;
    /**
     * The template's own dubbing configuration, the source of the default anchor.
     */
    private String templateDubbingJson;
    private String dubbingPath;
    private String audioPath;
    private String previewFlag;
    private String titleText;
    /**
     * When this is 1 and clickPosition is -1, the anchor is resolved only after the list arrives
     * in loadAnchors, not in initViews.
     */
    private int requestFlag;
    private String templateName;
    /**
     * The launching intent, later filled with result extras and handed to setResult.
     */
    private Intent launchIntent;
    private String InputMinLengthText;
    private String InputMaxLengthText;
    private int clickCounter = 0;
    /**
     * Passed to the adapter's setSelectable: false from the moment a request starts, true after
     * the handler sees success for a list anchor.
     */
    private boolean downloadDone = false;
    /**
     * Tells messageHandler whether the latest request belongs to the default anchor view or to a
     * list item.
     */
    private boolean useDefaultAnchor = false;
    private static final String LOG_TAG = DubbingActivity.class.getSimpleName();
    /**
     * Holds the worker thread of the latest synthesis request.
     */
    Thread downloadThread;
    private MediaPlayer mediaPlayer;
    /**
     * downloadTimestamp of the file that was last paused; when it equals downloadTimestamp,
     * playAudio resumes instead of loading the file again.
     */
    private long lastPlayedTimestamp;
    /**
     * Millisecond time that begins the latest MP3 file name; the worker thread sets it before the
     * HTTP request.
     */
    private long downloadTimestamp;
    private File audioFile;
    /**
     * Set on the UI thread before the worker starts and cleared in its finally block; both click
     * handlers refuse new requests while it is true.
     */
    private boolean isDownloading=false;
    /**
     * Result codes carried in Message.arg1; any arg1 other than MSG_SUCCESS is treated as a
     * failure.
     */
    private static int MSG_SUCCESS=1;
    private static int MSG_FAILURE=-1;
    /**
     * Created while the activity is constructed on the main thread, so the worker's messages are
     * handled on the UI thread, where views may be changed.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.arg1==MSG_SUCCESS){
                Log.d(LOG_TAG, "handleMessage: "+"配音下载成功");
                // For the default anchor, the loading image placed by Glide is swapped for the
                // static check image.
                if(useDefaultAnchor){
                    anchorCheckImage.setImageResource(R.drawable.anchor_check);
                    anchorCheckImage.setVisibility(View.VISIBLE);
                }else {
                    // arg2 is the anchorList index that synthesizeAudio received for this request.
                    int position = msg.arg2;
                    downloadDone = true;
                    Toast.makeText(DubbingActivity.this, "配音下载成功", Toast.LENGTH_SHORT).show();
                    anchorAdapter.setSelectable(downloadDone);
                    Log.d(LOG_TAG, "handleMessage: iscom=" + downloadDone);
                    // Only the item at position gets a check mark here; the click handler has
                    // already cleared the others.
                    for (int i = 0; i < anchorList.size(); i++) {
                        if (i == position) {
                            Log.d(LOG_TAG, "handleMessage: pos=" + position);
                            anchorAdapter.setSelectable(downloadDone);
                            anchorList.get(i).setShowGou(true);
                            anchorAdapter.setSelectedPosition(position);
                        }else{
                            anchorAdapter.setSelectable(downloadDone);
                        }
                    }
                    anchorAdapter.notifyDataSetChanged();
                }
            }else{
                // Reached for MSG_FAILURE from a null response and for every exception caught in
                // the worker thread.
                Toast.makeText(DubbingActivity.this, "配音下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing);
        // initViews must run before loadAnchors, because the list callback uses anchorAdapter,
        // editTextArg and the parsed extras.
        initViews();
        loadAnchors();
        progressTimer = new Timer();
        // Starts at once with a 50 ms period, so the seek bar follows playback at about 20 updates
        // per second.
        progressTimer.schedule(progressTask, 0, 50);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides any soft keyboard each time the activity becomes visible.
        hideKeyboard();
        Log.d(LOG_TAG, "onStart: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup step can throw; catching the exceptions lets the listener removal and
        // player release below still run.
        try {
            progressTimer.cancel();
            progressTimer.purge();
            progressTask = null;
            progressTimer = null;
            downloadThread.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Removes the listener that setupPlayer registered, then frees the shared MediaPlayer.
        PhoneStateHelper.getInstance().removeListener(phoneStateListener);
        mediaPlayer.release();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // peekDecorView returns null if the window has no decor view yet; in that case there is no
        // keyboard to hide.
        View v = getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void initViews() {
        // One player is reused for every synthesized file; playAudio resets it before loading a
        // new one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setMenuText("");
        titleHeader.setTitle("配音标题");
        titleHeader.setBackgroundColor(Color.parseColor("#ff9144"));
        anchorRecyclerView = (RecyclerView) findViewById(R.id.anchor_recycleview);
        sureTextView = (TextView) findViewById(R.id.sure_tv);
        defaultAnchorLayout=(RelativeLayout)findViewById(R.id.defaultanchorview);
        playImage=(ImageView)findViewById(R.id.palyanchor);
        anchorCheckImage=(ImageView)findViewById(R.id.anchorselected);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        dubbingEditText = (EditText) findViewById(R.id.dubbing_et);
        numberTextView = (TextView) findViewById(R.id.numbertv);
        // Extras read here decide which synthesis path runs; the same intent object later carries
        // the result.
        launchIntent = getIntent();
        if (null != launchIntent) {
            editTextArg = launchIntent.getStringExtra("edittext");
            dubbingJson = launchIntent.getStringExtra("dubbing");
            templateDubbingJson = launchIntent.getStringExtra("templatedubbing");
            Log.d(LOG_TAG, "initView:dubbing= " + dubbingJson);
            Log.d(LOG_TAG, "initView:templatedubbing= " + templateDubbingJson);
            dubbingPath = launchIntent.getStringExtra("dubbingpath");
            Log.d(LOG_TAG, "initView:dubbingpath= " + dubbingPath);
            previewFlag = launchIntent.getStringExtra("preview");
            titleText = launchIntent.getStringExtra("mtilte");
            templateName = launchIntent.getStringExtra("name");
            InputMaxLengthText = launchIntent.getStringExtra("max");
            InputMinLengthText = launchIntent.getStringExtra("min");
            clickPosition = launchIntent.getIntExtra("mClickPos", -1);
            requestFlag = launchIntent.getIntExtra("flag", -1);
            Log.d(LOG_TAG, "initView: flag="+requestFlag);
        }
        titleHeader.setTitle(titleText);
        // Text passed in by the caller is shown as content; otherwise only the hint string is
        // shown.
        if (editTextArg != null) {
            dubbingEditText.setText(editTextArg);
        } else {
            dubbingEditText.setHint(R.string.hintdubbing);
        }
        Log.d(LOG_TAG, "initView:mDubbingEt " + dubbingEditText.getText().toString());
        // Counter in the form "length/max", e.g. "12/50" for 12 characters with a max extra of
        // "50".
        numberTextView.setText(dubbingEditText.getText().toString().length() + "/" + InputMaxLengthText);
        dubbingEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Trims too-long text on touch down. Returning false lets the EditText still
                // handle the touch for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 如果请求配音界面带过来的编辑框的数值为空，则显示默认提示
                    Log.d(LOG_TAG, "onTouch: ");
                    if (editTextArg == null) {
                        dubbingEditText.setHint("输入要替换的配音文字");
                    }
                    trimOverLengthText();
                }
                return false;
            }
        });
        // Format string that takes the min and max lengths for the too-long toast.
        inputHint = this.getResources().getString(R.string.inputhit);
        InputMaxLength = Integer.parseInt(InputMaxLengthText);
        dubbingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the last character is checked: it is deleted unless it is a digit, a letter
                // or a character found in punctuationChars. For example, a trailing space is
                // removed, since the set has no space.
                int editLength = s.toString().length();
                int max = Integer.parseInt(InputMaxLengthText);
                int min = Integer.parseInt(InputMinLengthText);
                if (editLength > 0) {
                    if (!Character.isDigit(s.charAt(editLength - 1))
                            && !Character.isLetter(s.charAt(editLength - 1))
                            && !punctuationChars.contains("" + s.charAt(editLength - 1))) {
                        // Changing the Editable inside afterTextChanged calls this watcher again
                        // with the shorter text, so the counter is set again from the final text.
                        s.delete(editLength - 1, editLength);
                        editLength = s.toString().length();
                    }
                    // With a max of 10, typing an 11th character deletes it and shows the toast
                    // once. hintShown stays true at length 10, so more attempts show no toast
                    // until the length drops to 9.
                    if (editLength > InputMaxLength) {
                        s.delete(editLength - 1, editLength);
                        if (!hintShown) {
                            String hint = String.format(inputHint, min, max);
                            Toast.makeText(DubbingActivity.this, hint, Toast.LENGTH_SHORT).show();
                        }
                        hintShown = true;
                    } else if (editLength < InputMaxLength) {
                        hintShown = false;
                    }
                } else {
                    hintShown = false;
                }
                numberTextView.setText(s.toString().length() + "/" + InputMaxLengthText);
            }
        });

        // Horizontal, non-reversed list of anchors.
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        anchorRecyclerView.setLayoutManager(linearLayoutManager);
        anchorAdapter = new AnchorRecyclerAdapter(this, anchorList);
        anchorRecyclerView.setAdapter(anchorAdapter);
        // Text used for the initial default-anchor synthesis started below.
        String editZipString = dubbingEditText.getText().toString();
        Log.d(LOG_TAG, "initView:mClickPos= " + clickPosition);

        // editTextArg must be present here. With non-empty text, no list position and a flag other
        // than 1, the default anchor from dubbingJson is synthesized at once. The other cases need
        // the anchor list, so loadAnchors handles them.
        if(editTextArg.length() != 0) {
            if (clickPosition == -1) {
                if(requestFlag!=1){
                    Log.d(LOG_TAG, "initView:mClickPos == -1 ");
                    useDefaultAnchor=true;
                    // Shows the loading drawable, with no memory cache, in the check image until
                    // messageHandler replaces it on success.
                    Glide.with(this).load(R.drawable.downloadanchor).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(anchorCheckImage);
                    DubbingBean dubbingBean = JsonUtils.jsonToObject(dubbingJson, DubbingBean.class);
                    Log.d(LOG_TAG, "dubbing: " + dubbingJson);
                    // The clip's speed is sent as the Speed field of the synthesis header.
                    String gainstr = dubbingBean.getClips().get(0).getSpeed();
                    anchorId = dubbingBean.getClips().get(0).getAnchor();
                    String engineUrl = dubbingBean.getClips().get(0).getEngineUrl();
                    Log.d(LOG_TAG, "anchorId= " + anchorId);
                    try {
                        // Position 0 is not used for the default anchor, because the handler
                        // checks useDefaultAnchor first.
                        synthesizeAudio(engineUrl, anchorId, gainstr, editZipString, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Attaches the play, completion and seek listeners. playAudio builds the file
                    // path again from downloadTimestamp when play is pressed, so it uses the name
                    // the worker chose.
                    setupPlayer(anchorId);
                }

            }else {
                Log.d(LOG_TAG, "initView: mClickPos ！= -1");
            }
        }else{
            Toast.makeText(this, "配音文本不能为空", Toast.LENGTH_SHORT).show();
        }
        bindListeners();
    }

    public void bindListeners() {
         // Stops playback and clears the seek bar before a request is started or refused. Stop and
         // reset return the player to its idle state for the next file.
         anchorAdapter.setOnItemClickListener(new AnchorRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mediaPlayer.isPlaying()) {
                    playImage.setImageResource(R.drawable.ttsplay);
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    progressTimer.purge();
                }
                seekBar.setProgress(0);

                // Only one synthesis runs at a time; a click while one runs only shows a toast.
                if(isDownloading){
                    Toast.makeText(DubbingActivity.this, "请等待当前下载完毕！", Toast.LENGTH_SHORT).show();
                }else {
                    String editZipString = dubbingEditText.getText().toString();
                    if (TextUtils.isEmpty(editZipString)) {
                        Toast.makeText(DubbingActivity.this, "输入内容为空！", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Records the chosen index, which confirm returns as "mClickPos", and
                        // marks the download as pending.
                        clickPosition = position;
                        downloadDone = false;
                        useDefaultAnchor=false;
                        anchorCheckImage.setVisibility(View.GONE);
                        Log.d(LOG_TAG, "onItemClick: 点击了第" + position + "个主播");
                        // Only the clicked item gets a check mark, and the adapter is made
                        // unselectable until the handler reports success.
                        for (int i = 0; i < anchorList.size(); i++) {
                            if (i == position) {
                                anchorList.get(i).setShowGou(true);
                                anchorAdapter.setSelectable(downloadDone);
                            } else {
                                anchorList.get(i).setShowGou(false);
                            }
                        }
                        anchorAdapter.notifyDataSetChanged();
                        String gainstr = anchorList.get(position).getSpeed();
                        anchorId = anchorList.get(position).getAnchorId();
                        String engineUrl = anchorList.get(position).getEnginAddress();
                        Log.d(LOG_TAG, "onItemClick:anchorId " + anchorId);
                        try {
                            Log.d(LOG_TAG, "testTTS: 去合成配音...");
                            synthesizeAudio(engineUrl, anchorId, gainstr, editZipString, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setupPlayer(anchorId);
                        // Builds the JSON that confirm returns: dubbingJson with the bgm fields
                        // pointed at templateName/bgm.mp3 and the first clip's anchor set to the
                        // chosen anchor.
                        DubbingBean dubbbean=JsonUtils.jsonToObject(dubbingJson,DubbingBean.class);
                        dubbbean.setBgm(templateName+"/bgm.mp3");
                        dubbbean.setBgmUrl("http://203.0.113.10:4025/resource/meav/template/"+templateName+"/bgm.mp3");
                        dubbbean.getClips().get(0).setAnchor(anchorId);
                        newDubbingJson=JsonUtils.objectToJson(dubbbean);
                        Log.d(LOG_TAG, "onItemClick:newdubbing= "+newDubbingJson);
                        Log.d(LOG_TAG, "onItemClick:mClickPos= "+clickPosition);
                    }
                }
            }
        });

        // Selects the default anchor: clears every list check mark, sets clickPosition to -1 and
        // newDubbingJson to null, so confirm returns templateDubbingJson.
        defaultAnchorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String editZipString = dubbingEditText.getText().toString();

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    progressTimer.purge();
                }

                if (isDownloading) {
                    Toast.makeText(DubbingActivity.this, "请等待当前下载完毕！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(editZipString)) {
                    Toast.makeText(DubbingActivity.this, "输入内容为空！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    downloadDone = false;
                    clickPosition = -1;
                    newDubbingJson = null;
                    Log.d(LOG_TAG, "onItemClick: 点击了默认主播");
                    useDefaultAnchor=true;
                    for (int i = 0; i < anchorList.size(); i++) {
                        anchorList.get(i).setShowGou(false);
                        anchorAdapter.setSelectable(downloadDone);
                    }
                    anchorAdapter.notifyDataSetChanged();
                    Glide.with(DubbingActivity.this).load(R.drawable.downloadanchor).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(anchorCheckImage);
                    anchorCheckImage.setVisibility(View.VISIBLE);
                    Log.d(LOG_TAG, "onClick: dubbing="+dubbingJson);
                    // The default anchor's id, speed and engine URL come from the template's first
                    // clip. If the template JSON is absent, nothing is synthesized and the click
                    // is only logged.
                    if(templateDubbingJson!=null) {
                        Log.d(LOG_TAG, "onClick: templatedubbing=" + templateDubbingJson);
                        DubbingBean dubbingBean = JsonUtils.jsonToObject(templateDubbingJson, DubbingBean.class);
                        String gainstr = dubbingBean.getClips().get(0).getSpeed();
                        anchorId = dubbingBean.getClips().get(0).getAnchor();
                        Log.d(LOG_TAG, "onClick: 默认主播的anchorid="+anchorId);
                        String engineUrl = dubbingBean.getClips().get(0).getEngineUrl();
                        dubbingBean.getClips().get(0).getGains();
                        Log.d(LOG_TAG, "onClick: " + gainstr + "," + anchorId + "," + engineUrl);
                        try {
                            synthesizeAudio(engineUrl, anchorId, gainstr, editZipString, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setupPlayer(anchorId);
                    }else{
                        Log.d(LOG_TAG, "onClick: templatedubbing is null");
                    }
                }
            }
        });

        // Confirm returns the dubbing JSON, the current text, the list position and the flag,
        // using the same extra names that initViews reads.
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    progressTimer.purge();
                }
                if(newDubbingJson==null){
                    Log.d(LOG_TAG, "onClick:newdubbing==null ");
                    launchIntent.putExtra("dubbtext", templateDubbingJson);
                }else {
                    launchIntent.putExtra("dubbtext", newDubbingJson);
                }
                launchIntent.putExtra("edittext", dubbingEditText.getText().toString());
                launchIntent.putExtra("mClickPos", clickPosition);
                launchIntent.putExtra("flag", requestFlag);
                Log.d(LOG_TAG, "sureonClick: mClickPos="+clickPosition);
                // This result code differs from the one onBackPressed uses, so the caller can tell
                // a confirm from a back press.
                setResult(668443, launchIntent);
                finish();
            }
        });
    }

    /**
     * Used with String.contains on one character, so it acts as a set of allowed punctuation; the
     * bracket characters themselves count as members.
     */
    String punctuationChars = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

    /**
     * Cuts the text to InputMaxLength, e.g. 14 characters with a max of 10 keep the first 10, and
     * shows the length toast. setText also runs the TextWatcher again.
     */
    private void trimOverLengthText() { // 截取编辑文本的超长部分
        int editLength = dubbingEditText.getText().toString().length();
        if (editLength != 0) {
            if (editLength > InputMaxLength) {
                String hint = String.format(inputHint, InputMinLengthText, InputMaxLengthText);
                dubbingEditText.setText(dubbingEditText.getText().toString().substring(0, InputMaxLength));
                Toast.makeText(DubbingActivity.this, hint, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            progressTimer.purge();
        }

        if(newDubbingJson==null){
            Log.d(LOG_TAG, "onClick:newdubbing==null ");
            launchIntent.putExtra("dubbtext", templateDubbingJson);
        }else {
            launchIntent.putExtra("dubbtext", newDubbingJson);
        }
        launchIntent.putExtra("edittext",dubbingEditText.getText().toString());
        setResult(668449, launchIntent);
        finish();
    }
    /**
     * Starts a worker thread that POSTs the text as GBK bytes to httpAddress. The anchor id and
     * speed go in the Synth-Param header and the Accept header asks for MP3. The reply is saved
     * and the outcome is posted to messageHandler with position in arg2.
     */
    public void synthesizeAudio(String httpAddress, String anchorid, String gainstr, String editString, int position) {
        isDownloading=true;
         downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Synth-Param", "Vid=" + anchorid + ";Volume=20;Speed=" + gainstr + ";Pitch=0;Gain=4");
                headers.put("Accept", "tts/mp316k1c");
                headers.put("Synth-Encoding", "gbk");
                Log.d(LOG_TAG, "testTTS: editString=" + editString + "," + editString.length());
                try {
                    byte[] textData = editString.getBytes("gbk");
                    long timestamp = System.currentTimeMillis() / 1000;
                    int type = 1;
                    // Builds the type, the seconds timestamp and the lowercase MD5 of the text
                    // into one string, then signs that string with a second MD5.
                    String info_string = String.format("%s%s%s", type, timestamp, Md5Utils.md5(editString).toLowerCase());
                    String signature = "md5 ts=" + timestamp + "," + "sign=" + Md5Utils.md5(info_string).toLowerCase();
                    long timeNow = System.currentTimeMillis();
                    // File name is the millisecond time followed by the anchor id, e.g. time 1234
                    // and anchor a1 give 1234a1.mp3; playAudio builds the same name from
                    // downloadTimestamp and anchorId.
                    String filename = timeNow+ anchorid + ".mp3";
                    // Written from the worker thread before the request, so a later press of play
                    // targets this request's file.
                    downloadTimestamp = timeNow;
                    Log.d(LOG_TAG, "testTTS: filename=" + filename);
                    // Blocking call, which is why it runs on this worker thread and not on the UI
                    // thread.
                    HttpResponse response = HttpRequestBuilder.post(new URI(httpAddress), "", headers, textData).execute();
                    HttpResponse responseonTTS = response;
                    Message message=Message.obtain();
                    // A null response counts as failure. Otherwise the body bytes are written to
                    // the videos directory under the name above.
                    if (responseonTTS != null) {
                        Log.d(LOG_TAG, "testTTS: 配音下载成功了");
                        ResponseBody body = responseonTTS.getBody();
                        Log.d(LOG_TAG, "testTTS: content=" + body);
                        byte[] dubbingData = body.bytes();
                        FileUtils2.writeBytes(new File(AppConfig.videosDir + filename), dubbingData);
                        message.arg1=MSG_SUCCESS;
                        message.arg2=position; // arg1用于标识是否下载成功，arg2则用于标识下载请求成功的主播(相对于anchorList)的位置
                    }else{
                        message.arg1=MSG_FAILURE;
                    }
                    // Delivers the outcome to the UI thread, where the check marks are updated.
                    messageHandler.sendMessage(message);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Message.obtain(handler, what, arg1, arg2) puts MSG_FAILURE in arg1, which
                    // sends the handler down the failure branch.
                    Message.obtain(messageHandler, 0, MSG_FAILURE, 0).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Message.obtain(messageHandler, 0, MSG_FAILURE, 0).sendToTarget();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    Message.obtain(messageHandler, 0, MSG_FAILURE, 0).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                    Message.obtain(messageHandler, 0, MSG_FAILURE, 0).sendToTarget();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    Message.obtain(messageHandler, 0, MSG_FAILURE, 0).sendToTarget();
                } finally {
                    // Runs on every exit from the try block, so a failed request still unblocks
                    // later selections.
                    isDownloading=false;
                }

            }
        });
        downloadThread.start();
    }

    /**
     * Requests the anchor list with the paging parameters. Errors are ignored, so on failure the
     * list just stays empty.
     */
    private void loadAnchors() {
        Log.d(LOG_TAG, "loadAnchor: ");
        String anchorListApi = AppConfig.anchorsPath + "pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        HttpManager.getInstance(this).get(anchorListApi, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(Call call, Object response) {
                parseResponse(call, (String) response);
            }

            public void parseResponse(Call call, String response) {
                // Replaces anchorList with the received page. The selection handling below runs
                // only when the page parsed and contained a list.
                AnchorListBean anchorListBean = JsonUtils.jsonToObject(response, AnchorListBean.class);
                if (anchorListBean != null) {
                    anchorDtos = anchorListBean.getResult().getAnchorDtos();
                    String hasNextPage = anchorListBean.getResult().getHasNextPage();

                    if (anchorDtos != null) {
                        pageIndex = 2;
                        boolean isLastPage = ("0").equals(hasNextPage);
                        anchorList.clear();
                        anchorList.addAll(anchorDtos);
                        anchorAdapter.notifyDataSetChanged();
                        Log.d(LOG_TAG, "onResponse:totalanchorDtosBe.size= " + anchorList.size());

                        // Redo path (flag 1, no list position): the anchor in dubbingJson is
                        // compared with the template's anchor. If they match, the default view is
                        // checked; otherwise the list item with the same id is checked and
                        // synthesized.
                        if (editTextArg.length() != 0) {
                            if (clickPosition == -1 && requestFlag == 1) {
                                Log.d(LOG_TAG, "initView: flag==1");
                                downloadDone = false;
                                Log.d(LOG_TAG, "onResponse: dubbing!=null");
                                Log.d(LOG_TAG,"initView: 重做的dubbing=" +dubbingJson);
                                DubbingBean dubbingBean = JsonUtils.jsonToObject(dubbingJson, DubbingBean.class);
                                String gainstr = dubbingBean.getClips().get(0).getSpeed();
                                String anchor = dubbingBean.getClips().get(0).getAnchor(); // 主播详情中的anchorid
                                Log.d(LOG_TAG, "initView:重做带过来的anchorid= "+anchor);
                                String engineUrl = dubbingBean.getClips().get(0).getEngineUrl(); // 请求合成的地址
                                String editZipString = dubbingEditText.getText().toString();
                                Log.d(LOG_TAG, "initView:editZipString= " + editZipString);
                                Log.d(LOG_TAG, "initView: totalanchorDtosBe.size()=" + anchorList.size());
                               String  anchorId_templet=( JsonUtils.jsonToObject(templateDubbingJson, DubbingBean.class)).getClips().get(0).getAnchor();
                                // When the anchors match, only the check image is shown; no
                                // synthesis starts here.
                                if(anchor.equals(anchorId_templet)){
                                    useDefaultAnchor=true;
                                    anchorCheckImage.setVisibility(View.VISIBLE);
                                }else{
                                    useDefaultAnchor=false;
                                    anchorCheckImage.setVisibility(View.GONE);
                                    for (int i = 0; i < anchorList.size(); i++) {
                                        Log.d(LOG_TAG, "initView: i=" + i);
                                        String anchoris = anchorList.get(i).getAnchorId(); // 列表上的主播的id
                                        Log.d(LOG_TAG, "initView: 主播列表anchoris="+anchoris);
                                        // If no list item has this anchor id, no item is checked
                                        // and no synthesis starts.
                                        if (anchoris.equals(anchor)){ // 判断列表上是否有此主播
                                            Log.d(LOG_TAG, "initView:equals " + i);
                                            anchorList.get(i).setShowGou(true);
                                            anchorAdapter.notifyDataSetChanged();
                                            try {
                                                synthesizeAudio(engineUrl, anchor, gainstr, editZipString, i);
                                                setupPlayer(anchor);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            anchorList.get(i).setShowGou(false);
                                        }
                                    }
                                }
                            }
                            // A position passed in by the caller selects that list item and
                            // synthesizes it again; clickPosition must be below the size of the
                            // loaded list.
                            if (clickPosition != -1) {
                                Log.d(LOG_TAG, "onResponse: mClickPos != -1");
                                anchorCheckImage.setVisibility(View.GONE);
                                    if (anchorList == null) {
                                        Log.d(LOG_TAG, "initView: totalanchorDtosBe==null");
                                    } else {
                                        Log.d(LOG_TAG, "initView: totalanchorDtosBe!=null=" + anchorList.size());
                                    }
                                    anchorList.get(clickPosition).setShowGou(true);
                                    anchorAdapter.notifyDataSetChanged();
                                    String gainstr = anchorList.get(clickPosition).getSpeed();
                                    anchorId = anchorList.get(clickPosition).getAnchorId();
                                    String engineUrl = anchorList.get(clickPosition).getEnginAddress();
                                    String editZipString = dubbingEditText.getText().toString();
                                    try {
                                        synthesizeAudio(engineUrl, anchorId, gainstr, editZipString, clickPosition);
                                        setupPlayer(anchorId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets up playback for a new request. The completion listener fills the seek bar and sets
     * savedPosition to 0 when playback was started from the play button.
     */
    private void setupPlayer(String anchorId) {
        audioPath = AppConfig.videosDir + downloadTimestamp +  anchorId + "mp3";
        playImage.setOnClickListener(new PlayClickListener());
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 播放完成监听
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(LOG_TAG, "onCompletion: 播放完成");
                playImage.setImageResource(R.drawable.ttsplay);
                seekBar.setProgress(mediaPlayer.getDuration());
                Log.d(LOG_TAG, "onCompletion:isstop= current="+isStopped+","+savedPosition);
                if(isStopped){
                    Log.d(LOG_TAG, "onCompletion: current是0");
                    savedPosition=0;
                }else{
                    savedPosition=savedPosition;
                }
            }
        });
        Log.d(LOG_TAG, "playTts:currentPosition= " + savedPosition);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        PhoneStateHelper.getInstance().addListener(phoneStateListener);
    }

    /**
     * Toggles playback. A pause records the position and sets lastPlayedTimestamp so the next
     * press resumes the same file; a play press hands off to playAudio.
     */
    class PlayClickListener implements View.OnClickListener {
        private PlayClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (mediaPlayer.isPlaying()) {
                playImage.setImageResource(R.drawable.ttsplay);
                savedPosition = mediaPlayer.getCurrentPosition(); // 记住暂停时进度
                audioDuration = mediaPlayer.getDuration();
                Log.d(LOG_TAG, "onClick:currentPosition= " + savedPosition);
                // Marks the current file as paused, so playAudio calls start() without reloading
                // it.
                lastPlayedTimestamp =downloadTimestamp;
                mediaPlayer.pause();
                isStopped=false;
                progressTimer.purge();
            } else {
                isStopped=true;
                Log.d(LOG_TAG, "onClick: else isplay="+mediaPlayer.isPlaying());
                playImage.setImageResource(R.drawable.ttsstop); // 没播放&播放完成时点击
                playAudio();
            }
        }
    }
    boolean isStopped=false;

    /**
     * Opens the file that the latest synthesis wrote. A new file (timestamps differ) resets the
     * player, prepares it asynchronously, starts it when ready and sets the seek bar maximum to
     * the duration in ms. The same file is resumed with start().
     */
    private void playAudio() {
        audioFile = new File(AppConfig.videosDir+downloadTimestamp+anchorId+".mp3");
        Log.d(LOG_TAG, "play:播放地址 "+ AppConfig.videosDir+downloadTimestamp+anchorId+".mp3");
        // The file exists only after the worker has finished writing it; before that, pressing
        // play shows the read-failure toast.
        if (audioFile.exists()) {
            try {
                if (lastPlayedTimestamp != downloadTimestamp) {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            Logger.debug(LOG_TAG, "-------DURATION:" + mediaPlayer.getDuration());
                            seekBar.setMax(mediaPlayer.getDuration());
                        }
                    });
                } else {
                    Logger.debug(LOG_TAG,"-----------resume play");
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                System.out.println(e);
            }
        } else {
            Toast.makeText(getApplicationContext(), "读文件失败", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Moves playback only when the user releases the thumb, to the position in ms shown on the
     * seek bar.
     */
    public class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            mediaPlayer.seekTo(seekBar.getProgress());

        }
    }

    /**
     * seekBar进度更新
     */
    private TimerTask progressTask = new TimerTask() {

        @Override
        public void run() {
            if (isSeeking) {
                return;
            }

            if (mediaPlayer.isPlaying()) {
                Logger.debug(LOG_TAG, "-------CurrentPosition:" + mediaPlayer.getCurrentPosition());
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
            }

        }
    };

    /**
     * Pauses playback when a call rings and resumes it on hang-up only if the call caused the
     * pause, so a pause by the user is kept.
     */
    private PhoneStateHelper.PhoneActionListener phoneStateListener = new PhoneStateHelper.PhoneActionListener() {

        @Override
        public void onAction(PhoneStateHelper.PHONE_ACTION actoin) {
            Logger.info(LOG_TAG, "[Listener]电话:" + actoin);
            switch (actoin) {
                case RINGING:
                    if (mediaPlayer.isPlaying()) {
                        savedPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.pause();
                        pausedByCall = true;
                        progressTimer.purge();
                    }
                    break;
                case HANGUP:
                    if (pausedByCall) {
                        pausedByCall = false;
                        mediaPlayer.start();
                    }
                    break;
                default:
                    break;

            }
        }
    };

}
