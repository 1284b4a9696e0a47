/*
 * Runs the screen for editing a member's car. It fills the form from vehicle JSON passed in the
 * fragment arguments, fills a make-and-model spinner from a car-model catalogue, shows the car's
 * server photos in a slider, and on save sends the vehicle record and then uploads the photo list.
 * The catalogue is cached in an app-private file: getLastVehicleType asks the server for the
 * newest serial, then either reads that file through internalTmpRead or downloads a fresh copy
 * through setVehicleType, which stores the serial under KEY_VES_SN. The fields carModel and
 * imageItems are shared state: trademark spinner positions index carModel, and the picker, slider,
 * description dialog, delete action and upload all read or change imageItems, after which
 * initPhotos rebuilds the slider. Network calls answer through listener callbacks, so the spinners
 * and photos fill in after onCreateView has returned.
 */
package com.app.uparking.Vehicle;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.CarModelApi;
import com.app.uparking.API.DeleteApi;
import com.app.uparking.API.PhotoViewApi;
import com.app.uparking.API.UpdateFileApi;
import com.app.uparking.API.UploadFileApi;
import com.app.uparking.API.UploadVehicleInfoApi;
import com.app.uparking.API.VehicleApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiStringResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.CustomSearchableSpinner;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.CarModel.CarModel;
import com.app.uparking.DAO.CarModelVes_sn.CarModelVes_sn;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Data;
import com.app.uparking.DAO.MemberVehicleList.MemberVehicleListItem;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.DAO.TaiwanAddress.TaiwanAddress;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.MemberGovVip.MemberGovVipAreaCountryFragment;
import com.app.uparking.MemberLevel.MemberPaidFragment;
import com.app.uparking.Photos.PhotoPojo;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增汽車車型 & 汽車圖片
 */
public class CreateCarModelFragment extends Fragment {

	/**
	 * Stored in requestCode when a storage or media permission request is launched; the permission
	 * callback compares against it to decide whether to re-click the photo button once access is
	 * granted.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1233;
	View rootView;

	TextView tv_switchtext;
	CheckBox cb_can_planepk;
	CheckBox cb_can_machinepk;

	CheckBox cb_can_undergoundpk;

	CheckBox cb_can_threedpk;
	CheckBox cb_can_privatepk;
	CheckBox cb_can_publicpk;
	CheckBox cb_can_streetpk;
	Button addCarButton, vipSettingButton, carPhotosButton, addVehicleTypeButton, limitDateButton;
	SliderLayout photoSlider;

	/**
	 * Created with the current time when the fragment is constructed. updateLabel(calendar) in
	 * onCreateView shows it as the default limit date, and the date dialog falls back to it when
	 * the button text cannot be parsed. Picking a date does not change it, because dateSetListener
	 * builds its own Calendar.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * Builds a fresh Calendar from the picked year, month and day, keeping the current time of
	 * day, and writes it back onto the limit-date button as yyyy-MM-dd. The month argument is
	 * zero-based as DatePicker delivers it, which is what Calendar.MONTH expects.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			Calendar selectedCalendar = Calendar.getInstance();
			selectedCalendar.set(Calendar.YEAR, year);
			selectedCalendar.set(Calendar.MONTH, month);
			selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel(selectedCalendar);
			// Pulls focus onto the root view. updateLabel makes the root focusable in touch mode
			// first, so an EditText that held focus before the dialog loses it.
			rootView.requestFocus();
		}
	};

	/**
	 * Its item positions follow the same order as carModel.getData(), because both adapter
	 * builders add one label per catalogue entry in array order. The selection listener and
	 * verifyRegisterVehicle therefore use the selected position directly as a catalogue index.
	 */
	CustomSearchableSpinner trademarkSpinner;
	ArrayAdapter<String> trademarkAdapter;
	private EditText editCarColor, txt_weight, txt_height, txt_width, txt_length, txt_vehicle_plate_number;
	private Spinner sp_city;
	private EditText edt_number, edt_issuing_unit;
	private CheckBox is_disabled_vehicle;
	private LinearLayout linear_address;
	Spinner vehicleSpinnerSpecialPlate;
	/**
	 * Debounce window in milliseconds. lastClickTime is shared by the VIP and save buttons, so a
	 * tap on either within 1000 ms of an accepted tap on the other is ignored; e.g. a save tap at
	 * 5000 followed by a VIP tap at 5600 gives 600, which is not greater than 1000.
	 */
	private static final long CLICK_TIME_INTERVAL = 1000;//設置點擊間隔時間
	private long lastClickTime = 0;
	Spinner sp_CarDynamic;

	ImageButton helpButton;
	/**
	 * Overwritten with the stored power-type code when editing. setCarDynamicSpinner compares it
	 * against the codes "1" to "4", so this default text matches none of them and leaves the power
	 * spinner on its first item.
	 */
	String powerType = "汽油";

	/**
	 * The "LOGIN" preferences. Here they hold KEY_VES_SN, the catalogue serial that the cached
	 * file was downloaded for.
	 */
	SharedPreferences settings;
	MemberInfo memberInfo;
	/**
	 * The first selection event after the listener is attached only sets this flag, so that event
	 * leaves the length, width, height and weight fields as loaded from the vehicle. Every later
	 * selection overwrites them with the catalogue dimensions.
	 */
	boolean spinnerReady = false;
	/**
	 * Read from the arguments. After a successful photo upload, true replaces the screen with the
	 * vehicle list flagged the same way; false pops the back stack.
	 */
	boolean isBookingTypeGov = false;
	ArrayList<String> trademarkList;
	List<TaiwanAddress> addressList;
	String token;

	private LinearLayout linear_add_image,layout_showDisabilities;
	/**
	 * Put into requestCode before the picker opens, and used as the request code for the
	 * ImagesGridActivity branch.
	 */
	private final int REQ_IMAGE = 1433;
	private int requestCode = 0;
	/**
	 * Photos shown in the slider, in display order. Server photos carry their fl_id as file_id,
	 * while photos picked on the device carry "" there, which GetDescriptionPicture uses to tell
	 * them apart. The photo button keeps the total at no more than 9.
	 */
	ArrayList<ImageItem> imageItems = new ArrayList<>();
	//for photo view API
	PhotoPojo photoPojo;
	RadioButton disabilityLevel0,disabilityLevel1,disabilityLevel2,disabilityLevel3;
	/**
	 * Scratch value for the loop in initPhotos: the thumbnail path, or the full path when the
	 * thumbnail path is empty.
	 */
	String currentThumbPath;
	/**
	 * Built on the first upload completion only. Later completions find it non-null and skip
	 * building another dialog.
	 */
	private DialogMessage dialogMessage = null;


