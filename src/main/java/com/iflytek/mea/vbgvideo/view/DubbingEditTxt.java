/*
 * Compound view with a text input and a play/stop button inside a strip that can be collapsed or
 * expanded. The button plays or stops the entered text through a shared EditController, using this
 * view's hash code as an owner id so the controller can tell which instance started the current
 * session. While attached to a window the view listens for phone actions and stops playback when a
 * call starts ringing. setDubbing must supply the controller before the play button is clicked.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.utils.system.PhoneStateHelper;
import com.iflytek.qxul.vbgvideo.R;

import unnamed.EditCallback;
import unnamed.EditController;
import unnamed.Logger;

public class DubbingEditTxt extends LinearLayout {
    private RelativeLayout playVideoLayout;
    private ImageView playButton;
    private EditText editText;
    private Context context;

    private EditController dubbingPlayer;
    private int dubbingIndex;
    /**
     * Owner id passed to startEdit and compared with getCurEdit to decide whether a click stops or
     * starts playback.
     */
    private int selfId;
    private Handler handler=new Handler();

    private   String text="";
    public DubbingEditTxt(Context context) {
        super(context);
        init(context);
    }

    public DubbingEditTxt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DubbingEditTxt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the layout is inflated and attached to this view whichever
     * constructor the framework uses.
     */
    private void init(Context context) {
        this.context=context;
        selfId=this.hashCode();
        LayoutInflater.from(context).inflate(R.layout.layout_dubbing_edittxt, this, true);
        playVideoLayout = (RelativeLayout) findViewById(R.id.playvideo_view);
        editText = (EditText) findViewById(R.id.input);
        playButton = (ImageView) findViewById(R.id.playBtn);
        playButton.setOnClickListener(new PlayClickListener());
        // Registers with the process-wide helper in onAttachedToWindow; the listener is removed in
        // onDetachedFromWindow.
    }

    public void setDubbingText(String text) {
        editText.setText(text);
    }

    /**
     * Collapsed: a 10dp white strip with the button hidden and unclickable. Expanded: a 25dp strip
     * with the button visible and clickable.
     */
    public void setExpanded(boolean b) {
        ViewGroup.LayoutParams params = playVideoLayout.getLayoutParams();
        if(!b) {
            params.height = DubbingEditTxt.dpToPx(getContext(), 10);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playVideoLayout.setLayoutParams(params);
            playVideoLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            playButton.setVisibility(GONE);
            playButton.setClickable(false);
        } else {
            params.height = DubbingEditTxt.dpToPx(getContext(), 25);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playVideoLayout.setLayoutParams(params);
            playVideoLayout.setBackgroundColor(Color.parseColor("#EEEEEEEE"));
            playButton.setVisibility(VISIBLE);
            playButton.setClickable(true);
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 10dp gives 27.5 + 0.5 = 28.0, which is 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Provides the controller used by the play button and the phone listener; the click handler
     * reads dubbingPlayer without a null check.
     */
    public void setDubbing(int index, EditController dubbingPlayer) {
        this.dubbingIndex=index;
        this.dubbingPlayer=dubbingPlayer;
    }

    public EditText getEditText(){
        return editText;
    }

    class PlayClickListener implements OnClickListener {

        private PlayClickListener() {
        }

        @Override
        public void onClick(View v) {
            Logger.debug("DubbingEditTxt","PalyListener -----"
            +dubbingPlayer.getCurEdit()+"-----"
            + selfId+"---"
            + dubbingPlayer.isEditing());

            // Stops only when a session is running and this instance owns it; if another instance
            // is playing, the click starts this one's text.
            if(dubbingPlayer.isEditing()&&dubbingPlayer.getCurEdit() == selfId) {//正在播放 当前配音的编辑框的内容

                Logger.debug("DubbingEditTxt","PalyListener ---- ING");
                dubbingPlayer.stopEdit();
                playButton.setImageResource(R.drawable.ttsplay);
            } else {

                Logger.debug("DubbingEditTxt","PalyListener ---- NOT ING");
                // With empty input, a toast is shown and any running session is left alone.
                if(TextUtils.isEmpty(editText.getText().toString())){
                    Toast.makeText(context,"输入内容为空",Toast.LENGTH_SHORT).show();
                }else {
                    // Ends whatever session is running before this view's text starts.
                    dubbingPlayer.stopEdit();
                    startPlay(editText.getText().toString());
                }

            }
        }
    }
    /**
     * The callbacks set the icon: onCancel shows the stop icon, while onConfirm and onDismiss
     * restore the play icon.
     */
    private void startPlay(String text) {
        if(dubbingPlayer!=null) {
            dubbingPlayer.startEdit(text, new EditCallback() {
                @Override
                public void onConfirm() {
                    playButton.setImageResource(R.drawable.ttsplay);
                }

                @Override
                public void onCancel() {
                    playButton.setImageResource(R.drawable.ttsstop);
                }

                @Override
                public void onDismiss() {
                    playButton.setImageResource(R.drawable.ttsplay);
                }
            }, selfId);
        }
    }
    /**
     * Registering only while attached means a view not on screen gets no phone actions.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PhoneStateHelper.getInstance().addListener(phoneListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PhoneStateHelper.getInstance().removeListener(phoneListener);

    }

    /**
     * A field initializer, so it exists before onAttachedToWindow registers it.
     */
    private PhoneStateHelper.PhoneActionListener phoneListener = new PhoneStateHelper.PhoneActionListener() {
        @Override
        public void onAction(PhoneStateHelper.PHONE_ACTION action) {
            Logger.info("DubbingEditTxt", "[Listener]电话:" + action);
            switch (action) {
                case RINGING:
                    // Ownership is not checked here, so every attached instance stops the shared
                    // controller and resets its own icon when a call rings; LINEING and HANGUP
                    // change nothing.
                    if(dubbingPlayer != null && dubbingPlayer.isEditing()) {
                        playButton.setImageResource(R.drawable.ttsplay);
                        dubbingPlayer.stopEdit();
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
