/*
 * Entry point the car host binds to: it decides which hosts may connect and, for each session,
 * which screen opens first. Checks run in order. Without location permission, a permission screen
 * is shown over the parking-lot category list. Otherwise, stored login data with a token opens the
 * category list directly. Failing that, a member info screen is shown over that list. In both
 * stacked cases the top screen's callback pops it to reveal the list underneath.
 */
package com.app.uparking.AndroidAuto;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.car.app.CarAppService;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

import com.app.uparking.AndroidAuto.ScreenManager.MemberInfoScreen;
import com.app.uparking.AndroidAuto.ScreenManager.RequestPermissionScreen;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;

public class MyCarAppService extends CarAppService {
    private String token;
    public SharedPreferences settings;

    @Override
    @NonNull
    public HostValidator createHostValidator() {
        // Debuggable builds accept any host; other builds accept only the hosts listed in the
        // hosts_allowlist_sample array resource.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        } else {
            return new HostValidator.Builder(getApplicationContext())
                    .addAllowedHosts(R.array.hosts_allowlist_sample)
                    .build();
        }
    }

    @Override
    @NonNull
    public Session onCreateSession() {
        return new Session() {
            @Override
            @NonNull
            public Screen onCreateScreen(@NonNull Intent intent) {
                // Both fine and coarse location must be missing to take this branch; either one
                // granted lets the session go on to the login check.
                if (getCarContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && getCarContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Remove the RequestPermissionScreen from the back stack.
                    ScreenManager screenManger = getCarContext().getCarService(ScreenManager.class);
                    // The list is pushed first and the returned permission screen lands on top of
                    // it, so the pop in the callback exposes the list.
                    screenManger.push(ParkingLotCategoryListScreen.create(getCarContext()));

                    return new RequestPermissionScreen(
                            getCarContext(),
                            () -> {
                                screenManger.pop();
                            });
                }

                settings = getCarContext().getSharedPreferences("LOGIN", MODE_PRIVATE);
                //自動登入
                MemberInfo info = UparkingUtil.GetMemberInfo(getCarContext());
                // An empty token counts as logged out and falls through to the member info screen.
                if(info!= null && !info.getToken().equals("")){
                    return ParkingLotCategoryListScreen.create(getCarContext());
                }

                ScreenManager screenManger = getCarContext().getCarService(ScreenManager.class);
                screenManger.push(ParkingLotCategoryListScreen.create(getCarContext()));
                // Same stacking as the permission case: the member info screen sits on top, and
                // its callback pops it to reach the category list.
                return MemberInfoScreen.create(
                        getCarContext(),
                        () -> {
                            screenManger.pop();
                        });
            }
        };
    }
}