	/**
	 * LinkedHashMap keeps insertion order, so a spinner position equals the insertion index.
	 * Positions 0 to 8 carry the codes "0" to "8", and positions 9 to 12 carry M, N, R and Y,
	 * which is the mapping the save handlers repeat when they convert the selected position back
	 * to a code.
	 */
	LinkedHashMap<String, String> specialPlateMap = new LinkedHashMap<>();
	/**
	 * Power-type labels in insertion order. Spinner positions 0 to 3 correspond to the codes "1"
	 * to "4"; the save handlers send the position, not the code.
	 */
	LinkedHashMap<String, String> carDynamicMap = new LinkedHashMap<>();
	/**
	 * Latest serial response from getLastVehicleType. setVehicleType stores its first entry's
	 * serial after a download, so it depends on this having been set first.
	 */
	CarModelVes_sn carModelVesSn;
	/**
	 * Parsed catalogue. It stays null until the cache file is read or the download completes, and
	 * both the trademark listener and verifyRegisterVehicle index into it.
	 */
	CarModel carModel;
	MemberVehicleListItem memberVehicleListItems;
	/**
	 * Fallback source of the trademark and model label when memberVehicleData is null.
	 */
	Vehicle_data vehicleData;
	/**
	 * Non-null when the screen edits an existing vehicle. The VIP button and getVehicleList read
	 * its vehicle id.
	 */
	Data memberVehicleData;
	/**
	 * Copied from the edited vehicle. For a new vehicle they stay null, which the checks below
	 * treat like "0" (unchecked or level 0) and which setText shows as empty.
	 */
	String plateNumber,carColor,memberVehicleId,trademark,
			vehicleLength,vehicleWidth,vehicleHeight,vehicleWeight,
			planePk,machinePk,undergroundPk,threeDPk,privatePk,publicPk,streetPk,
			specialAddress,specialLevel,specialPlateNo,issuingUnit,specialNumber,
			limitDatetime;
	/**
	 * Binds every view, parses the arguments, prefills the form, wires all listeners and starts
	 * the address, catalogue and photo loading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		// Inflating without a parent means the layout_ attributes of the root element are not
		// resolved against a container.
		rootView = inflater.inflate(R.layout.fragment_create_car_model, null);
		txt_vehicle_plate_number = rootView.findViewById(R.id.vehicle_plate_number);
		tv_switchtext = rootView.findViewById(R.id.tv_switchtext);
		trademarkSpinner = rootView.findViewById(R.id.trademark);

		editCarColor = rootView.findViewById(R.id.editCarColor);
		txt_length = rootView.findViewById(R.id.editTxt_length);
		txt_width = rootView.findViewById(R.id.editTxt_width);
		txt_height = rootView.findViewById(R.id.editTxt_height);
		txt_weight = rootView.findViewById(R.id.editTxt_weight);

		cb_can_planepk = rootView.findViewById(R.id.can_planepk);
		cb_can_machinepk = rootView.findViewById(R.id.can_machinepk);
		cb_can_undergoundpk = rootView.findViewById(R.id.can_undergoundpk);
		cb_can_threedpk = rootView.findViewById(R.id.can_threedpk);
		cb_can_privatepk = rootView.findViewById(R.id.can_privatepk);
		cb_can_publicpk = rootView.findViewById(R.id.can_publicpk);
		cb_can_streetpk = rootView.findViewById(R.id.can_streetpk);
		photoSlider = rootView.findViewById(R.id.sliderCreateCarPhotos);
		carPhotosButton = rootView.findViewById(R.id.btn_CarPhotos);
		addCarButton = rootView.findViewById(R.id.btnAddCar);
		vipSettingButton = rootView.findViewById(R.id.btnVipSetting);
		limitDateButton =  rootView.findViewById(R.id.btn_limit_datetime);
		helpButton = rootView.findViewById(R.id.img_HelpOutline);
		addVehicleTypeButton = rootView.findViewById(R.id.btn_AddVehicleType);
		vehicleSpinnerSpecialPlate = rootView.findViewById(R.id.special_plate);
		sp_CarDynamic = rootView.findViewById(R.id.sp_CarDynamic);
		disabilityLevel0 = rootView.findViewById(R.id.rd_Disabilitylevel0);
		disabilityLevel1 = rootView.findViewById(R.id.rd_Disabilitylevel1);
		disabilityLevel2 = rootView.findViewById(R.id.rd_Disabilitylevel2);
		disabilityLevel3 = rootView.findViewById(R.id.rd_Disabilitylevel3);
		linear_address = rootView.findViewById(R.id.linear_address);
		layout_showDisabilities = rootView.findViewById(R.id.layout_showDisabilities);
		linear_add_image = rootView.findViewById(R.id.linear_file_log_list);
		edt_number = rootView.findViewById(R.id.edt_number);
		edt_issuing_unit = rootView.findViewById(R.id.edt_issuing_unit);
		Switch sw_autoInsteadPayment = rootView.findViewById(R.id.sw_autoInsteadPayment);
		sp_city = rootView.findViewById(R.id.sp_city);


		// All setup shares one try block. An exception anywhere, such as a missing argument
		// bundle, skips the remaining wiring, but the inflated view is still returned.
		try {
			// Must run before setCitySpinner, which iterates addressList.
			getAddressData();
			memberInfo = UparkingUtil.GetMemberInfo(getActivity());
			((MainActivity) getActivity()).updateToolBarBackgroud(R.color.new_theme_background_color);
			((MainActivity) getActivity()).updateToolBarDrawerArrowColor(getResources().getColor(R.color.white));
			((MainActivity) getActivity()).showToolBar();
			token = memberInfo.getToken();
			// Starts the asynchronous catalogue load. The trademark spinner is filled later, from
			// the callback.
			getLastVehicleType(token);
			// The arguments carry the vehicle as JSON strings under "Data" and "Vehicle_data". An
			// absent key gives a null string, which Gson turns into a null object.
			Bundle bundle = getArguments();
			//取得車輛資料
			String memberVehicleDataJsonString = bundle.getString("Data");
			String vehicleDateJsonString = bundle.getString("Vehicle_data");
			memberVehicleData = new Gson().fromJson(memberVehicleDataJsonString, Data.class);
			vehicleData = new Gson().fromJson(vehicleDateJsonString, Vehicle_data.class);
			isBookingTypeGov = bundle.getBoolean("is_booking_type_gov");
			//編輯車輛頁面
			if (memberVehicleData != null) {
				memberVehicleId = memberVehicleData.getVehicle_data().getM_ve_id();
				// 車牌號碼
				plateNumber = memberVehicleData.getVehicle_data().getM_ve_plate_no();
				// 車輛描述
				carColor = memberVehicleData.getVehicle_data().getM_ve_color_description();
				// 廠牌
				trademark = memberVehicleData.getVehicle_data().getVes_trademark().toString();
				// 車身長度
				vehicleLength = memberVehicleData.getVehicle_data().getM_ve_length();
				// 車身寬度
				vehicleWidth = memberVehicleData.getVehicle_data().getM_ve_width();
				// 車身高度
				vehicleHeight = memberVehicleData.getVehicle_data().getM_ve_height();
				// 車身重量
				vehicleWeight = memberVehicleData.getVehicle_data().getM_ve_weight();
				//高架停車位
				planePk = memberVehicleData.getVehicle_data().getM_ve_can_planepk();
				//機械式停車位
				machinePk = memberVehicleData.getVehicle_data().getM_ve_can_machinepk();
				//地下停車位
				undergroundPk = memberVehicleData.getVehicle_data().getM_ve_can_undergoundpk();
				//立體停車位 (兩層以上昇降類型)
				threeDPk = memberVehicleData.getVehicle_data().getM_ve_can_threedpk();
				//隱蔽式停車位 (有出入管制的場域)
				privatePk = memberVehicleData.getVehicle_data().getM_ve_can_privatepk();
				//公開式停車位 (需付費停車或僅有一般劃線的停車位)
				publicPk = memberVehicleData.getVehicle_data().getM_ve_can_publicpk();
				//路邊停車位 (需付費停車或僅有一般劃線的路邊停車位)
				streetPk = memberVehicleData.getVehicle_data().getM_ve_can_streetpk();
				//input_Address
				specialAddress = memberVehicleData.getVehicle_data().getM_ve_special_address();
				//input_Level
				specialLevel = memberVehicleData.getVehicle_data().getM_ve_special_level();
				//SpecialPlateNo
				specialPlateNo = memberVehicleData.getVehicle_data().getM_ve_special_plate_no();
				//動力類型
				powerType = memberVehicleData.getVehicle_data().getM_ve_power_type();
				limitDatetime = memberVehicleData.getVehicle_data().getM_ve_special_limit_datetime();
				issuingUnit = memberVehicleData.getVehicle_data().getM_ve_special_issuing_unit();
				specialNumber = memberVehicleData.getVehicle_data().getM_ve_special_number();
				memberVehicleData.getVehicle_data().getM_ve_is_auto_pay_gov_parking_fee();
			}
			// Preselects the power type from the stored code; e.g. "3" selects the third label.
			setCarDynamicSpinner(powerType);
			//region 選擇特殊車牌種類
			setVehicleSpecialPlateSpinner(specialPlateNo);
			//endregion
			//region 選擇車號城市
			setCitySpinner(specialAddress);

			// setText(null) shows an empty field, so a new vehicle starts blank.
			editCarColor.setText(carColor);
			// Shows the default date first. For levels 1 to 3 below, a saved non-empty limit date
			// replaces it.
			updateLabel(calendar);
			// A Button is a TextView, so TYPE_NULL keeps a soft keyboard from opening for it.
			limitDateButton.setInputType(InputType.TYPE_NULL);
			limitDateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DatePickerDialog datePickerDialog;
					// Re-reads the button text so the dialog opens on the date currently shown.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date = simpleDateFormat.parse(limitDateButton.getText().toString());
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						datePickerDialog = new DatePickerDialog(
								getActivity(),android.R.style.Theme_Holo_Light_Dialog,
								dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
					} catch (ParseException e) {
						datePickerDialog = new DatePickerDialog(
								getActivity(),android.R.style.Theme_Holo_Light_Dialog,
								dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
					}
					// A transparent window background lets the Holo light dialog theme draw its
					// own frame.
					datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					datePickerDialog.show();
				}
			});

			// Dimension fields come from the stored vehicle. A later user selection in the
			// trademark spinner replaces them with catalogue values.
			txt_length.setText(vehicleLength);
			txt_width.setText(vehicleWidth);
			txt_height.setText(vehicleHeight);
			txt_weight.setText(vehicleWeight);
			txt_vehicle_plate_number.setText(plateNumber);
			txt_vehicle_plate_number.setTextColor(Color.BLACK);
			// Maps the stored level onto the radio group. Null or "0" selects level 0; "1" and "2"
			// also show the disability card fields; "3" shows those plus the city row. Any other
			// value checks no radio button.
			if(specialLevel == null || specialLevel.equals("0")) {
				disabilityLevel0.setChecked(true);
			}else if(specialLevel.equals("1")) {
				disabilityLevel1.setChecked(true);
				carPhotosButton.setText("加入車輛及身障證照片");
				layout_showDisabilities.setVisibility(View.VISIBLE);
				edt_number.setText(specialNumber);
				edt_issuing_unit.setText(issuingUnit);
				if(!limitDatetime.equals("")) {
					limitDateButton.setText(limitDatetime);
				}
			}else if(specialLevel.equals("2")){
				disabilityLevel2.setChecked(true);
				edt_number.setText(specialNumber);
				edt_issuing_unit.setText(issuingUnit);
				if(!limitDatetime.equals("")) {
					limitDateButton.setText(limitDatetime);
				}
				carPhotosButton.setText("加入車輛及身障證照片");
				layout_showDisabilities.setVisibility(View.VISIBLE);
			}else if(specialLevel.equals("3")) {
				disabilityLevel3.setChecked(true);
				carPhotosButton.setText("加入車輛及身障證照片");
				layout_showDisabilities.setVisibility(View.VISIBLE);
				edt_number.setText(specialNumber);
				edt_issuing_unit.setText(issuingUnit);
				if(!limitDatetime.equals("")) {
					limitDateButton.setText(limitDatetime);
				}
				linear_address.setVisibility(View.VISIBLE);
			}
			// Each parking-type flag is unchecked for null or "0", and checked for any other
			// string, so "1" and unexpected values behave the same.
			if(planePk == null || planePk.equals("0")) {
				cb_can_planepk.setChecked(false);
			}else {
				cb_can_planepk.setChecked(true);
			}
			if(machinePk == null || machinePk.equals("0")) {
				cb_can_machinepk.setChecked(false);
			}else {
				cb_can_machinepk.setChecked(true);
			}
			if(undergroundPk == null || undergroundPk.equals("0")) {
				cb_can_undergoundpk.setChecked(false);
			}else {
				cb_can_undergoundpk.setChecked(true);
			}
			if(threeDPk == null || threeDPk.equals("0")) {
				cb_can_threedpk.setChecked(false);
			}else {
				cb_can_threedpk.setChecked(true);
			}
			if(privatePk == null || privatePk.equals("0")) {
				cb_can_privatepk.setChecked(false);
			}else {
				cb_can_privatepk.setChecked(true);
			}
			if(publicPk == null || publicPk.equals("0")) {
				cb_can_publicpk.setChecked(false);
			}else {
				cb_can_publicpk.setChecked(true);
			}
			if(streetPk == null || streetPk.equals("0")) {
				cb_can_streetpk.setChecked(false);
			}else {
				cb_can_streetpk.setChecked(true);
			}
			// Runs after memberVehicleId is set, so the photo request targets the edited vehicle.
			GetPhotoView();

			// Opens a dialog with a help image whose close button dismisses it.
			helpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View popupView = layoutInflater.inflate(R.layout.drivers_showimage_layout,null);
					ImageButton imgbtn_close = popupView.findViewById(R.id.img_close);
					final AlertDialog image_dialog = new AlertDialog.Builder(getActivity()).create();
					image_dialog.setView(popupView);
					imgbtn_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							image_dialog.dismiss();
						}
					});
					image_dialog.show();
				}
			});

			// Debounced through the shared lastClickTime. Members whose VIP expiry string is empty
			// get a "cannot use" dialog; others go on to fetch the vehicle list and open the VIP
			// area screen for this vehicle.
			vipSettingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long currentTime = System.currentTimeMillis();
					if ((currentTime - lastClickTime) > CLICK_TIME_INTERVAL) {
						lastClickTime = currentTime;
					//檢查是否VIP會員
					String dateTime = memberInfo.getM_vip_expire_datetime();
					if (dateTime.equals("")) {
						UparkingConst.dialogMessage(getActivity(), "無法使用", "您尚未升級VIP會員，無法使用此功能。", "確定", "", "0");
						return;
					}

					// Reads the vehicle id from memberVehicleData, so this path needs the screen
					// to have been opened for an existing vehicle.
					getVehicleList(token, memberVehicleData.getVehicle_data().getM_ve_id());

				}
				}
			});

			// Debounced save. It re-reads the member info for a current token and converts the
			// plate spinner position to the server code before sending.
			addCarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long currentTime = System.currentTimeMillis();
					if ((currentTime - lastClickTime) > CLICK_TIME_INTERVAL) {
						lastClickTime = currentTime;
					//防止快速連點
					MemberInfo info = UparkingUtil.GetMemberInfo(getActivity());
					int spinnerIdx = vehicleSpinnerSpecialPlate.getSelectedItemPosition();
					String plate_type = String.valueOf(spinnerIdx);
					// Positions up to 8 are sent as their own digit, e.g. 3 becomes "3"; positions
					// 9 to 12 become letters, e.g. 10 becomes "N".
					if (spinnerIdx == 9) {
						plate_type = "M";
					} else if (spinnerIdx == 10) {
						plate_type = "N";
					} else if (spinnerIdx == 11) {
						plate_type = "R";
					} else if (spinnerIdx == 12) {
						plate_type = "Y";
					}
					// Power spinner position, 0 for the first label, sent unchanged.
					int automaticIdx = sp_CarDynamic.getSelectedItemPosition();

					// value "0" means that after a successful save the photo list is uploaded;
					// vehicleId is passed empty.
					verifyRegisterVehicle(
							plate_type, automaticIdx, txt_vehicle_plate_number.getText().toString(),
							trademarkSpinner.getSelectedItemPosition(),
							info.getToken(), editCarColor.getText().toString(),
							txt_length.getText().toString(),
							txt_width.getText().toString(),
							txt_height.getText().toString(),
							txt_weight.getText().toString(),
							limitDateButton.getText().toString(),
							edt_number.getText().toString(),
							edt_issuing_unit.getText().toString(),
							"0",
							""
					);
					}
				}
			});

			// Pushes the vehicle-type registration screen on top of this one.
			addVehicleTypeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Fragment fragment = new RegisterVehicleTypeFragment();
					((MainActivity) getActivity()).addFragment(fragment);
				}
			});

			((MainActivity) getActivity()).updateToolBarTitle("編輯我的車輛");

			//region 選擇殘障等級
			disabilityLevel0.setOnClickListener(new View.OnClickListener() {
				// Level 0 restores the plain photo button text and hides both the card fields and
				// the city row. Levels 1 and 2 show the card fields only, and level 3 shows both.
				@Override
				public void onClick(View view) {
					carPhotosButton.setText("加入車輛照片");
					linear_address.setVisibility(View.GONE);
					layout_showDisabilities.setVisibility(View.GONE);
				}
			});
			disabilityLevel1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					carPhotosButton.setText("加入車輛及身障證照片");
					linear_address.setVisibility(View.GONE);
					layout_showDisabilities.setVisibility(View.VISIBLE);
				}
			});
			disabilityLevel2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					carPhotosButton.setText("加入車輛及身障證照片");
					linear_address.setVisibility(View.GONE);
					layout_showDisabilities.setVisibility(View.VISIBLE);
				}
			});
			disabilityLevel3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					carPhotosButton.setText("加入車輛及身障證照片");
					linear_address.setVisibility(View.VISIBLE);
					layout_showDisabilities.setVisibility(View.VISIBLE);
				}
			});

			// Taps on the photo list area reuse the photo button's permission check and 9-photo
			// limit.
			linear_add_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					carPhotosButton.performClick();
				}
			});

			// Checks read permission by API level: READ_MEDIA_IMAGES from Android 13,
			// READ_EXTERNAL_STORAGE from 6 to 12, and no runtime check below 6. When it is
			// missing, it launches the request, records REQUEST_EXTERNAL_STORAGE and returns; the
			// launcher callback clicks this button again on grant.
			carPhotosButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int permissionCheck;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
					} else
						permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							//尚未允許權限，Android 13 以上
							requestPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
							requestCode = REQUEST_EXTERNAL_STORAGE;
							return;
						}
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							//尚未允許權限，Android 6 至 12
							requestPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
							requestCode = REQUEST_EXTERNAL_STORAGE;
							return;
						}
					}
					Intent intent = new Intent();
					requestCode = REQ_IMAGE;
					if (view.getId() == R.id.btn_CarPhotos) {
						// Remaining slots out of 9; e.g. with 6 photos already listed the picker
						// is limited to 3, and with 9 a snackbar asks the user to delete one
						// first.
						int photoSpaceCount = 9 - imageItems.size();
						if (photoSpaceCount <= 0) {
							if (getActivity() != null && isVisible()) {
								((MainActivity) getActivity()).mSnackbarMessage("照片最多只能9張，請先刪除之前上傳的照片");
							}
							return;
						}
						AndroidImagePicker.getInstance().setSelectLimit(9 - imageItems.size());
						// Each picked path is added as both full path and thumbnail, with no
						// description and file_id "", marking it as new for the description
						// dialog. The slider is then rebuilt.
						AndroidImagePicker.getInstance().pickMulti(getActivity(), true, new AndroidImagePicker.OnImagePickCompleteListener() {
							@Override
							public void onImagePickComplete(List<ImageItem> items) {
								if (items != null && items.size() > 0) {
									//選中的圖片
									for (int i = 0; i < items.size(); i++) {
										String path = items.get(i).path;
										imageItems.add(new ImageItem(path, path, null, null, 0, ""));
									}
									initPhotos();
								}
							}
						});
					} else {
						// Reached only when the clicked view is not the photo button.
						intent.setClass(getActivity(), ImagesGridActivity.class);
						startActivityForResult(intent, requestCode);
					}
				}
			});
			//endregion
			photoSlider.stopAutoCycle();
			// Attached after the first-selection flag logic depends on it; see spinnerReady.
			trademarkSpinner.setOnItemSelectedListener(selectListenerTradmark);
			trademarkSpinner.setTitle("車款");
			// Label of the close button on the searchable spinner's dialog.
			trademarkSpinner.setPositiveButton("取消");
		}catch (Exception e){
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Formats as yyyy-MM-dd, the same pattern the click handler parses. Making the root focusable
	 * in touch mode lets dateSetListener move focus onto it.
	 */
	private void updateLabel(Calendar myCalendar) {
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat);
		limitDateButton.setText(dateFormat.format(myCalendar.getTime()));
		rootView.setFocusableInTouchMode(true);
	}
	/**
	 * Shows a dialog with the photo and an editable description. A file that exists on the device
	 * is loaded from disk; otherwise the stored path is handed to Picasso as a URL.
	 */
	public void GetDescriptionPicture(File file, ImageItem item, int position){
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View descriptionView = layoutInflater.inflate(R.layout.photodecription_layout,null);
		ImageView imgFl_Description = descriptionView.findViewById(R.id.img_Fl_Description);
		EditText txt_keyin_photodescription = descriptionView.findViewById(R.id.edit_photodescription);
		Button btn_ok = descriptionView.findViewById(R.id.btn_ok);
		Button btn_cancel = descriptionView.findViewById(R.id.btn_cancel);
		// Prefills with the item's current description; a null description shows empty.
		txt_keyin_photodescription.setText(imageItems.get(position).description);
		RequestCreator requestCreator;
		if(file.exists()) {
			 requestCreator = Picasso.get()
					 .load(file);
		} else {
			String path = imageItems.get(position).path;
			requestCreator = Picasso.get()
					.load(path);
		}
		requestCreator.into(imgFl_Description);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("");
		builder.setView(descriptionView);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The description is stored in memory first. Server photos (non-empty file_id) are
				// sent to UpdateFile, which rebuilds the slider on success; new photos just
				// rebuild the slider, and their text goes out later with the upload of imageItems.
				String description = txt_keyin_photodescription.getText().toString();
				imageItems.get(position).description = description;
				if(!(imageItems.get(position).file_id.equals(""))) {	//原照片
					UpdateFile(imageItems.get(position).description,token,imageItems.get(position).file_id);
				}else {	//新照片
					initPhotos();
				}
				alertDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
	}
	@Override
	public void onDestroy() {
		// Releases the picker singleton's state before the fragment is destroyed.
		AndroidImagePicker.getInstance().onDestroy();//內存回收
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Uses the selected position as an index into carModel; e.g. picking position 4 copies
	 * carModel.getData()[4]'s length, width, height and weight into the fields. The first event
	 * only sets spinnerReady.
	 */
	AdapterView.OnItemSelectedListener selectListenerTradmark = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			int selectTrademardIndex = trademarkSpinner.getSelectedItemPosition();
			if (spinnerReady) {
				txt_length.setText(carModel.getData()[selectTrademardIndex].getLength());
				txt_width.setText(carModel.getData()[selectTrademardIndex].getWidth());
				txt_height.setText(carModel.getData()[selectTrademardIndex].getHeight());
				txt_weight.setText(carModel.getData()[selectTrademardIndex].getWeight());
			} else {
				spinnerReady = true;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};
	/**
	 * Registered in a field initializer, which places the registration before the fragment is
	 * created, as the Activity Result API requires. On grant, the photo button is re-clicked if
	 * the request came from it. On denial, a dialog offers going to settings or cancelling.
	 */
	private ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
				@Override
				public void onActivityResult(Boolean isGranted) {
					if (isGranted) {
						if (requestCode == REQUEST_EXTERNAL_STORAGE) {
							carPhotosButton.performClick();
						}
					} else {
						UparkingConst.dialogMessage(getActivity(), "無法使用該功能", "您拒絕使用權限無法使用該功能，是否前往允許該權限？", "前往設定", "取消", "9");
					}
				}
			});
	/**
	 * Name of the app-private file that caches the raw catalogue JSON.
	 */
	String fileName = "myfile";
	/**
	 * MODE_PRIVATE replaces any earlier content, so the file holds only the latest catalogue.
	 * Failures are printed and ignored.
	 */
	private void internalWrite(String str) {
		try{
			FileOutputStream fo = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fo);
			osw.write(str);
			osw.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds the trademark spinner from the cached file. It reads the bytes, decodes them with
	 * the default charset, parses them once into CarModel for the labels and once into JSONObject
	 * for the entry count, then preselects the entry matching the vehicle's trademark and model.
	 * Any exception, such as a missing file, leaves the spinner unfilled.
	 */
	private void internalTmpRead() { //將檔案轉換成String
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		trademarkList = new ArrayList<>();
		Gson gson = new Gson();
		try (FileInputStream fi = getActivity().openFileInput(fileName)) {
			while ((len = fi.read(buffer)) != -1) {
				bos.write(buffer,0, len);
			}
			String jsonData = bos.toString();
			carModel = gson.fromJson(jsonData.toString() ,CarModel.class); //將轉換後的String資料轉為class
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray carModelJsonArray = jsonObject.getJSONArray("data");
			int size = carModelJsonArray.length();
			for (int i=0; i<size;i++) {
				// Label is "trademark model" with one space; the preselection below compares
				// against the same format.
				String trademark = carModel.getData()[i].getTrademark() + " " + carModel.getData()[i].getModel();
				trademarkList.add(trademark);
			}
			trademarkAdapter = new ArrayAdapter<>(rootView.getContext(), R.layout.add_parkingspace_spinner,trademarkList);
			trademarkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			trademarkSpinner.setAdapter(trademarkAdapter);
			String vehicleTrademark;
			// Edit mode takes the label from memberVehicleData; otherwise it comes from
			// vehicleData, so one of the two must be non-null.
			if(memberVehicleData != null){
				vehicleTrademark = memberVehicleData.getVehicle_data().getVes_trademark().toString() + " " + memberVehicleData.getVehicle_data().getVes_model().toString();
			}else {
				vehicleTrademark = vehicleData.getVes_trademark().toString() + " " + vehicleData.getVes_model().toString();
			}
			// If several entries share the same label, the last match stays selected.
			for (int i=0; i<size;i++) { //修改資料不為空帶資料
				String trademark = carModel.getData()[i].getTrademark() + " " + carModel.getData()[i].getModel();
				if(trademark.equals(vehicleTrademark))
					trademarkSpinner.setSelection(i,true);
			}
			fi.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	//取得最新車型
	public void getLastVehicleType(String memberToken) {
		// Asks for the newest catalogue serial and compares the first entry's serial with
		// KEY_VES_SN. Equal means the cached file is current and is read; otherwise a full
		// download replaces it. On first run the stored value is "", so the download path runs
		// unless the server serial is also empty.
		CarModelApi carModelApi = new CarModelApi(getActivity());
		carModelApi.setApiResponseListener(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject result) {
				try {
					if(result.getString("result").equals("1")) {
						Gson gson = new Gson();
						carModelVesSn = gson.fromJson(result.toString(),CarModelVes_sn.class);
						//region 先判斷內部指標 是否和清單一樣, 若不一樣則重新下載清單
						if(settings.getString("KEY_VES_SN", "").equals(carModelVesSn.getData()[0].getVes_sn())){
							internalTmpRead(); //讀取內部存檔 顯示車型
						}else{
							//下載後存入內部檔案
							setVehicleType(memberToken, "");  //更換指標
						}
						//endregion

					} else if(result.optString("systemCode").equals("SCID0000000009")) {
						if(isVisible()) {
							((MainActivity)getActivity()).errorHandler("SCID0000000009");
						}
					} else {
						if(getActivity() != null && isVisible()) {
							((MainActivity)getActivity()).mSnackbarMessage(result.getString("description"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String title, String message) {
			}
		});
		// execute2 takes only the token here; the full catalogue comes through execute in
		// setVehicleType.
		carModelApi.execute2(memberToken);
	}
	//下載車型清單並存入內部檔案
	public void setVehicleType(String memberToken, String keyword) {
		// Downloads the full catalogue, caches its raw JSON, stores the serial from carModelVesSn
		// with a synchronous commit, then rebuilds and preselects the trademark spinner the same
		// way internalTmpRead does.
		if(isVisible()) {
			((MainActivity) getActivity()).showProgressDialog();
		}
		CarModelApi carModelApi = new CarModelApi(getActivity());
		carModelApi.setApiResponseListener(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject result) {
				if(isVisible()) {
					((MainActivity) getActivity()).hideProgressDialog();
				}
				try {
					if(result.getString("result").equals("1")) {
						trademarkList = new ArrayList<>();
						Gson gson = new Gson();
						carModel = gson.fromJson(result.toString(), CarModel.class);
						internalWrite(result.toString());
						settings.edit().putString("KEY_VES_SN", carModelVesSn.getData()[0].getVes_sn()).commit();
						// The raw array length equals the length of carModel.getData(), since both
						// come from the same response.
						int size = result.getJSONArray("data").length();
						for (int i=0; i<size;i++) {
							String trademark = carModel.getData()[i].getTrademark() + " " + carModel.getData()[i].getModel();
							settings.edit().putString("KEY_VES_SN", trademark);
							trademarkList.add(trademark);
						}
						trademarkAdapter = new ArrayAdapter<>(rootView.getContext(), R.layout.add_parkingspace_spinner, trademarkList);
						trademarkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						trademarkSpinner.setAdapter(trademarkAdapter);
						String vehicleTrademark;
						if(memberVehicleData != null){
							vehicleTrademark = memberVehicleData.getVehicle_data().getVes_trademark().toString() + " " + memberVehicleData.getVehicle_data().getVes_model().toString();
						}else {
							vehicleTrademark = vehicleData.getVes_trademark().toString() + " " + vehicleData.getVes_model().toString();
						}
						for (int i=0; i<size;i++) {
							String trademark = carModel.getData()[i].getTrademark() + " " + carModel.getData()[i].getModel();
							if(trademark.equals(vehicleTrademark))
								trademarkSpinner.setSelection(i,true);
						}
					} else if(result.optString("systemCode").equals("SCID0000000009")) {
						if(isVisible()) {
							((MainActivity)getActivity()).errorHandler("SCID0000000009");
						}
					} else {
						if(getActivity() != null && isVisible()) {
							((MainActivity)getActivity()).mSnackbarMessage(result.getString("description"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String title, String message) {
				if(isVisible()) {
					((MainActivity) getActivity()).hideProgressDialog();
				}
			}
		});
		// getLastVehicleType passes an empty keyword.
		carModelApi.execute(memberToken, keyword);
	}
	//取得車輛清單
	public void getVehicleList(String token, String memberVehicleId) {
		// Fetches the member's vehicles and looks for the one whose id equals the edited
		// vehicle's. The first match opens the VIP area screen with that id, its
		// vip_auto_gov_pay_country serialized as JSON, and a flag naming this screen; no match
		// does nothing.
		VehicleApi vehicleApi = new VehicleApi((MainActivity) getActivity());
		vehicleApi.setApiResponseListener_Promotion(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject result) {
				try {
					if(result.getString("result").equals("1")) {
						Gson gson = new Gson();
						memberVehicleListItems = gson.fromJson(result.toString(), MemberVehicleListItem.class);
						int size = result.getJSONArray("data").length();
						if (size > 0) {
							for (int i = 0; i < size; i++) {
								if (memberVehicleListItems.getData()[i].getVehicle_data().getM_ve_id().equals(memberVehicleData.getVehicle_data().getM_ve_id())) {
									//VIP設定
									Fragment fragment = new MemberGovVipAreaCountryFragment();
									Bundle bundle = new Bundle();
									bundle.putString("vehicle_id", memberVehicleListItems.getData()[i].getVehicle_data().getM_ve_id());
									bundle.putString("vip_auto_gov_pay_country", new Gson().toJson(memberVehicleListItems.getData()[i].getVehicle_data().getVip_auto_gov_pay_country()));
									bundle.putBoolean("isCreateCarModelFragment", true);
									fragment.setArguments(bundle);
									((MainActivity) getActivity()).addFragment(fragment);
									return;
								}
							}
						}
					} else if(result.getString("systemCode") != null && result.getString("systemCode").equals("SCID0000000009")) {
						if(getActivity() != null) {
							((MainActivity)getActivity()).errorHandler("SCID0000000009");
						}
					} else {
						if(getActivity() != null) {
							// Title and description are concatenated without a separator.
							Toast.makeText((MainActivity)getActivity(), result.getString("title") + result.getString("description"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {}
			}
			@Override
			public void onError(String title, String message) {
				if(getActivity() != null) {
					((MainActivity) getActivity()).hideProgressDialog();
				}
			}
		});
		vehicleApi.execute2(token, memberVehicleId);
	}
	public void getAutoInsteadPaymentAlertDialog(String title, String message, String leftButton, String rightButton,boolean isInsteadPayment) {
		// Dialog choices all save through verifyRegisterVehicle. Positive with isInsteadPayment
		// true sends value "1", which opens the paid-member screen after saving. Positive
		// otherwise and negative both send "2", which stops after saving without uploading photos.
		DialogMessage dialogMessage = new DialogMessage(getActivity(), title, message, leftButton, rightButton, null, null);
		dialogMessage.setDialogListener(new DialogListener() {
			@Override
			public void onPositiveClick() {
				int spinnerIdx;
				String plate_type;
				int automaticIdx;
				if(isInsteadPayment == true) {
					// Same position-to-code conversion as the save button: 0 to 8 as digits, 9 to
					// 12 as M, N, R, Y.
					spinnerIdx = vehicleSpinnerSpecialPlate.getSelectedItemPosition();
					plate_type = String.valueOf(spinnerIdx);
					if (spinnerIdx == 9) {
						plate_type = "M";
					} else if (spinnerIdx == 10) {
						plate_type = "N";
					} else if (spinnerIdx == 11) {
						plate_type = "R";
					} else if (spinnerIdx == 12) {
						plate_type = "Y";
					}
					automaticIdx = sp_CarDynamic.getSelectedItemPosition();
					verifyRegisterVehicle(
							plate_type,automaticIdx,
							txt_vehicle_plate_number.getText().toString(),
							trademarkSpinner.getSelectedItemPosition(),
							memberInfo.getToken(),
							editCarColor.getText().toString(),
							txt_length.getText().toString(),
							txt_width.getText().toString(),
							txt_height.getText().toString(),
							txt_weight.getText().toString(),
							limitDateButton.getText().toString(),
							edt_number.getText().toString(),
							edt_issuing_unit.getText().toString(),
							"1",""
						);
				}else {
					spinnerIdx = vehicleSpinnerSpecialPlate.getSelectedItemPosition();
					plate_type = String.valueOf(spinnerIdx);
					if (spinnerIdx == 9) {
						plate_type = "M";
					} else if (spinnerIdx == 10) {
						plate_type = "N";
					} else if (spinnerIdx == 11) {
						plate_type = "R";
					} else if (spinnerIdx == 12) {
						plate_type = "Y";
					}
					automaticIdx = sp_CarDynamic.getSelectedItemPosition();
					verifyRegisterVehicle(
							plate_type,automaticIdx,
							txt_vehicle_plate_number.getText().toString(),
							trademarkSpinner.getSelectedItemPosition(),
							memberInfo.getToken(),
							editCarColor.getText().toString(),
							txt_length.getText().toString(),
							txt_width.getText().toString(),
							txt_height.getText().toString(),
							txt_weight.getText().toString(),
							limitDateButton.getText().toString(),
							edt_number.getText().toString(),
							edt_issuing_unit.getText().toString(),
							"2",""
						);
				}
			}
			@Override
			public void onNeutralButton() {
			}
			@Override
			public void onNegativeClick() {
				String plate_type;
				// Same position-to-code conversion as the save button.
				int spinnerIdx = vehicleSpinnerSpecialPlate.getSelectedItemPosition();
				plate_type = String.valueOf(spinnerIdx);
				if (spinnerIdx == 9) {
					plate_type = "M";
				} else if (spinnerIdx == 10) {
					plate_type = "N";
				} else if (spinnerIdx == 11) {
					plate_type = "R";
				} else if (spinnerIdx == 12) {
					plate_type = "Y";
				}
				int automaticIdx = sp_CarDynamic.getSelectedItemPosition();
				verifyRegisterVehicle(
						plate_type,automaticIdx,
						txt_vehicle_plate_number.getText().toString(),
						trademarkSpinner.getSelectedItemPosition(),
						memberInfo.getToken(),
						editCarColor.getText().toString(),
						txt_length.getText().toString(),
						txt_width.getText().toString(),
						txt_height.getText().toString(),
						txt_weight.getText().toString(),
						limitDateButton.getText().toString(),
						edt_number.getText().toString(),
						edt_issuing_unit.getText().toString(),
						"2",""
					);
			}
		});
	}
	//初始化照片
	public void initPhotos()  {
		// Rebuilds the slider from scratch on every call, so slide indexes always match the
		// current imageItems order. An empty or null list hides the slider.
		photoSlider.removeAllSliders();
		if(imageItems == null || imageItems.size() == 0) {
			photoSlider.setVisibility(View.GONE);
			return;
		}
		photoSlider.setVisibility(View.VISIBLE);
		String description;
		for (int i = 0; i < imageItems.size(); i++) {
			ImageItem photoViewData = imageItems.get(i);
			currentThumbPath = photoViewData.thumb_path;
			description = photoViewData.description;
			// Server photos have a thumbnail URL; picked photos use their full path here.
			if (currentThumbPath.equals("")) {
				currentThumbPath = photoViewData.path;
			}
			DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
			String description_tmp = imageItems.get(i).description;
			if(description_tmp == null) {
				description_tmp = "";
			}
			// A path naming an existing device file is shown from disk; anything else is loaded
			// from currentThumbPath. Both branches show a placeholder prompt when the description
			// is empty.
			final File file = new File(photoViewData.path);
			if (file.exists()) {
				if (description_tmp.equals("")) {
					defaultSliderView.description("點擊照片加註說明")
							.image(file);
				} else {
					defaultSliderView.description(description_tmp)
							.image(file);
				}
			} else {
				if (description == null || description.equals("")) {
					defaultSliderView.description("點擊照片加註說明")
							.image(currentThumbPath);
				} else {
					defaultSliderView.description(description)
							.image(currentThumbPath);
				}
			}
			// The bundle carries the slide's index, which the click handler reads back to find its
			// item in imageItems.
			Bundle bundle = new Bundle();
			bundle.putInt("index", i);
			String jsonData = new Gson().toJson(imageItems);
			bundle.putString("allphoto", jsonData);
			defaultSliderView.bundle(bundle);
			defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
				@Override
				public void onSliderClick(BaseSliderView slider) {
					int index = slider.getBundle().getInt("index", 0);
					final ImageItem imageItem = imageItems.get(index);
					// Three-way dialog: positive views all photos, neutral edits this photo's
					// description, negative deletes it.
					DialogMessage dialogMessage1 = new DialogMessage((MainActivity) getActivity(), "刪除或檢視", "您要刪除或檢視原先照片? 請注意照片刪除後將無法還原。", "檢視照片", "加註說明", "刪除", null, null);
					dialogMessage1.setDialogListener(new DialogListener() {
						@Override
						public void onPositiveClick() {
							// Passes the whole list as JSON under "path" to the photo viewer.
							Intent intent = new Intent(getActivity(), PhotoViewFragmentActivity.class);
							String jsonData = new Gson().toJson(imageItems);
							intent.putExtra("path", jsonData);
							getActivity().startActivity(intent);
						}
						@Override
						public void onNeutralButton() {
							GetDescriptionPicture(file ,imageItem, slider.getBundle().getInt("index", 0));
						}
						@Override
						public void onNegativeClick() {
							// A photo whose path contains a server file name or thumbnail name is
							// deleted on the server by its fl_id; only the first match is sent.
							// Picked photos whose names match no server entry are only removed
							// locally.
							if (photoPojo != null && photoPojo.getData() != null) {
								for (int j = 0; j < photoPojo.getData().size(); j++) {
									if (imageItem.path.contains(photoPojo.getData().get(j).getFl_system_file_name()) ||
											imageItem.path.contains(photoPojo.getData().get(j).getFl_system_file_name_thumb())) {
										delPhotoFileLog(token, photoPojo.getData().get(j).getFl_id());
										break;
									}
								}
							}
							// Removes the first list item whose path is contained in the clicked
							// item's path, then rebuilds the slider without waiting for the server
							// reply.
							for (int j = 0; j < imageItems.size(); j++) {
								if (imageItem.path.contains(imageItems.get(j).path)) {
									imageItems.remove(j);
									break;
								}
							}
							initPhotos();
						}
					});

				}
			});
			photoSlider.addSlider(defaultSliderView);
		}
	}
	//上傳圖片
	public void uploadImageApi(String memberToken, String systemId, String objId, ArrayList<ImageItem> imageItems) {
		((MainActivity) getActivity()).showProgressDialog("處理中...");
		// Shows a progress dialog and uploads the whole imageItems list under system id "3" for
		// memberVehicleId. The first completion builds the "editing finished" dialog, whose
		// confirm button navigates away.
		UploadFileApi uploadImageApi = new UploadFileApi(getActivity());
		uploadImageApi.setApiReponseListener(new ApiStringResponseListener() {
			@Override
			public void onCompleted(String result) {
				if(isVisible() && getActivity() != null) {
					((MainActivity)getActivity()).hideProgressDialog();
				}
				if (dialogMessage == null) {
					dialogMessage = new DialogMessage((MainActivity) getActivity(), "車輛編輯", "已完成車輛頁面編輯。", "確定", "", null, null);
					dialogMessage.setDialogListener(new DialogListener() {
						@Override
						public void onPositiveClick() {
							// The government-booking flow returns to a fresh vehicle list carrying
							// the same flag; otherwise the previous screen is restored.
							if(isBookingTypeGov){
								MemberVehicleListFragment memberVehicleListFragment = new MemberVehicleListFragment();
								Bundle bundle = new Bundle();
								bundle.putBoolean("is_booking_type_gov", true);
								memberVehicleListFragment.setArguments(bundle);
								((MainActivity) getActivity()).replaceFragment(memberVehicleListFragment);
							}else{
								getFragmentManager().popBackStack();
							}
						}
						@Override
						public void onNeutralButton() {
						}
						@Override
						public void onNegativeClick() {
						}
					});
				}
				return;
			}
			@Override
			public void onError(String title, String message) {
				if(isVisible() && getActivity() != null) {
					((MainActivity)getActivity()).hideProgressDialog();
				}
			}
		});
		uploadImageApi.execute(memberToken, systemId, objId, imageItems);
	}
	public void setCitySpinner(String city){
		// City names are listed in file order. The last entry whose name equals city is selected;
		// null or no match leaves the first city selected.
		List<String> cityList = new ArrayList<>();
		int countryIndex = -1;
		for(int i=0; i < addressList.size(); i++) {
			cityList.add(addressList.get(i).getCityName());
			if (addressList.get(i).getCityName().equals(city)) {
				countryIndex = i;
			}
		}
		ArrayAdapter<String> タイプ = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cityList);
		タイプ.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_city.setAdapter(タイプ);
		if(countryIndex>-1){
			sp_city.setSelection(countryIndex);
		}
	}
	public void setVehicleSpecialPlateSpinner(String special_no){
		// Re-running this re-puts the same keys, which keeps their original insertion order, so
		// the positions do not shift.
		specialPlateMap.put("-請選擇車種", "0");
		specialPlateMap.put("小型自用客車", "1");
		specialPlateMap.put("小型營業客車", "2");
		specialPlateMap.put("小型自用貨車", "3");
		specialPlateMap.put("小型營業貨車", "4");
		specialPlateMap.put("大型自用客車", "5");
		specialPlateMap.put("大型營業客車", "6");
		specialPlateMap.put("大型自用貨車", "7");
		specialPlateMap.put("大型營業貨車", "8");
		specialPlateMap.put("機車(輕機 綠牌)", "M");
		specialPlateMap.put("重機(白)", "N");
		specialPlateMap.put("大重機(紅)", "R");
		specialPlateMap.put("重機(黃)", "Y");
		String[] stringArray  = specialPlateMap.keySet().toArray(new String[specialPlateMap.size()]);
		ArrayAdapter<String> タイプ = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, stringArray);
		タイプ.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicleSpinnerSpecialPlate.setAdapter(タイプ);
		// Selects the label whose code equals special_no; e.g. "N" selects "重機(白)" at position 10.
		// Null leaves position 0.
		if(special_no != null) {
			for (String key : specialPlateMap.keySet()) {
				if (specialPlateMap.get(key).equals(special_no)) {
					int typeIndex = Arrays.asList(stringArray).indexOf(key);
					if (typeIndex > -1) vehicleSpinnerSpecialPlate.setSelection(typeIndex);
				}
			}
		}
	}
	public void setCarDynamicSpinner(String automatic) {
		// Codes "1" to "4" sit at spinner positions 0 to 3.
		carDynamicMap.put("汽油", "1");
		carDynamicMap.put("柴油", "2");
		carDynamicMap.put("電動", "3");
		carDynamicMap.put("油電混合", "4");
		String[] stringArray = carDynamicMap.keySet().toArray(new String[carDynamicMap.size()]);
		ArrayAdapter<String> タイプ = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, stringArray);
		タイプ.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_CarDynamic.setAdapter(タイプ);
		// Selects the label whose code equals automatic; e.g. "3" selects "電動" at position 2. Null
		// or an unknown value leaves position 0.
		if(automatic != null) {
			for (String key : carDynamicMap.keySet()) {
				if (carDynamicMap.get(key).equals(automatic)) {
					int typeIndex = Arrays.asList(stringArray).indexOf(key);
					if (typeIndex > -1) sp_CarDynamic.setSelection(typeIndex);
				}
			}
		}
	}
	//region 車輛API
	//新增修改車輛資料
	public void verifyRegisterVehicle(String special_no,int automaticPosition, final String num, int auto, final String memberToken, String color, String length, String width, String height, final String weight,
					String date, String autograph_number,String autograph_unit,String value,String vehicleId) {
		// Sends the vehicle record. The auto argument is the trademark spinner position and
		// indexes carModel for kind_id, so the catalogue must be loaded and the position valid.
		// value picks the follow-up: "1" opens the paid-member screen, "2" stops, and anything
		// else uploads the photo list.
		String bool_planepk =
			(cb_can_planepk.isChecked() ? "1" : "0") ;
		String bool_machinepk =
			(cb_can_machinepk.isChecked() ? "1" : "0") ;
		// Looks up the catalogue entry at the selected trademark position and sends its kind_id
		// with the record.
		String kind_id = carModel.getData()[auto].getKind_id();
		String spinnerLevel = "";
		String editTxt_city = "";
		boolean is_disabled = false;
		// Level comes from the radio group, and the city is read only for level 3. If no radio
		// button is checked, the level is sent as "".
		if(disabilityLevel0.isChecked()) {
			spinnerLevel = "0";
		}else if(disabilityLevel1.isChecked()) {
			spinnerLevel = "1";
		}else if(disabilityLevel2.isChecked()) {
			spinnerLevel = "2";
		}else if(disabilityLevel3.isChecked()) {
			spinnerLevel = "3";
			editTxt_city = sp_city.getSelectedItem().toString();
		}else {
			spinnerLevel = "";
		}
		// The disabled flag is true for levels 1 to 3.
		if(disabilityLevel1.isChecked() || disabilityLevel2.isChecked() || disabilityLevel3.isChecked()) {
			is_disabled = true;
		}
		if(isVisible()) {
			((MainActivity) getActivity()).showProgressDialog();
		}
		UploadVehicleInfoApi uploadVehicleInfoApi = new UploadVehicleInfoApi(getActivity());
		uploadVehicleInfoApi.setApiResponseListener(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject result) {
				if(isVisible()) {
					((MainActivity) getActivity()).hideProgressDialog();
				}
				try {
					if (result.getString("result").equals("1")) {
						if(value.equals("1")){
							((MainActivity)getActivity()).addFragment(new MemberPaidFragment());
						}
						else if(value.equals("2")){
							return;
						}
						else {
							// The record call takes the vehicleId argument, which the save button
							// passes empty, while the photo upload uses the memberVehicleId field.
							uploadImageApi(memberToken, "3", memberVehicleId, imageItems);
						}
					} else if(result.getString("systemCode") != null && result.getString("systemCode").equals("SCID0000000009")) {
						if(isVisible()) {
							((MainActivity)getActivity()).errorHandler("SCID0000000009");
						}
					} else {
						// A failure message shows only for result "0" while visible; other failure
						// codes show nothing.
						if (result.getString("result").equals("0")
								&& getActivity() != null && isVisible()) {
							((MainActivity)getActivity()).mSnackbarMessage(result.getString("description"));
						}
					}
				} catch (JSONException e) {
					// Parse errors are printed only when the app reports debug mode.
					if (UparkingConst.DEBUG(getActivity())) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onError(String title, String message) {
				if(isVisible() && getActivity() != null) {
					((MainActivity)getActivity()).hideProgressDialog();
					// Transport failures show a connection dialog instead of a snackbar.
					UparkingConst.dialogMessage(getActivity(),"網路連線異常","請確認網路連線或wifi連線是否正常","確定","","0");
				}
			}
		});
		// Each parking-type checkbox is sent as "1" or "0".
		uploadVehicleInfoApi.execute(special_no, automaticPosition,num, memberToken, color, length, width, height, weight, date,
							autograph_number,autograph_unit,vehicleId,bool_planepk,bool_machinepk,
							cb_can_undergoundpk.isChecked() ? "1" : "0",cb_can_threedpk.isChecked() ? "1" : "0",cb_can_privatepk.isChecked() ? "1" : "0",
							cb_can_publicpk.isChecked() ? "1" : "0",cb_can_streetpk.isChecked() ? "1" : "0",
							kind_id,spinnerLevel,editTxt_city,is_disabled,0);
	}
	//endregion
	//圖片API
	ApiResponseListener photoApiResponseListener = new ApiResponseListener() {
		// Reads the data length before checking result, so a response without "data" throws and is
		// caught. On success, each server photo becomes an ImageItem with full path, thumbnail
		// path (base path plus file names), description and fl_id as file_id, appended to
		// imageItems. photoPojo is kept for matching deletions.
		@Override
		public void onCompleted(JSONObject result) {
			try {
				int size = result.getJSONArray("data").length();
				Gson gson = new Gson();
				photoPojo = gson.fromJson(result.toString(),PhotoPojo.class);
				if(result.getString("result").equals("1"))   {
					for(int i=0; i<size; i++) {
						String pathOriginal = photoPojo.getData().get(i).getFl_full_path() + photoPojo.getData().get(i).getFl_system_file_name();
						String pathThumb = photoPojo.getData().get(i).getFl_full_path() + photoPojo.getData().get(i).getFl_system_file_name_thumb();
						String fl_description = photoPojo.getData().get(i).getFl_description();
						imageItems.add(new ImageItem(pathOriginal,pathThumb,null,fl_description,0,photoPojo.getData().get(i).getFl_id()));
					}
					initPhotos();
				} else {
                    // Non-success responses act only on this systemCode; others are silent.
                    if(result.getString("systemCode") != null && result.getString("systemCode").equals("SCID0000000009")) {
                        ((MainActivity)getActivity()).errorHandler("SCID0000000009");
                    }
				}
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onError(String title, String message) {
			if(getActivity() != null && isVisible()) {
				((MainActivity)getActivity()).mSnackbarMessage(message);
			}
		}
	};
	//檢視照片
	public void GetPhotoView() {
		// Clears first so a repeated call does not duplicate photos, since the listener appends.
		// For a new vehicle, memberVehicleId is null.
		imageItems.clear();
		PhotoViewApi photoViewApi = new PhotoViewApi(getActivity());
		photoViewApi.setApiReponseListener(photoApiResponseListener);
		photoViewApi.execute("3",token, memberVehicleId,"");
	}
	//編輯照片
	public void UpdateFile(String description,String memberToken,String fileId){
		// Sends one server photo's new description. On success the slider is rebuilt to show the
		// text already stored in memory.
		UpdateFileApi updateFileApi = new UpdateFileApi(getActivity());
		updateFileApi.setApiReponseListener(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject result) {
				try {
					if(result.getString("result").equals("1")){
						initPhotos();
					}else {
						if(getActivity() != null && isVisible()) {
							((MainActivity)getActivity()).mSnackbarMessage(result.getString("description"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String title, String message) {
			}
		});
		updateFileApi.execute(description, memberToken, fileId);
	}
	//刪除照片api
	public void delPhotoFileLog(final String token, final String fl_id) {
		// Deletes one server file log by fl_id and reports the result in a dialog. initPhotos has
		// already removed the item locally by the time the reply arrives.
		if(isVisible()) {
			((MainActivity) getActivity()).showProgressDialog();
		}
		DeleteApi deleteApi = new DeleteApi(getActivity());
		deleteApi.setApiResponseListener_DelFileLog(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject result) {
				if(isVisible()) {
					((MainActivity) getActivity()).hideProgressDialog();
				}
				try {
					// Result "1" confirms the deletion, result "0" shows the server's own title
					// and description, and any other result acts only on this systemCode.
					if(result.getString("result").equals("1")) {
						UparkingConst.dialogMessage(getActivity(), "刪除成功", "照片已成功被刪除", "確定", "", "0");
					} else if(result.getString("result").equals("0")) {
						UparkingConst.dialogMessage(getActivity(),result.getString("title"),result.getString("description"),"確定","","0");
					} else {
						if(result.getString("systemCode") != null && result.getString("systemCode").equals("SCID0000000009")) {
							((MainActivity)getActivity()).errorHandler("SCID0000000009");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String title, String message) {
				if(isVisible()) {
					((MainActivity) getActivity()).hideProgressDialog();
				}
			}
		});
		deleteApi.executeDelFileLog(token, fl_id);
	}
	/** 讀取地址JSON **/
	public void getAddressData() {
		// Reads the bundled city list as UTF-8 through a 1024-char buffer, then parses it into
		// addressList. The finally block closes the stream even when decoding fails, and on any
		// error addressList stays null.
		Gson gson = new Gson();
		InputStream inputStream = getResources().openRawResource(R.raw.taiwan_address_city_only);
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
				addressList = gson.fromJson(writer.toString(), new TypeToken<ArrayList<TaiwanAddress>>(){}.getType());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
