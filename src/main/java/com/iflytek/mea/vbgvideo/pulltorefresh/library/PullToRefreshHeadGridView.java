/*
 * Supplies a HeaderGridView, built from the given context and XML attributes, as the view that
 * PullToRefreshAdapterViewBase wraps; everything else comes from that base class.
 */
package com.iflytek.mea.vbgvideo.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.mea.vbgvideo.view.HeaderGridView;

public class PullToRefreshHeadGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

    public PullToRefreshHeadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        return new HeaderGridView(context, attrs);
    }
}
