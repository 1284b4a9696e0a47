/*
 * Shows the spaces of a plot for the signed-in member's vehicle and, once the member taps one,
 * requests a QR code for it through MainActivity. onCreateView reads the member and vehicle
 * records from the encrypted "LOGIN" preferences, takes the plot data and IDs from the fragment
 * arguments, sets the button wording by plot type and hands the plot data to init. init's row
 * listener stores the chosen pk_id and enables the booking button, and onClick then uses
 * plots_type to pick the payment or timing request. The toolbar is hidden while this screen is
 * built and shown again in onDestroy.
 */
package com.app.uparking.QRCode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.DAO.Plot301Data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

// 車位列表
public class BeidaParkingSpaceFragment extends Fragment implements View.OnClickListener {

    View rootView;
    public SharedPreferences settings;
    RecyclerView recyclerView;
    ImageView backButton;
    Button bookingButton;

    Plot301Data plotData;
    BeidaParkingSpaceAdapter adapter;
    private MemberInfo memberInfo;

    private String vehicle_id;    //車ID
    private String in_or_out;     //出入口
    private String m_plot_id;     //園區ID
    private String pk_id;
    private String plots_type;

    private TextView tv_Title, tv_plate_no, tv_title_description;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.qr_scanner_list, null);

        ((MainActivity) getActivity()).hideToolBar();

        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        //memberInfo
        String strSettingsInit = UparkingUtil.DecryptAES(getActivity(), settings.getString("MemberData", UparkingUtil.EncryptAES(getActivity(), "{}")));
        memberInfo = gson.fromJson(strSettingsInit, MemberInfo.class);

        //VesInfo
        String strSettingsVES = UparkingUtil.DecryptAES(getActivity(), settings.getString("KEY_VES_DATA" + "_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(getActivity(), "{}")));
        Vehicle_data veslistData = gson.fromJson(strSettingsVES, Vehicle_data.class);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        backButton = (ImageView) rootView.findViewById(R.id.image_back);
        bookingButton = (Button) rootView.findViewById(R.id.btn_Booking);
        tv_title_description = rootView.findViewById(R.id.tv_title_description);
        tv_Title = (TextView) rootView.findViewById(R.id.tv_Title);
        tv_plate_no = (TextView) rootView.findViewById(R.id.tv_plate_no);
        backButton.setOnClickListener(this);
        bookingButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        Bundle bundle = getArguments();
        gson = new Gson();
        if (bundle != null) {
            // The list data arrives as a JSON string under "beidaData"; a missing key parses "{}",
            // giving a Plot301Data with no fields set.
            plotData = gson.fromJson(getArguments().getString("beidaData", "{}"), Plot301Data.class); //車位資料
            vehicle_id = bundle.getString("vehicle_id", "");
            m_plot_id = bundle.getString("m_plot_id", "");
            in_or_out = bundle.getString("in_or_out", "");
            plots_type = bundle.getString("plots_type", "");
        }
        if (veslistData != null)
        {
            if (!veslistData.getM_ve_plate_no().equals("")) {
                tv_plate_no.setText(veslistData.getM_ve_plate_no());
            }
        }
        // Type "300" gets the pay wording and "301" the start-timing wording; any other type keeps
        // the layout's text. The same "300" test later picks which QR request onClick sends.
        if (plots_type.equals("300")) {
            bookingButton.setText("繳費");
            tv_title_description.setText("請點選您停的車位繳費");
        } else if (plots_type.equals("301")){
            bookingButton.setText("開始計時");
            tv_title_description.setText("請點選您停的車位開始計時");
        }
        if (plotData != null) {
            init(plotData);
            if (plotData.getPlot_data() != null)
            {
                if (!plotData.getPlot_data().getM_plots_name().equals(""))
                {
                    tv_Title.setText(plotData.getPlot_data().getM_plots_name());
                }
            }
        }
        // The only place that enables this button is the row listener in init, so a request is
        // sent only after a row has set pk_id.
        bookingButton.setEnabled(false);
        ((MainActivity) getActivity()).hideProgressDialog();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((MainActivity) getActivity()).showToolBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Makes a new adapter on each call. pk_id comes from the adapter's rows at the tapped
     * position.
     */
    public void init(final Plot301Data plotData) {
        if (recyclerView != null) {
            adapter = new BeidaParkingSpaceAdapter(getActivity(), plotData);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            adapter.setOnItemClickListener(new BeidaParkingSpaceAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Each tap replaces the earlier pk_id; the index matches adapter.items, which
                    // holds no null entries.
                    bookingButton.setEnabled(true);
                    pk_id = adapter.items.get(position).getM_pk_id();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_Booking:
                ((MainActivity) getActivity()).showProgressDialog();
                // The progress dialog is shown first. Type "300" calls getInanQRcode with the
                // chosen space and "1"; every other type calls getBeidaQRcode with the plot ID,
                // "0", the entrance or exit value and the space.
                if (plots_type.equals("300")) {
                    ((MainActivity) getActivity()).getInanQRcode(memberInfo.getToken(), pk_id, vehicle_id, "1");
                } else {
                    ((MainActivity) getActivity()).getBeidaQRcode(memberInfo.getToken(), m_plot_id, vehicle_id, "0", in_or_out, pk_id, "");
                }
                break;
            case R.id.image_back:
                getFragmentManager().popBackStack();
                break;
        }
    }
}
