/*
 * Plays a local MP4 in a dialog and lets the user choose one of four sizes on a slider: the
 * original, or re-encoded copies scaled to 60%, 40% or 20% of the source width and height. Callers
 * pass the source to loadVideo, which reads its dimensions and starts playback. Each slide either
 * plays a copy already in AppConfig.videosDir or runs CompressTask in the background to create it.
 * The compressing flag locks the slider and save button until handleResult runs. Save broadcasts a
 * media-scan request for the chosen file. A phone-state listener and a close-system-dialogs
 * receiver pause playback, show a still frame and offer a restart button.
 */
package com.iflytek.mea.vbgvideo.dialog;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.iflytek.mea.vbgvideo.compress.VideoScaleUtil;
import com.iflytek.mea.vbgvideo.view.RangeSliderView;
import com.iflytek.qxul.vbgvideo.R;

import java.io.File;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DismissListener;
import unnamed.FileSizeFormatter;

/**
 * Implements DismissListener only through the empty onDismiss2. Dismiss handling itself lives in
 * the OnDismissListener installed by initEvent.
 */
public class VideoCompressDialog extends Dialog implements DismissListener {
    private static final String TAG = VideoCompressDialog.class.getSimpleName();
    private RangeSliderView sliderView;
    private VideoView videoView;
    private TextView sizeText;
    private TextView saveText;



    private ImageView cancelImage;
    private ImageView restartImage;

    private ImageView waitingImage;
    private ImageView previewImage;



    /**
     * Source video path, set by loadVideo. The restart buttons and the frame grabs always use this
     * path, whichever size level is selected.
     */
    private String mp4Path;
    /**
     * Source dimensions in pixels, read by readVideoInfo. They are the base that the slider's
     * scale factors multiply.
     */
    private int videoWidth;
    private int videoHeight;


    /**
     * Null until the first slide. The save handler treats null as "nothing chosen yet" and saves
     * the original file.
     */
    private String currentPlayPath;

    /**
     * Source file name with everything from ".mp4" on removed. It prefixes the generated copies:
     * "clip" becomes videosDir + "clip1.mp4" for level 1.
     */
    private String videoName;

    private MediaScannerConnection mediaScanner;

    private VideoScaleUtil videoScaleUtil=null;

    private Animation rotateAnimation;

    private CompressTask compressTask;


    /**
     * True from CompressTask.onPreExecute until handleResult or dismiss. While it is set, onSlide
     * ignores input, so only one compression runs at a time.
     */
    private boolean compressing=false;

    private TextView titleText;
    /**
     * A non-null value means the receiver is currently registered. The register and unregister
     * helpers use it as their guard.
     */
    private HomeKeyReceiver homeKeyReceiver=null;



    /**
     * initViews must run before initEvent, because initEvent attaches listeners to the views that
     * initViews looks up.
     */
    public VideoCompressDialog( Context context) {
        super(context, R.style.WaitDialogStyle);
        initViews();
        registerHomeKeyReceiver(getContext());
        initEvent();
        if (videoScaleUtil==null) {
            videoScaleUtil =new VideoScaleUtil();
        }
    }

    /**
     * This constructor does not register the home-key receiver itself. Registration then happens
     * in onStart.
     */
    public VideoCompressDialog( Context context, AttributeSet attrs) {
        super(context, R.style.WaitDialogStyle);

        initViews();
        initEvent();
        if (videoScaleUtil==null) {
            videoScaleUtil =new VideoScaleUtil();
        }
    }

