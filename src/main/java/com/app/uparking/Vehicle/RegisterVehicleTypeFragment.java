/*
 * Loads the car model list from CarModelApi and shows it in one ListView in two stages: brands
 * first, then the models of the tapped brand. The field trademark tells which stage is showing.
 * Tapping a model builds the "trademark model" label and finds it in the list of the
 * CreateCarModelFragment in the same fragment manager. It then selects that spinner position and
 * pops this page. Tapping the header in the model stage goes back to the brand list.
 */
package com.app.uparking.Vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.uparking.API.CarModelApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.CarModel.CarModel;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 選擇車型: picks a brand, then one of its models, from the GetVehicleType list and selects that
 * "trademark model" entry in the trademark spinner of the CreateCarModelFragment underneath.
 */
public class RegisterVehicleTypeFragment extends Fragment {

	TextView tv_trademark;
	ListView lv_vehicle_type;
	CarModel carModel;
	/** The chosen brand; empty while the brand list is shown. */
	String trademark = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register_vehicle_type, container, false);
		tv_trademark = rootView.findViewById(R.id.tv_trademark);
		lv_vehicle_type = rootView.findViewById(R.id.lv_vehicle_type);

		tv_trademark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header acts only in the model stage; in the brand stage there is no brand to
				// undo.
				if (!trademark.equals(""))
					showTrademarks();
			}
		});
		lv_vehicle_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				String item = (String) adapterView.getItemAtPosition(i);
				// The same ListView serves both stages, so the tapped text is a brand while
				// trademark is empty and a model otherwise.
				if (trademark.equals(""))
					showModels(item);
				else
					setVehicleType(trademark + " " + item);
			}
		});
		getVehicleType(UparkingUtil.GetMemberInfo(getActivity()).getToken());
		return rootView;
	}

	private void showTrademarks() {
		trademark = "";
		tv_trademark.setText("請選擇廠牌");
		ArrayList<String> list = new ArrayList<>();
		// Brands are deduplicated with contains in order of first appearance; for example, entries
		// A-x, B-y, A-z list A, B.
		for (int i = 0; i < carModel.getData().length; i++) {
			if (!list.contains(carModel.getData()[i].getTrademark()))
				list.add(carModel.getData()[i].getTrademark());
		}
		lv_vehicle_type.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list));
	}

	private void showModels(String selectTrademark) {
		trademark = selectTrademark;
		tv_trademark.setText("廠牌 : " + selectTrademark + "（點此重選廠牌）");
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < carModel.getData().length; i++) {
			if (carModel.getData()[i].getTrademark().equals(selectTrademark))
				list.add(carModel.getData()[i].getModel());
		}
		lv_vehicle_type.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list));
	}

	/**
	 * CreateCarModelFragment labels its spinner entries "trademark model" in the order of the same
	 * list, and reads the chosen model (sizes, kind_id) from the spinner's position.
	 */
	private void setVehicleType(String vehicleTrademark) {
		for (Fragment fragment : getFragmentManager().getFragments()) {
			if (fragment instanceof CreateCarModelFragment && ((CreateCarModelFragment) fragment).trademarkList != null) {
				int index = ((CreateCarModelFragment) fragment).trademarkList.indexOf(vehicleTrademark);
				// A label missing from the spinner list leaves the current selection as it is, and
				// the page still pops below.
				if (index >= 0)
					((CreateCarModelFragment) fragment).trademarkSpinner.setSelection(index, true);
			}
		}
		getFragmentManager().popBackStack();
	}

	//取得車型清單
	public void getVehicleType(String memberToken) {
		final MainActivity activity = (MainActivity) getActivity();
		activity.showProgressDialog();
		CarModelApi carModelApi = new CarModelApi(activity);
		carModelApi.setApiResponseListener(new ApiResponseListener() {
			@Override
			public void onCompleted(JSONObject result) {
				activity.hideProgressDialog();
				// The response can arrive after the user has left. The dialog is hidden first so
				// it is not left showing, and the list is filled only while this page is visible.
				if (!isVisible())
					return;
				try {
					if (result.getString("result").equals("1")) {
						// showTrademarks reads carModel, so it runs only after this assignment.
						// Until a successful load, trademark stays empty and the header tap does
						// nothing.
						carModel = new Gson().fromJson(result.toString(), CarModel.class);
						showTrademarks();
					} else if (result.optString("systemCode").equals("SCID0000000009")) {
						activity.errorHandler("SCID0000000009");
					} else {
						activity.mSnackbarMessage(result.getString("description"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String title, String message) {
				activity.hideProgressDialog();
			}
		});
		carModelApi.execute(memberToken, "");
	}
}
