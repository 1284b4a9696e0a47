/*
 * Screen for binding or unbinding a payment account with a one-time code. The user types an
 * account id and asks for a code; on result "1" the send button is locked for a 60-second
 * countdown. The bind button checks the code length and calls mGetVerifyTokenByOTP with verifyType
 * "2" when the member already has an id for the selected proj, or "1" when not. On success
 * getServerMemberInfo refreshes the member, then either continues to payment for a booking or pops
 * back. proj, sppd_Type and booking_id come from the arguments once, in onCreateView.
 */
package com.app.uparking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.GamaPayApi;
import com.app.uparking.API.GetMemberInfoApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_GetMemberInfo;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.Enum.UparkingSelectPayType;
import com.app.uparking.Util.UparkingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GamaPayVerifyFragment extends Fragment {
    private SharedPreferences settings;
    private int unit;
    private MemberInfo memberInfo;
    EditText accountIdInput;
    EditText verifyCodeInput;
    Button sendOtpButton;
    Button bindButton;
    ImageView backImage;
    TextView titleText;
    /**
     * 0 checks the member's m_gamapay_id and 1 checks epm_gamapay_id; the value is also passed
     * through to both API calls.
     */
    private int proj = 0;
    private String booking_id = "";
    private int sppd_Type = 0;
    private String estimateBookingPricePoints = "";

    /**
     * Counts down 60 s with a tick each second and keeps the send button disabled throughout. With
     * 42300 ms left the label reads (42), because 42300 / 1000 = 42. On a tick where the account
     * field is empty, a toast is shown instead and the field stays editable. onFinish restores the
     * label and re-enables both controls.
     */
    public void CountDownTimers() {
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendOtpButton.setEnabled(false);
                if (accountIdInput.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "尚未填寫橘子支帳號，請確實填寫", Toast.LENGTH_SHORT).show();
                } else {
                    sendOtpButton.setText("取得驗證碼(" + millisUntilFinished / 1000 + ")");
                    accountIdInput.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                sendOtpButton.setText("發送驗證碼");
                sendOtpButton.setEnabled(true);
                accountIdInput.setEnabled(true);
            }
        }.start();
    }

    public void getServerMemberInfo(final String verifyType) {
        if (getActivity() == null) return;  // the user has left: nothing to refresh or navigate
        GetMemberInfoApi mGetMemberInfoApi = new GetMemberInfoApi(getActivity());
        mGetMemberInfoApi.setApiReponseListener(new ApiResponseListener_GetMemberInfo() {
            @Override
            public void onCompleted(MemberInfo responseMemberInfo) {
                // "1" means success, "2" is ignored on purpose, and any other result only reaches
                // errorHandler for system code SCID0000000009 while the fragment is visible.
                if (responseMemberInfo.getResult().equals("1")) {
                    // The view and activity are touched below, so nothing is done once the
                    // fragment is no longer visible.
                    if (!isVisible()) return;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    // A bind (verifyType "1") with a booking id continues to the payment screen
                    // with the current amount and sppd_Type; otherwise the fragment pops itself
                    // off the back stack.
                    if (verifyType.equals("1") && booking_id != "") {
                        ((MainActivity) getActivity()).NavigateToAllPay(UparkingSelectPayType.GAMA_PAY_ACTION.value(), "", booking_id, String.valueOf(UparkingConst.amount), sppd_Type);
                    } else {
                        getFragmentManager().popBackStack();
                    }
                } else if (responseMemberInfo.getResult().equals("2")) ;
                else {
                    if (responseMemberInfo.getSystemCode() != null && responseMemberInfo.getSystemCode().equals("SCID0000000009")) {
                        if (isVisible()) {
                            ((MainActivity) getActivity()).errorHandler(responseMemberInfo.getSystemCode());
                        }
                    }
                }
            }

            @Override
            public void onError(String code, String error) {

            }
        });
        // Uses the token from the memberInfo loaded in onCreateView, so that method must have run
        // first.
        mGetMemberInfoApi.execute(memberInfo.getToken());
    }

    /**
     * phone carries the account id the user typed. The progress dialog is shown only while the
     * fragment is visible, and both callbacks hide it again.
     */
    public void mGamaPayGetOTP(String token, String phone, final int proj) {
        GamaPayApi mGamaPayApi = new GamaPayApi(getActivity());
        if (isVisible()) {
            ((MainActivity) getActivity()).showProgressDialog();
        }
        mGamaPayApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject responseJObj) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
                try {
                    if (responseJObj.getString("result").equals("1")) {
                        if (isVisible()) {
                            Toast.makeText(getActivity(), "完成確認，請輸入驗證碼。", Toast.LENGTH_SHORT).show();
                        }
                        // The countdown starts only after the server accepts the request, so a
                        // rejected id leaves the button usable.
                        CountDownTimers();
                    } else if (responseJObj.getString("result").equals("2")) ;
                    else {
                        if (isVisible()) {
                            // Other results show the server's title and description; if either key
                            // is missing, getString throws and the catch below only logs it.
                            Toast.makeText(getActivity(), responseJObj.getString("title") + responseJObj.getString("description"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String error) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        mGamaPayApi.execute(token, phone, proj);

    }

    public void mGetVerifyTokenByOTP(String code, final String verifyType, final int proj) {
        GamaPayApi mGamaPayApi = new GamaPayApi(getActivity());
        if (isVisible()) {
            ((MainActivity) getActivity()).showProgressDialog();
        }
        mGamaPayApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject responseJObj) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }

                try {
                    if (responseJObj.getString("result").equals("1")) {
                        // Member info is refreshed before the visibility check while the fragment
                        // is attached; its follow-up runs only while the fragment is visible.
                        getServerMemberInfo(verifyType);
                        if (isVisible()) {
                            Toast.makeText(getActivity(), "驗證成功", Toast.LENGTH_LONG).show();
                        } else return;
                    } else {
                        if (isVisible()) {
                            Toast.makeText(getActivity(), responseJObj.getString("title") + responseJObj.getString("description"), Toast.LENGTH_SHORT).show();
                        } else return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String error) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        // execute2 is the code-verification call; the token always comes from the stored
        // memberInfo, not from a parameter.
        mGamaPayApi.execute2(memberInfo.getToken(), code, verifyType, proj);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gamapay_layout, container, false);
        accountIdInput = (EditText) rootView.findViewById(R.id.ed_GamaPayID);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.ed_verify);
        sendOtpButton = (Button) rootView.findViewById(R.id.push_verify);
        bindButton = (Button) rootView.findViewById(R.id.btn_Bind);
        backImage = (ImageView) rootView.findViewById(R.id.image_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_Title);
        ImageButton gamaPayStartImgBtn = (ImageButton) rootView.findViewById(R.id.imgBtnStartGamaPay);
        ((MainActivity) getActivity()).hideProgressDialog();
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        unit = UparkingConst.unit;


        Bundle gamaPayPayBundle = getArguments();
        if (gamaPayPayBundle != null) {
            proj = gamaPayPayBundle.getInt("proj", 0);
            sppd_Type = gamaPayPayBundle.getInt("sppd_Type", 0);
            booking_id = gamaPayPayBundle.getString("booking_id", "");
            // Clearing means a later onCreateView on the same instance finds no keys, and the
            // fields keep the values read the first time.
            gamaPayPayBundle.clear();
        }
        // Bound test for the selected proj. For example, proj 1 with a non-empty epm_gamapay_id
        // puts the screen in its bound state and locks the account field.
        if ((proj == 1 && !memberInfo.getEpm_gamapay_id().equals("")) || (proj == 0 && !memberInfo.getM_gamapay_id().equals(""))) {
            titleText.setText("解除綁定");
            bindButton.setText("解除綁定");
            accountIdInput.setEnabled(false);
            // Shows m_gamapay_id when proj is 0 and it is set; every other case that reaches here
            // shows epm_gamapay_id.
            accountIdInput.setText((proj == 0 && !memberInfo.getM_gamapay_id().equals("")) ? memberInfo.getM_gamapay_id() : memberInfo.getEpm_gamapay_id());
        } else {
            // Not bound: the account field stays editable so the user can type the id to bind.
            bindButton.setText("綁定");
            titleText.setText("橘子支綁定");
        }
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getFragmentManager().popBackStack();
            }
        });
        sendOtpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends whatever is in the account field at click time; an empty field is not
                // blocked here.
                mGamaPayGetOTP(memberInfo.getToken(), accountIdInput.getText().toString(), proj);
            }
        });
        ImageButton btn = (ImageButton) rootView.findViewById(R.id.img_HelpOutline);
        btn.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      // Opens a help dialog with a picture whose close button
                                      // dismisses it.
                                      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                      View checkLayout = inflater.inflate(R.layout.gamapay_account_showimage_layout, null);
                                      ImageButton btn = (ImageButton) checkLayout.findViewById(R.id.img_close);
                                      AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                                      dialog.setView(checkLayout);
                                      btn.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          dialog.dismiss();
                                                      }
                                                  }
                                      );
                                      dialog.show();
                                  }
                              }
        );
        gamaPayStartImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the app if it is installed, otherwise its store page; any failure,
                    // such as no store app to handle the link, is swallowed.
                    Intent it = getActivity().getPackageManager().getLaunchIntentForPackage("com.gashpay.personal");
                    if (it != null) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    } else {
                        Uri uri = Uri.parse("market://details?id=com.gashpay.personal");
                        Intent it1 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it1);
                    }
                } catch (Exception e) {
                }
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only codes shorter than 4 characters are rejected; longer input goes through
                // unchanged.
                if (verifyCodeInput.getText().toString().length() < 4) {
                    Toast.makeText(getActivity(), "驗證碼輸入為4碼，請確認是否為4碼驗證", Toast.LENGTH_SHORT).show();
                } else {
                    // Same bound test as at setup, using the memberInfo read then, so the
                    // verifyType matches the mode the screen is showing.
                    if ((proj == 1 && !memberInfo.getEpm_gamapay_id().equals("")) || (proj == 0 && !memberInfo.getM_gamapay_id().equals(""))) {
                        mGetVerifyTokenByOTP(verifyCodeInput.getText().toString(), "2", proj);
                    } else {
                        mGetVerifyTokenByOTP(verifyCodeInput.getText().toString(), "1", proj);
                    }
                }
            }
        });
        return rootView;
    }
}
