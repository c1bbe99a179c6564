/*
 * Shows a titled dialog from the dialog_custom layout with an image, a content line and two
 * buttons whose text and click handlers callers set. The layout is installed once in the
 * constructor through super.setContentView. The three setContentView overrides do nothing, so
 * later calls cannot replace that layout.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class CustomDialog extends Dialog {
    private TextView contentView;
    private TextView noSaveView;
    private TextView saveView;
    private TextView titleView;
    private ImageView imageView;

    public CustomDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
    }

    /**
     * Android throws if a window feature is requested after content is added, so the no-title
     * request comes before super.setContentView.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom, null);
        imageView = view.findViewById(com.yalantis.ucrop.R.id.image);
        titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        saveView = view.findViewById(R.id.save_tv);
        noSaveView = view.findViewById(R.id.nosave_tv);
        contentView = view.findViewById(R.id.content_tv);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    public void setTitle(String title) {
        // Hides the content line when it is empty at the moment the title is set, and nothing in
        // this class makes it visible again.
        if (TextUtils.isEmpty(contentView.getText().toString())) {
            contentView.setVisibility(View.GONE);
        }
        this.titleView.setText(title);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(View view) {
    }

    /**
     * The text goes to the save_tv view whatever the parameter is called, and setNoSaveText fills
     * nosave_tv the same way.
     */
    public void setSaveText(String cancelBtnText) {
        this.saveView.setText(cancelBtnText);
    }

    public void setNoSaveText(String okBtnText) {
        this.noSaveView.setText(okBtnText);
    }

    public void setSaveListener(View.OnClickListener cancelBtnListener) {
        this.saveView.setOnClickListener(cancelBtnListener);
    }

    public void setNoSaveListener(View.OnClickListener okBtnListener) {
       this.noSaveView.setOnClickListener(okBtnListener);
    }
}
