/*
 * Shows the verification-code step that follows login, with a countdown after which the
 * VerifyListener is told the step failed. The submit button sends the typed code together with the
 * login_key that the login step left in UparkingConst. verifyResponseListener turns the reply into
 * success or fail calls on the VerifyListener set through setVerifyListener. A java.util.Timer
 * ticks each second on its own thread and posts every update to the main thread. onDestroy stops
 * the timer and clears the third-party register fields in UparkingConst.
 */
package com.app.uparking.Login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.MemberApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.Listener.VerifyListener;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.app.uparking.VerifyCode.VerifyCodeView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginVerifyFagment extends Fragment implements View.OnClickListener {

    private VerifyListener listener;
    private Button btnSubmit;
    private ImageView image_back;
    private TextView tv_not_found_verification;
    private VerifyCodeView txtVerifyCode;
    private MemberApi memberApi;
    private TextView txt_Countdown;
    private SharedPreferences settings;
    /**
     * The Timer thread cannot touch views, so each tick is posted through this main-looper
     * Handler.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Timer countDownTimer;
    /**
     * Seconds left before the countdown calls listener.fail. onCreateView resets it to 90 in debug
     * builds and 240 otherwise.
     */
    int countdownSeconds=240;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_verification_code, container, false);
        // The countdown restarts from the full value each time the view is created.
        countdownSeconds=UparkingConst.DEBUG(getActivity())?90:240;
        txtVerifyCode = (VerifyCodeView) view.findViewById(R.id.verify_code_view);
        btnSubmit = (Button) view.findViewById(R.id.btn_Next);
        txt_Countdown=(TextView)view.findViewById(R.id.txt_Countdown);
        tv_not_found_verification = (TextView) view.findViewById(R.id.tv_not_found_verification);
        image_back=(ImageView)view.findViewById(R.id.image_back);
        settings = getActivity().getSharedPreferences("LOGIN", Activity.MODE_PRIVATE);

        ((MainActivity) getActivity()).hideProgressDialog();

        UparkingUtil.GetMemberInfo(getActivity());

        memberApi = new MemberApi(getActivity());
        btnSubmit.setOnClickListener(this);
        image_back.setOnClickListener(this);
        tv_not_found_verification.setOnClickListener(this);
        memberApi.setMemberApiResponseListener_Verify(verifyResponseListener);
        /**倒數**/
        try {
            // A TimerTask can be scheduled only once, so the null check keeps a recreated view
            // from scheduling taskCountDown again. The catch swallows any scheduling exception.
            if (countDownTimer == null) {
                countDownTimer = new Timer();
                // The first tick comes after 100 ms, then one tick per second.
                countDownTimer.schedule(taskCountDown, 100, 1000);
            }
        } catch (Exception e) {
        }
        return view;
    }
    public TimerTask taskCountDown = new TimerTask() {
        public void run() {
            // Each tick shows the current value and then decrements it. Starting at 240, the tick
            // showing "1s" drops it to 0 and calls fail, about 239.1 s after scheduling.
            mainHandler.post(new Runnable() {
                public void run() {
                    txt_Countdown.setText(countdownSeconds+"s後將返回登入頁");
                    countdownSeconds--;
                    // The callback fires only on the tick where the count reaches exactly zero.
                    // Without a listener the countdown ends without effect.
                    if (countdownSeconds == 0) {
                        if (listener != null) {
                            listener.fail(null);
                        }
                    }
                }
            });
        }
    };

    /**
     * setListener
     */
    public void setVerifyListener(VerifyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Next:
                final String userInsertText = txtVerifyCode.getEditContent();
                final String m_loginKey = UparkingConst.login_key;
                // login_key is whatever the login response stored in UparkingConst. After a
                // password-dialog login, that is the key kept from an earlier login.
                memberApi.loginValidationCode(m_loginKey, userInsertText);
                break;
            case R.id.image_back:
                ((MainActivity) getActivity()).goToLoginFragment(true,null);
                break;
            case R.id.tv_not_found_verification:
                // Only the neutral button has an action; the other two handlers are empty.
                DialogMessage dialog = new DialogMessage(getActivity(), "收不到驗證碼?","請先檢查單「黑名單」、「垃圾訊息騷擾訊息」或是否開啟「過濾未知收件人」", "好", "洽詢客服", "", null, null);
                dialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onNeutralButton() {
                        // The link is opened only while an activity is attached.
                        if(getActivity()!=null)UparkingConst.lineCustomerServiceLink(getActivity());
                    }
                });
                break;
        }

    }

    /**
     * callback
     */
    ApiResponseListener verifyResponseListener = new ApiResponseListener() {

        @Override
        public void onCompleted(JSONObject jsonObject) {
            try {
                // Besides result "1", a result of "0" with this one system code also counts as
                // success.
                if (jsonObject.getString("result").equals("1") || (jsonObject.getString("result").equals("0")&&jsonObject.getString("systemCode").equals("SCID0000020049"))) {
                    if (listener != null) {
                        listener.success(jsonObject);
                    }
                } else {
                    // Other replies show the server's title and description, then report fail with
                    // the full JSON.
                    UparkingConst.dialogMessage(getActivity(), jsonObject.getString("title"), jsonObject.getString("description"), "確定", "","0");
                    if (listener != null) {
                        listener.fail(jsonObject);
                    }
                }
            } catch (Exception e) {
                // A reply that lacks result, or lacks systemCode when result is "0", lands here.
                // The generic retry message appears only while visible, and no listener is called.
                if (isVisible()) {
                    UparkingConst.dialogMessage(getActivity(), "驗證失敗", "請重新輸入並按下確認", "確定", "","0");
                }
                // Stack traces print only in debug builds.
                if (UparkingConst.DEBUG(getActivity()))
                    e.printStackTrace();
            }
        }

        @Override
        public void onError(String errorMessages, String displayMessage) {

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer ends the countdown so no late fail reaches the listener after the
        // fragment is destroyed.
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
        // register parameters
        UparkingConst.register_type = "";
        UparkingConst.id_token = "";
        UparkingConst.user_id = "";
        UparkingConst.access_token = "";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides a progress dialog left open, for example by a login started before this screen.
        if (isVisible())
            ((MainActivity) getActivity()).hideProgressDialog();
    }

}
