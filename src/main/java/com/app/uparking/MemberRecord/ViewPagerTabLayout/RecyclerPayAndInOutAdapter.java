/*
 * Shows a member's parking bookings as card rows and runs the actions each card offers: paying,
 * cancelling, early entry, exit with a rating, time extension, device control, complaints and
 * navigation. onBindViewHolder chooses which controls are visible from the plot type, booking
 * type, payment time and parking-log times, and attaches listeners that call the server through
 * AppearReturnApi, DeleteApi, EvaluationApi and BookingRequestPushApi. Every API call shows
 * MainActivity's progress dialog and hides it in its callback, and a successful exit or
 * cancellation removes the row from the shared item list. Extension is a round trip: bookingExtend
 * queries the server, Mybookingextend builds a dialog whose +/- buttons call bookingExtend again
 * to preview the cost, and when extension is refused renewFeeDelayRequest sends a request to the
 * space owner instead. Both dialogs write to the same adapter view fields and date strings, so
 * preview results land in whichever dialog was built last.
 */
package com.app.uparking.MemberRecord.ViewPagerTabLayout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.AppearReturnApi;
import com.app.uparking.API.BookingRequestPushApi;
import com.app.uparking.API.DeleteApi;
import com.app.uparking.API.EvaluationApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.Complaint.ComplanitFragment;
import com.app.uparking.CustomUI.CustomControlDialog;
import com.app.uparking.CustomUI.CustomMoneyView;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.Navgation;
import com.app.uparking.CustomUI.ParkingPicture;
import com.app.uparking.DAO.MemberRecord2.Data;
import com.app.uparking.DAO.MemberRecord2.Device_Data;
import com.app.uparking.DAO.MemberRecord2.MemberRecord2Data;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.BookingDetailsFragment;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspace_data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.PushParkingSpace;
import com.app.uparking.R;
import com.app.uparking.TimeCalculator.CALCULATOR_TIME_TYPE;
import com.app.uparking.TimeCalculator.TimeCalculator;
import com.app.uparking.TimeCalculator.TimeCalculatorResult;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single row type serves every item, and mContext is cast to MainActivity at many call sites, so
 * the adapter expects to be hosted by MainActivity.
 */
