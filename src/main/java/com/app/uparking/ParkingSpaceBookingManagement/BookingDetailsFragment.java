/*
 * Shows the details and price of one parking booking and takes the member through paying for it.
 * onCreateView reads the arguments written by one of the newInstance factories and binds the views
 * in init. It then picks a path: a roadside space estimate, a direct-entry flow, a new booking
 * estimate, or paying again for an existing booking id. New bookings go through addBooking: action
 * "1" only asks for a price, and any other action creates the booking and stores its id in
 * isRePayBookingId, so the next paymentOption call takes the repay branch, which opens the
 * fee-choice screen with mAmount, or ordersZero settles a booking with nothing to pay. A one-shot
 * Timer closes open dialogs when the time limit runs out, and many fields (booking_id,
 * isRePayBookingId, mAmount, product_Name) and static UparkingConst values are shared across the
 * asynchronous callbacks, so their order of assignment matters.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.AddBookingApi;
import com.app.uparking.API.BookingParkingWhenAppearApi;
import com.app.uparking.API.GenerateCreditOrdersZeroApi;
import com.app.uparking.API.GetBookingPayLogByMemberIDv3Api;
import com.app.uparking.API.ParkingEntranceOrExitApi;
import com.app.uparking.API.UpdateVehicleAgreeGovApi;
import com.app.uparking.API.UploadVehicleInfoApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.CustomGamaPay;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.ElectronicInvoicesUI;
import com.app.uparking.CustomUI.ParkingPicture;
import com.app.uparking.CustomUI.ToastCompat;
import com.app.uparking.DAO.AddressData.FormatAddressData;
import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.DAO.ElectronicReceipt;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberRecord2.Data;
import com.app.uparking.DAO.MemberRecord2.MemberRecord2Data;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.GovPksData.Pkspace_data;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberLevel.EletronicInboicesListener;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.EstimateBookingPrice;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.PksBookingOrder;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.app.uparking.Vehicle.MemberVehicleListFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable view registered in initClickListener and as the
 * checked-change listener of the consent box, so onClick and onCheckedChanged dispatch on the view
 * id rather than on separate listener objects.
 */
