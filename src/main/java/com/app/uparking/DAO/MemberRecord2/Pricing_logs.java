package com.app.uparking.DAO.MemberRecord2;

/** Pricing log of a booking record (Payment_data.pricing_logs); no caller reads its fields. */
public class Pricing_logs {
}
