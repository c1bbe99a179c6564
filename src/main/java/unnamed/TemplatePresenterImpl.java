/*
 * Connects a TemplateView to a TemplateModelImpl that it creates itself, and passes itself to the
 * model as the load callback. The refresh flag from the latest loadData decides two things:
 * whether parsed data replaces or extends the view's list, and which finished callback follows.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

/**
 * 模板通用的case
 */
public class TemplatePresenterImpl implements TemplatePresenter, TemplateLoadCallback{
    private TemplateView view;
    private TemplateModel model;
    private boolean refresh;

    public TemplatePresenterImpl(TemplateView view, Context context) {
        this.view = view;
        this.model = new TemplateModelImpl(context);
    }

    @Override
    public void loadData(String url, Context context, boolean isRefresh){
        Logger.debug("BaseFragmentPresenterImp", "load: "+ "url= loadRecycle=" + url);
        // Only one flag is kept, so the results of an earlier request still in flight are routed
        // by the latest call's flag.
        refresh = isRefresh;
        model.loadData(url,this);

    }

    @Override
    public void openDetail(TemplateData.ResultBean.TemplateDTOsBean templateDTOsBean, int scene) {
        if (model != null){
            model.openDetail(templateDTOsBean,scene);
        }
    }

    @Override
    public void detach() {
        view = null;
        model.detach();
        model = null;
    }

    @Override
    public void onLoadError() {
        if (view != null) {
            view.onLoadError();
        }
    }

    @Override
    public void onLoadSuccess(String response) {
        if (view != null) {
            // Parsing is skipped once the view has been detached.
            TemplateData templateData = JsonUtils.jsonToObject(response, TemplateData.class);
            if (refresh) {
                view.showData(templateData);
            } else {
                view.appendData(templateData);
            }
        }
    }

    @Override
    public void onLoadComplete() {
        if (view != null) {

            if (refresh) {
                view.onRefreshFinished();
            } else {
                view.onLoadMoreFinished();
            }
        }
    }
}
