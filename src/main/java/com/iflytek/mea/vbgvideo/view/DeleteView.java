/*
 * LinearLayout with two clickable rows, found by the ids delete_all and delete_view after
 * inflation. A delete-all click calls the callback's onStart; a single-delete click calls onResult
 * with the view's current name and index.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.qxul.vbgvideo.R;

import unnamed.ResultCallback2;

public class DeleteView extends LinearLayout {
    private LinearLayout deleteAllView,deleteView;
    private int index;
    private ResultCallback2 deleteListener;
    private String name;
    public DeleteView(Context context) {
        super(context);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deleteAllView = (LinearLayout) findViewById(R.id.delete_all);
        deleteView = (LinearLayout) findViewById(R.id.delete_view);

        // Reset to 0 on every inflation, so onResult reports 0 unless index changes later.
        index = 0;

        bindClicks();
    }

    private void bindClicks() {

        deleteAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deleteListener != null) {
                    deleteListener.onStart();
                }
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // name and index are read at click time, not when the listener was bound.
                    deleteListener.onResult(name,index);
                }
            }
        });




    }

    /**
     * Null makes both rows ignore clicks.
     */
    public void setDeleteistener(ResultCallback2 deleteListener) {
        this.deleteListener = deleteListener;
    }

}
