/*
 * Hosts every screen in one frame container and keeps the member session in memory; the session is
 * refreshed from the server and stored encrypted in the LOGIN preferences. Screens change through
 * replaceFragment, which empties the back stack, or through addFragment and its variants, which
 * stack. A payment starts in NavigateToAllPay, which records the pending payment in UparkingConst
 * statics, and a wallet's return link comes back through handleIntent. The result dialog's timer
 * runs until checkPaidApi's listener sees a result other than "2". API answers carrying
 * SCID0000000009 go to errorHandler, which clears the session and opens login.
 */
package com.app.uparking;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.AuthorizedStoreApi;
import com.app.uparking.API.AuthorizedStorePaidApi;
import com.app.uparking.API.BookingParkingBeidaApi;
import com.app.uparking.API.BookingParkingWhenAppearApi;
import com.app.uparking.API.CheckPaidIDApi;
import com.app.uparking.API.GetDeviceControlApi;
import com.app.uparking.API.GetMemberInfoApi;
import com.app.uparking.API.MemberApi;
import com.app.uparking.API.NewsApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore_data;
import com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStoreTabFragment;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_AuthorizedStoreFreePoint;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_GetMemberInfo;
import com.app.uparking.Controller.UparkingController;
import com.app.uparking.CustomUI.CustomControlDialog;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.ProgressBarDialog;
import com.app.uparking.CustomUI.ToastCompat;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreFreePoint;
import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberRecord2.Device_Data;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.NewsV2Data;
import com.app.uparking.DAO.Pkspaces;
import com.app.uparking.Enum.UparkingSelectPayType;
import com.app.uparking.Login.LoginFragment;
import com.app.uparking.Login.LoginVerifyFagment;
import com.app.uparking.Member.Listener.LoginListener;
import com.app.uparking.Member.Listener.VerifyListener;
import com.app.uparking.Member.ModifyUserInfoFragment;
import com.app.uparking.MemberLevel.MemberPaidFragment;
import com.app.uparking.MemberRecord.MemberRecordFragment;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.NewsRecycler.NewsFragment;
import com.app.uparking.NewsRecycler.ScreenSlideNewsPagerFragment;
import com.app.uparking.ParkingLotManagement.TabLayout.ParkingSpaceTabFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.RequestParkingSpace;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentResultDialog;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentTypeFragment;
import com.app.uparking.QRCode.QRCodeScannerFragment;
import com.app.uparking.TapPay.GooglePay;
import com.app.uparking.TapPay.LinePay;
import com.app.uparking.TapPay.PiWallet;
import com.app.uparking.TapPay.PlusPay;
import com.app.uparking.Util.UparkingUtil;
import com.app.uparking.Vehicle.MemberVehicleListFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import tech.cherri.tpdirect.api.TPDServerType;
import tech.cherri.tpdirect.api.TPDSetup;

