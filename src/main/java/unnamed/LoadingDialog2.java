/*
 * Dialog with the WaitDialogStyle theme that shows a spinning image and an optional text line. The
 * constructor inflates dialog_wait and starts a 500 ms full turn about the image's center,
 * repeated without end. stopAnimation cancels that animation and startAnimation restarts the same
 * Animation object. The back key cancels the dialog, but touches outside it do not.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class LoadingDialog2 extends Dialog {
    private ImageView loadingImage;
    private TextView loadingText;
    private Animation rotateAnimation;

    public LoadingDialog2(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wait, null);
        loadingImage = (ImageView) contentView.findViewById(R.id.waiting_img);
        loadingText = (TextView) contentView.findViewById(R.id.wait_tv);
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(RotateAnimation.INFINITE);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        loadingImage.startAnimation(rotateAnimation);
        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void startAnimation() {
        loadingImage.startAnimation(rotateAnimation);
    }

    /**
     * - 显示等待文本
     */
    public void setMessage(String text) {
        loadingText.setText(text);
        loadingText.setVisibility(View.VISIBLE);
    }

    public void showCompressing() {
        // Same as setMessage, but with a fixed compressing text.
        loadingText.setText("正在压缩");
        loadingText.setVisibility(View.VISIBLE);
    }

    public void stopAnimation() {
        rotateAnimation.cancel();
    }

}
