/*
 * A DialogInterface click handler whose onClick does nothing, for dialog buttons that need no
 * action of their own.
 */
package com.app.uparking.ParkingLotManagement;

import android.content.DialogInterface;

class NoActionClickListener
    implements DialogInterface.OnClickListener
{

    NoActionClickListener()
    {
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
