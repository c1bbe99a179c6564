/*
 * Video player panel that binds a TXLivePlayer to its inflated child views and drives the seek
 * bar, time labels, pause, replay, loading and retry controls from the player's callbacks.
 * onFinishInflate must run before the other methods, since it creates the player and looks up the
 * controls. startPlayback registers this view as the play listener and starts the URL given to
 * setVideoPlayUrl. onPlayEvent then updates the UI for each event code, and stopPlayback detaches
 * the listener again. The playing, seeking, lastSeekTime and stopped flags are shared by the touch
 * handlers, the player callbacks and the host's lifecycle calls, and a phone-state listener pauses
 * playback when the phone rings.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.VBGApplication;
import com.iflytek.mea.vbgvideo.utils.system.PhoneStateHelper;
import com.iflytek.qxul.vbgvideo.R;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import unnamed.AppConfig;
import unnamed.CustomDialog;
import unnamed.DismissListener;
import unnamed.AppUtils;
import unnamed.Logger;
import com.bumptech.glide.Glide;

public class TXPlayerView extends LinearLayout implements
		ITXLivePlayListener {

	private static final String logTag = TXPlayerView.class.getSimpleName();

	private TextView currentTimeText;
	private TextView totalTimeText;
	private SeekBar progressBar;
	private TXCloudVideoView videoView;
	private ImageView pauseButton;
	private LinearLayout loadingLayout;
	private ImageView replayImage;
	private ImageView loadingImage;
	private LinearLayout retryLayout;
	private TextView retryText;

	private TXLivePlayConfig playConfig;
	private TXLivePlayer livePlayer = null;
	private int playType;

	/**
	 * True while the user drags the seek bar; progress callbacks are ignored then, so the thumb is
	 * not pulled away from the finger.
	 */
	private boolean seeking = false;
	/**
	 * Wall-clock time of the last seek release; progress callbacks within 500 ms of it are
	 * dropped.
	 */
	private long lastSeekTime = 0;
	/**
	 * Whether playback is meant to be running; resumePlayback resumes the player only when this is
	 * true, so a video the user paused stays paused when the host comes back.
	 */
	private boolean playing = false;
	private String videoPlayUrl;

	/**
	 * Value returned by startPlay, used here only in debug log lines; it stays -1 until the first
	 * start.
	 */
	private int playRequestId = -1;
	/**
	 * Set by pauseOnStop and cleared by resumePlayback; if event 2004 arrives while it is set,
	 * playback is paused at once.
	 */
	private boolean stopped = false;

	private DismissListener retryListener;

	public void setOnRetryListener(DismissListener listener) {
		this.retryListener = listener;
	}

	public TXPlayerView(Context context) {
		super(context);
	}

	public TXPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TXPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		registerPhoneStateListener();
		// Reuses an existing player rather than creating a second one; it must exist before
		// setConfig and setPlayerView below.
		if (livePlayer == null) {
			livePlayer = new TXLivePlayer(getContext());
		}
		playConfig = new TXLivePlayConfig();

		currentTimeText = (TextView) findViewById(R.id.currentTime_tv);
		totalTimeText = (TextView) findViewById(R.id.totalTime_tv);
		videoView = (TXCloudVideoView) findViewById(R.id.video_view);
		progressBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
		pauseButton = (ImageView) findViewById(R.id.pause);
		replayImage = (ImageView) findViewById(R.id.replay_img);
		loadingImage = (ImageView) findViewById(R.id.load_img);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		retryText = (TextView) findViewById(R.id.retry_tv);
		retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
		videoView.disableLog(true);

		playType = 4;

		// Auto-adjusted cache time with both bounds set to 1, which pins it to that single value.
		playConfig.setAutoAdjustCacheTime(true);
		playConfig.setMaxAutoAdjustCacheTime(1);
		playConfig.setMinAutoAdjustCacheTime(1);
		livePlayer.setRenderRotation(0);
		livePlayer.setRenderMode(1);
		livePlayer.setConfig(playConfig);

		livePlayer.setPlayerView(videoView);

		setupControls();
		playing = false;
	}

	private void setupControls() {
		progressBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Shows the seconds value as minutes:seconds, e.g. 125 gives 02:05; it
						// also fires for setProgress calls from code, so it refreshes the label
						// during playback too.
						currentTimeText.setText(String.format("%02d:%02d",
								progress / 60, progress % 60));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						seeking = true;
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Seeks only on release, to the chosen second, and records the time so
						// that stale progress callbacks right after it are skipped.
						if (livePlayer != null)
							livePlayer.seek(seekBar.getProgress());
						lastSeekTime = System.currentTimeMillis();
						seeking = false;
					}
				});

		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between resume and pause and swaps the icon to show the next action;
				// playing is flipped only after the player call.
				if (!playing) {
					livePlayer.resume();
					pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_pause);
				} else {
					livePlayer.pause();
					pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_play);

				}
				playing = !playing;
			}
		});

		replayImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayback();
				replayImage.setVisibility(View.GONE);
			}
		});

		retryText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry goes ahead directly only on a connected WiFi network; with no connection
				// it just shows a network-error toast, and on a connected non-WiFi network it asks
				// for confirmation first.
				if (AppUtils.isWifi(getContext())
						&& AppUtils.isNetworkConnected(getContext())) {
					// Without a URL there is nothing to replay, so the retry is handed to the
					// registered listener instead.
					if (TextUtils.isEmpty(videoPlayUrl)) {
						if (retryListener != null) {
							retryListener.onDismiss2();
						}
					} else {
						startPlayback();
					}
					retryLayout.setVisibility(View.GONE);
				} else if (!AppUtils.isNetworkConnected(getContext())) {
					Toast.makeText(getContext(), "网络有问题", Toast.LENGTH_SHORT).show();
				} else {
					final CustomDialog dialog = new CustomDialog(getContext());
					dialog.setTitle("当前是非WiFi网络，是否继续播放");
					dialog.setSaveText("是");
					dialog.setNoSaveText("否");
					dialog.setSaveListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							if (TextUtils.isEmpty(videoPlayUrl)) {
								if (retryListener != null) {
									retryListener.onDismiss2();
								}
							} else {
								startPlayback();
							}
							retryLayout.setVisibility(View.GONE);
						}
					});
					dialog.setNoSaveListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});
	}

	/**
	 * Shows the loading layout and plays an animated GIF in it through Glide, bypassing the memory
	 * cache.
	 */
	public void showLoading() {
		loadingLayout.setVisibility(VISIBLE);
		Glide.with(VBGApplication.getAppContext())
				.load(Integer.valueOf(R.drawable.templatedetail_loading)).asGif()
				.skipMemoryCache(true).into(loadingImage);
	}

	public void hideLoading() {
		loadingLayout.setVisibility(GONE);
	}

	private void hideLoadingLayout() {
		loadingLayout.setVisibility(GONE);
	}

	public void showRetry() {
		retryLayout.setVisibility(VISIBLE);
	}

	public void hideRetry() {
		retryLayout.setVisibility(GONE);
	}

	public void setVideoPlayUrl(String playerUrl) {
		this.videoPlayUrl = playerUrl;
	}

	@Override
	public void onPlayEvent(int event, Bundle param) {
		if (event == 2004) {
			hideLoadingLayout();
			hideRetry();
			pauseButton.setEnabled(true);
			// If pauseOnStop ran before this event, playback is paused immediately, so it does not
			// run while the host is stopped.
			if (stopped) {
				if (livePlayer != null)
					livePlayer.pause();
				if (videoView != null)
					videoView.onPause();
			}
		} else if (event == 2005) {
			if (seeking) {
				return;
			}
			// 避免滑动进度条松开的瞬间可能出现的跳动
			int progress = param.getInt("EVT_PLAY_PROGRESS");
			int duration = param.getInt("EVT_PLAY_DURATION");

			long curr = System.currentTimeMillis();
			// Drops updates for 500 ms after a seek release; e.g. with a release at t, an event at
			// t+300 ms is ignored because it may still carry the old position.
			if (Math.abs(curr - lastSeekTime) < 500) {
				return;
			}
			if (progressBar != null) {
				progressBar.setProgress(progress);
			}
			if (currentTimeText != null) {
				currentTimeText.setText(String.format("%02d:%02d",
						progress / 60, progress % 60));
			}
			if (totalTimeText != null) {
				totalTimeText.setText(String.format("%02d:%02d",
						duration / 60, duration % 60));
			}
			if (progressBar != null) {
				// The max is reset from every event's duration, so the bar follows the reported
				// length in seconds.
				progressBar.setMax(duration);
			}
			return;
		} else if (event == 2006) {
			// Rewinds to the start while paused and shows the replay image, whose click calls
			// startPlayback again.
			livePlayer.pause();
			livePlayer.seek(0);
			replayImage.setVisibility(View.VISIBLE);
			playing = false;
			if (currentTimeText != null) {
				currentTimeText.setText("00:00");
			}
			if (progressBar != null) {
				progressBar.setProgress(0);
			}
			pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_play);
		} else if (event == 2007) {
			showLoading();
			hideRetry();
		} else if (event == -2301) {
			if (AppConfig.isDebug) {
				Log.d(logTag, "PLAY_ERR_NET_DISCONNECT");
			}
			// Stops playback fully and resets the position display, leaving the retry layout for
			// the user.
			hideLoadingLayout();
			showRetry();
			stopPlayback();
			playing = false;
			if (currentTimeText != null) {
				currentTimeText.setText("00:00");
			}
			if (progressBar != null) {
				progressBar.setProgress(0);
			}
		}
		String msg = param.getString("EVT_DESCRIPTION");
		// Reached for every event except the progress one, which returns early: negative codes
		// show retry, all others hide it.
		if (event < 0) {
			hideLoadingLayout();
			showRetry();
		} else {
			hideRetry();
		}
	}

	@Override
	public void onNetStatus(Bundle status) {
	}

	/**
	 * Stops the player and releases the video view; the phone-state listener is removed separately
	 * in onDetachedFromWindow.
	 */
	public void destroy() {
		if (AppConfig.isDebug) {
			Log.d(logTag, "onDestroy:" + playRequestId);
		}
		if (livePlayer != null) {
			livePlayer.stopPlay(true);
		}
		if (videoView != null) {
			videoView.onDestroy();
		}
	}

	/**
	 * Pauses without clearing playing, so resumePlayback can still tell whether to resume.
	 */
	public void pauseOnStop() {
		if (AppConfig.isDebug) {
			Log.d(logTag, "onStop:" + playRequestId);
		}
		stopped = true;
		if (livePlayer != null) {
			livePlayer.pause();
		}
		if (videoView != null) {
			videoView.onPause();
		}
	}

	public void resumePlayback() {
		if (AppConfig.isDebug) {
			Log.d(logTag, "onResume:" + playRequestId);
		}
		// The video view is always resumed, but the player only if playing is still set, not if it
		// was cleared by the user, a call, the end of the clip or a stop.
		stopped = false;
		if (playing) {
			if (livePlayer != null) {
				if (AppConfig.isDebug) {
					Log.d(logTag, "onResume:mLivePlayer" + playRequestId);
				}
				livePlayer.resume();
			}
		}
		if (videoView != null) {
			if (AppConfig.isDebug) {
				Log.d(logTag, "onResume:mPlayerView" + playRequestId);
			}
			videoView.onResume();
		}
	}

	public void startPlayback() {
		// Without a network, this shows the error and the retry layout and disables the controls,
		// without touching the player.
		if (!AppUtils.isNetworkConnected(getContext())) {
			Toast.makeText(getContext(), "网络有问题", Toast.LENGTH_SHORT).show();
			showRetry();
			hideLoadingLayout();
			pauseButton.setEnabled(false);
			progressBar.setActivated(false);
			return;
		}
		// An empty URL returns silently and leaves playing unchanged.
		if (TextUtils.isEmpty(videoPlayUrl)){
			return;
		}
		playing = true;
		if (replayImage.getVisibility() == View.VISIBLE) {
			replayImage.setVisibility(View.GONE);
		}
		hideRetry();
		showLoading();
		// The pause button stays disabled until event 2004 in onPlayEvent enables it again.
		pauseButton.setEnabled(false);
		pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_pause);
		// The listener is attached before startPlay so no early event is missed; stopPlayback
		// detaches it again.
		livePlayer.setPlayListener(this);
		playRequestId = livePlayer.startPlay(videoPlayUrl, playType);

	}

	public void stopPlayback() {
		playing = false;
		hideLoadingLayout();
		pauseButton.setEnabled(false);
		pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_play);
		if (livePlayer != null) {
			// Detaching the listener first keeps events from the stopping player out of
			// onPlayEvent.
			livePlayer.setPlayListener(null);
			livePlayer.stopPlay(true);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Called when the phone rings; clearing playing keeps resumePlayback from restarting the video
	 * afterwards.
	 */
	public void pauseOnCall() {
		playing = false;
		livePlayer.pause();
		pauseButton.setBackgroundResource(R.mipmap.vvc_ic_media_play);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterPhoneStateListener();
	}

	private void registerPhoneStateListener() {
		PhoneStateHelper.getInstance().addListener(phoneStateListener);
	}

	private void unregisterPhoneStateListener() {
		PhoneStateHelper.getInstance().removeListener(phoneStateListener);
	}

	private PhoneStateHelper.PhoneActionListener phoneStateListener = new PhoneStateHelper.PhoneActionListener() {

		@Override
		public void onAction(PhoneStateHelper.PHONE_ACTION action) {
			Logger.info(logTag, "[Listener]电话:" + action);
			// Only the RINGING action pauses playback; other phone actions are only logged.
			switch (action) {
				case RINGING:
					pauseOnCall();
					break;
				default:
					break;
			}
		}
	};
}
