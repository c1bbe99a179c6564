package unnamed;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Thumbnail bytes for a share message.
     */
    public static byte[] bitmapToThumb(Bitmap bitmap, boolean recycle) {
        return SessionUtils.toByteArray(bitmap, recycle);
    }
}
