/*
 * Shows the booking log for one parking pricing schedule and lets the user delete that schedule.
 * onCreateView reads the schedule id and its raw JSON from the fragment arguments, fills four
 * read-only date and time fields, and requests page 1 of the log. getBookingLot then builds the
 * list through initView, or appends later pages through the adapter. The response handler, the
 * scroll listener and the swipe refresh share currentPage, totalPage and isLoading, which together
 * decide when another page may be fetched. The delete button asks for confirmation before
 * deletePricing posts the shown dates and times with the schedule id; both requests go through
 * MainActivity's queue and progress dialog.
 */
package com.app.uparking.ParkingLotManagement;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.Schedule_data;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.TabLayout.ParkingSpaceTabFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingPricingManagementFragment  extends Fragment {
    String logTag = "ParkingPricingManagementFragment";
    private View inflatedView;
    private Spinner spPKLot;
    private RecyclerView recyclerViews;
    private SwipeRefreshLayout laySwipe;
    private StringRequest mStringRequest;
    private RequestQueue requestQueue;
    PricingDataAdapter adapter;
    TextInputEditText dateInput;
    TextInputEditText timeInput;
    /**
     * True only while another page may be requested; a successful response sets it, and the scroll
     * listener clears it as it fires, so one bottom-of-list event starts only one request.
     */
    private boolean isLoading;
    /**
     * One-based page number sent to the server; reset to 1 on view creation and on swipe refresh,
     * and raised by the scroll listener.
     */
    private int currentPage = 1;
    /**
     * Page count reported by the last successful response, used to detect that currentPage has run
     * past the end.
     */
    private int totalPage = 0;
    DatePickerDialog datePickerDialog;
    /**
     * Captured when the fragment is constructed; its year, month and day seed the date picker.
     */
    Calendar calendar = Calendar.getInstance();
    String token;
    /**
     * Schedule id from the arguments, sent both as the log's pricing_id and as the id to delete.
     */
    String schedules;
    /**
     * JSON text of the schedule, parsed into schedule to fill the date and time fields.
     */
    String rawSchedules;
    Schedule_data schedule;
    TextInputEditText startDateInput;
    TextInputEditText endDateInput;
    TextInputEditText startTimeInput;
    TextInputEditText endTimeInput;

    private SharedPreferences settings;

    /**
     * True once the visible extent plus the scroll offset reaches the full content height, e.g.
     * extent 800 plus offset 1200 against range 2000; a null view counts as not at the bottom.
     */
    private boolean isBottom(RecyclerView view){
        if (view == null){
            return false;
        }
        return view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset() >= view.computeVerticalScrollRange();
    }

    /**
     * DatePicker reports a zero-based month, the same base Calendar.MONTH uses, so it is stored
     * without adjustment; the time of day is left as the current moment and is not formatted.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel(myCalendar);
        }
    };

    /**
     * Renders the picked day as year-month-day into dateInput, with the month shown one-based and
     * zero-padded.
     */
    private void updateLabel(Calendar calendar) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        dateInput.setText(sdf.format(calendar.getTime()));
        inflatedView.setFocusableInTouchMode(true);
    }

    /**
     * Builds a Calendar for today carrying the picked hour and minute, so only those parts reach
     * the HH:mm formatter.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalendar.set(Calendar.MINUTE, minute);
                    updateLabel2(myCalendar);
                }
            };

    /**
     * Formats with a 24-hour, zero-padded pattern, so hour 9 and minute 5 are shown as 09:05.
     */
    private void updateLabel2(Calendar calendar) {
        String myFormat = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        timeInput.setText(sdf.format(calendar.getTime()));
        inflatedView.setFocusableInTouchMode(true);
    }

    /**
     * The spinner is stopped at once because the progress dialog covers the load; resetting to
     * page 1 makes the response rebuild the adapter through initView instead of appending to it.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            laySwipe.setRefreshing(false);
            currentPage = 1;
            getBookingLot(token,schedules,currentPage);
        }
    };

    /**
     * Posts a delete for the schedule using the dates and times currently in the four input
     * fields. The start and end times pass through UparkingConst.checkTimeFormat, with true for
     * the start and false for the end, and the same id fills both m_ppl_id and m_ppl_id_array.
     */
    public void deletePricing(String token,String priceID ){
        String URL =  UparkingConst.DOMAIN + "main_api/DelParkingPrice.php";
        ( (MainActivity)getActivity()).showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "activity", "DEL PARKING PRICE");
            jsonObject.put("token",token);
            jsonObject.put("start_date",startDateInput.getText());
            jsonObject.put("end_date",endDateInput.getText());
            jsonObject.put("start_time", UparkingConst.checkTimeFormat(startTimeInput.getText().toString(), true));
            jsonObject.put("end_time", UparkingConst.checkTimeFormat(endTimeInput.getText().toString(), false));
            jsonObject.put("m_ppl_id",priceID);
            jsonObject.put("m_ppl_id_array",priceID);
        } catch (JSONException e) {
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                ( (MainActivity)getActivity()).hideProgressDialog();
                try {
                    // On result "1" a toast confirms and the screen is replaced by
                    // ParkingSpaceTabFragment. System code SCID0000000009 goes to
                    // MainActivity.errorHandler, but only while this fragment is visible, and any
                    // other failure shows the server description. A missing key throws
                    // JSONException, which is printed only when UparkingConst.DEBUG allows.
                    if(response.getString("result").equals("1")){
                        Toast.makeText(getActivity(),"刪除空位時段成功", Toast.LENGTH_LONG).show();
                        ((MainActivity) getActivity()).replaceFragment(new ParkingSpaceTabFragment());
                    }
                    else {
                        if(response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")){
                            if(ParkingPricingManagementFragment.this.isVisible()) {
                                (( MainActivity ) getActivity()).errorHandler( "SCID0000000009" );
                            }
                        }
                        else {
                            Toast.makeText( getActivity(),"刪除空位時段失敗: " + response.getString( "description" ), Toast.LENGTH_LONG ).show();
                        }
                    }
                }catch (JSONException e){
                    if(UparkingConst.DEBUG(getActivity())) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            // A network error only closes the progress dialog, with no message to the user.
            @Override
            public void onErrorResponse(VolleyError error) {
                ( (MainActivity)getActivity()).hideProgressDialog();
            }

        });

        (( MainActivity ) getActivity()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Requests one page of 20 booking log entries for the given pricing id. The listener reads the
     * currentPage field rather than the page argument, and every caller here passes currentPage so
     * the two match.
     */
    public void getBookingLot(String token,String pricingID,int page ){
        String URL =  UparkingConst.DOMAIN + "select_api/GetBookingLog_v2.php";
        ((MainActivity)getActivity()).showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "activity", "GET BOOKING LOG");
            jsonObject.put("token",token);
            jsonObject.put("pricing_id",pricingID);
            jsonObject.put("page",page);
            jsonObject.put("page_count", 20);
        } catch (JSONException e) {
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getString("result").equals("1")){
                        BookingItemData bookingItemData = new Gson().fromJson(
                                response.toString(), BookingItemData.class);
                        // isLoading is raised first, then cleared in two cases: page 1 came back
                        // empty, or currentPage has passed totalPage. With totalPage 3, for
                        // example, the response for page 3 leaves isLoading true; scrolling to the
                        // bottom then requests page 4, whose response clears it and shows the
                        // end-of-list snackbar.
                        isLoading = true;
                        totalPage = bookingItemData.getTotal_page();
                        if(currentPage == 1 && bookingItemData.getData().length == 0){
                            isLoading = false;
                        }else{
                            if(currentPage > totalPage){
                                isLoading = false;
                                if(ParkingPricingManagementFragment.this.isVisible()) {
                                    ( ( MainActivity ) getActivity() ).mSnackbarMessage( "已經到底了" );
                                }
                            }
                        }

                        // Page 1 replaces the adapter and the scroll listener; every later page,
                        // including one past totalPage, is passed to adapter.updateList.
                        if(currentPage == 1){
                            initView(bookingItemData);
                        }else{
                            adapter.updateList( bookingItemData );
                        }

                    } else {
                        if(response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")){
                            if(ParkingPricingManagementFragment.this.isVisible()) {
                                (( MainActivity ) getActivity()).errorHandler( "SCID0000000009" );
                            }
                        }
                    }
                }catch (JSONException e){
                    if(UparkingConst.DEBUG(getActivity())) {
                        e.printStackTrace();
                    }
                }

                // The dialog is hidden after the try so that it closes on success, on a non-1
                // result and after a parse error, as long as the fragment is still attached.
                if (getActivity() != null) {
                    ( (MainActivity)getActivity()).hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Both the dialog and the error snackbar are skipped when the fragment is hidden
                // or detached.
                if(ParkingPricingManagementFragment.this.isVisible() && getActivity() != null ) {
                    ( ( MainActivity ) getActivity() ).hideProgressDialog();
                    ( ( MainActivity ) getActivity() ).errorSnackbar(error.getMessage());
                }
            }

        });

        (( MainActivity ) getActivity()).addToRequestQueue(jsObjRequest);
    }
    /**
     * Creates a Volley queue on the first call and returns that same queue on later calls.
     */
    public  RequestQueue getRequestQueue() {
        if ( requestQueue == null ) {
            requestQueue = Volley.newRequestQueue( getActivity());
        }
        return requestQueue;
    }

    /**
     * Does nothing if the view has not been created yet; any exception while wiring the list is
     * swallowed.
     */
    public void initView(BookingItemData record){
        if(recyclerViews != null){
            try {
               recyclerViews.setLayoutManager( new LinearLayoutManager( getActivity() ) );


                adapter = new PricingDataAdapter(record);
                recyclerViews.setAdapter(adapter);
                recyclerViews.setItemAnimator(new DefaultItemAnimator());
                // Clearing first keeps repeated page-1 loads from stacking scroll listeners, each
                // of which would fetch another page.
                recyclerViews.clearOnScrollListeners();
                recyclerViews.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Load the next page once the list can no longer scroll down
                        boolean canScrollDown = recyclerViews.canScrollVertically(1);
                        // Clearing isLoading before the request stops further scroll events from
                        // asking for the same page until its response arrives.
                        if(!canScrollDown && isLoading) {
                            currentPage++;
                            isLoading = false;
                            getBookingLot(token,schedules,currentPage);

                        }
                    }
                });
            } catch (Exception ex){
                ex.getMessage();
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // The token comes from the stored member info and is sent with both requests.
        token = UparkingUtil.GetMemberInfo(getActivity()).getToken();
        inflatedView = inflater.inflate(R.layout.parkingspace_pricing_management_layout, null);
        recyclerViews = inflatedView.findViewById(R.id.lstBooking);
        laySwipe = (SwipeRefreshLayout) inflatedView.findViewById(R.id.bookingManageSwipe);
        laySwipe.setOnRefreshListener(onSwipeToRefresh);


        // The arguments bundle is required, and schedules_raw must hold a JSON object, because its
        // fields are read from schedule right away.
        Bundle bundle = getArguments();
        schedules = bundle.getString("schedules", "");
        rawSchedules = bundle.getString("schedules_raw", "");

        schedule = new Gson().fromJson(
                rawSchedules, Schedule_data.class);

        startDateInput = inflatedView.findViewById(R.id.txtDeletePackingPricingStartDate);
        endDateInput = inflatedView.findViewById(R.id.txtDeletePackingPricingEndDate);
        startTimeInput = inflatedView.findViewById(R.id.txtDeletePackingPricingStartTime);
        endTimeInput = inflatedView.findViewById(R.id.txtDeletePackingPricingEndTime);


        startDateInput.setText(schedule.getM_ppl_start_date());
        endDateInput.setText(schedule.getM_ppl_end_date());
        startTimeInput.setText(schedule.getM_ppl_start_time());
        endTimeInput.setText(schedule.getM_ppl_end_time());
        // TYPE_NULL keeps the soft keyboard from editing these fields, so deletePricing sends the
        // values loaded from the schedule.
        startDateInput.setInputType(InputType.TYPE_NULL);
        endDateInput.setInputType(InputType.TYPE_NULL);
        startTimeInput.setInputType(InputType.TYPE_NULL);
        endTimeInput.setInputType(InputType.TYPE_NULL);
        // Opens on the day held by calendar, with a transparent window behind the Holo dialog
        // theme.
        datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,dateSetListener,calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        startDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        endDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        startTimeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        endTimeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Starts a fresh page-1 load each time the view is created.
        currentPage = 1;
        getBookingLot(token,schedules,currentPage);
        Button btnDeletePricing = inflatedView.findViewById(R.id.btnDeletePricing);
        btnDeletePricing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button acts, deleting the schedule whose id came from the
                // arguments.
                new DialogMessage(((MainActivity)getActivity()), "確定刪除","", "確定","取消",null,null).setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        deletePricing(token,schedules);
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

        return inflatedView;
    }
}
