/*
 * Downloads one image from the path in the starting intent into the app's images folder while a
 * sliding progress panel shows how far it has got, then registers the saved file with the media
 * scanner and closes. startDownload builds the target path and runs the download task. The task's
 * callback drives the panel and the downloading and downloaded flags. The panel's single button
 * reads those flags: while a download runs, it deletes the partial file, cancels the task and
 * closes. Once the task has finished without a saved result and the screen is still open, it
 * starts a new attempt.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.ui.UpLoadView;
import com.iflytek.qxul.vbgvideo.R;

import java.io.File;

import unnamed.AnimUtils;
import unnamed.AppConfig;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.ScreenUtils;

public class DownLoadingActivtiy extends VBGBaseActivity {
    private UpLoadView uploadView;
	private String sourcePath;
    private int screenHeight;
    /**
     * Starts true so that the button cancels rather than retries before the task's first callback;
     * onStart and onFinish switch it afterwards.
     */
    private boolean downloading = true;
    private NetworkUtils.ImageDownloadTask downloadTask;
    private boolean downloaded;
    private String savePath;
    private MediaScannerConnection scanner;
    private final static String logTag = DownLoadingActivtiy.class.getSimpleName();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_layout);
		uploadView = (UpLoadView) findViewById(R.id.upload_layout);
		uploadView.setHintTextVisbility(View.INVISIBLE);
        uploadView.setCancelText("取消下载");
		uploadView.setOnCancelListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (downloading) {
					File file = new File(savePath);
					if (file.exists()) {
						file.delete();
					}
					if (downloadTask != null) {
						downloadTask.cancel(true);
					}
					downloading = false;
					finish();
				}else{
					if (!downloaded) {
						startDownload();
					}
					
				}
			}});
		 // Connected once, just below; onScanCompleted disconnects it, so after a successful save
		 // the connection releases itself and onDestroy only disconnects when nothing was saved.
		 scanner = new MediaScannerConnection(getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {

		     @Override
		     public void onMediaScannerConnected() {
		    	 if (AppConfig.isDebug) {
		    		 Log.d(logTag, "onMediaScannerConnected");
				}
		      
		     }

		     @Override
		     public void onScanCompleted(String path, Uri uri) {
		    	 if (AppConfig.isDebug) {
		    		 Log.d(logTag, "onScanCompleted path:" + path + "\nuri:" + uri);
				}
		    	 Log.d(logTag, "onScanCompleted: " + path);
		    	 scanner.disconnect();
		     }
		 });
		 scanner.connect();
		 screenHeight = ScreenUtils.getScreenSize(this).y;
		 Intent intent = getIntent();
		 if (intent != null) {
			 sourcePath = intent.getStringExtra("path");
			 Log.d(logTag, "onCreate:mPath= " + sourcePath);
			 startDownload();
		}
	}
    private void animateShow(){
    	if (uploadView.getVisibility() != View.VISIBLE) {
    		AnimUtils.createTranslationYAnimator(uploadView, screenHeight, 0.0F).start();
		}
    }
    private void startDownload(){
    	if (!TextUtils.isEmpty(sourcePath)) {
    		int dot = sourcePath.lastIndexOf(".");
    		String substring = dot > sourcePath.lastIndexOf("/") ? sourcePath.substring(dot) : "";
        	// The current time in milliseconds names the file, so every attempt writes to a new
        	// file rather than over an earlier one.
        	savePath = AppConfig.imagesDir + System.currentTimeMillis() + substring;
        	Log.d(logTag, "download: " + savePath);
        	downloadTask = new NetworkUtils.ImageDownloadTask(savePath, new ResultCallback() {
				
				@Override
				public void onStart() {
					Log.d(logTag,"onStart: " );
					downloading = true;
					animateShow();
					uploadView.setProgress(0);
				}
				
				@Override
				public void onResult(int statusCode, String result) {
					 scanner.scanFile(savePath, "image/*");
					 sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePath)));
					Toast.makeText(DownLoadingActivtiy.this, "已保存在:" + savePath, Toast.LENGTH_SHORT).show();
					downloaded = true;
					finish();
				}
				
				@Override
				public void onProgress(int current, int count) {
					// Only multiples of 5 reach the panel: 37 of 200 is 18.5, floored to 18 and
					// skipped, while 40 of 200 is exactly 20 and drawn.
					int progress = (int)(Math.floor((float)current/count*100));
					if ( progress % 5 == 0) {
						uploadView.setProgress(progress);
					}
					if (current >= count) {
						uploadView.setProgress(100);
					}
				}
				
				@Override
				public void onFinish() {
					Log.d(logTag,"onFinish: " );
					downloading = false;
					// Turns the button into a retry when the task ended without a result; because
					// downloading is now false, the cancel listener calls startDownload on the
					// next press.
					if (!downloaded) {
						uploadView.setCancelText("重新下载");
					}
				}

				@Override
				public void onError(int statusCode, String result, Throwable t) {
					Log.d(logTag,"onFailure: " );
					Log.d(logTag,"onFailure: "+sourcePath );
					downloaded = false;
					DownLoadingActivtiy.this.finish();
					Toast.makeText(DownLoadingActivtiy.this, "保存图片失败", Toast.LENGTH_SHORT).show();
				}
			});
			downloadTask.execute(sourcePath);
		}
    }

    @Override
    protected void onDestroy() {
    	if (!downloaded) {
    		scanner.disconnect();
    	}
    	super.onDestroy();
    }
    
    
}
