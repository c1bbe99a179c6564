/*
 * Serves a fixed list of fragments and titles to a ViewPager. Instead of letting
 * FragmentPagerAdapter detach pages that scroll away, it hides them in destroyItem and shows them
 * again in instantiateItem, so each fragment stays attached and keeps its view. Titles are looked
 * up by the same index as fragments.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment o = (Fragment) super.instantiateItem(container, position);
        // The fragment found or added by the superclass is shown, undoing the hide from an earlier
        // destroyItem.
        fragmentManager.beginTransaction().show(o).commitAllowingStateLoss();
        return o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = fragments.get(position);
        // super is not called, so the page is only hidden and remains attached to the fragment
        // manager.
        fragmentManager.beginTransaction().hide(fragment).commit();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as fragments, or this index throws.
        return titles.get(position);
    }
}
