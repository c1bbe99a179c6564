/*
 * Runs the template GET requests, forwards their results to the single stored
 * TemplateLoadCallback, and starts TemplateDetailActivity for a chosen template. The callback is
 * kept in a field and read only when each response arrives. So detach, which clears both the
 * callback and the context, silences any request still running and makes later loadData calls do
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 加载模板通用的数据
 */
public class TemplateModelImpl implements TemplateModel {
    private Context context;

    private String TAG = "BaseFragmentModelImp";
    private TemplateLoadCallback callback;
    private int resolutionIndex;
    private int vipFlag = 0;

    public TemplateModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadData(String url, TemplateLoadCallback callback) {
        // A later loadData replaces this callback, so earlier requests still in flight report to
        // the newest one.
        this.callback = callback;
        if (context != null) {
            HttpManager.getInstance(context).get(url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Logger.debug(TAG, "" + e.toString());
                    if (TemplateModelImpl.this.callback != null) {
                        TemplateModelImpl.this.callback.onLoadError();
                    }
                }

                @Override
                public void onResponse(Call call, String response) {
                    // 回调
                    if (TemplateModelImpl.this.callback != null) {
                        TemplateModelImpl.this.callback.onLoadSuccess(response);
                    }
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // Completion is reported apart from success or error, from the library's
                    // onAfter hook.
                    if (TemplateModelImpl.this.callback != null) {
                        TemplateModelImpl.this.callback.onLoadComplete();
                    }
                }
            });
        }
    }

    @Override
    public void detach() {
        callback = null;
        context = null;
    }


    @Override
    public void openDetail(TemplateData.ResultBean.TemplateDTOsBean templateDTOsBean, int scene) {
        // Any value other than 1 counts as not a VIP template.
        if (templateDTOsBean.getIs_vip_template() == 1) {
            // 是会员模板
            vipFlag = 1;
        } else {
            vipFlag = 0;
        }
        // 根据分辨率的宽高确定resolutionIndex
        String metaData = templateDTOsBean.getMetadata();
        if (metaData != null) {
            MetaData data = JsonUtils.jsonToObject(metaData, MetaData.class);
            if (data != null) {
                String resolution = data.getResolution();
                if (resolution != null) {
                    // The resolution is read as width*height. "1280*720" gives 1280 and 720, a
                    // landscape frame, so index 1; "720*1280" gives 2. A square frame also gives
                    // 1, as do missing metadata, a missing resolution or a failed parse.
                    String width = resolution.substring(0, resolution.indexOf("*"));
                    String height = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                    int widthf = Integer.parseInt(width);
                    int heighg = Integer.parseInt(height);
                    if (widthf > heighg || widthf == heighg) {
                        resolutionIndex = 1;
                    } else {
                        resolutionIndex = 2;
                    }
                } else {
                    resolutionIndex = 1;
                }


            } else {
                resolutionIndex = 1;
            }
        } else {
            resolutionIndex = 1;
        }

        // context must still be set, so this works only before detach.
        Intent intent = new Intent(context, TemplateDetailActivity.class);

        intent.putExtra("id", templateDTOsBean.getId());
        intent.putExtra("cover", templateDTOsBean.getCover());
        intent.putExtra("title", templateDTOsBean.getTitle());
        intent.putExtra("desc", templateDTOsBean.getDescription());
        intent.putExtra("tags", templateDTOsBean.getTags());
        intent.putExtra("scene", scene);
        intent.putExtra("reoslutionIndex", resolutionIndex);
        intent.putExtra("is_vip_template", vipFlag);
        context.startActivity(intent);

    }
}
