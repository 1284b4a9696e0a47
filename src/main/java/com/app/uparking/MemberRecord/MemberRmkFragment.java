/*
 * Full-screen page listing the system remarks of one complaint record. onCreateView decodes the
 * record from the remark_data argument with Gson and hides MainActivity's toolbar. It then calls
 * initView, which connects a vertical RecyclerView with dividers to a MemberRemarkAdapter.
 * onDestroy shows the toolbar again, and the back arrow pops the fragment's back stack.
 */
package com.app.uparking.MemberRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.MemberRecord.MemberRecordComplaint_data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.google.gson.Gson;

public class MemberRmkFragment extends Fragment implements View.OnClickListener {
    private View inflatedView;
    private ImageView image_back;
    private TextView tv_Title;
    private MemberRecordComplaint_data memberRecordComplaint_data;
    private RecyclerView recyclerView;

    /**
     * The adapter reads the remark list of the record passed in, so the caller is expected to
     * supply remark_data. The layout manager is overridden so that items without layout params
     * fill the width and wrap their height.
     */
    private void initView(MemberRecordComplaint_data _MemberRecordComplaint_data) {
        image_back = (ImageView) inflatedView.findViewById(R.id.image_back);
        tv_Title = (TextView) inflatedView.findViewById(R.id.tv_Title);
        tv_Title.setText("系統備註記錄");
        image_back.setOnClickListener(this);
        recyclerView = (RecyclerView) inflatedView.findViewById(R.id.recycler_paid_details);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        MemberRemarkAdapter adapter = new MemberRemarkAdapter(_MemberRecordComplaint_data,getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // Pops only when an entry exists, so on an empty back stack the back arrow does
                // nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared memberpaid_layout provides the back arrow, the title and the
        // recycler_paid_details list.
        inflatedView = inflater.inflate(R.layout.memberpaid_layout, null);
        Bundle bundle = getArguments();
        if(bundle != null){
            Gson gson = new Gson();
            // The caller passes the record as a JSON string under remark_data; with no arguments
            // the field stays null.
            memberRecordComplaint_data = gson.fromJson(bundle.getString("remark_data"),MemberRecordComplaint_data.class);
        }
        inflatedView.setFocusable(true);
        inflatedView.setFocusableInTouchMode(true);
        ((MainActivity) getActivity()).hideToolBar();
        initView(memberRecordComplaint_data);
        return inflatedView;
    }

    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).showToolBar();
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
}
