/*
 * Lets the user pick a map coordinate for a parking entry: the camera centre drives a blue marker
 * and two latitude/longitude text fields, and typing into those fields moves the camera back after
 * a delay. onCreateView reads the "editspace", "lat" and "long" arguments, binds views in init,
 * wires listeners in initListener, then asks the MapView for the map; onMapReady configures it,
 * checks location permission, picks a provider and centres the camera. Text search and voice input
 * hand off to SearchViewFragment, whose result returns through onCompeletd. google_Lat/google_Lng
 * hold the current selection, and the save button reports them to the registered listener before
 * popping the back stack.
 */
package com.app.uparking.GoogleSearch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.CALLBACK_LISTENER.CallBackListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CALLBACK_LISTENER.GoogleMapSearchListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.MapWrapperLayout;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class GoogleMapFragment extends Fragment implements GoogleMap.OnCameraIdleListener, OnMapReadyCallback, GoogleMap.OnMapLongClickListener, View.OnKeyListener,
        GoogleMap.OnMyLocationClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMyLocationButtonClickListener, CallBackListener,
        View.OnClickListener, GoogleMapSearchListener {

// ------------------------ Define Constant ------------------------

    private final static int REQUEST_CODE = 1234;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
// ------------------------ Define View Widget ------------------------

    private TextView mAutocomplete;
    private MapView mapView;
    private GoogleMap mMap;
    /**
     * move_marker follows the camera target and is created lazily by onCameraMove or onCameraIdle;
     * markerSearched is replaced on each Map_SetPlaceLocation call.
     */
    private Marker move_marker, markerSearched;
    private View view, transparentView;
    private CardView cardViewplaceSearch;
    private MapWrapperLayout mapWrapperLayout;
    private RelativeLayout mMapViewRoot;
    private EditText editLat, editLong;
    private Button btnSaveLatLng;
    private ImageButton btnVoiceRec;
    private FloatingActionButton mMyLocationButton;

// ------------------------ Define Global Variable ------------------------

    private SearchViewFragment searchViewFragment;
    /**
     * Name of the first provider, checked in the order network, GPS, passive, that has a last
     * known fix when onMapReady runs.
     */
    private String GPS_Str;
    /**
     * Decoded once in onCreateView before the map is requested, so every marker callback can rely
     * on it being set.
     */
    private Bitmap mMarkerIconbBlue;
    private GoogleMapSearchListener listener;
    private AudioManager audioManager;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Obtained in onMapReady and used there to choose GPS_Str and to register location updates.
     */
    private LocationManager mLocationManager = null;
    /**
     * Current selected coordinate: seeded from the "lat"/"long" arguments (0.0 when absent), then
     * updated by onCameraIdle, MoveToLatLng and onMapReady. It is read by the save button and by
     * the search launcher.
     */
    private double google_Lat, google_Lng;
    /**
     * Obtained at the end of onCreateView; used by checkMyGPS, locationChangeListener and onPause.
     */
    private LocationManager locationManager;
    /**
     * Set by locationChangeListener; it keeps any value from an earlier call when no provider has
     * a last known fix now.
     */
    private String provider;
    /**
     * Set to 1 just before a permission request is launched; handlePermissionResult acts only when
     * it is 1.
     */
    private int requestCode = 0;

    /**
     * Set by onCompeletd or by an unknown key code; onMapReady then centres on latitude/longitude
     * instead of the stored or device position.
     */
    private boolean isGoogleSearch = false;
    /**
     * Set when the user clicks or types in either coordinate field. The delayed parsers act only
     * while it is true, and onCameraIdle clears it once without overwriting the fields.
     */
    private boolean isClickEditLatLng = false;

    /**
     * Stays empty when the fragment has no arguments. That matches neither "0" nor "1", so
     * onMapReady takes its fixed fallback branch and onCameraMove creates no marker.
     */
    private String editspace = "";
    /**
     * Zoom level shared by MoveToLatLng, the my-location button and onMapReady.
     */
    int zoomLevel = 18;

    /**
     * Both watchers post their delayed parsers here; runnable holds only the most recently created
     * one.
     */
    private final Handler handler = new Handler();
    private Runnable runnable;

    /**
     * Coordinate delivered by the last search result in onCompeletd; it is used only when
     * isGoogleSearch is true.
     */
    private double latitude, longitude;
    /**
     * Each edit posts a fresh parser 2 s later, and earlier posts are not cancelled. Because each
     * parser reads the Editable when it runs, typing "121.5" quickly posts five parsers that all
     * see "121.5".
     */
    private TextWatcher textLongWatcher = new TextWatcher() {

        private final long DELAY = 2000; // milliseconds

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (isClickEditLatLng) {
                        try {
                            // Pairs the live longitude text with whatever the latitude field holds
                            // at run time. An empty field or partial text such as "-" throws
                            // NumberFormatException, which leaves the camera where it is.
                            LatLng latLng = new LatLng(Double.parseDouble(editLat.getText().toString()), Double.parseDouble(s.toString()));
                            MoveToLatLng(latLng);
                        } catch (NumberFormatException ignored) {
                            // incomplete or empty coordinate input
                        }
                    }
                }
            };
            // The first parser that moves the camera triggers onCameraIdle, which clears
            // isClickEditLatLng, so the parsers still queued from earlier keystrokes then do
            // nothing.
            handler.postDelayed(runnable, DELAY);
        }
    };

    /**
     * Same debounce as textLongWatcher, with the two fields swapped.
     */
    private TextWatcher textLatWatcher = new TextWatcher() {

        private final long DELAY = 2000; // milliseconds

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (isClickEditLatLng) {
                        try {
                            // Pairs the live latitude text with the longitude field's current
                            // text.
                            LatLng latLng = new LatLng(Double.parseDouble(s.toString()), Double.parseDouble(editLong.getText().toString()));
                            MoveToLatLng(latLng);
                        } catch (NumberFormatException ignored) {
                            // incomplete or empty coordinate input
                        }
                    }
                }
            };
            handler.postDelayed(runnable, DELAY);
        }
    };

