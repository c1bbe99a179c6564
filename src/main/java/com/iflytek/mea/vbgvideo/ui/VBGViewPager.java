/*
 * A ViewPager that removes edge fading and consumes no touch events, so swipes never change pages
 * and only code can move it.
 */
package com.iflytek.mea.vbgvideo.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.support.v4.view.ViewConfigurationCompat;

public class VBGViewPager extends ViewPager {
    private float touchSlop;


    public VBGViewPager(Context context) {
        super(context);
        initScroller(context);
    }

    public VBGViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    private void initScroller(Context context) {
        setFadingEdgeLength(0);
        // touchSlop is read from the system's paging touch slop.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent lets all touches pass to child views and blocks
        // swipe paging.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
