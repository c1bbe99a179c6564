/*
 * Builds the request URLs for a paged template list from the inherited categoryId, pageIndex,
 * pageSize and sortType. versionId "1" selects the category-template endpoint with its fixed
 * version, product, osId and channel parameters, and any other value selects the tag-template
 * endpoint.
 */
package unnamed;

import android.util.Log;

public class CategoryUrlBuilder extends BaseRecycleFragment {
    @Override
    public String buildRefreshUrl(String versionId) {
        String url;
        // A refresh always asks for page 1; on the tag path, for example, this gives
        // tagId=12&sortType=1&pageIndex=1&pageSize=20.
        if ("1".equals(versionId)){
            url = AppConfig.categoryTemplatesPath + "categoryId=" + categoryId + "&pageIndex=1&pageSize=" + pageSize+"&sortType="+sortType+
            "&version=0&product=" + AppConfig.productId + "&osId=1&channelName=" + AppConfig.yingyongbaoChannel;
        }else {
            url = AppConfig.tagTemplatesPath + "tagId=" + categoryId + "&sortType="+sortType + "&pageIndex=1&pageSize=" + pageSize;
        }

        Log.d("", "getRefreshUrl: url=" + url);
        return url;
    }

    @Override
    public String buildLoadUrl(String versionId) {
        String url;
        // Load-more sends the current pageIndex in place of the fixed 1.
        if ("1".equals(versionId)) {
            // 加载更多
            url = AppConfig.categoryTemplatesPath + "categoryId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize
                    + "&sortType="+sortType +"&version=0&product=" + AppConfig.productId + "&osId=1&channelName=" + AppConfig.yingyongbaoChannel;
        } else {
            // 加载更多
            url = AppConfig.tagTemplatesPath + "tagId=" + categoryId +"&sortType="+sortType+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }
        Log.d("", "getLoadUrl: url=" + url);
        return url;
    }
}
