/*
 * Shows nearby parking lots on an Android Auto place-list map, driven by the screen's own
 * lifecycle callbacks. onResume loads the member and the stored vehicle, picks a location
 * provider, starts location updates and calls findAllPlots for the current or last moved position.
 * If that search returns no contracted lots, it falls back to findAllGovPlots. Each search swaps a
 * new list into a field, fills it from the API response and posts invalidate() to the main thread.
 * onGetTemplate then draws contracted lots first, public lots otherwise, or a loading map while
 * both are empty; row clicks push a vehicle or detail screen, and onPause removes location
 * updates.
 */
package com.app.uparking.AndroidAuto;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.HostException;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Metadata;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Place;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.PlaceMarker;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.app.uparking.AndroidAuto.AndroidAutoAPI.AndroidAutoApi;
import com.app.uparking.AndroidAuto.GovParkingLots.GovParkingsDetailsScreen;
import com.app.uparking.AndroidAuto.ScreenManager.MemberInfoScreen;
import com.app.uparking.AndroidAuto.ScreenManager.VehicleScreen;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.GovPksData.GpsPksData;
import com.app.uparking.GovPksData.Space4car_plots;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.GovPlots;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.GovPlotsOpenData;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspaces;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.gms.location.LocationCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen observes its own lifecycle, so onResume and onPause below run as it becomes visible
 * or hidden. onGetTemplate renders only from plots_data, govPlotsOpenDatas and mCurrentLocation.
 */
public class ParkingLotCategoryListScreen extends Screen implements DefaultLifecycleObserver {
    private CarContext context;
    private Vehicle_data ve_data;
    private MemberInfo memberInfo;
    private String ve_id,ve_plate_no,token,title_name,mGPS_Str;
    private Location mCurrentLocation,location=null;
    /**
     * Holds the contracted lots of the latest findAllPlots call. It is null until the first call,
     * then replaced by a new empty list on each call and filled on the main thread.
     */
    private ArrayList<Plots_data> plots_data=null;
    public ArrayList<Pkspaces> mPkspaces=null;
    // Record the last moved point
    public static Location lastMovedLocation;
    private HandlerThread mLocationUpdateHandlerThread;
    // Location provider in use
    private String GPS_Str="";
    /**
     * Holds the public lots from the latest findAllGovPlots call. They are rendered only while
     * plots_data is null or empty, and onResume does not clear this list.
     */
    private ArrayList<GovPlotsOpenData> govPlotsOpenDatas=null;
    private LocationCallback locationCallback;
    private LocationManager mLocationManager;
    public SharedPreferences settings;
    /**
     * Both local caches are reset to null on each onResume.
     */
    private List<Space4car_plots> Space4car_plots_localCache =null;
    private GovPlots govPlots_localCache =null;
    public ParkingLotCategoryListScreen(@NonNull CarContext carContext) {
        super(carContext);
        this.context =carContext;

        // Registering as an observer of its own lifecycle is what makes onResume and onPause run;
        // without it no search would ever start.
        getLifecycle().addObserver(this);
    }

