/*
 * A compound video player view that wraps a VideoView with a seek bar, elapsed and total time
 * labels, play/pause and replay buttons, a loading GIF and a retry panel. Playback begins with
 * setVideoPlayUrl followed by playVideo. MediaPlayer callbacks then move the view between its
 * loading, playing, completed and error states, and a ProgressUpdater posted on the view's Handler
 * refreshes the seek bar once per second while the video plays. The seek bar counts whole seconds
 * while VideoView uses milliseconds, so positions are multiplied or divided by 1000 wherever they
 * cross. Playback pauses when the phone rings or when a close-system-dialogs broadcast reports the
 * home or recent-apps key.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.iflytek.qxul.vbgvideo.R;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.CustomDialog;
import unnamed.DismissListener;
import com.bumptech.glide.Glide;
import unnamed.TimeUtils;

public class PlayVideoView extends LinearLayout {
	private final static String logTag = PlayVideoView.class.getSimpleName();
	private Context context;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private VideoView videoView;
	private SeekBar seekBar;
	private ImageView loadingImage;
	private TextView loadingTextView;
	private ImageView pauseButton;
	private TextView retryTextView;
	private ImageView replayImage;
	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;
	/**
	 * When false, a retry click does nothing, and the touch listener only hides the retry panel
	 * while it is pressed.
	 */
	private boolean haveVideo = true;

	private String videoPlayUrl;
	private DismissListener retryListener;

	// 播放相关的标识
	private boolean playing = false;

	/**
	 * A single instance, so that removeCallbacks can cancel whichever tick is pending.
	 */
	private ProgressUpdater progressUpdater = new ProgressUpdater();

	private PhoneCallListener phoneCallListener = new PhoneCallListener();

	/**
	 * Created on the thread that builds the view, so posted ticks update the child views on that
	 * thread.
	 */
	private Handler handler = new Handler();

	public PlayVideoView(Context context) {
		super(context);
		this.context = context;
		// Each constructor registers the receiver, and onDetachedFromWindow unregisters it.
		this.context.registerReceiver(closeDialogReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

	}

	public PlayVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.context.registerReceiver(closeDialogReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public PlayVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.context.registerReceiver(closeDialogReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void setOnRetryListener(DismissListener listener) {
		this.retryListener = listener;
	}

	public void setHaveVideo(boolean haveVideo) {
		this.haveVideo = haveVideo;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (AppConfig.isDebug)
			Log.d(logTag, "onFinishInflate");

		// The child-view fields stay null until initViews runs here, so the public show/hide and
		// playback methods depend on inflation having finished.
		listenPhoneState();
		initViews();
		setListeners();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// TelephonyManager.listen with the same listener object replaces its earlier registration,
		// so repeated calls do not stack listeners.
		listenPhoneState();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.context.unregisterReceiver(closeDialogReceiver);
		TelephonyManager tm = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops call-state callbacks for this listener.
		tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
	}

	private void initViews() {
		currentTimeView = (TextView) findViewById(R.id.currentTime_tv);
		totalTimeView = (TextView) findViewById(R.id.totalTime_tv);
		videoView = (VideoView) findViewById(R.id.video_view);
		seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
		loadingImage = (ImageView) findViewById(R.id.load_img);
		loadingTextView = (TextView) findViewById(R.id.laod_tv);
		pauseButton = (ImageView) findViewById(R.id.pause);
		retryTextView = (TextView) findViewById(R.id.retry_tv);
		replayImage = (ImageView) findViewById(R.id.replay_img);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
	}

	private void setListeners() {
		replayImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The replay image is visible only after completion, which sought to 0 and paused,
				// so start() replays from the beginning.
				videoView.start();
				pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_pause);
				replayImage.setVisibility(View.GONE);// 不可见
				handler.post(progressUpdater);

			}
		});
		retryTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With Wi-Fi connected, this either plays the stored URL or asks retryListener to
				// supply one. On other networks, the same action waits for a confirmation dialog.
				if (haveVideo) {
					if ((AppUtils.isWifi(getContext()))
							&& AppUtils.isNetworkConnected(getContext())) {
						if (TextUtils.isEmpty(videoPlayUrl)) {
							if (retryListener != null)
								retryListener.onDismiss2();
						} else {
							playVideo();
						}
						retryLayout.setVisibility(View.GONE);
					} else {
						final CustomDialog dialog = new CustomDialog(
								getContext());
						dialog.setTitle("当前是非WiFi网络，是否继续播放");
						dialog.setSaveText("是");
						dialog.setNoSaveText("否");
						dialog.setSaveListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (TextUtils.isEmpty(videoPlayUrl)) {
									if (retryListener != null)
										retryListener.onDismiss2();
								} else {
									playVideo();
								}
								retryLayout.setVisibility(View.GONE);
							}
						});
						dialog.setNoSaveListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			}
		});
		// Returning false when a video exists lets the click listener above handle the tap.
		// Without a video, ACTION_DOWN is consumed and hides the panel, and ACTION_UP shows it
		// again.
		retryTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (!haveVideo) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						retryLayout.setVisibility(View.GONE);
						ret = true;
						break;
					case MotionEvent.ACTION_UP:
						retryLayout.setVisibility(View.VISIBLE);
						break;

					}
				}

				return ret;
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Progress is in seconds; for example, a bar released at 75 seeks to 75000 ms.
				int totalPos = bar.getProgress();
				if (isVideoPlaying()) {
					videoView.seekTo(totalPos * 1000);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek here; the setProgress calls made by ProgressUpdater arrive
				// with fromUser false and do not seek.
				if (fromUser) {
					videoView.seekTo(progress * 1000);
					currentTimeView.setText(TimeUtils
							.formatMinutesSeconds(progress * 1000));
				}
			}

		});

		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayPause();
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				if (AppConfig.isDebug)
					Log.d(logTag, "onPrepared");

				// VideoView defers the start() from playVideo until preparation completes, so the
				// loading panel is hidden and the first progress tick is posted here.
				hideLoading();
				playing = true;
				seekBar.setProgress(0);
				currentTimeView.setText("00:00");
				handler.post(progressUpdater);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				hideLoading();
				playing = false;
				replayImage.setVisibility(View.VISIBLE);
				pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_play);
				// Rewinding and pausing leaves the player at position 0, ready for the replay
				// button; removing the updater stops further ticks.
				videoView.seekTo(0);
				seekBar.setProgress(0);
				currentTimeView.setText("00:00");
				videoView.pause();
				handler.removeCallbacks(progressUpdater);
			}
		});

		// A playback error stops the progress ticks and swaps the loading panel for the retry
		// panel.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(logTag, "onError:" + what);
				hideLoading();
				showRetry();
				playing = false;
				currentTimeView.setText("00:00");
				handler.removeCallbacks(progressUpdater);
				// By MediaPlayer's contract, true means the error is handled here, so the
				// completion listener does not run afterwards.
				return true;
			}
		});
		// VideoView.setOnInfoListener exists only from API 17, so older releases get no buffering
		// indicator.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// A buffering stall shows the loading GIF again, and its end hides it.
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

						showLoading();
						hideRetry();
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						hideLoading();
					}
					Log.d(logTag, "onInfo:" + what);
					// Returning false leaves the info event marked as unhandled.
					return false;
				}
			});
		}
	}

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		// Loading through the application context keeps Glide's request independent of this view's
		// hosting activity.
		Glide.with(AppUtils.getApplication()).load(Integer.valueOf(R.drawable.templatedetail_loading))
				.asGif().into(loadingImage);
	}

	public void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	public void showRetry() {
		retryLayout.setVisibility(View.VISIBLE);
	}

	public void hideRetry() {
		retryLayout.setVisibility(View.GONE);
	}

	private void togglePlayPause() {
		// Starting posts the updater before start() so the first tick refreshes the labels at
		// once. Any visible replay image is hidden because playback is resuming.
		if (!isVideoPlaying()) {
			handler.post(progressUpdater);
			videoView.start();
			pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_pause);

			if (replayImage.getVisibility() == View.VISIBLE) {
				replayImage.setVisibility(View.GONE);
			}
		} else {
			handler.removeCallbacks(progressUpdater);
			videoView.pause();
			pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_play);
		}
		// Flipped on both branches, mirroring the start or pause just issued.
		playing = !playing;
	}

	/**
	 * 
	 * 暂停视频播放
	 */
	public void pausePlayback() {
		// Does nothing when the video is already paused or stopped, so repeated calls from the
		// phone and key listeners are harmless.
		if (isVideoPlaying()) {
			playing = false;
			handler.removeCallbacks(progressUpdater);
			videoView.pause();
			pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_play);
		}
	}

	/**
	 * 是否正在播放
	 * 
	 * @return true 为正在播放 false 为停止或暂停
	 */
	public boolean isVideoPlaying() {
		return videoView.isPlaying();
	}

	/**
	 * 设置视频播放路径
	 * 
	 * @param url
	 *            播放路径
	 */
	public void setVideoPlayUrl(String url) {
		videoPlayUrl = url;
	}

	/**
	 * 播放视频
	 */
	public void playVideo() {
		// Without a network, a toast appears and the retry panel shows. An empty URL only hides
		// the loading panel.
		if (!AppUtils.isNetworkConnected(getContext())) {
			Toast.makeText(getContext(), "网络有问题", Toast.LENGTH_SHORT).show();
			hideLoading();
			showRetry();
		} else {
			if (TextUtils.isEmpty(videoPlayUrl)) {
				hideLoading();
			} else if (replayImage.getVisibility() != View.VISIBLE) {
				playing = true;
				hideRetry();
				showLoading();
				pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_pause);
				// setVideoPath resets the player; start() is then honoured once onPrepared fires.
				videoView.setVideoPath(videoPlayUrl);
				videoView.start();
			}
		}
	}

	/**
	 * The value becomes the seek bar's maximum, so it must be in the same seconds unit that
	 * ProgressUpdater writes. For example, 90 lets the bar run from 0 to 90.
	 */
	public void setDuration(int duration) {
		totalTimeView.setText(TimeUtils.formatDuration(duration));
		seekBar.setMax(duration);
		Log.d(logTag, "duration:" + TimeUtils.formatDuration(duration) + ","
				+ duration);
	}

	/**
	 * Android sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra. The home-key and
	 * recent-apps reasons both pause playback; other reasons are ignored.
	 */
	private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AppConfig.isDebug)
				Log.d(logTag, "action:" + action);

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// TextUtils.equals tolerates a missing reason extra, which simply matches neither
				// key.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					pausePlayback();
				} else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
					pausePlayback();
				}
			}
		}
	};

	/**
	 * 监听电话状态
	 */
	private void listenPhoneState() {
		TelephonyManager tm = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Only the ringing state pauses playback. The idle and off-hook states are logged, and nothing
	 * resumes playback after a call ends.
	 */
	class PhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.i(logTag, "[Listener]电话号码:" + incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				pausePlayback();
				Log.i(logTag, "[Listener]等待接电话:" + incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i(logTag, "[Listener]电话挂断:" + incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i(logTag, "[Listener]通话中:" + incomingNumber);
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Converts the player's millisecond position to seconds, for example 75500 ms to 75, and
	 * writes it to the bar and the label. It reposts itself every 1000 ms while the video plays;
	 * once the video is paused or finished, the chain ends after the current tick.
	 */
	class ProgressUpdater implements Runnable {

		@Override
		public void run() {
			int pos = videoView.getCurrentPosition() / 1000;
			seekBar.setProgress(pos);
			currentTimeView.setText(TimeUtils.formatDuration(pos));

			Log.d(logTag, "pos:" + pos);
			if (isVideoPlaying()) {
				handler.postDelayed(progressUpdater, 1000);
			}

		}
	}

}
