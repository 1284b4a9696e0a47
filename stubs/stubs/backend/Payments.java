package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): paying, and the bookings and smart-parking bills that are paid. The
 * pay log, orders for a prime (card and Google Pay primes are charged at once, wallets answer a payment_url and stay
 * in process, GAMA Pay charges the bound account), the payment checks, the point packages, leaving a smart-parking
 * lot, and arriving early at, leaving, extending or re-timing a booking. A booking row has the pay log's shape.
 */
public class Payments {
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    static final List<JsonObject> bookings = new ArrayList<>(), orders = new ArrayList<>(), bills = new ArrayList<>();
    static JsonObject seen;

    /** Forgets all when Backend.reset() read the seed again; the bills of the seed's members are copied. */
    static void fresh() {
        if (seen == seed) return;
        seen = seed;
        bookings.clear();
        orders.clear();
        bills.clear();
        for (JsonElement b : array(seed.getAsJsonObject("payments"), "smart_parking")) bills.add(b.getAsJsonObject().deepCopy());
    }

    static void at(String path, Endpoint e) {
        on(path, q -> {
            fresh();
            return e.handle(q);
        });
    }

    static void register() {
        // The payment list (mode 3: bookings not left or cancelled, and the smart-parking bills) or one booking; the
        // other modes are the records' (Records.history)
        at("select_api/GetBookingPayLogByMemberID_v5.php", q -> {
            JsonObject m = member(q);
            if (s(q, "m_bkl_id").isEmpty() && !s(q, "mode").equals("3")) return Records.history(q);
            JsonArray data = new JsonArray(), smart = new JsonArray();
            for (JsonObject b : bookings) {
                JsonObject bd = b.getAsJsonObject("booking_data");
                boolean open = s(bd, "m_bkl_cancel").equals("0") && !bd.getAsJsonObject("parking_log").has("m_pl_end_time");
                if (s(b, "member_id").equals(s(m, "member_id")) && (s(q, "m_bkl_id").isEmpty() ? !s(q, "mode").equals("3") || open
                        : s(q, "m_bkl_id").equals(s(bd, "m_bkl_id")))) data.add(row(b));
            }
            for (JsonObject b : bills) if (s(b, "cellphone").equals(s(m, "cellphone")) && !b.has("paid_at")) smart.add(b);
            JsonObject r = put(ok(), "data", data);
            r.add("data_smart_parking", smart);
            r.addProperty("total_page", 1);
            r.addProperty("total_cnt", String.valueOf(data.size()));
            return r;
        });
        at("pay_api/GenerateCreditOrders.php", q -> {
            JsonObject m = member(q);
            int sppd = (int) d(q, "sppd_type"), payType = (int) d(q, "pay_type"), amount = (int) d(q, "amount");
            String id = s(q, "booking_id");
            JsonObject booking = sppd == 0 ? booking(m, id) : null, bill = null;
            for (JsonObject b : bills)
                if ((sppd == 1 || sppd == 2) && s(b, "serial").equals(id) && s(b, "cellphone").equals(s(m, "cellphone")) && !b.has("paid_at")) bill = b;
            boolean buyPoint = sppd < 3 && s(q, "is_buy_point").equals("1");
            JsonObject pack = null;
            // Points bought on their own (no booking): the point package of that fee, which adds the fee and its free points
            for (JsonElement p : seed.getAsJsonObject("payments").getAsJsonArray("points_price_list"))
                if (buyPoint && id.isEmpty() && s(p.getAsJsonObject(), "fee").equals(String.valueOf(amount))) pack = p.getAsJsonObject();
            if (sppd < 3 && booking == null && bill == null && pack == null) return fail("SCID0006010001", "付款失敗", "查無此訂單");
            if (booking != null && paid(booking)) return fail("SCID0006010002", "付款失敗", "此訂單已付款");
            int fee = booking != null ? booking.getAsJsonObject("booking_data").get("m_bkl_estimate_total_point").getAsInt()
                    : bill != null ? (int) d(bill, "amount") : pack != null ? -(int) d(pack, "get_free_parking_point") : amount; // bought points: amount - fee
            if (buyPoint ? amount < fee : amount != fee) return fail("SCID0006010003", "付款失敗", "付款金額與訂單金額不符");
            // an extension's fee is what the member's points leave (its estimate point): its free points are taken when it is paid
            JsonObject bd = booking == null ? null : booking.getAsJsonObject("booking_data");
            int free = bd != null && d(bd, "m_bkl_estimate_point") == fee ? (int) d(bd, "m_bkl_estimate_free_point") : 0;
            if (d(m, "own_pd_point") < free) return fail("SCID0006010005", "付款失敗", "停車點數不足");
            if (payType == 1 && s(q, "prime").isEmpty() || payType == 3 && s(m, "m_gamapay_id").isEmpty())
                return fail("SCID0006010004", "付款失敗", payType == 1 ? "取得付款資訊失敗" : "尚未綁定GAMA PAY");
            JsonObject order = new JsonObject();
            order.addProperty("paid_id", sppd < 3 && pack == null ? id : newId("PDID"));
            order.addProperty("member_id", s(m, "member_id"));
            for (String k : new String[]{"booking_id", "sppd_type", "pay_type", "amount", "prime", "is_buy_point"}) order.add(k, q.get(k));
            order.addProperty("status", "2");
            orders.add(order);
            JsonObject r = put(ok(), "paid_id", order.get("paid_id"));
            // Card and Google Pay primes are not sent to any payment processor. Any non-empty
            // prime counts as charged at once, so the order becomes status 1 here. GAMA Pay works
            // the same way: it only needs a bound m_gamapay_id.
            if (payType == 1 || payType == 3) {
                order.addProperty("status", "1");
                if (buyPoint) m.addProperty("own_pd_point", m.get("own_pd_point").getAsInt() + amount - fee);
                if (booking != null) booking.getAsJsonObject("deposit_data").addProperty("m_dpt_pay_datetime", TIME.format(new Date()));
                if (free > 0) m.addProperty("own_pd_point", (int) d(m, "own_pd_point") - free);
                if (bill != null) bill.addProperty("paid_at", TIME.format(new Date()));
                if (sppd == 7) m.addProperty("m_vip_expire_datetime", TIME.format(new Date(later(s(m, "m_vip_expire_datetime")) + 30L * 86400000)));
            } else {
                // The wallet URL is built on the reserved example.com-style host and carries only
                // the paid_id. Nothing here completes it, so such an order keeps status 2 and its
                // booking or bill stays unpaid.
                r.addProperty("payment_url", "https://wallet.example/pay?paid_id=" + s(order, "paid_id"));
            }
            return r;
        });
        // The member's smart-parking bills, settled (paid, or left) or not
        at("select_api/GetSmartParkingLog.php", q -> {
            JsonObject m = member(q);
            JsonArray data = new JsonArray();
            for (JsonObject b : bills)
                if (s(b, "cellphone").equals(s(m, "cellphone"))) {
                    JsonObject log = new JsonObject(), paid = new JsonObject();
                    for (String[] k : new String[][]{{"transNo", "serial"}, {"parkingLotName", "parkingLotName"}, {"lpr", "plate_no"},
                            {"start_date_time", "start_date_time"}, {"money", "amount"}, {"file_logs_array", "file_logs_array"}}) log.add(k[0], b.get(k[1]));
                    log.addProperty("is_paid", b.has("paid_at") ? "1" : "0");
                    log.add("smart_parking_paid_array", new JsonArray());
                    if (b.has("paid_at")) {
                        paid.add("sppd_pay_datetime", b.get("paid_at"));
                        paid.add("invoice_array", new JsonArray());
                        log.getAsJsonArray("smart_parking_paid_array").add(paid);
                    }
                    data.add(log);
                }
            return put(ok(), "data", data);
        });
        at("select_api/CheckPaidByBookingID.php", q -> checkPaid(q, "booking_id"));
        at("select_api/CheckPaidByVip.php", q -> checkPaid(q, "m_pd_id"));
        at("select_api/GetParkingPointsPriceList.php", q -> {
            member(q);
            return put(ok(), "data", seed.getAsJsonObject("payments").getAsJsonArray("points_price_list").deepCopy());
        });
        // Leaving a smart-parking lot: its exit bill (sppd_type 3) of this member is settled
        at("main_api/ParkingExit.php", q -> {
            JsonObject m = member(q);
            for (JsonObject b : bills)
                if (s(b, "serial").equals(s(q, "transNo")) && s(b, "sppd_type").equals("3") && s(b, "cellphone").equals(s(m, "cellphone")) && !b.has("paid_at")) {
                    b.addProperty("paid_at", TIME.format(new Date()));
                    return ok();
                }
            return fail("SCID0005050001", "出場失敗", "查無此停車單");
        });
        // Arriving at a paid booking enters it; arriving early, the booking starts now and keeps its length
        at("main_api/BookingApproach.php", q -> {
            JsonObject b = booking(member(q), s(q, "m_bkl_id"));
            if (b == null || !paid(b) || started(b)) return fail("SCID0005020001", "無法提早進場", b == null ? "查無此預約" : paid(b) ? "您已進場" : "請先完成繳費");
            JsonObject bd = b.getAsJsonObject("booking_data");
            long now = System.currentTimeMillis() / 60000 * 60000, length = time(bd, "end") - time(bd, "start");
            if (now < time(bd, "start")) {
                setTime(bd, "start", now);
                setTime(bd, "end", now + length);
            }
            bd.getAsJsonObject("parking_log").addProperty("m_pl_start_time", TIME.format(new Date(now)));
            JsonObject r = ok();
            r.addProperty("start_datetime", TIME.format(new Date(time(bd, "start"))));
            r.addProperty("end_datetime", TIME.format(new Date(time(bd, "end"))));
            return r;
        });
        // Leaving the space: only a paid booking that started
        at("main_api/AppearReturn.php", q -> {
            JsonObject b = booking(member(q), s(q, "m_bkl_id"));
            if (b == null) return fail("SCID0005030001", "出場失敗", "查無此預約");
            if (!paid(b)) return fail("SCID0005030014", "尚有未繳費用", "請先至繳費列表完成繳費後再出場");
            if (!started(b)) return fail("SCID0005030002", "出場失敗", "您尚未進場");
            b.getAsJsonObject("booking_data").getAsJsonObject("parking_log").addProperty("m_pl_end_time", TIME.format(new Date()));
            return ok();
        });
        // More time after the booking's end, at the space's hourly price: estimate "1" quotes, "0" books it (to be paid)
        at("main_api/BookingExtend.php", q -> {
            JsonObject m = member(q), b = booking(m, s(q, "m_bkl_id"));
            if (b == null) return fail("SCID0003020004", "無法續費延時", "查無此預約");
            for (JsonObject o : bookings)
                if (o != b && s(o, "member_id").equals(s(m, "member_id")) && !paid(o) && s(o.getAsJsonObject("booking_data"), "m_bkl_cancel").equals("0")) {
                    JsonObject r = reply("2", "SCID0003030019", "尚有欠款", "請先完成未繳費的預約");
                    r.add("m_bkl_id", o.getAsJsonObject("booking_data").get("m_bkl_id"));
                    return r;
                }
            JsonObject bd = b.getAsJsonObject("booking_data");
            long start = time(bd, "end"), end = start + (long) d(q, "minute") * 60000;
            if (bd.getAsJsonObject("parking_log").has("m_pl_end_time")) return fail("SCID0003020004", "無法續費延時", "此預約已結束");
            for (JsonObject o : bookings) {
                JsonObject od = o.getAsJsonObject("booking_data");
                if (o != b && s(od, "m_pk_id").equals(s(bd, "m_pk_id")) && s(od, "m_bkl_cancel").equals("0") && time(od, "start") < end && time(od, "end") > start)
                    return fail("SCID0003020005", "無法續費延時", "此車位於延長時段已有預約");
            }
            // the member's parking points cover what they can (as for a new booking); the rest is the extension's fee
            int points = (int) Math.ceil(d(q, "minute") / 60 * price(s(bd, "m_pk_id"))), free = Math.min((int) d(m, "own_pd_point"), points);
            if (s(q, "estimate").equals("1")) {
                JsonObject r = ok();
                r.addProperty("points", String.valueOf(points - free));
                r.addProperty("free_points", String.valueOf(free));
                r.addProperty("end_datetime", TIME.format(new Date(end)));
                return r;
            }
            String id = addBooking(m, s(bd, "m_pk_id"), s(bd, "m_bkl_book_type"), TIME.format(new Date(start)), TIME.format(new Date(end)),
                    s(bd.getAsJsonObject("vehicle_data"), "m_ve_plate_no"));
            JsonObject ed = booking(m, id).getAsJsonObject("booking_data");
            ed.addProperty("m_bkl_estimate_free_point", free);
            for (String k : new String[] {"m_bkl_estimate_total_point", "m_bkl_estimate_point", "m_bkl_estimate_point_int"}) ed.addProperty(k, String.valueOf(points - free));
            JsonObject r = ok(), booked = new JsonObject();
            booked.addProperty("id", id);
            r.add("Booking_ID", new JsonArray());
            r.getAsJsonArray("Booking_ID").add(booked);
            return r;
        });
        at("main_api/UpdateBookingStartDatetime.php", q -> {
            JsonObject b = booking(member(q), s(q, "m_bkl_id"));
            if (b == null || paid(b)) return fail("SCID0005060001", "修正失敗", b == null ? "查無此預約" : "此預約已付款");
            JsonObject bd = b.getAsJsonObject("booking_data");
            long start = time(s(q, "start_datetime"));
            if (start >= time(bd, "end")) return fail("SCID0005060002", "修正失敗", "進場時間不可晚於結束時間");
            setTime(bd, "start", start);
            cost(bd);
            return ok();
        });
    }

