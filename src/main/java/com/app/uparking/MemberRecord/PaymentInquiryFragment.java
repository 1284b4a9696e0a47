/*
 * Lets a member type a plate number, query the parking-information API with it and the last known
 * device location, and show any unpaid fees in a RecyclerView. onCreateView wires the search
 * button, which normalises the plate and calls getParkingInformation. That method shows a progress
 * dialog, sends the request, and branches on the reply's "result" code: "1" fills the list, "2"
 * clears it, and other codes go to MainActivity's error handler or a snackbar. Every branch that
 * touches the host first checks that the fragment still has an activity.
 */
package com.app.uparking.MemberRecord;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.GetParkingInformationApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.Payment;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up unpaid parking at 302 lots by plate number near the device and lists it with
 * PaymentInquiryAdpater, whose rows lead to payment.
 */
public class PaymentInquiryFragment extends Fragment {

    private EditText edit_plate_no;
    private TextView tv_hint;
    private RecyclerView recycler_payment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_inquiry, container, false);
        edit_plate_no = view.findViewById(R.id.edit_plate_no);
        tv_hint = view.findViewById(R.id.tv_hint);
        recycler_payment = view.findViewById(R.id.recycler_payment);
        recycler_payment.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the empty check, so input that is only spaces is
                // rejected. Case is then folded, so " abc-123 " becomes "ABC-123".
                String plate = edit_plate_no.getText().toString().trim().toUpperCase();
                if (plate.equals("")) {
                    ((MainActivity) getActivity()).mSnackbarMessage("請輸入車牌號碼");
                    return;
                }
                getParkingInformation(plate);
            }
        });
        ((MainActivity) getActivity()).showToolBar();
        ((MainActivity) getActivity()).updateToolBarTitle("停車費查詢");
        return view;
    }

    private void getParkingInformation(final String plate) {
        ((MainActivity) getActivity()).showProgressDialog();
        // The location may be null, for example before any fix; the request then sends empty
        // strings for latitude and longitude.
        Location location = UparkingConst.lastDeviceLocation;
        GetParkingInformationApi api = new GetParkingInformationApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // The reply can arrive after the fragment has detached; returning here avoids
                // casting a null activity.
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).hideProgressDialog();
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        // The whole JSON reply, not just its data array, is parsed into Payment
                        // with Gson.
                        Payment payment = new Gson().fromJson(jsonObject.toString(), Payment.class);
                        recycler_payment.setAdapter(new PaymentInquiryAdpater(getActivity(), payment, plate));
                        // A null or empty data list is handled like "2"; otherwise the hint is
                        // blanked so that it doesn't overlap the rows.
                        tv_hint.setText(payment.getData() == null || payment.getData().size() == 0 ? "查無待繳停車費" : "");
                    } else if (jsonObject.getString("result").equals("2")) {
                        // Clearing the adapter removes results left over from an earlier search.
                        recycler_payment.setAdapter(null);
                        tv_hint.setText("查無待繳停車費");
                    } else if (jsonObject.getString("systemCode").equals("SCID0000000009")) {
                        ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                    } else {
                        ((MainActivity) getActivity()).mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));
                    }
                } catch (JSONException e) {
                    // A missing key, such as no "systemCode" on an unknown result, ends up here
                    // and is only logged; the progress dialog was already hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String title, String message) {
                // Errors only close the dialog; the member sees no message.
                if (getActivity() != null) ((MainActivity) getActivity()).hideProgressDialog();
            }
        });
        // Arguments in order: member token, plate, an empty third value, latitude, longitude.
        api.execute(UparkingUtil.GetMemberInfo(getActivity()).getToken(), plate, "",
                location == null ? "" : String.valueOf(location.getLatitude()), location == null ? "" : String.valueOf(location.getLongitude()));
    }
}
