/*
 * Hosts four tab fragments in one container and switches tabs by hiding the shown fragment and
 * showing or adding the chosen one, building each fragment on its first use. A tab can be chosen
 * by the indicator's callback, by the "index" extra of the launching or a new intent, or by the
 * fallback to tab 0 when nothing else picked one. A "childCategoryName" extra rebuilds tab 1 with
 * that value in its arguments. Back presses go to a registered handler while it is enabled,
 * otherwise to the default behaviour.
 */
package com.iflytek.mea.vbgvideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.iflytek.mea.vbgvideo.view.FragmentIndicator;
import com.iflytek.mea.vbgvideo.activity.LoginActivity;
import com.iflytek.qxul.vbgvideo.R;

import unnamed.BackHandler;
import unnamed.BigMakerFragment;
import unnamed.CenterFragment;
import unnamed.FightPhotoFragment;
import unnamed.HomeFragment;
import unnamed.IndicatorChangerListener;

/**
 * 主页：四个tab（首页、场景二分类、恶搞神器、个人中心）
 */
public class MainActivity extends FragmentActivity implements IndicatorChangerListener {

    /**
     * One slot per tab, indexed 0 to 3 to match the "tab"+index fragment tags; a slot stays null
     * until its tab is first shown or a restored fragment is found.
     */
    private final Fragment[] fragments = new Fragment[4];
    private FragmentIndicator indicator;
    /**
     * -1 means no tab is shown yet, so the first switchTab call never returns early.
     */
    private int currentIndex = -1;
    private BackHandler backHandler;
    private boolean backEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        indicator = (FragmentIndicator) findViewById(R.id.main_indicator);
        indicator.setIndicatorChangerListener(this);
        // After recreation the fragment manager has re-added the old fragments, but currentIndex
        // is back at -1. Finding them by tag refills the slots, and hiding them keeps them from
        // overlapping before one is shown again.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (fragments[i] != null) {
                    transaction.hide(fragments[i]);
                }
            }
            transaction.commitAllowingStateLoss();
        }
        handleIntent(getIntent());
        // Runs when the intent named no valid tab, for example index 7 or no extra, so tab 0 is
        // shown.
        if (currentIndex < 0) {
            switchTab(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent, which is what onCreate reads after a
        // recreation.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * index -1 (or none) keeps the current tab; childCategoryName picks the child of the tab-1 categories.
     */
    private void handleIntent(Intent intent) {
        // Without an "index" extra this reads -1, which falls outside the 0 to 3 check below, so
        // the shown tab stays.
        int index = intent.getIntExtra("index", -1);
        String childCategoryName = intent.getStringExtra("childCategoryName");
        // Removes the old tab 1 fragment so a new one can carry the new category. For example, on
        // tab 1 with no index extra and childCategoryName "X": the fragment is removed,
        // currentIndex becomes -1 so switchTab will not return early, index becomes 1, and a
        // fragment built with "X" is added.
        if (childCategoryName != null && fragments[1] != null) {
            getSupportFragmentManager().beginTransaction().remove(fragments[1]).commitAllowingStateLoss();
            fragments[1] = null;
            if (currentIndex == 1) {
                currentIndex = -1;
                if (index < 0) {
                    index = 1;
                }
            }
        }
        if (index >= 0 && index < fragments.length) {
            // With no tab 1 fragment, the category is used only when index is 1. With any other
            // index the slot stays null, and createFragment later builds it with a null category.
            if (index == 1 && fragments[1] == null) {
                fragments[1] = newBigMakerFragment(childCategoryName);
            }
            switchTab(index);
        }
    }

    private Fragment newBigMakerFragment(String childCategoryName) {
        BigMakerFragment fragment = new BigMakerFragment();
        Bundle bundle = new Bundle();
        // Every tab 1 fragment gets scene 2; only "secondcategory" changes, and it is null when
        // built from createFragment.
        bundle.putInt("scene", 2);
        bundle.putString("secondcategory", childCategoryName);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return newBigMakerFragment(null);
            case 2:
                return new FightPhotoFragment();
            default:
                // Covers index 3 and any other value.
                return new CenterFragment();
        }
    }

    @Override
    public void onIndicatorChanged(int index) {
        switchTab(index);
    }

    /**
     * index must lie in 0 to 3, because the fragments array is read without a range check.
     * Repeating the shown tab does nothing.
     */
    public void switchTab(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentIndex >= 0 && fragments[currentIndex] != null) {
            transaction.hide(fragments[currentIndex]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            // The tag lets onCreate find this fragment again after a recreation.
            transaction.add(R.id.main_container, fragments[index], "tab" + index);
        }
        // Unlike commit, this does not throw when called after the activity state was saved; the
        // change may be lost instead.
        transaction.commitAllowingStateLoss();
        currentIndex = index;
        // the indicator reports the index back, which is then the current one
        indicator.setCurrentFragmentIndex(index);
    }

    public void goToLogin(int tabIndex) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", 0);
        // Uses the same "index" key that handleIntent reads.
        intent.putExtra("index", tabIndex);
        startActivity(intent);
    }

    public void refreshHome() {
        // Slot 0 only ever holds the fragment built by createFragment(0) or the one restored under
        // tag "tab0". It is null until tab 0 has been shown, in which case nothing is reloaded.
        HomeFragment home = (HomeFragment) fragments[0];
        if (home != null && home.isAdded()) {
            home.loadVipUserDetail(this);
            home.loadVideoCount();
        }
    }

    public void setBackHandler(BackHandler handler) {
        backHandler = handler;
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    @Override
    public void onBackPressed() {
        // The handler is used only when it is set and enabled; the two setters are independent, so
        // clearing either one restores the default behaviour.
        if (backEnabled && backHandler != null) {
            backHandler.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
