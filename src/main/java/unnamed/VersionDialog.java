/*
 * Shows a version dialog from the dialog_version layout with a title, a content text and two
 * buttons whose texts and click handlers callers set. The layout is set once in the constructor
 * through super.setContentView. The setContentView overrides are empty, so the layout cannot be
 * replaced later.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class VersionDialog extends Dialog {
    private TextView noSaveView;
    private TextView saveView;
    private TextView titleView;
    private TextView contentView;

    public VersionDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_version, null);
        titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        saveView = view.findViewById(R.id.save_tv);
        noSaveView = view.findViewById(R.id.nosave_tv);
        contentView = view.findViewById(R.id.content_tv);
        // The no-title request comes before super.setContentView because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    public void setContent(String content) {
        this.contentView.setText(content);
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

    public void setTitle(String title) {
        this.titleView.setText(title);
        // Fake bold is set on the title's paint on every call, so a title set this way draws with
        // synthetic bold.
        titleView.getPaint().setFakeBoldText(true);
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
