/*
 * Runs a live push session: it holds the push config, drives camera preview, screen capture or a
 * custom frame feed plus audio recording, and hands video and audio to the native push layer
 * through TXRtmpApi static calls. The mode field records which video source is active, and pause
 * and resume swap that source for an encoder fed with background frames from PauseController.
 * applyConfig compares each new config with a snapshot to choose between rebuilding preview and
 * encoders or only changing bitrates. Native push events, network status and PCM data come in
 * through the listener interfaces, and events and status are posted to the main thread.
 * pausePublish and resumePublish do nothing unless isPublishing is true, so startPublish must come
 * first.
 */
package com.tencent.rtmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.rtmp.audio.TXAudioPlayer;
import com.tencent.rtmp.audio.TXAudioRecorder;
import com.tencent.rtmp.net.ServerConfigManager;
import com.tencent.rtmp.report.PushReporter;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.video.BeautySurfaceView;
import com.tencent.rtmp.video.CameraCapture;
import com.tencent.rtmp.video.CaptureEventSource;
import com.tencent.rtmp.video.FrameReceiver;
import com.tencent.rtmp.video.ScreenCaptureMonitor;
import com.tencent.rtmp.video.TXScreenCapture;
import com.tencent.rtmp.video.VideoEncodeSession;
import com.tencent.rtmp.video.VideoEncoder;

public final class LivePublisher implements ITXLivePushListener, TXRtmpApi.RtmpDataListener, PauseController.FrameListener, CaptureEventSource.Listener {
   /**
    * Handler on the application's main looper; it exists only when the constructor got a non-null
    * context, and view changes and listener callbacks are posted through it.
    */
   Handler mainHandler;
   private Context context;
   TXLivePushConfig config;
   ITXLivePushListener pushListener;
   /**
    * Local half of the publishing state; isPublishing also needs the native layer to report that
    * it is publishing.
    */
   boolean publishing;
   BeautySurfaceView beautyView;
   private CameraCapture cameraCapture;
   TXCloudVideoView videoView;
   private TXAudioRecorder audioRecorder;
   private TXAudioPlayer audioPlayer;
   /**
    * Cleared, with a notify on this object, by onCaptureEvent.
    */
   private boolean waitingForEvent = true;
   /**
    * Values from the last applyConfig call that decide whether the next call rebuilds the preview;
    * it stays null until the first call, so that first call never counts as a change.
    */
   private ConfigSnapshot configSnapshot;
   private PauseController pauseController;
   /**
    * Resolution and bitrate saved at applyConfig and startPublish; stopPublish writes them back
    * into config, undoing any change made to those two fields while publishing.
    */
   private TXLivePushConfig savedConfig;
   PushReporter pushReporter = new PushReporter();
   /**
    * Kept here so a render view attached later by setRenderView gets the same rotation.
    */
   private int renderRotation = 0;
   TXScreenCapture screenCapture;
   // 0: idle, 1: camera preview with hardware encoding, 2: camera preview with software encoding, 3: screen capture
   int mLiveMode = 0;
   /**
    * Encoder session used while video is paused, for hardware-accelerated custom frames, or for
    * hardware-encoded background frames; startEncoder and stopEncoder guard it under this object's
    * lock.
    */
   VideoEncodeSession encoder = null;
   /**
    * Keeps registerReceiver and unregisterReceiver paired, so repeated startPublish or stopPublish
    * calls do not register twice or unregister an absent receiver.
    */
   private boolean receiverRegistered = false;
   /**
    * Trimmed URL that startPublish registered as a data listener key, so stopPublish can remove
    * exactly that entry.
    */
   private String publishUrl = null;
   private BroadcastReceiver serverConfigReceiver = new ServerConfigReceiver(this);

   public LivePublisher(Context context) {
      if (context != null) {
         // The application context is kept instead of the caller's, so the publisher does not hold
         // an activity alive.
         this.context = context.getApplicationContext();
         this.mainHandler = new Handler(this.context.getMainLooper());
         TXRtmpApi.initCrashReport(context);
         TXRtmpApi.initAudioEngine(this.context);
      }

      this.pushListener = null;
      this.publishing = false;
      // The temp path is set even without a context; startPublish sets it again before each push.
      TXRtmpApi.setTempPath(Environment.getExternalStorageDirectory().getAbsolutePath());
      ServerConfigManager.getInstance().init(context);
      ServerConfigManager.getInstance().refresh();
   }

