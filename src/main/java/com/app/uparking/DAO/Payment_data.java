/*
 * Holds one record made of many text fields plus several nested data objects and lists, filled and
 * read only through paired getters and setters with no logic between them. Every scalar value is a
 * String, so any parsing, arithmetic, validation or defaulting is left to the callers, and a field
 * that was never set stays null. Booking_data, Plot_data, Pricing_logs and Unpaid_barcode_array
 * come from MemberRecord2, and Pkspace_data, Plots_data and File_Log_array come from
 * ParkingSpaceBookingManagement. Vehicle_data, Schedule_data and Parking_log are not imported, so
 * they resolve from this same package. No call order is required, and toString prints every field
 * in one line.
 */
package com.app.uparking.DAO;

import com.app.uparking.DAO.MemberRecord2.Booking_data;
import com.app.uparking.DAO.MemberRecord2.Plot_data;
import com.app.uparking.DAO.MemberRecord2.Pricing_logs;
import com.app.uparking.DAO.MemberRecord2.Unpaid_barcode_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspace_data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;

import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one starts with every field null. equals
 * and hashCode are not overridden, so two instances holding identical values compare unequal and
 * hash by identity. Nothing is final or synchronized, and any holder of a reference can change any
 * field at any time.
 */
public class Payment_data
{
	/**
	 * Fields are declared in the same order that toString prints them, so a new field placed at
	 * the matching spot in both keeps the dump aligned with this list.
	 */
	private String m_bkl_total_time;
	private String m_bkl_in_or_out;
	private String m_bkl_is_end;
	private String dcp_id;
	private String m_bkl_id;
	private String m_ve_id;
	/**
	 * Holds the very list the setter received, not a copy, so entries added or removed by the
	 * caller later also show up here. It stays null until set; no empty list is substituted.
	 */
	private List<Unpaid_barcode_array> unpaid_barcode_array;
	/**
	 * Held as one String rather than a nested object, unlike pricing_logs and parking_log, so any
	 * structure inside it must be parsed by whoever reads it.
	 */
	private String evaluation_log;
	/**
	 * This Plots_data from ParkingSpaceBookingManagement and plot_data further down, a Plot_data
	 * from MemberRecord2, are separate fields of different types; each is set on its own and
	 * neither is derived from the other.
	 */
	private Plots_data plots_data;
	/**
	 * Despite the _int suffix this is a String like its neighbours, and nothing in this class
	 * links it to m_bkl_estimate_point or converts between the two.
	 */
	private String m_bkl_estimate_point_int;
	private String m_bkl_book_type;
	private String m_bkl_is_paid;
	private String can_appear;
	private String m_plots_address_city;
	private String m_bkl_plots_type;
	private String can_delete;
	/**
	 * A single Pricing_logs object despite the plural name, not a list; only unpaid_barcode_array
	 * and file_logs_array are Lists.
	 */
	private Pricing_logs pricing_logs;
	/**
	 * The field name says logs while its element type is File_Log_array and its accessors say
	 * File_logs_array, so search for each spelling when tracing uses.
	 */
	private List<File_Log_array> file_logs_array;
	private String m_bkl_discount_point;
	private String m_bkl_transfer_cellphone;
	private String m_bkl_customize_price;
	/**
	 * Vehicle_data has no import, and neither do Schedule_data and Parking_log, so all three
	 * resolve from com.app.uparking.DAO; moving this class to another package would need imports
	 * added for them.
	 */
	private Vehicle_data vehicle_data;
	private String m_bkl_visit_description;
	private String m_bkl_create_datetime;
	private Pkspace_data pkspace_data;
	private String m_bkl_start_time;
	private Schedule_data schedule_data;
	private String m_bkl_estimate_total_point;
	private String m_bkl_cancel;
	private String m_ppl_id;
	private String m_bkl_is_customize;
	private String pay_log;
	private String m_bkl_disp_unpaid_page;
	private String m_bkl_handling_fee;
	private Booking_data booking_data;
	private String m_bkl_gov_id;
	private String can_approach;
	private String m_bkl_is_over_night;
	private String m_bkl_sn;
	private Parking_log parking_log;
	private String m_bkl_scan_qrcode_payfee;
	private String m_bkl_transfer_m_id;
	private String m_bkl_start_date;
	private String m_bkl_market_handling_fee;
	private Plot_data plot_data;
	/**
	 * Same pattern as m_bkl_estimate_point_int: a String whose relation to
	 * m_bkl_estimate_free_point, if any, is kept only by callers.
	 */
	private String m_bkl_estimate_free_point_int;
	private String m_bkl_group_id;
	private String m_bkl_earlybird_offer;
	private String m_bkl_end_time;
	private String m_id_cancel;
	private String m_bkl_sendpush;
	/**
	 * With accessors named getIsSignUp and setIsSignUp, JavaBeans introspection reports a property
	 * called isSignUp rather than signUp.
	 */
	private String isSignUp;
	private String m_bkl_is_fleeing_fee;
	private String m_bkl_estimate_point;
	private String m_ppl_promotion_code;
	private String m_bkl_due_point;
	private String m_bkl_estimate_free_point;
	private String m_pk_id;
	private String m_bkl_fleeing_fee;
	private String m_bkl_whitelist_point;
	private String discount_plan;
	/**
	 * Unlike the other fields this one begins with a capital letter, so toString labels it
	 * PaidDesc while the getPaidDesc and setPaidDesc pair gives JavaBeans introspection a property
	 * named paidDesc.
	 */
	private String PaidDesc;
	private String m_bkl_is_pd;
	private String m_bkl_end_date;
	private String m_bkl_scan_qrcode_paytime;

