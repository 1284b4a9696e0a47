/*
 * Shows one row per Device_Data with its description and a control button. Tapping the button
 * opens a confirmation DialogMessage, and confirming hands that row's device to
 * MainActivity.onHandleSelection.
 */
package com.app.uparking.MemberRecord;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberRecord2.Device_Data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;

import java.util.ArrayList;

public class ControlDeviceAdapter extends ArrayAdapter<Device_Data> {
    private final Context context;
    private final ArrayList<Device_Data> device_data;
    Activity activity;

    public ControlDeviceAdapter(Activity context, ArrayList<Device_Data> device_data) {
        // Passes -1 as the layout resource because getView below inflates its own row, so
        // ArrayAdapter's default view creation is not used.
        super(context, -1, device_data);
        this.context = context;
        this.device_data = device_data;
        this.activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so the tags and listener
        // always belong to this position.
        View rowView = inflater.inflate(R.layout.control_device_item, parent, false);
        Button btnControlDevice = rowView.findViewById(R.id.btn_DeviceControl);
        TextView tvDeviceName = rowView.findViewById(R.id.deviceName);
        tvDeviceName.setText(device_data.get(position).getDvDescription());
        tvDeviceName.setTag(device_data.get(position));

        // The button carries its Device_Data as a tag, which the confirm callback reads back from
        // the clicked view.
        btnControlDevice.setTag(device_data.get(position));
        btnControlDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast here already requires activity to be a MainActivity. Only the confirm
                // button acts; the negative and neutral callbacks are empty, so dismissing changes
                // nothing.
                new DialogMessage(
                        (MainActivity) activity, "泊車通提醒",
                        "請在安全可見的情況下控制設備。", "確認", "", "取消", null, null).
                        setDialogListener(new DialogListener() {
                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onPositiveClick() {
                                if (activity instanceof MainActivity) {
                                    // view is the tapped button, so its tag is the Device_Data of
                                    // the row the button was bound to.
                                    Device_Data data = (Device_Data) view.getTag();
                                    ((MainActivity) activity).onHandleSelection(0, data);
                                }
                            }

                            @Override
                            public void onNeutralButton() {

                            }
                        });
            }
        });
        return rowView;
    }
}
