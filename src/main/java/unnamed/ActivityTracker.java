/*
 * Holds one lazily created shared instance whose two hooks receive an activity as it opens or
 * closes; both hooks leave it untouched.
 */
package unnamed;

import android.app.Activity;

public class ActivityTracker {

    private static ActivityTracker instance;


    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void onActivityOpened(Activity activity) {
    }

    public void onActivityClosed(Activity activity) {
    }

}