	/**
	 * Every getter here returns its field as stored, so any of them returns null until its setter
	 * has run; none computes, formats or defaults a value.
	 */
	public String getM_bkl_total_time ()
	{
		return m_bkl_total_time;
	}

	/**
	 * Every setter stores its argument unchanged, including null or an empty string, with no
	 * trimming, range check or parsing, so a malformed value only shows up when a caller later
	 * interprets it.
	 */
	public void setM_bkl_total_time (String m_bkl_total_time)
	{
		this.m_bkl_total_time = m_bkl_total_time;
	}

	public String getM_bkl_in_or_out ()
	{
		return m_bkl_in_or_out;
	}

	public void setM_bkl_in_or_out (String m_bkl_in_or_out)
	{
		this.m_bkl_in_or_out = m_bkl_in_or_out;
	}

	public String getM_bkl_is_end ()
	{
		return m_bkl_is_end;
	}

	public void setM_bkl_is_end (String m_bkl_is_end)
	{
		this.m_bkl_is_end = m_bkl_is_end;
	}

	public String getDcp_id ()
	{
		return dcp_id;
	}

	public void setDcp_id (String dcp_id)
	{
		this.dcp_id = dcp_id;
	}

	public String getM_bkl_id ()
	{
		return m_bkl_id;
	}

	public void setM_bkl_id (String m_bkl_id)
	{
		this.m_bkl_id = m_bkl_id;
	}

	public String getM_ve_id ()
	{
		return m_ve_id;
	}

	public void setM_ve_id (String m_ve_id)
	{
		this.m_ve_id = m_ve_id;
	}

	/**
	 * Returns the live list reference, so a caller that modifies the result changes this record's
	 * contents as well.
	 */
	public List<Unpaid_barcode_array> getUnpaid_barcode_array ()
	{
		return unpaid_barcode_array;
	}

	/**
	 * Passing null clears the list, and passing a list shares it with the caller, so later changes
	 * made through either reference are visible through both.
	 */
	public void setUnpaid_barcode_array (List<Unpaid_barcode_array> unpaid_barcode_array)
	{
		this.unpaid_barcode_array = unpaid_barcode_array;
	}

	public String getEvaluation_log ()
	{
		return evaluation_log;
	}

