/*
 * Shows one of two agreement texts, chosen by the int extra flag of the launching Intent. A value
 * of 1 picks the user service agreement title and raw resource userserver. Any other value,
 * including the default -1 when the extra is absent, picks the recharge agreement title and raw
 * resource recharge. onCreate styles the status bar and stores flag before calling setupViews,
 * which reads it for both choices, loads the text with readStream and closes the stream.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import unnamed.StatusBarUtil;

public class RechargeProtocoActivity extends VBGBaseActivity {
    private TitleHeaderView titleHeader;
    private TextView contentView;
    /**
     * Set once in onCreate before setupViews runs; only the value 1 means the user service
     * agreement.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_protocol);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
            StatusBarUtil.getStatusBarType(this);
        }
        Intent intent = getIntent();
        flag = intent.getIntExtra("flag",-1);
        setupViews();
    }

    private void setupViews() {
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setMenuText("");
        if(flag==1){
            titleHeader.setTitle("用户服务协议");
        }else{
            titleHeader.setTitle("充值协议");
        }
        titleHeader.setBackgroundColor(getResources().getColor(R.color.white));

        contentView = (TextView) findViewById(R.id.tv_protocol);
        InputStream stream;
        // Uses the same test as the title above, so heading and body always belong to the same
        // agreement.
        if(flag==1){
            stream = getResources().openRawResource(R.raw.userserver);
        }else{
            stream = getResources().openRawResource(R.raw.recharge);
        }
        String str=readStream(stream);
        // readStream leaves the stream open, so it is closed here; a close failure is only logged
        // and the text is still shown.
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        contentView.setText(str);
    }

    /**
     * Same UTF-8 line reader as in ProtocolActivity: each line gets a trailing \n, and read errors
     * are logged while the partial text is returned.
     */
    public static String readStream(InputStream is) {
        InputStreamReader in = null;
        try {
            in = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(in);
        StringBuffer buffer = new StringBuffer("");
        String str;
        try {
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
                buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