// ------------------------ Define Listener That Implements Callback Method ------------------------


    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /* Requests the location permissions at runtime */
    private ActivityResultLauncher<String[]> requestPermissionLauncher;

    {
        // Registered in an instance initializer, so it runs during construction, before the
        // fragment reaches the created state that registerForActivityResult requires.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::handlePermissionResult);
    }

    /* place picker 放置搜尋定位點 */
    private void Map_SetPlaceLocation(LatLng latLng, String latLongName, String latLongAddress, String checkLatlng) {
        // Removes the previous searched marker and adds a new one only when checkLatlng is empty
        // and editspace is "1". The call in onMapReady happens in the "0" branch, so there the old
        // marker is removed and none is added.
        if (latLng == null) {
            return;
        }
        // Any exception, such as mMap still being null, is swallowed and leaves markers as they
        // were.
        try {

            if (markerSearched != null) {
                markerSearched.remove();
            }

            if (checkLatlng.equals("") && editspace.equals("1")) {
                MarkerOptions marker = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                        .fromBitmap(mMarkerIconbBlue));
                markerSearched = mMap.addMarker(marker);
            }

        } catch (Exception ex) {
        }


    }

    private void checkPermission() {


        // Requests both permissions if either one is missing; the outcome arrives in
        // handlePermissionResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestCode = 1;
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            requestPermissionLauncher.launch(permissions);
        }

    }

    @SuppressLint("NewApi")
    private void enableMyLocation() {
        // Without fine permission, the camera centres on the stored coordinate at zoom 17. With it
        // and GPS on, the my-location layer is enabled, provider updates are registered, and the
        // button click animates to the device fix. With GPS off, the camera moves to a fixed
        // coordinate and the user is offered the location settings.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            LatLng latlng = new LatLng(google_Lat, google_Lng);
            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
            }
        } else if (mMap != null) {
            if (UparkingUtil.isGPS_OPen(getActivity())) {
                mMap.setMyLocationEnabled(true);
                locationChangeListener();
                // Routes through onClick's my-location case, which animates the camera to the
                // map's current fix if one is known.
                mMyLocationButton.performClick();
            } else {
                LatLng latlng = new LatLng(25.0519881, 121.5494224);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
                if (isVisible() && getActivity() != null) {
                    new DialogMessage(getActivity(), "定位服務通知", "尚未開啟定位服務或提升定位精確度，按下確定前往開啟。", "確定", "取消", null, null)
                            .setDialogListener(new DialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    if (getActivity() != null) {
                                        getActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onNeutralButton() {

                                }
                            });
                }
            }
        }
    }

    @Override
    public void onCompeletd(String google_lat, String google_lng, String name, String address, boolean fromSearch) {
        isGoogleSearch = true;
        latitude = Double.parseDouble(google_lat);
        longitude = Double.parseDouble(google_lng);
        // Setting the text fires both watchers, but their parsers move the camera only if
        // isClickEditLatLng is true.
        editLat.setText(google_lat);
        editLong.setText(google_lng);
    }

    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round. For example, 59 dp at density 2.75 gives 162.25 +
        // 0.5 = 162.75, which becomes 162 px.
        return (int) (dp * scale + 0.5f);
    }

    public static void hideSoftKeyboard(MainActivity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when some view has focus; any exception is swallowed.
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }

    }


    /**
     * The first entry whose key is fine or coarse location decides the outcome. On a grant,
     * enableMyLocation checks fine permission again, so a coarse-only grant lands in its branch
     * that centres on the stored coordinate.
     */
    private void handlePermissionResult(Map<String, Boolean> permissions) {
        // Only the first location permission in the result is handled
        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
            String permissionName = entry.getKey();
            boolean isGranted = entry.getValue();

            if (permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                if (isGranted) {
                    // Permission is granted
                    if (requestCode == 1) {
                        enableMyLocation();
                    }
                } else {
                    // Permission is denied
                    if (requestCode == 1) {

                        // The dialog is shown only while the fragment is visible and attached; its
                        // positive button opens the system location settings.
                        if (isVisible() && getActivity() != null) {
                            new DialogMessage(getActivity(), "定位服務通知", "尚未開啟定位服務或提升定位精確度，按下確定前往開啟，如需查看該地區停車場，可使用搜尋的方式找到停車場。",
                                    "確定", "取消", null, null)
                                    .setDialogListener(new DialogListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            if (getActivity() != null) {
                                                getActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            }
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }

                                        @Override
                                        public void onNeutralButton() {

                                        }
                                    });
                        }

                    }
                }
                break; // Exit the loop after handling the specific permission
            }
        }
    }

    /**
     * 當GPS沒打開的時候，跳出提示框
     */
    private void openGPSDialog() {

        // Positive launches the location settings with request code 0, which onActivityResult does
        // not handle, so nothing is refreshed on return.
        if (isVisible()) {

            new DialogMessage((MainActivity) getActivity(), "GPS設定", "您尚未開啟定位或定位精準度位調整，請前往設定GPS定位", "設定", "取消", null, null)
                    .setDialogListener(new DialogListener() {

                        @Override
                        public void onPositiveClick() {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onNeutralButton() {

                        }
                    });

        }
    }

    /* 啟動語音輸入功能 */
    private void startVoiceRecognitionActivity() {
        // Uses the free-form language model with the "zh-TW" language tag. The result comes back
        // to onActivityResult under REQUEST_CODE.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH); //語音辨識

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.TAIWAN.toLanguageTag());      //選擇使用的語言
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.TAIWAN.toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, false);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說出您要搜尋的地方"); //提示輸入的文字
        startActivityForResult(intent, REQUEST_CODE);   //啟動語音辨識
    }

    public void MoveToLatLng(LatLng latLng) {
        // Jumps to zoom 18 without animation and records the coordinate. mMap must already be set,
        // which holds for the debounced parsers because they fire only after a field has been
        // edited.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 1f * zoomLevel));
        google_Lat = latLng.latitude;
        google_Lng = latLng.longitude;
    }

    public void checkMyGPS() {
        // Shows the GPS dialog when either the GPS or the network provider is off. It needs
        // locationManager, which is assigned in onCreateView.
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps_enabled || !network_enabled) {
            openGPSDialog();
        }
    }


