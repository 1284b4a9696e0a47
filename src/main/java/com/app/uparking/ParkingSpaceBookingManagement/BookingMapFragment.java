/*
 * Runs the home map. When the map is ready it centres on the device, or on the default point, and
 * starts a search. searchThisArea clears every marker and list, sizes the radius from the visible
 * region, starts a pulsing circle and requests the first of ten rings from ParkingSpaceGpsSearch.
 * Ring replies go to SearchResponseListener, which uses this fragment's lists, searchStep and draw
 * methods; the error path here ends the search and re-enables the buttons. Tapping a lot or
 * roadside marker sets btn_Pay's label and action, and getMemberData refreshes memberInfo, token
 * and ve_data before each search and tap.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.API.GovGpsSearchApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.BookingEditSettingCallback;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CALLBACK_LISTENER.GoogleMapSearchListener;
import com.app.uparking.Controller.UparkingController;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.GoogleSearch.SearchViewFragment;
import com.app.uparking.GovPksData.Pkspace_data;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.ModifyUserInfoFragment;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.BookingResponse;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.GovPlots;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.GovPlotsOpenData;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspaces;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.app.uparking.Vehicle.MemberVehicleListFragment;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 首頁地圖：以地圖中心分十圈搜尋附近的停車場、特約停車場與路邊車格（每圈的回覆由
 * SearchResponseListener 畫上標記），即時模式另外查詢公有停車場。點選標記後由下方按鈕進入預約或自助計費。
 */
public class BookingMapFragment extends Fragment implements OnMapReadyCallback, GoogleMapSearchListener {

    /**
     * The same zoom is used for every camera move here: the default point, the device location and
     * a picked place.
     */
    private static final int zoomLevel = 16;
    /** 未取得定位時的地圖中心（台北市） */
    private static final LatLng DEFAULT_LOCATION = new LatLng(25.0330352, 121.5605711);

    FragmentActivity fragmentActivity;
    GoogleMap mMap;
    private MapView mapView;
    private TextView places_autocomplete, txt_pkl_count;
    private ImageButton btn_MyLocation;
    Button btn_settings, btn_Pay, btn_Search_Area;
    ToggleButton btn_markerStatus;
    DialogMessage dialogMessage;
    Circle circle;
    ValueAnimator searchAnimator;
    Bitmap smallMarkerIconGray, smallMarkerIconbBlue, smallMarkerIconGreen;

    MemberInfo memberInfo;
    Vehicle_data ve_data;
    String token = "";
    /**
     * Re-read from KEY_SERARCH_BOOK_TYPE at the start of each search. openBookingEditSetting
     * compares it with "1" to decide whether mClock is reused.
     */
    String book_type = "1";
    /** A space to open as soon as a ring contains it; SearchResponseListener compares it with "" by identity. */
    String targetPkId = "";
    String s4c_id = "";
    /**
     * Starts from the "is_booking_type_gov" argument and follows the toggle. It sets the search
     * button's label after an error and is passed on to the booking screens.
     */
    boolean realtimeMode = false;
    /**
     * Set back to false at the start of every search.
     */
    boolean dataLoaded = false;
    /**
     * The ring counter: 1 for the first request. The error listener sets it to 10, the number of
     * the last ring.
     */
    int searchStep = 0;
    /** Radius in metres of the whole search; ring k covers searchDistance*(k-1)/10 to searchDistance*k/10. */
    int searchDistance = 1000;
    /**
     * The last duration chosen in the booking settings. btn_settings shows it in months for "1002"
     * and in hours otherwise. It starts at 1.
     */
    private float mClock = 1f;

    BookingResponse bookingResponse;
    /**
     * Lots and roadside spaces of the current search, which updatePklView counts. searchThisArea
     * empties all six lists together with the map.
     */
    ArrayList<Plots_data> plots_data = new ArrayList<>();
    ArrayList<Pkspaces> pkspaces = new ArrayList<>();
    ArrayList<Marker> plotMarkers = new ArrayList<>();
    ArrayList<Marker> mapMarkers = new ArrayList<>();
    ArrayList<Circle> mapCircles = new ArrayList<>();
    ArrayList<Pkspace_data> db_parkingSpaces = new ArrayList<>();