	public void setEvaluation_log (String evaluation_log)
	{
		this.evaluation_log = evaluation_log;
	}

	/**
	 * Returns the nested object itself, so changing its fields through this reference changes what
	 * this record later reports.
	 */
	public Plots_data getPlots_data ()
	{
		return plots_data;
	}

	public void setPlots_data (Plots_data plots_data)
	{
		this.plots_data = plots_data;
	}

	public String getM_bkl_estimate_point_int ()
	{
		return m_bkl_estimate_point_int;
	}

	public void setM_bkl_estimate_point_int (String m_bkl_estimate_point_int)
	{
		this.m_bkl_estimate_point_int = m_bkl_estimate_point_int;
	}

	public String getM_bkl_book_type ()
	{
		return m_bkl_book_type;
	}

	public void setM_bkl_book_type (String m_bkl_book_type)
	{
		this.m_bkl_book_type = m_bkl_book_type;
	}

	public String getM_bkl_is_paid ()
	{
		return m_bkl_is_paid;
	}

	public void setM_bkl_is_paid (String m_bkl_is_paid)
	{
		this.m_bkl_is_paid = m_bkl_is_paid;
	}

	public String getCan_appear ()
	{
		return can_appear;
	}

	public void setCan_appear (String can_appear)
	{
		this.can_appear = can_appear;
	}

	public String getM_plots_address_city ()
	{
		return m_plots_address_city;
	}

	public void setM_plots_address_city (String m_plots_address_city)
	{
		this.m_plots_address_city = m_plots_address_city;
	}

	public String getM_bkl_plots_type ()
	{
		return m_bkl_plots_type;
	}

	public void setM_bkl_plots_type (String m_bkl_plots_type)
	{
		this.m_bkl_plots_type = m_bkl_plots_type;
	}

	public String getCan_delete ()
	{
		return can_delete;
	}

	public void setCan_delete (String can_delete)
	{
		this.can_delete = can_delete;
	}

	public Pricing_logs getPricing_logs ()
	{
		return pricing_logs;
	}

	public void setPricing_logs (Pricing_logs pricing_logs)
	{
		this.pricing_logs = pricing_logs;
	}

	/**
	 * Returns the stored list directly, as getUnpaid_barcode_array does, with the same sharing and
	 * the same null before it is set.
	 */
	public List<File_Log_array> getFile_logs_array ()
	{
		return file_logs_array;
	}

	/**
	 * Stores the list reference as given; an empty list and null are kept distinct, and callers
	 * that iterate must check for null themselves.
	 */
	public void setFile_logs_array (List<File_Log_array> file_logs_array)
	{
		this.file_logs_array = file_logs_array;
	}

	public String getM_bkl_discount_point ()
	{
		return m_bkl_discount_point;
	}

	public void setM_bkl_discount_point (String m_bkl_discount_point)
	{
		this.m_bkl_discount_point = m_bkl_discount_point;
	}

	public String getM_bkl_transfer_cellphone ()
	{
		return m_bkl_transfer_cellphone;
	}

	public void setM_bkl_transfer_cellphone (String m_bkl_transfer_cellphone)
	{
		this.m_bkl_transfer_cellphone = m_bkl_transfer_cellphone;
	}

	public String getM_bkl_customize_price ()
	{
		return m_bkl_customize_price;
	}

	public void setM_bkl_customize_price (String m_bkl_customize_price)
	{
		this.m_bkl_customize_price = m_bkl_customize_price;
	}

	/**
	 * Returns the same Vehicle_data reference that was set; null here means no vehicle object was
	 * attached rather than an empty one.
	 */
	public Vehicle_data getVehicle_data ()
	{
		return vehicle_data;
	}

	public void setVehicle_data (Vehicle_data vehicle_data)
	{
		this.vehicle_data = vehicle_data;
	}

	public String getM_bkl_visit_description ()
	{
		return m_bkl_visit_description;
	}

