/*
 * Builds a tabbed pager of category lists from a category tree. onBigMakerLoaded takes the
 * children of the category at categoryIndex, records their titles and ids, and setupViewPager
 * creates one CategoryRecycleFragment per tab. The presenter field is never assigned here; it is
 * only detached in onDestroy. selectTab may be called before or after the tabs exist: the
 * requested title is kept and applied again once they are built. Retry clicks go to onRetry, which
 * does nothing here.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.bean.BigMakerItem;
import com.iflytek.qxul.vbgvideo.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabFragment extends Fragment implements BigMakerView {
    protected View rootView;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected BigMakerPresenter presenter;
    protected List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos;
    protected RelativeLayout errorLayout;
    protected RelativeLayout loadingLayout;
    protected ImageView promptImage;
    protected TextView errorRetryText;
    //标题
    protected ArrayList<String> tabTitles = new ArrayList<>();
    //标题对应的分类 id
    protected ArrayList<String> tabIds = new ArrayList<>();
    private final String TAG = "BaseTabFragment";
    protected List<Fragment> childFragments;
    /**
     * Passed to every child fragment; 3 gives the three-column staggered layout in
     * BaseRecycleFragment.
     */
    protected int scene = 3;
    /**
     * Chooses which top-level category's children become the tabs; 0 means the first.
     */
    protected int categoryIndex = 0;
    protected int lastSelectedIndex = 0;
    protected int defaultTabIndex = 1;
    //推荐的下标
    protected int recommendedIndex = 0;
    protected int bannerIndex;
    /** The child asked for by selectTab, selected again once the tabs arrive. */
    private String selectedTitle;

    public void selectTab(String defaultType) {
        // An empty or null title is ignored and selectedTitle keeps its previous value.
        if (TextUtils.isEmpty(defaultType)) {
            return;
        }
        selectedTitle = defaultType;
        // Empty titles are skipped and the first exact match wins; with no match, index stays 0
        // and the first tab is selected. Example: titles A, B, C with B requested selects index 1.
        int index = 0;
        for (int i = 0; i < tabTitles.size(); i++) {
            if (!TextUtils.isEmpty(tabTitles.get(i))) {
                if (!tabTitles.get(i).equals(defaultType)) {
                    continue;
                } else {
                    index = i;
                    break;
                }
            }
        }
        // Before onCreateView the pager is null, so only selectedTitle is kept; onBigMakerLoaded
        // applies it once the tabs exist.
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_basetab, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
        // Offline, the pager is hidden and the error layout replaces the loading layout; the retry
        // text then calls onRetry.
        if (!AppUtils.isNetworkConnected(getContext())) {
            Log.d(TAG, "initView: isNetworkAvailable");
            viewPager.setVisibility(View.GONE);
            hideLoadingLayout();
            showErrorLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter may never have been set, hence the null check.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    protected void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_home);
        viewPager = (ViewPager) rootView.findViewById(R.id.fragmentviewpager);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.neterror);
        errorRetryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        promptImage = (ImageView) rootView.findViewById(R.id.propt_img);
        errorRetryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onRetry();
            }
        });
    }

    protected void onRetry() {

    }

    @Override
    public void showError() {
        hideLoadingLayout();
        showErrorLayout();
    }

    @Override
    public void onBigMakerLoaded(BigMakerItem data) {
        hideLoadingLayout();
        // Accepted only when desc and code match the fixed success values; a null item, an empty
        // category list or a category with no children all end in showError.
        if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {
            categoryDtos = data.getResult().getCategoryDtos();
            if (categoryDtos == null || categoryDtos.size() == 0) {
                showError();
            } else {
                int n = categoryDtos.size();
                Log.d(TAG, "parseBigmakerItem: categoryDtos=" + n);
                List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX> childCategorysBeanX = categoryDtos.get(categoryIndex).getChildCategorys();
                if (childCategorysBeanX == null || childCategorysBeanX.size()==0) {
                    showError();
                } else {
                    n = childCategorysBeanX.size();
                    Log.d(TAG, "parseBigmakerItem: childCategorys=" + n);
                    for (int i = 0; i < n; i++) {
                        String temp = childCategorysBeanX.get(i).getName();
                        int id = childCategorysBeanX.get(i).getId();
                        // tabIds and tabTitles are added to in the same order, so index i of one
                        // matches index i of the other, which setupViewPager relies on.
                        tabIds.add(id + "");
                        tabTitles.add(temp);
                        // If several children carry this name, recommendedIndex ends at the last
                        // one; if none does, it keeps its earlier value.
                        if ("推荐".equals(childCategorysBeanX.get(i).getName())) {
                            recommendedIndex = i;
                            Log.d(TAG, "parseBigmakerItem: n=" + recommendedIndex);
                        }
                    }
                    setupViewPager(tabTitles);
                    // Re-applies a title requested by selectTab before the tabs existed; a null
                    // selectedTitle is ignored.
                    selectTab(selectedTitle);
                }
            }
        } else {
            showError();
        }

    }

    /**
     * 初始化viewpager和tablayout
     */
    protected void setupViewPager(List<String> tabTitles) {
        Log.d(TAG, "initViewpager: ");
        viewPager.setVisibility(View.VISIBLE);

        childFragments = new ArrayList<>();

        int n = tabTitles.size();
        for (int i = 0; i < n; i++) {
            Bundle bundle = new Bundle();
            // Tab 0 gets bannerIndex 4 and the others 0, but since bannerHead is false for every
            // tab, BaseRecycleFragment.initViews adds no banner header to any of them.
            if (i == 0) {
                bundle.putInt("bannerIndex", 4);
            } else {
                bundle.putInt("bannerIndex", 0);
            }
            BaseRecycleFragment fragment = new CategoryRecycleFragment();
            bundle.putString("id", tabIds.get(i));
            bundle.putInt("scene", scene);
            bundle.putBoolean("bannerHead", false);
            fragment.setArguments(bundle);
            childFragments.add(fragment);
        }
        // The adapter uses the child fragment manager, so the tab fragments are managed inside
        // this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), childFragments, tabTitles);
        viewPager.setAdapter(adapter);
        // 将TabLayout与ViewPager绑定在一起
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void hideLoading() {
        hideLoadingLayout();
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }
}
