/*
 * Shows a full-screen dialog for entering the bank account that withdrawals are paid into, fills
 * it from the member data stored encrypted in shared preferences, and posts the chosen bank and
 * account to the server. showBankData must run first, because it stores the context and the dialog
 * in static fields. setMemberBank's response handlers use those fields to show messages, ask for
 * fresh member info and close the dialog. The stored context is cast to MainActivity, which also
 * owns the request queue the save is sent through.
 */
package com.app.uparking.CustomUI;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonBankUI {

    private static final String TAG = "CommonBankUI";
    /**
     * These static fields are shared by all calls, and each showBankData call replaces them, so a
     * later response always acts on the most recently shown dialog.
     */
    private static SharedPreferences settings;
    private static Context mContext;
    private static Dialog dialog;

    //新增提領銀行帳號
    public static final void setMemberBank(final Context context, final String token, final String m_ba_bank_name, final String m_ba_account) {

        final String url = UparkingConst.DOMAIN + "main_api/AddBankAccount.php";

        // m_ba_name and m_ba_bank_brach are always sent empty; only the token, account and bank
        // name carry input.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "ADD BANK ACCOUNT");
            jsonObject.put("token", token);
            jsonObject.put("m_ba_name", "");
            jsonObject.put("m_ba_account", m_ba_account);
            jsonObject.put("m_ba_bank_name", m_ba_bank_name);
            jsonObject.put("m_ba_bank_brach", "");
        } catch (JSONException e) {
            if (UparkingConst.DEBUG(mContext)) {
                e.printStackTrace();
            }
        }

        // Volley sends the JSON body as a POST and calls back one of the two listeners below when
        // the request completes.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.println(response.toString());

                        try {
                            // getString throws when "result" is missing. The catch
                            // below then only logs in debug, so no message is shown.
                            if(response.getString("result").equals("1"))
                            {
                                // On a result of "1" the success message is shown, MainActivity is
                                // asked to reload the member info, and only then is the dialog
                                // closed.
                                UparkingConst.dialogMessage(mContext, "提領銀行帳號", "儲存成功", "確定", "",  "0");


                                //更新會員資訊
                                MainActivity activity = (MainActivity) mContext;
                                activity.getServerMemberInfo();
                                dialog.dismiss();
                            }
                            else if (response.optString("systemCode") != null && response.optString("systemCode").equals("SCID0000000009"))
                            {
                                // optString returns an empty string for a missing key, so a
                                // response without systemCode falls through to the generic failure
                                // dialog below; a rejected save leaves the bank dialog open for
                                // correction.
                                if (mContext != null)
                                    ((MainActivity) mContext).errorHandler("SCID0000000009");
                            }
                            else
                            {
                                UparkingConst.dialogMessage(mContext, "提領銀行帳號", "儲存失敗", "確定", "",  "0");
                            }

                        } catch (final JSONException e) {
                            if (UparkingConst.DEBUG(mContext)) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error shows a retry message and closes the dialog, unlike a
                // rejected save.
                UparkingConst.dialogMessage(mContext, "伺服器連線異常", "請稍後再試", "確定", "", "0");
                dialog.dismiss();

                if (UparkingConst.DEBUG(mContext)) {
                    String message = "Error: " + error.getMessage();
                }
            }
        });
        MainActivity activity = (MainActivity) mContext;
        // The request runs asynchronously, so this method returns before any response arrives.
        activity.addToRequestQueue(request);
    }

    //載入銀行帳號提領 Dialog
    public static Dialog showBankData(final Context context)
    {
        // Must be set before any save, since setMemberBank's callbacks read this static context
        // and not their own parameter.
        mContext = context;
        //避免Dialog產生背景
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LayoutInflater factory = LayoutInflater.from(mContext);
        settings =  mContext.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        View entryView = factory.inflate(R.layout.bankinfo, null);
        //將輸入方塊加入到Dialog
        dialog.setContentView(entryView);
        //設定Dialog無法點其他地方消失
        dialog.setCancelable(false);
        final Button btnSaveCreditCard = (Button) dialog.findViewById(R.id.btnSaveCreditCard);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        dialog.setTitle("設定提款銀行帳號");
        btnSaveCreditCard.setText("確定儲存");
        final EditText txtAccountNo = (EditText) dialog.findViewById(R.id.txtAccountNo);


        String m_ba_bank_name = "";
        String m_ba_account = "";
        // When no MemberData is saved, the default is an encrypted "{}" so decryption still has
        // input; parsing "{}" then throws on the first missing key and both fields stay empty.
        String memberData = UparkingUtil.DecryptAES(mContext, settings.getString("MemberData", UparkingUtil.EncryptAES(mContext, "{}")));
        try {
            final JSONObject mJSON = new JSONObject(memberData);
            m_ba_bank_name = mJSON.getString("m_ba_bank_name");
            m_ba_account = mJSON.getString("m_ba_account");
        } catch (Exception e) {
            // If only m_ba_account is missing, the bank name read just before it is kept.
            m_ba_account = "";
        }


        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_bank);
        // This copy of the bank list is used only to find the index of the saved bank name below.
        final String[] banks = mContext.getResources().getStringArray(R.array.banks);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item,
                mContext.getResources().getStringArray(R.array.banks));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


        //選擇銀行
        if (!m_ba_bank_name.equals("")) {
            // Matching uses the exact string; a saved name that is not in the array leaves the
            // spinner on its first entry.
            for (int i = 0; i < banks.length; i++) {
                if (banks[i].equals(m_ba_bank_name)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }


        //設定提領帳號
        txtAccountNo.setText(m_ba_account);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without sending anything.
                dialog.cancel();
            }
        });

        // Each tap on save starts a new request with the member token read at tap time; the dialog
        // is closed by the response handlers, not here.
        btnSaveCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 取得 Member 資訊
                MemberInfo mMember = UparkingUtil.GetMemberInfo(mContext);
                // 設定銀行
                setMemberBank(mContext, mMember.getToken(), spinner.getSelectedItem().toString(), txtAccountNo.getText().toString());
            }
        });

        // The dialog is returned already showing, and the same object stays in the static dialog
        // field for setMemberBank.
        dialog.show();
        return dialog;
    }
}
