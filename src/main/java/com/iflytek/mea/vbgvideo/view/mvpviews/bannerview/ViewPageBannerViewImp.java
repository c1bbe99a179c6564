/*
 * Shows a paged image banner whose contents come through a presenter. loadBanners stores a
 * BannerLoadListener and asks the presenter to load a URL. The BannerView callbacks then act on
 * the result: showBanners builds pages, showEmpty reports failure and hideLoading signals the
 * listener. showBanners makes one dot per item and a list of image pages, using a fixed adapter
 * for one item or a LoopPagerAdapter for more, and starts a Handler loop that advances the pager
 * every five seconds while autoPlay is set. The owner must call destroy to stop that loop and
 * release the presenter, since detaching from the window only logs.
 */
package com.iflytek.mea.vbgvideo.view.mvpviews.bannerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.iflytek.mea.vbgvideo.bean.BannerBean;
import com.iflytek.qxul.vbgvideo.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerJumpManager;
import unnamed.BannerLoadListener;
import unnamed.BannerPresenter;
import unnamed.BannerPresenterImpl;
import unnamed.BannerView;
import unnamed.DensityUtils;
import unnamed.FixedPagerAdapter;
import unnamed.LoopPagerAdapter;
import unnamed.Logger;

public class ViewPageBannerViewImp extends RelativeLayout implements BannerView {

    /**
     * Pages handed to the pager adapter. They are cleared and refilled on every showBanners call,
     * and for two or three items each item appears twice.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Indicator dots, one per banner item. count is the item count, which can be smaller than the
     * number of pages, so page positions are reduced modulo count to find a dot.
     */
    private ImageView[] dots;
    private int count;
    private ViewPager viewPager;
    private LoopPagerAdapter adapter;
    private BannerLoadListener listener;
    /**
     * Decides only whether a timer tick advances the page; the tick keeps rescheduling itself
     * either way. showBanners sets it and showEmpty clears it.
     */
    private boolean autoPlay;

    private RadioGroup radioGroup ;      //下方选择器
    private LinearLayout tabLayout;     //radioGroup上层
    //url路径
    private ArrayList<String> urls = new ArrayList<String>();

    private View rootView;

    private BannerPresenter presenter;

