/*
 * Shows each sub-spec group of a product as a row with its name, a required or optional label and
 * a nested list of its options, and gathers the user's choices across all groups. onBindViewHolder
 * reads the group's minimum and maximum selection, sets the group's optional flag, and hands the
 * group to a SubspecDetailArrayAdapter that draws the options. When that inner adapter reports a
 * check change, this adapter recounts the group's checked options to decide whether the group
 * meets its minimum. It then updates a running price, an id list and a list of chosen options
 * shared by all groups, and passes them to the listener. Choices are recorded only while a
 * listener is set through setOnItemClickListener.
 */
package com.app.uparking.AuthorizedStore.ProductSpec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ProductSubSpecGroupData;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.SubspecDetailArray;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

public class ProductSubSpecGroupAdapter extends RecyclerView.Adapter<ProductSubSpecGroupAdapter.ProductSubSpecGroupViewHolder> implements View.OnClickListener {

    /**
     * checkedCount holds only the most recent group's recount, while totalPrice is one running sum
     * over every group, raised on check and lowered on uncheck.
     */
    private int checkedCount = 0, totalPrice = 0;
    private boolean isTo_meet_the_conditions = false;

    private List<ProductSubSpecGroupData> productSubSpecGroupDataList;
    private OnItemClickListener mOnItemClickListener = null;
    private Context context;

    /**
     * Ids of the chosen options across all groups; the contains checks below keep an id from being
     * added twice or removed when absent.
     */
    private List<String> subspec_detail_id_array;
    /**
     * Chosen option objects, kept in step with the id list, each stamped with the name of its
     * group.
     */
    private List<SubspecDetailArray> subspecDetailArray_List;
    private List<ProductSubSpecGroupData> productSubSpecGroupDataList2;

    /**
     * Replaced on every bind, so it only refers to the inner adapter of the most recently bound
     * row.
     */
    private SubspecDetailArrayAdapter mAdapter;

    /**
     * The context supplies the label colors and the inner layout managers; every shared list
     * starts empty, with the price at 0.
     */
    public ProductSubSpecGroupAdapter(Context context, List<ProductSubSpecGroupData> productSubSpecGroupDataList) {
        this.productSubSpecGroupDataList = productSubSpecGroupDataList;
        this.context = context;
        subspec_detail_id_array = new ArrayList<>();

        subspecDetailArray_List = new ArrayList<>();

        productSubSpecGroupDataList2 = new ArrayList<>();
    }

    // 計算 list 中 IsChecked 為 true 的數量
    private int updateCheckedCount(List<SubspecDetailArray> subspecDetailArrays) {
        int checkCount = 0;

        for (SubspecDetailArray subspecDetailArray : subspecDetailArrays) {
            if (subspecDetailArray.getIsChecked()) {
                checkCount++;
            }
        }

        // An empty list gives 0, which still satisfies a min_select of 0 in the group check below.
        return checkCount;
    }

