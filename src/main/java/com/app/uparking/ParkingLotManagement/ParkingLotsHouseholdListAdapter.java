/*
 * Shows a flat, group-only list of household members for one parking lot and parking space, and
 * lets the user remove one. The constructor copies the non-null entries of the given Households
 * into a private list. getGroupView binds each entry to a recycled row whose delete button opens a
 * confirmation dialog. Confirming builds a delete request and sends it through HouseholdListApi;
 * on a "1" result the row is dropped from the list and the view refreshed. The context must be a
 * MainActivity, since the request path casts it to show and hide a progress dialog.
 */
package com.app.uparking.ParkingLotManagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import com.app.uparking.API.HouseholdListApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.Households;
import com.app.uparking.DAO.Households_data;
import com.app.uparking.DAO.Households_settings;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingLotsHouseholdListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Backing list for the groups. It holds only non-null entries and shrinks when a deletion
     * succeeds, so positions index this list, not household.getData().
     */
    private List<Households_data> list_Households_data;
    Households household;
    String plotsId;
    /**
     * Both ids are passed unchanged into every delete request this adapter builds.
     */
    String pkId;

    public ParkingLotsHouseholdListAdapter(Context context, Households household, String plotsId, String pkId) {
        this.context = context;
        this.household = household;
        this.plotsId = plotsId;
        this.pkId = pkId;
        list_Households_data = new ArrayList<>();
        // A null data array leaves the list empty, so getGroupCount returns 0. Null elements are
        // skipped, so an array of [a, null, b] yields two groups, a and b.
        if (household.getData() != null) {
            for (int i = 0, length = household.getData().length; i < length; i++) {
                if (household.getData()[i] == null) {
                } else list_Households_data.add(this.household.getData()[i]);
            }
        }
    }

    /**
     * Asks for confirmation before deleting the household at position. Cellphone and Token come
     * from the tapped row, and cancelling only dismisses the dialog.
     */
    private void getAlertDialog(String cellphone, String Token, int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        //設定dialog 的title
        alert.setTitle("刪除該店家");
        //設定dialog 的訊息
        alert.setMessage("您確定要刪除自己的店家資訊嗎?");
        //設定dialog的positive button
        alert.setPositiveButton("刪除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The request takes an array of phone numbers; here it always carries exactly one.
                String[] m_cellphone = {cellphone};

                Households_settings mDeleteHousehold = new Households_settings();
                mDeleteHousehold.setActivity("SET ONLY SAME COMMUNITY");
                // "1" marks this request as a removal; the fragment's add path sends the same kind
                // of object with "0".
                mDeleteHousehold.setIs_delete("1");
                mDeleteHousehold.setToken(Token);
                mDeleteHousehold.setM_plots_id(plotsId);
                mDeleteHousehold.setM_pk_id(pkId);
                mDeleteHousehold.setM_cellphone_array(m_cellphone);

                // The dialog closes right away; the list changes only later, when the API callback
                // reports success.
                mDeleteHouseholdListApi(mDeleteHousehold, position);

                dialog.dismiss();
            }
        });
        //設定dialog的negative button
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //按下取消後的流程
                dialog.dismiss();
            }
        });
        alert.create().show();
    }


    @Override
    public int getGroupCount() {
        return list_Households_data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Households are shown only as groups with zero children each, which is why getChild and
        // getChildView carry no real data.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null on an empty list instead of throwing; otherwise groupPosition must lie in
        // 0..size-1.
        if (list_Households_data.size() == 0) {
            return null;
        }
        return list_Households_data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // A new row is inflated with its views cached in a ViewHolder tag, while a reused
        // convertView just hands back its cached holder.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.households_item, parent, false);

            holder.snText = (TextView) view.findViewById(R.id.tv_Household_sn);
            holder.nameText = (TextView) view.findViewById(R.id.tv_Household_name);
            holder.phoneText = (TextView) view.findViewById(R.id.tv_Household_phone);
            holder.deleteButton = (AppCompatImageButton) view.findViewById(R.id.btn_delete_Household);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // The token is read from the stored member info on each bind and captured by the delete
        // listener for the request.
        String token = UparkingUtil.GetMemberInfo(context).getToken();

        final Households_data mhousehold = (Households_data) getGroup(groupPosition);
        // The family name comes first with no separator, e.g. "A" + "B" shows "AB".
        String name = mhousehold.getM_last_name() + mhousehold.getM_first_name();

        holder.snText.setText("會員推廣ID: " + mhousehold.getM_sn());
        // The name row is hidden only when the joined name is an empty string. The else branch
        // must make it visible again, because a recycled row may have been hidden.
        if (name.equals("")) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText("會員姓名: " + name);
        }
        holder.phoneText.setText("行動電話: " + mhousehold.getM_cellphone());
        // Setting a listener on every bind replaces the one left from the row's previous item, so
        // the button acts on the current groupPosition.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getAlertDialog(mhousehold.getM_cellphone(), token, groupPosition);
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView snText;
        TextView nameText;
        TextView phoneText;
        AppCompatImageButton deleteButton;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shows the progress dialog, registers the response listener and then runs the request with
     * the given settings.
     */
    public void mDeleteHouseholdListApi(Households_settings mDeleteHousehold, final int position) {
        HouseholdListApi houseHold_Api = new HouseholdListApi(context);
        ((MainActivity) context).showProgressDialog();

        houseHold_Api.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject Response) {
                ((MainActivity) context).hideProgressDialog();
                try {
                    Toast toast;
                    // Only a "1" result removes the row. Any other result shows the server's title
                    // and descrition joined without a space, and the list stays unchanged.
                    if (Response.getString("result").equals("1")) {
                        removeListItem(position);
                        toast = Toast.makeText(context, "名單移除成功", Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(context, Response.getString("title") + Response.getString("descrition"), Toast.LENGTH_SHORT);
                    }
                    toast.show();

                } catch (JSONException e) {
                    // A missing key lands here: the progress dialog is already hidden, but no
                    // toast appears.
                    e.printStackTrace();
                }
            }

            // On failure only the progress dialog is hidden; the row stays and no message is
            // shown.
            @Override
            public void onError(String type, String message) {
                ((MainActivity) context).hideProgressDialog();
            }
        });
        houseHold_Api.execute(mDeleteHousehold);
    }

    /**
     * Removes by index from the backing list and asks the list view to rebind, which lowers
     * getGroupCount by one.
     */
    public void removeListItem(int position) {
        list_Households_data.remove(position);
        notifyDataSetChanged();
    }

}
