/*
 * Turns the views passed to addView into ViewPager pages and draws one dot per page in a strip
 * over the pager's bottom edge. PagesAdapter reads the shared pages list, so each change to that
 * list is followed by notifyDataSetChanged, and each page change repaints the dots through
 * updateNav. Between startPlay and stopPlay, playNext moves one page forward every PLAY_INTERVAL
 * ms on the handler and wraps from the last page to the first. Detaching from the window stops the
 * playing.
 */
package com.iflytek.mea.vbgvideo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An auto-sliding banner: the views added with addView are its pages, shown one after another
 * every few seconds between startPlay and stopPlay, with a row of dots marking the current page.
 */
public class AbSlidingPlayView extends FrameLayout {
    private static final long PLAY_INTERVAL = 3000;

    private final List<View> pages = new ArrayList<>();
    private final ViewPager viewPager;
    private final LinearLayout navLayout;
    /**
     * Bound to the looper of the thread that builds the view, so playNext runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // Wraps with modulo: with 3 pages, item 2 goes to (2 + 1) % 3 = 0. With 0 or 1
                // page nothing moves, but the task still reposts itself.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
            }
            handler.postDelayed(this, PLAY_INTERVAL);
        }
    };

    public AbSlidingPlayView(Context context) {
        this(context, null);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNav();
            }
        });
        // Calls super.addView because addView is overridden to add pages. The pager goes in first,
        // so the dot strip added after it is drawn on top.
        super.addView(viewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        navLayout = new LinearLayout(context);
        navLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(8);
        navLayout.setPadding(padding, padding, padding, padding);
        super.addView(navLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6 dp at density 2 gives 12 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Adds a page. */
    @Override
    public void addView(View page) {
        pages.add(page);
        View dot = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
        params.setMargins(dp(3), 0, dp(3), 0);
        // Page i gets dot i, and updateNav relies on this to match each dot to its pager item.
        navLayout.addView(dot, params);
        viewPager.getAdapter().notifyDataSetChanged();
        updateNav();
    }

    /** Removes every page. */
    @Override
    public void removeAllViews() {
        pages.clear();
        navLayout.removeAllViews();
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /** Where the dots sit along the bottom edge, e.g. Gravity.CENTER_HORIZONTAL. */
    public void setNavHorizontalGravity(int gravity) {
        navLayout.setGravity(gravity);
    }

    public void startPlay() {
        // Removing the task first keeps at most one playNext pending, so repeated starts do not
        // speed up the sliding.
        stopPlay();
        handler.postDelayed(playNext, PLAY_INTERVAL);
    }

    public void stopPlay() {
        handler.removeCallbacks(playNext);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, playNext would keep reposting itself after the view has left the window.
        stopPlay();
    }

    private void updateNav() {
        for (int i = 0; i < navLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Opaque white marks the current item and half-transparent white marks the rest.
            dot.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : Color.parseColor("#80ffffff"));
            navLayout.getChildAt(i).setBackground(dot);
        }
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            // A view can have only one parent, so a page still attached elsewhere is detached
            // first.
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so added pages and a
            // clear show at once.
            return POSITION_NONE;
        }
    }
}
