/*
 * Lists the signed-in member's records of many kinds in one expandable list, the kind chosen by
 * the options menu, a fragment argument or the message default. Choosing a kind sets menuItemType
 * and its request fields, then a request method calls an API class with the token, parses the JSON
 * with Gson and hands it to a view builder that swaps the adapter. Swipe refresh, scroll paging
 * and callbacks share those fields plus currentPage, totalPage and isLoading. Paged kinds keep
 * their first page and append later ones. Store income adds a store spinner, saved filters and a
 * withdrawal dialog.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.AuthorizedStoreApi;
import com.app.uparking.API.ComplaintApi;
import com.app.uparking.API.FavoriteApi;
import com.app.uparking.API.GetBookingPayLogByMemberIDv3Api;
import com.app.uparking.API.GetMemberAgentApi;
import com.app.uparking.API.GetMemberBonusPointApi;
import com.app.uparking.API.GetMemberMessageApi;
import com.app.uparking.API.GetMemberPaidApi;
import com.app.uparking.API.NewsApi;
import com.app.uparking.API.ProfitEarnaApi;
import com.app.uparking.API.SmartParkingLogApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;
import com.app.uparking.AuthorizedStore.AuthorizeData.Filter_Data;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_AuthorizedStore;
import com.app.uparking.CustomUI.ProgressBarDialog;
import com.app.uparking.DAO.AuthorizedStore.AuthorizedStorePaidPojo;
import com.app.uparking.DAO.BonusPointData;
import com.app.uparking.DAO.FavoriteData.Favorite;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberRecord.MemberAuthorizedStoreAdData;
import com.app.uparking.DAO.MemberRecord.MemberRecommendedlistData;
import com.app.uparking.DAO.MemberRecord.MemberRecordComplaint;
import com.app.uparking.DAO.MemberRecord.MemberRecordPaid;
import com.app.uparking.DAO.MemberRecord2.MemberRecord2Data;
import com.app.uparking.DAO.MessagePojo;
import com.app.uparking.DAO.NewsV2Data;
import com.app.uparking.DAO.PaidAndTakeOutPojo;
import com.app.uparking.DAO.ProductPaid.ProductPaidResponse;
import com.app.uparking.MainActivity;
import com.app.uparking.NewsRecycler.ScreenSlideNewsPagerFragment;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.SmartParkingPaidPojo;
import com.app.uparking.QuestionFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own layout, so the payment help label, the two payment web
 * links, the store filter button and the withdrawal button all route through onClick by view id.
 */
public class MemberRecordFragment extends Fragment implements View.OnClickListener {
    // LogCat tag
    private static final String TAG = "MemberRecordFragment";
    /**
     * Root of the inflated record layout from which init() looks up the widgets; takeProfitDialog
     * later assigns the withdrawal dialog's layout to this same field.
     */
    private View inflatedView;
    /**
     * Set by the reserved-booking and cancelled-booking menu items; myRecord and the refresh
     * listener re-request those two kinds only when this flag matches them, false for reserved and
     * true for cancelled.
     */
    boolean isCancelAppointment = false;
    /**
     * Store list from the last successful memberAuthorizedStoreRecordApi reply; selectListener
     * indexes its data list by spinner position, which works because the spinner's names are built
     * from this list in the same order.
     */
    private AuthorizedStore mAuthorizedStore;
    /**
     * Store names shown in the spinner, one per entry of mAuthorizedStore data and in the same
     * order, so position i in the spinner is store i.
     */
    private ArrayList<String> mAuthorizeStoreList;
    private ArrayAdapter<String> adapterType;
    private SwipeRefreshLayout laySwipe;
    private ExpandableListView mExpandableListView;
    /**
     * Becomes non-null once showProgressDialog runs with an attached activity; hideProgressDialog
     * checks it so a hide before any show does nothing, while showing and stopping go through
     * static ProgressBarDialog methods.
     */
    private ProgressBarDialog _mProgressBarDialog;
    private TextView total_money, total_count, text, text2, lblMemberLogHint;
    /**
     * Labels for the payment help and links, plus tv_point, which the store-income callback fills
     * with the withdrawable total.
     */
    private TextView lblPayment, lblPaymentRecord, lblReceipt, tv_point;

    //換頁
    private boolean isLoading;
    /**
     * Record-count threshold for the booking and message lists: when the reply's total count is 20
     * or less the scroll listener returns without paging, so a total of 15 never asks for page 2
     * while a total of 35 lets paging proceed.
     */
    private static int MAX_COUNT = 20;
    /**
     * One-based page of the current kind, shared by all paged requests and their callbacks; it is
     * reset to 1 when a kind is chosen or refreshed and raised by one in the scroll listeners.
     * isLoading, declared above, is the paging lock: callbacks set it true once a page arrives,
     * scroll listeners clear it before asking for the next page so one scroll to the bottom starts
     * at most one request, and callbacks clear it again on an empty first page or when past the
     * last page.
     */
    private int currentPage = 1;
    /**
     * Page count from the latest reply; a later callback whose page exceeds it stops paging and
     * shows a no-more-records message instead of appending.
     */
    private int totalPage;

    private ImageView img_line;

    /**
     * First-page replies kept per kind; later pages are appended to their data lists, so
     * group-click handlers and the CSV export, which hold these same objects, see the rows of all
     * loaded pages.
     */
    private MemberRecord2Data memberRecord2Datas = null;
    private MemberRecordPaid memberRecordPaids = null;
    private BonusPointData bonusPointDatas = null;
    private MessagePojo messagePojos = null;
    private ProductPaidResponse productPaidResponse = null;
    private PaidAndTakeOutPojo paidAndTakeOutPojos = null;
    private AuthorizedStorePaidPojo authorizedStorePaidPojo = null;

    /**
     * Adapters of paged kinds are kept so a later page can call updateList on the adapter already
     * attached to the list instead of rebuilding it.
     */
    private MemberRecordFavoriteAdapter memberRecordfavoriteAdapter = null;
    private MemberRecordParkingRecordAdapter memberRecordParkingRecordAdapter = null;
    private MemberRecordParkingPointAdapter memberRecordParkingPointAdapter = null;
    private MemberRecordComplaintAdapter memberRecordComplaintAdapter = null;
    private MemberRecordMyMessageAdapter memberRecordMyMessageAdapter;
    private AuthorizedStoreProductPaidAdapter mAuthorizedStoreProductPaidAdapter;
    private AuthorizedStorePaidAdapter mAuthorizedStorePaidAdapter;
    private MemberBonusPointAdapter mMemberBonusPointAdapter = null;
    /**
     * The "LOGIN" preferences, also read for the store filter saved as JSON under
     * AUTHORIZED_STORE_FILTER_DATA.
     */
    private SharedPreferences settings;
    /**
     * Panels toggled per kind: the count and money summary, its money box, the roadside help
     * links, the withdrawal row and the store filter button.
     */
    private LinearLayout lnearLayoutInformation, linear_Money, linear_information_link, linear_paid_and_takeout, btn_search_filter;
    private MemberInfo memberInfo;

    //取出收益
    private MemberAuthorizedStorePaidAndTakeOutAdapter memberAuthorizedStorePaidAndTakeOutAdapter;
    /**
     * Opens the withdrawal dialog; the income callbacks disable it when the store has no records
     * and enable it when rows arrive.
     */
    private Button btn_paid_and_takeout;
    /**
     * Shows the member's stores; the view builders hide it for all kinds except store income,
     * where it is shown.
     */
    private Spinner spinner_authorized_store;

    /**
     * Session token copied from member info in onCreateView and sent with the requests; mNewsApi
     * can overwrite it, with an empty string when the member has no token.
     */
    private String token = "";
    /**
     * Selects which record kind is shown; the switches in myRecord, the refresh listener,
     * onOptionsItemSelected and the view builders compare these exact literals, so a new kind
     * needs matching cases in each of them. Messages are the starting kind.
     */
    private String menuItemType = "MymessageRecord";
    private String member_id = "";
    /**
     * The export action from the inflated menu, kept so network callbacks can show it for New
     * Taipei roadside replies and hide it for other kinds; callbacks use it directly, so the menu
     * has to exist before a reply arrives.
     */
    private MenuItem menuparkingspaceItem;

    //記錄選單
    private String start_datetimes = "";
    /**
     * Booking-log date window, formatted as year-month-day plus hour and minute, for this field
     * and start_datetimes above; only onOptionsItemSelected sets them, so a first load from
     * onCreateView sends empty strings.
     */
    private String end_datetimes = "";
    /**
     * City sent with roadside booking requests and compared in the reply to decide export
     * visibility; it keeps the last city while non-roadside kinds pass an empty city instead.
     */
    private String plots_city = "";
    /**
     * Withdrawable total from the last store income reply; the withdrawal button does nothing
     * while it is empty.
     */
    private String totalMoney = "";

    // 匯出 CSV 的欄位標題
    private String columnString;

    /**
     * Store-income filter: store id, type, keyword and its own date pair, separate from the
     * booking window above. They start from the filter saved in preferences, are replaced by
     * selectListener and are read by authorizedStorePaidAndTakeOutRecordApi. columnString,
     * declared above, is the CSV header row written by the export.
     */
    private String m_as_id = "";
    private String type = "0";
    private String search_keyword = "";
    private String start_datetime = "";
    private String end_datetime = "";
    /**
     * Mode string passed through to the booking-log API; menu items set "0", "1", "2" or "3" by
     * kind, and refresh and paging reuse the last value, so it has to be set before the first
     * request of a kind.
     */
    private String myRecordApiRequestMode = "0";

    /**
     * Clearing first stops items from being added twice when the host asks for the menu again; the
     * export item is kept for later callbacks, and the smart-parking entry is hidden when the
     * member flag is 0 and shown when it is 1, any other value leaving it as inflated.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        menu.clear();
        inflater.inflate(R.menu.myrecord_menu, menu);
        menuparkingspaceItem = menu.findItem(R.id.action_export);

        if (memberInfo.getIs_show_24tps_auto_pay() == 0) {
            menu.findItem(R.id.menu_smartparking).setVisible(false);
        } else if (memberInfo.getIs_show_24tps_auto_pay() == 1) {
            menu.findItem(R.id.menu_smartparking).setVisible(true);
        }
    }

    /**
     * Reads the member, the saved store filter and an optional starting kind, builds the views in
     * order (widgets, listeners, then the first request), and keeps the instance across
     * configuration changes.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view is returned unattached and the fragment manager
        // adds it to the container.
        inflatedView = inflater.inflate(R.layout.memberrecord_layout, null);

        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // Token and member id are copied once here; later requests use these copies.
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        token = memberInfo.getToken();
        member_id = memberInfo.getMember_id();

        // Gson returns null for a null string, so with no saved filter the defaults declared above
        // stay in place.
        Filter_Data filter_data = new Gson().fromJson(settings.getString("AUTHORIZED_STORE_FILTER_DATA", null), Filter_Data.class);
        if (filter_data != null) {
            m_as_id = filter_data.getM_as_id();
            search_keyword = filter_data.getSearch_keyword();
            start_datetime = filter_data.getStart_datetime();
            end_datetime = filter_data.getEnd_datetime();
            type = filter_data.getType();
        }

        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // Only the "ParkingPointsRecord" value changes the kind; a missing or other value
            // leaves the current kind, which is messages at first.
            String memberRecordTyep = mBundle.getString("memberRecordTyep", "");
            if (memberRecordTyep.equals("ParkingPointsRecord")) {
                menuItemType = "ParkingPointsRecord";
            }
            // Cleared so a later onCreateView of this retained instance finds no key and keeps
            // whatever kind was last selected.
            mBundle.clear();
        }
        // init must come first because initClickListener and myRecord use the widgets it looks up.
        init();
        initClickListener();
        myRecord();
        setHasOptionsMenu(true);
        // Retaining the instance keeps the selected kind, paging state and loaded data across
        // configuration changes.
        setRetainInstance(true);
        ((MainActivity) getActivity()).showToolBar();
        mToolBarTitle("我的記錄");
        return inflatedView;
    }

    /**
     * Looks up the widgets from inflatedView, so it must run after inflation; it also attaches the
     * refresh listener and sets fixed label texts.
     */
    void init() {

        // Attaching the refresh listener here lets swipe refresh work for whatever kind is
        // current.
        laySwipe = inflatedView.findViewById(R.id.laySwipe_mmrecorder);
        laySwipe.setOnRefreshListener(onSwipeToRefresh);

        lblMemberLogHint = inflatedView.findViewById(R.id.lblMemberLogHint);
        total_money = inflatedView.findViewById(R.id.total_money);
        total_count = inflatedView.findViewById(R.id.total_count);
        text = inflatedView.findViewById(R.id.text);
        text2 = inflatedView.findViewById(R.id.text2);

        lblPayment = inflatedView.findViewById(R.id.lblPayment);
        lblPaymentRecord = inflatedView.findViewById(R.id.lblPaymentRecord);
        lblReceipt = inflatedView.findViewById(R.id.lblReceipt);

        tv_point = inflatedView.findViewById(R.id.tv_point);
        spinner_authorized_store = inflatedView.findViewById(R.id.spinner_authorized_store);
        btn_search_filter = inflatedView.findViewById(R.id.btn_search_filter);
        btn_paid_and_takeout = inflatedView.findViewById(R.id.btn_paid_and_takeout);
        linear_paid_and_takeout = inflatedView.findViewById(R.id.linear_paid_and_takeout);
        lnearLayoutInformation = inflatedView.findViewById(R.id.lnearLayoutInformation);
        linear_Money = inflatedView.findViewById(R.id.linear_Money);
        linear_information_link = inflatedView.findViewById(R.id.linear_information_link);
        img_line = inflatedView.findViewById(R.id.img_line);
        mExpandableListView = inflatedView.findViewById(R.id.expandableListView_Parent_mmrecorder);

        // Html.fromHtml renders the u tags, so the three labels appear underlined like links;
        // their clicks are handled in onClick.
        lblPayment.setText(Html.fromHtml("<u>如何繳費？</u>"));
        lblPaymentRecord.setText(Html.fromHtml("<u>繳費紀錄</u>"));
        lblReceipt.setText(Html.fromHtml("<u>收據補印</u>"));

        // Titles for the count and money summary boxes filled by the booking callback.
        text.setText("總筆數");
        text2.setText("總金額");
    }

