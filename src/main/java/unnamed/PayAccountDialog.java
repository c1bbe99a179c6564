/*
 * Shows a two-option payment picker inflated from dialog_pay_account and passes the chosen option
 * code to a CancelableProgressListener. The constructor must call initViews before initListeners,
 * because the listeners use the view fields that initViews assigns. Clicking either row or either
 * radio checks that option and unchecks the other by hand. Each radio's checked-change listener
 * then writes its code into payType: 1 for weixinRadio, 2 for paybaoRadio. Confirming hands
 * payType to the listener, and the cancel image dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class PayAccountDialog extends Dialog {
    private TextView surePayView;

    private ImageView cancelImage;

    private RadioButton weixinRadio,paybaoRadio;

    private RelativeLayout weixinLayout,paybaoLayout;

    /**
     * Pay code sent on confirm: 1 while weixinRadio is checked, 2 while paybaoRadio is checked.
     */
    private int payType=1;

    private CancelableProgressListener payListener;

    private TextView payWayText;

    public PayAccountDialog(Context context) {
        super(context , R.style.WaitDialogStyle);
        initViews();
        initListeners();
    }

    private void initViews(){
        View view= LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_account, null);

        surePayView= (TextView) view.findViewById(R.id.sure_pay_tv);
        payWayText= (TextView) view.findViewById(R.id.pay_way);
        cancelImage= (ImageView) view.findViewById(R.id.cancel_img);
        weixinRadio= (RadioButton) view.findViewById(R.id.weixin_rtn);
        paybaoRadio= (RadioButton) view.findViewById(R.id.paybao_rtn);
        paybaoLayout= (RelativeLayout) view.findViewById(R.id.paybao_layout);
        weixinLayout= (RelativeLayout) view.findViewById(R.id.weixinpay_view);

        // No checked-change listener is registered yet, so this call cannot update payType;
        // payType is set directly on the next line to keep the two in step.
        weixinRadio.setChecked(true);
        payType=1;

        // This must come before setContentView, because a window rejects feature requests once its
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    private void initListeners(){

        // A row click acts only when the other option is checked. The setChecked calls then fire
        // the radios' checked-change listeners, which update payType.
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paybaoRadio.isChecked()){
                    weixinRadio.setChecked(true);
                    paybaoRadio.setChecked(false);
                }
            }
        });

        paybaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(weixinRadio.isChecked()){
                    paybaoRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                }
            }
        });

        // A click has already checked this radio by the time onClick runs, so this branch only
        // clears the other radio.
        weixinRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paybaoRadio.isChecked()){
                    weixinRadio.setChecked(true);
                    paybaoRadio.setChecked(false);
                }
            }
        });

        paybaoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(weixinRadio.isChecked()){
                    paybaoRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                }
            }
        });

        weixinRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payType=1;
                }
            }
        });

        paybaoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payType=2;
                }
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        surePayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PayCheck","payType:"+payType);
                // With no listener set, confirming only logs and the dialog stays open.
                if(payListener!=null){
                    payListener.onProgress(payType);
                }
            }
        });

    }

    public void setPayListener(CancelableProgressListener payListener) {
        this.payListener = payListener;
    }

    public void setPayWay(String payWay){
        payWayText.setText(payWay);
    }


}
