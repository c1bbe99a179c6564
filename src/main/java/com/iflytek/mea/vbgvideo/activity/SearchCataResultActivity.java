/*
 * Shows search results within one category. It hosts a SearchTabFragment given the categoryId and
 * tagflag extras, with the tempname extra in a search box under a white status-bar strip. Tapping
 * the box or going back (arrow or back key) closes the screen, returning result code 1111 on the
 * launching intent only when a tempname was supplied. A box tap sends name "search", while the
 * back paths send the tempname itself. Cancel instead starts MainActivity at index 0 and closes
 * without setting a result.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.qxul.vbgvideo.R;

import unnamed.AppUtils;
import android.support.v4.app.FragmentTransaction;
import unnamed.SearchTabFragment;
import unnamed.StatusBarUtil;

public class SearchCataResultActivity extends AppCompatActivity{
    private ImageView searchBack,clearEdit;
    private EditText searchEdit;
    private String tempName,categoryId,tagFlag;
    private TextView cancelText;
    private Intent intent;
    private final String TAG="SearchResultActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_cata);
        Window window = getWindow();
        // The light status bar flag asks for dark icons, which suit the white status bar colour
        // set next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上:状态栏使用浅色模式（深色图标），并设为白色
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            StatusBarUtil.setStatusBarColor(this,R.color.white);
            StatusBarUtil.getStatusBarType(this);
        }

        // Adds a white view exactly as tall as the status bar at the top of the decor view, so the
        // strip behind the status bar is painted white.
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
        searchEdit.setHintTextColor(Color.parseColor("#9a9a9a"));
        // The filter from AppUtils applies to all text put into the box, including the prefilled
        // tempname.
        searchEdit.setFilters(new InputFilter[]{AppUtils.specialCharFilter});
        cancelText=(TextView)findViewById(R.id.canceltv);
        clearEdit=(ImageView)findViewById(R.id.clearedit);
        // The launching intent is kept so the exit handlers can add name to it and return it as
        // the result.
        intent=getIntent();
        tempName=intent.getStringExtra("tempname");
        categoryId=intent.getStringExtra("categoryId");
        Log.d(TAG, "initView: caid="+categoryId);
        tagFlag=intent.getStringExtra("tagflag");

        // A missing tempname leaves the box empty.
        searchEdit.setText(tempName!=null?tempName:"");
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the box returns name "search" rather than the tempname, which sets it
                // apart from the back paths; without a tempname, the screen just closes with no
                // result.
                if (tempName!=null){
                    intent.putExtra("name","search");
                    setResult(1111,intent);
                }
                finish();
            }
        });
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempName!=null){
                    intent.putExtra("name",tempName);
                    setResult(1111,intent);
                }
                finish();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SearchCataResultActivity.this,MainActivity.class);
                intent.putExtra("index",0);
                startActivity(intent);
                finish();
            }
        });

        // The arguments are set before the fragment is added; id carries categoryId, which is null
        // if that extra was absent.
        Bundle bundle=new Bundle();
        bundle.putString("id",categoryId);
        Log.d(TAG, "initView: id="+categoryId);
        bundle.putString("tagflag",tagFlag);
        Fragment searchTabFragment=new SearchTabFragment();
        searchTabFragment.setArguments(bundle);
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        ft.add(R.id.framgment_containter,searchTabFragment);
        ft.show(searchTabFragment).commit();
    }
    @Override
    public void onBackPressed() {
        // Behaves the same as the back arrow: the tempname goes back with code 1111 only if one
        // was supplied.
        if (tempName!=null){
            intent.putExtra("name",tempName);
            setResult(1111,intent);
        }
        finish();
    }
}
