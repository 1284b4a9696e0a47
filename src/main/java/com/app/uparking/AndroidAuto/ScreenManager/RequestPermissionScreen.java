/*
 * Shows a car-screen message asking for location permission, with one button that starts the
 * request through CarContext. The result lambda calls callback.onPermissionGranted when at least
 * one of the fine and coarse permissions is granted. Otherwise it shows a long car toast and
 * leaves this screen in place.
 */
package com.app.uparking.AndroidAuto.ScreenManager;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;

import java.util.Arrays;

/**
 * 未取得定位權限：請駕駛在手機上允許定位，允許後由 callback 回到停車場列表。
 */
public class RequestPermissionScreen extends Screen {
    private Callback callback;

    public RequestPermissionScreen(@NonNull CarContext carContext, Callback callback) {
        super(carContext);
        this.callback = callback;
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        Action action = new Action.Builder()
                .setTitle("授權")
                .setBackgroundColor(CarColor.BLUE)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        // 權限詢問畫面顯示在手機上
                        getCarContext().requestPermissions(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION), (granted, rejected) -> {
                            // Any grant counts: coarse alone, fine alone or both will call the
                            // callback, so the caller may receive only approximate location.
                            if (granted.size() > 0) {
                                callback.onPermissionGranted();
                            } else {
                                // When nothing is granted, only the toast appears, and the button
                                // stays available for another try.
                                CarToast.makeText(getCarContext(), "未取得定位權限", CarToast.LENGTH_LONG).show();
                            }
                        });
                    }
                }).build();
        return new MessageTemplate.Builder("請在手機上允許泊車通使用定位權限，以查詢附近停車場")
                .setTitle("需要定位權限")
                .setHeaderAction(Action.APP_ICON)
                .addAction(action)
                .build();
    }

    public interface Callback {
        void onPermissionGranted();
    }
}
