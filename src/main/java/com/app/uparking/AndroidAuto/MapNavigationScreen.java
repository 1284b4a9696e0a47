/*
 * Car screen that shows a navigation template for one parking lot passed in at construction. It
 * observes its own lifecycle and builds a fresh template each time the host asks for one.
 */
package com.app.uparking.AndroidAuto;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.Destination;
import androidx.car.app.navigation.model.MessageInfo;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.Step;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;

import java.util.List;

public class MapNavigationScreen extends Screen implements DefaultLifecycleObserver {
    private CarContext context;
    /**
     * Parking lot this screen was opened for; onGetTemplate reads its name, so it must not be null
     * when the screen is drawn.
     */
    private Plots_data plots_data;

    @Nullable
    private List<Step> mSteps;

    @Nullable
    private Action mSettingsAction;

    public SharedPreferences settings;
    private String token;

    /**
     * Registering itself on its own lifecycle means the DefaultLifecycleObserver methods below run
     * on this screen's create, start, resume, pause and destroy events.
     */
    public MapNavigationScreen(@NonNull CarContext carContext, Plots_data plots_data) {
        super(carContext);
        context = carContext;
        this.plots_data = plots_data;
        // Add this object as a lifecycle observer
        getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
    }

    /**
     * Called by the car host whenever it needs the screen drawn. The returned NavigationTemplate
     * carries only an action strip holding the single action built here.
     */
    @NonNull
    @Override
    public Template onGetTemplate() {
        Action action = new Action.Builder()
                .setTitle("A")
                .setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick() {
                            }
                        })
                .build();

        NavigationTemplate.Builder builder = new NavigationTemplate.Builder();

        // NavigationTemplate.Builder refuses to build without an action strip, so one is always
        // set before build is called.
        ActionStrip.Builder ab = new ActionStrip.Builder();
        ab.addAction(action);
        builder.setActionStrip(ab.build());

        new Destination.Builder().setName("Home").setAddress("Taipei").build();
        new MessageInfo.Builder(plots_data.getM_plots_name()).build();

        return builder.build();
    }
}
