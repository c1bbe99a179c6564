/*
 * Callback through which banner loading reports a parsed bean, an error, and completion.
 */
package unnamed;

import com.iflytek.mea.vbgvideo.bean.BannerBean;

public interface BannerCallback {
    void onLoaded(BannerBean bannerBean);

    void onError();

    void onFinished();
}