    static JsonObject checkPaid(JsonObject q, String key) {
        JsonObject m = member(q), found = null;
        for (JsonObject o : orders)
            if (s(o, "member_id").equals(s(m, "member_id")) && (s(q, key).isEmpty() || s(q, key).equals(s(o, "paid_id")) || s(q, key).equals(s(o, "booking_id"))))
                found = o;
        if (found == null) return fail("SCID0006020001", "查詢失敗", "查無付款紀錄");
        JsonObject r = reply(s(found, "status"), "", s(found, "status").equals("1") ? "付款完成" : "付款處理中", "");
        r.addProperty("amount", found.get("amount").getAsInt());
        return r;
    }

    static JsonObject booking(JsonObject m, String id) {
        for (JsonObject b : bookings)
            if (s(b, "member_id").equals(s(m, "member_id")) && s(b.getAsJsonObject("booking_data"), "m_bkl_id").equals(id)) return b;
        return null;
    }

    static boolean paid(JsonObject b) { return b.getAsJsonObject("deposit_data").has("m_dpt_pay_datetime"); }

    static boolean started(JsonObject b) { return b.getAsJsonObject("booking_data").getAsJsonObject("parking_log").has("m_pl_start_time"); }

    /** The row as the app reads it, with what the member can do now. */
    static JsonObject row(JsonObject b) {
        JsonObject r = b.deepCopy();
        boolean ended = r.getAsJsonObject("booking_data").getAsJsonObject("parking_log").has("m_pl_end_time");
        r.remove("member_id");
        r.add("device_data", Records.devices(s(r.getAsJsonObject("booking_data"), "m_pk_id")));
        r.addProperty("can_approach", paid(b) && !started(b) ? 1 : 0);
        r.addProperty("can_appear", started(b) && !ended ? 1 : 0);
        r.addProperty("can_delete", started(b) ? "0" : "1");
        return r;
    }

