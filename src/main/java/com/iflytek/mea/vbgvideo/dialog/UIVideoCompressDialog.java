/*
 * Plays a video in a dialog, lets the user slide a range slider to produce a smaller copy through
 * a command-line scale job on a background AsyncTask, and on save broadcasts a media-scan request
 * for the chosen file. A slide builds a command from a string resource and hands it to
 * CompressTask. Its onPreExecute locks the slider and save button and shows a loading dialog,
 * doInBackground runs VideoScaleUtil, and onPostExecute unlocks them and plays the result. The
 * isCompressing flag, compressedPath and compressTask are shared by the slider listener, the task,
 * the home-key receiver and the dismiss listener. Home, recents, lock and assist broadcasts and
 * phone-call state changes pause playback, show a frame grabbed at the current position, and arm
 * the restart image to resume. The home receiver is registered in onStart and removed in onStop,
 * back, cancel and save; the phone listener is registered at init and in onStart and removed in
 * onStop.
 */
package com.iflytek.mea.vbgvideo.dialog;

import android.app.Dialog;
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
import com.iflytek.mea.vbgvideo.view.RoundProgressView;
import com.iflytek.qxul.vbgvideo.R;

import java.io.File;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DismissListener;
import unnamed.FileSizeFormatter;
import unnamed.LoadingDialog2;

/**
 * Fields are read and written from the listeners and callbacks below on the main thread, except
 * compressedPath and scaleUtil, which compressVideo also reads on the AsyncTask worker thread.
 */
public class UIVideoCompressDialog extends Dialog implements DismissListener {
    private static final String TAG = UIVideoCompressDialog.class.getSimpleName();
    private RangeSliderView sliderView;
    private TextView sizeText;
    private TextView saveText;
    private String mp4Path;
    private VideoView videoView;

    /**
     * Source dimensions that onSlide scales by 0.2 to get the output size.
     */
    private int videoWidth;
    private int videoHeight;
    private ImageView waitingImage;
    private ImageView restartImage;
    private ImageView cancelImage;
    private ImageView previewImage;
    private Animation rotateAnimation;
    private MediaScannerConnection scannerConnection;
    /**
     * Prefix of the output name; with the fixed "3.mp4" suffix every slide maps to the same output
     * file.
     */
    private String fileBaseName;
    private RoundProgressView progressView;
    private TextView progressText;
    private LoadingDialog2 loadingDialog;
    /**
     * The constructor's null check always succeeds, because field initialisers run before the
     * constructor body.
     */
    private VideoScaleUtil scaleUtil = null;

    private CompressTask compressTask;
    private TextView processText;
    /**
     * True from CompressTask.onPreExecute until handleResult or a back press; while it is true,
     * onSlide ignores slides.
     */
    private boolean isCompressing = false;
    /**
     * Stays null until the first slide; the save button uses null to mean "save the original
     * mp4Path".
     */
    private String compressedPath;
    /**
     * Non-null only between registerHomeKeyReceiver and unregisterHomeKeyReceiver, which lets
     * unregister skip a receiver that is already gone.
     */
    private HomeKeyReceiver mHomeKeyReceiver = null;
    private PhoneCallListener phoneCallListener;

    public UIVideoCompressDialog(Context context, AttributeSet attrs) {
        super(context, R.style.WaitDialogStyle);

        // initViews must run first, because initEvent attaches listeners to the views it looks up.
        initViews();
        initEvent();

        if (scaleUtil == null) {
            scaleUtil = new VideoScaleUtil();
        }

    }

