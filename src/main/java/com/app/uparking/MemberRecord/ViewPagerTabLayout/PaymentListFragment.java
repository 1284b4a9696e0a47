/*
 * Hosts three swipeable pages (payment, in-and-out control, transaction record) in a ViewPager
 * kept in step with a TabLayout, inside the MainActivity that hosts it. onCreateView reads the
 * member token and an optional booking id from the arguments, then builds the pages through
 * initTab. If the UparkingConst.is_display_none_payment_page flag is set, it skips that step and
 * only resets the flag. Selecting the first or second tab makes that page reload its data with the
 * stored token. On resume it forwards to the payment page and restyles the activity's toolbar.
 */
package com.app.uparking.MemberRecord.ViewPagerTabLayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PaymentListFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private static String TAG = "MyItineraryTabFragment";
    View rootView;
    FragmentActivity activity;
    private Button btn_302,btnQRcode;
    private TextView tv_LogHint;
    private ViewPager viewPager;
    /**
     * Pages are added in the same order as the tabs, so a tab's position is also the index of its
     * page in the adapter.
     */
    private List<PageView> pageList;
    private ExpandableListView mExpandableListView;
    private PaymentPageList mPaymentPageList; // pay
    private InAndOutControlPageList mInAndOutControlPageList; //in_and_out
    private TransactionRecordPageList mTransactionRecordPageList;// trading
    private TabLayout tabs_layout;

    private LinearLayout mSearch_linearLayout;
    private MemberInfo memberInfo;
    private String member_id;
    private String token;
    private SharedPreferences settings;
    public SwipeRefreshLayout laySwipe;
    /**
     * Booking id handed to PaymentPageList. It is empty when the arguments lack "bkl_id" and null
     * when there are no arguments at all.
     */
    String bklId;
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
        }
    };
    private void initListener() {
        // These two listeners link both ways: tapping a tab moves the pager, and swiping the pager
        // selects the matching tab.
        tabs_layout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs_layout));
        // Tabs 0 and 1 refetch on every selection. Tab 2 (transaction record) has no reload here.
        tabs_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0 && mPaymentPageList != null){
                    mPaymentPageList.mPayment(token);
                } else if (tab.getPosition() == 1 && mInAndOutControlPageList != null) {
                    mInAndOutControlPageList.mInAndOutInformation(token);
                }
            }
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
    /**
     * Must run after activity and bklId are set, because the PaymentPageList constructor uses them
     * and starts its server request at once.
     */
    public void initTab(View view){
        viewPager = (ViewPager)view.findViewById(R.id.vp_horizontal_ntb);
        tabs_layout = (TabLayout)view.findViewById(R.id.tabs_layout);
        pageList = new ArrayList<>();
        mPaymentPageList = new PaymentPageList(activity, this, bklId);  // pay
        mInAndOutControlPageList = new InAndOutControlPageList(activity, this);   // in_and_out
        mTransactionRecordPageList = new TransactionRecordPageList(activity, this); // record
        pageList.add(mPaymentPageList);
        pageList.add(mInAndOutControlPageList);
        pageList.add(mTransactionRecordPageList);

        tabs_layout.addTab(tabs_layout.newTab().setText("繳費/進出控制"));   // payment
        tabs_layout.addTab(tabs_layout.newTab().setText("我的設備控制"));   // device control
        tabs_layout.addTab(tabs_layout.newTab().setText("交易紀錄"));     // record
        viewPager.setAdapter(new ViewPagerAdapter(pageList));
        initListener();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.itinerary_tab_layout,null);
        activity = getActivity();
        // The token is read once per view creation, and later tab reloads reuse this copy.
        memberInfo = UparkingUtil.GetMemberInfo(activity);
        token = memberInfo.getToken();
        settings = activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bklId = bundle.getString("bkl_id","");
            // Clearing the arguments means a later onCreateView on the same fragment reads an
            // empty booking id. The payment page therefore does not jump to the same booking
            // details again.
            bundle.clear();
        }
        // One-shot flag: when set, this view gets no pages and the flag is reset, so the next
        // creation builds the tabs normally. The page fields then stay null, which the null checks
        // in the tab listener and onResume cover.
        if(UparkingConst.is_display_none_payment_page){
            UparkingConst.is_display_none_payment_page = false;
        }else{
            initTab(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        bklId = "";
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when initTab was skipped because of the flag.
        if(mPaymentPageList != null){
            mPaymentPageList.onResume();
        }
        ((MainActivity) activity).showToolBar();
        ((MainActivity) getActivity()).updateToolBarBackgroud(R.color.new_theme_background_color);
        ((MainActivity) getActivity()).updateToolBarDrawerArrowColor(getResources().getColor(R.color.white));
        ((MainActivity) activity).updateToolBarTitle("繳費");
    }
}