    /**
     * Also called directly by the restart handlers with a bundle from onSaveInstanceState. A
     * stored position of 0, or no bundle, restarts from the beginning, and playback always starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState!=null && savedInstanceState.getInt("currentposition")!=0){
            videoView.seekTo(savedInstanceState.getInt("currentposition"));
        }else{
            videoView.seekTo(0);
        }
        videoView.start();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.videocompress_layout, null);
        sliderView = (RangeSliderView) view.findViewById(R.id.slider_view);
        sizeText = (TextView) view.findViewById(R.id.videosize_tv);
        saveText = (TextView) view.findViewById(R.id.save_tv);
        videoView = (VideoView) view.findViewById(R.id.video_view);

        restartImage = (ImageView) view.findViewById(R.id.restarimg);
        cancelImage = (ImageView) view.findViewById(R.id.cancel_img);

        waitingImage = (ImageView) view.findViewById(R.id.waiting_img);

        previewImage = (ImageView) view.findViewById(R.id.previewimage);
        // Spins about the view's centre, one full turn per 500 ms, until hideWaiting cancels it.
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);



        // The title view is looked up with an id from the uCrop library's R class, not this app's
        // R.
        titleText = (TextView) view.findViewById(com.yalantis.ucrop.R.id.text);


        // The client disconnects after each completed scan. The show listener reconnects it each
        // time the dialog appears.
        mediaScanner = new MediaScannerConnection(getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {

            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                mediaScanner.disconnect();
            }
        });
        // Android requires window features to be requested before the content view is set, or it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
        // Also called from the show listener. Both calls reuse the single PhoneCallListener
        // instance.
        listenPhoneState();

    }

    private void showWaiting() {
        waitingImage.setVisibility(View.VISIBLE);

        waitingImage.startAnimation(rotateAnimation);
    }

    /**
     * Reads the running animation back from the view before cancelling it. It then clears it so
     * the spinner stops, and hides the image without removing it from the layout.
     */
    private void hideWaiting() {
        rotateAnimation = waitingImage.getAnimation();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        waitingImage.setAnimation(null);
        waitingImage.setVisibility(View.INVISIBLE);
    }