	public void setM_bkl_visit_description (String m_bkl_visit_description)
	{
		this.m_bkl_visit_description = m_bkl_visit_description;
	}

	public String getM_bkl_create_datetime ()
	{
		return m_bkl_create_datetime;
	}

	public void setM_bkl_create_datetime (String m_bkl_create_datetime)
	{
		this.m_bkl_create_datetime = m_bkl_create_datetime;
	}

	public Pkspace_data getPkspace_data ()
	{
		return pkspace_data;
	}

	public void setPkspace_data (Pkspace_data pkspace_data)
	{
		this.pkspace_data = pkspace_data;
	}

	public String getM_bkl_start_time ()
	{
		return m_bkl_start_time;
	}

	public void setM_bkl_start_time (String m_bkl_start_time)
	{
		this.m_bkl_start_time = m_bkl_start_time;
	}

	/**
	 * Schedule_data, like Vehicle_data, is a same-package type returned as the stored reference,
	 * with null meaning it was never set.
	 */
	public Schedule_data getSchedule_data ()
	{
		return schedule_data;
	}

	public void setSchedule_data (Schedule_data schedule_data)
	{
		this.schedule_data = schedule_data;
	}

	public String getM_bkl_estimate_total_point ()
	{
		return m_bkl_estimate_total_point;
	}

	public void setM_bkl_estimate_total_point (String m_bkl_estimate_total_point)
	{
		this.m_bkl_estimate_total_point = m_bkl_estimate_total_point;
	}

	public String getM_bkl_cancel ()
	{
		return m_bkl_cancel;
	}

	public void setM_bkl_cancel (String m_bkl_cancel)
	{
		this.m_bkl_cancel = m_bkl_cancel;
	}

	public String getM_ppl_id ()
	{
		return m_ppl_id;
	}

	public void setM_ppl_id (String m_ppl_id)
	{
		this.m_ppl_id = m_ppl_id;
	}

	public String getM_bkl_is_customize ()
	{
		return m_bkl_is_customize;
	}

	public void setM_bkl_is_customize (String m_bkl_is_customize)
	{
		this.m_bkl_is_customize = m_bkl_is_customize;
	}

	public String getPay_log ()
	{
		return pay_log;
	}

	public void setPay_log (String pay_log)
	{
		this.pay_log = pay_log;
	}

	public String getM_bkl_disp_unpaid_page ()
	{
		return m_bkl_disp_unpaid_page;
	}

	public void setM_bkl_disp_unpaid_page (String m_bkl_disp_unpaid_page)
	{
		this.m_bkl_disp_unpaid_page = m_bkl_disp_unpaid_page;
	}

	public String getM_bkl_handling_fee ()
	{
		return m_bkl_handling_fee;
	}

	public void setM_bkl_handling_fee (String m_bkl_handling_fee)
	{
		this.m_bkl_handling_fee = m_bkl_handling_fee;
	}

	/**
	 * Returns the MemberRecord2 Booking_data held by reference; its contents are independent of
	 * the flat m_bkl fields kept alongside it, and nothing here keeps the two in step.
	 */
	public Booking_data getBooking_data ()
	{
		return booking_data;
	}

	public void setBooking_data (Booking_data booking_data)
	{
		this.booking_data = booking_data;
	}

	public String getM_bkl_gov_id ()
	{
		return m_bkl_gov_id;
	}

	public void setM_bkl_gov_id (String m_bkl_gov_id)
	{
		this.m_bkl_gov_id = m_bkl_gov_id;
	}

	public String getCan_approach ()
	{
		return can_approach;
	}

	public void setCan_approach (String can_approach)
	{
		this.can_approach = can_approach;
	}

	public String getM_bkl_is_over_night ()
	{
		return m_bkl_is_over_night;
	}

	public void setM_bkl_is_over_night (String m_bkl_is_over_night)
	{
		this.m_bkl_is_over_night = m_bkl_is_over_night;
	}

	public String getM_bkl_sn ()
	{
		return m_bkl_sn;
	}