// ------------------------ Define Override Method ------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * @param menu
     *     Initialize the contents of the Activity's standard options menu */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_booking_map_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // Forwards destruction to the MapView, then restores the host toolbar colours; both casts
        // assume the host is MainActivity and still attached.
        if (mapView != null) {
            mapView.onDestroy();
        }
        ((MainActivity) getActivity()).updateToolBarBackgroud(R.color.new_theme_background_color);
        ((MainActivity) getActivity()).updateToolBarDrawerArrowColor(getResources().getColor(R.color.white));
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * super is not called and nothing is written, so neither the MapView nor the fields save state
     * here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The MapView must receive this lifecycle call from its host fragment.
        mapView.onLowMemory();
    }

    /**
     * 地圖靜止後執行的方法
     */
    @Override
    public void onCameraIdle() {
        // Creates the blue marker at the camera target on the first idle, then only moves it
        // afterwards.
        if (move_marker == null) {
            move_marker = mMap.addMarker(new MarkerOptions().position(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude)));
            move_marker.setIcon(BitmapDescriptorFactory
                    .fromBitmap(mMarkerIconbBlue));
        } else {

            move_marker.setPosition(mMap.getCameraPosition().target);
        }


        // An idle that follows a typed coordinate consumes the flag and leaves the fields
        // untouched, so the user's text is not reformatted. For example, typing "25.1" makes one
        // parser move the camera, this branch clears the flag, and the remaining queued parsers
        // then skip.
        if (isClickEditLatLng) {
            isClickEditLatLng = false;
            return;
        } else {
            if (mMap != null && mMap.getCameraPosition() != null) {
                // Writes the settled camera target into the fields and the selection. The watchers
                // fire, but the flag is already false, so no camera move follows.
                editLat.setText(String.valueOf(mMap.getCameraPosition().target.latitude));
                editLong.setText(String.valueOf(mMap.getCameraPosition().target.longitude));
                google_Lat = mMap.getCameraPosition().target.latitude;
                google_Lng = mMap.getCameraPosition().target.longitude;
            }
        }

    }

    /**
     * 地圖移動事件
     */
    @Override
    public void onCameraMove() {

        // When no marker exists yet, "0" places it at the camera target and "1" places it at the
        // stored coordinate; any other editspace leaves it null. Once it exists, it tracks the
        // camera target on every move.
        if (move_marker == null) {

            if (editspace.equals("0")) {
                move_marker = mMap.addMarker(new MarkerOptions().position(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude)));
                move_marker.setIcon(BitmapDescriptorFactory
                        .fromBitmap(mMarkerIconbBlue));
            } else if (editspace.equals("1")) {
                move_marker = mMap.addMarker(new MarkerOptions().position(new LatLng(google_Lat, google_Lng)));
                move_marker.setIcon(BitmapDescriptorFactory
                        .fromBitmap(mMarkerIconbBlue));
            }

        } else {

            move_marker.setPosition(mMap.getCameraPosition().target);
        }

    }

    @Override
    public void onCameraMoveStarted(int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVoiceRec:

                startVoiceRecognitionActivity();
                break;

            // With GPS on but fine permission missing, this requests permission and later
            // continues in enableMyLocation. Otherwise it enables the location layer and animates
            // to the map's fix. getMyLocation can be null right after enabling, and then nothing
            // moves.
            case R.id.fab_MylocationButton:
                if (UparkingUtil.isGPS_OPen(getActivity())) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestCode = 1;
                        String[] permissions = new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        };
                        requestPermissionLauncher.launch(permissions);
                    } else {
                        if (mMap != null) {
                            mMap.setMyLocationEnabled(true);
                            Location myLocation = mMap.getMyLocation();
                            if (myLocation != null) {
                                // Logs the position through Activity_logApi before animating.
                                new Activity_logApi(getActivity(), "fab_MylocationButton", "fab_MylocationButton animateCamera", "latlng : " + myLocation.getLatitude() + ", " + myLocation.getLongitude());
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), zoomLevel));
                            }
                        }
                    }
                } else {
                    if (isVisible()) {
                        new DialogMessage((MainActivity) getActivity(), "定位服務通知", "尚未開啟定位服務或提升定位精確度，按下確定前往開啟。", "確定", "取消", null, null)
                                .setDialogListener(new DialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        if (getActivity() != null) {
                                            getActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onNeutralButton() {

                                    }
                                });
                    }
                }
                break;

            case R.id.editLong:
                // Arms the flag so the next debounced parse moves the camera.
                isClickEditLatLng = true;
                break;

            // Same as the longitude field.
            case R.id.editLat:
                isClickEditLatLng = true;
                break;
            case R.id.btnSaveLatLng:

                if (this.listener != null) {
                    // Reports the stored selection as strings, with an empty name and address and
                    // fromSearch set to false. Without a listener, the click only pops the back
                    // stack.
                    this.listener.onCompeletd(String.valueOf(google_Lat), String.valueOf(google_Lng), "", "", false);
                }

                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }

                break;
        }
    }

    @Override
    public void onCompelte() {
    }

    @Override
    public void onFail() {

    }

    /**
     * Binds views and seeds the fields from google_Lat/google_Lng. This runs before initListener
     * adds the watchers, so the seeding posts no parser. The click listener set here is replaced
     * later in onCreateView.
     */
    public void init() {

        btnVoiceRec = (ImageButton) view.findViewById(R.id.btnVoiceRec);
        mMyLocationButton = (FloatingActionButton) view.findViewById(R.id.fab_MylocationButton);
        btnSaveLatLng = (Button) view.findViewById(R.id.btnSaveLatLng);

        cardViewplaceSearch = (CardView) view.findViewById(R.id.cardView_PlaceSearch);
        mapView = (com.google.android.gms.maps.MapView) view.findViewById(R.id.mapView);


        mapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.map_relative_layout);
        mAutocomplete = (TextView) view.findViewById(R.id.places_autocomplete);
        editLong = (EditText) view.findViewById(R.id.editLong);
        editLat = (EditText) view.findViewById(R.id.editLat);

        mAutocomplete = (TextView) view.findViewById(R.id.places_autocomplete);
        mAutocomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_addParking", true);
                bundle.putString("latitude", String.valueOf(google_Lat));
                bundle.putString("longitude", String.valueOf(google_Lng));
                // searchViewFragment is created a few lines below, which is before any click can
                // reach this listener.
                searchViewFragment.setArguments(bundle);

                ((MainActivity) getActivity()).addFragment(searchViewFragment);
            }
        });

        // Must exist before initListener calls setListener on it.
        searchViewFragment = new SearchViewFragment();

        ((MainActivity) getActivity()).showToolBar();
        editLong.setText(String.valueOf(google_Lng));
        editLat.setText(String.valueOf(google_Lat));
    }

    public void initListener() {
        btnVoiceRec.setOnClickListener(this);
        editLong.setOnClickListener(this);
        // Any key marks a user edit; returning false lets the key still reach the EditText.
        editLong.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                isClickEditLatLng = true;

                return false;
            }
        });
        editLat.setOnClickListener(this);
        editLat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                isClickEditLatLng = true;
                return false;
            }
        });
        mMyLocationButton.setOnClickListener(this);
        btnSaveLatLng.setOnClickListener(this);
        searchViewFragment.setListener(this);
        // Watchers are attached only after init has seeded the fields, so the initial coordinates
        // do not trigger a camera move.
        editLong.addTextChangedListener(textLongWatcher);
        editLat.addTextChangedListener(textLatWatcher);
    }

    @SuppressLint("MissingPermission")
    public void locationChangeListener() {
        // Returns early when the manager is missing or when neither location permission is
        // granted.
        if (locationManager == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Under coarse permission, the provider is chosen in the order network, GPS, passive,
        // whichever first has a last known fix.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                provider = LocationManager.PASSIVE_PROVIDER;
            } else {
                UparkingUtil.isGPS_OPen(getActivity());
            }

            if (provider != null) {
                // Requests updates every 1000 ms or after 1 m of movement, delivered to the empty
                // locationListener.
                locationManager.requestLocationUpdates(provider, 1000, 1, locationListener);
            } else {
                // When no provider was ever found, the camera moves to a fixed coordinate at zoom
                // 18.
                LatLng my_latlng = new LatLng(25.00826456478965, 121.46271944046019);
                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(my_latlng, zoomLevel * 1f));
                }
            }
        }
    }

    /**
     * Handle the results of the voice recognition activity
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful voice result is handled; other codes, such as 0 from openGPSDialog,
        // fall through after super.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) //異動語音輸入功能
        {
            // The first alternative is taken as the spoken query.
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);      //取得語音辨識的結果

            Bundle bundle = new Bundle();
            // The current camera target and the spoken text become the search fragment's
            // arguments, replacing any set earlier, before MainActivity adds it.
            bundle.putString("latitude", String.valueOf(mMap.getCameraPosition().target.latitude));
            bundle.putString("longitude", String.valueOf(mMap.getCameraPosition().target.longitude));
            bundle.putString("voicString", thingsYouSaid.get(0));
            searchViewFragment.setArguments(bundle);

            ((MainActivity) getActivity()).addFragment(searchViewFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.google_map_search_layout, container, false);
        mMapViewRoot = (RelativeLayout) view.findViewById(R.id.mapview_root);

        // With a non-null root, the layout is attached to mMapViewRoot and the root itself is
        // returned.
        transparentView = View.inflate(getActivity(), R.layout.transparent_layout, mMapViewRoot);

        mMarkerIconbBlue = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_space4car_marker_blue)).getBitmap();

        if (getArguments() != null) {
            // Missing keys default to "0" and 0.0.
            editspace = getArguments().getString("editspace", "0"); //0:移動地圖 , 1:不移動地圖
            google_Lat = getArguments().getDouble("lat", 0d);
            google_Lng = getArguments().getDouble("long", 0d);
        }

        // init must run before initListener, because initListener uses the views and the search
        // fragment that init creates.
        init();
        initListener();

        // The MapView needs onCreate before getMapAsync; onMapReady then arrives asynchronously.
        mapView.onCreate(savedInstanceState);

        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(this);

        mMyLocationButton.setBackgroundColor(getResources().getColor(R.color.white_alpha));

        // Replaces the listener set in init. It acts only once the map has a camera position, and
        // it drops move_marker so it is recreated at the next camera move or idle.
        mAutocomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null && mMap.getCameraPosition() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_addParking", true);
                    bundle.putString("latitude", String.valueOf(mMap.getCameraPosition().target.latitude));
                    bundle.putString("longitude", String.valueOf(mMap.getCameraPosition().target.longitude));
                    searchViewFragment.setArguments(bundle);
                    move_marker.remove();
                    move_marker = null;
                    ((MainActivity) getActivity()).addFragment(searchViewFragment);
                }
            }
        });

        searchViewFragment.setListener(this);
        // The root view is made focusable and given focus so that it receives key events through
        // onKey.
        view.

                setOnKeyListener(this);

        view.

                setFocusable(true);
        view.

                setFocusableInTouchMode(true);
        view.

                requestFocus();
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        setHasOptionsMenu(false);

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        return view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Everything except key-up events is consumed.
        if (event.getAction() != KeyEvent.ACTION_UP)
            return true;

        switch (keyCode) {
            // An unknown key code marks that a search result is in use.
            case KeyEvent.KEYCODE_UNKNOWN:
                isGoogleSearch = true;
                return true;
            // Back pops this fragment off the back stack and returns false, so the event is not
            // consumed.
            case KeyEvent.KEYCODE_BACK:
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
                return false;
        }
        // Every other key-up is consumed.
        return true;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap mapGoogle) {
        // The map is stored before the visibility check, so callbacks still see it even when setup
        // is skipped.
        mMap = mapGoogle;

        if (!isVisible()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

        // Passes a 59 dp offset, converted to pixels, to the wrapper layout.
        mapWrapperLayout.init(mMap, getPixelsFromDp(getActivity(), 59));

        if (mMap != null) {
            mMap.setTrafficEnabled(false);
        }

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false); // 關閉室內地圖功能
        mMap.getUiSettings().setCompassEnabled(false); // 關閉指南針功能

        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveListener(this);


        // Without either location permission, setup stops here: the camera keeps its default
        // position and the fields keep their seeded values.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.getProviders(true);
        // The provider is picked in the same order as locationChangeListener. If none has a last
        // known fix, a settings dialog is shown and no updates or centring happen.
        if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
            GPS_Str = LocationManager.NETWORK_PROVIDER;
        } else if (mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
            GPS_Str = LocationManager.GPS_PROVIDER;
        } else if (mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
            GPS_Str = LocationManager.PASSIVE_PROVIDER;
        } else {
            new DialogMessage((MainActivity) getActivity(), "定位服務通知", "尚未開啟定位服務或提升定位精確度，按下確定前往開啟。", "確定", "取消", null, null)
                    .setDialogListener(new DialogListener() {
                        @Override
                        public void onPositiveClick() {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onNeutralButton() {

                        }
                    });

            return;
        }
        // Requests updates every 1000 ms with no minimum distance.
        mLocationManager.requestLocationUpdates(GPS_Str, 1000, 0, locationListener);

        // "1" centres on the search result if one arrived, otherwise on the coordinate passed in
        // the arguments.
        if ("1".equals(editspace)) {
            LatLng myLatLng = isGoogleSearch ? new LatLng(latitude, longitude) : new LatLng(google_Lat, google_Lng);
            ((MainActivity) getActivity()).map_MoveToLocation(mMap, myLatLng, zoomLevel, true);
        } else if ("0".equals(editspace)) {
            // The fix here is non-null because GPS_Str was chosen for having one. Unless a search
            // result is set, that fix becomes the selection.
            Location myLocation = mLocationManager.getLastKnownLocation(GPS_Str);
            LatLng myLatLng = isGoogleSearch ? new LatLng(latitude, longitude) : new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

            if (isGoogleSearch == false) {
                google_Lat = myLocation.getLatitude();
                google_Lng = myLocation.getLongitude();
            }

            ((MainActivity) getActivity()).map_MoveToLocation(mMap, myLatLng, zoomLevel, true);
            Map_SetPlaceLocation(myLatLng, "", "", "");
        } else {
            // Any other editspace value centres on a fixed coordinate and stores it as the
            // selection.
            LatLng myLatLng = new LatLng(25.0330352, 121.5605711);
            ((MainActivity) getActivity()).map_MoveToLocation(mMap, myLatLng, zoomLevel, true);
            google_Lat = 25.0330352;
            google_Lng = 121.5605711;
        }
        // The watchers fire but do not move the camera because the flag is false. The direct
        // onCameraMove call then places the marker before the first idle.
        editLat.setText(String.valueOf(google_Lat));
        editLong.setText(String.valueOf(google_Lng));
        onCameraMove();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
    }

    @Override
    public void onPause() {
        // The MapView must receive this lifecycle call from its host fragment.
        mapView.onPause();
        LocationRequest mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(15 * 60 * 1000);
        mLocationRequest.setMaxWaitTime(15 * 60 * 1000);
        mLocationRequest.setFastestInterval(15 * 60 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (locationManager != null) {
            // Stops the updates that locationChangeListener registered with the same listener.
            locationManager.removeUpdates(locationListener);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the MapView after the fragment resumes.
        mapView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The host registers here to receive the coordinate chosen with the save button.
     */
    public void setListener(GoogleMapSearchListener listener) {
        this.listener = listener;
    }
}
