/*
 * Holds app-wide static state and shared helper methods used across the app's screens. The public
 * static fields are mutable globals that any class can read or write, and they last only as long
 * as the process. The helpers check Wi-Fi, network and email format, normalise times, open links,
 * and build dialogs. dialogMessage routes its positive button by matching an action code against
 * the string constants declared near the end, so those codes and its branches have to stay in
 * step.
 */
package com.app.uparking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.uparking.API.NewsApi;
import com.app.uparking.AuthorizedStore.AuthorizeStoreDetailsFragment;
import com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStoreTabFragment;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.Controller.UparkingController;
import com.app.uparking.CreditCardObject.CreditCard;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.Member.ModifyUserInfoFragment;
import com.app.uparking.MemberLevel.MemberPaidFragment;
import com.app.uparking.MemberRecord.MemberRecordFragment;
import com.app.uparking.MemberRecord.PaymentInquiryFragment;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;
import com.app.uparking.Util.UparkingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cherri.tpdirect.api.TPDEasyWallet;

public final class UparkingConst {

    /**
     * Mutable fields are shared by every caller with no synchronization, so changes made on one
     * screen are seen by all others until the process ends.
     */
    public static int unReadBadgeCount = 0;
    public static String versionName = "";
    public static boolean is_ClickDrawerLayout=false;
    public static boolean is_display_none_payment_page=false;
    public static boolean is_QRcode=false;
    public static boolean is_payment_to_modifyuserinfo=false;
    public static boolean is_last_fragment_verify=false;
    public static boolean isBtnInformation =true;
    public static boolean isBindCard = false;
    public static boolean isPermissionAuthorized = false;
    public static boolean isCheckGPS = false;
    public static boolean isFirstInMap=true;
    public static boolean isDrawerClose = false;
    public static boolean isPaymentDialog=true;
    public static boolean linepay_is_bind_success=false;
    public static String isAutoInstead="";
    public static String id_token = "";
    public static String access_token = "";
    public static String parking_space_id = "";
    public static String beida_plot_id = "";
    public static String beida_in_or_out = "";
    public static String temp_account;
    public static String key_word = "";
    public static String user_id = "";
    public static String login_key = "";
    public static String plate_no_for_smartparking = "";
    public static String trade_platform = "";
    public static String payment_bkl_id = "";
    public static String device_bkl_id = "";
    public static String product_Name = "";
    public static String estimatePoint;
    public static String plotsTag = "0";
    public static String plots_type = "";
    public static String FirebaseToken = "";
    public static String register_type = "";
    public static boolean isBackDoorLogin = false;
    public static int setM_tappay_is_bind;
    public static int amount;
    public static int bookingAmount;
    public static int is_buy_point;
    public static int requestCode;
    public static int total_parking_point;
    public static CreditCard selCreaditCard;
    public static AlertDialog alert=null;
    public static Location lastDeviceLocation;
    public static Location lastMovedLocation;

    public static BundleApiRequestKeyObject  bundleApiRequestKeyObject;
    public static String booking_id;
    public static String platform = "";
    /**
     * The list is created once and shared; callers reusing it see each other's additions.
     */
    public static List<Pnl_url_array> url_list = new ArrayList<>();
    public static String m_aspd_remark = "";
    public static int pay_sppd_type;
    public static int parking_point_amount;
    public static int bonus_point_payment;
    public static int bonus_point_intent_result;
    public static String DOMAIN = "";
    public static MemberPaidFragment memberPaidFragment;
    public static TPDEasyWallet tpdEasyWallet;

    public static boolean isForeground = false;

    /**
     * Returns true only for a non-null context whose package name contains ".debug", so a null
     * context counts as a release build.
     */
    public static boolean DEBUG(Context context){
        if(context == null){
            return false;
        }
        if(context.getPackageName().contains(".debug")){
            return true;
        }
        return false;
    }

    /**
     * Returns an "HH:mm" string, using the current clock when time is null and trimming longer
     * values to their first five characters.
     */
    public static String checkTimeFormat(String time , boolean isStartTime){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        if(time==null){
            // An end time defaults to one hour after now; adding to Calendar.HOUR rolls past
            // midnight, so 23:40 becomes "00:40".
            if(!isStartTime) c.add(Calendar.HOUR,1);
            time = sdf.format((c.getTime()));
        }
        // A value such as "09:30:00" becomes "09:30", while strings shorter than five characters,
        // such as "9:3", come back unchanged.
        return (time.length()>=5)?time.substring(0,5):time;
    }


