/*
 * Wraps the list's adapter so that each row is a SwipeRow holding the adapter's view over a menu
 * built by the MenuCreator. onInterceptTouchEvent and onTouchEvent decide each gesture through the
 * shared touchState. A down away from the open row closes that row and swallows the rest of the
 * gesture, and a mostly sideways move past the touch slop starts a swipe. During a swipe the row's
 * offset follows the finger; on release the row settles open or closed at half the menu width, and
 * openRow remembers the open one. Menu buttons report clicks with the row's data position.
 */
package com.iflytek.mea.vbgvideo.swipemenulist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.MenuCreator;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuItem;

/**
 * A ListView whose rows slide aside when swiped to show the menu the MenuCreator gave them.
 * Direction 1: swipe left, the menu sits at the right; -1: swipe right, the menu at the left.
 * Touching another row closes the open one.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's index in the adapter's data (header rows not counted)
         * @param index    the menu item's index
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * NONE means no decision yet; SWIPE means touchRow is being dragged; CONSUMED means the
     * gesture closed an open row, and the rest of it is swallowed until the next down.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_CONSUMED = 2;

    /**
     * Pixels a finger must move sideways before a move counts as a swipe.
     */
    private final int touchSlop;
    /**
     * Read for menu placement when a row is built and for translation on every offset change, so
     * changing it after rows exist leaves their menu gravity as it was.
     */
    private int swipeDirection = 1;
    /**
     * Used only when a row is built, so recycled rows keep their menu; every row gets its menu
     * from the same create call, which receives no position.
     */
    private MenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Where the gesture's down landed, in this list's coordinates.
     */
    private float downX, downY;
    private int touchState;
    /**
     * The row under the down, or null over empty space or over a row that is not a SwipeRow, such
     * as a header.
     */
    private SwipeRow touchRow;
    /**
     * The row last settled open; handleDown closes it when a gesture starts elsewhere.
     */
    private SwipeRow openRow;
    /**
     * The row's offset when the swipe began, so dragging an open row continues from its open
     * position.
     */
    private float startOffset;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
    }

    public void setMenuCreator(MenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    private SwipeRow rowAt(float x, float y) {
        // pointToPosition counts header rows, and so does the first visible position, so their
        // difference is the child index.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private boolean handleDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        touchRow = rowAt(downX, downY);
        // Any down that is not on the open row, including one on empty space, closes that row and
        // takes the whole gesture, so the tap does not also click a row. A down on the open row
        // returns false, so its menu buttons still get the tap.
        if (openRow != null && openRow != touchRow) {
            openRow.settle(false);
            openRow = null;
            touchState = TOUCH_CONSUMED;
            return true;
        }
        return false;
    }

    /** Starts a swipe once the finger moved sideways past the slop on a row that has a menu. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Only the first qualifying move starts a swipe. It must be on a row with a menu, and its
        // horizontal travel must beat both the slop and the vertical travel.
        if (touchState == TOUCH_NONE && touchRow != null && touchRow.menuWidth() > 0
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            touchState = TOUCH_SWIPE;
            startOffset = touchRow.offset;
            // Keeps parents such as scroll or pull containers from taking the gesture during the
            // swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (handleDown(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // onInterceptTouchEvent has already seen this gesture's ACTION_DOWN.
        int action = ev.getActionMasked();
        // Reached when no child took the down. The list's own handling gets a cancel, so it drops
        // its pressed row and scroll tracking before the swipe takes over.
        if (touchState == TOUCH_NONE && action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (touchState == TOUCH_CONSUMED) {
            return true;
        }
        if (touchState == TOUCH_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                // The offset grows as the finger moves against the swipe direction. With direction
                // 1 and a start of 0, a finger moving 80 px left gives 80, clamped to the menu
                // width.
                touchRow.setOffset(startOffset + (downX - ev.getX()) * swipeDirection);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Example: a 200 px menu opens past 100 px and closes otherwise.
                boolean open = touchRow.offset > touchRow.menuWidth() / 2f;
                touchRow.settle(open);
                openRow = open ? touchRow : null;
                touchState = TOUCH_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A row: the adapter's view over a menu that slides in from the swipe side.
     */
    private class SwipeRow extends FrameLayout {
        final LinearLayout menuView;
        View contentView;
        /**
         * Built once per row, so a row keeps the same menu across rebinds.
         */
        SwipeMenu menu;
        /**
         * The data position of the current content, set on each getView and passed to the click
         * listener.
         */
        int position;
        /**
         * Ranges from 0 when closed up to menuWidth when fully open.
         */
        float offset;

        /**
         * Menu gravity is fixed here from swipeDirection: the start edge when it is negative, the
         * end edge otherwise.
         */
        SwipeRow(Context context, View content) {
            super(context);
            menuView = new LinearLayout(context);
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(createMenuButton(context, menu.getMenuItems().get(i), i));
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    swipeDirection < 0 ? Gravity.START : Gravity.END));
            setContent(content);
        }

        /**
         * The icon sits above the title, and each is added only when present; the width comes from
         * the item and the height fills the row.
         */
        private View createMenuButton(Context context, SwipeMenuItem item, final int index) {
            LinearLayout button = new LinearLayout(context);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.getIcon());
                button.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                title.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.addView(title);
            }
            button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, or when the listener returns false, the row closes and is
                    // no longer tracked as open.
                    boolean keepOpen = menuItemClickListener != null
                            && menuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        settle(false);
                        openRow = null;
                    }
                }
            });
            return button;
        }

        void setContent(View content) {
            // The inner adapter may return the same recycled view, so only a different view
            // replaces the old content.
            if (contentView != content) {
                if (contentView != null) {
                    removeView(contentView);
                }
                contentView = content;
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Always closes, so a reused row never shows a previous item's open menu.
            setOffset(0);
        }

        int menuWidth() {
            // Sum of the item widths; with no items it is 0, and startSwipe never starts a swipe.
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        /** Slides the content aside by offset px (0 to the menu width) and the menu in with it. */
        void setOffset(float value) {
            // Example: with direction 1, a 200 px menu and offset 50, the content moves 50 left
            // and the menu at the end edge sits 150 right of its place, so 50 px of it show.
            offset = Math.max(0, Math.min(menuWidth(), value));
            contentView.setTranslationX(-offset * swipeDirection);
            menuView.setTranslationX((menuWidth() - offset) * swipeDirection);
        }

        void settle(boolean open) {
            // Jumps at once, without animation.
            setOffset(open ? menuWidth() : 0);
        }
    }

    /**
     * Wraps each of the adapter's views in a SwipeRow; everything else is the adapter's.
     */
    private class SwipeMenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row hands its content to the inner adapter as convertView. setContent
            // then closes the row, so it stops being tracked as open.
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                row.setContent(adapter.getView(position, row.contentView, row));
                if (openRow == row) {
                    openRow = null;
                }
            } else {
                // A row built before setMenuCreator has an empty menu and cannot swipe.
                row = new SwipeRow(getContext(), adapter.getView(position, null, parent));
            }
            // Stored so that a menu click reports this row's current data position.
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the inner adapter, so its change notices reach the list
            // without passing through this wrapper.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