    /**
     * Bound to the looper of the thread that constructs the view. Message 100 is a self-repeating
     * tick: each tick moves the pager one page forward when autoPlay is true and posts the next
     * tick 5000 ms later, so only removeMessages(100) ends the cycle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (autoPlay) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    handler.sendEmptyMessageDelayed(100, 5000);
                    break;
                default:
                    break;
            }
        }
    };

    public ViewPageBannerViewImp(Context context) {
        super(context);
        initViews(context);
    }

    public ViewPageBannerViewImp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ViewPageBannerViewImp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout with this view as parent, so the views found below are children of the
     * banner, and creates the presenter with this view as its BannerView. The pager and the dot
     * row start hidden until showBanners makes them visible.
     */
    public void initViews(Context context) {
        rootView = View.inflate(context, R.layout.paly_banner_item,this);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_recommend);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.tab_ll);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_vp_recommend);
        presenter = new BannerPresenterImpl(context,this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to grey, then lights the one for the new page. For example, 3
                // items doubled to 6 pages: page 49 lights dot 49 % 3 = 1.
                for (int i = 0; i < count; i++) {
                    dots[i % count].setImageResource(R.drawable.greycircle);
                }
                dots[position % count].setImageResource(R.drawable.whitecircle);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public  void showBanners(List<BannerBean.ResultItem.ParamValueItem> paramValueItems) {
        imageViews.clear();
        //开启自动轮播
        autoPlay = true;
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        count = paramValueItems.size();
        dots = new ImageView[count];
        // Old dots are removed before new ones are added, so repeated calls don't stack
        // indicators.
        tabLayout.removeAllViews();

            for (int i = 0; i < count; i++) {
                // If the context is missing, the method returns in the middle of the loop, leaving
                // the dots partly built and no adapter set.
                if (getContext() == null) {
                    Log.d("ViewPageBannerViewImp", "onResponse: getActivity()==null");
                    return;
                }
                dots[i] = new ImageView(getContext());
                dots[i].setImageResource(R.drawable.greycircle);
                // The dot size is 15 raw pixels, while the margins are converted through
                // DensityUtils.dp2px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
                params.bottomMargin = DensityUtils.dp2px(getContext(), 5);
                params.rightMargin = DensityUtils.dp2px(getContext(), 3);
                dots[i].setLayoutParams(params);
                tabLayout.addView(dots[i]);
            }

            if (getContext() != null) {
                if (count > 0) {
                    // The first dot starts lit to match the starting page, whose position is a
                    // multiple of count in the looping branches.
                    dots[0].setImageResource(R.drawable.whitecircle);
                }
                if (paramValueItems != null && paramValueItems.size() > 0) {
                    // One item gets a single page in a FixedPagerAdapter, and this branch posts no
                    // auto-advance tick.
                    if (paramValueItems.size() == 1) {
                        final BannerBean.ResultItem.ParamValueItem item = paramValueItems.get(0);
                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        loadCover(imageView, item);
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each click handler captures its own item, so a repeated page
                                // opens the same item as the page it copies.
                                BannerJumpManager.handleBannerClick(item, getContext(), urls);
                            }
                        });
                        imageViews.add(imageView);
                        FixedPagerAdapter adapter = new FixedPagerAdapter(imageViews);
                        viewPager.setAdapter(adapter);
                        if (listener != null) {
                            listener.onStart();
                        }
                    } else if (paramValueItems.size() < 4) {
                        for (int i = 0; i < paramValueItems.size() * 2; i++) {
                            final BannerBean.ResultItem.ParamValueItem item = paramValueItems.get(i % paramValueItems.size());
                            ImageView imageView = new ImageView(getContext());
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loadCover(imageView, item);
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BannerJumpManager.handleBannerClick(item, getContext(), urls);
                                }
                            });
                            imageViews.add(imageView);
                        }
                        adapter = new LoopPagerAdapter(imageViews);
                        viewPager.setAdapter(adapter);
                        // Starts at the largest multiple of the page count not above 50. For
                        // example, 6 pages give 50 - 50 % 6 = 48, so the starting page and dot 0
                        // line up.
                        viewPager.setCurrentItem(50 - (50 % imageViews.size()));
                        // Any pending tick is removed before a new one is posted, so repeated
                        // calls keep a single 5-second cycle.
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 5000L);
                        if (listener != null) {
                            listener.onStart();
                        }
                    } else {
                        Log.d("ViewPageBannerViewImp", "onResponse: size>4");
                        for (int i = 0; i < paramValueItems.size(); i++) {
                            final BannerBean.ResultItem.ParamValueItem item = paramValueItems.get(i % paramValueItems.size());
                            ImageView imageView = new ImageView(getContext());
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loadCover(imageView, item);
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BannerJumpManager.handleBannerClick(item, getContext(), urls);
                                }
                            });
                            imageViews.add(imageView);
                        }
                        adapter = new LoopPagerAdapter(imageViews);
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(50 - (50 % imageViews.size()));
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 5000L);
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                }
            }

    }

    @Override
    public void hideLoading() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Stops the tick, drops the handler, clears the listener and releases the presenter, in that
     * order.
     */
    public void destroy() {
        Logger.debug("ViewPageBannerViewImp","----onBannerDestory");
        if(handler !=null){
            handler.removeMessages(100);
            handler = null;
        }
        listener=null;
        if(this.presenter !=null){
            this.presenter.release();   //在bannerviewpager销毁时调用
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug("ViewPageBannerViewImp","----onDetachedFromWindow");
    }

    @Override
    public void showEmpty() {
        autoPlay = false;
        if (listener != null) {
            listener.onFailure();
        }
    }

    //暴露的方法让请求url
    public void loadBanners(String url, BannerLoadListener loadListener) {
        // The listener is stored before the load starts so that later view callbacks can reach it.
        // With no presenter, nothing is requested and the listener gets no call.
        listener = loadListener;
        if (presenter != null) {
            presenter.load(url);
        }
    }

    /**
     * Loads the item's cover as a bitmap, bypassing Glide's memory cache. If loading fails, the
     * page's image view is hidden, so that page shows blank.
     */
    private void loadCover(final ImageView imageView, final BannerBean.ResultItem.ParamValueItem paramValueItem) {
        Glide.with(getContext())
                .load(paramValueItem.getCover())
                .asBitmap().skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        imageView.setVisibility(GONE);
                    }
                });
    }
}
