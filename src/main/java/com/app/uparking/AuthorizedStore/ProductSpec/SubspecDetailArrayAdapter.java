package com.app.uparking.AuthorizedStore.ProductSpec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ProductSubSpecGroupData;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.SubspecDetailArray;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of one spec group. A RadioButton is used when min and max are both 1; otherwise a
 * CheckBox is used, capped at max_select.
 */
public class SubspecDetailArrayAdapter extends RecyclerView.Adapter<SubspecDetailArrayAdapter.SubspecDetailArrayViewHolder> implements View.OnClickListener {

    private ProductSubSpecGroupData _ProductSubSpecGroupData;

    private OnItemClickListener mOnItemClickListener = null;
    private Context context;

    /**
     * Rows of separate RecyclerView items share no RadioGroup. This reference lets a checked radio
     * reach its sibling rows.
     */
    private RecyclerView recyclerView; // 從 ProductSubSpecGroupAdapter 中傳遞的 RecyclerView

    public List<SubspecDetailArray> subspecDetailArrayList;

    private int min_select;
    private int max_select;
    /**
     * This counts the checked boxes, starting from the options the data already marks checked.
     */
    private int selectedCount = 0;

    private String assd_id = "";
    private boolean isChecked;
    private int assdPrice = 0, totalAssdPrice = 0;

