/*
 * Shows the controllable devices of a booking's space or of a member space in a list dialog. Both
 * public constructors take the device list from their argument and pass it to the private one. The
 * private constructor keeps devices of control type 1 or 2, and each row goes to
 * ControlDeviceAdapter.
 */
package com.app.uparking.CustomUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.app.uparking.DAO.MemberRecord2.Data;
import com.app.uparking.DAO.MemberRecord2.Device_Data;
import com.app.uparking.DAO.Pkspace_data;
import com.app.uparking.MemberRecord.ControlDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices of a booking's space or of one of my spaces that can be controlled (control
 * type 1 or 2); each row's button goes through ControlDeviceAdapter to the activity.
 */
public class CustomControlDialog extends AlertDialog {

    public CustomControlDialog(Activity activity, Data data) {
        this(activity, data.getDevice_data());
    }

    public CustomControlDialog(Activity activity, Pkspace_data pkspaceData) {
        this(activity, pkspaceData.getDevice_data());
    }

    /**
     * A null device list gives an empty dialog; any other control type is dropped.
     */
    private CustomControlDialog(Activity activity, List<Device_Data> devices) {
        super(activity);
        ArrayList<Device_Data> controllable = new ArrayList<>();
        if (devices != null) {
            for (Device_Data device : devices) {
                if (device.getDvControlType() == 1 || device.getDvControlType() == 2) {
                    controllable.add(device);
                }
            }
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ControlDeviceAdapter(activity, controllable));
        setTitle("設備控制");
        setView(listView);
        // With a null listener, the button only closes the dialog.
        setButton(BUTTON_NEGATIVE, "關閉", (DialogInterface.OnClickListener) null);
    }
}
