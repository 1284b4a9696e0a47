/*
 * Hosts the parking-sharing screen: two tabs over a ViewPager, one page for parking lots and one
 * for parking spaces, plus a toolbar add action. onCreateView loads member info and calls initTab,
 * which builds both pages, adds the tab titles and the pager adapter, then links tabs and pager in
 * initListener. The selected tab index is kept in mPagerType and decides which add screen the menu
 * action opens.
 */
package com.app.uparking.ParkingLotManagement.TabLayout;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.AddParkingLotFragmentV2;
import com.app.uparking.ParkingLotManagement.ParkingMapAddressFragment;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ParkingSpaceTabFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private static String TAG = "ParkingSpaceTabFragment";
    private View view;
    private TabLayout tabs_layout;
    private ViewPager viewPager;
    /**
     * Index of the selected tab: 0 is the lot page and 1 the space page, following the order in
     * which pages and tabs are added in initTab.
     */
    private int mPagerType;
    private List<ParkingSpaceSharingPageView> pageList;
    public SwipeRefreshLayout laySwipe;
    FragmentActivity activity;
    private MemberInfo memberInfo;
    private String token;
    private String member_id;
    private SharedPreferences settings;


    /**
     * 初始化ViewPager访问监听事件
     */
    private void initListener() {
        //页面滑动到某一页的时候查找所对应的tab页让其选中
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs_layout));
        //当某一个tab页被点击的时候让对应的ViewPager去显示对应的页面
        tabs_layout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        //当页面被选中时
        tabs_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //将当前页面下标更新为当前页面对应的下标
                mPagerType = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    /**
     * Page views and tab titles are added in the same order, so the tab index equals the page
     * index. The space page starts its first fetch in its own constructor, so building it here
     * already loads data.
     */
    public void initTab(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.vp_horizontal_ntb);

        tabs_layout = (TabLayout) v.findViewById(R.id.tabs_layout);
        tabs_layout.setTabIndicatorFullWidth(true);
        //分页的视图
        pageList = new ArrayList<>();

        ParkingSpacePageOne pageOne = new ParkingSpacePageOne(activity, this);

        pageList.add(pageOne);

        ParkingSpacePageTwo pageTwo = new ParkingSpacePageTwo(activity, this);


        pageList.add(pageTwo);

        tabs_layout.addTab(tabs_layout.newTab().setText("停車場"));
        tabs_layout.addTab(tabs_layout.newTab().setText("停車位"));
        viewPager.setAdapter(new ParkingSpaceSharingPagerAdapter(pageList));

        //初始化监听事件
        initListener();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces any items the activity had placed in the menu with this screen's
        // own menu.
        menu.clear();
        inflater.inflate(R.menu.menu_main2, menu);//menu add
        MenuItem menuItem = menu.findItem(R.id.action_add);

        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Fragment fragment;
                // The space tab opens the add-space form in new-space mode, and the lot tab opens
                // the map address screen to add a lot. Any other value opens nothing but still
                // reports the click as handled.
                if (mPagerType == 1) {
                    fragment = new AddParkingLotFragmentV2();
                    Bundle bundle = new Bundle();
                    bundle.putString("editspace", "2");//new add parking space
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).addFragment(fragment);
                } else if (mPagerType == 0) {
                    fragment = new ParkingMapAddressFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("editspace", "0");//new add parking lot
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).addFragment(fragment);
                }


                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.itinerary_tab_layout, null);
        // The activity and member info are set before initTab because the pages are built with
        // this activity, and the space page reads member info in its own constructor.
        activity = getActivity();
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        memberInfo = UparkingUtil.GetMemberInfo(activity);
        token = memberInfo.getToken();
        initTab(view);

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPagerType = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mPagerType = state;
    }

    @Override
    public void onResume() {

        // activity is set in onCreateView, which the fragment lifecycle runs before onResume.
        super.onResume();
        ((MainActivity) activity).showToolBar();
        ((MainActivity) activity).updateToolBarTitle("共享車位賺錢");

    }

}
