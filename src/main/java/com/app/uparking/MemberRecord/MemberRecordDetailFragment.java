/*
 * Shows the detail screen for one parking booking record and lets the user cancel the booking,
 * record an exit, reopen payment or view an electronic invoice. newInstance stores the record as
 * JSON plus a mode string in the arguments. onCreateView reads the member token and calls init,
 * which binds and hides views, parses the record back and hands it to parking_information.
 * parking_information fills the texts and picks which buttons appear from the mode, plot type and
 * payment state. The cancel and exit buttons call delBookingLog and setAppearReturn; both show
 * MainActivity's progress dialog and pop the back stack when the result is "1".
 */
package com.app.uparking.MemberRecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.AppearReturnApi;
import com.app.uparking.API.DeleteApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.ElectronicInvoicesUI;
import com.app.uparking.CustomUI.ParkingPicture;
import com.app.uparking.DAO.MemberRecord2.Data;
import com.app.uparking.DAO.MemberRecord2.Deposit_data;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.BookingDetailsFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRecordDetailFragment extends Fragment implements OnClickListener, OnKeyListener {
	private View view;
	/**
	 * One of the mode strings that parking_information compares against; any other value falls
	 * through to its last default branch.
	 */
	private String mode;
	/**
	 * Read in onCreateView before init runs, and used when the exit button is clicked.
	 */
	private String token;
	/**
	 * The record parsed back from the "data" argument; it stays null if that argument is empty.
	 */
	private Data mData;
	private ImageView imgPlots, img_line1, img_line2, img_line3, img_line4, img_line5, img_line6, image_back;
	private ImageView image_1, image_2, image_3;
	private TextView tv_plate_no, tv_total_amount, tv_description, tv_canCredit_point, tv_plot_name, tv_address, tv_floor_numer;
	private TextView tv_booking_time, tv_transaction_time, tv_amounts_payable, tv_parking_description, tv_booking_gov;
	private TextView tv_community, tv_title2, bk_cash, bk_free_point, pks_discount, txt_bk_booking_point;
	private TextView tv_agreeConsent, tv_parking_time, tv_manual_billing, tv_Evaluation_score, tv_verification_chapter;
	private LinearLayout linear_Status, linearlayout_titile1, linearlayout_titile2, linear_agreeconsent, linear_shared;
	private LinearLayout btn_community_linearlayout, btn_ElectronicReceipt;
	/**
	 * Kept so onPause can dismiss the invoice dialog that the handler opens.
	 */
	private Dialog showElectronicReceiptDialog;
	private TextView tv_ElectronicType, tv_phone;
	private Button btn_out, btn_Repay, btnDeleteParkinglot, btnPksInOut;
	private SharedPreferences settings;
	private CheckBox is_agree;
	private ProgressBar progressBar;

	/**
	 * The Data object is serialized with Gson into the arguments bundle, and init parses it back
	 * with the same library, so every field the screen reads must survive a JSON round trip.
	 */
	public static MemberRecordDetailFragment newInstance(Data data, String mode) {
		MemberRecordDetailFragment fragment = new MemberRecordDetailFragment();
		Bundle args = new Bundle();
		String json = new Gson().toJson(data);
		args.putString("data", json);
		args.putString("mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fills every text and decides button visibility for one record. The booking, plot,
	 * parking-space and deposit sub-objects must be non-null, and so must the string codes it
	 * calls equals on (is_pd, cancel, plots_type, only_same_community, can_delete, right_enable,
	 * start and end dates); a null among them throws. Mode must be non-null as well.
	 */
	@SuppressLint("SetTextI18n")
	private void parking_information(Data data, String mode) {

		// init made the plate line visible, so it is hidden here only when the booking carries no
		// vehicle.
		if(data.getBooking_data().getVehicle_data() == null) {
			tv_plate_no.setVisibility(View.GONE);
		} else {
			tv_plate_no.setText("車牌 : " +  data.getBooking_data().getVehicle_data().getM_ve_plate_no());
		}

		tv_parking_time.setText("停車時長 : " + data.getBooking_data().getM_bkl_total_time());
		tv_amounts_payable.setText("應付金額 : " + data.getBooking_data().getM_bkl_estimate_point_int() + "元");
		// The same estimated free-point number is shown either way; is_pd "1" only changes the
		// label to parking points instead of free points.
		if(data.getBooking_data().getM_bkl_is_pd().equals("1")) {
			tv_canCredit_point.setText("抵用停車點數 : " + data.getBooking_data().getM_bkl_estimate_free_point() + "點");
		} else {
			tv_canCredit_point.setText("抵用免費點數 : " + data.getBooking_data().getM_bkl_estimate_free_point() + "點");
		}
		tv_total_amount.setText("停車費用 : " + data.getBooking_data().getM_bkl_estimate_total_point() + "元");

		// Repay appears only for a booking that is not cancelled ("0") and whose deposit has no
		// pay time yet; it opens BookingDetailsFragment with the booking id and the whole record.
		if(data.getBooking_data().getM_bkl_cancel().equals("0") && data.getDeposit_data().getM_dpt_pay_datetime() == null) {
			btn_Repay.setVisibility(View.VISIBLE);
			btn_Repay.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					((MainActivity) getActivity()).addFragment(BookingDetailsFragment.newInstance(data.getBooking_data().getM_bkl_id(), data));

				}
			});
		} else {
			btn_Repay.setVisibility(View.GONE);
		}

		// Plot types 300, 301 and 302 give ParkingPicture the plot's file logs when there are any,
		// otherwise the plot's lat/lng. Type 100 always uses the parking space's coordinates, and
		// every other type prefers the parking space's file logs.
		if(data.getPlot_data().getM_plots_type().equals("300") || data.getPlot_data().getM_plots_type().equals("301") || data.getPlot_data().getM_plots_type().equals("302")){
			if(data.getPlot_data().getFile_logs_array() != null && data.getPlot_data().getFile_logs_array().size() > 0) {
				new ParkingPicture(getActivity(), data.getPlot_data().getFile_logs_array(), imgPlots, progressBar);
			} else {
				new ParkingPicture(getActivity(), data.getPlot_data().getM_plots_lat(), data.getPlot_data().getM_plots_lng(), imgPlots, progressBar);
			}
		} else {
			if(data.getPlot_data().getM_plots_type().equals("100")) {

				// Only type 100 shows this line, with the booking's discount points for that road
				// segment.
				tv_manual_billing.setVisibility(View.VISIBLE);
				tv_manual_billing.setText("當日該路段優惠金額 : " + data.getBooking_data().getM_bkl_discount_point() + " 元");
				new ParkingPicture(getActivity(), String.valueOf(data.getPkspace_data().getM_pk_lat()), String.valueOf(data.getPkspace_data().getM_pk_lng()), imgPlots, progressBar);

			} else {

				if(data.getPkspace_data().getFile_logs_array() != null && data.getPkspace_data().getFile_logs_array().size() > 0) {
					new ParkingPicture(getActivity(), data.getPkspace_data().getFile_logs_array(), imgPlots, progressBar);
				} else {
					new ParkingPicture(getActivity(), String.valueOf(data.getPkspace_data().getM_pk_lat()), String.valueOf(data.getPkspace_data().getM_pk_lng()), imgPlots, progressBar);
				}

			}
		}

		// Three named modes get their own layout here, and any unknown mode takes the last else.
		// MyParkingRecordRecord goes to the outer else below.
		if (!mode.equals("MyParkingRecordRecord")) {
			if (mode.equals("ParkingSpaceBeReservationRecord")) {
				tv_floor_numer.setText("車位編號 : " + data.getPkspace_data().getM_pk_number());
				// Community visitor info is shown only for spaces limited to the same community;
				// an empty visit description is shown as "無" (none).
				if (data.getPkspace_data().getM_pk_only_same_community().equals("1") || data.getPkspace_data().getM_pk_only_same_community() == "1") {
					btn_community_linearlayout.setVisibility(View.VISIBLE);
					if (data.getBooking_data().getM_bkl_visit_description().equals("")) {
						tv_community.setText("無");
					} else {
						tv_community.setText(data.getBooking_data().getM_bkl_visit_description());
					}
				} else {
					btn_community_linearlayout.setVisibility(View.GONE);
				}
				if(data.getCan_delete().equals("1")) {
					btnDeleteParkinglot.setVisibility(View.VISIBLE);
					// Tag "2" makes the cancel dialog ask whether to cancel the booking on behalf
					// of the space's booker.
					btnDeleteParkinglot.setTag("2");
				} else {
					btnDeleteParkinglot.setVisibility(View.GONE);
				}

				// The exit button is offered only for plot type "0" when the record reports
				// can_appear 1.
				if(data.getPlot_data().getM_plots_type().equals("0") && data.getCan_appear() == 1) {
					btn_out.setVisibility(View.VISIBLE);

					btn_out.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The mode and status 1 are passed as arguments, but setAppearReturn
							// sends only the token and booking id to the API.
							setAppearReturn(token, data.getBooking_data().getM_bkl_id(), mode, 1);

						}
					});
				} else {
					btn_out.setVisibility(View.GONE);
				}

				tv_parking_description.setVisibility(View.GONE);
				tv_floor_numer.setVisibility(View.GONE);
			} else {
				// Receive-payment mode shows no delete or exit button.
				if (mode.equals("ParkingSpaceReceivePaymentRecord")) {
					tv_floor_numer.setText("車位編號 : " + data.getPkspace_data().getM_pk_number());
					btnDeleteParkinglot.setVisibility(View.GONE);
					btn_out.setVisibility(View.GONE);
					tv_floor_numer.setVisibility(View.GONE);
					tv_parking_description.setVisibility(View.GONE);
				} else {
					// Roadside mode relabels the plot line as a road segment name and the number
					// as a grid number, and hides the address and status rows.
					if (mode.equals("NewTaiPeiRoadsideParkingRecord")) {
						tv_plot_name.setText("路段名稱 : " + data.getPlot_data().getM_plots_name());
						tv_floor_numer.setText("格號 : " + data.getPkspace_data().getM_pk_number());
						tv_parking_description.setVisibility(View.GONE);
						tv_address.setVisibility(View.GONE);
						linear_Status.setVisibility(View.GONE);
					} else {
						tv_floor_numer.setVisibility(View.GONE);
						tv_parking_description.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// In the member's own record mode, type 100 plots show the road segment and space
			// number and hide the address, description and status rows.
			if(data.getPlot_data().getM_plots_type().equals("100")) {
				tv_plot_name.setText("路段名稱 : " + data.getPlot_data().getM_plots_name());
				tv_floor_numer.setText("車位編號 : " + data.getPkspace_data().getM_pk_number());

				tv_address.setVisibility(View.GONE);
				tv_parking_description.setVisibility(View.GONE);
				linear_Status.setVisibility(View.GONE);
			} else {

				// A floor without "B" gets "F" appended, so "3" becomes "3F" while "B2" stays
				// "B2". A null floor would throw here.
				String floor = data.getPkspace_data().getM_pk_floor();
				if(!floor.contains("B")) {
					floor = floor + "F";
				}

				tv_floor_numer.setText("車位樓層與編號: " + floor + " / " + data.getPkspace_data().getM_pk_number() + "號");
				tv_parking_description.setText("停車位說明 : \n" + data.getPkspace_data().getM_pk_inout_way());

				// The rating is halved as a float, so 9 shows "4.5" and 8 shows "4.0".
				String score = String.valueOf(data.getPlot_data().getM_plots_rating() / 2F);
				tv_Evaluation_score.setText(score);

				// Codes 2, 1, 0 and 3 map to verified, verifying, not yet verified and
				// verification failed. Any other code leaves the text as the layout set it.
				if(data.getPlot_data().getM_plots_right_enable().equals("2")) {
					tv_verification_chapter.setText("認證成功");
				} else {
					if(data.getPlot_data().getM_plots_right_enable().equals("1")) {
						tv_verification_chapter.setText("認證中");
					} else {
						if(data.getPlot_data().getM_plots_right_enable().equals("0")) {
							tv_verification_chapter.setText("尚未認證");
						} else {
							if(data.getPlot_data().getM_plots_right_enable().equals("3")) {
								tv_verification_chapter.setText("認證失敗");
							}
						}
					}
				}

				// This is true when the booking start is 30 minutes away or less, including starts
				// already past, since the difference is then negative. With a 10:00 start, at
				// 09:45 the difference is 15 and the flag is true; at 09:00 it is 60 and the flag
				// is false. Integer division truncates, so 30 min 59 s still counts as 30. A start
				// that cannot be parsed leaves the flag false.
				boolean time = false;
				try {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date curDate = new Date(); // 获取当前时间

					Date date = simpleDateFormat.parse(data.getBooking_data().getM_bkl_start_date() + " " + data.getBooking_data().getM_bkl_start_time());
					long diff = date.getTime() - curDate.getTime();
					long min = diff / (1000 * 60);
					if (min <= 30) {
						time = true;
					} else {
						time = false;
					}
				}  catch (Exception e) {
					time = false;
				}

				boolean isSoon = time;
				// The order decides the tag. An unpaid, deletable booking always gets "3", even
				// when it starts soon. Otherwise a booking starting soon with no parking log, or
				// with a log that has no start time, gets "1". Any other deletable booking gets
				// "0", and a booking that cannot be deleted hides the button.
				if(data.getDeposit_data().getM_dpt_pay_datetime() == null && data.getCan_delete().equals("1")) {
					btnDeleteParkinglot.setTag("3");
					btnDeleteParkinglot.setVisibility(View.VISIBLE);
				} else if(data.getBooking_data().getParking_log() == null && (isSoon == true) && data.getCan_delete().equals("1")) {
					btnDeleteParkinglot.setTag("1");
					btnDeleteParkinglot.setVisibility(View.VISIBLE);
				} else if(data.getBooking_data().getParking_log() != null && data.getBooking_data().getParking_log().getM_pl_start_time() == null && (isSoon == true) && data.getCan_delete().equals("1")) {
					btnDeleteParkinglot.setTag("1");
					btnDeleteParkinglot.setVisibility(View.VISIBLE);
				} else {
					if(!data.getCan_delete().equals("1")) {
						btnDeleteParkinglot.setVisibility(View.GONE);
					} else {
						btnDeleteParkinglot.setTag("0");
						btnDeleteParkinglot.setVisibility(View.VISIBLE);
					}
				}
			}

			// In the member's own record mode the exit button is never offered.
			btn_out.setVisibility(View.GONE);

			// Only the first invoice is used: its number is the button text, and the whole
			// Deposit_data is kept in the tag so the handler can read it later.
			if(data.getDeposit_data().getInvoice_array() != null && data.getDeposit_data().getInvoice_array().size() > 0) {
				btn_ElectronicReceipt.setVisibility(View.VISIBLE);
				tv_ElectronicType.setText(data.getDeposit_data().getInvoice_array().get(0).getInv_number());

				btn_ElectronicReceipt.setTag(data.getDeposit_data());
				btn_ElectronicReceipt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A background thread waits 500 ms and then posts what=1 to the
						// main-looper handler, which builds the dialog on the UI thread. If the
						// wait is interrupted, the error is logged through Activity_logApi only
						// while the fragment is still attached.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(500);

									Message msg = new Message();
									msg.what = 1;
									myElectronicReceiptHandler.sendMessage(msg);

								} catch (Exception e) {
									if(getActivity() != null) {
										new Activity_logApi(getActivity(), "付款資訊頁面, 電子發票異常", "ElectronicReceiptDialog", "ElectronicReceiptDialog Exception : " + e.getMessage());
									}
								}
							}
						}).start();
					}
				});

			} else {
				btn_ElectronicReceipt.setVisibility(View.GONE);
			}
		}

		// This check runs after the mode branches and overrides their community setting. The row
		// stays visible only when the space is limited to the same community and the plot type is
		// "0".
		if (!data.getPkspace_data().getM_pk_only_same_community().equals("1") || !data.getPlot_data().getM_plots_type().equals("0")) {
			btn_community_linearlayout.setVisibility(View.GONE);
		} else {
			btn_community_linearlayout.setVisibility(View.VISIBLE);
			if (data.getBooking_data().getM_bkl_visit_description().equals("")) {
				tv_community.setText("無");
			} else {
				tv_community.setText(data.getBooking_data().getM_bkl_visit_description());
			}
		}

		// The second section header is hidden unless the community row or the invoice button is
		// showing.
		if(!(btn_community_linearlayout.getVisibility() == View.VISIBLE || btn_ElectronicReceipt.getVisibility() == View.VISIBLE)) {
			linearlayout_titile2.setVisibility(View.GONE);
		} else {
			linearlayout_titile2.setVisibility(View.VISIBLE);
		}

		// For type 100 the first line shows the government parking number and the second shows the
		// period. Other types show the period on the first line and the pay time on the second. A
		// same-day period prints the date once, as "D 08:00 ~ 10:00"; otherwise both dates are
		// printed.
		if (data.getPlot_data().getM_plots_type().equals("100")) {
			tv_booking_time.setText("停車單號 : " + data.getBooking_data().getM_bkl_gov_id());

			if(data.getBooking_data().getM_bkl_start_date().equals(data.getBooking_data().getM_bkl_end_date())) {
				tv_transaction_time.setText("停車時間 : " + data.getBooking_data().getM_bkl_start_date() + " " + data.getBooking_data().getM_bkl_start_time() + " ~ " + data.getBooking_data().getM_bkl_end_time());
			}else {
				tv_transaction_time.setText("停車時間 : " + data.getBooking_data().getM_bkl_start_date() + " " + data.getBooking_data().getM_bkl_start_time() + " ~ " + data.getBooking_data().getM_bkl_end_date() + " " + data.getBooking_data().getM_bkl_end_time());
			}


		} else {
			if(data.getBooking_data().getM_bkl_start_date().equals(data.getBooking_data().getM_bkl_end_date())) {
				tv_booking_time.setText("停車時間 : " + data.getBooking_data().getM_bkl_start_date() + " " + data.getBooking_data().getM_bkl_start_time() + " ~ " + data.getBooking_data().getM_bkl_end_time());
			}else {
				tv_booking_time.setText("停車時間 : " + data.getBooking_data().getM_bkl_start_date() + " " + data.getBooking_data().getM_bkl_start_time() + " ~ " + data.getBooking_data().getM_bkl_end_date() + " " + data.getBooking_data().getM_bkl_end_time());
			}

			if(data.getDeposit_data().getM_dpt_pay_datetime() == null) {
				tv_transaction_time.setVisibility(View.GONE);
			} else {
				tv_transaction_time.setVisibility(View.VISIBLE);
				tv_transaction_time.setText("交易時間 : " + data.getDeposit_data().getM_dpt_pay_datetime());
			}

			tv_plot_name.setText("停車場 : " + data.getPlot_data().getM_plots_name());
			// The post code and the three address lines are joined with no separators.
			tv_address.setText("地址 : " + data.getPlot_data().getM_plots_address_post_code() + data.getPlot_data().getM_plots_address_line1() + data.getPlot_data().getM_plots_address_line2() + data.getPlot_data().getM_plots_address_line3());

			// The in/out button is hidden for every plot except type 100, which keeps the layout's
			// own visibility.
			btnPksInOut.setVisibility(View.GONE);
		}

		// The dialog text is chosen from the tag set above. "0" warns that the refund is manual
		// and takes about five working days, "1" warns of a fee for cancelling within 30 minutes
		// of the start, "2" asks about cancelling for the booker, and anything else is a plain
		// confirmation.
		btnDeleteParkinglot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				String dialogMessage;
				if(v.getTag().toString().equals("0")) {
					dialogMessage = "您確定要取消您在停車場(" + data.getPlot_data().getM_plots_name() + ")預約車位嗎?" + "\n\n" + "目前無法即時線上退款，我們將會儘快為您退款\n 請等待數日由人工返回現金(約 5 個工作天)";
				} else if(v.getTag().toString().equals("1")) {
					dialogMessage = "您確定要取消該筆預約嗎?" + "\n\n" + "若於預約時間前30分鐘內取消，\n易停網將酌收手續費(預約停車30分鐘之費用)";
				} else if(v.getTag().toString().equals("2")) {
					dialogMessage = "您確定要替車位預約者取消該筆預約嗎?";
				} else {
					dialogMessage = "您確定要取消您在停車場(" + data.getPlot_data().getM_plots_name() + ")預約車位嗎? ";
				}

				DialogMessage dialog = new DialogMessage((MainActivity) getActivity(),"取消該筆預約", dialogMessage, "我要取消", "略過", null, null);
				dialog.setDialogListener(new DialogListener() {

					@Override
					public void onPositiveClick() {
						// The token is read again from the stored member info at click time rather
						// than taken from the field.
						SharedPreferences settings = getActivity().getSharedPreferences("LOGIN", Activity.MODE_PRIVATE);
						String token = UparkingUtil.GetMemberInfo(getActivity()).getToken();

						delBookingLog(data.getBooking_data().getM_bkl_id(), token, data.getPlot_data().getM_plots_address_city());
					}

					@Override
					public void onNegativeClick() {

					}

					@Override
					public void onNeutralButton() {

					}
				});
			}
		});
	}

	// API
	public void delBookingLog(String bLid, String token, String city) {
		// Cancels a booking by id. The progress dialog is hidden on both error and completion.
		// Result "1" pops this fragment at once. System code SCID0000000009 goes to
		// MainActivity.errorHandler, but only while the fragment is visible, and any other failure
		// shows the server's description in a dialog.
		DeleteApi api = new DeleteApi(getContext());
		if(getActivity() != null) {
			((MainActivity) getActivity()).showProgressDialog();
		}

		api.setApiResponseListener_DelBookingLog(new ApiResponseListener() {

			@Override
			public void onError(String errorCode, String error) {
				if(getActivity() != null) {
					((MainActivity) getActivity()).hideProgressDialog();
				}
			}

			@Override
			public void onCompleted(JSONObject response) {

				if(getActivity() != null) {
					((MainActivity) getActivity()).hideProgressDialog();
				}

				try {
					if(response.getString("result").equals("1")) {

						if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
							getFragmentManager().popBackStackImmediate();
						}

					} else {
						// getString throws when a key is missing, so a response without systemCode
						// or description ends in the catch below and shows nothing to the user.
						if(response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")) {
							if(isVisible()) {
								((MainActivity) getActivity()).errorHandler("SCID0000000009");
							}
						} else {
							UparkingConst.dialogMessage(getActivity(), "取消預約失敗", response.getString("description"), "確定", "", "0");
						}
					}

				} catch (JSONException e) {
					// Stack traces are printed only when the debug flag is on; the user gets no
					// message.
					if(UparkingConst.DEBUG(getActivity())) {
						e.printStackTrace();
					}
				}
			}
		});
		// The listener is registered before the request is executed.
		api.executeDelBookingLog(bLid, token);
	}

	/**
	 * Binds every view by id. Several fields point to ids with other names; for example the plate
	 * number goes in R.id.tv_InanPlotsName and the booking time in R.id.pkl_name. It also hides
	 * the views this screen never fills, then parses the arguments and fills the page.
	 */
	public void init(View v) {
		image_back = v.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		imgPlots = (ImageView) v.findViewById(R.id.imgPlots);

		linear_Status = (LinearLayout) v.findViewById(R.id.linear_Status);
		tv_Evaluation_score = (TextView) v.findViewById(R.id.tv_Evaluation_score);
		tv_verification_chapter = (TextView) v.findViewById(R.id.tv_verification_chapter);
		tv_plate_no = (TextView) v.findViewById(R.id.tv_InanPlotsName);
		tv_plate_no.setVisibility(View.VISIBLE);
		tv_booking_time = (TextView) v.findViewById(R.id.pkl_name);
		tv_parking_time = (TextView) v.findViewById(R.id.pkl_description);
		tv_transaction_time = (TextView) v.findViewById(R.id.pkl_address_description);
		tv_total_amount = (TextView) v.findViewById(R.id.txt_total);
		tv_total_amount.setVisibility(View.VISIBLE);
		tv_canCredit_point = (TextView) v.findViewById(R.id.pks_floor_no);
		tv_amounts_payable = (TextView) v.findViewById(R.id.txt_inout_way);
		tv_manual_billing = (TextView) v.findViewById(R.id.txt_manual_billing);
		tv_booking_gov = (TextView) v.findViewById(R.id.tv_booking_gov);
		tv_booking_gov.setText("車位資訊");

		tv_plot_name = (TextView) v.findViewById(R.id.bk_carPlatNo);
		tv_address = (TextView) v.findViewById(R.id.bk_startDate);
		tv_floor_numer = (TextView) v.findViewById(R.id.bk_endDate);
		tv_parking_description = (TextView) v.findViewById(R.id.bk_totaltime);
		pks_discount = (TextView) v.findViewById(R.id.pks_discount);
		pks_discount.setVisibility(View.GONE);
		bk_cash = (TextView) v.findViewById(R.id.bk_cash);
		bk_cash.setVisibility(View.GONE);
		bk_free_point = (TextView) v.findViewById(R.id.bk_free_point);
		bk_free_point.setVisibility(View.GONE);
		txt_bk_booking_point = (TextView) v.findViewById(R.id.txt_bk_booking_point);
		txt_bk_booking_point.setVisibility(View.GONE);

		linearlayout_titile2 = (LinearLayout) v.findViewById(R.id.linearlayout_titile2);
		linearlayout_titile1 = (LinearLayout) v.findViewById(R.id.linearlayout_titile1);
		linear_agreeconsent = (LinearLayout) v.findViewById(R.id.linear_agreeconsent);
		tv_title2 = (TextView) v.findViewById(R.id.tv_title2);
		tv_title2.setText("其他資訊");
		linear_shared = (LinearLayout) v.findViewById(R.id.linear_shared);
		tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		linear_shared.setVisibility(View.GONE);
		btn_community_linearlayout = (LinearLayout) v.findViewById(R.id.btn_community_linearlayout);
		tv_community = (TextView) v.findViewById(R.id.tv_community);
		btn_community_linearlayout.setVisibility(View.GONE);

		btn_ElectronicReceipt = (LinearLayout) v.findViewById(R.id.btn_ElectronicReceipt);
		tv_ElectronicType = (TextView) v.findViewById(R.id.tv_ElectronicType);

		progressBar = v.findViewById(R.id.progress_Bar);

		btn_ElectronicReceipt.setVisibility(View.GONE);

		linear_agreeconsent.setVisibility(View.GONE);
		image_1 = (ImageView) v.findViewById(R.id.img_1);
		image_2 = (ImageView) v.findViewById(R.id.img_2);
		image_3 = (ImageView) v.findViewById(R.id.img_3);
		img_line1 = (ImageView) v.findViewById(R.id.img_line1);
		img_line2 = (ImageView) v.findViewById(R.id.img_line2);
		img_line3 = (ImageView) v.findViewById(R.id.img_line3);
		img_line4 = (ImageView) v.findViewById(R.id.img_line4);
		img_line5 = (ImageView) v.findViewById(R.id.img_line5);
		img_line6 = (ImageView) v.findViewById(R.id.img_line6);
		img_line1.setVisibility(View.GONE);
		img_line2.setVisibility(View.GONE);
		img_line3.setVisibility(View.GONE);
		img_line4.setVisibility(View.GONE);
		img_line5.setVisibility(View.GONE);
		img_line6.setVisibility(View.GONE);
		image_1.setVisibility(View.GONE);
		image_2.setVisibility(View.GONE);
		image_3.setVisibility(View.GONE);
		tv_description = (TextView) v.findViewById(R.id.tv_description);
		tv_description.setVisibility(View.GONE);
		tv_agreeConsent = (TextView) v.findViewById(R.id.tv_agreeConsent);
		tv_agreeConsent.setVisibility(View.GONE);
		is_agree = (CheckBox) v.findViewById(R.id.is_agree);
		is_agree.setVisibility(View.GONE);
		btn_Repay = (Button) v.findViewById(R.id.btnPay);
		btn_Repay.setVisibility(View.GONE);
		btnDeleteParkinglot = (Button) v.findViewById(R.id.btnDeleteMyRecord);
		btnPksInOut = (Button) v.findViewById(R.id.btnPksInOut);
		btn_out = (Button) v.findViewById(R.id.btn_out);

		Gson gson = new Gson();
		// Gson returns null for the empty default string, so a missing "data" argument skips
		// parking_information and leaves the page unfilled.
		mData = gson.fromJson(getArguments().getString("data", ""), Data.class);
		mode = getArguments().getString("mode", "");

		if (mData != null) {
			parking_information(mData, mode);
		}
	}

	@Override
	public void onClick(View v) {
		// The back icon pops this fragment and restores MainActivity's toolbar, which onResume had
		// hidden.
		if (v.getId() == R.id.image_back) {
			getFragmentManager().popBackStack();
			((MainActivity) getActivity()).showToolBar();
			image_back.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The token must be set before init, because the exit button's listener reads the field
		// when clicked.
		view = inflater.inflate(R.layout.member_record_details_layout, null);

		settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

		token = UparkingUtil.GetMemberInfo(getActivity()).getToken();
		init(view);

		// The root view takes focus so that onKey receives the hardware back key.
		view.setFocusable(true);
		view.setOnKeyListener(this);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		return view;
	}

	@Override
	public void onDestroy() {
		((MainActivity) getActivity()).showToolBar();
		// Resets a shared static flag in UparkingConst whenever this fragment is destroyed.
		UparkingConst.isBtnInformation = true;

		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is handled on key up only, and true is returned for every event, so all keys are
		// consumed while this view has focus.
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				break;
			case KeyEvent.ACTION_UP:
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					getFragmentManager().popBackStack();
					((MainActivity) getActivity()).showToolBar();
					image_back.setVisibility(View.GONE);
				}
				break;
		}

		return true;
	}

	@Override
	public void onPause(){
		super.onPause();

		// The invoice dialog is dismissed when the fragment pauses, and a BadTokenException from a
		// window that is already gone is ignored.
		try {
			if (showElectronicReceiptDialog != null) {
				showElectronicReceiptDialog.dismiss();
			}

		} catch (WindowManager.BadTokenException e) {

		}

	}

	@Override
	public void onResume() {
		// The toolbar is hidden while this screen is showing; back, the back icon and onDestroy
		// show it again.
		super.onResume();

		((MainActivity) getActivity()).hideToolBar();
	}

	// APIs
	public void setAppearReturn(final String token, final String bookingLogId, final String stopType, final int appearStatus) {
		// Records the exit for a booking. On result "1" it shows a success snackbar and pops this
		// fragment. SCID0000000009 goes to errorHandler while visible, and other failures show
		// "出場失敗" (exit failed) with the server's description.
		AppearReturnApi appearReturnApi = new AppearReturnApi(getActivity());
		if(getActivity() != null) {
			((MainActivity) getActivity()).showProgressDialog();
		}

		appearReturnApi.setApiResponseListener_AppearReturn(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject response) {
				if(getActivity() != null) {
					((MainActivity) getActivity()).hideProgressDialog();
				}

				try {
					if(response.getString("result").equals("1")) {
						if(getActivity() != null) {
							((MainActivity) getActivity()).mSnackbarMessage("出場成功");
						}

						if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
							getFragmentManager().popBackStackImmediate();
						}

					} else {
						if(response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")) {
							if(isVisible()) {
								((MainActivity) getActivity()).errorHandler("SCID0000000009");
							}
						}else {
							if(isVisible()) {
								if (getActivity() != null) {
									((MainActivity) getActivity()).mSnackbarMessage("出場失敗: " + response.getString("description"));
								}
							}
						}

					}


					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onError(String errorCode, String error) {
				if(getActivity() != null) {
					((MainActivity) getActivity()).hideProgressDialog();
				}
			}
		});

		// Only the token and booking id come from the caller; the other four values are fixed
		// empty strings and 0.
		appearReturnApi.executeAppear(token, bookingLogId, "", 0F, "", "");
	}

	/**
	 * Runs on the main looper so the invoice dialog is built on the UI thread. Message 1 shows the
	 * dialog only while the fragment is visible and its activity is not finishing; message 0 does
	 * nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myElectronicReceiptHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					break;

				case 1:
					if (isVisible() && getActivity() != null && !getActivity().isFinishing()) {
						try {
							// The Deposit_data comes from the tag stored when the button was set
							// up, and its first invoice is the one shown.
							Deposit_data depositData = (Deposit_data) btn_ElectronicReceipt.getTag();
							showElectronicReceiptDialog = ElectronicInvoicesUI.showElectronicInvoices(getActivity(), depositData.getInvoice_array().get(0));

							// The dialog is shown only if it is not already showing, and a
							// BadTokenException from a closed window is ignored.
							if (!showElectronicReceiptDialog.isShowing()) {
								showElectronicReceiptDialog.show();
							}

						} catch (WindowManager.BadTokenException e) {

						}
					}
					break;
			}
		};  };
}
