/*
 * Builds a list screen in code and asks EvaluationApi for the evaluations of one lot or space. It
 * fills the list when the answer arrives. The listener adds one row per item, sends an expired
 * session to MainActivity.errorHandler, or leaves the list empty.
 */
package com.app.uparking.Evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.EvaluationApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.Util.UparkingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the drivers' evaluations (score and comment) of one of my lots (evaluationType "0",
 * argument plots_id) or spaces ("1", pks_id). Scores are stored 1-10 and shown halved, as stars.
 */
public class EvaluationFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built in code, not inflated; the empty text starts hidden and can show
        // only after a response.
        final ListView listView = new ListView(getActivity());
        final TextView emptyView = new TextView(getActivity());
        emptyView.setText("目前沒有評價");
        emptyView.setVisibility(View.GONE);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(emptyView);
        layout.addView(listView);

        // getArguments() must not be null, because the next line reads from it directly.
        Bundle bundle = getArguments();
        boolean isSpace = bundle.getString("evaluationType", "0").equals("1");
        // Only one of the two ids is sent and the other is ""; any type other than "1", or no type
        // at all, counts as a lot.
        String plotsId = isSpace ? "" : bundle.getString("plots_id", "");
        String pksId = isSpace ? bundle.getString("pks_id", "") : "";

        EvaluationApi api = new EvaluationApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // The reply can arrive after the fragment is detached, when getActivity() is null
                // and no adapter could be built.
                if (getActivity() == null) return;
                ArrayList<String> rows = new ArrayList<>();
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            // For example, a score of 7 becomes "★ 3.5"; a missing comment shows
                            // as an empty string after the stars.
                            rows.add("★ " + item.optDouble("score") / 2 + "  " + item.optString("evalution"));
                        }
                    } else if (jsonObject.optString("systemCode").equals("SCID0000000009")) {
                        ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached after a failed result or a parse error, so the empty text shows
                // whenever no row was added.
                emptyView.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onError(String title, String message) {
            }
        });
        api.execute(UparkingUtil.GetMemberInfo(getActivity()).getToken(), plotsId, pksId);
        ((MainActivity) getActivity()).updateToolBarTitle("評價");
        return layout;
    }
}