    /** The hourly price of the space's first schedule in the seed's lots. */
    static double price(String pkId) {
        for (JsonObject p : plots)
            for (JsonElement pk : array(p, "pkspaces")) {
                JsonObject data = pk.getAsJsonObject().getAsJsonObject("pkspace_data");
                if (s(data, "m_pk_id").equals(pkId) && array(data, "schedules").size() > 0)
                    return d(array(data, "schedules").get(0).getAsJsonObject().getAsJsonObject("schedule_data"), "m_ppl_price_points");
            }
        return 0;
    }

    static long time(String t) {
        try {
            return TIME.parse(t).getTime();
        } catch (ParseException e) {
            throw new Fail(fail("SCID0000000002", "格式錯誤", "時間格式不正確: " + t));
        }
    }

    static long time(JsonObject bd, String which) { return time(s(bd, "m_bkl_" + which + "_date") + " " + s(bd, "m_bkl_" + which + "_time")); }

    static void setTime(JsonObject bd, String which, long t) {
        String[] parts = TIME.format(new Date(t)).split(" ");
        bd.addProperty("m_bkl_" + which + "_date", parts[0]);
        bd.addProperty("m_bkl_" + which + "_time", parts[1]);
    }

    /** Length and price of the booked time, at the space's hourly price, by started half hours. */
    static void cost(JsonObject bd) {
        long minutes = (time(bd, "end") - time(bd, "start")) / 60000;
        bd.addProperty("m_bkl_total_time", length(time(bd, "start"), time(bd, "end")));
        int points = (int) Math.ceil(Math.ceil(minutes / 30.0) / 2 * price(s(bd, "m_pk_id")));
        bd.addProperty("m_bkl_estimate_total_point", points);
        bd.addProperty("m_bkl_estimate_point", String.valueOf(points));
        bd.addProperty("m_bkl_estimate_point_int", String.valueOf(points));
    }

