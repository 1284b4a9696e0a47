/*
 * Shows a lot's parking spaces as groups, each expandable into that space's schedule entries.
 * Children are found by looking up the group's M_pk_id in the schedule map supplied with the space
 * list. A space with no map entry shows no children, because getChildrenCount catches the failed
 * lookup and returns 0. Group rows open AddParkingPricingFragment for the space, and child rows
 * open ParkingPricingManagementFragment for the schedule, both through the hosting MainActivity.
 */
package com.app.uparking.ParkingLotManagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.uparking.DAO.Pkspaces;
import com.app.uparking.DAO.Schedules;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class ParkingLotSecondLevelAdapter extends BaseExpandableListAdapter {
	private SharedPreferences settings;
	private static final String TAG = ParkingLotSecondLevelAdapter.class.getSimpleName();
	
	// Child
	private Map<String, List<Schedules>> _listSchedule;
	// Parent
	private List<Pkspaces> _listPksHeader;
	private Context _context;
	/**
	 * Keeps the caller's list and map references. The map must be keyed by each space's M_pk_id
	 * for children to be found.
	 */
	public ParkingLotSecondLevelAdapter(Context context, List<Pkspaces> listPksHeader,
			Map<String, List<Schedules>> listSchedule) {
		this._context = context;
		this._listPksHeader = listPksHeader;
		this._listSchedule = listSchedule;
	}
	
	/**
	 * Returns the space's whole schedule list, not the entry at childPosititon. getChildView does
	 * its own lookup instead of calling this.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {

		Pkspaces pks = (Pkspaces) getGroup(groupPosition);
		return this._listSchedule.get(pks.getPkspace_data()
				.getM_pk_id());
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Indexes the space's schedule list directly. This is only reached for positions below
		// getChildrenCount, which is 0 when the map has no list for the space.
		final Pkspaces pks = (Pkspaces) getGroup(groupPosition);
		final Schedules schedules = _listSchedule.get(pks
				.getPkspace_data().getM_pk_id())
				.get(childPosition);

		// Recycled child views are reused, and every label and the button tag are rewritten below
		// on each call.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.parkinglot_list_item,
					parent, false);

		}// END if (convertView == null) {

		TextView lblScheduleType = (TextView) convertView
				.findViewById(R.id.lblScheduleType);

			// The price type code sets the label: "1" is temporary parking, and 1001, 1002 and
			// 1003 are daily, monthly and yearly rent. Other codes leave the label empty.
			lblScheduleType.setText("");
			if (schedules.getSchedule_data()
					.getM_ppl_price_type().equals("1")) {
				lblScheduleType.setText("臨時停車");
			}
			else if (schedules.getSchedule_data()
					.getM_ppl_price_type().equals("1001")) {
				lblScheduleType.setText("日租");
			}
			else if (schedules.getSchedule_data()
					.getM_ppl_price_type().equals("1002")) {
				lblScheduleType.setText("月租");
			}
			else if (schedules.getSchedule_data()
					.getM_ppl_price_type().equals("1003")) {
				lblScheduleType.setText("年租");
			}
	
			// In debug mode the schedule's ppl id is appended, for example a temporary slot with
			// id 55 reads as the label followed by ",55".
			if (UparkingConst.DEBUG(this._context)) {
				lblScheduleType
						.setText(lblScheduleType.getText() + ","
								+ schedules.getSchedule_data().getM_ppl_id());
			}//ENd if (UparkingConst.DEBUG(this._context)

		
		// Set lblScheduleStartDateTime
		TextView lblScheduleStartDateTime = (TextView) convertView
				.findViewById(R.id.lblScheduleStartDateTime);
		// Date and time are joined with one space, as the server strings are given, with no
		// reformatting.
		lblScheduleStartDateTime.setText(schedules.getSchedule_data()
				.getM_ppl_start_date()
				+ " " + schedules.getSchedule_data().getM_ppl_start_time());

		// Set lblScheduleEndDateTime
		TextView lblScheduleEndDateTime = (TextView) convertView
				.findViewById(R.id.lblScheduleEndDateTime);
		lblScheduleEndDateTime.setText(schedules.getSchedule_data()
				.getM_ppl_end_date()
				+ " " + schedules.getSchedule_data().getM_ppl_end_time());

		// Set btnEditSchedule
		ImageView btnEditSchedule = (ImageView) convertView
				.findViewById(R.id.btnEditSchedule);
		// The button carries its schedule as a tag so the shared handler reads the clicked row's
		// schedule from the view.
		btnEditSchedule.setTag(schedules);
		// Setting a click listener on an Android view makes it clickable again, so the button
		// still responds after this call.
		btnEditSchedule.setClickable(false);
		btnEditSchedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				FragmentManager mainActivity_fmanager = ((MainActivity) _context)
						.getSupportFragmentManager();
				FragmentTransaction ft = mainActivity_fmanager
						.beginTransaction();

				// Passes the schedule's ppl id as "schedules" and the whole schedule as JSON in
				// "schedules_raw". This screen replaces the current fragment, while the space
				// button below adds its fragment instead.
				Fragment fragmentView = new ParkingPricingManagementFragment();
				Bundle parkingLotBundle = new Bundle();
				Schedules schedules_view_getTag = (Schedules) view.getTag();
				String schedules_raw = new Gson().toJson(schedules_view_getTag);

				parkingLotBundle.putString("schedules", schedules_view_getTag
						.getSchedule_data().getM_ppl_id());
				parkingLotBundle.putString("schedules_raw", schedules_raw);

				fragmentView.setArguments(parkingLotBundle);

				((MainActivity) _context).replaceFragment(fragmentView);
			}// END public void onClick(View view) {
		});// END btnEditSchedule.setOnClickListener(new OnClickListener() {

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Any failure in the lookup, such as a missing map entry giving a null list, is reported
		// as no children rather than thrown.
		try {
			Pkspaces pks = (Pkspaces) getGroup(groupPosition);
			return this._listSchedule.get(pks.getPkspace_data()
					.getM_pk_id()).size();

		} catch (Exception e) {
			return 0;
		}// END try-catch
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listPksHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listPksHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows are rebound on every call, including the debug-dependent visibility and the
		// owner/agent label.
		final Pkspaces pks = (Pkspaces) getGroup(groupPosition);

		if (convertView == null) {

			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.parkinglot_list_group_space, parent, false);

		}// END  (convertView == null) {

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader2);
		TextView inoutWay = (TextView) convertView.findViewById(R.id.inoutWay);
		TextView inoutSide = (TextView) convertView
				.findViewById(R.id.inoutSide);

		TextView lblAgent = (TextView) convertView.findViewById(R.id.lblAgent);
		// inoutWay is only shown in debug mode
		if (!UparkingConst.DEBUG(this._context))
			inoutWay.setVisibility(View.GONE);

		ImageView btnEditParkingSpace = (ImageView) convertView
				.findViewById(R.id.btnEditParkingSpace);
		// The tagged space lets the handler send that space's M_pk_id as "pks_id" to the pricing
		// fragment.
		btnEditParkingSpace.setTag(pks);
		btnEditParkingSpace.setClickable(false);
		btnEditParkingSpace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FragmentManager mainActivity_fmanager = ((MainActivity) _context)
						.getSupportFragmentManager();
				FragmentTransaction ft = mainActivity_fmanager
						.beginTransaction();

				Fragment fragmentView = new AddParkingPricingFragment();
				Bundle parkingLotBundle = new Bundle();
				Pkspaces pks_space = (Pkspaces) view.getTag();
				parkingLotBundle.putString("pks_id", pks_space.getPkspace_data()
						.getM_pk_id());
				fragmentView.setArguments(parkingLotBundle);
				((MainActivity) _context).addFragment(fragmentView);
			}// END public void onClick(View view) {
		});

		String lblAgent_text = "";
		// Builds floor / number followed by the count of schedules held on the space itself, for
		// example "B1 / 12(3筆空位時段)". This count comes from the space data and not from the
		// schedule map used for children.
		String headerTitle = pks.getPkspace_data().getM_pk_floor()
				+ " / "
				+ pks.getPkspace_data().getM_pk_number()
				+ "("
				+ String.valueOf(pks.getPkspace_data().getSchedules().size())
				+ "筆空位時段)";

		settings = _context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		// The logged-in member's id is compared against the space's owner and agent ids. A null id
		// is replaced by "" so the equals calls made on them cannot throw.
		String sessionToken = UparkingUtil.GetMemberInfo(_context).getMember_id();
		String m_pk_owner_m_id = pks.getPkspace_data().getM_pk_owner_m_id();
		String m_pk_agent_m_id = pks.getPkspace_data().getM_pk_agent_m_id();

		if (m_pk_owner_m_id == null)
			m_pk_owner_m_id = "";

		if (m_pk_agent_m_id == null)
			m_pk_agent_m_id = "";

		lblAgent.setText("");
		// The label reads 代管 only when the member is the agent and not the owner. In every other
		// case it stays empty and is hidden below.
		if (!sessionToken.equals(m_pk_owner_m_id)) {
			if (sessionToken.equals(m_pk_owner_m_id)
					&& !m_pk_agent_m_id.equals(sessionToken)) {
				lblAgent_text = "託管";
				lblAgent.setText(lblAgent_text);
			}// END if
			else if (sessionToken.equals(m_pk_agent_m_id)
					&& !m_pk_owner_m_id.equals(sessionToken)) {
				lblAgent_text = "代管";
				lblAgent.setText(lblAgent_text);
			}// END else if
			else if ((sessionToken.equals(m_pk_agent_m_id) && m_pk_owner_m_id
					.equals(sessionToken))) {

			}// END else if
			else if (sessionToken.equals(m_pk_agent_m_id)) {

			}// END else if
		}// END if

		// Hides the label when no role text was set, so the row takes no space for it.
		if (lblAgent.getText().equals("")) {
			lblAgent.setVisibility(View.GONE);
		}// END if
		else {
			lblAgent.setVisibility(View.VISIBLE);

		}// END else

		lblListHeader.setText(headerTitle);

		inoutWay.setText(pks.getPkspace_data().getM_pk_inout_way());

		// The indoor/outdoor label is always hidden. It reads 室內 for code "0" and 室外 for anything
		// else, and the debug build appends the space id.
		inoutSide.setVisibility(View.GONE);
		inoutSide.setText((pks.getPkspace_data().getM_pk_inout_side()
				.equals("0")) ? "室內" : "室外");
		if (UparkingConst.DEBUG(this._context)) {
			inoutSide.setText(inoutSide.getText() + ","
					+ pks.getPkspace_data().getM_pk_id());
		}

		return convertView;
	}// END public View getGroupView(int groupPosition, boolean isExpanded,

	@Override
	public boolean hasStableIds() {
		return true;
	}// END public boolean hasStableIds() {

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}// END public boolean isChildSelectable(int groupPosition, int
		// childPosition) {
}
