/*
 * Settings screen whose rows, once the layout is inflated, open an about page, open a protocol
 * activity, ask the user to rate the app, clear cached files or pick an app market. Slow work
 * (walking the cache directory, deleting files, querying installed markets) runs on new threads.
 * Results come back to the UI thread through the shared handler. computeCacheSize and
 * clearCacheFiles walk the tree under AppConfig.appRootDir with the same skip rules, and the size
 * total lives in the cacheSize field between the worker and the posted runnable.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.VBGApplication;
import com.iflytek.mea.vbgvideo.activity.PersonCenterActivity;
import com.iflytek.mea.vbgvideo.activity.RechargeProtocoActivity;
import com.iflytek.qxul.vbgvideo.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppMarketInfo;
import unnamed.LogoutDialog;
import unnamed.MarketSelectDialog;
import unnamed.AppUtils;
import unnamed.FileSizeFormatter;
import unnamed.AppUtils2;
import com.bumptech.glide.Glide;

public class SettingView extends LinearLayout {
    private static final String TAG = SettingView.class.getSimpleName();
    private TitleHeaderView titleHeader;
    private RelativeLayout userSearchLayout;
    private RelativeLayout commentAppLayout;
    private RelativeLayout rankLayout;
    private RelativeLayout clearCacheLayout;
    private TextView cacheTextView;
    /**
     * Running byte total filled by computeCacheSize on a worker thread and read by the runnable it
     * posts; reset to zero before each walk.
     */
    private long cacheSize = 0;
    private RelativeLayout aboutusLayout;
    /**
     * Built on the first call to showCommentDialog and reused afterwards.
     */
    private LogoutDialog dialog;
    /**
     * Market package names, assigned on a worker thread and read inside the runnable posted for
     * the single-market case.
     */
    private ArrayList<String> markets;
    /**
     * Built on the first click that has more than one market (or none) and shown again on later
     * clicks.
     */
    private MarketSelectDialog marketDialog;

    public SettingView(Context context) {
        super(context);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A Handler made without a Looper binds to the thread that constructs the view, which is the
     * UI thread during inflation, so runnables posted from the workers touch views there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onFinishInflate() {
        // Child lookups only succeed after inflation, and setClickListeners needs every layout
        // field here to be non-null.
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate");
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setMenuText("");
        titleHeader.setTitle(getResources().getString(R.string.settings));
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        aboutusLayout = (RelativeLayout) findViewById(R.id.aboutus_layout);
        userSearchLayout = (RelativeLayout) findViewById(R.id.user_searse);
        commentAppLayout = (RelativeLayout) findViewById(R.id.comment_app);
        rankLayout = (RelativeLayout) findViewById(R.id.rank_layout);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clearcache_layout);
        cacheTextView = (TextView) findViewById(R.id.cache_tv);
        setClickListeners();
    }


    /**
     * The left button ("取消") only dismisses; the right one ("前往") opens the market page for the
     * hard-coded package id, then dismisses. The isShowing check keeps repeated taps from showing
     * it twice.
     */
    public void showCommentDialog(Context context) {

        if (dialog == null) {
            dialog = new LogoutDialog(context);
            dialog.setTitle("小微微拿出吃奶的力气，做出这么好玩的视频，求小主去给我评个分吧O(∩_∩)O~~");
            dialog.setSaveText("取消");
            dialog.setNoSaveText("前往");
        }
        // Listeners are set again on every call, even when the dialog is reused; both close over
        // the field, not a local.
        dialog.setSaveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setNoSaveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VBGApplication.openMarket("com.iflytek.mea.vbgvideo", "");
                dialog.dismiss();
            }
        });
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

    }

    private void setClickListeners() {
        aboutusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PersonCenterActivity.class);
                // The target activity receives index 1 as an extra.
                intent.putExtra("index", 1);
                getContext().startActivity(intent);
            }
        });
        userSearchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), RechargeProtocoActivity.class);
                // The protocol activity receives flag 1 as an extra.
                intent.putExtra("flag", 1);
                getContext().startActivity(intent);
            }
        });
        commentAppLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               showCommentDialog(getContext());
            }
        });

        clearCacheLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Glide's memory cache is cleared on the UI thread; file deletion runs off it. The
                // label and toast are posted back after deletion returns.
                Glide.get(AppUtils.getApplication()).clearMemory();//清除图片内存缓存
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the worker so a large tree does not block the UI thread.
                        clearCacheFiles(new File(AppConfig.appRootDir));
                        // After deletion returns, a 1000 ms delay passes before the label gets a
                        // fixed "0.00KB" rather than a recomputed size; files skipped by
                        // clearCacheFiles are not counted.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cacheTextView.setText("0.00KB");
                                Toast.makeText(getContext(), "清除成功", Toast.LENGTH_SHORT).show();
                            }
                        }, 1000);
                    }
                }).start();
            }
        });
        rankLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Queried off the UI thread; a null result ends the click with no UI
                        // change.
                        markets = AppMarketInfo.getInstalledMarkets(getContext());
                        Log.d(TAG, "Markets:" + markets);
                        if (markets != null) {
                            // With exactly one market, it is opened directly for the package name
                            // held in resources, with no dialog.
                            if (markets.size() == 1) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils2.openAppMarket(getContext().getResources().getString(R.string.package_name), markets.get(0));
                                    }
                                });
                            } else {
                                // Built on the worker and made final so the posted runnable can
                                // capture it. An empty market list also lands here, giving a
                                // dialog with no entries.
                                final ArrayList<AppMarketInfo> marketInfos = new ArrayList<>();
                                for (String market : markets) {
                                    AppMarketInfo info = new AppMarketInfo();
                                    info.setName(market);
                                    // The display label comes from AppMarketInfo.getMarketName for
                                    // that package name.
                                    info.setLabel(AppMarketInfo.getMarketName(market));
                                    marketInfos.add(info);
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (marketDialog == null) {
                                            marketDialog = new MarketSelectDialog(getContext(), marketInfos);
                                        }
                                        marketDialog.show();
                                    }
                                });
                            }

                        }
                    }
                }).start();
            }
        });
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
        // If the root is missing, no walk runs and the label keeps whatever text the layout gave
        // it.
        final File appRootFile = new File(AppConfig.appRootDir);
        if (appRootFile.exists()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Reset needed because the view can attach more than once; without it each
                    // attach would add to the previous total.
                    cacheSize = 0;
                    computeCacheSize(appRootFile);
                    // The formatted size is shown after a 1000 ms delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cacheTextView.setText(FileSizeFormatter.format(cacheSize));
                        }
                    }, 1000);
                }
            }).start();
        }
    }

    // Sums file sizes, skipping entries named "default" and .txt files
    private void computeCacheSize(File file) {
        // listFiles returns null on an I/O error, and the directory is then counted as zero.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null)
                return;
            for (File f : files) {
                // A name containing "default" anywhere is skipped, and for a directory its whole
                // subtree is skipped; for example "default_bg" and everything under it add
                // nothing.
                if(f.getName().contains("default")){
                    continue;
                }

                computeCacheSize(f);
            }
        } else if (file.isFile() && ! file.getName().endsWith(".txt")) {
            cacheSize += file.length();
        }
    }

    // Deletes files, skipping entries named "default" and .txt files
    private void clearCacheFiles(File file) {
        // Only files are deleted; directories, including emptied ones, remain.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null)
                return;
            for (File f : files) {
                // Same filter as computeCacheSize, so a subtree under a name containing "default"
                // is left untouched.
                if(f.getName().contains("default")){
                    continue;
                }
                clearCacheFiles(f);
            }
        } else if (file.isFile() && ! file.getName().endsWith(".txt")) {
            // The boolean result is ignored, so a file that cannot be deleted is silently kept.
            file.delete();
        }

    }
}
