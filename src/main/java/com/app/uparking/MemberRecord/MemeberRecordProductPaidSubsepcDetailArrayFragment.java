/*
 * Full-screen page titled 商品明細 that lists one paid product detail group. onCreateView decodes the
 * group from the product_paid_detail_group argument with Gson, hides MainActivity's toolbar and
 * calls initView. initView sets a vertical RecyclerView to a
 * MemeberRecordProductPaidSubsepcGroupDetailArrayAdapter built from that group. The back arrow
 * pops the activity's support fragment back stack.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.ProductPaid.As_product_paid_detail_group;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.google.gson.Gson;

public class MemeberRecordProductPaidSubsepcDetailArrayFragment extends Fragment implements View.OnClickListener {
    private View inflatedView;
    private ImageView image_back;
    private TextView tv_Title;
    private As_product_paid_detail_group asProductPaidDetailGroup;
    private RecyclerView recyclerView;

    /**
     * Receives the decoded group from onCreateView. The layout manager override gives items
     * inflated without a parent full width and wrap-content height.
     */
    private void initView(As_product_paid_detail_group As_product_paid_detail_group) {
        tv_Title = (TextView) inflatedView.findViewById(R.id.tv_Title);
        image_back = (ImageView) inflatedView.findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        recyclerView = (RecyclerView) inflatedView.findViewById(R.id.recycler_paid_details);
        // Declares that adapter changes do not alter the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        MemeberRecordProductPaidSubsepcGroupDetailArrayAdapter adapter = new MemeberRecordProductPaidSubsepcGroupDetailArrayAdapter(As_product_paid_detail_group, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        tv_Title.setText("商品明細");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // Uses the activity's support fragment manager and pops only when it has at least
                // one entry.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses memberpaid_layout for its back arrow, title and recycler_paid_details list.
        inflatedView = inflater.inflate(R.layout.memberpaid_layout, null);
        Bundle bundle = getArguments();
        if(bundle != null){
            Gson gson = new Gson();
            // Without arguments the group stays null, and initView receives null.
            asProductPaidDetailGroup = gson.fromJson(bundle.getString("product_paid_detail_group"),As_product_paid_detail_group.class);
        }
        inflatedView.setFocusable(true);
        inflatedView.setFocusableInTouchMode(true);
        ((MainActivity) getActivity()).hideToolBar();
        initView(asProductPaidDetailGroup);
        return inflatedView;
    }

    @Override
    public void onDestroy() {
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
