/*
 * Feeds a RecyclerView with the detail lines of one bonus-point record. The constructor copies
 * that record's bonus_point_details list. onCreateViewHolder inflates a row, MyViewHolder caches
 * its four TextViews, and onBindViewHolder fills them for a position. For reason types above 50
 * the expiry date is hidden and the point value is coloured red.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.BonusPoint_data;
import com.app.uparking.DAO.Bonus_point_details;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

public class MemberRecordBonusPointDetailsAdapter
    extends RecyclerView.Adapter<MemberRecordBonusPointDetailsAdapter.MyViewHolder> {

  private String TAG = "MemberRecordBonusPointDetailsAdapter";
  private BonusPoint_data _BonusPoint_data;
  private List<Bonus_point_details> _Bonus_point_details;
  private Context context;

  public MemberRecordBonusPointDetailsAdapter(BonusPoint_data bonusPoint_data, Context context) {
    this.context = context;
    this._BonusPoint_data = bonusPoint_data;
    _Bonus_point_details = new ArrayList<>();

    // When the details list is null, nothing is copied and getItemCount returns 0, so no rows
    // appear.
    if (bonusPoint_data.getBonus_point_details() != null) {
      int sz = bonusPoint_data.getBonus_point_details().size();
      for (int i = 0; i < sz; i++) {
        if (bonusPoint_data.getBonus_point_details().size() != 0) {
          _Bonus_point_details.add(bonusPoint_data.getBonus_point_details().get(i));
        }
      }

    }
  }

  @Override
  public int getItemCount() {
    // the copied list is empty when the details are missing
    return _Bonus_point_details.size();
  }


  @Override
  public void onBindViewHolder(MyViewHolder holder, int position) {

    Bonus_point_details bonus_point_details =_Bonus_point_details.get(position);

    holder.tv_create_datetime.setText("建立日期 : " + bonus_point_details.getM_bsl_created_datetime());
    holder.tv_description.setText("說明 : " + bonus_point_details.getM_bsl_reason());

    // Type 51 and above take this branch, while type 50 and below show the expiry date in green.
    // Each branch sets the visibility and the colour because a recycled holder keeps the settings
    // of its previous row.
    if (bonus_point_details.getM_bsl_reason_type() > 50) {
      holder.tv_limit_datetime.setVisibility(View.GONE);
      holder.txt_get_point.setTextColor(ContextCompat.getColor(context, R.color.red));
    } else {
      holder.tv_limit_datetime.setText("到期日期 : " + bonus_point_details.getM_bsl_expired_datetime());
      holder.tv_limit_datetime.setVisibility(View.VISIBLE);

      holder.txt_get_point.setTextColor(ContextCompat.getColor(context, R.color.green));
    }

    // The point value is written in both branches, as a plain number.
    holder.txt_get_point.setText(String.valueOf(bonus_point_details.getM_bsl_point()));
  }


  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The row is inflated with no parent, so its root has no layout params. The RecyclerView then
    // asks the layout manager for default params, and the fragment's layout manager returns full
    // width with wrapped height.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memberpad_details_item, null, false);
    return new MyViewHolder(view);
  }

  static class MyViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    private TextView tv_create_datetime, tv_limit_datetime, tv_description, txt_get_point;

    public MyViewHolder(View view) {
      super(view);
      rootView = view;

      tv_create_datetime = (TextView) rootView.findViewById(R.id.tv_create_datetime);
      tv_limit_datetime = (TextView) rootView.findViewById(R.id.tv_limit_datetime);
      tv_description = (TextView) rootView.findViewById(R.id.tv_description);
      txt_get_point = (TextView) rootView.findViewById(R.id.txt_get_point);
    }
  }
}
