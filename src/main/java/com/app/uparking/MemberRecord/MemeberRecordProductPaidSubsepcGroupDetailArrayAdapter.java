/*
 * Shows one paid-product detail group as a list in which each row holds a group name and its own
 * nested RecyclerView of sub-spec details. The constructor copies the group's detail entries into
 * a private list, and every count and bind reads only that list. Each bind makes a new inner
 * adapter for that row's entries. A click on any row goes to this adapter's onClick, which reads
 * the row position stored in the view tag and passes it to the listener, if one was set with
 * setOnItemClickListener.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.ProductPaid.As_product_paid_detail_group;
import com.app.uparking.DAO.ProductPaid.Subsepc_group_detail_array;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

public class MemeberRecordProductPaidSubsepcGroupDetailArrayAdapter extends RecyclerView.Adapter<MemeberRecordProductPaidSubsepcGroupDetailArrayAdapter.MyViewHolder> implements View.OnClickListener {

    private String TAG = MemeberRecordProductPaidSubsepcDetailArrayAdapter.class.getSimpleName();
    /**
     * Filled once in the constructor, so later changes to the source group do not reach the rows.
     */
    private List<Subsepc_group_detail_array> subsepcGroupDetailArrays ;
    private As_product_paid_detail_group asProductPaidDetailGroup ;
    /**
     * Holds only the inner adapter made by the latest bind; each row's RecyclerView keeps its own
     * adapter.
     */
    private MemeberRecordProductPaidSubsepcDetailArrayAdapter memeberRecordProductPaidSubsepcDetailArrayAdapter ;

    private OnItemClickListener mOnItemClickListener = null ;
    private Context context ;
    public MemeberRecordProductPaidSubsepcGroupDetailArrayAdapter(As_product_paid_detail_group  asProductPaidDetailGroup, Context context) {
        this.context = context ;
        this.asProductPaidDetailGroup = asProductPaidDetailGroup ;
        subsepcGroupDetailArrays = new ArrayList<>() ;
        // A null group, or one with no detail entries, leaves the list empty, so the adapter shows
        // zero rows.
        if(null != asProductPaidDetailGroup && asProductPaidDetailGroup.getSubspec_group_detail_array().size() > 0){
            for(int i = 0, size = asProductPaidDetailGroup.getSubspec_group_detail_array().size() ; i < size ; i++){
                if (asProductPaidDetailGroup.getSubspec_group_detail_array().size() != 0){
                    subsepcGroupDetailArrays.add(asProductPaidDetailGroup.getSubspec_group_detail_array().get(i)) ;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return subsepcGroupDetailArrays.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position is written again on every bind because a recycled view may now sit at a
        // different position, and onClick relies on this tag.
        holder.rootView.setTag(position);
        Subsepc_group_detail_array  subsepc_group_detail_array = subsepcGroupDetailArrays.get(position);
        holder.tvAssgName.setText(subsepc_group_detail_array.getAssg_name());
        // Rows with no detail entries get a null adapter so a recycled row does not keep showing
        // an earlier row's details.
        if(subsepc_group_detail_array.getSubsepc_detail_array().size() > 0) {
            memeberRecordProductPaidSubsepcDetailArrayAdapter = new MemeberRecordProductPaidSubsepcDetailArrayAdapter(subsepc_group_detail_array.getSubsepc_detail_array(), context);
            holder.recyclerSubsepcDetailArray.setAdapter(memeberRecordProductPaidSubsepcDetailArrayAdapter);
            holder.recyclerSubsepcDetailArray.setItemAnimator(new DefaultItemAnimator());
        } else {
            holder.recyclerSubsepcDetailArray.setAdapter(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a listener is set; the tag is always an Integer because
        // onBindViewHolder sets it before the row can be clicked.
        if (null != mOnItemClickListener){
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view,(int)view.getTag());
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied to the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subsepc_group_detail_array_layout, null, false) ;
        // The adapter itself listens on every row view, so one onClick serves all positions.
        view.setOnClickListener(this);
        MyViewHolder myViewHolder = new MyViewHolder(view) ;
        return myViewHolder;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private  TextView   tvAssgName ;
        private RecyclerView recyclerSubsepcDetailArray ;

        public MyViewHolder(View view) {
            super(view);
            rootView = view;
            tvAssgName = (TextView) view.findViewById(R.id.tvAssgName);
            recyclerSubsepcDetailArray = view.findViewById(R.id.recyclerSubsepcDetailArray);
            // Set once per holder and reused across binds; new inner children get full width and
            // wrap-content height.
            recyclerSubsepcDetailArray.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            });
            // Tells the inner RecyclerView that changes to its adapter's contents do not change
            // its own size.
            recyclerSubsepcDetailArray.setHasFixedSize(true);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int posotion);
    }

    public void setOnItemClickListener(OnItemClickListener OnItemClickListener){
        mOnItemClickListener = OnItemClickListener ;
    }
}
