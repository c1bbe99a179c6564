package com.iflytek.mea.vbgvideo.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.iflytek.mea.vbgvideo.swipemenulist.SwipeMenuListView;

/**
 * Pull to refresh around a SwipeMenuListView. The list keeps one header row for the pull-to-refresh
 * list, so item click positions count it (the first item is at 1); swipe-menu positions do not.
 */
public class PullToRefreshSwipeMemuListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    public PullToRefreshSwipeMemuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
        listView.addHeaderView(new FrameLayout(context), null, false);
        listView.setHeaderDividersEnabled(false);
        return listView;
    }
}
