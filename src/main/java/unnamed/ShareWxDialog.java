/*
 * Two-choice dialog with a title, content text, a checkbox and save and no-save buttons, inflated
 * from dialog_sharewx in the constructor. Callers set the title, the button texts, and the button
 * and checkbox listeners through the setters, and the dialog wires no actions of its own. All
 * three setContentView overloads are overridden to do nothing, so only initView's call through
 * super sets the content, and later calls from callers are ignored.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class ShareWxDialog extends Dialog {
    private TextView titleView;
    private TextView saveView;
    private TextView noSaveView;
    private TextView contentView;
    private CheckBox checkBox;

    public ShareWxDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sharewx, null);
        // The title and checkbox ids come from a different R class than the other views, so
        // dialog_sharewx must declare those ids.
        titleView = (TextView) contentView.findViewById(com.yalantis.ucrop.R.id.title);
        saveView = (TextView) contentView.findViewById(R.id.save_tv);
        noSaveView = (TextView) contentView.findViewById(R.id.nosave_tv);
        this.contentView = (TextView) contentView.findViewById(R.id.content_tv);
        checkBox = (CheckBox) contentView.findViewById(com.yalantis.ucrop.R.id.checkbox);
        super.setContentView(contentView);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence). A call with a String argument resolves here and
     * writes to the title view inside the layout, not to the window title.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(this.contentView.getText().toString())) {
        }
        this.titleView.setText(title);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(View view) {
    }

    @Override
    public void setContentView(int layoutResID) {
    }

    public void setSaveText(String text) {
        this.saveView.setText(text);
    }

    public void setNoSaveText(String text) {
        this.noSaveView.setText(text);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkBox.setOnCheckedChangeListener(listener);
    }

    public void setNoSaveClickListener(View.OnClickListener listener) {
        this.noSaveView.setOnClickListener(listener);
    }

    public void setSaveClickListener(View.OnClickListener listener) {
        this.saveView.setOnClickListener(listener);
    }
}