public class BookingDetailsFragment extends Fragment implements  View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private TextView txt_bk_start_date, txt_bk_end_date, txt_bk_car_plateNo, txt_bk_booking_point, tv_plateNo,
            txt_inout_way, tv_VipPlateNo, txt_parking_height, txt_pkl_address_description, txt_bk_totaltime,
            txt_pks_floor_no, txt_pks_discount, txt_pkl_description, tv_ElectronicType, tv_VipRoadside, txt_pkl_name,
            tv_agreeConsent, tv_InanPlotsName, tv_gov_current, tv_roadside, tv_pks_number,tv_title2,
            tv_description, tv_Evaluation_score,tv_verification_chapter;
    /**
     * Visit unit or company text. paymentOption refuses a type "0" payment while it is empty and
     * the space demands same-community visits, and addBooking sends whatever it holds at call
     * time; in the repay path it is filled from the booking and disabled.
     */
    private TextInputEditText txt_only_same_community;
    /**
     * Share phone number for the booking. addBooking sends it, and after a booking is created a
     * non-empty value triggers the question of paying for the sharer; in the repay path it is
     * filled from the booking and made read-only.
     */
    private EditText edit_BookingShare;
    /**
     * Fallback receipt address, used when the member has no email or when the chosen address fails
     * UparkingConst.isEmail in getEletronicReceiptType.
     */
    private static final String ELECTRONICRECEIPT_EMAIL = "invoice@mail.example";
    private static final String TAG = "BookingDetailsFragment";
    /**
     * Request code of the phone-state permission request; onRequestPermissionsResult reacts only
     * to this code.
     */
    private static final int REQUEST_READ_PHONE_STATE = 101;
    /**
     * Request code passed when opening the app's system settings page; onActivityResult only
     * forwards to the superclass, so the result is not inspected here.
     */
    private static final int RESULT_GO_PERMISSION_SETTINGS = 103;
    private FormatAddressData mFormatAddressData;
    /**
     * Invoice dialog built on the main thread by myElectronicReceiptHandler; kept in a field so
     * onPause and the timeout task can dismiss it.
     */
    Dialog electronicInvoicesDialog;
    private SharedPreferences settings;
    private LinearLayout btn_VipSelectCar;
    LinearLayout informationLayout, vipRoadsideLayout, roadsideLayout;
    private ProgressBar progressBar;
    LinearLayout communityLayout, communityButtonLayout, editLayout, sharedPhoneLayout, agreeConsentLayout,
            statusLayout, titleLayout2, electronicReceiptLayout;
    /**
     * Plate entry dialog from showAskVehiclePlateNoDialog, held as a field so the timeout task and
     * the invoice dialog's cancel callback can close it.
     */
    AlertDialog plateNoDialog;

    /**
     * Lot parsed from the "Plots_data" argument; null when the fragment came from a factory that
     * does not write that key, since getString then returns null and Gson returns null for null
     * input.
     */
    private Plots_data plots_data;
    private Vehicle_data ves_data;
    /**
     * Roadside space from the GovPksData type, read from the "Pkspaces_data" key (with an s). Its
     * presence selects the roadside estimate path in onCreateView and the roadside branch of
     * paymentOption.
     */
    private Pkspace_data mGovPkspace_data;

    /**
     * Space of the booking-management type, read from "Pkspace_data" (without an s), a key
     * separate from the one behind mGovPkspace_data.
     */
    private com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspace_data pkspace_data;

    /**
     * An empty isRePayBookingId means a new booking is still being priced. Once it holds an id,
     * from the arguments or from the server in addBooking or getInanQRcode, paymentOption pays
     * that booking instead of creating one. systemCode is non-empty only for the system-code
     * factory and makes updateBookingDetail fill the lot and space views too.
     */
    private String isRePayBookingId = "",systemCode="";
    /**
     * product_Name labels the payment and is rebuilt in several paths as lot name, comma, space
     * number and the 號 suffix, e.g. lot "A" and space "12" give "A,12號". mAmount is the amount
     * string handed to the fee screen; paymentOption stops with an error dialog while it is empty.
     */
    private String product_Name = "DemoCar停車媒合服務費",
            mBarCode_url = "", html = "",
            email = "", mAmount = "";
    /**
     * Id of the booking being shown or paid, passed to the fee-choice screen and to ordersZero.
     */
    String booking_id = "";
    /**
     * Search window and book type loaded by GetMemberData from the LOGIN preferences and sent
     * unchanged with every addBooking call.
     */
    String address, token, vehicleId, bookType,
            cellphone, searchStartDate, searchEndDate, searchStartTime, searchEndTime;
    MemberInfo memberInfo;
    EstimateBookingPrice estimateBookingPrice;
    /**
     * Pay-log record for the repay path; getBookingPayDetail replaces it with the record whose
     * booking id matches, and ordersZero reads its plot type to choose where to go next.
     */
    private Data isRePayData = null;

    /**
     * is_booking_type_gov marks roadside bookings and is also switched on by getBookingPayDetail
     * for type "100"; is_vip_gov_pay makes the pay button record an entry instead of paying;
     * is_booking is forwarded to the fee-choice screen.
     */
    public boolean is_booking_type_gov = false,is_vip_gov_pay=false, is_booking = false;

    FragmentActivity activity;
    private DialogMessage electronicInvoiceDialogMessage;
    /**
     * Runs taskCountDown once after the time limit set in onCreateView; cancelled in onDestroy so
     * its thread ends with the fragment.
     */
    private Timer countDown_timer;
    CustomGamaPay gamaPayView;
    LinearLayout selectCarLayout;
    View rootView;
    public Button btnPay;
    private CheckBox ch_is_agree;
    private ImageButton ibtn_directions;
    private ImageView mPksPicture;
    /**
     * Cancelled by timerHandler on message 1 and by onDestroy.
     */
    private Timer timer;
    private ProgressDialog mProgressDialog;
    private DialogMessage parkingTimeDialogMessage;
    /**
     * Gates the short-stay warning in updateBookingDetail. The warning's neutral button clears it
     * so the question is not asked again on this screen, and choosing to correct the time sets it
     * back to true.
     */
    boolean is_check_updatebooking_start_datetime = true;

    /**
     * 0 when the invoice dialog was opened from the invoice row, 1 when it was reached through the
     * pay button; only in mode 1 do the dialog's callbacks continue to paymentOption or to the
     * tax-id question.
     */
    private int mPaymentAskElectronicReceiptType = 0;
    /**
     * Stored invoice choice, reparsed from encrypted preferences before each use; null when
     * nothing parseable is stored.
     */
    ElectronicReceipt electronicReceipt;

    public BookingDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Stops the timeout task and both timers, then clears the shared point amount so a later
     * screen does not subtract points that belonged to this payment.
     */
    @Override
    public void onDestroy() {
        // Cancelling the task stops a pending timeout from popping a dialog after the fragment is
        // gone. countDown_timer is cancelled too so its thread ends.
        if (countDown_timer != null) {
            countDown_timer.cancel();
            countDown_timer = null;
        }
        if (taskCountDown != null) {
            taskCountDown.cancel();
            taskCountDown = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // ordersZero subtracts this shared amount from the member's points for the side menu, so
        // it must not carry over to another booking.
        UparkingConst.parking_point_amount = 0;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the invoice dialog here keeps it from outliving the window; a BadTokenException
        // means the window is already gone, so nothing is left to dismiss.
        try {
            if (electronicInvoicesDialog != null) {
                electronicInvoicesDialog.dismiss();
            }
        }catch (WindowManager.BadTokenException e){
            //ignore
        }
    }

    /**
     * Restores the toolbar colours and title each time the screen returns to the front, since
     * other screens change them.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateToolBarBackgroud(R.color.new_theme_background_color);
        ((MainActivity) getActivity()).updateToolBarDrawerArrowColor(getResources().getColor(R.color.white));
        ((MainActivity) getActivity()).updateToolBarTitle("訂單明細");
        // Resets the shared UparkingConst.Proj and the payment view's binding on every resume so
        // values left by another screen do not apply here.
        UparkingConst.Proj = 0;
        if (gamaPayView != null)
            gamaPayView.setBinding(0);
        setHasOptionsMenu(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads all arguments, binds views, starts the time limit and then chooses one of the data
     * paths; the return value is always rootView, even when the setup inside the try failed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Gson gson = new Gson();
        // Clears the shared QR-code flag so later code does not treat this visit as coming from a
        // QR scan.
        UparkingConst.is_QRcode = false;
        try {
            rootView = inflater.inflate(R.layout.booking_details_layout, container, false);
            activity = (MainActivity) getActivity();
            ((MainActivity) activity).showToolBar();
            // The LOGIN preferences hold the encrypted vehicle, invoice and booking-token entries
            // read throughout this class, keyed by member id.
            settings = activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
            // Resize mode lets the layout shrink when the keyboard opens, keeping the visit and
            // share fields reachable.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            html = getResources().getString(R.string.new_taipei_link);
            ((MainActivity) getActivity()).getServerMemberInfo();
            memberInfo = UparkingUtil.GetMemberInfo(activity);

            // Every argument read has a default, so a factory that omits a key yields "" or null,
            // and those empty values steer the branch chosen further down.
            isRePayBookingId = getArguments().getString("isRePayBookingId", "");
            systemCode = getArguments().getString("systemCode", "");
            // Objects travel as JSON strings in the Bundle and are parsed back with Gson here; a
            // stored "null" string or an absent key both give null.
            isRePayData = gson.fromJson(getArguments().getString("isRePayData", null), Data.class);
            mGovPkspace_data = gson.fromJson(getArguments().getString("Pkspaces_data", null), Pkspace_data.class);
            mFormatAddressData = gson.fromJson(getArguments().getString("FormatAddressData", null), FormatAddressData.class);
            ves_data = gson.fromJson(getArguments().getString("ves_data", null), Vehicle_data.class);
            is_booking_type_gov = getArguments().getBoolean("is_booking_type_gov", false);
            is_vip_gov_pay = getArguments().getBoolean("is_vip_gov_pay", false);
            vehicleId = getArguments().getString("m_ve_id", "");

            pkspace_data = gson.fromJson(getArguments().getString("Pkspace_data", null),
                    com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspace_data.class);
            plots_data = gson.fromJson(getArguments().getString("Plots_data", null), Plots_data.class);
            ((MainActivity) activity).hideProgressDialog();
            // init must run first because GetMemberData, initClickListener and the visibility
            // change below all touch the views it binds.
            init();
            GetMemberData();
            initClickListener();
            communityButtonLayout.setVisibility(View.GONE);

            // A TimerTask can be scheduled only once, and taskCountDown is an instance field, so
            // each fragment gets its own limit. In debug the delay is 2500 * 60 = 150 000 ms, 2.5
            // minutes; otherwise 5 * 60 * 1000 = 300 000 ms.
            countDown_timer = new Timer();
            if(UparkingConst.DEBUG(activity)) //DEBUG下 2.5分鐘
                countDown_timer.schedule(taskCountDown, 2500 * 60);
            else//release 為5分鐘
                countDown_timer.schedule(taskCountDown, 5 * 60 * 1000);
        } catch (Exception e) {
            // Failures in setup are logged to the activity log API and Crashlytics and swallowed,
            // so the code after the try still runs.
            new Activity_logApi(activity, "付款資訊頁面, onCreateView", "Exception", e.getMessage());
            FirebaseCrashlytics.getInstance().log("Exception : " + e.getMessage());
        }

        // Point strings default to "0" so getSpecialBookingDetail can parse them even for
        // factories that do not write them.
        String points = getArguments().getString("points", "0");
        String free_points = getArguments().getString("free_points", "0");
        String endDate_Time = getArguments().getString("end_datetime", "");
        String startDate_time = getArguments().getString("start_datetime", "");
        String totalTime = getArguments().getString("m_bkl_total_time", "");
        String vePlate_No = getArguments().getString("ve_plate_no", "");

        // Reads the member's current vehicle from encrypted preferences; the default is an
        // encrypted "{}", which parses to an empty Vehicle_data rather than null.
        Vehicle_data vehicleDataSpecial = new Gson().fromJson(UparkingUtil.DecryptAES(activity,
                ((MainActivity) activity).settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(),
                        UparkingUtil.EncryptAES(activity, "{}"))), Vehicle_data.class);
        // The stored vehicle wins over the argument: an argument id of "" and a stored id of "v1"
        // leave vehicleId as "v1".
        if (!vehicleId.equals(vehicleDataSpecial.getM_ve_id()))
            vehicleId = vehicleDataSpecial.getM_ve_id();

        // Picture source: uploaded file logs when there are any, else a picture built from
        // coordinates. Types "300", "301" and "302" use the lot, others the space, and the
        // direct-entry flow uses the address coordinates.
        if (plots_data != null && (plots_data.getM_plots_type().equals("300") || plots_data.getM_plots_type().equals("301")|| plots_data.getM_plots_type().equals("302"))) {
            if (plots_data.getFile_logs_array() != null && plots_data.getFile_logs_array().size() > 0)
                new ParkingPicture(activity, plots_data.getFile_logs_array(), mPksPicture, progressBar);
            else
                new ParkingPicture(activity, String.valueOf(plots_data.getM_plots_lat()), String.valueOf(plots_data.getM_plots_lng()), mPksPicture, progressBar);

        } else {
            if (pkspace_data != null) {
                if (pkspace_data.getFile_logs_array().size() > 0)
                    new ParkingPicture(activity, pkspace_data.getFile_logs_array(), mPksPicture, progressBar);
                else
                    new ParkingPicture(getActivity(), String.valueOf(pkspace_data.getM_pk_lat()), String.valueOf(pkspace_data.getM_pk_lng()), mPksPicture, progressBar);
            } else if ((mGovPkspace_data == null || !is_booking_type_gov) && mFormatAddressData != null && is_vip_gov_pay) { //VIP 直接付款
               // Direct-entry case: no space data, an address, and the direct-entry flag;
               // coordinates are turned into strings for ParkingPicture.
               new ParkingPicture(getActivity(),String.valueOf(mFormatAddressData.getLatitude()),
                        String.valueOf(mFormatAddressData.getLongitude()), mPksPicture, progressBar);
            }
        }

        // Branches are checked in order: no repay id with a roadside space, no repay id with an
        // address, no repay id otherwise, and finally the repay case, so a roadside space wins
        // over an address when both are given.
        if (isRePayBookingId.equals("") && mGovPkspace_data != null) { //路邊停車格
            getEstimateGovParkingSpace(mGovPkspace_data, vehicleDataSpecial);
        }
        else if (isRePayBookingId.equals("") && mFormatAddressData != null) { //VIP 直接付款
             getVipGovPaymentInforMation(mFormatAddressData, vehicleDataSpecial);
        } else if (isRePayBookingId.equals("")) {
            getEletronicReceiptType();
            getEstimateBookingDetail(plots_data, pkspace_data, points, free_points, endDate_Time, totalTime, startDate_time);

        } else {               //再次繳費
            // Repay: the booking to pay is the id that was passed in, and paymentOption will take
            // its repay branch.
            booking_id = isRePayBookingId;
            if (plots_data != null) {
                // Only types "301", "302" and "100" are routed here; the type is also stored in
                // the shared UparkingConst.plots_type for other screens.
                if (plots_data.getM_plots_type().equals("301") ||plots_data.getM_plots_type().equals("302") || plots_data.getM_plots_type().equals("100")) {
                    UparkingConst.plots_type = plots_data.getM_plots_type();
                    product_Name = plots_data.getM_plots_name();
                    // For "302" the vehicle is cleared before the call, so getSpecialBookingDetail
                    // receives null vehicle data.
                    if(plots_data.getM_plots_type().equals("302"))
                        ves_data =null;

                    getSpecialBookingDetail(ves_data, plots_data, pkspace_data, points, free_points, endDate_Time, totalTime, startDate_time, vePlate_No);
                }
            } else if (isRePayData != null) {
                    // For type "300" the product name adds the space number, e.g. lot "A" and
                    // space "7" give "A,7號"; other types keep the default name until
                    // getBookingPayDetail changes it.
                    if (isRePayData.getPlot_data().getM_plots_type().equals("300")){
                        UparkingConst.plots_type = isRePayData.getPlot_data().getM_plots_type();
                        product_Name = isRePayData.getPlot_data().getM_plots_name() + "," + isRePayData.getPkspace_data().getM_pk_number() + "號";
                    }
                    getBookingPayDetail(isRePayData);
            }else {
                // Only the one listed system code fetches the pay log here; any other code leaves
                // the screen as init set it.
                if (!systemCode.equals("")) {
                    switch (systemCode){
                        case "SCID0003030022":
                            getBookingPayLogByMemberID(token,isRePayBookingId);
                            break;
                    }
                }
            }

        }
        return rootView;
    }

    /**
     * Loads token, phone, email and address from the stored member and the search window from
     * preferences. Empty or absent values fall back to today and the next day for dates, and to
     * 00:00:00 and 23:59:59 for times.
     */
    private void GetMemberData() {

        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        token = memberInfo.getToken();
        memberInfo.getMember_id();
        memberInfo.getFirst_name();
        memberInfo.getLast_name();
        cellphone = memberInfo.getCellphone();
        // A null or empty member email is replaced by the fallback receipt address.
        email = memberInfo.getEmail() != null && (!memberInfo.getEmail().equals("")) ? memberInfo.getEmail() : ELECTRONICRECEIPT_EMAIL;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String strStartDate = format.format(c.getTime());
        // Adding 24 hours moves the calendar to the next day, giving the default end date.
        c.add(Calendar.HOUR, 24);
        String strEndDate = format.format(c.getTime());
        //預估停車訂單使用的參數
        searchStartDate = settings.getString("KEY_SERARCH_START_DATE", strStartDate);
        searchEndDate = settings.getString("KEY_SERARCH_END_DATE", "");
        searchStartTime = settings.getString("KEY_SERARCH_START_TIME", "00:00:00");
        searchEndTime = settings.getString("KEY_SERARCH_END_TIME", "23:59:59");
        bookType = settings.getString("KEY_SERARCH_BOOK_TYPE", "1");

        settings.getString("KEY_SERARCH_PLACE_TYPE", "1");
        if (searchStartDate.equals(""))
            searchStartDate = strStartDate;
        if (searchEndDate.equals(""))
            searchEndDate = strEndDate;
        if (searchStartTime.equals(""))
            searchStartTime = "00:00:00";
        if (searchEndTime.equals(""))
            searchEndTime = "23:59:59";
        // Parts are joined with no separator; ordersZero uses this string when the invoice data
        // has no address of its own.
        address = memberInfo.getAddress_post_code() + memberInfo.getAddress_city() + memberInfo.getAddress_line1()
                + memberInfo.getAddress_line2() + memberInfo.getAddress_line3();
        bookType.equals("2000");
    }

    /**
     * Asks for consent to the city payment option for the current vehicle; the positive button
     * sends "1" and the negative one "0" through mUpdateVehicleAgreeGov, using the vehicleId field
     * at click time.
     */
    private void getAlertTaipeiCheckDilog(String title,String message){
        DialogMessage dlgMessage = new DialogMessage((MainActivity) getActivity(), title, message, "確定", "取消", null, null);
        dlgMessage.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                mUpdateVehicleAgreeGov(token, vehicleId, "1");
            }
            @Override
            public void onNegativeClick() {
                mUpdateVehicleAgreeGov(token, vehicleId, "0");
            }
            @Override
            public void onNeutralButton() { }
        });
    }

    /**
     * Switches to the direct-entry layout: lot and status sections are hidden, the address and
     * plate are shown, and pay stays disabled until the consent box is ticked, which
     * onCheckedChanged turns into enabling it.
     */
    private void getVipGovPaymentInforMation(FormatAddressData formatAddressData, Vehicle_data vehicleData) {
        txt_pkl_description.setVisibility(View.GONE);
        txt_inout_way.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        informationLayout.setVisibility(View.GONE);
        roadsideLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);

        tv_description.setVisibility(View.GONE);
        vipRoadsideLayout.setVisibility(View.VISIBLE);
        btnPay.setText("自助計費");
        btnPay.setEnabled(false);

        tv_agreeConsent.setText(Html.fromHtml(getResources().getString(R.string.vip_pay_consent)));
        tv_VipRoadside.setText(formatAddressData.getFormatted_address());
        // The argument plate is used only when it equals the stored vehicle's plate, so the text
        // shown is the stored plate either way.
        tv_VipPlateNo.setText( vehicleData.getM_ve_plate_no().equals(ves_data.getM_ve_plate_no()) ? ves_data.getM_ve_plate_no():vehicleData.getM_ve_plate_no());
    }

    /**
     * Binds the views of booking_details_layout into fields used by every path; it must run before
     * any method that writes to those views.
     */
    private void init() {
        btnPay = rootView.findViewById(R.id.btnPay);
        txt_pkl_name = rootView.findViewById(R.id.tv_plots_name);
        txt_pkl_description = rootView.findViewById(R.id.pkl_description);
        txt_pkl_address_description = rootView.findViewById(R.id.pkl_address_description);
        txt_inout_way = rootView.findViewById(R.id.txt_inout_way);
        txt_pks_floor_no = rootView.findViewById(R.id.pks_floor_no);
        txt_pks_discount = rootView.findViewById(R.id.pks_discount);
        txt_bk_car_plateNo = rootView.findViewById(R.id.bk_carPlatNo);
        txt_bk_start_date = rootView.findViewById(R.id.bk_startDate);
        txt_bk_end_date = rootView.findViewById(R.id.bk_endDate);
        txt_bk_totaltime = rootView.findViewById(R.id.bk_totaltime);
        tv_InanPlotsName = rootView.findViewById(R.id.tv_InanPlotsName);
        txt_parking_height = rootView.findViewById(R.id.txt_parking_height);
        txt_only_same_community = rootView.findViewById(R.id.only_same_community);
        edit_BookingShare = rootView.findViewById(R.id.edit_BookingShare);
        communityLayout = rootView.findViewById(R.id.community_linearlayout);
        communityButtonLayout = rootView.findViewById(R.id.btn_community_linearlayout);
        titleLayout2 = rootView.findViewById(R.id.linearlayout_titile2);
        LinearLayout titleLayout = rootView.findViewById(R.id.linearlayout_titile1);
        informationLayout = rootView.findViewById(R.id.linear_Informations);
        roadsideLayout = rootView.findViewById(R.id.linear_for_roadside);
        LinearLayout informationLayout2 = rootView.findViewById(R.id.linear_infomations2);
        selectCarLayout = rootView.findViewById(R.id.btn_SelectCar);
        LinearLayout btn_govCurrent = rootView.findViewById(R.id.btn_govCurrent);
        tv_pks_number = rootView.findViewById(R.id.tv_pks_number);
        tv_roadside = rootView.findViewById(R.id.tv_roadside);
        tv_plateNo = rootView.findViewById(R.id.tv_plateNo);
        tv_gov_current = rootView.findViewById(R.id.tv_gov_current);
        tv_title2 = rootView.findViewById(R.id.tv_title2);
        tv_description =  rootView.findViewById(R.id.tv_description);
        editLayout = rootView.findViewById(R.id.linearedit_layout2);
        sharedPhoneLayout = rootView.findViewById(R.id.linear_shared_phone);
        LinearLayout linearLayout = rootView.findViewById(R.id.linear_layout);
        statusLayout = rootView.findViewById(R.id.linear_Status);
        txt_bk_booking_point = rootView.findViewById(R.id.txt_bk_booking_point);
        tv_Evaluation_score = rootView.findViewById(R.id.tv_Evaluation_score);
        tv_verification_chapter = rootView.findViewById(R.id.tv_verification_chapter);
        RelativeLayout pictureLayout = rootView.findViewById(R.id.relat_imageView);
        mPksPicture = rootView.findViewById(R.id.imgPlots);
        vipRoadsideLayout = rootView.findViewById(R.id.linear_for_vip_roadside);
        btn_VipSelectCar = rootView.findViewById(R.id.btn_VipSelectCar);
        tv_VipPlateNo = rootView.findViewById(R.id.tv_VipPlateNo);
        tv_VipRoadside = rootView.findViewById(R.id.tv_VipRoadside);
        electronicReceiptLayout = rootView.findViewById(R.id.btn_ElectronicReceipt);
        tv_ElectronicType = rootView.findViewById(R.id.tv_ElectronicType);
        ibtn_directions = rootView.findViewById(R.id.ibtn_directions);

        ch_is_agree = rootView.findViewById(R.id.is_agree);
        agreeConsentLayout = rootView.findViewById(R.id.linear_agreeconsent);
        tv_agreeConsent = rootView.findViewById(R.id.tv_agreeConsent);
        gamaPayView = rootView.findViewById(R.id.custom_GamaPay);
        progressBar = rootView.findViewById(R.id.progress_Bar);
        // Pay starts disabled; each data path or the consent box enables it once there is
        // something to pay.
        btnPay.setEnabled(false);
    }
    /**
     * Factory for the direct-entry flow; with no repay id and no roadside space, onCreateView
     * takes the address branch.
     */
    public static BookingDetailsFragment newInstance(FormatAddressData formatAddressData,String m_ve_id, Vehicle_data ves_data,boolean is_vip_gov_pay) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("FormatAddressData", gson.toJson(formatAddressData));
        args.putString("m_ve_id",m_ve_id);
        args.putString("ves_data",gson.toJson(ves_data));
        args.putBoolean("is_vip_gov_pay", is_vip_gov_pay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for paying again for a booking while also carrying lot, space, point strings and
     * plate; onCreateView routes it through the repay branch by plot type.
     */
    public static BookingDetailsFragment newInstance(Vehicle_data ves_data, Plots_data plots_data,
                                                     com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspace_data pksdata,
                                                     String points, String freeParking_points, String
                                                      endDate_Time, String totalTime,String startDate_time,
                                                       String isRePayBookingId,String ve_plate_no) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("Plots_data", gson.toJson(plots_data));
        args.putString("Pkspace_data", gson.toJson(pksdata));
        args.putString("ves_data", gson.toJson(ves_data));
        args.putString("points", points);
        args.putString("free_points", freeParking_points);
        args.putString("end_datetime", endDate_Time);
        args.putString("start_datetime", startDate_time);
        args.putString("m_bkl_total_time", totalTime);
        args.putString("isRePayBookingId",isRePayBookingId);
        args.putString("ve_plate_no",ve_plate_no);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for a roadside space under the "Pkspaces_data" key, which makes onCreateView request
     * a roadside estimate.
     */
    public static BookingDetailsFragment newInstance(Pkspace_data pksdata, String m_ve_id, Vehicle_data ves_data, boolean is_booking_type_gov) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("Pkspaces_data", gson.toJson(pksdata));
        args.putString("m_ve_id", m_ve_id);
        args.putString("ves_data",gson.toJson(ves_data));
        args.putBoolean("is_booking_type_gov", is_booking_type_gov);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for a new booking with precomputed point and time strings; is_booking_type_gov is
     * absent and so reads as false.
     */
    public static  BookingDetailsFragment newInstance(Plots_data plots_data,
                                                      com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspace_data pksdata,
                                                      Vehicle_data ves_data,String points, String freeParking_points,
                                                      String endDate_Time, String totalTime,String startDate_time)
    {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("Plots_data", gson.toJson(plots_data));
        args.putString("Pkspace_data", gson.toJson(pksdata));
        args.putString("ves_data", gson.toJson(ves_data));
        args.putString("points", points);
        args.putString("free_points", freeParking_points);
        args.putString("end_datetime", endDate_Time);
        args.putString("start_datetime", startDate_time);
        args.putString("m_bkl_total_time", totalTime);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Factory for a new booking that can be marked roadside; no point strings are written, so
     * onCreateView uses its "0" defaults.
     */
    public static BookingDetailsFragment newInstance(Plots_data plots_data, com.app.uparking.ParkingSpaceBookingManagement
                                                      .DAO.Pkspace_data pksdata,String m_ve_id,Vehicle_data ves_data, boolean is_booking_type_gov) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("Plots_data", gson.toJson(plots_data));
        args.putString("Pkspace_data", gson.toJson(pksdata));
        args.putString("m_ve_id",m_ve_id);
        args.putString("ves_data",gson.toJson(ves_data));
        args.putBoolean("is_booking_type_gov",is_booking_type_gov);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for paying again from a pay-log record; onCreateView hands the record to
     * getBookingPayDetail.
     */
    public static BookingDetailsFragment newInstance(String isRePayBookingId,Data isRePayData) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("isRePayBookingId", isRePayBookingId);
        args.putString("isRePayData", gson.toJson(isRePayData));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for paying again by booking id and system code; onCreateView fetches the pay log
     * itself when the code matches.
     */
    public static BookingDetailsFragment newInstance(String sysytemCode,String isRePayBookingId) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        Bundle args = new Bundle();
        args.putString("systemCode", sysytemCode);
        args.putString("isRePayBookingId", isRePayBookingId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens this app's system details page so the member can grant the permission there.
     */
    private void openAppSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivityForResult(intent, RESULT_GO_PERMISSION_SETTINGS);
    }

    /**
     * Handles every click registered in initClickListener, keyed by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Shows or hides the visit-unit section each time its header is tapped.
            case R.id.btn_community_linearlayout:
                if (communityLayout.getVisibility() == View.VISIBLE) {
                    communityLayout.setVisibility(View.GONE);
                }else
                    communityLayout.setVisibility(View.VISIBLE);
                break;

            // Opens the vehicle list on top of this screen, keeping this fragment underneath.
            case R.id.btn_SelectCar:
                if (activity != null){
                    Fragment fragment = new MemberVehicleListFragment();
                    ((MainActivity) activity).addFragment(fragment);
                }
                break;

            // The is_vip_select_car flag tells the vehicle list it was opened from the
            // direct-entry flow.
            case R.id.btn_VipSelectCar:
                if(activity != null){
                    Fragment fragment = new MemberVehicleListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_vip_select_car",true);
                    fragment.setArguments(bundle);
                    ((MainActivity) activity).addFragment(fragment);
                }
                break;

            // Mode 0 means closing the invoice dialog will not start a payment. The 500 ms pause
            // runs on a background thread, and the message goes to myElectronicReceiptHandler so
            // the dialog is built on the main thread.
            case R.id.btn_ElectronicReceipt:
                mPaymentAskElectronicReceiptType = 0;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            Message message = new Message();
                            message.what = 1;
                            myElectronicReceiptHandler.sendMessage(message);
                        } catch (Exception e) {
                            if (activity != null) {
                                new Activity_logApi(activity, "付款資訊頁面, 電子發票異常", "ElectronicReceiptDialog",
                                        "ElectronicReceiptDialog Exception : " + e.getMessage());
                            }
                        }
                    }
                }).start();
                break;

            // Shows or hides the share-phone editor each time its row is tapped.
            case R.id.linear_shared_phone:
                if (editLayout.getVisibility() == View.VISIBLE)
                    editLayout.setVisibility(View.GONE);
                else
                    editLayout.setVisibility(View.VISIBLE);
                break;

            // Opens the invoice description link in whatever app handles ACTION_VIEW.
            case R.id.ibtn_directions:
                Uri uri = Uri.parse(getResources().getString(R.string.Electronic_invoice_description_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (activity != null)
                    activity.startActivity(intent);
                break;

            // Mode 1 makes the invoice dialog continue the payment; the button is disabled first
            // so a second tap cannot start a second request, and paths that stop without paying
            // enable it again.
            case R.id.btnPay:
                mPaymentAskElectronicReceiptType = 1;
                btnPay.setEnabled(false);
                MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
                Type electronicInvoiceType = new TypeToken<ElectronicReceipt>() {
                }.getType();
                // Reparsed on each tap so a choice just saved in the invoice dialog is taken into
                // account.
                electronicReceipt = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.DecryptAES(getActivity(), "[]"))), electronicInvoiceType);       //由SharedPreferences取出電子發票儲存資料

                // The condition reduces to !is_booking_type_gov, so roadside bookings go straight
                // to paymentOption. Otherwise the direct-entry flow records an entry, and any
                // invoice choice other than index 2 (none stored, or e.g. index 0) asks the tax-id
                // question first.
                if ((!isRePayBookingId.equals("") || !is_booking_type_gov) && !is_booking_type_gov) {
                    if (is_vip_gov_pay) {
                        parkingEntrance();
                        return;
                    }
                    if (electronicReceipt == null || (electronicReceipt != null && electronicReceipt.getSelIndex() != 2)) {     //index == 2 表示統一編號，直接付款
                        paymentAskElectronicReceipt();
                        return;
                    }
                }
                paymentOption();
                break;

            // Tapping the consent text toggles the box as if the box itself were tapped, which
            // fires onCheckedChanged.
            case R.id.tv_agreeConsent:
                ch_is_agree.performClick();
                break;
        }
    }

    /**
     * Reports the vehicle's entry at the given address with mode 3; success shows a reminder and
     * replaces this screen with the payment list, and a server refusal shows its message and pops
     * back.
     */
    private void parkingEntrance() {
        String address_city = "",formatted_address="";
        double lon=0,lat=0;
        // Without address data the request is sent with zero coordinates and empty city and
        // address strings.
        if (mFormatAddressData != null){
            address_city = mFormatAddressData.getAddress_city();
            formatted_address = mFormatAddressData.getFormatted_address();
            lon = mFormatAddressData.getLongitude();
            lat = mFormatAddressData.getLatitude();
        }
        ((MainActivity) getActivity()).showProgressDialog();
        // The progress dialog shown above is hidden at the start of both callbacks.
        ParkingEntranceOrExitApi parkingEntranceModel=  new ParkingEntranceOrExitApi(getActivity());
        parkingEntranceModel.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
              ((MainActivity) getActivity()).hideProgressDialog();
                try{
                    if (response.getString("result").equals("1")){
                        UparkingConst.dialogMessage(getActivity(),"操作提醒","已完成進場，離開時記得至繳費列表按下[出場通知DemoPark查繳停車費]。","確定","","0");
                        ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                    }else {
                        if (getActivity() != null) {
                            UparkingConst.dialogMessage(getActivity(),response.getString("title"), response.getString("description"), "確定","","0");
                            // Popping after the state is saved would throw IllegalStateException,
                            // so the pop is skipped then, and also when the back stack is empty.
                            if (getFragmentManager() != null && !getFragmentManager().isStateSaved() && getFragmentManager().getBackStackEntryCount() > 0)
                                getFragmentManager().popBackStack();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String title, String message) {
                ((MainActivity) getActivity()).hideProgressDialog();
                if (getActivity() != null )
                    UparkingConst.dialogMessage(getActivity(),title, message, "確定","","0");
            }
        });
        // Uses vehicleId as chosen in onCreateView, which prefers the stored vehicle.
        parkingEntranceModel.mParkingEntrance_execute(token,lon,lat,vehicleId,address_city,formatted_address,3);
    }

    /**
     * Asks whether a tax id is needed. The positive callback pays at once, the neutral one opens
     * the invoice dialog, whose result, while mode 1 is set, returns here or goes to
     * paymentOption, and the negative one re-enables pay.
     */
    private void paymentAskElectronicReceipt() {
        if (activity !=null)
            ((MainActivity)activity).hideProgressDialog();
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        Type electronicInvoiceType = new TypeToken<ElectronicReceipt>() {
        }.getType();
        electronicReceipt = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.DecryptAES(getActivity(), "[]"))), electronicInvoiceType);       //由SharedPreferences取出電子發票儲存資料
        if (electronicReceipt != null) {
            electronicReceipt.getSelIndex();
        }

        // Kept in a field so taskCountDown can dismiss it on timeout.
        electronicInvoiceDialogMessage = new DialogMessage(activity, "發票資訊", "是否需要開立統一編號?", "直接付款", "輸入統編", "取消", null, null);
        electronicInvoiceDialogMessage.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                paymentOption();
            }

            @Override
            public void onNegativeClick() {
                // Pay was disabled on tap, so declining must enable it again or the member could
                // not retry.
                if (!btnPay.isEnabled()) {
                    btnPay.setEnabled(true);
                }
            }

            @Override
            public void onNeutralButton() {
                // Same delayed main-thread hand-off as the invoice row click, but mode stays 1 so
                // the dialog's result continues the payment.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            Message message = new Message();
                            message.what = 1;
                            myElectronicReceiptHandler.sendMessage(message);
                        } catch (Exception e) {
                            if (activity != null) {
                                new Activity_logApi(activity, "付款資訊頁面, 電子發票異常", "ElectronicReceiptDialog",
                                        "ElectronicReceiptDialog Exception : " + e.getMessage());
                            }
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Works in two modes keyed on isRePayBookingId. Empty creates the booking, and the server's id
     * then sets isRePayBookingId before this method runs again; non-empty opens the fee-choice
     * screen for mAmount.
     */
    private void paymentOption() {
         if (isRePayBookingId.equals("")) {
             String m_pk_id;
            // Roadside: creates the booking with action "0"; addBooking then goes to the payment
            // list instead of calling back here.
            if (mGovPkspace_data != null){ //路邊停車格
                m_pk_id = mGovPkspace_data.getM_pk_id();
                addBooking(token, m_pk_id, vehicleId, bookType, "-15 min", searchStartDate, searchEndDate, searchStartTime, searchEndTime, "", "0");
            } else if (plots_data != null  && plots_data.getM_plots_type().equals("0")) {
                // A same-community space needs a visit unit; with the field empty, pay is
                // re-enabled and the member is told to fill it in.
                if (pkspace_data.getM_pk_only_same_community().equals("1") && txt_only_same_community.getText().toString().equals("")) {
                    if (activity !=null) {
                        ((MainActivity) activity).hideProgressDialog();
                        if (!btnPay.isEnabled())
                            btnPay.setEnabled(true);
                        UparkingConst.dialogMessage(activity, "到訪互號",
                                "請填寫到訪戶號，必須需輸入到訪戶號或公司名稱才能付款。", "確定","","0");
                    }
                    return;
                }
                // Type "0" creates the booking with action "0"; addBooking's success path reads
                // the earlier estimate to decide the amount.
                m_pk_id = pkspace_data.getM_pk_id();
                addBooking(token, m_pk_id, vehicleId, bookType, "-15 min", searchStartDate, searchEndDate, searchStartTime, searchEndTime, "", "0");
            }else if (plots_data != null  && plots_data.getM_plots_type().equals("300")) {
                // Type "300" books through the QR-code request with the stored vehicle, not the
                // vehicleId field.
                Vehicle_data vehicleData = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(getActivity(), "{}"))), Vehicle_data.class);
                getInanQRcode(token, pkspace_data.getM_pk_id(),vehicleData.getM_ve_id(),"0");
            }
        } else {
            // The repay branch needs a known amount; an empty mAmount means no estimate, record or
            // pay log supplied one.
            if (mAmount != null && !mAmount.equals("")) {
                // Tells the shared state that the payment-list page should not be shown during
                // this payment.
                UparkingConst.is_display_none_payment_page = true;
                Fragment parkingFeeChooseFragment = new ParkingFeeChooseFragment();
                Bundle parkingFeeListlBundle = new Bundle();
                BundleApiRequestKeyObject object = new BundleApiRequestKeyObject();
                Gson gson = new Gson();
                object.setIs_booking(is_booking);
                object.setBarcode_url(mBarCode_url);
                object.setBooking_id(booking_id);
                object.setProduct_name(product_Name);
                object.setSppd_type(0);
                // The amount string is parsed to an integer, e.g. "120" becomes 120.
                object.setAmount(Integer.valueOf(mAmount));
                parkingFeeListlBundle.putString("BundleKeyObject", gson.toJson(object));
                parkingFeeChooseFragment.setArguments(parkingFeeListlBundle);
                // Without an activity the fragment cannot be replaced, so the member is told to
                // pay from the payment list.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).replaceFragment(parkingFeeChooseFragment);
                else
                    UparkingConst.dialogMessage(activity, "操作提醒", "付款異常，請從繳費列表再次進入付款詳細頁面付款。", "確定","","7");

            } else {
                // Reached when mAmount is empty; the "7" option value is passed through unchanged.
                UparkingConst.dialogMessage(activity, "金額異常", "繳費金額異常，請至繳費列表重新付款。", "確定","","7");
            }
        }
    }

    /**
     * Sets up the roadside layout and requests an estimate. Pay stays disabled because the
     * roadside branch of the estimate response does not enable it, leaving that to the consent
     * box.
     */
    public void getEstimateGovParkingSpace(Pkspace_data pks_data, Vehicle_data vehicleData) {
        txt_pkl_description.setVisibility(View.GONE);
        txt_inout_way.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        informationLayout.setVisibility(View.GONE);
        // Only the roadside section is shown; the lot details and status sections stay hidden.
        roadsideLayout.setVisibility(View.VISIBLE);

        btnPay.setText("自助計費");
        btnPay.setEnabled(false);
        tv_pks_number.setText(pks_data.getM_pk_number());
        tv_roadside.setText(pks_data.getM_plots_name());
        //車輛
        tv_plateNo.setText(vehicleData.getM_ve_plate_no().equals(ves_data.getM_ve_plate_no()) ? ves_data.getM_ve_plate_no() : vehicleData.getM_ve_plate_no());
        //路段費率
        tv_gov_current.setText(pks_data.getM_pk_gov_current_desc());
        statusLayout.setVisibility(View.GONE);

        // From API 24 fromHtml takes a mode flag; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_agreeConsent.setText(Html.fromHtml(getResources().getString(R.string.new_taipei_consent) + "<a href=\"" + html + "\">詳情請閱新北市交通局停車須知</a>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_agreeConsent.setText(Html.fromHtml(getResources().getString(R.string.new_taipei_consent) + "<a href=\"" + html + "\">詳情請閱新北市交通局停車須知</a>"));
        }
        // LinkMovementMethod makes the link inside the consent text tappable.
        tv_agreeConsent.setMovementMethod(LinkMovementMethod.getInstance());

        // Product name is road name, comma, space number and the 號 suffix, e.g. road "R" and space
        // "5" give "R,5號".
        product_Name = pks_data.getM_plots_name() + "," + pks_data.getM_pk_number() + "號";
        // Action "1" asks only for a price; the response fills the fee and time rows.
        addBooking(token, pks_data.getM_pk_id(), vehicleId, bookType, "-15 min", searchStartDate, searchEndDate, searchStartTime, searchEndTime, "", "1");
    }

    /**
     * Fills the lot and space views for a new booking and requests a price with action "1". Type
     * "300" is handed to getSpecialBookingDetail, which uses the argument point strings instead of
     * asking the server.
     */
    public void getEstimateBookingDetail(Plots_data plots_data, com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspace_data pkspaces_data, String points, String free_points, String endDate_Time, String
            totalTime, String startDate_time) {
        if (plots_data != null) {
            // The stored rating is halved for display, e.g. 9 shows as 4.5.
            float plots_rating = plots_data.getM_plots_rating() / 2.0F;
            tv_Evaluation_score.setText(String.valueOf(plots_rating));

            // Codes "0" to "3" map to verification labels; any other value leaves the text as it
            // was.
            if (plots_data.getM_plots_right_enable().equals("2"))
                tv_verification_chapter.setText("認證成功");
            else if (plots_data.getM_plots_right_enable().equals("1"))
                tv_verification_chapter.setText("認證中");
            else if (plots_data.getM_plots_right_enable().equals("0"))
                tv_verification_chapter.setText("尚未認證");
            else if (plots_data.getM_plots_right_enable().equals("3"))
                tv_verification_chapter.setText("認證失敗");

            // Passes ves_data's plate; a plate that is empty or the placeholder opens the plate
            // dialog there.
            if (plots_data.getM_plots_type().equals("300")){
                getSpecialBookingDetail(ves_data,plots_data, pkspaces_data, points, free_points, endDate_Time, totalTime, startDate_time,ves_data.getM_ve_plate_no());
            } else {
                if (plots_data.getM_plots_type().equals("0")) {
                    txt_pkl_name.setText(plots_data.getM_plots_name()); //停車場名稱
                    sharedPhoneLayout.setVisibility(View.VISIBLE);
                    agreeConsentLayout.setVisibility(View.GONE);
                    tv_title2.setText("設定");
                }
                // Re-reads the argument id, replacing the stored vehicle id onCreateView may have
                // chosen, so the estimate uses the argument vehicle.
                vehicleId = getArguments().getString("m_ve_id", "");
                txt_pkl_description.setText("停車場說明 : \n" + plots_data.getM_plots_description());     //停車詳細描述
                txt_pkl_address_description.setText("地址 : " + plots_data.getM_plots_address_post_code() + plots_data.getM_plots_address_city()
                        + plots_data.getM_plots_address_line1() + plots_data.getM_plots_address_line2() + plots_data.getM_plots_address_line3());

                if (pkspaces_data != null) {
                    // Roadside variant: the address and discount rows are hidden and the road rate
                    // is shown in place of a fee.
                    if (is_booking_type_gov) {
                        txt_pkl_address_description.setVisibility(View.GONE); //隱藏停車地址
                        txt_pks_discount.setVisibility(View.GONE); //隱藏最高可折抵停車點數比率
                        tv_pks_number.setText(pkspaces_data.getM_pk_number());
                        tv_roadside.setText(plots_data.getM_plots_name());
                        //車輛
                        tv_plateNo.setText(ves_data.getM_ve_plate_no());
                        //路段費率
                        tv_gov_current.setText(pkspaces_data.getM_pk_gov_current_desc());
                        txt_pks_floor_no.setText("編號 : " + pkspaces_data.getM_pk_number() + "號");
                        txt_bk_booking_point.setText("路段費率: " + pkspaces_data.getM_pk_gov_current_desc());

                    } else {
                        // A floor containing "B" is shown as is, otherwise "F" is appended: "B2"
                        // gives "B2 / 15號" and "3" gives "3F / 15號".
                        if (!pkspaces_data.getM_pk_floor().equals(null) && !pkspaces_data.getM_pk_floor().equals(""))
                            txt_pks_floor_no.setText("樓層與車位編號 : " + (pkspaces_data.getM_pk_floor().contains("B") ? pkspaces_data.getM_pk_floor() : pkspaces_data.getM_pk_floor() + "F") + " / " + pkspaces_data.getM_pk_number() + "號");
                        else
                            txt_pks_floor_no.setText("樓層與車位編號 : 無");
                    }

                    // The fraction becomes a percentage truncated toward zero, e.g. 0.355 gives
                    // 35.
                    int discount = (int) (pkspaces_data.getM_pk_max_discount() * 100);
                    txt_pks_discount.setText("最高可折抵停車點數比率 : " + discount + " %");
                    txt_inout_way.setText("停車位說明 : \n" + pkspaces_data.getM_pk_inout_way());
                    // The visit-unit section appears only for same-community spaces, and its field
                    // is cleared so addBooking sends an empty value with the estimate.
                    if (pkspaces_data.getM_pk_only_same_community().equals("1")) {
                        communityButtonLayout.setVisibility(View.VISIBLE);
                        txt_only_same_community.setText("");
                    } else {
                        communityButtonLayout.setVisibility(View.GONE);
                    }
                    // A height of 0 hides the row; any other value is integer-divided by 10 before
                    // the cm suffix, e.g. 2105 shows as 210cm.
                    if (Integer.valueOf(pkspaces_data.getM_pk_height()) == 0)
                        txt_parking_height.setVisibility(View.GONE);
                    else {
                        txt_parking_height.setVisibility(View.VISIBLE);
                        txt_parking_height.setText("車位限高 : " + (Integer.valueOf(pkspaces_data.getM_pk_height()) / 10) + "cm");
                    }

                    // Set before the request so the fee screen later receives the lot and space
                    // label.
                    product_Name = plots_data.getM_plots_name() + "," + pkspaces_data.getM_pk_number()+"號";
                    addBooking(token, pkspaces_data.getM_pk_id(), vehicleId, bookType, "-15 min", searchStartDate, searchEndDate, searchStartTime, searchEndTime, "", "1");
                }
                // These rows are filled for every non-"300" lot, with or without space data.
                txt_bk_car_plateNo.setText("車號 : " + ves_data.getM_ve_plate_no());
                txt_bk_start_date.setText("開始時間 : " + searchStartDate + "  " + searchStartTime);
                txt_bk_end_date.setText("結束時間 : " + searchEndDate + "  " + searchEndTime);
            }
        }
   }

    /**
     * Creates a booking for a "300" space through BookingParkingWhenAppearApi. The returned points
     * and id become mAmount and isRePayBookingId, so the paymentOption call below takes the repay
     * branch; points "0" settle at once through ordersZero.
     */
    public void getInanQRcode(String token,String pk_id,String m_ve_id,String type){
        if (activity != null)
            ((MainActivity)activity).showProgressDialog();
        BookingParkingWhenAppearApi bookingParkingWhenAppearApi =  new BookingParkingWhenAppearApi(getActivity(),rootView);
        bookingParkingWhenAppearApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    if (activity != null)
                        ((MainActivity) activity).hideProgressDialog();
                    // Only Booking_ID[0] is read; any further ids in the array are ignored.
                    if (response.getString("result").equals("1")) {
                        String points = response.getString("points").toString();
                        String BookingID = response.getJSONArray("Booking_ID").getJSONObject(0).getString("id");
                        mAmount = points;
                        isRePayBookingId = BookingID;
                        // Compared as a string, so only exactly "0" counts as free.
                        if (points.equals("0")) {
                            ordersZero(BookingID);
                        } else {
                            paymentOption();
                        }
                    } else {
                       if (activity != null)
                            UparkingConst.dialogMessage(activity, response.getString("title"), response.getString("description"),"確定","","0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (activity != null) {
                        ((MainActivity) activity).hideProgressDialog();
                        UparkingConst.dialogMessage(activity, "交易異常", "付款交易異常，請重新進行付款","確定","","0");
                    }
                    // A malformed response leaves the screen after the error dialog, provided the
                    // state is not yet saved and there is something to pop.
                    if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                        if (getFragmentManager().getBackStackEntryCount() > 0)
                            getFragmentManager().popBackStackImmediate();
                    }
                }
            }

            // Network or server failure: the message is shown and the screen is popped under the
            // same conditions as above.
            @Override
            public void onError(String title, String message) {
                if (activity != null) {
                    ((MainActivity) activity).hideProgressDialog();
                    UparkingConst.dialogMessage(activity, title, message,"確定","","0");
                }
                if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                    if (getFragmentManager().getBackStackEntryCount() > 0)
                        getFragmentManager().popBackStackImmediate();
                }
            }
        });
        bookingParkingWhenAppearApi.execute(token,pk_id,m_ve_id,type);
    }

    /**
     * Fills the screen from argument strings for special lots. The fee is free points plus points,
     * e.g. "20" and "80" give 100, shown, stored in mAmount and in
     * UparkingConst.total_parking_point.
     */
    public void getSpecialBookingDetail(Vehicle_data vehicleData,Plots_data plots_data, com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspace_data pkspaces_data, String points, String free_points, String endDate_Time, String
            totalTime, String startDate_time,String ve_plate_no) {
        // Pay is enabled here because the amount comes from the arguments and no server estimate
        // is needed.
        if (!btnPay.isEnabled()){
            btnPay.setEnabled(true);
        }

        getEletronicReceiptType();
        if (plots_data != null) {
            float plots_rating = plots_data.getM_plots_rating() / 2.0F;
            tv_Evaluation_score.setText(String.valueOf(plots_rating));

            if (plots_data.getM_plots_right_enable().equals("2"))
                tv_verification_chapter.setText("認證成功");
            else if (plots_data.getM_plots_right_enable().equals("1"))
                tv_verification_chapter.setText("認證中");
            else if (plots_data.getM_plots_right_enable().equals("0"))
                tv_verification_chapter.setText("尚未認證");
            else if (plots_data.getM_plots_right_enable().equals("3"))
                tv_verification_chapter.setText("認證失敗");
        }
        agreeConsentLayout.setVisibility(View.GONE);
        // Both strings are parsed as integers before adding.
        int allPoints = Integer.parseInt(free_points) + Integer.parseInt(points);
        UparkingConst.total_parking_point = Integer.parseInt(String.valueOf(allPoints));
        txt_bk_booking_point.setText("停車費用 : " + allPoints + "元");
        mAmount = String.valueOf(allPoints);
        txt_bk_start_date.setText("起始時間 : " + startDate_time);   //開始時間
        txt_bk_end_date.setText("結束時間 : " + endDate_Time);       //結束時間

        // The fraction becomes a truncated percentage, e.g. 0.5 gives 50.
        int discount = (int) (pkspaces_data.getM_pk_max_discount() * 100);
        txt_pks_discount.setText("最高可折抵停車點數比率 : " + discount + " %");    //最高可折抵停車點數之比率

        // Only a paid part of exactly "0" changes visibility here; for other values the invoice
        // row and directions keep their layout defaults.
        if (points.equals("0")) {    //預估點數為零時隱藏說明按鈕
            electronicReceiptLayout.setVisibility(View.VISIBLE);
            ibtn_directions.setVisibility(View.GONE);
        }
        txt_bk_totaltime.setText("停車時數 : " + totalTime);
        txt_bk_totaltime.setVisibility(View.VISIBLE);
        txt_pkl_name.setText(plots_data.getM_plots_name()); //停車場名稱
        txt_pkl_address_description.setText("地址 : " + plots_data.getM_plots_address_post_code() + plots_data.getM_plots_address_city()
                + plots_data.getM_plots_address_line1() + plots_data.getM_plots_address_line2() + plots_data.getM_plots_address_line3());     //地址
        txt_pkl_description.setText("停車場說明 : \n" + plots_data.getM_plots_description());     //停車詳細描述

        tv_InanPlotsName.setVisibility(View.GONE);
        // "301" shows only the space number; "300" shows floor and number with "F" appended unless
        // the floor contains "B", e.g. "B1" gives "B1 / 3號" and "2" gives "2F / 3號".
        if (plots_data.getM_plots_type().equals("300")||plots_data.getM_plots_type().equals("301")){
            if (plots_data.getM_plots_type().equals("301"))
                txt_pks_floor_no.setText("車位編號 : " + pkspaces_data.getM_pk_number() + "號");
            else
                txt_pks_floor_no.setText(pkspaces_data.getM_pk_floor().contains("B") ? "車位樓層編號 : " + pkspaces_data.getM_pk_floor() + " / " + pkspaces_data.getM_pk_number() + "號" : "車位樓層編號 : " + pkspaces_data.getM_pk_floor() + "F" + " / " + pkspaces_data.getM_pk_number() + "號");
            product_Name = plots_data.getM_plots_type().equals("300") ? plots_data.getM_plots_name() + "," + pkspaces_data.getM_pk_number()+"號" : plots_data.getM_plots_name();
            // An empty plate or the default-vehicle placeholder hides the plate row; the entry
            // dialog opens only when vehicle data was passed.
            if (ve_plate_no.equals("") || ve_plate_no.equals("預設車輛")) {
                txt_bk_car_plateNo.setVisibility(View.GONE);
                if (vehicleData != null )
                    showAskVehiclePlateNoDialog(vehicleData.getM_ve_id(),vehicleData);
            }else
                txt_bk_car_plateNo.setText("車號 : " + ve_plate_no);

        }else {
            txt_pks_floor_no.setVisibility(View.GONE);
            txt_bk_car_plateNo.setText("車號 : " + ve_plate_no);
            product_Name = plots_data.getM_plots_name();
        }
        txt_inout_way.setText("說明 : " + pkspaces_data.getM_pk_inout_way());
        sharedPhoneLayout.setVisibility(View.GONE);
        communityButtonLayout.setVisibility(View.GONE);

        // For "301" and "302" the booking id comes from the repay id so the fee screen pays that
        // booking.
        if (plots_data.getM_plots_type().equals("301") || plots_data.getM_plots_type().equals("302"))
            booking_id = isRePayBookingId;
        // The pay log overwrites times, fee and mAmount through updateBookingDetail and disables
        // pay until it answers.
        if (plots_data.getM_plots_type().equals("302")) { //查詢繳費紀錄取得金額與停車時間
             getBookingPayLogByMemberID(token, isRePayBookingId);
        }
    }

    /**
     * The consent box enables pay exactly when ticked, and the other paths respect this because
     * they leave pay disabled until then.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.is_agree:
                if (buttonView.getId() == R.id.is_agree) {
                    btnPay.setEnabled(isChecked ? true : false);
                }
                break;
        }
    }

    public String getStringData(int stringID) {
        return getResources().getString(stringID);
    }

    /**
     * Registers this fragment on every interactive view; onClick and onCheckedChanged tell them
     * apart by id.
     */
    void initClickListener() {
        communityButtonLayout.setOnClickListener(this);
        selectCarLayout.setOnClickListener(this);
        btn_VipSelectCar.setOnClickListener(this);
        tv_agreeConsent.setOnClickListener(this);
        ibtn_directions.setOnClickListener(this);
        sharedPhoneLayout.setOnClickListener(this);
        electronicReceiptLayout.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        ch_is_agree.setOnCheckedChangeListener(this);
    }

    /**
     * Main-looper handler that builds the invoice dialog for message 1, only while the fragment is
     * visible and the activity is not finishing, so a delayed message after leaving the screen
     * does nothing.
     */
    private Handler myElectronicReceiptHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // isVisible is false once the fragment is detached or hidden, which also stops the
                // dialog after a quick navigation away.
                if (isVisible()) {
                    if ((activity != null) && !activity.isFinishing()) {
                        try {
                            // Stored in the field so onPause and the timeout can close it; a
                            // BadTokenException from a window already gone is ignored.
                            electronicInvoicesDialog = ElectronicInvoicesUI.showElectronicInvoices(activity,1);
                            if (!electronicInvoicesDialog.isShowing() ) {
                                electronicInvoicesDialog.show();
                            }
                        } catch (WindowManager.BadTokenException ex) {
                        }
                    }
                }
            }
        }
    };

    /**
     * Only forwards to the superclass; returning from the settings page needs no handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For the phone-state request, a denial for which the system will no longer show a rationale
     * shows a long toast and opens the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getActivity() != null)
            ((MainActivity) getActivity()).hideProgressDialog();
        // Checks grantResults.length before reading element 0, and
        // shouldShowRequestPermissionRationale is false when the member chose not to be asked
        // again.
        if (requestCode == REQUEST_READ_PHONE_STATE && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            if (getActivity() != null)
                ToastCompat.makeText(getActivity(), "您未允許電話權限，請前往應用程式頁面同意您的電話權限方可使用GooglePay和LinePay", Toast.LENGTH_LONG).show();
            openAppSettingsIntent();
        }
    }

    /**
     * One request serves two purposes: action "1" returns an estimate, parsed into
     * estimateBookingPrice, and any other action creates the booking. The non-roadside creation
     * branch reads estimateBookingPrice, so an estimate must have completed earlier on this
     * screen.
     */
    public void addBooking(String token, String m_pks_id, String m_ve_id, String m_book_type, String
            m_est_arrive_time, String start_date, String end_date, String start_time, String end_time, String m_bkl_desc, String action) {
        // A null token is replaced by the fixed guest placeholder before the request is built.
        if (token == null)
            token = "GUEST_TOKEN_PLACEHOLDER";

        AddBookingApi addBookingApi = new AddBookingApi(activity);

        // Only estimates show the progress dialog; for creation the caller's own state stands in
        // for it.
        if (action.equals("1")) {
            if (activity != null)
                ((MainActivity) activity).showProgressDialog();
        }

        addBookingApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                if (activity != null)
                    ((MainActivity) activity).hideProgressDialog();
                try {
                    // Estimate branch: the result must be "1" and the action "1"; a creation
                    // response with result "1" falls to the next branch.
                    if (action.equals("1") && response.getString("result").equals("1")) {//預估費用
                        estimateBookingPrice = new Gson().fromJson(response.toString(), EstimateBookingPrice.class);
                        // The fee shown is free points plus points, e.g. free "30" and points "70"
                        // give 100.
                        int points = Integer.parseInt(estimateBookingPrice.getFree_points()) + Integer.parseInt(
                                estimateBookingPrice.getPoints());

                        UparkingConst.total_parking_point = Integer.parseInt(String.valueOf(points));
                        // Roadside estimates show the road rate instead of a fee and reload the
                        // picture from the returned space, but leave pay disabled.
                        if (is_booking_type_gov) {
                            is_booking = true;
                            txt_bk_booking_point.setText("路段費率: " + mGovPkspace_data.getM_pk_gov_current_desc());

                            if (estimateBookingPrice.getParking_space().getFile_logs_array() != null && estimateBookingPrice.getParking_space().getFile_logs_array().size() > 0)
                                new ParkingPicture(getActivity(), estimateBookingPrice.getParking_space().getFile_logs_array(), mPksPicture, progressBar);
                            else {
                                new ParkingPicture(getActivity(), estimateBookingPrice.getParking_space().getM_pk_lat(), estimateBookingPrice.getParking_space().getM_pk_lng(), mPksPicture, progressBar);
                            }

                        } else {
                            // Non-roadside estimates enable pay and fix the shared plot type to
                            // "0".
                            if (!btnPay.isEnabled()) {
                                btnPay.setEnabled(true);
                            }
                            UparkingConst.plots_type = "0";
                            is_booking = true;
                            product_Name = plots_data.getM_plots_name() + "," + pkspace_data.getM_pk_number()+"號";
                            txt_bk_booking_point.setText("停車費用 : " + points + "元");
                        }

                        // A paid part of exactly "0" hides the invoice directions.
                        if (estimateBookingPrice.getPoints().equals("0")) {    //預估點數為零時隱藏說明按鈕
                            ibtn_directions.setVisibility(View.GONE);
                        }
                        txt_bk_totaltime.setText("停車時數 : " + estimateBookingPrice.getM_bkl_total_time());
                    } else if (response.getString("result").equals("1")) {   //booking_id
                        if (is_booking_type_gov) {
                            is_booking = true;
                            ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());

                        } else {
                            is_booking = true;
                            // The new id goes into booking_id and isRePayBookingId, so the
                            // paymentOption calls below take the repay branch instead of creating
                            // another booking.
                            JSONObject jsonObjectUaccount = response.getJSONArray("Booking_ID").getJSONObject(0);
                            booking_id = jsonObjectUaccount.getString("id");
                            // As in getInanQRcode: paymentOption() then pays this booking instead of creating another.
                            isRePayBookingId = booking_id;
                            // Only the paid part becomes mAmount; free points are checked
                            // separately, so free 30 with points 0 ends in ordersZero rather than
                            // the fee screen.
                            int points = Integer.parseInt(estimateBookingPrice.getPoints());            //繳費價格
                            new Activity_logApi(getActivity(),"繳費金額",String.valueOf(points),"");
                            mAmount = estimateBookingPrice.getPoints();
                            tv_title2.setText("設定");
                            int free_points = Integer.parseInt(estimateBookingPrice.getFree_points()); //免費點數
                            // Nothing to pay and nothing free: the booking is settled at once.
                            if (points == 0 && free_points == 0) {   //免費停車
                                ordersZero(booking_id);
                            } else {
                                // With a share phone and anything to pay, asks whether to pay for
                                // the sharer. Yes pays, or settles through ordersZero when the
                                // paid part is 0; no tells the member the sharer was notified and
                                // goes to the payment list.
                                if (!edit_BookingShare.getText().toString().equals("") && (points > 0 || free_points > 0)) {
                                    DialogMessage dlgMessage;
                                    dlgMessage = new DialogMessage(getActivity(),
                                            "是否要替預約共用人付款?", "", "是", "否", null, null);
                                    dlgMessage.setDialogListener(new DialogListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            if (points == 0) {
                                                ordersZero(booking_id);
                                            } else {
                                                paymentOption();
                                            }
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            if (isVisible()) {
                                                UparkingConst.dialogMessage(getActivity(),"操作提醒",
                                                        "系統已通知預約共用人自行付款", "確定","","0");
                                                ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                                            }
                                        }

                                        @Override
                                        public void onNeutralButton() {

                                        }
                                    });
                                } else if (edit_BookingShare.getText().toString().equals("") && points > 0) {
                                    paymentOption();
                                } else if (edit_BookingShare.getText().toString().equals("") && points == 0) {
                                    ordersZero(booking_id);
                                }
                            }
                        }
                    } else {
                        // Type "100" refused with one of the two listed system codes asks for
                        // consent to the city payment option and pops back. The login code is
                        // handed to MainActivity.errorHandler, and any other refusal shows the
                        // server's title and description and pops back.
                        if ((response.getString("result").equals("0")) && (plots_data != null) && plots_data.getM_plots_type().equals("100") && (response.getString("systemCode") != null) && (response.getString("systemCode").equals("SCID0002020019") || response.getString("systemCode").equals("SCID0003030017"))) {
                            if (activity != null)
                                ((MainActivity) activity).hideProgressDialog();
                            getAlertTaipeiCheckDilog("車牌檢查","您的車輛尚未綁定臺北市線上繳費功能, 若您希望能參與臺北市路邊停車試辦計畫, 同意後隔日若綁定成功即可體驗臺北市自主開單活動");
                            if (getFragmentManager() != null && !getFragmentManager().isStateSaved()){
                                if (getFragmentManager().getBackStackEntryCount() > 0)
                                    getFragmentManager().popBackStackImmediate();
                            }
                        }else if(response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")) {  //重新登入
                            // Hides the progress dialog before errorHandler takes over the login
                            // handling.
                            if (activity != null) {
                                ((MainActivity) activity).hideProgressDialog();
                                ((MainActivity) activity).errorHandler("SCID0000000009");
                            }
                            if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                                if (getFragmentManager().getBackStackEntryCount() > 0)
                                    getFragmentManager().popBackStackImmediate();
                            }
                        }else{
                            UparkingConst.dialogMessage(getActivity(),response.getString("title"), response.getString("description"),"確定","","0");
                            if (getFragmentManager() != null && !getFragmentManager().isStateSaved() && getFragmentManager().getBackStackEntryCount() > 0)
                                getFragmentManager().popBackStackImmediate();
                            if (activity != null)
                                ((MainActivity) activity).hideProgressDialog();
                        }
                    }

                } catch (JSONException e) {
                    // A malformed response is treated as a failed payment: the error dialog is
                    // shown and the screen pops back when allowed.
                    if (activity != null) {
                        ((MainActivity) activity).hideProgressDialog();
                        UparkingConst.dialogMessage(activity, "交易異常", "付款交易異常，請重新進行付款","確定","","0");
                    }
                    if (getFragmentManager() != null && !getFragmentManager().isStateSaved() && getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStackImmediate();
                    }
                    e.printStackTrace();
                }

                // Hides the progress dialog again for estimates, covering branches that did not
                // hide it.
                if (action.equals("1")) {
                    if (activity != null)
                        ((MainActivity) activity).hideProgressDialog();
                }
            }

            // Failure of either kind of request shows the message and pops back; any exception
            // from this handling is caught and dropped.
            @Override
            public void onError(String title, String message) {
                try {
                    if (activity != null) {
                        ((MainActivity) activity).hideProgressDialog();
                        UparkingConst.dialogMessage(activity, title, message,"確定","","0");
                    }
                    if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                        if (getFragmentManager().getBackStackEntryCount() > 0)
                            getFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        // Sends the visit text and share phone as they are at call time, so estimates made from
        // onCreateView carry the values set up to then.
        addBookingApi.addBookingExecute(token, m_pks_id, m_ve_id, m_book_type, m_est_arrive_time, start_date, end_date, start_time, end_time, m_bkl_desc, action, txt_only_same_community.getText().toString(), edit_BookingShare.getText().toString());
    }

    /**
     * Settles a booking with nothing to charge by sending a credit order to
     * GenerateCreditOrdersZeroApi. Invoice fields come from the stored invoice choice mapped by
     * SelIndex, and on success the side-menu points are updated and the screen moves on.
     */
    public void ordersZero(final String booking_id) {
        //記錄API log
        if (activity != null) {
            new Activity_logApi(activity, "付款資訊頁面, 停車點數扣款", "ordersZero", "ordersZero: id: " + memberInfo.getMember_id() + "\nbooking_id: " + booking_id);
            ((MainActivity) activity).showProgressDialog();
        }
        FirebaseCrashlytics.getInstance().log("ordersZero: id: " + memberInfo.getMember_id() + "\nbooking_id: " + booking_id);

        // The order object is final so the callbacks below can read its booking id for the rating
        // prompt.
        final PksBookingOrder order = new PksBookingOrder();
        final MemberInfo member = UparkingUtil.GetMemberInfo(getActivity());
        Type electronicInvoiceType = new TypeToken<ElectronicReceipt>() {
        }.getType();
        // Reparsed here so the order reflects the choice saved most recently in the invoice
        // dialog.
        electronicReceipt = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("ELECTRONIC_INVOICE_" + member.getMember_id(), UparkingUtil.DecryptAES(getActivity(), "[]"))), electronicInvoiceType);

        // Starts from a fresh ElectronicReceipt: CustomerAddr is never set here and CustomerEmail
        // only in the stored branches, so the equals calls below rely on that class's default
        // values.
        ElectronicReceipt electronicReceipt2 = new ElectronicReceipt();
        if (electronicReceipt != null) {
            electronicReceipt2.SelIndex = electronicReceipt.getSelIndex();
            // Index 0 sends carrier type "1" with no print, no donation code and the stored email.
            if (electronicReceipt2.SelIndex == 0) {
                electronicReceipt2.CustomerIdentifier = "";
                electronicReceipt2.CustomerName = "";
                electronicReceipt2.LoveCode = "";
                electronicReceipt2.CarruerNum = "";
                electronicReceipt2.Print = "0";
                electronicReceipt2.CarruerType = "1";
                electronicReceipt2.Donation = "2";
                electronicReceipt2.CustomerID = "";
                electronicReceipt2.CustomerEmail = electronicReceipt.CustomerEmail;
            } else if (electronicReceipt2.SelIndex == 1) {
                // Index 1 is the donation choice; only it sets Donation to "1", every other index
                // sends "2".
                electronicReceipt2.CustomerIdentifier = "";
                electronicReceipt2.CustomerName = "";
                // DonationSelIndex 0 uses the preset donation code; any other index uses the
                // member's own code.
                electronicReceipt2.LoveCode = electronicReceipt.DonationSelIndex == 0 ? "299299" : electronicReceipt.CustomLoveCode;
                electronicReceipt2.CarruerNum = "";
                electronicReceipt2.Print = "0";
                electronicReceipt2.CarruerType = "";
                electronicReceipt2.Donation = "1";
                electronicReceipt2.CustomerID = "";
                electronicReceipt2.CustomerEmail = electronicReceipt.CustomerEmail;
            } else if (electronicReceipt2.SelIndex == 2) {
                // Index 2 sends the tax id and company name and is the only index that sets Print
                // to "1".
                electronicReceipt2.CustomerIdentifier = electronicReceipt.CustomerIdentifier;
                electronicReceipt2.CustomerName = electronicReceipt.CustomerName;
                electronicReceipt2.LoveCode = "";
                electronicReceipt2.CarruerNum = "";
                electronicReceipt2.Print = "1";
                electronicReceipt2.CarruerType = "";
                electronicReceipt2.Donation = "2";
                electronicReceipt2.CustomerID = "";
                electronicReceipt2.CustomerEmail = electronicReceipt.CustomerEmail;
            } else if (electronicReceipt2.SelIndex == 3) {
                // Index 3 sends the phone barcode as carrier with type "3".
                electronicReceipt2.CustomerIdentifier = "";
                electronicReceipt2.CustomerName = "";
                electronicReceipt2.LoveCode = "";
                electronicReceipt2.CarruerNum = electronicReceipt.CarruerNum1_Cellphone;   //手機條碼
                electronicReceipt2.CustomerEmail = electronicReceipt.CustomerEmail;
                electronicReceipt2.Print = "0";
                electronicReceipt2.CarruerType = "3";
                electronicReceipt2.Donation = "2";
                electronicReceipt2.CustomerID = "";
            } else if (electronicReceipt2.SelIndex == 4) {
                // Index 4 sends the citizen certificate as carrier with type "2".
                electronicReceipt2.CustomerIdentifier = "";
                electronicReceipt2.CustomerName = "";
                electronicReceipt2.LoveCode = "";
                electronicReceipt2.CarruerNum = electronicReceipt.CarruerNum2_Citizen;   //自然人憑證
                electronicReceipt2.CustomerEmail = electronicReceipt.CustomerEmail;
                electronicReceipt2.Print = "0";
                electronicReceipt2.CarruerType = "2";
                electronicReceipt2.Donation = "2";
                electronicReceipt2.CustomerID = "";
            }
        } else if (electronicReceipt == null) {
            // With no stored choice the order has no carrier, no print and donation "2".
            electronicReceipt2.CustomerIdentifier = "";
            electronicReceipt2.CustomerName = "";
            electronicReceipt2.LoveCode = "";
            electronicReceipt2.CarruerNum = "";
            electronicReceipt2.Print = "0";
            electronicReceipt2.CarruerType = "";
            electronicReceipt2.Donation = "2";
            electronicReceipt2.CustomerID = "";
        }
        // Fixed credit settings: no installments, no redeem, no recurring period.
        order.setActivity("GENERATE CREDIT ORDERS");
        order.setToken(token);
        // Falls back to the member address from GetMemberData when the invoice data has none.
        order.setCustomerAddr(electronicReceipt2.CustomerAddr.equals("") ? address : electronicReceipt2.CustomerAddr);
        order.setCustomerPhone(cellphone);
        order.setAllpay_credit_mode("1");
        order.setCreditInstallment("0");
        order.setInstallmentAmount("0");
        order.setRedeem("0");
        order.setUnionPay("0");
        order.setPeriodAmount("");
        order.setPeriodType("");
        order.setFrequency("");
        order.setExecTimes("");
        // Falls back to the email field, which GetMemberData and getEletronicReceiptType may have
        // set to the fallback receipt address.
        order.setCustomerEmail(electronicReceipt2.CustomerEmail.equals("") ? email : electronicReceipt2.CustomerEmail);

        order.setCustomerIdentifier(electronicReceipt2.CustomerIdentifier);
        order.setCustomerName(electronicReceipt2.CustomerName);
        order.setCarruerType(electronicReceipt2.CarruerType);
        order.setCarruerNum(electronicReceipt2.CarruerNum);
        order.setDonation(electronicReceipt2.Donation);
        order.setLoveCode(electronicReceipt2.LoveCode);
        order.setPrint(electronicReceipt2.Print);
        order.setCustomerID("");
        order.setTaxType(1);
        // The booking id passed in ties this zero-amount order to the booking.
        order.setBooking_id(booking_id);

        GenerateCreditOrdersZeroApi generateCreditOrdersZeroApi = new GenerateCreditOrdersZeroApi(getActivity());

        generateCreditOrdersZeroApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    // Only "1" counts as success; every other value shows the server message and
                    // leaves the screen.
                    String result = response.getString("result");
                    if (result.equals("1")) {//停車點數扣款成功，則更新側邊選單的停車點數
                        // Side-menu balance is the stored points minus the shared deduction, e.g.
                        // 500 minus 120 shows 380; the shared amount is then reset so it is not
                        // subtracted twice.
                        int int_parking_point = member.getOwn_pd_point();
                        int remainder = int_parking_point - UparkingConst.parking_point_amount;

                        ((MainActivity) getActivity()).updateParkingPointSideMenu(String.valueOf(remainder));
                        new Activity_logApi(activity, "付款資訊頁面, 停車點數扣款", "onCompleted", "停車扣款成功 : " + response.toString());
                        UparkingConst.parking_point_amount =  0;
                        // Follow-up actions run for non-roadside bookings, or for roadside ones
                        // whose screen is no longer visible.
                        if (!is_booking_type_gov || !(isVisible())) {

                            if (plots_data != null && (plots_data.getM_plots_type().equals("300") || plots_data.getM_plots_type().equals("301")) ||
                                    (isRePayData != null) && (isRePayData.getPlot_data().getM_plots_type().equals("300") || isRePayData.getPlot_data().getM_plots_type().equals("301"))) {
                                // For types "300" and "301", and only while the shared
                                // beida_in_or_out flag is "2" and the screen is visible,
                                // MainActivity fetches the QR code for the stored plot and space.
                                if (UparkingConst.beida_in_or_out.equals("2") && isVisible()) {
                                    String plot_id = UparkingConst.beida_plot_id;
                                    String type = UparkingConst.beida_in_or_out;
                                    String parking_space_id = UparkingConst.parking_space_id;
                                    String m_ve_id = "", m_ve_plate_no = "";
                                    Vehicle_data vehicleData = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("KEY_VES_DATA_" + member.getMember_id(), UparkingUtil.EncryptAES(getActivity(), "{}"))), Vehicle_data.class);
                                    // With a stored plate the stored vehicle id and plate are
                                    // sent; otherwise both go as empty strings.
                                    if (vehicleData != null && vehicleData.getM_ve_plate_no() != null && !vehicleData.getM_ve_plate_no().equals("")) {
                                        m_ve_id = vehicleData.getM_ve_id();
                                        m_ve_plate_no = vehicleData.getM_ve_plate_no();
                                        ((MainActivity) getActivity()).getBeidaQRcode(member.getToken(), plot_id, m_ve_id, "0", type, parking_space_id, m_ve_plate_no);

                                    } else
                                        ((MainActivity) getActivity()).getBeidaQRcode(member.getToken(), plot_id, m_ve_id, "0", type, parking_space_id, m_ve_plate_no);
                                }
                            }else if (isVisible() && ((plots_data != null && plots_data.getM_plots_type().equals("302")) || (isRePayData != null && isRePayData.getPlot_data().getM_plots_type().equals("302")))) {
                                // Type "302" only records the plot type for other screens.
                                UparkingConst.plots_type = "302";
                            }
                        }
                        // Navigation runs only while visible: type "0" goes to the payment list,
                        // other types pop back when allowed and otherwise replace the screen with
                        // the payment list.
                        if (isVisible()) {
                            ((MainActivity) activity).appRate(order.getBooking_id());
                            if ((plots_data != null && plots_data.getM_plots_type().equals("0")) ||
                                    isRePayData != null && isRePayData.getPlot_data().getM_plots_type().equals("0"))
                                ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                            else {
                                if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                                    if (getFragmentManager().getBackStackEntryCount() > 0)
                                        getFragmentManager().popBackStackImmediate();
                                    else
                                        ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                                }else{
                                    ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                                }
                            }
                        }
                    }else{
                        // Server refusal: the title and description appear in a snackbar and the
                        // screen leaves the same way as on success.
                        if (activity !=null && !activity.isFinishing())
                            ((MainActivity) activity).mSnackbarMessage(response.getString("title") + ", " + response.getString("description"));
                        if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                            if (getFragmentManager().getBackStackEntryCount() > 0)
                                getFragmentManager().popBackStackImmediate();
                            else
                                ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                        }else{
                            ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                        }
                    }
                    if (activity != null) {
                        ((MainActivity) activity).hideProgressDialog();
                    }
                } catch (JSONException e) {
                    // A malformed response is logged, shown as a failed transaction, and the
                    // screen leaves.
                    if (activity != null) {
                        ((MainActivity) activity).hideProgressDialog();
                        new Activity_logApi(activity, "付款資訊頁面, 停車點數扣款", "付款交易異常", e.getMessage());
                        UparkingConst.dialogMessage(activity, "交易異常", "付款交易異常，請重新進行付款","確定","","0");
                    }

                    if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                        if (getFragmentManager().getBackStackEntryCount() > 0)
                            getFragmentManager().popBackStack();
                        else
                            ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                    }else{
                        ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                    }
                    e.printStackTrace();
                }
            }

            // Failure is logged and shown, and the screen pops back; nothing happens when there is
            // no activity.
            @Override
            public void onError(String title, String message) {
                if (activity != null){
                    ((MainActivity) activity).hideProgressDialog();
                    new Activity_logApi(activity, "付款資訊頁面, 停車點數扣款", "onError", title + message);
                    UparkingConst.dialogMessage(activity, title, message,"確定","","0");
                    if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                        if (getFragmentManager().getBackStackEntryCount() > 0)
                            getFragmentManager().popBackStackImmediate();
                    }
                }
            }
        });
        generateCreditOrdersZeroApi.execute(order);
    }

    /**
     * Pays straight away when the phone-state permission is already granted; otherwise the system
     * request is made with REQUEST_READ_PHONE_STATE.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public void requestPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        } else {
            paymentOption();
        }
    }

    /**
     * Main-looper handler whose message 1 cancels and clears the timer field.
     */
    final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the Timer's own thread, so it posts its work to the main looper before touching any
     * dialog or view.
     */
    public TimerTask taskCountDown = new TimerTask() {
        @Override
        public void run() {
            // On timeout it closes each dialog this screen may have open, then shows the timeout
            // message with the "7" option value.
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each dialog is checked for null first, since any of them may never have been
                    // created.
                    if (electronicInvoicesDialog != null && electronicInvoicesDialog.isShowing()) {
                        electronicInvoicesDialog.dismiss();
                    }
                    if(electronicInvoiceDialogMessage != null)
                        electronicInvoiceDialogMessage.Dismiss();
                    if(plateNoDialog !=null && plateNoDialog.isShowing())
                        plateNoDialog.dismiss();
                    if(parkingTimeDialogMessage !=null)
                        parkingTimeDialogMessage.Dismiss();
                    // Shown even when no dialog was open, so the member always learns the time
                    // limit ran out.
                    if (activity != null )
                        UparkingConst.dialogMessage(activity,"操作逾時", "繳費逾時,  請重新繳費。", "確定","","7");
                }
            });
        }
    };

    /**
     * Shows the label of the stored invoice choice, the member carrier when none is stored, and
     * sets the email fallback when needed. It then registers a listener on a new
     * ElectronicInvoicesUI that updates the label and, in mode 1, continues the payment.
     */
    public void getEletronicReceiptType(){
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity()); //member id
        Type electronicInvoiceType = new TypeToken<ElectronicReceipt>() {
        }.getType();
        electronicReceipt = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.DecryptAES(getActivity(), "[]"))), electronicInvoiceType);       //由SharedPreferences取出電子發票儲存資料
        if (electronicReceipt != null) {
            // Indices 0 to 4 map to labels; any other index leaves the label as it was.
            int mSelectedElectronic = electronicReceipt.getSelIndex(); //點選的電子發票類型

            if (mSelectedElectronic == 0)
                tv_ElectronicType.setText("DemoPark會員載具");
            else if (mSelectedElectronic == 1)
                tv_ElectronicType.setText("捐贈發票");
            else if (mSelectedElectronic == 2)
                tv_ElectronicType.setText("統一編號");
            else if (mSelectedElectronic == 3)
                tv_ElectronicType.setText("手機條碼載具");
            else if (mSelectedElectronic == 4)
                tv_ElectronicType.setText("自然人憑證載具");

            // The receipt's own email wins over the member email when it is not empty.
            String emailStr;
            if (electronicReceipt.getCustomerEmail().equals(""))
                emailStr = memberInfo.getEmail();
            else
                emailStr = electronicReceipt.getCustomerEmail();
            // Only ever switches email to the fallback; a valid address leaves email as
            // GetMemberData set it, even when it differs from the receipt email.
            if ((emailStr.equals("") || !UparkingConst.isEmail(emailStr)))
                email = ELECTRONICRECEIPT_EMAIL;
        } else {
            tv_ElectronicType.setText("DemoPark會員載具");
            if ((memberInfo.getEmail().equals("") || !UparkingConst.isEmail(memberInfo.getEmail())))
                email = ELECTRONICRECEIPT_EMAIL;
        }

        // The listener's labels use the same index mapping as above.
        ElectronicInvoicesUI dialogElectronicInvoices = new ElectronicInvoicesUI(getActivity());
        dialogElectronicInvoices.setEletronicInboicesListener(new EletronicInboicesListener() {
            @Override
            public void onCompleted(int mSelected_Electronic) {
                if (mSelected_Electronic == 0)
                    tv_ElectronicType.setText("DemoPark會員載具");
                else if (mSelected_Electronic == 1)
                    tv_ElectronicType.setText("捐贈發票");
                else if (mSelected_Electronic == 2)
                    tv_ElectronicType.setText("統一編號");
                else if (mSelected_Electronic == 3)
                    tv_ElectronicType.setText("手機條碼載具");
                else if (mSelected_Electronic == 4)
                    tv_ElectronicType.setText("自然人憑證載具");

                // In payment mode, index 2 (tax id) pays at once; any other choice goes back to
                // the tax-id question.
                if (mPaymentAskElectronicReceiptType == 1) {
                    if (mSelected_Electronic == 2)
                        paymentOption();
                    else
                        paymentAskElectronicReceipt();
                }
            }

            // Cancelling during payment returns to the tax-id question, and any open plate dialog
            // is closed as well.
            @Override
            public void onCancelDismiss() {
                if (mPaymentAskElectronicReceiptType == 1 )
                    paymentAskElectronicReceipt();
                if(plateNoDialog !=null && plateNoDialog.isShowing())
                    plateNoDialog.dismiss();
            }
        });
    }

    /**
     * Warns that the paid stay looks too short. Correcting opens MemberEditParkingTimeFragment
     * with the booking's dates, times and the name from the stored booking-token data; ignoring
     * does nothing, and the neutral button stops further warnings on this screen.
     */
    public void updatetartDatetimeDialog(final String bookingid,final String start_date,final String start_time,final String end_date,final String end_time,final String plots_name,final String ve_plate_no) {  //短停時間詢問
        // Shown only while the fragment is visible and its activity is not finishing.
        if (isVisible() && (!getActivity().isFinishing())) {
            parkingTimeDialogMessage = new DialogMessage(activity, "停車時間過短",
                    "您於" + plots_name + "停車場的" + ve_plate_no + "繳費的停車時間過短，可能是取車才計時+繳費的錯誤操作，若未修正造成短繳停車費，將需補繳差額+手續費。","前往修正","忽略",null,null);
            parkingTimeDialogMessage.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    if (isVisible()) {
                        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
                        // The booking-token data is read from encrypted preferences with an
                        // encrypted "{}" as default.
                        String bookingToken2Json = UparkingUtil.DecryptAES(getActivity(), settings.getString("KEY_BOOKING_TOKEN_DATA_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(getActivity(), "{}")));
                        BookingTokenData bookingtokendata = new Gson().fromJson(bookingToken2Json, BookingTokenData.class);
                        ((MainActivity) getActivity()).loadFragment(new MemberEditParkingTimeFragment(
                                start_date, end_date, start_time, end_time, bookingid, bookingtokendata.getName(), true, "3",1));
                        // Re-arms the warning for the next pay-log refresh after the time is
                        // corrected.
                        is_check_updatebooking_start_datetime = true;
                    }
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onNeutralButton() {
                    // Clearing the flag makes updateBookingDetail skip the warning from now on for
                    // this fragment.
                    is_check_updatebooking_start_datetime = false;
                }
            });
        }
    }
    /**
     * Looks up the booking's pay log between today 00:00 and 60 months ahead at 23:59, filtered by
     * the booking id. Each returned record refreshes the screen through updateBookingDetail, which
     * also re-enables pay.
     */
    public void getBookingPayLogByMemberID(String token, String booking_id) {
        if (activity != null)
            ((MainActivity) activity).showProgressDialog();
        // Pay stays disabled until a record arrives, so the member cannot pay an amount that may
        // still change.
        btnPay.setEnabled(false);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c3 = Calendar.getInstance();
        Calendar c4 = Calendar.getInstance();
        // 60 months is five years ahead; only the end of the range moves, and the start stays
        // today.
        c3.add(Calendar.MONTH,60);
        String bkl_start_date = formatter.format(c4.getTime()) + " 00:00";
        String bkl_end_date = formatter.format(c3.getTime()) + " 23:59";

        GetBookingPayLogByMemberIDv3Api getBookingPayLogByMemberIDApi = new GetBookingPayLogByMemberIDv3Api(getActivity());
        getBookingPayLogByMemberIDApi.setApiResponseLisener_GetBookingPayLogByMemberID(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    // Every record in the response is applied in order, so the last one decides
                    // the times and amount shown.
                    if (response.getString("result").equals("1")) {
                        Gson gson = new Gson();
                        MemberRecord2Data gsonData = gson.fromJson(response.toString(), MemberRecord2Data.class);
                        for (int i = 0; i < gsonData.getData().size(); i++)
                            updateBookingDetail(gsonData.getData().get(i));
                    } else {
                        // Result "2" pops back without a message; result "0" shows the server text
                        // in a snackbar and leaves; a login code goes to errorHandler.
                        if (response.getString("result").equals("2")) {
                            if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                                if (getFragmentManager().getBackStackEntryCount() > 0)
                                    getFragmentManager().popBackStack();
                            }
                        } else if (response.getString("result").equals("0")) {
                            if (isVisible() && (getActivity() != null)) {
                                ((MainActivity) getActivity()).mSnackbarMessage(response.getString("title") + response.getString("description"));
                                if (getFragmentManager() != null && !getFragmentManager().isStateSaved() && getFragmentManager().getBackStackEntryCount() > 0)
                                    getFragmentManager().popBackStackImmediate();
                                else
                                    ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                            }
                        }else if(response.optString("systemCode") != null && response.optString("systemCode").equals("SCID0000000009")) { //重新登入
                            if (isVisible()) {
                                if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                                    if (getFragmentManager().getBackStackEntryCount() > 0)
                                        getFragmentManager().popBackStackImmediate();
                                }
                                ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                            }
                        }
                    }
                    // The whole response is logged and the progress dialog hidden after every
                    // result.
                    if (activity != null) {
                        new Activity_logApi(activity, "付款詳細頁面", "比對金額 onCompleted : ", response.toString());
                        ((MainActivity) activity).hideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(activity != null) {
                        new Activity_logApi(activity, "付款詳細頁面", "比對金額 JSONException :", e.getMessage());
                        ((MainActivity) activity).hideProgressDialog();
                    }
                }
            }

            // A failed lookup shows its message but leaves the screen open with pay still
            // disabled.
            @Override
            public void onError(String title, String message) {
                if (activity != null) {
                    new Activity_logApi(activity, "付款詳細頁面", "比對金額 onError :", title + " , " + message);
                    ((MainActivity) activity).hideProgressDialog();
                    UparkingConst.dialogMessage(activity, title, message,"確定","","0");
                }
            }
        });
        getBookingPayLogByMemberIDApi.execute(token, 2, "0", bkl_start_date, bkl_end_date, 0, 1, "0", "", "", booking_id,"","");
    }

    /**
     * Fills the repay screen from a pay-log record. Most fields are filled only when the record's
     * booking id equals isRePayBookingId, and the pay log is fetched afterwards in either case
     * using booking_id.
     */
    public void getBookingPayDetail(Data bookingPayDetailsDate) {              //再次繳費 所需資料: Booking_data
        // Only the first unpaid barcode is checked; its URL is kept when its platform code is
        // "15", and a non-empty URL later skips the short-stay warning.
        if (bookingPayDetailsDate.getUnpaid_barcode_array() != null && bookingPayDetailsDate.getUnpaid_barcode_array().size() > 0) {
            if (bookingPayDetailsDate.getUnpaid_barcode_array().get(0).getM_dpt_trade_platform().equals("15"))
                mBarCode_url = bookingPayDetailsDate.getUnpaid_barcode_array().get(0).getBarcode_url();
        }

        if (bookingPayDetailsDate.getPlot_data() != null) {

            // Types "0" and "100" mark the payment as a booking for the fee screen.
            if (bookingPayDetailsDate.getPlot_data().getM_plots_type().equals("0") || bookingPayDetailsDate.getPlot_data().getM_plots_type().equals("100")) {
                is_booking = true;
            }

            // A height of 0 hides the row; otherwise it is integer-divided by 10, e.g. 1800 shows
            // as 180cm.
            int pks_height = Integer.valueOf(bookingPayDetailsDate.getPkspace_data().getM_pk_height());
            if (pks_height == 0)
                txt_parking_height.setVisibility(View.GONE);
            else {
                txt_parking_height.setVisibility(View.VISIBLE);
                txt_parking_height.setText("車位限高 : " + (Integer.valueOf(bookingPayDetailsDate.getPkspace_data().getM_pk_height()) / 10) + "cm");
            }

            float plots_rating = bookingPayDetailsDate.getPlot_data().getM_plots_rating() / 2.0F;
            tv_Evaluation_score.setText(String.valueOf(plots_rating));

            if (bookingPayDetailsDate.getPlot_data().getM_plots_right_enable().equals("2"))
                tv_verification_chapter.setText("認證成功");
            else if (bookingPayDetailsDate.getPlot_data().getM_plots_right_enable().equals("1"))
                tv_verification_chapter.setText("認證中");
            else if (bookingPayDetailsDate.getPlot_data().getM_plots_right_enable().equals("0"))
                tv_verification_chapter.setText("尚未認證");
            else if (bookingPayDetailsDate.getPlot_data().getM_plots_right_enable().equals("3"))
                tv_verification_chapter.setText("認證失敗");
        }

        // A matching id makes this record the repay data and sets the amount and the shared plot
        // type.
        if (bookingPayDetailsDate.getBooking_data().getM_bkl_id().equals(isRePayBookingId)) {
            isRePayData = bookingPayDetailsDate;
            // The estimated total becomes the amount to pay, e.g. 150 gives "150".
            mAmount = String.valueOf(bookingPayDetailsDate.getBooking_data().getM_bkl_estimate_total_point());
            new Activity_logApi(getActivity(),"繳費金額",mAmount,"");
            UparkingConst.plots_type = isRePayData.getPlot_data().getM_plots_type();
            agreeConsentLayout.setVisibility(View.GONE);
            txt_bk_totaltime.setVisibility(View.VISIBLE);

            // Special lots take the picture from the lot, type "100" from the space in roadside
            // mode, and all others from the space.
            if (isRePayData.getPlot_data().getM_plots_type().equals("300")||isRePayData.getPlot_data().getM_plots_type().equals("301") ||isRePayData.getPlot_data().getM_plots_type().equals("302")) {
                if (bookingPayDetailsDate.getPlot_data().getFile_logs_array() != null && bookingPayDetailsDate.getPlot_data().getFile_logs_array().size() > 0)
                    new ParkingPicture(getActivity(), bookingPayDetailsDate.getPlot_data().getFile_logs_array(), mPksPicture, progressBar);
                else
                    new ParkingPicture(getActivity(), bookingPayDetailsDate.getPlot_data().getM_plots_lat(), bookingPayDetailsDate.getPlot_data().getM_plots_lng(), mPksPicture, progressBar);

            }else if (isRePayData.getPlot_data().getM_plots_type().equals("100")) {      //路段
                statusLayout.setVisibility(View.GONE);
                electronicReceiptLayout.setVisibility(View.GONE);
                ibtn_directions.setVisibility(View.GONE);
                titleLayout2.setVisibility(View.GONE);
                // Switching into roadside mode here makes the pay button skip the tax-id question.
                is_booking_type_gov = true;
                if (bookingPayDetailsDate.getPkspace_data().getFile_logs_array() != null && bookingPayDetailsDate.getPkspace_data().getFile_logs_array().size() > 0)
                    new ParkingPicture(getActivity(), bookingPayDetailsDate.getPkspace_data().getFile_logs_array(), mPksPicture, progressBar);
                else
                    new ParkingPicture(getActivity(), String.valueOf(bookingPayDetailsDate.getPkspace_data().getM_pk_lat()), String.valueOf(bookingPayDetailsDate.getPkspace_data().getM_pk_lng()), mPksPicture, progressBar);
            }else {
                if (bookingPayDetailsDate.getPkspace_data().getFile_logs_array() != null && bookingPayDetailsDate.getPkspace_data().getFile_logs_array().size() > 0)
                    new ParkingPicture(getActivity(), bookingPayDetailsDate.getPkspace_data().getFile_logs_array(), mPksPicture, progressBar);
                else
                    new ParkingPicture(getActivity(), String.valueOf(bookingPayDetailsDate.getPkspace_data().getM_pk_lat()), String.valueOf(bookingPayDetailsDate.getPkspace_data().getM_pk_lng()), mPksPicture, progressBar);
            }

            // Fee row and shared total both show the estimated total.
            UparkingConst.total_parking_point = bookingPayDetailsDate.getBooking_data().getM_bkl_estimate_total_point();
            txt_bk_booking_point.setText("停車費用 : " + bookingPayDetailsDate.getBooking_data().getM_bkl_estimate_total_point() + "元");
            txt_bk_end_date.setText("結束時間 : " + bookingPayDetailsDate.getBooking_data().getM_bkl_end_date() + "  " + bookingPayDetailsDate.getBooking_data().getM_bkl_end_time());
            txt_bk_start_date.setText("起始時間 : " + bookingPayDetailsDate.getBooking_data().getM_bkl_start_date() + "  " + bookingPayDetailsDate.getBooking_data().getM_bkl_start_time());

            // Refreshes the invoice label before the rows below adjust its visibility.
            getEletronicReceiptType();
            // The invoice row is shown either way; only the directions button depends on a
            // positive estimate, e.g. "0" hides it.
            if (Integer.parseInt(bookingPayDetailsDate.getBooking_data().getM_bkl_estimate_point()) > 0) {  //預估點數為零時隱藏說明按鈕
                electronicReceiptLayout.setVisibility(View.VISIBLE);
                ibtn_directions.setVisibility(View.VISIBLE);
            } else {
                electronicReceiptLayout.setVisibility(View.VISIBLE);
                ibtn_directions.setVisibility(View.GONE);
            }

            // Roadside bookings hide the invoice row, directions and the second title section
            // regardless of the estimate.
            if(bookingPayDetailsDate.getPlot_data().getM_plots_type().equals("100")) {
                electronicReceiptLayout.setVisibility(View.GONE);
                ibtn_directions.setVisibility(View.GONE);
                titleLayout2.setVisibility(View.GONE);
            }

            txt_pkl_address_description.setText("地址 : " + bookingPayDetailsDate.getPlot_data().getM_plots_address_post_code() + bookingPayDetailsDate.getPlot_data().getM_plots_address_city()
                    + bookingPayDetailsDate.getPlot_data().getM_plots_address_line1() + bookingPayDetailsDate.getPlot_data().getM_plots_address_line2() + bookingPayDetailsDate.getPlot_data().getM_plots_address_line3());
            txt_inout_way.setText("停車位說明 : \n" + bookingPayDetailsDate.getPkspace_data().getM_pk_inout_way());
            txt_pkl_name.setText(bookingPayDetailsDate.getPlot_data().getM_plots_name());
            txt_pkl_description.setText("停車場說明 : \n" + bookingPayDetailsDate.getPlot_data().getM_plots_description());

            int discount = (int) (bookingPayDetailsDate.getPkspace_data().getM_pk_max_discount() * 100);
            txt_pks_discount.setText("最高可折抵停車點數比率 : " + discount + " %");    //最高可折抵停車點數之比率


            // Special lots hide the entry description, use the lot name as product name, and ask
            // for a plate when it is empty or the placeholder.
            if (bookingPayDetailsDate.getPlot_data().getM_plots_type().equals("301")||bookingPayDetailsDate.getPlot_data().getM_plots_type().equals("300") ) {

                txt_inout_way.setVisibility(View.GONE);
                product_Name = bookingPayDetailsDate.getPlot_data().getM_plots_name();

                if (bookingPayDetailsDate.getBooking_data().getVehicle_data().getM_ve_plate_no().equals("") || bookingPayDetailsDate.getBooking_data().getVehicle_data().getM_ve_plate_no().equals("預設車輛"))
                    showAskVehiclePlateNoDialog(bookingPayDetailsDate.getBooking_data().getVehicle_data().getM_ve_id(), bookingPayDetailsDate.getBooking_data().getVehicle_data());
            }

            // "301" shows only the space number; others show floor and number with "F" appended
            // unless the floor contains "B", and "無" when the floor is empty.
            if (bookingPayDetailsDate.getPlot_data().getM_plots_type().equals("301"))
                txt_pks_floor_no.setText("車位編號 : " + bookingPayDetailsDate.getPkspace_data().getM_pk_number() + "號");
            else if (!bookingPayDetailsDate.getPkspace_data().getM_pk_floor().equals(null) && !bookingPayDetailsDate.getPkspace_data().getM_pk_floor().equals(""))
                txt_pks_floor_no.setText("樓層與車位編號 : " + (bookingPayDetailsDate.getPkspace_data().getM_pk_floor().contains("B") ? bookingPayDetailsDate.getPkspace_data().getM_pk_floor() : bookingPayDetailsDate.getPkspace_data().getM_pk_floor() + "F") + " / " + bookingPayDetailsDate.getPkspace_data().getM_pk_number() + "號");
            else if (bookingPayDetailsDate.getPkspace_data().getM_pk_floor().equals(""))
                txt_pks_floor_no.setText("樓層與車位編號 : " + "無");

            txt_pks_floor_no.setVisibility(View.VISIBLE);
            txt_bk_car_plateNo.setText("車號 : " + bookingPayDetailsDate.getBooking_data().getVehicle_data().getM_ve_plate_no()); //車號
            txt_bk_totaltime.setText("停車時長 : " + bookingPayDetailsDate.getBooking_data().getM_bkl_total_time());

            // A share phone from the booking is shown read-only so it cannot be changed during
            // payment.
            if (!bookingPayDetailsDate.getBooking_data().getM_bkl_transfer_cellphone().equals("")) {
                sharedPhoneLayout.setVisibility(View.VISIBLE);
                edit_BookingShare.setText(bookingPayDetailsDate.getBooking_data().getM_bkl_transfer_cellphone());
                edit_BookingShare.setEnabled(false);
            } else
                sharedPhoneLayout.setVisibility(View.GONE);

            // The visit description is shown read-only only when the space demands it and the
            // booking has a non-empty one.
            if (bookingPayDetailsDate.getPkspace_data().getM_pk_only_same_community().equals("1") && bookingPayDetailsDate.getBooking_data().getM_bkl_visit_description() != null
                    && !bookingPayDetailsDate.getBooking_data().getM_bkl_visit_description().equals("")) {
                communityButtonLayout.setVisibility(View.VISIBLE);
                txt_only_same_community.setText(bookingPayDetailsDate.getBooking_data().getM_bkl_visit_description());
                txt_only_same_community.setEnabled(false);
            } else
                communityButtonLayout.setVisibility(View.GONE);

            // booking_id is taken from the record only when its id matched.
            booking_id = bookingPayDetailsDate.getBooking_data().getM_bkl_id();
        }
        // The pay log is fetched with booking_id, which onCreateView set to the repay id, whether
        // or not the record matched.
        getBookingPayLogByMemberID(token, booking_id);
    }

    /**
     * Applies one pay-log record. With a system code it also fills the lot and space views; in
     * every case it refreshes times, fee and mAmount, checks for a short stay, and re-enables pay.
     */
    public void updateBookingDetail(Data updateDate){
        boolean is_short_parking_time = false;
        // The system-code path has no earlier record, so the lot, space, picture and rating are
        // filled from this one and unused rows are hidden.
        if (!systemCode.equals("")) {
            txt_pkl_name.setText(updateDate.getPlot_data().getM_plots_name());
            txt_pks_floor_no.setText("車位編號 : " + updateDate.getPkspace_data().getM_pk_number() + "號");
            txt_bk_car_plateNo.setText("車號 : " + updateDate.getBooking_data().getVehicle_data().getM_ve_plate_no()); //車號
            txt_parking_height.setText("車位限高 : " + (Integer.valueOf(updateDate.getPkspace_data().getM_pk_height()) / 10) + "cm"); //車位限高
            txt_pkl_address_description.setText("地址 : " + updateDate.getPlot_data().getM_plots_address_post_code() + updateDate.getPlot_data().getM_plots_address_city()
                    + updateDate.getPlot_data().getM_plots_address_line1() + updateDate.getPlot_data().getM_plots_address_line2() + updateDate.getPlot_data().getM_plots_address_line3());
            txt_pkl_description.setText("停車場說明 : " + updateDate.getPlot_data().getM_plots_description());
            if (updateDate.getPlot_data().getFile_logs_array() != null && updateDate.getPlot_data().getFile_logs_array().size() > 0)
                new ParkingPicture(getActivity(), updateDate.getPlot_data().getFile_logs_array(), mPksPicture, progressBar);
            else
                new ParkingPicture(getActivity(), updateDate.getPlot_data().getM_plots_lat(), updateDate.getPlot_data().getM_plots_lng(), mPksPicture, progressBar);

            float plots_rating = updateDate.getPlot_data().getM_plots_rating() / 2.0F;
            tv_Evaluation_score.setText(String.valueOf(plots_rating));
            if (updateDate.getPlot_data().getM_plots_right_enable().equals("2"))
                tv_verification_chapter.setText("認證成功");
            else if (updateDate.getPlot_data().getM_plots_right_enable().equals("1"))
                tv_verification_chapter.setText("認證中");
            else if (updateDate.getPlot_data().getM_plots_right_enable().equals("0"))
                tv_verification_chapter.setText("尚未認證");
            else if (updateDate.getPlot_data().getM_plots_right_enable().equals("3"))
                tv_verification_chapter.setText("認證失敗");


            txt_inout_way.setVisibility(View.GONE);
            txt_pks_discount.setVisibility(View.GONE);
            sharedPhoneLayout.setVisibility(View.GONE);
            txt_parking_height.setVisibility(View.VISIBLE);
            communityButtonLayout.setVisibility(View.GONE);
            agreeConsentLayout.setVisibility(View.GONE);
        }

        // The record is logged before it changes the amount, so later questions about the charged
        // amount can be traced.
        new Activity_logApi(activity,"檢查預約付款資料是否相同","更新預約付款金額 updateBookingDetail","data : " + updateDate);

        txt_bk_end_date.setText("結束時間 : " + updateDate.getBooking_data().getM_bkl_end_date() + "  " + updateDate.getBooking_data().getM_bkl_end_time());
        txt_bk_start_date.setText("起始時間 : " + updateDate.getBooking_data().getM_bkl_start_date() + "  " + updateDate.getBooking_data().getM_bkl_start_time());
        txt_bk_totaltime.setText("停車時長 : " + updateDate.getBooking_data().getM_bkl_total_time());
        int discount = (int) (updateDate.getPkspace_data().getM_pk_max_discount() * 100);
        txt_pks_discount.setText("最高可折抵停車點數比率 : " + discount + " %");    //最高可折抵停車點數之比率
        // Amount, shared total and fee row all take the estimated total, e.g. 90 gives "90".
        UparkingConst.total_parking_point = updateDate.getBooking_data().getM_bkl_estimate_total_point();
        txt_bk_booking_point.setText("停車費用 : " + updateDate.getBooking_data().getM_bkl_estimate_total_point() + "元");
        mAmount = String.valueOf(updateDate.getBooking_data().getM_bkl_estimate_total_point());


        //短停檢查: 停車時間少於15分鐘
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date start_parking_date = formatter.parse(updateDate.getBooking_data().getM_bkl_start_date() + " " + updateDate.getBooking_data().getM_bkl_start_time());
            Date end_parking_date = formatter.parse(updateDate.getBooking_data().getM_bkl_end_date() + " " + updateDate.getBooking_data().getM_bkl_end_time());
            // Minutes between start and end, e.g. 10:00 to 10:12 gives 12; a parse failure leaves
            // the short-stay flag false.
            long summary_date = (end_parking_date.getTime() - start_parking_date.getTime()) / (60 * 1000);

            // A stay under 15 minutes counts as short; exactly 15 does not.
            if (summary_date < 15)
                is_short_parking_time = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // The warning is skipped when a barcode URL exists, and otherwise applies only to types
        // "300", "301" and "302" while the flag allows it.
        if("".equals(mBarCode_url)) {
            if (is_short_parking_time && is_check_updatebooking_start_datetime && (updateDate.getPlot_data().getM_plots_type().equals("300") ||  updateDate.getPlot_data().getM_plots_type().equals("301") ||  updateDate.getPlot_data().getM_plots_type().equals("302")))
                updatetartDatetimeDialog(booking_id, updateDate.getBooking_data().getM_bkl_start_date(), updateDate.getBooking_data().getM_bkl_start_time(), updateDate.getBooking_data().getM_bkl_end_date(), updateDate.getBooking_data().getM_bkl_end_time(), updateDate.getPlot_data().getM_plots_name(), updateDate.getBooking_data().getVehicle_data().getM_ve_plate_no());
        }
        // Pay is enabled again after every record, including the system-code path.
        btnPay.setEnabled(true);
    }

    /**
     * Sends the vehicle's consent flag to the server; success is silent and only a refusal shows
     * its description in a snackbar.
     */
    public void mUpdateVehicleAgreeGov(String token, String m_ve_id, String agree_use_government) {
        UpdateVehicleAgreeGovApi updateVehicleAgreeGovApi = new UpdateVehicleAgreeGovApi(getActivity());
        updateVehicleAgreeGovApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    // Any result other than "1" is treated as a refusal.
                    if (!response.getString("result").equals("1")) {
                        if (activity != null) {
                            ((MainActivity) activity).mSnackbarMessage(response.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String title, String message) {
                if (activity != null) {
                    ((MainActivity) activity).hideProgressDialog();
                    UparkingConst.dialogMessage(activity, title, message,"確定","","0");
                }
            }
        });
        updateVehicleAgreeGovApi.execute(token, m_ve_id, agree_use_government);
    }

    /**
     * Collects a plate in two parts joined with "-", e.g. "ABC" and "1234" give "ABC-1234", which
     * is uppercased and sent to verifyRegisterVehicle. An empty part shows a snackbar and builds
     * the dialog again.
     */
    public void showAskVehiclePlateNoDialog(final String m_ve_id, final Vehicle_data mSelect_Vehicle_data) {
        if (getActivity() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.fragment_ceate_car_no, null);
            final MemberInfo member = UparkingUtil.GetMemberInfo(getActivity());
            dialogBuilder.setView(dialogView);
            final EditText carNoEdit = dialogView.findViewById(R.id.txtMyCarsNo);   //車號前半部
            final TextInputEditText carNumberEdit = dialogView.findViewById(R.id.txtMyCarsNumber); //車號後半部
            final CheckBox specialCheckBox = dialogView.findViewById(R.id.ch_Special_license_plate); //特殊車牌checkbox
            final Button btn_cancel = dialogView.findViewById(R.id.btn_Cancel);
            final Button btn_ok = dialogView.findViewById(R.id.btn_OK);

            // Ticking the special box sets the first field to capitals and limits the second to
            // the characters of the allowed-input string; unticking limits the first field to that
            // string instead.
            specialCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        carNoEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        carNumberEdit.setKeyListener(new DigitsKeyListener() {
                            @Override
                            protected char[] getAcceptedChars() {
                                char[] p = getStringData(R.string.only_can_input).toCharArray();
                                return p;
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                            }
                        });
                    } else {
                        carNoEdit.setKeyListener(new DigitsKeyListener() {
                            @Override
                            protected char[] getAcceptedChars() {
                                char[] p = getStringData(R.string.only_can_input).toCharArray();
                                return p;
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                            }
                        });
                    }
                }
            });

            // Not cancelable, so only the two buttons close it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle("尚未建立車輛");
            dialogBuilder.setMessage("請輸入車號進行繳費");

            // Stored in the field so the timeout task and the invoice dialog can close it.
            plateNoDialog = dialogBuilder.create();

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Either part empty opens a fresh dialog, and the current one is still
                    // dismissed at the end of this handler.
                    if (carNoEdit.getText().toString().equals("") || carNumberEdit.getText().toString().equals("")) {
                        if (activity != null && (!activity.isFinishing()))
                            ((MainActivity) activity).mSnackbarMessage("您尚未填寫正確車號");

                        //重新顯示輸入車號對話框
                        showAskVehiclePlateNoDialog(m_ve_id, mSelect_Vehicle_data);
                    } else {
                        // The dash joins the two parts; the split result and the special flag
                        // below are not passed on.
                        String plate_no = carNoEdit.getText().toString() + "-" + carNumberEdit.getText().toString();
                        String[] licence = plate_no.split("-");

                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                        }
                        boolean special = specialCheckBox.isChecked(); //特殊車牌
                        // The stored member's token is used here, not the token field.
                        verifyRegisterVehicle(member.getToken(), plate_no.toUpperCase(), m_ve_id, mSelect_Vehicle_data);
                        plateNoDialog.dismiss();
                    }
                    plateNoDialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plateNoDialog.dismiss();
                }
            });

            plateNoDialog.show();
        }
    }

    /**
     * Uploads the plate for the given vehicle id with the progress dialog shown. Success shows the
     * plate on the screen, the login code goes to errorHandler, and result "0" reopens the plate
     * dialog with the server's description.
     */
    public void verifyRegisterVehicle(String token, String ve_plate_no, final String m_ve_id, final Vehicle_data mSelect_Vehicle_data) {
        if (activity != null)
            ((MainActivity) activity).showProgressDialog();

        UploadVehicleInfoApi uploadVehicleInfoApi = new UploadVehicleInfoApi(getActivity());
        uploadVehicleInfoApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject result) {
                if (activity != null)
                    ((MainActivity) activity).hideProgressDialog();

                try {
                    // On success the plate row, hidden when the dialog was opened, becomes visible
                    // again with the new plate.
                    if (result.getString("result").equals("1")) {
                        if (activity != null) {
                            txt_bk_car_plateNo.setVisibility(View.VISIBLE);
                            txt_bk_car_plateNo.setText("車號 : " + ve_plate_no);
                            ((MainActivity) activity).mSnackbarMessage("車輛更新完成");
                        }
                    }else if(result.getString("systemCode") != null && result.getString("systemCode").equals("SCID0000000009")){
                        if (isVisible()) {
                            ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                        }
                    }else if (result.getString("result").equals("0")) {
                        // The dialog is reopened so the member can enter another plate.
                        showAskVehiclePlateNoDialog(m_ve_id,mSelect_Vehicle_data);
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).mSnackbarMessage(result.getString("description"));
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String title, String message) {
                // Network failures show a fixed connection message, and only while the screen is
                // visible.
                if (isVisible() && (activity != null)) {
                    ((MainActivity) activity).hideProgressDialog();
                    UparkingConst.dialogMessage(activity, "網路連線異常", "請確認網路連線或wifi連線是否正常","確定","","0");
                }
            }
        });
        // Only token, plate and vehicle id are filled; the other fields go as empty strings, zeros
        // or false.
        uploadVehicleInfoApi.execute("", 0, "", token, "", "", "", "", "", "", "", "", ve_plate_no, "", "", "", "", "", "", "", m_ve_id, "", "", false, 1);
    }
}
