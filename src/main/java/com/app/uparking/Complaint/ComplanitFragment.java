/*
 * Collects a complaint text, a plate number and photos, then hands them to
 * UparkingController.upLoadComplaint. onCreateView reads the arguments and prefills the title and
 * plate. onClick handles both buttons: the photo button adds picks to the shared images list up to
 * nine, and the submit button checks the text and uploads with the last known device location.
 * onDestroy releases the shared image picker.
 */
package com.app.uparking.Complaint;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.uparking.Controller.UparkingController;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Files a complaint about the object named by the arguments cpl_type and cpl_id (a booking, store,
 * offer, product or lot status row), with an optional plate number and up to 9 photos. The upload
 * itself is UparkingController.upLoadComplaint. A status-row report also brings plot_name and the
 * row as parkinglotStatusData, whose plate fills the plate field.
 */
public class ComplanitFragment extends Fragment implements View.OnClickListener {

    /**
     * Both default to "" when the argument is absent; they are sent as the complaint's type and
     * target id.
     */
    private String cpl_type = "";
    private String cpl_id = "";
    private EditText edit_description, edit_plate_no;
    private TextView tv_photo_count;
    /**
     * Grows across several picker sessions; nothing here removes entries.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complanit, container, false);
        TextView tv_title = view.findViewById(R.id.tv_title);
        edit_description = view.findViewById(R.id.edit_description);
        edit_plate_no = view.findViewById(R.id.edit_plate_no);
        tv_photo_count = view.findViewById(R.id.tv_photo_count);
        view.findViewById(R.id.btn_photo).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            cpl_type = bundle.getString("cpl_type", "");
            cpl_id = bundle.getString("cpl_id", "");
            tv_title.setText(bundle.getString("plot_name", ""));
            // JSON of the status row; optString yields "" when it has no m_plate_no, and malformed
            // JSON only prints a stack trace and leaves the field empty.
            String status = bundle.getString("parkinglotStatusData");
            if (status != null) {
                try {
                    edit_plate_no.setText(new JSONObject(status).optString("m_plate_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ((MainActivity) getActivity()).showToolBar();
        ((MainActivity) getActivity()).updateToolBarTitle("檢舉");
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photo:
                // Remaining slots are 9 minus the photos held; with 9 already chosen the picker is
                // not opened.
                if (9 - images.size() <= 0) {
                    ((MainActivity) getActivity()).mSnackbarMessage("照片最多只能9張");
                    return;
                }
                // For example, with 4 photos held the picker allows 5 more.
                AndroidImagePicker.getInstance().setSelectLimit(9 - images.size());
                AndroidImagePicker.getInstance().pickMulti(getActivity(), true, new AndroidImagePicker.OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(List<ImageItem> items) {
                        if (items != null) {
                            for (ImageItem item : items) {
                                // Each pick is copied into a new ImageItem that carries only its
                                // path.
                                images.add(new ImageItem(item.path, item.path, null, null, 0L, ""));
                            }
                            // The count shows the running total across all picks, not just this
                            // batch.
                            tv_photo_count.setText("已選擇 " + images.size() + " 張照片");
                        }
                    }
                });
                break;
            case R.id.btn_submit:
                // Trimmed, so text of only spaces counts as empty and is rejected.
                String description = edit_description.getText().toString().trim();
                if (description.equals("")) {
                    ((MainActivity) getActivity()).mSnackbarMessage("請輸入檢舉內容");
                    return;
                }
                // With no known location, 0 is sent for both latitude and longitude.
                Location location = UparkingConst.lastDeviceLocation;
                // No dialog is passed, and the plate is trimmed; the photo list is passed as it
                // stands.
                UparkingController.upLoadComplaint(UparkingUtil.GetMemberInfo(getActivity()).getToken(), cpl_id, description, null, getActivity(),
                        location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude(),
                        edit_plate_no.getText().toString().trim(), cpl_type, images);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The picker is a shared singleton, so it is released here before the fragment itself is
        // torn down.
        AndroidImagePicker.getInstance().onDestroy();
        super.onDestroy();
    }
}
