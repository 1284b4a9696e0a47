/*
 * Shows the item list of one store product purchase, with a back button and the toolbar hidden.
 * onCreateView parses the ProductPaidData passed as JSON under "product_paid_detail_data" and
 * hides the MainActivity toolbar. It then calls initView, which builds the list with
 * AthorizeStoreProductPaidDetailAdapter. Tapping an item that has sub-spec groups serialises that
 * item under "product_paid_detail_group" and adds a
 * MemeberRecordProductPaidSubsepcDetailArrayFragment; items without sub-specs do nothing.
 * onDestroy shows the toolbar again, and the back button pops the fragment back stack.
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

import com.app.uparking.DAO.ProductPaid.ProductPaidData;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.google.gson.Gson;

/**
 * 廠商商品購買付款明細
 */
public class AthorizeStoreProductPaidDetailFragment extends Fragment implements View.OnClickListener {

    // 宣告layout物件
    private View inflatedView;
    private ImageView image_back;
    private RecyclerView recyclerView;
    private AthorizeStoreProductPaidDetailAdapter reportStatusAdapter;
    /**
     * Parsed once from the arguments; it stays null when the fragment was created without
     * arguments.
     */
    private ProductPaidData productPaidData;
    private TextView tv_Title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 連接memberpaid_layout.xml
        inflatedView = inflater.inflate(R.layout.memberpaid_layout, null);

        Bundle data = getArguments();
        if (data != null) {
            // The caller must put the purchase as ProductPaidData-shaped JSON under this exact
            // key.
            productPaidData = new Gson().fromJson(data.getString("product_paid_detail_data"), ProductPaidData.class);
        }

        inflatedView.setFocusable(true);
        inflatedView.setFocusableInTouchMode(true);

        ((MainActivity) getActivity()).hideToolBar();
        // Built only after inflatedView exists, because initView finds every child view inside it.
        initView(productPaidData);


        return inflatedView;
    }

    private void initView(final ProductPaidData productPaidData) {
        tv_Title = inflatedView.findViewById(R.id.tv_Title);

        image_back = inflatedView.findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        recyclerView = inflatedView.findViewById(R.id.recycler_paid_details);
        // The list's own size does not depend on the adapter's contents, so changes to the items
        // do not force a relayout of the RecyclerView.
        recyclerView.setHasFixedSize(true);
        // Rows fill the list's width, since the adapter inflates them with no parent and they get
        // these default params.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Adds a divider between purchase items.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(linearLayoutManager);
        reportStatusAdapter = new AthorizeStoreProductPaidDetailAdapter(productPaidData, getActivity());
        recyclerView.setAdapter(reportStatusAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        reportStatusAdapter.setOnItemClickListener(new AthorizeStoreProductPaidDetailAdapter.OnItemClickListener() {
                                                       @Override
                                                       public void onItemClick(View view, int pos) {
                                                           // pos indexes the same group list the adapter copied
                                                           // in order, so it picks the item the user tapped.
                                                           if (productPaidData != null) {
                                                               // Only items with at least one sub-spec group open a
                                                               // detail page; taps on other items are ignored.
                                                               if (productPaidData.getAs_product_paid_detail_group().get(pos).getSubspec_group_detail_array() != null && productPaidData.getAs_product_paid_detail_group().get(pos).getSubspec_group_detail_array().size() > 0) {
                                                                   Fragment fragment = new MemeberRecordProductPaidSubsepcDetailArrayFragment();
                                                                   Bundle data = new Bundle();                    //创建数据包裹
                                                                   // The receiving fragment has to read the item JSON
                                                                   // under "product_paid_detail_group".
                                                                   data.putString("product_paid_detail_group", new Gson().toJson(productPaidData.getAs_product_paid_detail_group().get(pos)));        //把商品明細存入数据包裹data中，并命名为product_paid_detail_group
                                                                   fragment.setArguments(data); // Passing bundle to our fragment instance.

                                                                   ((MainActivity) getActivity()).addFragment(fragment);
                                                               }
                                                           }
                                                       }
                                                   }

        );

        tv_Title.setText("商品購買明細記錄");
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the toolbar that onCreateView hid, so the screen underneath gets it back.
     */
    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).showToolBar();
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                // With an empty back stack the back button does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    getFragmentManager().popBackStack();
                break;
        }
    }


}
