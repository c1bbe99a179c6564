/*
 * Shows a search box holding the tempname extra, with a white strip drawn under a translucent
 * status bar. Touching the box clears it and opens HomeSearchActivity, the clear icon empties it,
 * and the back arrow closes this screen. Cancel opens MainActivity at index 0 without finishing
 * this screen.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.qxul.vbgvideo.R;

import unnamed.AppUtils;

public class SearchResultActivity extends Activity{
    private ImageView searchBack,clearEdit;
    private EditText searchEdit;
    private String tempName;
    private TextView cancelText;
    private String TAG=SearchResultActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        //取消自动弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Window window = getWindow();
        // A translucent status bar lets the content extend underneath it, and the white view added
        // below covers that strip.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View view = new View(window.getContext());
        int statusBarHeight= AppUtils.getStatusBarHeight(window.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        lp.gravity = Gravity.TOP;
        view.setLayoutParams(lp);
        view.setBackgroundColor(this.getResources().getColor(R.color.white));
        decorView.addView(view);
        initView();
    }
    private void initView() {
        searchBack=(ImageView)findViewById(R.id.searckback);
        searchEdit= (EditText) findViewById(R.id.homesearch_et);
        searchEdit.setFilters(new InputFilter[]{AppUtils.specialCharFilter});
        cancelText=(TextView)findViewById(R.id.canceltv);
        clearEdit=(ImageView)findViewById(R.id.clearedit);
        Intent intent=getIntent();
        tempName=intent.getStringExtra("tempname");
        // Concatenation turns an absent tempname into the text "null".
        searchEdit.setText(""+tempName);
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts only on ACTION_DOWN, so each touch opens HomeSearchActivity once; returning
                // false still lets the EditText take focus.
                if (motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    Log.d(TAG, "onTouch: ");
                    searchEdit.getText().clear();
                    Intent intent=new Intent(SearchResultActivity.this,HomeSearchActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });
        clearEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the box only when it has text.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())){
                    searchEdit.getText().clear();
                }
            }
        });
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity at index 0 and leaves this activity running.
                Intent intent=new Intent(SearchResultActivity.this,MainActivity.class);
                intent.putExtra("index",0);
                startActivity(intent);
            }
        });
    }
}