    /**
     * The spinner listener is attached before the spinner has an adapter; once
     * memberAuthorizedStoreRecordApi sets one, selections run selectListener, which requests store
     * income.
     */
    void initClickListener() {
        lblPayment.setOnClickListener(this);
        lblPaymentRecord.setOnClickListener(this);
        lblReceipt.setOnClickListener(this);
        btn_search_filter.setOnClickListener(this);
        btn_paid_and_takeout.setOnClickListener(this);
        spinner_authorized_store.setOnItemSelectedListener(selectListener);
    }

    //Toolbar 更換title
    public void mToolBarTitle(String title) {
        ((MainActivity) getActivity()).updateToolBarTitle(title);
    }

    /**
     * Re-requests page 1 of the current kind with the stored window, mode and city. Kinds with no
     * case here, such as bonus points, do nothing on refresh.
     */
    public SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner stops at once because each request shows its own progress dialog.
            laySwipe.setRefreshing(false);
            switch (menuItemType) {
                // 新北市停車記錄
                case "NewTaiPeiRoadsideParkingRecord":
                    // The three roadside kinds make the same call; only plots_city, stored when
                    // the menu item was chosen, tells them apart.
                    currentPage = 1;
                    linear_information_link.setVisibility(View.VISIBLE);
                    bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", plots_city);
                    break;
                // 桃園路邊停車記錄
                case "TaoyuanRoadsideParkingRecord":
                    currentPage = 1;
                    linear_information_link.setVisibility(View.VISIBLE);
                    bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", plots_city);
                    break;
                //台北路邊記錄
                case "TaipeiRoadsideParkingRecord":
                    currentPage = 1;
                    linear_information_link.setVisibility(View.VISIBLE);
                    bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", plots_city);
                    break;

                //我的停車記錄
                case "MyParkingRecordRecord":
                    // The member's own records use the same request without a city.
                    currentPage = 1;
                    bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", "");
                    break;

                //車位被取消記錄
                case "ParkingSpaceCancelAppointmentRecord":
                    // Refreshes the cancelled list only while the flag says the cancelled view is
                    // active; reserved bookings below use the opposite test.
                    if (isCancelAppointment) {
                        currentPage = 1;
                        bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "1", "");
                    }
                    break;
                //車位被預約記錄
                case "ParkingSpaceBeReservationRecord":
                    // Reserved bookings are refreshed with search type 1, as on first load.
                    if (!isCancelAppointment) {
                        currentPage = 1;
                        bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 1, currentPage, "0", "");
                    }
                    break;

                //車位收款記錄
                case "ParkingSpaceReceivePaymentRecord":
                    // Receive-payment refresh uses search type 1 and the last stored mode.
                    currentPage = 1;
                    bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 1, currentPage, "0", "");
                    break;
                case "ParkingPointsRecord":
                    //停車點數
                    currentPage = 1;
                    // parkingPointsRecordApi reads the currentPage field rather than a parameter,
                    // so resetting the field above is what makes this a first-page reload.
                    parkingPointsRecordApi(token, menuItemType);
                    break;
                // Recommended members are not paged, so no page reset is needed.
                case "RecommendListRecord":
                    //推薦名單記錄
                    recommendListRecordApi(menuItemType);
                    break;
                case "ReportRecord":
                    //舉報記錄
                    reportRecordApi(token, menuItemType);
                    break;
                case "MymessageRecord":
                    //我的訊息
                    currentPage = 1;
                    // Messages reload page 1 through the same request used for paging.
                    myMessageRecordApi(token, currentPage, menuItemType);
                    break;
                //收藏
                case "MyfavouriteParkingLotRecord":
                    // The three favorite kinds share one request; the kind string itself tells the
                    // API and the view builder which favorites to load.
                    favoriteRecordApi(token, menuItemType);
                    break;
                case "MyfavouriteParkingSpaceRecord":
                    favoriteRecordApi(token, menuItemType);
                    break;

                case "MyfavouritePublicParkingPlotRecord":
                    favoriteRecordApi(token, menuItemType);
                    break;

                //推廣記錄
                case "PromoteRecord":
                    authorizedStoreAdRecordApi(token, menuItemType);
                    break;
                case "AuthorizeStoreProductPaid":
                    //商品付款
                    currentPage = 1;
                    // Product purchases reload from page 1 through their paged request.
                    memberAuthorizedStoreProdictPaid(token, currentPage);
                    break;
                // Both smart-parking kinds use the same unpaged request.
                case "SmartParkingRecord":
                    //永固停車
                    smartParkingLogApi(token);
                    break;
                case "AuthorizedStorePaidRecord":
                    //特約店交易記錄
                    currentPage = 1;
                    // Store transactions start again from page 1.
                    authorizedStorePaidRecordApi(token, currentPage);
                    break;
                case "AuthorizeStorePaidAndTakeOutRecord":
                    //特約店收款/提領
                    currentPage = 1;
                    // Reloads the store list first; its callback then requests page 1 of income
                    // for the chosen store.
                    memberAuthorizedStoreRecordApi(token);
                    break;
                case "SmartParkingVipRecord":
                    //自助計費幫我繳
                    currentPage = 1;
                    smartParkingLogApi(token);
                    break;
            }
        }
    };

    /**
     * First load for the kind set in onCreateView. Unlike the menu handler it computes no date
     * window, so booking kinds send the current start_datetimes and end_datetimes, empty on first
     * creation. It sets the toolbar title and, for the receive-payment, reserved and cancelled
     * kinds, the request mode before calling their request.
     */
    public void myRecord() {

        // Every kind here starts from page 1.
        currentPage = 1;
        switch (menuItemType) {
            // 新北市停車記錄
            case "NewTaiPeiRoadsideParkingRecord":
                // The help-link row is shown for roadside kinds; the menu items for other kinds
                // hide it.
                linear_information_link.setVisibility(View.VISIBLE);
                mToolBarTitle("新北市路邊停車記錄");
                bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", plots_city);
                break;
            case "TaoyuanRoadsideParkingRecord":
                mToolBarTitle("桃園市路邊停車記錄");
                linear_information_link.setVisibility(View.VISIBLE);
                bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", plots_city);
                break;
            //台北路邊記錄
            case "TaipeiRoadsideParkingRecord":
                linear_information_link.setVisibility(View.VISIBLE);
                mToolBarTitle("臺北市路邊停車記錄");
                bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", plots_city);
                break;
            //我的停車記錄
            case "MyParkingRecordRecord":
                mToolBarTitle("我的停車記錄");
                bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", "");
                break;
            //收款記錄
            case "ParkingSpaceReceivePaymentRecord":
                mToolBarTitle("車位收款記錄");
                // Mode is stored before the request because the refresh and paging paths reuse it.
                myRecordApiRequestMode = "2";
                bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 1, currentPage, "0", "");
                break;
            //車位被預約記錄
            case "ParkingSpaceBeReservationRecord":
                if (!isCancelAppointment) {
                    // Mode is stored before the request so paging and refresh repeat it.
                    myRecordApiRequestMode = "1";
                    mToolBarTitle("車位被預約記錄");
                    bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 1, currentPage, "0", "");
                }
                break;
            //車位被取消記錄
            case "ParkingSpaceCancelAppointmentRecord":
                if (isCancelAppointment) {
                    myRecordApiRequestMode = "1";
                    mToolBarTitle("預約被取消記錄");
                    bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "1", "");
                }
                break;
            //紅利點數
            case "BonusPointsRecord":
                mToolBarTitle("紅利點數記錄");
                // Bonus points are loaded here, but the refresh listener has no case for them.
                bonusPointsRecordApi(token, menuItemType);
                break;
            //停車點數記錄
            case "ParkingPointsRecord":
                mToolBarTitle("停車點數記錄");
                // The points request also sets menuItemType itself.
                parkingPointsRecordApi(token, menuItemType);
                break;
            //推薦名單記錄
            case "RecommendListRecord":
                recommendListRecordApi(menuItemType);
                break;
            //舉報記錄
            case "ReportRecord":
                reportRecordApi(token, menuItemType);
                mToolBarTitle("舉報記錄");
                break;
            //我的訊息
            case "MymessageRecord":
                menuItemType = "MymessageRecord";
                mToolBarTitle("我的訊息");
                myMessageRecordApi(token, currentPage, "MymessageRecord");
                break;
            //收藏
            case "MyfavouriteParkingLotRecord":
            case "MyfavouritePublicParkingPlotRecord":
            case "MyfavouriteParkingSpaceRecord":
                // Three favorite kinds share this call; the kind string decides which favorites
                // are loaded.
                favoriteRecordApi(token, menuItemType);
                break;
            //推廣記錄
            case "PromoteRecord":
                authorizedStoreAdRecordApi(token, menuItemType);
                break;
            //商品付款
            case "AuthorizeStoreProductPaid":
                currentPage = 1;
                memberAuthorizedStoreProdictPaid(token, currentPage);
                mToolBarTitle("商品購買記錄");
                break;
            //永固停車
            case "SmartParkingRecord":
                mToolBarTitle("永固停車記錄");
                smartParkingLogApi(token);
                break;
            //自助計費幫我繳
            case "SmartParkingVipRecord":
                mToolBarTitle("自助計費幫我繳");
                smartParkingLogApi(token);
                break;
            // Store income loads the store list first and then the chosen store's income.
            case "AuthorizeStorePaidAndTakeOutRecord":
                // 特約店收款取出
                memberAuthorizedStoreRecordApi(token);
                mToolBarTitle("特約店收款/提領記錄");
                break;
            default:
                break;
        }
    }

    /*
     *MenuItem 選單監聽
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Resets paging and builds the default booking window: start three months before today at
        // 00:00 and end at a fixed far-future time, so everything since the start is included. The
        // city roadside items then replace this window with their own.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentPage = 1;
        Calendar c1 = Calendar.getInstance();  //當前時間
        Calendar c2 = Calendar.getInstance();
        c1.set(Calendar.HOUR_OF_DAY, c1.getActualMaximum(Calendar.DATE));
        // Calendar.add clamps the day of month, so starting from a 31st and landing in a 30-day
        // month gives the 30th.
        c2.add(Calendar.MONTH, -3);  //前三個月資料
        c2.set(Calendar.HOUR_OF_DAY, c2.getActualMinimum(Calendar.DATE));
        start_datetimes = sdf.format(c2.getTime()) + " 00:00";
        // The fixed end is a literal string, so no calendar value affects it.
        end_datetimes = "2199-12-31 23:59";

        // Each case stores menuItemType, mode, city and flags before requesting, since the
        // callback, refresh and scroll paging read those fields rather than this call's arguments.
        switch (item.getItemId()) {
            // 新北市停車記錄
            case R.id.newtaipei:
                menuItemType = "NewTaiPeiRoadsideParkingRecord";
                myRecordApiRequestMode = "0";
                plots_city = "新北市";
                // Exceptions in the city cases are caught and dropped, leaving the list as it was.
                try {
                    c1.add(Calendar.HOUR_OF_DAY, 1);

                    start_datetimes = sdf.format(c2.getTime()) + " 23:59";
                    end_datetimes = sdf.format(c1.getTime()) + " 00:00";
                    linear_information_link.setVisibility(View.VISIBLE);
                    bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", plots_city);
                    mToolBarTitle("新北市路邊停車記錄");
                } catch (Exception e) {
                }
                break;

            case R.id.taoyuan:
                menuItemType = "TaoyuanRoadsideParkingRecord";
                myRecordApiRequestMode = "0";
                plots_city = "桃園市";
                try {
                    // Moves c1 back 30 days so the Taoyuan window ends earlier than the other
                    // cities' windows while starting three months back.
                    c1.add(Calendar.DAY_OF_MONTH, -30);

                    end_datetimes = sdf.format(c1.getTime()) + " 23:59";
                    start_datetimes = sdf.format(c2.getTime()) + " 00:00";
                    linear_information_link.setVisibility(View.VISIBLE);
                    // Sends a literal "0" mode, the same value stored in myRecordApiRequestMode
                    // just above, so paging and refresh agree with this first request.
                    bookingPayLogByMemberIDApi(token, 2, "0", start_datetimes, end_datetimes, 2, currentPage, "0", plots_city);
                    mToolBarTitle("桃園市路邊停車記錄");
                } catch (Exception e) {
                }
                break;
            //台北路邊記錄
            case R.id.taipei:
                menuItemType = "TaipeiRoadsideParkingRecord";
                myRecordApiRequestMode = "0";
                plots_city = "臺北市";
                try {
                    c1.add(Calendar.HOUR_OF_DAY, c2.getActualMinimum(Calendar.DATE));

                    end_datetimes = sdf.format(c1.getTime()) + " 23:59";
                    start_datetimes = sdf.format(c2.getTime()) + " 00:00";
                    linear_information_link.setVisibility(View.VISIBLE);
                    bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", plots_city);
                    mToolBarTitle("臺北市路邊停車記錄");
                } catch (Exception e) {
                }
                break;
            case R.id.menu_memberbonus:
                // Bonus points take no window, mode or city.
                menuItemType = "BonusPointsRecord";
                bonusPointsRecordApi(token, menuItemType);
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("紅利點數記錄");
                break;
            case R.id.menu_memberpaid:
                // The points request reads currentPage, already reset to 1 at the top of this
                // method.
                menuItemType = "ParkingPointsRecord";
                parkingPointsRecordApi(token, menuItemType);
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("停車點數記錄");
                break;
            //車位被預約記錄
            case R.id.menu_two:
                // Clearing the flag marks the reserved view as active so refresh and myRecord
                // handle it.
                menuItemType = "ParkingSpaceBeReservationRecord";
                myRecordApiRequestMode = "1";
                isCancelAppointment = false;
                linear_information_link.setVisibility(View.GONE);
                bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 1, currentPage, "0", "");
                mToolBarTitle("車位被預約記錄");
                break;
            //預約被取消記錄
            case R.id.menu_cancel:
                myRecordApiRequestMode = "1";
                // Setting the flag marks the cancelled view as active; this kind is the only one
                // whose booking requests send flag "1".
                isCancelAppointment = true;
                menuItemType = "ParkingSpaceCancelAppointmentRecord";
                linear_information_link.setVisibility(View.GONE);
                bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "1", "");
                mToolBarTitle("預約被取消記錄");
                break;
            case R.id.menu_prductPaid:
                //商品付款記錄
                menuItemType = "AuthorizeStoreProductPaid";
                // Product purchases start from page 1, set at the top of this method.
                memberAuthorizedStoreProdictPaid(token, currentPage);
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("商品購買記錄");
                break;
            case R.id.menu_smartparking:
                //永固停車記錄
                menuItemType = "SmartParkingRecord";
                linear_information_link.setVisibility(View.GONE);
                smartParkingLogApi(token);
                mToolBarTitle("永固停車記錄");
                break;
            case R.id.vip_pay_log:
                //自助計費幫我繳
                menuItemType = "SmartParkingVipRecord";
                myRecordApiRequestMode = "3";
                linear_information_link.setVisibility(View.GONE);
                smartParkingLogApi(token);
                mToolBarTitle("自助計費幫我繳");
                break;
            //車位收款記錄
            case R.id.menu_three:
                // Receive-payment uses mode "2" and search type 1.
                menuItemType = "ParkingSpaceReceivePaymentRecord";
                myRecordApiRequestMode = "2";
                linear_information_link.setVisibility(View.GONE);
                bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 1, currentPage, "0", "");

                mToolBarTitle("車位收款記錄");
                break;
            //特約店交易記錄
            case R.id.menu_receive_payment:
                // Store transactions start from page 1, set at the top of this method.
                menuItemType = "AuthorizedStorePaidRecord";
                authorizedStorePaidRecordApi(token, currentPage);
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("特約店交易記錄");
                break;
            //收藏--------記錄
            case R.id.menu_favorite:
                // Only updates the title; the favorite kinds are chosen by the item ids below.
                mToolBarTitle("我的最愛");
                break;
            case R.id.menu_favorite_parkingspace:
                menuItemType = "MyfavouriteParkingSpaceRecord";
                favoriteRecordApi(token, "MyfavouriteParkingSpaceRecord");
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("我的最愛-車位");
                break;
            case R.id.menu_favorite_govplots:
                menuItemType = "MyfavouritePublicParkingPlotRecord";
                favoriteRecordApi(token, "MyfavouritePublicParkingPlotRecord");
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("我的最愛-路外停車");
                break;
            case R.id.menu_favorite_plots:
                menuItemType = "MyfavouriteParkingLotRecord";
                favoriteRecordApi(token, "MyfavouriteParkingLotRecord");
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("我的最愛-停車場");
                break;
            //特約店收款/提領
            case R.id.menu_transaction:
                // Income requests begin by loading the store list.
                menuItemType = "AuthorizeStorePaidAndTakeOutRecord";
                memberAuthorizedStoreRecordApi(token);
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("特約店收款/提領記錄");
                break;
            //推廣記錄
            case R.id.menu_authorizedstorepromotion:
                menuItemType = "PromoteRecord";
                authorizedStoreAdRecordApi(token, "PromoteRecord");
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("推廣記錄");
                break;
            //推薦名單記錄
            case R.id.menu_recommende:
                menuItemType = "RecommendListRecord";
                recommendListRecordApi("RecommendListRecord");
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("推薦名單");
                break;
            //舉報記錄
            case R.id.menu_complaint:
                menuItemType = "ReportRecord";
                reportRecordApi(token, "ReportRecord");
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("舉報記錄");
                break;
            //消息記錄 我的訊息
            case R.id.menu_message:
                menuItemType = "MymessageRecord";
                myMessageRecordApi(token, currentPage, "MymessageRecord");
                linear_information_link.setVisibility(View.GONE);
                mToolBarTitle("我的訊息");
                break;
            // 最新消息記錄
            case R.id.menu_news:
                // Opens the news pager as a separate screen without changing menuItemType or the
                // list.
                mNewsApi();
                break;
            case R.id.menu_RoadsideParking:
                mToolBarTitle("路邊停車記錄");
                break;
            case R.id.menu_ProfitEarn:
                // Replaces this screen with the profit fragment through the activity.
                Fragment fragment = new ProfitEarnFragment();
                ((MainActivity) getActivity()).replaceFragment(fragment);
                break;
            case R.id.menu_one:
                // The member's own parking records use mode "0", search type 2 and no city.
                menuItemType = "MyParkingRecordRecord";
                myRecordApiRequestMode = "0";
                linear_information_link.setVisibility(View.GONE);
                bookingPayLogByMemberIDApi(token, 2, myRecordApiRequestMode, start_datetimes, end_datetimes, 2, currentPage, "0", "");
                mToolBarTitle("我的停車記錄");
                break;
            //篩選--------記錄
            case R.id.menu_filiter:
                // Consumed without action; the method still returns true.
                break;
            default:
                // Unknown ids go to the superclass so items handled elsewhere still work, and true
                // is returned only for ids handled here.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //路邊停車已繳記錄
    public void bookingPayLogByMemberIDApi(String token, int requestType, String requestMode, String startDatetime, String endDatetime, int searchType, final int currentPage, final String flag, final String city) {
        // Fetches one page of booking logs. The arguments go straight to the API, and the
        // first-page reply builds the list with the same values so scroll paging repeats them. The
        // callback compares the page field, not the currentPage parameter it shadows, which is why
        // it is qualified with MemberRecordFragment.this.
        showProgressDialog();
        GetBookingPayLogByMemberIDv3Api api = new GetBookingPayLogByMemberIDv3Api(getActivity());
        api.setApiResponseLisener_GetBookingPayLogByMemberID(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject responseMessage) {

                try {

                    // The export action is shown only for replies to a New Taipei city request;
                    // downLoadRoadsideParkingSpaceItem later sets its click handler.
                    if (city.equals("新北市")) {
                        menuparkingspaceItem.setVisible(true);
                    } else {
                        menuparkingspaceItem.setVisible(false);
                    }

                    // Result "1" carries data; other results are routed below.
                    if (responseMessage.getString("result").equals("1")) {
                        MemberRecord2Data memberRecord2Data = new Gson().fromJson(responseMessage.toString(), MemberRecord2Data.class);
                        // totalPage is updated from each successful reply before the page is
                        // classified.
                        totalPage = memberRecord2Data.getTotal_page();
                        isLoading = true;

                        // Totals are shown as the server sends them; money gets a dollar-sign
                        // prefix and the count string is shown as is.
                        total_money.setText("$ " + memberRecord2Data.getTotal());
                        total_count.setText(memberRecord2Data.getTotal_cnt());
                        // Check for empty data in the responseMessage
                        if ((MemberRecordFragment.this.currentPage == 1) && (memberRecord2Data.getData().size() == 0)) {
                            // An empty first page shows the no-records hint and locks paging.
                            isLoading = false;
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何記錄");
                        } else {
                            lblMemberLogHint.setVisibility(View.GONE);
                        }
                        // The page field decides whether this reply starts a new list or extends
                        // the current one.
                        if (MemberRecordFragment.this.currentPage == 1) {
                            // Keeps the first page so later pages append to it, then rebuilds the
                            // adapter, scroll listener and export with this request's parameters.
                            memberRecord2Datas = memberRecord2Data;
                            initRcordView(memberRecord2Data, token, startDatetime, endDatetime, menuItemType, null, null, null, null, null, null, null, searchType, requestType, city);
                        } else if ((MemberRecordFragment.this.currentPage > totalPage) && (memberRecord2Data.getData().size() == 0)) {
                            // Past the last page with no rows: paging stays locked and a
                            // no-more-records snackbar appears only while the fragment is visible.
                            isLoading = false;
                            // 已無資料
                            if (isVisible()) {
                                ((MainActivity) getActivity()).mSnackbarMessage("已無記錄");
                            }
                        } else {
                            // Appends to the kept first page, so a first page of 20 rows plus a
                            // second of 20 leaves 40 in the kept list; updateList then gives the
                            // adapter the new page.
                            memberRecord2Datas.getData().addAll(memberRecord2Data.getData());
                            memberRecordParkingRecordAdapter.updateList(memberRecord2Data);
                        }
                        // Booking kinds show the count, money and divider panels, which several
                        // other kinds hide.
                        lnearLayoutInformation.setVisibility(View.VISIBLE);
                        linear_Money.setVisibility(View.VISIBLE);
                        img_line.setVisibility(View.VISIBLE);
                    } else if (responseMessage.optString("systemCode") != null && responseMessage.optString("systemCode").equals("SCID0000000009")) {
                        if (isVisible()) {
                            ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                        }
                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(responseMessage.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is hidden after any outcome, including a JSON error caught above;
                // onError hides it too.
                hideProgressDialog();
            }

            @Override
            public void onError(String error_title, String error_content) {
                hideProgressDialog();
            }
        });
        // The last four arguments are fixed for the booking requests from this screen.
        api.execute(token, requestType, requestMode, startDatetime, endDatetime, searchType, currentPage, flag, city, "1", "", "", "");
    }

    //舉報記錄
    public void reportRecordApi(String token, final String menuItemType) {
        // Loads the member's complaint records in one unpaged request. Results "1" and "2" both
        // build the list, "2" counting as no data, while other results only show the server's
        // title and description.
        showProgressDialog();

        ComplaintApi api = new ComplaintApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {

                try {

                    menuparkingspaceItem.setVisible(false);
                    // Parsed before the result check so the result "2" branch can test its data
                    // for null.
                    MemberRecordComplaint memberRecordComplaint = new Gson().fromJson(json.toString(), MemberRecordComplaint.class);

                    if (json.getString("result").equals("1")) {
                        // Complaint data is an array, so its length decides the hint.
                        int dataSize = memberRecordComplaint.getData().length;

                        if (dataSize == 0) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何\n舉報記錄");
                        } else {
                            for (int i = 0; i < dataSize; i++) {
                                lblMemberLogHint.setVisibility(View.GONE);
                            }
                        }
                        // The literal "ReportRecord" is passed here; the method parameter carries
                        // the kind in the result "2" branch.
                        initRcordView(null, token, "", "", "ReportRecord", null, null, null, memberRecordComplaint, null, null, null, 0, 0, "");
                    } else if (json.getString("result").equals("2")) {

                        // With no data the hint shows, and the list is still rebuilt for this
                        // kind.
                        if (memberRecordComplaint.getData() == null) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何\n舉報記錄");
                        }
                        // 系統顯示無資料
                        initRcordView(null, token, "", "", menuItemType, null, null, null, memberRecordComplaint, null, null, null, 0, 0, "");
                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(json.getString("title") + json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String errorTitle, String errorDetail) {
                hideProgressDialog();
            }
        });
        // Fixed arguments ending in "1000"; this list is not paged.
        api.execute2(token, "", "", "1000");
    }

    /*
    停車點數記錄
     */
    public void parkingPointsRecordApi(String token, final String menuItemType) {
        // Loads one page of parking points for the currentPage field. It forces menuItemType to
        // the points kind first, so scroll paging and refresh stay on points; inside the callback
        // currentPage is the field, since this method has no parameter of that name.
        this.menuItemType = "ParkingPointsRecord";
        showProgressDialog();
        GetMemberPaidApi api = new GetMemberPaidApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject responseMessage) {
                try {

                    MemberRecordPaid memberRecordPaid = new Gson().fromJson(responseMessage.toString(), MemberRecordPaid.class);

                    // Result "1" holds a page of data; "2" means no data and still builds the
                    // list; "0" shows the server message; any other result is ignored.
                    if (responseMessage.getString("result").equals("1")) {
                        int dataSize = memberRecordPaid.getData().size();
                        // Check for empty data in the responseMessage

                        if ((currentPage == 1) && (dataSize == 0)) {
                            // An empty first page shows the hint and clears the lock.
                            isLoading = false;
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何\n停車點數記錄");
                        } else {
                            lblMemberLogHint.setVisibility(View.GONE);
                        }
                        isLoading = true;
                        // totalPage comes from this reply before the page is classified.
                        totalPage = memberRecordPaid.getTotal_page();
                        // Page 1 replaces the kept reply and the adapter; later pages extend them.
                        if (currentPage == 1) {
                            memberRecordPaids = memberRecordPaid;
                            initRcordView(null, token, "", "", menuItemType, null, null, null, null, memberRecordPaid, null, null, 0, 0, "");
                        } else if (currentPage > totalPage) {
                            // 已無資料
                            isLoading = false;
                            // The snackbar goes through the activity only while visible, since a
                            // detached fragment has no activity.
                            if (isVisible()) {
                                ((MainActivity) getActivity()).mSnackbarMessage("已無記錄");
                            }
                        } else {
                            // Appending keeps the first-page object, which the group click handler
                            // holds, in step with the adapter.
                            memberRecordPaids.getData().addAll(memberRecordPaid.getData());
                            memberRecordParkingPointAdapter.updateList(memberRecordPaid);
                        }
                    } else if (responseMessage.getString("result").equals("2")) {
                        // No data: the hint shows and the list is rebuilt so rows of a previous
                        // kind do not remain.
                        lblMemberLogHint.setVisibility(View.VISIBLE);
                        lblMemberLogHint.setText("您沒有任何\n停車點數記錄");
                        // 系統顯示無資料
                        initRcordView(null, token, "", "", menuItemType, null, null, null, null, memberRecordPaid, null, null, 0, 0, "");

                    } else {
                        if (responseMessage.getString("result").equals("0")) {
                            // 操作結果回復訊息
                            if (isVisible()) {
                                ((MainActivity) getActivity()).mSnackbarMessage(responseMessage.getString("title") + responseMessage.getString("description"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error_title, String error_content) {
                hideProgressDialog();
            }
        });
        // Sends the currentPage field, so callers set it before calling.
        api.execute_GetMemberPaidV2(token, currentPage);
    }

    /*
    紅利點數記錄
     */
    public void bonusPointsRecordApi(String token, final String menuItemType) {
        // Loads one page of bonus points with the same page, lock and append pattern as parking
        // points. The scroll listener in initRcordView has no bonus case, so in this class only
        // first pages are requested.
        showProgressDialog();
        GetMemberBonusPointApi api = new GetMemberBonusPointApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject responseMessage) {
                try {
                    BonusPointData getMemberBonusPoint = new Gson().fromJson(responseMessage.toString(), BonusPointData.class);

                    if (responseMessage.getString("result").equals("1")) {
                        int dataSize = getMemberBonusPoint.getData().size();

                        if ((currentPage == 1) && (dataSize == 0)) {
                            isLoading = false;
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何\n紅利點數記錄");
                        } else {
                            lblMemberLogHint.setVisibility(View.GONE);
                        }
                        isLoading = true; // 解锁刷新
                        totalPage = getMemberBonusPoint.getTotal_page();
                        if (currentPage == 1) {
                            bonusPointDatas = getMemberBonusPoint;
                            initRcordView(null, token, "", "", menuItemType, null, null, null, null, null, null, bonusPointDatas, 0, 0, "");
                        } else if (currentPage > totalPage) {
                            // 已無資料
                            isLoading = false;
                            if (isVisible()) {
                                ((MainActivity) getActivity()).mSnackbarMessage("已無記錄");
                            }
                        } else {
                            bonusPointDatas.getData().addAll(getMemberBonusPoint.getData());
                            mMemberBonusPointAdapter.updateList(getMemberBonusPoint);
                        }
                    } else if (responseMessage.getString("result").equals("2")) {
                        lblMemberLogHint.setVisibility(View.VISIBLE);
                        lblMemberLogHint.setText("您沒有任何\n紅利點數記錄");
                        //系統顯示無資料
                        bonusPointDatas = getMemberBonusPoint;
                        initRcordView(null, token, "", "", menuItemType, null, null, null, null, null, null, bonusPointDatas, 0, 0, "");

                    } else if (responseMessage.getString("result").equals("0")) {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(responseMessage.getString("title") + responseMessage.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error_title, String error_content) {
                hideProgressDialog();
            }
        });
        // Sends the currentPage field as the page.
        api.execute(token, currentPage);
    }

    // 我的訊息
    public void myMessageRecordApi(String token, int currentPage, final String menuItemType) {
        // Loads one page of messages. The page parameter shadows the field, so the callback
        // qualifies currentPage with MemberRecordFragment.this to read the field; callers pass the
        // field's value, keeping the two equal.
        showProgressDialog();
        GetMemberMessageApi api = new GetMemberMessageApi(getActivity());
        api.setApiResponseLisener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {
                try {

                    if (json.getString("result").equals("1")) {
                        MessagePojo messagePojo = new Gson().fromJson(json.toString(), MessagePojo.class);
                        int dataSize = messagePojo.getData().size();

                        // Check for empty data in the responseMessage
                        if ((MemberRecordFragment.this.currentPage == 1) && (dataSize == 0)) {
                            // An empty first page shows the no-message hint.
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("沒有任何訊息");
                        } else {
                            lblMemberLogHint.setVisibility(View.GONE);
                        }
                        totalPage = messagePojo.getTotal_page();
                        isLoading = true;
                        if (MemberRecordFragment.this.currentPage == 1) {
                            messagePojos = messagePojo;
                            initRcordView(null, token, "", "", menuItemType, null, null, null, null, null, messagePojo, null, 0, 0, "");
                        } else if (MemberRecordFragment.this.currentPage > totalPage) {
                            //已無資料
                            isLoading = false;
                            if (isVisible()) {
                                ((MainActivity) getActivity()).mSnackbarMessage("已無記錄");
                            }
                        } else {
                            // Appends the new page to the kept first page and to the existing
                            // adapter.
                            messagePojos.getData().addAll(messagePojo.getData());
                            memberRecordMyMessageAdapter.updateList(messagePojo);
                        }
                    } else {
                        // 操作結果回復訊息
                        if (isVisible() && getActivity() != null) {
                            ((MainActivity) getActivity()).mSnackbarMessage(json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error_title, String error_content) {
                hideProgressDialog();
            }
        });
        api.execute(token, currentPage);
    }

    //我的最愛記錄
    public void favoriteRecordApi(String token, final String menuItemType) {

        // Loads one kind of favorites, chosen by the menuItemType argument, in one unpaged
        // request; initRcordView maps the same string to an adapter category code.
        showProgressDialog();

        FavoriteApi api = new FavoriteApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {

                try {
                    // Favorites do not offer the CSV export.
                    menuparkingspaceItem.setVisible(false);
                    Favorite favorite = new Gson().fromJson(json.toString(), Favorite.class);

                    // Result "1" builds the list from the parsed favorites.
                    if (json.getString("result").equals("1")) {
                        // Counts the raw JSON array instead of the parsed object, so a missing
                        // data key throws and ends in the catch below.
                        int dataSize = json.getJSONArray("data").length();

                        if (dataSize == 0) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何\n最愛停車場/車位");
                        } else {
                            for (int i = 0; i < dataSize; i++) {
                                lblMemberLogHint.setVisibility(View.GONE);
                            }
                        }

                        initRcordView(null, token, "", "", menuItemType, favorite, null, null, null, null, null, null, 0, 0, "");
                    } else if (json.getString("result").equals("2")) {

                        // Result "2": the hint shows only when data is null, and the list is
                        // rebuilt with a null favorite object either way so the previous rows are
                        // replaced.
                        if (favorite.getData() == null) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何\n最愛停車場/車位");
                        }
                        // 系統顯示無資料
                        initRcordView(null, token, "", "", menuItemType, null, null, null, null, null, null, null, 0, 0, "");
                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }

                hideProgressDialog();
            }

            @Override
            public void onError(String errorTitle, String errorDetail) {
                hideProgressDialog();
            }
        });
        // The kind string goes to the API as its second argument.
        api.execute2(token, menuItemType);
    }

    //推荐名单
    public void recommendListRecordApi(final String menuItemType) {
        // Loads the recommended-members list in one request. The dialog is hidden as soon as the
        // reply arrives, and a failure also shows the error detail through the activity.
        showProgressDialog();
        GetMemberAgentApi api = new GetMemberAgentApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {
                hideProgressDialog();

                try {

                    if (json.getString("result").equals("1")) {
                        MemberRecommendedlistData memberRecommendedlistData = new Gson().fromJson(json.toString(), MemberRecommendedlistData.class);
                        // Shows the count panel but hides the money box and divider, since this
                        // list has a total count and no amount.
                        lnearLayoutInformation.setVisibility(View.VISIBLE);
                        linear_Money.setVisibility(View.GONE);
                        img_line.setVisibility(View.GONE);
                        total_count.setText(memberRecommendedlistData.getTotal());
                        // Only the hint's visibility changes here; it keeps the text it had
                        // before.
                        if (memberRecommendedlistData.getData().length == 0) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                        } else {
                            lblMemberLogHint.setVisibility(View.GONE);
                        }
                        // The parsed list feeds the recommended adapter.
                        initRcordView(null, token, "", "", menuItemType, null, null, memberRecommendedlistData, null, null, null, null, 0, 0, "");
                    } else if (json.getString("systemCode") != null && json.getString("systemCode").equals("SCID0000000009")) {
                        if (isVisible()) {
                            ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                        }
                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(json.getString("title") + json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorTitle, String errorDetail) {
                hideProgressDialog();
                ((MainActivity) getActivity()).errorSnackbar(errorDetail);
            }
        });
        api.execute(token);
    }

    /*
    推廣記錄
     */
    public void authorizedStoreAdRecordApi(String token, final String menuItemType) {
        // Loads the member's promotion records in one unpaged request, handling results "1", "2"
        // and others as the complaint request does.
        showProgressDialog();
        AuthorizedStoreApi api = new AuthorizedStoreApi(getActivity());
        api.setApiGetMemberReceivedAdListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {
                try {
                    menuparkingspaceItem.setVisible(false);
                    MemberAuthorizedStoreAdData memberAuthorizedStoreAdData = new Gson().fromJson(json.toString(), MemberAuthorizedStoreAdData.class);

                    if (json.getString("result").equals("1")) {
                        int dataSize = memberAuthorizedStoreAdData.getData().length;

                        if (dataSize == 0) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何\n推廣記錄");
                        } else {
                            for (int i = 0; i < dataSize; i++) {
                                lblMemberLogHint.setVisibility(View.GONE);
                            }
                        }
                        initRcordView(null, token, "", "", menuItemType, null, memberAuthorizedStoreAdData, null, null, null, null, null, 0, 0, "");
                    } else if (json.getString("result").equals("2")) {

                        // For result "2" the hint shows only when data is null, but the list is
                        // rebuilt either way.
                        if (memberAuthorizedStoreAdData.getData() == null) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何\n推廣記錄");
                        }
                        // 系統顯示無資料
                        initRcordView(null, token, "", "", menuItemType, null, memberAuthorizedStoreAdData, null, null, null, null, null, 0, 0, "");

                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(json.getString("title") + json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error_title, String error_content) {
                hideProgressDialog();
            }
        });
        api.execute6(token);
    }

    /*
    新北市路邊停車記錄匯出
     */
    private void downLoadRoadsideParkingSpaceItem(final String menuItemType, final MemberRecord2Data memberRecord2Data) {

        // Installs the export action for a New Taipei first page and hides it for other kinds. The
        // handler captures this reply object, which is also the kept first page that later pages
        // append to, so an export after paging includes the rows of all loaded pages.
        if (menuItemType.equals("NewTaiPeiRoadsideParkingRecord")) {
            menuparkingspaceItem.setVisible(true);
            menuparkingspaceItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Header with seven comma-separated columns, matching the seven values
                    // appended per row.
                    columnString = "序號,開單時間,單號,結算時間,路段名稱,格號,金額";

                    StringBuilder dataString = new StringBuilder();
                    // The serial is index plus one even when a null entry is skipped, so with null
                    // at index 1 the rows are numbered 1 and 3.
                    for (int i = 0; i < memberRecord2Data.getData().size(); i++) {

                        // Null entries are skipped so the remaining rows still export.
                        if (memberRecord2Data.getData().get(i) != null) {
                            dataString.append(i + 1);
                            // Values are joined with plain commas and no quoting.
                            dataString.append("," + memberRecord2Data.getData().get(i).getBooking_data().getM_bkl_start_date());
                            dataString.append("," + memberRecord2Data.getData().get(i).getBooking_data().getM_bkl_gov_id());
                            dataString.append("," + memberRecord2Data.getData().get(i).getBooking_data().getParking_log().getM_pl_end_time());
                            dataString.append("," + memberRecord2Data.getData().get(i).getPlot_data().getM_plots_name());
                            dataString.append("," + memberRecord2Data.getData().get(i).getPkspace_data().getM_pk_number());
                            // Amount is the free estimate plus the parsed estimate string; for
                            // example 10 free and "30" gives 40.
                            dataString.append("," + (memberRecord2Data.getData().get(i).getBooking_data().getM_bkl_estimate_free_point() +
                                    Integer.parseInt(memberRecord2Data.getData().get(i).getBooking_data().getM_bkl_estimate_point())));
                            dataString.append("\n");
                        }
                    }
                    String message = columnString + "\n" + dataString.toString();
                    // Written to the external storage root; an older file of the same name is
                    // deleted first.
                    File sdCard = Environment.getExternalStorageDirectory();
                    File exportCSV = new File(sdCard, "路邊停車.csv");
                    if (exportCSV.exists()) {
                        exportCSV.delete();
                    }
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/*");
                        FileOutputStream out = new FileOutputStream(exportCSV);
                        // Encoded as Big5, so the saved file holds the Chinese header and values
                        // in that charset.
                        out.write(message.getBytes("Big5"));
                        out.flush();
                        out.close();
                        // FileProvider needs a provider declared with the package name plus
                        // ".provider" as its authority, and the file must lie in a path that
                        // provider exposes.
                        Uri uri = FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider",
                                exportCSV);
                        // Lets the receiving app read the content URI.
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "新北市路邊停車");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Starts ACTION_SEND directly with a text type; the platform picks or asks
                        // for the receiving app.
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                    }
                    // Returning true consumes the click so it does not go on to
                    // onOptionsItemSelected.
                    return true;
                }
            });
        } else {
            // Other kinds hide the export action so the old handler cannot be reached.
            menuparkingspaceItem.setVisible(false);
        }
    }

    //我的記錄
    private void initRcordView
    (
            final MemberRecord2Data memberRecord2Data,
            final String token,
            final String start_datetime,
            final String end_datetime,
            final String member_type,
            final Favorite favorite,//最愛停車場
            MemberAuthorizedStoreAdData memberAuthorizedStoreAdData,//推廣記錄
            MemberRecommendedlistData memberRecommendedlistData,//推薦名單
            final MemberRecordComplaint memberRecordComplaint,//舉報
            final MemberRecordPaid memberRecordPaid,//停車點數記錄
            final MessagePojo messagePojo,//消息
            BonusPointData bonusPointData,//紅利點數
            final int reservation,
            final int type_two,
            final String city
    ) {

        // Builds the list for a non-store kind from the one data argument that kind uses, the
        // others arriving null. It hides the store widgets, clears the previous group-click
        // handler so it cannot open details for the wrong data, sets up the export, chooses the
        // adapter by member_type, and on Android M and later installs a scroll listener that pages
        // the booking, points and message kinds with the captured token, window, search type,
        // request type and city.
        linear_paid_and_takeout.setVisibility(View.GONE);
        spinner_authorized_store.setVisibility(View.GONE);
        btn_search_filter.setVisibility(View.GONE);

        if (mExpandableListView != null) {
            mExpandableListView.setOnGroupClickListener(null);
            // Only booking replies carry this object, so the export is set up only for those
            // kinds.
            if (memberRecord2Data != null) {
                downLoadRoadsideParkingSpaceItem(member_type, memberRecord2Data);
            }
            // set data and list adapter
            switch (member_type) {

                // Product purchases get their adapter from initAhtorizeStoreRcordView; here only
                // the summary panel is hidden.
                case "AuthorizeStoreProductPaid":
                    lnearLayoutInformation.setVisibility(View.GONE);
                    break;

                case "NewTaiPeiRoadsideParkingRecord":
                    // Booking adapters receive "4" except the reserved and cancelled kinds, which
                    // get "5"; each also gets this fragment and the request window.
                    memberRecordParkingRecordAdapter = new MemberRecordParkingRecordAdapter(getActivity(), memberRecord2Data, this, token, "4", start_datetime, end_datetime, member_type);
                    mExpandableListView.setAdapter(memberRecordParkingRecordAdapter);
                    break;

                case "TaoyuanRoadsideParkingRecord":
                    memberRecordParkingRecordAdapter = new MemberRecordParkingRecordAdapter(getActivity(), memberRecord2Data, this, token, "4", start_datetime, end_datetime, member_type);
                    mExpandableListView.setAdapter(memberRecordParkingRecordAdapter);
                    break;

                case "TaipeiRoadsideParkingRecord":
                    memberRecordParkingRecordAdapter = new MemberRecordParkingRecordAdapter(getActivity(), memberRecord2Data, this, token, "4", start_datetime, end_datetime, member_type);
                    mExpandableListView.setAdapter(memberRecordParkingRecordAdapter);
                    break;

                case "MyParkingRecordRecord":
                    //我的停車記錄
                    memberRecordParkingRecordAdapter = new MemberRecordParkingRecordAdapter(getActivity(), memberRecord2Data, this, token, "4", start_datetime, end_datetime, member_type);
                    mExpandableListView.setAdapter(memberRecordParkingRecordAdapter);
                    break;

                case "ParkingSpaceBeReservationRecord":
                    // The reserved kind gets "5", as does the cancelled kind below.
                    memberRecordParkingRecordAdapter = new MemberRecordParkingRecordAdapter(getActivity(), memberRecord2Data, this, token, "5", start_datetime, end_datetime, member_type);
                    mExpandableListView.setAdapter(memberRecordParkingRecordAdapter);
                    break;

                case "ParkingSpaceReceivePaymentRecord":
                    memberRecordParkingRecordAdapter = new MemberRecordParkingRecordAdapter(getActivity(), memberRecord2Data, this, token, "4", start_datetime, end_datetime, member_type);
                    mExpandableListView.setAdapter(memberRecordParkingRecordAdapter);

                    break;

                case "ParkingSpaceCancelAppointmentRecord":
                    //已取消
                    memberRecordParkingRecordAdapter = new MemberRecordParkingRecordAdapter(getActivity(), memberRecord2Data, this, token, "5", start_datetime, end_datetime, member_type);
                    mExpandableListView.setAdapter(memberRecordParkingRecordAdapter);
                    break;

                case "BonusPointsRecord":
                    // Bonus points do not use the count and money panel.
                    lnearLayoutInformation.setVisibility(View.GONE);
                    //紅利點數
                    mMemberBonusPointAdapter = new MemberBonusPointAdapter(getActivity(), bonusPointData);
                    mExpandableListView.setAdapter(mMemberBonusPointAdapter);
                    mMemberBonusPointAdapter.notifyDataSetChanged();
                    // Clicking a group with details opens a detail screen with that entry as JSON;
                    // returning false lets the list still expand or collapse the group.
                    mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {

                            // Reads the kept bonusPointDatas field, so positions resolve against
                            // the data the callbacks keep.
                            if (bonusPointDatas.getData().get(groupPosition).getBonus_point_details().size() > 0) {

                                MemberRecordBonusPointDetailsFragment memberRecordBonusPointDetailsFragment = new MemberRecordBonusPointDetailsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("bonusPoint_data", new Gson().toJson(bonusPointDatas.getData().get(groupPosition)));
                                memberRecordBonusPointDetailsFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).addFragment(memberRecordBonusPointDetailsFragment);
                            }
                            return false;
                        }
                    });
                    break;

                case "ParkingPointsRecord":

                    lnearLayoutInformation.setVisibility(View.GONE);
                    //停車點數記錄
                    memberRecordParkingPointAdapter = new MemberRecordParkingPointAdapter(getActivity(), memberRecordPaid);
                    mExpandableListView.setAdapter(memberRecordParkingPointAdapter);
                    memberRecordParkingPointAdapter.notifyDataSetChanged();
                    mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {

                            // The captured reply is the same object kept as memberRecordPaids,
                            // which later pages append to, so appended rows are found by position
                            // too.
                            if (memberRecordPaid.getData().get(groupPosition).getPaid_details().size() > 0) {
                                MemberRecordPaidDetailsFragment memberRecordPaidDetailsFragment = new MemberRecordPaidDetailsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("memberRecordPaid_data", new Gson().toJson(memberRecordPaid.getData().get(groupPosition)));
                                memberRecordPaidDetailsFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).addFragment(memberRecordPaidDetailsFragment);
                            }
                            return false;
                        }
                    });
                    break;

                case "RecommendListRecord":
                    //推薦名單
                    MemberRecommendedlistAdapter memberRecommendedlistAdapter = new MemberRecommendedlistAdapter(getActivity(), memberRecommendedlistData);
                    mExpandableListView.setAdapter(memberRecommendedlistAdapter);
                    memberRecommendedlistAdapter.notifyDataSetChanged();
                    break;

                case "ReportRecord":
                    //舉報
                    lnearLayoutInformation.setVisibility(View.GONE);
                    // Kept in a field like the other adapters, though complaints are not paged.
                    memberRecordComplaintAdapter = new MemberRecordComplaintAdapter(getActivity(), memberRecordComplaint);
                    mExpandableListView.setAdapter(memberRecordComplaintAdapter);
                    memberRecordComplaintAdapter.notifyDataSetChanged();
                    // Made focusable in touch mode for the complaint view; other kinds do not
                    // reset this.
                    mExpandableListView.setFocusable(true);
                    mExpandableListView.setFocusableInTouchMode(true);
                    mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                            // Complaint data is an array, so the entry is taken by index.
                            if (memberRecordComplaint.getData()[groupPosition].getRemark_data().size() > 0) {
                                MemberRmkFragment memberRmkFragment = new MemberRmkFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("remark_data", new Gson().toJson(memberRecordComplaint.getData()[groupPosition]));
                                memberRmkFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).addFragment(memberRmkFragment);
                            }
                            return false;
                        }
                    });
                    break;

                case "PromoteRecord":
                    //會員收到廣告記錄
                    lnearLayoutInformation.setVisibility(View.GONE);
                    MemberAuthorizedStorePromotionAdapter memberAuthorizedStorePromotionAdapter = new MemberAuthorizedStorePromotionAdapter(getActivity(), memberAuthorizedStoreAdData);
                    mExpandableListView.setAdapter(memberAuthorizedStorePromotionAdapter);
                    memberAuthorizedStorePromotionAdapter.notifyDataSetChanged();
                    break;

                case "MymessageRecord":
                    lnearLayoutInformation.setVisibility(View.GONE);
                    memberRecordMyMessageAdapter = new MemberRecordMyMessageAdapter(getActivity(), messagePojo);
                    mExpandableListView.setAdapter(memberRecordMyMessageAdapter);
                    memberRecordMyMessageAdapter.notifyDataSetChanged();
                    break;

                case "MyfavouritePublicParkingPlotRecord":
                    //我的最愛-路外停車
                    lnearLayoutInformation.setVisibility(View.GONE);
                    // Favorite adapters get a category code per kind: "15" for the public plot
                    // kind, "9" for the parking lot kind and "6" for the parking space kind.
                    memberRecordfavoriteAdapter = new MemberRecordFavoriteAdapter(getActivity(), favorite, "15", token, this);
                    mExpandableListView.setAdapter(memberRecordfavoriteAdapter);
                    memberRecordfavoriteAdapter.notifyDataSetChanged();
                    break;

                case "MyfavouriteParkingLotRecord":
                    //我的最愛-停車場
                    lnearLayoutInformation.setVisibility(View.GONE);
                    memberRecordfavoriteAdapter = new MemberRecordFavoriteAdapter(getActivity(), favorite, "9", token, this);
                    mExpandableListView.setAdapter(memberRecordfavoriteAdapter);
                    memberRecordfavoriteAdapter.notifyDataSetChanged();
                    break;

                case "MyfavouriteParkingSpaceRecord":
                    lnearLayoutInformation.setVisibility(View.GONE);
                    //我的最愛車位
                    memberRecordfavoriteAdapter = new MemberRecordFavoriteAdapter(getActivity(), favorite, "6", token, this);
                    mExpandableListView.setAdapter(memberRecordfavoriteAdapter);
                    memberRecordfavoriteAdapter.notifyDataSetChanged();
                    break;
            }
            // Scroll paging is installed only on Android M and later; on older versions these
            // kinds show just the first page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // canScrollVertically(1) is false once the list cannot move further down,
                        // so a scroll state change at the bottom starts the next page.
                        if (!mExpandableListView.canScrollVertically(1)) {

                            switch (member_type) {

                                case "MyParkingRecordRecord":
                                case "ParkingSpaceBeReservationRecord":
                                case "ParkingSpaceReceivePaymentRecord":
                                    // Totals of MAX_COUNT or fewer skip paging; for a total of
                                    // "15" the listener returns, for "35" it goes on.
                                    if (Integer.parseInt(memberRecord2Data.getTotal_cnt()) <= MAX_COUNT) {
                                        return;
                                    }
                                    // The lock stops repeated state changes at the bottom from
                                    // sending several requests before the reply arrives.
                                    if (isLoading) {
                                        isLoading = false;
                                        // Raises the shared page before the request because the
                                        // callback compares this field.
                                        MemberRecordFragment.this.currentPage = MemberRecordFragment.this.currentPage + 1;
                                        // Reuses the captured window, search type, request type
                                        // and city, so later pages use the first page's filters,
                                        // with flag "0".
                                        bookingPayLogByMemberIDApi(token, type_two, myRecordApiRequestMode, start_datetime, end_datetime, reservation, MemberRecordFragment.this.currentPage, "0", city);
                                    }
                                    break;

                                case "ParkingPointsRecord":

                                    // Points have no total-count check; paging stops when a reply
                                    // is past totalPage.
                                    if (isLoading) {
                                        isLoading = false;
                                        MemberRecordFragment.this.currentPage = MemberRecordFragment.this.currentPage + 1;
                                        parkingPointsRecordApi(token, member_type);
                                    }
                                    break;

                                case "MymessageRecord":
                                    // Messages use the message reply's own total count.
                                    if (Integer.parseInt(messagePojo.getTotal_cnt()) <= MAX_COUNT) {
                                        return;
                                    }
                                    if (isLoading) {
                                        isLoading = false;
                                        MemberRecordFragment.this.currentPage = MemberRecordFragment.this.currentPage + 1;
                                        // The page argument equals the field just raised, which
                                        // the callback reads.
                                        myMessageRecordApi(token, MemberRecordFragment.this.currentPage, member_type);
                                    }

                                    break;

                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        }
    }


    /*
    特約店商品付款記錄
     */
    public void memberAuthorizedStoreProdictPaid(String token, final int currentPage) {
        // Loads one page of product purchases. As in the message request, the page parameter
        // shadows the field, so the callback reads MemberRecordFragment.this.currentPage; the view
        // is built for the menuItemType field.
        showProgressDialog();

        AuthorizedStoreApi api = new AuthorizedStoreApi(getActivity());
        api.setApiGetMemberReceivedAdListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {

                try {
                    if (json.getString("result").equals("1")) {
                        ProductPaidResponse productPaidResponseData = new Gson().fromJson(json.toString(), ProductPaidResponse.class);

                        // An empty first page shows the no-records hint.
                        if ((MemberRecordFragment.this.currentPage == 1) && (productPaidResponseData.getData().size() == 0)) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("無記錄");
                        } else {
                            lblMemberLogHint.setVisibility(View.GONE);
                        }
                        // This reply names its page count getTotalPage.
                        totalPage = productPaidResponseData.getTotalPage();
                        isLoading = true;
                        if (MemberRecordFragment.this.currentPage == 1) {
                            productPaidResponse = productPaidResponseData;
                            // The first page goes to the store-record builder, which installs the
                            // click handler for purchase details.
                            initAhtorizeStoreRcordView(menuItemType, null, null, productPaidResponse);
                        } else if (MemberRecordFragment.this.currentPage > totalPage) {
                            //已無資料
                            isLoading = false;
                            if (isVisible()) {
                                ((MainActivity) getActivity()).mSnackbarMessage("已無記錄");
                            }
                        } else {
                            // Later pages extend the kept reply and the existing adapter.
                            productPaidResponse.getData().addAll(productPaidResponseData.getData());
                            mAuthorizedStoreProductPaidAdapter.updateList(productPaidResponseData);
                        }
                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            // The activity check guards the cast while the fragment is detaching.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).mSnackbarMessage(json.getString("description"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String errorTitle, String errorDetail) {
                hideProgressDialog();
            }
        });
        // Sends the page with a fixed third argument of 50.
        api.productPaid_execute(token, currentPage, 50);
    }

    /*
    特約店交易記錄
     */
    public void authorizedStorePaidRecordApi(String token, final int currentPage) {
        // Loads one page of store transactions for this member id. Unlike the message request, the
        // callback compares the currentPage parameter, which callers set equal to the field.
        showProgressDialog();
        ProfitEarnaApi api = new ProfitEarnaApi(getContext());
        api.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {
                try {
                    // Transactions do not offer the CSV export.
                    menuparkingspaceItem.setVisible(false);
                    AuthorizedStorePaidPojo authorizedStorePaidPojoData = new Gson().fromJson(json.toString(), AuthorizedStorePaidPojo.class);

                    if (json.getString("result").equals("1")) {
                        int dataSize = authorizedStorePaidPojoData.getData().size();

                        if ((currentPage == 1) && (dataSize == 0)) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何記錄資訊");
                        } else {
                            for (int i = 0; i < dataSize; i++) {
                                lblMemberLogHint.setVisibility(View.GONE);

                            }
                        }

                        totalPage = authorizedStorePaidPojoData.getTotal_page();
                        isLoading = true;
                        if (currentPage == 1) {
                            authorizedStorePaidPojo = authorizedStorePaidPojoData;
                            // Passes the menuItemType field to pick the builder case, so the field
                            // must still hold the transaction kind when the reply arrives.
                            initAhtorizeStoreRcordView(menuItemType, null, authorizedStorePaidPojoData, null);
                        } else if (currentPage > totalPage) {
                            isLoading = false;
                            if (isVisible()) {
                                ((MainActivity) getActivity()).mSnackbarMessage("已無記錄");
                            }
                        } else {
                            authorizedStorePaidPojo.getData().addAll(authorizedStorePaidPojoData.getData());
                            mAuthorizedStorePaidAdapter.updateList(authorizedStorePaidPojoData);
                        }
                    } else if (json.getString("result").equals("2")) {
                        lblMemberLogHint.setVisibility(View.VISIBLE);
                        lblMemberLogHint.setText("您沒有任何記錄資訊");
                        // No data: the builder still runs with null data so the old adapter is
                        // replaced.
                        initAhtorizeStoreRcordView(menuItemType, null, null, null);

                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(json.getString("title") + json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String errorTitle, String errorDetail) {
                hideProgressDialog();
            }
        });
        // The member id copied in onCreateView is sent with the page.
        api.authorizedStorePaid_execute(token, currentPage, member_id);
    }

    /*
    永固停車記錄
     */
    public void smartParkingLogApi(String token) {
        // Loads smart-parking logs in one unpaged request for both smart-parking kinds, which
        // differ here only in toolbar title.
        showProgressDialog();
        SmartParkingLogApi api = new SmartParkingLogApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {
                try {

                    if (json.getString("result").equals("1")) {
                        SmartParkingPaidPojo smartParkingPaidPojoData = new Gson().fromJson(json.toString(), SmartParkingPaidPojo.class);
                        int dataSize = smartParkingPaidPojoData.getData().size();

                        // An empty log shows the hint, and the list is still rebuilt.
                        if (dataSize == 0) {
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何記錄");
                        } else {
                            lblMemberLogHint.setVisibility(View.GONE);
                        }
                        // The smart-parking builder replaces the list and removes paging; the
                        // divider is then shown.
                        initSmartParkingLogView(smartParkingPaidPojoData);
                        img_line.setVisibility(View.VISIBLE);
                    } else if (json.getString("systemCode") != null && json.getString("systemCode").equals("SCID0000000009")) {
                        if (isVisible()) {
                            ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                        }
                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String errorTitle, String errorDetail) {
                hideProgressDialog();
            }
        });
        api.execute(token);
    }

    /**
     * Hides the store widgets and the summary panel for smart-parking logs.
     */
    private void initSmartParkingLogView(SmartParkingPaidPojo smartParkingPaidPojo) {
        linear_paid_and_takeout.setVisibility(View.GONE);
        spinner_authorized_store.setVisibility(View.GONE);
        btn_search_filter.setVisibility(View.GONE);
        lnearLayoutInformation.setVisibility(View.GONE);
        // Removes the previous kind's scroll listener, so reaching the bottom of this list
        // requests nothing.
        mExpandableListView.setOnScrollListener(null);
        if (mExpandableListView != null) {
            SmartParkingLogAdapter smartParkingLogAdapter = new SmartParkingLogAdapter(getActivity(), smartParkingPaidPojo);
            mExpandableListView.setAdapter(smartParkingLogAdapter);
        }
    }


    /*
    智慧商家
    收益記錄查詢
     */
    public void authorizedStorePaidAndTakeOutRecordApi(String token, final int currentPage, final String paid_type, String m_as_id) {
        // Loads one page of store income and withdrawals for m_as_id, filtered by the type,
        // keyword and date fields. It shows no progress dialog itself, so callers do and the
        // callback hides it. currentPage here is the parameter.
        ProfitEarnaApi api = new ProfitEarnaApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {
                try {

                    menuparkingspaceItem.setVisible(false);
                    PaidAndTakeOutPojo paidAndTakeOutPojoData = new Gson().fromJson(json.toString(), PaidAndTakeOutPojo.class);
                    if (json.getString("result").equals("1")) {

                        // A successful reply shows the spinner and filter button again.
                        spinner_authorized_store.setVisibility(View.VISIBLE);
                        btn_search_filter.setVisibility(View.VISIBLE);
                        // The total is kept for the withdrawal dialog and shown in the points
                        // label.
                        totalMoney = paidAndTakeOutPojoData.getTotal_point();
                        tv_point.setText(paidAndTakeOutPojoData.getTotal_point());
                        int dataSize = paidAndTakeOutPojoData.getData().size();
                        if ((currentPage == 1) && (dataSize == 0)) {
                            //無資料
                            btn_paid_and_takeout.setEnabled(false);
                            // No rows on the first page also disables withdrawal.
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("您沒有任何記錄資訊");

                        } else {
                            // Any rows enable withdrawal again.
                            btn_paid_and_takeout.setEnabled(true);
                            for (int i = 0; i < dataSize; i++) {
                                lblMemberLogHint.setVisibility(View.GONE);
                            }
                        }
                        // The lock opens after each successful reply; paging stops when a page is
                        // past totalPage.
                        isLoading = true;
                        totalPage = paidAndTakeOutPojoData.getTotal_page();
                        if (currentPage == 1) {
                            paidAndTakeOutPojos = paidAndTakeOutPojoData;
                            // paid_type selects the builder case, so it must be the store-income
                            // kind for the spinner and withdrawal row to show.
                            initAhtorizeStoreRcordView(paid_type, paidAndTakeOutPojoData, null, null);
                        } else if (currentPage > totalPage) {
                            isLoading = false;
                            if (isVisible()) {
                                ((MainActivity) getActivity()).mSnackbarMessage("已無記錄");
                            }
                        } else {
                            paidAndTakeOutPojos.getData().addAll(paidAndTakeOutPojoData.getData());
                            memberAuthorizedStorePaidAndTakeOutAdapter.updateList(paidAndTakeOutPojoData);
                        }
                    } else if (json.getString("result").equals("2")) {

                        // No data also disables withdrawal and rebuilds the list empty.
                        btn_paid_and_takeout.setEnabled(false);
                        lblMemberLogHint.setVisibility(View.VISIBLE);
                        lblMemberLogHint.setText("您沒有任何記錄資訊");
                        initAhtorizeStoreRcordView(paid_type, null, null, null);

                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(json.getString("title") + json.getString("description"));
                        }
                    }

                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String errorTitle, String errorDetail) {
                hideProgressDialog();
            }
        });
        // The filter values come from fields set in onCreateView or selectListener, while the
        // store id is the argument.
        api.GetAuthorizedStorePaidAndTakeOut_execute(token, currentPage, member_id, m_as_id, type, search_keyword, start_datetime, end_datetime);
    }

    /**
     * Builds the list for the three store kinds. It hides the summary panel and clears group
     * clicks first, then sets the adapter and widget visibility for member_type, and on Android M
     * and later adds a scroll listener that requests the next page of the same kind. Only the data
     * argument for that kind is used.
     */
    private void initAhtorizeStoreRcordView(final String member_type, PaidAndTakeOutPojo paidAndTakeOutPojo, AuthorizedStorePaidPojo authorizedStorePaidPojo, final ProductPaidResponse productPaidResponse) {

        lnearLayoutInformation.setVisibility(View.GONE);
        mExpandableListView.setOnGroupClickListener(null);
        if (mExpandableListView != null) {

            // set data and list adapter
            switch (member_type) {
                //特約店交易記錄
                case "AuthorizedStorePaidRecord":
                    linear_paid_and_takeout.setVisibility(View.GONE);
                    spinner_authorized_store.setVisibility(View.GONE);
                    btn_search_filter.setVisibility(View.GONE);
                    mAuthorizedStorePaidAdapter = new AuthorizedStorePaidAdapter(getContext(), authorizedStorePaidPojo);
                    mExpandableListView.setAdapter(mAuthorizedStorePaidAdapter);
                    mAuthorizedStorePaidAdapter.notifyDataSetChanged();
                    break;

                //商品付款特約店
                case "AuthorizeStoreProductPaid":
                    linear_paid_and_takeout.setVisibility(View.GONE);
                    spinner_authorized_store.setVisibility(View.GONE);
                    btn_search_filter.setVisibility(View.GONE);
                    mAuthorizedStoreProductPaidAdapter = new AuthorizedStoreProductPaidAdapter(getContext(), productPaidResponse);
                    mExpandableListView.setAdapter(mAuthorizedStoreProductPaidAdapter);
                    mAuthorizedStoreProductPaidAdapter.notifyDataSetChanged();
                    mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {

                            // Opens the purchase detail only when the entry has detail groups;
                            // returning false keeps the default expand behavior.
                            if (productPaidResponse.getData().get(groupPosition).getAs_product_paid_detail_group().size() > 0) {

                                AthorizeStoreProductPaidDetailFragment athorizeStoreProductPaidDetailFragment = new AthorizeStoreProductPaidDetailFragment();
                                Bundle bundle = new Bundle();
                                Gson gson = new Gson();
                                bundle.putString("product_paid_detail_data", new Gson().toJson(productPaidResponse.getData().get(groupPosition)));
                                athorizeStoreProductPaidDetailFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).addFragment(athorizeStoreProductPaidDetailFragment);
                            }
                            return false;
                        }
                    });
                    break;

                case "AuthorizeStorePaidAndTakeOutRecord":
                    //智慧商家
                    linear_paid_and_takeout.setVisibility(View.VISIBLE);
                    // Store income is the only kind that shows the withdrawal row, spinner and
                    // filter button.
                    spinner_authorized_store.setVisibility(View.VISIBLE);
                    btn_search_filter.setVisibility(View.VISIBLE);
                    // The adapter also gets the token and this fragment.
                    memberAuthorizedStorePaidAndTakeOutAdapter = new MemberAuthorizedStorePaidAndTakeOutAdapter(getContext(), paidAndTakeOutPojo, token, MemberRecordFragment.this);
                    mExpandableListView.setAdapter(memberAuthorizedStorePaidAndTakeOutAdapter);
                    memberAuthorizedStorePaidAndTakeOutAdapter.notifyDataSetChanged();
                    break;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Reaching the bottom with the lock open raises the page and requests it;
                        // there is no total-count threshold for store kinds.
                        if (!mExpandableListView.canScrollVertically(1)) {
                            if (isLoading) {
                                isLoading = false;
                                MemberRecordFragment.this.currentPage = MemberRecordFragment.this.currentPage + 1;
                                if (member_type == "AuthorizeStorePaidAndTakeOutRecord") {
                                    // The income request shows no dialog itself, so it is shown
                                    // here; the store id is the field set by the spinner.
                                    showProgressDialog();
                                    authorizedStorePaidAndTakeOutRecordApi(token, currentPage, member_type, m_as_id);
                                } else if (member_type == "AuthorizedStorePaidRecord") {
                                    // The transaction and purchase requests show their own dialog.
                                    authorizedStorePaidRecordApi(token, currentPage);
                                } else if (member_type.equals("AuthorizeStoreProductPaid")) {
                                    memberAuthorizedStoreProdictPaid(token, currentPage);
                                }

                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                    }
                });
            }
        }
    }

    /*
    特約店提領紅利金額
     */
    public void authorizedStoreTakeAuthorizedStorePaidApi(String token, final int amount, String m_as_id) {
        ((MainActivity) getActivity()).showProgressDialog();
        // Sends a withdrawal of amount for the store. On success it reloads page 1 of income with
        // the store id field, qualified because the parameter has the same name, so the list and
        // total are fetched again; otherwise the server's title and description are shown.
        ProfitEarnaApi api = new ProfitEarnaApi(getContext());
        api.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {
                try {

                    if (json.getString("result").equals("1")) {
                        // Page reset before the reload because the income callback treats page 1
                        // as a fresh list.
                        currentPage = 1;
                        authorizedStorePaidAndTakeOutRecordApi(token, currentPage, menuItemType, MemberRecordFragment.this.m_as_id);
                    } else {
                        // 操作結果回復訊息
                        if (isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(json.getString("title") + json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String errorTitle, String errorDetail) {
                hideProgressDialog();
            }
        });
        api.authorizedStoreTakeAuthorizedStorePaid_execute(token, amount, m_as_id);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides this fragment's menu items while paused so they do not stay in the toolbar over
        // another screen; onResume restores them.
        setMenuVisibility(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
    }

    /**
     * Hides the activity's loading dialog so one left by a request of this screen does not remain.
     */
    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Dispatches clicks by view id for the listeners set in initClickListener.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lblPayment: {

                // Opens the help screen with "is_qustion" set to "2" and renames the toolbar.
                Fragment fragmentQuestion = new QuestionFragment();
                Bundle bundle = new Bundle();
                bundle.putString("is_qustion", "2");
                fragmentQuestion.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(fragmentQuestion);
                ((MainActivity) getActivity()).updateToolBarTitle("路邊停車繳費說明");
                break;
            }
            case R.id.lblPaymentRecord:

                // Opens the payment record page in a browser through ACTION_VIEW.
                Uri uri = Uri.parse("https://parkweb.traffic.ntpc.gov.tw/passfee.aspx");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;

            case R.id.lblReceipt:

                // Opens the receipt page the same way.
                uri = Uri.parse("https://parkweb.traffic.ntpc.gov.tw/receipt.aspx");
                intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
                break;

            // Withdrawal needs a known total and a bank account on the member info: with an empty
            // total nothing happens, with no account a dialog points to profile editing, and
            // otherwise the amount dialog opens.
            case R.id.btn_paid_and_takeout:
                /*
                提領收益dialog
                 */
                if ((totalMoney == null) || (totalMoney.equals(""))) {

                } else if ((memberInfo == null) || (memberInfo.getM_ba_account() == null) || (memberInfo.getM_ba_account().equals(""))) {
                    //尚未設定銀行賬戶
                    UparkingConst.dialogMessage(
                            getContext(), "提領失敗", "尚未設定銀行轉帳帳戶，請至會員編輯頁面輸入",
                            "前往編輯", "取消", "5");
                } else {
                    takeProfitDialog(totalMoney);
                }

                break;
            /*
            篩選動作
             */
            case R.id.btn_search_filter:
                // Opens the filter screen for the current store id and hides the toolbar; this
                // class reads filters only from the AUTHORIZED_STORE_FILTER_DATA preference.
                Fragment fragmentFilter = new MemberAuthorizedStoreFilterFragment();
                Bundle bundle = new Bundle();
                bundle.putString("m_as_id", m_as_id);
                fragmentFilter.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment_v3(fragmentFilter);
                ((MainActivity) getActivity()).hideToolBar();
                break;
        }
    }

    /*
    選單處理
     */
    private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
        // On a store choice, restores the saved filter when it belongs to that store, otherwise
        // clears keyword, dates and type for the new store, then loads page 1 of its income with a
        // progress dialog. For example, with a filter saved for store A, choosing store B sends an
        // empty keyword and type "0".
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            Filter_Data filterData = new Gson().fromJson(settings.getString("AUTHORIZED_STORE_FILTER_DATA", null), Filter_Data.class);
            // mAuthorizedStore is set by memberAuthorizedStoreRecordApi before it gives the
            // spinner an adapter, so positions index its data.
            if ((filterData != null) && (mAuthorizedStore.getData().get(position).getM_as_id().equals(filterData.getM_as_id()))) {
                if (filterData != null) {
                    m_as_id = filterData.getM_as_id();
                    search_keyword = filterData.getSearch_keyword();
                    start_datetime = filterData.getStart_datetime();
                    end_datetime = filterData.getEnd_datetime();
                    type = filterData.getType();
                }
            } else {
                // A different store takes its id from the list and drops the saved filter values.
                m_as_id = mAuthorizedStore.getData().get(position).getM_as_id();
                search_keyword = "";
                start_datetime = "";
                end_datetime = "";
                type = "0";
            }
            // A new store starts from page 1.
            currentPage = 1;
            showProgressDialog();
            authorizedStorePaidAndTakeOutRecordApi(token, currentPage, "AuthorizeStorePaidAndTakeOutRecord", m_as_id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /*
    特約店收款記錄查詢
     */
    public void memberAuthorizedStoreRecordApi(final String token) {

        // Loads the member's store list, fills the spinner, picks a store and then requests page 1
        // of its income. With a previously chosen store id that store is selected and requested;
        // otherwise the first store is used.
        showProgressDialog();
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        AuthorizedStoreApi api = new AuthorizedStoreApi(getActivity());
        api.setApiResponseListener(new ApiResponseListener_AuthorizedStore() {
            // Replies arrive through onNext, so nothing is done here.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(String errorTitle, String errorDetail) {
                hideProgressDialog();
            }

            @Override
            public void onNext(AuthorizedStore authorizedStore) {

                if (authorizedStore.getResult().equals("1")) {

                    int dataSize = authorizedStore.getData().size();
                    // With no stores the hint shows, the dialog closes and no income request is
                    // sent.
                    if (dataSize == 0) {

                        lblMemberLogHint.setVisibility(View.VISIBLE);
                        lblMemberLogHint.setText("您沒有任何特約店家");
                        hideProgressDialog();
                        return;

                    } else {
                        // Names are built in the store list's order so spinner positions match
                        // indexes into mAuthorizedStore.
                        mAuthorizeStoreList = new ArrayList<String>();
                        mAuthorizedStore = authorizedStore;
                        for (int i = 0; i < dataSize; i++) {
                            String m_as_name = mAuthorizedStore.getData().get(i).getM_as_name();
                            mAuthorizeStoreList.add(m_as_name);
                        }

                        lblMemberLogHint.setVisibility(View.GONE);
                        currentPage = 1;
                        // Setting the adapter can make the spinner report a selection, which runs
                        // selectListener.
                        adapterType = new ArrayAdapter<>(
                                getContext(), R.layout.spinner_item2, mAuthorizeStoreList);
                        // Drop-down rows use the platform's simple spinner item layout.
                        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_authorized_store.setAdapter(adapterType);

                        // A non-empty id from the saved filter or an earlier choice is matched by
                        // id to select its row; the income request then goes out directly and the
                        // method returns.
                        if (!m_as_id.equals("")) {
                            for (int i = 0; i < dataSize; i++) {
                                if (authorizedStore.getData().get(i).getM_as_id().equals(m_as_id)) {
                                    spinner_authorized_store.setSelection(i, true);
                                }
                            }
                            authorizedStorePaidAndTakeOutRecordApi(token, currentPage, menuItemType, m_as_id);
                            return;
                        } else {
                            // With no previous id the first store is used; the request at the end
                            // sends it.
                            m_as_id = authorizedStore.getData().get(0).getM_as_id();
                        }
                    }

                } else {
                    // A reply with that system code is passed to errorHandler and result "2" is
                    // treated as no stores; both then hide the dialog and still reach the income
                    // request below. Any other failure shows the description and returns.
                    if (authorizedStore.getSystemCode() != null && authorizedStore.getSystemCode().equals("SCID0000000009")) {

                        if (isVisible()) {
                            ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                        }
                    } else if (!authorizedStore.getResult().equals("2")) {
                        hideProgressDialog();
                        if (isVisible() && getActivity() != null) {
                            ((MainActivity) getActivity()).mSnackbarMessage(authorizedStore.getDescription());
                        }
                        return;
                    }
                    hideProgressDialog();
                }
                // Runs for the first-store path and the two non-returning failure paths, using the
                // current m_as_id.
                authorizedStorePaidAndTakeOutRecordApi(token, currentPage, "AuthorizeStorePaidAndTakeOutRecord", m_as_id);
            }
        });
        api.execute3(token);
    }

    /**
     * The dialog object is created once, but loading is started through ProgressBarDialog's static
     * method; nothing happens while detached.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            if (_mProgressBarDialog == null)
                _mProgressBarDialog = new ProgressBarDialog(getActivity());

            ProgressBarDialog.showLoading(getActivity());
        }
    }

    /**
     * Stops loading only if this fragment has created a dialog object.
     */
    public void hideProgressDialog() {
        if (_mProgressBarDialog != null)
            ProgressBarDialog.stopLoading();
    }

    /*
    最新消息
     */
    private void mNewsApi() {


        ((MainActivity) getActivity()).showProgressDialog();
        // Loads the latest news and, when any item exists, opens the news pager with the whole
        // reply as JSON and isRecordFragment set to 1. It uses the activity's own progress dialog,
        // sends an empty token when the member has none, and logs JSON or network errors through
        // Activity_logApi.
        if ((memberInfo != null) && !(memberInfo.getToken().equals(""))) {
            token = memberInfo.getToken();
        } else {
            token = "";
        }
        NewsApi newsApi = new NewsApi(getActivity());
        newsApi.setApi_Listener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject responseMessage) {

                try {

                    if (responseMessage.getString("result").equals("1")) {
                        NewsV2Data newsV2Data = new Gson().fromJson(responseMessage.toString(), NewsV2Data.class);


                        // With items the pager opens; otherwise a no-news message is shown.
                        if ((newsV2Data != null) && (newsV2Data.getData().size() > 0)) {
                            // 有資料使用者點資訊才能進去
                            ScreenSlideNewsPagerFragment mScreenSlideNewsPagerFragment = new ScreenSlideNewsPagerFragment();
                            Bundle bundle = new Bundle();
                            Gson gson = new Gson();
                            bundle.putString("NewsV2Data", gson.toJson(newsV2Data));
                            bundle.putInt("isRecordFragment", 1);
                            mScreenSlideNewsPagerFragment.setArguments(bundle);
                            ((MainActivity) getActivity()).addFragment(mScreenSlideNewsPagerFragment);
                        } else
                            ((MainActivity) getActivity()).mSnackbarMessage("無最新消息資訊");

                    } else {
                        ((MainActivity) getActivity()).mSnackbarMessage(responseMessage.getString("title") + responseMessage.getString("description"));
                    }
                    ((MainActivity) getActivity()).hideProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((MainActivity) getActivity()).hideProgressDialog();
                    // JSON errors are logged with the exception message.
                    new Activity_logApi(getActivity(), "NewsApi JSONException", e.getMessage(), "");
                }
            }

            @Override
            public void onError(String error_title, String error_content) {
                // Network errors are logged with their title and content.
                new Activity_logApi(getActivity(), "NewsApi onError", error_title, error_content);
                ((MainActivity) getActivity()).hideProgressDialog();
            }
        });
        newsApi.execute_NewsV2(token);
    }

    /**
     * Shows the withdrawal dialog from its own layout: only the convert button is shown and
     * relabeled, the available amount is printed, and a positive entry sends the withdrawal for
     * the current store and closes the dialog. For example, entering 500 sends 500, while an empty
     * field or 0 shows an error message and keeps the dialog open.
     */
    public void takeProfitDialog(String totalMoney) {


        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog layout is assigned to inflatedView, replacing the record layout reference.
        inflatedView = inflater.inflate(R.layout.withdrawal_amount_dialog, null);
        Button btn_withdrawal_amount = inflatedView.findViewById(R.id.btn_withdrawal_amount);
        Button btn_turn_point = inflatedView.findViewById(R.id.btn_turn_point);
        Button btn_cancel = inflatedView.findViewById(R.id.btn_cancel);
        final EditText edit_amout = inflatedView.findViewById(R.id.edit_amout);
        TextView tv_price = inflatedView.findViewById(R.id.tv_price);
        TextView tv_ecrown = inflatedView.findViewById(R.id.tv_ecrown);
        TextView tv_des = inflatedView.findViewById(R.id.tv_des);
        // tv_ecrown and the withdrawal-amount button are hidden; the convert button and
        // description are shown.
        tv_ecrown.setVisibility(View.GONE);
        btn_withdrawal_amount.setVisibility(View.GONE);
        btn_turn_point.setVisibility(View.VISIBLE);
        tv_des.setVisibility(View.VISIBLE);

        // Shows "0" when the total is empty.
        tv_price.setText("可提領金額 : " + ((totalMoney.equals("") || (totalMoney == null)) ? "0" : totalMoney));
        btn_turn_point.setText("提領現金");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only the cancel button or a valid withdrawal closes it.
        builder.setCancelable(false);
        builder.setView(inflatedView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Sets the rounded-corner background on the created dialog's window.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        btn_turn_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text or a value of zero or less is rejected with a message dialog.
                if ((edit_amout.getText().toString().equals("")) || (Integer.valueOf(edit_amout.getText().toString()) <= 0)) {
                    UparkingConst.dialogMessage(
                            getContext(),
                            "未輸入正確金額",
                            "您輸入的金額不正確，請確認正確金額",
                            "確定", "", "0"
                    );
                } else {
                    // Parsed only after the check above has passed.
                    int amount = Integer.parseInt(edit_amout.getText().toString());
                    // Sends with the m_as_id field, the store last chosen through the spinner or
                    // store list.
                    authorizedStoreTakeAuthorizedStorePaidApi(token, amount, m_as_id);
                    dialog.dismiss();
                }

            }
        });
    }

}
