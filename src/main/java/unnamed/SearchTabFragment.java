/*
 * Shows two fixed tabs for one search id, with each page a CategoryUrlBuilder list that differs
 * only by sortType. onAttach takes the id and tagflag from the arguments, and onActivityCreated
 * resizes the inherited tab row and builds the pages.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchTabFragment extends BaseTabFragment {

    private final String logTag = "SearchTabFragment";
    private String categoryId;
    private String tagFlag;
    List<String> titles = new ArrayList<>();

    public SearchTabFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("id", "");
            tagFlag = bundle.getString("tagflag","");
        }
        // Title order sets the sort: the first tab gets sortType 1 and the second gets sortType 2.
        titles.add("最热");
        titles.add("最新");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tab row gets a 35dp height and a 30dp left margin, converted to pixels for this
        // screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,BasePopup.dp2px(getActivity(),35));
        layoutParams.setMargins(BasePopup.dp2px(getActivity(),30),0,0,0);
        tabLayout.setLayoutParams(layoutParams);
        setupViewPager(titles);
    }

    @Override
    protected void setupViewPager(List<String> titles) {
        Log.d(logTag, "initViewpager: ");

        viewPager.setVisibility(View.VISIBLE);
        childFragments = new ArrayList<>();
        // The loop runs over the titles field, not the parameter; when called from
        // onActivityCreated the two are the same list.
        for (int n = 0; n < this.titles.size(); n++) {
            Bundle args = new Bundle();
            CategoryUrlBuilder fragment = new CategoryUrlBuilder();

            args.putString("id", categoryId);
            args.putInt("scene", scene);
            args.putString("tagflag",tagFlag);
            args.putBoolean("bannerHead",false);
            // For example, n = 0 gives sortType 1, which CategoryUrlBuilder then puts into its
            // URLs.
            args.putInt("sortType",n + 1);
            fragment.setArguments(args);

            childFragments.add(fragment);
        }
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), childFragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED spreads the two tabs across the row instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

}