	public void setM_bkl_sn (String m_bkl_sn)
	{
		this.m_bkl_sn = m_bkl_sn;
	}

	/**
	 * Parking_log is another same-package type, held and returned by reference, separate from the
	 * String fields pay_log and evaluation_log.
	 */
	public Parking_log getParking_log ()
	{
		return parking_log;
	}

	public void setParking_log (Parking_log parking_log)
	{
		this.parking_log = parking_log;
	}

	public String getM_bkl_scan_qrcode_payfee ()
	{
		return m_bkl_scan_qrcode_payfee;
	}

	public void setM_bkl_scan_qrcode_payfee (String m_bkl_scan_qrcode_payfee)
	{
		this.m_bkl_scan_qrcode_payfee = m_bkl_scan_qrcode_payfee;
	}

	public String getM_bkl_transfer_m_id ()
	{
		return m_bkl_transfer_m_id;
	}

	public void setM_bkl_transfer_m_id (String m_bkl_transfer_m_id)
	{
		this.m_bkl_transfer_m_id = m_bkl_transfer_m_id;
	}

	public String getM_bkl_start_date ()
	{
		return m_bkl_start_date;
	}

	public void setM_bkl_start_date (String m_bkl_start_date)
	{
		this.m_bkl_start_date = m_bkl_start_date;
	}

	public String getM_bkl_market_handling_fee ()
	{
		return m_bkl_market_handling_fee;
	}

	public void setM_bkl_market_handling_fee (String m_bkl_market_handling_fee)
	{
		this.m_bkl_market_handling_fee = m_bkl_market_handling_fee;
	}

	/**
	 * Returns the MemberRecord2 Plot_data, which is a different field and type from the Plots_data
	 * returned by getPlots_data.
	 */
	public Plot_data getPlot_data ()
	{
		return plot_data;
	}

	public void setPlot_data (Plot_data plot_data)
	{
		this.plot_data = plot_data;
	}

	public String getM_bkl_estimate_free_point_int ()
	{
		return m_bkl_estimate_free_point_int;
	}

	public void setM_bkl_estimate_free_point_int (String m_bkl_estimate_free_point_int)
	{
		this.m_bkl_estimate_free_point_int = m_bkl_estimate_free_point_int;
	}

	public String getM_bkl_group_id ()
	{
		return m_bkl_group_id;
	}

	public void setM_bkl_group_id (String m_bkl_group_id)
	{
		this.m_bkl_group_id = m_bkl_group_id;
	}

	public String getM_bkl_earlybird_offer ()
	{
		return m_bkl_earlybird_offer;
	}

	public void setM_bkl_earlybird_offer (String m_bkl_earlybird_offer)
	{
		this.m_bkl_earlybird_offer = m_bkl_earlybird_offer;
	}

	public String getM_bkl_end_time ()
	{
		return m_bkl_end_time;
	}

	public void setM_bkl_end_time (String m_bkl_end_time)
	{
		this.m_bkl_end_time = m_bkl_end_time;
	}

	public String getM_id_cancel ()
	{
		return m_id_cancel;
	}

	public void setM_id_cancel (String m_id_cancel)
	{
		this.m_id_cancel = m_id_cancel;
	}

	public String getM_bkl_sendpush ()
	{
		return m_bkl_sendpush;
	}

	public void setM_bkl_sendpush (String m_bkl_sendpush)
	{
		this.m_bkl_sendpush = m_bkl_sendpush;
	}

	public String getIsSignUp ()
	{
		return isSignUp;
	}

	public void setIsSignUp (String isSignUp)
	{
		this.isSignUp = isSignUp;
	}

	public String getM_bkl_is_fleeing_fee ()
	{
		return m_bkl_is_fleeing_fee;
	}

	public void setM_bkl_is_fleeing_fee (String m_bkl_is_fleeing_fee)
	{
		this.m_bkl_is_fleeing_fee = m_bkl_is_fleeing_fee;
	}

