/*
 * Lists product spec groups, each row showing a group name and a nested RecyclerView filled by a
 * new ProductSpecArrayAdapter, followed by one blank footer row sized from measured heights. When
 * a spec in a nested list is clicked and apdt_data has a non-empty spec list, the saved cart JSON
 * is parsed to total the quantity already held for that spec's apts_id. A
 * ProductSubSpecGroupBottomSheetFragment is then shown with that spec, the product name, m_as_id,
 * the bonus percent and the total. Options and summaries the sheet reports go to this adapter's
 * OnItemClickListener, and clicks on group rows or the footer send selectedOptions and
 * selectedSummary to the same listener.
 */
package com.app.uparking.AuthorizedStore.ProductSpec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.AuthorizedStore.AuthorizeData.Apdt_data;
import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_array;
import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_group;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductSpecGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Written only by runnables posted in onCreateViewHolder and both start at 0, so the footer is
     * 0 px tall until those runnables have run.
     */
    private int parentHeight;
    private int itemHeight;
    /**
     * Returned by getItemViewType and tested in onCreateViewHolder, where any type other than
     * VIEW_TYPE_ITEM builds the footer.
     */
    public static int VIEW_TYPE_ITEM = 1;
    public static int VIEW_TYPE_FOOTER = 2;
    private List<Product_spec_group> productSpecGroupList;
    public Apdt_data apdt_data;
    public float m_as_s4c_bonus_point_percent;
    public ProductSpecArrayAdapter mAdapter;
    /**
     * Cart total for the most recently clicked spec, passed to the bottom sheet as its starting
     * quantity.
     */
    private int newQuantity1 = 0;
    List<String> selectedOptions = new ArrayList<>();
    String selectedSummary = "";

    ProductSubSpecGroupBottomSheetFragment bottomSheetFragment;
    /**
     * Cart contents as JSON, parsed again on each spec click; updateSavedShoppingCartJson replaces
     * it.
     */
    private String savedShoppingCartJson = "";

    public ProductSpecGroupAdapter(Context context, List<Product_spec_group> val, RecyclerView recyclerView, Apdt_data apdtData, float m_as_s4c_bonus_point_percent, String savedShoppingCartJson) {
        this.productSpecGroupList = val;
        this.context = context;
        this.recyclerView = recyclerView;
        this.apdt_data = apdtData;
        this.savedShoppingCartJson = savedShoppingCartJson;
        this.m_as_s4c_bonus_point_percent = m_as_s4c_bonus_point_percent;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer: 3 groups give 4 rows, with the footer at position 3. A
        // null list gives no rows, not even the footer.
        return productSpecGroupList != null ? productSpecGroupList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == productSpecGroupList.size()) {
            return VIEW_TYPE_FOOTER; // 最後一個項目是空白
        }
        return VIEW_TYPE_ITEM; // 其他為正常項目
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer position is skipped because it has no group and its holder is not a
        // ProductSpecGroupViewHolder.
        if (position != productSpecGroupList.size()) {
            holder.itemView.setTag(position);
            Product_spec_group product_spec_group = productSpecGroupList.get(position);

            ProductSpecGroupViewHolder val = (ProductSpecGroupViewHolder) holder;
            val.tv_ApsgName.setText(product_spec_group.getApsg_name());

            if (product_spec_group.getProduct_spec_array().size() > 0) {
                // A new inner adapter is made on each bind. mAdapter holds the one
                // bound most recently.
                mAdapter = new ProductSpecArrayAdapter(this.context, product_spec_group.getProduct_spec_array());
                val.recyclerPrductSpecArray.setAdapter(mAdapter);
                val.recyclerPrductSpecArray.setItemAnimator(new DefaultItemAnimator());
                // Bound holders are reused, so without this check every rebind would stack one
                // more divider on the same nested list.
                if (val.recyclerPrductSpecArray.getItemDecorationCount() == 0) {
                    val.recyclerPrductSpecArray.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL));
                }

                mAdapter.setOnItemClickListener(new ProductSpecArrayAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // This position is the row within the nested spec list and hides the outer
                        // group position.
                        Product_spec_array spec_array = product_spec_group.getProduct_spec_array().get(position);
                        // The sheet opens only when apdt_data holds a non-empty spec list;
                        // otherwise the click has no effect.
                        if ((apdt_data.getProduct_spec_array() != null) && (apdt_data.getProduct_spec_array().size() > 0)) {

                            // The saved cart is parsed on each click. Quantities of every cart
                            // entry with the same apts_id are summed; for example, entries with 2
                            // and 3 give 5.
                            // Reset before summing so the count from an earlier click is not
                            // added to.
                            newQuantity1 = 0;
                            if (!TextUtils.isEmpty(savedShoppingCartJson)) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<Product_spec_array>>(){}.getType();
                                // Each cart entry is read back as a Product_spec_array and matched
                                // against the clicked spec by apts_id.
                                ArrayList<Product_spec_array> arrayList = gson.fromJson(savedShoppingCartJson, type);

                                String searchText = product_spec_group.getProduct_spec_array().get(position).getApts_id();
                                for (int i = 0; i < arrayList.size(); i++) {
                                    if (searchText.equals(arrayList.get(i).getApts_id())) {
                                        int quanity = arrayList.get(i).getSelectedQuantity();
                                        newQuantity1 += quanity;
                                    }
                                }
                            }

                            bottomSheetFragment = ProductSubSpecGroupBottomSheetFragment.newInstance(spec_array, apdt_data.getApdt_name(), apdt_data.getM_as_id(), m_as_s4c_bonus_point_percent, newQuantity1);
                            // The adapter's context has to be a MainActivity, because its fragment
                            // manager is used to show the sheet.
                            bottomSheetFragment.show(((MainActivity) context).getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                            // The sheet's results are not handled here; each options list and
                            // summary is passed straight to this adapter's listener, if one is
                            // set.
                            bottomSheetFragment.setmUpdataButtonTextListener(new ProductSubSpecGroupBottomSheetFragment.UpdataButtonTextListener(){
                                @Override
                                public void onUpdateView(List<String> options,String summary) {
                                    if (mOnItemClickListener != null) {
                                        mOnItemClickListener.onItemClick(options,summary);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // Group-row and footer clicks send these fields, which start as an empty list and an
            // empty string.
            mOnItemClickListener.onItemClick(selectedOptions,selectedSummary);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_spec_group_item, parent, false);
            itemView.setOnClickListener(this);

            // The heights are read after layout, once the views have sizes. Both are shared
            // fields, so the last item measured decides the itemHeight the footer uses.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    // 获取RecyclerView高度和Item View高度
                    parentHeight = recyclerView.getHeight();
                    itemHeight = itemView.getHeight();
                }
            });

            return new ProductSpecGroupViewHolder(itemView);

        } else {
            View view = new View(parent.getContext());
            view.setOnClickListener(this);
            // The height is set again once the heights have been measured. For example, a RecyclerView 1200 px
            // tall with 400 px items gives an 800 px footer.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight - itemHeight);
            view.setLayoutParams(params);
            // The footer height is recomputed when this runnable runs, so it uses whatever heights
            // the item runnables have stored by then rather than the values at creation.
            view.post(new Runnable() {
                @Override
                public void run() {
                    params.height = parentHeight - itemHeight;
                    view.setLayoutParams(params);
                }
            });
            return new FooterViewHolder(view);
        }
    }

    public static class ProductSpecGroupViewHolder extends RecyclerView.ViewHolder {
        private ProductSubSpecGroupAdapter.OnItemClickListener mOnItemClickListener = null;
        public TextView tv_ApsgName;
        public RecyclerView recyclerPrductSpecArray;

        public ProductSpecGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_ApsgName = itemView.findViewById(R.id.tv_ApsgName);

            // The nested list gets its own vertical layout manager here, once per holder, so
            // onBindViewHolder only has to swap adapters.
            recyclerPrductSpecArray = itemView.findViewById(R.id.recyclerPrductSpecArray);//设置布局管理器
            // Uses the item view's context because this nested class is static.
            recyclerPrductSpecArray.setLayoutManager(new LinearLayoutManager(itemView.getContext()));//设置为垂直布局，这也是默认的
            recyclerPrductSpecArray.setHasFixedSize(true);
        }

        public void setData(Product_spec_group product_spec_group) {

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Affects only later clicks, because the JSON is parsed at click time. A sheet that is already
     * open keeps the quantity it was given.
     */
    public void updateSavedShoppingCartJson(String newSavedShoppingCartJson) {
        this.savedShoppingCartJson = newSavedShoppingCartJson;
    }

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(List<String> options, String summary);
    }

    /**
     * Receives results from the bottom sheet as well as group-row and footer clicks, and each call
     * to the setter replaces the previous listener.
     */
    private ProductSpecGroupAdapter.OnItemClickListener mOnItemClickListener = null;

    //setter
    public void setOnItemClickListener(ProductSpecGroupAdapter.OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }
}
