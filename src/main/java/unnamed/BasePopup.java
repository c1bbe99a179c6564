/*
 * Shows an inflated layout in a PopupWindow below an anchor view and dims the host activity while
 * the popup is open. Builder collects the activity, layout id, size and dim alpha (0.5 unless
 * set), and create() hands it to the constructor, which inflates the layout and configures the
 * window. show() places the popup and then dims the activity window to dimAlpha. Because the
 * instance is its own dismiss listener, onDismiss puts the alpha back to 1 however the popup
 * closes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup implements PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    /**
     * Taken from the Builder that created this instance; it inflates and dims against that activity.
     */
    private Activity activity;
    private View contentView;
    private float dimAlpha;

    public BasePopup(Builder builder) {
        dimAlpha = builder.alpha;
        activity = builder.activity;
        contentView = LayoutInflater.from(activity).inflate(builder.layoutId, null);
        // Width and height are used as given, and they stay 0 when the Builder setters are not
        // called.
        popupWindow = new PopupWindow(contentView, builder.width, builder.height);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // An animation style of 0 keeps the PopupWindow default.
        if (builder.animationStyle != 0) {
            popupWindow.setAnimationStyle(builder.animationStyle);
        }
        popupWindow.setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public BasePopup show(View view, int xOff, int yOff) {
        if (popupWindow != null) {
            // From API 24 the popup is placed by absolute screen Y: the anchor's top plus its
            // height plus yOff. In this branch x is fixed at 0 and xOff is ignored. Example: an
            // anchor top of 300, a height of 100 and a yOff of 10 give y 410. Older versions use
            // showAsDropDown with both offsets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location_Y = new int[2];
                view.getLocationOnScreen(location_Y);
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location_Y[1] + view.getHeight() + yOff);
            } else {
                popupWindow.showAsDropDown(view, xOff, yOff);
            }
            setBackgroundAlpha(dimAlpha);
        }
        return this;
    }

    public View findViewById(int id) {
        return popupWindow != null ? contentView.findViewById(id) : null;
    }

    /**
     * Sets alpha on the whole activity window. On each call it also sets a horizontal margin of 15
     * dp as a fraction of screen width. At density 2 on a 1080 px wide screen that is 30 / 1080,
     * about 0.028.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        params.horizontalMargin = dp2px(activity, 15) / (float) activity.getResources().getDisplayMetrics().widthPixels;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 15 dp at density
     * 2.75 is 41.25, plus 0.5 gives 41.75, which becomes 41.
     */
    public static int dp2px(Context context, float dip) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;
        return (int) (dip * scale + .5f);
    }

    public static class Builder {
        private Activity activity;
        private int layoutId;
        private int width;
        private int height;
        private int animationStyle;
        private float alpha = 0.5f;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public BasePopup create() {
            return new BasePopup(this);
        }
    }
}
