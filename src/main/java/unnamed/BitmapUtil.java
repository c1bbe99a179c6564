/*
 * Forwards bitmap-to-bytes conversion to SessionUtils and dp-to-pixel rounding to DensityUtils.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtil {

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        return SessionUtils.toByteArray(bitmap, recycle);
    }

    public static int dp2px(Context context, int dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
