/*
 * Runs an SMS-code purchase in a dialog. The get-code button posts the pending user and vip ids,
 * plus the logged-in user's nickname as phone number, to billValidateCodePath; it also starts a 60
 * s countdown and keeps the returned id in validateId. The confirm button checks the network and a
 * 4-character code, then posts them with validateId to billCheckCodePath. On success it closes the
 * dialog, shows a loading dialog and starts OrderPollThread. That thread polls billPointOrderPath
 * with the orderId and userId from the check response until a final status sets orderDone, and
 * status 99 posts FlagHolder(true) on the default EventBus.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.bean.BillPointOrderBean;
import com.iflytek.mea.vbgvideo.bean.CheckvalidatecodeBean;
import com.iflytek.mea.vbgvideo.bean.GetvalidatecodeBean;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import org.greenrobot.eventbus.EventBus;

public class VerifyCodeDialog extends Dialog {
    private ImageView imageView;
    private TextView titleView;
    private TextView priceView;
    private TextView noSaveView;
    private TextView saveView;
    private TextView getCodeView;
    private EditText codeInput;
    /**
     * One timer serves every get-code request, and start() restarts it from 60 s.
     */
    private SmsCountDownTimer countDownTimer;
    /**
     * Created on the first showLoading call and reused after that.
     */
    private LoadingDialog2 loadingDialog;
    private String tag = VerifyCodeDialog.class.getName();
    /**
     * The id from a successful get-code response. While it is null, the confirm request sends "0"
     * as orderId.
     */
    private String validateId;
    /**
     * orderId and userId come from the successful check response and are read by OrderPollThread.
     */
    private String orderId;
    private String userId;
    private int mode = 1;
    /**
     * Volatile because OrderPollThread reads it in its loop condition while response callbacks set
     * it. It is reset to false before each poll thread starts.
     */
    private volatile boolean orderDone;

    public VerifyCodeDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_month_vip, null);
        imageView = view.findViewById(com.yalantis.ucrop.R.id.image);
        titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        saveView = view.findViewById(R.id.save_tv);
        noSaveView = view.findViewById(R.id.nosave_tv);
        codeInput = view.findViewById(R.id.verfilycodeEt);
        // Caps the code at 4 characters. Together with the length check on confirm, only codes of
        // exactly 4 characters are sent.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        getCodeView = view.findViewById(R.id.getverfilycodeTv);
        priceView = view.findViewById(R.id.month_vip_price);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A 60 s countdown that ticks once a second.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1 * 1000);
        setListeners();
        // requestWindowFeature runs above this line because Android requires it before content is
        // set.
        super.setContentView(view);
    }

    /**
     * Drives the get-code button label. Each tick disables the button and shows the whole seconds
     * left, using integer division, so 59,400 ms shows "59s". onFinish restores the getverify
     * label and makes the button clickable again.
     */
    class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            VerifyCodeDialog.this.getCodeView.setText(VerifyCodeDialog.this.getContext().getResources().getString(R.string.getverify));
            VerifyCodeDialog.this.getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            VerifyCodeDialog.this.getCodeView.setClickable(false);
            VerifyCodeDialog.this.getCodeView.setText(millisUntilFinished / 1000 + "s");
        }
    }

    private void setListeners() {
        // The nickname is read once, at construction, and both requests send it as phoneNo.
        // queryLoginUser must return a user here, or getNickName throws NullPointerException.
        String nickName = DraftBoxDao.getInstance(getContext()).queryLoginUser().getNickName();
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("userId", AppConfig.pendingShareId);
                params.put("vipId", AppConfig.pendingShareName);
                params.put("phoneNo", nickName);
                Log.d(tag, "onClick: Constant.USER_ID =" + AppConfig.pendingShareId);
                Log.d(tag, "onClick:Constant.VIP_ID= " + AppConfig.pendingShareName);
                Log.d(tag, "onClick: nickName= " + nickName);
                HttpManager.getInstance(getContext()).post(AppConfig.billValidateCodePath, params, new StringCallback() {
                    @Override
                    public void onResponse(Call call, Object response) {
                        handleResponse(call, (String) response);
                    }

                    @Override
                    public void onError(Call call, Exception error) {
                        // A failed request stops the countdown and puts the button back into its
                        // clickable getverify state, so the user can retry at once.
                        VerifyCodeDialog.this.getCodeView.setText(VerifyCodeDialog.this.getContext().getResources().getString(R.string.getverify));
                        VerifyCodeDialog.this.getCodeView.setClickable(true);
                        countDownTimer.cancel();
                        Toast.makeText(VerifyCodeDialog.this.getContext(), "获取验证码失败~", Toast.LENGTH_SHORT).show();
                    }

                    public void handleResponse(Call call, String response) {
                        Log.d(tag, "onResponse: 获取验证码=" + response);
                        GetvalidatecodeBean mGetvalidatecodeBean = (GetvalidatecodeBean) JsonUtils.jsonToObject(response, GetvalidatecodeBean.class);
                        // Only a 0000 response with the expected success desc stores the id. Any
                        // other response leaves validateId at its earlier value, which may still
                        // be null.
                        if (mGetvalidatecodeBean != null && "0000".equals(mGetvalidatecodeBean.getCode()) && "成功".equals(mGetvalidatecodeBean.getDesc())) {
                            if (mGetvalidatecodeBean.getResult() != null) {
                                GetvalidatecodeBean.ResultBean resultBean = mGetvalidatecodeBean.getResult();
                                if (resultBean != null) {
                                    validateId = resultBean.getId();
                                }
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The countdown starts before the request is sent, so the button is locked
                        // while the request is in flight.
                        countDownTimer.start();
                    }
                });
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: network, then empty input, then the 4-character length in
                // the block below. Each failure shows a toast and sends nothing. Example: "123"
                // passes the empty check but fails the length check.
                if (!AppUtils.isNetworkConnected(getContext())) {
                    Toast.makeText(getContext(), "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    Toast.makeText(getContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = new HashMap<>();
                    {
                        params.put("userId", AppConfig.pendingShareId);
                        if (validateId !=null){
                            params.put("orderId", validateId);
                        }else {
                            params.put("orderId", "0");
                        }

                        params.put("phoneNo", nickName);
                        if (codeInput.getText().toString() == null || codeInput.getText().toString().length() < 4) {
                            Toast.makeText(getContext(), "请重新输入验证码", Toast.LENGTH_SHORT).show();
                        } else {
                            params.put("validateCode", codeInput.getText().toString());
                            Log.d(tag, "onClick:  Constant.USER_ID =" + AppConfig.pendingShareId);
                            Log.d(tag, "onClick: nickName= " + nickName);
                            Log.d(tag, "onClick: mOrdereId =" + validateId);
                            Log.d(tag, "onClick: mVerfilyCodeEt entered");
                            HttpManager.getInstance(getContext()).post(AppConfig.billCheckCodePath, params, new StringCallback() {
                                @Override
                                public void onResponse(Call call, Object response) {
                                    handleResponse(call, (String) response);
                                }

                                @Override
                                public void onError(Call call, Exception error) {
                                    // A failed check request only closes the dialog. It shows no
                                    // toast and starts no polling.
                                    Log.d(tag, "onError: 校验验证码失败");
                                    dismiss();
                                }

                                public void handleResponse(Call call, String response) {
                                    Log.d(tag, "onResponse:校验验证码返回= " + response);
                                    CheckvalidatecodeBean mCheckvalidatecodeBean = (CheckvalidatecodeBean) JsonUtils.jsonToObject(response, CheckvalidatecodeBean.class);
                                    if (mCheckvalidatecodeBean != null && "0000".equals(mCheckvalidatecodeBean.getCode()) && "成功".equals(mCheckvalidatecodeBean.getDesc())) {
                                        Toast.makeText(getContext(), "验证码验证成功，现在开始下单请稍等~", Toast.LENGTH_SHORT).show();
                                        // On success the code dialog closes and the loading dialog
                                        // opens before polling begins.
                                        dismiss();
                                        showLoading();

                                        if (mCheckvalidatecodeBean.getResult() != null) {
                                            CheckvalidatecodeBean.ResultBean resultBean = mCheckvalidatecodeBean.getResult();
                                            orderId = resultBean.getId();
                                            userId = resultBean.getUserId();
                                            Log.d(tag, "chekconResponse: userid=" + userId);
                                            Log.d(tag, "checkonResponse: orderId=" + orderId);



                                            // The 2 s sleep blocks whichever thread runs this
                                            // callback. The interrupt only cuts short one sleep in
                                            // the poll loop; the exception is caught there and
                                            // polling goes on.
                                            orderDone = false;
                                            // Thread.start makes the writes above to orderId,
                                            // userId and orderDone visible to the new thread.
                                            Thread mThread = new OrderPollThread();
                                            mThread.start();
                                            try {
                                                Thread.sleep(2000);
                                                Log.d(tag, "onResponse: thread.interrupt(); ");
                                                mThread.interrupt();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            dismiss();
                                            Log.d(tag, "onResponse: 轮训5次dialog消除");

                                        }


                                    } else if (mCheckvalidatecodeBean != null && "090011".equals(mCheckvalidatecodeBean.getCode())) {
                                        // Code 090011 asks the user to re-enter the code, and
                                        // 090007 and 090005 ask for a new code. Any other failing
                                        // response shows nothing.
                                        Toast.makeText(getContext(), "验证码校验失败,请重新输入", Toast.LENGTH_SHORT).show();
                                    } else if (mCheckvalidatecodeBean != null && "090007".equals(mCheckvalidatecodeBean.getCode())) {
                                        Toast.makeText(getContext(), "校验异常,请重新获取验证码", Toast.LENGTH_SHORT).show();
                                    } else if (mCheckvalidatecodeBean != null && "090005".equals(mCheckvalidatecodeBean.getCode())) {
                                        Toast.makeText(getContext(), "校验异常,请重新获取验证码", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onBefore(Request request) {
                                    super.onBefore(request);
                                }
                            });
                        }

                    }
                }
            }
        });
    }

    /**
     * Sends up to 30 order-status requests 2 s apart, about 60 s in all; a final status (6, 9 or
     * 99) ends the polling.
     */
    class OrderPollThread extends Thread {
        @Override
        public void run() {
            super.run();
            // orderDone is checked only before each request, so a final status stops the next
            // request but not one already sent. Example: status 99 in the fourth response ends
            // polling at the next loop check.
            for (int i = 0; i < 30 && !orderDone; i++) {
                Map<String, String> params = new HashMap<>();
                // userId and orderId are read again from the dialog's fields on every pass.
                params.put("userId", userId);
                params.put("orderId", orderId);
                Log.d(tag, "run: userid=" + userId);
                Log.d(tag, "run: orderId=" + orderId);
                Log.d(tag, "run:轮询的地址= " + AppConfig.billPointOrderPath);
                HttpManager.getInstance(getContext()).post(AppConfig.billPointOrderPath, params, new StringCallback() {
                    @Override
                    public void onResponse(Call call, Object response) {
                        handleResponse(call, (String) response);
                    }

                    @Override
                    public void onError(Call call, Exception error) {
                        // A failed poll request closes the dialog and shows a toast but leaves
                        // orderDone unchanged, so polling continues up to the 30-try limit.
                        Log.d(tag, "onError: 请求失败" + error.getMessage());
                        dismiss();
                        Toast.makeText(getContext(), "订购失败！", Toast.LENGTH_LONG).show();
                    }

                    public void handleResponse(Call call, String response) {
                        Log.d(tag, "onResponse 计费点订单返回=: " + response);
                        BillPointOrderBean billPointOrderBean = (BillPointOrderBean) JsonUtils.jsonToObject(response, BillPointOrderBean.class);
                        // Responses without the success code and desc, or with no result, are
                        // skipped without touching orderDone, so polling goes on.
                        if (billPointOrderBean != null && "0000".equals(billPointOrderBean.getCode()) && "成功".equals(billPointOrderBean.getDesc()) && billPointOrderBean.getResult() != null) {
                            BillPointOrderBean.ResultBean resultBean = billPointOrderBean.getResult();
                            String status = resultBean.getStatus();
                            Log.d(tag, "onResponse:status= " + status);
                            // "6" and "9" show failure toasts and "3" closes silently. "6", "9"
                            // and "99" are final: they close the loading dialog and end polling.
                            orderDone |= "6".equals(status) || "9".equals(status) || "99".equals(status);
                            if ("6".equals(status)) {
                                Toast.makeText(getContext(), "订购失败啦", Toast.LENGTH_LONG).show();
                                dismissLoading();
                                dismiss();
                                // Only status 6 also calls cancel(), which fires an
                                // OnCancelListener if one is set.
                                cancel();

                            } else if ("9".equals(status)) {
                                Toast.makeText(getContext(), "订购异常啦", Toast.LENGTH_LONG).show();
                                dismissLoading();

                                dismiss();
                            } else {

                                // Status 3 closes the code dialog but leaves the loading dialog
                                // showing and polling running.
                                if ("3".equals(status)) {
                                    dismiss();
                                }
                                if ("99".equals(status)) {
                                    Log.d(tag, "onResponse: 计费点订单成功");
                                    dismiss();

                                    // Thread.interrupted() returns and clears the interrupt flag
                                    // of the thread running this callback. So the second logged
                                    // call shows false unless that thread is interrupted again in
                                    // between.
                                    Log.d(tag, "onResponse: interrupted1="+Thread.interrupted());
                                    Thread.interrupted();
                                    Log.d(tag, "onResponse:interrupted2= "+ Thread.interrupted());
                                    Log.d(tag, "onResponse: 99订购成功 刷新vip");

                                    dismissLoading();

                                    // Posts FlagHolder(true) to subscribers on the default
                                    // EventBus after the loading dialog has closed.
                                    EventBus.getDefault().post(new FlagHolder(true));
                                }
                            }

                        }
                    }
                });
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The loading dialog and its message are built only once, but every call shows the dialog and
     * restarts its animation.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(getContext());
            loadingDialog.setMessage("正在订购");
        }
        loadingDialog.show();
        loadingDialog.startAnimation();
    }


    /**
     * Does nothing when the loading dialog was never created or is already closed, so several
     * status branches can each call it.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopAnimation();
            loadingDialog.dismiss();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * These empty overrides keep the layout installed in initView, so calls to setContentView
     * after construction are ignored.
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(View view) {
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }

    public void setSaveText(String cancelBtnText) {
        saveView.setText(cancelBtnText);
    }

    public void setNoSaveText(String okBtnText) {
        noSaveView.setText(okBtnText);
    }

    /**
     * The listener is attached to nosave_tv, while save_tv keeps the confirm handler from
     * setListeners.
     */
    public void setSaveListener(View.OnClickListener cancelBtnListener) {
        noSaveView.setOnClickListener(cancelBtnListener);
    }
}
