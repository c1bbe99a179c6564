/*
 * Lets the user edit the replacement dubbing text for one anchor. It shows a reference image from
 * the edit_ref URL, which opens an enlarged overlay when tapped, and an input box prefilled from
 * the edit extra with a live length counter. It also shows a replace button that opens
 * DubbingActivity. Input is filtered and capped in afterTextChanged using the max and min extras.
 * VIP state read from AppConfig decides both the button's look and whether it opens
 * DubbingActivity. The title menu and both exit-dialog buttons write dubbtext, edittext and flag,
 * and mostly mClickPos, onto the launching intent and return it with result code 668449.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.CustomDialog;
import unnamed.DisplayHelper;
import unnamed.RefreshListener;

/**
 * 编辑替换主播
 */

public class ReplaceAnchorActivity extends VBGBaseActivity implements RefreshListener {
    private static final String TAG3 = ReplaceAnchorActivity.class.getSimpleName();
    private TitleHeaderView titleHeader;
    private TextView replaceButton,indexText,numberText;
    private ImageView origImage,scaleImage;
    private String refUrl,maxText;
    private EditText inputEdit;
    private String initialText;
    /**
     * clickPos and flag arrive in the launching intent, may be replaced by DubbingActivity's
     * result, and are handed back to the caller; maxLength stays 0 when the max extra is absent.
     */
    private int midIndex,imageWidth,midIndexCopy,maxLength,clickPos=-1,flag;
    private String name,dubbing,templateDubbing,dubbingPath,preview;
    private String title;
    Intent intent;
    private String dubbText,resultEditText;
    /**
     * Keeps the over-limit toast to one per run of rejected input; it is reset once the text drops
     * below maxLength or becomes empty.
     */
    private boolean maxWarned = false;
    private String minText,hintFormat;
    private RelativeLayout scaleLayout;
    /**
     * Checked with String.contains on a single character, so it works as a plain list of ASCII and
     * full-width punctuation rather than a regex; the bracket and backslash characters in it count
     * as allowed too.
     */
    String allowedChars="[`~!@#$%^&*()+=|{}':;'," + "\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
    private  LinearLayout container;
    private CustomDialog exitDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_anchor);
        initView();
    }


    private void initView() {
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setTitle("");
        titleHeader.setBackgroundColor(Color.parseColor("#ff9144"));
        titleHeader.setMenuText("确定");
        // Registers this activity, which implements RefreshListener, as the title bar's click
        // listener; the menu text is set to "确定".
        titleHeader.setViewClickListener(this);
        container= (LinearLayout) findViewById(R.id.ll_tatallayout);
        origImage = (ImageView) findViewById(R.id.orig_img);
        replaceButton = (TextView) findViewById(R.id.replace_anchor);
        indexText = (TextView)findViewById(R.id.index_tv);
        inputEdit = (EditText) findViewById(R.id.input_et);
        numberText = (TextView) findViewById(R.id.number_tv);
        scaleLayout= (RelativeLayout) findViewById(R.id.scale_layout);
        scaleImage= (ImageView) findViewById(R.id.scale_img);
        hintFormat=getResources().getString(R.string.inputhit);

        // The launching intent is kept in a field because every exit path adds its results to this
        // same intent and passes it to setResult, so the incoming extras also go back to the
        // caller.
        intent = this.getIntent();
        initialText = intent.getStringExtra("edit");
        maxText = intent.getStringExtra("max");
        refUrl = intent.getStringExtra("edit_ref");
        midIndex = intent.getIntExtra("midindex", -1);
        imageWidth = intent.getIntExtra("imageW", -1);
        midIndexCopy = intent.getIntExtra("midindex", -1);
        title = intent.getStringExtra("mtilte");
        name = intent.getStringExtra("name");
        clickPos=intent.getIntExtra("mClickPos",-1);
        flag=intent.getIntExtra("flag",-1);
        titleHeader.setTitle(title);
        dubbing=intent.getStringExtra("dubbing");
        templateDubbing=intent.getStringExtra("templatedubbing");
        Log.d(TAG3, "initView: templatedubbing="+templateDubbing);
        Log.d(TAG3, "initView: dubbing="+dubbing);
        dubbingPath=intent.getStringExtra("dubbingpath");
        preview=intent.getStringExtra("preview");

        Log.d(TAG3, "initView: " + initialText + "," + maxText + "," + refUrl);
        minText=intent.getStringExtra("min");

        if (initialText != null) {
            inputEdit.setText(""+initialText);
        }
        // The thumbnail bypasses both Glide's disk cache and its memory cache, so it is fetched
        // again each time the screen opens; the enlarged view below keeps the source on disk
        // instead.
        Glide.with(AppUtils.getApplication()).load(refUrl)
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(origImage);
        // The counter shows the current length over the max extra; for example, 12 characters with
        // max "30" shows "12/30".
        numberText.setText(inputEdit.getText().toString().length() + "/" + maxText);
        indexText.setText(""+midIndex);
        scaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//点击放大图后关闭放大图
                // Dropping the bitmap before hiding means the hidden overlay holds no image, and
                // the next tap loads it again.
                scaleImage.setImageBitmap(null);
                scaleLayout.setVisibility(View.GONE);
            }
        });
        origImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the full-screen overlay and loads the same refUrl into it with the source
                // cached on disk, so repeat taps can be served without a new download.
                scaleLayout.setVisibility(View.VISIBLE);
                Log.d(TAG3, "onClick: mImage图片的点击事件");
                float sh=(float)imageWidth/midIndexCopy;
                int fullSimpleHeight= (int) ((float)DisplayHelper.get(ReplaceAnchorActivity.this).y*sh);
                Log.d(TAG3, "onScale"+refUrl);
                 Glide.with(AppUtils.getApplication()).load(refUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(scaleImage);
            }
        });

        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The hint is set only when no initial text was passed, and limitInputLength then
                // trims text that is already over maxLength; returning false lets the EditText
                // still handle the touch normally.
                if (initialText==null){
                    inputEdit.setHint("输入要替换的配音文字");
                }
                limitInputLength();
                return false;
            }
        });

        if (maxText!=null){
            // Integer.parseInt throws NumberFormatException for a non-numeric max; when max is
            // null, maxLength keeps its default of 0.
            maxLength= Integer.parseInt(maxText);
        }

        this.inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Requires the "max" and "min" extras to be numeric strings, because
                // Integer.parseInt throws on null or non-numeric input. len is measured again after
                // the character check below.
                int len = editable.toString().length();
                int max= Integer.parseInt(maxText);
                int min=Integer.parseInt(minText);
                if (len > 0) {
                    // Only the last character is checked: if it is not a digit, not a letter and
                    // not in allowedChars, it is removed. For example, typing a space after "ab"
                    // leaves "ab".
                    if (!Character.isDigit(editable.charAt(len - 1)) && !Character.isLetter(editable.charAt(len - 1)) && !allowedChars.contains("" + editable.charAt(len - 1))) {
                        editable.delete(len - 1, len);
                        len = editable.toString().length();
                    }

                    // Over the limit, one character is trimmed. With maxLength 10, typing an 11th
                    // character deletes it and shows the hint built from min and max once. At
                    // exactly 10, maxWarned keeps its value.
                    if (len > maxLength) {
                        Log.d(TAG3, "afterTextChanged: " + maxLength);
                        editable.delete(len - 1, len);
                        if (!maxWarned){
                            String maxString=String.format(hintFormat,min,max);
                            Log.d(TAG3, "len>max"+maxString);
                            Toast.makeText(ReplaceAnchorActivity.this,maxString,Toast.LENGTH_SHORT).show();
                        }
                        maxWarned = true;
                    } else if (len < maxLength) {
                        maxWarned = false;
                    }
                } else {
                    maxWarned = false;
                }
                // The count is read from editable again because deletions above change it, and
                // editing the Editable inside afterTextChanged re-enters this watcher.
                numberText.setText(editable.toString().length() + "/" + maxText);
            }
        });
        // now is captured once here, so both the button style and the later click check test the
        // VIP window against the time the screen was set up, not the time of the click.
        final long now=System.currentTimeMillis();
        if (AppConfig.pendingShareName==null){
            replaceButton.setBackgroundResource(R.drawable.roundrectgrey);
        }else {
            // The active style is used only when a pendingShareName exists and now lies between
            // lastSyncTime and lastUpdateTime, both ends inclusive; otherwise the button is grey.
            if (AppConfig.lastSyncTime<=now&&AppConfig.lastUpdateTime>=now){
                replaceButton.setBackgroundResource(R.drawable.roundrect);
            }else {
                replaceButton.setBackgroundResource(R.drawable.roundrectgrey);
            }
        }
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.pendingShareName==null){//vip用户才能用的功能
                    Toast.makeText(ReplaceAnchorActivity.this,"vip用户才能替换主播哦",Toast.LENGTH_SHORT).show();
                }else {
                    if (AppConfig.lastSyncTime<=now&&AppConfig.lastUpdateTime>=now){
                        // Forwards the current text together with the dubbing, title, limits,
                        // position and flag extras, so DubbingActivity gets the same context this
                        // screen received.
                        Intent intent = new Intent(ReplaceAnchorActivity.this, DubbingActivity.class);
                        intent.putExtra("edittext", inputEdit.getText().toString());
                        intent.putExtra("dubbing", dubbing);
                        intent.putExtra("templatedubbing",templateDubbing);
                        Log.d(TAG3, "onClick:dubbing= " + dubbing);
                        intent.putExtra("dubbingpath", dubbingPath);
                        intent.putExtra("mtilte", title);
                        intent.putExtra("name", name);
                        intent.putExtra("max",maxText);
                        intent.putExtra("min",minText);
                        intent.putExtra("preview",preview);
                        intent.putExtra("mClickPos", clickPos);
                        intent.putExtra("flag", flag);
                        // Request code 668443 is matched in onActivityResult to take the edited
                        // text back.
                        startActivityForResult(intent, 668443);
                    }else {
                        Toast.makeText(ReplaceAnchorActivity.this,"vip用户才能替换主播哦",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG3, "onActivityResult: requestCode" + requestCode);
        // Both branches store the returned dubbtext for the exit paths and refresh clickPos and
        // flag, which become -1 when absent. The returned edittext replaces the input only when
        // present, and setting it runs the TextWatcher, so the filter and counter apply to it too.
        if (requestCode == 668443) {//返回到编辑主播界面
            dubbText = data.getStringExtra("dubbtext");
            Log.d(TAG3, "onActivityResult: "+dubbText);
            resultEditText = data.getStringExtra("edittext");
            clickPos=data.getIntExtra("mClickPos",-1);
            flag=data.getIntExtra("flag",-1);
            Log.d(TAG3, "onActivityResult:anchorpos "+clickPos);
            if (resultEditText != null) {
                inputEdit.setText(""+resultEditText);
            }
        } else if (requestCode == 668449) {//修改配音文字返回到编辑主播界面
            dubbText = data.getStringExtra("dubbtext");
            Log.d(TAG3, "onActivityResult: "+dubbText);
            resultEditText = data.getStringExtra("edittext");
            clickPos=data.getIntExtra("mClickPos",-1);
            flag=data.getIntExtra("flag",-1);
            if (resultEditText != null) {
                inputEdit.setText(""+resultEditText);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not finish the screen directly; the exit dialog decides how it closes.
        if (inputEdit.getText().toString()!=null){
            showExitDialog();
        }
    }

    private void showExitDialog() {
        // The dialog is created once and reused; its title, button texts and listeners are set
        // again on every call, and the title view is centred.
        if (exitDialog==null){
            exitDialog=new CustomDialog(this);
        }
        exitDialog.setTitle("是否保存编辑的内容");
        TextView title=(TextView)exitDialog.findViewById(com.yalantis.ucrop.R.id.title);
        title.setGravity(Gravity.CENTER);
        exitDialog.setSaveText("确定");
        exitDialog.setNoSaveText("取消");
        exitDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                // Falls back to the original dubbing extra when no dubbtext has come back from
                // DubbingActivity.
                if (dubbText==null){
                    Log.d(TAG3, "onClick:newdubbing==null ");
                    intent.putExtra("dubbtext",dubbing);
                }else{
                    intent.putExtra("dubbtext",dubbText);
                }
                intent.putExtra("edittext",inputEdit.getText().toString());
                intent.putExtra("mClickPos",clickPos);
                intent.putExtra("flag",flag);
                Log.d(TAG3, "onClick: "+resultEditText+","+dubbText);
                setResult(668449, intent);
                finish();
            }
        });
        // On the discard path, edittext is sent as null and mClickPos keeps whatever value the
        // launching intent carried, but dubbtext and flag are still returned with result code
        // 668449.
        exitDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                String text=inputEdit.getText().toString();
                if (dubbText==null){
                    Log.d(TAG3, "onClick:newdubbing==null ");
                    intent.putExtra("dubbtext",dubbing);
                }else{
                    intent.putExtra("dubbtext",dubbText);
                }
                intent.putExtra("edittext",(String)null);
                intent.putExtra("flag",flag);
                Log.d(TAG3, "onClick: "+resultEditText+","+dubbText);
                setResult(668449, intent);
                finish();
            }
        });
        if (!exitDialog.isShowing()){
            exitDialog.show();
        }
    }

    private void limitInputLength() {
        int beginLen = inputEdit.getText().toString().length();
        // If the max extra was absent, maxLength is 0 and any non-empty text is cut to empty here.
        // For example, with maxLength 5, "abcdefg" becomes "abcde" and the min/max hint is shown.
        if (beginLen != 0 && beginLen > maxLength) {
            String str_max=String.format(hintFormat,minText,maxText);
            inputEdit.setText(inputEdit.getText().toString().substring(0, maxLength));
            Toast.makeText(this, str_max, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * This is the title bar's confirm action. It gives the same result as the dialog's save
     * button: dubbtext (new or original), the current text, clickPos and flag go on the launching
     * intent with code 668449, and then the screen closes.
     */
    @Override
    public void onRefresh() {//处理确定按钮
        if (dubbText==null){
            Log.d(TAG3, "onClick:newdubbing==null ");
            intent.putExtra("dubbtext",dubbing);
        }else{
            intent.putExtra("dubbtext",dubbText);
        }
        intent.putExtra("edittext",inputEdit.getText().toString());
        intent.putExtra("mClickPos",clickPos);
        intent.putExtra("flag",flag);
        Log.d(TAG3, "onClick:anchorpos= "+clickPos);
        setResult(668449, intent);
        finish();
    }
}
