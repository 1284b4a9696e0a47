/*
 * Lists the member's vehicles from VehicleApi and acts on a tapped one. The list is reloaded on
 * each resume, whenever this fragment is back on top of the back stack, and after each successful
 * add, set-current or delete. The array vehicles holds the last loaded list, and ListView
 * positions index into it, so the adapter is rebuilt from it in the same order whenever it is
 * replaced. The current vehicle is kept AES-encrypted in the LOGIN preferences under KEY_VES_DATA_
 * plus the member id. It is written when a vehicle is set current and removed when that vehicle is
 * deleted.
 */
package com.app.uparking.Vehicle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.uparking.API.VehicleApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.Controller.UparkingController;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Data;
import com.app.uparking.DAO.MemberVehicleList.MemberVehicleListItem;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.MemberGovVip.MemberGovVipAreaCountryFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The member's vehicles. A tap acts by how the page was opened: "is_buy_vip" opens the VIP city
 * settings of the vehicle, "bindCarAutoPay" switches its automatic payment of roadside fees, and
 * otherwise the vehicle can be made the current one (KEY_VES_DATA_, which bookings read), edited
 * or deleted. "is_vip_select_car" returns to the booking after choosing; "is_booking_type_gov" is
 * handed to the edit page.
 */
public class MemberVehicleListFragment extends Fragment {

