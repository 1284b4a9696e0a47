/*
 * Hosts three store pages in a ViewPager that is linked both ways with a TabLayout. onCreateView
 * rebuilds the shared pageList each time it runs. Page order matches tab order, and the m_asad_id
 * and startIndex arguments are handed to the third page. The pager adapter returns the page views
 * themselves as its items. Activity results that reach this fragment are forwarded to every page.
 */
package com.app.uparking.AuthorizedStore.TabLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The partner-store hub: tab 特約商店 (AuthorizedStorePageOne, stores near me), tab 我的店家
 * (AuthorizedStorePageTwo, the member's own stores) and tab 優惠消息 (AuthorizedStoreThree, offers
 * sent to me). Arguments: m_asad_id opens that offer; startIndex selects the tab (2: the offers).
 */
public class AuthorizedStoreTabFragment extends Fragment {

    /**
     * Shared by the pager adapter, which reads pages from it, and onActivityResult, which loops
     * over it.
     */
    private List<AuthorizedStorePageView> pageList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itinerary_tab_layout, container, false);
        ViewPager viewPager = rootView.findViewById(R.id.vp_horizontal_ntb);
        TabLayout tabs_layout = rootView.findViewById(R.id.tabs_layout);
        // Without arguments no offer is opened and the first tab is shown.
        String m_asad_id = "";
        int startIndex = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            m_asad_id = bundle.getString("m_asad_id", "");
            startIndex = bundle.getInt("startIndex", 0);
        }

        // Cleared so that a repeated onCreateView does not append a second set of pages after the
        // first.
        pageList.clear();
        // Index 0, 1 and 2 here must stay in the same order as the three tabs added below.
        pageList.add(new AuthorizedStorePageOne(getActivity(), this, ""));
        pageList.add(new AuthorizedStorePageTwo(getActivity()));
        // Only this page receives the arguments.
        pageList.add(new AuthorizedStoreThree(getActivity(), this, m_asad_id, startIndex));
        tabs_layout.addTab(tabs_layout.newTab().setText("特約商店"));
        tabs_layout.addTab(tabs_layout.newTab().setText("我的店家"));
        tabs_layout.addTab(tabs_layout.newTab().setText("優惠消息"));
        // Every page already exists, so the adapter hands out the prepared views instead of
        // inflating new ones.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Items are the page views themselves, so identity is enough.
                return object == view;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Adds the existing page view; the same object is returned as the item key.
                container.addView(pageList.get(position));
                return pageList.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only detaches the view; the page stays in pageList and keeps its state for the
                // next instantiateItem.
                container.removeView((View) object);
            }
        });
        // Together with the next line, a tab tap moves the pager and a swipe selects the tab.
        tabs_layout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs_layout));
        // For example, startIndex 2 opens on 優惠消息.
        viewPager.setCurrentItem(startIndex);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page receives every result; each page must filter by requestCode itself.
        for (AuthorizedStorePageView page : pageList) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showToolBar();
        ((MainActivity) getActivity()).updateToolBarTitle("特約商店");
    }
}
