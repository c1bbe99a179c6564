/*
 * Hosts one fragment chosen by the "IntentFlag" extra. A value of 1 shows FightPhotoFragment, 3
 * shows CustomMakeFragment, and 2 shows a BigMakerFragment configured from the category, title,
 * tab-index and second-category extras. Any other value, including a missing extra that defaults
 * to 0, leaves the container empty. The back key and both public helpers navigate by starting
 * MainActivity with an "index" extra rather than finishing this activity.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.qxul.vbgvideo.R;

import unnamed.BigMakerFragment;
import unnamed.CustomMakeFragment;
import unnamed.FightPhotoFragment;
import unnamed.StatusBarUtil;

public class ShowBigFragmentActivity extends FragmentActivity {
    private LinearLayout contentLayout;
    private int intentFlag;
    private int categoryFlag;
    private String tvName;
    private int firstCategoryIndex;
    private String secondCategory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bigfragment);
        // On KitKat and later, this sets the light-status-bar UI flag on the decor view and colors
        // the status bar white through StatusBarUtil.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decor = this.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(option);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
        contentLayout = (LinearLayout) findViewById(R.id.frament_contant);
        Intent intent = getIntent();
        // Missing int extras fall back to 0, while tvName and secondCategory stay null when
        // absent.
        intentFlag = intent.getIntExtra("IntentFlag",0);
        categoryFlag=intent.getIntExtra("categoryflag",0);
        firstCategoryIndex = intent.getIntExtra("firstcategoryindex", 0);
        tvName = intent.getStringExtra("tvname");
        secondCategory=intent.getStringExtra("secondcategory");
        Log.d("AAA", "onCreate:secondcategory= "+secondCategory);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (intentFlag) {
            case 1:
                transaction.replace(R.id.frament_contant, new FightPhotoFragment()).commit();
                break;
            case 2:
                // The fragment's fields are assigned directly before the commit. secondCategory is
                // copied only when present, so otherwise the fragment keeps its own value.
                BigMakerFragment fragment = new BigMakerFragment();
                fragment.type = categoryFlag;
                fragment.titleText = tvName;
                fragment.defaultTab = firstCategoryIndex;
                if (secondCategory != null) {
                    Log.d("AAA", "onCreate: secondcategory!=null");
                    fragment.secondCategory = secondCategory;
                }
                transaction.replace(R.id.frament_contant, fragment).commit();
                break;
            case 3:
                transaction.replace(R.id.frament_contant, new CustomMakeFragment()).commit();
                break;
        }
    }

    /**
     * 打开主页并传入索引和子分类名
     *
     * @param flag
     * @param childCategoryName
     */
    public void startMainWithChild(int flag, String childCategoryName) {
        // Starts MainActivity with the tab index and child category name. This activity is not
        // finished, so it stays on the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", flag);
        intent.putExtra("childCategoryName", childCategoryName);
        startActivity(intent);
    }


    public void startMainWithIndex(int flag) {
        // Same as startMainWithChild but without a child category extra.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", flag);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close this activity. Instead MainActivity is
        // opened with index 0 for flag 2, index 1 for flag 3, and no index for any other flag.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        if (intentFlag == 2) {
            intent.putExtra("index", 0);
        } else if (intentFlag == 3) {
            intent.putExtra("index", 1);
        }
        startActivity(intent);

    }
}
