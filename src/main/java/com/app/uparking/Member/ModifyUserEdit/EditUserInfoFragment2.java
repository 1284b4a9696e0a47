/*
 * Shows a member-profile edit screen that reveals one section, chosen by the "editType" argument,
 * prefilled from the locally stored MemberInfo, and on save posts the whole profile as JSON to the
 * member-update endpoint through Volley. For the "Address" type it parses a bundled raw JSON
 * resource into addressList and links a city spinner to an area spinner, with spinnerInitialized
 * holding back city-driven area reloads until the area spinner has reported its first selection.
 * The birthday box opens a date picker whenever it gains focus and receives the picked date as
 * yyyy-MM-dd. On a successful response the same MemberInfo object is updated, saved locally and
 * refreshed from the server through MainActivity.
 */
package com.app.uparking.Member.ModifyUserEdit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.TaiwanAddress.TaiwanAddress;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself for the back image and the save button, both routed to onClick.
 */
public class EditUserInfoFragment2 extends Fragment implements View.OnClickListener {
    private ImageView image_back;
    private LinearLayout linear_FirstName;
    private LinearLayout linear_LastName;
    private LinearLayout linear_Email;
    private LinearLayout linear_Social_security_numbers;
    private LinearLayout linear_Birthday;
    private LinearLayout linear_Sex;
    private LinearLayout linear_Address;
    private Button btnSave;
    /**
     * Every one of these boxes is filled in initUIData and read back in updateUserInfo whatever
     * section is visible, so hidden boxes still send their prefilled values.
     */
    private EditText txt_FirstName,txt_LastName,txt_Email,txt_Social_security_numbers,txt_Birthday,txt_Address;
    private Spinner spinner_City;
    private Spinner spinner_Area;
    private ToggleButton toggle_female,toggle_male;
    private TextView txtDiscription;
    private SharedPreferences settings;

