/*
 * Lets a logged-in member send one booking request to the owners of the eligible parking spaces in
 * a single lot, offering an amount chosen in a money picker. onCreateView decodes the lot from the
 * fragment arguments and counts its eligible spaces. It reads the search window from the activity
 * settings and wires the views. preparePushRequest then fills push_pk_id and onlySameCommunity,
 * and the request button uses these to pick a path: direct submission, or the onlyCommunity dialog
 * that also asks for the visited unit. Both paths fill the shared pushParkingSpace object and call
 * pushPkscpaceReqest, which posts it as JSON. On success that method shows a 60-second countdown,
 * which taps, key releases or onDestroy stop early.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.app.uparking.API.BookingRequestPushApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CustomUI.CustomMoneyView;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.PushParkingSpace;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PushParkingSpaceBookingFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {
    private MemberInfo memberInfo;
    private String str_start_datetime, str_end_datetime;
    private CountdownView mCvCountdownView;
    private RelativeLayout mCvCountdownViewLayout;
    private ImageView image_back;
    /**
     * One request object for the fragment's lifetime; both submission paths overwrite its fields
     * before each send rather than creating a new one.
     */
    PushParkingSpace pushParkingSpace = new PushParkingSpace();
    private Button btn_reqestpush;
    View rootView;
    private TextView start_date, start_time,end_date, end_time, tv_parkingCount;
    private Plots_data plots_data;
    private TextView tv_plots_name;
    /**
     * Ids of the spaces the request targets; rebuilt by preparePushRequest and handed to
     * pushParkingSpace as the id array.
     */
    private ArrayList<String> push_pk_id =new ArrayList<>();
    private TextView txtRequestWait,textMinuteAmount;
    private CustomMoneyView customMoneyView;
    private Vehicle_data ve_data;
    /**
     * The four search_* fields hold the date and time window actually sent in the request, read
     * from settings in onCreateView, not the start/end datetime arguments shown on screen.
     */
    private String search_startdate ;
    private String search_enddate ;
    private String search_starttime ;
    private String search_endtime;
    /**
     * True when at least one targeted space is restricted to the same community; it makes the
     * request button open the visit-unit dialog instead of sending at once.
     */
    boolean onlySameCommunity=false;
    private LinearLayout linear_RequestWait;

    /**
     * Rebuilds push_pk_id and onlySameCommunity from scratch, so calling it again never carries
     * over ids or the flag. A space is collected only when it has no schedules and one of the
     * place type codes counted in onCreateView. One collected
     * space marked "1" is enough to send the whole request down the community-only path.
     */
    private void preparePushRequest(Plots_data data) {
        // Both are reset first because the loop below only adds ids and only sets the flag to
        // true, never back to false.
        push_pk_id.clear();
        onlySameCommunity=false;
        for (int i=0;i<data.getPkspaces().size();i++){
            // Eligible means an empty schedule list and a place type of 1, 21, 41, 101, 121 or
            // 141. For example, a space of type "21" with no schedules is added, while a type "21"
            // space with one schedule is skipped.
            if (data.getPkspaces().get(i).getPkspace_data().getSchedules().size()==0
                    && ("1".equals(data.getPkspaces().get(i).getPkspace_data().getM_pk_place_type())
                        ||"21".equals(data.getPkspaces().get(i).getPkspace_data().getM_pk_place_type())
                        ||"41".equals(data.getPkspaces().get(i).getPkspace_data().getM_pk_place_type())
                        ||"101".equals(data.getPkspaces().get(i).getPkspace_data().getM_pk_place_type())
                        ||"121".equals(data.getPkspaces().get(i).getPkspace_data().getM_pk_place_type())
                        ||"141".equals(data.getPkspaces().get(i).getPkspace_data().getM_pk_place_type()))){
                push_pk_id.add(data.getPkspaces().get(i).getPkspace_data().getM_pk_id());
                // Once the flag is true the nested check is skipped for the remaining spaces,
                // since another "1" could not change the outcome.
                if (!onlySameCommunity)
                if (data.getPkspaces().get(i).getPkspace_data().getM_pk_only_same_community()!=null&&data.getPkspaces().get(i).getPkspace_data().getM_pk_only_same_community().equals("1")){
                    onlySameCommunity=true;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image is routed here; popping the back stack returns to the previous
        // fragment.
        switch (v.getId()) {
            case R.id.image_back:
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.push_parkingspace_booking_layout, container, false);
        Gson gson = new Gson();
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        // The vehicle JSON is stored per member under a key ending in the member id. The default
        // is "{}" passed through EncryptAES, so DecryptAES always receives the stored encrypted
        // form whether or not the key exists.
        String ve_json_decrypt = UparkingUtil.DecryptAES(getActivity(), ((MainActivity) getActivity()).settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(getActivity(), "{}")));
        ve_data = new Gson().fromJson(ve_json_decrypt, Vehicle_data.class);

        // The fragment expects "start_datetime", "end_datetime" and a JSON "Plots_data" argument.
        // plots_data is read unconditionally further down for the lot name and by
        // preparePushRequest.
        if (getArguments() != null) {
            str_start_datetime = getArguments().getString("start_datetime", "");
            str_end_datetime = getArguments().getString("end_datetime", "");
            plots_data = gson.fromJson(getArguments().getString("Plots_data", ""), Plots_data.class);
        }
        int push_cnt =0;
        // Counts the same eligible spaces that preparePushRequest collects, for display only. The
        // count is not sent anywhere.
        if (plots_data != null){
            for(int j = 0; j< plots_data.getPkspaces().size(); j++){
                if (plots_data.getPkspaces().get(j).getPkspace_data().getSchedules().size()==0
                        && ((plots_data.getPkspaces().get(j).getPkspace_data().getM_pk_place_type().equals("1")
                           ||plots_data.getPkspaces().get(j).getPkspace_data().getM_pk_place_type().equals("21")
                            ||plots_data.getPkspaces().get(j).getPkspace_data().getM_pk_place_type().equals("41")
                            ||plots_data.getPkspaces().get(j).getPkspace_data().getM_pk_place_type().equals("101")
                            ||plots_data.getPkspaces().get(j).getPkspace_data().getM_pk_place_type().equals("121")
                            ||plots_data.getPkspaces().get(j).getPkspace_data().getM_pk_place_type().equals("141") ))) {
                    push_cnt++;
                }
            }
        }
        // Defaults for the search window: today's date, and the date 24 hours later as the end.
        // Combined with "00:00" and "23:59", this covers from midnight today to the last minute of
        // tomorrow.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String today = df.format(cal.getTime());
        cal.add(Calendar.HOUR, 24);
        String tomorrow = df.format(cal.getTime());
        search_startdate = ((MainActivity) getActivity()).settings.getString("KEY_SERARCH_START_DATE", today);
        search_enddate = ((MainActivity) getActivity()).settings.getString("KEY_SERARCH_END_DATE", tomorrow);
        search_starttime = ((MainActivity) getActivity()).settings.getString("KEY_SERARCH_START_TIME", "00:00");
        search_endtime = ((MainActivity) getActivity()).settings.getString("KEY_SERARCH_END_TIME", "23:59");
        // The money view is reused as a per-half-hour price picker. Its max-price title and
        // daily-max layout are hidden, yet getMaxAmount is still read and sent as the daily max.
        customMoneyView = (CustomMoneyView)rootView.findViewById(R.id.customMoneyView);
        textMinuteAmount = customMoneyView.findViewById(R.id.txtPriceTitle);
        textMinuteAmount.setText("請輸入您每半小時願意支付的金額");
        TextView txtMaxPriceTitle=customMoneyView.findViewById(R.id.txtMaxPriceTitle);
        txtMaxPriceTitle.setVisibility(View.GONE);
        LinearLayout maxDailyLayout =customMoneyView.findViewById(R.id.maxDailyLayout);
        maxDailyLayout.setVisibility(View.GONE);
        start_date = rootView.findViewById(R.id.start_date);
        start_time = rootView.findViewById(R.id.start_time);
        end_date = rootView.findViewById(R.id.end_date);
        end_time = rootView.findViewById(R.id.end_time);
        tv_parkingCount = rootView.findViewById(R.id.tv_parkingCount);
        tv_plots_name = rootView.findViewById(R.id.tv_plots_name);
        btn_reqestpush = rootView.findViewById(R.id.btn_reqestpush);
        image_back = rootView.findViewById(R.id.image_back);
        mCvCountdownViewLayout = rootView.findViewById(R.id.countdownViewLayout);
        mCvCountdownView = rootView.findViewById(R.id.countdownView);
        txtRequestWait=rootView.findViewById(R.id.txtRequestWait);
        linear_RequestWait=rootView.findViewById(R.id.linear_RequestWait);
        // The countdown overlay stays hidden until a request succeeds in pushPkscpaceReqest.
        mCvCountdownViewLayout.setVisibility(View.GONE);
        // Tapping the countdown, the wait text or the wait layout all do the same thing: stop the
        // timer and hide the overlay. This ends the wait without triggering the onEnd message.
        mCvCountdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCvCountdownView.stop();
                mCvCountdownViewLayout.setVisibility(View.GONE);
            }
        });
        // Reached only when the full 60 seconds run out. The snackbar is shown only while the
        // activity is alive and the fragment visible, so a timer that ends after navigation stays
        // silent.
        mCvCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                mCvCountdownViewLayout.setVisibility(View.GONE);
                if (((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()) != null && !((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()).isFinishing() && isVisible()) {
                    ((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()).mSnackbarMessage("目前無車位主同意請求，請調高出價或查詢其他附近的停車場。");
                }
            }
        });
        txtRequestWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCvCountdownView.stop();
                mCvCountdownViewLayout.setVisibility(View.GONE);
            }
        });
        linear_RequestWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCvCountdownView.stop();
                mCvCountdownViewLayout.setVisibility(View.GONE);
            }
        });
        // Key events on the root view go to onKey, which closes the countdown overlay.
        rootView.setOnKeyListener(this);
        image_back.setOnClickListener(this);
        tv_plots_name.setText(plots_data.getM_plots_name());
        tv_parkingCount.setText("可請求車位數量 : " + push_cnt+" 個");
        // A member counts as logged in only when GetMemberInfo returns an object with a non-empty
        // token; otherwise the login/vehicle dialog is opened and nothing is sent.
        btn_reqestpush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
                if (memberInfo != null && !memberInfo.getToken().equals("")) {
                    // onlySameCommunity is read at click time, so it reflects the
                    // preparePushRequest call made below before the view is returned.
                    if (onlySameCommunity){
                        int point=customMoneyView.getCurrentAmount();
                        int max_point=customMoneyView.getMaxAmount();
                        onlyCommunity(point,max_point);
                    }
                    else {
                        // Direct path: fills every field except the visit description, which is
                        // set only by the onlyCommunity dialog. Free points are always "0", and
                        // the vehicle id comes from the decrypted settings data.
                        pushParkingSpace.setToken(memberInfo.getToken());
                        pushParkingSpace.setM_pk_id_array(push_pk_id);
                        pushParkingSpace.setActivity("BOOKING REQUEST PUSH");

                        pushParkingSpace.setStart_date(search_startdate);
                        pushParkingSpace.setEnd_date(search_enddate);
                        pushParkingSpace.setStart_time(search_starttime);
                        pushParkingSpace.setEnd_time(search_endtime);
                        int point=customMoneyView.getCurrentAmount();
                        pushParkingSpace.setM_br_price_points(String.valueOf(point));
                        int max_point=customMoneyView.getMaxAmount();
                        pushParkingSpace.setM_br_daily_max_price(String.valueOf(max_point));
                        pushParkingSpace.setFree_point("0");
                        pushParkingSpace.setM_ve_id(ve_data.getM_ve_id());
                        pushPkscpaceReqest(pushParkingSpace);}
                } else {
                    ((MainActivity)getActivity()).mLoginAndVehicle_Dialog("尚未登入會員","登入會員後即可請求預約,是否登入?", "0");
                }
            }
        });
        // Runs after the click listener is registered but before the view is returned, so
        // push_pk_id and the community flag are ready before any tap.
        preparePushRequest(plots_data);
        // The datetime arguments must be at least 16 characters in "yyyy-MM-dd HH:mm" layout.
        // Characters 0–9 become the date and 11–15 the hour and minute, so "yyyy-MM-dd HH:mm:ss"
        // shows as "yyyy-MM-dd" and "HH:mm".
        start_date.setText(str_start_datetime.substring(0, 10));
        start_time.setText(str_start_datetime.substring(11, 16));
        end_date.setText(str_end_datetime.substring(0, 10));
        end_time.setText(str_end_datetime.substring(11, 16));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so a pending timer does not fire after the fragment is gone, then
        // restores the activity toolbar.
        mCvCountdownView.stop();
        ((MainActivity) getActivity()).showToolBar();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns true for every action, so each key event reaching the root view is reported as
        // handled. Only the key release closes a visible countdown overlay; the press is consumed
        // with no other effect.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                return true;
            case KeyEvent.ACTION_UP:
                if(mCvCountdownViewLayout.getVisibility()==View.VISIBLE) {
                    mCvCountdownView.stop();
                    mCvCountdownViewLayout.setVisibility(View.GONE);
                }

                return true;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows a dialog asking for the unit being visited before sending a community-only request.
     * The price and max price are captured when the button is tapped and passed in, so later
     * changes to the money view do not affect this request.
     */
    public void onlyCommunity(int c_point,int max_point) {
        AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity)getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View inputEdit_layout = inflater.inflate(R.layout.alertdialog_inputtext_layout, null);
        TextInputEditText inputEdit = (TextInputEditText)inputEdit_layout.findViewById(R.id.txt_Inputedit);
        Button mbtNegativeButton = (Button) inputEdit_layout.findViewById(R.id.btn_NegativeButton);
        Button mbtPositiveButton = (Button) inputEdit_layout.findViewById(R.id.btn_PositiveButton);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(inputEdit_layout);
        builder.setTitle("到訪戶號");
        builder.setMessage("請輸入您要到訪的樓層戶號，讓車位主安心將空位共享給您停。");
        // Not cancelable, so the dialog can only be closed through its two buttons.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        mbtPositiveButton.setText("發送請求");
        mbtNegativeButton.setText("取消");
        mbtPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
                // An empty entry keeps the dialog open and shows a required-field snackbar;
                // nothing is sent.
                if (inputEdit.getText().toString().equals("")|| inputEdit.getText().toString()==null){
                    if (((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()) != null && !((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()).isFinishing() && isVisible()) {
                        ((MainActivity)PushParkingSpaceBookingFragment.this.getActivity()).mSnackbarMessage("請填寫到訪戶號，到訪戶號為必填欄位");
                    }
                }
                else {
                    // Same fields as the direct path, plus the visit description taken from the
                    // input. The dialog is dismissed only after the request has been started.
                    pushParkingSpace.setToken(memberInfo.getToken());
                    pushParkingSpace.setM_pk_id_array(push_pk_id);
                    pushParkingSpace.setActivity("BOOKING REQUEST PUSH");

                    pushParkingSpace.setStart_date(search_startdate);
                    pushParkingSpace.setEnd_date(search_enddate);
                    pushParkingSpace.setStart_time(search_starttime);
                    pushParkingSpace.setEnd_time(search_endtime);
                    pushParkingSpace.setM_br_price_points(String.valueOf(c_point));
                    pushParkingSpace.setM_br_daily_max_price(String.valueOf(max_point));
                    pushParkingSpace.setFree_point("0");
                    pushParkingSpace.setM_ve_id(ve_data.getM_ve_id());
                    pushParkingSpace.setM_bkl_visit_description(inputEdit.getText().toString());
                    pushPkscpaceReqest(pushParkingSpace);
                    dialog.dismiss();
                }
            }
        });
        mbtNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Shows the progress dialog, serializes the request with Gson and runs the booking push API.
     * Every completion and error callback hides the progress dialog again when the activity still
     * exists.
     */
    public void pushPkscpaceReqest(final PushParkingSpace pushParkingSpace) {
        ((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()).showProgressDialog();
        String jsonstr = new Gson().toJson(pushParkingSpace);
        BookingRequestPushApi pushPkspaceApi = new BookingRequestPushApi(getActivity());
        pushPkspaceApi.setApi_Listener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject result) {
                if (PushParkingSpaceBookingFragment.this.getActivity() != null)
                    ((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()).hideProgressDialog();
                try {
                    // A result of "1" means the request reached the owners. The overlay then opens
                    // and counts down 60 * 1000 = 60000 ms, i.e. 60 seconds, for an owner to
                    // accept.
                    if (result.getString("result").equals("1")) {
                        mCvCountdownViewLayout.setVisibility(View.VISIBLE);
                        mCvCountdownView.start(60 * 1000);
                        if (((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()) != null && !((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()).isFinishing() && isVisible()) {
                            ((MainActivity)PushParkingSpaceBookingFragment.this.getActivity()).mSnackbarMessage("已成功將您的請求發送至車位主");
                        }
                    } else if (result.getString("result").equals("0")) {
                        // A result of "0" shows the server's title and description joined directly
                        // into one snackbar message.
                        if (((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()) != null && !((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()).isFinishing() && isVisible()) {
                            ((MainActivity)PushParkingSpaceBookingFragment.this.getActivity()).mSnackbarMessage(result.getString("title") + result.getString("description"));
                        }
                    }else if (result.getString("systemCode")!=null&&result.getString("systemCode").equals("SCID0000000009")){
                        if (isVisible()) {
                            ((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()).errorHandler(result.getString("systemCode"));
                        }
                    }

                } catch (JSONException e) {
                    // A missing key in the response lands here, so the user sees no message; the
                    // stack trace is printed only in debug builds.
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String messages) {
                // A transport error only clears the progress dialog, so no countdown starts and no
                // message is shown.
                if (PushParkingSpaceBookingFragment.this.getActivity() != null)
                    ((MainActivity) PushParkingSpaceBookingFragment.this.getActivity()).hideProgressDialog();
            }
        });
        pushPkspaceApi.execute(jsonstr);
    }
}
