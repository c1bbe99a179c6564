/*
 * Contract for loading banner data from a URL into a callback and releasing that callback.
 */
package unnamed;

import android.content.Context;

public interface BannerModel {
    void load(Context context, String url, BannerCallback callback);

    void release();
}
