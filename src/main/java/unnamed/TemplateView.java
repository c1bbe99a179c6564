package unnamed;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

/**
 * 加载后回调
 */
public interface TemplateView {
    void onLoadError();
    void onLoadFinished();
    /**
     * appendData and onRecycleFinished serve load-more. showData and onLoadFinished serve
     * refreshes.
     */
    void appendData(TemplateData templateData);
    void showData(TemplateData templateData);

    void onRecycleFinished();
}
