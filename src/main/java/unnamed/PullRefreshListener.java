package unnamed;

/**
 * Pull down to refresh, pull up to load the next page.
 */
public interface PullRefreshListener {
    void onRefresh();

    void onLoadMore();
}
