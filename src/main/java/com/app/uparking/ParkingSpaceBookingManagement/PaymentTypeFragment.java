package com.app.uparking.ParkingSpaceBookingManagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.Enum.UparkingSelectPayType;
import com.app.uparking.GamaPayVerifyFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.TapPay.DirectPay;
import com.app.uparking.TapPay.GooglePay;
import com.app.uparking.TapPay.LinePay;
import com.app.uparking.TapPay.PiWallet;
import com.app.uparking.TapPay.PlusPay;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cherri.tpdirect.api.TPDLinePay;
import tech.cherri.tpdirect.api.TPDPiWallet;
import tech.cherri.tpdirect.api.pluspay.TPDPlusPay;

/**
 * The payment-method chooser: card, Google Pay, LINE Pay, Pi wallet, Plus Pay or GAMA Pay. The
 * argument "BundleKeyObject" (BundleApiRequestKeyObject JSON) names what is paid: a booking or
 * points bought for it, a smart-parking bill, VIP (sppd_type 7), a partner store's bill (sppd_type 5,
 * booking_id the store) or, when it lists apts_ids, an order of a store's products (sppd_type 5). The
 * chosen method gets its prime and MainActivity's NavigateToAllPay creates the order from the
 * UparkingConst values set here.
 */
public class PaymentTypeFragment extends Fragment implements View.OnClickListener {

    private MemberInfo memberInfo;
    private int sppdType;
    private GooglePay googlePay;
    private LinePay linePay;
    private PiWallet piWallet;
    private PlusPay plusPay;
    private DirectPay directPay;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_type, container, false);
        MainActivity activity = (MainActivity) getActivity();
        memberInfo = UparkingUtil.GetMemberInfo(activity);
        JSONObject requestKeyObject;
        try {
            requestKeyObject = new JSONObject(getArguments().getString("BundleKeyObject"));
        } catch (JSONException e) {
            requestKeyObject = new JSONObject();
        }

        // Store product orders are not given a sppd_type by ProductPaymentDtailFragment; the whole order (items,
        // receiver, pick-up) goes to the store as the payment's remark.
        boolean product = requestKeyObject.has("apts_ids");
        sppdType = product ? 5 : requestKeyObject.optInt("sppd_type");
        UparkingConst.pay_sppd_type = sppdType;
        UparkingConst.amount = requestKeyObject.optInt("amount");
        UparkingConst.payment_bkl_id = requestKeyObject.optString("booking_id");
        UparkingConst.bonus_point_payment = requestKeyObject.optInt("bonus_point");
        UparkingConst.m_aspd_remark = product ? requestKeyObject.toString() : "";
        // Paid from here: the buy-points page (MemberPaidFragment) registered itself to keep the wallets from ordering.
        activity.memberPaidFragment = null;
        UparkingConst.memberPaidFragment = null;

        ((TextView) view.findViewById(R.id.tv_product_name)).setText(requestKeyObject.optString("product_name"));
        ((TextView) view.findViewById(R.id.tv_amount)).setText("付款金額: " + UparkingConst.amount + "元");

        googlePay = new GooglePay(activity, this);
        linePay = new LinePay(activity, this);
        piWallet = new PiWallet(activity, this);
        plusPay = new PlusPay(activity, this);
        directPay = new DirectPay(activity, this);

        int[] buttons = {R.id.btn_DirectPay, R.id.btn_GooglePay, R.id.btn_LinePay, R.id.btn_PiWallet, R.id.btn_PlusPay, R.id.btn_GamaPay};
        for (int id : buttons) view.findViewById(id).setOnClickListener(this);
        // Wallets missing on this device are not offered.
        view.findViewById(R.id.btn_LinePay).setVisibility(TPDLinePay.isLinePayAvailable(activity) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_PiWallet).setVisibility(TPDPiWallet.isPiWalletAvailable(activity.getApplicationContext()) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_PlusPay).setVisibility(TPDPlusPay.isPlusPayAvailable(activity) ? View.VISIBLE : View.GONE);

        activity.showToolBar();
        activity.updateToolBarTitle("選擇付款方式");
        return view;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        String amount = String.valueOf(UparkingConst.amount);
        switch (v.getId()) {
            case R.id.btn_DirectPay:
                UparkingConst.PayType = UparkingSelectPayType.DIRECT_PAY_ACTION.value();
                directPay.mTPDDirectPay(UparkingConst.PayType, sppdType);
                break;
            case R.id.btn_GooglePay:
                // A Google Pay prime is charged by TapPay like a card prime.
                UparkingConst.PayType = UparkingSelectPayType.DIRECT_PAY_ACTION.value();
                googlePay.onGooglePay(amount, sppdType);
                break;
            case R.id.btn_LinePay:
                UparkingConst.PayType = UparkingSelectPayType.LINE_PAY_ACTION.value();
                activity.showProgressDialog();
                linePay.mTPDLinePay(UparkingConst.PayType, sppdType);
                break;
            case R.id.btn_PiWallet:
                UparkingConst.PayType = UparkingSelectPayType.PI_WALLET_ACTION.value();
                activity.showProgressDialog();
                piWallet.init();
                piWallet.mTPDPiWallet(UparkingConst.PayType, sppdType);
                break;
            case R.id.btn_PlusPay:
                UparkingConst.PayType = UparkingSelectPayType.PLUS_PAY_ACTION.value();
                activity.showProgressDialog();
                plusPay.init();
                plusPay.mTPDPlusPay(UparkingConst.PayType, sppdType);
                break;
            case R.id.btn_GamaPay:
                UparkingConst.PayType = UparkingSelectPayType.GAMA_PAY_ACTION.value();
                if (memberInfo.getM_gamapay_id() != null && !memberInfo.getM_gamapay_id().equals("")) {
                    activity.NavigateToAllPay(UparkingConst.PayType, "", UparkingConst.payment_bkl_id, amount, sppdType);
                } else {
                    // Not bound yet: bind first; GamaPayVerifyFragment pays a pending booking after binding.
                    GamaPayVerifyFragment fragment = new GamaPayVerifyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("proj", 0);
                    bundle.putInt("sppd_Type", sppdType);
                    bundle.putString("booking_id", UparkingConst.payment_bkl_id);
                    fragment.setArguments(bundle);
                    activity.addFragment(fragment);
                }
                break;
        }
    }
}
