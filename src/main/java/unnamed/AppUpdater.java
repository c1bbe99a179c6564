/*
 * Offers an app update through a confirm dialog shown as soon as the object is built. On confirm
 * it either opens the download URL in another app (updateType 2) or downloads the package itself
 * (updateType 1) and hands it to the system installer. The download runs on a worker thread, and
 * every UI change goes back through the Handler. The volatile downloading flag lets the progress
 * dialog's button stop the copy loop. When forceUpdate is set, declining or failing finishes the
 * activity or ends the whole process.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.qxul.vbgvideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdater {

    private static final String TAG = AppUpdater.class.getSimpleName();

    private View dialogView;
    private ProgressBar progressBar;
    private TextView progressText;
    private CommonDialog dialog;
    private UpdateListener listener = null;
    private Context context = null;
    private String apkName = "weibige.apk";
    private String savePath = AppConfig.appRootDir;
    private AlertDialog alertDialog = null;
    /**
     * Bound to the looper of the thread that builds the object, so construct it on the main
     * thread; the worker posts every toast, progress update and dismissal through it.
     */
    private Handler handler = new Handler();
    private String downloadUrl = null;
    private String updateMessage = null;
    private TextView hintView = null;
    private boolean forceUpdate = false;
    /**
     * Written by the dialog button on the UI thread and read by the copy loop on the worker, hence
     * volatile; false after the loop means the user cancelled, and the install is skipped.
     */
    private volatile boolean downloading = false;
    /**
     * Last whole percent computed by the worker; posted runnables read this field when they run,
     * not the value it had at posting time.
     */
    int progress = 0;
    private String versionName;
    private boolean upGradeEnabled;
    private SharedPreferences.Editor editor;

    public interface UpdateListener {
        void onDismissed();
    }

    /**
     * Has side effects: it stamps the prompt time into preferences and shows the update dialog at
     * once. The context must be an Activity, since later steps cast it to one.
     */
    public AppUpdater(Context context, String downloadUrl, String updateMessage, boolean forceUpdateState, final int updateType, final String versionName) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.updateMessage = updateMessage;
        this.versionName = versionName;
        this.forceUpdate = forceUpdateState;
        if (AppConfig.isDebug) {
            Log.d(TAG, "updateState:" + forceUpdate);
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        // Defaults to true when the key was never written.
        upGradeEnabled = sharedPreferences.getBoolean("upGrade", true);
        editor = sharedPreferences.edit();
        editor.putLong("upGradetime", System.currentTimeMillis());
        // commit writes synchronously, so the timestamp is stored before the dialog appears.
        editor.commit();
        checkVersion(updateType);
    }

    private void checkVersion(final int updateType) {
        String packageName = context.getPackageName();
        String localVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // No dialog is shown for a finishing activity, so neither choice callback fires in that
        // case.
        if (!((Activity) context).isFinishing()) {
            DialogUtils.showConfirmDialog(context, updateMessage, context.getString(R.string.version_update), context.getString(R.string.updataapk_tost2), context.getString(R.string.cancel), new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Connectivity is checked only on confirm; with no connection a failure toast
                    // shows, and a forced update also finishes the activity.
                    if (!AppUtils.isNetworkConnected(context)) {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        if (forceUpdate) {
                            ((Activity) context).finish();
                        }
                    } else {
                        // Only types 1 and 2 act; any other updateType makes confirm do nothing
                        // beyond the network check.
                        if (updateType == 2) {
                            try {
                                Uri uri = Uri.parse(downloadUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                                if (forceUpdate) {
                                    // Ends the process right after handing the URL to another app;
                                    // if startActivity throws, the catch below skips this exit.
                                    System.exit(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (updateType == 1) {
                            if (listener != null) {
                                listener.onDismissed();
                            }
                            // The listener hears the prompt is gone before the download dialog
                            // replaces it; false is passed on to the dialog's setCancelable.
                            showDownloadDialog(downloadUrl, false);
                        }

                    }
                }
            }, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Declining notifies the listener and, for a forced update, ends the process.
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    if (forceUpdate) {
                        System.exit(0);
                    }
                }
            });
        }
    }


    /**
     * Builds a 0 to 100 progress dialog, starts the download thread, then shows the dialog; the
     * thread's UI work is posted to the handler, so it runs only after this method returns.
     */
    private void showDownloadDialog(final String apkUrl, boolean cancelable) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.update_apk_layout, null);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.updata_apk_progress);
        progressText = (TextView) dialogView.findViewById(R.id.progress_text);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        dialog = new CommonDialog(context, false);
        dialog.setTitle("");
        dialog.setCancelable(cancelable);
        dialog.addCustomView(dialogView);
        if (AppConfig.isDebug) {
            Log.d(TAG, "自主更新");
        }
        dialog.hideConfirmButton(View.VISIBLE);
        // An optional update gets a button that only clears downloading. The loop then stops after
        // its current read, and the finally block dismisses the dialog. A forced update passes
        // View.GONE instead.
        if (!forceUpdate) {
            if (AppConfig.isDebug) {
                Log.d(TAG, "自主更新");
            }

            dialog.hideConfirmButton(View.VISIBLE);
            dialog.setConfirmButton(context.getString(R.string.cancelUpdate), new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    downloading = false;
                }
            });
        } else {
            if (AppConfig.isDebug) {
                Log.d(TAG, "强制更新");
            }
            dialog.hideConfirmButton(View.GONE);
        }
        final Thread downLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadApk(apkUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                            if (forceUpdate) {
                                ((Activity) context).finish();
                            }
                        }
                    });
                } finally {
                    // Closes the dialog whether the download succeeded, failed or was cancelled.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        downLoadThread.start();
        dialog.setCancelButton("", null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs on the worker thread. Streams the response body to the package file in 8 KB chunks
     * while posting progress, and installs only if the copy was not cancelled. A non-200 status is
     * reported through a posted toast rather than an exception.
     */
    private void downloadApk(String url) throws IOException {
        downloading = true;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Bounds only the connect phase; no read timeout is set here.
        conn.setConnectTimeout(10000); // 10s
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream is = conn.getInputStream();
            FileOutputStream fos = null;
            File file;
            try {
                byte[] buffer = new byte[8192];
                File fileDir = new File(AppConfig.appRootDir);
                if (!fileDir.isDirectory()) {
                    fileDir.mkdirs();
                }
                // Plain concatenation, so appRootDir must end with a path separator for the file
                // to land inside that directory; the stream below truncates any existing file.
                file = new File(AppConfig.appRootDir + "weibige.apk");
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                // -1 when the server sends no length; the totalLen > 0 test then suppresses all
                // progress updates.
                long totalLen = conn.getContentLength();
                progress = 0;
                int len;
                int sum = 0;
                // read runs before downloading is tested, so a cancel takes effect after one more
                // chunk is written.
                while ((len = is.read(buffer)) != -1 && downloading) {
                    fos.write(buffer, 0, len);
                    sum += len;
                    // Multiplying as long avoids int overflow: a sum of 30,000,000 bytes times 100
                    // is 3,000,000,000, past Integer.MAX_VALUE. With totalLen 20,000,000 and sum
                    // 1,000,000 the percent is 5. A post happens only when the percent changes, so
                    // at most 100 posts reach the UI.
                    if (totalLen > 0 && (sum * 100L / totalLen) != progress) {
                        progress = (int) ((sum * 100L) / totalLen);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressText.setText(String.format(context.getString(R.string.progress), progress) + "%");
                                progressBar.setProgress(progress);
                            }
                        });
                    }
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
                is.close();
                conn.disconnect();
            }
            // Still true only if the loop reached end of stream rather than being cancelled; the
            // version name is recorded before the installer is launched.
            if (downloading) {
                AppConfig.downloadedVersionName = versionName;
                FileUtils.setConfValue(context, versionName);
                try {
                    installApk(file);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A forced update exits once the installer is launched, even when launching it
                    // threw.
                    if (forceUpdate) {
                        System.exit(0);
                    }
                }
            }
        } else {
            conn.disconnect();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    if (forceUpdate) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
        // Reached only when no exception escaped; it resets the flag on both the success and the
        // non-200 paths.
        downloading = false;
    }

    private void installApk(File url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = null;
            String packageName = AppConfig.getAppPackageInfo().packageName == null ? "com.iflytek.mea.vbgvideo.fileprovider" : AppConfig.getAppPackageInfo().packageName + ".fileprovider";
            apkUri = FileProvider.getUriForFile(context, packageName, url);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // addFlags after setFlags keeps both flags; swapping the two calls would wipe out the
            // read grant.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");// 安装的类型
            context.startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(url), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
