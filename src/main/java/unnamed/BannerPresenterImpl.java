/*
 * Presenter that asks a BannerModelImpl for banner data, passing itself as the callback, and turns
 * the result into view calls: banners, an empty state, or hiding the loading indicator. release()
 * drops the view and context, so results that arrive later are ignored.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mea.vbgvideo.bean.BannerBean;

import java.util.List;

public class BannerPresenterImpl implements BannerPresenter, BannerCallback {

    private BannerView view;
    private BannerModel model;
    private Context context;

    public BannerPresenterImpl(Context context, BannerView view) {
        this.view = view;
        this.model = new BannerModelImpl();
        this.context = context;
    }

    @Override
    public void load(String bannerUrl) {
        model.load(context, bannerUrl, this);
    }

    @Override
    public void release() {
        view = null;
        context = null;
        model.release();
    }

    @Override
    public void onError() {
        if (view != null) {
            view.showEmpty();
        }
    }

    @Override
    public void onLoaded(BannerBean bannerBean) {
        // Banners show only when the bean exists, its result list is non-empty, the code is "0000"
        // and the first result's param list has items; every other case shows the empty state.
        if (bannerBean != null && bannerBean.getResult() != null && !bannerBean.getResult().isEmpty() && bannerBean.getCode().equals("0000")) {
            if (bannerBean.getResult().get(0).getParamValue().size() > 0) {
                List<BannerBean.ResultItem.ParamValueItem> bannerChildBeans = bannerBean.getResult().get(0).getParamValue();
                if (view != null) {
                    view.showBanners(bannerChildBeans);
                }
            } else {
                if (view != null) {
                    view.showEmpty();
                }
            }
        } else {
            if (view != null) {
                view.showEmpty();
            }
        }
    }

    @Override
    public void onFinished() {
        if (view != null) {
            view.hideLoading();
        }
    }
}
