package unnamed;

import android.content.Context;
import android.graphics.Point;

public class ScreenMetrics {

    /**
     * The screen size in pixels, as ScreenUtils.getScreenSize gives it.
     */
    public static Point getInstance(Context context) {
        return ScreenUtils.getScreenSize(context);
    }
}