    @Override
    public int getItemCount() {
        return productSubSpecGroupDataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductSubSpecGroupViewHolder holder, int position) {
        // set item position
        holder.itemView.setTag(position);

        // set text
        ProductSubSpecGroupData _ProductSubSpecGroupData = productSubSpecGroupDataList.get(position);
        holder.tvAssgName.setText(_ProductSubSpecGroupData.getAssg_name());

        // Both limits arrive as strings; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        int min_select = Integer.valueOf(_ProductSubSpecGroupData.getAssg_min_select());
        int max_select = Integer.valueOf(_ProductSubSpecGroupData.getAssg_max_select());

        // For example, min 1 and max 1 reads "必須選擇 1 項"; min 2 and max 3 takes the second branch;
        // min 0 and max 2 is optional. Min 0 with max 0 matches no branch, so the row keeps
        // whatever texts it showed before and the optional flag is left as it was.
        if (min_select == 1 && max_select == 1) {
            holder.tvSelectSrting.setText("必須選擇 "+min_select+" 項");
            holder.tvTransFormColor.setText("必填");
            _ProductSubSpecGroupData.setOptional(false);
        } else if (min_select > 0) {
            holder.tvTransFormColor.setText("必填");
            holder.tvSelectSrting.setText("至少選擇 "+min_select+" 項，最多 "+max_select+" 項");
            _ProductSubSpecGroupData.setOptional(false);
        } else if (min_select == 0 && max_select > 0) {
            holder.tvTransFormColor.setText("選填");
            holder.tvSelectSrting.setText("最多選擇 "+max_select+" 項");
            _ProductSubSpecGroupData.setOptional(true);
        }

        // 子規格選項列表
        if (_ProductSubSpecGroupData.getSubspec_detail_array().size() > 0) {
            // The inner adapter also gets this row's RecyclerView so that a single-select check
            // can uncheck the other attached rows.
            mAdapter = new SubspecDetailArrayAdapter(context, _ProductSubSpecGroupData, min_select, max_select, holder.recyclerPrductSpecDetailArray);
            holder.recyclerPrductSpecDetailArray.setAdapter(mAdapter);
            holder.recyclerPrductSpecDetailArray.setItemAnimator(new DefaultItemAnimator());

            mAdapter.setOnItemClickListener(new SubspecDetailArrayAdapter.OnItemClickListener() {
                @Override
                public void onSubspecDetailArrayItemClick(View view, int position, String assd_id, boolean isChecked, int assd_price, List<SubspecDetailArray> subspecDetailArrayList) {
                    /**
                     * checkedCount 是計算 list 中 IsChecked 為 true 的數量，如果 min_select 的值為 3，只有 2 個 checkbox 為 true，checkedCount 值會是 2，
                     * checkedCount 達到 min_select 時，該 SubspecGroup 即滿足條件
                     */
                    checkedCount = updateCheckedCount(subspecDetailArrayList);

                    // For example, with min_select 2, two checked options turn the label green and
                    // one turns it red; the color first changes on the first callback, not at
                    // bind.
                    if (checkedCount >= min_select) {
                        _ProductSubSpecGroupData.setTo_meet_the_conditions(true);
                        holder.tvTransFormColor.setTextColor(context.getColor(R.color.green));
                    } else {
                        _ProductSubSpecGroupData.setTo_meet_the_conditions(false);
                        holder.tvTransFormColor.setTextColor(context.getColor(R.color.red));
                    }

                    // An option with an empty id is neither recorded nor reported.
                    if (mOnItemClickListener != null && !assd_id.isEmpty()) {
                        // 如果目前的操作是 checked and 陣列沒有儲存 assd_id
                        // 則將 assd_id 給新增至陣列中
                        if (isChecked && !subspec_detail_id_array.contains(assd_id)) {
                            // The sum spans groups: checking a 10 option in one group and a 20
                            // option in another gives 30, and unchecking the first leaves 20.
                            totalPrice += assd_price; // 加總所有 SubspecDetailArray 的 assd_price
                            subspec_detail_id_array.add(assd_id); // 儲存 SubspecDetailArray 的 assd_id

                            // 將群組名稱寫入用戶選取的 subspec data
                            for (int i = 0; i < subspecDetailArrayList.size(); i++) {
                                if (assd_id.equals(subspecDetailArrayList.get(i).getAssd_id())) {
                                    subspecDetailArrayList.get(i).setAssg_name(_ProductSubSpecGroupData.getAssg_name());
                                    subspecDetailArray_List.add(subspecDetailArrayList.get(i));
                                    // position becomes the option's index within this group's
                                    // list, not the index of the group row.
                                    position = i;
                                    break;
                                }
                            }
                        }
                        // 如果目前的操作是 !checked and 陣列儲存 assd_id 則將 assd_id 從陣列中給移除
                        else if (!isChecked && subspec_detail_id_array.contains(assd_id)) {
                            // The contains guard means a repeated uncheck report does not subtract
                            // the price a second time.
                            totalPrice -= assd_price;
                            subspec_detail_id_array.remove(assd_id);

                            for (int i = 0; i < subspecDetailArrayList.size(); i++) {
                                if (assd_id.equals(subspecDetailArrayList.get(i).getAssd_id())) {
                                    // List.remove(Object) drops the first element equal to this
                                    // option.
                                    subspecDetailArray_List.remove(subspecDetailArrayList.get(i));
                                    position = i;
                                    break;
                                }
                            }
                        }
                        // The listener gets this group's row view and the shared lists themselves,
                        // so it sees every later change to them.
                        mOnItemClickListener.onProductSubSpecGroupItemClick(holder.itemView, position, totalPrice, subspec_detail_id_array, subspecDetailArray_List, productSubSpecGroupDataList2);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag set at bind gives the group's position; this reports the current totals
            // without changing them.
            mOnItemClickListener.onProductSubSpecGroupItemClick(v, (int) v.getTag(), totalPrice, subspec_detail_id_array, subspecDetailArray_List, productSubSpecGroupDataList2);
        }
    }

    @NonNull
    @Override
    public ProductSubSpecGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subspec_array_group_item, parent, false);
        // This adapter is the click listener of every group row.
        v.setOnClickListener(this);

        return new ProductSubSpecGroupViewHolder(v);
    }

    public class ProductSubSpecGroupViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAssgName, tvTransFormColor, tvSelectSrting; // textview
        public RecyclerView recyclerPrductSpecDetailArray; // RecyclerView

        public ProductSubSpecGroupViewHolder(@NonNull View itemView) {
            super(itemView);

            // bind textview
            this.tvAssgName = (TextView) itemView.findViewById(R.id.tvAssgName);
            this.tvTransFormColor = (TextView) itemView.findViewById(R.id.tvTransFormColor);
            this.tvSelectSrting = (TextView) itemView.findViewById(R.id.tvSelectSrting);

            // RecyclerView
            this.recyclerPrductSpecDetailArray = (RecyclerView) itemView.findViewById(R.id.recyclerPrductSpecDetailArray);

            // LayoutManager
            recyclerPrductSpecDetailArray.setLayoutManager(new LinearLayoutManager(context));
            // Each holder gets its own vertical layout manager for its options.
            recyclerPrductSpecDetailArray.setHasFixedSize(true);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * totalProductSubSpecPrice is the summed price of all chosen options, and the two lists
         * hold their ids and objects in the order they were chosen.
         */
        void onProductSubSpecGroupItemClick(View view, int position, int totalProductSubSpecPrice, List<String> subspec_assd_id_List, List<SubspecDetailArray> subspecDetailArray, List<ProductSubSpecGroupData> subspecGroupListList);
    }
}
