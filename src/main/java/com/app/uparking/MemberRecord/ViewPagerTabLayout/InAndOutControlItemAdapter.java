/*
 * Lists the member's parking spaces that have a remotely controllable device, one group row per
 * space with no child rows. The constructor flattens every lot's spaces into one list, keeping a
 * space only when one of its devices has control type 1 or 2. getGroupView then searches the
 * original lot data again by space id to fill in the lot name and address, wire the site-photo
 * area to the lot's photos, and show the control and desktop-shortcut buttons. The control button
 * opens CustomControlDialog through showControlDialog on the owning PaymentListFragment's
 * activity.
 */
package com.app.uparking.MemberRecord.ViewPagerTabLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.Controller.UparkingController;
import com.app.uparking.CustomUI.CustomControlDialog;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.Data;
import com.app.uparking.DAO.MemberRecord2.Device_Data;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.Pkspace_data;
import com.app.uparking.DAO.Pkspaces;
import com.app.uparking.DAO.Plots_data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.util.ArrayList;
import java.util.List;

public class InAndOutControlItemAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    /**
     * Holds the flattened spaces from all lots; group positions index into this list, so order
     * follows lot order, then space order.
     */
    private final List<Pkspace_data> pkspaces;
    PaymentListFragment fragment;
    /**
     * Kept so getGroupView can find the lot that owns each space by matching space ids.
     */
    MemberUparkingLotsInfoDAO lotsInfo;

    public InAndOutControlItemAdapter(Context context, MemberUparkingLotsInfoDAO lotsInfo, String token, PaymentListFragment fragment) {
        mContext = context;
        this.fragment = fragment;
        this.lotsInfo = lotsInfo;

        pkspaces = new ArrayList<Pkspace_data>();

        // Example: a lot with space A (device types 0 and 2) and space B (type 0 only) adds only
        // A. A lot whose plots data is null, or a space whose pkspace_data or device list is null,
        // adds nothing.
        if (lotsInfo.getData() != null) {
            for (int i = 0, l = lotsInfo.getData().size(); i < l; i++) {
                if (lotsInfo.getData().get(i).getPlots_data() != null) {
                    int m = 0;
                    while (m < lotsInfo.getData().get(i).getPlots_data().getPkspaces().size()) {
                        if (lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data() != null) {
                            if (lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getDevice_data() != null) {

                                // Set by the first device with control type 1 or 2; the break
                                // stops the scan there, and one match is enough to add the space
                                // once.
                                boolean checkControl = false;
                                for (int n = 0, ll = lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getDevice_data().size(); n < ll; n++) {
                                    if (lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getDevice_data().get(n).getDvControlType() == 1 ||
                                            lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getDevice_data().get(n).getDvControlType() == 2) {
                                        checkControl = true;
                                        break;
                                    }
                                }

                                if (checkControl)
                                    pkspaces.add(lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data());
                            }
                        }
                        m++;
                    }
                }
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Child views of one row, looked up once on inflation and stored as the row view's tag.
     */
    static class ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView numberView;
        Button phoneLockButton;
        Button addShortcutButton;
        LinearLayout sitePicLayout;
    }

    @Override
    public int getGroupCount() {
        return pkspaces.size();
    }

    /**
     * No group has children, so rows never expand.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for an empty list instead of indexing into it.
        if (pkspaces.size() == 0)
            return null;
        else
            return pkspaces.get(groupPosition);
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Pkspace_data item = (Pkspace_data) getGroup(groupPosition);
        ViewHolder holder;
        View view;

        //Construct ViewHolder instance
        if (convertView == null) {
            //Inflate view only if needed
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.inandout_controlitem_layout, parent, false);

            holder = new ViewHolder();
            holder.addressView = view.findViewById(R.id.tv_PklAddress);
            holder.nameView = view.findViewById(R.id.tv_PklName);
            holder.numberView = view.findViewById(R.id.tv_PklNumber);
            holder.phoneLockButton = view.findViewById(R.id.imgbtn_phonelock);
            holder.addShortcutButton = view.findViewById(R.id.imgBtn_AddShortCut);
            holder.sitePicLayout = view.findViewById(R.id.btn_sitePic);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden first so a recycled row does not keep the button from an earlier space; it is
        // shown again only when the matching space has a control device.
        holder.phoneLockButton.setVisibility(View.GONE);

        // Walks every lot looking for the space with this row's m_pk_id. The breaks below leave
        // only the current lot's space loop, so the outer loop still visits the remaining lots.
        if (lotsInfo.getData() != null) {
            for (int i = 0, l = lotsInfo.getData().size(); i < l; i++) {
                if (lotsInfo.getData().get(i).getPlots_data() != null) {
                    int m = 0;
                    while (m < lotsInfo.getData().get(i).getPlots_data().getPkspaces().size()) {
                        // Spaces with a different id are skipped. As in the constructor, entries
                        // whose pkspace_data is null are skipped too.
                        if (lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data() == null ||
                                lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getM_pk_id().equals(item.getM_pk_id()) == false) {
                            m++;
                            continue;
                        }

                        // The tag carries the owning lot to the site-photo click listener, which
                        // is set after the space loop.
                        holder.sitePicLayout.setTag(lotsInfo.getData().get(i).getPlots_data());

                        // Debug mode shows the lot name and lot id joined by a comma.
                        if (UparkingConst.DEBUG(mContext)) {
                            holder.nameView.setText(lotsInfo.getData().get(i).getPlots_data().getM_plots_name() + "," + lotsInfo.getData().get(i).getPlots_data().getM_plots_id());
                        } else {
                            holder.nameView.setText(lotsInfo.getData().get(i).getPlots_data().getM_plots_name());
                        }

                        holder.addressView.setText(lotsInfo.getData().get(i).getPlots_data().getM_plots_address_line1());

                        if (lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getDevice_data() != null) {
                            int n = 0;
                            boolean checkControl = false;
                            // Repeats the constructor's control-type check to decide whether to
                            // show the two buttons.
                            while (n < lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getDevice_data().size()) {
                                if (lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getDevice_data().get(n).getDvControlType() == 1 ||
                                        lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getDevice_data().get(n).getDvControlType() == 2) {
                                    checkControl = true;
                                    break;
                                }
                                n++;
                            }

                            if (checkControl) {
                                // Both handlers read their tags at click time, so the dialog
                                // receives this space and the shortcut receives its m_pk_id.
                                holder.phoneLockButton.setTag(lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data());
                                holder.addShortcutButton.setTag(lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getM_pk_id());

                                holder.phoneLockButton.setVisibility(View.VISIBLE);
                                holder.addShortcutButton.setVisibility(View.VISIBLE);
                                holder.phoneLockButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showControlDialog((Pkspace_data) v.getTag());
                                    }
                                });

                                String floorTxt = item.getM_pk_floor();
                                if (floorTxt.contains("B") == false)
                                    floorTxt += "F";

                                // The shortcut label comes from the space's first device, which
                                // need not be the device that passed the control-type check; it is
                                // captured as final for the click handler.
                                final String dvDescription = lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(m).getPkspace_data().getDevice_data().get(0).getDvDescription();
                                holder.addShortcutButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Requires mContext to be a MainActivity. Only the
                                        // positive choice creates the shortcut, passing the space
                                        // id, the device description and "1".
                                        new DialogMessage((MainActivity) mContext, "建立捷徑", "您是否要建立設備捷徑至桌面以便控制設備 ?",
                                                "確定", "取消", null, null).setDialogListener(new DialogListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                ((MainActivity) mContext).addShortcut((String) view.getTag(), dvDescription, "1");
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                            }

                                            @Override
                                            public void onNeutralButton() {

                                            }
                                        });
                                    }
                                });
                                // Leaves the space loop once the matching space has been bound.
                                break;
                            }
                        }

                        break;
                    }

                    // Set for every lot that has plots data; a click reads the Plots_data tag and
                    // opens that lot's photos by its plots id.
                    holder.sitePicLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UparkingController.getPhotoView(((Plots_data) view.getTag()).getM_plots_id(), mContext);
                        }
                    });
                }
            }
        }

        // Floors without "B" get an "F" suffix: floor "3" with number "12" shows "3F / 12號", while
        // "B1" stays "B1 / 12號".
        String floorTxt = item.getM_pk_floor();
        if (floorTxt.contains("B") == false)
            floorTxt += "F";

        holder.numberView.setText(floorTxt + " / " + item.getM_pk_number() + "號");

        return view;
    }

    private void showControlDialog(Pkspace_data pkspaceData) {
        // Resets the static device_bkl_id on every open and builds the dialog on the fragment's
        // activity, so the fragment must be attached when a row is tapped.
        UparkingConst.device_bkl_id = "";
        CustomControlDialog customControlDialog = new CustomControlDialog(fragment.getActivity(), pkspaceData);
        customControlDialog.show();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }
}
