/*
 * Shows a member's complaint records as an expandable list in which each complaint is a group row
 * and no group has children. The constructor copies the non-null entries of the complaint data
 * array into a list, and every count and lookup reads that list. getGroupView reuses rows through
 * a ViewHolder kept in the view's tag, maps status and type codes to labels, and loads the first
 * attached photo's thumbnail with Picasso. Tapping the photo passes the row's whole file log list
 * to PhotoViewFragmentActivity, serialized with Gson.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.uparking.DAO.MemberRecord.MemberRecordComplaint;
import com.app.uparking.DAO.MemberRecord.MemberRecordComplaint_data;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MemberRecordComplaintAdapter extends BaseExpandableListAdapter  implements View.OnClickListener {

    /**
     * The full response object; rows are read from the filtered list below instead.
     */
    MemberRecordComplaint complaint;
    private Context mContext;
    /**
     * Holds the non-null complaint entries in source order; for example an array [a, null, b]
     * yields two groups, a and b.
     */
    private List<MemberRecordComplaint_data> listMemberRecordComplaint_data;

    public MemberRecordComplaintAdapter (Context Context, MemberRecordComplaint complaint){
        this.mContext = Context;
        this.complaint = complaint;
        listMemberRecordComplaint_data = new ArrayList<>();
        if (complaint.getData() != null) {
            int arrayLen = complaint.getData().length;
            for (int i = 0; i < arrayLen; i++) {
                if (complaint.getData()[i] != null) {
                    listMemberRecordComplaint_data.add(this.complaint.getData()[i]);
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return listMemberRecordComplaint_data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With zero children the rows never expand, so the list has no reason to ask for a child
        // view.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // An empty list returns null instead of throwing; getGroupCount is zero then, so no row is
        // requested.
        if (listMemberRecordComplaint_data.size() == 0) {
            return null;
        } else {
            return listMemberRecordComplaint_data.get(groupPosition);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Groups have no children; the position is returned as a placeholder
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The list is filled once in the constructor and is never changed afterwards, so position
        // ids stay valid and hasStableIds can report true.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MemberRecordComplaint_data item = (MemberRecordComplaint_data) getGroup(groupPosition);
        ViewHolder holder;



        // A new row is inflated and its child views are looked up once. A reused row gets its
        // holder back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.member_complaints_item, parent, false);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.datetime = (TextView) convertView.findViewById(R.id.tv_cpl_datetime);
            holder.description = (TextView) convertView.findViewById(R.id.tv_cpl_description);
            holder.status = (TextView) convertView.findViewById(R.id.tv_cpl_status);
            holder.name = (TextView) convertView.findViewById(R.id.tv_cpl_name);
            holder.reportImage = (ImageView) convertView.findViewById(R.id.img_report_view);
            holder.zoomInButton = (ImageButton) convertView.findViewById(R.id.imgBtn_ZoomIn);
            holder.complaintsLayout = (LinearLayout) convertView.findViewById(R.id.linearBtn_Complaints);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Status codes "0" to "3" map to not reviewed, under review, approved and rejected.
        // getM_cpl_status must not be null, since equals is called on it.
        if (item.getM_cpl_status().equals("0")) {
            holder.status.setText("未審核");
        } else if (item.getM_cpl_status().equals("1")) {
            holder.status.setText("審核中");
        } else if (item.getM_cpl_status().equals("2")) {
            holder.status.setText("審核成功");
        } else if (item.getM_cpl_status().equals("3")) {
            holder.status.setText("審核失敗");
        }

        // Only the listed type codes set a label. Any other code clears the type text.
        if (item.getM_cpl_type().equals("3")) {
            holder.type.setText("進出控制舉報");
        } else if (item.getM_cpl_type().equals("4")) {
            holder.type.setText("操作體驗舉報");
        } else if (item.getM_cpl_type().equals("5")) {
            holder.type.setText("車位被預約舉報");
        } else if (item.getM_cpl_type().equals("6")) {
            holder.type.setText("停車位舉報");
        } else if (item.getM_cpl_type().equals("9")) {
            holder.type.setText("停車場舉報");
        } else if (item.getM_cpl_type().equals("10")) {
            holder.type.setText("生活圈舉報");
        } else if (item.getM_cpl_type().equals("12")) {
            holder.type.setText("生活圈推廣舉報");
        }else if (item.getM_cpl_type().equals("15")) {
            holder.type.setText("路外停車場舉報");
        }else if (item.getM_cpl_type().equals("16")) {
            holder.type.setText("舉報賺獎金");
        } else {
            holder.type.setText("");
        }

        holder.datetime.setText(item.getM_cpl_create_datetime());
        holder.description.setText("舉報內容 : " + item.getM_cpl_description());

        // An empty Cpl_name hides the target line. Both branches set the visibility, so a reused
        // row never keeps the previous row's state.
        if (item.getCpl_name().equals("")) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText("舉報對象 : " + item.getCpl_name());
        }

        // The remark section appears only when remark_data has at least one entry. remark_data
        // must be non-null.
        if (item.getRemark_data().size() > 0) {
            holder.complaintsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.complaintsLayout.setVisibility(View.GONE);
        }

        // Rows are reused, so this branch resets them. Cancelling the Picasso request stops an
        // earlier row's thumbnail from landing in this view. Clearing the tag and listener stops a
        // tap from opening that row's photos.
        if (item.getFile_logs_array() == null || item.getFile_logs_array().size() <= 0) {
            Picasso.get().cancelRequest(holder.reportImage);
            holder.reportImage.setTag(null);
            holder.reportImage.setOnClickListener(null);
            holder.reportImage.setImageResource(R.drawable.space4car_default_image_horizontal);
            holder.zoomInButton.setVisibility(View.GONE);

        } else {
            // The zoom button stays hidden here too. Its listener below is still attached and
            // reads the same tag as the image.
            holder.zoomInButton.setVisibility(View.GONE);
            // The tag carries the whole file log list, which both click handlers turn into JSON
            // for the viewer.
            holder.reportImage.setTag(item.getFile_logs_array());
            holder.reportImage.setOnClickListener(this);
            // Copies the holder to a final local so the anonymous callbacks can capture it.
            final ViewHolder reportHolder = holder;
            // Only the first log's thumbnail is loaded. Its URL joins the full path and the
            // thumbnail file name by plain concatenation, so the path must already end with any
            // separator it needs.
            Picasso.get()
                    .load(Uri.parse(item.getFile_logs_array().get(0).getFl_full_path() + item.getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                    .into(holder.reportImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            reportHolder.reportImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // When the load fails, the default image replaces whatever the view
                            // was showing.
                            reportHolder.reportImage.setImageResource(R.drawable.space4car_default_image_horizontal);
                        }
                    });
            holder.zoomInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PhotoViewFragmentActivity.class);
                    // getTag is read when the button is clicked, so the list sent is whichever one
                    // the image holds at that moment.
                    intent.putExtra("paths", new Gson().toJson(reportHolder.reportImage.getTag()));
                    mContext.startActivity(intent);
                }
            });

        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        TextView type;
        TextView datetime;
        TextView description;
        TextView status;
        TextView name;
        ImageView reportImage;
        ImageButton zoomInButton;
        LinearLayout complaintsLayout;
    }

    @Override
    public void onClick(View v) {
        // The adapter is registered as a listener only on report images, and the id check ignores
        // any other view.
        if (v.getId() == R.id.img_report_view) {
            Intent intent = new Intent(mContext, PhotoViewFragmentActivity.class);
            intent.putExtra("paths", new Gson().toJson(v.getTag()));
            mContext.startActivity(intent);
        }
    }

}