    /**
     * super.onBackPressed cancels the dialog, which fires the dismiss listener. That listener is
     * what cancels any running CompressTask.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "HomeReceiver onBackPressed: ");
        waitingImage.setVisibility(View.GONE);
        restartImage.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);

        super.onBackPressed();
        compressing =false;
        sliderView.setEnableSlide(true);
        unregisterHomeKeyReceiver(getContext());
    }

    private void initEvent() {
        // Index 0 is the original; 1, 2 and 3 scale both sides by 0.6, 0.4 and 0.2. Example: an
        // 854x480 source at index 1 gives (int)512.4=512 by 288.
        sliderView.setOnSlideListener(new RangeSliderView.OnSlideListener() {
            @Override
            public void onSlide(int index) {
                if (AppConfig.isDebug) {
                    Log.d(TAG, "HomeReceiver slider index:" + index);
                }

                if (!compressing) {
                    Log.d(TAG, "mCompre onSlide: mp4Path="+mp4Path);

                    int w = 0, h = 0;
                    switch (index) {
                        case 0:
                            // The source file normally exists, so level 0 takes the play branch
                            // below and never compresses.
                            currentPlayPath = mp4Path;
                            w = 0;
                            h = 0;
                            break;
                        case 1:
                            restartImage.setVisibility(View.GONE);
                            currentPlayPath = AppConfig.videosDir+videoName + "1.mp4";
                            w = (int) (videoWidth * 0.6);
                            h = (int) (videoHeight * 0.6);
                            break;
                        case 2:
                            restartImage.setVisibility(View.GONE);
                            w = (int) (videoWidth * 0.4);
                            h = (int) (videoHeight * 0.4);
                            currentPlayPath = AppConfig.videosDir+videoName + "2.mp4";
                            break;
                        case 3:
                            restartImage.setVisibility(View.GONE);
                            w = (int) (videoWidth * 0.2);
                            h = (int) (videoHeight * 0.2);
                            currentPlayPath = AppConfig.videosDir+videoName + "3.mp4";
                            break;
                        default:
                            break;
                    }

                    // An existing copy is treated as a finished result. This is why compressVideo
                    // deletes partial output on failure.
                    File file = new File(currentPlayPath);
                    if (file.exists()) {
                        sizeText.setText(FileSizeFormatter.format(file.length()));
                        Log.d(TAG, "mCompress initEvent:mCurrPlayPth= " + currentPlayPath );
                        Uri uri = Uri.parse(currentPlayPath);
                        videoView.setVideoURI(uri);
                        videoView.start();
                        videoView.requestFocus();
                    } else {
                        // the scaler needs even dimensions
                        if (w % 2 != 0) w++;
                        if (h % 2 != 0) h++;
                        if (AppConfig.isDebug) {
                            Log.d(TAG, "compressed w*H:" + w + "*" + h);
                        }
                        // The format string takes four arguments in this order: source path,
                        // target width, target height, output path.
                        String cmdstr = String.format(getContext().getResources().getString(R.string.videosizecmd),mp4Path,w,h,currentPlayPath);
                        if (!TextUtils.isEmpty(cmdstr)) {
                            // A new task for every slide, because an AsyncTask instance can only
                            // be executed once.
                            compressTask=new CompressTask();
                            compressTask.execute(new String[]{cmdstr});
                        }
                    }
                }
            }
        });



        // After playback ends, the restart button replays the original mp4Path rather than
        // currentPlayPath.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                Log.d(TAG, "onCompletion: 播放完成");
                restartImage.setVisibility(View.VISIBLE);
                restartImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.setVideoPath(mp4Path);
                        videoView.start();

                        restartImage.setVisibility(View.GONE);
                    }
                });

            }
        });


        // Dismissing triggers the dismiss listener's cleanup. Unregistering here pairs with the
        // registration in the constructor or onStart.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                waitingImage.setVisibility(View.GONE);
                restartImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                dismiss();
                unregisterHomeKeyReceiver(getContext());
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // If no slide has happened, the original is scanned. Otherwise the selected copy is
        // scanned only if it exists, and the dialog closes either way.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "mCurrPlayPth: "+currentPlayPath);
                if(currentPlayPath==null){

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(mp4Path));
                    mediaScanIntent.setData(contentUri);
                    getContext().sendBroadcast(mediaScanIntent);
                    Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                    unregisterHomeKeyReceiver(getContext());
                }else {
                    File file=new File(currentPlayPath);
                    if (file.exists()){
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(currentPlayPath));
                        mediaScanIntent.setData(contentUri);
                        getContext().sendBroadcast(mediaScanIntent);
                        Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();

                    }


                    dismiss();
                    unregisterHomeKeyReceiver(getContext());
                }

            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // Disconnects only when connected. onScanCompleted may already have disconnected
                // it.
                if (mediaScanner.isConnected()){
                    mediaScanner.disconnect();
                }
                // A non-null task means a compression was started and has not reached
                // handleResult. The UI locks it set are released so the next show starts unlocked.
                if (compressTask!=null){
                    compressTask.cancel(true);
                    compressTask=null;
                    compressing =false;
                    sliderView.setEnableSlide(true);
                    saveText.setEnabled(true);
                }
                // Pairs with listenPhoneState from initViews and onShow.
                stopListenPhoneState();


            }
        });

        // Reconnecting and re-listening here lets a dismissed dialog be shown again with its
        // scanner and phone listener active.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (mediaScanner!=null){
                    if (!mediaScanner.isConnected()){
                        mediaScanner.connect();
                    }
                }
                listenPhoneState();
            }
        });
        // Runs during construction, before any video path is set.
        if (videoView.isPlaying()) {
            Log.d(TAG, "isPlaying: 正在播放1 ");
            previewImage.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDismiss2() {

    }

    /**
     * Precondition: the file name must contain ".mp4". Otherwise indexOf returns -1 and substring
     * throws StringIndexOutOfBoundsException. Only the first occurrence counts, so "a.mp4.mp4"
     * gives "a".
     */
    public void loadVideo(String path){
        mp4Path =path;
        File file=new File(mp4Path);
        sizeText.setText(FileSizeFormatter.format(file.length()));
        videoName=file.getName();
        videoName=videoName.substring(0,videoName.indexOf(".mp4"));
        Log.d(TAG, "videoName:"+videoName);

        readVideoInfo();
    }