    private ListView listVehicle;
    private TextView tv_hint;
    private MemberInfo memberInfo;
    private SharedPreferences settings;
    /**
     * Starts empty so the row loop and Arrays.asList work before any load; each successful load
     * replaces it whole.
     */
    private Data[] vehicles = new Data[0];
    /**
     * These are set only from the arguments; without a bundle all four stay false and a tap offers
     * set-current, edit and delete.
     */
    private boolean isBuyVip, isVipSelectCar, isBookingTypeGov, isBindCarAutoPay;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_vehicle_list, container, false);
        listVehicle = view.findViewById(R.id.list_vehicle);
        tv_hint = view.findViewById(R.id.tv_hint);
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        settings = getActivity().getSharedPreferences("LOGIN", 0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isBuyVip = bundle.getBoolean("is_buy_vip", false);
            isVipSelectCar = bundle.getBoolean("is_vip_select_car", false);
            isBookingTypeGov = bundle.getBoolean("is_booking_type_gov", false);
            // This flag comes from the presence of the string argument, not its value: any
            // non-null "bindCarAutoPay", even "0", turns on the auto-pay mode.
            isBindCarAutoPay = bundle.getString("bindCarAutoPay") != null;
        }
        view.findViewById(R.id.btn_add_vehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterDialog();
            }
        });
        listVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes vehicles directly, which holds because the adapter rows are
                // built from vehicles in order and both are replaced in the same response.
                onVehicleClick(vehicles[position]);
            }
        });
        ((MainActivity) getActivity()).showToolBar();
        ((MainActivity) getActivity()).updateToolBarTitle("我的車輛");
        // The listener is added here and removed in onDestroyView, so a rebuilt view does not
        // leave a second one registered.
        getParentFragmentManager().addOnBackStackChangedListener(backStackListener);
        return view;
    }

    /** The edit page is added over this one: back on top, the list is read again. */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // The parent manager reports every back stack change. Reloading only when this
            // fragment is the one found in frame_container skips changes that put another page on
            // top, and isAdded skips a fragment already detached.
            if (isAdded() && getParentFragmentManager().findFragmentById(R.id.frame_container) == MemberVehicleListFragment.this) {
                setVehicleList(memberInfo.getToken(), "");
            }
        }
    };

    @Override
    public void onDestroyView() {
        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the list at first show and again on every resume; the empty m_ve_id asks for all
        // vehicles.
        setVehicleList(memberInfo.getToken(), "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared flag is reset when the fragment itself is destroyed, not when only its view
        // is, and only when it holds "1".
        if (UparkingConst.isAutoInstead.equals("1")) UparkingConst.isAutoInstead = "";
    }

    /**
     * Loads the vehicles (all of them for an empty m_ve_id) and lists their plates.
     */
    public void setVehicleList(String token, String m_ve_id) {
        VehicleApi vehicleApi = new VehicleApi(getActivity());
        vehicleApi.setApiResponseListener_Promotion(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // The request is asynchronous; a response that arrives after the fragment has left
                // its activity is dropped before it touches views or preferences.
                if (getActivity() == null) return;
                try {
                    // A result of "1" carries a list, and "2" is taken as no vehicles and empties
                    // it. Any other result is checked for the system code handed to errorHandler,
                    // or else its title and description are shown. Those two cases return without
                    // touching the list.
                    if (jsonObject.getString("result").equals("1")) {
                        vehicles = new Gson().fromJson(jsonObject.toString(), MemberVehicleListItem.class).getData();
                    } else if (jsonObject.getString("result").equals("2")) {
                        vehicles = new Data[0];
                    } else if (jsonObject.getString("systemCode").equals("SCID0000000009")) {
                        ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                        return;
                    } else {
                        ((MainActivity) getActivity()).mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response missing an expected key leaves the previous list on screen.
                    return;
                }
                // The current vehicle is read fresh from preferences on each load, so the in-use
                // mark follows whatever was last stored there.
                String currentId = currentVehicle().getM_ve_id();
                ArrayList<String> rows = new ArrayList<>();
                for (Data data : vehicles) {
                    Vehicle_data vehicle = data.getVehicle_data();
                    String row = vehicle.getM_ve_plate_no();
                    if (vehicle.getM_ve_id().equals(currentId)) row += "（使用中）";
                    // This shows only in auto-pay mode: "1" reads as on, and any other value, null
                    // included, reads as off. For example, ABC-1234 with "1" shows "ABC-1234
                    // 自動扣繳：開", with "（使用中）" before the auto-pay text if it is current.
                    if (isBindCarAutoPay) row += "1".equals(vehicle.getIs_allow_24tps_auto_pay()) ? "  自動扣繳：開" : "  自動扣繳：關";
                    rows.add(row);
                }
                listVehicle.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                tv_hint.setText(vehicles.length == 0 ? "尚未登錄車輛，請按「新增車輛」" : "");
            }

            @Override
            public void onError(String title, String message) {
            }
        });
        vehicleApi.execute2(token, m_ve_id);
    }

    /**
     * A new vehicle is registered by its plate (RegisterVehicle); its model, size and photos are
     * then set through 編輯. A plate that is not marked special must follow UparkingUtil.isCarnumberNO.
     */
    private void showRegisterDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.fragment_ceate_car_no, null);
        final EditText carNoEdit = dialogView.findViewById(R.id.txtMyCarsNo);
        final EditText carNumberEdit = dialogView.findViewById(R.id.txtMyCarsNumber);
        final CheckBox specialCheckBox = dialogView.findViewById(R.id.ch_Special_license_plate);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("新增車輛").setMessage("請輸入車號").setView(dialogView).create();
        dialogView.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two boxes are joined with a hyphen and upper-cased, so "abc" and "1234" give
                // "ABC-1234"; the format check runs on that joined string.
                String plate = (carNoEdit.getText().toString() + "-" + carNumberEdit.getText().toString()).toUpperCase();
                // Ticking the special plate box skips isCarnumberNO and sends the flag "1". On a
                // bad plate the dialog stays open with its text kept.
                if (!specialCheckBox.isChecked() && !UparkingUtil.isCarnumberNO(plate)) {
                    ((MainActivity) getActivity()).mSnackbarMessage("車號格式不正確，請重新輸入");
                    return;
                }
                dialog.dismiss();
                registerVehicle(plate, specialCheckBox.isChecked() ? "1" : "0");
            }
        });
        dialog.show();
    }

    private void registerVehicle(String plate, String isSpecialPlateNo) {
        VehicleApi vehicleApi = new VehicleApi(getActivity());
        vehicleApi.setApiResponseListener_Promotion(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                if (getActivity() == null) return;
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        // A successful add reloads the whole list instead of inserting the new
                        // vehicle locally.
                        setVehicleList(memberInfo.getToken(), "");
                    } else if (jsonObject.getString("systemCode").equals("SCID0000000009")) {
                        ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                    } else {
                        ((MainActivity) getActivity()).mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String title, String message) {
            }
        });
        // As used in this class, VehicleApi's execute registers, execute2 lists and execute3
        // deletes.
        vehicleApi.execute(plate, memberInfo.getToken(), isSpecialPlateNo);
    }

    private Vehicle_data currentVehicle() {
        // The stored value is encrypted JSON. When the key is absent, the default is the
        // encryption of "{}", so the missing case goes through the same decrypt and parse path.
        Vehicle_data vehicle = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(),
                UparkingUtil.EncryptAES(getActivity(), "{}"))), Vehicle_data.class);
        // A null from Gson becomes an empty Vehicle_data, so callers can call getM_ve_id on the
        // result without a null check.
        return vehicle == null ? new Vehicle_data() : vehicle;
    }

    private void onVehicleClick(final Data data) {
        final Vehicle_data vehicle = data.getVehicle_data();
        // The mode flags are checked in order, so with both is_buy_vip and bindCarAutoPay set, the
        // VIP page wins.
        if (isBuyVip) {
            Fragment fragment = new MemberGovVipAreaCountryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("vehicle_id", vehicle.getM_ve_id());
            // The vehicle's VIP city list goes across as JSON text, and its id as a plain string.
            bundle.putString("vip_auto_gov_pay_country", new Gson().toJson(vehicle.getVip_auto_gov_pay_country()));
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).addFragment(fragment);
        } else if (isBindCarAutoPay) {
            new DialogMessage(getActivity(), "自動扣繳", "車牌 " + vehicle.getM_ve_plate_no() + " 是否同意自動扣繳停車費？",
                    "同意", "關閉自動扣繳", "取消", null, null).setDialogListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    bindAutoPay(vehicle, 1);
                }

                @Override
                public void onNeutralButton() {
                    bindAutoPay(vehicle, 0);
                }

                @Override
                public void onNegativeClick() {
                }
            });
        } else {
            new DialogMessage(getActivity(), vehicle.getM_ve_plate_no(), "", "設為使用車輛", "編輯", "刪除", null, null)
                    .setDialogListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    // The whole vehicle is saved as encrypted JSON, replacing any earlier current
                    // vehicle. commit writes synchronously, so the value is stored before the back
                    // stack is popped.
                    settings.edit().putString("KEY_VES_DATA_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(getActivity(), new Gson().toJson(vehicle))).commit();
                    ((MainActivity) getActivity()).mSnackbarMessage("已設定使用車輛 " + vehicle.getM_ve_plate_no());
                    // When opened to pick a vehicle (is_vip_select_car), choosing returns straight
                    // to the previous page; otherwise the list is reloaded to move the in-use
                    // mark.
                    if (isVipSelectCar) {
                        getFragmentManager().popBackStack();
                    } else {
                        setVehicleList(memberInfo.getToken(), "");
                    }
                }

                @Override
                public void onNeutralButton() {
                    Fragment fragment = new CreateCarModelFragment();
                    Bundle bundle = new Bundle();
                    // The edit page receives both the list entry and its vehicle data as JSON,
                    // plus the gov booking flag.
                    bundle.putString("Data", new Gson().toJson(data));
                    bundle.putString("Vehicle_data", new Gson().toJson(vehicle));
                    bundle.putBoolean("is_booking_type_gov", isBookingTypeGov);
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).addFragment(fragment);
                }

                @Override
                public void onNegativeClick() {
                    // Delete asks again in its own dialog before any request is sent.
                    deleteVehicle(vehicle);
                }
            });
        }
    }

    private void bindAutoPay(Vehicle_data vehicle, int isEnable) {
        ArrayList<String> plates = new ArrayList<>();
        plates.add(vehicle.getM_ve_plate_no());
        // Only the tapped plate is sent, but the whole loaded list goes along too, and the
        // fragment itself is passed to the controller.
        UparkingController.bindCardForAutoPayApi(getActivity(), 1, isEnable, memberInfo.getToken(), plates, Arrays.asList(vehicles), this);
    }

    private void deleteVehicle(final Vehicle_data vehicle) {
        new DialogMessage(getActivity(), "刪除車輛", "確定刪除車牌 " + vehicle.getM_ve_plate_no() + "？", "刪除", "", "取消", null, null)
                .setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                VehicleApi vehicleApi = new VehicleApi(getActivity());
                vehicleApi.setApiResponseListener_Promotion(new ApiResponseListener() {
                    @Override
                    public void onCompleted(JSONObject jsonObject) {
                        if (getActivity() == null) return;
                        try {
                            // Only a result of "1" counts as deleted; any other result only shows
                            // its title and description.
                            if (jsonObject.getString("result").equals("1")) {
                                // The deleted vehicle stops being the current one.
                                if (vehicle.getM_ve_id().equals(currentVehicle().getM_ve_id())) {
                                    settings.edit().remove("KEY_VES_DATA_" + memberInfo.getMember_id()).commit();
                                }
                                setVehicleList(memberInfo.getToken(), "");
                            } else {
                                ((MainActivity) getActivity()).mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String title, String message) {
                    }
                });
                // The token and the vehicle id are sent; preferences and the list change only
                // after a successful response.
                vehicleApi.execute3(memberInfo.getToken(), vehicle.getM_ve_id());
            }

            @Override
            public void onNeutralButton() {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }
}
