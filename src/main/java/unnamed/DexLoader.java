package unnamed;

import android.content.Context;
import android.support.multidex.MultiDex;

public class DexLoader {

    /**
     * Loads the app's secondary dex files; call from attachBaseContext.
     */
    public static void install(Context context) {
        MultiDex.install(context);
    }
}