public class RecyclerPayAndInOutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host activity; it is cast to MainActivity for progress dialogs, snackbars, fragment
     * navigation, member refresh and error handling.
     */
    final FragmentActivity mContext;
    private static final String TAG = "InAndOutAdapter";
    /**
     * The caller's list is kept by reference, so set and removeListItem change the same list the
     * caller passed in; each element is cast to Data when bound.
     */
    private final List<Object> mRecyclerViewItems;
    /**
     * Filled by the constructor with the non-null entries of memberRecord.getData(), in their
     * original order.
     */
    private final List<Data> mListDataHeader;
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    /**
     * Booking id from the last successful extension response, or from the arrears response, handed
     * to PaymentListFragment as "bkl_id".
     */
    String  bookingId;
    /**
     * Set when a payment button is tapped and passed with that row's Data to
     * BookingDetailsFragment.
     */
    String selectedBookingId = "";
    String token;
    /**
     * Amount payable from the most recent successful preview response in bookingExtend.
     */
    String points;
    /**
     * "1" after the server accepted an extension query and "0" after it refused one;
     * Mybookingextend reads it, so bookingExtend sets it before opening that dialog.
     */
    String extendState;
    /**
     * The requested period as separate "yyyy-MM-dd" date and "HH:mm" time strings;
     * renewFeeDelayRequest sets the start, AdjustmentTimer moves the end, and the push request
     * reads all four.
     */
    String startDate;
    String endDate;
    String startTime;
    String endTime;

    /**
     * Base "yyyy-MM-dd HH:mm" value that AdjustmentTimer adds hours to; only renewFeeDelayRequest
     * sets it, so AdjustmentTimer depends on that method running first.
     */
    String startDateTime;

    double lat;
    double lng;
    private String mac_address = "";
    /**
     * The owning page; its list is reloaded after a successful early entry.
     */
    PaymentPageList paymentPage;
    /**
     * Booking id whose row opens the extension flow when bound; cleared on its first match.
     */
    String highlightBookingId;
    /**
     * Searched on every bind for the device list of the row's parking space.
     */
    MemberRecord2Data memberRecord;
    /**
     * Assigned by whichever extension dialog was built last; bookingExtend's preview callback
     * relabels and hides btn_Renewfeedelay.
     */
    public Button btn_cancel, btn_Renewfeedelay;
    private Uri uri;
    /**
     * When it equals 1, binding hides the entry, exit, extension and navigation controls.
     */
    private int isOnline;
    /**
     * Layout of the rating dialog, replaced on each outPlots call.
     */
    View dialogView;

    /**
     * Keeps the caller's list, page, token and highlight id, and copies the non-null member record
     * entries into mListDataHeader; a null getData() leaves that list empty.
     */
    public RecyclerPayAndInOutAdapter(FragmentActivity mContext, List<Object> recyclerViewItems, MemberRecord2Data memberRecord, String token, PaymentPageList paymentPage, int isOnline, String bookingId) {
        this.token = token;
        this.isOnline = isOnline;
        this.mContext = mContext;
        this.mRecyclerViewItems = recyclerViewItems;
        this.paymentPage =  paymentPage;
        this.highlightBookingId = bookingId;
        this. memberRecord = memberRecord;

        mListDataHeader= new ArrayList<>();
        if (memberRecord.getData() != null)
            for (int i = 0, size = memberRecord.getData().size(); i < size; i++) {
                if (memberRecord.getData().get(i) != null)
                mListDataHeader.add(memberRecord.getData().get(i));
            }
    }

    /**
     * Asks the user to check the plate in the photo; the positive choice opens
     * BookingDetailsFragment with the given plot, space, start and end dates and times, booking
     * type, vehicle id and token, and the other two choices do nothing.
     */
    private void checkPlateNoDialog(Plots_data plots_data, Pkspace_data pkspace_data, String m_bkl_start_date, String m_bkl_end_date, String m_bkl_start_time, String m_bkl_end_time, String m_bkl_book_type, String m_ve_id, String token) {
        DialogMessage dialogMessage = new DialogMessage((MainActivity)this.mContext, "車牌確認","請確認照片上的車牌是否正確，若誤繳，則將酌收手續費100元。","確定付款","取消",null,null);
        dialogMessage.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {

                ((MainActivity) mContext).addFragment(BookingDetailsFragment.newInstance(null, plots_data, pkspace_data,  m_bkl_start_date, m_bkl_end_date, m_bkl_start_time, m_bkl_end_time, m_bkl_book_type, m_ve_id, token));
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onNeutralButton() {

            }
        });
    }

    /**
     * Opens the device control dialog for one booking's Data.
     */
    private void showControlDialog(Data data){
        new CustomControlDialog((MainActivity)mContext, data).show();
    }


    /**
     * Scratch value written during each bind; see the per-row copy taken in onBindViewHolder.
     */
    Device_Data device_data;
    /**
     * Holds the views of one inflated row, looked up once so later binds reuse them.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {


        TextView plotsNameText;
        TextView plotsAddressText;
        TextView durationText;
        TextView debugIdText;
        TextView totalAmountText;
        TextView datetimeText;
        TextView plateNoText;
        Button deviceControllerButton;
        Button extensionOfTimeButton;
        Button inOrOutButton;
        Button inPlotsButton;
        Button barCodeButton;
        Button paymentButton;
        Button deleteParkingLotButton;
        ImageView pictureView;
        ImageButton complaintButton;
        LinearLayout plotsNavigationLayout;
        LinearLayout inAndOutLayout;
        LinearLayout memberPayLayout;
        ProgressBar  progressBar;


        /**
         * Every id is looked up in pay_and_in_out_item_layout, the only layout onCreateViewHolder
         * inflates.
         */
        ItemViewHolder(View itemView) {
            super(itemView);

            plotsNameText =  itemView.findViewById(R.id.tv_Plots_name);
            plotsAddressText =  itemView.findViewById(R.id.tv_Plots_address);
            durationText = itemView.findViewById(R.id.tv_duration);
            debugIdText = itemView.findViewById(R.id.tv_debug_id);
            totalAmountText = itemView.findViewById(R.id.tv_TotalAmount);
            datetimeText =  itemView.findViewById(R.id.tv_datetime);
            plateNoText = itemView.findViewById(R.id.tv_plate_no);
            deviceControllerButton = itemView.findViewById(R.id.btn_Device_Controller);
            extensionOfTimeButton = itemView.findViewById(R.id.btn_Extension_of_time);
            inOrOutButton = itemView.findViewById(R.id.btn_In_or_Out);
            inPlotsButton = itemView.findViewById(R.id.btn_InPlots);
            barCodeButton = itemView.findViewById(R.id.btn_BarCode);
            paymentButton = itemView.findViewById(R.id.btn_Payment);
            deleteParkingLotButton = itemView.findViewById(R.id.btnDeleteParkinglot);
            pictureView = itemView.findViewById(R.id.imgView);
            complaintButton = itemView.findViewById(R.id.imgBtn_Complaints);
            plotsNavigationLayout = itemView.findViewById(R.id.btn_plots_Navgation);
            inAndOutLayout = itemView.findViewById(R.id.in_and_out_laytout);
            memberPayLayout = itemView.findViewById(R.id.memeber_pay_layout);
            progressBar = itemView.findViewById(R.id.progress_Bar);

        }
    }

    /**
     * Replaces one item and redraws the whole list; positions outside 0 to size-1 are ignored, so
     * position 5 on a five-item list changes nothing.
     */
    public void set(int position, Data data) {
        //更新指定項目並通知RecyclerView data更改
        if (position >= 0 && position < mRecyclerViewItems.size()) {
            mRecyclerViewItems.set(position, data);
            notifyDataSetChanged();
        }
    }
    /**
     * An index outside the list makes List.remove throw IndexOutOfBoundsException; after a removal
     * notifyDataSetChanged rebinds the visible rows, so the rows below move up one position.
     */
    public void removeListItem(int position) {
        mRecyclerViewItems.remove(position);
        notifyDataSetChanged();
    }
    private static Toast mToast;
    private static long twoTime;
    private static String oldMsg;

    /**
     * Returns MENU_ITEM_VIEW_TYPE for every position, so one holder type and one layout serve all
     * rows.
     */
    @Override
    public int getItemViewType(int position) {
        mRecyclerViewItems.get(position);
        return MENU_ITEM_VIEW_TYPE;
    }
    private static long oneTime;

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }
    /**
     * Data of the row bound or paid most recently; each bind and each payment tap overwrites it.
     */
    private Data currentBookingData = null;  // 儲存目前的 booking data
    /**
     * One request object reused for every space request; each send overwrites its fields before it
     * is serialized.
     */
    PushParkingSpace pushRequest = new PushParkingSpace();

    /**
     * A recycled holder may have shown another booking, so each bind recomputes visibility, text,
     * tags and listeners from this row's Data.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        getItemViewType(position);
        ItemViewHolder itemviewholder = (ItemViewHolder) holder;
        // The cast relies on every item in the list being a Data.
        final Data view = (Data) mRecyclerViewItems.get(position);
        currentBookingData = view;  // 儲存目前 item 的預約資料


        if (view.getDevice_data()!= null)
            if (view.getDevice_data().size()>0)
                for (int i =0, size =  view.getDevice_data().size();i<size;i++) {
                    if (view.getDevice_data().get(i) != null) {
                        // This keeps the last non-null device of the row being bound. The field is
                        // shared by every row, so the exit dialog reads the copy taken below.
                        device_data = view.getDevice_data().get(i);
                    }
                }
        final Device_Data rowDevice = device_data;

        // Hidden first; the device lookup further down shows it again only when the matching space
        // has a controllable device of type 0, 2 or 3.
        itemviewholder.deviceControllerButton.setVisibility(View.GONE); //先隱藏，下方依設備資料再開啟

        // A matching highlight id starts the same 30-minute extension query as the extension
        // button; clearing it to "" makes this fire once, so rebinding the row does not reopen the
        // dialog.
        if (highlightBookingId != null && highlightBookingId.equals(view.getBooking_data().getM_bkl_id())){
            highlightBookingId = "";
            bookingExtend(view.getBooking_data().getM_bkl_id(), "30", "1", "0", view);
        }



        // When isOnline is not 1 the action buttons are configured from the booking; otherwise
        // they are hidden, and the code after this if/else still sets payment, barcode, text and
        // pictures.
        if(isOnline != 1) {
            // 設置按鈕可見性
            itemviewholder.inPlotsButton.setTag(view.getBooking_data().getM_bkl_id());
            itemviewholder.inOrOutButton.setTag(view.getBooking_data().getM_bkl_id());

            // Plot type "0" gets the full payment, entry, exit and delete logic, type "100" gets
            // only exit/settle and navigation, and any other type shows only the member pay area.
            if (!view.getPlot_data().getM_plots_type().equals("0")) {


                if (view.getPlot_data().getM_plots_type().equals("100")) {

                    itemviewholder.inAndOutLayout.setVisibility(View.VISIBLE);
                    itemviewholder.inPlotsButton.setVisibility(View.GONE);
                    itemviewholder.extensionOfTimeButton.setVisibility(View.GONE);

                    itemviewholder.inOrOutButton.setText("出場/結算");


                    itemviewholder.deleteParkingLotButton.setVisibility(View.GONE);
                    itemviewholder.plotsNavigationLayout.setVisibility(View.VISIBLE);

                    // The car counts as inside when the parking log has a start time and no end
                    // time; otherwise this type hides the whole in/out area.
                    if (view.getBooking_data().getParking_log().getM_pl_start_time() != null && view.getBooking_data().getParking_log().getM_pl_end_time() == null) {  //已進場
                        itemviewholder.inOrOutButton.setVisibility(View.VISIBLE);
                    } else {
                        itemviewholder.inOrOutButton.setVisibility(View.GONE);
                        itemviewholder.inAndOutLayout.setVisibility(View.GONE);

                    }
                }else{
                    itemviewholder.memberPayLayout.setVisibility(View.VISIBLE);
                    itemviewholder.inAndOutLayout.setVisibility(View.GONE);
                }
            }else {

                itemviewholder.memberPayLayout.setVisibility(View.VISIBLE);
                itemviewholder.inAndOutLayout.setVisibility(View.VISIBLE);
                itemviewholder.plotsNavigationLayout.setVisibility(View.VISIBLE);
                // Without a deposit payment time the in/out area stays hidden, overriding the
                // VISIBLE set just above.
                if (view.getDeposit_data().getM_dpt_pay_datetime() == null) { //尚未付款
                    itemviewholder.inAndOutLayout.setVisibility(View.GONE);

                } else{
                    itemviewholder.inAndOutLayout.setVisibility(View.VISIBLE);
                }

                // A can_approach value of 1 shows the early-entry button.
                if (view.getCan_approach() == 1) { // 可以提早進場
                    itemviewholder.inPlotsButton.setVisibility(View.VISIBLE);
                } else {
                    itemviewholder.inPlotsButton.setVisibility(View.GONE);
                }
                if (view.getBooking_data().getParking_log().getM_pl_start_time() != null && view.getBooking_data().getParking_log().getM_pl_end_time() == null) {  //已進場
                    itemviewholder.inOrOutButton.setVisibility(View.VISIBLE);

                } else {
                    itemviewholder.inOrOutButton.setVisibility(View.GONE);

                }
                // Book type "1" allows extension and labels exit as exit/rate; "1002" hides
                // extension and uses the return-rental label when can_appear is 2.
                if (view.getBooking_data().getM_bkl_book_type().equals("1")) {
                    itemviewholder.extensionOfTimeButton.setVisibility(View.VISIBLE);
                    itemviewholder.inOrOutButton.setText("出場/評價");

                } else if (view.getBooking_data().getM_bkl_book_type().equals("1002")) {
                    itemviewholder.extensionOfTimeButton.setVisibility(View.GONE);

                    if (view.getCan_appear() == 2) {
                        itemviewholder.inOrOutButton.setText("退租");
                    } else
                        itemviewholder.inOrOutButton.setText("出場/評價");

                }

                // Counts whole minutes until the booking start; any value of 30 or less qualifies,
                // including starts already past, which give negative values. E.g. start 10:00 and
                // now 09:35 give 25, which qualifies, while now 09:00 gives 60, which does not. A
                // parse failure is swallowed and leaves false.
                boolean isWithinHalfHour = false; // 建立一個變數來儲存結果
                try {

                    // The stored date and time are joined with a space to match this pattern;
                    // parsing uses the device's default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 年月日時間的格式
                    Date mBklStartDateTime = dateFormat.parse(view.getBooking_data().getM_bkl_start_date()+" "+view.getBooking_data().getM_bkl_start_time()); // 將開始日期和時間字串轉換為日期物件

                    Date currentDateTime = new Date(); // 目前日期

                    // 計算差異（以毫秒為單位）
                    long timeDifference = mBklStartDateTime.getTime() - currentDateTime.getTime();

                    // 計算差異（以分鐘為單位）
                    long minutesDifference = timeDifference / (60 * 1000);

                    // 判斷差异是否在30分钟内
                    isWithinHalfHour = minutesDifference <= 30;
                }
                catch (Exception ex) {
                }

                // The delete tag picks the confirmation text: "2" for an unpaid booking the server
                // marks deletable, "1" for a paid booking not yet entered within 30 minutes of its
                // start. The first test wins, so an unpaid booking near its start still gets "2".
                if (view.getDeposit_data().getM_dpt_pay_datetime() == null && view.getCan_delete().equals("1")) { //尚未付款
                    itemviewholder.deleteParkingLotButton.setTag("2");
                    itemviewholder.deleteParkingLotButton.setVisibility(View.VISIBLE);

                } else if ((view.getBooking_data().getParking_log() == null || view.getBooking_data().getParking_log().getM_pl_start_time() == null) &&
                        isWithinHalfHour && view.getCan_delete().equals("1")) {

                    itemviewholder.deleteParkingLotButton.setTag("1");
                    itemviewholder.deleteParkingLotButton.setVisibility(View.VISIBLE);

                }
                else {

                    itemviewholder.deleteParkingLotButton.setVisibility(View.GONE);
                }


            }
        } else {

            itemviewholder.inPlotsButton.setVisibility(View.GONE);
            itemviewholder.inOrOutButton.setVisibility(View.GONE);
            itemviewholder.extensionOfTimeButton.setVisibility(View.GONE);
            itemviewholder.plotsNavigationLayout.setVisibility(View.GONE);

        }
        // The listener is attached even when the button is hidden; its tag decides the message,
        // and any other tag leaves the title and message empty.
        itemviewholder.deleteParkingLotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mTemp = "";
                String mAlert = "";

                if (v.getTag().toString().equals("1")){
                    mTemp = "您確定要取消該筆預約嗎?";
                    mTemp = mTemp + "\n\n若於預約時間前30分鐘內取消，";
                    mTemp = mTemp + "\n範例公司將酌收手續費(預約停車30分鐘之費用)";
                    mAlert = "取消該筆預約";
                }
                else if (v.getTag().toString().equals("2")){
                    mTemp = "您確定要取消您在停車場(" + view.getPlot_data().getM_plots_name() + ")預約車位嗎? ";
                    mAlert = "取消該筆預約";
                }


                // On the positive choice the row is cancelled through delBookingLog with its
                // booking id, a token read at that moment and the position captured at bind time.
                DialogMessage dialogMessage = new DialogMessage((MainActivity)mContext, mAlert,mTemp,"我要取消","略過",null,null);
                dialogMessage.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        mContext.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
                        // The token comes from stored member info at click time rather than from
                        // the adapter's token field.
                        String token = UparkingUtil.GetMemberInfo(mContext).getToken();

                        delBookingLog(view.getBooking_data().getM_bkl_id(), token, position ,view.getPlot_data().getM_plots_address_city()); //舊項目移除
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onNeutralButton() {

                    }
                });
            }
        });
        // Payment shows only when the cancel flag is "0" and no deposit payment time exists; a tap
        // records the id and opens BookingDetailsFragment with this row's Data.
        if (view.getBooking_data().getM_bkl_cancel().equals("0") && view.getDeposit_data().getM_dpt_pay_datetime() == null) {

            itemviewholder.paymentButton.setVisibility(View.VISIBLE);

            itemviewholder.paymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedBookingId = view.getBooking_data().getM_bkl_id();
                    currentBookingData = view;  // 點擊時儲存當前 item 的預約資料
                    ((MainActivity) mContext).addFragment(BookingDetailsFragment.newInstance(selectedBookingId, currentBookingData));
                }
            });
        } else {
            itemviewholder.paymentButton.setVisibility(View.GONE);
        }

        // Only the first unpaid barcode entry is checked: it needs a non-empty URL and trade
        // platform "15", otherwise the button stays hidden.
        if (view.getUnpaid_barcode_array() != null && view.getUnpaid_barcode_array().size() >0) {

            itemviewholder.barCodeButton.setVisibility(View.VISIBLE);
            if (!view.getUnpaid_barcode_array().get(0).getBarcode_url().equals("")
                    && view.getUnpaid_barcode_array().get(0).getM_dpt_trade_platform().equals("15")) {

                final String barcode_url = view.getUnpaid_barcode_array().get(0).getBarcode_url();
                itemviewholder.barCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String m_url;

                        if (!barcode_url.toLowerCase().contains("http://") && !barcode_url.toLowerCase().contains("https://"))
                            m_url = "https://" + barcode_url;
                        else
                            m_url = barcode_url;

                        uri = Uri.parse(m_url);

                        //開啟外部瀏覽器
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // resolveActivity returns null when no installed app handles ACTION_VIEW
                        // for the URI, and then an error dialog appears instead of startActivity.
                        if (mContext != null && intent.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(intent);
                        } else {
                            UparkingConst.dialogMessage(mContext, "超商條碼異常", "您選擇的超商條碼異常，建議使用其他第三方支付。", "確定", "", "0");
                        }



                    }
                });

            } else
                itemviewholder.barCodeButton.setVisibility(View.GONE);
        } else
            itemviewholder.barCodeButton.setVisibility(View.GONE);


        // After confirmation, early entry sends the adapter's token and the booking id stored on
        // this button's tag.
        itemviewholder.inPlotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "";

                message += "是否確定提早進場?\n";
                message += "若您同意提早進場，預約時段將提前開始。";

                DialogMessage dialogMessage = new DialogMessage((MainActivity)mContext, "進場提醒",message,"提早進場","","取消",null,null);
                dialogMessage.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveClick() {

                        setApproachReturn(token, v.getTag().toString());
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onNeutralButton() {

                    }
                });

            }
        });
        // Read at bind time so the exit callback can skip the rating dialog for the book-type and
        // city case handled in setAppearReturn.
        String m_plots_address_city = view.getPlot_data().getM_plots_address_city();
        String m_bkl_book_type = view.getBooking_data().getM_bkl_book_type();
        itemviewholder.inOrOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String titleString = "出場提醒";
                String messageString = "";
                String neutralButtonText = "";

                // Device types 0, 2 and 3 switch the exit warning to the device text and add a
                // neutral device-control button; rowDevice is the last non-null device of this
                // row.
                if (view.getDevice_data()!= null) {
                    if (view.getDevice_data().size() > 0) { //設備控制
                        if (rowDevice.getDvType() == 0 || rowDevice.getDvType() == 2 || rowDevice.getDvType() == 3) {
                            messageString = "是否確定出場，出場後將無法控制進出場設備。";
                            messageString = messageString + "\n確定出場後仍繼續停放，屬嚴重違規，將被停權!";
                            neutralButtonText = "設備控制";
                        }
                    }
                }
                // Without a device button, book type "2000" gets the self-pay warning and every
                // other type gets the suspension warning.
                if (neutralButtonText.equals("")) {

                    if ( view.getBooking_data().getM_bkl_book_type().equals("2000")) {
                        messageString = "是否確定出場?\n若出場後繼續停放，沒有再次自助計費，將另被人工開單計費。 ";

                    }
                    else {
                        messageString = "是否確定出場?\n確定出場後仍繼續停放，屬嚴重違規，將被停權! ";
                    }

                }

                // The positive choice ends the session through setAppearReturn, and the neutral
                // choice opens the device controls.
                DialogMessage dialogMessage = new DialogMessage(mContext, titleString,messageString,"我要出場",neutralButtonText,"取消",null,null);
                dialogMessage.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        if (view.getDevice_data()!= null)
                            if (view.getDevice_data().size()>0)
                            {
                                if (rowDevice.getDvType() == 0 || rowDevice.getDvType() == 2 || rowDevice.getDvType() == 3)   {
                                }
                            }



                        // Exit sends an empty space id, plate and number with type 0; only the
                        // token, the tagged booking id, the bind-time position, the city and the
                        // book type carry data.
                        setAppearReturn(token, v.getTag().toString(), "", 0, "", "",position ,m_plots_address_city, m_bkl_book_type); //舊項目移除
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    // Reuses the row's device-control listener through performClick, which runs
                    // the listener attached in the device lookup below even if the button is
                    // hidden.
                    @Override
                    public void onNeutralButton() {
                                if (view.getDevice_data()!= null)
                                    if (view.getDevice_data().size()>0)
                                    {
                                        if (rowDevice.getDvType() == 0 || rowDevice.getDvType() == 2 || rowDevice.getDvType() == 3)   {
                                            itemviewholder.deviceControllerButton.performClick();
                                        }
                                    }
                    }
                });
            }
        });
        itemviewholder.extensionOfTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same call the highlight path makes: a 30-minute query in mode "0", which
                // opens Mybookingextend when the server answers.
                bookingExtend(view.getBooking_data().getM_bkl_id(), "30", "1", "0", view);
            }
        });

        // When UparkingConst.DEBUG is true the card shows the space id.
        if (UparkingConst.DEBUG(mContext)){
            itemviewholder.debugIdText.setVisibility(View.VISIBLE);
            itemviewholder.debugIdText.setText(view.getPkspace_data().getM_pk_id());
        }
        else
            itemviewholder.debugIdText.setVisibility(View.GONE);

        itemviewholder.plotsNameText.setText(view.getPlot_data().getM_plots_name());
        itemviewholder.totalAmountText.setText("NT " + view.getBooking_data().getM_bkl_estimate_total_point());
        itemviewholder.plateNoText.setText(view.getBooking_data().getVehicle_data().getM_ve_plate_no());
        // Type "0" shows the whole period, with the end date only when it differs from the start
        // date, e.g. a same-day 09:00 to 11:30 booking reads "<date> 09:00 ~ 11:30"; other types
        // show only the start.
        if (view.getPlot_data().getM_plots_type().equals("0"))
            if (view.getBooking_data().getM_bkl_start_date().equals(view.getBooking_data().getM_bkl_end_date()))
                itemviewholder.datetimeText.setText(view.getBooking_data().getM_bkl_start_date() + " " + view.getBooking_data().getM_bkl_start_time() + " ~ " + view.getBooking_data().getM_bkl_end_time());
            else
                itemviewholder.datetimeText.setText(view.getBooking_data().getM_bkl_start_date() + " " + view.getBooking_data().getM_bkl_start_time() + " ~ " + view.getBooking_data().getM_bkl_end_date() + " " + view.getBooking_data().getM_bkl_end_time());

        else
            itemviewholder.datetimeText.setText(view.getBooking_data().getM_bkl_start_date() + " " + view.getBooking_data().getM_bkl_start_time()) ;


        itemviewholder.deviceControllerButton.setVisibility(View.GONE);
         // Finds the member record entry whose space id matches this row and scans its devices
         // with control type 1 or 2; any of them with type 0, 2 or 3 shows the control button. The
         // tag holds this row's Data for the click handler.
         if (memberRecord.getData() != null)
            for (int i = 0, size = memberRecord.getData().size(); i < size; i++) {
                for (int j = 0; j< memberRecord.getData().size(); j++) {
                    if (memberRecord.getData().get(j).getPkspace_data() != null && memberRecord.getData().get(j).getPkspace_data().getM_pk_id().equals(view.getPkspace_data().getM_pk_id())) { //找出對應停車場
                        if (memberRecord.getData().get(j).getDevice_data() != null) { //找出停車場的設備

                            List<Device_Data> deviceData = new ArrayList<Device_Data>();

                            for (int k = 0; k < memberRecord.getData().get(j).getDevice_data().size(); k++) {
                                if (memberRecord.getData().get(j).getDevice_data().get(k).getDvControlType() == 1 || memberRecord.getData().get(j).getDevice_data().get(k).getDvControlType() == 2 ) { //可控制的設備
                                    deviceData.add(memberRecord.getData().get(j).getDevice_data().get(k));
                                    if (memberRecord.getData().get(j).getDevice_data().get(k).getDvType() == 0 || memberRecord.getData().get(j).getDevice_data().get(k).getDvType() == 2 || memberRecord.getData().get(j).getDevice_data().get(k).getDvType() == 3)
                                        itemviewholder.deviceControllerButton.setVisibility(View.VISIBLE);  //顯示設備控制
                                }
                            }

                            itemviewholder.deviceControllerButton.setTag(view);
                        }

                        itemviewholder.deviceControllerButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // The booking id is stored in the static
                                // UparkingConst.device_bkl_id before the control dialog opens.
                                UparkingConst.device_bkl_id = ((Data) v.getTag()).getBooking_data().getM_bkl_id();
                                showControlDialog((Data) v.getTag());
                            }
                        });

                        // Ends the inner search at the first entry with a matching space id.
                        break;
                    }
                }
            }




        itemviewholder.complaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The complaint screen receives type "3" and this booking's id as arguments.
                Fragment fragment = new ComplanitFragment();
                Bundle bundle = new Bundle();
                bundle.putString("cpl_type", "3");
                bundle.putString("cpl_id", view.getBooking_data().getM_bkl_id());
                fragment.setArguments(bundle);
                ((MainActivity) mContext).addFragment(fragment);

            }
        });

        itemviewholder.plotsNavigationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Coordinates are stored as strings; Double.parseDouble throws
                // NumberFormatException for text that is not a number.
                new Navgation(mContext, view.getPlot_data().getM_plots_name(), Double.parseDouble(view.getPlot_data().getM_plots_lat()), Double.parseDouble(view.getPlot_data().getM_plots_lng()));


            }
        });

        // Space numbers "", "-1" and "999" hide the address line, although its text is still set
        // below.
        if (view.getPkspace_data().getM_pk_number().equals("") || view.getPkspace_data().getM_pk_number().equals("-1") || view.getPkspace_data().getM_pk_number().equals("999"))
            itemviewholder.plotsAddressText.setVisibility(View.GONE);
        else
            itemviewholder.plotsAddressText.setVisibility(View.VISIBLE);
        // Booking length exactly as the server formatted it.
        itemviewholder.durationText.setText(view.booking_data.getM_bkl_total_time()); //預約時間
        // Types "300", "301" and "302" label by floor: floor "1" shows the plain number, and any
        // other floor shows floor-number, e.g. floor "B2" and number "15" give "B2-15號". Pictures
        // come from the plot's files, else from the plot coordinates.
        if (view.getPlot_data().getM_plots_type().equals("300") || view.getPlot_data().getM_plots_type().equals("301") || view.getPlot_data().getM_plots_type().equals("302")) {

            String pk_floor = view.getPkspace_data().getM_pk_floor();

            if (pk_floor.equals("1"))
                itemviewholder.plotsAddressText.setText("車位編號：" + view.getPkspace_data().getM_pk_number());
            else
                itemviewholder.plotsAddressText.setText(pk_floor+ "-" +view.getPkspace_data().getM_pk_number() + "號");


            if (view.getPlot_data().getFile_logs_array() != null && view.getPlot_data().getFile_logs_array().size() > 0)
                new ParkingPicture(mContext, view.getPlot_data().getFile_logs_array(), itemviewholder.pictureView, itemviewholder.progressBar);
            else
                new ParkingPicture(mContext, view.getPlot_data().getM_plots_lat(), view.getPlot_data().getM_plots_lng(), itemviewholder.pictureView, itemviewholder.progressBar);

        }

        else if (view.getPlot_data().getM_plots_type().equals("100")) {

            // Type "100" uses the space's own files, else the space coordinates converted with
            // String.valueOf to the string form ParkingPicture takes.
            itemviewholder.plotsAddressText.setText(view.getPkspace_data().getM_pk_number() + "號");

            if (view.getPkspace_data().getFile_logs_array() != null && view.getPkspace_data().getFile_logs_array().size() > 0)
                new ParkingPicture(mContext, view.getPkspace_data().getFile_logs_array(), itemviewholder.pictureView, itemviewholder.progressBar);
            else
                new ParkingPicture(mContext, String.valueOf(view.getPkspace_data().getM_pk_lat()), String.valueOf(view.getPkspace_data().getM_pk_lng()), itemviewholder.pictureView, itemviewholder.progressBar);

        } else {
            // Every remaining type labels by space number and takes pictures the same way as type
            // "100".
            itemviewholder.plotsAddressText.setText("車位編號：" + view.getPkspace_data().getM_pk_number());

            if (view.getPkspace_data().getFile_logs_array() != null && view.getPkspace_data().getFile_logs_array().size() > 0)
                new ParkingPicture(mContext, view.getPkspace_data().getFile_logs_array(), itemviewholder.pictureView, itemviewholder.progressBar);
            else
                new ParkingPicture(mContext, String.valueOf(view.getPkspace_data().getM_pk_lat()), String.valueOf(view.getPkspace_data().getM_pk_lng()), itemviewholder.pictureView, itemviewholder.progressBar);

        }
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {


        // Inflated with the parent but not attached, as RecyclerView requires; the holder attaches
        // it later.
        View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_and_in_out_item_layout, parent, false);
        return new ItemViewHolder(menuItemLayoutView);

    }

    // 出場

    public void setAppearReturn(String token, String bklId, String m_pl_pk_id, int m_pl_type, String m_pl_plate_no, String m_pl_pk_number, int position, String m_plots_address_city, String m_bkl_book_type) {
        //  Appear/Return出場
        AppearReturnApi appearReturnApi = new AppearReturnApi(mContext);
        // Ends the parking session. Result "1" removes the row and refreshes member info, then
        // opens the rating dialog and the success snackbar. Result "0" shows the server's title
        // and description, and two system codes also show a dialog and switch to
        // PaymentListFragment for this booking. Any other result only hands one system code to
        // errorHandler.
        if (mContext != null)
            ((MainActivity)mContext).showProgressDialog();
        appearReturnApi.setApiResponseListener_AppearReturn(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject response) {
                if (mContext != null)
                    ((MainActivity)mContext).hideProgressDialog();

                try {

                    if (response.getString("result").equals("1")){

                        // The row goes before the rating dialog opens, so the list no longer shows
                        // the finished booking while the user rates it.
                        removeListItem(position); //舊項目移除

                        ((MainActivity) mContext).getServerMemberInfo();

                        // For book type "2000" with a city containing 新北市, this return skips both
                        // the rating dialog and the success snackbar.
                        if (m_bkl_book_type.equals("2000") && m_plots_address_city.contains("新北市")) {
                            return;
                        }
                        outPlots(token, bklId);

                        if (mContext != null)
                            ((MainActivity) mContext).mSnackbarMessage("出場成功");

                    } else if (response.getString("result").equals("0")) {

                        if (response.getString("systemCode").equals("SCID0005030014") || response.getString("systemCode").equals("SCID0005040051")) { //需要前往繳費
                            UparkingConst.dialogMessage(mContext, response.getString("title"), response.getString("description"), "確定", "", "0");
                            // replaceFragment swaps the current screen for the payment list, with
                            // the booking id passed as "bkl_id".
                            Fragment fragment = new PaymentListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("bkl_id", bklId);
                            fragment.setArguments(bundle);
                            ((MainActivity) mContext).replaceFragment(fragment);
                        }
                        if (mContext != null)
                            ((MainActivity)mContext).mSnackbarMessage(response.getString("title") + response.getString("description"));

                    } else if (response.getString("systemCode") != null) {
                        if (response.getString("systemCode").equals("SCID0000000009")) {
                            if (mContext != null)
                                ((MainActivity) mContext).errorHandler("SCID0000000009");
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (mContext != null)
                    ((MainActivity) mContext).hideProgressDialog();
            }
        });
        appearReturnApi.executeAppear(token, bklId, m_pl_pk_id, m_pl_type, m_pl_plate_no, m_pl_pk_number);
    }

    /**
     * Builds the rating dialog from in_and_out_appear_return with the check_out_the_questionnaire
     * choices. OK sends a remark and score through addEvaluation and closes it; cancel closes it
     * without sending.
     */
    public void outPlots(String token, String bookingId) {
        dialogView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.in_and_out_appear_return, null);


        final Spinner sp = (Spinner) dialogView.findViewById(R.id.sp_sheck_out_the_questionnaire);
        ArrayAdapter<CharSequence> adapterClass = ArrayAdapter.createFromResource(mContext, R.array.check_out_the_questionnaire, android.R.layout.simple_spinner_item);
        adapterClass.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapterClass);
        // 評論
        final TextInputEditText tb_evalution = (TextInputEditText) dialogView.findViewById(R.id.tb_evalution);
        // 星星
        final RatingBar rating_Evaluation = (RatingBar) dialogView.findViewById(R.id.rating_Evaluation);
        // 停車場、車位 是否加入最愛
        final CheckBox plotfavorite = (CheckBox) dialogView.findViewById(R.id.plotfavorite);
        final CheckBox  pkfavorite = (CheckBox) dialogView.findViewById(R.id.pkfavorite);
        final Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        final Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);

        final androidx.appcompat.app.AlertDialog dialog;


        // show() builds and displays the dialog in one step and returns it, so the button
        // listeners can dismiss it.
        dialog = new androidx.appcompat.app.AlertDialog.Builder(mContext)
                .setTitle("評價與建議 :")
                .setView(dialogView)
                .show();

        final androidx.appcompat.app.AlertDialog finalDialog = dialog;
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String fimealuate = "";

                // The remark is the spinner choice followed directly by the typed text, with no
                // separator between them.
                fimealuate = sp.getSelectedItem().toString();
                fimealuate += tb_evalution.getText().toString();
                boolean aboutPlots = plotfavorite.isChecked();
                boolean aboutpks = pkfavorite.isChecked();
                // The star rating is truncated and then doubled, so 3.5 stars becomes 3 and then
                // 6; half stars are dropped.
                int numberOfStars = ((int) rating_Evaluation.getRating()) * 2; //1-10  rating 1-5
                addEvaluation(token, bookingId, numberOfStars, fimealuate);
                finalDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

    }

    /**
     * Sends the score and remark for one booking; result "1" shows a thank-you snackbar and any
     * other result shows the server's description. The int score from outPlots widens to float
     * here.
     */
    public void addEvaluation(String token, String bklId, final float numberOfStars, String remark) {

        EvaluationApi evaluationApi = new EvaluationApi(mContext);

        if (mContext != null)
            ((MainActivity)mContext).showProgressDialog();

        evaluationApi.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject response) {
                // complete後把圈圈收起來
                if (mContext != null)
                    ((MainActivity) mContext).hideProgressDialog();

                try {
                    //在這邊做伺服器的回應訊息。
                    if (response.getString("result").equals("1")) {
                        if (mContext != null)
                            ((MainActivity)mContext).mSnackbarMessage("已成功送出評價，感謝您的使用");
                    } else {
                        if (mContext != null)
                            ((MainActivity)mContext).mSnackbarMessage(response.getString("description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // 錯誤訊息
                if (mContext != null)
                    ((MainActivity)mContext).hideProgressDialog();
            }
        });

        // 把一些member需要的參數遞送到伺服器
        evaluationApi.executeEvaluation(token, bklId, numberOfStars, remark);

    }


    /**
     * Builder for the space request dialog, replaced each time renewFeeDelayRequest runs.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Views of whichever extension dialog was built last; Mybookingextend and renewFeeDelayRequest
     * assign them, and bookingExtend's preview callback writes into them.
     */
    public Button btn_30min_decrements, btn_30min_increments;
    public TextView textMinuteTime,txt30min,txtoffset_points,txtpay_the_amount,txtend_datetime,txt_description;

    /**
     * Sets the period end to startDateTime plus time hours: the hours become minutes, Calendar
     * adds them, and the result is split into endDate (first 10 characters) and endTime
     * (characters 11 to 16). E.g. start 14:10 and time 1.5 give 90 minutes and an end of 15:40;
     * Calendar carries past midnight into the next date. A parse error leaves the end fields
     * unchanged.
     */
    public void AdjustmentTimer(float time){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {

            Date date1 = dateFormat.parse(startDateTime);
             Calendar Cal = Calendar.getInstance();
            Cal.setTime(date1);
            // The cast truncates to whole minutes; multiples of 0.5 hours give exact values such
            // as 30, 60 and 90.
            Cal.add(Calendar.MINUTE, (int)(time * 60));
            String endDateTime = dateFormat.format(Cal.getTime());
            txtend_datetime.setText("結束時間: "+endDateTime);
            endDate =  endDateTime.substring(0, 10);
            endTime = endDateTime.substring(11, 16);
        } catch (ParseException e) {
            e.printStackTrace();
        }
  }
    /**
     * Requested extra time in hours, changed in 0.5 steps by the +/- buttons; both dialogs share
     * it and reset it to 0.5 when built.
     */
    private float bookingextend30min =0.5f;
    /**
     * Book type of the booking in the open extension dialog; a refused preview checks it for
     * "4000".
     */
    private String bookingMeterType = "";
    /**
     * Lower bound for the hour counter; the decrement buttons clamp to it.
     */
    private final float bookingextend30MinMin = 0.5f;
    private final float offset30Min = 0.5f;



    /**
     * Builds the space request dialog by reusing the extension layout with its price fields
     * hidden. The period starts from TimeCalculator and ends 0.5 hours later; +/- change the hours
     * and move the end. Sending fills pushRequest with this booking's space id, the period, the
     * offered price, the daily maximum and the vehicle id, then calls pushPkscpaceReqest.
     */
    public void renewFeeDelayRequest(Data booking_data){ //延長時間 請求

        List<String> pkIds = new  ArrayList<String>();
        // The request targets only this booking's own space.
        pkIds.add(booking_data.getBooking_data().getM_pk_id());
        dialogBuilder = new AlertDialog.Builder((MainActivity) mContext);
        final View contactPopupView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookingextendview_layout, null, false);
        textMinuteTime = (TextView) contactPopupView.findViewById(R.id.textMinuteTime);
        btn_30min_decrements = (Button) contactPopupView.findViewById(R.id.btn_30min_decrements);
        btn_30min_increments = (Button) contactPopupView.findViewById(R.id.btn_30min_increments);
        txt30min = contactPopupView.findViewById(R.id.txt30min);
        txtoffset_points = contactPopupView.findViewById(R.id.offset_points);
        txtpay_the_amount = contactPopupView.findViewById(R.id.pay_the_amount);
        txtend_datetime = contactPopupView.findViewById(R.id.txtend_datetime);
        txt_description = contactPopupView.findViewById(R.id.txt_description);
        LinearLayout linearedit_layout = contactPopupView.findViewById(R.id.linearedit_layout);
        btn_cancel = (Button) contactPopupView.findViewById(R.id.btn_cancel);
        btn_Renewfeedelay = (Button) contactPopupView.findViewById(R.id.btn_Renewfeedelay);
        linearedit_layout.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        btn_Renewfeedelay.setVisibility(View.GONE);
        final CustomMoneyView customMoneyView = contactPopupView.findViewById(R.id.customMoneyView);
        final TextView txtCurrentAmount = customMoneyView.findViewById(R.id.txtCurrentAmount);

        Calendar Cal = Calendar.getInstance();

        Cal.add(Calendar.MINUTE, 2);

        // TimeCalculator gets two minutes after now and a 30-minute period (0.5 × 60); only its
        // start date and start time strings are used.
        TimeCalculatorResult timeCalculatorResult =  new TimeCalculator().calculatorWithStartDateTimeAndPeriod(Cal, Float.parseFloat(String.valueOf(offset30Min)) * 60 , CALCULATOR_TIME_TYPE.PARKING_PERIOD_TEMPORARY);

        startDate =timeCalculatorResult.resStartDateString;
        startTime = timeCalculatorResult.resStartTimeString;
        endDate = startDate;
        endTime = startTime;
        // End is first set equal to start so that startDateTime holds the start; AdjustmentTimer
        // then replaces endDate and endTime, so this order must stay.
        startDateTime = endDate+" "+endTime;
        // Resets the shared counter, which an earlier dialog may have left at another value.
        bookingextend30min =0.5f;
        AdjustmentTimer(offset30Min);

        final TextView txtMaxPriceTitle = customMoneyView.findViewById(R.id.txtMaxPriceTitle);
        txtMaxPriceTitle.setVisibility(View.GONE);

        final LinearLayout maxDailyLayout = customMoneyView.findViewById(R.id.maxDailyLayout);
        maxDailyLayout.setVisibility(View.GONE);
        txtoffset_points.setVisibility(View.GONE);
        txtpay_the_amount.setVisibility(View.GONE);
        txt30min.setText("要請求的時間");
        txtCurrentAmount.setHint("請輸入您每0.5小時願意支付的金額");

         textMinuteTime.setText(String.valueOf(offset30Min));

        btn_30min_decrements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement clamps at 0.5 hours, so 0.5 minus 0.5 stays 0.5; the increment has no
                // upper bound.
                bookingextend30min = bookingextend30min -offset30Min;
                if (bookingextend30min < bookingextend30MinMin)
                    bookingextend30min = bookingextend30MinMin;
                textMinuteTime.setText(String.valueOf(bookingextend30min));

                AdjustmentTimer(bookingextend30min);

            }

        });

        btn_30min_increments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookingextend30min = bookingextend30min + offset30Min;
                textMinuteTime.setText(String.valueOf(bookingextend30min));
                AdjustmentTimer(bookingextend30min);
            }
        });

        dialogBuilder.setView(contactPopupView);

        dialogBuilder.setTitle("車位請求");
        dialogBuilder.setCancelable(false);
        // Fields are read at click time, so the period sent is the last one AdjustmentTimer wrote.
        dialogBuilder.setPositiveButton("發送請求", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                pushRequest.setToken(token);
                pushRequest.setM_pk_id_array(pkIds);
                pushRequest.setActivity("BOOKING REQUEST PUSH");
                pushRequest.setStart_date(startDate);
                pushRequest.setEnd_date(endDate);
                pushRequest.setStart_time(startTime);
                pushRequest.setEnd_time(endTime);
                // The current amount is the offered price per half hour, as the hint says;
                // getMaxAmount is sent as the daily maximum while its row is hidden here.
                int currentAmount = customMoneyView.getCurrentAmount();
                pushRequest.setM_br_price_points(String.valueOf(currentAmount));
                int m_br_daily_max_price = customMoneyView.getMaxAmount();
                pushRequest.setM_br_daily_max_price(String.valueOf(m_br_daily_max_price));
                // Free points are fixed at "0" for these requests.
                pushRequest.setFree_point("0");
                pushRequest.setM_ve_id(booking_data.getBooking_data().getM_ve_id());

                pushPkscpaceReqest(pushRequest);
                bookingextend30min =0.5f;
                dialog.dismiss();
            }

        });


        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();

    }




    // 延長時間請求
    // manually: "0" 開啟續費視窗, "1" 更新視窗內容, null 送出續費
    public void bookingExtend(String bklId, String minute, String endDateTime, String manually, Data booking_data) {

        // Queries or submits an extension. With manually set and result "1", extendState becomes
        // "1"; mode "0" then opens Mybookingextend and mode "1" writes free points, amount and new
        // end time into the open dialog. Every other case goes to the second branch, which handles
        // submit results and refusals.
        if (mContext != null)
            ((MainActivity)mContext).showProgressDialog();

        AppearReturnApi appearReturnApi = new AppearReturnApi(this.mContext);
        appearReturnApi.setApiResponseListener_AppearReturn(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {

                if (mContext != null)
                    ((MainActivity)mContext).hideProgressDialog();
                try {
                    // A null manually, the final submit, never enters this branch, so a successful
                    // submit lands below and opens the payment list for the new booking id.
                    if (manually != null && response.getString("result").equals("1")) {
                        extendState = "1";
                        if (manually == "0") {
                            Mybookingextend(bklId, booking_data);
                        } else if (manually == "1") {

                            // The preview shows the server's free_points, points and end_datetime;
                            // points is also kept in the field.
                            txtoffset_points.setText("抵用點數: " + response.getString("free_points") + "點");
                            txtpay_the_amount.setText("應付金額: " + response.getString("points") + "元");
                            txtend_datetime.setText("結束時間: " + response.getString("end_datetime"));
                            txt_description.setVisibility(View.GONE);
                            points = response.getString("points");
                            btn_Renewfeedelay.setText("續費延時");
                            // Re-enables the increment button that a refused preview disables.
                            btn_30min_increments.setEnabled(true);
                        }
                    } else {
                        if (response.getString("result").equals("1")) {
                            // The new booking id is the "id" of the first "Booking_ID" element; a
                            // missing key throws JSONException, which is caught below.
                            bookingId = response.getJSONArray("Booking_ID").getJSONObject(0).getString("id");

                            Fragment fragment = new PaymentListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("bkl_id", bookingId);
                            fragment.setArguments(bundle);
                            ((MainActivity) mContext).replaceFragment(fragment);

                        } else if (response.getString("result").equals("2")) { //有欠款先去處理
                            // Result "2" with this system code shows the server's message, then
                            // opens the payment list for the booking id the server returns in
                            // m_bkl_id; other codes with result "2" do nothing.
                            if (response.getString("systemCode").equals("SCID0003030019")) {

                                UparkingConst.dialogMessage(mContext, response.getString("title"), response.getString("description"), "確定", "", "0");
                                bookingId = response.getString("m_bkl_id");

                                Fragment fragment = new PaymentListFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("bkl_id", bookingId);
                                fragment.setArguments(bundle);
                                ((MainActivity) mContext).replaceFragment(fragment);
                            }
                        } else {
                            // This system code shows a dialog and stops without changing
                            // extendState; any other failure marks the extension refused.
                            if (response.getString("systemCode").equals("SCID0003020004")) {
                                UparkingConst.dialogMessage(mContext, response.getString("title"), response.getString("description"), "確定", "", "0");
                                return;
                            }
                            extendState = "0";
                            // In preview mode a refusal is shown inside the dialog and disables
                            // the increment; book type "4000" also hides the renew button and
                            // disables the decrement, while other types relabel it to send a space
                            // request. In other modes Mybookingextend opens with extendState "0".
                            if (manually == "1") {
                                txt_description.setVisibility(View.VISIBLE);
                                if (bookingMeterType != "" && bookingMeterType.equals("4000")) {
                                    btn_Renewfeedelay.setVisibility(View.GONE);
                                    txt_description.setText(response.getString("title") + ":" + response.getString("description"));

                                    btn_30min_decrements.setEnabled(false);

                                } else {
                                    btn_Renewfeedelay.setText("我要車位請求");
                                    txt_description.setText(response.getString("title") + ":" + response.getString("description") + "，\n可按下「我要車位請求」按鈕進行請求。");
                                }
                                btn_30min_increments.setEnabled(false);
                            } else {
                                Mybookingextend(bklId, booking_data);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(mContext))
                        e.printStackTrace();
                }


            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (mContext != null)
                    ((MainActivity)mContext).hideProgressDialog();
            }
        });
        // Preview calls pass "1" as the third argument and the final submit passes "0".
        appearReturnApi.executeBookingExtend(token, bklId, minute, endDateTime);
    }

    /**
     * Asks the server to start the booking early. Result "1" refreshes member info, shows the new
     * period returned by the server and reloads the list; result "0" shows the server's title and
     * description, and one system code goes to errorHandler.
     */
    public void setApproachReturn(String token, String bklId) {
        AppearReturnApi appearReturnApi = new AppearReturnApi(this.mContext);
        if (mContext != null)
            ((MainActivity)mContext).showProgressDialog();
        appearReturnApi.setApiResponseListener_AppearReturn(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {

                try {
                    if (response.getString("result").equals("1")) {
                        String start_datetime = response.getString("start_datetime");
                        String end_datetime = response.getString("end_datetime");

                        if (mContext != null) {
                            ((MainActivity) mContext).getServerMemberInfo();
                            UparkingConst.dialogMessage(mContext, "恭喜您", "您已成功進場且預約時段改為"+ start_datetime + " ~ " + end_datetime + "\n"+"若您要延長預約可使用\"續費延時\"功能。", "確定", "", "0");
                        }

                        // Reloads the list through the owning page so the row shows the moved
                        // times; this runs even when mContext is null.
                        paymentPage.getBookingPayLogByMemberID(token);
                    } else {
                        if (response.getString("result").equals("0")) {
                            if (mContext != null) {
                                UparkingConst.dialogMessage(mContext, response.getString("title"), response.getString("description"), "確定", "", "0");
                            }
                        } else if (response.getString("systemCode") != null) { //未登入
                            if (response.getString("systemCode").equals("SCID0000000009")) {
                                if (mContext != null)
                                    ((MainActivity) mContext).errorHandler("SCID0000000009");
                            }
                        }
                    }

                    // The progress dialog is hidden after the response was handled. A
                    // JSONException hides it in the catch below.
                    if (mContext != null)
                        ((MainActivity)mContext).hideProgressDialog();

                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(mContext))
                        e.printStackTrace();
                    if (mContext != null)
                        ((MainActivity)mContext).hideProgressDialog();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (mContext != null)
                    ((MainActivity)mContext).hideProgressDialog();


            }
        });
        appearReturnApi.executeApproach(token, bklId);
    }


    /**
     * Sends a space request built in renewFeeDelayRequest. Result "1" confirms it in a snackbar;
     * one system code goes to errorHandler and returns; any other failure shows the server's title
     * and description.
     */
    public void pushPkscpaceReqest(PushParkingSpace pushRequest) {

        if (mContext != null)
            ((MainActivity)mContext).showProgressDialog();
        // Gson serializes the request object's fields into the JSON body that
        // BookingRequestPushApi sends.
        Gson gson = new Gson();
        String jsonString = gson.toJson(pushRequest);
        BookingRequestPushApi bookingRequestPushApi = new BookingRequestPushApi(this.mContext);
        bookingRequestPushApi.setApi_Listener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {

                if (mContext != null)
                    ((MainActivity)mContext).hideProgressDialog();

                try {
                    if (response.getString("result").equals("1")) {
                        if (mContext != null)
                            ((MainActivity)mContext).mSnackbarMessage("已成功將您的續費請求發送至車位主");
                    } else {
                        if (response.getString("systemCode") != null) {
                            if (response.getString("systemCode").equals("SCID0000000009")) {
                                ((MainActivity) mContext).errorHandler("SCID0000000009");
                                return;
                            }
                        }

                        if (mContext != null)
                            ((MainActivity) mContext).mSnackbarMessage(response.getString("title") + response.getString("description"));
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(mContext))
                        e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (mContext != null)
                    ((MainActivity)mContext).hideProgressDialog();
            }
        });

        bookingRequestPushApi.execute(jsonString);
    }


    /**
     * Builds the paid extension dialog with the money view hidden and reassigns the shared view
     * fields, so bookingExtend's preview responses land here. It relies on extendState having been
     * set by bookingExtend, its only caller here, and immediately requests a 30-minute preview.
     */
    public  void Mybookingextend(String bklId, Data booking_data){


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((MainActivity) mContext);

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contactPopupView = inflater.inflate(R.layout.bookingextendview_layout,null,false);
        textMinuteTime = (TextView) contactPopupView.findViewById(R.id.textMinuteTime);
        btn_30min_decrements = (Button) contactPopupView.findViewById(R.id.btn_30min_decrements);
        btn_30min_increments = (Button) contactPopupView.findViewById(R.id.btn_30min_increments);
        txtoffset_points = (TextView) contactPopupView.findViewById(R.id.offset_points);
        txtpay_the_amount = (TextView) contactPopupView.findViewById(R.id.pay_the_amount);
        txtend_datetime = (TextView) contactPopupView.findViewById(R.id.txtend_datetime);
        txt_description = (TextView) contactPopupView.findViewById(R.id.txt_description);
        LinearLayout linearedit_layout = contactPopupView.findViewById(R.id.linearedit_layout);
        btn_cancel = (Button) contactPopupView.findViewById(R.id.btn_cancel);
        btn_Renewfeedelay = (Button) contactPopupView.findViewById(R.id.btn_Renewfeedelay);

        final CustomMoneyView customMoneyView = contactPopupView.findViewById(R.id.customMoneyView);
        customMoneyView.setVisibility(View.GONE);
        // Stored for the preview callback, which blocks book type "4000" when the server refuses.
        bookingMeterType = booking_data.getBooking_data().getM_bkl_book_type();


        // After a refused query the current booking end is shown until a preview answers.
        if (extendState.equals("0"))
            txtend_datetime.setText("結束時間: "+ booking_data.getBooking_data().getM_bkl_end_date() +" " +booking_data.getBooking_data().getM_bkl_end_time());

        bookingextend30min =0.5f;
        textMinuteTime.setText(String.valueOf(bookingextend30min));
        // Minutes come from the shown counter text, "0.5" giving 30; booking_data is null because
        // preview mode never opens another dialog.
        bookingExtend(bklId, String.valueOf((int)(Float.valueOf(textMinuteTime.getText().toString()) * 60)), "1", "1", null);

        dialogBuilder.setView(contactPopupView);

        dialogBuilder.setTitle("續費延時");
        dialogBuilder.setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();   //消除Dialog
            }
        });

        btn_Renewfeedelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // extendState is read at click time and changes with each preview response, so the
                // last preview decides: "0" sends a space request, otherwise the extension is
                // submitted with manually null. The dialog closes in both cases.
                if (extendState.equals("0")){
                    renewFeeDelayRequest(booking_data);
                }
                else {
                    // The counter text converts to minutes, e.g. "1.5" gives 90.
                    String minute = String.valueOf((int) (Float.valueOf(textMinuteTime.getText().toString()) * 60));

                    bookingExtend(bklId, minute, "0", null, booking_data);
                }
                dialog.dismiss();
            }
        });

        // Each step queries the server again in preview mode, so points, amount and end time
        // follow the chosen length; at 0.5 hours the decrement stays at 0.5 and still queries.
        btn_30min_decrements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookingextend30min = bookingextend30min -offset30Min;
                if (bookingextend30min < bookingextend30MinMin)
                    bookingextend30min = bookingextend30MinMin;
                textMinuteTime.setText(String.valueOf(bookingextend30min));

                String minute = String.valueOf((int) (Float.valueOf(textMinuteTime.getText().toString()) * 60));
                bookingExtend(bklId, minute, "1", "1", null);


            }

        });

        // A refused preview disables this button, and a later successful preview enables it again.
        btn_30min_increments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookingextend30min = bookingextend30min + offset30Min;
                textMinuteTime.setText(String.valueOf(bookingextend30min));
                String minute = String.valueOf((int) (Float.valueOf(textMinuteTime.getText().toString()) * 60));
                bookingExtend(bklId, minute, "1", "1", null);
            }
        });

    }

    /**
     * Cancels a booking on the server. Result "1" removes the row at the bind-time position, one
     * system code goes to errorHandler, and any other result shows the server's description in a
     * dialog.
     */
    public void delBookingLog(String bklId, String token, final int position, String m_plots_address_city) {
        // 刪除預約紀錄

        DeleteApi deleteApi = new DeleteApi(mContext);
        if (mContext != null)
            ((MainActivity)mContext).showProgressDialog();
        deleteApi.setApiResponseListener_DelBookingLog(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject response) {

                if (mContext != null)
                    ((MainActivity)mContext).hideProgressDialog();

                try {


                    // Only result "1" changes the list; every other outcome leaves the row in
                    // place.
                    if (response.getString("result").equals("1")) {

                        removeListItem(position); //舊項目移除

                    } else if (response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")) {
                        if (mContext != null)
                            ((MainActivity) mContext).errorHandler("SCID0000000009");
                    } else {
                        UparkingConst.dialogMessage(mContext, "取消失敗", response.getString("description"), "確定", "","0");
                    }

                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(mContext))
                        e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (mContext != null)
                    ((MainActivity)mContext).hideProgressDialog();
            }
        });

        // 把一些booking需要的參數遞送到伺服器

        deleteApi.executeDelBookingLog(bklId, token);
    }

}