    View rootView;
    /**
     * Copy of the "editType" argument, kept so onClick can run the email check only when the Email
     * section is being edited.
     */
    String editType="";
    /**
     * Start date of the birthday picker, taken when the fragment is created; onDateSet fills a
     * local Calendar instead, so this value never moves and the picker opens on that date every
     * time.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Filled only by getAddressData, which runs only for the "Address" type; its order is the
     * order of the city spinner, so a spinner position is also an index into this list.
     */
    List<TaiwanAddress> addressList;
    /**
     * Starts false and is set true by the area listener's first callback; until then a city
     * selection event does not reload the area list, so early selection events cannot replace the
     * areas loaded by setCitySpinner.
     */
    boolean spinnerInitialized = false;
    private AdapterView.OnItemSelectedListener selectListenerCity = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (spinnerInitialized){
                // The city adapter is built from addressList in order, so this position indexes
                // the matching TaiwanAddress.
                int sectionItem = spinner_City.getSelectedItemPosition();
                loadCityAreaToAreaSpinner(sectionItem);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private AdapterView.OnItemSelectedListener selectListenerArea = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

               // After the first callback the area spinner is set to the position it just
               // reported; the first callback only turns the flag on.
               if (spinnerInitialized) {
                spinner_Area.setSelection(position);
            } else {
                spinnerInitialized = true;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Lists the area names of the city at sectionIndex in their stored order, so area position j
     * matches getAreaList()[j]; a city with no areas gives an empty spinner.
     */
    private void loadCityAreaToAreaSpinner(int sectionIndex) {
        List<String> cityDataList = new ArrayList<>();
        for (int i=0; i< addressList.get(sectionIndex).getAreaList().length; i++){
            if (addressList != null && addressList.get(sectionIndex).getAreaList().length > 0) {
                cityDataList.add(addressList.get(sectionIndex).getAreaList()[i].getAreaName());
            }
        }
        // With no attached activity no adapter is set, and the area spinner keeps its previous
        // list.
        if(getActivity() != null){
            ArrayAdapter cityDataAdapter = new ArrayAdapter
                    (getActivity(),R.layout.add_parkingspace_spinner,cityDataList);
            cityDataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
            spinner_Area.setAdapter(cityDataAdapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.modifyuser_edit_layout,container,false);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

        // Prefill source; initUIData reads its fields without a null check.
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        Bundle bundle = getArguments();
        String Type="";
        // With no arguments Type stays "", no section branch in initUIData matches, and only the
        // birthday focus listener is attached.
        if (bundle!=null) Type = bundle.getString("editType","");
            editType=Type;
            linear_Address = (LinearLayout) rootView.findViewById(R.id.linear_Address);
            linear_Birthday = (LinearLayout) rootView.findViewById(R.id.linear_Birthday);
            linear_Social_security_numbers = (LinearLayout) rootView.findViewById(R.id.linear_Social_security_numbers);
            linear_Email = (LinearLayout) rootView.findViewById(R.id.linear_Email);
            linear_LastName = (LinearLayout) rootView.findViewById(R.id.linear_LastName);
            linear_FirstName = (LinearLayout) rootView.findViewById(R.id.linear_FirstName);
            linear_Sex = (LinearLayout) rootView.findViewById(R.id.linear_Sex);
            txt_FirstName = (EditText) rootView.findViewById(R.id.txt_FirstName);
            txt_LastName = (EditText) rootView.findViewById(R.id.txt_LastName);
            txt_Email = (EditText) rootView.findViewById(R.id.txt_Email);
            txt_Birthday = (EditText) rootView.findViewById(R.id.txt_Birthday);
            txt_Social_security_numbers = (EditText) rootView.findViewById(R.id.txt_Social_security_numbers);
            txt_Address = (EditText) rootView.findViewById(R.id.txt_Address);
            txtDiscription = (TextView)rootView.findViewById(R.id.txtDiscription);
            btnSave = (Button) rootView.findViewById(R.id.btnSave);
            image_back = (ImageView) rootView.findViewById(R.id.image_back);
            toggle_male = (ToggleButton) rootView.findViewById(R.id.togge_male);
            toggle_female = (ToggleButton) rootView.findViewById(R.id.togge_female);
            spinner_City = (Spinner) rootView.findViewById(R.id.spinner_City);
            spinner_Area = (Spinner) rootView.findViewById(R.id.spinner_Area);
            btnSave.setOnClickListener(this);
            image_back.setOnClickListener(this);
            // Checking one toggle unchecks the other and makes the checked one unclickable, so the
            // pair works like radio buttons and exactly one stays on; an uncheck event (b false)
            // does nothing.
            toggle_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        toggle_female.setChecked(false);
                        toggle_male.setClickable(false);
                        toggle_female.setClickable(true);
                    }
                }
            });
            toggle_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        toggle_male.setChecked(false);
                        toggle_male.setClickable(true);
                        toggle_female.setClickable(false);
                    }
                }
            });
            //初始化資料
            initUIData(memberInfo,Type);
        return rootView;
    }

    /**
     * Rebuilds the city list, then finds the city whose name equals City, selects it, loads its
     * areas and selects the area whose name equals Area. Example: if City matches entry 3,
     * spinner_City goes to 3, areas of entry 3 are loaded and the area with the matching name is
     * selected. If no name matches, the selection already made stays.
     */
    public void setCitySpinner(String City,String Area){
        List<String> cityDataList = new ArrayList<>();
        for (int i=0; i< addressList.size(); i++){
            if (addressList != null && addressList.size() > 0) {
                cityDataList.add(addressList.get(i).getCityName());
            }
        }
        if(getActivity() != null){
            ArrayAdapter cityDataAdapter = new ArrayAdapter
                    (getActivity(), R.layout.add_parkingspace_spinner,cityDataList);
            cityDataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
            spinner_City.setAdapter(cityDataAdapter);
        }
        // cityDataList was built from every entry of addressList, so its size equals
        // addressList.size() and i is a valid index into both.
        for (int i=0; i<cityDataList.size();i++){
            if(addressList.get(i).getCityName().equals(City)){
                spinner_City.setSelection(i,true);
                loadCityAreaToAreaSpinner(i);
                for(int j=0;j<addressList.get(i).getAreaList().length;j++){
                    if(addressList.get(i).getAreaList()[j].getAreaName().equals(Area))spinner_Area.setSelection(j);
                }
            }
        }
    }
    /**
     * Reads the raw address resource as UTF-8 text in 1024-char chunks into a StringWriter, then
     * lets Gson turn the whole text into a list of TaiwanAddress. On an IOException addressList
     * keeps its earlier value (null on the first call); the stream is closed in the finally block
     * either way.
     */
    public void getAddressData() {
        Gson gson = new Gson();
        InputStream is = getResources().openRawResource(R.raw.taiwan_address);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // TaiwanAddress objects and not plain maps.
            addressList = gson.fromJson(writer.toString(), new TypeToken<ArrayList<TaiwanAddress>>() {}.getType());

        } catch (IOException e){

        }finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
    /**
     * Prefills every field from memberInfo, then reveals only the section named by Type; the
     * address section also loads the address data and both spinners.
     */
    public void initUIData(MemberInfo memberInfo,String Type){
        // Added before setText, so prefilling the email box already fires the watcher once and can
        // show the verification notice at once.
        txt_Email.addTextChangedListener(textWatcher);
        txt_FirstName.setText(memberInfo.getFirst_name());
        txt_LastName.setText(memberInfo.getLast_name());
        txt_Email.setText(memberInfo.getEmail());
        txt_Social_security_numbers.setText(memberInfo.getSocial_security_numbers());
        txt_Birthday.setText(memberInfo.getBirthday());
        // Shows line2 and line3 joined; updateUserInfo sends "" as line2 and this whole text as
        // line3, so a save moves any line2 text into line3.
        txt_Address.setText(memberInfo.getAddress_line2() + memberInfo.getAddress_line3());
        // "0" is shown as male; any other value is shown as female.
        if (memberInfo.getSex().equals("0")) {
            toggle_male.setChecked(true);
            toggle_female.setChecked(false);
        }else {
            toggle_female.setChecked(true);
            toggle_male.setChecked(false);
        }
        if(Type.equals("FirstName")){
            linear_FirstName.setVisibility(View.VISIBLE);
        }else if(Type.equals("LastName")){
            linear_LastName.setVisibility(View.VISIBLE);
        }else if(Type.equals("Gender")){
            linear_Sex.setVisibility(View.VISIBLE);
        }else if(Type.equals("Email")){
            linear_Email.setVisibility(View.VISIBLE);
        }else if(Type.equals("IdentityCardNumber")){
            linear_Social_security_numbers.setVisibility(View.VISIBLE);
        }else if(Type.equals("Birthday")){
            linear_Birthday.setVisibility(View.VISIBLE);
        }else if(Type.equals("Address")){
            getAddressData();

            // Exceptions here, such as from a null addressList, are shown in a Snackbar and the
            // rest of the method goes on.
            try {
                List<String> cityDataList = new ArrayList<>();
                for (int i = 0; i < addressList.size(); i++) {
                    if (addressList != null && addressList.size() > 0) {
                        cityDataList.add(addressList.get(i).getCityName());
                    }
                }
                if (getActivity() != null) {
                    ArrayAdapter cityDataAdapter = new ArrayAdapter
                            (getActivity(), R.layout.add_parkingspace_spinner, cityDataList);
                    cityDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    spinner_City.setAdapter(cityDataAdapter);
                    // Starts on the first city and its areas, then attaches the listeners after
                    // the adapters are set.
                    spinner_City.setSelection(0, true);
                    loadCityAreaToAreaSpinner(0);
                    spinner_Area.setSelection(0);

                    spinner_City.setOnItemSelectedListener(selectListenerCity);
                    spinner_Area.setOnItemSelectedListener(selectListenerArea);
                }
            }catch (Exception e){
                Snackbar.make(rootView, e.getMessage().toString(), Snackbar.LENGTH_LONG).show();

            }
            //初始化城市地區
            String City = memberInfo.getAddress_city();
            String Area = memberInfo.getAddress_line1();
            setCitySpinner(City,Area);
            linear_Address.setVisibility(View.VISIBLE);
        }
        // Each time the birthday box gains focus a new picker opens; the picked date reaches the
        // box through birthdayDateSetListener.
        txt_Birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, birthdayDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // A colour of 0 is fully transparent, so only the themed dialog content shows.
                    datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    datePickerDialog.show();
                    if(isVisible() && getActivity()!=null) ((MainActivity) getActivity()).mSnackbarMessage("請輸入 西元/月/日 例如:1978/09/23");
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Back pops this fragment off the back stack; save may first check the email.
        switch (v.getId()){
            case R.id.image_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.btnSave:
                if(editType.equals("Email")){
                    //驗證郵件
                    if(!UparkingConst.isEmail(txt_Email.getText().toString()) && !"".equals(txt_Email.getText().toString().trim())){
                        if(isVisible() && getActivity() != null) ((MainActivity)getActivity()).mSnackbarMessage("E-mail格式錯誤, 請重新檢查！");
                    }else
                        updateUserInfo();
                }else{
                    updateUserInfo();
                }
                break;
        }
    }
    /**
     * On each change it re-reads stored member info; when the box again equals the stored email,
     * the user has a non-empty token and the stored verify flag is "1", it shows the verification
     * notice in blue. It never resets the notice.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            //驗證郵件
            MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
            if(memberInfo!=null&&!memberInfo.getToken().equals("")&&txt_Email.getText().toString().equals(memberInfo.getEmail())){
                if(memberInfo.getM_email_verify().equals("1")){
                    txtDiscription.setText("新增或編輯email後，須至email信箱收信並進行驗證，完成驗證即可享有完整服務。");
                    txtDiscription.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                }
            }
        }
    };
    /**
     * Sends the whole profile, not only the visible section, so a one-field edit also resends
     * every other prefilled value. The same MemberInfo object is captured by the response listener
     * and changed there on success.
     */
    public void updateUserInfo(){
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        String token = memberInfo.getToken();
        String firstName = txt_FirstName.getText().toString();
        String lastName = txt_LastName.getText().toString();
        String birthday = txt_Birthday.getText().toString();
        String email = txt_Email.getText().toString();
        String address_country = "台灣";
        String city;
        String area;
        // Neither spinner has a selection when the Address section was not set up, so the stored
        // city and area are sent unchanged.
        if (spinner_City.getSelectedItem() == null && spinner_Area.getSelectedItem() == null) {
            city = memberInfo.getAddress_city();
            area = memberInfo.getAddress_line1();
        }
        else {
            city = spinner_City.getSelectedItem().toString();
            area = spinner_Area.getSelectedItem().toString();
        }

        String address_line2 = "";
        String address_line3 = txt_Address.getText().toString();
        String social_security_numbers = txt_Social_security_numbers.getText().toString();
        String sex;
        // Male is "0", female is "1", and the case with neither checked also falls back to "0".
        if(toggle_male.isChecked()) sex = "0";
        else if(toggle_female.isChecked()) sex = "1";
        else sex = "0";

        String urlJsonObj = UparkingConst.DOMAIN + "main_api/UpdateMemberInfo.php";
        // Shown only when visible; the response listener and the error listener each hide it only
        // when the fragment is still visible.
        if(isVisible()) ((MainActivity) getActivity()).showProgressDialog();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "UPDATE MEMBER INFO");
            jsonBody.put("token", token);
            jsonBody.put("sex", sex);
            jsonBody.put("first_name", firstName);
            jsonBody.put("last_name", lastName);
            jsonBody.put("birthday", birthday);
            jsonBody.put("email", email);
            jsonBody.put("address_country", address_country);
            jsonBody.put("address_city", city);
            jsonBody.put("address_line1", area);
            jsonBody.put("address_line2", address_line2);
            jsonBody.put("address_line3", address_line3);
            jsonBody.put("social_security_numbers", social_security_numbers);
            jsonBody.put("language", "zh-tw");
        } catch (JSONException e) { }

        String finalSex = sex;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlJsonObj, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String result = response.getString("result");

                            // "1" means success; local info is updated only if the fragment is
                            // still visible and attached, then saved and refreshed from the
                            // server.
                            if (result.equals("1")) {
                                if (isVisible() && getActivity() != null) {
                                    memberInfo.setSex(finalSex);
                                    memberInfo.setFirst_name(firstName);
                                    memberInfo.setLast_name(lastName);
                                    memberInfo.setBirthday(birthday);
                                    memberInfo.setEmail(email);

                                    memberInfo.setAddress_country(address_country);
                                    memberInfo.setAddress_city(city);
                                    memberInfo.setAddress_line1(area);
                                    memberInfo.setAddress_line2(address_line2);
                                    memberInfo.setAddress_line3(address_line3);
                                    memberInfo.setSocial_security_numbers(social_security_numbers);

                                    UparkingUtil.setMemberInfo(getActivity(), memberInfo);
                                    ((MainActivity)getActivity()).mSnackbarMessage("更新成功");
                                    ((MainActivity)getActivity()).getServerMemberInfo();
                                }
                            } else {
                                // This system code is passed to MainActivity.errorHandler; any
                                // other failure shows the server description after the failure
                                // text.
                                if(response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")){
                                    if(isVisible()) ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                                }else {
                                    if (isVisible() && getActivity() != null) {
                                        String message = response.getString("description");
                                        ((MainActivity) getActivity()).mSnackbarMessage("更新失敗, " + message);
                                    }
                                }
                            }
                        } catch (JSONException e) { }

                        // Placed after the catch so the progress dialog is hidden even when
                        // reading the response throws.
                        if(isVisible()) ((MainActivity) getActivity()).hideProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are reported only while the fragment is visible and attached.
                if (isVisible() && getActivity()!=null) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                    ((MainActivity) getActivity()).errorSnackbar(error.getMessage());
                }
            }
        });

        ((MainActivity) getActivity()).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * DatePicker gives a 0-based month, which Calendar.MONTH also uses; picking 23 September 1978
     * gives year 1978, month 8, day 23, written as "1978-09-23".
     */
    private DatePickerDialog.OnDateSetListener birthdayDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel(calendar);
        }
    };

    //更新時間
    private void updateLabel(Calendar myCalendar) {
        // The server receives whatever text the box holds, so a picked date is sent in this dash
        // format.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        txt_Birthday.setText(sdf.format(myCalendar.getTime()));
        rootView.setFocusableInTouchMode(true);
    }
}