    public SubspecDetailArrayAdapter(Context context, ProductSubSpecGroupData _ProductSubSpecGroupData, int min_select, int max_select, RecyclerView recyclerView) {
        this.context = context;
        this._ProductSubSpecGroupData = _ProductSubSpecGroupData;
        // Null entries are dropped, so an index here can differ from the index in the group's own
        // array.
        this.subspecDetailArrayList = new ArrayList<SubspecDetailArray>();
        this.max_select = max_select;
        this.min_select = min_select;
        this.recyclerView = recyclerView;

        if (_ProductSubSpecGroupData.getSubspec_detail_array() != null) {
            int itemCount = _ProductSubSpecGroupData.getSubspec_detail_array().size();
            for (int i = 0; i < itemCount; i++) {
                if (_ProductSubSpecGroupData.getSubspec_detail_array().get(i) != null) {
                    subspecDetailArrayList.add(_ProductSubSpecGroupData.getSubspec_detail_array().get(i));
                    if (_ProductSubSpecGroupData.getSubspec_detail_array().get(i).getIsChecked()) selectedCount++;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return subspecDetailArrayList.size();
    }

    // bind class
    @Override
    public void onBindViewHolder(@NonNull SubspecDetailArrayViewHolder holder, int position) {
        // set item position
        holder.itemView.setTag(position);

        // set text
        SubspecDetailArray _SubspecDetailArray = subspecDetailArrayList.get(position);

        // set AssdName text
        holder.tvAssdName.setText(_SubspecDetailArray.getAssd_name());

        // set AssdPrice text
        if (Integer.valueOf(_SubspecDetailArray.getAssd_price()) > 0) {
            holder.tvAssdPrice.setVisibility(View.VISIBLE);
            holder.tvAssdPrice.setText("+ $"+_SubspecDetailArray.getAssd_price());
        } else {
            holder.tvAssdPrice.setVisibility(View.GONE);
        }

        // set AssdDerscription text
        if (!_SubspecDetailArray.getAssd_description().equals("")) {
            holder.tvAssdDescription.setVisibility(View.VISIBLE);
            holder.tvAssdDescription.setText(_SubspecDetailArray.getAssd_description());
        } else {
            holder.tvAssdDescription.setVisibility(View.GONE);
        }

        // set boolean checkbox, from the data and without the listener of the row's previous bind
        if (min_select == 1 && max_select == 1) {
            holder.rdSingleSelect.setTag(position);
            holder.rdSingleSelect.setOnCheckedChangeListener(null);
            holder.rdSingleSelect.setChecked(_SubspecDetailArray.getIsChecked());
            holder.rdSingleSelect.setVisibility(View.VISIBLE);
        } else if (min_select > 0 || (min_select == 0 && max_select > 0)) {
            holder.chMoreSelect.setTag(position);
            holder.chMoreSelect.setOnCheckedChangeListener(null);
            holder.chMoreSelect.setChecked(_SubspecDetailArray.getIsChecked());
            holder.chMoreSelect.setVisibility(View.VISIBLE);
            holder.rdSingleSelect.setVisibility(View.GONE);
        }

        holder.linearBtnPerformClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is tested first, so a visible checkbox wins over a visible radio.
                if (holder.chMoreSelect.getVisibility() == View.VISIBLE) {
                    holder.chMoreSelect.performClick();
                } else if (holder.rdSingleSelect.getVisibility() == View.VISIBLE) {
                    holder.rdSingleSelect.performClick();
                }
            }
        });

        /**
         * 通过 setOnCheckedChangeListener() 为 RadioButton 添加事件监听器,
         * 当选中的 RadioButton 状态发生改变时，会调用 onCheckedChanged() 方法
         * 在这个方法中，若为选中，则遍历 RecyclerView 中的所有 item，取消其他 RadioButton 的选中状态。
         */
        holder.rdSingleSelect.setOnCheckedChangeListener((compoundButton, b) -> {
            // getChildCount covers only the rows currently attached. Unchecking a sibling runs
            // that sibling's listener with false, so the outer adapter sees the old option removed
            // before this one is added. An option whose row is not attached is unchecked in the
            // data and reported the same way.
            if (b == true) {
                // 遍历 RecyclerView 中的所有 item
                int itemCount = this.recyclerView.getChildCount();

                for (int i = 0; i < itemCount; i++) {
                    // 获取当前 item 对应的 view 对象
                    View itemView = this.recyclerView.getChildAt(i);

                    // 如果当前 item 不是正在操作的 item，则取消它的选中状态
                    if (itemView.getTag() != null && (int) itemView.getTag() != position) {
                        // 取消选中状态
                        RadioButton otherRadioButton = itemView.findViewById(R.id.rdSingleSelect);

                        if (otherRadioButton != null) {
                            otherRadioButton.setChecked(false);
                        }
                    }
                }
                for (int i = 0; i < subspecDetailArrayList.size(); i++) {
                    if (i != position && subspecDetailArrayList.get(i).getIsChecked()) handleItemClick(subspecDetailArrayList.get(i), i, null, false);
                }
            }
            // This runs for both check and uncheck.
            handleItemClick(_SubspecDetailArray, position, holder.itemView, b);
        });

        /**
         * setOnCheckedChangeListener() 为 CheckBox 添加了一个事件监听器，当 CheckBox 的选中状态发生改变时，会调用
         * onCheckedChanged() 方法。在这个方法中，如果 CheckBox 被选中，已选数量达到 max_select 时取消选中状态，
         * 否则增加计数；如果取消选中则减少计数。
         */
        holder.chMoreSelect.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                // For example, with max_select 2 a third check is reverted. setChecked(false) from
                // inside this listener does not run it again, so the option is neither counted
                // nor reported here.
                if (selectedCount  >= max_select) {
                    holder.chMoreSelect.setChecked(false);
                    return;
                } else {
                    selectedCount++;
                }
            } else {
                selectedCount--;
            }
            handleItemClick(_SubspecDetailArray, position, holder.itemView, b);
        });
    }

    /**
     * This writes the state into the shared data object, so updateCheckedCount in the outer
     * adapter sees it. It also keeps the last id, state and price for onClick.
     */
    private void handleItemClick(SubspecDetailArray subspecDetailArray, int position, View itemView, boolean isChecked) {
        // set AssdId
        assd_id = subspecDetailArray.getAssd_id(); // checkbox 點進去裡面的選項 assd_id
        this.isChecked = isChecked; // checkbox 是否為 true or false

        // set assdPrice
        subspecDetailArray.setChecked(isChecked);
        // parseInt throws NumberFormatException on a null or non-numeric price.
        totalAssdPrice = Integer.parseInt(subspecDetailArray.getAssd_price());

        // The callback fires only when the option still matches the entry at this position.
        if (subspecDetailArray.getAssd_id().equals(subspecDetailArrayList.get(position).getAssd_id())) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onSubspecDetailArrayItemClick(itemView, position, assd_id, isChecked, totalAssdPrice, subspecDetailArrayList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // This reports the last toggled option's values, not those of the clicked row.
            mOnItemClickListener.onSubspecDetailArrayItemClick(v, (int) v.getTag(), assd_id, isChecked, totalAssdPrice, subspecDetailArrayList);
        }
    }

    // add layout
    @NonNull
    @Override
    public SubspecDetailArrayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subspec_detail_array_item, parent, false);
        v.setOnClickListener(this);

        return new SubspecDetailArrayViewHolder(v);
    }

    // show class
    public class SubspecDetailArrayViewHolder extends RecyclerView.ViewHolder {
        private CheckBox chMoreSelect; // chMoreSelect checkbox (multiple selection)
        private RadioButton rdSingleSelect; // rdSingleSelect checkbox (min_select == 1 && max_select == 1)
        private LinearLayout linearBtnPerformClick; // btnPerformClick

        private TextView tvAssdName, tvAssdDescription, tvAssdPrice;

        public SubspecDetailArrayViewHolder(@NonNull View itemView) {
            super(itemView);

            // bind checkbox
            this.chMoreSelect = (CheckBox) itemView.findViewById(R.id.chMoreSelect);
            this.rdSingleSelect = (RadioButton) itemView.findViewById(R.id.rdSingleSelect);

            // bind textview
            this.tvAssdName = (TextView) itemView.findViewById(R.id.tvAssgName);
            this.tvAssdDescription = (TextView) itemView.findViewById(R.id.tvAssdDescription);
            this.tvAssdPrice = (TextView) itemView.findViewById(R.id.tvAssdPrice);

            // bind linearlayout
            this.linearBtnPerformClick = (LinearLayout) itemView.findViewById(R.id.linearBtnPerformClick);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onSubspecDetailArrayItemClick(View view, int position, String assd_id, boolean isChecked, int assd_price, List<SubspecDetailArray> subspecDetailArray);
    }
}
