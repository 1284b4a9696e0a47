/*
 * Shows a list of news items fetched from the server, plus two buttons that dismiss it.
 * onCreateView inflates the layout, sets up the list and the buttons, then starts the request. The
 * request callback fills the list only when the response's result field is "1"; errors are ignored
 * and leave the list empty. Both buttons end by calling back into MainActivity, and one of them
 * first stores today's date in shared preferences.
 */
package com.app.uparking.NewsRecycler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.NewsApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.NewsData;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private  View rootView;

    /**
     * Builds and runs a NewsApi request whose listener turns the whole JSON response into NewsData
     * with Gson. It then hands that data and the host activity to a new adapter. mRecyclerView
     * must already be set; this holds because onCreateView calls this only after finding the list
     * view.
     */
    private void mNewsApi() {
        NewsApi mNewsApi = new NewsApi(getActivity());
        mNewsApi.setApi_Listener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    // Any other result value leaves the list without an adapter. So does a missing
                    // result field, because getString then throws JSONException, which is only
                    // printed.
                    if (response.getString("result").equals("1")) {
                        Gson gson = new Gson();
                        NewsData mNewsData;
                        mNewsData = gson.fromJson(response.toString(), NewsData.class);

                        NewsHolderAdapter mNewsHolderAdapter = new NewsHolderAdapter(
                                mNewsData, ((MainActivity) getActivity()));
                        mRecyclerView.setAdapter(mNewsHolderAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String state, String message) {
            }
        });
        mNewsApi.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Saves today's date, formatted as year-month-day, under KEY_DATE. There is no break
            // after this case, so execution continues into the btn_Close case and also calls
            // mFirstAppCheckPayment.
            case R.id.btn_NotReminded:
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("KEY_DATE",		//	記錄今天日期，今日不再提醒
                        Context.MODE_PRIVATE);
                SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd");
                Date curDateTime = new Date();
                String mTime = formatTime.format(curDateTime);
                sharedPreferences.edit().putString("KEY_DATE", mTime).commit();
            case R.id.btn_Close:
                ((MainActivity) getActivity()).mFirstAppCheckPayment();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_dialog_itemlayout, container, false);
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView_News);
        Button btnNotReminded = rootView.findViewById(R.id.btn_NotReminded);
        Button btnClose = rootView.findViewById(R.id.btn_Close);
        // The layout manager is set before mNewsApi runs, so the adapter set in the callback can
        // lay out rows as soon as it arrives.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        btnNotReminded.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        mNewsApi();

        return rootView;
    }

    @Override
    public void onResume() {
        // Hides the host's toolbar each time the fragment resumes; the cast assumes the host
        // activity is MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).hideToolBar();
    }
}