    /**
     * Resets the slider to the original. If the metadata lacks a dimension, parseInt throws
     * NumberFormatException to the caller after the finally block releases the retriever.
     */
    public void readVideoInfo() {
        sliderView.setInitialIndex(0);
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(mp4Path);
            String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            Log.d(TAG, "height:" + height);
            Log.d(TAG, "width:" + width);
            videoWidth = Integer.parseInt(width);
            videoHeight = Integer.parseInt(height);
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception ex) {
                Log.d(TAG, "readVideoInfo: "+ex.getMessage());
            }
        }

        // 一开始先播放原视频
        videoView.setVideoPath(mp4Path);
        videoView.start();

    }



    /**
     * Raw AsyncTask. onPreExecute and onPostExecute run on the UI thread and doInBackground on a
     * worker. The params array holds one formatted command string.
     */
    class CompressTask extends AsyncTask{
        private CompressTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
                return compressVideo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object ret) {
            handleResult((String) ret);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only shows a warning. The task continues whether or not a network connection is
            // reported.
            if (!AppUtils.isNetworkConnected(getContext())) {
                Toast.makeText(getContext(), "网络有问题", Toast.LENGTH_SHORT).show();
            }
            showWaiting();



            if (!AppUtils.isNetworkConnected(getContext())) {
                Toast.makeText(getContext(), "网络有问题", Toast.LENGTH_SHORT).show();
            }
            // Locks save and slide before the worker starts. handleResult or the dismiss listener
            // unlocks them.
            saveText.setEnabled(false);
            sliderView.setEnableSlide(false);
            videoView.pause();
            compressing =true;
            restartImage.setVisibility(View.GONE);
        }


        /**
         * Runs off the UI thread. ret stays -1 if anything throws. On an exception or a non-zero
         * return the partial output is deleted; otherwise the next slide to this level would find
         * the file and play it as a finished result. cleanUp runs only after a 0 result.
         */
        protected String compressVideo(String... params) {
            int ret=-1;
            try {
                String cmdstr= params[0];
                Log.d(TAG, "cmdstr:"+cmdstr);
                // Splits on single spaces into an argc/argv-style array. A path that contains a
                // space is therefore passed as several arguments.
                String[] cmd=cmdstr.split(" ");

                Log.d(TAG, "mCompress onPostExecute:正在压缩 ");
                ret = videoScaleUtil.videoScale(cmd.length, cmd);
                if (ret == 0) {
                    videoScaleUtil.cleanUp();
                } else {
                    new File(currentPlayPath).delete();
                }

                Log.d(TAG, "ret:"+ret);
            } catch (Exception e) {

                File file=new File(currentPlayPath);
                if (file.exists()){

                    if (AppConfig.isDebug) {
                        Log.d(TAG, "" + currentPlayPath + " existes");
                    }
                    file.delete();
                }

            }

            return ret+"";
        }


        /**
         * Runs on the UI thread. On any result but "0", the view restarts whatever it was already
         * playing and the size label is left unchanged. A later save then finds no file at
         * currentPlayPath and only dismisses.
         */
        protected void handleResult(String ret) {
            super.onPostExecute(ret);
            compressing =false;
            sliderView.setEnableSlide(true);
            Log.d(TAG, "mCompress onPostExecute:压缩成功 ");

            hideWaiting();

            saveText.setEnabled(true);
            // The result is the int return code converted to text, so success is exactly "0".
            if ("0".equals(ret)){

                File file=new File(currentPlayPath);
                sizeText.setText(FileSizeFormatter.format(file.length()));
                videoView.setVideoPath(currentPlayPath);
            }
            videoView.start();


            previewImage.setVisibility(View.GONE);
            if (videoView.isPlaying()) {
                Log.d(TAG, "mVideoView: 压缩完成之后 正在播放");
                previewImage.setVisibility(View.GONE);
            }
            // Clearing the field tells the dismiss listener that no compression is in flight.
            compressTask=null;
        }
    }


    /**
     * Created on first use and reused, so stopListenPhoneState unregisters the same instance that
     * was registered.
     */
    private PhoneCallListener phoneCallListener;

    private void listenPhoneState(){
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Service.TELEPHONY_SERVICE);
        if (phoneCallListener == null) {
            phoneCallListener = new PhoneCallListener();
        }
        tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void stopListenPhoneState(){
        if (phoneCallListener != null) {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Service.TELEPHONY_SERVICE);
            // LISTEN_NONE removes every event subscription for this listener.
            tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * callActive makes IDLE act only after a ringing or off-hook state, so an IDLE report without
     * a preceding call does nothing.
     */
    class PhoneCallListener extends PhoneStateListener {
        private boolean callActive = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "listener=电话号码:" + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    callActive = true;
                    videoView.pause();
                    Log.d(TAG, "listener=等待接电话:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callActive = true;
                    Log.d(TAG, "listener=通话中:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (!callActive) {
                        break;
                    }
                    callActive = false;
                    Log.d(TAG, "listener=电话挂断:" + incomingNumber);
                    previewImage.setVisibility(View.VISIBLE);
                    videoView.pause();
                    // The position is captured right after pausing. The restart click later passes
                    // it to onCreate to seek back.
                    final Bundle savedInstanceState = onSaveInstanceState();

                    // Grabs the frame from the original file at the view's position, even when a
                    // scaled copy is playing.
                    Bitmap currentVideoBitmap = getCurrentVideoBitmap(mp4Path, videoView);

                    if (currentVideoBitmap!=null){
                        previewImage.setImageBitmap(currentVideoBitmap);
                        restartImage.setVisibility(View.VISIBLE);
                        restartImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                previewImage.setVisibility(View.GONE);
                                videoView.setVideoPath(mp4Path);
                                VideoCompressDialog.this.onCreate(savedInstanceState);
                                videoView.start();

                                restartImage.setVisibility(View.GONE);
                            }
                        });
                        break;
                    }

                    // With no frame, it returns without calling super and leaves the preview shown
                    // with no restart button.
                    return;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS and branches on the "reason" extra: "homekey",
     * "recentapps", "lock" or "assist". Other reasons, or no reason, do nothing.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if ("homekey".equals(reason)) {
                        previewImage.setVisibility(View.VISIBLE);
                        Log.d("HomeReceiver", "homekey");
                        videoView.pause();
                        final Bundle savedInstanceState = onSaveInstanceState();

                        Bitmap currentVideoBitmap = getCurrentVideoBitmap(mp4Path, videoView);

                        if (currentVideoBitmap!=null){
                            previewImage.setImageBitmap(currentVideoBitmap);
                            // While compressing, restart stays hidden. The completion listener is
                            // replaced for the rest of the dialog's life, and its restart plays
                            // from the start without onCreate.
                            if (compressing){
                                Log.d(TAG, "isCompressing: Home键返回 ");
                                restartImage.setVisibility(View.GONE);

                                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {



                                        Log.d(TAG, "onCompletion: 播放完成2");
                                        restartImage.setVisibility(View.VISIBLE);
                                        restartImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                previewImage.setVisibility(View.GONE);
                                                videoView.setVideoPath(mp4Path);
                                                videoView.start();
                                                restartImage.setVisibility(View.GONE);
                                            }
                                        });

                                    }
                                });


                            }else {

                                // When idle, restart resumes at the saved position through
                                // onCreate.
                                restartImage.setVisibility(View.VISIBLE);
                                restartImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        previewImage.setVisibility(View.GONE);
                                        videoView.setVideoPath(mp4Path);
                                        VideoCompressDialog.this.onCreate(savedInstanceState);

                                        videoView.start();
                                        restartImage.setVisibility(View.GONE);
                                    }
                                });
                            }

                        }

                    } else if ("recentapps".equals(reason)) {
                        // 表示按了长按home键,显示出最近应用程序列表
                        Log.d("HomeReceiver", "long press home key or activity switch");
                        videoView.pause();
                        previewImage.setVisibility(View.VISIBLE);

                        final Bundle savedInstanceState = onSaveInstanceState();

                        Bitmap currentVideoBitmap = getCurrentVideoBitmap(mp4Path, videoView);
                        Log.d(TAG, "HomeReceiver:currentVideoBitmap ");
                        // Unlike the homekey branch, the bitmap is set and restart shown even when
                        // the frame grab returned null.
                        previewImage.setImageBitmap(currentVideoBitmap);
                        restartImage.setVisibility(View.VISIBLE);
                        restartImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                previewImage.setVisibility(View.GONE);
                                videoView.setVideoPath(mp4Path);
                                VideoCompressDialog.this.onCreate(savedInstanceState);
                                videoView.start();

                                restartImage.setVisibility(View.GONE);
                            }
                        });
                    } else if ("lock".equals(reason)) {
                        // "lock" 按了锁屏键

                        Log.d("HomeReceiver", "lock");
                        videoView.pause();
                        // The lock branch saves only the position and grabs no frame. Its restart
                        // seeks to it directly.
                        final int position = videoView.getCurrentPosition();

                        restartImage.setVisibility(View.VISIBLE);
                        restartImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                videoView.setVideoPath(mp4Path);
                                videoView.seekTo(position);
                                videoView.start();

                                restartImage.setVisibility(View.GONE);
                            }
                        });

                    } else if ("assist".equals(reason)) {
                        Log.d("HomeReceiver", "assist");
                        videoView.pause();
                        previewImage.setVisibility(View.VISIBLE);

                        final Bundle savedInstanceState = onSaveInstanceState();

                        Bitmap currentVideoBitmap = getCurrentVideoBitmap(mp4Path, videoView);
                        Log.d(TAG, "HomeReceiver:currentVideoBitmap ");
                        previewImage.setImageBitmap(currentVideoBitmap);
                        restartImage.setVisibility(View.VISIBLE);
                        restartImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                previewImage.setVisibility(View.GONE);
                                videoView.setVideoPath(mp4Path);
                                VideoCompressDialog.this.onCreate(savedInstanceState);
                                videoView.start();

                                restartImage.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Creates a new receiver and stores it in homeKeyReceiver, unless one is already registered.
     */
    private void registerHomeKeyReceiver(Context context) {
        Log.i(TAG, "registerHomeKeyReceiver");
        if (homeKeyReceiver != null) {
            return;
        }
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the context passed in, so unregisterHomeKeyReceiver must receive the same
        // context, as every call site does with getContext().
        context.registerReceiver(homeKeyReceiver, homeFilter);
    }
    /**
     * The receiver field is cleared after unregistering.
     */
    private void unregisterHomeKeyReceiver(Context context) {
        Log.i(TAG, "unregisterHomeKeyReceiver");
        if (null != homeKeyReceiver) {
            context.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }


    /**
     * Stores only the playback position in milliseconds under "currentposition". That key is the
     * one onCreate reads.
     */
    @Override
    public Bundle onSaveInstanceState() {
        //实例化Bundle
        Log.d(TAG, "HomeReceiver: onSaveInstanceState");
        Bundle state = new Bundle();
        //将播放进度的值存入bundle
        state.putInt("currentposition",videoView.getCurrentPosition());
        return state;
    }


    /**
     * Re-registers after cancel, save or back unregistered. The null guard keeps a second
     * registration from being made.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "HomeReceiver: onStart");
        registerHomeKeyReceiver(getContext());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Does not unregister. The receiver stays registered until cancel, save or back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "HomeReceiver: onStop");

    }


    /**
     * Opens the file at path with an empty header map and grabs the frame nearest the view's
     * position. Returns null if the file cannot be read or no frame is found.
     */
    public static Bitmap getCurrentVideoBitmap(String path,VideoView videoView){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;

        try {
            mediaMetadataRetriever.setDataSource(path, new HashMap<String, String>());
            //获取当前播放位置的帧图像
            bitmap  = mediaMetadataRetriever.getFrameAtTime(videoView.getCurrentPosition()*1000L);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "getCurrentVideoBitmap: "+ex.getMessage());
        } catch (RuntimeException ex) {
            Log.d(TAG, "getCurrentVideoBitmap: "+ex.getMessage());
            // Assume this is a corrupt video file or a video file type we cannot support
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
                Log.d(TAG, "getCurrentVideoBitmap: "+ex.getMessage());
                // Ignore failures while cleaning up.
            }
        }
        // A null frame is passed through. Otherwise the result comes from Bitmap.createBitmap
        // built from the retrieved frame.
        return bitmap==null?null:Bitmap.createBitmap(bitmap);

    }

}
