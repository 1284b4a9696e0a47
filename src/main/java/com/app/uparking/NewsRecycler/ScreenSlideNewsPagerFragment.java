/*
 * Shows a full-screen, swipeable news carousel with a page indicator, plus a save and quick-order
 * area for items whose promo is "6". onCreateView reads the member token and the bundle arguments
 * before initPagerView builds the adapter, so the data is parsed first. Selecting a page copies
 * that item's ns_id and m_asad_id into fields that the save and quick-order buttons later use. A
 * successful save adds the id to savedNsIds, so the button stays disabled when the page is
 * revisited. The close button either calls mFirstAppCheckPayment directly for history entries or
 * first asks whether to hide news for the rest of the day.
 */
package com.app.uparking.NewsRecycler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.NewsApi;
import com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStoreTabFragment;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.NewsV2Data;
import com.app.uparking.DAO.NewsV2_data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.rd.PageIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSlideNewsPagerFragment extends Fragment implements View.OnClickListener {
	private ImageButton img_btnClose;  //右上角關閉(close)鈕
	private Button btn_Fastorder,btn_SaveProduct;  // 快速下單
	private ViewPager2 viewPager;
	private ScreenSlideNewsPagerAdapter pagerAdapter;

	private PageIndicatorView pageIndicatorView;  //for ViewPager 圖片跑馬燈上下chip

	private TextView tv_PointDescription;  //取得點數說明
	private LinearLayout linear_latestNews;    //最新消息 多保留區 ： 儲存鈕與說明

	private View inflatedView;  //整個view，findViewID 用
	/**
	 * promo is overwritten on every page selection, but ns_id and m_asad_id are set only on
	 * promo-6 pages, so other pages leave the values of the last promo-6 page in place.
	 */
	private String promo = "";
	/**
	 * Empty when there is no member info or the token is empty; mNewsApi sends this value.
	 */
	private String token = "";
	private String ns_id = "";
	private String m_asad_id = "";
	private int current_position = 0;
	/**
	 * Set from the "isRecordFragment" argument; a value of 1 makes the close button skip the
	 * dialog.
	 */
	private int isRecordFragment = 0;  //來自歷史紀錄的 跳轉
	private MemberInfo memberInfo; //取得會員資料(判斷是否登入/ 註冊會員)

	private int dotscount = 0;
	private ImageView[] mDots; //底下的一排小圈圈

	private NewsV2Data newsV2Data;  //多筆圖片資訊
	/**
	 * Needed because a save does not change newsV2Data, so is_resserved_news would still read as
	 * unsaved when the user swipes back to the page.
	 */
	private Set<String> savedNsIds = new HashSet<>();  //本畫面已儲存的 ns_id

	public ScreenSlideNewsPagerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		inflatedView = inflater.inflate(R.layout.news_fragment_view_pager_layout, null);  //此行沒埋入最外層版面
		viewPager = (ViewPager2) inflatedView.findViewById(R.id.pager);
		img_btnClose = (ImageButton) inflatedView.findViewById(R.id.img_btnClose);
		btn_Fastorder = (Button) inflatedView.findViewById(R.id.btn_Fastorder);
		btn_SaveProduct = (Button) inflatedView.findViewById(R.id.btn_SaveProduct);
		pageIndicatorView = (PageIndicatorView)inflatedView.findViewById(R.id.pageIndicatorView);
		tv_PointDescription = (TextView) inflatedView.findViewById(R.id.tv_PointDescription);
		linear_latestNews = (LinearLayout) inflatedView.findViewById(R.id.linear_latestNews);
		memberInfo = UparkingUtil.GetMemberInfo(getActivity());   //取得會員資料(判斷是否登入/ 註冊會員)
		if (memberInfo != null && !memberInfo.getToken().equals("")) {  //以防是註冊會員
			token = memberInfo.getToken();
		} else {
			token = "";
		}
		// Arguments must be read before initPagerView builds the adapter from newsV2Data. A
		// missing "NewsV2Data" string hands Gson a null, which leaves newsV2Data null and gives an
		// empty pager.
		Bundle mBundle = getArguments();
		Gson mGson = new Gson();
		if (mBundle != null) {  //取得前一畫面傳入的資料
			newsV2Data = mGson.fromJson(mBundle.getString("NewsV2Data", null), NewsV2Data.class);
			isRecordFragment = mBundle.getInt("isRecordFragment", 0);
		}

		img_btnClose.setOnClickListener(this);
		btn_Fastorder.setOnClickListener(this);
		btn_SaveProduct.setOnClickListener(this);


		// The root view must be focusable in touch mode to receive key events; otherwise
		// backListener would never see the back key.
		inflatedView.setFocusable(true);
		inflatedView.setFocusableInTouchMode(true);
		inflatedView.setOnKeyListener(backListener);

		initPagerView();
		return inflatedView;
	}

	@Override
	public void onResume(){
		super.onResume();
		((MainActivity) getActivity()).hideToolBar();  //隱藏上面的ToolBar
	}

	private void initPagerView() {
		// The pages skip null entries, so the list the page callback indexes drops them too.
		if(newsV2Data != null) newsV2Data.getData().removeAll(Collections.singleton(null));
		pagerAdapter = new ScreenSlideNewsPagerAdapter(this, newsV2Data);  //新聞 輪播圖 Adapter 產生
		viewPager.setAdapter(pagerAdapter);
		// For example, three items show a three-dot indicator on the first dot, while zero items
		// hide the indicator.
		if(pagerAdapter.getItemCount() > 0){  //有圖在顯示
			pageIndicatorView.setVisibility(View.VISIBLE);
			pageIndicatorView.setCount(pagerAdapter.getItemCount());
			pageIndicatorView.setSelection(0);
		}else{   //無圖不顯示下方的tip
			pageIndicatorView.setVisibility(View.GONE);
		}
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				pageIndicatorView.setSelection(position);
				promo = newsV2Data.getData().get(position).getPromo();
				// Only promo "6" shows the points line and save button. For any other promo the
				// area is hidden, but the stored ns_id and m_asad_id are kept.
				if(promo.equals("6")){ //底下需加多一行 說明 點數資訊
					linear_latestNews.setVisibility(View.VISIBLE);
					ns_id = newsV2Data.getData().get(position).getNsId();
					m_asad_id = newsV2Data.getData().get(position).getMAsadId();
					tv_PointDescription.setText("按保存可獲得停車點數"+newsV2Data.getData().get(position).getPoint()+"點");
					// Only "1" or a save made on this screen counts as saved. Any other value enables
					// the button again, since the same button is reused across pages.
					if(newsV2Data.getData().get(position).getIs_resserved_news().equals("1") || savedNsIds.contains(ns_id)){  //已儲存
						btn_SaveProduct.setEnabled(false);
						btn_SaveProduct.setText("已保存");
					}else{
						btn_SaveProduct.setEnabled(true);
						btn_SaveProduct.setText("保存商品");
					}

				}else{
					linear_latestNews.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Fetches the news list with the current token and, on result "1", replaces newsV2Data with
	 * the parsed response; the adapter keeps the list it copied when it was built. An empty list
	 * or a non-"1" result calls mFirstAppCheckPayment and shows a snackbar, and on failure the
	 * snackbar carries the server's title and description.
	 */
	private void mNewsApi(){
		NewsApi newsApi = new NewsApi(getActivity());
		newsApi.setApi_Listener(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject joResult) {
				try {
					if(joResult.getString("result").equals("1")){ //代表成功
						Gson mGson = new Gson();
						newsV2Data = mGson.fromJson(joResult.toString(),NewsV2Data.class);
						if(newsV2Data != null && newsV2Data.getData().size() > 0){

						}else{
							((MainActivity) getActivity()).mFirstAppCheckPayment();
							((MainActivity) getActivity()).mSnackbarMessage("無任何最新消息資訊");
						}
					}else{
						((MainActivity) getActivity()).mFirstAppCheckPayment();
						((MainActivity) getActivity()).mSnackbarMessage(joResult.getString("title")+","+joResult.getString("description"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// JSON errors and API errors are both reported through Activity_logApi rather
					// than shown to the user.
					new Activity_logApi(getActivity(),"NewsApi JSONException", e.getMessage(),"");
				}
			}
			@Override
			public void onError(String title, String message) {
				new Activity_logApi(getActivity(), "NewsApi onError", title,message);
			}
		});
		newsApi.execute_NewsV2(token);  //執行api
	}

	/**
	 * The ns_id parameter shadows the field, so the callback records the id from the click even if
	 * the user swipes to another page before the response arrives.
	 */
	private void reservedAPI(String token,String ns_id) {
		((MainActivity) getActivity()).showProgressDialog();
		NewsApi reservedAPI = new NewsApi(getActivity());
		reservedAPI.setApi_Listener(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject joResult) {
				// The progress dialog shown before the call is hidden after this try/catch and in
				// onError, so it closes on success, server failure, JSON errors and API errors
				// alike.
				try {
					if (joResult.getString("result").equals("1")) { //代表成功
						// Marking the id locally lets onPageSelected keep the button disabled for
						// this page. A non-"1" result only shows the server's title and
						// description in a dialog and does not change the button.
						savedNsIds.add(ns_id);
						btn_SaveProduct.setEnabled(false);
						btn_SaveProduct.setText("已保存");
					} else {
						UparkingConst.dialogMessage(getActivity(), joResult.getString("title"), joResult.getString("description"), "確定", "", "0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new Activity_logApi(getActivity(), "reservedAPI JSONException", e.getMessage(), "");
				}
				((MainActivity) getActivity()).hideProgressDialog();  //關閉 progress顯示
			}

			@Override
			public void onError(String title, String message) {
				((MainActivity) getActivity()).hideProgressDialog();  //關閉 progress顯示
				new Activity_logApi(getActivity(), "reservedAPI onError", title, message);
			}
		});
		reservedAPI.execute_Reserved(token,ns_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_btnClose:
				showCloseDialog();
				break;
			// Without a token there is no break, so control falls through to the btn_Fastorder
			// case, whose else branch shows the login/register dialog. With a token, the return
			// stops it before that case.
			case R.id.btn_SaveProduct:  //儲存商品
				if (memberInfo != null && !memberInfo.getToken().equals("")) {  //以防是註冊會員
					reservedAPI(memberInfo.getToken(),ns_id);
					return;
				}
			case R.id.btn_Fastorder:
				if (memberInfo != null && !memberInfo.getToken().equals("")) {  //以防是註冊會員
					// m_asad_id is empty until a promo-6 page has been selected, so quick order
					// does nothing before then.
					if(m_asad_id == null || m_asad_id.equals("")){
						return;
					}
					Fragment mAuthorizedStoreTabFragment = new AuthorizedStoreTabFragment();
					Bundle bundle = new Bundle();
					bundle.putString("m_asad_id", m_asad_id);
					bundle.putInt("startIndex", 2);
					mAuthorizedStoreTabFragment.setArguments(bundle);
					((MainActivity) getActivity()).replaceFragment(mAuthorizedStoreTabFragment);
				}else{
					((MainActivity) getActivity()).mLoginAndVehicle_Dialog("尚未登入/註冊會員",
							"登入/註冊會員後即可使用功能,是否前往?", "0");
				}
				break;
		}
	}

	private View.OnKeyListener backListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
			// Only key down calls onBackPressed, so one press moves back one page.
			// Returning false lets the back event keep propagating, while every other key is
			// consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					onBackPressed();
				}
				return false;
			} else {
				return true;
			}
		}
	};

	/**
	 * Steps back one page per press, for example from page 2 to page 1; on the first page it
	 * changes nothing.
	 */
	public void onBackPressed() {  // 接聽back 按鈕
		if(viewPager.getCurrentItem() != 0){
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1 );
		}
	}

	/**
	 * For history entries (isRecordFragment 1) it calls mFirstAppCheckPayment without a dialog.
	 * Otherwise it reuses reaction_report_layout with only the title, the first checkbox and the
	 * confirm button visible.
	 */
	public void showCloseDialog() { //拉出新視窗
		if (isRecordFragment == 1) { //代表從歷史紀錄界面跳轉
			((MainActivity) getActivity()).mFirstAppCheckPayment();
		} else {
			try {
				AlertDialog.Builder dlgReaction = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View reaction_report_layout = inflater.inflate(R.layout.reaction_report_layout, null);
				Button btn_close = (Button) reaction_report_layout.findViewById(R.id.btn_close);
				final Button btn_push_evaluation = (Button) reaction_report_layout.findViewById(R.id.btn_push_evaluation);
				TextView tvTitle = (TextView) reaction_report_layout.findViewById(R.id.tvTitle);
				TextView tvOtherOption = (TextView) reaction_report_layout.findViewById(R.id.tvOtherOption);

				final CheckBox ch_1 = (CheckBox) reaction_report_layout.findViewById(R.id.ch_1);
				CheckBox ch_2 = (CheckBox) reaction_report_layout.findViewById(R.id.ch_2);
				final EditText et_other_suggestion = (EditText) reaction_report_layout.findViewById(R.id.et_other_suggestion);

				tvTitle.setText("關閉最新消息");
				ch_1.setText("今日不再顯示");
				tvOtherOption.setVisibility(View.GONE);
				btn_close.setVisibility(View.GONE);
				ch_2.setVisibility(View.GONE);
				et_other_suggestion.setVisibility(View.GONE);
				dlgReaction.setView(reaction_report_layout); //dialog 內容
				dlgReaction.setCancelable(true);
				final AlertDialog dialog = dlgReaction.create();
				dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);  //圓角

				btn_close.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				btn_push_evaluation.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// When the box is checked, today's date in yyyy-MM-dd format is committed
						// synchronously under "KEY_DATE" in the preferences file of the same name.
						// Checked or not, mFirstAppCheckPayment runs and the dialog closes.
						if (ch_1.isChecked()) { //勾選 今日不再顯示
							SharedPreferences mPreferences = getActivity().getSharedPreferences("KEY_DATE", Context.MODE_PRIVATE);
							SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
							Date mDate = new Date();
							String KEY_DATE = mSimpleDateFormat.format(mDate);
							mPreferences.edit().putString("KEY_DATE", KEY_DATE).commit();  //取得現在的時間並儲存
						}
						((MainActivity) getActivity()).mFirstAppCheckPayment();
						dialog.dismiss();
					}

				});
				dialog.show();
			} catch (Exception e) {
				// Any exception while building or showing the dialog is only logged to Crashlytics
				// with the member id, so no dialog appears.
				FirebaseCrashlytics.getInstance().log("id: " + memberInfo.getMember_id() + "\n" + "Exception" + e.getMessage());
			}
		}
	}

}
