/*
 * Builds the screen where a store owner picks the promotion audience (sex, age band, city,
 * district, car-owner-only) and asks the server how many members match. onCreateView inflates the
 * layout and calls init, which loads the city/district table from a raw JSON resource and fills
 * the three spinners. The Next button turns the current choices into request parameters for
 * getAcceptPeopleCrowd. On success that method shows a dialog with the audience size, and its
 * "前往編輯" button passes the store data and every chosen filter in a Bundle to the next promotion
 * fragment. City and district values sent to the server are the names from the JSON, or "" for the
 * unlimited entries.
 */
package com.app.uparking.AuthorizedStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.uparking.API.PromotionApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore_data;
import com.app.uparking.AuthorizedStore.AuthorizeData.Promotion;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.TaiwanAddress.TaiwanAddress;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 優惠推廣-設定受眾群 頁面
 */

public class AuthorizedStorePromotionFragment extends Fragment {
    /**
     * Root view from onCreateView. init and the spinner helpers read it, so they must run after
     * inflation.
     */
    private View view;
    private AuthorizedStore_data authorizedStoreData;
    private Button btn_Next;
    private TextView tv_AuthorizestoreName;
    private TextView tv_Authorizestore_address;
    private RadioButton rd_boy;
    private RadioButton rd_girl;
    private RadioButton rd_notlimited;
    private Spinner spAge;
    private Spinner spCity;
    private Spinner spArea;
    ArrayAdapter<String> cityAdapter;
    ArrayAdapter<String> areaAdapter;
    ArrayAdapter<String> ageAdapter;
    /**
     * Parsed from the raw resource. List order matches spCity positions, and each entry's area
     * array matches spArea positions while that city is loaded.
     */
    List<TaiwanAddress> taiwanAddressList;
    /**
     * Becomes true on the first area-spinner selection event. Until then, city selection events do
     * not reload the area list.
     */
    boolean userAreaSelected = false;
    CheckBox chkOnlyCheck; //只限有車主
    private SharedPreferences settings;

    public AuthorizedStorePromotionFragment() {
    }

    /**
     * 取得年齡層max
     *
     * @return
     */
    private int getAgeMax() {
        // Maps the age spinner position to an upper bound: 0→120, 1→20, 2→30, 3→40, 4→50, 5→60,
        // 6→120. Any other position also yields 120.
        int nAgeMax = 0;
        nAgeMax = spAge.getSelectedItemPosition();
        nAgeMax = spAge.getSelectedItemPosition() == 1 ? 20 : 120;
        nAgeMax = spAge.getSelectedItemPosition() == 2 ? 30 : nAgeMax;
        nAgeMax = spAge.getSelectedItemPosition() == 3 ? 40 : nAgeMax;
        nAgeMax = spAge.getSelectedItemPosition() == 4 ? 50 : nAgeMax;
        nAgeMax = spAge.getSelectedItemPosition() == 5 ? 60 : nAgeMax;
        nAgeMax = spAge.getSelectedItemPosition() == 6 ? 120 : nAgeMax;
        return nAgeMax;
    }

    /**
     * 取得年齡層min
     *
     * @return
     */
    private int getAgeMin() {
        // Lower bound for the same spinner: positions 0 and 1 give 0, then 2→21, 3→31, 4→41, 5→51,
        // 6→61. So position 3 sends the range 31–40.
        int nAgeMin = 0;
        nAgeMin = spAge.getSelectedItemPosition();
        // This assignment yields 0 for every position. Only the checks below change the value.
        nAgeMin = spAge.getSelectedItemPosition() > 1 ? 0 : 0;
        nAgeMin = spAge.getSelectedItemPosition() == 2 ? 21 : nAgeMin;
        nAgeMin = spAge.getSelectedItemPosition() == 3 ? 31 : nAgeMin;
        nAgeMin = spAge.getSelectedItemPosition() == 4 ? 41 : nAgeMin;
        nAgeMin = spAge.getSelectedItemPosition() == 5 ? 51 : nAgeMin;
        nAgeMin = spAge.getSelectedItemPosition() == 6 ? 61 : nAgeMin;
        return nAgeMin;
    }

