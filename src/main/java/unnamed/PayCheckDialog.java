/*
 * Shows an order-payment dialog with three pay options, a VIP purchase checkbox, an editable work
 * name and several amount labels, and reports the confirmed option to a
 * CancelableProgressListener. The constructor runs initViews (find views, start the VIP price
 * request, pick the default option), then initClickListeners, then setupVipCheckListener.
 * Checked-change listeners keep payType equal to the checked radio: 1 for weixinRadio, 2 for
 * paybaoRadio, 3 for balanceRadio. useBalance records whether the last option click was the
 * balance one, so that unticking the VIP box can restore it. Callers fill the labels through
 * setters that take amounts in hundredths as strings and show them with two decimals.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.VipBean;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.Call;

public class PayCheckDialog extends Dialog {
    private TextView priceText,orderText,titleText,templateMoneyText,
            vipDiscountMoneyText,payVipDiscountText,balanceText,
            checkVipDetailText, totalMoneyText,vipPriceText;
    private TextView surePayView;
    private ImageView coverImage, cancelImage,cancelNameImage;
    private ImageView defaultImage;
    private RadioButton weixinRadio, balanceRadio, paybaoRadio;

    private RelativeLayout weixinLayout, paybaoLayout,balanceLayout,vipLayout;

    /**
     * Pay code sent on confirm: 1 for weixinRadio, 2 for paybaoRadio, 3 for balanceRadio. It
     * starts at 3 to match the preselected balance radio.
     */
    private int payType = 3;
    /**
     * Counts clicks on any of the six payment-choice views (three rows and three radios), even
     * when the choice does not change; it is read through getClickCount.
     */
    private int clickCount = 0;
    /**
     * Set true by a click on the balance row or radio and false by a click on either other option.
     * Only the unticked branch of the VIP checkbox listener reads it.
     */
    public boolean useBalance = false;

    private CancelableProgressListener payListener;
    private View balanceBlewView;
    private EditText nameEdit;
    private View greyView;
    private CheckBox vipCheckBox;

    public PayCheckDialog(Context context) {
        super(context, R.style.PayWaitDialogStyle);
        initViews();
        initClickListeners();
        // Each call replaces the checkbox's previous listener with an equal one, so the repeated
        // calls from the option click handlers do not stack listeners.
        setupVipCheckListener();

    }
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_layout, null);
        nameEdit= (EditText) view.findViewById(R.id.rename);
        cancelNameImage= (ImageView) view.findViewById(R.id.cancelname);
        templateMoneyText = (TextView) view.findViewById(R.id.template_activity_money);
        vipDiscountMoneyText = (TextView) view.findViewById(R.id.vip_discount_money);
        vipPriceText = (TextView) view.findViewById(R.id.pay_vip_price);
        payVipDiscountText = (TextView) view.findViewById(R.id.pay_vip_discount);
        checkVipDetailText = (TextView) view.findViewById(R.id.check_vip_detail);
        balanceText = (TextView) view.findViewById(R.id.balance_money);
        totalMoneyText = (TextView) view.findViewById(R.id.total_money);
        vipCheckBox= (CheckBox) view.findViewById(R.id.vip_checkbox);
        vipLayout= (RelativeLayout) view.findViewById(R.id.vip_view);
        greyView= view.findViewById(R.id.grey_view);
        priceText = (TextView) view.findViewById(R.id.price_tv);
        orderText = (TextView) view.findViewById(R.id.order_tv);
        titleText = (TextView) view.findViewById(R.id.tilte_tv);
        surePayView = (TextView) view.findViewById(R.id.sure_pay_tv);
        cancelImage = (ImageView) view.findViewById(R.id.cancel_img);
        coverImage = (ImageView) view.findViewById(R.id.cover_img);
        defaultImage = (ImageView) view.findViewById(R.id.default_img);
        weixinRadio = (RadioButton) view.findViewById(R.id.weixin_rtn);
        balanceRadio = (RadioButton) view.findViewById(R.id.balance_rtn);
        paybaoRadio = (RadioButton) view.findViewById(R.id.paybao_rtn);
        paybaoLayout = (RelativeLayout) view.findViewById(R.id.paybao_layout);
        weixinLayout = (RelativeLayout) view.findViewById(R.id.weixinpay_view);
        balanceLayout = (RelativeLayout) view.findViewById(R.id.balance_view);
        balanceBlewView= view.findViewById(R.id.view_blewblance);

        // balanceRadio is checked before its listener exists, so payType is set by hand.
        // selectDefaultPayType then overrides both according to the checkbox's initial state from
        // the layout.
        balanceRadio.setChecked(true);
        payType = 3;
        // The request is asynchronous; vipPriceText changes only when the response arrives.
        loadVipPrice();
        selectDefaultPayType();

        // This must come before setContentView, because a window rejects feature requests once its
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//输入法弹出时调整窗口大小

    }

    private void initClickListeners() {
        // Marks useBalance true and, if another option was checked, checks balanceRadio and clears
        // the others. balanceRadio's checked-change listener then sets payType to 3.
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                useBalance = true;
                setupVipCheckListener();
                if (paybaoRadio.isChecked() || weixinRadio.isChecked()) {
                    balanceRadio.setChecked(true);
                    paybaoRadio.setChecked(false);
                    weixinRadio.setChecked(false);
                }
            }
        });
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                useBalance = false;
                setupVipCheckListener();
                if (paybaoRadio.isChecked() || balanceRadio.isChecked()) {
                    weixinRadio.setChecked(true);
                    paybaoRadio.setChecked(false);
                    balanceRadio.setChecked(false);
                }
            }
        });
        paybaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                useBalance = false;
                setupVipCheckListener();
                if (weixinRadio.isChecked() || balanceRadio.isChecked()) {
                    paybaoRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                    balanceRadio.setChecked(false);
                }
            }
        });
        // A click has already checked this radio by the time onClick runs, so the branch only
        // clears whichever other radio was still checked.
        balanceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                useBalance = true;
                setupVipCheckListener();
                if (paybaoRadio.isChecked() || weixinRadio.isChecked()) {
                    balanceRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                    paybaoRadio.setChecked(false);
                }
            }
        });
        weixinRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                useBalance = false;
                setupVipCheckListener();
                if (paybaoRadio.isChecked() || balanceRadio.isChecked()) {
                    weixinRadio.setChecked(true);
                    paybaoRadio.setChecked(false);
                    balanceRadio.setChecked(false);
                }
            }
        });
        paybaoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                useBalance = false;
                setupVipCheckListener();
                if (weixinRadio.isChecked() || balanceRadio.isChecked()) {
                    paybaoRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                    balanceRadio.setChecked(false);
                }
            }
        });
        // Once registered, these three listeners keep payType equal to the checked radio. They
        // fire for user clicks and for setChecked calls alike.
        balanceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payType = 3;
                }
            }
        });
        weixinRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payType = 1;
                }
            }
        });
        paybaoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payType = 2;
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
                Log.d("PayCheck", "payType:" + payType);
                // A tap that AppUtils.isDoubleClick() flags is dropped before the name check and
                // before the listener is called.
                if(AppUtils.isDoubleClick()){
                   return;
                }
                // An empty work name blocks payment with a toast. A name of only spaces passes,
                // because TextUtils.isEmpty checks length alone.
                if (TextUtils.isEmpty(nameEdit.getText().toString())){
                    Toast.makeText(getContext(),"作品名不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    if (payListener != null) {
                        payListener.onProgress(payType);
                    }
                }
            }
        });
        cancelNameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });

        checkVipDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts VipActivity from the dialog's context and leaves the dialog open.
                Intent intent = new Intent(getContext(), VipActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    public void setupVipCheckListener() {
        vipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box hides the balance row and its divider, so a balance choice moves
                // to weixinRadio. For example, with balance checked, payType becomes 1 and only
                // weixinRadio stays checked.
                if (isChecked) {
                    balanceLayout.setVisibility(View.GONE);
                    balanceBlewView.setVisibility(View.GONE);
                    if (weixinRadio.isChecked()) {
                        payType = 1;
                        weixinRadio.setChecked(true);
                        paybaoRadio.setChecked(false);
                        balanceRadio.setChecked(false);
                    } else if (paybaoRadio.isChecked()) {
                        payType = 2;
                        weixinRadio.setChecked(false);
                        paybaoRadio.setChecked(true);
                        balanceRadio.setChecked(false);
                    } else if (balanceRadio.isChecked()) {
                        payType = 1;
                        weixinRadio.setChecked(true);
                        paybaoRadio.setChecked(false);
                        balanceRadio.setChecked(false);
                    }
                    Log.d("", "onCheckedChanged:选中 ");

                } else {
                    // Unticking shows the balance row again. If the last option click was balance,
                    // balance is reselected even though ticking had moved the choice to
                    // weixinRadio; otherwise the current radio is kept and payType is rewritten to
                    // match.
                    if (useBalance) {
                        //点击过余额支付时恢复选择钱包
                        Log.d("", "onCheckedChanged: isclickbalance");

                        payType = 3;
                        balanceRadio.setChecked(true);
                        weixinRadio.setChecked(false);
                        paybaoRadio.setChecked(false);

                    } else if (weixinRadio.isChecked()) {
                        Log.d("", "onCheckedChanged:wxpayRtn ");
                        payType = 1;
                        weixinRadio.setChecked(true);
                        paybaoRadio.setChecked(false);
                        balanceRadio.setChecked(false);
                    } else if (paybaoRadio.isChecked()) {
                        payType = 2;
                        weixinRadio.setChecked(false);
                        paybaoRadio.setChecked(true);
                        balanceRadio.setChecked(false);
                    } else if (balanceRadio.isChecked()) {
                        Log.d("", "onCheckedChanged:balancePayRtn ");
                        payType = 3;
                        balanceRadio.setChecked(true);
                        weixinRadio.setChecked(false);
                        paybaoRadio.setChecked(false);
                    }
                    balanceBlewView.setVisibility(View.VISIBLE);
                    balanceLayout.setVisibility(View.VISIBLE);
                }
                // Runs after the radios and payType are settled. payListener is called directly
                // here, so setPayListener must be called before the box can be toggled.
                payListener.onEnabledChanged(isChecked);
            }
        });
    }


    public int getClickCount() {
        return clickCount;
    }


    public void setPayListener(CancelableProgressListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Glide loads the image as a Bitmap through the application context, and SOURCE caches the
     * downloaded original on disk. defaultImage shows while loading and after a failure, and is
     * hidden only when the bitmap arrives.
     */
    public void loadCoverImage(String s){
        Glide.with(AppUtils.getApplication()).load(s)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        defaultImage.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        coverImage.setImageBitmap(bitmap);
                        coverImage.setVisibility(View.VISIBLE);
                        defaultImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        coverImage.setVisibility(View.INVISIBLE);
                        defaultImage.setVisibility(View.VISIBLE);

                    }
                });
    }


    /**
     * Takes an amount in hundredths as a numeric string and shows it with two decimals, for
     * example "1990" gives 19.90 and "5" gives 0.05. An empty or non-numeric string makes
     * Float.parseFloat throw.
     */
    public void setTemplateMoney(String templateMoneyStr) {
        if ("0".equals(templateMoneyStr)) {
            templateMoneyText.setText("0.00");
        }
        float templateMoneyFloat = Float.parseFloat(templateMoneyStr);
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        templateMoneyText.setText(df.format(templateMoneyFloat / 100) + "");
    }

    /**
     * Uses the same hundredths-to-two-decimals conversion, for example "300" gives 3.00.
     */
    public void setVipDiscountMoney(String vipDiscountMoneyStr) {
        if ("0".equals(vipDiscountMoneyStr)) {
            vipDiscountMoneyText.setText("0.00");
        }
        float vipDiscountMoneyFloat = Float.parseFloat(vipDiscountMoneyStr);
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        vipDiscountMoneyText.setText(df.format(vipDiscountMoneyFloat / 100) + "");
    }

    /**
     * Uses the same conversion for the price label, for example "4990" gives 49.90.
     */
    public void setPriceText(String price) {
        if ("0".equals(price)) {
            priceText.setText("0.00");
        }
        float priceFloat = Float.parseFloat(price);
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        priceText.setText(df.format(priceFloat / 100) + "");
    }

    /**
     * Wraps the converted balance in parentheses, for example "12345" gives (123.45). An empty
     * string makes Float.parseFloat throw here.
     */
    public void setBalanceText(String balance) {
        Log.d("PayCheckDialog", "setBalanceText: " + balance);
        float vipDiscountMoneyFloat = Float.parseFloat(balance);
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        balanceText.setText("(" + df.format(vipDiscountMoneyFloat / 100) + ")");
    }

    /**
     * Only re-runs loadVipPrice, so the label changes when that request answers.
     */
    public void setVipText() {
        Log.d("PayCheckDialog", "setVipText: ");
        loadVipPrice();
    }

    /**
     * Puts the discount wording before the converted amount, for example "500" gives the wording
     * followed by 5.00.
     */
    public void setVipDiscountLabel(String vipDiscountFloat) {
        float floatVipDiscountFloat = Float.parseFloat(vipDiscountFloat);
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        payVipDiscountText.setText("本单立减" + df.format(floatVipDiscountFloat / 100));
    }

    /**
     * Returns the checkbox state and applies the matching default. Ticked hides the balance rows
     * and selects weixinRadio (payType 1); unticked shows them and selects balanceRadio (payType
     * 3). useBalance is left unchanged.
     */
    public boolean selectDefaultPayType() {

        if (vipCheckBox.isChecked()) {
            balanceLayout.setVisibility(View.GONE);
            balanceBlewView.setVisibility(View.GONE);
            payType = 1;
            weixinRadio.setChecked(true);
            paybaoRadio.setChecked(false);
            balanceRadio.setChecked(false);
            return true;
        } else {
            payType = 3;
            weixinRadio.setChecked(false);
            paybaoRadio.setChecked(false);
            balanceRadio.setChecked(true);
            balanceBlewView.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Passing true hides the VIP row and the grey view; passing false shows both.
     */
    public void setVipLayoutVisible(boolean con) {
        if (con) {
            vipLayout.setVisibility(View.GONE);
            greyView.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
            greyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty input leaves the previous total on screen. Otherwise the amount is shown with
     * two decimals, for example "2500" gives 25.00.
     */
    public void setTotalMoney(String price) {
        if (TextUtils.isEmpty(price)) {

        } else {
            float priceFloat = Float.parseFloat(price);
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            totalMoneyText.setText(df.format(priceFloat / 100) + "");
        }
    }

    public void setTitleText(String name) {
        titleText.setText(name);
    }

    public void setName(String name) {
        nameEdit.setText(name);
    }

    /**
     * Returns null rather than an empty string when the field is empty, so callers can test for a
     * missing name with a null check.
     */
    public String getName() {
        String name = null;
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            name = null;
        } else {
            name = nameEdit.getText().toString();
        }
        return name;
    }
    /**
     * Requests the VIP price list for AppConfig.pendingShareId, with queryAll=1 only when
     * AppConfig.appVersion is "4". The label is updated only for response code "0000" and a
     * non-empty result list, using the first entry; on a request error vipPriceText keeps its
     * text.
     */
    public void loadVipPrice() {

        String url = null;
        if ("4".equals(AppConfig.appVersion)) {
            url = AppConfig.vipsPath + AppConfig.pendingShareId + "&queryAll=1";
        } else {
            url = AppConfig.vipsPath + AppConfig.pendingShareId + "&queryAll=0";
        }
        HttpManager.getInstance(getContext()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(Call call, String content) {
                Log.d("PayCheckDialog", "onResponse:" + "content= " + content);
                VipBean vipBean = (VipBean) JsonUtils.jsonToObject(content, VipBean.class);
                if (vipBean != null && "0000".equals(vipBean.getCode())) {
                    if (vipBean.getResult() != null) {
                        Log.d("PayCheckDialog", "vipBean: ");
                        List<VipBean.ResultBean> resultBeen = vipBean.getResult();
                        if (resultBeen != null && !resultBeen.isEmpty()) {
                            Log.d("PayCheckDialog", "resultBeen: ");
                            int duration = resultBeen.get(0).getDuration();
                            String name = resultBeen.get(0).getActive_price();

                            // The price is divided as a double and concatenated, so the text
                            // follows Double.toString: "1990" gives 19.9 and "1500" gives 15.0.
                            double doubleName = Double.parseDouble(name) / 100;
                            name = doubleName + "";
                            Log.d("PayCheckDialog", "name: " + name);
                            // A duration of exactly 366 selects the per-year wording; any other
                            // duration uses the per-day wording.
                            if (duration < 366) {
                                vipPriceText.setText("VIP会员" + name + "元/天");
                            } else if (duration == 366) {

                                vipPriceText.setText("VIP会员" + name + "元/年");
                            } else {
                                vipPriceText.setText("VIP会员" + name + "元/天");
                            }
                        }
                    }
                }
            }
        });
    }


}
