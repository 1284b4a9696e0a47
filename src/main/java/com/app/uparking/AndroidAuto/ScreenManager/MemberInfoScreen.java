/*
 * Shows a car-screen message asking the driver to log in on the phone, with one button that checks
 * the stored member login. On tap it reads the saved MemberInfo. A non-empty token calls
 * callback.onLogin; otherwise a long car toast reports that the member is not logged in, and the
 * screen stays. The template itself never changes, so the login check runs only on a tap, not when
 * the screen appears.
 */
package com.app.uparking.AndroidAuto.ScreenManager;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;

import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.Util.UparkingUtil;

/**
 * 尚未登入：請駕駛在手機上登入會員，登入後由 callback 回到停車場列表。
 */
public class MemberInfoScreen extends Screen {
    private Callback callback;

    public MemberInfoScreen(@NonNull CarContext carContext, Callback callback) {
        super(carContext);
        this.callback = callback;
    }

    @NonNull
    public static MemberInfoScreen create(@NonNull CarContext carContext, Callback callback) {
        return new MemberInfoScreen(carContext, callback);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        Action action = new Action.Builder()
                .setTitle("已登入")
                .setBackgroundColor(CarColor.BLUE)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getCarContext());
                        // A missing MemberInfo and an empty token both count as not logged in.
                        if (memberInfo != null && !memberInfo.getToken().equals("")) {
                            // Moving on after login is left to the callback; this screen does not
                            // pop itself.
                            callback.onLogin();
                        } else {
                            CarToast.makeText(getCarContext(), "尚未登入會員", CarToast.LENGTH_LONG).show();
                        }
                    }
                }).build();
        return new MessageTemplate.Builder("請先在手機上開啟泊車通並登入會員")
                .setTitle("會員登入")
                .setHeaderAction(Action.APP_ICON)
                .addAction(action)
                .build();
    }

    public interface Callback {
        void onLogin();
    }
}
