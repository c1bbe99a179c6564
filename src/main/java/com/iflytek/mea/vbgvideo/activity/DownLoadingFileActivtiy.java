/*
 * Downloads one video from the path in the starting intent into the app's videos folder as an .mp4
 * named from the title and id extras, showing progress on a sliding panel with its hint text
 * visible. startDownload creates the file task. The task's callback updates the panel and the
 * downloading and downloaded flags, which the cancel button and the back key read. On success it
 * asks the media scanner, by broadcast, to index the file and then closes; on failure it stays
 * open and offers a retry.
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

public class DownLoadingFileActivtiy extends VBGBaseActivity {
    private UpLoadView uploadView;
	private String sourcePath;
    private int screenHeight;
    private boolean downloading = true;
    private NetworkUtils.FileDownloadTask downloadTask;
    private boolean downloaded;
    private String savePath;
    private File file;
    private String title;
    private String id;
    private MediaScannerConnection scanner;
    private final static String logTag = DownLoadingFileActivtiy.class.getSimpleName();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_file_layout);
		uploadView = (UpLoadView) findViewById(R.id.upload_file_layout);
		uploadView.setHintTextVisbility(View.VISIBLE);
        uploadView.setCancelText("取消下载");
		uploadView.setOnCancelListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (downloading) {
					  // Cancelling mid-download removes the partial file before closing, so no
					  // truncated video is left in the videos folder.
					  file = new File(savePath);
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
		 scanner = new MediaScannerConnection(getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {

		     @Override
		     public void onMediaScannerConnected() {
		     }

		     @Override
		     public void onScanCompleted(String path, Uri uri) {
		    	 scanner.disconnect();
		     }
		 });
		 screenHeight = ScreenUtils.getScreenSize(this).y;
		 Intent intent = getIntent();
		 if (intent != null) {
			 sourcePath = intent.getStringExtra("path");
			 title = intent.getStringExtra("tilte");
			 id = intent.getStringExtra("id");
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
    		// Without a title the name falls back to "vbg", so a null title and id "42" give
    		// videosDir + "vbg42.mp4"; the same title and id always produce the same path.
    		if (TextUtils.isEmpty(title)) {
				title = "vbg";
			}
        	savePath = AppConfig.videosDir + title + id +".mp4";
        	downloadTask = new NetworkUtils.FileDownloadTask(savePath, new ResultCallback() {
				
				@Override
				public void onStart() {
					downloading = true;
					animateShow();
					uploadView.setProgress(0);
				}
				
				@Override
				public void onResult(int statusCode, String result) {
					Toast.makeText(DownLoadingFileActivtiy.this, "已保存在手机视频中", Toast.LENGTH_SHORT).show();
					downloaded = true;
					Log.d(logTag, "onSuccess: downlaodfiletash=" + savePath);
				    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	                Uri localUri = Uri.fromFile(new File(savePath));
	                intent.setData(localUri);
	                sendBroadcast(intent);
					finish();
				}
				
				@Override
				public void onProgress(int current, int count) {
					super.onProgress(current, count);
					int progress = (int)(Math.floor((float)current/count*100));
					// Panel updates happen at multiples of 15 only: 30% is drawn, 31% to 44% are
					// not, and the current >= count check below still forces 100 at the end.
					if ( progress % 15 == 0) {
						uploadView.setProgress(progress);
					}
					if (current >= count) {
						uploadView.setProgress(100);
					}
				}
				
				@Override
				public void onFinish() {
					downloading = false;
				}

				@Override
				public void onError(int statusCode, String result, Throwable t) {
					// A failure keeps the screen open and relabels the button as a retry; once
					// onFinish clears downloading, pressing it calls startDownload again.
					downloaded = false;
					uploadView.setCancelText("重新下载");
				}
			});
			downloadTask.execute(sourcePath);
		}
    }
    
    @Override
    public void onBackPressed() {
    	// Back while downloading cancels the task and deletes the partial file before the normal
    	// back handling closes the screen.
    	if (downloading) {
			if (downloadTask != null) {
				downloadTask.cancel(true);
				file = new File(savePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
    	super.onBackPressed();
    }
	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, including success and cancel: loadfile2 animates the screen
		// being returned to, and this one leaves with no animation.
		overridePendingTransition(R.anim.loadfile2, 0);
	}
    
    
}
