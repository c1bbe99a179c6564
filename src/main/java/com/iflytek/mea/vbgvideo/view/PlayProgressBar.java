/*
 * A LinearLayout that stores the Context it was built with and keeps a list of ImageViews, which
 * starts empty. Inflation does nothing beyond the base class, so the layout's own children are the
 * only content shown.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PlayProgressBar extends LinearLayout {
    //图片视图
    private List<ImageView> imageViews = new ArrayList<>();

    /**
     * Each of the three constructors sets this, so it is never left unset.
     */
    private Context context;

    public PlayProgressBar(Context context) {
        super(context);
        this.context = context;
    }

    public PlayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PlayProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