    /**
     * Seeks to the "currentposition" stored by onSaveInstanceState, or to 0, then starts playback.
     * The restart buttons call it directly with a bundle captured at pause time, so that playback
     * resumes where it stopped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle and a stored position of 0 both lead to seekTo(0).
        if (savedInstanceState != null && savedInstanceState.getInt("currentposition") != 0) {
            videoView.seekTo(savedInstanceState.getInt("currentposition"));
        } else {
            videoView.seekTo(0);
        }
        videoView.start();
    }

    private void initViews() {
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ui_videocompress_layout, null);

        sliderView = (RangeSliderView) contentView.findViewById(R.id.slider_view);
        sizeText = (TextView) contentView.findViewById(R.id.videosize_tv);
        saveText = (TextView) contentView.findViewById(R.id.save_tv);
        videoView = (VideoView) contentView.findViewById(R.id.video_view);

        restartImage = (ImageView) contentView.findViewById(R.id.restarimg);

        cancelImage = (ImageView) contentView.findViewById(R.id.cancel_img);
        waitingImage = (ImageView) contentView.findViewById(R.id.waiting_img);

        previewImage = (ImageView) contentView.findViewById(R.id.previewimage);

        // Rotates about the view's own centre, one full turn every 500 ms, and repeats without
        // end.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);


        progressText = (TextView) contentView.findViewById(com.yalantis.ucrop.R.id.text);
        progressView = (RoundProgressView) contentView.findViewById(R.id.progress_view);
        progressView.setBackGroundColor(getContext().getResources().getColor(R.color.compose_progress_bg));
        progressView.setProgressColor(getContext().getResources().getColor(R.color.dimyellow));

        processText = (TextView) contentView.findViewById(R.id.processtv);
        // Each completed scan disconnects the client. The show listener reconnects it, and the
        // dismiss listener disconnects it if it is still connected.
        scannerConnection = new MediaScannerConnection(getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // do nothing
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                scannerConnection.disconnect();
            }
        });

        // The window feature has to be requested before setContentView; Android throws if content
        // was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.setContentView(contentView);
        // The phoneCallListener field is reused, so this call and the one in onStart register the
        // same listener object.
        listenPhoneState();


    }

    /**
     * The loading dialog is built and switched to its compressing state only once, and later calls
     * reuse it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(getContext());
            loadingDialog.showCompressing();
        }

        loadingDialog.show();
        loadingDialog.startAnimation();
    }

    /**
     * Does nothing if the loading dialog was never shown or is already hidden.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopAnimation();
            loadingDialog.dismiss();
        }
    }

    /**
     * When the dialog is cancelable, super cancels and dismisses it, and the dismiss listener then
     * cancels any running CompressTask. A cancelled AsyncTask never reaches onPostExecute, so the
     * flag and slider are reset here instead of in handleResult.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "HomeReceiver onBackPressed: ");
        waitingImage.setVisibility(View.GONE);
        restartImage.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        super.onBackPressed();
        isCompressing = false;
        sliderView.setEnableSlide(true);
        unregisterHomeKeyReceiver(getContext());

    }

    private void initEvent() {

        sliderView.setOnSlideListener(new RangeSliderView.OnSlideListener() {


            @Override
            public void onSlide(int index) {

                if (AppConfig.isDebug) {
                    Log.d(TAG, "HomeReceiver slider index:" + index);
                }
                // Slides that arrive during a compression are dropped rather than queued.
                if (!isCompressing) {

                    Log.d(TAG, "mCompre onSlide: mp4Path=" + mp4Path);

                    // The slide index plays no part in the size, so every position asks for 20% of
                    // each side. For example, 1366x768 gives 273x153, which the checks below round
                    // up to 274x154.
                    int compressedWidth = (int) (videoWidth * 0.2);
                    int compressedHeight = (int) (videoHeight * 0.2);

                    compressedPath = AppConfig.videosDir + fileBaseName + "3.mp4";

                    File compressedVideo = new File(compressedPath);
                    // A file already at compressedPath is treated as a finished result and played
                    // directly, without compressing again.
                    if (compressedVideo.exists()) {
                        sizeText.setText(FileSizeFormatter.formatSize(compressedVideo.length()));
                        Log.d(TAG, "mCompress initEvent:mCurrPlayPth= " + compressedPath);
                        Uri playUri = Uri.parse(compressedPath);
                        videoView.setVideoURI(playUri);
                        videoView.start();
                        videoView.requestFocus();

                    } else {
                        // Odd dimensions are rounded up to even, because encoders that use 4:2:0
                        // chroma subsampling reject odd sizes.
                        if (compressedWidth % 2 != 0) {
                            compressedWidth = compressedWidth + 1;
                        }

                        if (compressedHeight % 2 != 0) {
                            compressedHeight = compressedHeight + 1;
                        }

                        if (AppConfig.isDebug) {

                            Log.d(TAG, "compressed w*H:" + compressedWidth + "*" + compressedHeight);
                        }
                        //裁剪其中0位置是视频原来路径，1是裁剪宽度，2是裁剪高度,3是裁剪后的地址
                        String cmdstr = String.format(getContext().getResources().getString(R.string.videosizecmd),
                                mp4Path, compressedWidth, compressedHeight,
                                compressedPath);

                        // A task is started only when the formatted command is not empty.
                        if (!TextUtils.isEmpty(cmdstr)) {
                            // A fresh task is created for every run, because an AsyncTask instance
                            // can be executed only once.
                            compressTask = new CompressTask();
                            compressTask.execute(new String[]{cmdstr});
                        }
                    }
                }
            }

        });


        // When playback ends, the restart image appears; tapping it replays mp4Path from the
        // start, even if the compressed file was the one playing.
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

        // dismiss() fires the dismiss listener, which cancels any running compression before the
        // home receiver is unregistered.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingImage.setVisibility(View.GONE);
                restartImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                dismiss();
                unregisterHomeKeyReceiver(getContext());
            }
        });

        // Setting a listener, even an empty one, makes the view clickable, so taps on it are
        // consumed.
        progressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // With no slide yet, the original file is offered to the media scanner. Otherwise the
        // compressed file is offered only if it exists, and the success toast appears only in that
        // case.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "mCurrPlayPth: " + compressedPath);
                if (compressedPath == null) {
                    // ACTION_MEDIA_SCANNER_SCAN_FILE asks the system media scanner to index the
                    // file, so that gallery apps can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(mp4Path));
                    intent.setData(uri);
                    getContext().sendBroadcast(intent);
                    Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    dismiss();

                } else {
                    if (new File(compressedPath).exists()) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(compressedPath));
                        intent.setData(uri);
                        getContext().sendBroadcast(intent);
                        Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                    unregisterHomeKeyReceiver(getContext());
                }
            }
        });


        // Cancels with interruption and drops the task reference. Because handleResult does not
        // run for a cancelled task, the loading dialog, slider and save button keep the state
        // onPreExecute gave them.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (scannerConnection.isConnected()) {
                    scannerConnection.disconnect();
                }

                // 取消转码
                if (compressTask != null) {
                    compressTask.cancel(true);
                    compressTask = null;
                }
            }
        });

        // Connects the scanner on every show, because a dismiss may have disconnected it.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (scannerConnection != null && !scannerConnection.isConnected()) {
                    scannerConnection.connect();
                }
            }
        });

        // This check runs once while the listeners are being wired; later playback starts do not
        // repeat it.
        if (videoView.isPlaying()) {
            Log.d(TAG, "isPlaying: 正在播放1 ");
            previewImage.setVisibility(View.GONE);
        }

    }

    /**
     * Required by DismissListener; it does nothing here.
     */
    @Override
    public void onDismiss2() {

    }

