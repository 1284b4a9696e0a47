/*
 * Lets a member pick a payout bank and enter an account number, then saves both to the server.
 * onCreateView decrypts the stored member data, fills the bank spinner from the "banks" string
 * array, preselects the stored bank and prefills the account. Save re-reads the member token and
 * calls setMemberBank. setMemberBank posts JSON to AddBankAccount.php through MainActivity's
 * request queue. On result "1" it writes the new values into local member info and asks
 * MainActivity to refresh from the server; systemCode SCID0000000009 goes to
 * MainActivity.errorHandler, and any other reply shows a failure dialog.
 */
package com.app.uparking.Member.ModifyUserEdit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class BankUIFragment extends Fragment {
    private static final String TAG = "BankUIFragment";
    /**
     * Static, so all instances share it; it is reassigned each time onCreateView runs.
     */
    private static SharedPreferences settings;
    View rootView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bankinfo, container, false);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        ((MainActivity) getActivity()).hideToolBar();
        final Button btnSaveCreditCard = rootView.findViewById(R.id.btnSaveCreditCard);
        final Button btnCancel = rootView.findViewById(R.id.btnCancel);
        final ImageView back = rootView.findViewById(R.id.image_back);
        btnSaveCreditCard.setText("確定儲存");
        Gson gson = new Gson();
        // Member data is stored AES-encrypted under "MemberData"; when that key is absent, an
        // encrypted "{}" is decrypted instead, giving an empty MemberInfo.
        MemberInfo memberInfo = gson.fromJson(UparkingUtil.DecryptAES(getActivity(),settings.getString("MemberData", UparkingUtil.EncryptAES(getActivity(),"{}"))), MemberInfo.class);
        final EditText txtAccountNo = rootView.findViewById(R.id.txtAccountNo);

        final Spinner spinnerBank = rootView.findViewById(R.id.spinner_bank);
        String[] banks = getActivity().getResources().getStringArray(R.array.banks);
        // Built from the same "banks" array as the local copy, so the spinner positions match the
        // indices searched below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getActivity().getResources().getStringArray(R.array.banks));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBank.setAdapter(adapter);

        // An empty stored name leaves the default selection (index 0). Otherwise the first exact
        // match wins: a stored name equal to banks[3] selects position 3, and no match leaves
        // index 0.
        if (!memberInfo.getM_ba_bank_name().equals("")) {
            for (int i = 0; i < banks.length; i++) {
                if (banks[i].equals(memberInfo.getM_ba_bank_name())) {
                    spinnerBank.setSelection(i);
                    break;
                }
            }
        }
        txtAccountNo.setText(memberInfo.getM_ba_account());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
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
                // Member info is read again at click time so the token sent is the current one,
                // not the one loaded when the view was built.
                MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
                if (isVisible()) {
                    ((MainActivity) getActivity()).showProgressDialog();
                }
                // The visible text of the selected spinner entry is sent as the bank name, and the
                // account field's raw text is sent as the account.
                setMemberBank(getActivity(), memberInfo.getToken(), spinnerBank.getSelectedItem().toString(), txtAccountNo.getText().toString());

            }
        });
        return rootView;

    }

    /**
     * 修改會員銀行帳號
     * @param context
     * @param token 會員TOKEN
     * @param bank 銀行
     * @param acount 銀行帳號
     */
    public void setMemberBank(final Context context, String token, final String bank, final String acount) {
        String url = UparkingConst.DOMAIN + "main_api/AddBankAccount.php";
        JSONObject object = new JSONObject();
        // Holder name and branch are sent as empty strings; only the account and bank name come
        // from the form.
        try {
            object.put("activity", "ADD BANK ACCOUNT");
            object.put("token", token);
            object.put("m_ba_name", "");
            object.put("m_ba_account", acount);
            object.put("m_ba_bank_name", bank);
            object.put("m_ba_bank_brach", "");

        } catch (JSONException e) {
            if (UparkingConst.DEBUG(context)) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                try {
                    // Only result "1" counts as success; anything else falls through to the
                    // systemCode check.
                    if (response.getString("result").equals("1")) {
                        //修改成功
                        UparkingConst.dialogMessage(getActivity(), "提領銀行帳號", "儲存成功", "確定", "", "0");
                        // Local member info is updated with the saved values so other screens see
                        // them before the server refresh completes.
                        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(context);
                        memberInfo.setM_ba_account(acount);
                        memberInfo.setM_ba_bank_name(bank);
                        UparkingUtil.setMemberInfo(context, memberInfo);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).getServerMemberInfo();
                        }
                    } else {
                        //取得目前的systemCode判斷是否為使用者token不符合
                        if(response.optString("systemCode") != null &&
                                response.optString("systemCode").equals("SCID0000000009")){
                            if(isVisible() && getActivity() != null){
                                ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                            }
                        }else {
                            UparkingConst.dialogMessage(getActivity(), "提領銀行帳號", "儲存失敗", "確定", "", "0");
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(context)) {
                        e.printStackTrace();
                    }
                    if (isVisible()) {
                        ((MainActivity) getActivity()).hideProgressDialog();
                    }
                }
                // Runs on every response path, including after a JSON parse error, so the progress
                // dialog is always dismissed.
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures hide the progress dialog and show a generic
                // connection-error dialog.
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
                UparkingConst.dialogMessage(getActivity(), "伺服器連線異常", "請稍後再試", "確定", "", "0");
                if (UparkingConst.DEBUG(context)) {
                    String errorMessage = "Error: " + error.getMessage();
                }
            }
        });
        ((MainActivity) getActivity()).addToRequestQueue(request);
    }

}
