/*
 * Loads template data by URL into a callback, opens a template's detail screen, and detaches.
 */
package unnamed;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

/**
 * 模板请求数据，跳转处理
 */
public interface TemplateModel {

    void loadData(String url,TemplateLoadCallback callback);
    void detach();

    void openDetail(TemplateData.ResultBean.TemplateDTOsBean bean, int scene);
}
