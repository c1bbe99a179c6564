/*
 * Bottom sheet-style LinearLayout offering a top option, a bottom option and a cancel item. After
 * XML inflation it looks up its three TextViews and attaches click handlers that forward to a
 * PlayerControls callback set later. The labels of the two options can be changed at run time.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

import unnamed.PlayerControls;

public class BottomSelectView extends LinearLayout {
    private TextView topTextView;
    private TextView bottomTextView;
    private TextView cancelView;
    /**
     * Read at click time, so it can be set, replaced or set to null after the clicks are bound.
     */
    private PlayerControls selectListener;

    public BottomSelectView(Context context) {
        super(context);
    }

    public BottomSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once the XML children exist, so the layout must contain cancel_tv, capture_tv and
     * photo_tv; otherwise bindClicks gets a null view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cancelView = (TextView) findViewById(R.id.cancel_tv);
        topTextView = (TextView) findViewById(R.id.capture_tv);
        bottomTextView = (TextView) findViewById(R.id.photo_tv);
        bindClicks();
    }

    private void bindClicks() {

        // The top option calls onTopSelected, the bottom option calls onStop2, and cancel calls onPlay.
        // Clicks before setSelectListener do nothing.
        topTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectListener != null) {
                    selectListener.onTopSelected();
                }
            }
        });
        bottomTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onStop2();
                }
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onPlay();
                }
            }
        });


    }

    /**
     * Passing null makes all three items ignore clicks.
     */
    public void setSelectListener(PlayerControls selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Works only after onFinishInflate has filled topTextView; earlier calls hit a null field.
     */
    public void setTopText(String str) {

        topTextView.setText(str);
    }

    public void setBottomText(String str) {

        bottomTextView.setText(str);
    }
}
