/*
 * Downloads one image whose source path arrives in the "path" intent extra, saves it under
 * AppConfig.filesDirPath with a timestamped .png name, and shows progress in a slide-in
 * UpLoadView. onCreate wires the view's button and calls startDownload, and the task's
 * ResultCallback then drives the state held in downloading and saved. While a download runs, the
 * button cancels it. After onFinish without a save, the button becomes a retry that builds a new
 * task. A successful result shows the save path and closes the screen.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.ui.UpLoadView;
import com.iflytek.qxul.vbgvideo.R;

import unnamed.AnimUtils;
import unnamed.AppConfig;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.ScreenUtils;

public class LoadingActivtiy extends VBGBaseActivity {

	private UpLoadView uploadView;
	private String filePath;
	
	private static final String TAG = LoadingActivtiy.class.getSimpleName();
	/**
	 * Set only by onResult; once true, the button no longer restarts the download and onFinish
	 * leaves the label unchanged.
	 */
	private boolean saved;
	private int screenHeight;
	/**
	 * Starts true so a tap before onStart still means cancel; onFinish clears it, which turns the
	 * button into a retry.
	 */
	private boolean downloading = true;
	private NetworkUtils.ImageDownloadTask downloadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_layout);
		
		uploadView = (UpLoadView) findViewById(R.id.upload_layout);
		uploadView.setHintTextVisbility(View.INVISIBLE);
		uploadView.setCancelText("取消下载");
		uploadView.setOnCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (downloading) {
					if (downloadTask != null) {
						
						downloadTask.cancel(true);
					}
				} else {
					
					if (!saved) {
						// Clearing the task makes startDownload build a new one rather than
						// execute the finished task again.
						downloadTask = null;
						startDownload();
					}
				}
				
				
			}
		});
		
		screenHeight = ScreenUtils.getScreenSize(this).y;
		
		Intent data = getIntent();
		if (data != null) {
			
			filePath = data.getStringExtra("path");
			startDownload();
		}
	}
	
	private void showUploadView() {
		
		if (uploadView.getVisibility() != View.VISIBLE) {
			
			// Slides the view from one screen height below up to its resting place, and is skipped
			// if it is already visible.
			AnimUtils.translateY(uploadView, screenHeight, 0.0F).start();
		}
	}
	
	private void startDownload() {
		
		
		if (!TextUtils.isEmpty(filePath)) {
			
			// Each call derives a new name from the current time in milliseconds, but an existing
			// task keeps the name it was built with.
			final String savePath =  AppConfig.filesDirPath + System.currentTimeMillis() +".png";
			if (downloadTask == null) {
				
				downloadTask =  new NetworkUtils.ImageDownloadTask(savePath, new ResultCallback() {
					
					@Override
					public void onStart() {
						downloading = true;
						showUploadView();
						
						uploadView.setProgress(0);
					}
					
					@Override
					public void onResult(int code, String msg) {
						
						Toast.makeText(LoadingActivtiy.this, "已保存在:" + savePath, Toast.LENGTH_SHORT).show();
						
						saved = true;
						finish();
						
					}
					
					@Override
					public void onProgress(int current, int max) {
						
						// Snaps updates to multiples of 5 percent: 37 of 100 gives 37 and is
						// skipped, while 40 of 100 gives 40 and is shown.
						int i = (int) Math.floor(current / (float) max * 100);
						if (i % 5 == 0) {
							
							uploadView.setProgress(i);
						}
						
						// Once current reaches or passes max, the bar is pinned at exactly 100.
						if (current >= max) {
							uploadView.setProgress(100);
						}
						
					}
					
					@Override
					public void onFinish() {
						downloading = false;
						// The retry label appears only when nothing was saved, such as after a
						// cancel or an error.
						if (!saved) {
							
							uploadView.setCancelText("重新下载");
						}
					}
					
					@Override
					public void onError(int errorCode, String errorMsg, Throwable t) {
						
						saved = false;
					}
				});
			}
			
			downloadTask.execute(filePath);
		}
	}
}
