/*
 * Shows one parking lot's details on the car screen and lets the driver navigate there or, for
 * lots whose type is "301", go on to pick a space. The constructor stores the lot. onCreate copies
 * the lot's type and id into fields, and onGetTemplate reads them to decide whether to add a
 * selection button. That button checks the stored login. With no token it pushes the category list
 * and a member-info screen. With no saved vehicle it opens the vehicle picker. Otherwise it calls
 * the parking-spaces API, parses the success response into Plot301Data and pushes the space list
 * screen with it.
 */
package com.app.uparking.AndroidAuto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.HostException;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.app.uparking.AndroidAuto.AndroidAutoAPI.AndroidAutoApi;
import com.app.uparking.AndroidAuto.ScreenManager.MemberInfoScreen;
import com.app.uparking.AndroidAuto.ScreenManager.VehicleScreen;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.DAO.Plot301Data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialParkingDetailsScreen extends Screen implements DefaultLifecycleObserver {
    /**
     * Backed by the private "LOGIN" preferences file; the selection button reads the member's
     * encrypted saved vehicle from it.
     */
    public SharedPreferences settings;
    private CarContext context;
    /**
     * ve_id and ve_plate_no are set by the selection click just before the API call, and the
     * success handler reads them back from these fields, so they carry the vehicle across the
     * asynchronous request; plots_id and plots_type are copied from plots_data in onCreate.
     */
    private String ve_id, ve_plate_no, plots_id, plots_type;
    private Plots_data plots_data;

    public SpecialParkingDetailsScreen(@NonNull CarContext carContext, Plots_data plots_data) {
        super(carContext);
        // Registering as an observer is what makes onCreate below run; without it plots_type stays
        // null and onGetTemplate throws on plots_type.equals.
        getLifecycle().addObserver(this);
        this.context = carContext;
        this.plots_data = plots_data;
        settings = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // Overwrites the app-wide API base address each time this screen is constructed, so API
        // calls made after this point use it.
        UparkingConst.DOMAIN = "https://api.parking-service.example/api/";
    }

    /**
     * Pushes the space list with the chosen vehicle, the lot and the parsed API data; the lambda
     * it passes pops the top screen when the list screen invokes it.
     */
    private void onClickParkingSpaceList(String m_ve_id, String m_ve_plate_no, String plots_type, String plots_id, Plot301Data plot301) {
        ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
        screenManager.remove(ParkingLotCategoryListScreen.create(getCarContext()));
        screenManager.push(SpecialParkingSpaceListScreen.create(context,
                m_ve_id,
                m_ve_plate_no,
                plots_type,
                plots_id,
                plot301,
                plots_data,
                () -> screenManager.pop()));
    }

    static SpecialParkingDetailsScreen create(@NonNull CarContext carContext, Plots_data plots_data) {
        return new SpecialParkingDetailsScreen(carContext, plots_data);
    }

    /**
     * Starts an asynchronous request and returns at once; the outcome arrives only through the
     * listener below. The request itself carries the token, lot id and plate number.
     */
    public void getPksNumberQRcode(String token, String plots_id,
                                   String ve_id, String latitude,
                                   String longitude, String plots_type, String m_ve_plate_no) {

        AndroidAutoApi apiParkingSpaces = new AndroidAutoApi(context);

        apiParkingSpaces.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    // A "result" of "1" is success: the whole response is mapped onto Plot301Data
                    // and the space list is opened. Any other value shows a toast of title and
                    // description joined with nothing between, e.g. "Error" and "Full" give
                    // "ErrorFull".
                    if (jsonObject.getString("result").equals("1")) {
                        Plot301Data plot301 = new Gson().fromJson(jsonObject.toString(), Plot301Data.class);
                        onClickParkingSpaceList(SpecialParkingDetailsScreen.this.ve_id,
                                SpecialParkingDetailsScreen.this.ve_plate_no, plots_type,
                                SpecialParkingDetailsScreen.this.plots_id, plot301);
                    } else {
                        String title = jsonObject.getString("title");
                        String description = jsonObject.getString("description");
                        CarToast.makeText(context, title + "" + description, CarToast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A response missing "result", or a failure response missing "title" or
                    // "description", ends here with only a printed stack trace, and the screen
                    // stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String error_title) {
            }
        });

        apiParkingSpaces.GetParkingSpacesOfAParkingLot_execute(token, plots_id, m_ve_plate_no);
    }

    public void onClickNavigat(CarContext carContext, Plots_data plots_data) {
        Uri navigationUri = Uri.parse("geo:0,0?q=" + Uri.encode(plots_data.getM_plots_address_city() + plots_data.getM_plots_address_line1() +
                plots_data.getM_plots_address_line2() + plots_data.getM_plots_address_line3()));
        Intent navigateIntent = new Intent(CarContext.ACTION_NAVIGATE, navigationUri);
        // startCarApp throws HostException when the host cannot start navigation; that case is
        // caught and reported as a toast instead of crashing the screen.
        try {
            getCarContext().startCarApp(navigateIntent);
        } catch (HostException e) {
            CarToast.makeText(getCarContext(), "Failure starting navigation", CarToast.LENGTH_LONG).show();
        }
    }

    public void onClickVehicleScreen(String plots_id, String plots_type) {
        ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
        // The vehicle picker gets the lot id, type and whole lot so it can continue the selection
        // flow after a vehicle is chosen.
        screenManager.push(VehicleScreen.create(context, plots_id, plots_type, plots_data));
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner lifecycleOwner) {
        // onGetTemplate dereferences plots_type, so these fields must be filled on the create
        // event, which comes before the host first asks for a template.
        plots_type = plots_data.getM_plots_type();
        plots_id = plots_data.getM_plots_id();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner lifecycleOwner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner lifecycleOwner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner lifecycleOwner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner lifecycleOwner) {

    }

    @Override
    public void onStop(@NonNull LifecycleOwner lifecycleOwner) {
    }

    @NonNull
    @Override
    public Template onGetTemplate() {

        Action.Builder actionBuilderA = new Action.Builder();
        Action action = actionBuilderA.setTitle(getCarContext().getResources().getString(R.string.android_auto_navigation))
                .setBackgroundColor(CarColor.BLUE)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        onClickNavigat(context, plots_data);
                    }
                }).build();

        Action.Builder actionBuilderB = new Action.Builder();
        // Only type "301" gives actionBuilderB a title and listener; for any other type it stays
        // empty and is never built.
        if (plots_type.equals("301")) {
            actionBuilderB.setTitle(getCarContext().getResources().getString(R.string.android_auto_selection))
                    .setBackgroundColor(CarColor.BLUE)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick() {
                            MemberInfo memberInfo = UparkingUtil.GetMemberInfo(context);
                            // An empty token counts as logged out, the same as no stored member at
                            // all.
                            if (memberInfo == null || memberInfo.getToken().equals("")) {
                                ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
                                // The category list goes in below the member-info screen, so
                                // popping member-info through its callback leaves the category
                                // list on top.
                                screenManager.push(ParkingLotCategoryListScreen.create(getCarContext()));
                                screenManager.push(MemberInfoScreen.create(context, () -> {
                                    screenManager.pop();
                                }));
                            } else {
                                // The fallback is the encryption of "{}", so a member with no
                                // saved vehicle decrypts to an empty JSON object and Gson returns
                                // a Vehicle_data with no fields set from the stored text.
                                Vehicle_data vehicle_data = new Gson().fromJson(UparkingUtil.DecryptAES(context,
                                        settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(context, "{}"))), Vehicle_data.class);
                                ve_id = vehicle_data.getM_ve_id();
                                ve_plate_no = vehicle_data.getM_ve_plate_no();
                                // Only when both id and plate are empty is the vehicle picker
                                // opened; if either has a value the spaces are fetched, with "0"
                                // passed for both latitude and longitude.
                                if (ve_id.equals("") && ve_plate_no.equals("")) {
                                    onClickVehicleScreen(plots_id, plots_type);
                                } else {
                                    getPksNumberQRcode(memberInfo.getToken(), plots_id, ve_id, "0", "0", plots_type, ve_plate_no);
                                }
                            }
                        }
                    }).build();
        }


        String m_plots_name = plots_data.getM_plots_name();
        String m_plots_opening_time = plots_data.getM_plots_opening_time();
        String m_plots_description = plots_data.getM_plots_description();
        int pks_total_count = plots_data.getPkspace_total_count();
        int pks_remain_count = plots_data.getPkspace_remain_count();


        // The fare text is coloured blue from index 0 to its full length; SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge uncoloured.
        SpannableString spannableStringA = new SpannableString(plots_data.getM_plots_fare_desc());
        spannableStringA.setSpan(ForegroundCarColorSpan.create(CarColor.BLUE), 0, spannableStringA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second text shows remaining over total spaces, e.g. 3 free of 20 reads "3 / 20".
        Row mTitleRow = new Row.Builder()
                .setTitle(m_plots_name)
                .addText(spannableStringA)
                .addText("空位數/總車位數 : " + pks_remain_count + " / " + pks_total_count)
                .build();
        Row mTimeRow = new Row.Builder()
                .setTitle(m_plots_opening_time)
                .addText(m_plots_description)
                .build();


        PaneTemplate.Builder builder;
        // Must test exactly as above: actionBuilderB only has a title and listener for "301", and
        // only that branch builds it and adds it as a second action.
        if (plots_type.equals("301")) {
            builder = new PaneTemplate.Builder(new Pane.Builder()
                    .addAction(action)
                    .addAction(actionBuilderB.build())
                    .addRow(mTitleRow)
                    .addRow(mTimeRow).build())
                    .setHeaderAction(Action.BACK);
        } else {
            builder = new PaneTemplate.Builder(new Pane.Builder()
                    .addAction(action)
                    .addRow(mTitleRow)
                    .addRow(mTimeRow).build())
                    .setHeaderAction(Action.BACK);
        }
        return builder.setTitle("停車場資訊").build();
    }
}
