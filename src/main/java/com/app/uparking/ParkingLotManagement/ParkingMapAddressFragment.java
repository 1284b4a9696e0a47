/*
 * Lets the user choose a parking lot address and hands it on to the next step of adding a lot. The
 * address comes back from a SearchViewFragment, opened by a tap on the address text or with a
 * spoken query, through onCompeletd, which fills lat, lng and address. On Next, the fragment
 * checks location permission, directly or through the permission launcher, and then passes those
 * values to AddParkingLotFragmentV2. The device's last known fix, read once when the view is
 * created, only sets latitude and longitude, which serve as the search centre. Next goes on only
 * after a search has set non-zero coordinates.
 */
package com.app.uparking.ParkingLotManagement;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CALLBACK_LISTENER.GoogleMapSearchListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.GoogleSearch.SearchViewFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 停車場地址輸入
 */
public class ParkingMapAddressFragment extends Fragment implements View.OnClickListener, GoogleMapSearchListener {

    /**
     * Captured in onCreateView; the dialogs and onResume null-check it before use.
     */
    FragmentActivity hostActivity;
    /**
     * Google 要求之權限碼，任意指定
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    private ImageView image_back;
    private Button btnNext;

    /**
     * Stays null when neither location permission is granted, so onDestroyView checks it before
     * removing updates.
     */
    private LocationManager mLocationManager;
    private String GPS_Str;

    private SearchViewFragment searchViewFragment;
    private TextView mAutocomplete;
    private ImageButton btnVoiceRec;

    /**
     * Tags the speech recognition request so onActivityResult can pick out its result.
     */
    private static final int REQUEST_CODE = 1234;

    /**
     * Set just before the permission launch so handlePermissionResult's switch knows which action
     * to resume after the grant.
     */
    private int requestCode = 0;

    /**
     * Chosen address coordinates, 0.0 until onCompeletd runs; a zero here counts as "no address
     * yet" in every Next path.
     */
    private double lat, lng;

    /**
     * Fallback search centre, replaced only when getLocationManager finds a last known fix.
     */
    private double longitude = 121.5605711, latitude = 25.0330352;

    /**
     * The address starts as the prompt text shown in the field; it is passed on only after
     * onCompeletd overwrites it along with lat/lng.
     */
    private String editspace="0", address = "請輸入正確的停車場地址";

    private Boolean isAddParkingLot = false;

    /**
     * 權限請求
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            this::handlePermissionResult);

    /**
     * 檢查定位權限，已允許時前往新增停車場，否則請求權限
     */
    private void checkPermission() {
        // Both permissions must already be granted to skip the request; if either is missing, both
        // are requested together.
        if (ContextCompat.checkSelfPermission(hostActivity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(hostActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestCode = LOCATION_PERMISSION_REQUEST_CODE;
            String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            requestPermissionLauncher.launch(permission);
        } else {
            // Permission is already granted
            if (editspace.equals("0") && lat != 0.0 && lng != 0.0){
                AddParkingLotFragmentV2 fragment = new AddParkingLotFragmentV2();
                Bundle bundle = new Bundle();
                bundle.putString("editspace", editspace);
                bundle.putString("Address",address);
                bundle.putDouble("lat", lat);
                bundle.putDouble("lng", lng);
                // The flag is written only when true, so the receiver sees it as absent otherwise.
                if (isAddParkingLot){
                    bundle.putBoolean("isAddParkingLot", true);
                }
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(fragment);
            } else {
                if(hostActivity != null) {
                    UparkingConst.dialogMessage(hostActivity, "未完成地址輸入", "請確認您是否輸入地址。", "確定", "", "0");
                }
            }
        }
    }

    /**
     * 權限設定回傳
     */
    private void handlePermissionResult(Map<String, Boolean> result) {
        // The map holds one entry per requested permission; whichever location entry the loop
        // reaches first decides the outcome, and the break below stops after it.
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            String permissionKey = entry.getKey();
            Boolean grant = entry.getValue();

            if (permissionKey.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    permissionKey.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // On grant, the same address check and hand-off as in checkPermission run for the
                // stored request code.
                if (grant) {// 允許權限
                    switch (requestCode) {
                        case LOCATION_PERMISSION_REQUEST_CODE:
                            if (editspace.equals("0") && lat != 0.0 && lng != 0.0){
                                AddParkingLotFragmentV2 fragment = new AddParkingLotFragmentV2();
                                Bundle bundle = new Bundle();
                                bundle.putString("editspace", editspace);
                                bundle.putString("Address",address);
                                bundle.putDouble("lat", lat);
                                bundle.putDouble("lng", lng);
                                if (isAddParkingLot){
                                    bundle.putBoolean("isAddParkingLot", true);
                                }
                                fragment.setArguments(bundle);
                                ((MainActivity) getActivity()).addFragment(fragment);
                            } else {
                                if(hostActivity != null) {
                                    UparkingConst.dialogMessage(hostActivity, "未完成地址輸入", "請確認您是否輸入地址。", "確定", "", "0");
                                }
                            }
                            break;
                    }
                } else { // 拒絕權限時，開啟設定面

                    // On denial, the shared dialog helper is called with two buttons and type "9".
                    UparkingConst.dialogMessage(getActivity(), "無法使用該功能",
                            "您拒絕使用權限無法使用該功能，是否前往允許該權限？",
                            "前往設定", "取消", "9");
                }
                break;
            }
        }
    }

    /**
     * Start the positioning service
     *
     * @throws SecurityException
     */
    private void getLocationManager() {
        // Either permission is enough here, unlike checkPermission, which needs both.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Providers are tried in the order network, GPS, passive, and the first with a last
            // known fix is used.
            if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                GPS_Str = LocationManager.NETWORK_PROVIDER;
            } else if (mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                GPS_Str = LocationManager.GPS_PROVIDER;
            } else if (mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                GPS_Str = LocationManager.PASSIVE_PROVIDER;
            } else {
                // Notify users to open GPS
                new DialogMessage((MainActivity) getActivity(),
                        "定位服務通知",
                        "尚未開啟定位服務或提升定位精確度，按下確定前往開啟。",
                        "確定",
                        "取消",
                        null,
                        null).setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        if (getActivity() != null) {
                            getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onNeutralButton() {

                    }
                });
                // Leaves the fallback coordinates in place and registers no listener.
                return;
            }

