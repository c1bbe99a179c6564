/*
 * Puts the caller's adapter inside WrapAdapter, which adds the refresh row, the header views and
 * the load-more footer, and reads this view's flags each time it counts rows. onTouchEvent grows
 * the refresh row with the finger, and a release past refreshLimitHeight makes startRefresh call
 * the listener's onRefresh; onScrollStateChanged calls onLoadMore when scrolling stops on the last
 * inner item. The refreshing and loadingMore flags block repeat calls until the caller clears them
 * with stopRefresh, setRefreshComplete or setLoadMoreComplete. dataObserver forwards the inner
 * adapter's changes shifted by itemOffset, and nothing is pulled or loaded until a listener is
 * set.
 */
package com.iflytek.mea.vbgvideo.pulltorefreshrecycle;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.PullRefreshListener;

/**
 * A RecyclerView that refreshes when pulled down at its top and loads more when scrolled to its
 * end. The adapter set on it is shown after a refresh row and the header views, so positions in
 * this view are: 0 the refresh row, then one per header view, then the adapter's items, then the
 * load-more footer. Header and footer rows span all columns.
 */
public class PullToRefreshRecyclerView extends RecyclerView {

    /**
     * These view types sit at the very bottom of the int range so they stay clear of the inner
     * adapter's own types. Each header view gets TYPE_HEADER_BASE plus its index, so the third
     * header gets MIN_VALUE + 4.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;

    /**
     * Order in this list is display order; each view is handed out whole as a row, and
     * addHeaderView or removeHeaderViews rebuilds every row.
     */
    private final List<View> headerViews = new ArrayList<>();
    /**
     * The LayoutParams height of this row is the pull state: 0 while hidden, growing while pulled,
     * and held at refreshLimitHeight while refreshing.
     */
    private final TextView refreshHeader;
    /**
     * Its text switches between the idle and loading messages as a load-more starts and ends.
     */
    private final TextView footerView;
    private WrapAdapter wrapAdapter;
    private PullRefreshListener refreshListener;
    private View emptyView;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean footerEnabled = true;
    /**
     * Set by startRefresh and cleared by stopRefresh; while it is true, pulls and load-more are
     * ignored.
     */
    private boolean refreshing;
    /**
     * True from the onLoadMore call until setLoadMoreComplete, setRefreshComplete or
     * setLoadingMoreEnabled clears it, so only one load-more runs at a time.
     */
    private boolean loadingMore;
    /** True while a finger pulls the refresh row down. */
    private boolean isPull;
    /**
     * In pixels; defaults to 60 dp.
     */
    private int refreshLimitHeight;
    /**
     * Raw Y of the previous touch event; -1 means no event is recorded yet.
     */
    private float lastY = -1;

