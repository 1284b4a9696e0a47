/*
 * Full-screen page that lists the paid-detail point entries of one MemberRecordPaid_data record.
 * onCreateView rebuilds the record from the JSON string stored under "memberRecordPaid_data" in
 * the fragment arguments and hides the MainActivity toolbar. It then calls initView to set up the
 * RecyclerView with MemberRecordPaidDetailsAdapter. onDestroy shows the toolbar again, and the
 * back image pops the fragment back stack.
 */
package com.app.uparking.MemberRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.MemberRecord.MemberRecordPaid_data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.google.gson.Gson;

public class MemberRecordPaidDetailsFragment extends Fragment implements View.OnClickListener {

    private View inflatedView;
    private ImageView image_back;
    private RecyclerView recyclerView;
    private MemberRecordPaid_data memberRecordPaid_data;

    /**
     * Requires inflatedView to be set already, which is why onCreateView calls this only after
     * inflating the layout.
     */
    private void initView(MemberRecordPaid_data Data) {

        image_back = inflatedView.findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        recyclerView = inflatedView.findViewById(R.id.recycler_paid_details);
        recyclerView.setHasFixedSize(true);
        // Overridden so that each row defaults to full width and its own content height. The
        // adapter inflates rows without a parent, so these defaults are the ones applied.
        LinearLayoutManager stackFromEndLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        stackFromEndLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(stackFromEndLayoutManager);

        MemberRecordPaidDetailsAdapter memberRecordPaidDetailsAdapter = new MemberRecordPaidDetailsAdapter(Data, getActivity());
        recyclerView.setAdapter(memberRecordPaidDetailsAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:

                // Pops only when the back stack has an entry, so tapping back on a fragment that
                // was added without one does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    getFragmentManager().popBackStack();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are expected to hold the record as JSON, which Gson turns back into a
        // MemberRecordPaid_data. With no arguments, the field stays null and is passed to initView
        // as it is.
        inflatedView = inflater.inflate(R.layout.memberpaid_layout, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            memberRecordPaid_data = new Gson().fromJson(
                    bundle.getString("memberRecordPaid_data"), MemberRecordPaid_data.class);
        }
        // Makes the root view focusable, including in touch mode, so it can take focus.
        inflatedView.setFocusable(true);
        inflatedView.setFocusableInTouchMode(true);
        ((MainActivity) getActivity()).hideToolBar();

        initView(memberRecordPaid_data);

        return inflatedView;
    }

    /**
     * Paired with hideToolBar in onCreateView, so the toolbar comes back when this fragment is
     * destroyed. Both calls need the host to be MainActivity.
     */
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
