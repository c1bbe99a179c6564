/*
 * Shows a confirmation dialog from the dialog_loginout layout with a title, a content line and two
 * buttons that callers label and wire through the setters. The view is installed in the
 * constructor with super.setContentView. The overridden setContentView methods are empty, so the
 * layout cannot be swapped afterwards.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class LogoutDialog extends Dialog {
    private TextView contentView;
    private TextView noSaveView;
    private TextView saveView;
    private TextView titleView;

    public LogoutDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
    }

    /**
     * The no-title feature is requested before super.setContentView because Android rejects window
     * feature requests once content is set.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loginout, null);
        titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        saveView = view.findViewById(R.id.save_tv);
        noSaveView = view.findViewById(R.id.nosave_tv);
        contentView = view.findViewById(R.id.content_tv);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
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
     * If content_tv is empty when the title is set, it is hidden and stays hidden.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(this.contentView.getText().toString())) {
            this.contentView.setVisibility(View.GONE);
        }
        this.titleView.setText(title);
    }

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
