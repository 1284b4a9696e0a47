/*
 * Shows a dialog-style screen driven entirely by the launching Intent's string extras, and reports
 * exits or reminder opt-outs to the server. onCreate removes the title bar, goes full screen and
 * passes twelve extras to displayAlert. displayAlert decodes two JSON list extras with Gson,
 * builds a DialogMessage whose buttons depend on PushType and AutoSignUp, and then runs at most
 * one of four follow-up actions chosen from the other extras. setAppearReturn and
 * autoSignUpExecute each call a server API with the stored member token, cancel notifications when
 * the result is "1", toast the outcome and finish the activity. Helper is a stateless check for
 * running processes.
 */
package com.app.uparking.Member;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.uparking.API.AppearReturnApi;
import com.app.uparking.API.GovBookingNoRemindApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.ToastCompat;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.RequestParkingSpace;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageActivity extends Activity {
    /**
     * Any argument may be null. The dialog and the follow-up action are chosen by two separate
     * if/else chains, so one Intent can match both: with AutoSignUp and BookingRequestPush both
     * set, the sign-up dialog is built and the booking request is also handled.
     */
    private void displayAlert(String title, String message, String BookingRequestConfirm, String BookingRequestPush, String AutoSignUp, String ForgotAppearData, String BookType, String AutoDetectCarDisappear, String PushType, String BookingID, String file_logs_array, String url_array) {

        // The AutoSignUp extra is used as the id that setAppearReturn reports from the sign-up
        // dialog.
        final String appearReturnId = AutoSignUp;
        // Anonymous TypeToken subclasses keep the generic element type that erasure would
        // otherwise lose, so Gson builds File_Log_array and Pnl_url_array objects rather than
        // maps.
        Type listType_File_Log_dao = new TypeToken<List<File_Log_array>>() {
        }.getType();
        Type listType_Pnl_url_array = new TypeToken<List<Pnl_url_array>>() {
        }.getType();
        // Gson returns null for a null string, so a missing extra passes a null list on to
        // DialogMessage.
        List<File_Log_array> file_log_array = new Gson().fromJson(file_logs_array, listType_File_Log_dao);
        List<Pnl_url_array> pnlUrlArrayList = new Gson().fromJson(url_array, listType_Pnl_url_array);

        DialogMessage dialog;
        // PushType "100" is checked first, so it takes precedence over AutoSignUp. Unlike the
        // other branches, its positive button opens MainActivity with the BookingID extra and
        // leaves this activity open.
        if (PushType != null && PushType.equals("100")) {
            dialog = new DialogMessage(this, title, message, "續費延時", "取消",file_log_array, pnlUrlArrayList);
            dialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    Intent intent = new Intent(DialogMessageActivity.this, MainActivity.class);
                    intent.putExtra("BookingID", BookingID);
                    startActivity(intent);
                }

                @Override
                public void onNegativeClick() {
                    finish();
                }

                @Override
                public void onNeutralButton() {

                }
            });
        } else if (appearReturnId != null) {
            // Reached only when PushType is absent or not "100". The positive button calls finish
            // straight after starting the report, without waiting for the server's answer.
            dialog = new DialogMessage(this, title, message, "我已出場", "取消",file_log_array, pnlUrlArrayList);
            dialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    setAppearReturn(appearReturnId);
                    finish();
                }

                @Override
                public void onNegativeClick() {
                    finish();
                }

                @Override
                public void onNeutralButton() {

                }
            });
        }

        // Only the first non-null extra among AutoDetectCarDisappear, ForgotAppearData,
        // BookingRequestPush and BookingRequestConfirm is acted on, in that order. The
        // AutoDetectCarDisappear value itself is the id that gets reported.
        if (AutoDetectCarDisappear != null) {
            DialogMessage mAutoDetectCarDisappear_dialog = new DialogMessage(this, title, message, "我已出場", "取消",file_log_array, pnlUrlArrayList);
            mAutoDetectCarDisappear_dialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    setAppearReturn(AutoDetectCarDisappear);
                    finish();
                }

                @Override
                public void onNegativeClick() {
                    finish();
                }

                @Override
                public void onNeutralButton() {

                }
            });
        } else if (ForgotAppearData != null) {
            // ForgotAppearData must be a JSON object holding m_bkl_id, and that id is reported
            // with no button press. Malformed JSON or a missing key throws JSONException, which is
            // only logged, so nothing is reported.
            try {
                JSONObject jsonObject = new JSONObject(ForgotAppearData);
                String BKL_ID = jsonObject.getString("m_bkl_id");
                setAppearReturn(BKL_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (BookingRequestPush != null) {
            // The notification id is the request id with "BRID" removed. For example, "BRID1024"
            // becomes 1024 and cancels that notification. If the remainder is not a decimal int,
            // parseInt throws NumberFormatException before the request is passed on.
            RequestParkingSpace requestParkingSpace = new Gson().fromJson(BookingRequestPush, RequestParkingSpace.class);
            String m_sBRID = requestParkingSpace.getM_br_id();
            m_sBRID = m_sBRID.replace("BRID", "");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Integer.parseInt(m_sBRID));
            UparkingUtil.pushPkscpaceReqest(requestParkingSpace, this);
        } else if (BookingRequestConfirm != null) {
            // Forwards title, message and the raw confirmation payload to MainActivity, then
            // finishes so this screen does not stay in the back stack.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("Title", title);
            intent.putExtra("Message", message);
            intent.putExtra("BookingRequestConfirm", BookingRequestConfirm);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Sends govId and the member token to GovBookingNoRemindApi. A result of "1" cancels every
     * notification the app has posted and shows a fixed confirmation. Any other result shows the
     * server's description. Both paths finish the activity. A JSONException is only logged, and
     * onError does nothing, so the activity stays open in those cases.
     */
    public void autoSignUpExecute(String govId) {
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(this);
        GovBookingNoRemindApi mGovBookingNoRemindApi = new GovBookingNoRemindApi(this);
        mGovBookingNoRemindApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    Toast toast;
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();
                        toast = Toast.makeText(DialogMessageActivity.this, "回報成功，本次加簽不再提醒", Toast.LENGTH_LONG);
                    } else {
                        String description = jsonObject.getString("description");
                        toast = Toast.makeText(DialogMessageActivity.this, description, Toast.LENGTH_LONG);
                    }
                    toast.show();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String type, String strMsg) {
            }
        });
        mGovBookingNoRemindApi.autoSignUpExecute(memberInfo.getToken(), govId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added to the window, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSharedPreferences("LOGIN", MODE_PRIVATE);
        Intent intent = getIntent();
        displayAlert(
                intent.getStringExtra("Title")
                , intent.getStringExtra("Message")
                , intent.getStringExtra("BookingRequestConfirm")
                , intent.getStringExtra("BookingRequestPush")
                , intent.getStringExtra("AutoSignUp")
                , intent.getStringExtra("ForgotAppearData")
                , intent.getStringExtra("BookType")
                , intent.getStringExtra("AutoDetectCarDisappear")
                , intent.getStringExtra("PushType")
                , intent.getStringExtra("BookingID")
                , intent.getStringExtra("file_logs_array")
                , intent.getStringExtra("url_array")
        );
    }

    /**
     * Reports an exit for a booking-log id through AppearReturnApi. The progress dialog is
     * indeterminate and cancelable, and both callbacks dismiss it. On result "1", the notification
     * id is the argument with "BKLD" removed; for example, "BKLD77" cancels notification 77. The
     * remaining executeAppear arguments are fixed at empty strings and 0.0f.
     */
    public void setAppearReturn(String m_sBKLDID) {

        final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(this);
        AppearReturnApi appearReturnApi = new AppearReturnApi(this);
        final Dialog processDialog = ProgressDialog.show(this, "請稍等", "回報中...", true, true);
        appearReturnApi.setApiResponseListener_AppearReturn(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject jsonObject) {
                processDialog.dismiss();
                try {
                    Toast toast;
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        String notificationId = m_sBKLDID.replace("BKLD", "");
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(Integer.parseInt(notificationId));
                        toast = ToastCompat.makeText(DialogMessageActivity.this, "出場成功", Toast.LENGTH_LONG);

                    } else {
                        toast = ToastCompat.makeText(DialogMessageActivity.this, "出場失敗: " + jsonObject.getString("description"), Toast.LENGTH_LONG);
                    }
                    toast.show();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String type, String strMsg) {
                // Only the progress dialog is closed here. There is no toast and no finish, so the
                // activity stays open.
                processDialog.dismiss();
            }
        });
        appearReturnApi.executeAppear(memberInfo.getToken(), m_sBKLDID, "", 0.0f, "", "");
    }

    /**
     * isAppRunning returns true as soon as a running process name equals packageName exactly. If
     * the process list is null or has no match, it returns false.
     */
    public static class Helper {

        public static boolean isAppRunning(final Context context, final String packageName) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null) {
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.processName.equals(packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }

    }
}