    /**
     * A raw AsyncTask: the single param is a String[] holding one command string, and the result
     * is the scale job's return code as a string.
     */
    class CompressTask extends AsyncTask {

        private CompressTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtils.isNetworkConnected(getContext())) {
                Toast.makeText(getContext(), "网络有问题", Toast.LENGTH_SHORT).show();
            }

            showLoading();
            if (!AppUtils.isNetworkConnected(getContext())) {
                Toast.makeText(getContext(), "网络有问题", Toast.LENGTH_SHORT).show();
            }
            // Locking save and slide and setting isCompressing stops the user from starting a
            // second job or saving a half-written file until handleResult.
            saveText.setEnabled(false);
            sliderView.setEnableSlide(false);
            videoView.pause();
            isCompressing = true;
            restartImage.setVisibility(View.GONE);

        }

        @Override
        protected Object doInBackground(Object[] params) {

            // The cast works because onSlide passes a String[] to execute; an Object[] array here
            // would throw ClassCastException.
            return compressVideo((String[]) params);
        }


        @Override
        protected void onPostExecute(Object s) {
            handleResult((String) s);

        }


        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[]) values);

        }

        protected void updateProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        protected String compressVideo(String... params) {
            // Starts at -1, so a thrown exception makes the task return "-1".
            int ret = -1;

            try {

                String cmdstr = params[0];

                Log.d(TAG, "cmdstr:" + cmdstr);
                // Arguments are split on single spaces, so the paths in the command must contain
                // no spaces to stay one argument each.
                String[] cmd = cmdstr.split(" ");
                Log.d(TAG, "mCompress onPostExecute:正在压缩 ");

                // Passed in argc/argv form: the argument count and the token array.
                ret = scaleUtil.videoScale(cmd.length, cmd);

                if (ret == 0) { // 成功
                    // cleanUp is called only after a return code of 0.
                    scaleUtil.cleanUp();

                }

                Log.d(TAG, "ret:" + ret);

            } catch (Exception e) { // 删除文件
                // Deletes the partial output, because onSlide would otherwise find the file and
                // play it as a finished result.
                File compressedVideo = new File(compressedPath);
                if (compressedVideo.exists()) {
                    if (AppConfig.isDebug) {
                        Log.d(TAG, compressedPath + " existes");
                    }
                    compressedVideo.delete();
                }
            }

            // handleResult treats exactly "0" as success.
            return ret + "";
        }

        /**
         * Runs on the main thread. The flag, slider, loading dialog and save button are reset
         * whether the job succeeded or not.
         */
        protected void handleResult(String s) {
            super.onPostExecute(s);

            isCompressing = false;
            sliderView.setEnableSlide(true);
            Log.d(TAG, "mCompress onPostExecute:压缩成功 ");

            hideLoading();
            saveText.setEnabled(true);

            // Only on success are the size label and the player switched to compressedPath; on
            // failure the video that was already loaded restarts.
            if ("0".equals(s)) {

                File compressedVideo = new File(compressedPath);
                sizeText.setText(FileSizeFormatter.formatSize(compressedVideo.length()));
                videoView.setVideoPath(compressedPath);

            }
            videoView.start();

            previewImage.setVisibility(View.GONE);
            if (videoView.isPlaying()) {
                Log.d(TAG, "mVideoView: 压缩完成之后 正在播放");
                previewImage.setVisibility(View.GONE);
                // The progress ring is set to full only if playback has already begun when this
                // check runs.
                setProgress(100);
            }

            // Clearing the reference stops the dismiss listener from cancelling a task that has
            // finished.
            compressTask = null;


        }

    }


    /**
     * Forwards the value to the round progress view; handleResult passes 100.
     */
    public void setProgress(float progress) {
        progressView.setCurrentCount(progress);
    }

    /**
     * 注册通话状态监听
     */
    private void listenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneCallListener == null) {
            phoneCallListener = new PhoneCallListener();
        }
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);// 注册通话状态监听器
    }

    /**
     * LISTEN_NONE stops all call-state events for this listener; nothing happens if no listener
     * was ever created.
     */
    private void unlistenPhoneState() {
        if (phoneCallListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
    }


    /**
     * Registering for LISTEN_CALL_STATE delivers the current state at once, usually idle.
     * callActive makes the idle handler act only after a ringing or off-hook state was seen.
     */
    class PhoneCallListener extends PhoneStateListener {
        private boolean callActive = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "listener=电话号码:" + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // An idle state with no call seen before it is ignored.
                    if (!callActive) {
                        break;
                    }
                    callActive = false;
                    // 有电话来，挂断电话后状态变化会在这里处理
                    Log.d(TAG, "listener=电话挂断:" + incomingNumber);
                    previewImage.setVisibility(View.VISIBLE);
                    // 停止播放
                    videoView.pause();
                    // 保存播放状态
                    final Bundle savedInstanceState = onSaveInstanceState();
                    // The frame always comes from mp4Path at the current position, even when the
                    // compressed file was playing.
                    final Bitmap currentVideoBitmap = getCurrentVideoBitmap(mp4Path, videoView);
                    if (currentVideoBitmap != null) {
                        previewImage.setImageBitmap(currentVideoBitmap);
                        restartImage.setVisibility(View.VISIBLE);
                        restartImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewImage.setVisibility(View.GONE);
                                // The original file is reloaded first, and onCreate then seeks
                                // within it to the saved position and starts it.
                                videoView.setVideoPath(mp4Path);
                                // 恢复原来播放状态
                                onCreate(savedInstanceState);
                                videoView.start();
                                restartImage.setVisibility(View.GONE);
                            }
                        });
                        break;
                    }
                    // When no frame could be grabbed, the handler returns without arming restart,
                    // leaves the preview image visible and skips the super call.
                    return;
                case TelephonyManager.CALL_STATE_RINGING:// 电话等待接听
                    callActive = true;
                    // Ringing pauses playback, while off-hook only records that a call is active.
                    videoView.pause();
                    Log.d(TAG, "listener=等待接电话:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 电话接听
                    callActive = true;
                    Log.d(TAG, "listener=通话中:" + incomingNumber);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    }

    private void registerHomeKeyReceiver(Context context) {
        Log.i(TAG, "registerHomeKeyReceiver");
        // A new receiver is created and registered on each onStart. onStop, back, cancel and
        // save unregister it.
        mHomeKeyReceiver = new HomeKeyReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; the receiver below handles
        // homekey, recentapps, lock and assist.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        Log.i(TAG, "unregisterHomeKeyReceiver");
        // The null check skips a receiver that is not currently registered.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
    }


    /**
     * Each handled reason pauses playback and arms the restart image, but the branches differ in
     * how they resume and whether they show a preview frame.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // The preview frame and restart handling are set up only when a frame could be
                // grabbed.
                if ("homekey".equals(reason)) {
                    previewImage.setVisibility(View.VISIBLE);
                    Log.d("HomeReceiver", "homekey");
                    videoView.pause();
                    final Bundle savedInstanceState = onSaveInstanceState();
                    final Bitmap currentVideoBitmap = getCurrentVideoBitmap(mp4Path, videoView);
                    if (currentVideoBitmap != null) {
                        previewImage.setImageBitmap(currentVideoBitmap);

                        // During compression no restart is offered now. Instead the completion
                        // listener is replaced for the rest of the dialog's life, so that restart
                        // appears when playback ends and replays mp4Path from the start.
                        if (isCompressing) {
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
                        } else {

                            // When not compressing, restart resumes the original file at the
                            // position saved above.
                            restartImage.setVisibility(View.VISIBLE);
                            restartImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    previewImage.setVisibility(View.GONE);
                                    videoView.setVideoPath(mp4Path);
                                    // 恢复原来播放状态
                                    onCreate(savedInstanceState);
                                    videoView.start();
                                    restartImage.setVisibility(View.GONE);
                                }
                            });

                        }


                    }
                } else if ("recentapps".equals(reason)) {
                    Log.d("HomeReceiver", "long press home key or activity switch");
                    // 停止播放
                    videoView.pause();

                    previewImage.setVisibility(View.VISIBLE);
                    // 保存播放状态
                    final Bundle savedInstanceState = onSaveInstanceState();
                    final Bitmap currentVideoBitmap = getCurrentVideoBitmap(mp4Path, videoView);
                    Log.d(TAG, "HomeReceiver:currentVideoBitmap ");
                    // Unlike the homekey branch, this sets the preview even when no frame was
                    // grabbed; a null bitmap clears the image.
                    previewImage.setImageBitmap(currentVideoBitmap);
                    restartImage.setVisibility(View.VISIBLE);
                    restartImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            previewImage.setVisibility(View.GONE);
                            videoView.setVideoPath(mp4Path);
                            // 恢复原来播放状态
                            onCreate(savedInstanceState);
                            videoView.start();
                            restartImage.setVisibility(View.GONE);
                        }
                    });
                } else if ("lock".equals(reason)) { // 锁屏
                    Log.d("HomeReceiver", "lock");

                    // 停止播放
                    videoView.pause();
                    // The lock branch shows no preview frame. It keeps the position as a plain int
                    // and seeks to it directly on restart.
                    final int position = videoView.getCurrentPosition();
                    restartImage.setVisibility(View.VISIBLE);
                    restartImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoView.setVideoPath(mp4Path);
                            videoView.seekTo(position);
                            videoView.start();
                            restartImage.setVisibility(View.GONE);
                        }
                    });
                } else if ("assist".equals(reason)) {
                    Log.d("HomeReceiver", "assist");
                    // 停止播放
                    videoView.pause();
                    previewImage.setVisibility(View.VISIBLE);
                    // 保存播放状态
                    final Bundle savedInstanceState = onSaveInstanceState();
                    final Bitmap currentVideoBitmap = getCurrentVideoBitmap(mp4Path, videoView);
                    Log.d(TAG, "HomeReceiver:currentVideoBitmap ");
                    // Like recentapps, this sets the preview even when the grab returned null.
                    previewImage.setImageBitmap(currentVideoBitmap);
                    restartImage.setVisibility(View.VISIBLE);
                    restartImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            previewImage.setVisibility(View.GONE);
                            videoView.setVideoPath(mp4Path);
                            // 恢复原来播放状态
                            onCreate(savedInstanceState);
                            videoView.start();
                            restartImage.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }


    /**
     * The returned bundle holds only the playback position under "currentposition", which is the
     * key onCreate reads back.
     */
    @Override
    public Bundle onSaveInstanceState() {

        Log.d(TAG, "HomeReceiver: onSaveInstanceState");
        Bundle bundle = new Bundle();
        bundle.putInt("currentposition", videoView.getCurrentPosition());

        return bundle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "HomeReceiver: onStart");
        // 设置Home键的监听器
        registerHomeKeyReceiver(getContext());
        listenPhoneState();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "HomeReceiver: onStop");
        unregisterHomeKeyReceiver(getContext());
        // Both listeners are removed so that no events reach the dialog while it is stopped.
        unlistenPhoneState();
    }


    /**
     * Opens the file with an empty header map and grabs the frame at the player's current
     * position. getFrameAtTime with a time alone picks the nearest sync frame, so the image can
     * come from slightly before or after the exact position. Returns null when the source cannot
     * be read or no frame is found.
     */
    public static Bitmap getCurrentVideoBitmap(String videopath, VideoView videoView) {
        Bitmap currentVideoBitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videopath, new HashMap<String, String>());
            // getFrameAtTime takes microseconds while getCurrentPosition returns milliseconds, so
            // 2500 ms becomes 2,500,000 µs. The product is computed as a long.
            bitmap = retriever.getFrameAtTime((long) videoView.getCurrentPosition() * 1000);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "getCurrentVideoBitmap: " + ex.getMessage());
        } catch (RuntimeException ex) {
            Log.d(TAG, "getCurrentVideoBitmap: " + ex.getMessage());
        } finally {
            try {
                // The retriever is released in finally, so that native resources are freed even
                // when setDataSource or the frame grab throws.
                retriever.release();
            } catch (Exception ex) {
                Log.d(TAG, "getCurrentVideoBitmap: " + ex.getMessage());
            }
        }
        // A null frame from the retriever is passed on as a null result.
        if (bitmap != null) {
            currentVideoBitmap = Bitmap.createBitmap(bitmap);
        }
        return currentVideoBitmap;
    }
}
