/*
 * Bottom share panel. After inflation, each of four image buttons reports a fixed index to a
 * registered VisibilityListener, and the cancel text calls that listener's onShow instead. Clicks
 * before setShareListener is called, or after it is given null, do nothing.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

import unnamed.VisibilityListener;

public class ShareView extends LinearLayout {


    private ImageView qqFriendImage;
    private ImageView qqSpaceImage;
    private ImageView weixinImage;
    private ImageView friendCircleImage;
    private TextView cancelText;

    /**
     * Null until setShareListener is called; every handler checks it before use.
     */
    private VisibilityListener shareCallback;

    public ShareView(Context context) {
        super(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The image and text lookups need the inflated children, so listeners can only be attached
        // after this call.
        super.onFinishInflate();

        qqFriendImage = (ImageView) findViewById(R.id.qqfriend_img);
        qqSpaceImage = (ImageView) findViewById(R.id.qqspace_img);
        weixinImage = (ImageView) findViewById(R.id.weixin_img);
        friendCircleImage = (ImageView) findViewById(R.id.friendcircle_img);
        cancelText = (TextView) findViewById(R.id.cancel_tv);

        setClickListeners();
    }

    private void setClickListeners() {

        qqFriendImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareCallback != null){
                    // Index mapping by view id: qqfriend_img 1, qqspace_img 2, weixin_img 3,
                    // friendcircle_img 4.
                    shareCallback.onIndexSelected(1);
                }
            }
        });

        qqSpaceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareCallback != null){
                    shareCallback.onIndexSelected(2);
                }
            }
        });

        weixinImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareCallback != null){
                    shareCallback.onIndexSelected(3);
                }
            }
        });

        friendCircleImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareCallback != null){
                    shareCallback.onIndexSelected(4);
                }
            }
        });

        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareCallback != null){
                    // Cancel passes no index; it calls onShow on the same listener.
                    shareCallback.onShow();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns every button into a no-op.
     */
    public void setShareListener(VisibilityListener shareCallback){
        this.shareCallback = shareCallback;
    }
}
