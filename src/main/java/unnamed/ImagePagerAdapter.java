/*
 * Pages through a fixed list of prebuilt views in a ViewPager. Each page object is the view
 * itself: instantiateItem adds it to the pager, and destroyItem removes it.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  当页面创建ViewPager的适配器。
 *
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<View> views = null;
    private HashMap<Integer, View> viewCache = null;

    public ImagePagerAdapter(Context context,  ArrayList<View> views) {
        this.context = context;
        this.views = views;
        viewCache = new HashMap<Integer, View>();
    }

    @Override
    public int getCount () {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem (View container, int position) {
        // The same view instance is reused each time a page is created. A view can have only one
        // parent, so destroyItem must remove it before it is added again.
        View view = views.get(position);
        ((ViewPager)container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE, so notifyDataSetChanged destroys and re-creates every page.
        return POSITION_NONE;
    }

}
