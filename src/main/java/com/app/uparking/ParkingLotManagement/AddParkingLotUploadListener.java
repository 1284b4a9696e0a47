/*
 * Receives the result of an upload call and decides where the screen goes next. Both outcomes
 * first hide MainActivity's progress dialog if the fragment is still visible and attached. On
 * success with type "9" and editMode "0", it either refreshes nearby lots at the map's camera
 * centre through getNearParkingLots when isAddParkingLot is set, or shows an AlertDialog. That
 * dialog's first button does the same refresh and its second replaces the screen with
 * ParkingSpaceTabFragment. With editMode "1" it pops the back stack instead.
 */
package com.app.uparking.ParkingLotManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.app.uparking.CALLBACK_LISTENER.ApiStringResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.TabLayout.ParkingSpaceTabFragment;

        class AddParkingLotUploadListener implements ApiStringResponseListener
        {

            /**
             * Compared with "9" in onCompleted; any other value leads to no navigation at all.
             */
            final String type;
            final String token;
            final AddParkingLotFragmentV2 fragment;

            AddParkingLotUploadListener(AddParkingLotFragmentV2 fragment, String type, String token)
            {
                this.fragment = fragment;
                this.type = type;
                this.token = token;
            }

            public void onCompleted(String s)
            {
                // getActivity() returns null once the fragment is detached, so this check avoids a
                // NullPointerException when a response arrives late.
                if(fragment.isVisible() && fragment.getActivity() != null)
                    ((MainActivity) fragment.getActivity()).hideProgressDialog();
                // Putting the constant first keeps a null editMode from throwing; a null value
                // simply matches neither branch.
                if(type.equals("9") && "0".equals(fragment.editMode))
                {
                    if(fragment.isAddParkingLot)
                        fragment.getNearParkingLots(token, "", String.valueOf(fragment.mMap.getCameraPosition().target.latitude), String.valueOf(fragment.mMap.getCameraPosition().target.longitude), true, true);
                    else
                    if(fragment.dialogBuilder == null && fragment.getActivity() != null)
                    {
                        fragment.dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
                        fragment.dialogBuilder.setMessage("\u662f\u5426\u8981\u524d\u5f80\u65b0\u589e\u8eca\u4f4d").setNegativeButton("\u662f", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialoginterface, int i)
                            {
                                fragment.getNearParkingLots(token, "", String.valueOf(fragment.mMap.getCameraPosition().target.latitude), String.valueOf(fragment.mMap.getCameraPosition().target.longitude), true, true);
                            }

                        }).setNeutralButton("\u5426", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialoginterface, int i)
                            {
                                ((MainActivity)fragment.getActivity()).replaceFragment(new ParkingSpaceTabFragment());
                            }

                        }).show();
                    }
                } else
                if(type.equals("9") && "1".equals(fragment.editMode) && fragment.getFragmentManager() != null && !fragment.getFragmentManager().isStateSaved() && fragment.getFragmentManager().getBackStackEntryCount() > 0)
                {
                    fragment.getFragmentManager().popBackStack();
                    return;
                }
                return;
            }

            public void onError(String s, String s1)
            {
                // Both strings are ignored; only the progress dialog is closed, and the form stays
                // as it was.
                if(fragment.isVisible() && fragment.getActivity() != null)
                    ((MainActivity) fragment.getActivity()).hideProgressDialog();
                return;
            }
        }
