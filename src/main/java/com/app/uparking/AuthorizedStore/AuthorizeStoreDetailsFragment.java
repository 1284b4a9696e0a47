/*
 * Shows the details page for one authorized store whose record arrives as JSON in the fragment
 * arguments, alongside the store's url and serial strings. onCreateView reads the signed-in member
 * from preferences. It then calls init, which binds the views, deserializes the store, sets the
 * bonus and point-transfer state and wires the website and complaint buttons, and last calls
 * getAuthorizeStoreImg to fill the photo slider, the text labels and the phone controls. The
 * phone, website, navigation, complaint and transfer controls hand off to the dialer, the browser,
 * TutorialFragment, Navgation, ComplanitFragment or MainActivity. The login check runs after init,
 * so a guest's disabled transfer button overrides whatever init set. A key listener turns back
 * presses into back-stack pops, and a main-looper handler shows or dismisses the electronic
 * invoice dialog by message code.
 */
package com.app.uparking.AuthorizedStore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.uparking.App;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore_data;
import com.app.uparking.Complaint.ComplanitFragment;
import com.app.uparking.CustomUI.ElectronicInvoicesUI;
import com.app.uparking.CustomUI.Navgation;
import com.app.uparking.DAO.ElectronicReceipt;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberLevel.EletronicInboicesListener;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.TutorialFragment;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.bumptech.glide.request.RequestOptions;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Timer;

public class AuthorizeStoreDetailsFragment extends Fragment implements View.OnClickListener {
	private static final int CALL_PHONE_ID = 127;
	private View view;
	SliderLayout imageSlider;
	private ImageButton imgBtn_url, imgBtn_Cellphone, imgBtm_Navigation;
	private TextView tv_Authorizestore, tv_Authorizestore_address, tv_Authorizestore_time, tv_As_c2as_parking_point_desc, tv_As_bonus, tv_Sale_Description, tv_ElectronicType;
	Uri websiteUri;
	private Button btn_transferpoint, btn_gotodetail;
	private LinearLayout btn_Navigation, btn_url, btn_Authorizestore_phone, linearBtn_Complaints, linearlayout_sale;
	/**
	 * token starts empty, then takes the member's token or, for a guest, a fixed value in
	 * onCreateView; the store_* strings are copied from authorizedStoreData and read later by the
	 * click handlers.
	 */
	private String token = "", as_sn, url, as_url, store_name, store_address, store_phone, is_space4car_create_invoice, store_opnetime, sale_description;
	/**
	 * own_bonus_point comes from the member record in onCreateView before init runs, so the bonus
	 * line that init builds shows the member's real balance.
	 */
	private int card_position = 0, TapPayType = 0, own_bonus_point = 0;
	/**
	 * Parsed from the store's string coordinates in init and passed to Navgation; they stay null
	 * when no store data was supplied.
	 */
	private Double latitude, longitude;
	private SharedPreferences settings;
	private AuthorizedStore_data authorizedStoreData;
	private String aspd_id = "", as_id, email = "";
	/**
	 * Set and cleared only by myElectronicReceiptHandler, which checks it for null before
	 * dismissing.
	 */
	private Dialog showElectronicReceiptDialog;
	private Timer timer;
	private ProgressDialog mProgressDialog;
	private ElectronicReceipt electronicInvoice;

