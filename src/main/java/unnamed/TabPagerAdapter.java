package unnamed;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed fragment list with matching titles.
 */
public class TabPagerAdapter extends ek {
    private eh fragmentManager;
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(eh fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment a(int position) {
        // Returns the fragment at this position from the constructor list.
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }


    @Override
    public Object a(ViewGroup container, int position) {
        Fragment o = (Fragment) super.a(container, position);
        fragmentManager.a().c(o).c();
        return o;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        Fragment fragment = fragments.get(position);
        // Looks the fragment up by position in the list rather than using the passed object.
        fragmentManager.a().b(fragment).b();
    }

    @Override
    public CharSequence c(int position) {
        // titles must have an entry for every fragment position.
        return titles.get(position);
    }
}
