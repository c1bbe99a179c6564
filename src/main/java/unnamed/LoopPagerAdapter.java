package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.List;

/**
 * <p>循环的
 *
 */

public class LoopPagerAdapter extends PagerAdapter {
    private List<ImageView> images;

    public LoopPagerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;   // 无数页
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = images.get(position % images.size());
        ViewParent parent = img.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(img);
        }
        container.addView(img);
        return images.get(position % images.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (images != null) {
            container.removeView(images.get(position % images.size()));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
