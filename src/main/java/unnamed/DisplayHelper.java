package unnamed;

import android.content.Context;
import android.graphics.Point;

public class DisplayHelper {

    /**
     * The screen size in pixels, as ScreenUtils.getScreenSize gives it.
     */
    public static Point get(Context context) {
        return ScreenUtils.getScreenSize(context);
    }
}
