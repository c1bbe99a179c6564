/*
 * Splash screen that picks a splash image by distribution channel and starts fetching VIP
 * discounts. After a one-second delay it opens either the first-run guide or MainActivity, then
 * finishes itself. An "isFirstRun" flag in the "share" preferences decides the target and is true
 * when absent. The flag is set to false once the guide has been launched, so later launches go
 * straight to MainActivity.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.qxul.vbgvideo.R;

import jr.kf.ActivityHelper;

import unnamed.AppConfig;
import unnamed.AppUtils;

public class WelComeActvitiy extends VBGBaseActivity {
    // 是否第一次运行
    private boolean isFirstRun;
    private SharedPreferences.Editor prefsEditor;
    private final Handler splashHandler = new Handler();
    private Runnable splashRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.ya(this);
        setContentView(R.layout.activity_welcome);
        // the VIP discounts that the template prices are shown with
        AppUtils.fetchVipDiscount(this);
        ImageView imageView = (ImageView)findViewById(R.id.wel_image);
        if("prod_vbg".equals("prod_vbg"))
        {
            // Channel "360" gets its own image, while "huawei" and every other channel use qupian.
            if(AppConfig.yingyongbaoChannel.equals("360"))
            {   //360渠道
                imageView.setImageResource(R.drawable.qupian_360);
            }
            else if(AppConfig.yingyongbaoChannel.equals("huawei"))
            {
                imageView.setImageResource(R.drawable.qupian);
            }else {
                imageView.setImageResource(R.drawable.qupian);
            }
        }
// 判断是否第一次运行
        SharedPreferences preferences = getSharedPreferences("share",
                MODE_PRIVATE);//获取SharedPreferences对象
        // Defaults to true, so a fresh install or cleared app data counts as a first run.
        isFirstRun = preferences.getBoolean("isFirstRun", true);//获取第一次运行时的值
        prefsEditor = preferences.edit();
        // One second after the splash is shown, this opens either the guide or MainActivity, then closes the splash.
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable uses the value cached in onCreate rather than reading the
                // preference again.
                if (isFirstRun) {
                    Log.d("debug", "第一次运行");
                    Intent intent = new Intent(WelComeActvitiy.this, SecondWelComeActivity.class);
                    startActivity(intent);
                    finish();
                    prefsEditor.putBoolean("isFirstRun", false);//第一次运行标识设置为false
                    // commit writes synchronously, so the flag is stored before the runnable
                    // returns.
                    prefsEditor.commit();
                } else {
                    Log.d("debug", "不是第一次运行");
                    Intent intent = new Intent(WelComeActvitiy.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The runnable is posted on each resume and removed on pause. Leaving the splash within
        // the second cancels navigation, and returning starts the full one-second wait again.
        splashHandler.postDelayed(splashRunnable, 1000);
    }

    @Override
    protected void onPause() {
        splashHandler.removeCallbacks(splashRunnable);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default back handling that would finish the
        // splash does not run here.
        ActivityHelper.reflectC(this, 6);
    }
}
