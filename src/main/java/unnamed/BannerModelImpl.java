/*
 * Fetches banner JSON with an HTTP GET and forwards the outcome to a single BannerCallback: either
 * the parsed bean or an error, followed by a finish notice. The callback lives in a field that
 * release() clears, so responses arriving afterwards are dropped.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.iflytek.mea.vbgvideo.bean.BannerBean;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BannerModelImpl implements BannerModel {
    private BannerCallback listener;


    @Override
    public void load(Context context, String url, BannerCallback listener) {
        // Only the latest callback is kept; a second load replaces the first.
        this.listener = listener;
        requestBanner(context, url);
    }

    @Override
    public void release() {
        listener = null;
    }

    private void requestBanner(Context context, String bannerUrl) {
        Log.d("BannerModelImp", "load: url bannerUrl= " + bannerUrl);
        // A null URL sends nothing and fires no callback, not even onFinished.
        if (bannerUrl != null) {
            HttpManager.getInstance(context)
                    .get(bannerUrl, new StringCallback() {
                        @Override
                        public void onResponse(Call call, Object response) {
                            parseBanner(call, (String) response);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Log.d("BannerModelImp", "load: url onError: ");
                            if (listener != null) {
                                listener.onError();
                            }
                        }

                        public void parseBanner(Call call, String response) {
                            // Strips every backslash and unquotes an array sent as a string, so
                            // "list":"[{\"a\":1}]" becomes "list":[{"a":1}] and parses as a real
                            // array.
                            String s = response.replace("\\", "").replace("\"[{", "[{").replace("}]\"", "}]");
                            BannerBean bannerBean = JsonUtils.jsonToObject(s, BannerBean.class);

                            if (listener != null) {
                                listener.onLoaded(bannerBean);
                            }
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }
                    });
        }
    }
}
