/*
 * Exposes the inherited ring through an int setProgress. setCurrentCount clamps the value to the
 * ring's range, which is 0 to 100 unless setMaxCount changes it.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An upload progress ring, 0 to 100.
 */
public class CircleProgressView extends RoundProgressView {

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        setCurrentCount(progress);
    }
}
