package unnamed;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

/**
 * 加载后回调
 */
public interface TemplateView {
    void onLoadError();
    void onLoadMoreFinished();
    /**
     * appendData and onLoadMoreFinished serve load-more. showData and onRefreshFinished serve
     * refreshes.
     */
    void showData(TemplateData templateData);
    void appendData(TemplateData templateData);

    void onRefreshFinished();
}
