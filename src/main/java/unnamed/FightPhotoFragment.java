/*
 * Hosts two fixed view pages in a ViewPager: a FakeXView page at index 0 and a FightWithPhotoView
 * page at index 1. They are switched either by swiping or by the two tab labels above them.
 * onCreateView inflates both pages, then binds the clicks. onActivityCreated and onSizeChanged
 * toggle a network-error layout against the pager based on the current connectivity, and the retry
 * label reloads both page views together. Tab text colours change only on tab clicks, while the
 * page listener keeps currentPage up to date.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.ui.FakeXView;
import com.iflytek.mea.vbgvideo.ui.FightWithPhotoView;
import com.iflytek.mea.vbgvideo.ui.VBGViewPager;
import com.iflytek.qxul.vbgvideo.R;

import java.util.ArrayList;
import java.util.List;

public class FightPhotoFragment extends Fragment implements SizeListener {

    private static final String TAG = FightPhotoFragment.class.getSimpleName();
    private View rootView;
    private VBGViewPager viewPager;
    private View fightPhotoPage;
    private View fakeXPage;
    private TextView bgMakerTab;
    private TextView fakeXTab;
    private int indicatorWidth;
    private int indicatorOffset = 0;
    /**
     * Index of the last selected page, compared in onPageSelected to skip a reselection of the
     * same page.
     */
    private int currentPage = 0;
    private FightWithPhotoView fightPhotoView;
    private FakeXView fakeXView;
    private View notifyLayout;
    private Button notifyCheckButton;
    private ImageView notifyDeleteImage;
    private TextView notifyText;
    private LinearLayout netErrorLayout;
    private TextView retryText;


    public FightPhotoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zbsq, container, false);
        // initPages needs rootView, so the inflate must come first, and bindClicks then needs the
        // tab and retry views that initPages looked up.
        initPages(inflater);
        bindClicks();
        return rootView;
    }

    private void initPages(LayoutInflater inflater) {
        // Inflated without a parent, so the pager supplies their layout parameters when the
        // adapter adds them.
        fightPhotoPage = inflater.inflate(R.layout.fightwithphoto_layout, null);
        fakeXPage = inflater.inflate(R.layout.fakex_layout, null);

        fightPhotoView = (FightWithPhotoView) fightPhotoPage.findViewById(R.id.fightphoto_layout);
        fakeXView = (FakeXView) fakeXPage.findViewById(R.id.fakex_view);

        bgMakerTab = (TextView) rootView.findViewById(R.id.bgmaker_tv);
        fakeXTab = (TextView) rootView.findViewById(R.id.fakex_tv);

        notifyLayout = (LinearLayout) rootView.findViewById(R.id.notify_layout);
        notifyCheckButton = (Button)rootView.findViewById(R.id.notify_check_btn);
        notifyDeleteImage = (ImageView)rootView.findViewById(R.id.notify_delete_img);
        notifyText = (TextView)rootView.findViewById(R.id.notify_tv);


        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        retryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);

        viewPager = (VBGViewPager) rootView.findViewById(R.id.ms_viewpager);
        // List order fixes the page indices: fakeXPage is 0 and fightPhotoPage is 1, matching the
        // indices the tab clicks pass to setCurrentItem.
        List<View> pages = new ArrayList<>();
        pages.add(fakeXPage);
        pages.add(fightPhotoPage);

        ViewListPagerAdapter adapter = new ViewListPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new IndicatorPageListener());
    }

    private void bindClicks() {

        //背景标签点击事件
        bgMakerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click on the tab of the page already shown does nothing. Otherwise the pager
                // switches to page 1, this label turns white and the other takes the select
                // colour.
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                    TranslateAnimation cadBottomIn = new TranslateAnimation(indicatorOffset, indicatorOffset * 2 + indicatorWidth, 0, 0);
                    cadBottomIn.setDuration(300);
                    cadBottomIn.setFillAfter(true);

                    bgMakerTab.setTextColor(Color.parseColor("#ffffff"));

                    fakeXTab.setTextColor(getResources().getColor(R.color.select));
                }
            }
        });


//fakeX标签点击事件
        fakeXTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                    TranslateAnimation cadBottomIn = new TranslateAnimation(indicatorOffset * 2 + indicatorWidth, 0, 0, 0);
                    cadBottomIn.setDuration(300);
                    cadBottomIn.setFillAfter(true);
                    fakeXTab.setTextColor(Color.parseColor("#ffffff"));
                    bgMakerTab.setTextColor(getResources().getColor(R.color.select));

                    // Only the fakeX tab rechecks the network, hiding the pager and showing the
                    // error layout when offline.
                    if (!AppUtils.isNetworkConnected(getContext())) {
                        viewPager.setVisibility(View.INVISIBLE);
                        netErrorLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewPager.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


//网络错误点击事件
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restores the pager and reloads both page views whichever page is shown,
                // then calls AppUtils.updateVersion.
                viewPager.setVisibility(View.VISIBLE);

                fakeXView.reload();
                fightPhotoView.reload();

                netErrorLayout.setVisibility(View.GONE);

                AppUtils.updateVersion(getContext());
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the error layout from connectivity once the views exist; the pager's own visibility
        // is not changed here.
        if (!AppUtils.isNetworkConnected(getContext())) {
            netErrorLayout.setVisibility(View.VISIBLE);
        } else {
            netErrorLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSizeChanged(int w, int h) {
        // Called through SizeListener. When connected, only the error layout is hidden and the
        // pager keeps whatever visibility it had.
        if (AppUtils.isNetworkConnected(getContext())) {
            netErrorLayout.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.INVISIBLE);
            netErrorLayout.setVisibility(View.VISIBLE);
        }

        // A width of 0 forces the error state even when connected, overriding the branch above.
        if (w == 0) {
            viewPager.setVisibility(View.INVISIBLE);
            netErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    class IndicatorPageListener implements ViewPager.OnPageChangeListener {
        int startOffset = indicatorOffset * 2 + indicatorWidth;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reselecting the current page skips this block; otherwise currentPage takes the new
            // index.
            if (currentPage != position) {
                TranslateAnimation cadBottomIn = null;
                switch (currentPage) {
                    case 0:
                        cadBottomIn = new TranslateAnimation(indicatorOffset, indicatorOffset * 2 + indicatorWidth, 0, 0);
                        break;
                    case 1:
                        cadBottomIn = new TranslateAnimation(indicatorOffset * 2 + indicatorWidth, 0, 0, 0);
                        break;
                }
                cadBottomIn.setDuration(300);
                cadBottomIn.setFillAfter(true);
                currentPage = position;
            }
        }
    }


    /**
     * Pages are prebuilt views that the adapter only adds to and removes from the container, so
     * the same instances come back each time a page returns.
     */
    public class ViewListPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewListPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Because the view itself is returned as the page key, isViewFromObject can compare by
            // identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