	public String getM_bkl_estimate_point ()
	{
		return m_bkl_estimate_point;
	}

	public void setM_bkl_estimate_point (String m_bkl_estimate_point)
	{
		this.m_bkl_estimate_point = m_bkl_estimate_point;
	}

	public String getM_ppl_promotion_code ()
	{
		return m_ppl_promotion_code;
	}

	public void setM_ppl_promotion_code (String m_ppl_promotion_code)
	{
		this.m_ppl_promotion_code = m_ppl_promotion_code;
	}

	public String getM_bkl_due_point ()
	{
		return m_bkl_due_point;
	}

	public void setM_bkl_due_point (String m_bkl_due_point)
	{
		this.m_bkl_due_point = m_bkl_due_point;
	}

	public String getM_bkl_estimate_free_point ()
	{
		return m_bkl_estimate_free_point;
	}

	public void setM_bkl_estimate_free_point (String m_bkl_estimate_free_point)
	{
		this.m_bkl_estimate_free_point = m_bkl_estimate_free_point;
	}

	public String getM_pk_id ()
	{
		return m_pk_id;
	}

	public void setM_pk_id (String m_pk_id)
	{
		this.m_pk_id = m_pk_id;
	}

	public String getM_bkl_fleeing_fee ()
	{
		return m_bkl_fleeing_fee;
	}

	public void setM_bkl_fleeing_fee (String m_bkl_fleeing_fee)
	{
		this.m_bkl_fleeing_fee = m_bkl_fleeing_fee;
	}

	public String getM_bkl_whitelist_point ()
	{
		return m_bkl_whitelist_point;
	}

	public void setM_bkl_whitelist_point (String m_bkl_whitelist_point)
	{
		this.m_bkl_whitelist_point = m_bkl_whitelist_point;
	}

	/**
	 * These later accessors use a compact brace style but behave exactly like the earlier ones: a
	 * plain read and a plain write of one field.
	 */
	public String getDiscount_plan() {
		return discount_plan;
	}
	public void setDiscount_plan(String discount_plan) {
		this.discount_plan = discount_plan;
	}

