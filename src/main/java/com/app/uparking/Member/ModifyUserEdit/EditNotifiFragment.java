/*
 * Edits a member's three push-notification preferences: booking success, card-binding reminder and
 * member entrance. Each is tracked as a 0/1 int mirrored from a checkbox. onCreateView stores the
 * member token, decodes MemberPushData passed as JSON in the arguments, and calls init. init seeds
 * the flags and checkboxes from that data before attaching listeners, so onCheckedChanged only
 * sees user taps. Save sends the current flags through UpdateMemberPushSettingApi. A push-token
 * refresh button, shown only for members whose cellphone matches one of three phone string
 * resources, re-initializes Firebase messaging in MainActivity and uploads via MemberApi using the
 * stored token.
 */
package com.app.uparking.Member.ModifyUserEdit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.MemberApi;
import com.app.uparking.API.UpdateMemberPushSettingApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberPushData;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNotifiFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "BankUIFragment";
    /**
     * Static, so it is shared across instances and reassigned in every onCreateView.
     */
    private static SharedPreferences settings;
    View rootView;
    /**
     * Null when no arguments were passed; the flags then stay 0 and the checkboxes keep their
     * layout state.
     */
    private MemberPushData memberPushData = null;
    // 0-否, 1-是
    private int isBooked_sucess = 0;
    private int is_bind_card_remind = 0;
    private int is_entrance_by_member = 0;
    /**
     * Member token captured in onCreateView and used by uploadPushNotifi.
     */
    private String token = "";

    public void init(MemberInfo memberInfo) {
        final Button btnSaveCreditCard = rootView.findViewById(R.id.btnSave);
        //更新推播Token按鈕
        final Button btnUpdatePushToken = rootView.findViewById(R.id.btn_update_push_token);
        final ImageView back = rootView.findViewById(R.id.image_back);
        final CheckBox ck_isBooked_sucess = rootView.findViewById(R.id.ck_isBooked_sucess);
        final CheckBox ck_is_bind_card_remind = rootView.findViewById(R.id.ck_is_bind_card_remind);
        final CheckBox ck_is_entrance_by_member = rootView.findViewById(R.id.ck_is_entrance_by_member);
        final LinearLayout btn_isBooked_sucess = rootView.findViewById(R.id.btn_isBooked_success);

        btnSaveCreditCard.setText("確定儲存");
        // Each flag becomes 1 only when the server value is exactly 1; any other value, for
        // example 2, is treated as 0.
        if (memberPushData != null) {
            if (memberPushData.getIs_booked_success() == 1) {
                isBooked_sucess = 1;
                ck_isBooked_sucess.setChecked(true);
            } else {
                isBooked_sucess = 0;
                ck_isBooked_sucess.setChecked(false);
            }
            if (memberPushData.getIs_bind_card_remind() == 1) {
                is_bind_card_remind = 1;
                ck_is_bind_card_remind.setChecked(true);
            } else {
                is_bind_card_remind = 0;
                ck_is_bind_card_remind.setChecked(false);
            }
            if (memberPushData.getIs_entrance_by_member() == 1) {
                is_entrance_by_member = 1;
                ck_is_entrance_by_member.setChecked(true);
            } else {
                is_entrance_by_member = 0;
                ck_is_entrance_by_member.setChecked(false);
            }
        }
        // Listeners are attached after the seeding above, so the initial setChecked calls do not
        // go through onCheckedChanged.
        ck_isBooked_sucess.setOnCheckedChangeListener(this);
        ck_is_bind_card_remind.setOnCheckedChangeListener(this);
        ck_is_entrance_by_member.setOnCheckedChangeListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回上一頁
                getFragmentManager().popBackStack();
            }
        });
        btnSaveCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).showProgressDialog();
                }
                // Sends the flag values as they stand at the moment of the tap, reflecting every
                // checkbox change made since init.
                mSettingNotifi(memberInfo.getToken(), memberInfo.getMember_id(),
                        isBooked_sucess, is_bind_card_remind, is_entrance_by_member);
            }
        });
        //僅特定測試手機號碼顯示更新Firebase Token按鈕
        String firstTesterPhone = getResources().getString(R.string.androidLukePhone);
        String secondTesterPhone = getResources().getString(R.string.androidRickyPhone);
        String thirdTesterPhone = getResources().getString(R.string.androidTigerPhone);
        // The resource string is the receiver of equals, so a null cellphone just fails to match
        // and the button stays hidden.
        if (thirdTesterPhone.equals(memberInfo.getCellphone()) || secondTesterPhone.equals(memberInfo.getCellphone()) || firstTesterPhone.equals(memberInfo.getCellphone())) {
            btnUpdatePushToken.setVisibility(View.VISIBLE);
        } else {
            btnUpdatePushToken.setVisibility(View.GONE);
        }
        btnUpdatePushToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before the two MainActivity calls;
                // uploadPushNotifi's callbacks hide it again.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showProgressDialog();
                    //重新抓取Firebase的Token
                    ((MainActivity) getActivity()).initFirebaseMessaging();
                    //上傳至系統api
                    uploadPushNotifi();
                }
            }
        });

    }

    /**
     * 推播通知設定
     *
     * @param token              會員TOKEN
     * @param member_id          會員ID
     * @param isBooked_sucess    保留車位成功 0-否, 1-是
     * @param is_bind_card_remind 綁卡提醒 0-否, 1-是
     * @param is_entrance_by_member 會員進場通知 0-否, 1-是
     */
    public void mSettingNotifi(String token, String member_id, final int isBooked_sucess, final int is_bind_card_remind
            , final int is_entrance_by_member) {

        // The listener is set before execute, so the response always reaches these callbacks.
        UpdateMemberPushSettingApi api = new UpdateMemberPushSettingApi(getActivity());
        api.setApi_Listener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    // Result "1" shows a success dialog. For other results, the token-mismatch
                    // code is checked first.
                    if (response.getString("result").equals("1")) {
                        UparkingConst.dialogMessage(getActivity(), "儲存成功", "推播通知設定已變更", "確定", "", "0");
                    } else {
                        //取得目前的systemCode判斷是否為使用者token不符合
                        if (response.getString("systemCode") != null &&
                                response.getString("systemCode").equals("SCID0000000009")) {
                            if (isVisible() && getActivity() != null) {
                                ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                            }
                        } else {
                            // Only result "0" shows the server's title and description; any other
                            // non-"1" result shows nothing.
                            if (response.getString("result").equals("0")) {
                                UparkingConst.dialogMessage(getActivity(), response.getString("title"), response.getString("description"), "確定", "", "0");
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (isVisible()) {
                        ((MainActivity) getActivity()).hideProgressDialog();
                    }
                }
                // Runs after both success and failure branches, so the progress dialog is
                // dismissed once handling ends.
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // The progress dialog is hidden whenever the fragment is still attached, but the
                // error dialog is shown only while the fragment is visible.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
                if (isVisible()) {
                    UparkingConst.dialogMessage(getActivity(), "操作提醒", errorMessage, "確定", "", "0");
                }
            }
        });
        // Argument order is token, member id, then the three flags in the same order as this
        // method's parameters.
        api.execute(token, member_id, isBooked_sucess,is_bind_card_remind,is_entrance_by_member);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each checkbox id to its flag: checked gives 1, unchecked gives 0. Unknown ids are
        // ignored.
        switch (buttonView.getId()){
            case R.id.ck_isBooked_sucess:
                if(isChecked){
                    isBooked_sucess = 1;
                }else {
                    isBooked_sucess = 0;
                }
                break;
            case R.id.ck_is_bind_card_remind:
                if(isChecked){
                    is_bind_card_remind = 1;
                }else {
                    is_bind_card_remind = 0;
                }
                break;
            case R.id.ck_is_entrance_by_member:
                if(isChecked){
                    is_entrance_by_member = 1;
                }else {
                    is_entrance_by_member = 0;
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_notifi_layout, container, false);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        ((MainActivity) getActivity()).hideToolBar();

        //會員資料取得會員TOKEN
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        // Saved in a field so the token-refresh button can upload without reading member info
        // again.
        token = memberInfo.getToken();

        /**
         * 從上頁取得會員推播選項資料
         */
        Bundle bundle = getArguments();
        if(bundle != null ){
            String bundlekeyObject_MemberPushData = bundle.getString("MemberPushData");
            // If the "MemberPushData" key is missing, getString yields null and Gson returns null,
            // so init skips seeding.
            memberPushData = new Gson().fromJson(bundlekeyObject_MemberPushData,MemberPushData.class);
        }

        init(memberInfo);
        return rootView;

    }

    /**
     * 上傳&更新至系統api
     */
    public void uploadPushNotifi() {
        MemberApi memberApi = new MemberApi(getActivity());
        memberApi.setMemberApiResponseListener_UploadPushNotiKey(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
                try {
                    // Result "1" confirms the update, and result "0" shows the server's own title
                    // and description. Other results only hide the progress dialog, which already
                    // happened above.
                    if (response.getString("result").equals("1")) {
                        UparkingConst.dialogMessage(getActivity(), "操作提醒", "已完成更新", "確定", "", "0");
                    } else if (response.getString("result").equals("0")) {
                        UparkingConst.dialogMessage(getActivity(), response.getString("title"), response.getString("description"), "確定", "", "0");
                    }
                } catch (JSONException e) {
                     // A parse failure hides the progress dialog again and shows nothing.
                     if (getActivity() != null) {
                         ((MainActivity) getActivity()).hideProgressDialog();
                     }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        //上傳使用者Token
        memberApi.uploadPushKey(token);

    }
}
