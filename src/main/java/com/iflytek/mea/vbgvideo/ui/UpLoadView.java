/*
 * Wraps a cancel label, a circular progress indicator and a hint label found by id after
 * inflation, and forwards text, visibility, progress and click settings to them.
 */
package com.iflytek.mea.vbgvideo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.view.CircleProgressView;
import com.iflytek.qxul.vbgvideo.R;

public class UpLoadView extends RelativeLayout {

    private TextView cancelText;
    private CircleProgressView progressView;
    private TextView hintText;

    public UpLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UpLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpLoadView(Context context) {
        super(context);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // Every setter below uses these views, so each must be called only after inflation.
        cancelText = (TextView) this.findViewById(R.id.cancelup_tv);
        progressView = (CircleProgressView) this.findViewById(R.id.progress_view);
        hintText = (TextView) this.findViewById(R.id.hint_tv);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        // The listener fires on taps on the cancel label only.
        cancelText.setOnClickListener(listener);
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
    }
    public void setHintTextVisbility(int visibility){
        hintText.setVisibility(visibility);
    }

    public void setProgress(int progress) {
        // The value is passed unchanged to CircleProgressView.
        progressView.setProgress(progress);
    }

}
