/*
 * Holds one pre-built long-duration toast with a custom layout and fixed hint text, shown on
 * demand through a lazily created shared instance.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.qxul.vbgvideo.R;

public class RenderCompleteToast {

    private Toast toast;
    private static RenderCompleteToast instance;

    public static RenderCompleteToast getInstance(Context context) {
        // Only the first caller's context builds the shared toast; later context arguments are
        // ignored. The public constructor still allows separate instances.
        if (instance == null) {
            instance = new RenderCompleteToast(context);
        }
        return instance;
    }

    public RenderCompleteToast(Context context) {
        toast = new Toast(context);
        // Anchored to the bottom-left corner, offset 50 px horizontally and 150 px vertically.
        toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 50, 150);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.rendercomplete_toast_layout,null);
        TextView tv=(TextView) view.findViewById(R.id.toast_hint_tv);
        tv.setText(context.getResources().getString(R.string.renderingcompletehint));
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    public void show(){
        toast.show();
    }


}