    /** The booked time from start to end (ms), as the payment list shows it: hours and minutes. */
    static String length(long start, long end) {
        long minutes = (end - start) / 60000;
        return minutes / 60 + "小時" + minutes % 60 + "分";
    }

    static long later(String t) { return Math.max(System.currentTimeMillis(), t.isEmpty() ? 0 : time(t)); }

    /** A new unpaid booking of the space (one of the seed's lots) from start to end ("yyyy-MM-dd HH:mm"); its id. */
    static String addBooking(JsonObject m, String pkId, String bookType, String start, String end, String plateNo) {
        JsonObject b = new JsonObject(), bd = new JsonObject(), log = new JsonObject();
        b.addProperty("member_id", s(m, "member_id"));
        for (JsonObject p : plots)
            for (JsonElement pk : array(p, "pkspaces"))
                if (s(pk.getAsJsonObject().getAsJsonObject("pkspace_data"), "m_pk_id").equals(pkId)) {
                    JsonObject plot = p.deepCopy(), space = pk.getAsJsonObject().getAsJsonObject("pkspace_data").deepCopy();
                    for (String k : new String[]{"pkspaces", "m_plots_rating"}) plot.remove(k);
                    for (String k : new String[]{"schedules", "m_pk_rating", "can_booking"}) space.remove(k);
                    b.add("plot_data", plot);
                    b.add("pkspace_data", space);
                }
        bd.addProperty("m_bkl_id", newId("BKLD"));
        bd.addProperty("m_bkl_book_type", bookType);
        for (String k : new String[]{"m_bkl_gov_id", "m_bkl_transfer_cellphone", "m_bkl_visit_description", "m_ve_id"}) bd.addProperty(k, "");
        for (String k : new String[]{"m_bkl_cancel", "m_bkl_is_pd", "m_bkl_discount_point", "m_bkl_estimate_free_point"}) bd.addProperty(k, "0");
        bd.addProperty("m_pk_id", pkId);
        bd.add("vehicle_data", put(new JsonObject(), "m_ve_plate_no", new JsonPrimitive(plateNo)));
        bd.add("parking_log", log);
        setTime(bd, "start", time(start));
        setTime(bd, "end", time(end));
        cost(bd);
        b.add("booking_data", bd);
        b.add("deposit_data", new JsonObject());
        b.add("device_data", new JsonArray());
        b.add("unpaid_barcode_array", new JsonArray());
        bookings.add(b);
        return s(bd, "m_bkl_id");
    }

    // ---- for tests: a booking made (and paid) by the member with this cellphone, and what was ordered ----

    public static String addBooking(String cellphone, String pkId, String bookType, String start, String end, String plateNo, boolean paid) {
        synchronized (Backend.class) {
            fresh();
            JsonObject m = Account.of(cellphone);
            if (m == null) throw new IllegalArgumentException("no member " + cellphone);
            String id = addBooking(m, pkId, bookType, start, end, plateNo);
            if (paid) bookings.get(bookings.size() - 1).getAsJsonObject("deposit_data").addProperty("m_dpt_pay_datetime", TIME.format(new Date()));
            return id;
        }
    }

    public static JsonObject booking(String id) {
        synchronized (Backend.class) {
            fresh();
            for (JsonObject b : bookings) if (s(b.getAsJsonObject("booking_data"), "m_bkl_id").equals(id)) return b.deepCopy();
            return null;
        }
    }

    public static List<JsonObject> orders() {
        synchronized (Backend.class) {
            fresh();
            return new ArrayList<>(orders);
        }
    }
}
