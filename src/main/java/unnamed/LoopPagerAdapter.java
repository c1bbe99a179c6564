/*
 * Pager adapter that appears endless by reporting Integer.MAX_VALUE pages and mapping each
 * position onto the image list by modulo, so one ImageView serves many positions. A map records
 * the position each view was last attached for, which lets destroyItem skip views already reused
 * elsewhere.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>循环的
 *
 */

public class LoopPagerAdapter extends PagerAdapter {
    private List<ImageView> images;
    private final Map<ImageView, Integer> attachedPositions = new HashMap<>();

    public LoopPagerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;   // 无数页
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // images must be non-empty, since the modulo divides by its size; with 3 images, position
        // 5 maps to index 2. A View can have only one parent, so it is detached before being added
        // here.
        ImageView img = images.get(position % images.size());
        ViewParent parent = img.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(img);
        }
        container.addView(img);
        attachedPositions.put(img, position);
        return images.get(position % images.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (images != null) {
            ImageView img = images.get(position % images.size());
            Integer attached = attachedPositions.get(img);
            // With 3 images, if position 5 reattached the view shown at position 2, destroying
            // position 2 finds 5 recorded and leaves the view in place.
            if (attached == null || attached == position) {
                container.removeView(img);
                attachedPositions.remove(img);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
