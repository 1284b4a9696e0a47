/*
 * Handles a tap on a parking-space marker's booking control by deciding whether to open the
 * booking details screen. The checks run in this order: a login token, that the marker's tag is a
 * Pkspace_data, that the space allows booking, that a default plate number is set, and that a card
 * or third-party payment is bound. When a check fails, the listener shows a dialog or disables a
 * button instead of opening the screen. Administrators then go straight through; other members
 * with GPS on must be within 200 metres of the space. Each passing path waits 100 ms, refreshes
 * member info and adds a BookingDetailsFragment, all through state held on the owning
 * BookingMapFragment.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.GovPksData.Pkspace_data;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.android.gms.maps.model.Marker;

/**
 * One instance is built per marker and keeps the fragment, the marker and the space, so onClick
 * needs no lookup.
 */
class BookingMarkerClickListener implements View.OnClickListener {
    final BookingMapFragment mapFragment;
    final Marker marker;
    final Pkspace_data parkingSpace;

    BookingMarkerClickListener(BookingMapFragment bookingMapFragment, Marker marker, Pkspace_data parkingSpace) {
        this.mapFragment = bookingMapFragment;
        this.marker = marker;
        this.parkingSpace = parkingSpace;
    }

    @Override
    public void onClick(View v) {
        // 登入狀態確認
        if (mapFragment.memberInfo == null || mapFragment.memberInfo.getToken().equals("")) {
            ((MainActivity) mapFragment.getActivity()).mLoginAndVehicle_Dialog("尚未登入會員", "登入會員後即可進入預約設定,是否登入?", "0");
        } else {
            // Only the tag's type is tested here; everything below uses the parkingSpace passed to
            // the constructor, not the tag itself.
            if (marker.getTag() instanceof Pkspace_data) {
                if (parkingSpace.getCan_booking()) {
                    // The label is set before the plate and payment checks, so it changes even
                    // when a later check stops the booking.
                    mapFragment.btn_settings.setText("設定");
                    //判斷預設車牌號碼是否有設定，
                    if (mapFragment.ve_data != null && mapFragment.ve_data.getM_ve_plate_no() != null && !mapFragment.ve_data.getM_ve_plate_no().equals("")) {
                        //判斷信用卡或第三方支付是否有綁定
                        if (mapFragment.memberInfo.getM_tappay_is_bind() == 0 && mapFragment.memberInfo.getM_tappay_card().size() == 0 && mapFragment.memberInfo.getM_default_dpt_trade_platform() == 0) {
                            // This dialog appears only when all three payment indicators are
                            // empty: the TapPay bind flag is 0, no cards are stored and the
                            // default trade platform is 0.
                            mapFragment.dialogMessage = new DialogMessage((MainActivity) mapFragment.getActivity(), "自助計費提醒", "需綁定信用卡或綁定第三方支付才可自助計費", "綁定信用卡", "綁定第三方", "取消", null, null);
                            mapFragment.dialogMessage.setDialogListener(new DialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    //綁定信用卡
                                    UparkingConst.isBindCard = true;
                                    // The positive button sets the bind flag and passes 0 for card
                                    // binding; the neutral button passes 1 for third-party
                                    // binding; the negative button does nothing.
                                    mapFragment.showBindingCreditCardDialog(0);
                                }

                                @Override
                                public void onNeutralButton() {
                                    //綁定三方
                                    mapFragment.showBindingCreditCardDialog(1);
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                        } else {
                            //判斷會員是否為管理員
                            if (mapFragment.memberInfo.getIs_administrator() == 1) {
                                try {
                                    // Administrators skip every location check; whether the space
                                    // can be booked is checked again when the posted runnable runs
                                    // 100 ms later.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //可否自助計費
                                            if (parkingSpace.getCan_booking()) {
                                                // Only this administrator path clears the fragment's
                                                // markers, circles and stored spaces before the
                                                // details screen is added; the member paths below
                                                // leave them in place.
                                                mapFragment.mapMarkers.clear();
                                                mapFragment.mapCircles.clear();
                                                mapFragment.db_parkingSpaces.clear();
                                                ((MainActivity) mapFragment.getActivity()).getServerMemberInfo();
                                                ((MainActivity) mapFragment.getActivity()).addFragment(BookingDetailsFragment.newInstance(parkingSpace, mapFragment.ve_data.getM_ve_id(), mapFragment.ve_data, true));
                                            } else {
                                                UparkingConst.wifiPromptDialog(mapFragment.getActivity(), "自助計費失敗", "非自助計費區域。", true);
                                            }
                                        }
                                    }, 100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Returning here keeps administrators out of the GPS and distance
                                // checks below.
                                return;
                            }

                            //檢查Gps是否開啟
                            LocationManager mLocationManager = (LocationManager) mapFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
                            // Only the GPS provider's enabled state is read, whatever the variable
                            // is called.
                            boolean isNetworkLocationEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            if (isNetworkLocationEnabled) {
                                // distanceBetween writes the distance in metres into distance[0];
                                // a one-element array is enough because only that value is read.
                                // For example, a device 150 m away passes the check, while one 250
                                // m away gets the "too far" prompt.
                                float[] distance = new float[1];
                                if (UparkingConst.lastDeviceLocation != null) {
                                    // 計算距離
                                    Location.distanceBetween(UparkingConst.lastDeviceLocation.getLatitude(), UparkingConst.lastDeviceLocation.getLongitude(), parkingSpace.getM_pk_lat(), parkingSpace.getM_pk_lng(), distance);
                                    // 小於200公尺
                                    if (distance[0] <= 200) {
                                        try {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((MainActivity) mapFragment.getActivity()).getServerMemberInfo();
                                                    ((MainActivity) mapFragment.getActivity()).addFragment(BookingDetailsFragment.newInstance(parkingSpace, mapFragment.ve_data.getM_ve_id(), mapFragment.ve_data, true));
                                                }
                                            }, 100);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        //確認是否連接WIFI
                                        if (UparkingConst.checkWifi(mapFragment.getActivity())) {
                                            // If Wi-Fi is already connected, the member is told to
                                            // park first; otherwise the message suggests turning
                                            // on Wi-Fi and reopening the app to improve
                                            // positioning.
                                            UparkingConst.wifiPromptDialog(mapFragment.getActivity(), "", "您距離車位太遠，請停好車再開單。", true);
                                        } else {
                                            UparkingConst.wifiPromptDialog(mapFragment.getActivity(), "", "您距離車位太遠，建議您開啟WIFI並重新開啟APP增加定位精確度。", false);
                                        }
                                    }
                                } else {
                                    // With GPS on but no last known device location, the
                                    // fragment's GPS check runs instead of opening the booking
                                    // screen.
                                    mapFragment.checkMyGPS();
                                }
                            } else {
                                // GPS未開啟
                                try {
                                    // With GPS off, no distance check is made and the details
                                    // screen opens after the same 100 ms delay.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((MainActivity) mapFragment.getActivity()).getServerMemberInfo();
                                            ((MainActivity) mapFragment.getActivity()).addFragment(BookingDetailsFragment.newInstance(parkingSpace, mapFragment.ve_data.getM_ve_id(), mapFragment.ve_data, true));
                                        }
                                    }, 100);
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        // A missing plate number prompts for one only while the fragment is
                        // visible, so a hidden fragment shows no dialog.
                        if (mapFragment.isVisible()) {
                            mapFragment.showAskVehiclePlateNoDialog();
                        }
                    }
                } else {
                    // A space that cannot be booked only disables the pay button; no message is
                    // shown.
                    mapFragment.btn_Pay.setEnabled(false);
                }
            }
        }
    }

}
