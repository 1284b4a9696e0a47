/*
 * Shows one public parking lot from a GovPlotsOpenData record on the car screen, as a PaneTemplate
 * with a navigate button and two detail rows. Constructing the screen reads the member token and
 * points the shared UparkingConst.DOMAIN at a fixed API root, which changes the URL of every
 * request AndroidAutoApi builds afterward. Pressing the button turns the lot's city, area and
 * address into a geo query and asks the car host to start navigation there.
 */
package com.app.uparking.AndroidAuto.GovParkingLots;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.HostException;
import androidx.car.app.Screen;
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

import com.app.uparking.ParkingSpaceBookingManagement.DAO.GovPlotsOpenData;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;

public class GovParkingsDetailsScreen extends Screen implements DefaultLifecycleObserver {
    private GovPlotsOpenData govPlotsOpenData;
    public SharedPreferences settings;
    private String token;
    private CarContext context;
    public GovParkingsDetailsScreen(CarContext carContext, GovPlotsOpenData govPlotsOpenData) {
        super(carContext);
        context = carContext;
        this.govPlotsOpenData = govPlotsOpenData;
        getLifecycle().addObserver(this);
        // GetMemberInfo has to return a member object here. The token is read once, at
        // construction.
        token = UparkingUtil.GetMemberInfo(context).getToken();
        // This assignment is global: it outlives the screen and affects every later request built
        // from UparkingConst.DOMAIN.
        UparkingConst.DOMAIN = "https://api.lot-service.example/api/";
    }

    public static GovParkingsDetailsScreen create(@NonNull CarContext carContext, GovPlotsOpenData govPlotsOpenData) {
        return new GovParkingsDetailsScreen(carContext, govPlotsOpenData);
    }

    public void onClickNavigat(CarContext carContext, GovPlotsOpenData parkingSpacesData){

        // A geo Uri identifies a location on a map.
        // 0,0?q= specifies the location to highlight.
        Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(parkingSpacesData.getCity()+parkingSpacesData.getArea()+parkingSpacesData.getAddress()));
        // The three address parts are joined with no separator and encoded as one q value. For
        // example, city A, area B and address C give the query ABC.
        Intent intent = new Intent(CarContext.ACTION_NAVIGATE, uri);
        try {
            // The host throws HostException when it cannot start the navigation intent. The user
            // then sees a long toast and the screen stays as it is.
            getCarContext().startCarApp(intent);
        } catch (HostException e) {
            CarToast.makeText(getCarContext(), "Failure starting navigation", CarToast.LENGTH_LONG).show();
        }
    }
    @NonNull
    @Override
    public Template onGetTemplate() {
        String getnavigat;
        // The button title comes from the android_auto_navigation string resource, with fixed text
        // as a fallback when that lookup returns null.
        if(getCarContext().getResources().getString(R.string.android_auto_navigation)!=null){
            getnavigat = getCarContext().getResources().getString(R.string.android_auto_navigation);
        }else {
            getnavigat = "無資訊";
        }
        Action action = new Action.Builder()
                .setTitle(getnavigat)
                .setBackgroundColor(CarColor.BLUE)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        onClickNavigat(context,govPlotsOpenData);
                    }
                })
                .build();
        String parkingLotName = govPlotsOpenData.getName();
        String parkingLotServiceTime = govPlotsOpenData.getServicetime();
        // Only the name and service time get the 無資訊 fallback, and only for an empty string. The
        // summary and available-car text are shown exactly as the record holds them.
        if(parkingLotName.equals(""))
            parkingLotName = "無資訊";
        if(parkingLotServiceTime.equals(""))
            parkingLotServiceTime = "無資訊";
        String parkingLotSummay = govPlotsOpenData.getSummary();
        String AvailableCar = govPlotsOpenData.getAvailablecar_str();

        SpannableString spannableString =
                new SpannableString(govPlotsOpenData.getPayex());
        // The span runs from 0 to the full length, so the whole fee text is drawn in blue.
        spannableString.setSpan(
                ForegroundCarColorSpan.create(CarColor.BLUE),
                0,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first row shows the lot name over its fee and remaining spaces. The second row shows
        // the service time over the summary.
        Row parkingLotRow = new Row.Builder()
                .setTitle(parkingLotName)
                .addText(spannableString)
                .addText("剩餘車位數 : "+ AvailableCar)
                .build();
        Row parkingLotTimeRow = new Row.Builder()
                .setTitle(parkingLotServiceTime)
                .addText(parkingLotSummay)
                .build();

        Pane pane = new Pane.Builder()
                .addAction(action)
                .addRow(parkingLotRow)
                .addRow(parkingLotTimeRow)
                .build();
        // Action.BACK in the header lets the host pop this screen off the screen stack.
        return new PaneTemplate.Builder(pane)
                .setHeaderAction(Action.BACK)
                .setTitle("停車場資訊")
                .build();

    }

    /**
     * The constructor registers this screen as its own lifecycle observer, so these hooks are
     * called as the screen is created, started, paused and destroyed. Each body is empty.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }
}
