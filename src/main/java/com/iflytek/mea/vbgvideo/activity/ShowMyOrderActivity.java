/*
 * Shows the user's orders in a fragment chosen by the "myorder" extra, under a title header tinted
 * orange. A value of 1 shows completed work through WorkListFragment, and 2 shows pending work
 * through MakingFragment.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.LinearLayout;

import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;

import unnamed.MakingFragment;
import unnamed.WorkListFragment;

public class ShowMyOrderActivity extends FragmentActivity {
    private LinearLayout contentLayout;
    private int orderType;
    private TitleHeaderView titleHeader;
    private static final String TAG = ShowMyOrderActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_my_order);
        Log.d(TAG, "onCreate: ");
        contentLayout = (LinearLayout) findViewById(R.id.frament_contant);
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        // Clears the header's menu text before the title is set for each case.
        titleHeader.setMenuText("");
        titleHeader.setBackgroundColor(Color.parseColor("#ff9144"));
        Intent intent = getIntent();
        // Defaults to -1 when absent, which matches no case, so the header keeps its layout title
        // and no fragment is added.
        orderType = intent.getIntExtra("myorder", -1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (orderType) {
            case 1:
                titleHeader.setTitle("已完成");
                transaction.replace(R.id.frament_contant, new WorkListFragment()).commit();
                break;
            case 2:
                titleHeader.setTitle("待制作");
                transaction.replace(R.id.frament_contant, new MakingFragment()).commit();
                break;
        }
    }
}
