/*
 * Shows a first-run guide as a swipeable ViewPager of full-screen image pages, one for each entry
 * of imageIds, with a row of indicator icons whose highlighted icon follows the selected page.
 * onCreate inflates every page up front into pageViews and reads the indicator ImageViews from the
 * layout before it attaches the adapter. The adapter then only adds and removes those same
 * prebuilt views. When the last page is selected, the start button appears, and clicking it opens
 * MainActivity and finishes the guide; on any other page the button is hidden.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.qxul.vbgvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次运行时的引导页
 *
 **/

public class SecondWelComeActivity extends AppCompatActivity{
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private ImageView[] indicators;
    private List<View> pageViews;
    private ImageView startButton;
    private static final String TAG = SecondWelComeActivity.class.getSimpleName();
    /**
     * Page images in display order. Its length sets how many pages are built and how many
     * indicator children are read from the layout.
     */
    private int[] imageIds = {
            R.drawable.start1,
            R.drawable.start2,
            R.drawable.start3,
            R.drawable.start5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes ahead of
        // the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome2);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        startButton = (ImageView) findViewById(R.id.start_image);
        // Both calls must finish before the adapter and listener are attached, because getCount
        // reads pageViews and onPageSelected indexes indicators.
        initPages();
        initIndicators();
        StartPagerAdapter pageAdapter = new StartPagerAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {//当页面改变的时候选择指示器
                // Only the indicator at the selected position is highlighted. With four images,
                // selecting position 3 equals indicators.length - 1, so the start button is shown,
                // while positions 0 to 2 hide it.
                for (int i = 0; i < indicators.length; i++) {
                    if (position == i) {
                        indicators[i].setImageResource(R.drawable.starticon);
                    } else {
                        indicators[i].setImageResource(R.drawable.icon02);
                    }
                    if (indicators.length - 1 == position) {
                        startButton.setVisibility(View.VISIBLE);
                        // A new click listener is set each time the last page is selected,
                        // replacing the previous one.
                        startButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SecondWelComeActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        startButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void initIndicators() {
        // 启动页面的底部图标
        LinearLayout indicator_line = (LinearLayout) findViewById(R.id.layout_ll_id);
        // Assumes layout_ll_id holds at least imageIds.length children. getChildAt returns null
        // past the end, and the setImageResource call on it would then throw. Index 0 starts
        // highlighted because the pager starts on page 0 and the listener only reacts to page
        // changes.
        indicators = new ImageView[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) {
            indicators[i] = (ImageView) indicator_line.getChildAt(i);
            if (i == 0) {
                indicators[i].setImageResource(R.drawable.starticon);
            } else {
                indicators[i].setImageResource(R.drawable.icon02);
            }
        }
    }

    /**
     * 初始化图片，填充到pageviews,为后面显示做准备
     */
    public void initPages() {
        pageViews = new ArrayList<>();
        inflater = LayoutInflater.from(this.getApplicationContext());
        View guideSteptwo;
        for (int i = 0; i < imageIds.length; i++) {
            // Each page inflates its own copy of start_layout, so every entry in pageViews is a
            // distinct view that the pager can attach on its own.
            guideSteptwo = inflater.inflate(R.layout.start_layout, null);
            ImageView imageView = (ImageView) guideSteptwo.findViewById(R.id.image_start);
            imageView.setImageResource(imageIds[i]);
            pageViews.add(guideSteptwo);
        }
    }

    /**
     * ViewPager适配器
     */
    public class StartPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are never rebuilt; the view stored in pageViews is attached here and detached
            // again in destroyItem.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }


    }
}
