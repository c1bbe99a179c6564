/*
 * Callbacks a category loader uses to report errors, results and the end of loading.
 */
package unnamed;

import com.iflytek.mea.vbgvideo.bean.BigMakerItem;

public interface BigMakerView {

    void showError();

    void onBigMakerLoaded(BigMakerItem data);

    void hideLoading();
}