/**
 * The one activity behind every screen: a toolbar, a drawer with the app's hubs and a fragment
 * container. It keeps the member session and is where payments, QR codes and push extras land.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the camera permission; onRequestPermissionsResult acts only on this code,
     * opening the scanner or the settings prompt.
     */
    private static final int REQUEST_CAMERA = 101;
    /**
     * onActivityResult forwards only results with this code, and it forwards them to GooglePay.
     */
    private static final int REQUEST_GOOGLE_PAY = 102;

    /**
     * The LOGIN preferences: encrypted member JSON under KEY_MEMBER_DATA, the cached lots under
     * KEY_PARKINGSPACE_DATA, and the last rated app version per member.
     */
    public SharedPreferences settings;
    /**
     * Replaced on login and by server refreshes that carry a token; logout swaps in an empty
     * MemberInfo, so isLogin, not a null check, tells a guest apart.
     */
    public MemberInfo memberInfo;
    ReviewManager manager;
    /**
     * Filled asynchronously in onCreate when the review-flow request succeeds; it stays null
     * otherwise.
     */
    ReviewInfo mReviewInfo;
    public DrawerLayout drawerLayout;
    /**
     * Cleared together with UparkingConst.memberPaidFragment once a wallet reports success.
     */
    public MemberPaidFragment memberPaidFragment;

    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private TextView tv_member_name, tv_parking_point;
    /**
     * The get methods below create the wallet helpers on first use, so a helper exists even when a
     * return link reaches a recreated activity.
     */
    private LinePay linePay;
    private PiWallet piWallet;
    private PlusPay plusPay;
    private GooglePay googlePay;
    /**
     * At most one result dialog is kept: showPaymentResult dismisses the old one before making
     * another, and checkPaidApi updates this one.
     */
    private PaymentResultDialog paymentResultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Mode 0 is MODE_PRIVATE.
        settings = getSharedPreferences("LOGIN", 0);
        memberInfo = UparkingUtil.GetMemberInfo(this);
        // After an offline start the version check never set the domain.
        if (UparkingConst.DOMAIN.equals("")) {
            UparkingConst.DOMAIN = BuildConfig.BASE_URL_DOMAIN;
        }
        // appID must be a numeric string resource, since Integer.valueOf throws otherwise; debug
        // builds use the sandbox server.
        TPDSetup.initInstance(getApplicationContext(), Integer.valueOf(getString(R.string.appID)), getString(R.string.appKey),
                UparkingConst.DEBUG(this) ? TPDServerType.Sandbox : TPDServerType.Production);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon on the toolbar and opens the drawer; syncState makes
        // the icon match the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        tv_member_name = findViewById(R.id.tv_member_name);
        tv_parking_point = findViewById(R.id.tv_parking_point);
        // Every drawer item goes to onClick; each id must exist in activity_main, because a null
        // from findViewById would throw on setOnClickListener.
        int[] entries = {R.id.nav_map, R.id.nav_member, R.id.nav_payment, R.id.nav_record, R.id.nav_vehicle,
                R.id.nav_parking_space, R.id.nav_store, R.id.nav_news, R.id.nav_buy_point, R.id.nav_gift_point, R.id.nav_share};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }

        manager = ReviewManagerFactory.create(this);
        // Requested at start so mReviewInfo can be ready later; a failed request just leaves it
        // null.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                mReviewInfo = task.getResult();
            }
        });

        // The cached member fills the side menu at once; getServerMemberInfo below replaces it
        // when the server answers.
        refreshSideMenu();
        // Only on a fresh start: after recreation the FragmentManager restores the screens, and a
        // new map would replace them.
        if (savedInstanceState == null) {
            mGoToBookingMapFragment();
        }
        if (isLogin()) {
            getServerMemberInfo();
        }
        // Runs after the map is committed, because the news callback shows the pager only if
        // BookingMapFragment is current then; the launch intent is also not handled again on
        // recreation.
        if (savedInstanceState == null) {
            showNewsAtStart();
            handleIntent(getIntent());
        }
    }

    /** The news opens over the main map at start, unless the member chose "don't remind today" today. */
    private void showNewsAtStart() {
        // Today as yyyy-MM-dd, compared as a string with the date saved under KEY_DATE in the
        // preferences file of the same name; a match skips the news for the rest of the day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (today.equals(getSharedPreferences(UparkingConst.KEY_DATE, MODE_PRIVATE).getString(UparkingConst.KEY_DATE, ""))) {
            return;
        }
        NewsApi newsApi = new NewsApi(this);
        newsApi.setApi_Listener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                // Parsed before the result is checked; the condition below then ignores a failed
                // answer.
                NewsV2Data newsV2Data = new Gson().fromJson(response.toString(), NewsV2Data.class);
                // Also requires the map to still be current when the answer arrives; if the member
                // has moved on, the news is not shown at all during this launch.
                if (response.optString("result").equals("1") && newsV2Data.getData() != null && newsV2Data.getData().size() > 0
                        && getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof BookingMapFragment) {
                    ScreenSlideNewsPagerFragment fragment = new ScreenSlideNewsPagerFragment();
                    Bundle bundle = new Bundle();
                    // The pager gets the news back as JSON in its arguments, which, unlike an
                    // object reference, survive recreation.
                    bundle.putString("NewsV2Data", new Gson().toJson(newsV2Data));
                    fragment.setArguments(bundle);
                    addFragment(fragment);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        // Guests ask with an empty token.
        newsApi.execute_NewsV2(isLogin() ? memberInfo.getToken() : "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Wallet returns come back as uparking://startup/ links; push extras come from the splash
     * screen and DialogMessageActivity; a launcher shortcut opens device control.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getData() != null) {
            // A wallet's return ends the payment: the payment list its cancel or failure opens has its tabs again.
            UparkingConst.is_display_none_payment_page = false;
            String data = intent.getDataString();
            if (data.contains("piwallet_result")) {
                getPiWallet().handleIncomingIntent(intent);
            } else if (data.contains("pluspay_result")) {
                getPlusPay().handleIncomingIntent(intent);
            } else if (data.contains("uparking://startup/")) {
                getLinePay().handleIncomingIntent(intent);
            }
        }
        // Either extra alone is enough, and the missing one is passed on as null.
        if (intent.getStringExtra("Title") != null || intent.getStringExtra("Message") != null) {
            UparkingConst.dialogMessage(this, intent.getStringExtra("Title"), intent.getStringExtra("Message"), "確定", "", UparkingConst.DEFAULT);
        }
        if (intent.getStringExtra("BookingRequestPush") != null) {
            // A driver's booking request tapped in the tray: confirmed as DialogMessageActivity does.
            UparkingUtil.pushPkscpaceReqest(new Gson().fromJson(intent.getStringExtra("BookingRequestPush"), RequestParkingSpace.class), this);
        }
        // These checks are separate ifs, so one intent can show a dialog, confirm a booking
        // request and also open the payment list.
        if (intent.getStringExtra("BookingRequestConfirm") != null || intent.getStringExtra("BookingID") != null
                || intent.getStringExtra("AutoSignUp") != null) {
            // The payment list opens the booking of bkl_id: the one to renew, or to report leaving.
            PaymentListFragment paymentListFragment = new PaymentListFragment();
            Bundle bundle = new Bundle();
            // BookingID wins over AutoSignUp; with only BookingRequestConfirm set, bkl_id is null.
            // For example, BookingID "A" and AutoSignUp "B" give "A".
            bundle.putString("bkl_id", intent.getStringExtra("BookingID") != null ? intent.getStringExtra("BookingID") : intent.getStringExtra("AutoSignUp"));
            paymentListFragment.setArguments(bundle);
            replaceFragment(paymentListFragment);
        }
        // The payment list is placed first, so the control dialog opens over it.
        if (intent.getStringExtra("shortcut_pk_id") != null) {
            replaceFragment(new PaymentListFragment());
            // The space's devices as the device control page cached them (KEY_PARKINGSPACE_DATA), so this works offline too.
            MemberUparkingLotsInfoDAO lots = new Gson().fromJson(UparkingUtil.DecryptAES(this, settings.getString("KEY_PARKINGSPACE_DATA", UparkingUtil.EncryptAES(this, "{}"))), MemberUparkingLotsInfoDAO.class);
            // With nothing cached, the default decrypts to "{}", getData is null and the loop is
            // skipped, so no dialog opens.
            for (int i = 0; lots.getData() != null && i < lots.getData().size(); i++) {
                for (Pkspaces pkspaces : lots.getData().get(i).getPlots_data().getPkspaces()) {
                    if (pkspaces.getPkspace_data().getM_pk_id().equals(intent.getStringExtra("shortcut_pk_id"))) {
                        // Cleared so that onHandleSelection sends shortcut-driven control with no
                        // booking id; every space that matches the id gets its own dialog.
                        UparkingConst.device_bkl_id = "";
                        new CustomControlDialog(this, pkspaces.getPkspace_data()).show();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Set on every drawer click, the map included.
        UparkingConst.is_ClickDrawerLayout = true;
        // The map is checked before login, so it is the only item a guest can open; any other item
        // sends a guest to the login screen.
        if (id == R.id.nav_map) {
            mGoToBookingMapFragment();
        } else if (!isLogin()) {
            goToLoginFragment(true, null);
        } else if (id == R.id.nav_member) {
            replaceFragment(new ModifyUserInfoFragment());
        } else if (id == R.id.nav_payment) {
            // The member's own list, with its tabs, also when a payment left unfinished set the flag.
            UparkingConst.is_display_none_payment_page = false;
            replaceFragment(new PaymentListFragment());
        } else if (id == R.id.nav_record) {
            replaceFragment(new MemberRecordFragment());
        } else if (id == R.id.nav_vehicle) {
            replaceFragment(new MemberVehicleListFragment());
        } else if (id == R.id.nav_parking_space) {
            replaceFragment(new ParkingSpaceTabFragment());
        } else if (id == R.id.nav_store) {
            replaceFragment(new AuthorizedStoreTabFragment());
        } else if (id == R.id.nav_news) {
            // News is stacked over the current screen, so back returns to that screen; the other
            // items replace the screen and empty the back stack.
            addFragment(new NewsFragment());
        } else if (id == R.id.nav_buy_point) {
            replaceFragment(new MemberPaidFragment());
        } else if (id == R.id.nav_gift_point) {
            giftParkingPoint();
        } else if (id == R.id.nav_share) {
            UparkingConst.shareMemberRecommandCode(this, memberInfo.getToken(), "");
        }
        // Runs after every branch, including the redirect to login.
        drawerLayout.closeDrawers();
    }

    /** Gives some of the member's parking points to another member, named by cellphone. */
    private void giftParkingPoint() {
        View view = getLayoutInflater().inflate(R.layout.gift_plotpoint_dialog_layout, null);
        final EditText editPhone = view.findViewById(R.id.txt_Inputedit);
        final EditText editPoints = view.findViewById(R.id.txt_Inputedit2);
        ((TextInputLayout) view.findViewById(R.id.input_layouut)).setHint("請輸入對方手機號");
        ((TextInputLayout) view.findViewById(R.id.input_layouut2)).setHint("贈送點數");
        // The balance shown is the cached member's and is not fetched again.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("贈送停車點數").setMessage("目前停車點數 : " + getOwn_pd_point())
                .setView(view).create();
        view.findViewById(R.id.btn_1).setOnClickListener(v -> dialog.dismiss());
        // The buttons come from the inflated layout, not the dialog builder, so each one dismisses
        // the dialog explicitly.
        view.findViewById(R.id.btn_2).setOnClickListener(v -> {
            dialog.dismiss();
            // Phone and points are passed on as trimmed text with no checks here; the last
            // argument is an empty string.
            UparkingController.mCustomerPaid(memberInfo.getToken(), editPhone.getText().toString().trim(), editPoints.getText().toString().trim(), "", this);
        });
        dialog.show();
    }

    private boolean isLogin() {
        // A token that is null or "" means a guest; the empty MemberInfo that clearUserInfo leaves
        // fails this test.
        return memberInfo != null && memberInfo.getToken() != null && !memberInfo.getToken().equals("");
    }

    private void refreshSideMenu() {
        if (isLogin()) {
            // Last name, then first name with no space between, then the phone number.
            tv_member_name.setText(memberInfo.getLast_name() + memberInfo.getFirst_name() + " " + memberInfo.getCellphone());
            tv_parking_point.setText("停車點數 : " + memberInfo.getOwn_pd_point());
            // The bonus points are copied into a shared static; the guest branch leaves that
            // static as it was.
            UparkingConst.bonus_point_intent_result = memberInfo.getM_own_bonus_point();
        } else {
            tv_member_name.setText("訪客");
            tv_parking_point.setText("");
        }
    }

    // ---- fragments and navigation ----

    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Not immediate: the caller (often a screen on the back stack) stays attached until it returns.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from a
        // network callback, but the change is lost if the activity is then destroyed and restored.
        // With the stack emptied, back from the new screen leaves the activity, except for login
        // (see onBackPressed).
        fm.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
    }

    public void addFragment(Fragment fragment) {
        // add keeps the screen below alive with its view underneath; the back-stack entry is named
        // by the class's simple name.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /** Replaces the current screen but keeps it on the back stack. */
    public void addFragment_v2(Fragment fragment) {
        // Unlike addFragment, the old screen's view is removed, and back restores it.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /** A full-screen screen over the current one, which callers hide the toolbar for. */
    public void addFragment_v3(Fragment fragment) {
        // The same transaction as addFragment; hiding the toolbar is left to the caller.
        addFragment(fragment);
    }

    public void loadFragment(Fragment fragment) {
        // The same as addFragment.
        addFragment(fragment);
    }

    public void mGoToBookingMapFragment() {
        // A new map each time, with the back stack emptied.
        replaceFragment(new BookingMapFragment());
    }

    public void backToAuthorizedStorePreferentialFragment() {
        AuthorizedStoreTabFragment fragment = new AuthorizedStoreTabFragment();
        Bundle bundle = new Bundle();
        // AuthorizedStoreTabFragment reads startIndex to choose its opening tab.
        bundle.putInt("startIndex", 2);
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    public void goToLoginFragment(boolean isReplace, Bundle bundle) {
        final LoginFragment loginFragment = new LoginFragment();
        // bundle may be null, in which case LoginFragment gets no arguments.
        loginFragment.setArguments(bundle);
        loginFragment.setLoginListener(new LoginListener() {
            @Override
            public void success(JSONObject jsonObject) {
                hideProgressDialog();
                // With the back-door flag set and a token in the answer, login completes without
                // the verification step.
                if (UparkingConst.isBackDoorLogin && jsonObject.has("token")) {
                    loginSuccess(jsonObject);
                    return;
                }
                // Otherwise the verification screen is stacked over login, and loginSuccess stores
                // the verification screen's own success answer, not the login one.
                LoginVerifyFagment verifyFagment = new LoginVerifyFagment();
                verifyFagment.setVerifyListener(new VerifyListener() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        loginSuccess(jsonObject);
                    }

                    @Override
                    public void fail(JSONObject jsonObject) {
                        hideProgressDialog();
                    }
                });
                addFragment(verifyFagment);
            }
        });
        // Replace empties the back stack, which is the case onBackPressed sends back to the map;
        // add keeps the current screen below.
        if (isReplace) {
            replaceFragment(loginFragment);
        } else {
            addFragment(loginFragment);
        }
    }

    private void loginSuccess(JSONObject jsonObject) {
        // Reset so that the next login goes through verification again.
        UparkingConst.isBackDoorLogin = false;
        // commit, unlike apply, writes before returning, so the member data is saved before it is
        // loaded below.
        settings.edit().putString(UparkingConst.KEY_MEMBER_DATA, UparkingUtil.EncryptAES(this, jsonObject.toString())).commit();
        // memberInfo is replaced before refreshSideMenu and initFirebaseMessaging, which both
        // depend on isLogin.
        memberInfo = UparkingUtil.GetMemberInfo(this);
        hideProgressDialog();
        refreshSideMenu();
        initFirebaseMessaging();
        mSnackbarMessage("登入成功");
        // Login ends on a new map with an empty back stack, which discards the login and
        // verification screens.
        mGoToBookingMapFragment();
    }

    public void closeDrawerLayout() {
        drawerLayout.closeDrawers();
    }

    /** The news was closed: back to the screen under it, with the member's balance brought up to date. */
    public void mFirstAppCheckPayment() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // popBackStack removes the top entry, which addFragment created for the news; any other
        // current screen is left as it is.
        if (current instanceof NewsFragment || current instanceof ScreenSlideNewsPagerFragment) {
            getSupportFragmentManager().popBackStack();
            showToolBar();
        }
        // Guests are skipped, since getServerMemberInfo would send the empty token.
        if (isLogin()) {
            getServerMemberInfo();
        }
    }

    public void mLoginAndVehicle_Dialog(String title, String message, String type) {
        // The positive button opens login as a replacing screen; the negative and neutral buttons
        // do nothing.
        new DialogMessage(this, title, message, "前往登入", "", "取消", null, null)
                .setDialogListener(new com.app.uparking.CALLBACK_LISTENER.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        goToLoginFragment(true, null);
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onNeutralButton() {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Order matters: an open drawer closes first, without leaving the screen.
        if (drawerLayout.isDrawerOpen(findViewById(R.id.drawer_menu))) {
            drawerLayout.closeDrawers();
        } else if (current instanceof LoginFragment && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            ((LoginFragment) current).onBackPressed();
            // A login screen opened by replace has nothing below it, so back goes to the map
            // instead of finishing the activity.
            mGoToBookingMapFragment();
        } else {
            // Otherwise the default pops the back stack or, when the stack is empty, finishes the
            // activity.
            super.onBackPressed();
        }
    }

    // ---- toolbar, progress and messages ----

    public void showToolBar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    public void updateToolBarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Takes a color resource id and resolves it here, while updateToolBarDrawerArrowColor takes a
     * color value.
     */
    public void updateToolBarBackgroud(int colorRes) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    public void updateToolBarDrawerArrowColor(int color) {
        // The drawer icon and the title share the color.
        drawerToggle.getDrawerArrowDrawable().setColor(color);
        toolbar.setTitleTextColor(color);
    }

    /** The caller's figure at once (worked out from the cached member); the server's balance follows. */
    public void updateParkingPointSideMenu(String points) {
        // The figure shown here is replaced again when getServerMemberInfo answers with a token;
        // memberInfo must be non-null for that call.
        tv_parking_point.setText("停車點數 : " + points);
        getServerMemberInfo();
    }

    public void showProgressDialog() {
        showProgressDialog("處理中...");
    }

    public void showProgressDialog(final String message) {
        // Posted to the UI thread so that network callbacks can call it directly;
        // hideProgressDialog does the same.
        runOnUiThread(() -> ProgressBarDialog.showLoading(MainActivity.this, message));
    }

    public void hideProgressDialog() {
        runOnUiThread(ProgressBarDialog::stopLoading);
    }

    public void mSnackbarMessage(String message) {
        Snackbar.make(findViewById(R.id.frame_container), message, Snackbar.LENGTH_LONG).show();
    }

    public void errorSnackbar(String volleyMessage) {
        hideProgressDialog();
        // null adds nothing, while a message such as "timeout" is appended as " (timeout)".
        mSnackbarMessage("網路連線異常, 請稍後再試" + (volleyMessage == null ? "" : " (" + volleyMessage + ")"));
    }

    public void map_MoveToLocation(GoogleMap map, LatLng target, int zoom, boolean animate) {
        // animate chooses between a smooth camera move and an instant jump to the same target and
        // zoom.
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        }
    }

    // ---- network and session ----

    public <T> void addToRequestQueue(Request<T> req) {
        // All Volley requests share the App singleton's queue.
        App.getInstance().addToRequestQueue(req);
    }

    /** SCID0000000009: the token is no longer valid, so the member logs in again. */
    public void errorHandler(String systemCode) {
        hideProgressDialog();
        // Any other code only hides the progress dialog.
        if (systemCode.equals("SCID0000000009")) {
            // The session is cleared before login opens, so the side menu already shows a guest.
            clearUserInfo();
            ToastCompat.makeText(this, "登入逾時，請重新登入", Toast.LENGTH_LONG).show();
            goToLoginFragment(true, null);
        }
    }

    public void getServerMemberInfo() {
        GetMemberInfoApi api = new GetMemberInfoApi(this);
        api.setApiReponseListener(new ApiResponseListener_GetMemberInfo() {
            @Override
            public void onCompleted(MemberInfo info) {
                // An answer with no token is ignored, so a failed refresh never logs the member
                // out here.
                if (info.getToken() == null || info.getToken().equals("")) {
                    return;
                }
                memberInfo = info;
                // Only a token-bearing answer replaces memberInfo and the side menu.
                refreshSideMenu();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        // Reads the token at call time; the callers in onCreate and mFirstAppCheckPayment check
        // isLogin first.
        api.execute(memberInfo.getToken());
    }

    public int getOwn_pd_point() {
        // The cached value, which changes only when memberInfo is replaced.
        return memberInfo.getOwn_pd_point();
    }

    public void clearUserInfo() {
        settings.edit().remove(UparkingConst.KEY_MEMBER_DATA).commit();
        // An empty member rather than null, so code that reads memberInfo keeps working and
        // isLogin returns false.
        memberInfo = new MemberInfo();
        UparkingConst.login_key = "";
        refreshSideMenu();
    }

    public void initFirebaseMessaging() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    return;
                }
                // The token is kept in a shared static for any member, but it is uploaded only for
                // a logged-in one.
                UparkingConst.FirebaseToken = task.getResult();
                if (isLogin()) {
                    new MemberApi(MainActivity.this).uploadPushKey(memberInfo.getToken());
                }
            });
        } catch (IllegalStateException e) {
            // Firebase is not initialised in this process.
        }
    }

    public void updateMemberInfoCreditCard(String token, String encryptedCards) {
        GetMemberInfoApi api = new GetMemberInfoApi(this);
        api.setApiReponseListener2(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // Any completed answer triggers a member refresh, whatever its result; errors are
                // dropped.
                getServerMemberInfo();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        api.updateCreditCard(token, encryptedCards);
    }

    // ---- payments ----

    private LinePay getLinePay() {
        if (linePay == null) linePay = new LinePay(this);
        return linePay;
    }

    private PiWallet getPiWallet() {
        if (piWallet == null) piWallet = new PiWallet(this);
        return piWallet;
    }

    private PlusPay getPlusPay() {
        if (plusPay == null) plusPay = new PlusPay(this);
        return plusPay;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE_PAY) {
            // The pending payment counts as ended, so the payment list shows its tabs again.
            UparkingConst.is_display_none_payment_page = false;
            // Created here if needed, for example after the activity was recreated.
            if (googlePay == null) googlePay = new GooglePay(this);
            googlePay.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Creates the order for a prime (or for GAMA Pay, which needs none). A wallet answers with a
     * payment_url to redirect to; otherwise the result dialog polls until the payment is settled.
     */
    public void NavigateToAllPay(final int payType, String prime, final String bookingId, final String amount, final int sppdType) {
        // Recorded in statics so that paymentCacheVariableClear, which runs after a wallet's
        // return, knows which payment to show.
        UparkingConst.PayType = payType;
        UparkingConst.payment_bkl_id = bookingId;
        UparkingConst.pay_sppd_type = sppdType;
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "GENERATE CREDIT ORDERS");
            jsonObject.put("token", memberInfo.getToken());
            jsonObject.put("booking_id", bookingId);
            jsonObject.put("prime", prime);
            jsonObject.put("pay_type", payType);
            jsonObject.put("sppd_type", sppdType);
            jsonObject.put("amount", amount);
            // Sent as the shared static holds it at call time.
            jsonObject.put("is_buy_point", UparkingConst.is_buy_point);
            jsonObject.put("platform", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One listener serves both routes: the partner-store API forwards its answer to it, and
        // the credit-order POST calls it directly.
        final Response.Listener<JSONObject> listener =
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            if (response.getString("result").equals("1")) {
                                // No payment_url means no redirect: the result dialog polls with
                                // paid_id, or with bookingId when the answer has none. For
                                // example, {"result":"1","paid_id":"P"} polls for P.
                                String paymentUrl = response.optString("payment_url", "");
                                String paidId = response.optString("paid_id", bookingId);
                                if (paymentUrl.equals("")) {
                                    showPaymentResult(paidId, sppdType, amount);
                                } else if (payType == UparkingSelectPayType.LINE_PAY_ACTION.value()) {
                                    // A URL goes to the wallet helper that matches payType; other
                                    // types, such as DIRECT_PAY_ACTION or GAMA_PAY_ACTION, open it
                                    // with UparkingConst.openURL further down.
                                    getLinePay().getLINE_PayUrl(paymentUrl);
                                } else if (payType == UparkingSelectPayType.PI_WALLET_ACTION.value()) {
                                    getPiWallet().getPiWalletUrl(paymentUrl);
                                } else if (payType == UparkingSelectPayType.PLUS_PAY_ACTION.value()) {
                                    getPlusPay().getPlusPayUrl(paymentUrl);
                                } else {
                                    UparkingConst.openURL(MainActivity.this, paymentUrl);
                                }
                            } else if (response.getString("systemCode").equals("SCID0000000009")) {
                                // Reached only when systemCode is present; if it is absent,
                                // getString throws into the catch below.
                                errorHandler("SCID0000000009");
                            } else {
                                // A refused order ends the payment before the server's message is
                                // shown.
                                UparkingConst.is_display_none_payment_page = false;
                                UparkingConst.dialogMessage(MainActivity.this, response.getString("title"), response.getString("description"), "確定", "", UparkingConst.MEMBERPAYMENT);
                            }
                        } catch (JSONException e) {
                            // A malformed answer is logged through Activity_logApi; no message is
                            // shown, and the progress dialog is already hidden.
                            new Activity_logApi(MainActivity.this, "NavigateToAllPay", "JSONException", e.getMessage());
                        }
                    }
                };
        // Type 5 never reaches GenerateCreditOrders.php, because the return below ends the method
        // after the partner-store call.
        if (sppdType == 5) {
            // A partner store: its bill (booking_id names the store) or an order of its products (sent whole as the remark)
            AuthorizedStorePaidApi api = new AuthorizedStorePaidApi(this);
            api.setApiResponseListener(new ApiResponseListener() {
                @Override
                public void onCompleted(JSONObject jsonObject) {
                    listener.onResponse(jsonObject);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    hideProgressDialog();
                }
            });
            // The remark picks the route. Empty sends a bill with bookingId as the store;
            // otherwise the remark carries the order and the id is "". amount must be a
            // whole-number string for parseInt.
            if (UparkingConst.m_aspd_remark.equals("")) {
                api.execute(memberInfo.getToken(), prime, Integer.parseInt(amount), UparkingConst.bonus_point_payment, bookingId, payType, "", null, 0);
            } else {
                api.executeProductPaid(memberInfo.getToken(), prime, Integer.parseInt(amount), UparkingConst.bonus_point_payment, "", payType, UparkingConst.m_aspd_remark, null);
            }
            return;
        }
        // Every other sppdType posts the body built above; a Volley error hides the progress
        // through errorSnackbar.
        addToRequestQueue(new JsonObjectRequest(Request.Method.POST, UparkingConst.DOMAIN + "pay_api/GenerateCreditOrders.php", jsonObject, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorSnackbar(error.getMessage());
            }
        }));
    }

    private void showPaymentResult(String paidId, int sppdType, String amount) {
        // Only one result dialog at a time, so the old one is dismissed first.
        if (paymentResultDialog != null) {
            paymentResultDialog.dismissDialog();
        }
        paymentResultDialog = new PaymentResultDialog(this);
        // The first argument is an empty result, and an empty amount shows as 0.
        paymentResultDialog.setShowPaymentResultDialog("", getString(R.string.app_name), Integer.parseInt(amount.equals("") ? "0" : amount));
        // Type 5 is "isProduct" when m_aspd_remark is set at this moment, and "isAuthorizedStore"
        // otherwise; 7 is "isVip"; any other type is "isBooking". For example, sppdType 3 gives
        // "isBooking".
        String type = sppdType == 5 ? (UparkingConst.m_aspd_remark.equals("") ? "isAuthorizedStore" : "isProduct") : sppdType == 7 ? "isVip" : "isBooking";
        paymentResultDialog.checkAPI_Timer(memberInfo.getToken(), paidId, type);
        // 完成 ends the payment: back where a cancelled one goes, the payment list with its tabs for a booking or bill.
        paymentResultDialog.setOnDismissListener(dialog -> {
            UparkingConst.is_display_none_payment_page = false;
            if (sppdType == 5) {
                backToAuthorizedStorePreferentialFragment();
            } else {
                // Type 7 returns to ModifyUserInfoFragment, and any other type to the payment
                // list.
                replaceFragment(sppdType == 7 ? new ModifyUserInfoFragment() : new PaymentListFragment());
            }
        });
    }

    /** A wallet reported success: forget the pending payment and let the backend confirm it. */
    public void paymentCacheVariableClear() {
        // Read before the statics are reset below; an unset amount becomes "0", which
        // showPaymentResult shows as 0.
        String bookingId = UparkingConst.payment_bkl_id;
        int sppdType = UparkingConst.pay_sppd_type;
        String amount = String.valueOf(UparkingConst.amount);
        UparkingConst.payment_bkl_id = "";
        UparkingConst.amount = 0;
        UparkingConst.PayType = 0;
        UparkingConst.pay_sppd_type = 0;
        UparkingConst.is_display_none_payment_page = false;
        // Both references to the purchase screen are dropped.
        UparkingConst.memberPaidFragment = null;
        memberPaidFragment = null;
        hideProgressDialog();
        showPaymentResult(bookingId, sppdType, amount);
    }

    private CheckPaidIDApi checkPaidApi() {
        // A new API object per check, all sharing this handling.
        CheckPaidIDApi api = new CheckPaidIDApi(this);
        api.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(final JSONObject jsonObject) {
                final String result = jsonObject.optString("result");
                // With no dialog, or a result of "2", nothing changes and the dialog's timer keeps
                // running; any other result stops the timer and is shown.
                if (paymentResultDialog == null || result.equals("2")) {
                    return;
                }
                paymentResultDialog.timerClose();
                // Dialog updates go to the UI thread, since the callback may run off it.
                runOnUiThread(() -> {
                    paymentResultDialog.setShowPaymentResultDialog(result, getString(R.string.app_name), jsonObject.optInt("amount"));
                    // A result of "1" also refreshes the balance from the server.
                    if (result.equals("1")) {
                        getServerMemberInfo();
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        return api;
    }

    /**
     * The four checkPaidBy methods differ only in the API call for their kind of id; token follows
     * id in their parameters but comes first in each call.
     */
    public void checkPaidByBookingId(String id, String token) {
        checkPaidApi().checkPaidByBookingIdExecute(token, id);
    }

    public void checkPaidByProductId(String id, String token) {
        checkPaidApi().checkPaidByAsProductPaidExecute(token, id);
    }

    public void checkPaidByAsPaid(String id, String token) {
        checkPaidApi().checkPaidByAsPaidExecute(token, id);
    }

    public void checkPaidByVipId(String id, String token) {
        checkPaidApi().checkPaidByVip(token, id);
    }

    /** Pays a partner store: parking points moved to the store, or the bill by card less the bonus-point discount. */
    public void transferPayment(final AuthorizedStore_data store) {
        final EditText editPoints = new EditText(this);
        editPoints.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPoints.setHint("金額");
        // Converts the fraction to a whole percent, truncated; for example, 0.5f gives 50, and 0
        // hides the discount text.
        final int percent = (int) (store.getM_as_s4c_bonus_point_percent() * 100f);
        // Each button closes the dialog after its handler runs, so an invalid amount means opening
        // the dialog again.
        new AlertDialog.Builder(this).setTitle(store.getM_as_name()).setMessage("請輸入消費金額" + (percent > 0 ? "，刷卡可用紅利點數折抵 " + percent + "%" : "")).setView(editPoints)
                .setNegativeButton("取消", null)
                .setNeutralButton("信用卡", (dialog, which) -> {
                    String price = editPoints.getText().toString().trim();
                    // Empty or non-positive input stops here; text too long for an int makes
                    // parseInt throw.
                    if (price.equals("") || Integer.parseInt(price) <= 0) {
                        mSnackbarMessage("請輸入金額");
                        return;
                    }
                    // The discount is the percent of the price, capped by the member's bonus
                    // points. For example, a price of 1000 at 15% gives 150; with 100 points the
                    // bonus is 100 and the card pays 900.
                    int bonus = Math.min(memberInfo.getM_own_bonus_point(), Integer.parseInt(price) * percent / 100);
                    BundleApiRequestKeyObject object = new BundleApiRequestKeyObject();
                    // The store id goes in as booking_id, and sppd_type 5 routes the later
                    // NavigateToAllPay call to the partner-store API.
                    object.setBooking_id(store.getM_as_id());
                    object.setProduct_name(store.getM_as_name());
                    object.setSppd_type(5);
                    object.setAmount(Integer.parseInt(price) - bonus);
                    object.setBonus_point(bonus);
                    Bundle bundle = new Bundle();
                    bundle.putString("BundleKeyObject", new Gson().toJson(object));
                    PaymentTypeFragment fragment = new PaymentTypeFragment();
                    fragment.setArguments(bundle);
                    addFragment(fragment);
                })
                .setPositiveButton("停車點數", (dialog, which) -> {
                    String points = editPoints.getText().toString().trim();
                    if (points.equals("") || Integer.parseInt(points) <= 0) {
                        mSnackbarMessage("請輸入金額");
                        return;
                    }
                    // Checked against the cached balance; the server still decides.
                    if (Integer.parseInt(points) > getOwn_pd_point()) {
                        mSnackbarMessage("停車點數不足");
                        return;
                    }
                    showProgressDialog();
                    AuthorizedStoreApi api = new AuthorizedStoreApi(MainActivity.this);
                    api.setFreePointApiResponseListener(new ApiResponseListener_AuthorizedStoreFreePoint() {
                        @Override
                        public void onCompleted(AuthorizedStoreFreePoint result) {
                            hideProgressDialog();
                            if (result.getResult().equals("1")) {
                                // The balance is refreshed, then the dialog offers a store review
                                // or feedback through BusinessReviewDialogListener.
                                getServerMemberInfo();
                                new DialogMessage(MainActivity.this, "付款成功", "已轉移 " + points + " 點給" + store.getM_as_name(), "評論店家", "意見回饋", "確定", null, null)
                                        .setDialogListener(new BusinessReviewDialogListener(MainActivity.this, store.getM_as_id(), store.getM_as_url()));
                            } else if (result.getSystemCode().equals("SCID0000000009")) {
                                errorHandler("SCID0000000009");
                            } else {
                                UparkingConst.dialogMessage(MainActivity.this, result.getTitle(), result.getDescription(), "確定", "", UparkingConst.DEFAULT);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            hideProgressDialog();
                        }
                    });
                    // The transfer names the store by m_as_sn, not m_as_id, and sends the points
                    // as typed text.
                    api.execute2(memberInfo.getToken(), store.getM_as_sn(), points);
                }).show();
    }

    /** Asks for a rating once per app version and member. */
    public void appRate(String id) {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // The key is per member: KEY_APRT_VERSION_CODE, "_" and the member id. A stored code
            // at or above the current one skips the prompt, and nothing in this method writes that
            // key.
            if (settings.getInt(UparkingConst.KEY_APRT_VERSION_CODE + "_" + memberInfo.getMember_id(), 0) >= versionCode) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, no prompt is shown.
            return;
        }
        new DialogMessage(this, "喜歡易停網嗎?", "您的評價是我們進步的動力", "給予評價", "意見回饋", "下次再說", null, null)
                .setDialogListener(new AppRateDialogListener(this, id));
    }

    // ---- parking, QR and devices ----

    /** Shows the message on result "1" and then runs onSuccess; otherwise the server's message or a new login. */
    private ApiResponseListener resultListener(final String message, final Runnable onSuccess) {
        return new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    // getString throws on a missing result, systemCode, title or description, and
                    // the exception is only printed.
                    if (jsonObject.getString("result").equals("1")) {
                        mSnackbarMessage(message);
                        // onSuccess runs after the snackbar is shown.
                        onSuccess.run();
                    } else if (jsonObject.getString("systemCode").equals("SCID0000000009")) {
                        errorHandler("SCID0000000009");
                    } else {
                        UparkingConst.dialogMessage(MainActivity.this, jsonObject.getString("title"), jsonObject.getString("description"), "確定", "", UparkingConst.DEFAULT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hideProgressDialog();
            }
        };
    }

    private ApiResponseListener parkingListener() {
        // On success the member lands on the payment list, with the back stack emptied.
        return resultListener("操作成功", () -> replaceFragment(new PaymentListFragment()));
    }

    public void getBeidaQRcode(String token, String plotId, String vehicleId, String estimate, String inOrOut, String parkingSpaceId, String plateNo) {
        showProgressDialog();
        BookingParkingBeidaApi api = new BookingParkingBeidaApi(this);
        // Each call gets a fresh listener, and both QR flows handle the result the same way.
        api.setApiResponseListener(parkingListener());
        api.execute(token, plotId, vehicleId, estimate, inOrOut, parkingSpaceId);
    }

    public void getInanQRcode(String token, String pkId, String vehicleId, String estimate) {
        showProgressDialog();
        BookingParkingWhenAppearApi api = new BookingParkingWhenAppearApi(this, findViewById(R.id.frame_container));
        api.setApiResponseListener(parkingListener());
        api.execute(token, pkId, vehicleId, estimate);
    }

    /** The QR scanner needs the camera. */
    public void checkPermission() {
        // With the camera allowed, the scanner opens at once; otherwise onRequestPermissionsResult
        // opens it once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            addFragment(new QRCodeScannerFragment());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied.
        if (requestCode == REQUEST_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            UparkingConst.dialogMessage(this, "需要相機權限", "請至設定開啟相機權限以掃描QR Code", "前往設定", "", UparkingConst.PERMISSION_SETTING);
        } else if (requestCode == REQUEST_CAMERA) {
            addFragment(new QRCodeScannerFragment());
        }
    }

    public void onHandleSelection(int which, Device_Data device) {
        showProgressDialog();
        GetDeviceControlApi api = new GetDeviceControlApi(this);
        api.setApiReponseListener(resultListener("裝置控制成功", () -> { }));
        // Sends the device_bkl_id that was last set, which handleIntent empties for shortcuts;
        // success only shows a snackbar.
        api.execute(memberInfo.getToken(), device.getDvTypeId(), String.valueOf(device.getDvType()), UparkingConst.device_bkl_id, device.getDvId());
    }

    /** Pins a launcher shortcut that opens device control for the space. */
    public void addShortcut(String pkId, String label, String type) {
        Intent intent = new Intent(this, MainActivity.class);
        // A shortcut's intent must have an action, so ACTION_VIEW is set; shortcut_pk_id is the
        // extra that handleIntent looks for.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("shortcut_pk_id", pkId);
        intent.putExtra("shortcut_type", type);
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
            // The id is "device_" followed by pkId, for example "device_12", so pinning the same
            // space again reuses it.
            ShortcutInfo info = new ShortcutInfo.Builder(this, "device_" + pkId).setShortLabel(label)
                    .setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher)).setIntent(intent).build();
            shortcutManager.requestPinShortcut(info, null);
        } else {
            // Shown when there is no ShortcutManager or the launcher cannot pin.
            mSnackbarMessage("此裝置不支援捷徑");
        }
    }
}
