/*
 * Payment chooser panel. After inflation it finds its price, hint, cancel and two payment-option
 * views and attaches click listeners. Each click goes to the CancelableProgressListener: cancel
 * calls onCancel, the WeChat option calls onProgress(1) and the other option calls onProgress(2).
 * setPrice picks a format string by purchase type and fills in the price.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

import unnamed.CancelableProgressListener;

/*支付view*/
public class PayView extends LinearLayout {
    // 日志TAG
    private static final String TAG = PayView.class.getSimpleName();
    private TextView priceTv;
    private LinearLayout weixinPayView;
    private LinearLayout payBaoView;
    private TextView cancelTv;
    /**
     * Every click handler checks this for null, so clicks before setPayListener do nothing.
     */
    private CancelableProgressListener payListener;
    private TextView hintTv;

    public void setPayListener(CancelableProgressListener payListener) {
        this.payListener = payListener;
    }

    public PayView(Context context) {
        super(context);
    }

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        priceTv = (TextView) findViewById(R.id.price_tv);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        weixinPayView = (LinearLayout) findViewById(R.id.weixinpay_view);
        payBaoView = (LinearLayout) findViewById(R.id.paybao_view);
        hintTv = (TextView) findViewById(R.id.hint_tv);
        // The listeners are attached here because the views they use are only found after
        // inflation.
        setEventListener();
    }

    /**
     * 设置提示文字
     */
    public void setHintText(String hintText){
        // This must be called after inflation, since hintTv is null until then.
        hintTv.setText(hintText);
    }

    // 设置监听
    public void setEventListener() {
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payListener != null) {
                    payListener.onCancel();
                }
            }
        });
        weixinPayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payListener != null) {
                    // The option is passed to the listener as a number: 1 for WeChat, 2 for the
                    // other option.
                    payListener.onProgress(1);
                }
            }
        });
        payBaoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payListener != null) {
                    payListener.onProgress(2);
                }
            }
        });
    }

    /**
     * 设置价格
     */
    public void setPrice(float price,int type) {
        String hintText = null;
        // type 1 selects the share hint and type 2 the save hint. Each resource is used as a
        // format string that takes the price.
        switch (type) {
            case 1:
                hintText = getResources().getString(R.string.sharepayhint);
                break;
            case 2:
                hintText = getResources().getString(R.string.savepayhint);
                break;
            default:
                break;
        }
        // For example, a template with a %.2f slot and price 9.9f would give "9.90".
        String priced = String.format(hintText, price);
        priceTv.setText(priced);
    }

}
