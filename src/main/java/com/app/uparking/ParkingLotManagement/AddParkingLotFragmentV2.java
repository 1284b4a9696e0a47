/*
 * Runs a two-page screen for registering a parking lot. The first page is a map where the user
 * puts the lot entrance under a blue centre marker, or, in mode "2", picks one of the nearby lots.
 * The second page is a form with a photo slider. The editMode argument decides how initView,
 * onMapReady and onCameraIdle behave: "0" creates a lot, "1" edits plotsData, and "2" browses
 * nearby lots. Every camera stop calls getNearParkingLots, which clears the map and rebuilds the
 * plotMarkers and plotsList lists in the same order. Saving calls registerPkL and then
 * uploadImageApi with mUrl, the photo list that the picker, the street-view import, GetPhotoView
 * and initPhotos all share.
 */
package com.app.uparking.ParkingLotManagement;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.API.AddressInfo.Result;
import com.app.uparking.API.DeleteApi;
import com.app.uparking.API.GetAddressInfoApi;
import com.app.uparking.API.GetNearParkingLotApi;
import com.app.uparking.API.PhotoViewApi;
import com.app.uparking.API.UpdateFileApi;
import com.app.uparking.API.UploadFileApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_GetAddressInfo;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_GetNearParkingLot;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CALLBACK_LISTENER.GoogleMapSearchListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.MapWrapperLayout;
import com.app.uparking.CustomUI.ParkingPicture;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.Pkspace_data;
import com.app.uparking.DAO.Plots_data;
import com.app.uparking.GoogleSearch.SearchViewFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.Photos.PhotoPojo;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增停車場或開通車位
 * 1. 編輯模式:  編輯停車場
 * 2. 彈性模式:  新增停車場
 * 3. 車位共享:  開通車位 -> 搜尋停車場
 */
public class AddParkingLotFragmentV2 extends Fragment implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback, BaseSliderView.OnSliderClickListener, ViewPager.OnPageChangeListener, View.OnClickListener, GoogleMapSearchListener {
    /**
     * Put into requestCode before a location permission request, so that onPermissionGranted knows
     * to ask the map for its own location once access is given.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code for the speech recognizer launch. onActivityResult acts only on results that
     * carry it together with RESULT_OK.
     */
    private static final int REQUEST_CODE = 1234;
    /**
     * Put into requestCode before an image permission request, so that onPermissionGranted clicks
     * photoListLayout again and the picker opens without a second tap.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1233;
    /**
     * Provider name picked in onMapReady from the first of network, GPS or passive that has a last
     * known fix. It feeds requestLocationUpdates and the later getLastKnownLocation calls. A local
     * variable of the same name hides it until it is assigned.
     */
    private String GPS_Str;
    /**
     * Marker that Map_SetPlaceLocation draws at the passed address position. The old one is
     * removed on every call, so at most one exists through this field.
     */
    Marker placeMarker;
    TextView tvAddress, tvTitle, tvCommunityNote, tvCommunityHint, tvInstruction;
    /**
     * token is read from member info in onCreateView and read again just before saving. address is
     * the "Address" argument, defaulting to an empty string when arguments exist, and mode "0"
     * refuses to leave the map page while it is empty.
     */
    String token, photoDescription, address;
    private ImageView image_back;
    private ImageView img_Plots, img_Myfavorite, verification_chapter;
    private View inflatedView;
    /**
     * Start at fixed default coordinates. onCompeletd overwrites them with a search result, and
     * checkPermission and onMapReady use them to position the map in mode "2".
     */
    private double latitude = 25.0330352, longitude = 121.5605711;
    PhotoPojo photoData;
    private TextView mAutocomplete;
    private Bitmap mBitmap, mMarkerIconbBlue;
    private FloatingActionButton mMyLocationButton;
    private LocationManager mLocationManager;
    private MapView mapView;
    private MapWrapperLayout mapWrapperLayout;
    private ImageButton btnVoiceRec;
    private Button btnImportGoogleMapStreetPhoto, btnAddParkinglotForParkingSapce, btn_Edit_Pks, btnDeletePlots, btnAddPkLot, btnNext, btnPrevious, btnEditHouseholds, btnCamera;
    private CheckBox ck_PlotOnlyCommunity;
    private CardView cardView_PlaceSearch;
    private Switch sw_is_EasyCard, sw_is_iCash, sw_is_iPass;
    private EditText txtPkLotName, txtPkLotAddressDesc, txtLotWorkTime, txtPkLotDesc, txtLotHeight, txtPkLotPhone;
    private TextView txtPage2Address;
    /**
     * Request code given to startActivityForResult when ImagesGridActivity is launched from the
     * photo click handler.
     */
    private final int REQ_IMAGE = 1433;
    FragmentActivity hostActivity;
    GoogleMap mMap;
    LinearLayout photoListLayout;
    private ProgressBar progressBar;
    SliderLayout photoSlider;
    NestedScrollView detailsScrollView;
    RelativeLayout mapLayout;
    /**
     * Holds which permission request is pending, so that the shared launcher callback can resume
     * the matching action. It is zero until a request sets it to one of the two constants above.
     */
    private int requestCode = 0;
    String logTag = "AddParkingSpaceFragment";

    //>> 地址計算
    int zoomLevel = 17;
    /**
     * Coordinates from the "lat"/"lng" arguments. Zero means no value was given, and each check
     * requires both to be nonzero. Mode "2" overwrites them with the device fix or the default
     * point, and they are passed on to the search fragment.
     */
    private double mLat = 0, mLng = 0;
    private boolean isGoogleSearch = false; //是否透過GOOGLE MAP SEARCH搜尋地址
    //<<

    private View mBottomSheet_ParkingSpaceLayout;
    /**
     * Hidden at creation, collapsed when a lot marker is tapped in mode "2", and hidden again by
     * onCameraIdle if it is still collapsed when the map stops moving.
     */
    private BottomSheetBehavior mBottomSheetBehavior_BookingDetail;

    private TextView tv_plots_Name, tv_DiscountPlan_Desc, tv_plot_Limit_high, tv_Evaluation_score, tv_Plots_address, tv_plots_description, tv_Quantity;

