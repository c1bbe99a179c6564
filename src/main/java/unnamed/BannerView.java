/*
 * View contract for a banner screen: show banner items, show the empty state, hide loading.
 */
package unnamed;

import com.iflytek.mea.vbgvideo.bean.BannerBean;

import java.util.List;

public interface BannerView {
    void showEmpty();

    void showBanners(List<BannerBean.ResultItem.ParamValueItem> bean);

    void hideLoading();
}
