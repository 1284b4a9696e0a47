/*
 * Lists the parking spaces returned for a lot and opens the approach screen for the one the driver
 * picks. The details screen passes in the vehicle, lot id and type, the parsed Plot301Data and the
 * lot itself; the constructor adds the stored login token. onGetTemplate turns each data entry
 * into a row titled with its space number plus "號". A click matches the row back to its entry and
 * pushes the approach screen with that space's id and the token. With null or empty data the list
 * shows a loading state.
 */
package com.app.uparking.AndroidAuto;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.app.uparking.AndroidAuto.ScreenManager.SpecialParkingLotApproachScreen;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.Plot301Data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;

public class SpecialParkingSpaceListScreen extends Screen implements DefaultLifecycleObserver {
    /**
     * Supplied by the creator; the details screen passes a lambda that pops the top screen.
     */
    Callback callback;
    ListTemplate.Builder listTemplateBuilder;
    public SharedPreferences settings;
    private CarContext context;
    /**
     * Stays null unless passed in; onGetTemplate treats null or empty data as still loading.
     */
    private Plot301Data plot301Data = null;
    private Plots_data plots_data = null;
    private String ve_id, ve_plate_no, plots_type, plots_id, token;

    public SpecialParkingSpaceListScreen(@NonNull CarContext carContext,
                                         String ve_id,
                                         String ve_plate_no,
                                         String plots_type,
                                         String plots_id,
                                         Plot301Data plot301Data,
                                         Plots_data plots_data,
                                         Callback callback) {
        super(carContext);
        getLifecycle().addObserver(this);
        this.context = carContext;
        this.ve_id = ve_id;
        this.ve_plate_no = ve_plate_no;
        this.plots_type = plots_type;
        this.plots_id = plots_id;
        this.plot301Data = plot301Data;
        this.plots_data = plots_data;
        this.callback = callback;
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(context);
        // The token is read once here and later handed to the approach screen with the chosen
        // space.
        token = memberInfo.getToken();
        // Overwrites the app-wide API base address on every construction, as the details screen
        // does.
        UparkingConst.DOMAIN = "https://api.parking-service.example/api/";
    }

    public static SpecialParkingSpaceListScreen create(@NonNull CarContext carContext, String ve_id, String ve_plate_no, String plots_type, String plots_id, Plot301Data plot301Data, Plots_data plots_data, Callback callback) {
        return new SpecialParkingSpaceListScreen(carContext, ve_id, ve_plate_no, plots_type, plots_id, plot301Data, plots_data, callback);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner lifecycleOwner) {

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
        ItemList.Builder itemListBuilder = new ItemList.Builder();
        Action.Builder actionGo = new Action.Builder();
        ActionStrip.Builder builder = new ActionStrip.Builder();
        // This back-labelled action pushes a fresh details screen for the same lot instead of
        // popping back to the earlier one.
        Action action = actionGo.setIcon((CarIcon.BACK)).setTitle("返回").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                getScreenManager().push(SpecialParkingDetailsScreen.create(context, plots_data));
            }
        }).build();
        builder.addAction(action);
        listTemplateBuilder = new ListTemplate.Builder().setTitle("選擇車位格號").setHeaderAction(Action.BACK);
        if (plot301Data != null && plot301Data.getData().size() > 0) {
            // One row per entry, in the order the API data lists them.
            for (int i = 0; i < plot301Data.getData().size(); i++) {
                Row.Builder rowBuilder = new Row.Builder();
                rowBuilder.setTitle(plot301Data.getData().get(i).getM_pk_number() + "號").setBrowsable(true)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick() {
                                // Find the parking space whose number matches this row's title
                                for (int i = 0; i < plot301Data.getData().size(); i++) {
                                    // Strips the "號" suffix from the row title and compares the
                                    // rest with each space number, e.g. title "12號" gives "12" and
                                    // matches the entry numbered "12", whose m_pk_id is then
                                    // passed on. The break means the first matching entry wins if
                                    // numbers repeat.
                                    if (rowBuilder.build().getTitle().toString().replace("號", "").equals(plot301Data.getData().get(i).getM_pk_number())) {
                                        ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
                                        // This list is removed before the push, so going back from
                                        // the approach screen does not return to it; the category
                                        // list goes in underneath the approach screen.
                                        screenManager.remove(SpecialParkingSpaceListScreen.this);
                                        screenManager.push(ParkingLotCategoryListScreen.create(getCarContext()));
                                        screenManager.push(SpecialParkingLotApproachScreen.create(context,
                                                plots_type,
                                                plots_id,
                                                ve_plate_no,
                                                ve_id,
                                                token,
                                                plot301Data.getData().get(i).getM_pk_id(),
                                                () -> {
                                                    // Popping the approach screen leaves the category
                                                    // list pushed just before it on top.
                                                    screenManager.pop();
                                                }));


                                        break;
                                    }
                                }
                            }
                        }).build();
                itemListBuilder.addItem(rowBuilder.build()).build();
            }
        }


        // The same null-or-empty test as the loop decides between a list of the built rows and a
        // loading spinner.
        return plot301Data != null && plot301Data.getData().size() > 0 ? listTemplateBuilder.setSingleList(itemListBuilder.build()).build() : listTemplateBuilder.setLoading(true).build();
    }

    /**
     * A single-method interface, so creators can pass a lambda.
     */
    public interface Callback {
        void onPermissionGranted();
    }


}
