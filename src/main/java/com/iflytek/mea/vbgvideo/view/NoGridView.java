package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid that does not scroll itself: as tall as all its rows.
 */
public class NoGridView extends NoScrollGridView {

    public NoGridView(Context context) {
        super(context);
    }

    public NoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