   /**
    * First call: configSnapshot is null, so nothing counts as changed and only bitrates are
    * pushed. Later calls rebuild the preview and encoders when orientation, resolution, touch
    * focus, fps or hardware acceleration differ from the snapshot, and otherwise update bitrates
    * on whichever of screen capture, beauty view and encoder exist. In both cases the config is
    * then sent to the native layer and the snapshot refreshed.
    */
   public final void applyConfig(TXLivePushConfig livePushConfig) {
      this.config = livePushConfig;
      if (this.savedConfig == null) {
         this.savedConfig = new TXLivePushConfig();
      }

      // Baseline that stopPublish restores, so a bitrate or resolution change applied during a
      // push lasts only until the push stops.
      this.savedConfig.mVideoResolution = this.config.mVideoResolution;
      this.savedConfig.mVideoBitrate = this.config.mVideoBitrate;
      if (this.config != null && this.config.mAudioSample == 0) {
         // A sample rate of 0 means unset and becomes 44100 Hz, the rate the audio recorder is
         // then created with.
         this.config.mAudioSample = 44100;
      }

      if (this.publishing) {
         // Only a live push re-checks hardware acceleration; the check may switch it off before
         // the snapshot comparison below sees it.
         this.checkHardwareAccel();
      }

      boolean changed = false;
      if (this.configSnapshot != null && (this.configSnapshot.homeOrientation != livePushConfig.mHomeOrientation || this.configSnapshot.videoResolution != livePushConfig.mVideoResolution || this.configSnapshot.touchFocus != livePushConfig.mTouchFocus || this.configSnapshot.videoFps != livePushConfig.mVideoFPS || this.configSnapshot.hardwareAccel != livePushConfig.mHardwareAccel)) {
         changed = true;
      }

      if (changed && this.videoView != null) {
         TXCloudVideoView view = this.videoView;
         // Rebuilding the preview: stopPreview clears videoView, so the view is saved first and
         // handed back to setRenderView, which recomputes mLiveMode for the new settings.
         this.stopPreview();
         this.setRenderView(view);
      }

      if (changed) {
         if (this.screenCapture != null) {
            // Screen capture is restarted with parameters built from the new config.
            this.openScreenCapture();
         }

         if (this.encoder != null) {
            if (!this.config.mHardwareAccel) {
               // With hardware encoding now off, the encoder session is dropped rather than
               // restarted.
               this.stopEncoder();
            } else if (this.config != null && (this.config.mCustomModeType & 2) == 2) {
               // With bit 2 of mCustomModeType set, the encoder runs at the normal fps without
               // adjusting size to the home orientation.
               this.encoder.start(this.buildEncoderParams(false, false));
            } else {
               // Otherwise the encoder restarts with pause fps, following the home orientation
               // except in screen-capture mode 3.
               this.encoder.start(this.buildEncoderParams(true, this.mLiveMode != 3));
            }
         }
      } else if (this.config != null) {
         if (this.screenCapture != null) {
            this.screenCapture.setVideoBitrate(this.config.mVideoBitrate);
            // With auto adjust the bitrate may move between the configured min and max; without it
            // min and max are both pinned to mVideoBitrate, for example 800 gives the range 800 to
            // 800. The same rule is repeated for the beauty view and the encoder below.
            if (this.config.mAutoAdjustBitrate) {
               this.screenCapture.setBitrateRange(this.config.mMinVideoBitrate, this.config.mMaxVideoBitrate);
            } else {
               this.screenCapture.setBitrateRange(this.config.mVideoBitrate, this.config.mVideoBitrate);
            }
         }

         if (this.beautyView != null) {
            this.beautyView.setVideoBitrate(this.config.mVideoBitrate);
            if (this.config.mAutoAdjustBitrate) {
               this.beautyView.setBitrateRange(this.config.mMinVideoBitrate, this.config.mMaxVideoBitrate);
            } else {
               this.beautyView.setBitrateRange(this.config.mVideoBitrate, this.config.mVideoBitrate);
            }
         }

         if (this.encoder != null) {
            this.encoder.setVideoBitrate(this.config.mVideoBitrate);
            if (this.config.mAutoAdjustBitrate) {
               this.encoder.setBitrateRange(this.config.mMinVideoBitrate, this.config.mMaxVideoBitrate);
            } else {
               this.encoder.setBitrateRange(this.config.mVideoBitrate, this.config.mVideoBitrate);
            }
         }
      }

      TXRtmpApi.setPublishConfig(this.config);
      if (this.configSnapshot == null) {
         this.configSnapshot = new ConfigSnapshot();
      }

      this.configSnapshot.homeOrientation = this.config.mHomeOrientation;
      this.configSnapshot.touchFocus = this.config.mTouchFocus;
      this.configSnapshot.videoFps = this.config.mVideoFPS;
      this.configSnapshot.videoResolution = this.config.mVideoResolution;
      this.configSnapshot.hardwareAccel = this.config.mHardwareAccel;
   }

   public final TXLivePushConfig getPushConfig() {
      return this.config;
   }

   /**
    * The listener field is assigned through a runnable posted to the main handler, so the change
    * happens on the main thread; without a handler it is assigned directly. A non-null listener
    * makes this object the native push listener, and null detaches it.
    */
   public final void setPushListener(ITXLivePushListener listener) {
      if (this.mainHandler != null) {
         this.mainHandler.post(new PushListenerSetter(this, listener));
      } else {
         this.pushListener = listener;
      }

      if (listener != null) {
         TXRtmpApi.setPushListener(this);
      } else {
         TXRtmpApi.setPushListener(null);
      }
   }