    //編輯模式
    String editMode = "0", thumbPath;
    /**
     * centerMarker follows the camera target in onCameraMove. selectedMarker is the marker last
     * tapped or chosen through onPageSelected, and btn_Edit_Pks reads its tag when clicked.
     */
    Marker centerMarker, selectedMarker;
    /**
     * Marker enlarged by 1.2x on a mode "2" tap. restorePlotsMarkerSize gives it back the plain
     * mBitmap icon before the next marker is enlarged.
     */
    private Marker biggerMarker;
    /**
     * Lot being edited, parsed from the "pkslot_data" argument. Gson returns null for a null
     * string, so it stays null when that argument is missing. Mode "1" reads its coordinates, id
     * and fields throughout.
     */
    Plots_data plotsData = null;
    /**
     * Photo list shared by every photo path. Local items carry an empty file_id. Server items
     * carry their fl_id, which GetDescriptionPicture uses to choose UpdateFile. The picker,
     * street-view and SaveImage paths keep it at nine items or fewer; GetPhotoView adds without
     * checking.
     */
    ArrayList<ImageItem> mUrl = new ArrayList<>();// 要上傳的照片

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is started. The whole grant map goes to onPermissionsResult, and requestCode
     * tells it which action to resume.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> onPermissionsResult(permissions));//動態權限申請

    /**
     * Single instance created in onCreateView and reused by both the address box and the voice
     * result, each time with fresh arguments. It reports the chosen place back through
     * onCompeletd.
     */
    private SearchViewFragment searchViewFragment;

    private SharedPreferences settings;
    private View transparentView;

    /**
     * A marker tap or page selection sets suppressCameraEvent before moving the camera. The next
     * onCameraIdle then clears the flag and, in modes "0" and "2", returns without reloading lots,
     * because a reload clears the map and would wipe the selection. In modes "1" and "2",
     * mapInitialized gates this check.
     */
    boolean mapInitialized = false, suppressCameraEvent = false;
    /**
     * Filled in step by getNearParkingLots, one marker and one lot per result in the same order,
     * and both are cleared with the map on each reload. onPageSelected and selectPklPager pair
     * entries by plots id, not by position.
     */
    List<Marker> plotMarkers;
    ArrayList<Plots_data> plotsList = null;
    /**
     * Default text replaced by the address of a search result. onMapReady shows it in the search
     * box in mode "2" when a search is pending.
     */
    private String str_address = "請輸入正確的停車場地址";
    /**
     * In mode "0", decides whether a saved lot goes on to a new space at once or asks first.
     */
    boolean isAddParkingLot = false;
    AlertDialog.Builder dialogBuilder = null;

    /**
     * Registered in onMapReady and removed in onDestroyView. All its callbacks are empty, so
     * positions reach this fragment only through getLastKnownLocation and the map's own location.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Back while the details page is shown acts like btnPrevious and returns to the map. Otherwise
     * Back pops the back stack. It returns false for Back, leaving the event unconsumed, and true
     * for every other key, which consumes them.
     */
    private View.OnKeyListener backListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (detailsScrollView.getVisibility() == View.VISIBLE)
                    btnPrevious.performClick();
                else if (getFragmentManager().getBackStackEntryCount() > 0)
                    getFragmentManager().popBackStackImmediate();
                return false;
            }
            return true;
        }
    };

    /**
     * Fragment (default constructor)
     */
    public AddParkingLotFragmentV2() {
    }

    /**
     * Removes any earlier placeMarker and adds a blue marker at latLng only when markIcon is
     * empty; title and snippnet are never applied. Both shown callers pass empty strings. A null
     * markIcon or a map that is not ready throws inside the try, and the empty catch swallows it.
     */
    private void Map_SetPlaceLocation(LatLng latLng, String title, String snippnet, String markIcon) {
        if (latLng == null) {
            return;
        }

        try {
            if (placeMarker != null) {
                placeMarker.remove();
            }
            if (markIcon.equals("")) {
                placeMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(mMarkerIconbBlue)));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into the cache dir under saved_images, using the
     * given name. It then appends the file to mUrl as a local item with an empty file_id and
     * redraws the slider.
     */
    private void SaveImage(Bitmap finalBitmap, String mImageLocalUrl) {
        String root = getActivity().getBaseContext().getCacheDir().toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        String fname = mImageLocalUrl;
        final File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // At nine items the file is still written but not listed. The user only gets the
            // nine-photo snackbar, and initPhotos still runs.
            if (mUrl.size() < 9)
                mUrl.add(new ImageItem(file.getPath(), file.getPath(), null, null, 0, ""));
            else {
                if (this.isVisible() && getActivity() != null) {
                    ((MainActivity) getActivity()).mSnackbarMessage("照片最多只能9張，請先刪除之前上傳的照片");
                }
            }

            initPhotos();

        } catch (Exception e) {
        }
    }

    /**
     * Works out the same starting point whether or not location access is granted: the lot's
     * stored coordinates in mode "1", the argument coordinates in mode "0" when both are nonzero,
     * latitude/longitude in mode "2", and otherwise null. When access is missing it first launches
     * the permission request. Both branches stop if the map is not ready yet.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LatLng mLocation = null;

            if (editMode.equals("1") && plotsData != null) {
                String strLat = plotsData.getM_plots_lat();
                String strLng = plotsData.getM_plots_lng();
                // Double.valueOf throws NumberFormatException if a stored coordinate is not
                // numeric, and nothing here catches it.
                mLocation = new LatLng(Double.valueOf(strLat), Double.valueOf(strLng));
            } else if (editMode.equals("0") && mLat != 0 && mLng != 0) {
                mLocation = new LatLng(mLat, mLng);
            } else if (editMode.equals("2") && latitude != 0 && longitude != 0) {
                mLocation = new LatLng(latitude, longitude);
            }

            if (mMap == null)
                return;
            ((MainActivity) getActivity()).map_MoveToLocation(mMap, mLocation, zoomLevel, true);

        } else {
            requestCode = LOCATION_PERMISSION_REQUEST_CODE;
            String[] PERMISSIONS = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            // The launch returns at once, so the code below moves the map with the permission
            // state as it is now. The user's answer arrives later through onPermissionsResult.
            requestPermissionLauncher.launch(PERMISSIONS);

            LatLng mLocation = null;
            if (editMode.equals("1") && plotsData != null) {
                String strLat = plotsData.getM_plots_lat();
                String strLng = plotsData.getM_plots_lng();
                mLocation = new LatLng(Double.valueOf(strLat), Double.valueOf(strLng));
            } else if (editMode.equals("0") && mLat != 0 && mLng != 0) {
                mLocation = new LatLng(mLat, mLng);
            } else if (editMode.equals("2") && latitude != 0 && longitude != 0) {
                mLocation = new LatLng(latitude, longitude);
            }

            if (mMap == null)
                return;

            ((MainActivity) getActivity()).map_MoveToLocation(mMap, mLocation, zoomLevel, true);
        }
    }

    /**
     * Builds a dialog but does not show it. Its single button has an empty handler, so pressing it
     * only dismisses the dialog, which is AlertDialog's default after a button click.
     */
    private AlertDialog getAlertDialog(String strTitle, String strMessage, String strOK) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        builder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    /**
     * Geocodes strAddress and moves the map to the first result at zoomLevel. An empty result list
     * leaves the map where it is, and an error shows a "location not found" snackbar. Both
     * callbacks check isVisible because the answer arrives asynchronously.
     */
    private void getLatLng(String strAddress) {
        GetAddressInfoApi voiceApi = new GetAddressInfoApi(getActivity());
        voiceApi.setApiReponseListener(new ApiResponseListener_GetAddressInfo() {
            @Override
            public void onCompleted(ArrayList<Result> results) {
                try {
                    if (results.size() > 0) {
                        if (AddParkingLotFragmentV2.this.isVisible()) {
                            LatLng mLocation = new LatLng(results.get(0).getGeometry().getLocation().getLat(), results.get(0).getGeometry().getLocation().getLng());
                            ((MainActivity) getActivity()).map_MoveToLocation(mMap, mLocation, zoomLevel, true);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                try {
                    if (AddParkingLotFragmentV2.this.isVisible()) {
                        Snackbar.make(inflatedView, "搜尋不到位置", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
        voiceApi.executeGetAddress(strAddress);
    }

    /**
     * Converts the marker to screen pixels, raises the point by mapRate times the view height,
     * converts back and animates the camera there, which leaves the marker that far below centre.
     * For example, a 2000 px view with rate 0.25 targets 500 px above the marker. Both shown
     * callers pass 0, which simply centres the marker.
     */
    private void moveMapYAxis(Marker mMark, float mapRate) {
        Projection projection = mMap.getProjection();
        Point markerPoint = projection.toScreenLocation(mMark.getPosition());
        Point targetPoint = new Point(markerPoint.x, markerPoint.y - (int) (inflatedView.getHeight() * mapRate));
        LatLng targetLatLng = projection.fromScreenLocation(targetPoint);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(targetLatLng));
    }

    /**
     * Only the location and image-storage entries are acted on. The first one met decides the
     * outcome and ends the loop.
     */
    private void onPermissionsResult(Map<String, Boolean> permissions) {
        for (Map.Entry<String, Boolean> permission : permissions.entrySet()) {
            String key = permission.getKey();
            boolean value = permission.getValue();
            switch (key) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.READ_MEDIA_IMAGES:
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    // For a location request both permissions are asked for, but only the first
                    // one the loop reaches is judged. So iteration order decides whether a partial
                    // grant resumes the action or opens the settings dialog.
                    if (value)
                        onPermissionGranted();
                    else {
                        UparkingConst.dialogMessage(getActivity(), "無法使用該功能",
                                "您拒絕使用權限無法使用該功能，是否前往允許該權限？", "前往設定", "取消", "9");
                    }
                    return;
            }
        }
    }

    /**
     * Resumes the action that started the request. For location it calls getMyLocation and drops
     * the result. For images it clicks photoListLayout again, which re-checks access and opens the
     * picker.
     */
    private void onPermissionGranted() {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            mMap.getMyLocation();
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            photoListLayout.performClick();
        }
    }

    /**
     * Finds the plotsList index whose id matches the tapped marker's Plots_data and passes it to
     * onPageSelected. Markers with no lot tag, such as the centre or place marker, leave
     * everything unchanged.
     */
    private void selectPklPager(Marker marker) {
        if (marker != null) {
            Plots_data data = (Plots_data) marker.getTag();
            if (data != null) {
                for (int i = 0; i < plotsList.size(); i++) {
                    if (data.getM_plots_id().equals(plotsList.get(i).getM_plots_id())) {
                        onPageSelected(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Asks the system recognizer for free-form speech in Locale.TAIWAN, that is zh-TW. The result
     * comes back in onActivityResult under REQUEST_CODE. onResume hides btnVoiceRec when no
     * activity handles this intent.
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

    /**
     * Opens a dialog to view and edit the caption of mUrl[position]. The image loads from disk
     * when file exists, and otherwise the item's path is used as a URL. OK writes the caption into
     * the list item; server items are then sent through UpdateFile, while local items just redraw
     * and keep the caption in mUrl for the later upload.
     */
    public void GetDescriptionPicture(File file, ImageItem data, int position) {
        // This local inflatedView hides the field of the same name, so the dialog's views are
        // separate from the fragment's layout.
        final View inflatedView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photodecription_layout, null);
        final ImageView img_Fl_Description = (ImageView) inflatedView.findViewById(R.id.img_Fl_Description);
        final EditText edit_photodescription = (EditText) inflatedView.findViewById(R.id.edit_photodescription); //description 編輯
        final Button btn_ok = (Button) inflatedView.findViewById(R.id.btn_ok); //btn_ok
        final Button btn_cancel = (Button) inflatedView.findViewById(R.id.btn_cancel);//btn_cancel

        // Picked and saved items are created with a null description. setText(null) shows an empty
        // field.
        edit_photodescription.setText(mUrl.get(position).description); //編輯descripion

        //如果是本機檔案直接載入，否則載入網址
        if (file.exists()) {
            Picasso.get().load(file).into(img_Fl_Description);
        } else {
            String fl_full_path = mUrl.get(position).path; //照片路徑
            String fileSystemNameThumb = mUrl.get(position).thumb_path;
            String fileSystemName = mUrl.get(position).path; //照片路徑
            Picasso.get().load(fileSystemName).into(img_Fl_Description);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setView(inflatedView);

        final android.app.AlertDialog dialog = builder.create();
        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {  //按下確認鍵 觸發更新API
            @Override
            public void onClick(View view) {
                String description = edit_photodescription.getText().toString();
                mUrl.get(position).description = description;
                // Local items were built with file_id "" and server items with their fl_id. Only
                // server items need the caption pushed to the backend now.
                if (!mUrl.get(position).file_id.equals("")) { //如果是Api 呼叫UpdateFile
                    UpdateFile(mUrl.get(position).description, token, mUrl.get(position).file_id);
                } else {
                    initPhotos();
                }
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {  //按下取消鍵 關閉AlterDialog
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the photos already stored for plotsData's lot under category "9" and appends each one
     * to mUrl as a server item. The path and thumb are fl_full_path joined with the system file
     * name, and fl_id is stored as file_id. onMapReady calls it in mode "1".
     */
    public void GetPhotoView() {
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        PhotoViewApi photoViewApi = new PhotoViewApi(getActivity());
        photoViewApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject output) {
                try {
                    // The "data" array is read only after "result" is checked, so a response
                    // without that array still reaches the error handling.
                    if (output.getString("result").equals("1")) {
                        int data_Length = output.getJSONArray("data").length();
                        Gson gson = new Gson();
                        // The whole response is parsed again into PhotoPojo, while the loop bound
                        // comes from the raw "data" array. Both views of the same JSON must agree
                        // on the count.
                        photoData = gson.fromJson(output.toString(), PhotoPojo.class);
                        for (int i = 0; i < data_Length; i++) {
                            String fl_full_path = photoData.getData().get(i).getFl_full_path();
                            String fileSystemName = photoData.getData().get(i).getFl_system_file_name();
                            String fileSystemNameThumb = photoData.getData().get(i).getFl_system_file_name_thumb();
                            photoDescription = photoData.getData().get(i).getFl_description();
                            mUrl.add(new ImageItem(fl_full_path + fileSystemName, fl_full_path + fileSystemNameThumb, null, photoDescription, 0, photoData.getData().get(i).getFl_id()));
                        }
                        initPhotos();
                    } else {
                        // getString throws JSONException when systemCode is missing, and the empty
                        // catch ends the handler. Only the exact listed code reaches errorHandler;
                        // any other failure is silent.
                        if (output.getString("systemCode") != null && output.getString("systemCode").equals("SCID0000000009")) {
                            if (isVisible())
                                ((MainActivity) getActivity()).errorHandler("SCID0000000009");

                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (AddParkingLotFragmentV2.this.isVisible() && getActivity() != null && UparkingConst.DEBUG(getActivity())) {
                    ((MainActivity) getActivity()).mSnackbarMessage(errorMessage);
                }
            }
        });
        // Reads the token from a fresh member-info lookup rather than the token field. plotsData
        // must be set, which holds for the mode "1" path that calls this.
        photoViewApi.execute("9", memberInfo.getToken(), plotsData.getM_plots_id(), "");
    }

    /**
     * Jumps without animation at zoomLevel, passed as a float. onMapReady calls it right after an
     * animated move to the same point, which settles the camera at once.
     */
    public void MoveToLatLng(LatLng latLng) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel * 1.0f));
    }

    /**
     * Sends a new caption for the server file fl_id. On "1" it redraws the slider, whose item
     * already holds the caption. Otherwise it shows the title and description, and transport
     * errors are ignored.
     */
    public void UpdateFile(String strDescription, String token, String fl_id) {
        UpdateFileApi updateFile = new UpdateFileApi(getActivity());
        updateFile.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsoResult) {
                try {
                    if (jsoResult.getString("result").equals("1")) {
                        initPhotos();
                    } else {
                        if (isVisible() && getActivity() != null)
                            ((MainActivity) getActivity()).mSnackbarMessage(jsoResult.getString("title") + jsoResult.getString("description"));
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity()))
                        e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String errorMessage) {
            }
        });
        updateFile.execute(strDescription, token, fl_id);
    }

    /**
     * Shows progress, asks the backend to delete the lot, and on "1" pops the back stack to leave
     * this screen. Each callback hides the progress before branching, so a JSON error cannot leave
     * the dialog up.
     */
    public void delParkingLot(String token, String plotsId) {
        if (isVisible()) {
            ((MainActivity) getActivity()).showProgressDialog();
        }
        DeleteApi deleteW = new DeleteApi(getActivity());
        deleteW.setApiResponseListener_DelParkingLot(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsoResult) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
                try {
                    if (jsoResult.getString("result").equals("1")) {
                        if (getFragmentManager().getBackStackEntryCount() > 0)
                            getFragmentManager().popBackStackImmediate();
                    } else {
                        if (jsoResult.getString("systemCode") != null && jsoResult.getString("systemCode").equals("SCID0000000009")) {
                            if (isVisible())
                                ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                        } else {
                            if (isVisible() && getActivity() != null)
                                ((MainActivity) getActivity()).mSnackbarMessage("停車場刪除失敗: " + jsoResult.getString("description"));
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(String error, String errorMessage) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });

        deleteW.executeDelParkingLot(token, plotsId);
    }

    /**
     * Deletes one server file record by fl_id and shows a snackbar on success. mUrl and the slider
     * are not changed here.
     */
    public void delPhotoFileLog(String token, String fl_id) {
        if (isVisible()) {
            ((MainActivity) getActivity()).showProgressDialog();
        }
        DeleteApi delApi = new DeleteApi(getActivity());
        delApi.setApiResponseListener_DelFileLog(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        Snackbar.make(inflatedView, "刪除成功。", Snackbar.LENGTH_SHORT).show();
                    } else {
                        if (jsonObject.getString("systemCode") != null && jsonObject.getString("systemCode").equals("SCID0000000009")) {
                            ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        delApi.executeDelFileLog(token, fl_id);
    }

    /**
     * 取得附近停車場
     */
    public void getNearParkingLots(String token, String distance, String strLat, String strLng, boolean isUserMove, boolean gotoPkSpaceEditor) {
        // Clears every map object, including the centre and place markers, along with both lists
        // before the request goes out. Stale markers therefore vanish at once, and onCameraIdle
        // adds the centre marker again afterwards in mode "0".
        mMap.clear();
        plotsList.clear();
        plotMarkers.clear();
        VisibleRegion vr = mMap.getProjection().getVisibleRegion();

        double left = vr.latLngBounds.southwest.longitude;
        double bottom = vr.latLngBounds.southwest.latitude;
        Location visibleBottomLeft = new Location("LeftBottonCorner");
        visibleBottomLeft.setLatitude(bottom);
        visibleBottomLeft.setLongitude(left);
        Location visibleCenter = new Location("center");
        visibleCenter.setLatitude(vr.latLngBounds.getCenter().latitude);
        visibleCenter.setLongitude(vr.latLngBounds.getCenter().longitude);
        // The radius is the distance from the visible centre to the bottom-left corner, which is
        // half the diagonal, capped at 5000 m. For example, a view 3 km wide and 4 km tall has a 5
        // km diagonal and gets 2500 m. The distance argument is always overwritten.
        int meters = Math.round(visibleCenter.distanceTo(visibleBottomLeft));
        if (meters > 5000) {
            meters = 5000;
        }
        distance = String.valueOf(meters);
        if (isVisible()) {
            ((MainActivity) getActivity()).showProgressDialog();
        }
        GetNearParkingLotApi getNearParkingLotApi = new GetNearParkingLotApi(getActivity());
        getNearParkingLotApi.setApiReponseListener(new ApiResponseListener_GetNearParkingLot() {
            @Override
            public void onCompleted(MemberUparkingLotsInfoDAO nearParkinglot) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
                // With gotoPkSpaceEditor the result code is not checked and the first lot opens in
                // the space editor, which needs at least one entry. The only shown caller,
                // onCameraIdle, passes false.
                if (gotoPkSpaceEditor) {
                    AddParkingSpaceFragmentV2 addParkingSpaceFragment = new AddParkingSpaceFragmentV2();
                    Bundle bundle = new Bundle();
                    bundle.putString("plots_data", new Gson().toJson(nearParkinglot.getData().get(0).getPlots_data()));
                    bundle.putString("editspace", "0");
                    addParkingSpaceFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(addParkingSpaceFragment);
                    return;
                }
                // "1" draws one green marker per lot, tagged with its Plots_data, and adds the lot
                // to plotsList in the same order. "2" reports that no lots are nearby yet, and any
                // other value reports that they could not be fetched.
                if (nearParkinglot.getResult().equals("1")) {
                    int plotsSize = nearParkinglot.getData().size();

                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    Resources resources = getResources();
                    Bitmap mBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.ic_booking_marker_green)).getBitmap();

                    for (int i = 0; i < plotsSize; i++) {
                        LatLng mPlots = new LatLng(Double.parseDouble(nearParkinglot.getData().get(i).getPlots_data().getM_plots_lat()), Double.parseDouble(nearParkinglot.getData().get(i).getPlots_data().getM_plots_lng()));

                        Marker marker = mMap.addMarker(new MarkerOptions().position(mPlots).title(nearParkinglot.getData().get(i).getPlots_data().getM_plots_name()));
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(mBitmap));
                        marker.setTag(nearParkinglot.getData().get(i).getPlots_data());
                        plotMarkers.add(marker);
                        // 設定自訂的 InfoWindowAdapter
                        CustomInfoWindowAdapter customInfoWindowAdapter = new CustomInfoWindowAdapter(getActivity(), editMode);
                        mMap.setInfoWindowAdapter(customInfoWindowAdapter);
                        plotsList.add(nearParkinglot.getData().get(i).getPlots_data());
                    }

                } else if (nearParkinglot.getResult().equals("2")) {
                    if (AddParkingLotFragmentV2.this.isVisible() && getActivity() != null)
                        ((MainActivity) getActivity()).mSnackbarMessage("目前附近尚無停車場,請自行建立");
                } else {
                    if (AddParkingLotFragmentV2.this.isVisible() && getActivity() != null)
                        ((MainActivity) getActivity()).mSnackbarMessage("無法取得最近停車場");
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Transport errors appear only in debug builds, and the progress dialog is hidden
                // either way.
                if (AddParkingLotFragmentV2.this.isVisible()) {
                    if (UparkingConst.DEBUG(getActivity()))
                        ((MainActivity) getActivity()).mSnackbarMessage(errorMessage);
                }
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        getNearParkingLotApi.execute(token, distance, strLat, strLng);
    }

    /**
     * Rebuilds the slider from mUrl. An empty list shows the photo placeholder and enables
     * street-view import again. Each slide carries its index, and a tap offers to view, describe
     * or delete that photo.
     */
    public void initPhotos() {
        photoSlider.removeAllSliders();
        if (mUrl == null || mUrl.size() == 0) {
            btnImportGoogleMapStreetPhoto.setEnabled(true);
            photoListLayout.setVisibility(View.VISIBLE);
            photoSlider.setVisibility(View.GONE);
        } else {
            photoListLayout.setVisibility(View.GONE);
            photoSlider.setVisibility(View.VISIBLE);
            for (int i = 0; i < mUrl.size(); i++) {
                ImageItem imageItem = mUrl.get(i);
                // When an item has no thumbnail, the full path is used instead. Picked and saved
                // items already set both to the same path.
                thumbPath = imageItem.thumb_path;
                String strDescription = imageItem.description;
                if (thumbPath.equals("")) {
                    thumbPath = imageItem.path;
                }
                final DefaultSliderView mDefaultSliderView = new DefaultSliderView(getActivity());
                String description = mUrl.get(i).description;
                if (description == null) {
                    description = "";
                }
                final File f = new File(imageItem.path);

                // A file that exists on disk is shown from disk with its caption. Otherwise the
                // item is treated as a server photo and its thumbnail URL is loaded. An empty or
                // null caption is replaced with a prompt to tap the photo and add one.
                if (f.exists()) {
                    if (description.equals("")) mDefaultSliderView.description("點擊照片加註說明");
                    else mDefaultSliderView.description(description);
                    mDefaultSliderView.image(f);
                } else {
                    if (strDescription == null || strDescription.equals(""))
                        mDefaultSliderView.description("點擊照片加註說明");
                    else mDefaultSliderView.description(strDescription);
                    mDefaultSliderView.image(thumbPath);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("index", i);
                // Each slide's bundle holds its own index and a JSON copy of the whole list as it
                // was at this redraw.
                bundle.putString("allphoto", new Gson().toJson(mUrl));
                mDefaultSliderView.bundle(bundle);
                mDefaultSliderView.setOnSliderClickListener(new AddParkingLotPhotoClickListener(this, f));
                photoSlider.addSlider(mDefaultSliderView);
            }
        }
    }

    /**
     * Adapts the shared layout to editMode: titles, which controls show, and what btnNext does. It
     * reads views bound in onCreateView, which calls it last. A mode other than the three keeps
     * the layout defaults, and btnNext gets no handler.
     */
    void initView() {
        cardView_PlaceSearch = (CardView) inflatedView.findViewById(R.id.cardView_PlaceSearch);

        if (editMode.equals("1")) {
            tvCommunityHint.setVisibility(View.GONE);
            cardView_PlaceSearch.setVisibility(View.GONE);
            tvAddress.setVisibility(View.VISIBLE);
            tvInstruction.setText("請調整您的停車場入口位置\r\n若不需要請按下一步");
            btnAddPkLot.setText("確認編輯");
            tvTitle.setText("車位共享 - 停車場編輯");
            btnDeletePlots.setVisibility(View.GONE);
            btnDeletePlots.setText("刪除停車場");
            btnAddParkinglotForParkingSapce.setVisibility(View.GONE);

            // "0" unchecks the community box and disables household editing. Any other value
            // checks it and shows the community note.
            if (plotsData.getM_plots_only_same_community().equals("0")) {
                ck_PlotOnlyCommunity.setChecked(false);
                btnEditHouseholds.setEnabled(false);
            } else {
                ck_PlotOnlyCommunity.setChecked(true);
                btnEditHouseholds.setEnabled(true);
                tvCommunityNote.setVisibility(View.VISIBLE);
            }

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the address onto the details page and swaps the map page for the
                    // details page. It swaps only when the map page is visible.
                    txtPage2Address.setText(tvAddress.getText());
                    if (mapLayout.getVisibility() == View.VISIBLE) {
                        mapLayout.setVisibility(View.GONE);
                        detailsScrollView.setVisibility(View.VISIBLE);
                        mMyLocationButton.setVisibility(View.GONE);
                    }
                }
            });

            ck_PlotOnlyCommunity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton index, boolean isChecked) {
                    if (index.getId() == R.id.ck_PlotOnlyCommunity) {
                        btnEditHouseholds.setEnabled(isChecked);
                        tvCommunityNote.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                }
            });

            btnEditHouseholds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The household list receives the whole lot as JSON under "Plots_data".
                    Fragment mjudiciaryFragment = new ParkingLotsHouseholdListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Plots_data", new Gson().toJson(plotsData));
                    mjudiciaryFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).addFragment(mjudiciaryFragment);
                }
            });
        } else if (editMode.equals("0")) { //彈性模式
            tvCommunityHint.setVisibility(View.VISIBLE);
            cardView_PlaceSearch.setVisibility(View.VISIBLE);
            tvAddress.setVisibility(View.GONE);
            // The later GONE wins, so the search card stays hidden in mode "0" even though it was
            // just made visible.
            cardView_PlaceSearch.setVisibility(View.GONE);
            tvInstruction.setText("請先移動到你的停車場入口座標");
            ((MainActivity) getActivity()).updateToolBarTitle("車位共享 - 刊登停車場");
            tvTitle.setText("車位共享 - 刊登停車場");
            btnDeletePlots.setVisibility(View.GONE);
            tvAddress.setText(address);
            btnAddParkinglotForParkingSapce.setVisibility(View.GONE);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode "0" needs the address passed in from the previous screen. With an empty
                    // one the user stays on the map page and gets a snackbar.
                    if (address.equals("")) {
                        if (isVisible() && getActivity() != null)
                            ((MainActivity) getActivity()).mSnackbarMessage("請先移動到你的停車場入口座標");
                    } else {
                        txtPage2Address.setText(tvAddress.getText());
                        if (mapLayout.getVisibility() == View.VISIBLE) {
                            mapLayout.setVisibility(View.GONE);
                            detailsScrollView.setVisibility(View.VISIBLE);
                            mMyLocationButton.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Community-only is forced on and hidden, so registerPkL sends
            // m_plots_only_same_community "1" for new lots.
            ck_PlotOnlyCommunity.setVisibility(View.GONE);
            ck_PlotOnlyCommunity.setChecked(true);
            btnEditHouseholds.setVisibility(View.GONE);
            btnEditHouseholds.setEnabled(false);
        } else if (editMode.equals("2")) { // 車位共享，開通車位，無下一步功能
            // Mode "2" has no details page. Next is disabled and hidden, its handler does nothing,
            // and the visible add-lot button opens ParkingMapAddressFragment instead.
            btnNext.setEnabled(false);
            btnNext.setVisibility(View.GONE);
            tvInstruction.setText("請輸入地址或移動放大地圖\r\n找到您車位所屬的停車場");
            tvTitle.setText("車位共享 - 開通車位");
            tvAddress.setVisibility(View.GONE);
            btnDeletePlots.setVisibility(View.GONE);
            btnAddParkinglotForParkingSapce.setVisibility(View.VISIBLE);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Fills the bottom sheet for a lot tapped in mode "2": name (with its id appended in debug
     * builds), joined address, height limit, rating, verification stamp, photo preview and count,
     * and description. It also binds the edit-space button.
     */
    public void mAddParking_MarkerInfomation(Plots_data data) {
        if (UparkingConst.DEBUG(getActivity()))
            tv_plots_Name.setText(data.getM_plots_name() + "-" + data.getM_plots_id());
        else
            tv_plots_Name.setText(data.getM_plots_name());
        tv_Plots_address.setText(data.getM_plots_address_city() + data.getM_plots_address_line1() + data.getM_plots_address_line2() + data.getM_plots_address_line3());
        // The stored height is ten times the centimetre value. 0 shows "不限" (no limit) in bold,
        // and 1800 shows "180cm" in bold italic. Integer.valueOf throws on non-numeric text.
        if ((Integer.valueOf(data.getM_plots_height())) == 0) {
            tv_plot_Limit_high.setText("不限");
            tv_plot_Limit_high.setTypeface(tv_plot_Limit_high.getTypeface(), Typeface.BOLD);
        } else {
            tv_plot_Limit_high.setText((Integer.valueOf(data.getM_plots_height())) / 10 + "cm");
            tv_plot_Limit_high.setTypeface(tv_plot_Limit_high.getTypeface(), Typeface.BOLD_ITALIC);
        }
        tv_DiscountPlan_Desc.setVisibility(View.GONE);
        // The rating is halved for display, so a stored 9 shows "4.5".
        String evaluation = String.valueOf(data.getM_plots_rating() / 2.0f);
        tv_Evaluation_score.setText(evaluation);

        verification_chapter.setVisibility(View.GONE);
        //依驗證狀態顯示印章
        if (data.getM_plots_right_enable().equals("2")) {
            verification_chapter.setVisibility(View.VISIBLE);
            Drawable draw = verification_chapter.getResources().getDrawable(R.drawable.guarantee_stamp_icon);
            verification_chapter.setImageDrawable(draw);
        } else if (data.getM_plots_right_enable().equals("1")) {
            verification_chapter.setVisibility(View.VISIBLE);
            Drawable draw = verification_chapter.getResources().getDrawable(R.drawable.guarantee_stamp_waiting);
            verification_chapter.setImageDrawable(draw);
        } else if (data.getM_plots_right_enable().equals("0")) {
            verification_chapter.setVisibility(View.VISIBLE);
            Drawable draw = verification_chapter.getResources().getDrawable(R.drawable.guarantee_stamp_no);
            verification_chapter.setImageDrawable(draw);
        } else if (data.getM_plots_right_enable().equals("3")) {
            verification_chapter.setVisibility(View.VISIBLE);
            Drawable draw = verification_chapter.getResources().getDrawable(R.drawable.guarantee_stamp_fail);
            verification_chapter.setImageDrawable(draw);
        }
        //取得停車場照片
        if (data.getPlot_file_logs_array() != null && data.getPlot_file_logs_array().size() > 0)
            new ParkingPicture(getActivity(), data.getPlot_file_logs_array(), img_Plots, progressBar);
        else
            new ParkingPicture(getActivity(), data.getM_plots_lat(), data.getM_plots_lng(), img_Plots, progressBar);

        btn_Edit_Pks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddParkingSpaceFragmentV2 addParkingSpaceFragment = new AddParkingSpaceFragmentV2();
                Bundle bundle = new Bundle();
                // Reads selectedMarker's tag when clicked, not data. onMarkerClick sets
                // selectedMarker to this same marker just before filling the sheet, so they agree
                // until another marker is selected.
                bundle.putString("plots_data", new Gson().toJson(selectedMarker.getTag()));
                bundle.putString("editspace", "0");
                addParkingSpaceFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(addParkingSpaceFragment);
            }
        });
        tv_Quantity.setText((data.getPlot_file_logs_array() != null ? data.getPlot_file_logs_array().size() : 0) + " 張照片");
        tv_plots_description.setText(data.getM_plots_description());
    }

    /**
     * Refills the form from plotsData on every resume, so values typed into these fields are
     * replaced whenever plotsData is set. When UparkingConst.plotsTag == "1" holds, it also opens
     * the details page with a save label and resets the tag to "0". That jump therefore happens
     * once per setting of the tag.
     */
    public void mPlots_DataView() {
        if (plotsData != null) {
            if (UparkingConst.plotsTag == "1") {

                mapLayout.setVisibility(View.GONE);
                detailsScrollView.setVisibility(View.VISIBLE);
                btnNext.setText("確定儲存");
                txtPage2Address.setText(plotsData.getM_plots_address_post_code() + plotsData.getM_plots_address_line1()
                        + plotsData.getM_plots_address_line2() + plotsData.getM_plots_address_line3());
                tvAddress.setText(txtPage2Address.getText().toString());
                UparkingConst.plotsTag = "0";
            } else {
                tvAddress.setText(plotsData.getM_plots_address_post_code() + plotsData.getM_plots_address_line1()
                        + plotsData.getM_plots_address_line2() + plotsData.getM_plots_address_line3());
            }
            txtPkLotName.setText(plotsData.getM_plots_name());
            txtPkLotAddressDesc.setText(plotsData.getM_plots_address_description());
            txtPkLotDesc.setText(plotsData.getM_plots_description());
            txtLotWorkTime.setText(plotsData.getM_plots_opening_time());
            txtPkLotPhone.setText(plotsData.getM_plots_phone_number());
            // Reverses the times-ten storage: 1800 shows 180 in the height field.
            int plots_limit = Integer.valueOf(plotsData.getM_plots_height()) / 10;
            txtLotHeight.setText(plots_limit + "");
            //是否有電子支付 1 是0 否
            if (plotsData.getM_plots_can_easycard().equals("1")) {
                sw_is_EasyCard.setChecked(true);
            } else {
                sw_is_EasyCard.setChecked(false);
            }
            if (plotsData.getM_plots_can_ipass().equals("1")) {
                sw_is_iPass.setChecked(true);
            } else {
                sw_is_iPass.setChecked(false);
            }
            if (plotsData.getM_plots_can_icash20().equals("1")) {
                sw_is_iCash.setChecked(true);
            } else {
                sw_is_iCash.setChecked(false);
            }
        }
    }

    /**
     * Acts only on a successful voice result. The first match goes to the search fragment as
     * "voicString" along with the current mLat/mLng, and the chosen place returns through
     * onCompeletd. A cancelled recognition does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String voiceString = matches.get(0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_addParking", true);
            bundle.putString("latitude", String.valueOf(mLat));
            bundle.putString("longitude", String.valueOf(mLng));
            bundle.putString("voicString", voiceString);
            searchViewFragment.setArguments(bundle);
            ((MainActivity) getActivity()).addFragment(searchViewFragment);
        }
    }

    /**
     * Runs after every camera stop. It first consumes a suppressCameraEvent set by a marker tap or
     * page selection; modes "0" and "2" then return without reloading, while mode "1" only clears
     * the flag and goes on. Otherwise it hides a collapsed sheet, reloads nearby lots around the
     * new target, and in mode "0" adds the centre marker again.
     */
    @Override
    public void onCameraIdle() { //地圖移動完成後
        if (editMode.equals("0")) { //彈性模式
            // Mode "0" marks the map initialized before checking the flag, so a suppression is
            // honoured even on the first idle.
            mapInitialized = true;
            if (suppressCameraEvent) {
                suppressCameraEvent = false;
                return;
            }
        } else if (editMode.equals("1")) { //編輯模式
            if (mapInitialized) {
                if (suppressCameraEvent) {
                    suppressCameraEvent = false;
                }
            }
        } else if (editMode.equals("2")) { //車位共享
            if (mapInitialized) {
                if (suppressCameraEvent) {
                    suppressCameraEvent = false;
                    return;
                }
            }
        }
        //地圖移動時隱藏停車場資訊
        if (mBottomSheetBehavior_BookingDetail.getState() == BottomSheetBehavior.STATE_COLLAPSED)
            mBottomSheetBehavior_BookingDetail.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The empty distance argument is replaced inside getNearParkingLots by the radius of the
        // visible region.
        getNearParkingLots(token, "", String.valueOf(mMap.getCameraPosition().target.latitude), String.valueOf(mMap.getCameraPosition().target.longitude), true, false);

        if (editMode.equals("0")) {
            // Added after getNearParkingLots has cleared the map, so each idle in mode "0" creates
            // a fresh centre marker object at the target.
            centerMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude)));
            centerMarker.setPosition(mMap.getCameraPosition().target);
            centerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mMarkerIconbBlue));
        }
    }

    /**
     * Keeps centerMarker on the camera target while the map moves. If it does not exist yet, it is
     * created at the target in mode "0" or at the lot's stored position in mode "1"; mode "2"
     * never gets one. onMapReady calls this directly to create it before the user moves the map.
     */
    @Override
    public void onCameraMove() {
        Location centerLocation = new Location("UserMove");
        centerLocation.setLatitude(mMap.getCameraPosition().target.latitude);
        centerLocation.setLongitude(mMap.getCameraPosition().target.longitude);

        if (centerMarker == null) {
            if (editMode.equals("0")) {
                centerMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude)));
            } else if (editMode.equals("1")) {
                centerMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(plotsData.getM_plots_lat()), Double.parseDouble(plotsData.getM_plots_lng()))));
            } else {
                return;
            }

            centerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mMarkerIconbBlue));
        } else {
            centerMarker.setPosition(mMap.getCameraPosition().target);
        }
    }

    /**
     * Handles the my-location button and the back image. The button needs location services on and
     * fine location granted; a missing grant launches the request and returns without moving. A
     * null map location leaves the camera where it is, and services turned off lead to a dialog
     * that opens the location settings.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_MylocationButton) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            new Criteria();

            if (UparkingUtil.isGPS_OPen(getActivity())) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] PERMISSIONS = {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION};
                    requestPermissionLauncher.launch(PERMISSIONS);
                    return;
                }
                if (mMap != null) {
                    Location location = mMap.getMyLocation();
                    if (location != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel));
                    }
                }
            } else {
                new DialogMessage((MainActivity) getActivity(),
                        "定位服務通知",
                        "尚未開啟定位服務或提升定位精確度，按下確定前往開啟。",
                        "確定",
                        "取消",
                        null,
                        null
                ).setDialogListener(new DialogListener() {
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
            }
        } else if (v.getId() == R.id.image_back) {
            // Uses the asynchronous popBackStack here, unlike btnPrevious and backListener, which
            // pop immediately.
            if (getFragmentManager() != null) {
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Search result callback. The mLat/mLng parameters hide the fields, so only latitude,
     * longitude, str_address and isGoogleSearch change. onMapReady reads them in mode "2" to
     * centre the map and fill the search box, then clears the flag. The isGoodgleSearch argument
     * is ignored.
     */
    @Override
    public void onCompeletd(String mLat, String mLng, String placeName, String strPlaceAddress, boolean
            isGoodgleSearch) {
        isGoogleSearch = true;
        latitude = Double.parseDouble(mLat);
        longitude = Double.parseDouble(mLng);
        str_address = strPlaceAddress;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance, and with it mUrl, editMode and the other fields, across
        // configuration changes, while the view is rebuilt each time.
        setRetainInstance(true);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        MemberInfo mInfo = UparkingUtil.GetMemberInfo(getActivity());
        token = mInfo.getToken();
        hostActivity = getActivity();
        Resources resources = getResources();

        mMarkerIconbBlue = ((BitmapDrawable) resources.getDrawable(R.drawable.ic_addparking_mark_blue)).getBitmap();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments every field keeps its initializer: mode "0", no address, zero
            // coordinates and a null plotsData.
            editMode = bundle.getString("editspace", "0");
            address = bundle.getString("Address", "");
            mLat = bundle.getDouble("lat", 0);
            mLng = bundle.getDouble("lng", 0);
            isAddParkingLot = bundle.getBoolean("isAddParkingLot");
            plotsData = new Gson().fromJson(bundle.getString("pkslot_data"), Plots_data.class);
        }
        plotsList = new ArrayList<Plots_data>();
        plotMarkers = new ArrayList<Marker>();
        Pkspace_data pkspace_data;
        Plots_data plots_data;
        Gson gson = new Gson();
        pkspace_data = gson.fromJson(bundle.getString("pkspace_data"), Pkspace_data.class);
        plots_data = gson.fromJson(bundle.getString("plots_data"), Plots_data.class);


        // Inflated with a null root, so the outer layout's layout params are dropped. Every later
        // findViewById searches this view.
        inflatedView = inflater.inflate(R.layout.add_parkinglot_layout_v2, null);
        detailsScrollView = (NestedScrollView) inflatedView.findViewById(R.id.nestDetails);
        //地圖介面
        mapLayout = (RelativeLayout) inflatedView.findViewById(R.id.relativeMap);
        photoListLayout = (LinearLayout) inflatedView.findViewById(R.id.linear_file_log_list);
        btnPrevious = (Button) inflatedView.findViewById(R.id.btnPrevious);
        btnNext = (Button) inflatedView.findViewById(R.id.btnNext);
        tvInstruction = (TextView) inflatedView.findViewById(R.id.lblTitle);
        txtPkLotName = (EditText) inflatedView.findViewById(R.id.txtPkLotNmae);
        tvAddress = (TextView) inflatedView.findViewById(R.id.txtAddress);
        tvTitle = (TextView) inflatedView.findViewById(R.id.tv_Title);
        tvTitle.setText("車位共享 - 刊登停車場");
        txtPkLotPhone = (EditText) inflatedView.findViewById(R.id.txtPkLotPhone);
        txtPkLotAddressDesc = (EditText) inflatedView.findViewById(R.id.txtPkLotAddressDesc);
        txtPkLotDesc = (EditText) inflatedView.findViewById(R.id.txtPkLotDesc);
        txtLotWorkTime = (EditText) inflatedView.findViewById(R.id.txtLotWorkTime);
        txtLotHeight = (EditText) inflatedView.findViewById(R.id.txtLotHeight);
        txtPage2Address = inflatedView.findViewById(R.id.txtPage2Address);

        sw_is_EasyCard = (Switch) inflatedView.findViewById(R.id.sw_is_EasyCard);
        sw_is_iCash = (Switch) inflatedView.findViewById(R.id.sw_is_iCash);
        sw_is_iPass = (Switch) inflatedView.findViewById(R.id.sw_is_iPass);
        ck_PlotOnlyCommunity = (CheckBox) inflatedView.findViewById(R.id.ck_PlotOnlyCommunity);
        btnEditHouseholds = (Button) inflatedView.findViewById(R.id.btnEditHouseholds);
        tvCommunityNote = (TextView) inflatedView.findViewById(R.id.txtOnlyCommunityDescription);
        tvCommunityHint = (TextView) inflatedView.findViewById(R.id.txt_onlyCommunityDescription);
        image_back = (ImageView) inflatedView.findViewById(R.id.image_back);
        // A root is passed, so the transparent overlay is attached as a child of mapLayout, and
        // the returned view is mapLayout itself.
        transparentView = (View) View.inflate(getActivity(), R.layout.transparent_layout, mapLayout);
        mapView = (MapView) inflatedView.findViewById(R.id.mapView);
        mapWrapperLayout = (MapWrapperLayout) inflatedView.findViewById(R.id.map_relative_layout);
        image_back.setOnClickListener(this);
        btnAddParkinglotForParkingSapce = (Button) inflatedView.findViewById(R.id.btnAddParkinglotForParkingSapce);

        mMyLocationButton = (FloatingActionButton) inflatedView.findViewById(R.id.fab_MylocationButton);
        mMyLocationButton.setBackgroundColor(getResources().getColor(R.color.white_alpha));
        mMyLocationButton.setOnClickListener(this);

        mBottomSheet_ParkingSpaceLayout = inflatedView.findViewById(R.id.bottomsheet_bookingPks);
        //停車場bottomSheet
        tv_plots_Name = (TextView) inflatedView.findViewById(R.id.tv_plots_Name); //名稱
        tv_DiscountPlan_Desc = (TextView) inflatedView.findViewById(R.id.tv_DiscountPlan_Desc); //優惠
        tv_plot_Limit_high = (TextView) inflatedView.findViewById(R.id.tv_plot_Limit_high); //車高
        tv_Evaluation_score = (TextView) inflatedView.findViewById(R.id.tv_Evaluation_score);//停車評價
        tv_Plots_address = (TextView) inflatedView.findViewById(R.id.tv_Plots_address); //地址
        tv_plots_description = (TextView) inflatedView.findViewById(R.id.tv_plots_description);
        tv_Quantity = (TextView) inflatedView.findViewById(R.id.tv_Quantity); //張數

        img_Plots = (ImageView) inflatedView.findViewById(R.id.img_Plots); //停車場照片
        img_Myfavorite = (ImageView) inflatedView.findViewById(R.id.img_Myfavorite);  //我的最愛
        verification_chapter = (ImageView) inflatedView.findViewById(R.id.verification_chapter); //驗證章
        btn_Edit_Pks = (Button) inflatedView.findViewById(R.id.btn_Edit_Pks);//編輯車位

        progressBar = (ProgressBar) inflatedView.findViewById(R.id.progress_Bar);

        // Starts hidden, and only a mode "2" marker tap collapses it into view.
        // BottomSheetBehavior.from throws unless the view's parent is a CoordinatorLayout.
        mBottomSheetBehavior_BookingDetail = BottomSheetBehavior.from(mBottomSheet_ParkingSpaceLayout);
        mBottomSheetBehavior_BookingDetail.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Alpha 90 out of 255 makes the button background mostly transparent over the map.
        btnAddParkinglotForParkingSapce.getBackground().setAlpha(90);
        btnAddParkinglotForParkingSapce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the new-lot flow in mode "0" with isAddParkingLot set.
                // ParkingMapAddressFragment receives no coordinates here.
                Fragment parkingMapAddressFragment = new ParkingMapAddressFragment();
                Bundle bundle = new Bundle();
                bundle.putString("editspace", "0");
                bundle.putBoolean("isAddParkingLot", true);
                parkingMapAddressFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(parkingMapAddressFragment);
            }
        });

        btnDeletePlots = (Button) inflatedView.findViewById(R.id.btnDeletePlots);
        btnDeletePlots.setVisibility(View.GONE);
        btnDeletePlots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is offered only in mode "1", and only after the user confirms.
                if (editMode.equals("1")) {
                    final AlertDialog.Builder ALERT_DIALOG_BUILDER = new AlertDialog.Builder(getActivity());
                    ALERT_DIALOG_BUILDER.setTitle("刪除您的停車場");
                    ALERT_DIALOG_BUILDER.setMessage("您確定要刪除建立的停車場?");
                    ALERT_DIALOG_BUILDER.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delParkingLot(token, plotsData.getM_plots_id());
                        }
                    });
                    ALERT_DIALOG_BUILDER.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = ALERT_DIALOG_BUILDER.create();
                    alert.show();
                }
            }
        });

        btnAddPkLot = (Button) inflatedView.findViewById(R.id.btnAddPkLot);
        btnAddPkLot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The token is re-read at save time, so it matches the current login rather than
                // the value read in onCreateView.
                settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
                MemberInfo mInfo = UparkingUtil.GetMemberInfo(getActivity());
                token = mInfo.getToken();

                // Mode "1" updates its existing id with is_update "1". Modes "0" and "2" register
                // a new lot with is_update "0".
                if (editMode.equals("1")) {
                    registerPkL(token, "1", plotsData.getM_plots_id());
                } else if (editMode.equals("0") || editMode.equals("2")) {
                    registerPkL(token, "0", null);
                }
            }
        });

        btnCamera = (Button) inflatedView.findViewById(R.id.btnCamera); //開啟相機
        btnImportGoogleMapStreetPhoto = (Button) inflatedView.findViewById(R.id.btnImportGoogleMapStreetPhoto);
        btnImportGoogleMapStreetPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The cap is checked once before the four requests, and SaveImage checks again
                    // per image. With 7 photos, only 2 of the 4 views are added.
                    if (mUrl.size() >= 9) {
                        if (isVisible() && getActivity() != null) {
                            ((MainActivity) getActivity()).mSnackbarMessage("照片最多只能9張，請先刪除之前上傳的照片");
                        }
                        return;
                    }

                    // Stays disabled until initPhotos finds the list empty or btnPrevious returns
                    // to the map page.
                    btnImportGoogleMapStreetPhoto.setEnabled(false);
                    ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                    // The key is the Maps API key declared in the manifest meta-data. A missing
                    // metaData bundle throws NullPointerException, which this catch does not
                    // handle.
                    String strAppKey = ai.metaData.getString("com.google.android.geo.API_KEY");
                    // 匯入四個方向的街景照片
                    for (int i = 0; i < 4; i++) {
                        // Headings 0, 90, 180 and 270 give four views around the camera target at
                        // 960x540. The responses complete in any order, so slider order follows
                        // arrival.
                        String url = "https://maps.googleapis.com/maps/api/streetview?size=960x540&location="
                                + String.valueOf(mMap.getCameraPosition().target.latitude) + ","
                                + String.valueOf(mMap.getCameraPosition().target.longitude)
                                + "&heading=" + String.valueOf(i * 90)
                                + "&pitch=-0.76&key=" + strAppKey;
                        // Max width and height 0 tell Volley not to downscale, and the listener
                        // saves each bitmap under the current millisecond as its file name.
                        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                long now = Calendar.getInstance().getTimeInMillis();
                                SaveImage(response, String.valueOf(now) + ".jpg");
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (UparkingConst.DEBUG(getActivity())) {
                                    String tag = logTag;
                                }
                            }
                        });
                        ((MainActivity) getActivity()).addToRequestQueue(imageRequest);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the photo list handler, so the camera button goes through the same
                // permission checks and nine-photo cap.
                photoListLayout.performClick();
            }
        });

        photoListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the permission by API level. 33 and above needs READ_MEDIA_IMAGES. Levels
                // 23 to 32 request READ_EXTERNAL_STORAGE at runtime. Below 23 the manifest grant
                // suffices and the check passes. A request sets requestCode, so a grant clicks
                // this view again.
                int currentapiVersion = Build.VERSION.SDK_INT;
                int permissionCheck = 0;
                if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU) { //TIRAMISU
                    permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestCode = REQUEST_EXTERNAL_STORAGE;
                    String[] PERMISSIONS = {
                            Manifest.permission.READ_MEDIA_IMAGES
                    };
                    requestPermissionLauncher.launch(PERMISSIONS);
                } else {
                    if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN || permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        if (currentapiVersion < Build.VERSION_CODES.TIRAMISU &&
                                currentapiVersion >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            requestCode = REQUEST_EXTERNAL_STORAGE;
                            String[] PERMISSIONS = {
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            };
                            requestPermissionLauncher.launch(PERMISSIONS);
                            return;
                        }
                    }
                    Intent intent = new Intent();
                    if (v.getId() == R.id.linear_file_log_list) {
                        // Remaining slots out of nine: with 6 photos the picker allows 3, and at 9
                        // or more it refuses.
                        int limit = 9 - mUrl.size();
                        if (limit <= 0) { //上傳限制在0 => 超過 return
                            if (isVisible() && getActivity() != null) {
                                ((MainActivity) getActivity()).mSnackbarMessage("照片最多只能9張，請先刪除之前上傳的照片");
                            }
                            return;
                        }
                        AndroidImagePicker.getInstance().setSelectLimit(limit); //最多可以選9張照片
                        AndroidImagePicker.getInstance().pickMulti(getActivity(), true, new AndroidImagePicker.OnImagePickCompleteListener() {
                            @Override
                            public void onImagePickComplete(List<ImageItem> items) {
                                if (items != null && items.size() > 0) {
                                    for (int i = 0; i < items.size(); i++) {
                                        String path = items.get(i).path;
                                        // Each pick becomes a local item with the same path for
                                        // full and thumb and an empty file_id, so it is uploaded
                                        // as new and captioned locally.
                                        mUrl.add(new ImageItem(path, path, null, null, 0, ""));
                                    }
                                    initPhotos();
                                }
                            }
                        });
                        return;
                    }
                    intent.setClass(getActivity(), ImagesGridActivity.class);
                    startActivityForResult(intent, REQ_IMAGE);
                }
            }
        });


        // MapView must receive lifecycle calls. Here it gets onCreate and onResume, and the
        // matching onPause, onResume and onDestroy calls are forwarded from this fragment's
        // callbacks.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
        }

        // The map arrives later in onMapReady. Until then mMap is null, which the map-dependent
        // handlers check or rely on.
        mapView.getMapAsync(this);

        //設置返回鍵不關閉app
        inflatedView.setOnKeyListener(backListener);
        // Every mode starts on the map page with the details page hidden.
        mapLayout.setVisibility(View.VISIBLE);
        detailsScrollView.setVisibility(View.GONE);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the map page it leaves the screen. On the details page it returns to the map,
                // resets the label to "下一步" (next) and re-enables the street-view import.
                if (mapLayout.getVisibility() == View.VISIBLE) {
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStackImmediate();
                    }
                } else if (detailsScrollView.getVisibility() == View.VISIBLE) { //如果在details頁面
                    btnImportGoogleMapStreetPhoto.setEnabled(true);
                    btnNext.setText("下一步");
                    detailsScrollView.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The fragment registers itself so that searchViewFragment can report the chosen place
        // through onCompeletd.
        searchViewFragment = new SearchViewFragment();
        searchViewFragment.setListener(this);

        mAutocomplete = (TextView) inflatedView.findViewById(R.id.places_autocomplete);
        mAutocomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current mLat/mLng, which may still be 0,0 in mode "0" without
                // arguments.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_addParking", true);
                bundle.putString("latitude", String.valueOf(mLat));
                bundle.putString("longitude", String.valueOf(mLng));
                searchViewFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(searchViewFragment);
            }
        });

        btnVoiceRec = (ImageButton) inflatedView.findViewById(R.id.btnVoiceRec);
        btnVoiceRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognitionActivity();
            }
        });

        photoSlider = inflatedView.findViewById(R.id.sliderPhotos);
        photoSlider.stopAutoCycle(); //Stop auto cycling.
        // Runs last because it depends on every view bound above and on editMode from the
        // arguments.
        initView();

        return inflatedView;
    }

    @Override
    public void onFail() {
    }

    /**
     * Does anything only while the fragment is visible. It configures the map UI and looks for a
     * provider with a last known fix, which needs location access. With none, it positions the map
     * by mode, shows the location-settings dialog and returns without updates or mapInitialized,
     * and mode "2" gets no listeners. Otherwise it requests updates, positions by mode, attaches
     * listeners and creates the centre marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (isVisible()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, moves the camera to the mode's starting point and may
                // launch the location permission request.
                checkPermission();
            }
            // Passes the pixel size of 59 dp to the wrapper layout.
            mapWrapperLayout.init(mMap, BookingMapFragment.getPixelsFromDp(getActivity(), 59.0f));
            mMap.setTrafficEnabled(false);
            // Enabled only when fine location is granted, because setMyLocationEnabled throws
            // SecurityException without it.
            boolean locationGranted = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (locationGranted)
                mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.setOnCameraMoveListener(this);

            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders(true);
            String GPS_Str;
            if (locationGranted && mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                GPS_Str = LocationManager.NETWORK_PROVIDER;
            } else if (locationGranted && mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                GPS_Str = LocationManager.GPS_PROVIDER;
            } else if (locationGranted && mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                GPS_Str = LocationManager.PASSIVE_PROVIDER;
            } else {
                // Mode "1" shows the lot at its stored position with a green marker, loads its
                // photos, and calls onCameraMove to create the centre marker there.
                if (editMode.equals("1") && plotsData != null) {
                    LatLng mPlotsLocation = new LatLng(Double.parseDouble(plotsData.getM_plots_lat()), Double.parseDouble(plotsData.getM_plots_lng()));
                    ((MainActivity) getActivity()).map_MoveToLocation(mMap, mPlotsLocation, zoomLevel, true);
                    MoveToLatLng(mPlotsLocation);
                    Resources resources = getResources();
                    Bitmap mBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.ic_booking_marker_green)).getBitmap();
                    mMap.addMarker(new MarkerOptions().position(mPlotsLocation).title(plotsData.getM_plots_name()).icon(BitmapDescriptorFactory.fromBitmap(mBitmap)));
                    GetPhotoView();
                    onCameraMove();
                } else if (editMode.equals("0")) {
                    mMap.setOnMarkerClickListener(this);
                    mMap.setOnCameraIdleListener(this);
                    if (mLat != 0 && mLng != 0) {
                        LatLng mAddParkingLot = new LatLng(mLat, mLng);
                        ((MainActivity) getActivity()).map_MoveToLocation(mMap, mAddParkingLot, zoomLevel, true);
                        Map_SetPlaceLocation(mAddParkingLot, "", "", "");
                    }
                } else {
                    // Modes other than "0" and "1" move to the fixed default coordinates.
                    LatLng latLng = new LatLng(25.0330352, 121.5605711);
                    ((MainActivity) getActivity()).map_MoveToLocation(mMap, latLng, zoomLevel, true);
                }

                new DialogMessage((MainActivity) getActivity(),
                        "定位服務通知",
                        "尚未開啟定位服務或提升定位精確度，按下確定前往開啟。",
                        "確定",
                        "取消",
                        null,
                        null
                ).setDialogListener(new DialogListener() {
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

            //第二個參數, Minimum time interval between location updates, in milliseconds
            //第三個參數, Minimum distance between location updates, in meters
            //第四個參數, a LocationListener whose onLocationChanged(Location) method will be called for each location update。
            this.GPS_Str = GPS_Str;
            mLocationManager.requestLocationUpdates(this.GPS_Str, 1000, 0, locationListener);

            Button btnRstoreMap = inflatedView.findViewById(R.id.btnRstoreMap);
            btnRstoreMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Same setup as the no-provider branch for mode "1". The centre marker comes from the
            // onCameraMove call after the mode branches.
            if (editMode.equals("1")) {
                LatLng mPlotsLocation = new LatLng(Double.parseDouble(plotsData.getM_plots_lat()), Double.parseDouble(plotsData.getM_plots_lng()));
                ((MainActivity) getActivity()).map_MoveToLocation(mMap, mPlotsLocation, zoomLevel, true);
                MoveToLatLng(mPlotsLocation);
                Resources resources = getResources();
                Bitmap mBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.ic_booking_marker_green)).getBitmap();
                mMap.addMarker(new MarkerOptions().position(mPlotsLocation).title(plotsData.getM_plots_name()).icon(BitmapDescriptorFactory.fromBitmap(mBitmap)));
                GetPhotoView();
            } else if (editMode.equals("0")) {
                // With a fix this branch does not move the camera. Without one it shows a snackbar
                // that positioning is not finished yet and moves to the default coordinates.
                Location lastKnownLocation = mLocationManager.getLastKnownLocation(this.GPS_Str);
                if (lastKnownLocation != null) {
                    LatLng latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                } else {
                    if (isVisible() && getActivity() != null)
                        ((MainActivity) getActivity()).mSnackbarMessage("尚未定位完成 ");
                    LatLng latLng = new LatLng(25.0330352, 121.5605711);
                    ((MainActivity) getActivity()).map_MoveToLocation(mMap, latLng, zoomLevel, true);
                }

                mMap.setOnMarkerClickListener(this);
                mMap.setOnCameraIdleListener(this);

                // Argument coordinates win when both are nonzero: the map moves there and the
                // place marker is drawn.
                if (mLat != 0 && mLng != 0) { //如果是刊登停車場
                    LatLng mAddParkingLot = new LatLng(mLat, mLng);
                    ((MainActivity) getActivity()).map_MoveToLocation(mMap, mAddParkingLot, zoomLevel, true);
                    Map_SetPlaceLocation(mAddParkingLot, "", "", "");
                }
            } else if (editMode.equals("2")) { // 車位共享，開通車位
                Location lastKnownLocation = mLocationManager.getLastKnownLocation(this.GPS_Str);
                if (lastKnownLocation != null) {
                    // A pending search result takes priority over the device fix, and the flag is
                    // cleared so it is used only once. mLat/mLng still take the device fix in both
                    // cases, so later searches start from the device position.
                    if (isGoogleSearch) { //如果是Google Search
                        LatLng latLng = new LatLng(latitude, longitude);
                        ((MainActivity) getActivity()).map_MoveToLocation(mMap, latLng, zoomLevel, true);
                        mAutocomplete.setText(str_address);
                        isGoogleSearch = false;
                    } else { //移動到目前位置
                        LatLng latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                        ((MainActivity) getActivity()).map_MoveToLocation(mMap, latLng, zoomLevel, true);
                    }

                    mLat = lastKnownLocation.getLatitude();
                    mLng = lastKnownLocation.getLongitude();
                } else {
                    if (isVisible() && getActivity() != null)
                        ((MainActivity) getActivity()).mSnackbarMessage("尚未定位完成");
                    LatLng latLng = new LatLng(25.0330352, 121.5605711);
                    ((MainActivity) getActivity()).map_MoveToLocation(mMap, latLng, zoomLevel, true);
                    // Without a fix, mLat/mLng take the default coordinates, matching where the
                    // map was moved.
                    mLat = 25.0330352;
                    mLng = 121.5605711;
                }
                mMap.setOnMarkerClickListener(this);
                mMap.setOnCameraIdleListener(this);
            }

            // Creates the centre marker in modes "0" and "1", then marks the map initialized so
            // that idle events in modes "1" and "2" honour suppression.
            onCameraMove();
            mapInitialized = true;
        }
    }

    /**
     * Enables Next for a tagged lot marker, shrinks any earlier enlarged marker, and sets
     * suppressCameraEvent so the move below does not reload lots and wipe the selection. Returning
     * true consumes the tap, so the map's default centring and info window do not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getTag() != null) {
            btnNext.setEnabled(true);
        }

        restorePlotsMarkerSize();
        suppressCameraEvent = true;
        selectedMarker = marker;

        if (editMode.equals("2")) { //彈出停車場資訊
            Plots_data selectedPlots = (Plots_data) marker.getTag();
            biggerMarker = marker;
            selectedMarker.setTag(selectedPlots);
            mBottomSheetBehavior_BookingDetail.setState(BottomSheetBehavior.STATE_COLLAPSED); //底框狀態
            moveMapYAxis(marker, 0f);
            Resources resources = getResources();
            // The green icon is kept in mBitmap so that restorePlotsMarkerSize can reuse it. The
            // tapped marker is scaled by 1.2, so a 60x80 icon becomes 72x96.
            mBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.ic_booking_marker_green)).getBitmap();
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() * 1.2f), (int) (mBitmap.getHeight() * 1.2f), false)));
            mAddParking_MarkerInfomation(selectedPlots);
        } else {
            marker.showInfoWindow();
            moveMapYAxis(marker, 0f);
        }
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Given an index into plotsList, finds the marker with the same lot id, selects it and shows
     * its info window. It moves the camera to a point 0.00005 degrees of latitude north of the
     * marker, about 5.5 m, so the marker sits just below centre. Suppression is set first so the
     * move does not reload lots.
     */
    @Override
    public void onPageSelected(int position) {
        Plots_data pklPlots = null;
        for (int i = 0; i < plotMarkers.size(); i++) {
            pklPlots = (Plots_data) plotMarkers.get(i).getTag();
            if (pklPlots != null && plotsList.get(position).getM_plots_id().equals(pklPlots.getM_plots_id())) {
                suppressCameraEvent = true;
                selectedMarker = plotMarkers.get(i);
                plotMarkers.get(i).showInfoWindow();

                LatLng mLocation;
                mLocation = new LatLng(plotMarkers.get(i).getPosition().latitude + 0.00005, plotMarkers.get(i).getPosition().longitude);

                ((MainActivity) getActivity()).map_MoveToLocation(mMap, mLocation, zoomLevel, true);
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to MapView, which must track the fragment lifecycle.
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops location updates before the view goes, so the provider no longer calls
        // locationListener. MapView is destroyed before super.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(locationListener);
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Refills the form on every resume, which also brings back values after returning from the
        // household list.
        mPlots_DataView();

        ((MainActivity) getActivity()).hideToolBar();
        // 檢查是否有可用的語音辨識
        final PackageManager pm = getActivity().getPackageManager();
        // Hides the voice button when no installed activity handles speech recognition, so
        // startVoiceRecognitionActivity is reached only when one exists.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            btnVoiceRec.setEnabled(false);
            btnVoiceRec.setVisibility(View.GONE);
        } else {
            btnVoiceRec.setEnabled(true);
            btnVoiceRec.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * Builds the lot JSON from the form and POSTs it through the activity's request queue. On
     * success it uploads mUrl under the lot id: the existing id in mode "1", or the m_plots_id
     * returned in mode "0". Mode "2" uploads nothing. The progress dialog is hidden after handling
     * whenever the fragment is visible.
     */
    public void registerPkL(String token, String isUpdate, String m_plots_id) {
        String url = UparkingConst.DOMAIN + "main_api/RegisterParkingLot.php";
        if (isVisible()) {
            ((MainActivity) getActivity()).showProgressDialog();
        }
        JSONObject jsoParam = new JSONObject();
        try {
            jsoParam.put("activity", "REGISTER PARKING LOT");
            jsoParam.put("token", token);
            jsoParam.put("country", "台灣");
            jsoParam.put("address_state", "台灣");
            jsoParam.put("post_code", "");
            jsoParam.put("address_city", "");
            // The whole address goes in address_line1 from tvAddress. The other address fields are
            // sent as constants.
            jsoParam.put("address_line1", tvAddress.getText().toString());
            jsoParam.put("address_line2", "");
            jsoParam.put("address_line3", " ");
            jsoParam.put("is_update", isUpdate);
            if (m_plots_id != null) {
                jsoParam.put("m_plots_id", m_plots_id);
            }
            jsoParam.put("address_description", txtPkLotAddressDesc.getText().toString());
            jsoParam.put("name", txtPkLotName.getText().toString());
            jsoParam.put("phone_number", txtPkLotPhone.getText().toString());
            jsoParam.put("opening_time", txtLotWorkTime.getText().toString());
            jsoParam.put("description", txtPkLotDesc.getText().toString());
            // The lot name is also sent as the community name.
            jsoParam.put("community_name", txtPkLotName.getText().toString());
            // The saved coordinates are the camera target, which centerMarker tracks, so the lot
            // is placed where the map was left.
            jsoParam.put("latitude", mMap.getCameraPosition().target.latitude);
            jsoParam.put("longitude", mMap.getCameraPosition().target.longitude);

            if (ck_PlotOnlyCommunity.isChecked()) {
                jsoParam.put("m_plots_only_same_community", "1");
            } else {
                jsoParam.put("m_plots_only_same_community", "0");
            }

            // Appending "0" multiplies the centimetre input by ten as text, so 180 becomes "1800".
            // An empty field sends "0", which the display reads back as no limit.
            jsoParam.put("m_plots_height", txtLotHeight.getText().toString() + "0");
            if (sw_is_iPass.isChecked()) {
                jsoParam.put("m_plots_can_ipass", "1");
            } else {
                jsoParam.put("m_plots_can_ipass", "0");
            }

            if (sw_is_EasyCard.isChecked()) {
                jsoParam.put("m_plots_can_easycard", "1");
            } else {
                jsoParam.put("m_plots_can_easycard", "0");
            }

            if (sw_is_iCash.isChecked()) {
                jsoParam.put("m_plots_can_icash20", "1");
            } else {
                jsoParam.put("m_plots_can_icash20", "0");
            }
        } catch (JSONException e) {
        }
        JsonObjectRequest regisRequest = new JsonObjectRequest(Request.Method.POST, url, jsoParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("result").equals("1")) {
                                if (AddParkingLotFragmentV2.this.isVisible()) {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).mSnackbarMessage("停車場儲存成功");
                                    }
                                }

                                if (editMode.equals("1")) {
                                    uploadImageApi(token, "9", plotsData.getM_plots_id(), mUrl);
                                } else if (editMode.equals("0")) {
                                    // A new lot's id comes only from this response, so photos
                                    // cannot be uploaded before registration succeeds.
                                    uploadImageApi(token, "9", response.getString("m_plots_id"), mUrl);
                                }
                            } else {
                                if (response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")) {
                                    if (isVisible())
                                        ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                                } else {
                                    if (isVisible() && getActivity() != null)
                                        ((MainActivity) getActivity()).mSnackbarMessage("新增停車場失敗, " + response.getString("description"));
                                }
                            }
                        } catch (JSONException e) {
                        }
                        if (AddParkingLotFragmentV2.this.isVisible())
                            ((MainActivity) getActivity()).hideProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the message goes to the activity's error snackbar and the
                // progress dialog is hidden, both only while the fragment is visible.
                if (AddParkingLotFragmentV2.this.isVisible()) {
                    ((MainActivity) getActivity()).errorSnackbar(error.getMessage());
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        ((MainActivity) getActivity()).addToRequestQueue(regisRequest);
    }

    /**
     * Gives the enlarged marker an icon at mBitmap's own size, undoing the 1.2x scale from
     * onMarkerClick. Both fields are set only by a mode "2" tap, so elsewhere this does nothing.
     * Exceptions are printed, not rethrown.
     */
    public void restorePlotsMarkerSize() {
        try {
            if (biggerMarker != null && mBitmap != null) {
                Bitmap normalMarker = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), false);
                biggerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(normalMarker));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads every item in mUrl under the lot id. On success mode "0" goes on to add a space to
     * the new lot, and mode "1" goes back.
     */
    public void uploadImageApi(String token, String category, String plots_id, ArrayList<ImageItem> imageItems) {
        ((MainActivity) getActivity()).showProgressDialog("處理中...");
        UploadFileApi uploadFileApi = new UploadFileApi(getActivity());
        // The listener receives this fragment, the category and the token. The lot id goes only to
        // execute.
        uploadFileApi.setApiReponseListener(new AddParkingLotUploadListener(this, category, token));
        // The list passed by registerPkL is the mUrl object itself, holding local items and server
        // items with their file ids.
        uploadFileApi.execute(token, category, plots_id, imageItems);
    }
}
