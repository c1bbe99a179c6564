/*
 * Tracks one vertical drag at a time over T. onInterceptTouchEvent watches moves until one passes
 * the touch slop in a direction the mode permits while T reports ready at that end, and then takes
 * the gesture. onTouchEvent then grows the header or footer by the drag divided by FRICTION. On
 * release it either starts a refresh or collapses the indicator. A refresh holds the indicator at
 * triggerDistance and ignores touches until the caller calls onRefreshComplete.
 */
package com.iflytek.mea.vbgvideo.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around one refreshable view T: pulling down at its start shows a header and,
 * once pulled far enough and released, asks the listener to refresh; pulling up at its end does the
 * same with a footer to load more. The header or footer stays until onRefreshComplete. Children
 * declared in XML go into T.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * One callback runs on a release past triggerDistance; the caller must later call
     * onRefreshComplete, or every touch keeps passing straight to T.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The indicator grows by half the finger's travel. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    private final int triggerDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private float initialX, initialY;
    /** 1 while pulling from the start, -1 from the end, 0 when not dragging. */
    private int pulling;
    /**
     * True from startRefreshing until onRefreshComplete; while it is set, onInterceptTouchEvent
     * lets every touch through to T.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels. At density 2 that is 120 px, which FRICTION turns into 240 px of finger
        // travel.
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = createIndicator(context);
        footerView = createIndicator(context);
        T view = createRefreshableView(context, attrs);
        // It was built from this layout's XML attributes; its own id and visibility stay apart.
        view.setId(View.NO_ID);
        view.setVisibility(VISIBLE);
        // Header and footer start at height 0 and T has weight 1, so T fills the layout until an
        // indicator is given a height.
        super.addView(headerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Assigned only after the three views are added, so those calls stay in this layout; from
        // here on, addView sends children declared in XML into T when T is a ViewGroup.
        refreshableView = view;
    }

    /**
     * Called from the constructor, before a subclass's own field initializers have run, so an
     * implementation must not rely on its fields.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether T shows its first content at the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether T shows its last content at the bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    private TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.parseColor("#999999"));
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return indicator;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A T that is not a ViewGroup cannot hold children, so they are added to this layout
        // beside the header and footer.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Read on every intercepted event; a drag already in progress continues in onTouchEvent even
     * if the mode changes.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    /**
     * Hides the header and footer; a new pull may start.
     */
    public void onRefreshComplete() {
        // Also runs on a release short of the trigger, so it is both the caller's finish signal
        // and the internal collapse.
        refreshing = false;
        pulling = 0;
        setIndicatorHeight(headerView, 0);
        setIndicatorHeight(footerView, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here hands the whole gesture to T.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                // A new touch clears any leftover direction from the last gesture.
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                // The direction is fixed once per gesture: the vertical move must exceed both the
                // slop and the horizontal move, so sideways swipes stay with T. Downward means
                // start, and upward means end.
                if (pulling == 0 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - initialX)) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        pulling = 1;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        pulling = -1;
                    }
                }
                break;
            default:
                break;
        }
        // Returning true steals the gesture: T receives ACTION_CANCEL and later events come to
        // onTouchEvent.
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an active drag this layout does not consume the event.
        if (pulling == 0) {
            return false;
        }
        // Multiplying by pulling makes upward drags positive, and max clamps a drag back past its
        // origin to 0. Example: pulling from the end with the finger moving from y 800 to 560
        // gives (560-800)*-1/2 = 120 px. Distance counts from ACTION_DOWN, so the indicator
        // appears at about touchSlop/2.
        int distance = (int) Math.max(0, (ev.getY() - initialY) * pulling / FRICTION);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showPull(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reaching exactly triggerDistance already counts as a refresh.
                if (distance >= triggerDistance) {
                    startRefreshing(pulling);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private void showPull(int distance) {
        // The label switches to the release text at the same threshold onTouchEvent uses, so what
        // the label shows matches what a release does.
        boolean ready = distance >= triggerDistance;
        if (pulling > 0) {
            headerView.setText(ready ? "松开刷新" : "下拉刷新");
            setIndicatorHeight(headerView, distance);
        } else {
            footerView.setText(ready ? "松开加载更多" : "上拉加载更多");
            setIndicatorHeight(footerView, distance);
        }
    }

    private void startRefreshing(int from) {
        refreshing = true;
        // Clearing pulling makes onTouchEvent ignore the rest of this gesture, and refreshing
        // blocks new ones.
        pulling = 0;
        if (from > 0) {
            headerView.setText("正在刷新...");
            setIndicatorHeight(headerView, triggerDistance);
        } else {
            footerView.setText("正在加载...");
            setIndicatorHeight(footerView, triggerDistance);
        }
        // The listener runs synchronously on this thread; with no listener, the indicator stays
        // until onRefreshComplete is called.
        if (refreshListener != null) {
            if (from > 0) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Relies on the LayoutParams set in the constructor; setLayoutParams triggers a new layout, so
     * T shrinks or grows to match.
     */
    private void setIndicatorHeight(View indicator, int height) {
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = height;
        indicator.setLayoutParams(params);
    }
}
