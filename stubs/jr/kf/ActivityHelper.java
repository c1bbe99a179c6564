// Stand-in for an outside screen helper the splash screen calls: it adds nothing here; back on the splash screen does nothing.
package jr.kf;

import android.app.Activity;

public class ActivityHelper {

    public static void ya(Activity activity) {
    }

    public static void reflectC(Activity activity, int code) {
    }
}
