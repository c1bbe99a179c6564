/*
 * Plays a fixed local audio file with a seek bar and shows a list of anchors fetched from the
 * server. onCreate loads the list, binds the clicks and registers a call-state listener. Playback
 * starts from the play button or after a call ends, and playLocalFile prepares the player
 * asynchronously while a Timer pushes the position into the seek bar every 50 ms. The fields
 * position, seeking and pausedByCall are shared by the click, seek and call listeners, so playback
 * can stop and later resume at the saved offset.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.bean.AnchorBean;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import unnamed.AnchorTtsAdapter;
import unnamed.AppConfig;
import unnamed.HttpManager;
import unnamed.JsonUtils;

public class AnchorActivity extends Activity{

    private static final String TAG = AnchorActivity.class.getSimpleName() ;

    private EditText editText;
    private TextView playButton;
    private TextView defaultAnchorView;
    private ListView listView;
    private SeekBar seekBar;
    private Timer progressTimer;
    private MediaPlayer mediaPlayer;
    private boolean pausedByCall;
    private PhoneCallListener phoneCallListener;
    /**
     * Playback offset in milliseconds, saved whenever playback is stopped and used by onPrepared
     * to resume at that point.
     */
    private int position;
    private boolean seeking;   //标志当前是否在拖动滚动条
    /**
     * The same list instance is handed to the adapter, so adding to it and then calling
     * notifyDataSetChanged updates the ListView.
     */
    private List<AnchorBean.ResultBean.AnchorDtosBean>  anchors = new ArrayList<>() ;
    private AnchorTtsAdapter adapter ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor);
        mediaPlayer = new android.media.MediaPlayer();
        editText = (EditText) findViewById(R.id.edit);
        listView = (ListView) findViewById(R.id.listview);
        defaultAnchorView = (TextView) findViewById(R.id.default_anchor);
        playButton = (TextView) findViewById(R.id.palyanchor);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        adapter = new AnchorTtsAdapter(this, anchors);
        listView.setAdapter(adapter);

        loadAnchors();
        bindDefaultClick();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE detaches the listener, so the telephony service stops calling into this
        // finished activity.
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        mediaPlayer.release();
        super.onDestroy();
    }

    private void bindListeners() {
        playButton.setOnClickListener(new PlayClickListener());

        //进度条拖动监听器
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        //电话监听器
        final TelephonyManager telephonyManager= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    class PlayClickListener implements View.OnClickListener{
        private PlayClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The button text doubles as the playback state: "播放" is shown while audio plays, so a
            // click saves the position, stops playback and cancels the progress timer. Any other
            // text restarts playback.
            if(playButton.getText().toString().equals("播放")) {
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                playButton.setText( "暂停");
                progressTimer.cancel();
            } else {
                // A stopped MediaPlayer must be reset before setDataSource can be called again;
                // playLocalFile then resumes from the saved position.
                mediaPlayer.reset();
                playLocalFile();
                playButton.setText("播放");
            }
        }
    }

    //拖动进度条监听器
    public class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        //开始拖动滚动条
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While this flag is true the timer skips its update, so the bar does not fight the
            // user's drag.
            seeking=true;
        }

        //停止拖动滚动条
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking=false;
            // Progress is in milliseconds because onPrepared sets the max to the duration, so for
            // example a progress of 15000 seeks to 15 s.
            mediaPlayer.seekTo(seekBar.getProgress());
        }

    }

    //电话状态监听器
    class PhoneCallListener extends PhoneStateListener {
        private PhoneCallListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resumes only when a ringing call caused the pause, not when the user stopped
                    // playback with the button.
                    if (pausedByCall) {
                        pausedByCall = false;
                        mediaPlayer.reset();
                        playLocalFile();
                        playButton.setText("播放");
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Only active playback is interrupted; the current offset is stored so the
                    // idle branch can resume from it.
                    if (mediaPlayer.isPlaying()) {
                        position = mediaPlayer.getCurrentPosition();
                        mediaPlayer.stop();
                        pausedByCall = true;
                        playButton.setText("暂停");
                        progressTimer.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }




    // 使用MediaPlayer播放本地文件
    private void playLocalFile() {
        // The file is looked up by a fixed name in AppConfig.videosDir; if it is absent, only a
        // toast is shown.
        File audio = new File(AppConfig.videosDir, "30004.mp3");
        Log.i(TAG, audio.getAbsolutePath());

        if (audio.exists()) {
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(audio.getAbsolutePath());
                // Preparation runs asynchronously, so the start, the seek and setMax all wait for
                // onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(android.media.MediaPlayer mp) {
                        // Starting and then seeking to position resumes at the saved offset, for
                        // example 12000 ms. Setting the bar's max to the duration puts progress
                        // and player position on the same millisecond scale.
                        mp.start();
                        // 按照初始位置播放
                        mp.seekTo(position);
                        // 设置进度条的最大进度为视频流的最大播放时长
                        seekBar.setMax(mediaPlayer.getDuration());
                    }
                });
                // A new Timer is created for each playback because a cancelled java.util.Timer
                // cannot be rescheduled; it polls at once and then every 50 ms.
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!seeking) {
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                },0,50);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                System.out.println(e);
            }
        } else {
            Toast.makeText(getApplicationContext(), "读文件失败", Toast.LENGTH_LONG).show();
        }

    }






    private void bindDefaultClick() {
        defaultAnchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AnchorActivity.this, "这是默认主播", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void loadAnchors() {
        // The query string is appended directly, so anchorsPath must already end with "?" or "&".
        // Only the first page of 20 anchors is requested.
        String api = AppConfig.anchorsPath + "pageIndex=1&pageSize=20";
        Log.d(TAG, "load: "+  api);
        HttpManager.getInstance(this).get(api, new StringCallback() {
            // Request errors are ignored, which leaves the list empty.
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(Call call, Object response) {
                parseAnchors(call, (String)response);
            }

            public void parseAnchors(Call call, String response) {
                AnchorBean anchorBean = JsonUtils.jsonToObject(response, AnchorBean.class);
                // When parsing yields null nothing is added; otherwise the result's anchors are
                // appended and the adapter is refreshed.
                if( anchorBean != null){
                    List<AnchorBean.ResultBean.AnchorDtosBean> anchorDtos = anchorBean.getResult().getAnchorDtos();
                    anchors.addAll(anchorDtos);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }








}