            // Asks for updates every 1000 ms with no minimum distance, but the listener's methods
            // are empty, so the coordinates only ever come from the single last-known read below.
            mLocationManager.requestLocationUpdates(GPS_Str, 1000, 0, locationListener);

            // A second read, because the provider's cached fix can still be null between the check
            // above and here.
            Location location = mLocationManager.getLastKnownLocation(GPS_Str);

            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }
    }

    /**
     * Positioning service related monitoring
     */
    public LocationListener locationListener = new LocationListener() {
        // Empty body: location updates do not change latitude or longitude.
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Opens the system speech recognizer with a free-form model and Taiwan locale; the result
     * returns to onActivityResult under REQUEST_CODE.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.TAIWAN.toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.TAIWAN.toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, false);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說出您要前往的地方");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the voice request is handled; cancels and other codes fall
        // through.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Bundle bundle = new Bundle();
            bundle.putString("latitude", String.valueOf(latitude));
            bundle.putString("longitude", String.valueOf(longitude));
            bundle.putBoolean("is_addParking", true);
            // The first entry of the recognizer's results is the one sent as the search text.
            bundle.putString("voicString", matches.get(0));
            // The single searchViewFragment instance is reused; each open replaces its arguments
            // with a fresh bundle.
            searchViewFragment.setArguments(bundle);
            ((MainActivity) getActivity()).addFragment(searchViewFragment);
        }
    }

    View rootView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment framework attaches the view itself.
        rootView = inflater.inflate(R.layout.parking_edit_address_layout, null);
        hostActivity = getActivity();
        Bundle budle = getArguments();
        if (budle != null){
            // Missing arguments keep editspace "0" and isAddParkingLot false.
            editspace = budle.getString("editspace", "0");
            isAddParkingLot = budle.getBoolean("isAddParkingLot", false);
        }
        mAutocomplete = rootView.findViewById(R.id.places_autocomplete);
        btnNext = rootView.findViewById(R.id.btnNext);
        image_back = rootView.findViewById(R.id.image_back);
        btnVoiceRec = rootView.findViewById(R.id.btnVoiceRec);
        btnNext.setOnClickListener(this);
        image_back.setOnClickListener(this);

        // Runs before either search entry point can build its bundle, so the search centre is
        // already the device fix when one exists.
        getLocationManager();
        searchViewFragment = new SearchViewFragment();
        // Makes this fragment the receiver of onCompeletd and onFail from the search screen.
        searchViewFragment.setListener(this);

        mAutocomplete.setText(address);
        mAutocomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap path sends the same centre and is_addParking flag as the voice path, but
                // without a voice string.
                Bundle bundle = new Bundle();
                bundle.putString("latitude", String.valueOf(latitude));
                bundle.putString("longitude", String.valueOf(longitude));
                bundle.putBoolean("is_addParking", true);
                searchViewFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(searchViewFragment);
            }
        });

        btnVoiceRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognitionActivity();
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                // Runtime permissions exist only from Android M, so older devices skip straight to
                // the address check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                } else {
                    if (editspace.equals("0") && lat != 0.0 && lng != 0.0){
                        AddParkingLotFragmentV2 fragment = new AddParkingLotFragmentV2();
                        Bundle bundle = new Bundle();
                        bundle.putString("editspace", editspace);
                        bundle.putString("Address",address);
                        bundle.putDouble("lat", lat);
                        bundle.putDouble("lng", lng);
                        if (isAddParkingLot){
                            bundle.putBoolean("isAddParkingLot", true);
                        }
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).addFragment(fragment);
                    } else {
                        if(hostActivity != null) {
                            UparkingConst.dialogMessage(hostActivity, "未完成地址輸入", "請確認您是否輸入地址。", "確定", "", "0");
                        }
                    }
                }
                break;
            case R.id.image_back:
                // Pops only when there is an entry, so the back arrow does nothing on an empty
                // back stack.
                if (getFragmentManager()!= null && getFragmentManager().getBackStackEntryCount() > 0){
                    getFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the search or next screen.
        if(hostActivity != null) {
            ((MainActivity) hostActivity).hideToolBar();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes requestLocationUpdates from getLocationManager so the listener is not kept after
        // the view goes away.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onCompeletd(String location_lat, String location_lng, String placeName, String address, boolean isLocationEnable) {
        // The strings are parsed as doubles, e.g. "25.0330352" becomes 25.0330352, which is
        // non-zero and lets Next proceed; a non-numeric string throws NumberFormatException.
        lat = Double.parseDouble(location_lat);
        lng = Double.parseDouble(location_lng);
        this.address = address;
    }

    @Override
    public void onFail() {
    }

}
