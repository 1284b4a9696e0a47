/*
 * Handles the result of a Pi wallet payment returned through TapPay's TPDPiWalletResultListener.
 * Both outcomes first hide the activity's progress dialog. Unless UparkingConst.memberPaidFragment
 * is set or the caller is a BookingMapFragment, both then replace the screen with
 * PaymentListFragment. A failure also clears the shared UparkingConst.payment_bkl_id, logs the
 * cancel with its status through Activity_logApi, and shows a cancel dialog before navigating.
 */
package com.app.uparking.TapPay;

import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.UparkingConst;

import tech.cherri.tpdirect.api.TPDPiWalletResult;
import tech.cherri.tpdirect.callback.TPDPiWalletResultListener;

/**
 * Pi wallet result listener, as PlusPayResultCallback is for Plus Pay: no navigation when a member
 * paid fragment is set or the caller is BookingMapFragment.
 */
public class PiWalletResultCallback implements TPDPiWalletResultListener {

    private MainActivity activity;
    private Fragment fragment;

    public PiWalletResultCallback(MainActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onParseSuccess(TPDPiWalletResult result) {
        activity.hideProgressDialog();
        if (UparkingConst.memberPaidFragment != null || fragment instanceof BookingMapFragment) {
            return;
        }
        activity.replaceFragment(new PaymentListFragment());
    }

    @Override
    public void onParseFail(int status, String msg) {
        activity.hideProgressDialog();
        // This is cleared before the early return below, so payment_bkl_id is empty after any
        // failure, whichever screen started the payment.
        UparkingConst.payment_bkl_id = "";
        new Activity_logApi(activity, "Pi錢包 付款取消", "parseToPiWalletResult", "status : " + status);
        if (UparkingConst.memberPaidFragment != null || fragment instanceof BookingMapFragment) {
            return;
        }
        UparkingConst.dialogMessage(activity, "取消付款", "您已取消付款，若需重新付款請至繳費頁面進行付款。", "確定", "", "0");
        activity.replaceFragment(new PaymentListFragment());
    }
}
