/*
 * Shows a contact-service screen with an orange title bar and one tappable text that opens WeChat.
 * onCreate creates and registers the WeChat API object before initViews attaches the click
 * handler, because the handler calls that object to check whether WeChat is installed. When WeChat
 * is missing the user sees a toast; otherwise the app launches WeChat's launcher activity.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.StatusBarUtil;

public class ContectServiceActivity extends VBGBaseActivity {
    private TitleHeaderView titleHeader;
    private TextView contactView;
    private IWXAPI wxApi;
    private String tag = ContectServiceActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contect_service);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);   //特定版本的状态栏字体颜色变成黑色
            StatusBarUtil.setStatusBarColor(ContectServiceActivity.this, R.color.yellow);
        }
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        initViews();
    }

    private void initViews() {
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setTitle("联系客服");
        // An empty menu text leaves the header with only its title.
        titleHeader.setMenuText("");
        titleHeader.setBottomVisisilty(false);
        titleHeader.setBackgroundColor(Color.parseColor("#ff9144"));
        titleHeader.setTitleColor(Color.parseColor("#ffffff"));

        contactView = (TextView) findViewById(R.id.contactview);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks the WeChat SDK whether the client is installed, before any attempt to start
                // it.
                boolean b = wxApi.isWXAppInstalled();
                if (!b) {
                    Toast.makeText(ContectServiceActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    PackageManager packageManager = getPackageManager();
                    // Gets the launch intent for the WeChat package, the same one its home-screen
                    // icon starts, so this opens WeChat's main screen.
                    Intent intent2 = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                    startActivity(intent2);

                }
            }
        });
    }
}
