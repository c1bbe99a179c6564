/*
 * Confirmation dialog whose body comes from a fixed layout inflated once in the constructor.
 * Callers then set the title and save-button text and attach click listeners to the save and
 * no-save views. All three setContentView overrides do nothing, so the layout cannot be swapped
 * after construction, and initView reaches the real implementation through super.setContentView.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class AutoPayTipsDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private TextView saveView;
    private TextView noSaveView;
    private CheckBox checkBox;

    public AutoPayTipsDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
    }

    private void initView() {
        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_autopay_tips, null);
        // The title and checkbox ids are resolved through the ucrop library's R class, while the
        // other ids come from the app's own R. Every id must exist in dialog_autopay_tips, or
        // findViewById returns null and the later setters fail.
        titleView = (TextView) dialogView.findViewById(com.yalantis.ucrop.R.id.title);
        saveView = (TextView) dialogView.findViewById(R.id.save_tv);
        noSaveView = (TextView) dialogView.findViewById(R.id.nosave_tv);
        contentView = (TextView) dialogView.findViewById(R.id.content_tv);
        checkBox = (CheckBox) dialogView.findViewById(com.yalantis.ucrop.R.id.checkbox);
        super.setContentView(dialogView);
    }

    /**
     * Ignored so callers cannot replace the layout inflated in initView.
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

    public void setTitleText(String title) {
        if (TextUtils.isEmpty(contentView.getText().toString())) {

        }
        titleView.setText(title);
    }

    public void setSaveText(String text) {
        saveView.setText(text);
    }

    /**
     * Only the listener is attached here, so the dialog does not dismiss itself on these clicks
     * unless the supplied listener calls dismiss.
     */
    public void setNoSaveListener(View.OnClickListener noSaveListener) {
        noSaveView.setOnClickListener(noSaveListener);
    }

    public void setSaveListener(View.OnClickListener saveListener) {
        saveView.setOnClickListener(saveListener);
    }
}
