/*
 * Handles the result of parsing a Plus Pay return. On success it hides the spinner, triggers
 * appRate for the shared booking id, and then opens the payment list and clears plots_type. On
 * failure it clears the booking id, logs the status, and then shows a cancellation dialog and
 * opens the payment list. In both cases the last steps are skipped when UparkingConst records a
 * member-paid fragment or the owning fragment is a BookingMapFragment.
 */
package com.app.uparking.TapPay;

import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.UparkingConst;

import tech.cherri.tpdirect.api.pluspay.TPDPlusPayResult;
import tech.cherri.tpdirect.callback.TPDPlusPayResultListener;

public class PlusPayResultCallback implements TPDPlusPayResultListener {

    private MainActivity activity;
    private Fragment fragment;

    public PlusPayResultCallback(MainActivity activity, Fragment fragment) {
        super();
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onParseSuccess(TPDPlusPayResult result) {
        activity.hideProgressDialog();

        activity.appRate(UparkingConst.payment_bkl_id);
        if(UparkingConst.memberPaidFragment != null){
            return;
        }
        if(fragment instanceof BookingMapFragment){
            return;
        }
        if(activity != null){
            activity.replaceFragment(new PaymentListFragment());
        }
        UparkingConst.plots_type = "";

    }

    @Override
    public void onParseFail(int status, String msg) {
        activity.hideProgressDialog();

        // The id is cleared before the early returns, so the member-paid and map screens also lose
        // the cancelled booking id.
        UparkingConst.payment_bkl_id = "";
        String log_msg = "status : " + status;
        new Activity_logApi(activity, "全盈支付 付款取消", "parseToPiWalletResult", log_msg );
        if(UparkingConst.memberPaidFragment != null){
            return;
        }
        if(fragment instanceof BookingMapFragment){
            return;
        }
        UparkingConst.dialogMessage(activity,
                "取消付款",
                "您已取消付款，若需重新付款請至繳費頁面進行付款。",
                "確定", "", "0");
        activity.replaceFragment(new PaymentListFragment());
    }
}
