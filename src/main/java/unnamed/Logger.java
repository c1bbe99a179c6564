/*
 * Static logging helpers that forward to android.util.Log only when the level's bit is set in
 * ENABLED_MASK, returning Log's result, or 0 when the message is suppressed.
 */
package unnamed;

import android.util.Log;

/**
 * 日志记录器
 */
public class Logger {

    public static int FLAG_1 = 1;
    public static int FLAG_2 = FLAG_1 << 1;
    public static int FLAG_ERROR = FLAG_2 << 1;
    public static int FLAG_4 = FLAG_ERROR << 1;
    public static int FLAG_INFO = FLAG_4 << 1;
    public static int FLAG_DEBUG = FLAG_INFO << 1;
    public static int FLAG_6 = FLAG_DEBUG << 1;
    /**
     * Computed once at class load: the flags are 1, 2, 4, 8, 16, 32 and 64, so (64 - 1) << 1 is
     * 126, which sets every bit except FLAG_1; error (4), info (16) and debug (32) all pass.
     */
    private static int ENABLED_MASK = (FLAG_6 - 1) << 1;
    protected static boolean enabled = true;

    public static int debug(String tag, String msg) {
        return ((ENABLED_MASK & FLAG_DEBUG) != 0) ? Log.d(tag, msg) : 0;
    }

    public static int info(String tag, String msg) {

        return ((ENABLED_MASK & FLAG_INFO) != 0) ? Log.i(tag, msg) : 0;

    }

    public static int error(String tag, String msg) {
        return ((ENABLED_MASK & FLAG_ERROR) != 0) ? Log.e(tag, msg) : 0;

    }

}
