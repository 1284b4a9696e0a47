/*
 * Turns a member's lots into a flat list of parking spaces and a map from each space's m_pk_id to
 * its schedules, which the parent adapter shows as groups and children. The public constructor
 * makes empty collections and passes them through the private one, so the parent adapter and this
 * class hold the same list and map. updateList then fills those collections in place and refreshes
 * the views.
 */
package com.app.uparking.ParkingLotManagement;

import android.content.Context;

import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.Pkspaces;
import com.app.uparking.DAO.Schedules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Space tab of ParkingSpaceFragment: ParkingLotSecondLevelAdapter over every space of the reply,
 * in the order the fragment collects its pkspaces list, with each space's schedules as children.
 */
public class ParkingSpaceParentLevelAdapter extends ParkingLotSecondLevelAdapter {

    private final List<Pkspaces> mListPksHeader;
    private final Map<String, List<Schedules>> mListSchedule;

    public ParkingSpaceParentLevelAdapter(Context context, MemberUparkingLotsInfoDAO item,
                                          ParkingSpaceFragment fragment, String token) {
        this(context, new ArrayList<Pkspaces>(), new HashMap<String, List<Schedules>>());
        updateList(item);
    }

    private ParkingSpaceParentLevelAdapter(Context context, List<Pkspaces> listPksHeader,
                                           Map<String, List<Schedules>> listSchedule) {
        super(context, listPksHeader, listSchedule);
        this.mListPksHeader = listPksHeader;
        this.mListSchedule = listSchedule;
    }

    public void updateList(MemberUparkingLotsInfoDAO item) {
        // Lots without plots_data and spaces without pkspace_data are skipped. Entries are
        // appended and never cleared, so a second call lists every space again. A repeated m_pk_id
        // adds a second header, but its schedules replace the earlier list under the same key.
        for (int i = 0; i < item.getData().size(); i++) {
            if (item.getData().get(i).getPlots_data() != null) {
                for (Pkspaces pks : item.getData().get(i).getPlots_data().getPkspaces()) {
                    if (pks.getPkspace_data() != null) {
                        mListPksHeader.add(pks);
                        mListSchedule.put(pks.getPkspace_data().getM_pk_id(), pks.getPkspace_data().getSchedules());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