   /**
    * Returns -1 for a null or empty URL and 0 otherwise. The publishing flag is set first and
    * cleared again on the empty-URL path. The URL is trimmed, the config is logged and sent to the
    * native layer, audio capture starts, and the push begins on the trimmed URL.
    */
   public final int startPublish(String url) {
      int result = 0;
      ServerConfigManager.getInstance().refresh();
      this.publishing = true;
      if (TextUtils.isEmpty(url)) {
         this.publishing = false;
         result = -1;
      } else {
         // Creates a default config when none was applied and turns off hardware acceleration on
         // devices not on the whitelist.
         this.ensureConfig();
         TXLivePushConfig pushConfig = this.config;
         if (pushConfig != null) {
            TXLog.e("TXLivePublisher", "*********************************************************************************************");
            TXLog.e("TXLivePublisher", "***************************                  TXLivePushConfig        ************************");
            TXLog.e("TXLivePublisher", "*********************************************************************************************");
            TXLog.e("TXLivePublisher", "***************************           customModeType : " + pushConfig.mCustomModeType);
            TXLog.e("TXLivePublisher", "***************************              beautyLevel : " + pushConfig.mBeautyLevel);
            TXLog.e("TXLivePublisher", "***************************           whiteningLevel : " + pushConfig.mWhiteningLevel);
            TXLog.e("TXLivePublisher", "***************************          homeOrientation : " + pushConfig.mHomeOrientation);
            TXLog.e("TXLivePublisher", "***************************                 videoFPS : " + pushConfig.mVideoFPS);
            TXLog.e("TXLivePublisher", "***************************          videoResolution : " + pushConfig.mVideoResolution);
            TXLog.e("TXLivePublisher", "***************************          videoBitrateMax : " + pushConfig.mMaxVideoBitrate);
            TXLog.e("TXLivePublisher", "***************************          videoBitrateMin : " + pushConfig.mMinVideoBitrate);
            TXLog.e("TXLivePublisher", "***************************             videoBitrate : " + pushConfig.mVideoBitrate);
            TXLog.e("TXLivePublisher", "***************************           videoEncodeGop : " + pushConfig.mVideoEncodeGop);
            TXLog.e("TXLivePublisher", "***************************          audioSampleRate : " + pushConfig.mAudioSample);
            TXLog.e("TXLivePublisher", "***************************           mAudioChannels : " + pushConfig.mAudioChannels);
            TXLog.e("TXLivePublisher", "***************************              frontCamera : " + pushConfig.mFrontCamera);
            TXLog.e("TXLivePublisher", "***************************        connectRetryCount : " + pushConfig.mConnectRetryCount);
            TXLog.e("TXLivePublisher", "***************************     connectRetryInterval : " + pushConfig.mConnectRetryInterval);
            TXLog.e("TXLivePublisher", "***************************                enableANS : " + pushConfig.mEnableANS);
            TXLog.e("TXLivePublisher", "***************************                pauseTime : " + pushConfig.mPauseTime);
            TXLog.e("TXLivePublisher", "***************************                 pauseFps : " + pushConfig.mPauseFps);
            TXLog.e("TXLivePublisher", "***************************            hardwareAccel : " + pushConfig.mHardwareAccel);
            TXLog.e("TXLivePublisher", "***************************        enableAutoBitrate : " + pushConfig.mAutoAdjustBitrate);
            TXLog.e("TXLivePublisher", "***************************       autoAdjustStrategy : " + pushConfig.mAutoAdjustStrategy);
            TXLog.e("TXLivePublisher", "***************************               touchFocus : " + pushConfig.mTouchFocus);
            TXLog.e("TXLivePublisher", "*********************************************************************************************");
         }

         String trimmedUrl = url.trim();
         TXRtmpApi.setPublishConfig(this.config);
         TXRtmpApi.setTempPath(Environment.getExternalStorageDirectory().getAbsolutePath());
         TXRtmpApi.setDeviceInfo(trimmedUrl, this.context);
         // Registering under the local-merger source name routes that source's PCM into onPcmData,
         // which plays it back locally.
         TXRtmpApi.addRtmpDataListener("TXRTMPSDK_AUDIO_PCMSOURCE_LOCALMERGER", this);
         TXRtmpApi.enableLinkMicState(true, trimmedUrl, this.config.mEnableLinkMic);
         if (this.config != null) {
            // Without link mic, the audio recorder starts unless bit 1 of mCustomModeType is set;
            // when a camera capture exists, the start runs on its capture thread.
            if (!this.config.mEnableLinkMic) {
               if ((this.config.mCustomModeType & 1) != 1) {
                  if (this.cameraCapture != null) {
                     this.cameraCapture.runOnCaptureThread(new StartAudioRecordRunnable(this));
                  } else {
                     this.startAudioRecorder();
                  }
               }
            } else if (TXAudioRecorder.checkPermission(this.config.mAudioSample)) {
               TXRtmpApi.startTraeAudioRecord();
            }
         }

         // The query part of a push URL carries its auth parameters, so it stays out of the log
         int queryStart = trimmedUrl.indexOf('?');
         String loggedUrl = queryStart >= 0 ? trimmedUrl.substring(0, queryStart) : trimmedUrl;
         TXLog.d("TXLivePublisher", "===========================================================================================================================================================");
         TXLog.d("TXLivePublisher", "===========================================================================================================================================================");
         TXLog.d("TXLivePublisher", "=====  StartPublish url = " + loggedUrl + "    ======");
         TXLog.d("TXLivePublisher", "===========================================================================================================================================================");
         TXLog.d("TXLivePublisher", "===========================================================================================================================================================");
         // The publish URL is also a listener key, remembered in publishUrl so stopPublish can
         // remove it.
         TXRtmpApi.addRtmpDataListener(trimmedUrl, this);
         this.publishUrl = trimmedUrl;
         TXRtmpApi.startPublishRtmp(trimmedUrl);
         if (this.pauseController != null) {
            // Any pause left running from an earlier session is ended so background frames do not
            // mix with the new push.
            this.pauseController.stop();
         }

         IntentFilter filter = new IntentFilter();
         filter.addAction("com.tencent.rtmp.net.serverconfig.get");
         if (!this.receiverRegistered) {
            this.context.registerReceiver(this.serverConfigReceiver, filter);
            this.receiverRegistered = true;
         }

         if (this.savedConfig == null) {
            this.savedConfig = new TXLivePushConfig();
         }

         this.savedConfig.mVideoResolution = this.config.mVideoResolution;
         this.savedConfig.mVideoBitrate = this.config.mVideoBitrate;
      }

      return result;
   }

