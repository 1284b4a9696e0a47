/*
 * Lets the user choose how to pay a parking fee: buy parking points worth ten times the fee (at
 * least 100), or give up that chance and pay the fee itself. The choice is then passed on to
 * PaymentTypeFragment. onCreateView starts a one-shot timeout, init reads the booking details from
 * the JSON argument and labels the two toggles, and initListener wires the clicks.
 * onCheckedChanged makes the two toggles act as a pair and gates the next-step button on the terms
 * checkbox. onClick builds a fresh argument object with the chosen amount, and onDestroy cancels
 * the timeout so it cannot fire after the screen is gone.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class ParkingFeeChooseFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View view;
    private int sppd_Type = 0;
    /**
     * Fee read from the arguments; onClick overwrites it with the amount actually charged before
     * handing it on.
     */
    private int amount = 0;
    private int own_point = 0;
    private String barCode_Url = "";
    private String product_Name = "";
    private String booking_id = "";
    private String last_four_card = "";
    private String paymeny_type = "";
    private LinearLayout linear_S4cParkingPoint;
    private TextView tv_BuyPointsDescription;
    private ImageView imageView;
    private ToggleButton toggle_Buy_s4c_parking_point,toggle_Give_up_chance;
    private Button btn_NextStep;
    private CheckBox ch_S4cParkingPointDescription;
    private Bundle bundle;
    private Boolean is_booking = false;
    private MemberInfo memberInfo;
    private BundleApiRequestKeyObject bundleApiRequestKeyObject;
    private FragmentActivity fragmentActivity;
    private SharedPreferences settings;
    /**
     * True when buy-points was the last toggle checked; forwarded to the next screen as
     * is_select_parking_point.
     */
    private Boolean is_select_parking_point = false;
    /**
     * One-shot timeout, scheduled in onCreateView and cancelled in onDestroy.
     */
    private Timer countDown_timer;
    /**
     * The task runs on the Timer's own thread, so it posts the dialog to the UI thread. It checks
     * both activity references first because the fragment may already be detached when the delay
     * ends.
     */
    private TimerTask createTimerTask(){
       return new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentActivity != null) {
                                UparkingConst.dialogMessage(fragmentActivity, "操作逾時", "繳費逾時, " + " 請重新繳費。", "確定", "", "7");
                            }
                        }
                    });
                }
            }
        };
    }
    /**
     * Must run after onCreateView has inflated view. It expects the arguments to hold a
     * BundleKeyObject JSON string, because every booking field below is read from the parsed
     * object.
     */
    public void init() {

        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideProgressDialog();
        }

        linear_S4cParkingPoint = (LinearLayout) view.findViewById(R.id.linear_S4cParkingPoint);
        tv_BuyPointsDescription = (TextView) view.findViewById(R.id.tv_BuyPointsDescription);
        imageView = (ImageView) view.findViewById(R.id.image_back);
        toggle_Buy_s4c_parking_point = (ToggleButton) view.findViewById(R.id.toggle_Buy_s4c_parking_point);
        toggle_Give_up_chance = (ToggleButton) view.findViewById(R.id.toggle_Give_up_chance);
        btn_NextStep = (Button) view.findViewById(R.id.btn_Next);
        ch_S4cParkingPointDescription = (CheckBox) view.findViewById(R.id.ch_S4cParkingPointDescription);


        bundle = this.getArguments();//從Bundle取得傳遞的值


        if (bundle != null) {
            bundleApiRequestKeyObject = new Gson().fromJson(getArguments().getString("BundleKeyObject", null), BundleApiRequestKeyObject.class);
        }

        is_booking = bundleApiRequestKeyObject.getIs_booking();
        barCode_Url = bundleApiRequestKeyObject.getBarcode_url();
        product_Name = bundleApiRequestKeyObject.getProduct_name();
        booking_id = bundleApiRequestKeyObject.getBooking_id();
        sppd_Type = bundleApiRequestKeyObject.getSppd_type();
        amount = bundleApiRequestKeyObject.getAmount();


        // Point price is ten times the fee with a floor of 100: a fee of 8 gives 80, which is
        // raised to 100, while a fee of 25 gives 250.
        String point = String.valueOf(10 * amount < 100 ? 100 : amount * 10);
        String price = amount + "元";
        // Text, on-text and off-text are all set to the same label, so checking a toggle does not
        // change what it reads.
        toggle_Buy_s4c_parking_point.setText(point + "元");
        toggle_Buy_s4c_parking_point.setTextOn(point + "元");
        toggle_Buy_s4c_parking_point.setTextOff(point + "元");
        toggle_Give_up_chance.setText(price);
        toggle_Give_up_chance.setTextOn(price);
        toggle_Give_up_chance.setTextOff(price);
        tv_BuyPointsDescription.setText("購買點停車點數無使用期限\n可100%抵繳停車費");
        // The terms row starts hidden and appears only once buy-points is chosen.
        linear_S4cParkingPoint.setVisibility(View.GONE);
    }

    /**
     * Needs the views that init looked up, so it is called after init.
     */
    public void initListener() {
        imageView.setOnClickListener(this);
        btn_NextStep.setOnClickListener(this);
        linear_S4cParkingPoint.setOnClickListener(this);
        toggle_Buy_s4c_parking_point.setOnCheckedChangeListener(this);
        toggle_Give_up_chance.setOnCheckedChangeListener(this);
        ch_S4cParkingPointDescription.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case  R.id.ch_S4cParkingPointDescription:
                // The next-step button is enabled only when the terms are ticked and buy-points is
                // the chosen option; unticking the terms disables it again.
                if(b && toggle_Buy_s4c_parking_point.isChecked()){
                    btn_NextStep.setEnabled(true);
                }else{
                    btn_NextStep.setEnabled(false);
                }
                break;
            case R.id.toggle_Buy_s4c_parking_point:
                String getAmount = String.valueOf(10 * amount < 100 ? 100 : amount * 10);
                // Checking one toggle unchecks the other and makes itself unclickable, so the pair
                // acts like a radio group that keeps one choice. The setChecked(false) call
                // re-enters this method with b false, and that case does nothing.
                if(b == true){
                    tv_BuyPointsDescription.setText("購買點停車點數無使用期限\n可100%抵繳停車費");
                    is_select_parking_point = true;
                    toggle_Give_up_chance.setChecked(false);
                    toggle_Buy_s4c_parking_point.setClickable(false);
                    toggle_Give_up_chance.setClickable(true);
                    // Honours an earlier tick of the terms checkbox, so the button is enabled at
                    // once if the terms were already accepted.
                    if(ch_S4cParkingPointDescription.isChecked()){
                        btn_NextStep.setEnabled(true);
                    }else{
                        btn_NextStep.setEnabled(false);
                    }
                    linear_S4cParkingPoint.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.toggle_Give_up_chance:
                if(b == true){
                    tv_BuyPointsDescription.setText("放棄免費停車機會\n直接支付停車費用");
                    is_select_parking_point = false;
                    toggle_Buy_s4c_parking_point.setChecked(false);
                    toggle_Give_up_chance.setClickable(false);
                    toggle_Buy_s4c_parking_point.setClickable(true);
                    // Paying the fee directly needs no terms, so the button is enabled straight
                    // away and the terms row is hidden.
                    btn_NextStep.setEnabled(true);
                    linear_S4cParkingPoint.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_S4cParkingPoint:
                // A tap anywhere on the terms row toggles the checkbox, which fires
                // onCheckedChanged just as a direct tick would.
                ch_S4cParkingPointDescription.performClick();
                break;
            case R.id.image_back:
                // Goes back through the back stack when it has an entry; otherwise it opens the
                // payment list in place of this screen.
                if(getFragmentManager().getBackStackEntryCount() > 0){
                    getFragmentManager().popBackStack();

                }else{
                    // Left unpaid: the list opened here is the member's, not one to skip, so it has its tabs.
                    UparkingConst.is_display_none_payment_page = false;
                    ((MainActivity) getActivity()).replaceFragment(new PaymentListFragment());
                }

                break;
            case R.id.btn_Next:
                String getAmount;
                // A new key object is built here instead of reusing the one parsed in init,
                // carrying the booking fields plus the choice made on this screen.
                if (toggle_Buy_s4c_parking_point.isChecked() || toggle_Give_up_chance.isChecked()) {
                    PaymentTypeFragment paymentTypeFragment = new PaymentTypeFragment();
                    Bundle bundle = new Bundle();
                    BundleApiRequestKeyObject bundleApiRequestKeyObject = new BundleApiRequestKeyObject();
                    Gson gson = new Gson();
                    bundleApiRequestKeyObject.setIs_booking(is_booking);
                    bundleApiRequestKeyObject.setIs_select_parking_point(is_select_parking_point);
                    bundleApiRequestKeyObject.setBarcode_url(barCode_Url);
                    bundleApiRequestKeyObject.setBooking_id(booking_id);
                    bundleApiRequestKeyObject.setProduct_name(product_Name);
                    bundleApiRequestKeyObject.setSppd_type(sppd_Type);
                    if(toggle_Buy_s4c_parking_point.isChecked()){
                         // Buying points sends the point price (a fee of 25 sends 250) and sets
                         // the shared is_buy_point flag to 1. Giving up sends the fee unchanged
                         // and sets the flag to 0.
                         getAmount = String.valueOf(10 * amount < 100 ? 100 : amount * 10);
                        amount = Integer.parseInt(getAmount);
                        UparkingConst.is_buy_point = 1;
                    }else if(toggle_Give_up_chance.isChecked()){
                         getAmount = String.valueOf(amount);
                        amount = Integer.parseInt(getAmount);
                        UparkingConst.is_buy_point = 0;
                    }
                    // By this point the amount field itself holds the charged value, not the
                    // original fee.
                    bundleApiRequestKeyObject.setAmount(amount);
                    bundle.putString("BundleKeyObject", gson.toJson(bundleApiRequestKeyObject));
                    paymentTypeFragment.setArguments(bundle);
                    ((MainActivity)getActivity()).replaceFragment(paymentTypeFragment);
                } else {
                    // Shows the reminder only while the activity is not finishing, so no dialog is
                    // attached to a closing activity.
                    if(!getActivity().isFinishing()){
                        UparkingConst.dialogMessage(getActivity(), "操作提示", "請先勾選是否享用本次免費停車機會。", "確定", "", "0");
                    }

                }

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payment_choose_layout, container, false);
        fragmentActivity = (MainActivity) getActivity();
        settings = fragmentActivity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        memberInfo = UparkingUtil.GetMemberInfo(fragmentActivity);
        own_point = ((MainActivity) getActivity()).getOwn_pd_point();

        // The timeout fires once: after 150000 ms (two and a half minutes) in debug mode, or after
        // 300000 ms (five minutes) otherwise, counted from when the view is created.
        countDown_timer = new Timer();
        if(UparkingConst.DEBUG(fragmentActivity)){
            countDown_timer.schedule(createTimerTask(), 150000);
        }else{
            countDown_timer.schedule(createTimerTask(), 300000);
        }
        // init must come before initListener, which registers listeners on the views init finds.
        init();
        initListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the arguments bundle that init kept, then cancels the timeout so its dialog
        // cannot appear after the fragment is destroyed.
        if(bundle != null){
            bundle.clear();
        }
        if (countDown_timer != null) {
            countDown_timer.cancel();
            countDown_timer = null;
        }
    }

    @Override
    public void onResume() {
        // Runs again whenever the screen resumes, including on return from the next screen, so the
        // toolbar stays hidden here.
        super.onResume();
        ((MainActivity) getActivity()).hideToolBar();
    }
}
