/*
 * Collects a feedback message and a contact number, enables the submit button only while the
 * fields hold text, and deletes disallowed characters (such as emoji) as they are typed. On submit
 * the fields are posted as JSON. onCreate must call initViews before setListeners, because the
 * listeners use the views that initViews looks up. The contact must pass a phone-number or
 * QQ-number check before anything is sent. A reply counts as success only when its baseResult code
 * is "0000", which closes the screen. Any other reply, or a network error, shows a failure toast
 * and re-enables submit.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.FileSizeFormatter;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.StatusBarUtil;

public class FeedBackActivity extends VBGBaseActivity {
    private static final String TAG = FeedBackActivity.class.getSimpleName();

    private TitleHeaderView titleView;
    private EditText contentEdit;
    private EditText numberEdit;
    private TextView submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // A light status bar with dark icons over a white bar matches the white title bar set in
        // initViews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            StatusBarUtil.setStatusBarColor(this,R.color.white);
            StatusBarUtil.getStatusBarType(this);
        }
        // initViews has to run first, because setListeners dereferences the view fields it
        // assigns.
        initViews();
        setListeners();
    }

    private void initViews() {
        titleView = (TitleHeaderView) findViewById(R.id.title_layout);
        titleView.setTitle(getResources().getString(R.string.feedback));
        titleView.setBackgroundColor(Color.parseColor("#ffffff"));
        titleView.setMenuText("");

        contentEdit = (EditText) findViewById(R.id.feedback_et);
        // The layout must supply a hint, since getHint() is dereferenced. A fixed product name
        // inside it is replaced with the app_name string, so the hint names the app that is
        // running.
        String oldHint = contentEdit.getHint().toString();
        String newHint = oldHint.replace("微商小视频",getString(R.string.app_name));
        contentEdit.setHint(newHint);
        // The content is capped at 250 characters and the contact at 16. LengthFilter keeps the
        // part of pasted text that fits and drops the rest.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        contentEdit.setBackgroundColor(Color.WHITE);

        numberEdit = (EditText) findViewById(R.id.number_et);
        numberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        numberEdit.setBackgroundColor(Color.WHITE);
        submitView = (TextView) findViewById(R.id.submit_tv);
    }

    private void setListeners() {
        // Submit starts disabled, and the watchers below reset it on every change. Two watchers
        // sit on numberEdit and fire in the order they were added, so after a contact edit the
        // later one decides: submit is enabled only when both fields are non-empty. A content edit
        // looks only at the content length, so content "hi" with an empty contact enables submit;
        // onClick's contact check then rejects it.
        submitView.setEnabled(false);
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int txtSize = numberEdit.getText().toString().length();
                if (s.toString().length() > 0 && txtSize > 0) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int txtSize = contentEdit.getText().toString().length();
                if (s.toString().length() > 0 && txtSize > 0) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the character just before the cursor is checked, so each typed character is
                // tested as it arrives. An emoji is stored as a surrogate pair, and both halves
                // fail isValidChar. The low half is deleted first; that edit runs this callback
                // again with the cursor after the high half, which is then deleted too.
                int position = contentEdit.getSelectionStart() -1;
                if(position >= 0 && !isValidChar(s.charAt(position))) {
                    contentEdit.getText().delete(position, position + 1);
                    Toast.makeText(FeedBackActivity.this,"不支持输入表情哦~",Toast.LENGTH_SHORT).show();
                }
            }
        });

        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int txtSize = contentEdit.getText().toString().length();
                if (s.toString().length() > 0 && txtSize > 0) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation uses the trimmed text, while the JSON below reads the raw field text.
                String phone = numberEdit.getText().toString().trim();
                boolean isValid = FileSizeFormatter.isPhoneNumber(phone) || FileSizeFormatter.isQqNumber(phone);
                if (!isValid) {
                    Toast.makeText(FeedBackActivity.this, "请输入正确的手机号或QQ号", Toast.LENGTH_SHORT).show();
                } else {
                    // Example: with feedbackPath ".../feedback" and pendingShareId "42", the
                    // request goes to ".../feedback?userId=42". With no pending id, the bare path
                    // is used.
                    StringBuilder builder = new StringBuilder();
                    builder.append(AppConfig.feedbackPath);
                    if(!TextUtils.isEmpty(AppConfig.pendingShareId)) {
                        builder.append("?userId="+AppConfig.pendingShareId);
                        Log.d(TAG, "onClick: "+AppConfig.pendingShareId);
                    }
                    String data = "{contact:"+numberEdit.getText().toString()+",msg:"+contentEdit.getText().toString()+"}";
                    // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes
                    // and control characters. Contact 12345 and message say "hi" therefore give
                    // {"contact":"12345","msg":"say \"hi\""}.
                    String json="{\"contact\":"+JSONObject.quote(numberEdit.getText().toString())+",\"msg\":"+JSONObject.quote(contentEdit.getText().toString())+"}";;
                    if(AppConfig.isDebug){
                        Log.d(TAG, "json:"+json);
                    }
                    NetworkUtils.postJsonAsync(builder.toString(), json, new ResultCallback() {
                        @Override
                        public void onStart() {
                            // Disabling submit here blocks a second post while this one is
                            // pending. Every failure path below turns it back on.
                            submitView.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onResult(int statusCode, String result) {
                            if (AppConfig.isDebug) {
                                Log.d(TAG, "submit onSuccess:" + result);
                            }
                            try {
                                // The reply must be an object with a baseResult member, which is
                                // read as text and parsed again as an object holding code. Only
                                // "0000" returns early after closing the activity. A missing key
                                // or bad JSON throws JSONException and falls through to the
                                // failure toast, as do an empty baseResult and any other code.
                                JSONObject dataObject = new JSONObject(result);
                                String baseResult = dataObject.getString("baseResult");
                                if (!TextUtils.isEmpty(baseResult)) {
                                    JSONObject baseObject = new JSONObject(baseResult);
                                    String code = baseObject.getString("code");
                                    if (AppConfig.isDebug) {
                                        Log.d(TAG, "code:" + code);
                                    }
                                    if ("0000".equals(code)) {
                                        Toast.makeText(FeedBackActivity.this,"反馈成功",Toast.LENGTH_SHORT).show();
                                        FeedBackActivity.this.finish();
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(FeedBackActivity.this,"反馈失败",Toast.LENGTH_SHORT).show();
                            submitView.setEnabled(true);
                        }

                        @Override
                        public void onError(int statusCode, String error, Throwable connectException) {
                            // Transport errors get the same toast as a rejected reply, and
                            // re-enabling submit lets the user retry.
                            Toast.makeText(FeedBackActivity.this,"反馈失败",Toast.LENGTH_SHORT).show();
                            submitView.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Accepts NUL, tab, newline, carriage return, and the ranges 0x20–0xD7FF and 0xE000–0xFFFD.
     * The surrogate block 0xD800–0xDFFF is refused, and emoji arrive as surrogate pairs. Example:
     * 'A' (0x41) passes, while the high surrogate 0xD83D fails.
     */
    private static boolean isValidChar( char c ){
        return (c == 0x0 || c == 0x9 || c == 0xA || c == 0xD) ||
                (c >= 0x20 && c <= 0xD7FF) ||
                (c >= 0xE000 && c <= 0xFFFD) ||
                (c >= 0x10000 && c <= 0x10FFFF);
    }
}
