/*
 * Lists profit entries as the rows of an expandable list whose groups have no children. The
 * constructor and updateList copy the non-null entries of a Profits object into profits_datas.
 * getGroupView turns each entry into a row showing its date, its description and its amount,
 * labelled as income or as a withdrawal. updateList appends entries, then triggers
 * notifyDataSetChanged on the main thread through a Handler, so repeated calls keep growing the
 * same list.
 */
package com.app.uparking.MemberRecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.app.uparking.DAO.ProfitsData.Profits;
import com.app.uparking.DAO.ProfitsData.Profits_data;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.util.ArrayList;
import java.util.List;

public class MemberProfitAdapter extends BaseExpandableListAdapter {

  private Context context;
  private Profits mProfits;
  private List<Profits_data> profits_datas;
  private String token;
  private Handler handler;

  public MemberProfitAdapter(Context context, Profits mProfits) {
    this.context = context;
    this.mProfits = mProfits;
    this.profits_datas = new ArrayList<>();
    // A null getData() leaves the list empty. Null elements are skipped, so the positions in the
    // list are not the positions in the source.
    if (mProfits.getData() != null) {
      int sz = mProfits.getData().size();
      for (int i = 0; i < sz; i++) {
        if (mProfits.getData().get(i) != null) {
          profits_datas.add(this.mProfits.getData().get(i));
        }
      }
    }
    // The Handler runs on the main looper so that the refresh queued by updateList touches the
    // list view only on the UI thread.
    handler = new Handler(Looper.getMainLooper()) {
      @SuppressLint("HandlerLeak")
      @Override
      public void handleMessage(Message msg) {
        notifyDataSetChanged();
        super.handleMessage(msg);
      }
    };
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

  /**
   * There is no empty check here, so groupPosition must lie within 0 to getGroupCount()-1, or get
   * throws.
   */
  @Override
  public Object getGroup(int groupPosition) {
    return profits_datas.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return profits_datas.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View view,
                           ViewGroup parent) {
    ViewHolder viewHolder;
    final Profits_data profits_data = (Profits_data) getGroup(groupPosition);
    // The row is inflated and its three TextViews are cached in the tag only on first use. A
    // recycled view reuses them, so every field is overwritten below.
    if (view == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.member_profitearn_item, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.datetime = (TextView) view.findViewById(R.id.tv_datetime);
      viewHolder.description = (TextView) view.findViewById(R.id.tv_profitearn_description);
      viewHolder.amount = (TextView) view.findViewById(R.id.tv_amount);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }
    // In debug mode the entry id follows the date after a comma.
    if (UparkingConst.DEBUG(context)) {
      viewHolder.datetime.setText((profits_data.getM_pfe_create_datetime() + "," + profits_data.getM_pfe_id()));
    } else {
      viewHolder.datetime.setText((profits_data.getM_pfe_create_datetime()));
    }

    // The point string is parsed as a float, and a non-numeric value throws NumberFormatException.
    // Positive values are shown as written under the income label. Other values are negated and
    // shown under the withdrawal label, so "-150" shows as 150.0.
    if (Float.valueOf(profits_data.getM_pfe_point()) > 0) {
      viewHolder.amount.setText("收入: " + profits_data.getM_pfe_point() + " 元");
    } else {
      viewHolder.amount.setText("提領: " + (Float.valueOf(profits_data.getM_pfe_point()) * -1) + " 元");
    }

    viewHolder.description.setText((profits_data.getM_pfe_description()));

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

  public static class ViewHolder {
    TextView datetime, description, amount;
  }

  /**
   * Appends the new page's non-null entries to the existing ones, then posts a refresh instead of
   * replacing the list.
   */
  public void updateList(Profits profits) {
    if (profits.getData() != null) {
      int sz = profits.getData().size();
      for (int i = 0; i < sz; i++) {
        if (profits.getData().get(i) != null) {
          profits_datas.add(profits.getData().get(i));
        }
      }
    }
    handler.sendMessage(new Message());
  }
}
