package unnamed;

import android.content.Context;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

/**
 * 模板请求数据，跳转处理
 */
public interface TemplatePresenter {

    /**
     * isRefresh true replaces the results as a refresh; false appends them as load-more.
     */
    void loadData(String url, Context context, boolean isRefresh);
    void detach();

    void openDetail(TemplateData.ResultBean.TemplateDTOsBean templateDTOsBean, int scene);
}
