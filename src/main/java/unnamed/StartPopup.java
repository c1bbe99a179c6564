/*
 * Wraps the startcommose layout in a PopupWindow sized to its content. It inflates the layout with
 * the application from AppUtils.getApplication(), not with the context passed to the constructor.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.iflytek.qxul.vbgvideo.R;

public class StartPopup extends PopupWindow {

    public StartPopup(Context context) {
        super(context);
        initView();

    }

    private void initView() {
        final LayoutInflater inflater = LayoutInflater.from(
            AppUtils.getApplication());
        final View contentView = inflater.inflate(R.layout.startcommose, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

}
