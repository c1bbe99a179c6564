package unnamed;

import android.view.ViewConfiguration;

public class ViewConfigHelper {

    /**
     * The distance a touch moves before it counts as a page drag.
     */
    public static int getTouchSlop(ViewConfiguration configuration) {
        return configuration.getScaledPagingTouchSlop();
    }
}
