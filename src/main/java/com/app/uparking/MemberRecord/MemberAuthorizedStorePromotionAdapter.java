/*
 * Turns a member's store-ad reply into an expandable list with one row per ad, showing its photo,
 * title, content, store name, address and campaign period. The constructor copies the usable ads
 * into mAdList once, and every group method reads from that list. getGroupView inflates the row
 * layout only when no recycled view is passed in, and caches its views in a ViewHolder stored as
 * the view's tag. Because the list never changes after construction, positions can serve as stable
 * ids.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreOfferNews_data;
import com.app.uparking.DAO.MemberRecord.MemberAuthorizedStoreAdData;
import com.app.uparking.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 推廣記錄: one group per store ad and no children. Ads without asad are left out, and a reply
 * without data ("2") gives an empty list.
 */
public class MemberAuthorizedStorePromotionAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<AuthorizedStoreOfferNews_data> mAdList;

    /**
     * The reply object itself must be non-null; only its data list is checked for null, and a null
     * list leaves mAdList empty.
     */
    public MemberAuthorizedStorePromotionAdapter(Context context, MemberAuthorizedStoreAdData memberAuthorizedStoreAdData) {
        mContext = context;
        mAdList = new ArrayList<>();
        if (memberAuthorizedStoreAdData.getData() != null) {
            for (AuthorizedStoreOfferNews_data data : memberAuthorizedStoreAdData.getData()) {
                // Filtering here is what lets getGroupView call getAsad() without a null check.
                if (data.getAsad() != null) mAdList.add(data);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mAdList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no children, the child methods below return only placeholder values.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAdList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions work as ids under hasStableIds() true only because mAdList is filled once, in
        // the constructor.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AuthorizedStoreOfferNews_data.Asad asad = mAdList.get(groupPosition).getAsad();
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.preferential_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgPromotions = convertView.findViewById(R.id.imgPromotions);
            viewHolder.tvOfferTitle = convertView.findViewById(R.id.tv_Offertitle);
            viewHolder.tvStoreName = convertView.findViewById(R.id.tv_store_Name);
            viewHolder.tvStoreAddress = convertView.findViewById(R.id.tv_store_Address);
            viewHolder.tvTimeOffer = convertView.findViewById(R.id.tv_timeOffer);
            viewHolder.tvContent = convertView.findViewById(R.id.tv_onsaleDescription);
            // The progress bar is hidden once, at inflation; recycled rows keep that state.
            convertView.findViewById(R.id.progress_Bar).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the first file log is used, and its URL is the full path joined directly to the
        // thumbnail name, so "dir/" and "a_t.jpg" give "dir/a_t.jpg".
        if (asad.getFile_logs_array() != null && asad.getFile_logs_array().size() > 0) {
            // VISIBLE must be set again because a recycled row may have been hidden by an ad
            // without photos.
            viewHolder.imgPromotions.setVisibility(View.VISIBLE);
            Picasso.get().load(Uri.parse(asad.getFile_logs_array().get(0).getFl_full_path() + asad.getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                    .into(viewHolder.imgPromotions);
        } else
            viewHolder.imgPromotions.setVisibility(View.GONE);

        viewHolder.tvOfferTitle.setText(asad.getM_asad_title());
        viewHolder.tvContent.setText(asad.getM_asad_content());
        // getAs() is read without a check, so every kept ad needs its store object.
        viewHolder.tvStoreName.setText(asad.getAs().getM_as_name());
        viewHolder.tvStoreAddress.setText(asad.getAs().getM_as_address_city() + asad.getAs().getM_as_address_line1()
                + asad.getAs().getM_as_address_line2() + asad.getAs().getM_as_address_line3());
        // Start and end times are shown exactly as the server sent them.
        viewHolder.tvTimeOffer.setText("活動時間 : " + asad.getM_asad_start_datetime() + " ~ " + asad.getM_asad_end_datetime());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A null child view relies on getChildrenCount always returning 0.
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class ViewHolder {
        private ImageView imgPromotions;
        private TextView tvOfferTitle, tvContent, tvStoreName, tvStoreAddress, tvTimeOffer;
    }
}