    @NonNull
    public static ParkingLotCategoryListScreen create(@NonNull CarContext carContext) {
        return new ParkingLotCategoryListScreen(carContext);
    }
    @Override
    public void setResult(@Nullable Object obj) {
        super.setResult(obj);
    }
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    /**
     * 點擊車輛車位詳情頁面
     * @param m_plots_id
     * @param m_plots_type
     * @param plots_data
     */
    public void onClickVehicleScreen(String m_plots_id,String m_plots_type,Plots_data plots_data) {
        // Pushed when the stored vehicle has neither an id nor a plate, carrying the lot's id,
        // type and data along.
        getScreenManager().push(VehicleScreen.create(context,m_plots_id,m_plots_type,plots_data));
    }
    /**
     * 點擊車位詳情頁面
     * @param plots_data
     */
    private void onClickGovParkingDetail(GovPlotsOpenData plots_data) {
        getScreenManager().push(GovParkingsDetailsScreen.create(context,plots_data));
    }
    /**
     * 點擊某車位詳情頁面
     * @param plots_data
     */
    private void onClickParkingDetail(Plots_data plots_data) {
        getScreenManager().push(SpecialParkingDetailsScreen.create(context,plots_data));
    }
    //查詢附近公有停車場
    public void findAllGovPlots(String token,int pageNo,int pageSize,double longitude,double latitude,String remainsLotType){
        // Each call gets a fresh list, and assigning it to the field at once means onGetTemplate
        // sees an empty public list until this call's response fills it.
        final ArrayList<GovPlotsOpenData> requestGovPlots =new ArrayList<GovPlotsOpenData>();
        govPlotsOpenDatas =requestGovPlots;

        AndroidAutoApi androidAutoApi=new AndroidAutoApi(context);
        androidAutoApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    // Result "1" carries lots, "2" means none were found, and any other value
                    // carries a server title and description.
                    if(jsonObject.getString("result").equals("1")){
                        GovPlots govPlots =new Gson().fromJson(jsonObject.toString(),GovPlots.class);
                        int dataSize= govPlots.getData().length;
                        // The check is i>maxData, so indices 0 through 5 pass: with 8 results, six
                        // are added and the loop breaks at i=6.
                        int maxData=5;
                        for(int i=0;i<dataSize;i++){
                            if (i>maxData){
                                break;
                            }
                            govPlots.getData()[i].getApi_lat();
                            govPlots.getData()[i].getApi_lng();
                            // Entries are added on the thread that delivers the callback; only the
                            // invalidate below is posted to the main thread.
                            requestGovPlots.add(govPlots.getData()[i]);
                        }
                        // invalidate() makes the host call onGetTemplate again, which now sees the
                        // filled public list.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // UI code goes here
                                invalidate();

                            }
                        });
                    }else if(jsonObject.getString("result").equals("2")){
                        // The list stays empty here, so the redraw still shows the loading map,
                        // together with a no-data toast.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                invalidate();
                                CarToast.makeText(getCarContext(),"無資料",CarToast.LENGTH_LONG).show();
                            }
                        });

                    }else {
                        // A missing title or description key is caught here, so it never reaches
                        // the outer JSONException handler.
                        try {
                            CarToast.makeText(getCarContext(),jsonObject.getString("title")+jsonObject.getString("description"),CarToast.LENGTH_LONG).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String message) {
                // The error code and message are not used; every failure gets the same redraw and
                // network toast.
                showNetworkError();
            }
        });
        // Longitude is passed before latitude, in this method's own parameter order.
        androidAutoApi.GovGpsSearch_execute( token, pageNo, pageSize, longitude, latitude, remainsLotType);
    }

    /** A failed lot request: the list is drawn again and the network message shown, on the main thread. */
    private void showNetworkError() {
        // Posting keeps invalidate and the toast on the main looper even though onError is reached
        // from the API callback.
        new Handler(Looper.getMainLooper()).post(() -> {
            invalidate();
            CarToast.makeText(getCarContext(),"網路異常，請確認網路連線或wifi連線是否正常。",CarToast.LENGTH_LONG).show();
        });
    }

    //查詢附近特約停車場
    public void findAllPlots(double longitude,double latitude, String m_ve_id,List<String> list){
        final ArrayList<Plots_data> requestPlots =new ArrayList<Plots_data>();
        // The field points at this call's list before the request goes out. The posted runnable
        // below compares against it by identity, so a response from an older call whose list has
        // since been replaced is dropped.
        plots_data =requestPlots;
        // Find the current member information
        memberInfo= UparkingUtil.GetMemberInfo(context);
        // Refreshes the token field from the stored member info, so this request and the public
        // fallback use the same token.
        token=memberInfo.getToken();
        AndroidAutoApi androidAutoApi=new AndroidAutoApi(getCarContext());
        androidAutoApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    if(jsonObject.getString("result").equals("1")){
                        // The limit counts positions in the full response, not added lots. Entries
                        // at indices 0 to 5 with non-null plots_data are kept, so if index 2 has
                        // none, only five lots are added.
                        int maxData=5;
                        GpsPksData gpsPksData=new Gson().fromJson(jsonObject.toString(),GpsPksData.class);
                        int dataSize= gpsPksData.getSpace4car_plots().size();
                        // If dataSize is above 0 but every plots_data is null, found stays empty:
                        // the redraw keeps the loading map and no public search is started.
                        if (dataSize>0){
                            final ArrayList<Plots_data> found =new ArrayList<Plots_data>();
                            for(int i=0;i<dataSize;i++){
                                if (gpsPksData.getSpace4car_plots().get(i).getPlots_data() != null){
                                    if (i>maxData){
                                        break;
                                    }
                                    found.add(gpsPksData.getSpace4car_plots().get(i).getPlots_data());
                                }

                            }
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    // UI code goes here
                                    if (plots_data == requestPlots) {
                                        requestPlots.addAll(found);
                                        invalidate();
                                    }

                                }
                            });
                        }else{
                            // No contracted lots nearby, query public lots instead
                            findAllGovPlots( token,0,500,longitude,latitude,"250");
                        }

                    }else if(jsonObject.getString("result").equals("0")){
                        // Result "0" with no token sends the user to MemberInfoScreen, whose
                        // callback pops it again; with a token, the server's title and description
                        // are toasted instead. Results other than "1" and "0" do nothing.
                        if( memberInfo == null || memberInfo .getToken().equals("")){
                            ScreenManager screenManager= getCarContext().getCarService(ScreenManager.class);
                            screenManager.push(MemberInfoScreen.create(getCarContext(),()->{
                                screenManager.pop();
                            }));

                        }else {
                            CarToast.makeText(context,jsonObject.getString("title")+jsonObject.getString("description"),CarToast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String message) {
                showNetworkError();
            }
        });
        // Unlike the public search, this request takes latitude before longitude; the string list
        // is passed on as given.
        androidAutoApi.mParkingSpace_execute(token,latitude,longitude,m_ve_id,list);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Destroying the lifecycle also finishes the screen, removing it from the screen stack.
        finish();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

        LocationManager locationManager = getCarContext().getSystemService(LocationManager.class);
        // Removes the listener registered in onResume, and onResume registers it again, so updates
        // run only while the screen is resumed.
        locationManager.removeUpdates(mLocationListener);

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Space4car_plots_localCache=null;
        govPlots_localCache=null;
        // Create a thread for location update operation
        mLocationUpdateHandlerThread=new HandlerThread("LocationThread");
        // Sets the shared API base address used by every later request, including the searches
        // started below; it is rewritten on each resume.
        UparkingConst.DOMAIN="https://api.lotfinder.example/api/";
        settings = context.getSharedPreferences("LOGIN", 0);
        memberInfo= UparkingUtil.GetMemberInfo(context);
        // Vehicle data is stored AES-encrypted under a key per member id. When the key is absent,
        // the default is "{}" encrypted, so the decrypt step always has input to work on.
        ve_data =new Gson().fromJson(UparkingUtil.DecryptAES(context,settings.getString("KEY_VES_DATA_"+memberInfo.getMember_id(), UparkingUtil.EncryptAES(context,"{}"))),Vehicle_data.class);
        ve_id = ve_data.getM_ve_id();
        ve_plate_no = ve_data.getM_ve_plate_no();
        token=memberInfo.getToken();
        // Check location permission, show a toast if it has not been granted
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine or coarse location permission, only a location-error toast is shown; no
            // search runs, so the template stays in loading.
            CarToast.makeText(context,"定位異常",CarToast.LENGTH_LONG).show();
        } else {
            // Obtain the positioning manager
            mLocationManager = context.getSystemService(LocationManager.class);
            // Prefer a provider that already has a last known location
            if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null)
                GPS_Str = LocationManager.NETWORK_PROVIDER;
            else if (mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
                GPS_Str = LocationManager.GPS_PROVIDER;
            else if (mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null)
                GPS_Str = LocationManager.PASSIVE_PROVIDER;
            else {
                // Reached only when none of the three providers has a cached fix. getBestProvider
                // with default criteria and enabledOnly true may return null.
                Criteria criteria = new Criteria();

                // Get the provider that best matches the above criteria
                GPS_Str = mLocationManager.getBestProvider(criteria, true);
            }
            // Asks for location updates to mLocationListener no more often than every 5000 ms and
            // only after at least 1 m of movement.
            if (GPS_Str != null)
                mLocationManager.requestLocationUpdates(GPS_Str, 5000, 1, mLocationListener, mLocationUpdateHandlerThread.getLooper());
            // Get the current coordinates
            mCurrentLocation = GPS_Str != null ? mLocationManager.getLastKnownLocation(GPS_Str) : null;
            // With a fresh fix, the search runs there and the fix becomes lastMovedLocation.
            // Without one but with a lastMovedLocation, possibly left from an earlier visit, the
            // search runs at that point; with neither, nothing is queried.
            if (mCurrentLocation != null) {
                double mCurrentLat = mCurrentLocation.getLatitude();
                double mCurrentLng = mCurrentLocation.getLongitude();
                //Update this location into lastMovedLocation
                lastMovedLocation = mCurrentLocation;
                //Query lots around the current location
                findAllPlots(mCurrentLng, mCurrentLat,ve_id, new ArrayList<String>());
            } else if (mCurrentLocation == null && lastMovedLocation != null) {
                double mCurrentLat = lastMovedLocation.getLatitude();
                double mCurrentLng = lastMovedLocation.getLongitude();
                findAllPlots(mCurrentLng, mCurrentLat,ve_id, new ArrayList<String>());
            } else
                return;
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }
    /**
     * Current location result callback
     */
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onProviderEnabled(String provider) {

        }
        @Override
        public void onProviderDisabled(String provider) {

        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
        @Override
        public void onLocationChanged(Location location) {

            // Called on the looper given to requestLocationUpdates. It only records positions: no
            // search or redraw starts here, so the list keeps the lots found at resume time, while
            // mCurrentLocation becomes the map anchor on the next redraw.
            mCurrentLocation = location;
            float[] results = new float[1];
            //A move of more than 500 meters is considered a change in location
            if (lastMovedLocation != null) {
                Location.distanceBetween(
                        lastMovedLocation.getLatitude(),
                        lastMovedLocation.getLongitude(),
                        location.getLatitude(),
                        location.getLongitude(),
                        results
                );
                // A fix 620 m from the last moved point replaces it, while one 300 m away leaves
                // it as it is, so lastMovedLocation only advances in steps of more than 500 m.
                if (results[0] > (float) 500.0) {
                    //Update this location into lastMovedLocation
                    lastMovedLocation = mCurrentLocation;
                } else {
                    return;
                }
            }

        }
    };

    @NonNull
    @Override
    public Template onGetTemplate() {
        // The list and template are rebuilt from the current fields on every call, since
        // invalidate() triggers a call after each search completes.
        ItemList.Builder mList = new ItemList.Builder();
        PlaceListMapTemplate.Builder mPlaceListMapTemplateBuilder = new PlaceListMapTemplate.Builder();

        try {
            //If there is a specific contract, list all display specific parking lots
            title_name="泊車通停車場";
            // Contracted lots take priority: any non-empty plots_data hides the public lots, even
            // when govPlotsOpenDatas is also filled.
            if (plots_data != null && plots_data.size() > 0) {
                title_name="泊車通特約停車場";
                for (int i = 0; i < plots_data.size(); i++) {
                        final Row.Builder rb = new Row.Builder();
                        // Coordinates arrive as strings and are parsed here. Each row gets a new
                        // Location in the shared field, so each row's place keeps its own
                        // coordinates.
                        Double _lat = Double.valueOf(plots_data.get(i).getM_plots_lat());
                        Double _lng = Double.valueOf(plots_data.get(i).getM_plots_lng());
                        location = new Location("dummyprovider");
                        location.setLatitude(_lat);
                        location.setLongitude(_lng);
                        String title = plots_data.get(i).getM_plots_name();
                        int total=plots_data.get(i).getPkspace_total_count();
                        int remain=plots_data.get(i).getPkspace_remain_count();
                        SpannableString addText = new SpannableString(plots_data.get(i).getM_plots_fare_desc());
                        addText.setSpan(ForegroundCarColorSpan.create(CarColor.BLUE), 0, addText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        PlaceMarker placeMarker = new PlaceMarker.Builder()
                                .setColor(CarColor.GREEN).build();

                        // The row shows the fare description in blue and the remaining/total
                        // spaces; with 12 remaining of 40, the line reads 空位數 : 12/40.
                        rb.setTitle(title)
                                .addText(addText)
                                .addText("空位數 : "+remain+"/"+total)
                                .setMetadata(new Metadata.Builder()
                                        .setPlace(new Place.Builder(CarLocation.create(location)).setMarker(placeMarker).build()).build()).setBrowsable(true)
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        // The click finds its lot by comparing the row title with
                                        // lot names in plots_data as it is at click time. With
                                        // duplicate names, the first match opens.
                                        for (int i = 0; i < plots_data.size(); i++) {
                                            if (rb.build().getTitle().toString().equals(plots_data.get(i).getM_plots_name())) {
                                                // Vehicle data is read again at click time, so a
                                                // vehicle stored since the last resume is used.
                                                ve_data =new Gson().fromJson(UparkingUtil.DecryptAES(context,settings.getString("KEY_VES_DATA_"+memberInfo.getMember_id(), UparkingUtil.EncryptAES(context,"{}"))),Vehicle_data.class);
                                                ve_id = ve_data.getM_ve_id();
                                                ve_plate_no = ve_data.getM_ve_plate_no();

                                                // When both the id and the plate are empty, the
                                                // vehicle screen is pushed first; otherwise the
                                                // lot's detail screen opens.
                                                if(ve_id.equals("")&&ve_plate_no.equals("")){
                                                    onClickVehicleScreen(plots_data.get(i).getM_plots_id(),plots_data.get(i).getM_plots_type(), plots_data.get(i));
                                                }else{
                                                    onClickParkingDetail(plots_data.get(i));
                                                }




                                                break;
                                            }
                                        }
                                    }
                                }).build();
                        mList.addItem(rb.build()).build();

                }

            } else if ( govPlotsOpenDatas != null&&govPlotsOpenDatas.size()>0) { //There are no special contracted lots

                title_name="公有停車場";
                //Display neighboring lots
                for (int i = 0; i < govPlotsOpenDatas.size(); i++) {

                    final Row.Builder rb = new Row.Builder();
                    // Public-lot coordinates are also strings, parsed the same way as the
                    // contracted rows.
                    Double _lat = Double.valueOf(govPlotsOpenDatas.get(i).getApi_lat());
                    Double _lng = Double.valueOf(govPlotsOpenDatas.get(i).getApi_lng());
                    location = new Location("dummyprovider");
                    location.setLatitude(_lat);
                    location.setLongitude(_lng);

                    String title = govPlotsOpenDatas.get(i).getName();
                    String remain= govPlotsOpenDatas.get(i).getAvailablecar_str();
                    SpannableString addText = new SpannableString(govPlotsOpenDatas.get(i).getPayex());
                    addText.setSpan(ForegroundCarColorSpan.create(CarColor.BLUE), 0, addText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    PlaceMarker placeMarker = new PlaceMarker.Builder()
                            .setColor(CarColor.GREEN).build();

                    // A public row shows the remaining-space string exactly as the API gives it,
                    // with no total count.
                    rb.setTitle(title)
                            .addText("空位數 : "+remain)
                            .setMetadata(new Metadata.Builder()
                                    .setPlace(new Place.Builder(CarLocation.create(location)).setMarker(placeMarker).build()).build()).setBrowsable(true)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick() {
                                    // As with contracted lots, the lot is matched by name against
                                    // the current list, and the first matching lot opens.
                                    for (int i = 0; i < govPlotsOpenDatas.size(); i++) {
                                        if (rb.build().getTitle().toString().equals(govPlotsOpenDatas.get(i).getName())) {
                                            onClickGovParkingDetail(govPlotsOpenDatas.get(i));
                                            break;
                                        }
                                    }

                                }
                            }).build();
                    mList.addItem(rb.build()).build();
                }
            }

            mPlaceListMapTemplateBuilder.setTitle(title_name);
            mPlaceListMapTemplateBuilder.setHeaderAction(Action.APP_ICON);
            // The map shows the device position; when mCurrentLocation is known, it also anchors
            // the place list there.
            mPlaceListMapTemplateBuilder.setCurrentLocationEnabled(true);
            if(mCurrentLocation!=null){
                mPlaceListMapTemplateBuilder.setAnchor(new Place.Builder(
                        CarLocation.create(mCurrentLocation)).build());
            }
            // When both lists are null or empty, a loading template is returned; the host shows
            // this before the first response and after empty results.
            if((plots_data != null && plots_data.size() > 0)||(govPlotsOpenDatas != null && govPlotsOpenDatas.size() > 0)){
                return mPlaceListMapTemplateBuilder.setItemList(mList.build()).build();
            }else {
                return mPlaceListMapTemplateBuilder.setLoading(true).build();
            }


        }catch(HostException e){

            // A HostException while building also falls back to the loading template instead of
            // propagating.
            return mPlaceListMapTemplateBuilder.setLoading(true).build();
        }
    }
}
