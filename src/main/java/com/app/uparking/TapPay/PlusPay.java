/*
 * Wraps the TapPay Plus Pay SDK for MainActivity. init builds a result listener and a TPDPlusPay
 * bound to a sandbox or live result URL, chosen by UparkingConst.DEBUG. getPlusPayUrl redirects to
 * a payment URL, and handleIncomingIntent parses the intent that comes back from the payment.
 * mTPDPlusPay records payType (and, in one overload, extraFlag) and hands this object and the
 * TPDPlusPay to PlusPayGetPrime. showSuccessMessage and showFailureMessage log the prime outcome;
 * on success, the prime goes on to activity.NavigateToAllPay together with shared booking values
 * held in static UparkingConst fields.
 */
package com.app.uparking.TapPay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberLevel.MemberPaidFragment;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.UparkingConst;

import tech.cherri.tpdirect.api.pluspay.TPDPlusPay;
import tech.cherri.tpdirect.api.pluspay.TPDPlusPayResult;
import tech.cherri.tpdirect.callback.TPDPlusPayResultListener;
import tech.cherri.tpdirect.exception.TPDCustomException;

public class PlusPay {
	private static final int REQUEST_READ_PHONE_STATE = 101;
	private static final String TAG = "PlusPay";
	private SharedPreferences settings;

	private TPDPlusPay tpdPlusPay;
	private TPDPlusPayResultListener tpdPlusPayResultListener;

	MainActivity activity;
	Fragment fragment;
	MemberPaidFragment memberPaidFragment;
	private Context context;
	int payType;
	int extraFlag;
	public ProgressDialog mProgressDialog;
	public String  prime, paymentUrl;
	public PlusPay(MainActivity activity) {
		this.activity = activity;
	}

	public PlusPay(MainActivity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}


	/**
	 * Only mProgressDialog is touched here, not the activity's own spinner; it does nothing when
	 * the dialog is null or already hidden.
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void initResultListener() {
		tpdPlusPayResultListener = new PlusPayResultCallback(activity, fragment);
	}

	protected void initPlusPay() {
		// When the SDK reports Plus Pay unavailable, only a toast is shown and tpdPlusPay stays
		// null, so a later getPlusPayUrl falls through to its error dialog.
		if(TPDPlusPay.isPlusPayAvailable(activity)) {
			try {
				if(UparkingConst.DEBUG(activity)){
					tpdPlusPay = new TPDPlusPay(activity, "https://sandbox.api.payment-host.example/sandbox_api/tappay_api/pluspay_result_display.php");
				}else{
					tpdPlusPay = new TPDPlusPay(activity, "https://api.payment-host.example/api/tappay_api/pluspay_result_display.php");
				}
			} catch (TPDCustomException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(activity,
					"Plus Pay is unavailable",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 以 Plus Pay 付款網址進行導轉
	 */
	public void getPlusPayUrl(String url){
		// Both a URL and a created TPDPlusPay are required; if either is null the user gets a
		// "retry the transaction" dialog instead of a redirect.
		if(url != null && tpdPlusPay != null) {
			tpdPlusPay.redirectWithUrl(url);
			if(activity != null) {
				activity.hideProgressDialog();
			}
		}else{
			UparkingConst.dialogMessage(activity,
					"PlusPay異常",
					"交易異常, 請重新操作",
					"確定", "", "7");
		}
	}

	public void handleIncomingIntent(Intent intent) {
		String msg = "handleIncomingIntent intent.getDataString()：" + intent.getDataString();
		// These lazy steps rebuild the same state as init() when this instance gets the returning
		// intent without init() having been called.
		if(tpdPlusPay == null){
			initPlusPay();
		}
		if(context == null){
			context = activity.getApplicationContext();
		}
		if(tpdPlusPayResultListener == null){
			initResultListener();
		}
		// The spinner covers the SDK parse of intent.getData(); the anonymous listener below, not
		// tpdPlusPayResultListener, receives the result.
		activity.showProgressDialog();
		tpdPlusPay.parseToPlusPayResult(activity.getApplicationContext(), intent.getData(), new TPDPlusPayResultListener() {
			@Override
			public void onParseSuccess(TPDPlusPayResult result) {
				// On success only the activity's cached payment variables are cleared.
				if(result != null && activity != null) {
					activity.paymentCacheVariableClear();
				}
			}

			@Override
			public void onParseFail(int status, String msg) {
				dismissProgressDialog();
				// The shared booking id is blanked because showSuccessMessage reads
				// UparkingConst.payment_bkl_id for the next payment.
				UparkingConst.payment_bkl_id = "";
				if(activity != null) {
					// pay_sppd_type 5 is the flow marked as a preferential-message payment: it is
					// reset to 0 and the user returns to the authorized-store preferential screen.
					// Any other type opens PaymentListFragment.
					if(UparkingConst.pay_sppd_type == 5){ // 優惠訊息付款取消
						UparkingConst.dialogMessage(activity,
								"取消付款",
								"您已取消付款，若需重新付款請至優惠消息商品頁面進行付款。",
								"確定", "", "0");
						UparkingConst.pay_sppd_type = 0;
						activity.backToAuthorizedStorePreferentialFragment();
					}else {
						UparkingConst.dialogMessage(activity,
								"取消付款",
								"您已取消付款，若需重新付款請至繳費頁面進行付款。",
								"確定", "", "0");
						activity.replaceFragment(new PaymentListFragment());
					}
				}
			}

		});
	}



	/**
	 * Call this before mTPDPlusPay or getPlusPayUrl, since both rely on the tpdPlusPay created
	 * here.
	 */
	public void init() {
		context = activity.getApplicationContext();
		initResultListener();
		initPlusPay();
	}

	public void mTPDPlusPay(int payType, int extraFlag){
		this.payType = payType;
		this.extraFlag = extraFlag;
		PlusPayGetPrime plusPayGetPrime = new PlusPayGetPrime(this, tpdPlusPay);
	}

	/**
	 * Only payType is recorded here; the extraFlag field keeps whatever value an earlier call
	 * stored, and showSuccessMessage sends that value on.
	 */
	public void mTPDPlusPay(String bkl_id, int paymentType, String extraFlag){
		this.payType = paymentType;
		PlusPayGetPrime plusPayGetPrime = new PlusPayGetPrime(this, tpdPlusPay);
	}


	public void showFailureMessage(String msg) {
		if(activity != null){
			activity.hideProgressDialog();
		}
		// A failed prime only hides the spinner and is logged through Activity_logApi; no message
		// reaches the user.
		new Activity_logApi(activity, TAG, "showFailureMessage", "GetPrime failed msg:" + msg );

	}

	/**
	 * 接收 prime
	 */
	public void showSuccessMessage(String prime) {
		new Activity_logApi(activity, TAG, "showSuccessMessage", "prime : " + prime );
		// Navigation happens only when memberPaidFragment is null, and the amount is passed as
		// text via String.valueOf.
		if(memberPaidFragment == null){
			activity.NavigateToAllPay(payType, prime, UparkingConst.payment_bkl_id, String.valueOf(UparkingConst.amount), extraFlag);
		}
	}

}
