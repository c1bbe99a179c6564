/*
 * Bottom tab bar of four clickable layouts, each paired with an icon that swaps between a normal
 * and a selected drawable. A tap or setCurrentFragmentIndex first resets the icon of the tab
 * stored in mlastIndex, highlights the new tab, stores it as the last index and reports the index
 * to the listener. setLastFragmentIndex changes only which icon the next switch resets.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.qxul.vbgvideo.R;

import unnamed.IndicatorChangerListener;

/**
 * Description: tab 布局
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener{

    private final static String TAG = FragmentIndicator.class.getSimpleName();

    private LinearLayout centerLayout;
    private LinearLayout customMakeLayout;
    private LinearLayout msLayout;
    private LinearLayout draftboxLayout;

    private ImageView draftboxImage;
    private ImageView customMakeImage;
    private ImageView msImage;
    private ImageView centerImage;

    /**
     * -1 means no tab has been highlighted yet, so the first switch resets nothing; tab indices
     * are 0 draftbox, 1 custom make, 2 ms, 3 center.
     */
    private int mlastIndex = -1;  //item的ID从0开始
    private int mCurIndex = 0;

    private IndicatorChangerListener indicatorChangerListener;


    /**
     * There are only XML-inflation constructors, so the children are looked up in onFinishInflate,
     * after they exist.
     */
    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain all eight ids, because bindClickListeners calls methods
        // on the four layouts without null checks.
        msLayout = (LinearLayout)findViewById(R.id.ms_layout);
        draftboxLayout = (LinearLayout)findViewById(R.id.draftbox_layout);
        customMakeLayout = (LinearLayout)findViewById(R.id.custommake_layout);
        centerLayout = (LinearLayout)findViewById(R.id.center_layout);

        msImage = (ImageView)findViewById(R.id.ms_image);
        draftboxImage = (ImageView)findViewById(R.id.draftbox_image);
        customMakeImage = (ImageView)findViewById(R.id.custommake_image);
        centerImage = (ImageView)findViewById(R.id.center_image);

        bindClickListeners();
    }

    /**
     * 绑定点击事件
     */
    public void bindClickListeners()
    {
        msLayout.setOnClickListener(this);
        draftboxLayout.setOnClickListener(this);
        customMakeLayout.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Puts the previously highlighted tab's icon back to its normal drawable before the
        // clicked tab is highlighted.
        switch (mlastIndex){
            case 0:draftboxImage.setBackgroundResource(R.drawable.bigmaker);
            case 1: customMakeImage.setBackgroundResource(R.drawable.custommake);
                break;
            case 2:msImage.setBackgroundResource(R.drawable.zbsq);
                break;
            case 3:centerImage.setBackgroundResource(R.drawable.mycenter);
                break;
        }
        // A view id not listed here leaves mCurIndex unchanged, so the listener receives the
        // previous index again.
        switch (v.getId()) {
            case R.id.draftbox_layout:
                mCurIndex = 0;
                draftboxImage.setBackgroundResource(R.drawable.bigmakerselected);
                break;
            case R.id.custommake_layout:
                mCurIndex = 1;
                customMakeImage.setBackgroundResource(R.drawable.custommakeselect);
                break;
            case R.id.ms_layout:
                mCurIndex = 2;
                msImage.setBackgroundResource(R.drawable.zbsqselected);
                break;
            case R.id.center_layout:
                mCurIndex = 3;
                centerImage.setBackgroundResource(R.drawable.mycenterselected);
                break;
        }
        Log.d(TAG, "mlastIndex:" + mlastIndex + ",mCurIndex:" + mCurIndex);
        // The new index becomes the one reset on the next switch.
        mlastIndex = mCurIndex;
        if (indicatorChangerListener != null)
        {
            indicatorChangerListener.onIndicatorChanged(mCurIndex);
        }
    }

    /**
     * 设置当前页
     * @param currIndex
     */
    public void setCurrentFragmentIndex(int currIndex) {
        // An index outside 0 to 3 highlights no icon, but it is still stored and passed to the
        // listener.
        mCurIndex = currIndex;
        switch (mlastIndex){
            case 0:draftboxImage.setBackgroundResource(R.drawable.bigmaker);
                break;
            case 1: customMakeImage.setBackgroundResource(R.drawable.custommake);
                break;
            case 2:msImage.setBackgroundResource(R.drawable.zbsq);
                break;
            case 3:centerImage.setBackgroundResource(R.drawable.mycenter);
                break;
        }
        switch (mCurIndex){
            case 0:draftboxImage.setBackgroundResource(R.drawable.bigmakerselected);
                break;
            case 1: customMakeImage.setBackgroundResource(R.drawable.custommakeselect);
                break;
            case 2:msImage.setBackgroundResource(R.drawable.zbsqselected);
                break;
            case 3:centerImage.setBackgroundResource(R.drawable.mycenterselected);
                break;
        }
        mlastIndex = mCurIndex;
        if (indicatorChangerListener != null)
        {
            indicatorChangerListener.onIndicatorChanged(mCurIndex);
        }
    }

    /**
     * 设置之前的页
     * @param lastIndex
     */
    public void setLastFragmentIndex(int lastIndex){
        // Only records the index: e.g. setLastFragmentIndex(2) followed by
        // setCurrentFragmentIndex(0) resets the ms icon and highlights draftbox.
        mlastIndex = lastIndex;
    }

    /**
     * 设置tab切换器
     * @param listener
     */
    public void setIndicatorChangerListener(IndicatorChangerListener listener)
    {
        // Null is allowed; both switch paths then skip the callback.
        indicatorChangerListener = listener;
    }
}
