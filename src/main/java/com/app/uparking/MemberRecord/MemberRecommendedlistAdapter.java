/*
 * Shows the members recommended by the user as the rows of an expandable list whose groups have no
 * children. The constructor copies the non-null entries of the data array into recommendedList
 * once. There is no update method, so showing new data takes a new adapter. Each row shows the
 * join date, the member's serial after a label, and an indicator that is visible only when the
 * member is not enabled.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.app.uparking.DAO.MemberRecord.MemberRecommendedlistData;
import com.app.uparking.DAO.MemberRecord.RecommendedlistData;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.util.ArrayList;
import java.util.List;

public class MemberRecommendedlistAdapter extends BaseExpandableListAdapter {
  MemberRecommendedlistData recommendedData;
  List<RecommendedlistData> recommendedList;
  private Context mContext;

  public MemberRecommendedlistAdapter(Context mContext, MemberRecommendedlistData recommendedData) {
    this.mContext = mContext;
    this.recommendedData = recommendedData;
    recommendedList = new ArrayList<>();

    // A null recommendedData leaves the list empty. When it is present, getData() is read as an
    // array, so it must not be null.
    if (recommendedData != null) {
      int sz = recommendedData.getData().length;
      for (int i = 0; i < sz; i++) {
        if (recommendedData.getData()[i] != null) {
          recommendedList.add(this.recommendedData.getData()[i]);
        }
      }
    }
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition,
                           boolean isLastChild, final View convertView, final ViewGroup parent) {
    return null;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    // Guards get on an empty list. getGroupCount is 0 then, so no row normally asks for it.
    if (recommendedList.size() == 0) {
      return null;
    }
    return recommendedList.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return recommendedList.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View view,
                           ViewGroup parent) {
    ViewHolder viewHolder;
    final RecommendedlistData recommendedlistData = (RecommendedlistData) getGroup(groupPosition);
    // The layout is inflated and its views are cached in the tag only when no recycled view is
    // passed in.
    if (view == null) {
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.recommendedlist_item_layout, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.date = (TextView) view.findViewById(R.id.tv_Date);
      viewHolder.id = (TextView) view.findViewById(R.id.tv_ID);
      viewHolder.enable = (TextView) view.findViewById(R.id.tv_enable);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }
    // In debug mode the member id is appended to the date after a comma.
    if (UparkingConst.DEBUG(mContext)) {
      viewHolder.date.setText("日期: " + recommendedlistData.getM_join_date() + "," + recommendedlistData.getM_id());
    } else {
      viewHolder.date.setText("日期: " + recommendedlistData.getM_join_date());
    }
    viewHolder.id.setText("推薦ID: " + (recommendedlistData.getM_sn()));

    // m_enable is compared as a string: exactly "1" hides the indicator and any other value shows
    // it. equals is called on the value, so it must be non-null. Both branches set the visibility
    // because the rows are recycled.
    if (recommendedlistData.getM_enable().equals("1")) {
      viewHolder.enable.setVisibility(View.GONE);
    } else {
      viewHolder.enable.setVisibility(View.VISIBLE);
    }

    return view;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  class ViewHolder {
    TextView date, id, enable;
  }
}