    /**
     * Replaces the area adapter with the areas of the city at index, so the area spinner's
     * selection goes back to the first entry of the new list.
     */
    private void loadCityAreaToAreaSpinner(int index) {
        List<String> stringArea = new ArrayList<>();
        for (int i = 0; i < taiwanAddressList.get(index).getAreaList().length; i++) {
            stringArea.add(taiwanAddressList.get(index).getAreaList()[i].getAreaName());
        }
        areaAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.add_parkingspace_spinner, stringArea);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spArea.setAdapter(areaAdapter);
    }

    /**
     * Sends the audience query with the store ID from the arguments and the logged-in member's
     * token. The age range is read from the spinner at call time.
     */
    public void getAcceptPeopleCrowd(String asadAarea, String asdDistrict, int asdSex, String onlyMemberCar) {
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        String asadId = authorizedStoreData.getM_as_id(); //取得店家Id
        String token = memberInfo.getToken();

        // Kept in a final local so the callback can reach the activity that showed the progress
        // dialog.
        final MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showProgressDialog();

        PromotionApi promotionApi = new PromotionApi(getActivity());
        promotionApi.setApiResponseListener_Promotion(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject out) {
                // getActivity() returns null once the fragment is detached, so the progress dialog
                // is hidden through the activity that showed it, and the audience dialog is only
                // built while the fragment is visible.
                mainActivity.hideProgressDialog();
                try {
                    // A result of "1" means success. Any other value is reported through the
                    // system code or a toast.
                    if (out.getString("result").equals("1")) {
                        Gson gson = new Gson();
                        Promotion promotion = gson.fromJson(out.toString(), Promotion.class);
                        // Audience size is the sum of the two counts, parsed from strings, e.g.
                        // memberCount "12" and memberVCount "3" show 15.
                        int memberTotalCount = Integer.valueOf(promotion.getData().getMemberCount()).intValue() + Integer.valueOf(promotion.getData().getMemberVCount()).intValue();
                        if (isVisible()) {
                            getPromotionAlertDialog(String.valueOf(memberTotalCount), asadAarea, asdDistrict, asdSex, onlyMemberCar);
                        }

                    } else {
                        // This one system code goes to the activity's errorHandler, and only while
                        // the fragment is visible. Every other code shows title and description as
                        // a toast.
                        if (out.getString("systemCode") != null && out.getString("systemCode").equals("SCID0000000009")) {
                            if (isVisible()) {
                                ((MainActivity) getActivity()).errorHandler(out.getString("systemCode"));
                            }
                        } else {
                            Toast.makeText(mainActivity, out.getString("title") + out.getString("description"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException ex) {
                    // Malformed responses are silently skipped outside debug mode.
                    if (UparkingConst.DEBUG(mainActivity)) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error_code, String error_desc) {
                // Errors only close the progress dialog, and nothing is shown to the user.
                mainActivity.hideProgressDialog();
            }
        });
        // getAgeMax() is passed before getAgeMin().
        promotionApi.execute(token, 0, asadId, asadAarea, asdDistrict, getAgeMax(), getAgeMin(), asdSex, "", "", onlyMemberCar, null);

    }

    /*
    顯示受眾人數並詢問是否前往編輯推廣內容
     */
    public void getPromotionAlertDialog(String memberTotalCount, String asadAarea, String asdDistrict, int asdSex, String onlyMemberCar) {
        // Reuses a dialog layout whose two text inputs are hidden here, leaving only its two
        // buttons as the actions.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder((MainActivity) getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.gift_plotpoint_dialog_layout, null, false);

        final TextInputLayout tilBoard = (TextInputLayout) dialoglayout.findViewById(R.id.input_layouut);
        final TextInputLayout tilMark = (TextInputLayout) dialoglayout.findViewById(R.id.input_layouut2);
        tilBoard.setVisibility(View.GONE);
        tilMark.setVisibility(View.GONE);

        Button btn1 = (Button) dialoglayout.findViewById(R.id.btn_1);
        Button btn2 = (Button) dialoglayout.findViewById(R.id.btn_2);
        btn1.setText("取消");
        btn2.setText("前往編輯");
        alertDialog.setView(dialoglayout);
        alertDialog.setTitle("受眾人數 : " + memberTotalCount + "人");
        alertDialog.setMessage("是否前往編輯推廣內容?");
        // Not cancelable, so the dialog closes only through one of the two buttons.
        alertDialog.setCancelable(false);

        final AlertDialog dialog = alertDialog.create();
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ages are recomputed from the spinner at tap time. The other filters are the
                // values captured when the query was sent.
                AuthorizedStorePromotionFragment_V2 fragment = new AuthorizedStorePromotionFragment_V2();
                Bundle bundle = new Bundle();
                bundle.putString("authorizedStoreData", new Gson().toJson(authorizedStoreData)); //輸出店家所有資訊
                bundle.putString("memberTotalCount", memberTotalCount); //受眾群人數
                bundle.putInt("ageMax",getAgeMax()); //年齡層最大值
                bundle.putInt("ageMin",getAgeMin()); //年齡層最小值
                bundle.putInt("sex", asdSex); //性別0=男,1=女,2=不限
                bundle.putString("asad_area", asadAarea); //城市
                bundle.putString("asad_district",asdDistrict); //區域
                bundle.putString("my_intro", onlyMemberCar);//只給有車
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(fragment); //Fragment 切換界面
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * loadCityAreaJson must run first because the city and area adapters below read
     * taiwanAddressList. The arguments must hold the store as JSON under "authorizedStoreData".
     */
    public void init() {
        loadCityAreaJson();
        //取得畫面資料
        Bundle bundle = getArguments();
        authorizedStoreData = new Gson().fromJson(bundle.getString("authorizedStoreData"), AuthorizedStore_data.class);
        //尋找id
        tv_AuthorizestoreName = (TextView) view.findViewById(R.id.tv_AuthorizestoreName);
        tv_Authorizestore_address = (TextView) view.findViewById(R.id.tv_Authorizestore_address);
        rd_boy = (RadioButton) view.findViewById(R.id.rd_boy);
        rd_girl = (RadioButton) view.findViewById(R.id.rd_girl);
        rd_notlimited = (RadioButton) view.findViewById(R.id.rd_notlimited);
        btn_Next = (Button) view.findViewById(R.id.btn_Next);
        chkOnlyCheck = (CheckBox) view.findViewById(R.id.ch_OnlyCheck);
        spCity = (Spinner) view.findViewById(R.id.spinner_city);
        spArea = (Spinner) view.findViewById(R.id.spinner_area);
        spAge = (Spinner) view.findViewById(R.id.sipnner_age);

        String strAuthorizestoreName = authorizedStoreData.getM_as_name();
        String strAuthorizestore_address = authorizedStoreData.getM_as_address_city()
                + authorizedStoreData.getM_as_address_line1()
                + authorizedStoreData.getM_as_address_line2()
                + authorizedStoreData.getM_as_address_line3();

        //顯示店家資訊
        tv_AuthorizestoreName.setText(strAuthorizestoreName);
        tv_Authorizestore_address.setText(strAuthorizestore_address);

        // City names in list order, so a spinner position is also an index into taiwanAddressList.
        List<String> stringLimit = new ArrayList<>();
        for (int i = 0; i < taiwanAddressList.size(); i++) {
            stringLimit.add(taiwanAddressList.get(i).getCityName());
        }

        cityAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.add_parkingspace_spinner, stringLimit);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCity.setAdapter(cityAdapter);
        // Selected before the listeners are attached, so this call triggers no reload.
        spCity.setSelection(0, true);

        //預設載入第一個城市的區域
        loadCityAreaToAreaSpinner(0);

        setPromotionAgeSpinner();

        // Position 0 selects the 0–120 age range.
        spAge.setSelection(0);
        spArea.setSelection(0);

        // Attached after the initial selections. Later city changes reload areas only once
        // userAreaSelected is set.
        spCity.setOnItemSelectedListener(selectListenerCity);
        spArea.setOnItemSelectedListener(selectListenerArea);

        //按下一步取得受眾群
        btn_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //抓取radioButton按下的選項
                int asdSex;
                // 2 means "any sex". It changes to 0 or 1 only when the unlimited radio is
                // unchecked and boy or girl is checked.
                asdSex = 2;

                if (!rd_notlimited.isChecked()) {
                    if (rd_boy.isChecked()) //boy
                    {
                        asdSex = 0;
                    } else if (rd_girl.isChecked()) //girl
                    {
                        asdSex = 1;
                    }
                }

                //抓取城市所選的項目
                String cityName = taiwanAddressList.get(spCity.getSelectedItemPosition()).getCityName();
                // The "不限都市" entry is sent as an empty city.
                if (cityName.equals("不限都市")) //不限都市
                {
                    cityName = "";
                }

                //抓取區域所選的項目
                String asdDistrict = taiwanAddressList.get(spCity.getSelectedItemPosition()).getAreaList()[spArea.getSelectedItemPosition()].getAreaName();
                // The district is read from the selected city's area array at the area spinner's
                // position, so it depends on the area list matching the current city. "不限區域" is
                // sent as empty.
                if (asdDistrict.equals("不限區域")) //不限區域
                {
                    asdDistrict = "";
                }

                String onlyMemberCar;
                // The car-owner-only flag goes out as the string "1" when checked and "0"
                // otherwise.
                onlyMemberCar = "0";
                if (chkOnlyCheck.isChecked()) {
                    onlyMemberCar = "1";
                }

                //推廣 - 取得受眾群
                getAcceptPeopleCrowd(cityName, asdDistrict, asdSex, onlyMemberCar);

            }

        });

    }

    /**
     * 取得城市資料
     */
    public void loadCityAreaJson() {
        // Reads the UTF-8 raw resource fully into a string and parses it into a list of
        // TaiwanAddress. If an exception occurs, taiwanAddressList keeps its previous value, which
        // is null on the first load.
        Gson gson = new Gson();
        InputStream inputStream = getResources().openRawResource(R.raw.taiwan_promotionaddress);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            // Copies up to 1024 characters per read until read returns -1 at end of stream.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

            taiwanAddressList = gson.fromJson(writer.toString(), new TypeToken<ArrayList<TaiwanAddress>>() {
            }.getType());


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closed in finally so the resource stream is released even when reading or
                // parsing fails.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    private AdapterView.OnItemSelectedListener selectListenerCity = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Ignores city changes until the area spinner has reported a selection, then loads the
            // newly selected city's areas.
            if (userAreaSelected) {
                int index = spCity.getSelectedItemPosition();
                loadCityAreaToAreaSpinner(index);

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    private AdapterView.OnItemSelectedListener selectListenerArea = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only sets the flag. The chosen area itself is read from the spinner when Next is
            // tapped.
            if (!userAreaSelected) {
                userAreaSelected = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is assigned before init runs, because init looks up every widget through it.
        view = inflater.inflate(R.layout.authorizedstore_promotion_layout, null);

        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        //init 初始化
        init();

        ((MainActivity) getActivity()).updateToolBarTitle("店家推廣-設定受眾群");
        return view;
    }

    /**
     * 設定推廣年齡
     */
    public void setPromotionAgeSpinner() {
        // Age labels come from a string array, and their order must match the position mapping in
        // getAgeMax and getAgeMin.
        ageAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.add_parkingspace_spinner, getResources().getStringArray(R.array.promotion_age));
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAge.setAdapter(ageAdapter);
    }

}
