/*
 * Adds no behaviour to LinearLayoutManager: its one constructor passes context, orientation and
 * reverseLayout straight to the superclass.
 */
package com.iflytek.mea.vbgvideo.manage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The dubbing screen's anchor row layout.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
