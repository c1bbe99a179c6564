/*
 * Shows a share sheet from the dialog_custom_service layout and reports which target was tapped.
 * Tapping the QQ image sends 1 and tapping the WeChat image sends 2 to the ProgressListener's
 * onProgress, while the cancel view dismisses the dialog. The handlers read the listener field at
 * click time, so setOnShareListener may be called after construction.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class ShareDialog extends Dialog {
    private ImageView qqImage;
    private LinearLayout qqLayout;
    private ImageView weixinImage;
    private LinearLayout weixinLayout;
    private TextView cancelView;
    private int mode = 1;
    private ProgressListener listener;

    public ShareDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
        // setListeners needs the views found in initView, so it has to run second.
        setListeners();
    }

    private void initView() {
        // Android requires the no-title request to come before super.setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_service, null);
        qqLayout = view.findViewById(R.id.qq_layout);
        weixinLayout = view.findViewById(R.id.wx_layout);
        qqImage = view.findViewById(R.id.qqfriend_img);
        weixinImage = view.findViewById(R.id.weixin_img);
        cancelView = view.findViewById(R.id.cancel_tv);
        mode = 1;
        super.setContentView(view);
    }

    private void setListeners() {
        // 1 = QQ, 2 = WeChat
        qqImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap on either image does nothing and the dialog stays
                // open. A share choice never dismisses the dialog by itself.
                if (listener != null) {
                    listener.onProgress(1);
                }
            }
        });
        weixinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onProgress(2);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialog.this.dismiss();
            }
        });
    }


    public void setOnShareListener(ProgressListener listener) {
        this.listener = listener;
    }
}
