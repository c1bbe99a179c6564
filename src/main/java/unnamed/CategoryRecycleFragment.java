/*
 * Builds category template URLs; for example categoryId 12, pageIndex 3 and pageSize 20 give a
 * query of categoryId=12&pageIndex=3&pageSize=20, while refresh always requests pageIndex 1.
 */
package unnamed;

public class CategoryRecycleFragment extends BaseRecycleFragment {

    @Override
    public String buildLoadUrl(String tagFlag) {
        return AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize="
                + pageSize;
    }

    @Override
    public String buildRefreshUrl(String tagFlag) {
        return AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=" + 1 + "&pageSize="
                + pageSize;

    }
}