	public String getPaidDesc() {
		return PaidDesc;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, and Java names
	 * are case-sensitive, so PaidDesc on the left is the field and no this. prefix is needed.
	 * Renaming the parameter to PaidDesc would make the line assign the parameter to itself and
	 * leave the field unchanged.
	 */
	public void setPaidDesc(String paidDesc) {
		PaidDesc = paidDesc;
	}

	public String getM_bkl_is_pd() {
		return m_bkl_is_pd;
	}

	public void setM_bkl_is_pd(String m_bkl_is_pd) {
		this.m_bkl_is_pd = m_bkl_is_pd;
	}


	public String getM_bkl_end_date() {
		return m_bkl_end_date;
	}

	public void setM_bkl_end_date(String m_bkl_end_date) {
		this.m_bkl_end_date = m_bkl_end_date;
	}

	/**
	 * The last accessor pair follows the same pattern, holding its value as a String with no
	 * conversion to a time type.
	 */
	public String getM_bkl_scan_qrcode_paytime() {
		return m_bkl_scan_qrcode_paytime;
	}

	public void setM_bkl_scan_qrcode_paytime(String m_bkl_scan_qrcode_paytime) {
		this.m_bkl_scan_qrcode_paytime = m_bkl_scan_qrcode_paytime;
	}


	/**
	 * Builds one line by concatenating every field in declaration order as name = value, separated
	 * by commas and wrapped in brackets after a ClassPojo prefix that does not match this class's
	 * name. Null fields print as the word null, and nested objects and lists print through their
	 * own toString, so the nested parts of the output depend on those classes. For example, a
	 * fresh instance yields text starting with ClassPojo [m_bkl_total_time = null, m_bkl_in_or_out
	 * = null and ending with m_bkl_scan_qrcode_paytime = null].
	 */
	@Override
	public String toString()
	{
		// A field added to the class appears here only if it is inserted by hand, since nothing
		// generates this list. Values are inserted without quoting or escaping, so a value that
		// itself contains ", " or " = " reads like extra fields in the output.
		return "ClassPojo [m_bkl_total_time = "+m_bkl_total_time+", m_bkl_in_or_out = "+m_bkl_in_or_out+", m_bkl_is_end = "+m_bkl_is_end+", dcp_id = "+dcp_id+", m_bkl_id = "+m_bkl_id+", m_ve_id = "+m_ve_id+", unpaid_barcode_array = "+unpaid_barcode_array+", evaluation_log = "+evaluation_log+", plots_data = "+plots_data+", m_bkl_estimate_point_int = "+m_bkl_estimate_point_int+", m_bkl_book_type = "+m_bkl_book_type+", m_bkl_is_paid = "+m_bkl_is_paid+", can_appear = "+can_appear+", m_plots_address_city = "+m_plots_address_city+", m_bkl_plots_type = "+m_bkl_plots_type+", can_delete = "+can_delete+", pricing_logs = "+pricing_logs+", file_logs_array = "+file_logs_array+", m_bkl_discount_point = "+m_bkl_discount_point+", m_bkl_transfer_cellphone = "+m_bkl_transfer_cellphone+", m_bkl_customize_price = "+m_bkl_customize_price+", vehicle_data = "+vehicle_data+", m_bkl_visit_description = "+m_bkl_visit_description+", m_bkl_create_datetime = "+m_bkl_create_datetime+", pkspace_data = "+pkspace_data+", m_bkl_start_time = "+m_bkl_start_time+", schedule_data = "+schedule_data+", m_bkl_estimate_total_point = "+m_bkl_estimate_total_point+", m_bkl_cancel = "+m_bkl_cancel+", m_ppl_id = "+m_ppl_id+", m_bkl_is_customize = "+m_bkl_is_customize+", pay_log = "+pay_log+", m_bkl_disp_unpaid_page = "+m_bkl_disp_unpaid_page+", m_bkl_handling_fee = "+m_bkl_handling_fee+", booking_data = "+booking_data+", m_bkl_gov_id = "+m_bkl_gov_id+", can_approach = "+can_approach+", m_bkl_is_over_night = "+m_bkl_is_over_night+", m_bkl_sn = "+m_bkl_sn+", parking_log = "+parking_log+", m_bkl_scan_qrcode_payfee = "+m_bkl_scan_qrcode_payfee+", m_bkl_transfer_m_id = "+m_bkl_transfer_m_id+", m_bkl_start_date = "+m_bkl_start_date+", m_bkl_market_handling_fee = "+m_bkl_market_handling_fee+", plot_data = "+plot_data+", m_bkl_estimate_free_point_int = "+m_bkl_estimate_free_point_int+", m_bkl_group_id = "+m_bkl_group_id+", m_bkl_earlybird_offer = "+m_bkl_earlybird_offer+", m_bkl_end_time = "+m_bkl_end_time+", m_id_cancel = "+m_id_cancel+", m_bkl_sendpush = "+m_bkl_sendpush+", isSignUp = "+isSignUp+", m_bkl_is_fleeing_fee = "+m_bkl_is_fleeing_fee+", m_bkl_estimate_point = "+m_bkl_estimate_point+", m_ppl_promotion_code = "+m_ppl_promotion_code+", m_bkl_due_point = "+m_bkl_due_point+", m_bkl_estimate_free_point = "+m_bkl_estimate_free_point+", m_pk_id = "+m_pk_id+", m_bkl_fleeing_fee = "+m_bkl_fleeing_fee+", m_bkl_whitelist_point = "+m_bkl_whitelist_point+", discount_plan = "+discount_plan+", PaidDesc = "+PaidDesc+", m_bkl_is_pd = "+m_bkl_is_pd+", m_bkl_end_date = "+m_bkl_end_date+", m_bkl_scan_qrcode_paytime = "+m_bkl_scan_qrcode_paytime+"]";
	}
}