	/**
	 * Called only from init, after authorizedStoreData is known to be non-null; besides the slider
	 * it fills the name, address, hours and sale labels and enables or disables the phone row.
	 */
	private void getAuthorizeStoreImg() {
		RequestOptions requestOptions = new RequestOptions();
		requestOptions.centerCrop();
		// A non-empty photo list gives one slide per entry; a null or empty list gives a single
		// slide with the bundled default drawable, so the slider is never left empty.
		if (authorizedStoreData.getFile_logs_array() != null && authorizedStoreData.getFile_logs_array().size() > 0) {
			imageSlider.setVisibility(View.VISIBLE);
			// The whole list is stored as the tag, so tapping any slide sends every photo to
			// PhotoViewFragmentActivity as one JSON string under "paths", not just the tapped one.
			imageSlider.setTag(authorizedStoreData.getFile_logs_array());
			for (File_Log_array file_log_array : authorizedStoreData.getFile_logs_array()) {
				DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
				// The slide shows the thumbnail, whose URL is fl_full_path and the thumbnail file
				// name joined with no separator added.
				textSliderView.description(file_log_array.getFl_description()).image(file_log_array.getFl_full_path() + file_log_array.getFl_system_file_name_thumb()).setRequestOption(requestOptions).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
					@Override public void onSliderClick(BaseSliderView slider) {

						Intent intent = new Intent(getActivity(), PhotoViewFragmentActivity.class);
						url = new Gson().toJson(imageSlider.getTag());
						intent.putExtra("paths", url);
						getActivity().startActivity(intent);
					}
				});
				imageSlider.addSlider(textSliderView);
			}
		} else {
			DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
			textSliderView.description("").setRequestOption(requestOptions).image(R.drawable.space4car_default_image_horizontal);
			imageSlider.addSlider(textSliderView);
		}
		//
		store_name = authorizedStoreData.getM_as_name();
		// The address parts are joined with no separators, and by Java string rules a null part
		// appears as the text "null".
		store_address = authorizedStoreData.getM_as_address_city() + authorizedStoreData.getM_as_address_line1() + authorizedStoreData.getM_as_address_line2() + authorizedStoreData.getM_as_address_line3();
		store_phone = authorizedStoreData.getM_as_phone_number();
		is_space4car_create_invoice = authorizedStoreData.getIs_space4car_create_invoice();
		store_opnetime = authorizedStoreData.getM_as_opening_time();
		sale_description = authorizedStoreData.getM_as_sale_description();
		// 店家名稱
		tv_Authorizestore.setText(store_name);
		// 店家地址
		tv_Authorizestore_address.setText("店家地址: " + store_address);
		// 營業時間
		tv_Authorizestore_time.setText("營業時間: " + store_opnetime);
		// 促銷活動
		tv_Sale_Description.setText(sale_description);
		//
		if (store_phone == null || store_phone.equals("")) {
			// Disabled views do not deliver clicks, so the dial listeners attached below never
			// fire when there is no number.
			btn_Authorizestore_phone.setEnabled(false);
			imgBtn_Cellphone.setEnabled(false);
		}
		imgBtn_Cellphone.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store_phone));
				startActivity(intent);
			}
		});
		btn_Authorizestore_phone.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				//點整個View 等同於點電話icon
				imgBtn_Cellphone.performClick();
			}
		});
		// An empty opening time hides the hours row; an empty sale description below hides the
		// whole sale block, not just its text.
		if (store_opnetime.equals("")) {
			tv_Authorizestore_time.setVisibility(View.GONE);
		}
		if (store_phone == null || store_phone.equals("")) {
			btn_Authorizestore_phone.setEnabled(false);
			imgBtn_Cellphone.setEnabled(false);
		}
		if (sale_description.equals("")) {
			linearlayout_sale.setVisibility(View.GONE);
		}
	}

	// 取得使用者預設的電子發票類型
	public void getEletronicReceiptType() {

		// Loads the member's saved invoice choice from the AES-encrypted JSON in preferences under
		// "ELECTRONIC_INVOICE_" plus the member id, using settings, which onCreateView sets.
		MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
		email = memberInfo.getEmail();
		Type type = new TypeToken<ElectronicReceipt>() {
		}.getType();
		electronicInvoice = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.DecryptAES(getActivity(), "[]"))), type);
		if (electronicInvoice != null) {
			// SelIndex values 0 to 4 each map to one label; any other value leaves the label as it
			// was.
			switch (electronicInvoice.SelIndex) {
				case 0:
					tv_ElectronicType.setText("易停網會員載具");
					break;
				case 1:
					tv_ElectronicType.setText("捐贈發票");
					break;
				case 2:
					tv_ElectronicType.setText("統一編號");
					break;
				case 3:
					tv_ElectronicType.setText("手機條碼載具");
					break;
				case 4:
					tv_ElectronicType.setText("自然人憑證載具");
					break;
			}
			String customerEmail;
			// The invoice's own email wins when it is non-empty, otherwise the member's email is
			// used; a result that is empty or fails UparkingConst.isEmail is replaced by a fixed
			// default address.
			if (electronicInvoice.getCustomerEmail().equals("")) {
				customerEmail = memberInfo.getEmail();
			} else {
				customerEmail = electronicInvoice.getCustomerEmail();
			}
			if (customerEmail.equals("") || !UparkingConst.isEmail(customerEmail)) {
				email = "member@mail.example";
			} else {
				email = customerEmail;
			}
			// The member's cellphone is copied onto the loaded invoice object only in memory; this
			// method does not write it back to preferences.
			electronicInvoice.CustomerPhone = memberInfo.getCellphone();
		} else {
			tv_ElectronicType.setText("易停網會員載具");
			// With no saved invoice, email keeps the member email taken at the start unless that
			// is empty or invalid.
			if (memberInfo.getEmail().equals("") || !UparkingConst.isEmail(memberInfo.getEmail())) {
				email = "member@mail.example";
			}
		}
		//
		new ElectronicInvoicesUI(getActivity()).setEletronicInboicesListener(new EletronicInboicesListener() {
			@Override public void onCompleted(int electronicInvoiceSelIndex) {
				switch (electronicInvoiceSelIndex) {
					case 0:
						tv_ElectronicType.setText("易停網會員載具");
						break;
					case 1:
						tv_ElectronicType.setText("捐贈發票");
						break;
					case 2:
						tv_ElectronicType.setText("統一編號");
						break;
					case 3:
						tv_ElectronicType.setText("手機條碼載具");
						break;
					case 4:
						tv_ElectronicType.setText("自然人憑證載具");
						break;
					default:
						break;
				}
			}
			@Override public void onCancelDismiss() {

			}
		});
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.authorizestore_detail_layout, null);
		//
		settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
		// Token and bonus points are read before init because init's bonus text needs
		// own_bonus_point.
		if (memberInfo != null && memberInfo.getToken() != null) {
			token = memberInfo.getToken();
			own_bonus_point = memberInfo.getM_own_bonus_point();
		}
		init();
		initClickListener();
		// Signed in means a non-empty token; this runs after init so a guest's transfer button is
		// disabled even when the store enabled it.
		if (memberInfo != null && memberInfo.getToken() != null && !memberInfo.getToken().equals("")) {
			linearBtn_Complaints.setEnabled(true);
		} else {// 未登入
			token = "YOUR_GUEST_TOKEN";
			//
			if (getActivity() != null) {
				((MainActivity) getActivity()).mSnackbarMessage("請先登入");
			}
			btn_transferpoint.setEnabled(false);
			linearBtn_Complaints.setEnabled(false);
		}
		//
		view.setFocusable(true);
		view.setOnKeyListener(backListener);
		return view;
	}

	public void init() {
		Bundle bundle = getArguments();
		// Without arguments authorizedStoreData stays null and the whole store block below is
		// skipped, leaving the labels and slider empty.
		if (bundle != null) {
			as_url = bundle.getString("m_as_url");
			as_sn = bundle.getString("m_as_sn");
			authorizedStoreData = new Gson().fromJson(bundle.getString("authorizedStoreData"), AuthorizedStore_data.class);
		}
		//
		btn_transferpoint = (Button) view.findViewById(R.id.btn_transferpoint);
		btn_gotodetail = (Button) view.findViewById(R.id.btn_gotodetail);
		imageSlider = (SliderLayout) view.findViewById(R.id.imgAuthorizes);
		//
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Height is width times 9/16 for a 16:9 slider; for example 1080 pixels wide gives 607.5,
		// cast down to 607 pixels high.
		imageSlider.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 0.5625f)));
		//
		tv_Authorizestore = (TextView) view.findViewById(R.id.tv_Authorizestore);
		tv_Authorizestore_address = (TextView) view.findViewById(R.id.tv_Authorizestore_address);
		tv_Authorizestore_time = (TextView) view.findViewById(R.id.tv_Authorizestore_time);
		tv_As_c2as_parking_point_desc = (TextView) view.findViewById(R.id.tv_As_c2as_parking_point_desc);
		tv_Sale_Description = (TextView) view.findViewById(R.id.tv_Sale_Description);
		tv_As_bonus = (TextView) view.findViewById(R.id.tv_As_bonus);
		linearBtn_Complaints = (LinearLayout) view.findViewById(R.id.linearBtn_Complaints);
		btn_Navigation = (LinearLayout) view.findViewById(R.id.linear_Navigation);
		btn_Authorizestore_phone = (LinearLayout) view.findViewById(R.id.linear_Authorizestore_phone);
		btn_url = (LinearLayout) view.findViewById(R.id.btn_url);
		linearlayout_sale = (LinearLayout) view.findViewById(R.id.linearlayout_sale);
		imgBtn_url = (ImageButton) view.findViewById(R.id.imgBtn_url);
		imgBtn_Cellphone = (ImageButton) view.findViewById(R.id.imgBtn_Cellphone);
		imgBtm_Navigation = (ImageButton) view.findViewById(R.id.imgBtm_Navigation);
		//
		btn_gotodetail.setVisibility(View.GONE);
		if (authorizedStoreData != null) {
			store_name = authorizedStoreData.getM_as_name();
			store_address = authorizedStoreData.getM_as_address_city() + authorizedStoreData.getM_as_address_line1() + authorizedStoreData.getM_as_address_line2() + authorizedStoreData.getM_as_address_line3();
			// parseDouble throws for a null or non-numeric coordinate string.
			latitude = Double.parseDouble(authorizedStoreData.getM_as_lat());
			longitude = Double.parseDouble(authorizedStoreData.getM_as_lng());
			as_id = authorizedStoreData.getM_as_id();
			// The fraction is scaled to a whole percent and truncated: 0.5 gives 50, and anything
			// below 0.01 gives 0, which hides the bonus line.
			int parksaving_percentage = (int) (authorizedStoreData.getM_as_s4c_bonus_point_percent() * 100f);
			if (parksaving_percentage == 0) {
				tv_As_bonus.setVisibility(View.GONE);
			} else {
				tv_As_bonus.setText("尚有紅利點數" + own_bonus_point + "點，本店消費可折抵 " + parksaving_percentage + "%");
			}
			//
			Bundle bundle1 = new Bundle();
			bundle1.putString("id", authorizedStoreData.getM_as_id());
			bundle1.putString("name", authorizedStoreData.getM_as_name());
			((App) getActivity().getApplication()).mFirebaseAnalytics.logEvent("LOG_TYPE_VIEW_STORE", bundle1);
			// 易停網內部特店如過不開跟毒刷卡無法移轉
			if (authorizedStoreData.getM_as_is_c2as_parking_point().equals("1")) {
				btn_transferpoint.setEnabled(true);
			} else if (authorizedStoreData.getM_as_is_c2as_parking_point().equals("0")) {
				btn_transferpoint.setEnabled(false);
				tv_As_c2as_parking_point_desc.setVisibility(View.VISIBLE);
				tv_As_c2as_parking_point_desc.setText("本店並未開通代收功能");
			}
			//
			imgBtn_url.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					// An empty store URL opens TutorialFragment with the store name and address
					// instead of a browser.
					if (as_url.equals("")) {
						Fragment fragmentTutorialFragment = new TutorialFragment();
						Bundle args = new Bundle();
						args.putString("store_name", store_name);
						args.putString("store_address", store_address);
						fragmentTutorialFragment.setArguments(args);
						((MainActivity) getActivity()).addFragment(fragmentTutorialFragment);
					} else {
						// 網址缺少 http:// 或 https:// 時補上 http://
						String http = "http://";
						String https = "https://";
						if (!as_url.toLowerCase().contains(http) && !as_url.toLowerCase().contains(https)) {
							websiteUri = Uri.parse(http + as_url);
						} else {
							websiteUri = Uri.parse(as_url);
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, websiteUri);
						startActivity(intent);
					}
				}
			});
			btn_url.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					//點整個View 等同於點網址icon
					imgBtn_url.performClick();
				}
			});
			//
			linearBtn_Complaints.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					Fragment fragment = new ComplanitFragment();
					Bundle bundle2 = new Bundle();
					// Complaints are filed with type "10" and the store id as the target.
					bundle2.putString("cpl_type", "10");
					bundle2.putString("cpl_id", authorizedStoreData.getM_as_id());
					fragment.setArguments(bundle2);
					((MainActivity) getActivity()).addFragment(fragment);
				}
			});
			//
			getAuthorizeStoreImg();
		}
	}

	/**
	 * All three views come from init, so this must run after it; their clicks go to this
	 * fragment's onClick.
	 */
	void initClickListener() {
		btn_Navigation.setOnClickListener(this);
		imgBtm_Navigation.setOnClickListener(this);
		btn_transferpoint.setOnClickListener(this);
	}

	/**
	 * The navigation row forwards to the navigation icon; the icon builds a Navgation from the
	 * store name and coordinates; transfer hands the store record to MainActivity.
	 */
	@Override public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btn_transferpoint:
				((MainActivity) getActivity()).transferPayment(authorizedStoreData);
			break;
			case R.id.linear_Navigation:
				imgBtm_Navigation.performClick();
			break;
			case R.id.imgBtm_Navigation:// 開啟導航
				Navgation navgation = new Navgation(getActivity(), store_name, latitude, longitude);
			break;
		}
	}

	/**
	 * Runs on the main looper so dialog work happens on the UI thread; code 0 dismisses and code 1
	 * shows the invoice dialog in mode 1, and both cases do nothing once the fragment is hidden or
	 * its activity is finishing.
	 */
	private Handler myElectronicReceiptHandler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:// UI dismiss
					if (isVisible() && getActivity() != null && !getActivity().isFinishing()
							&& showElectronicReceiptDialog != null && showElectronicReceiptDialog.isShowing()) {
						showElectronicReceiptDialog.dismiss();
					}
					break;
				case 1:// UI show
					if (isVisible() && getActivity() != null && !getActivity().isFinishing()) {
						showElectronicReceiptDialog = ElectronicInvoicesUI.showElectronicInvoices(getActivity(), 1);
						// Shows the dialog only if the call did not already show it.
						if (!showElectronicReceiptDialog.isShowing()) {
							showElectronicReceiptDialog.show();
						}
					}
					break;
			}
		}
	};

	@Override public void onDestroy() {
		super.onDestroy();
		//
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override public void onPause() {
		super.onPause();
	}

	/**
	 * The host toolbar is restyled and retitled each time this fragment resumes, since other
	 * fragments change it.
	 */
	@Override public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).showToolBar();
		((MainActivity) getActivity()).updateToolBarBackgroud(R.color.new_theme_background_color);
		((MainActivity) getActivity()).updateToolBarDrawerArrowColor(getResources().getColor(R.color.white));
		((MainActivity) getActivity()).updateToolBarTitle("店家詳細資料");
	}

	private View.OnKeyListener backListener = new View.OnKeyListener() {
		@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
			//  返回鍵
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Both the down and up events of a back press are consumed, but only the up event
				// pops, so one press removes one back-stack entry.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						getFragmentManager().popBackStackImmediate();
					}
					return true;
				}
				// For back with nothing to pop, false lets the event keep propagating. All other
				// keys return true and are consumed here.
				return false;
			}
			return true;
		}
	};
}
