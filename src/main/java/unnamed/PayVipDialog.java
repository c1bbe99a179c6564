/*
 * Shows a two-option payment dialog inflated from dialog_pay_vip and reports the chosen option
 * code to a CancelableProgressListener when the confirm view is tapped. initViews must run before
 * initListeners, because the listeners use the view fields it assigns. Clicking a row or a radio
 * checks that option and clears the other by hand. The radios' checked-change listeners keep
 * payType in step: 1 for weixinRadio, 2 for paybaoRadio. The cancel image dismisses the dialog.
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

public class PayVipDialog extends Dialog {
    private TextView surePayView;

    private ImageView cancelImage;

    private RadioButton weixinRadio,paybaoRadio;

    private RelativeLayout weixinLayout,paybaoLayout;

    /**
     * Code passed to the listener on confirm: 1 for weixinRadio, 2 for paybaoRadio.
     */
    private int payType=1;

    private CancelableProgressListener payListener;

    private TextView payWayText;

    public PayVipDialog(Context context) {
        super(context , R.style.WaitDialogStyle);
        initViews();
        initListeners();
    }

    private void initViews(){
        View view= LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_vip, null);

        surePayView= (TextView) view.findViewById(R.id.sure_pay_tv);
        payWayText= (TextView) view.findViewById(R.id.pay_way);
        cancelImage= (ImageView) view.findViewById(R.id.cancel_img);
        weixinRadio= (RadioButton) view.findViewById(R.id.weixin_rtn);
        paybaoRadio= (RadioButton) view.findViewById(R.id.paybao_rtn);
        paybaoLayout= (RelativeLayout) view.findViewById(R.id.paybao_layout);
        weixinLayout= (RelativeLayout) view.findViewById(R.id.weixinpay_view);

        // The radio is checked before its listener is registered, which is why payType is also
        // assigned here directly.
        weixinRadio.setChecked(true);
        payType=1;

        // Feature requests must precede setContentView, or the window rejects them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    private void initListeners(){

        // Acts only when the other option is checked. The setChecked calls trigger the radios'
        // checked-change listeners, which update payType.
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

        // The click has already checked this radio before onClick runs, so the branch only
        // unchecks the other one.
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
                // Without a listener, confirming only logs and leaves the dialog shown.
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
