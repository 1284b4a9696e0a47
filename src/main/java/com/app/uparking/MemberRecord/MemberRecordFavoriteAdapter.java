/*
 * Lists a member's favorites of one type (type codes "6", "9" or "15") as group rows without
 * children, and lets the user navigate to a favorite or remove it. The constructor keeps only
 * entries flagged is_favorite "1". The type string passed in decides which fields a row shows,
 * which coordinates navigation uses and which id a removal sends. Removal starts at the row's
 * cancel button and goes through a confirmation dialog to addMemberFavorite. That method sends
 * status "0" through FavoriteApi and, when the server answers "1", drops the row from mListPlot
 * and refreshes the list.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.uparking.API.FavoriteApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.Navgation;
import com.app.uparking.DAO.FavoriteData.Favorite;
import com.app.uparking.DAO.FavoriteData.FavoriteData;
import com.app.uparking.DAO.FavoriteData.Pkspaces;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRecordFavoriteAdapter extends BaseExpandableListAdapter {

    /**
     * Type codes that favoriteType is compared against. Type "6" rows show a single space; types
     * "9" and "15" show a plot.
     */
    private static final String favorite_PARKINGSPACE = "6";
    private static final String favorite_PLOT         = "9";
    private static final String favorite_GOVPLOT      = "15";

    private Context  mContext;
    MemberRecordFragment fragment;
    /**
     * Holds the data for every row. removeListItem is the only place the list shrinks after
     * construction.
     */
    private final List<FavoriteData> mListPlot = new ArrayList<>();
    /**
     * One type per adapter: every row is drawn and handled as this kind of favorite.
     */
    String favoriteType;
    String  memberId;

    public MemberRecordFavoriteAdapter (Context context, Favorite favoriteArray ,String type,String memberId , MemberRecordFragment fragment ){
       this.mContext = context;
       this.favoriteType = type;
       this.memberId = memberId;
       this.fragment = fragment;

       // A null favoriteArray leaves the list empty. getData must not return null, since its
       // length is read directly, and getIs_favorite must not be null either.
       if(favoriteArray != null )
       {
           int arrayLen = favoriteArray.getData().length;
           for(int i = 0 ; i < arrayLen ; i++)
           {
               if(favoriteArray.getData()[i] != null )
               {
                   // Entries whose flag is anything but "1" are skipped; for example, flags ["1",
                   // "0", "1"] give two rows.
                   if(favoriteArray.getData()[i].getIs_favorite().equals("1"))
                   {
                       mListPlot.add(favoriteArray.getData()[i]);
                   }
               }
           }
       }
    }

    @Override
    public int getGroupCount() {
        return mListPlot.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
       return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mListPlot.size() == 0) {
            return null;

        } else  {
            return mListPlot.get(groupPosition);
        }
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
        return  childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions and rows can be removed, so ids are reported as not stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final FavoriteData  favoriteData = (FavoriteData) getGroup(groupPosition);
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favorite_item_layout, parent, false);
            holder.name = convertView.findViewById(R.id.tv_Plots_name);
            holder.address = convertView.findViewById(R.id.tv_Plots_address);
            holder.parkingNumber  = convertView.findViewById(R.id.tv_ParkingSpace_number);
            holder.floor = convertView.findViewById(R.id.tv_ParkingSpace_floor);
            holder.cancelButton = convertView.findViewById(R.id.btn_cancel_favorite);
            holder.navigationButton = convertView.findViewById(R.id.imgBtn_Navigation);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Type "15" reads the name, city and address fields. Type "9" joins the city with three
        // address lines.
        if(favoriteType == favorite_GOVPLOT) {
            holder.name.setText("停車場: " + favoriteData.getName());
            holder.address.setText("地址: " + favoriteData.getCity() + favoriteData.getAddress());
            // The cancel button carries the row's data, so the confirmation callback reads the
            // entry to remove from the button itself.
            holder.cancelButton.setTag(favoriteData);
        }

        if(favoriteType == favorite_PLOT) {
            holder.name.setText("停車場: " + favoriteData.getM_plots_name());
            holder.address.setText("地址: " + favoriteData.getM_plots_address_city() + favoriteData.getM_plots_address_line1() + favoriteData.getM_plots_address_line2() + favoriteData.getM_plots_address_line3());
            holder.cancelButton.setTag(favoriteData);
        }
        else if(favoriteType == favorite_PARKINGSPACE){

             // Space rows make all four text views visible and add number and floor labels. " F"
             // is appended to the floor, so floor "3" shows as "樓層: 3 F".
             holder.parkingNumber.setVisibility(View.VISIBLE);
             holder.floor.setVisibility(View.VISIBLE);
             holder.name.setVisibility(View.VISIBLE);
             holder.address.setVisibility(View.VISIBLE);

             holder.name.setText(favoriteData.getM_plots_name());
             holder.address.setText(favoriteData.getM_plots_address_city() + favoriteData.getM_plots_address_line1() + favoriteData.getM_plots_address_line2()+  favoriteData.getM_plots_address_line3() );
             holder.parkingNumber.setText("車位編號: " + favoriteData.getM_pk_number());
             holder.floor.setText("樓層: " + favoriteData.getM_pk_floor()+" F");
             holder.cancelButton.setTag(favoriteData);
        }

        // A new listener is attached on every bind and replaces the previous one, so it always
        // captures this row's favoriteData.
        holder.navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double lat = null;
                Double lng = null;
                String name = "";

                if(favoriteType == favorite_GOVPLOT)
                {
                    // Coordinates arrive as strings. Double.parseDouble throws
                    // NumberFormatException on a non-numeric value and NullPointerException on
                    // null.
                    lat = Double.parseDouble(favoriteData.getApi_lat());
                    lng = Double.parseDouble(favoriteData.getApi_lng());
                    name = favoriteData.getName();
                }
                else if(favoriteType == favorite_PLOT ) {
                    lat = Double.parseDouble(favoriteData.getM_plots_lat());
                    lng = Double.parseDouble(favoriteData.getM_plots_lng());
                    name = favoriteData.getM_plots_name();
                }
                else if(favoriteType == favorite_PARKINGSPACE)
                {
                    lat = Double.parseDouble(favoriteData.getM_pk_lat());
                    lng = Double.parseDouble(favoriteData.getM_pk_lng());
                    name = favoriteData.getM_plots_name();
                }

                 // If favoriteType matches none of the codes, lat and lng are still null when they
                 // are passed.
                 new Navgation(mContext,name,lat,lng);

            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                    String alertMessage =  "";
                    if(favoriteType == favorite_PLOT)
                        alertMessage = "您確定要取消您最愛的停車場?";
                    else if(favoriteType == favorite_PARKINGSPACE)
                        alertMessage = "您確定要取消您最愛的車位?";
                    else if(favoriteType == favorite_GOVPLOT)
                        alertMessage = "您確定要取消您最愛的路愛停車場?";


                    // The dialog constructor takes a MainActivity, so mContext must be one; any
                    // other Context fails here with ClassCastException.
                    DialogMessage dialogCancelFavorite = new DialogMessage((MainActivity)mContext, "取消您的最愛", alertMessage, "確定", "取消", null, null);

                    dialogCancelFavorite.setDialogListener(new DialogListener() {
                        @Override
                        public void onPositiveClick() {
                            // indexOf matches through FavoriteData.equals. An entry no longer in
                            // the list gives -1, which addMemberFavorite turns into a null item,
                            // so nothing is removed later.
                            FavoriteData fd = (FavoriteData)v.getTag();
                            int position = mListPlot.indexOf(fd);

                           if(favoriteType == favorite_PLOT ) {
                               // Each type sends its own id field, together with status "0", which
                               // the success toast reports as a cancelled favorite.
                               addMemberFavorite(memberId, favoriteType, fd.getM_plots_id(), "0", position);
                           }else if(favoriteType == favorite_PARKINGSPACE ){
                               addMemberFavorite(memberId, favoriteType, fd.getM_pk_id(), "0", position);
                           }else if(favoriteType == favorite_GOVPLOT){
                               addMemberFavorite(memberId, favoriteType, fd.getGpi_id(), "0", position);
                           }

                        }

                        @Override
                        public void onNeutralButton() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }



    /**
     * Public holder that pairs a parking space with its plot's name and address.
     */
    public class PksAndPlotData {

        public Pkspaces pkspaces;
        public String favoriteDataPlotsName;
        public String favoriteDataPlotsAddress;

    }

    class ViewHolder {
        TextView name;
        TextView address;
        TextView parkingNumber;
        TextView floor;
        ImageButton cancelButton;
        ImageButton navigationButton;
    }

    /**
     * The call runs asynchronously. groupPosition is the row's position when the request starts,
     * and that row is removed only on result "1". onError does nothing, so a failed request leaves the list
     * unchanged.
     */
    public void addMemberFavorite(String m_id , String favoriteType,String favoriteTarget ,String status,int groupPosition) {
        FavoriteApi addFavorite = new FavoriteApi(mContext);
        // The item is captured now because positions may shift before the reply arrives. An
        // out-of-range position gives null.
        final FavoriteData item = (groupPosition >= 0 && groupPosition < mListPlot.size()) ? mListPlot.get(groupPosition) : null;
        addFavorite.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onError(String apiName, String errormsg) {

            }
            public void onCompleted(JSONObject jsonObject) {
                Toast toastSuccess ;

                try {
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        // The position is worked out again when the reply arrives. For example, if
                        // row 2 was captured but row 0 was removed in the meantime, the item is
                        // now at index 1, and that index is removed.
                        int pos = mListPlot.indexOf(item);
                        if (pos >= 0) removeListItem(pos);
                        toastSuccess = Toast.makeText(mContext, "已成功取消我的最愛", Toast.LENGTH_LONG);
                    } else {

                        // getString throws JSONException when the key is absent, so a failure
                        // reply without systemCode ends in the catch block and shows no toast. The
                        // "SCID0000000009" code goes to MainActivity.errorHandler instead of a
                        // toast, and only while the fragment is visible.
                        if(jsonObject.getString("systemCode") != null &&  jsonObject.getString("systemCode").equals("SCID0000000009")){
                           if(fragment.isVisible())  ((MainActivity)fragment.getActivity()).errorHandler("SCID0000000009");
                            return;
                        }
                        // Failure toasts are skipped once the fragment is no longer visible.
                        // Success toasts are shown regardless.
                        if(!fragment.isVisible()) return;
                        toastSuccess = Toast.makeText(mContext, "取消我的最愛記錄失敗" + jsonObject.getString("description"), Toast.LENGTH_LONG);
                    }

                    toastSuccess.show();
                } catch (JSONException e) {
                    // Parse errors are printed only when UparkingConst.DEBUG is true and are
                    // otherwise swallowed.
                    if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }
            }
        });
        addFavorite.execute(m_id,favoriteType,favoriteTarget, status);

    }
    /**
     * notifyDataSetChanged makes the list redraw with the shifted positions. groupPosition must be
     * in range, or remove throws IndexOutOfBoundsException.
     */
    public void removeListItem(int groupPosition){
        mListPlot.remove(groupPosition);
        notifyDataSetChanged();
    }

}
