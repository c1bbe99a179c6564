package unnamed;

import android.content.Context;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

/**
 * 模板请求数据，跳转处理
 */
public interface TemplatePresenter {

    /**
     * isRecycleMode true appends results as load-more; false replaces them as a refresh.
     */
    void loadData(String url, Context context, boolean isRecycleMode);
    void detach();

    void openDetail(TemplateData.ResultBean.TemplateDTOsBean templateDTOsBean, int scene);
}
