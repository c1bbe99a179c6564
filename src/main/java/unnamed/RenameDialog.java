/*
 * Rename dialog whose text field is capped at maxLength (15) characters and filtered against a
 * punctuation pattern. setName truncates the starting value, the TextWatcher enforces the cap and
 * the filter while the user types, and getName reads back the current text. The delete button
 * clears the field. The caller supplies the confirm and cancel actions through
 * setSureClickListener and setCancelClickListener, and the dialog does not dismiss itself on
 * either.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class RenameDialog extends Dialog {
    private static final String TAG = RenameDialog.class.getSimpleName();


    private EditText nameEdit;
    private Button deleteButton;
    private TextView cancelView;
    private TextView sureView;
    private int maxLength = 15;
    private TextView renameView;
    /**
     * A regex with a single character class of ASCII and full-width punctuation. It is matched
     * against one character at a time.
     */
    String illegalChars = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

    public RenameDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
        initListeners();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rename, null);
        nameEdit = (EditText) contentView.findViewById(R.id.rename_et);
        deleteButton = (Button) contentView.findViewById(R.id.delete_btn);
        cancelView = (TextView) contentView.findViewById(R.id.cancel_tv);
        sureView = (TextView) contentView.findViewById(R.id.sure_tv);
        renameView = (TextView) contentView.findViewById(R.id.renametv);
        // requestWindowFeature has to come before the content is set, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(contentView);
    }

    public void setNameLabel(String str) {
        // Concatenating with "" turns a null argument into the text "null".
        renameView.setText("" + str);
    }

    public String getName() {
        return nameEdit.getText().toString();
    }

    private void initListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                int total = s.length();
                Selection.setSelection(new SpannableString(s), total);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the character just before the cursor is tested. Typing "a!" leaves the
                // cursor at 2, '!' matches and is deleted, leaving "a". A pasted string has only
                // its last character checked.
                int index = nameEdit.getSelectionStart();
                if (index > 0 ) {
                    // That character is removed if it matches the illegalChars character class;
                    // anything else stays.
                    if((s.charAt(index-1)+"").matches(illegalChars)){
                        s.delete(index-1, index);
                    }
                }
                int len = s.toString().length();
                if (AppConfig.isDebug) {
                    Log.d(TAG, "len:" + len);
                }
                // Over the cap, the final character is removed, not the one typed. With 16
                // characters and the cursor mid-text, the 16th goes. Each deletion re-enters this
                // watcher.
                if (len > maxLength) {
                    s.delete(len - 1, len);
                }
            }
        });
    }

    public void setName(String originName) {
        // Keeps the first 15 characters of a longer name, e.g. a 20-character name loses its last
        // 5. A null argument throws NullPointerException.
        if (originName.length() > maxLength) {
            nameEdit.setText(originName.substring(0, maxLength));
        } else {
            nameEdit.setText(originName);
        }
    }

    public void setSureClickListener(View.OnClickListener listener) {
        sureView.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }
}
