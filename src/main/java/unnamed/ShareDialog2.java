/*
 * Dialog whose whole content is a ShareView inflated from share_layout, with a theme chosen by the
 * caller. setShareListener forwards the caller's VisibilityListener to that view.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;

import com.iflytek.mea.vbgvideo.view.ShareView;
import com.iflytek.qxul.vbgvideo.R;

public class ShareDialog2 extends Dialog {
    private ShareView shareView;

    public ShareDialog2(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public void setShareListener(VisibilityListener dialogCallback) {
        if (shareView != null) {
            shareView.setShareListener(dialogCallback);
        }
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The root of share_layout must be a ShareView, or this cast throws ClassCastException.
        shareView = (ShareView) LayoutInflater.from(getContext()).inflate(R.layout.share_layout, null);
        super.setContentView(shareView);
    }

}
