/*
 * A compound view with a LINE Pay button and a label that shows whether the logged-in member has
 * LINE Pay bound. Tapping the button reads the member info again and opens a confirmation dialog.
 * An unbound member gets LinePay prepared first and is offered binding; a bound member is offered
 * unbinding. Confirming calls BindingCardSucess or UnBindingCardSucess, which send the request
 * through BindingCreditCardApi and, on success, save the member's new bind flag. The hosting
 * context must be a MainActivity, since it is cast to one throughout and shows and hides the
 * progress dialog around each request.
 */
package com.app.uparking.CustomUI;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.app.uparking.API.BindingCreditCardApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.Enum.UparkingSelectPayType;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.TapPay.LinePay;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBindLinePay extends LinearLayout {

    private int proj = 0;
    private RelativeLayout linepay_layout;
    private MemberInfo memberInfo;
    private SharedPreferences settings;

    private String amout = "";
    private String booking_id = "";
    LinearLayout linePayButton;
    private LinePay linePay;
    private TextView txt_linepay;
    public CustomBindLinePay(Context context) {
        super(context);
        initView(context);
    }

    public CustomBindLinePay(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomBindLinePay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * Set in initView and cast to MainActivity by every method below.
     */
    Context context;
    public void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.custom_linepay_layout, this);
        settings = getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        linepay_layout = (RelativeLayout) linearLayout.findViewById(R.id.linepay_layout);
        linePayButton = (LinearLayout) linearLayout.findViewById(R.id.btnLINE_Pay);
        txt_linepay = (TextView)linearLayout.findViewById(R.id.txt_linepay);
        this.context = context;

        // These are copies of the global values taken when the view is built; later changes to
        // UparkingConst do not reach them.
        proj = UparkingConst.Proj;
        booking_id = UparkingConst.booking_id;
        amout =  UparkingConst.estimatePoint;

        memberInfo = UparkingUtil.GetMemberInfo(context);

        // The same LinePay instance is used by the click handler and the bind callback, so
        // mTPDLinePay and getLinePayPrime act on one object.
        linePay = new LinePay ((MainActivity) this.context);
        // The label is set only when member info and getEpm_gamapay_id are present; otherwise the
        // layout's own text stays. Any bind value other than "1" is shown as unbound.
        if(memberInfo != null && memberInfo.getEpm_gamapay_id() != null)
            if(memberInfo.getM_linepay_is_bind().equals("1"))
            {
                txt_linepay.setText("LINE Pay 綁定中");

            }
            else
            {
                txt_linepay.setText("LINE Pay 付款綁定(未綁定)");
            }


        linePayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Member info is read again at tap time, so a bind flag saved by the callbacks
                // below is picked up on the next tap.
                MemberInfo mMember = UparkingUtil.GetMemberInfo(CustomBindLinePay.this.context);
                if(mMember == null)
                    return;
                // Only "1" and "0" are handled; any other bind value makes the tap do nothing.
                if(mMember.getM_linepay_is_bind().equals("1"))
                {
                    Toast.makeText(CustomBindLinePay.this.context, "您的帳號已綁定過", Toast.LENGTH_SHORT).show();
                    mBindingDialog(memberInfo.getToken(), false);
                }
                else if(mMember.getM_linepay_is_bind().equals("0"))
                {
                    // mTPDLinePay runs before the dialog opens, which is ahead of
                    // BindingCardSucess reading getLinePayPrime.
                    linePay.mTPDLinePay(true);
                    mBindingDialog(memberInfo.getToken(), true);
                }
            }
        });

    }

    public void setBinding()
    {
        UparkingUtil.GetMemberInfo((MainActivity) this.context);
    }

    /**
     * 綁定／解除綁定確認訊息
     */
    public void mBindingDialog(final String token, boolean isbinding)
    {

        // Binding fills only the first action label and unbinding only the second, with "取消"
        // always passed as the cancel label.
        String alert_notice = "";
        String button_first_action = "";
        String button_second_action = "";
        String title = "";
        if(isbinding)
        {
            button_first_action = "前往綁定";
            title = "綁定提醒";
            alert_notice ="您在綁定LINE Pay時系統會執行一筆1元測試交易，僅為確認您的卡片是否有效";
        }
        else
        {
            button_second_action = "解除綁定";
            title = "解除綁定";
            alert_notice ="你確定要解除綁定 LINE Pay 功能 ?";
        }

        DialogMessage dialogMessage = new DialogMessage((MainActivity) this.context, title,alert_notice,
                button_first_action, button_second_action, "取消", null, null);

        // onPositiveClick leads to the bind request and onNeutralButton to the unbind request,
        // matching which action label was filled above.
        dialogMessage.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                BindingCardSucess(token);
            }

            @Override
            public void onNeutralButton() {
                //解除綁定
                UnBindingCardSucess(token);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    public void BindingCardSucess(String token) {

        // Stays empty when there is no LinePay object, and is then sent as the pay info.
        String encryptPayInfo = "";
        if(linePay != null)
        {
            encryptPayInfo = linePay.getLinePayPrime();
        }

        //--------------------------------------------------------
        // Binding 資訊
        //--------------------------------------------------------
        // 取得 Member 資訊
        MemberInfo mMember = UparkingUtil.GetMemberInfo(context);
        final BindingCreditCardApi api = new BindingCreditCardApi((MainActivity) this.context);
        ((MainActivity) this.context).showProgressDialog();
        api.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                // Cleared on every completed response, success or failure, because it sits before
                // the try.
                UparkingConst.isBindCard = false;
                try {
                    if (response.getString("result").equals("1")) {
                        if (context != null) {
                            // 設定綁定資訊
                            mMember.setM_linepay_is_bind("1");
                            // 設定交易模式為 LINE Pay
                            UparkingConst.trade_platform = "LinePay";
                            // 設定 LINE Pay 綁定成功
                            UparkingConst.linepay_is_bind_success = true;

                            // On success the server's payment_url is opened through a freshly
                            // initialised LinePay, and the member saved below already carries bind
                            // flag "1" even though the LINE Pay step is still running.
                            String payment_url = response.getString("payment_url");
                            linePay.init();
                            linePay.getLINE_PayUrl(payment_url);

                            UparkingUtil.setMemberInfo(context, mMember);
                        }
                    } else {
                        UparkingConst.linepay_is_bind_success = false;
                        // A rejected bind resets the label and shows the server's description in a
                        // snackbar.
                        txt_linepay.setText("LINE Pay 付款綁定(未綁定)");
                        if (context != null)
                            ((MainActivity) context).mSnackbarMessage("綁定失敗" + ", " + response.getString("description"));
                    }

                } catch(JSONException e) {
                    // A missing result, payment_url or description key ends up here; the progress
                    // dialog is still hidden below, because that step is outside the try.
                    e.printStackTrace();
                }

                //處理畫面上的顯示(消除讀取的Dialog)
                if(context != null)
                    ((MainActivity)context).hideProgressDialog();
            }

            @Override
            public void onError(String code, String message) {
                // 處理 onError
                ((MainActivity)context).hideProgressDialog();
            }
        });

        // The listener is registered before execute, so the response always has a handler.
        api.execute(token, encryptPayInfo, false, UparkingSelectPayType.LINE_PAY_ACTION.value());
    }

    /**
     *
     * 解除綁定
     */

    public void UnBindingCardSucess(String token) {

        //--------------------------------------------------------
        // Binding 資訊
        //--------------------------------------------------------
        // 取得 Member 資訊
        final MemberInfo mMember = UparkingUtil.GetMemberInfo(context);
        final BindingCreditCardApi api = new BindingCreditCardApi((MainActivity) this.context);
        if(context != null)
            ((MainActivity)context).showProgressDialog();
        api.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    if (response.getString("result").equals("1")) {

                        if(context != null)
                            ((MainActivity) context).mSnackbarMessage("解除綁定成功");
                        // Only a successful unbind sets the flag to "0", saves it and resets the
                        // label; a failure leaves the saved member unchanged.
                        mMember.setM_linepay_is_bind("0");

                        UparkingUtil.setMemberInfo(context, mMember);
                        txt_linepay.setText("LINE Pay 付款綁定(未綁定)");
                    } else {
                        if(context != null)
                            ((MainActivity) context).mSnackbarMessage("解除綁定失敗" + response.getString("description"));
                    }

                    // Here the flag is cleared inside the try, so a missing result or description
                    // key skips this step.
                    UparkingConst.isBindCard = false;

                } catch(JSONException e) {
                    e.printStackTrace();
                }
                //處理畫面上的顯示(消除讀取的Dialog)
                if(context != null)
                    ((MainActivity)context).hideProgressDialog();
            }

            @Override
            public void onError(String code, String message) {
                //處理畫面上的顯示(消除讀取的Dialog)
                if(context != null)
                    ((MainActivity)context).hideProgressDialog();
            }
        });

        // execute2 sends only the token and the LINE Pay action code, with no prime, to unbind.
        api.execute2(token, UparkingSelectPayType.LINE_PAY_ACTION.value());
    }
}