    private SharedPreferences settings;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Keeps the shared last location current while updates run, that is, from onResume to onPause.
     */
    private final LocationListener locationListener = location -> UparkingConst.lastDeviceLocation = location;

    /**
     * Registered as a field initialiser, which the activity-result API requires before the
     * fragment is created. Whatever the user answers, moveToMyLocation(true) runs; if permission
     * is denied, it falls back to searching the current view.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> moveToMyLocation(true));

    /** The toolbar comes back when the screens opened over the map are closed. */
    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        // isAdded guards against a callback after detach. A count of 0 means the map is the top
        // screen again.
        if (isAdded() && getParentFragmentManager().getBackStackEntryCount() == 0) {
            ((MainActivity) fragmentActivity).showToolBar();
        }
    };

    /**
     * Tag for lot markers, so the click handlers can tell them from roadside (Pkspace_data) and
     * public-lot markers.
     */
    public class MarkerTag {
        Plots_data plotsData;
    }

    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 30 dp at density 3 gives 90 + 0.5 = 90.5,
        // which the cast turns into 90.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_map, container, false);
        fragmentActivity = getActivity();
        // The same "LOGIN" preferences hold the KEY_SERARCH_* window and each member's stored
        // vehicle.
        settings = fragmentActivity.getSharedPreferences("LOGIN", 0);
        if (getArguments() != null) {
            // Without arguments the map opens with realtimeMode false.
            realtimeMode = getArguments().getBoolean("is_booking_type_gov", false);
        }

        mapView = view.findViewById(R.id.mapView);
        places_autocomplete = view.findViewById(R.id.places_autocomplete);
        txt_pkl_count = view.findViewById(R.id.txt_pkl_count);
        btn_MyLocation = view.findViewById(R.id.btn_MyLocation);
        btn_settings = view.findViewById(R.id.btn_settings);
        btn_Pay = view.findViewById(R.id.btn_Pay);
        btn_Search_Area = view.findViewById(R.id.btn_Search_Area);
        btn_markerStatus = view.findViewById(R.id.btn_markerStatus);

        // Each icon is scaled once here to 30×40 dp and reused for every marker.
        smallMarkerIconbBlue = getMarkerIcon(R.mipmap.ic_space4car_marker_blue);
        smallMarkerIconGray = getMarkerIcon(R.drawable.ic_booking_marker_gray);
        smallMarkerIconGreen = getMarkerIcon(R.drawable.ic_booking_marker_green);

        // Set before the listener is attached, so restoring the state does not start a search.
        btn_markerStatus.setChecked(realtimeMode);
        btn_markerStatus.setOnCheckedChangeListener((buttonView, isChecked) -> {
            realtimeMode = isChecked;
            searchThisArea();
        });
        btn_Search_Area.setOnClickListener(v -> searchThisArea());
        btn_settings.setOnClickListener(v -> showBookingTypeDialog());
        btn_MyLocation.setOnClickListener(v -> moveToMyLocation(false));
        places_autocomplete.setOnClickListener(v -> openSearchView());
        // Stays disabled until a marker is tapped or a target space is shown.
        btn_Pay.setEnabled(false);

        getMemberData();
        // The fetch runs only for a logged-in member whose current vehicle has an empty id.
        if (memberInfo != null && ve_data != null && ve_data.getM_ve_id().equals("")) {
            // Stores the member's first vehicle as the current one (KEY_VES_DATA_).
            UparkingController.getVehicleList(token, fragmentActivity);
        }

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(fragmentActivity);
        // mapView.onCreate must run before getMapAsync. onMapReady follows once the map is built.
        mapView.onCreate(savedInstanceState);
        MapsInitializer.initialize(fragmentActivity);
        mapView.getMapAsync(this);
        // Removed again in onDestroyView.
        getParentFragmentManager().addOnBackStackChangedListener(backStackListener);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The built-in my-location, toolbar and compass controls are hidden; btn_MyLocation stands
        // in for the first.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Re-read on every tap, so a login or vehicle change made on another screen
                // reaches the booking checks.
                getMemberData();
                Object tag = marker.getTag();
                if (tag instanceof MarkerTag) {
                    final Plots_data plot = ((MarkerTag) tag).plotsData;
                    btn_Pay.setEnabled(true);
                    // matches tests the whole string: "301" and "302" match, while "300" and
                    // "3012" do not. Matching lots get the QR-scan label.
                    btn_Pay.setText((plot.getM_plots_type().matches("30[12]") ? "掃描QR Code " : "預約 ") + plot.getM_plots_name());
                    btn_Pay.setOnClickListener(v -> bookPlot(plot));
                } else if (tag instanceof Pkspace_data) {
                    btn_Pay.setEnabled(true);
                    btn_Pay.setText("自助計費 " + ((Pkspace_data) tag).getM_pk_number());
                    // The listener gets the fragment, the marker and its space, and runs the
                    // roadside billing checks when btn_Pay is pressed.
                    btn_Pay.setOnClickListener(new BookingMarkerClickListener(BookingMapFragment.this, marker, (Pkspace_data) tag));
                }
                // false: the map also shows the marker's title and snippet
                return false;
            }
        });

        // The info window of a 301/302 lot opens its live status and monthly list.
        mMap.setOnInfoWindowClickListener(marker -> {
            Object tag = marker.getTag();
            if (tag instanceof MarkerTag && ((MarkerTag) tag).plotsData.getM_plots_type().matches("30[12]")) {
                Plots_data plot = ((MarkerTag) tag).plotsData;
                // The lot's name, id and type are passed as arguments to the status screen.
                ReportStatusFragment fragment = new ReportStatusFragment();
                Bundle bundle = new Bundle();
                bundle.putString("plot_name", plot.getM_plots_name());
                bundle.putString("plot_id", plot.getM_plots_id());
                bundle.putString("plot_type", plot.getM_plots_type());
                fragment.setArguments(bundle);
                ((MainActivity) fragmentActivity).addFragment(fragment);
            }
        });
        ((MainActivity) fragmentActivity).map_MoveToLocation(mMap, DEFAULT_LOCATION, zoomLevel, false);
        // With permission, the map centres and searches at once. Otherwise the launcher's callback
        // does the same after the prompt.
        if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            moveToMyLocation(true);
        } else {
            requestPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }

    /**
     * Centres the map on the device's last location, which also becomes UparkingConst.lastDeviceLocation
     * for the distance check of roadside billing. Without the permission the search runs where the map is.
     */
    @SuppressLint("MissingPermission")
    private void moveToMyLocation(final boolean search) {
        // Calls made before onMapReady do nothing.
        if (mMap == null) {
            return;
        }
        // Without permission, a search call still searches the current view, while the my-location
        // button asks for permission again.
        if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (search) {
                searchThisArea();
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
            }
            return;
        }
        // Reached only after the permission check above.
        mMap.setMyLocationEnabled(true);
        mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
            // The task can finish after the user has left; the fragment's views and activity calls
            // are then skipped.
            if (!isAdded()) {
                return;
            }
            // A failed task and a missing cached fix both give null.
            Location location = task.isSuccessful() ? task.getResult() : null;
            if (location != null) {
                UparkingConst.lastDeviceLocation = location;
                ((MainActivity) fragmentActivity).map_MoveToLocation(mMap, new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel, false);
            } else if (!search) {
                // Only the button path asks about GPS; a search call just searches wherever the
                // map already is.
                checkMyGPS();
            }
            // Runs after the camera move, so a search started with a fix is centred on the device.
            if (search) {
                searchThisArea();
            }
        });
    }

    /**
     * Asks to turn on location when GPS or network positioning is off; otherwise the location
     * updates are still on their way.
     */
    public void checkMyGPS() {
        LocationManager locationManager = (LocationManager) fragmentActivity.getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears if either provider is off. The snackbar appears only when both GPS
        // and network are on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            dialogMessage = new DialogMessage(fragmentActivity, "GPS設定", "您尚未開啟定位或定位精準度位調整，請前往設定GPS定位", "設定", "取消", null, null);
            dialogMessage.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    // Opens the system location settings screen.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onNeutralButton() {
                }
            });
        } else {
            ((MainActivity) fragmentActivity).mSnackbarMessage("定位中，請稍後再試。");
        }
    }

    /** Starts the ring search around the map's centre, over the visible area. */
    void searchThisArea() {
        // The disabled search button works as the in-progress flag, so a call during a running
        // search is dropped.
        if (mMap == null || !btn_Search_Area.isEnabled()) {
            return;
        }
        if (searchAnimator != null) {
            searchAnimator.end();
        }
        getMemberData();
        // Read once here, so every ring of this search uses the same book type.
        book_type = getSearchSetting(UparkingConst.KEY_SERARCH_BOOK_TYPE, "1");
        // mMap.clear removes all markers and circles. The lists are emptied next, so none keeps a
        // reference to a removed Marker.
        mMap.clear();
        plots_data.clear();
        pkspaces.clear();
        plotMarkers.clear();
        mapMarkers.clear();
        mapCircles.clear();
        db_parkingSpaces.clear();
        dataLoaded = false;
        btn_Pay.setEnabled(false);
        btn_Pay.setText("請選擇車位");

        LatLng center = mMap.getCameraPosition().target;
        LatLng corner = mMap.getProjection().getVisibleRegion().latLngBounds.northeast;
        float[] distance = new float[1];
        Location.distanceBetween(center.latitude, center.longitude, corner.latitude, corner.longitude, distance);
        // The radius is the distance from the centre to the visible north-east corner, clamped to
        // 100–5000 m. For example, 1234.7 m gives 1234, 40 m gives 100 and 8000 m gives 5000.
        searchDistance = Math.max(100, Math.min(5000, (int) distance[0]));

        // The circle starts at radius 0. The animator grows it to searchDistance every 1.5 s and
        // repeats until the search ends.
        circle = mMap.addCircle(new CircleOptions().center(center).radius(0).strokeWidth(2).strokeColor(0xFF1E88E5).fillColor(0x201E88E5));
        searchAnimator = ValueAnimator.ofInt(0, searchDistance);
        searchAnimator.setDuration(1500);
        searchAnimator.setRepeatCount(ValueAnimator.INFINITE);
        searchAnimator.addUpdateListener(animation -> circle.setRadius((int) animation.getAnimatedValue()));
        searchAnimator.start();
        // The search button and the mode toggle stay disabled until the error listener, or the end
        // of the search, enables them again.
        btn_Search_Area.setEnabled(false);
        btn_Search_Area.setText("搜尋中...");
        btn_markerStatus.setEnabled(false);

        searchStep = 1;
        // The first ring runs from 0 to a tenth of the radius, using integer division. For
        // example, searchDistance 1234 gives 0–123 m.
        findAllPkSpace(String.valueOf(center.longitude), String.valueOf(center.latitude), 0, searchDistance / 10);
    }

    /** One ring of the search; SearchResponseListener draws the reply and asks for the next ring. */
    void findAllPkSpace(String longitude, String latitude, int min_distance, int max_distance) {
        String url = UparkingConst.DOMAIN + "select_api/ParkingSpaceGpsSearch.php";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(calendar.getTime());
        // The calendar moves one day ahead after today is formatted, so the default end date is
        // tomorrow.
        calendar.add(Calendar.DATE, 1);

        JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "PARKING SPACE GPS SEARCH");
            postData.put("token", token);
            postData.put("latitude", latitude);
            postData.put("longitude", longitude);
            postData.put("min_distance", min_distance);
            postData.put("max_distance", max_distance);
            postData.put("book_type", book_type);
            // When these settings are unset, the window runs from today at 00:00:00 to tomorrow at
            // 23:59:59.
            postData.put("start_date", getSearchSetting(UparkingConst.KEY_SERARCH_START_DATE, today));
            postData.put("start_time", getSearchSetting(UparkingConst.KEY_SERARCH_START_TIME, "00:00:00"));
            postData.put("end_date", getSearchSetting(UparkingConst.KEY_SERARCH_END_DATE, format.format(calendar.getTime())));
            postData.put("end_time", getSearchSetting(UparkingConst.KEY_SERARCH_END_TIME, "23:59:59"));
            // The current vehicle's id is sent with every ring.
            postData.put("m_ve_id", ve_data.getM_ve_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new SearchResponseListener(this, latitude, longitude), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skipped once the fragment is detached. Otherwise the search stops: the animator
                // is ended and cleared, the circle removed, and both buttons enabled again. In
                // realtime mode the search button then reads as a status refresh.
                if (isAdded()) {
                    ((MainActivity) fragmentActivity).errorSnackbar(error.getMessage());
                    searchStep = 10;
                    if (searchAnimator != null) {
                        searchAnimator.end();
                        searchAnimator = null;
                    }
                    if (circle != null) {
                        circle.remove();
                    }
                    btn_markerStatus.setEnabled(true);
                    btn_Search_Area.setEnabled(true);
                    btn_Search_Area.setText(realtimeMode ? "更新即時狀態" : "重新搜尋這個區域");
                }
            }
        });
        ((MainActivity) fragmentActivity).addToRequestQueue(jsonRequest);
    }

    /** 公有停車場（政府開放資料），即時模式的搜尋結束後查詢 */
    void findAllGovPlots(String token, int min_distance, int max_distance, double latitude, double longitude, String max_answer) {
        GovGpsSearchApi govGpsSearchApi = new GovGpsSearchApi(fragmentActivity);
        govGpsSearchApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // A reply can arrive after the user left or before a map exists; no markers are
                // drawn then.
                if (!isAdded() || mMap == null) {
                    return;
                }
                try {
                    // Result "1" draws the lots, "2" shows nothing, and any other result shows the
                    // reply's title and description.
                    if (jsonObject.getString("result").equals("1")) {
                        GovPlots govPlots = new Gson().fromJson(jsonObject.toString(), GovPlots.class);
                        for (GovPlotsOpenData govPlot : govPlots.getData()) {
                            // These markers carry GovPlotsOpenData tags, which the marker click
                            // handler does not handle, so tapping one leaves btn_Pay unchanged.
                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(govPlot.getApi_lat()), Double.parseDouble(govPlot.getApi_lng())))
                                    .title(govPlot.getName())
                                    .snippet("剩餘 " + govPlot.getAvailablecar_str() + "，" + govPlot.getPayex())
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
                            marker.setTag(govPlot);
                            mapMarkers.add(marker);
                        }
                    } else if (!jsonObject.getString("result").equals("2")) {
                        ((MainActivity) fragmentActivity).mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are dropped without a message.
            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        // Longitude comes before latitude here, the reverse of this method's parameter order.
        govGpsSearchApi.execute(token, min_distance, max_distance, longitude, latitude, max_answer);
    }

    /** A roadside (type 200) space; its tag is what BookingMarkerClickListener books. */
    Marker DrawGovPksMarker(Plots_data plotsData, Pkspaces pkspace) {
        // The reply's space (with can_booking) becomes the roadside space that the booking screens take.
        Gson gson = new Gson();
        // The round trip copies only the fields whose JSON names the two classes share.
        // m_plots_name is added to the tree, so the new object carries the lot's name.
        JsonObject json = gson.toJsonTree(pkspace.getPkspace_data()).getAsJsonObject();
        json.addProperty("m_plots_name", plotsData.getM_plots_name());
        Pkspace_data space = gson.fromJson(json, Pkspace_data.class);
        // zIndex 1001 draws roadside spaces above lot markers (1000) where they overlap.
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(space.getM_pk_lat(), space.getM_pk_lng()))
                .title(plotsData.getM_plots_name() + " " + space.getM_pk_number())
                .snippet(space.getM_pk_gov_current_desc())
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerIconGreen))
                .zIndex(1001));
        marker.setTag(space);
        mapMarkers.add(marker);
        // Only the converted space is kept, not the reply's Pkspaces object.
        db_parkingSpaces.add(space);
        return marker;
    }

    /** 300/301/302 特約停車場 */
    void DrawPlotAppointedParkingMarker(Plots_data plotsData) {
        // Lot coordinates arrive as strings. The icon is blue while at least one space remains and
        // gray at zero.
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(plotsData.getM_plots_lat()), Double.parseDouble(plotsData.getM_plots_lng())))
                .title(plotsData.getM_plots_name())
                .snippet("剩餘車位 " + plotsData.getPkspace_remain_count() + "/" + plotsData.getPkspace_total_count())
                .icon(BitmapDescriptorFactory.fromBitmap(plotsData.getPkspace_remain_count() > 0 ? smallMarkerIconbBlue : smallMarkerIconGray))
                .zIndex(1000));
        MarkerTag markerTag = new MarkerTag();
        markerTag.plotsData = plotsData;
        // The MarkerTag wrapper is what the click handlers test for to recognise a lot.
        marker.setTag(markerTag);
        plotMarkers.add(marker);
    }

    /**
     * Real-time mode's target space: it is shown with the 200 m range in which it can be billed
     * and goes through the same checks as a tap on its marker.
     */
    void bookingGovRange(Plots_data plotsData, Pkspaces pkspace) {
        Marker marker = DrawGovPksMarker(plotsData, pkspace);
        // A 200 m circle around the space. It is kept in mapCircles and cleared by the next
        // search.
        mapCircles.add(mMap.addCircle(new CircleOptions().center(marker.getPosition()).radius(200).strokeWidth(2)
                .strokeColor(0xFF2E7D32).fillColor(0x202E7D32)));
        marker.showInfoWindow();
        btn_Pay.setEnabled(true);
        btn_Pay.setText("自助計費 " + ((Pkspace_data) marker.getTag()).getM_pk_number());
        BookingMarkerClickListener listener = new BookingMarkerClickListener(this, marker, (Pkspace_data) marker.getTag());
        btn_Pay.setOnClickListener(listener);
        // Runs the button's checks at once instead of waiting for a press.
        listener.onClick(btn_Pay);
    }

    void updatePklView() {
        // Shows the counts of lots and roadside spaces from the current search.
        txt_pkl_count.setText("附近停車場 " + plots_data.size() + " 處，路邊車格 " + pkspaces.size() + " 格");
    }

    /**
     * Books the first space of the lot that has open time slots in the search window. A 301/302 lot is
     * entered by scanning its gate's QR code, so its button opens the scanner.
     */
    private void bookPlot(Plots_data plot) {
        // memberInfo is null for a guest after getMemberData, so a guest is asked to log in first.
        if (memberInfo == null) {
            ((MainActivity) fragmentActivity).mLoginAndVehicle_Dialog("尚未登入會員", "登入會員後即可進入預約設定,是否登入?", "0");
            return;
        }
        // The same "30[12]" test as the button label, so the label and the action agree.
        if (plot.getM_plots_type().matches("30[12]")) {
            ((MainActivity) fragmentActivity).checkPermission();
            return;
        }
        // The first space, in the lot's order, with any schedule is booked.
        for (Pkspaces pkspace : plot.getPkspaces()) {
            if (pkspace.getPkspace_data().getSchedules().size() > 0) {
                ((MainActivity) fragmentActivity).addFragment(BookingDetailsFragment.newInstance(plot, pkspace.getPkspace_data(), ve_data.getM_ve_id(), ve_data, realtimeMode));
                return;
            }
        }
        // No open time slot: the member may ask the spaces' owners to accept a price instead.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(calendar.getTime());
        calendar.add(Calendar.DATE, 1);
        // The lot travels as a Gson JSON string. The window uses the same defaults as
        // findAllPkSpace, with date and time joined by a space.
        PushParkingSpaceBookingFragment fragment = new PushParkingSpaceBookingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Plots_data", new Gson().toJson(plot));
        bundle.putString("start_datetime", getSearchSetting(UparkingConst.KEY_SERARCH_START_DATE, today) + " " + getSearchSetting(UparkingConst.KEY_SERARCH_START_TIME, "00:00:00"));
        bundle.putString("end_datetime", getSearchSetting(UparkingConst.KEY_SERARCH_END_DATE, format.format(calendar.getTime())) + " " + getSearchSetting(UparkingConst.KEY_SERARCH_END_TIME, "23:59:59"));
        fragment.setArguments(bundle);
        ((MainActivity) fragmentActivity).addFragment(fragment);
    }

    /** type 0: 綁定信用卡 (the member page starts it), 1: 第三方支付 (LINE Pay / GAMA Pay on the member page) */
    void showBindingCreditCardDialog(int type) {
        ModifyUserInfoFragment fragment = new ModifyUserInfoFragment();
        // Type 0 adds promo "5"; any other type opens the member page without arguments.
        if (type == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("promo", "5");
            fragment.setArguments(bundle);
        }
        ((MainActivity) fragmentActivity).addFragment(fragment);
    }

    void showAskVehiclePlateNoDialog() {
        dialogMessage = new DialogMessage(fragmentActivity, "尚未設定車牌", "請先新增車輛並設為目前使用的車輛，即可自助計費。", "前往設定", "取消", null, null);
        dialogMessage.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                ((MainActivity) fragmentActivity).addFragment(new MemberVehicleListFragment());
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onNeutralButton() {
            }
        });
    }

    private void showBookingTypeDialog() {
        // The positive button opens the temporary settings and the neutral one the monthly
        // settings; the negative button does nothing.
        dialogMessage = new DialogMessage(fragmentActivity, "預約設定", "請選擇停車方式", "臨時停車", "月租", "取消", null, null);
        dialogMessage.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                openBookingEditSetting(true);
            }

            @Override
            public void onNeutralButton() {
                openBookingEditSetting(false);
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /** The chosen window and type are kept in the KEY_SERARCH_* settings, which the booking screens read too. */
    private void openBookingEditSetting(boolean temporary) {
        Calendar calendar = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        String now = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        // The duration passed is mClock only when the chosen kind agrees with book_type; otherwise
        // it is 1. For example, choosing temporary while book_type is "1" passes mClock, and
        // choosing monthly passes 1. The stored window defaults to today at the current minute.
        BookingEditSettingFragment fragment = BookingEditSettingFragment.newInstance(realtimeMode, "", new BookingEditSettingCallback() {
                    @Override
                    public void onComplete(String startDate, String startTime, String endDate, String endTime, String booking_type, float clock, boolean isEdit) {
                        // commit writes before returning, so the search started below reads the
                        // new window and type.
                        settings.edit().putString(UparkingConst.KEY_SERARCH_START_DATE, startDate)
                                .putString(UparkingConst.KEY_SERARCH_START_TIME, startTime)
                                .putString(UparkingConst.KEY_SERARCH_END_DATE, endDate)
                                .putString(UparkingConst.KEY_SERARCH_END_TIME, endTime)
                                .putString(UparkingConst.KEY_SERARCH_BOOK_TYPE, booking_type).commit();
                        mClock = clock;
                        // "1002" shows whole months, so clock 3.0 gives "月租 3個月". Other types keep
                        // the decimal, so 1.5 gives "臨時 1.5小時".
                        btn_settings.setText(booking_type.equals("1002") ? "月租 " + (int) clock + "個月" : "臨時 " + clock + "小時");
                        searchThisArea();
                    }
                }, temporary, !temporary, temporary == book_type.equals("1") ? mClock : 1,
                getSearchSetting(UparkingConst.KEY_SERARCH_START_DATE, today), getSearchSetting(UparkingConst.KEY_SERARCH_START_TIME, now),
                getSearchSetting(UparkingConst.KEY_SERARCH_END_DATE, today), getSearchSetting(UparkingConst.KEY_SERARCH_END_TIME, now));
        ((MainActivity) fragmentActivity).addFragment(fragment);
    }

    private void openSearchView() {
        if (mMap == null) {
            return;
        }
        SearchViewFragment searchViewFragment = new SearchViewFragment();
        Bundle bundle = new Bundle();
        // The current map centre is passed as strings to bias the place search.
        bundle.putString("latitude", String.valueOf(mMap.getCameraPosition().target.latitude));
        bundle.putString("longitude", String.valueOf(mMap.getCameraPosition().target.longitude));
        searchViewFragment.setArguments(bundle);
        searchViewFragment.setListener(this);
        ((MainActivity) fragmentActivity).addFragment(searchViewFragment);
    }

    /** A place picked in SearchViewFragment: the map moves there and searches it. */
    @Override
    public void onCompeletd(String lat, String lng, String name, String address, boolean fromSearch) {
        places_autocomplete.setText(address);
        ((MainActivity) fragmentActivity).map_MoveToLocation(mMap, new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), zoomLevel, false);
        // searchThisArea takes its centre and region from the camera, so it searches wherever
        // map_MoveToLocation has placed it by then.
        searchThisArea();
    }

    @Override
    public void onFail() {
    }

    /** A guest gets memberInfo null, so the marker checks ask to log in. */
    private void getMemberData() {
        memberInfo = UparkingUtil.GetMemberInfo(fragmentActivity);
        // A missing token becomes "", and memberInfo is then set to null below.
        token = memberInfo.getToken() == null ? "" : memberInfo.getToken();
        // The vehicle is stored AES-encrypted under the member id. The default is the encrypted
        // "{}", which yields a Vehicle_data with no fields set from JSON.
        ve_data = new Gson().fromJson(UparkingUtil.DecryptAES(fragmentActivity, settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(),
                UparkingUtil.EncryptAES(fragmentActivity, "{}"))), Vehicle_data.class);
        if (token.equals("")) {
            memberInfo = null;
        }
    }

    /** Stored empty values fall back to the defaults, as BookingDetailsFragment reads them. */
    private String getSearchSetting(String key, String defaultValue) {
        // For example, a stored "" for KEY_SERARCH_START_TIME returns "00:00:00" when that is the
        // default passed.
        String value = settings.getString(key, "");
        return value.equals("") ? defaultValue : value;
    }

    private Bitmap getMarkerIcon(int resId) {
        // The resource must be a BitmapDrawable for the cast. Scaling to 30×40 dp gives 90×120 px
        // at density 3.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap();
        return Bitmap.createScaledBitmap(bitmap, getPixelsFromDp(fragmentActivity, 30), getPixelsFromDp(fragmentActivity, 40), false);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        ((MainActivity) fragmentActivity).showToolBar();
        getMemberData();
        // Updates run every 10 s at high accuracy, only while resumed and only with permission.
        if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationProviderClient.requestLocationUpdates(LocationRequest.create().setInterval(10000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
                    locationListener, Looper.getMainLooper());
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        // Stops the updates that onResume started.
        mFusedLocationProviderClient.removeLocationUpdates(locationListener);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed and the animator cancelled, so neither calls back into a
        // destroyed view.
        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);
        if (searchAnimator != null) {
            searchAnimator.cancel();
            searchAnimator = null;
        }
        // MapView needs each lifecycle call forwarded: onCreate, onResume, onPause, onDestroy and
        // onLowMemory.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
