/*
 * Drives the phone-number login screen: it starts on a welcome view and, when the phone field
 * gains focus or its layout is clicked, slides the login panel down and fades the logo out to show
 * the input form. A back arrow or onBackPressed reverses the slide and resets the form. The login
 * button checks the number and sends it, with any third-party register fields held in
 * UparkingConst, through MemberApi.login_V2. loginResponseListener then stores the returned
 * login_key and hands the JSON to the LoginListener. Eleven taps on the title open a password
 * dialog that calls login_debug instead. A non-empty UparkingConst.register_type makes the screen
 * open straight into the input form.
 */
package com.app.uparking.Login;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.MemberApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.Listener.LoginListener;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {
    private static final String TAG = "LoginFragment";
    private static final int REQUEST_CODE_LINE = 1129;
    private static final int RC_SIGN_IN = 9001;

    View rootView;
    private SharedPreferences settings;
    /**
     * Set true only at the end of the slide-in, so onBackPressed reverses the form only when it is
     * fully shown. The back arrow and onBackPressed clear it again.
     */
    private boolean stopAnimation;
    private LinearLayout linear_btn_back,linearLayout_Login;
    private ConstraintLayout constraintLayout_Login;
    private TextInputLayout txt_InputLayout;
    private ImageView image_back,image_uparking_icon,image_line;
    private Button btn_login,btn_Guest_login,btn_Third_party;
    private RelativeLayout relativeLayout;
    private TextInputEditText edit_inputMob;
    private TextView title_tv,tv_input_phone,tv_cell_phoneDescription,tv_TermsOfService_And_PrivacyPolicy;
    /**
     * Holds the screen density in dpi, not a pixel height. animate(0.0f) moves the panel to half
     * this value as an absolute y.
     */
    private float height;
    /**
     * isAnimating picks the branch taken when the slide ends: true enters the input form, false
     * returns to the welcome view. isThirdPartyLogin stops the focus listener from starting a
     * second slide during the automatic third-party entry.
     */
    private boolean isAnimating,isThirdPartyLogin;
    /**
     * Counts title taps toward the hidden password dialog. It is reset in onPause, after each
     * eleventh tap and on dialog cancel.
     */
    int backDoorTapCount=0;
    private MemberApi memberApi;
    private LoginListener loginlistener;
    private String terms_of_service;
    private String privacy_policy;

    public LoginFragment() {

    }
    @Override
    public void onPause() {
        super.onPause();
        /**再開頁面時清空後門登入數值*/
        backDoorTapCount=0;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.loginhome_layout, null);
        settings = getActivity().getSharedPreferences("LOGIN", Activity.MODE_PRIVATE);
        backDoorTapCount=0;

        linearLayout_Login = (LinearLayout) rootView.findViewById(R.id.linear_Login);
        linear_btn_back = (LinearLayout) rootView.findViewById(R.id.linear_btn_back);
        txt_InputLayout = (TextInputLayout) rootView.findViewById(R.id.txt_inputLayout);
        image_back = (ImageView) rootView.findViewById(R.id.image_back);
        btn_login = (Button) rootView.findViewById(R.id.btn_login);
        btn_Guest_login = (Button) rootView.findViewById(R.id.btn_Guest_login);
        btn_Guest_login.setVisibility(View.GONE);
        btn_Third_party = (Button) rootView.findViewById(R.id.btn_Third_party);
        btn_Third_party.setVisibility(View.GONE);
        edit_inputMob = (TextInputEditText) rootView.findViewById(R.id.edit_inputMob);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
        title_tv = (TextView) rootView.findViewById(R.id.title_tv);
        tv_cell_phoneDescription = (TextView) rootView.findViewById(R.id.tv_cell_phoneDescription);
        tv_TermsOfService_And_PrivacyPolicy = (TextView)rootView.findViewById(R.id.tv_TermsOfService_And_PrivacyPolicy);
        constraintLayout_Login = (ConstraintLayout) rootView.findViewById(R.id.cons_LoginLayout);
        image_uparking_icon = (ImageView) rootView.findViewById(R.id.image_uparking_icon);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // With ADJUST_NOTHING the window is not resized or panned when the keyboard opens, so the
        // layout stays put while the panel animates.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // For example, a device reporting 480 dpi gives height 480, so the panel slides to y = 240
        // px.
        height = dm.densityDpi;

        // Gaining focus routes through txt_InputLayout.performClick, and so through onClick,
        // giving the field and the layout the same slide-in path.
        edit_inputMob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // During the automatic third-party entry, requestFocus at the end of the slide
                    // would land here. Returning early keeps a second animate(0.0f) from starting.
                    if(isThirdPartyLogin) return;
                    isAnimating=true;
                    txt_InputLayout.performClick(); //動畫開始
                }
            }
        });
        memberApi = new MemberApi(getActivity());
        // Login responses for this MemberApi instance arrive in loginResponseListener below.
        memberApi.setMemberApiResponseListener_Login(loginResponseListener);
        edit_inputMob.addTextChangedListener(textWatcher);

        txt_InputLayout.setOnClickListener(this);
        title_tv.setOnClickListener(this);//暗推點選登入
        btn_Guest_login.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        linear_btn_back.setEnabled(false);
        linear_btn_back.setOnClickListener(this);
        btn_Third_party.setOnClickListener(this);

        rootView.setOnKeyListener(this);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);

        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideProgressDialog();

        // The terms text is a string resource that carries URL spans. Each one is swapped for a
        // ClickableSpan that opens its URL with ACTION_VIEW.
        CharSequence text = getActivity().getText(R.string.terms_of_service_and_privacy_policy);
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        if (spannable instanceof Spannable) {
            final URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(spannable);
            // The URL spans are dropped from the copy and re-added below as ClickableSpans. Their
            // positions are read from the untouched spannable, so each link keeps its range.
            ssBuilder.clearSpans();
            for(final URLSpan urlSpan : spans) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(urlSpan.getURL()));
                        startActivity(i);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                    }
                };
                ssBuilder.setSpan(clickableSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // LinkMovementMethod is what makes the TextView pass taps to the ClickableSpans.
            // Without it the links are drawn but cannot be clicked.
            tv_TermsOfService_And_PrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            tv_TermsOfService_And_PrivacyPolicy.setText(ssBuilder);
        }
        /**由第三方登入的人自動進入選單*/
        if(!UparkingConst.register_type.equals("")){
            // A non-empty register_type means the user arrived through a third-party sign-in. The
            // form is opened at once, without waiting for a tap on the field.
            isAnimating=true;
            isThirdPartyLogin=true;
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            txt_InputLayout.performClick();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 監聽文字框的變動,判斷手機號碼格式是否有效
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text or a valid number hides the format hint. Anything else shows it, e.g.
            // "0912" shows it and "0912345678" hides it.
            String accCount = edit_inputMob.getText().toString();
            /**驗證手機號碼文字訊息什麼時候顯示**/
            if (isMobileNO(accCount)||accCount.length()==0) {
                tv_cell_phoneDescription.setVisibility(View.GONE);
            } else {
                tv_cell_phoneDescription.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * 動畫
     */
    private void animate(float alpha) {
        // alpha 0.0f slides the panel in and fades the logo out; alpha 1.0f slides the panel back
        // and fades the logo in. Any other value only sets the fades and the form visibility.
        ViewPropertyAnimator animatorg= null;
        if(alpha==0.0f){//顯示
            animatorg = constraintLayout_Login.animate()
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener stays on this view's ViewPropertyAnimator, so it also
                            // fires when the reverse slide in the 1.0f branch ends. isAnimating
                            // tells the two ends apart.
                            if (isAnimating) {
                                linear_btn_back.setEnabled(true);
                                title_tv.setText("請輸入手機號碼");
                                edit_inputMob.setHint("0912 345 678");
                                edit_inputMob.requestFocus();
                                stopAnimation = true;
                                rightBackAnimation();
                            } else {
                                linear_btn_back.setEnabled(false);
                                title_tv.setText("易停網，處處停");
                                // Clearing only non-empty text avoids a needless call into the
                                // TextWatcher when the field is already empty.
                                if(!edit_inputMob.getText().toString().equals("")) edit_inputMob.setText("");
                                edit_inputMob.setHint("請輸入手機號碼");
                                edit_inputMob.clearFocus();
                                leftBackAnimation();
                            }
                            // This runs after requestFocus above, so a focus change caused by that
                            // call still sees the third-party flag and is ignored.
                            isThirdPartyLogin=false;
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .setDuration(1000).y(height/2f);
            // y sets an absolute position in the parent, while the reverse branch uses
            // translationY(0) to put the panel back where the layout placed it.
            animatorg.start();
        }
        else if (alpha==1.0f) { //消失
            animatorg = constraintLayout_Login.animate().setDuration(1000).translationY(0);
            animatorg.start();
        }
        // The logo and the view behind it fade over 800 ms, ahead of the 1000 ms panel slide.
        image_uparking_icon.animate().alpha(alpha).setDuration(800).start();
        relativeLayout.animate().alpha(alpha).setDuration(800).start();
        // The form shows or hides at once, based on isAnimating as set by the caller before
        // animate is called.
        linearLayout_Login.setVisibility(isAnimating ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Guest_login:
                ((MainActivity) getActivity()).showToolBar();
                ((MainActivity) getActivity()).mGoToBookingMapFragment();
                break;
            // A tap on the input layout, including the performClick from the focus listener or the
            // third-party entry, starts the slide-in.
            case R.id.txt_inputLayout:
                isAnimating = true;
                animate(0.0f);
                break;
            // Clearing both flags first makes the reverse slide end in the welcome branch and
            // keeps onBackPressed from starting a second reverse.
            case R.id.linear_btn_back:
                isAnimating = false;
                stopAnimation = false;
                // The keyboard is hidden only when some view has focus, since its window token
                // comes from that view.
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                }
                animate(1.0f);
                break;
            case R.id.btn_login:
                final String debugMobile = edit_inputMob.getText().toString();
                // The entered text is saved to UparkingConst.temp_account even when it fails the
                // check below. isBackDoorLogin is cleared so loginResponseListener stores the new
                // login_key.
                UparkingConst.temp_account=debugMobile;
                UparkingConst.isBackDoorLogin=false;
                // The length check repeats what isMobileNO already enforces. Both require exactly
                // ten digits starting with 09.
                if (isMobileNO(debugMobile) && debugMobile.length() == 10)
                {
                    if (isVisible()) {
                        ((MainActivity) getActivity()).showProgressDialog("登入中...");
                        ((MainActivity) getActivity()).initFirebaseMessaging();
                    }
                    // The call runs even when the fragment is not visible; only the progress
                    // dialog and the messaging setup are skipped then.
                    memberApi.login_V2(debugMobile, UparkingConst.register_type, UparkingConst.access_token, UparkingConst.user_id,UparkingConst.id_token);
                } else {
                    if (isVisible() && getActivity() != null)
                        ((MainActivity) getActivity()).mSnackbarMessage("電話號碼格式不對，請修正");
                }
                break;
            /**後門登入**/
            case R.id.title_tv: /**暗推判斷*/
                 backDoorTapCount++;
                if (backDoorTapCount> 10) {
                    UparkingConst.isBackDoorLogin=true;
                    final String phone = edit_inputMob.getText().toString();
                    UparkingConst.temp_account=phone;
                    if (isMobileNO(phone) && phone.length() == 10) {
                        UparkingConst.platform = "backdoor";
                        dialog(phone);

                    } else {
                        if (isVisible() && getActivity() != null)
                            ((MainActivity) getActivity()).mSnackbarMessage("電話號碼格式不對，請修正");
                    }
                    // Resetting here means another eleven taps are needed before the dialog can
                    // open again.
                    backDoorTapCount = 0;
                }
                break;
        }

    }
    /**
     * Shows a non-cancelable dialog with a numeric field. Its answer is sent with the phone number
     * to login_debug, and the reply reaches the same loginResponseListener.
     */
    private void dialog(final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(editText);
        builder.setTitle("請輸入密碼");
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).showProgressDialog("登入中...");
                    ((MainActivity) getActivity()).initFirebaseMessaging();
                }
                // The password is trimmed before sending, so leading or trailing spaces are not
                // part of it.
                memberApi.login_debug(phoneNumber, editText.getText().toString().trim());
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        backDoorTapCount=0;
                    }
                });

        builder.create().show();
    }
    /**監聽返回鍵動畫 */
    public void onBackPressed() {
        // Does nothing until the slide-in has finished, so a back press during the first animation
        // is ignored.
        if (stopAnimation) {
            isAnimating = false;
            stopAnimation = false;
            animate(1.0f);
        }
    }
    private void leftBackAnimation() {
        // These run from an animation end callback that may fire after the fragment has left its
        // activity, so the null check guards loadAnimation.
        if (getActivity() != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @SuppressLint("ResourceAsColor")
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            image_back.startAnimation(animation);
        }
    }

    private void rightBackAnimation() {
        if (getActivity() != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @SuppressLint("ResourceAsColor")
                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            image_back.startAnimation(animation);
        }
    }

    //驗證手機號碼
    public boolean isMobileNO(String mob) {
        // The pattern requires "09" followed by eight digits. With the length checks, "0912345678"
        // passes, while "091234567" (nine characters) and "1912345678" (wrong prefix) fail.
        String str = "^09\\d{8}$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(mob);
        if (mob.length() > 10) {
            return false;
        } else if (mob.length() < 10) {
            return false;
        } else {
            return m.matches();
        }
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Whatever the key or action, the method returns true, so the root view consumes each key
        // event it receives.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * callback
     */
    ApiResponseListener loginResponseListener = new ApiResponseListener() {

        @Override
        public void onCompleted(JSONObject jsonObject) {
            try {
                // The result field is compared as a string. Any value other than "1" or "0" is
                // ignored, which leaves a progress dialog shown by the login button open.
                if (jsonObject.getString("result").equals("1")) {
                    // On a password-dialog login the previous login_key is kept and the new one in
                    // the reply is not stored.
                    if (!UparkingConst.isBackDoorLogin) {
                        UparkingConst.login_key = jsonObject.getString("login_key");
                    }
                    if (loginlistener != null) {
                        loginlistener.success(jsonObject);
                    }
                } else if (jsonObject.getString("result").equals("0")) {
                    // The dialog needs an attached activity, so a failure that arrives while
                    // hidden is dropped.
                    if (isVisible() && getActivity() != null) {
                        ((MainActivity) getActivity()).hideProgressDialog();
                        UparkingConst.dialogMessage(getActivity(), jsonObject.getString("title"), jsonObject.getString("description"), "確定", "","0");
                    }
                }
            } catch (JSONException e) {
                // A missing key, e.g. no "result" or no "login_key", ends here, and the progress
                // dialog is hidden if the fragment is visible.
                e.printStackTrace();
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        }

        @Override
        public void onError(String errorMessages, String displayMessage) {
            if (isVisible()) {
                ((MainActivity) getActivity()).hideProgressDialog();
            }

        }
    };

    /**
     * The listener may be null; a success reply is then still parsed and its login_key stored, but
     * nothing is notified.
     */
    public void setLoginListener(LoginListener listener) {
        loginlistener = listener;

    }
}
