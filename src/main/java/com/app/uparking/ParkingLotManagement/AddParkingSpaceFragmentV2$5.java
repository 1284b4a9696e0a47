package com.app.uparking.ParkingLotManagement;

import android.content.DialogInterface;

/**
 * Button listener with no action; clicking runs no fragment code.
 */
class AddParkingSpaceFragmentV2$5
    implements DialogInterface.OnClickListener
{

    AddParkingSpaceFragmentV2$5()
    {
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