    /**
     * setAdapter registers this on the inner adapter. Every inner position is shifted by
     * itemOffset, so with two header views an insert at inner 0 becomes wrapped position 3.
     * checkEmpty runs only for full changes, inserts and removes.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + itemOffset(), clamp(positionStart, itemCount));
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + itemOffset(), clamp(positionStart, itemCount), payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + itemOffset(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + itemOffset(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is sent as a full refresh rather than as a shifted range.
            wrapAdapter.notifyDataSetChanged();
        }

        /** Keeps a change inside the adapter's items. */
        private int clamp(int positionStart, int itemCount) {
            // Example: with 10 items, a change reported from 8 with count 5 becomes 2 rows, and a
            // start past the end gives 0.
            return Math.max(0, Math.min(itemCount, wrapAdapter.adapter.getItemCount() - positionStart));
        }
    };

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, which is 120 px at density 2.
        refreshLimitHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // Starts at height 0, so the row is laid out and attached but takes no space.
        refreshHeader = createIndicator(context, 0);
        footerView = createIndicator(context, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setText("上拉加载更多");
    }

    /**
     * Height 0 marks a row whose size setHeaderHeight sets later, so it gets no vertical padding
     * that would show while hidden; any other height gets 10 dp at top and bottom.
     */
    private TextView createIndicator(Context context, int height) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.parseColor("#999999"));
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        indicator.setPadding(0, height == 0 ? 0 : padding, 0, height == 0 ? 0 : padding);
        indicator.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return indicator;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Stops forwarding changes from the previously wrapped adapter before a new wrapper
        // replaces it.
        if (wrapAdapter != null) {
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = new WrapAdapter(adapter);
        adapter.registerAdapterDataObserver(dataObserver);
        super.setAdapter(wrapAdapter);
        checkEmpty();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Makes the refresh, header and footer rows span the whole grid. The lookup reads
        // wrapAdapter when it is called, so it works whichever of setAdapter and setLayoutManager
        // comes first, and it replaces any lookup set on this grid earlier.
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrapAdapter != null && wrapAdapter.isSpecial(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public void setPullToRefreshListener(PullRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Disabling also hides the refresh row at once.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (!enabled) {
            stopRefresh();
        }
    }

    /**
     * Clears a running load-more and rebuilds the rows, because the footer row appears or
     * disappears with this flag.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled != enabled) {
            loadingMoreEnabled = enabled;
            loadingMore = false;
            notifyRowsChanged();
        }
    }

    /** Whether the load-more row is shown while loading more is enabled. */
    public void setFooterEnabled(boolean enabled) {
        if (footerEnabled != enabled) {
            footerEnabled = enabled;
            notifyRowsChanged();
        }
    }

    /** How far, in px, the refresh row must be pulled before a release refreshes. */
    public void setRefreshLimitHeight(int height) {
        refreshLimitHeight = height;
    }

    /** Shown instead of this view while the adapter has no items. */
    public void setEmptyView(View view) {
        // Has no effect until an adapter is set.
        emptyView = view;
        checkEmpty();
    }

    /**
     * The new header goes after the existing ones and moves every item down one position.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyRowsChanged();
    }

    /**
     * Returns the live list; editing it directly does not rebuild the rows.
     */
    public List<View> getHeaderViews() {
        return headerViews;
    }

    public void removeHeaderViews() {
        headerViews.clear();
        notifyRowsChanged();
    }

    /**
     * While this is true, load-more is skipped, and the next release ends the pull by either
     * refreshing or hiding the row.
     */
    public void setisPull(boolean pull) {
        isPull = pull;
    }

    /** Shows the refresh row and asks the listener to refresh, or hides it. */
    public void setRefreshing(boolean refresh) {
        // A request to refresh is ignored when pull refresh is disabled or no listener is set.
        if (refresh && pullRefreshEnabled && refreshListener != null) {
            startRefresh();
        } else if (!refresh) {
            stopRefresh();
        }
    }

    /** Hides the refresh row at once; a new pull may start. */
    public void stopRefresh() {
        // Cleared before resizing so that setHeaderHeight puts the pull text back.
        refreshing = false;
        setHeaderHeight(0);
    }

    /** Ends a refresh or a load-more. */
    public void setRefreshComplete() {
        stopRefresh();
        setLoadMoreComplete();
    }

    public void setLoadMoreComplete() {
        loadingMore = false;
        // Resets only the footer text; whether the footer shows depends on the enable flags.
        footerView.setText("上拉加载更多");
    }

    /**
     * Row counts shift, so a full change is needed; before setAdapter there is nothing to notify.
     */
    private void notifyRowsChanged() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Number of rows before the first inner item: the refresh row plus each header, which makes 3
     * with two headers.
     */
    private int itemOffset() {
        return 1 + headerViews.size();
    }

    /**
     * Hides this whole view while the inner adapter is empty, so no pull can start until items
     * arrive.
     */
    private void checkEmpty() {
        if (emptyView != null && wrapAdapter != null) {
            boolean empty = wrapAdapter.adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    private int headerHeight() {
        return refreshHeader.getLayoutParams().height;
    }

    /**
     * While refreshing, the text set by startRefresh stays. Otherwise the row shows the release
     * text once its height reaches refreshLimitHeight, and the pull text below that.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        params.height = height;
        refreshHeader.setLayoutParams(params);
        if (!refreshing) {
            refreshHeader.setText(height >= refreshLimitHeight ? "松开刷新" : "下拉刷新");
        }
    }

    /**
     * refreshing is set before resizing so that setHeaderHeight leaves the text alone. The row is
     * then held at refreshLimitHeight and scrolled into view before the listener is called.
     */
    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(refreshLimitHeight);
        refreshHeader.setText("正在刷新...");
        scrollToPosition(0);
        refreshListener.onRefresh();
    }

    /** The refresh row is on screen, so the list is at its top. */
    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When no previous position is recorded, as after an up resets it, this event becomes the
        // reference, so its first dy is 0.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                // A downward move starts the pull; once the row has height, upward moves shrink it
                // again.
                if (pullRefreshEnabled && !refreshing && refreshListener != null && isOnTop()
                        && (dy > 0 || headerHeight() > 0)) {
                    isPull = true;
                    // Uses half the finger travel, floored at 0, so a 100 px drag grows the row by
                    // 50 px.
                    setHeaderHeight((int) Math.max(0, headerHeight() + dy / 2));
                    // The move is consumed while the row shows, so the list does not scroll under
                    // it; at height 0 the move passes on and the list scrolls.
                    if (headerHeight() > 0) {
                        return true;
                    }
                }
                break;
            // Up, cancel and every other action, including a second finger going down or up, reset
            // lastY and end a pull here.
            default:
                lastY = -1;
                if (isPull && !refreshing) {
                    isPull = false;
                    // Example: with a 120 px limit, a row at 130 px on release refreshes and snaps
                    // to 120, while a row at 100 px closes.
                    if (headerHeight() >= refreshLimitHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more is checked only once scrolling stops, and never during a refresh, a pull or a
        // running load-more.
        if (state != SCROLL_STATE_IDLE || refreshListener == null || !loadingMoreEnabled
                || loadingMore || refreshing || isPull || wrapAdapter == null) {
            return;
        }
        LayoutManager layout = getLayoutManager();
        // Stays -1 for other layout managers, which never reaches the threshold below, so they get
        // no load-more; GridLayoutManager is a LinearLayoutManager and is covered.
        int last = -1;
        if (layout instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        } else if (layout instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last position, and the largest one counts.
            for (int position : ((StaggeredGridLayoutManager) layout).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        // Fires when the last inner item or the footer is visible. With two headers and 10 items
        // the threshold is position 12.
        if (layout != null && layout.getChildCount() > 0
                && last >= itemOffset() + wrapAdapter.adapter.getItemCount() - 1) {
            // Set before the listener is called, so no second load-more starts until this is
            // cleared.
            loadingMore = true;
            footerView.setText("正在加载...");
            refreshListener.onLoadMore();
        }
    }

    /**
     * Holder for the refresh, header and footer rows, whose views are fixed and need no binding.
     */
    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reads this view's headers and flags on every call, so any code that changes them must call
     * notifyRowsChanged.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The footer row exists only while both load-more and the footer are enabled.
         */
        boolean hasFooter() {
            return loadingMoreEnabled && footerEnabled;
        }

        boolean isSpecial(int position) {
            // Example: an offset of 3 and 10 items make positions 0 to 2 and position 13 special.
            return position < itemOffset() || position >= itemOffset() + adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            // Example: the refresh row, two headers, 10 items and a footer give 14.
            return itemOffset() + adapter.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < itemOffset()) {
                // Position 1 is the first header and gets TYPE_HEADER_BASE + 0.
                return TYPE_HEADER_BASE + position - 1;
            }
            int index = position - itemOffset();
            // Past the inner items, only the footer remains.
            return index < adapter.getItemCount() ? adapter.getItemViewType(index) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new RowHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new RowHolder(footerView);
            }
            // Turns a header type back into its index; any type outside that range belongs to the
            // inner adapter.
            int header = viewType - TYPE_HEADER_BASE;
            if (header >= 0 && header < headerViews.size()) {
                return new RowHolder(headerViews.get(header));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Special rows only need full span set, because this view manages their content.
            if (isSpecial(position)) {
                spanFull(holder.itemView);
            } else {
                // The inner adapter sees its own positions, so with two headers wrapped position 3
                // is inner 0.
                adapter.onBindViewHolder(holder, position - itemOffset());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isSpecial(position)) {
                spanFull(holder.itemView);
            } else {
                adapter.onBindViewHolder(holder, position - itemOffset(), payloads);
            }
        }

        private void spanFull(View view) {
            // Only staggered grids need this, because GridLayoutManager gets its spans from the
            // lookup set in setLayoutManager. The height is kept, which matters because the
            // refresh row stores its pull height there.
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams staggered = params instanceof StaggeredGridLayoutManager.LayoutParams
                        ? (StaggeredGridLayoutManager.LayoutParams) params
                        : new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
                staggered.setFullSpan(true);
                view.setLayoutParams(staggered);
            }
        }
    }
}
