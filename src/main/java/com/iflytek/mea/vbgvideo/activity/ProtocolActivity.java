/*
 * Shows an agreement screen with a white status bar and dark status icons. onCreate replaces a
 * fixed Chinese literal with the app_name string resource in two places: the static text of view
 * tv_pro, and the body text loaded from raw resource xy into tv_protocol. readStream turns the raw
 * stream into text, and onCreate closes the stream afterwards.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import unnamed.StatusBarUtil;

public class ProtocolActivity extends VBGBaseActivity {
    private TextView protocolView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protocol);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
            StatusBarUtil.getStatusBarType(this);
        }

        TextView tv = (TextView)findViewById(R.id.tv_pro);
        String str = tv.getText().toString();
        str = str.replace("微商小视频", getString(com.zhy.http.okhttp.R.string.app_name));
        tv.setText(str);

        InputStream stream = getResources().openRawResource(R.raw.xy);
        String str1;
        try {
            str1 = readStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Every occurrence of the literal is replaced, so the agreement body names the current app
        // throughout.
        str1 = str1.replace("微商小视频", getString(com.zhy.http.okhttp.R.string.app_name));
        protocolView = (TextView)findViewById(R.id.tv_protocol);
        protocolView.setText(str1);
    }

    /**
     * Decodes the stream as UTF-8 line by line and ends every line with \n, so content a\r\nb
     * comes back as a\nb\n. Read errors are logged and the text gathered so far is returned; the
     * stream is left open for the caller.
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
