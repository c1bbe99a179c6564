/*
 * Loads the category tree over HTTP and reports the outcome to a BigMakerView: errors call
 * showError, a response is parsed from JSON into a BigMakerItem and passed to onBigMakerLoaded,
 * and onAfter calls hideLoading. Every callback checks the view first, so once detachView has run,
 * late results are dropped.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mea.vbgvideo.bean.BigMakerItem;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BigMakerPresenterImp implements BigMakerPresenter {
    protected BigMakerView view;

    public BigMakerPresenterImp(BigMakerView view) {
        this.view = view;
    }

    @Override
    public void loadBigMaker(Context context, String url) {
        HttpManager.getInstance(context).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (view != null) {
                    view.showError();
                }
            }

            @Override
            public void onResponse(Call call, String response) {
                BigMakerItem item = JsonUtils.jsonToObject(response, BigMakerItem.class);
                if (view != null) {
                    view.onBigMakerLoaded(item);
                }
            }

            @Override
            public void onAfter() {
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }
}