   /**
    * Stops in a set order: the native push, its data listeners, audio capture and local playback,
    * the pause controller, screen capture, the encoder, the broadcast receiver and the BGM
    * callback, and finally the saved resolution and bitrate are written back into config. Always
    * returns 0.
    */
   public final int stopPublish() {
      TXRtmpApi.stopPublishRtmp();
      TXRtmpApi.delRtmpDataListener("TXRTMPSDK_AUDIO_PCMSOURCE_LOCALMERGER");
      if (this.publishUrl != null) {
         TXRtmpApi.delRtmpDataListener(this.publishUrl);
         this.publishUrl = null;
      }

      if (this.config != null) {
         if (!this.config.mEnableLinkMic) {
            if ((this.config.mCustomModeType & 1) != 1) {
               if (this.cameraCapture != null) {
                  // Stopping the recorder on the capture thread mirrors how startPublish started
                  // it when a camera capture existed.
                  this.cameraCapture.runOnCaptureThread(new StopAudioRecordRunnable(this));
               } else {
                  this.stopAudioRecorder();
               }
            }

            if (this.audioPlayer != null) {
               this.audioPlayer.stop();
               this.audioPlayer = null;
            }
         } else {
            TXRtmpApi.stopTraeAudioRecord();
         }
      }

      this.publishing = false;

      // A failure while stopping the pause controller is printed and ignored, so the remaining
      // teardown still runs.
      try {
         if (this.pauseController != null) {
            this.pauseController.stop();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.stopScreenCapture();
      this.stopEncoder();
      this.stopAudioPlayer();
      if (this.receiverRegistered) {
         this.receiverRegistered = false;
         this.context.unregisterReceiver(this.serverConfigReceiver);
      }

      TXRtmpApi.setBGMNotify(null);
      if (this.savedConfig != null && this.config != null) {
         this.config.mVideoResolution = this.savedConfig.mVideoResolution;
         this.config.mVideoBitrate = this.savedConfig.mVideoBitrate;
      }

      return 0;
   }

   public final void stopAudioPlayer() {
      if (this.audioPlayer != null) {
         this.audioPlayer.stop();
         this.audioPlayer = null;
      }
   }

   public static void setBGMNotify(TXLivePusher.OnBGMNotify notify) {
      TXRtmpApi.setBGMNotify(notify);
   }

   /**
    * Bit 2 of mPauseFlag pauses audio and bit 1 pauses video. For video, camera modes release the
    * preview and screen mode 3 releases the capture; modes 1 and 3 also start an encoder at pause
    * fps, which then encodes the frames PauseController delivers to onBackgroundFrame. Mode 2 only
    * releases the preview.
    */
   public final void pausePublish() {
      if (!this.isPublishing()) {
         TXLog.w("TXLivePublisher", "pausePublish when is not publishing");
      } else {
         if (this.pauseController == null) {
            this.pauseController = new PauseController(this.context);
            // This object receives the background frames through onBackgroundFrame.
            this.pauseController.setFrameListener(this);
         }

         if (this.pauseController != null) {
            this.pauseController.setConfig(this.config);
            this.pauseController.start(new PauseTimeoutCallback(this));
         }

         if (this.config != null && (this.config.mPauseFlag & 2) == 2) {
            if (!this.config.mEnableLinkMic) {
               if (this.audioRecorder != null) {
                  this.audioRecorder.stop();
               }
            } else {
               TXRtmpApi.stopTraeAudioRecord();
            }

            // Audio control call 1, 2 on pause is matched by 1, 3 in resumePublish.
            TXRtmpApi.OnAudioControl(1, 2);
            this.stopAudioPlayer();
         }

         if (this.config != null && (this.config.mPauseFlag & 1) == 1) {
            if (this.mLiveMode == 2) {
               this.releasePreview();
            }

            if (this.mLiveMode == 1) {
               this.releasePreview();
               this.startEncoder(true, true);
            }

            if (this.mLiveMode == 3) {
               ScreenCaptureMonitor.getInstance().setPaused(true, this);
               this.releaseScreenCapture();
               this.startEncoder(true, false);
            }
         }
      }
   }

   /**
    * Undoes pausePublish for the same mPauseFlag bits: the pause controller stops, audio recording
    * restarts, and for video the pause encoder is dropped before the preview or screen capture is
    * reopened. mLiveMode is left unchanged here.
    */
   public final void resumePublish() {
      if (!this.isPublishing()) {
         TXLog.w("TXLivePublisher", "resumePublish when is not publishing");
      } else {
         if (this.pauseController != null) {
            this.pauseController.stop();
         }

         if (this.config != null && (this.config.mPauseFlag & 2) == 2) {
            if (!this.config.mEnableLinkMic) {
               if (this.audioRecorder != null) {
                  this.audioRecorder.start();
               }
            } else {
               TXRtmpApi.startTraeAudioRecord();
            }

            TXRtmpApi.OnAudioControl(1, 3);
         }

         if (this.config != null && (this.config.mPauseFlag & 1) == 1) {
            // The encoder is stopped before the source reopens, so background and live frames are
            // never encoded together.
            this.stopEncoder();
            if (this.mLiveMode == 2) {
               this.startPreview();
            }

            if (this.mLiveMode == 1) {
               this.startPreview();
            }

            if (this.mLiveMode == 3) {
               this.openScreenCapture();
               ScreenCaptureMonitor.getInstance().setPaused(false, this);
            }
         }
      }
   }

   public final boolean isPublishing() {
      return this.publishing && TXRtmpApi.isPublishing();
   }

   private void ensureConfig() {
      if (this.config == null) {
         this.config = new TXLivePushConfig();
      }

      this.checkHardwareAccel();
   }

   public final void setRenderView(TXCloudVideoView view) {
      this.ensureConfig();
      this.videoView = view;
      if (this.videoView != null) {
         this.videoView.setRenderRotation(this.renderRotation);
      }

      // The mode becomes 1 for a hardware-encoded camera preview, 2 for software encoding, or 0
      // when no preview can start.
      this.mLiveMode = this.startPreview();
   }

   /**
    * Returns 0 when bit 2 of mCustomModeType is set or when config or view is missing. Otherwise
    * it takes the view's beauty surface, attaches it on the main thread and returns 1, or 2 if
    * hardware acceleration is off. It relies on mainHandler, which exists only when a context was
    * given.
    */
   private int startPreview() {
      int mode = 1;
      if (this.config != null && (this.config.mCustomModeType & 2) == 2 || this.config == null || this.videoView == null) {
         mode = 0;
      } else {
         if (this.beautyView == null) {
            this.beautyView = this.videoView.getBeautySurfaceView();
         }

         BeautySurfaceView view = this.beautyView;
         this.videoView.setUseBeautyView(true);
         // View changes are posted to the main handler because Android views may be touched only
         // on the main thread.
         this.mainHandler.post(new AttachBeautyViewRunnable(this, view));
         if (!this.config.mHardwareAccel) {
            mode = 2;
         }
      }

      return mode;
   }

   /**
    * Only camera modes 1 and 2 reset to idle; screen-capture mode 3 survives stopping the preview.
    */
   public final int stopPreview() {
      this.releasePreview();
      this.videoView = null;
      if (this.mLiveMode == 1 || this.mLiveMode == 2) {
         this.mLiveMode = 0;
      }

      return 0;
   }

   /**
    * Does nothing when bit 2 of mCustomModeType is set. Otherwise it releases the camera capture
    * and detaches the beauty view on the main thread; both references are cleared even when they
    * were already null.
    */
   final int releasePreview() {
      if (this.config == null || (this.config.mCustomModeType & 2) != 2) {
         if (this.cameraCapture != null) {
            this.cameraCapture.release();
         }

         this.cameraCapture = null;
         if (this.beautyView != null) {
            BeautySurfaceView view = this.beautyView;
            this.mainHandler.post(new DetachBeautyViewRunnable(this, view));
         }

         this.beautyView = null;
      }

      return 0;
   }

   public final void switchCamera() {
      if (this.cameraCapture != null) {
         this.cameraCapture.switchCamera();
      }

      if (this.beautyView != null) {
         this.beautyView.switchCamera();
      }

      if (this.config != null) {
         // The front-camera setting is toggled from its own value rather than read from the
         // camera, so it tracks each switch made here.
         this.config.setFrontCamera(!this.config.mFrontCamera);
      }
   }

   public final boolean setFlashlight(boolean enable) {
      // The camera capture takes precedence over the beauty view; with neither present the result
      // is false.
      return this.cameraCapture != null ? this.cameraCapture.setFlashlight(enable) : this.beautyView != null ? this.beautyView.setFlashlight(enable) : false;
   }

   public final int getBeautyLevel() {
      int level = this.cameraCapture != null && this.cameraCapture.isBeautySupported() ? this.cameraCapture.getBeautyLevel() : 0;
      // When both sources support beauty, the beauty view's level wins; with neither the result is
      // 0.
      return this.beautyView != null && this.beautyView.isBeautySupported() ? this.beautyView.getBeautyLevel() : level;
   }

   public final boolean setBeautyStrength(int strength) {
      // Unlike getBeautyLevel, the camera capture takes precedence here; false when neither
      // supports beauty.
      return this.cameraCapture != null && this.cameraCapture.isBeautySupported() ? this.cameraCapture.setBeautyStrength(strength) : this.beautyView != null && this.beautyView.isBeautySupported() ? this.beautyView.setBeautyStrength(strength) : false;
   }

   /**
    * Returns false only when no config exists. The mirror is stored in config for the encoder and
    * applied to the beauty view when one is attached.
    */
   public final boolean setVideoMirror(boolean mirror) {
      boolean applied;
      if (this.config != null) {
         this.config.setVideoEncoderXMirror(mirror);
         if (this.beautyView != null) {
            this.beautyView.setMirror(mirror);
         }

         applied = true;
      } else {
         applied = false;
      }

      return applied;
   }

   public final void setMute(boolean mute) {
      if (this.audioRecorder != null) {
         this.audioRecorder.setMute(mute);
      }
   }

   public final void setBeautyFilter(int beautyLevel, int whiteningLevel) {
      if (this.config != null) {
         this.config.setBeautyFilter(beautyLevel, whiteningLevel);
      }

      if (this.beautyView != null) {
         this.beautyView.setBeautyLevel(beautyLevel);
         this.beautyView.setWhiteningLevel(whiteningLevel);
      }
   }

   @Override
   public final void onPushEvent(int event, Bundle bundle) {
      // Native callbacks may arrive on any thread, so the event is posted to the main handler for
      // delivery.
      this.mainHandler.post(new PushEventRunnable(this, event, bundle));
   }

   @Override
   public final void onNetStatus(Bundle bundle) {
      this.mainHandler.post(new NetStatusRunnable(this, bundle));
   }

   @Override
   public final void onPcmData(String source, byte[] data, int sampleRate, int channels, long timestamp) {
      if (source.equalsIgnoreCase("TXRTMPSDK_AUDIO_PCMSOURCE_LOCALMERGER")) {
         if (this.audioPlayer == null) {
            this.audioPlayer = new TXAudioPlayer();
            this.audioPlayer.setAudioParam(sampleRate, channels, 16);
            this.audioPlayer.start("TXRTMPSDK_AUDIO_PCMSOURCE_LOCALMERGER");
         }

         if (this.audioPlayer != null) {
            this.audioPlayer.play(data, timestamp);
         }
      }
   }

   @Override
   public final void onVideoData(String source, byte[] data, int width, int height, int format, int rotation, long timestamp) {
   }

   @Override
   public final void onBackgroundFrame(byte[] data, int width, int height) {
      if (this.config != null && this.config.mHardwareAccel && this.encoder == null) {
         this.encoder = new VideoEncodeSession();
         VideoEncoder.Params params = this.buildEncoderParams(true, false);
         params.width = width;
         params.height = height;
         this.encoder.start(params);
      }

      if (this.encoder != null) {
         FrameReceiver receiver = (FrameReceiver) this.encoder.getFrameReceiver();
         if (receiver != null) {
            receiver.sendRgbaFrame(data, width, height);
         }
      } else {
         TXRtmpApi.sendVideoBackgroudWithRBGA(data, width, height);
      }
   }

   @Override
   public final void onCaptureEvent(int event) {
      // Clears the waiting flag and wakes any thread waiting on this object's monitor.
      synchronized (this) {
         this.waitingForEvent = false;
         notify();
      }
   }

   /**
    * Return codes: -5 without config, -1 for an unknown resolution, -4 when the frame is smaller
    * than the resolution, -2 when the buffer is too short for YUV 4:2:0, -3 for an unknown format,
    * and otherwise 0 or the native send result. For example, resolution 1 needs at least 540 by
    * 960.
    */
   public final int sendCustomYUVData(byte[] data, int format, int width, int height) {
      int result;
      if (this.config == null) {
         result = -5;
      } else {
         int minWidth;
         int minHeight;
         switch (this.config.mVideoResolution) {
         case 0:
            minWidth = 360;
            minHeight = 640;
            break;
         case 1:
            minWidth = 540;
            minHeight = 960;
            break;
         case 2:
            minWidth = 720;
            minHeight = 1280;
            break;
         case 3:
            minWidth = 640;
            minHeight = 360;
            break;
         case 4:
            minWidth = 960;
            minHeight = 540;
            break;
         case 5:
            minWidth = 1280;
            minHeight = 720;
            break;
         default:
            TXLog.e("TXLivePublisher", "sendCustomYUVData: invalid video_resolution");
            return -1;
         }

         if (minWidth <= width && minHeight <= height) {
            // A hardware-accelerated custom source (bit 2 of mCustomModeType) gets an encoder on
            // its first frame; startEncoder does nothing once one exists.
            if (this.config != null && this.config.mHardwareAccel && (this.config.mCustomModeType & 2) == 2) {
               this.startEncoder(false, false);
            }

            // Formats 1, 2, 3 and 5 go to the encoder when one exists; format 4, or any format
            // without an encoder, goes to the native layer after the checks below.
            if (format != 5 && format != 1 && format != 2 && format != 3 || this.encoder == null) {
               // Needs width times height times 3 over 2 bytes: 360 by 640 needs 345600.
               if (data.length < width * height * 3 / 2) {
                  TXLog.e("TXLivePublisher", "sendCustomYUVData: invalid yuvBuffer");
                  result = -2;
               } else if (format > 0 && format <= 5) {
                  result = TXRtmpApi.sendVideoWithYUV(data, format, width, height, true);
               } else {
                  TXLog.e("TXLivePublisher", "Unkown video format :" + format);
                  result = -3;
               }
            } else {
               FrameReceiver receiver = (FrameReceiver) this.encoder.getFrameReceiver();
               if (receiver != null) {
                  if (format == 5) {
                     receiver.sendRgbaFrame(data, width, height);
                  }

                  if (format == 1) {
                     receiver.sendYuvType1Frame(data, width, height);
                  }

                  if (format == 2) {
                     receiver.sendYuvType2Frame(data, width, height);
                  }

                  if (format == 3) {
                     receiver.sendYuvType3Frame(data, width, height);
                  }
               }

               result = 0;
            }
         } else {
            result = -4;
         }
      }

      return result;
   }

   public static void sendPcmAudio(byte[] data) {
      TXRtmpApi.sendAudioWithPCM(data, false, true);
   }

   public final void startScreenCapture() {
      // Screen capture needs API level 21; on older systems it reports push event -1309 and leaves
      // the mode unchanged.
      if (Build.VERSION.SDK_INT < 21) {
         Bundle bundle = new Bundle();
         bundle.putString("EVT_DESCRIPTION", "录屏失败,不支持的Android系统版本,需要5.0以上的系统");
         TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1309, bundle);
         TXLog.e("TXLivePublisher", "Screen capture need running on Android Lollipop or higher version, current:" + Build.VERSION.SDK_INT);
      } else {
         this.openScreenCapture();
         // The mode is set only after the capture starts, so pause and resume take the
         // screen-capture branch.
         this.mLiveMode = 3;
      }
   }

   private void openScreenCapture() {
      if (this.screenCapture == null) {
         this.screenCapture = new TXScreenCapture(this.context);
      }

      // Capture uses normal fps and the resolution's default aspect ratio, without adjusting for
      // home orientation.
      this.screenCapture.start(this.buildEncoderParams(false, false));
   }

   public final void stopScreenCapture() {
      this.releaseScreenCapture();
      // Leaving screen mode also clears the monitor's paused state that pausePublish may have set.
      if (this.mLiveMode == 3) {
         this.mLiveMode = 0;
         ScreenCaptureMonitor.getInstance().setPaused(false, this);
      }
   }

   private void releaseScreenCapture() {
      if (this.screenCapture != null) {
         this.screenCapture.stop();
         this.screenCapture = null;
      }
   }

   /**
    * With no config: 368 by 656, 700 kbps fixed, gop 3, fps 10 when paused or 25. Otherwise the
    * resolution gives a base width, height and aspect ratio. followOrientation picks the long side
    * as width for orientations 0 and 2 and the short side for 1 and 3. The width is then rounded
    * up to a multiple of 16 and the height derived from the ratio; fps is the pause fps when
    * paused.
    */
   private VideoEncoder.Params buildEncoderParams(boolean paused, boolean followOrientation) {
      int width = 360;
      int encodeWidth = 320;
      int ratioWidth = 16;
      VideoEncoder.Params params;
      if (this.config == null) {
         params = new VideoEncoder.Params();
         params.width = 368;
         params.height = 656;
         params.bitrate = 700;
         params.maxBitrate = 700;
         params.minBitrate = 700;
         params.gop = 3;
         params.fps = paused ? 10 : 25;
         params.resolution = 0;
         params.watermarkX = 0;
         params.watermarkY = 0;
         params.watermarkWidth = 0;
         params.watermarkHeight = 0;
         params.watermark = null;
      } else {
         int height;
         int defaultRatioWidth;
         int ratioHeight;
         switch (this.config.mVideoResolution) {
         case 0:
            height = 640;
            ratioHeight = 16;
            defaultRatioWidth = 9;
            break;
         case 1:
            width = 540;
            height = 960;
            ratioHeight = 16;
            defaultRatioWidth = 9;
            break;
         case 2:
            width = 720;
            height = 1280;
            ratioHeight = 16;
            defaultRatioWidth = 9;
            break;
         case 3:
            ratioHeight = 9;
            defaultRatioWidth = 16;
            width = 640;
            height = 360;
            break;
         case 4:
            width = 960;
            height = 540;
            ratioHeight = 9;
            defaultRatioWidth = 16;
            break;
         case 5:
            width = 1280;
            height = 720;
            ratioHeight = 9;
            defaultRatioWidth = 16;
            break;
         case 6:
            height = 480;
            ratioHeight = 9;
            defaultRatioWidth = 16;
            width = 320;
            break;
         default:
            height = 640;
            ratioHeight = 16;
            defaultRatioWidth = 9;
            break;
         }

         if (followOrientation) {
            switch (this.config.mHomeOrientation) {
            case 0:
            case 2:
               // Orientations 0 and 2 use the longer side with 16:9; resolution 0 gives width 640,
               // aligned 640, height 9 times 40, which is 360.
               width = width >= height ? width : height;
               ratioHeight = 9;
               break;
            case 1:
            case 3:
               // Orientations 1 and 3 use the shorter side with 9:16; resolution 0 gives width
               // 360.
               width = height >= width ? width : height;
               ratioHeight = 16;
               ratioWidth = 9;
               break;
            default:
               ratioWidth = defaultRatioWidth;
               break;
            }
         } else {
            ratioWidth = defaultRatioWidth;
         }

         params = new VideoEncoder.Params();
         // Adding 15 before the shift rounds up to a multiple of 16. Resolution 0 without
         // orientation: 375 becomes 368, and the height is 16 times 376 over 9, which is 16 times
         // 41, giving 656.
         width += 15;
         // Width is rounded to a multiple of 16, height follows from the aspect ratio
         int alignedWidth = width / 16 << 4;
         int encodeHeight = ratioHeight * ((alignedWidth + ratioWidth - 1) / ratioWidth);
         // Resolution 6 ignores the derived size: 480 by 320 for orientations 0 and 2, and 320 by
         // 480 for 1 and 3.
         if (this.config.mVideoResolution == 6) {
            switch (this.config.mHomeOrientation) {
            case 0:
            case 2:
               encodeWidth = 480;
               encodeHeight = 320;
               break;
            case 1:
            case 3:
               encodeHeight = 480;
               break;
            default:
               encodeWidth = alignedWidth;
               break;
            }
         } else {
            encodeWidth = alignedWidth;
         }

         params.width = encodeWidth;
         params.height = encodeHeight;
         params.bitrate = this.config.mVideoBitrate;
         if (this.config.mAutoAdjustBitrate) {
            params.maxBitrate = this.config.mMaxVideoBitrate;
            params.minBitrate = this.config.mMinVideoBitrate;
         } else {
            params.maxBitrate = this.config.mVideoBitrate;
            params.minBitrate = this.config.mVideoBitrate;
         }

         params.gop = this.config.mVideoEncodeGop;
         params.fps = paused ? this.config.mPauseFps : this.config.mVideoFPS;
         params.resolution = this.config.mVideoResolution;
         params.watermarkX = this.config.mWatermarkX;
         params.watermarkY = this.config.mWatermarkY;
         // Watermark size is always sent as 0 by 0 here; only position and image come from the
         // config.
         params.watermarkWidth = 0;
         params.watermarkHeight = 0;
         params.watermark = this.config.mWatermark;
      }

      return params;
   }

   /**
    * Does nothing when an encoder already exists, so repeated frames or pauses reuse one session.
    * The lock is shared with stopEncoder.
    */
   private synchronized void startEncoder(boolean paused, boolean followOrientation) {
      if (this.encoder == null) {
         this.encoder = new VideoEncodeSession();
         this.encoder.start(this.buildEncoderParams(paused, followOrientation));
      }
   }

   final synchronized void stopEncoder() {
      if (this.encoder != null) {
         this.encoder.stop();
         this.encoder = null;
      }
   }

   /**
    * A hardware-acceleration request on a device the server config does not whitelist is turned
    * off in place. A warning is logged and push event 1103 is reported from the open-camera
    * source.
    */
   final void checkHardwareAccel() {
      if (this.config != null && this.config.mHardwareAccel) {
         ServerConfigManager.getInstance();
         if (!ServerConfigManager.isHardwareEncoderWhitelisted()) {
            this.config.mHardwareAccel = false;
            TXLog.w("TXLivePublisher", "该机型不在白名单中，自动切换视频软编码");
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION", "硬件加速失败");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1103, bundle);
         }
      }
   }

   public final void setRenderRotation(int rotation) {
      this.renderRotation = rotation;
      if (this.videoView != null) {
         this.videoView.setRenderRotation(this.renderRotation);
      }
   }

   final void startAudioRecorder() {
      // The recorder is created once, mono at 16 bits and the config's sample rate, then started
      // again on each call; stopAudioRecorder drops it, so the next start builds it again.
      if (this.audioRecorder == null) {
         this.audioRecorder = new TXAudioRecorder();
         this.audioRecorder.setAudioParam(this.config.mAudioSample, 1, 16);
      }

      if (this.audioRecorder != null) {
         this.audioRecorder.start();
      }
   }

   final void stopAudioRecorder() {
      if (this.audioRecorder != null) {
         this.audioRecorder.stop();
         this.audioRecorder = null;
      }
   }

   // Settings that force the preview to be rebuilt when they change
   final class ConfigSnapshot {
      /**
       * Compared field by field in applyConfig against the incoming config.
       */
      int homeOrientation;
      int videoResolution;
      boolean touchFocus;
      int videoFps;
      boolean hardwareAccel;
   }
}