    /*
     * check WIFI ON or OFF
     */
    public static boolean checkWifi(Context context){
        // The address stays 0 when no connection info is returned, which makes the check below
        // fail.
        int ip = 0;
        boolean returnBoolean = true;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null){
            ip = wifiInfo.getIpAddress();
        }
        // Wi-Fi counts as on only when the radio is enabled and an IP address has been assigned,
        // so an enabled but unconnected radio reports false.
        if (wifiManager.isWifiEnabled() && ip != 0){
            System.out.println("**** WIFI is on");
            returnBoolean = true;
        } else {
            System.out.println("**** WIFI is off");
            returnBoolean = false;
        }
        return returnBoolean;
    }

    /*
     * dailog message
     */
    public static void dialogMessage(final Context context , String message_title , String message_content , String positive_btn_tag , String negative_btn_tag , final String Extra_ID){

        // The context is cast to Activity below, so callers must pass an Activity; a null context
        // shows nothing.
        if(context==null){
            return;
        }
        // A finishing activity gets no dialog, because a dialog attached to a closing window
        // cannot be shown.
        if(((Activity) context).isFinishing()){
            return;
        }

        // The neutral button label is empty and the last two arguments are null, so only the
        // positive and negative buttons are configured.
        final DialogMessage dialog = new DialogMessage((Activity) context, message_title , message_content , positive_btn_tag , "" , negative_btn_tag , null,null);
        dialog.setDialogListener(new DialogListener(){
            public void onPositiveClick() {
                // Extra_ID is compared with equals, so it must not be null. Branches that return
                // skip the drawer close at the end; the report, payment, inquiry, authorized-store
                // and preferential branches fall through and close MainActivity's drawer after
                // switching fragments.
                if(Extra_ID.equals(FINISH)){
                    ((Activity) context).finish();
                    return;
                }else if(Extra_ID.equals(DEFAULT)){
                    //do nothing
                    return;
                }else if(Extra_ID.equals(MEMBERRECORDFRAGMENT)){
                    ((MainActivity) context).replaceFragment(new MemberRecordFragment());
                    return;
                }else if(Extra_ID.equals(MODIFYUSERINFOFRAGMENT)){
                    ((MainActivity) context).addFragment(new ModifyUserInfoFragment());
                    return;
                }else if(Extra_ID.equals(INANDOUTREPORTFRAGMENT)||Extra_ID.equals(MEMBERPAYMENT)){
                    ((MainActivity) context).replaceFragment(new PaymentListFragment());
                }else if(Extra_ID.equals(PAYMENTINQUIRYFRAGMENT)){
                    ((MainActivity) context).addFragment(new PaymentInquiryFragment());
                }else if(Extra_ID.equals(Authorized_STORE)){
                    ((MainActivity) context).replaceFragment(new AuthorizedStoreTabFragment());
                }else if(Extra_ID.equals(PREFERENTIAL_FRAGMENT)){
                    ((MainActivity) context).backToAuthorizedStorePreferentialFragment();
                }else if(Extra_ID.equals(UNABLE_TO_CONNECT_PROPERLY)){
                    // The activity's own intent is reused, so finishing and then starting it
                    // recreates the same screen with its original extras.
                    Intent intent = ((Activity) context).getIntent();
                    ((Activity) context).finish();
                    ((Activity) context).startActivity(intent);
                    return;
                }else if(Extra_ID.equals(PERMISSION_SETTING)){
                    // Opens the system details page for this app's package, where the user can
                    // grant permissions.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", ((Activity) context).getPackageName(), null);
                    intent.setData(uri);
                    ((Activity) context).startActivity(intent);
                    return;
                }else if(Extra_ID.equals(CONTACT_CUSTOMER_SERVICE)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lin.example/customer-service"));
                    ((Activity) context).startActivity(intent);
                    return;
                }else{
                    // Any code with no branch, including BIND_CARD, closes the dialog with no
                    // further action.
                    return;
                }
                ((MainActivity) context).drawerLayout.closeDrawers();
            }
            // Negative and neutral clicks do nothing beyond what DialogMessage itself does.
            public void onNegativeClick() {
                //do nothing
            }
            public void onNeutralButton(){
            }
        });
    }

    /*
     * email format check
     */
    public static boolean isEmail(String email){
        // Local part and domain are word characters joined by single separators, and the domain
        // must hold at least one dot.
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        // Null and empty input are rejected before any pattern runs.
        if (email == null || "".equals(email)){
            return false;
        }
        if(!Pattern.compile(strPattern).matcher(email).matches()){
            return false;
        }
        if(android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            return true;
        }
        return false;
    }


    /**
     * 檢查網路是否開啟
     */
    public static boolean isOnline(Context context) {
        // The context must be able to supply the connectivity service; no null check is made on
        // it.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Any of connected-or-connecting, failover or available is enough, and no active network
        // at all returns false.
        if (netInfo != null && (netInfo.isConnectedOrConnecting() || netInfo.isFailover() || netInfo.isAvailable())) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * line customer service link
     */
    public static void lineCustomerServiceLink(final Context context){
        // Opens the customer service link with ACTION_VIEW, leaving the choice of handling app to
        // the system.
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse("https://line.example/R/ti/p/%40customer-service"));
        context.startActivity(mIntent);
    }

    /*
     * open url in browser
     */
    public static void openURL(Context context, String url){
        // A null or empty URL is ignored and nothing is started.
        if(url != null && url.length() > 0){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /*
     * share member recommend code
     */
    public static void shareMemberRecommandCode(final Context context, String token, String message){
        // The listener is attached before the request is issued, so the response is delivered to
        // it.
        NewsApi newsApi = new NewsApi(context);
        newsApi.setApi_Listener(new ApiResponseListener(){
            public void onCompleted(JSONObject jsonObject) {
                try {
                    // Only result "1" shares; its "data" string becomes the plain text offered in
                    // the share chooser, and any other result, an error callback or a missing key
                    // does nothing beyond printing the JSON exception.
                    if(jsonObject.getString("result").equals("1")){
                        String shareText = jsonObject.getString("data");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        intent.setType("text/plain");
                        context.startActivity(Intent.createChooser(intent, "分享邀請碼獲取免費停車點數"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            public void onError(String errorCode, String errorMessage) {
            }
        });
        newsApi.ShareAppDescriptionexecute(token);
    }

    /*
     * take profit dialog
     */
    public static void takeProfitDialog(final Context context){
        if(context==null){
            return;
        }
        // Reuses the withdrawal dialog layout and reshapes it below into an agree-or-cancel
        // prompt.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.withdrawal_amount_dialog, null);
        Button btnWithdrawalAmount = (Button) view.findViewById(R.id.btn_withdrawal_amount);
        Button btnTurnPoint = (Button) view.findViewById(R.id.btn_turn_point);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        EditText editAmount = (EditText) view.findViewById(R.id.edit_amout);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_descrition);
        TextView tvAgree = (TextView) view.findViewById(R.id.tv_agree);
        TextView tvEcrown = (TextView) view.findViewById(R.id.tv_ecrown);
        // Shows the agreement text and hides the description, amount entry and price, then
        // relabels the two buttons.
        tvAgree.setVisibility(View.VISIBLE);
        tvDescription.setVisibility(View.GONE);
        btnTurnPoint.setText("同意");
        btnWithdrawalAmount.setText("取消");
        editAmount.setVisibility(View.GONE);
        tvPrice.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be dismissed with back or outside taps, so one of the three buttons
        // must close it.
        builder.setCancelable(false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // This button is relabelled as the cancel choice and, like btnCancel, only dismisses.
        btnWithdrawalAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnTurnPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing sends the logged-in member's token to the controller's ecrownPromo
                // call, then closes the dialog.
                UparkingController.ecrownPromo(UparkingUtil.GetMemberInfo(context).getToken(), context);
                dialog.dismiss();
            }
        });
    }

    /*
     * wifi prompt dialog
     */
    public static void wifiPromptDialog(final Context context, String message_title, String message_content, final boolean isWifiOn){
        // The manager is taken from the application context and captured for the negative-button
        // handler.
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When Wi-Fi is already on the negative label is empty; otherwise it offers to enable
        // Wi-Fi.
        String negative_btn_tag = isWifiOn ? "" : "開啟WIFI功能";
        new DialogMessage((MainActivity) context, message_title, message_content, "確定", "", negative_btn_tag, null, null)
                .setDialogListener(new DialogListener(){
            public void onPositiveClick() {
            }
            public void onNegativeClick() {
                // With Wi-Fi already on, the negative click only shows a snackbar on MainActivity
                // instead of touching the radio.
                if(isWifiOn){
                    if(context != null){
                        ((MainActivity) context).mSnackbarMessage("您已開啟wifi功能");
                    }
                }else{
                    // Otherwise it asks the system to turn Wi-Fi on.
                    wifiManager.setWifiEnabled(true);
                }
            }
            public void onNeutralButton(){
            }
        });
    }

    /**
     * Fixed key strings kept in one place so every reader and writer uses the same text.
     */
    public final static String KEY_VES_DATA = "KEY_VES_DATA";
    public final static String KEY_VES_SN = "KEY_VES_SN";
    public final static String KEY_MEMBER_DATA = "MemberData";
    public final static String KEY_DATE = "KEY_DATE";
    public final static String KEY_CURRENT_AMOUNT = "CURRENT_AMOUNT_V2";
    public final static String KEY_MONTHLY_AMOUNT = "MONTHLY_AMOUNT_V2";
    public final static String KEY_CURRENT_MAX_AMOUNT = "CURRENT_MAX_AMOUNT_V2";
    public final static String KEY_NOTIFICATION_KEY = "NOTIFICATION_KEY";
    public final static String KEY_IMAGE_GUIDE = "IMAGE_GUIDE ";
    public final static String KEY_MEMBERRECORD_DATA = "KEY_MEMBERRECORD_DATA";
    public final static String KEY_PRICING_TYPE = "KEY_PRICING_TYPE";
    public final static String KEY_APRT_VERSION_CODE = "KEY_APRT_VERSION_CODE";
    public final static String KEY_PARKINGSPACE_DATA = "KEY_PARKINGSPACE_DATA";
    public final static String KEY_AUTHORIZED_STORE_FILTER_DATA = "AUTHORIZED_STORE_FILTER_DATA";
    public final static String KEY_DB_VERSION = "DB_VERSION_INT";
    public final static String KEY_ELECTRONIC_INVOICE = "ELECTRONIC_INVOICE";
    public final static String KEY_QRCODE_RECEVIE = "KEY_QRCODE_RECEVIE";
    public final static String KEY_SETTING_LOGIN = "LOGIN";
    public final static String KEY_PAYMENT_TYPE = "PAYMENT_TYPE";
    public final static String KEY_ADD_TO_SHOPPING_CART = "ADD_TO_SHOPPING_CART";
    public final static String KEY_ADD_TO_COUPON_SHOPPING_CART = "ADD_TO_COUPON_SHOPPING_CART";
    public final static String KEY_SERARCH_PLACE_TYPE = "KEY_SERARCH_PLACE_TYPE";
    public final static String KEY_SERARCH_BOOK_TYPE = "KEY_SERARCH_BOOK_TYPE";
    public final static String KEY_SERARCH_ONLY_COMMUNITY = "KEY_SERARCH_ONLY_COMMUNITY";
    public final static String KEY_SERARCH_START_DATE = "KEY_SERARCH_START_DATE";
    public final static String KEY_SERARCH_END_DATE = "KEY_SERARCH_END_DATE";
    public final static String KEY_SERARCH_START_TIME = "KEY_SERARCH_START_TIME";
    public final static String KEY_SERARCH_END_TIME = "KEY_SERARCH_END_TIME";
    public final static String KEY_CREDIT_CARD_DATASET = "CREDIT_CARD_DATASET";
    public final static String KEY_LAST_FOUR_DIGITS_CARD = "LAST_FOUR_DIGITS_CARD";
    public final static String KEY_NOT_SHOW_LINE_PAY_DIALOG = "KEY_NOT_SHOW_LINE_PAY_DIALOG";

    /**
     * Mutable payment values shared between screens, with the same process-wide lifetime as the
     * fields above.
     */
    public static int PayType = 0;
    public static int unit;
    public static int extra_amount;
    public static int Proj;

    /*
     * message
     */
    public final static String CONTACT_CUSTOMER_SERVICE = "CONTACT CUSTOMER SERVICE";
    /**
     * Action codes passed as Extra_ID to dialogMessage; each must be unique, because the first
     * matching branch there wins.
     */
    public final static String Authorized_STORE = "4";
    public final static String MODIFYUSERINFOFRAGMENT = "5";
    public final static String PERMISSION_SETTING = "9";
    public final static String INANDOUTREPORTFRAGMENT = "3";
    public final static String MEMBERRECORDFRAGMENT = "2";
    public final static String PAYMENTINQUIRYFRAGMENT = "8";
    public final static String MEMBERPAYMENT = "7";
    public final static String PREFERENTIAL_FRAGMENT = "10";
    public final static String UNABLE_TO_CONNECT_PROPERLY = "6";
    public final static String DEFAULT = "0";
    public final static String FINISH = "-1";
    /**
     * Declared here but not matched by dialogMessage, so passing it there takes the do-nothing
     * branch.
     */
    public final static String BIND_CARD = "11";
    /**
     * Key string kept alongside the action codes; dialogMessage never matches it.
     */
    public final static String KEY_IS_LAST_FRAGMENT_VERIFY = "IS_LAST_FRAGMENT_VERIFY";

    /*
     * distance limit
     */
    public final static float DISTANCE_LIMIT_FOR_LOCATION_CHANGED = 500;
    /**
     * Distance thresholds as float values, one for location changes and a smaller one for
     * government parking.
     */
    public final static float DISTANCE_LIMIT_FOR_GOV_PARKING = 200;

    /*
     * gov SSL
     */
    public final static String receipt_url = "https://parkweb.traffic.ntpc.gov.tw/receipt.aspx";
    public final static String passfee_url = "https://parkweb.traffic.ntpc.gov.tw/passfee.aspx";

    /**
     * Static slot for a store details fragment, letting other code reach it without a reference
     * chain.
     */
    public static AuthorizeStoreDetailsFragment authorizeStoreDetailsFragment;
}
