package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/***
 * 专门用来接收类别id，并由类别id得到类别id之下的类别。然后传到下一层Fragment中。
 */

public class CategoryTabsFragment extends BaseTabFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments!=null){
            // A missing cataIndex or bannerIndex reads as 0, and so does a missing scene or
            // showIndex.
            categoryIndex = arguments.getInt("cataIndex",0);
            scene = arguments.getInt("scene");
            defaultTabIndex = arguments.getInt("showIndex");
            bannerIndex =arguments.getInt("bannerIndex");
        }
    }



    @Override
    protected void onRetry() {
        // Repeats the same scene-based request. presenter is assigned only in
        // onActivityCreated(), so this relies on it having run.
        presenter.loadBigMaker(getContext(),buildUrl(0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //用来接收categoryId，并由categoryId找到这个下面的子类别
        presenter = new BigMakerPresenterImp(this);
        presenter.loadBigMaker(getContext(), buildUrl(0));
    }

    /**
     * flag is not used. The URL is categoryPath followed by scene, so scene 2 gives categoryPath +
     * "2".
     */
    public String buildUrl(int flag) {
        return AppConfig.categoryPath + scene;

    }

    @Override
    protected void setupViewPager(List<String> categories) {
        viewPager.setVisibility(View.VISIBLE);
        childFragments = new ArrayList<>();
        // The loop runs over tabTitles but reads tabIds at the same index, so tabIds
        // needs at least as many entries.
        for (int i = 0; i < tabTitles.size(); i++) {
            String childCategoryId = tabIds.get(i);
            Bundle bundle = new Bundle();//用一个bundle来传递参数
            BaseRecycleFragment fragment = new CategoryRecycleFragment();
            bundle.putString("id",childCategoryId);
            bundle.putInt("scene",scene);
            // -1 means no banner. Otherwise only the tab at recommendedIndex gets bannerHead
            // true along with bannerIndex.
            if (recommendedIndex!=-1){//有轮播图
                if (i==recommendedIndex){//需要在第几个位置上添加banner轮播图
                    bundle.putBoolean("bannerHead",true);
                    bundle.putInt("bannerIndex",bannerIndex);
                }else {
                    bundle.putBoolean("bannerHead",false);
                }

            }else {
                bundle.putBoolean("bannerHead",false);
            }

            fragment.setArguments(bundle);
            childFragments.add(fragment);
        }
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), childFragments, categories);
        viewPager.setAdapter(tabPagerAdapter);
        //关于tabLayout和viewPager的联动：
        //1、tabLoyout的数量要和viewPager的数量一致，添加标题的数量要和viewPager中显示的内容一致
        //2、tabLayout中有tabMode，tabGravity等重要的参数
        // tabMode:tabmode分两种一种是TabLayout.MODE_FIXED，另一种是TabLayout.MODE_SCROLLABLE
        //这两种一种可以固定，另一种可以左右滑动。
        //当数量很少的时候，即title字数较少的时候可以选择fixed ,其他时候用scrollable
        //tabLayout和viewPager绑定
        tabLayout.setupWithViewPager(viewPager);
        //viewPager 设置viewpager的切换的数量
        viewPager.setOffscreenPageLimit(2);
        //tabLayout 设置成可以滚动的
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }
}
