/*
 * Runs a back-camera QR reader and turns a valid entrance or exit code into a parking-space
 * lookup. onQRCodeRead checks the text, stops further decoding, stores the lot id and direction in
 * UparkingConst, and calls getParkingSpaces. getParkingSpaces loads the member's stored vehicle,
 * calls GetPksOfAParkingLotApi and, on success, pops the back stack and adds
 * BeidaParkingSpaceFragment. On an API error, or on a non-success result other than
 * SCID0000000009, decoding is switched back on so the user can scan again. The camera runs only
 * between onResume and onPause, and the toolbar is hidden from onCreateView until onDestroy.
 */
package com.app.uparking.QRCode;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.GetPksOfAParkingLotApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.DAO.Plot301Data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 掃描停車場出入口的 QR Code。QR Code 的內容為「停車場ID,出入口」（出入口 "1" 入場、"2" 出場），
 * 讀到後查詢該停車場的車位，交給 BeidaParkingSpaceFragment 選擇車位。
 */
public class QRCodeScannerFragment extends Fragment implements QRCodeReaderView.OnQRCodeReadListener {
    private QRCodeReaderView qrCodeReaderView;
    private PointsOverlayView pointsOverlayView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qr_scanner_layout, container, false);
        ((MainActivity) getActivity()).hideToolBar();
        qrCodeReaderView = view.findViewById(R.id.qrdecoderview);
        pointsOverlayView = view.findViewById(R.id.points_overlay_view);
        // Decoding is on from the start, so the first readable code reaches onQRCodeRead.
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        // The camera refocuses every 2000 ms.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setBackCamera();
        return view;
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The overlay marks the detected corners even when the code turns out to be invalid.
        pointsOverlayView.setPoints(points);
        // Only the whole text is trimmed, not each part. "12,1" gives ["12","1"], which is lot 12,
        // entrance. "12,3", "12", "12,1,x" and "12, 1" (second part " 1") are all rejected.
        String[] code = text.trim().split(",");
        if (code.length != 2 || !(code[1].equals("1") || code[1].equals("2"))) {
            ((MainActivity) getActivity()).mSnackbarMessage("無法辨識的QR Code，請掃描停車場出入口的QR Code");
            return;
        }
        // Decoding is turned off before the request, so that further frames of the same code do
        // not start more lookups while one is pending.
        qrCodeReaderView.setQRDecodingEnabled(false);
        // These globals are set before the server answers, so they keep these values even if the
        // lookup fails.
        UparkingConst.is_QRcode = true;
        UparkingConst.beida_plot_id = code[0];
        UparkingConst.beida_in_or_out = code[1];
        getParkingSpaces(code[0], code[1]);
    }

    private void getParkingSpaces(final String plot_id, final String in_or_out) {
        final MainActivity activity = (MainActivity) getActivity();
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(activity);
        // The vehicle is stored encrypted per member under KEY_VES_DATA_ plus the member id. When
        // it is absent, the default is the encryption of "{}", so Gson yields a Vehicle_data with
        // null fields, which the code below turns into "".
        final Vehicle_data vehicle = new Gson().fromJson(UparkingUtil.DecryptAES(activity, activity.settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(),
                UparkingUtil.EncryptAES(activity, "{}"))), Vehicle_data.class);
        // Both callbacks hide the dialog.
        activity.showProgressDialog();
        GetPksOfAParkingLotApi api = new GetPksOfAParkingLotApi(activity);
        api.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                activity.hideProgressDialog();
                try {
                    // A result of "1" means success. Other results are sorted by systemCode.
                    if (jsonObject.getString("result").equals("1")) {
                        // Parsed only to read the plots type. The full response also travels on as
                        // a string under beidaData.
                        Plot301Data plot = new Gson().fromJson(jsonObject.toString(), Plot301Data.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("beidaData", jsonObject.toString());
                        bundle.putString("vehicle_id", vehicle.getM_ve_id() == null ? "" : vehicle.getM_ve_id());
                        bundle.putString("m_plot_id", plot_id);
                        bundle.putString("in_or_out", in_or_out);
                        bundle.putString("plots_type", plot.getPlot_data().getM_plots_type());
                        BeidaParkingSpaceFragment fragment = new BeidaParkingSpaceFragment();
                        fragment.setArguments(bundle);
                        // Pops the top back-stack entry before adding the next fragment. This is
                        // skipped once this fragment is no longer attached, so an unrelated screen
                        // is not popped.
                        if (isAdded()) {
                            getParentFragmentManager().popBackStackImmediate();
                        }
                        activity.addFragment(fragment);
                    } else if (jsonObject.getString("systemCode").equals("SCID0000000009")) {
                        activity.errorHandler("SCID0000000009");
                    } else {
                        // Shows the server's title and description, then allows a new scan.
                        activity.mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));
                        qrCodeReaderView.setQRDecodingEnabled(true);
                    }
                } catch (JSONException e) {
                    // A missing key in the response leaves the dialog hidden but decoding still
                    // off.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // On a network or API error, the dialog is closed and scanning resumes.
                activity.hideProgressDialog();
                qrCodeReaderView.setQRDecodingEnabled(true);
            }
        });
        // Arguments in order are the token, the lot id and the plate number. A missing plate is
        // sent as "".
        api.execute(memberInfo.getToken(), plot_id, vehicle.getM_ve_plate_no() == null ? "" : vehicle.getM_ve_plate_no());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera starts in onResume and stops in onPause, so it only runs while the fragment
        // is in the foreground.
        qrCodeReaderView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity can be null after detach. The check avoids a cast on null when restoring the
        // toolbar.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showToolBar();
        }
    }
}
