/*
 * Shows one modal dialog for choosing how an electronic invoice is issued: the default option, a
 * donation with a love code, a company tax ID with name and address, a cellphone carrier or a
 * citizen certificate. All state lives in static fields, so every caller shares one dialog, one
 * set of view references, one context and one listener. The editable path is
 * showElectronicInvoices(context, type): it builds the views, and loadElectricReceipt restores the
 * member's last encrypted choice from SharedPreferences. Save runs isInvoiceOK, then
 * saveElectronicReceipt, which stores the choice, sends it through uploadElectronicInvoices and
 * notifies the listener. The overload taking an Invoice_array shows a past record read-only
 * through loadMemeberRecordInvoices.
 */
package com.app.uparking.CustomUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.GetMemberInfoApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.ElectronicReceipt;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberRecord2.Invoice_array;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberLevel.EletronicInboicesListener;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicInvoicesUI {
    /**
     * The single dialog shared by both show methods; null means none is built, and a show call
     * only builds a new one while it is null. The upload callbacks, the read-only confirm button
     * and Cancel (while showing) reset it to null.
     */
    private static Dialog dialog;
    /**
     * Context of the latest show call or constructor; both show methods cast it to Activity and
     * the upload callbacks cast it to MainActivity, so it must be such an activity.
     */
    private static Context mContext;
    private static RadioButton rd_None;
    private static  RadioButton rd_Donation;
    private static  RadioGroup rd_carruerType;
    private static  RadioGroup rd_radiogroup1;
    private static RadioButton rd_defultlovecode;
    private static RadioButton rd_Otherunits;
    private static  EditText edit_Lovecode;
    private static  RadioButton rd_CustomerIdentifier;
    private static EditText edit_CustomerIdentifier;
    private static EditText edit_Companyhead,edit_CompanyAddr,edit_Cellphone,edit_Citizen;
    private static LinearLayout linear_CustomerIdentifierlayout;
    private static RadioButton rd_Cellphone,rd_Citizen;
    public static TextInputEditText edit_Email;
    private static TextInputLayout edit_EmailLayout,edit_CellphoneLayout,edit_CitizenLayout;
    private  static MemberInfo memberInfo;
    /**
     * Preferences from the last show call; loadElectricReceipt and saveElectronicReceipt read and
     * write through it, so it must be set before they run.
     */
    private static SharedPreferences settings;

    /**
     * Receipt last parsed by loadElectricReceipt from the stored choice.
     */
    private  static ElectronicReceipt electronicInvoice;

    private static TextView tv_emailDescription,tv_cellphone,tv_Title_content;

    /**
     * Static, so one listener serves every instance; the constructor clears it and
     * setEletronicInboicesListener replaces it.
     */
    private  static EletronicInboicesListener listener;



    /**
     * Mode from the editable show method: 1 shows the e-mail field and uses the stricter checks in
     * isInvoiceOK, any other value hides e-mail. The read-only overload does not set it, so its
     * handlers see the value left by the last editable call, or 0 if there was none.
     */
    private static int  eletronicInvoicesTyep;

    /**
     * Only sets the shared context and clears the listener; it builds no views, so the static show
     * methods still need a context of their own.
     */
    public ElectronicInvoicesUI(Context context)
    {
        mContext = context;
        listener=null;
    }



    /**
     * Checks the form for the selected option and returns true only when no rule fails; otherwise
     * it shows a toast for the first failing rule and returns false, so Save skips saving. The
     * love code rule runs first in both modes.
     */
    private static  boolean isInvoiceOK()
    {
        Toast message=null;
        // Applies only to a donation to other units: a custom love code shorter than 3 characters
        // fails, e.g. "12"; no upper bound is checked here.
        if(rd_Donation.isChecked() && rd_Otherunits.isChecked() && edit_Lovecode.getText().toString().length()<3) {
            message= Toast.makeText(mContext, "請填寫正確的愛心碼(3~7碼)", Toast.LENGTH_SHORT);
        }
        else
        {
            // Mode 1 demands the tax ID with both name and address, then a valid tax ID, then the
            // carrier formats, and last an e-mail for the tax ID option.
            if (eletronicInvoicesTyep==1)
            {
                // Each tax ID rule includes rd_CustomerIdentifier.isChecked(), so it only applies
                // to that option. An empty ID or empty name gives the first message, e.g. ID
                // "12345678" with name "" fails here; the address message is reached only once ID
                // and name are filled.
                if (rd_CustomerIdentifier.isChecked() && (edit_CustomerIdentifier.getText().toString().equals("") || edit_Companyhead.getText().toString().equals(""))) {
                    message= Toast.makeText(mContext, "請填寫統一編號與公司抬頭", Toast.LENGTH_SHORT);
                } else if (rd_CustomerIdentifier.isChecked() && (edit_CustomerIdentifier.getText().toString().equals("") || edit_CompanyAddr.getText().toString().equals("") )) {
                    message= Toast.makeText(mContext, "請填寫統一編號與地址", Toast.LENGTH_SHORT);
                }  else if (rd_CustomerIdentifier.isChecked() && !  UparkingUtil.isValidTaiwanBusinessID(edit_CustomerIdentifier.getText().toString())) {
                    message= Toast.makeText(mContext, "請填寫正確的統一編號", Toast.LENGTH_SHORT);
                } else if (rd_CustomerIdentifier.isChecked() && (edit_Companyhead.getText().toString().equals(""))) {
                    message= Toast.makeText(mContext, "請填寫公司抬頭", Toast.LENGTH_SHORT);
                } else if (rd_CustomerIdentifier.isChecked() && (edit_CompanyAddr.getText().toString().equals("") )) {
                    message= Toast.makeText(mContext, "請填寫公司地址", Toast.LENGTH_SHORT);
                } else if ((rd_Cellphone.isChecked() && (edit_Cellphone.getText().toString().length()!=8) ) || (rd_Cellphone.isChecked() && !edit_Cellphone.getText().toString().startsWith("/"))) {
                    message= Toast.makeText(mContext, "請帶固定長度為 8 且格式為 1 碼斜線「/」加上 7 碼由數字及大寫英文字母及+-.符號組成的字串(例如 : /AB12345, 共8個字元)", Toast.LENGTH_SHORT);
                } else if (rd_Citizen.isChecked() && (edit_Citizen.getText().toString().length()!=16) ) {
                    message= Toast.makeText(mContext, "請填寫16個字元的自然人憑證(例如 : Aa0123456789123456, 共16個字元)", Toast.LENGTH_SHORT);
                } else if (rd_CustomerIdentifier.isChecked() && !UparkingConst.isEmail(edit_Email.getText().toString()) ) {
                    message= Toast.makeText(mContext, "請確認是否填寫E-mail或填寫錯誤，以便寄送電子發票。", Toast.LENGTH_SHORT);
                }
                else
                    return true;
            }
            else
            {
                // Outside mode 1 the first two messages need both fields empty: ID "" with name ""
                // fails here, while ID "" with a name and address set passes on to the tax ID
                // validity check below.
                if (rd_CustomerIdentifier.isChecked() && (edit_CustomerIdentifier.getText().toString().equals("") && edit_Companyhead.getText().toString().equals(""))) {
                    message= Toast.makeText(mContext, "請填寫統一編號與公司抬頭", Toast.LENGTH_SHORT);
                } else if (rd_CustomerIdentifier.isChecked() && (edit_CustomerIdentifier.getText().toString().equals("") && edit_CompanyAddr.getText().toString().equals("") )) {
                    message= Toast.makeText(mContext, "請填寫統一編號與地址", Toast.LENGTH_SHORT);
                }
                else if (rd_CustomerIdentifier.isChecked() && !  UparkingUtil.isValidTaiwanBusinessID(edit_CustomerIdentifier.getText().toString())) {
                    message= Toast.makeText(mContext, "請填寫正確的統一編號", Toast.LENGTH_SHORT);
                } else if ((rd_Cellphone.isChecked() && (edit_Cellphone.getText().toString().length()!=8) ) || (rd_Cellphone.isChecked() && !edit_Cellphone.getText().toString().startsWith("/"))) {
                    message= Toast.makeText(mContext, "請帶固定長度為 8 且格式為 1 碼斜線「/」加上 7 碼由數字及大寫英文字母及+-.符號組成的字串(例如 : /AB12345, 共8個字元)", Toast.LENGTH_SHORT);
                } else if (rd_Citizen.isChecked() && (edit_Citizen.getText().toString().length()!=16) ) {
                    message= Toast.makeText(mContext, "請填寫16個字元的自然人憑證(例如 : Aa0123456789123456, 共16個字元)", Toast.LENGTH_SHORT);
                }
                else
                    return true;
            }
        }

        // Reached only after a branch above assigned a toast, so message is not null here.
        message.show();
        return false;
    }



    /**
     * Restores the member's last saved choice into the editable form: it hides all option panels,
     * decrypts and parses the stored ElectronicReceipt, checks the radio button for SelIndex,
     * shows that option's panel and fills every text field whatever option was chosen.
     */
    private static void loadElectricReceipt() {

        // All option panels start hidden; only the saved option's panel is made visible again
        // below.
        rd_radiogroup1.setVisibility(View.GONE);
        linear_CustomerIdentifierlayout.setVisibility(View.GONE);
        edit_CellphoneLayout.setVisibility(View.GONE);
        edit_CitizenLayout.setVisibility(View.GONE);


        MemberInfo memberInfo= UparkingUtil.GetMemberInfo(mContext);
        Type userType = new TypeToken<ElectronicReceipt>() { }.getType();
        // The key includes the member id, so each member on the device keeps a separate choice;
        // the value is the AES-encrypted JSON that saveElectronicReceipt writes under the same
        // key.
        String json_str = UparkingUtil.DecryptAES(mContext,settings.getString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.DecryptAES(mContext,"[]")));
        electronicInvoice = new Gson().fromJson(json_str, userType);

        // When parsing yields null, a default ElectronicReceipt stands in so the field reads below
        // have an object.
        if (electronicInvoice == null)
            electronicInvoice = new ElectronicReceipt();

        // SelIndex 0 to 4 selects None, Donation, tax ID, cellphone and citizen, the same
        // numbering saveElectronicReceipt writes; any other value checks nothing and leaves every
        // panel hidden.
        if(electronicInvoice.SelIndex==0) {
            rd_None.setChecked(true);
        }
        else if (electronicInvoice.SelIndex==1) {
            rd_Donation.setChecked(true);
            rd_None.setChecked(false);
            rd_radiogroup1.setVisibility(View.VISIBLE);

            // DonationSelIndex 0 checks the default love code button, any other value the
            // other-units button.
            if (electronicInvoice.DonationSelIndex==0)
                rd_defultlovecode.setChecked(true);
            else {
                rd_Otherunits.setChecked(true);
            }
        } else  if  (electronicInvoice.SelIndex==2) {
            rd_CustomerIdentifier.setChecked(true);
            rd_None.setChecked(false);
            linear_CustomerIdentifierlayout.setVisibility(View.VISIBLE);
        } else  if  (electronicInvoice.SelIndex==3) {
            rd_Cellphone.setChecked(true);
            rd_None.setChecked(false);
            edit_CellphoneLayout.setVisibility(View.VISIBLE);
        } else if (electronicInvoice.SelIndex==4) {
            rd_Citizen.setChecked(true);
            rd_None.setChecked(false);
            edit_CitizenLayout.setVisibility(View.VISIBLE);
        }

        // All fields are filled regardless of SelIndex, so text typed for an option not chosen
        // still reappears if the user switches to it.
        edit_Cellphone.setText(electronicInvoice.CarruerNum1_Cellphone);
        edit_Citizen.setText(electronicInvoice.CarruerNum2_Citizen);
        edit_Companyhead.setText(electronicInvoice.CustomerName);
        edit_CompanyAddr.setText(electronicInvoice.CustomerAddr);
        edit_CustomerIdentifier.setText(electronicInvoice.CustomerIdentifier);

        // The custom love code box stays empty when the stored code is null or the default 299299.
        if(electronicInvoice.CustomLoveCode!=null && !electronicInvoice.CustomLoveCode.equals("299299"))
            edit_Lovecode.setText(electronicInvoice.CustomLoveCode);

        // A blank stored e-mail falls back to the member profile e-mail: stored "" with a profile
        // e-mail set shows the profile value, otherwise the stored value is shown.
        if (electronicInvoice.CustomerEmail.equals("") && !memberInfo.getEmail().equals(""))
            edit_Email.setText(memberInfo.getEmail());
        else
            edit_Email.setText(electronicInvoice.CustomerEmail);

        // Logs the loaded choice through Activity_logApi.
        if (mContext!=null){
            new Activity_logApi(mContext, "讀取電子發票","電子發票資訊",electronicInvoice.toString());
        }

    }


    /**
     * Maps a past invoice record's Inv_arg codes, compared as strings, to one checked option for
     * the read-only dialog: CarruerType "" with Donation "2" and Print "0" is None; "" with
     * Donation "1" and Print "0" is Donation; "" with Donation "2", Print "1" and a non-empty tax
     * ID is the tax ID option; CarruerType "3" is cellphone and "2" is citizen, both with Donation
     * "2" and Print "0". Any other combination checks no option.
     */
    private static void loadMemeberRecordInvoices(Invoice_array invoice_array) {

        // Shows the record's e-mail in its field while hiding the explanatory text above it.
        edit_EmailLayout.setVisibility(View.VISIBLE);
        edit_Email.setText(invoice_array.getInv_arg().getCustomerEmail());
        tv_emailDescription.setVisibility(View.GONE);

        if (invoice_array.getInv_arg().getCarruerType().equals("") &&  invoice_array.getInv_arg().getPrint().equals("0") && invoice_array.getInv_arg().getDonation().equals("2")) {
            rd_None.setChecked(true);
        } else if  (invoice_array.getInv_arg().getCarruerType().equals("") &&  invoice_array.getInv_arg().getDonation().equals("1") && invoice_array.getInv_arg().getPrint().equals("0")) {
                rd_Donation.setChecked(true);
                edit_Lovecode.setEnabled(false);
                rd_radiogroup1.setVisibility(View.VISIBLE);
                // Love code 299299 checks the default button; any other code checks the
                // other-units button and is shown in the box.
                if (invoice_array.getInv_arg().getLoveCode().equals("299299"))
                    rd_defultlovecode.setChecked(true);
                else {
                    rd_Otherunits.setChecked(true);
                    edit_Lovecode.setText(invoice_array.getInv_arg().getLoveCode());
                }
        } else if  (invoice_array.getInv_arg().getCarruerType().equals("") &&  invoice_array.getInv_arg().getDonation().equals("2") && invoice_array.getInv_arg().getPrint().equals("1") && !invoice_array.getInv_arg().getCustomerIdentifier().equals("")) {
                rd_CustomerIdentifier.setChecked(true);
                linear_CustomerIdentifierlayout.setVisibility(View.VISIBLE);
                edit_Companyhead.setEnabled(false);
                edit_CompanyAddr.setEnabled(false);
                edit_CustomerIdentifier.setText(invoice_array.getInv_arg().getCustomerIdentifier());
                edit_Companyhead.setText(invoice_array.getInv_arg().getCustomerName());
                edit_CompanyAddr.setText(invoice_array.getInv_arg().getCustomerAddr());
        } else  if  (invoice_array.getInv_arg().getDonation().equals("2") && invoice_array.getInv_arg().getCarruerType().equals("3") && invoice_array.getInv_arg().getPrint().equals("0")) {
            rd_Cellphone.setChecked(true);
            edit_CellphoneLayout.setVisibility(View.VISIBLE);
            edit_Cellphone.setEnabled(false);
            edit_Cellphone.setText(invoice_array.getInv_arg().getCarruerNum());
        } else  if  (invoice_array.getInv_arg().getDonation().equals("2") && invoice_array.getInv_arg().getCarruerType().equals("2") && invoice_array.getInv_arg().getPrint().equals("0")) {
            rd_Citizen.setChecked(true);
            edit_CitizenLayout.setVisibility(View.VISIBLE);
            edit_Citizen.setEnabled(false);
            edit_Citizen.setText(invoice_array.getInv_arg().getCarruerNum());
        }
    }


    /**
     * Builds two receipts from the form: InvoiceLog keeps the dialog choice (SelIndex,
     * DonationSelIndex and all text fields) and is saved encrypted for loadElectricReceipt, and
     * the returned electronicReceipt carries the codes sent to the server. Nothing is validated
     * here, so Save calls isInvoiceOK first.
     */
    private static  ElectronicReceipt saveElectronicReceipt(){

        // Defaults are no donation ("2"), no print ("0"), an empty carrier type and an empty love
        // code; the branch for the checked option overrides them.
        String loveCode="";
        String donation="2";
        String carruerType="";
        String print="0";
        ElectronicReceipt InvoiceLog=new ElectronicReceipt();



        // Codes per option: None gives carrier "1", Print "0", Donation "2"; Donation gives
        // Donation "1"; tax ID gives Print "1"; cellphone gives carrier "3"; citizen gives carrier
        // "2".
        if (rd_None.isChecked())
        {
            InvoiceLog.SelIndex=0;

            carruerType="1";
            print="0";
            donation="2";

            tv_emailDescription.setVisibility(View.VISIBLE);
            edit_EmailLayout.setVisibility(View.VISIBLE);

            if (mContext!=null){
                new Activity_logApi(mContext, "電子發票選擇","易停網會員載具",InvoiceLog.toString());
            }

        }
        else if (rd_Donation.isChecked())
        {
            InvoiceLog.SelIndex=1;

            donation="1";
            print="0";
            // The default button sets loveCode to 299299 and DonationSelIndex 0; the other-units
            // choice leaves loveCode empty, and its code travels in CustomLoveCode instead.
            if (rd_defultlovecode.isChecked())
            {
                loveCode="299299";
                InvoiceLog.DonationSelIndex=0;
            }
            else
            {
                loveCode="";
                InvoiceLog.DonationSelIndex=1;
            }

            tv_emailDescription.setVisibility(View.VISIBLE);
            edit_EmailLayout.setVisibility(View.VISIBLE);
            if (mContext!=null){
                new Activity_logApi(mContext, "電子發票選擇","捐贈發票",InvoiceLog.toString());
            }
        }
        else if  (rd_CustomerIdentifier.isChecked())
        {
            InvoiceLog.SelIndex=2;
            donation="2";
            print="1";

            tv_emailDescription.setVisibility(View.VISIBLE);
            edit_EmailLayout.setVisibility(View.VISIBLE);
            if (mContext!=null){
                new Activity_logApi(mContext, "電子發票選擇","統一編號",InvoiceLog.toString());
            }
        }
        else if  (rd_Cellphone.isChecked()) {
            InvoiceLog.SelIndex=3;
            carruerType = "3";
            donation = "2";
            print = "0";

            tv_emailDescription.setVisibility(View.VISIBLE);
            edit_EmailLayout.setVisibility(View.VISIBLE);
            if (mContext!=null){
                new Activity_logApi(mContext, "電子發票選擇", "手機載具", InvoiceLog.toString());
            }
        } else if (rd_Citizen.isChecked()) {
            InvoiceLog.SelIndex=4;
            carruerType = "2";
            donation = "2";
            print = "0";

            tv_emailDescription.setVisibility(View.VISIBLE);
            edit_EmailLayout.setVisibility(View.VISIBLE);
            if (mContext!=null){
                new Activity_logApi(mContext, "電子發票選擇","自然人憑證",InvoiceLog.toString());
            }
        }
        // Every text field is stored whatever option is chosen, so loadElectricReceipt can restore
        // them all.
        InvoiceLog.CarruerType = carruerType;
        InvoiceLog.CarruerNum1_Cellphone=edit_Cellphone.getText().toString();
        InvoiceLog.CarruerNum2_Citizen=edit_Citizen.getText().toString();

        InvoiceLog.CustomerIdentifier = edit_CustomerIdentifier.getText().toString();
        InvoiceLog.CustomerName= edit_Companyhead.getText().toString();
        InvoiceLog.CustomerAddr =edit_CompanyAddr.getText().toString();
        InvoiceLog.Print = print;
        InvoiceLog.Donation = donation;
        InvoiceLog.CustomLoveCode = edit_Lovecode.getText().toString();
        InvoiceLog.LoveCode = loveCode;
        InvoiceLog.CustomerEmail = edit_Email.getText().toString();

        // Member info is read again to get the phone and id used by both receipts and the storage
        // key.
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(mContext);
        InvoiceLog.CustomerPhone=memberInfo.getCellphone();

        Gson savegson = new Gson();
        // commit() writes synchronously, so the choice is stored before the upload starts.
        settings.edit().putString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(mContext,savegson.toJson(InvoiceLog))).commit();


        // The upload receipt derives its codes from SelIndex again; e.g. SelIndex 3 gives Print
        // "0", CarruerType "3" and Donation "2".
        ElectronicReceipt electronicReceipt = new ElectronicReceipt();
        electronicReceipt.Donation=donation;
        electronicReceipt.Print=print;
        electronicReceipt.CustomerPhone=memberInfo.getCellphone();



        if (InvoiceLog.SelIndex==0) {
            electronicReceipt.Print="0";
            electronicReceipt.CarruerType="1";
            electronicReceipt.Donation="2";
        }
        else  if  (InvoiceLog.SelIndex==1) {
            electronicReceipt.Print="0";
            electronicReceipt.CarruerType="";
            electronicReceipt.Donation="1";
        }
        else  if  (InvoiceLog.SelIndex==2) {
            electronicReceipt.Print="1";
            electronicReceipt.CarruerType="";
            electronicReceipt.Donation="2";
        }
        else  if  (InvoiceLog.SelIndex==3) {
            electronicReceipt.Print="0";
            electronicReceipt.CarruerType="3";
            electronicReceipt.Donation="2";
        }
        else  if  (InvoiceLog.SelIndex==4) {
            electronicReceipt.Print="0";
            electronicReceipt.CarruerType="2";
            electronicReceipt.Donation="2";
        }

        // DonationSelIndex 0 sends 299299 even when donation is not the chosen option; otherwise
        // the custom code is sent as typed.
        if (InvoiceLog.DonationSelIndex==0)
            electronicReceipt.LoveCode="299299";
        else
            electronicReceipt.LoveCode=InvoiceLog.CustomLoveCode;

        // The cellphone and citizen values go in separate fields, CarruerNum and
        // CitizenCarruerNum, whichever option was chosen.
        electronicReceipt.CarruerNum=InvoiceLog.CarruerNum1_Cellphone;
        electronicReceipt.CitizenCarruerNum=InvoiceLog.CarruerNum2_Citizen;
        electronicReceipt.CustomerIdentifier=InvoiceLog.CustomerIdentifier;
        electronicReceipt.CustomerName=InvoiceLog.CustomerName;
        electronicReceipt.CustomerAddr=InvoiceLog.CustomerAddr;
        electronicReceipt.CustomerEmail=InvoiceLog.CustomerEmail;
        electronicReceipt.CustomerID=memberInfo.getMember_id();

        // The upload is asynchronous; its callbacks, not this method, close the dialog.
        uploadElectronicInvoices(memberInfo.getToken(),electronicReceipt);


        // The listener is told the option actually saved, including a restored choice saved
        // without clicking.
        if (listener!=null)
          listener.onCompleted(InvoiceLog.SelIndex);

        // The Save handler in this class does not use the returned receipt.
        return electronicReceipt;
    }

    /**
     * Builds the editable dialog once and returns it without calling show(), so the caller must
     * display it. An existing dialog is returned as is, and null comes back when the activity is
     * finishing and none exists. The type is stored before that check, so a repeated call still
     * changes the mode that validation and the handlers read.
     */
    public static Dialog showElectronicInvoices(Context context,int type) {
        mContext = context;
        eletronicInvoicesTyep =type;

        // The cast needs an Activity context; a finishing activity gets no new dialog.
        if (dialog==null && !((Activity) mContext).isFinishing()) {

            dialog = new Dialog(mContext,R.style.dialog_soft_input);
            dialog.setContentView(R.layout.electronicinvoices_info);
            // Not cancelable, so the dialog only closes through its buttons or the upload
            // callbacks.
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The "LOGIN" preferences hold the saved choice, so they must be loaded before
            // loadElectricReceipt runs below.
            settings = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
            memberInfo= UparkingUtil.GetMemberInfo(mContext);

            Button mbtnSave = (Button) dialog.findViewById(R.id.btnSave);
            Button mbtnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            // View references go into static fields that the other methods read, so they only
            // point at the dialog built last.
            rd_None = (RadioButton) dialog.findViewById(R.id.rd_None);
            rd_Donation = (RadioButton) dialog.findViewById(R.id.rd_Donation);
            rd_carruerType = (RadioGroup) dialog.findViewById(R.id.rd_carruerType);
            rd_radiogroup1=(RadioGroup) dialog.findViewById(R.id.rd_radiogroup1);
            rd_defultlovecode=(RadioButton) dialog.findViewById(R.id.rd_defultlovecode);
            rd_Otherunits=(RadioButton) dialog.findViewById(R.id.rd_Otherunits);
            edit_Lovecode=(EditText) dialog.findViewById(R.id.edit_Lovecode);
            rd_CustomerIdentifier=(RadioButton) dialog.findViewById(R.id.rd_CustomerIdentifier);
            linear_CustomerIdentifierlayout=(LinearLayout) dialog.findViewById(R.id.linear_CustomerIdentifierlayout);
            edit_CustomerIdentifier=(EditText) dialog.findViewById(R.id.edit_CustomerIdentifier);
            edit_Companyhead =(EditText) dialog.findViewById(R.id.edit_Companyhead);
            edit_CompanyAddr =(EditText) dialog.findViewById(R.id.edit_CompanyAddr);
            edit_Email  =(TextInputEditText) dialog.findViewById(R.id.edit_Email);
            edit_EmailLayout  =(TextInputLayout) dialog.findViewById(R.id.edit_EmailLayout);
            tv_emailDescription =  (TextView) dialog.findViewById(R.id.tv_emailDescription);
            rd_Cellphone  =(RadioButton) dialog.findViewById(R.id.rd_Cellphone);
            edit_CellphoneLayout   =(TextInputLayout) dialog.findViewById(R.id.edit_CellphoneLayout);
            edit_Cellphone    =(EditText) dialog.findViewById(R.id.edit_Cellphone);
            rd_Citizen=(RadioButton) dialog.findViewById(R.id.rd_Citizen);
            edit_CitizenLayout   =(TextInputLayout) dialog.findViewById(R.id.edit_CitizenLayout);
            edit_Citizen  =(EditText) dialog.findViewById(R.id.edit_Citizen);
            tv_cellphone  =(TextView) dialog.findViewById(R.id.tv_cellphone);


            // The dialog spans the screen width and wraps its content height.
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Clears the group before loadElectricReceipt checks the saved option.
            rd_carruerType.clearCheck();
            window.setAttributes(lp);


            // Mode 1 shows the e-mail field from the start; other modes keep it hidden.
            if (eletronicInvoicesTyep==1) {
                tv_emailDescription.setVisibility(View.VISIBLE);
                edit_EmailLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_emailDescription.setVisibility(View.GONE);
                edit_EmailLayout.setVisibility(View.GONE);
            }

            // Must follow the view lookups above, since it writes to those fields.
            loadElectricReceipt();

            // Calls onCancelDismiss before dismissing, then nulls dialog so the next show call
            // builds a fresh one; nothing is saved or uploaded.
            mbtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (dialog != null && dialog.isShowing()) {

                        if (listener!=null)
                            listener.onCancelDismiss();

                        dialog.dismiss();
                        dialog=null;
                    }
                }
            });


            // Only a passing form reaches saveElectronicReceipt; a failing one stays open with its
            // toast.
            mbtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    if (isInvoiceOK()) {
                        saveElectronicReceipt();
                    }

                }
            });

            // Underlined text that opens an external web page through an ACTION_VIEW intent,
            // handled by whatever app the system picks.
            tv_cellphone.setText(Html.fromHtml("<u>前往財政部申請</u>"));
            tv_cellphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String url = "https://www.einvoice.nat.gov.tw/APMEMBERVAN/GeneralCarrier/generalCarrier!back";
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                }
            });


            rd_None.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Each option handler shows only that option's panel.
                    // Panels of other options are hidden, not cleared, so their text survives a
                    // switch.
                    rd_None.setChecked(true);

                    rd_radiogroup1.setVisibility(View.GONE);
                    rd_Cellphone.setChecked(false);

                    // The e-mail field is shown again only in mode 1; in other modes it stays
                    // hidden.
                    if (eletronicInvoicesTyep==1){
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                    }

                    linear_CustomerIdentifierlayout.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.GONE);
                    edit_CitizenLayout.setVisibility(View.GONE);

                }
            });

            // Donation shows the love code group; the custom code box keeps whatever text it had.
            rd_Donation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rd_Donation.setChecked(true);
                    rd_radiogroup1.setVisibility(View.VISIBLE);
                    rd_Cellphone.setChecked(false);

                    if (eletronicInvoicesTyep==1) {
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                    }

                    linear_CustomerIdentifierlayout.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.GONE);
                    edit_CitizenLayout.setVisibility(View.GONE);
                }
             });

            // The tax ID option shows the panel with identifier, name and address.
            rd_CustomerIdentifier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rd_CustomerIdentifier.setChecked(true);

                    rd_Cellphone.setChecked(false);

                    if (eletronicInvoicesTyep==1) {
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                     }


                    linear_CustomerIdentifierlayout.setVisibility(View.VISIBLE);
                    rd_radiogroup1.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.GONE);
                    edit_CitizenLayout.setVisibility(View.GONE);
                }
            });


            // Cellphone shows its carrier field, hides the other panels and then clears any check
            // in the rd_carruerType group.
            rd_Cellphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (eletronicInvoicesTyep==1) {
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                    }

                    linear_CustomerIdentifierlayout.setVisibility(View.GONE);
                    rd_radiogroup1.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.VISIBLE);
                    edit_CitizenLayout.setVisibility(View.GONE);
                    rd_carruerType.clearCheck();
                }
            });

            // Citizen shows the certificate field and unchecks the cellphone button.
            rd_Citizen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rd_Cellphone.setChecked(false);

                    if (eletronicInvoicesTyep==1) {
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                    }

                    linear_CustomerIdentifierlayout.setVisibility(View.GONE);
                    rd_radiogroup1.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.GONE);
                    edit_CitizenLayout.setVisibility(View.VISIBLE);
                 }
            });



        }

        // Null when the activity was finishing and no dialog existed.
        return dialog;
    }


    /**
     * Shows a past invoice record read-only: the same layout with every input disabled, the title
     * and Cancel hidden, and Save relabeled as the button that closes the dialog. It does not set
     * eletronicInvoicesTyep and, like the editable overload, returns an existing dialog untouched
     * and never calls show().
     */
    public static Dialog showElectronicInvoices(Context context,Invoice_array invoice_array) {
        mContext = context;


        if (dialog==null && !((Activity) mContext).isFinishing()) {

            dialog = new Dialog(mContext,R.style.dialog_soft_input);
            dialog.setContentView(R.layout.electronicinvoices_info);
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            settings = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
            memberInfo= UparkingUtil.GetMemberInfo(mContext);

            Button mbtnSave = (Button) dialog.findViewById(R.id.btnSave);
            Button mbtnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            rd_None = (RadioButton) dialog.findViewById(R.id.rd_None);
            rd_Donation = (RadioButton) dialog.findViewById(R.id.rd_Donation);
            rd_carruerType = (RadioGroup) dialog.findViewById(R.id.rd_carruerType);
            rd_radiogroup1=(RadioGroup) dialog.findViewById(R.id.rd_radiogroup1);
            rd_defultlovecode=(RadioButton) dialog.findViewById(R.id.rd_defultlovecode);
            rd_Otherunits=(RadioButton) dialog.findViewById(R.id.rd_Otherunits);
            rd_CustomerIdentifier=(RadioButton) dialog.findViewById(R.id.rd_CustomerIdentifier);

            edit_Lovecode=(EditText) dialog.findViewById(R.id.edit_Lovecode);
            linear_CustomerIdentifierlayout=(LinearLayout) dialog.findViewById(R.id.linear_CustomerIdentifierlayout);
            edit_CustomerIdentifier=(EditText) dialog.findViewById(R.id.edit_CustomerIdentifier);
            edit_Companyhead =(EditText) dialog.findViewById(R.id.edit_Companyhead);
            edit_CompanyAddr =(EditText) dialog.findViewById(R.id.edit_CompanyAddr);
            edit_Email  =(TextInputEditText) dialog.findViewById(R.id.edit_Email);
            edit_EmailLayout  =(TextInputLayout) dialog.findViewById(R.id.edit_EmailLayout);
            tv_emailDescription =  (TextView) dialog.findViewById(R.id.tv_emailDescription);
            rd_Cellphone  =(RadioButton) dialog.findViewById(R.id.rd_Cellphone);
            edit_CellphoneLayout   =(TextInputLayout) dialog.findViewById(R.id.edit_CellphoneLayout);
            edit_Cellphone    =(EditText) dialog.findViewById(R.id.edit_Cellphone);
            rd_Citizen=(RadioButton) dialog.findViewById(R.id.rd_Citizen);
            edit_CitizenLayout   =(TextInputLayout) dialog.findViewById(R.id.edit_CitizenLayout);
            edit_Citizen  =(EditText) dialog.findViewById(R.id.edit_Citizen);
            tv_cellphone  =(TextView) dialog.findViewById(R.id.tv_cellphone);
            tv_Title_content  =(TextView) dialog.findViewById(R.id.tv_Title_content);


            // With Cancel hidden and the dialog not cancelable, this relabeled button is the way
            // out.
            mbtnSave.setText("確定");
            mbtnCancel.setVisibility(View.GONE);
            tv_Title_content.setVisibility(View.GONE);
            tv_emailDescription.setVisibility(View.GONE);
            edit_EmailLayout.setVisibility(View.VISIBLE);



            // Disabling every option and field keeps the view read-only; loadMemeberRecordInvoices
            // below only sets checks and text.
            rd_None.setEnabled(false);
            rd_Donation.setEnabled(false);
            rd_carruerType.setEnabled(false);
            rd_radiogroup1.setEnabled(false);

            rd_defultlovecode.setEnabled(false);
            rd_Otherunits.setEnabled(false);
            rd_CustomerIdentifier.setEnabled(false);

            edit_Lovecode.setEnabled(false);
            edit_CustomerIdentifier.setEnabled(false);
            edit_Companyhead.setEnabled(false);
            edit_CompanyAddr.setEnabled(false);
            edit_Email.setEnabled(false);
            edit_EmailLayout.setEnabled(false);

            rd_Cellphone.setEnabled(false);
            edit_CellphoneLayout.setEnabled(false);
            edit_Cellphone.setEnabled(false);

            rd_Citizen.setEnabled(false);
            edit_Citizen.setEnabled(false);

            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            // Runs after the views are disabled, so the record values are shown but cannot be
            // edited.
            loadMemeberRecordInvoices(invoice_array);

            mbtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });


            // Closing here nulls dialog so the next show call builds a new one; nothing is saved
            // or uploaded.
            mbtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog=null;
                }
            });

            // The external link is hidden in the record view.
            tv_cellphone.setVisibility(View.GONE);
            tv_cellphone.setText(Html.fromHtml("<u>前往財政部申請</u>"));
            tv_cellphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String url = "https://www.einvoice.nat.gov.tw/APMEMBERVAN/GeneralCarrier/generalCarrier!back";
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                }
            });


            // Unlike the editable handlers, these report the clicked option index to the listener
            // at once, before updating panels, using the same 0 to 4 numbering as SelIndex.
            rd_None.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rd_None.setChecked(true);

                    if (listener!=null)
                      listener.onCompleted(0);


                    rd_radiogroup1.setVisibility(View.GONE);
                    rd_Cellphone.setChecked(false);

                    if (eletronicInvoicesTyep==1){
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                    }

                    linear_CustomerIdentifierlayout.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.GONE);
                    edit_CitizenLayout.setVisibility(View.GONE);

                }
            });

            rd_Donation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rd_Donation.setChecked(true);

                    if (listener!=null)
                      listener.onCompleted(1);

                    rd_radiogroup1.setVisibility(View.VISIBLE);
                    rd_Cellphone.setChecked(false);

                    if (eletronicInvoicesTyep==1) {
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                     }

                    linear_CustomerIdentifierlayout.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.GONE);
                    edit_CitizenLayout.setVisibility(View.GONE);
                }
            });

            rd_CustomerIdentifier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rd_CustomerIdentifier.setChecked(true);

                    if (listener!=null)
                      listener.onCompleted(2);

                    rd_Cellphone.setChecked(false);

                    if (eletronicInvoicesTyep==1) {
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                    }


                    linear_CustomerIdentifierlayout.setVisibility(View.VISIBLE);
                    rd_radiogroup1.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.GONE);
                    edit_CitizenLayout.setVisibility(View.GONE);
                }
            });


            rd_Cellphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener!=null)
                      listener.onCompleted(3);

                    if (eletronicInvoicesTyep==1) {
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                    }

                    linear_CustomerIdentifierlayout.setVisibility(View.GONE);
                    rd_radiogroup1.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.VISIBLE);
                    edit_CitizenLayout.setVisibility(View.GONE);
                    rd_carruerType.clearCheck();
                }
            });

            rd_Citizen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener!=null)
                      listener.onCompleted(4);

                    rd_Cellphone.setChecked(false);

                    if (eletronicInvoicesTyep==1) {
                        tv_emailDescription.setVisibility(View.VISIBLE);
                        edit_EmailLayout.setVisibility(View.VISIBLE);
                    }

                    linear_CustomerIdentifierlayout.setVisibility(View.GONE);
                    rd_radiogroup1.setVisibility(View.GONE);
                    edit_CellphoneLayout.setVisibility(View.GONE);
                    edit_CitizenLayout.setVisibility(View.VISIBLE);
                }
            });



        }

        return dialog;
    }




    /**
     * Sends the receipt with the member token through GetMemberInfoApi. Both outcomes dismiss and
     * null the dialog, then log through Activity_logApi, which needs mContext to be a
     * MainActivity; the choice is already stored locally whatever the server answers.
     */
    private static void uploadElectronicInvoices(String token,ElectronicReceipt electronicReceipt) {

        GetMemberInfoApi getMemberInfoApi = new GetMemberInfoApi(mContext);

        // The listener must be attached before the request starts below.
        getMemberInfoApi.setApiReponseListener2(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject response) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
                try {
                    // Result "1" counts as success; otherwise the response's title and description
                    // are logged.
                    if (response.getString("result").equals("1")) {
                       new Activity_logApi((MainActivity) mContext,"電子發票上傳成功", "", "");
                    } else {
                        new Activity_logApi((MainActivity) mContext,"電子發票上傳失敗", response.getString("title"), response.getString("description"));
                    }
                } catch (JSONException e) {
                    // A response missing these keys is rethrown as an unchecked exception.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String error_title, String error_description) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
                new Activity_logApi((MainActivity) mContext,"電子發票上傳失敗",   error_title, error_description);
            }
        });

        getMemberInfoApi.electronicInvoices_excute(token,electronicReceipt);
    }


    /**
     * Sets the static listener, so it applies across all instances and to the dialogs of both show
     * methods.
     */
    public  void setEletronicInboicesListener(EletronicInboicesListener ellistener)
    {
        ElectronicInvoicesUI.listener = ellistener;
    }

}
