/*
 * Progress dialog for a compose or submit step. A round progress view is driven through
 * setMaxProgress and setCurrentProgress, alongside a hint text, a failure image and a cancel text
 * whose click listener the caller supplies. showSubmitFailed closes the dialog with a toast, while
 * showCancelling puts the views back into the progress state.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.view.RoundProgressView;
import com.iflytek.qxul.vbgvideo.R;

public class ComposeProgressDialog extends Dialog{

    private TextView cancelView;
    private TextView hintView;
    private RoundProgressView progressView;
    private ImageView failImageView;

    public ComposeProgressDialog(Context context) {
        super(context,R.style.WaitDialogStyle);
        initView();
    }

    private void initView(){
        View  dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_compos_progress,null);
        cancelView  = (TextView) dialogView.findViewById(R.id.cancel_tv);
        hintView = (TextView) dialogView.findViewById(R.id.submitorder_hint_tv);
        failImageView = (ImageView) dialogView.findViewById(R.id.fail_img);
        progressView = (RoundProgressView) dialogView.findViewById(R.id.progress_view);
        // Colors are read from resources here, so the progress view is styled before the first
        // show.
        progressView.setBackGroundColor(getContext().getResources().getColor(R.color.compose_progress_bg));
        progressView.setProgressColor(getContext().getResources().getColor(R.color.dimyellow));
        // Android requires requestWindowFeature to be called before any content is set, and throws
        // otherwise, so this call comes before super.setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(dialogView);
    }

    public void setCancelListener(View.OnClickListener cancellistener){
        cancelView.setOnClickListener(cancellistener);
    }

    public void setMaxProgress(float max){
        progressView.setMaxCount(max);
    }

    public void setCurrentProgress(float current){
        progressView.setCurrentCount(current);
    }
    public void setCancelText(String text){
        this.cancelView.setText(text);
    }

    /**
     * Hides the hint before dismissing, then shows a short toast using the dialog's context.
     */
    public void showSubmitFailed(){
        this.hintView.setVisibility(View.GONE);
        this.dismiss();
        Toast.makeText(getContext(), "提交失败~", Toast.LENGTH_SHORT).show();
    }

    /**
     * Undoes any failure display by showing the progress view and hint again and hiding the
     * failure image.
     */
    public void showCancelling(){
        this.progressView.setVisibility(View.VISIBLE);
        this.failImageView.setVisibility(View.GONE);
        this.hintView.setVisibility(View.VISIBLE);
        setCancelText("取消");
    }
}
