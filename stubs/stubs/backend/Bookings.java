package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): booking and paying a space, gated lots (QR code entry and exit, plate
 * recognition records, live status), booking requests to owners, the monthly end date, the place search.
 * Its seed key "booking" adds the gated lots to the map's lots, the plate-recognition parkings, the monthly tenants
 * and the addresses that the place search finds.
 */
public class Bookings {
    /** Bookings and parking sessions: m_bkl_id, member_id, m_pk_id, m_plots_id, m_ve_id, plate, start/end, points... */
    static final List<JsonObject> bookings = new ArrayList<>();
    static final List<JsonObject> requests = new ArrayList<>();
    static final List<JsonObject> dashboard = new ArrayList<>();
    static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd"), TIME = new SimpleDateFormat("HH:mm:ss");

    static void reset() {
        bookings.clear();
        requests.clear();
        dashboard.clear();
        JsonObject b = seed.getAsJsonObject("booking");
        for (JsonElement p : b.getAsJsonArray("plots")) plots.add(p.getAsJsonObject().deepCopy());
        // Plate-recognition entries: hours_ago before the backend (re)started
        for (JsonElement e : b.getAsJsonArray("lpr")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject s = session(space(s(r, "m_pk_id")), "", "", s(r, "plate"), new Date(System.currentTimeMillis() - (long) (d(r, "hours_ago") * 3600000)));
            s.addProperty("m_bkl_plots_type", "302");
        }
    }

    /** The bookings and sessions so far, oldest first (for tests). */
    public static synchronized List<JsonObject> bookings() { return new ArrayList<>(bookings); }

    /** The booking requests sent to owners (for tests). */
    public static synchronized List<JsonObject> requests() { return new ArrayList<>(requests); }

    /** The searches written to the dashboard (for tests). */
    public static synchronized List<JsonObject> dashboard() { return new ArrayList<>(dashboard); }

    /** The record of the member with that cellphone (for tests: points and card bindings come from other jobs). */
    public static synchronized JsonObject memberOf(String cellphone) {
        return Account.of(cellphone);
    }

    static void register() {
        // action "1": the estimate; otherwise the booking (BKLD id). The member's parking points cover what they can.
        on("main_api/AddBooking.php", q -> {
            JsonObject m = member(q);
            JsonObject[] sp = space(s(q, "m_pks_id"));
            if (sp == null) return fail("SCID0003030001", "預約失敗", "查無此車位");
            if (!s(sp[1], "can_booking").matches("1|true")) return fail("SCID0003030002", "預約失敗", "此車位目前不開放預約");
            Date start = parse(s(q, "start_date") + " " + s(q, "start_time")), end = parse(s(q, "end_date") + " " + s(q, "end_time"));
            // a roadside space (200) is billed by the driver parked there (自助計費): from now, whatever window the search had
            if (s(sp[0], "m_plots_type").equals("200")) start = new Date();
            if (start == null || end == null || !end.after(start)) return fail("SCID0003030003", "預約失敗", "預約時段不正確");
            int total = fee(sp[1], start, end), own = (int) d(m, "own_pd_point");
            int free = Math.min(own, total);
            JsonObject r = ok();
            r.addProperty("points", String.valueOf(total - free));
            r.addProperty("free_points", String.valueOf(free));
            r.addProperty("m_bkl_total_time", Payments.length(start.getTime(), end.getTime()));
            r.add("parking_space", sp[1].deepCopy());
            if (s(q, "action").equals("1")) return r;
            if (s(q, "m_ve_id").isEmpty()) return fail("SCID0003030004", "預約失敗", "請先選擇車輛");
            JsonObject b = session(sp, s(m, "member_id"), s(q, "m_ve_id"), plateOf(m, s(q, "m_ve_id")), start);
            b.addProperty("m_bkl_end_date", DATE.format(end));
            b.addProperty("m_bkl_end_time", TIME.format(end));
            b.add("m_bkl_total_time", r.get("m_bkl_total_time"));
            // a roadside space's booking is a self-billing (type "2000"), whatever type the search had
            b.addProperty("m_bkl_book_type", s(sp[0], "m_plots_type").equals("200") ? "2000" : s(q, "m_book_type"));
            b.addProperty("m_bkl_estimate_point", r.get("points").getAsString());
            b.addProperty("m_bkl_estimate_free_point_int", r.get("free_points").getAsString());
            b.addProperty("m_bkl_estimate_total_point", String.valueOf(total));
            b.addProperty("m_bkl_visit_description", s(q, "only_same_community"));
            b.addProperty("m_bkl_transfer_cellphone", s(q, "share_cellphone"));
            sync(b);
            return put(r, "Booking_ID", bookingId(b));
        });
        // Pays a booking whose fee the member's parking points cover
        on("pay_api/GenerateCreditOrdersZero.php", q -> {
            JsonObject m = member(q);
            JsonObject b = booking(s(q, "booking_id"), m);
            if (b == null) return fail("SCID0005010001", "付款失敗", "查無此預約");
            if (s(b, "m_bkl_is_paid").equals("1")) return fail("SCID0005010002", "付款失敗", "此預約已付款");
            int free = (int) d(b, "m_bkl_estimate_free_point_int");
            if (d(b, "m_bkl_estimate_point") > 0 || d(m, "own_pd_point") < free) return fail("SCID0005010003", "付款失敗", "停車點數不足");
            m.addProperty("own_pd_point", (int) d(m, "own_pd_point") - free);
            b.addProperty("m_bkl_is_paid", "1");
            b.addProperty("m_bkl_due_point", "0");
            b.add("order", q.deepCopy());
            sync(b);
            return ok();
        });
        // The last day of a monthly rental of number_of_month months starting at datetime
        on("main_api/CalculateMonthly.php", q -> {
            Date start = parse(s(q, "datetime"));
            int n = (int) d(q, "number_of_month");
            if (start == null || n < 1) return fail("SCID0003040001", "計算失敗", "日期或月數不正確");
            Calendar c = Calendar.getInstance();
            c.setTime(start);
            c.add(Calendar.MONTH, n);
            c.add(Calendar.DATE, -1);
            JsonObject r = ok();
            r.addProperty("datetime", DATE.format(c.getTime()) + " 23:59:59");
            return r;
        });
        // A request to the owners of the listed spaces to accept the member's price
        on("main_api/BookingRequestPush.php", q -> {
            JsonObject m = member(q);
            if (array(q, "m_pk_id_array").size() == 0) return fail("SCID0003050001", "請求失敗", "此停車場沒有可請求的車位");
            if (!(d(q, "m_br_price_points") > 0)) return fail("SCID0003050002", "請求失敗", "請輸入出價金額");
            for (JsonElement id : array(q, "m_pk_id_array")) if (space(id.getAsString()) == null) return fail("SCID0003050003", "請求失敗", "查無此車位");
            JsonObject r = q.deepCopy();
            r.remove("token");
            r.addProperty("member_id", s(m, "member_id"));
            r.addProperty("m_br_id", newId("BRID"));
            requests.add(r);
            return put(ok(), "m_br_id", r.get("m_br_id"));
        });
        // The owner of a requested space accepts the driver's price: the driver gets a booking of that space for the
        // requested time at m_br_price_points a half hour, to pay in the payment list
        on("main_api/BookingRequestConfirm.php", q -> {
            JsonObject m = member(q), r = null;
            JsonObject[] sp = null;
            for (JsonObject o : requests) if (s(o, "m_br_id").equals(s(q, "m_br_id"))) r = o;
            if (r == null) return fail("SCID0003120001", "確認失敗", "查無此預約請求");
            if (r.has("m_bkl_id")) return fail("SCID0003120002", "確認失敗", "此預約請求已由其他車位主接受");
            for (JsonElement id : array(r, "m_pk_id_array")) {
                JsonObject[] o = space(id.getAsString());
                if (o != null && Lots.mine(m, o[0], o[1])) sp = o;
            }
            if (sp == null) return fail("SCID0003120003", "確認失敗", "您不是請求車位的車位主");
            JsonObject driver = members.get(s(r, "member_id"));
            String id = Payments.addBooking(s(driver, "cellphone"), s(sp[1], "m_pk_id"), "1", s(r, "start_date") + " " + s(r, "start_time"),
                    s(r, "end_date") + " " + s(r, "end_time"), plateOf(driver, s(r, "m_ve_id")), false);
            JsonObject bd = Records.booking(id).getAsJsonObject("booking_data");
            String points = String.valueOf((long) (Math.ceil((Payments.time(bd, "end") - Payments.time(bd, "start")) / 1800000.0) * d(r, "m_br_price_points")));
            for (String k : new String[] {"m_bkl_estimate_total_point", "m_bkl_estimate_point", "m_bkl_estimate_point_int"}) bd.addProperty(k, points);
            bd.addProperty("m_ve_id", s(r, "m_ve_id"));
            r.addProperty("m_bkl_id", id);
            Records.message(s(driver, "member_id"), "預約請求已被接受", s(sp[0], "m_plots_name") + " " + s(sp[1], "m_pk_number") + "的車位主已接受您的出價，請至繳費列表完成付款");
            return ok();
        });
        // The spaces of a gated lot (types 300/301/302), as its QR code's scan lists them
        on("select_api/GetParkingSpacesOfAParkingLot.php", q -> {
            member(q);
            JsonObject plot = plot(s(q, "m_plots_id"));
            if (plot == null || !s(plot, "m_plots_type").matches("30[012]")) return fail("SCID0003060001", "查詢失敗", "查無此停車場");
            JsonArray data = new JsonArray();
            for (JsonElement e : array(plot, "pkspaces")) {
                JsonObject pk = e.getAsJsonObject().getAsJsonObject("pkspace_data"), row = new JsonObject();
                row.add("m_pk_id", pk.get("m_pk_id"));
                row.add("m_pk_number", pk.get("m_pk_number"));
                row.addProperty("m_pk_is_entrance_select_enable", open(s(pk, "m_pk_id")) == null ? "1" : "0");
                data.add(row);
            }
            JsonObject lot = plot.deepCopy();
            lot.remove("pkspaces");
            return put(put(ok(), "data", data), "plot_data", lot);
        });
        // Entering (in_or_out "1") or leaving ("2") a 301/302 lot at the space the member picked after the scan
        on("main_api/BookingParkingBeida.php", q -> {
            JsonObject m = member(q);
            JsonObject[] sp = space(s(q, "parking_space_id"));
            if (sp == null || !s(sp[0], "m_plots_id").equals(s(q, "parking_lot_id"))) return fail("SCID0003070001", "操作失敗", "查無此車位");
            if (s(q, "vehicle_id").isEmpty()) return fail("SCID0003070002", "操作失敗", "請先設定車輛");
            JsonObject b = open(s(q, "parking_space_id"));
            if (s(q, "in_or_out").equals("1")) {
                if (b != null) return fail("SCID0003070003", "入場失敗", "此車位已有車輛停放");
                b = session(sp, s(m, "member_id"), s(q, "vehicle_id"), plateOf(m, s(q, "vehicle_id")), new Date());
            } else {
                if (b == null || !s(b, "member_id").equals(s(m, "member_id"))) return fail("SCID0003070004", "出場失敗", "查無您在此車位的停車紀錄");
                settle(b, new Date());
                b.addProperty("m_bkl_is_end", "1");
            }
            b.addProperty("m_bkl_in_or_out", s(q, "in_or_out"));
            sync(b);
            return put(put(ok(), "points", b.get("m_bkl_estimate_point")), "Booking_ID", bookingId(b));
        });
        // Parking at a type-300 space from now on (or the fee so far of the member's parking there)
        on("main_api/BookingParkingWhenAppear.php", q -> {
            JsonObject m = member(q);
            JsonObject[] sp = space(s(q, "parking_space_id"));
            if (sp == null) return fail("SCID0003080001", "操作失敗", "查無此車位");
            JsonObject b = open(s(q, "parking_space_id"));
            if (b != null && !s(b, "member_id").equals(s(m, "member_id"))) return fail("SCID0003080002", "操作失敗", "此車位已有車輛停放");
            if (b == null) {
                if (s(q, "vehicle_id").isEmpty()) return fail("SCID0003080003", "操作失敗", "請先設定車輛");
                b = session(sp, s(m, "member_id"), s(q, "vehicle_id"), plateOf(m, s(q, "vehicle_id")), new Date());
            }
            settle(b, new Date());
            sync(b);
            return put(put(ok(), "points", b.get("m_bkl_estimate_point")), "Booking_ID", bookingId(b));
        });
        // Unpaid plate-recognition parkings of that plate at 302 lots, with the fee up to now
        on("select_api/GetParkingInformation.php", q -> {
            member(q);
            String plate = s(q, "plate_number").trim().toUpperCase();
            if (plate.isEmpty()) return fail("SCID0003090001", "查詢失敗", "請輸入車牌號碼");
            JsonArray data = new JsonArray();
            for (JsonObject b : bookings) {
                if (!s(b, "m_bkl_plots_type").equals("302") || !plate.equals(s(b, "plate")) || s(b, "m_bkl_is_paid").equals("1")) continue;
                if (!s(q, "m_plots_id").isEmpty() && !s(q, "m_plots_id").equals(s(b, "m_plots_id"))) continue;
                settle(b, new Date());
                data.add(b.deepCopy());
            }
            return data.size() == 0 ? none() : put(put(ok(), "plate_number", new com.google.gson.JsonPrimitive(plate)), "data", data);
        });
        // Who is parked at each space of a 301/302 lot now, and the lot's monthly tenants
        on("select_api/GetParkinglotStatus.php", q -> {
            member(q);
            JsonObject plot = plot(s(q, "m_plot_id"));
            if (plot == null) return fail("SCID0003100001", "查詢失敗", "查無此停車場");
            JsonArray data = new JsonArray(), monthly = new JsonArray();
            for (JsonElement e : array(plot, "pkspaces")) {
                JsonObject pk = e.getAsJsonObject().getAsJsonObject("pkspace_data"), row = new JsonObject(), b = open(s(pk, "m_pk_id"));
                String tenant = "";
                for (JsonElement t : seed.getAsJsonObject("booking").getAsJsonArray("monthly"))
                    if (s(t.getAsJsonObject(), "m_pk_id").equals(s(pk, "m_pk_id"))) tenant = s(t.getAsJsonObject(), "m_ve_plate_no");
                row.add("m_pk_id", pk.get("m_pk_id"));
                row.add("m_pk_number", pk.get("m_pk_number"));
                row.addProperty("m_plate_no", b == null ? "" : s(b, "plate"));
                row.addProperty("m_bkl_start_datetime", b == null ? "" : s(b, "m_bkl_start_date") + " " + s(b, "m_bkl_start_time"));
                row.addProperty("is_monthly_rental", tenant.isEmpty() ? 0 : 1);
                row.add("file_logs_array", new JsonArray());
                data.add(row);
                if (!tenant.isEmpty()) {
                    JsonObject t = new JsonObject();
                    t.add("m_pk_number", pk.get("m_pk_number"));
                    t.addProperty("m_ve_plate_no", tenant);
                    t.add("m_plate_no", t.get("m_ve_plate_no"));
                    t.add("m_bkl_start_datetime", row.get("m_bkl_start_datetime"));
                    monthly.add(t);
                }
            }
            return put(put(ok(), "data", data), "data_monthly", monthly);
        });
        // Addresses, lots and (no) stores whose name or address holds the keyword
        on("select_api/SearchAllByKeyword.php", q -> {
            guestOrMember(q);
            String key = s(q, "search_key").trim();
            if (key.isEmpty()) return fail("SCID0003110001", "查詢失敗", "請輸入關鍵字");
            return put(places(key), "s4c_store", new JsonArray());
        });
        on("main_api/InsertDashboard.php", q -> {
            JsonObject r = q.deepCopy();
            r.remove("token");
            JsonObject m = guestOrMember(q);
            r.addProperty("member_id", m == null ? "" : s(m, "member_id"));
            dashboard.add(r);
            return ok();
        });
    }

    /** A new parking session (booking) at the space sp {plot, pkspace_data} from start. */
    static JsonObject session(JsonObject[] sp, String memberId, String veId, String plate, Date start) {
        JsonObject b = new JsonObject();
        // a member's booking is also a row of the pay log (Payments), under the same id
        String t = Payments.TIME.format(start);
        b.addProperty("m_bkl_id", memberId.isEmpty() ? newId("BKLD") : Payments.addBooking(s(members.get(memberId), "cellphone"), s(sp[1], "m_pk_id"), "", t, t, plate, false));
        b.addProperty("member_id", memberId);
        b.addProperty("m_ve_id", veId);
        b.addProperty("plate", plate);
        b.add("m_pk_id", sp[1].get("m_pk_id"));
        b.add("m_plots_id", sp[0].get("m_plots_id"));
        b.add("m_bkl_plots_type", sp[0].get("m_plots_type"));
        b.addProperty("m_bkl_start_date", DATE.format(start));
        b.addProperty("m_bkl_start_time", TIME.format(start));
        b.addProperty("m_bkl_is_paid", "0");
        b.addProperty("m_bkl_is_end", "0");
        JsonObject lot = sp[0].deepCopy();
        lot.remove("pkspaces");
        b.add("plots_data", lot);
        b.add("pkspace_data", sp[1].deepCopy());
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("m_ve_id", veId);
        vehicle.addProperty("m_ve_plate_no", plate);
        b.add("vehicle_data", vehicle);
        b.add("file_logs_array", new JsonArray());
        b.add("unpaid_barcode_array", new JsonArray());
        b.addProperty("m_bkl_estimate_point", "0");
        b.addProperty("m_bkl_estimate_free_point_int", "0");
        b.addProperty("m_bkl_estimate_total_point", "0");
        settle(b, start);
        bookings.add(b);
        return b;
    }

    /** Brings the pay log's row (Payments) of a member's booking in step with it: vehicle, times, fee, paid, entered, left. */
    static void sync(JsonObject b) {
        JsonObject row = s(b, "member_id").isEmpty() ? null : Payments.booking(members.get(s(b, "member_id")), s(b, "m_bkl_id"));
        if (row == null) return;
        JsonObject bd = row.getAsJsonObject("booking_data"), log = bd.getAsJsonObject("parking_log"), paid = row.getAsJsonObject("deposit_data");
        for (String k : new String[] {"m_ve_id", "m_bkl_book_type", "m_bkl_total_time", "m_bkl_estimate_point", "m_bkl_estimate_total_point", "m_bkl_visit_description", "m_bkl_transfer_cellphone"})
            if (b.has(k)) bd.add(k, b.get(k));
        bd.add("m_bkl_estimate_point_int", b.get("m_bkl_estimate_point"));
        bd.add("m_bkl_estimate_free_point", b.get("m_bkl_estimate_free_point_int"));
        Payments.setTime(bd, "end", Payments.time(s(b, "m_bkl_end_date") + " " + s(b, "m_bkl_end_time")));
        String now = Payments.TIME.format(new Date());
        if (!b.has("m_bkl_book_type")) log.addProperty("m_pl_start_time", s(b, "m_bkl_start_date") + " " + s(b, "m_bkl_start_time").substring(0, 5));
        if (s(b, "m_bkl_is_end").equals("1") && !log.has("m_pl_end_time")) log.addProperty("m_pl_end_time", now);
        if (s(b, "m_bkl_is_paid").equals("1") && !paid.has("m_dpt_pay_datetime")) paid.addProperty("m_dpt_pay_datetime", now);
    }

    /** Sets a session's end to now and its fee from its start (bookings made ahead keep theirs). */
    static void settle(JsonObject b, Date now) {
        if (b.has("m_bkl_book_type")) return;
        Date start = parse(s(b, "m_bkl_start_date") + " " + s(b, "m_bkl_start_time"));
        String fee = String.valueOf(fee(b.getAsJsonObject("pkspace_data"), start, now));
        b.addProperty("m_bkl_end_date", DATE.format(now));
        b.addProperty("m_bkl_end_time", TIME.format(now));
        b.addProperty("m_bkl_total_time", hours(start, now) + "小時");
        b.addProperty("m_bkl_estimate_point", fee);
        b.addProperty("m_bkl_estimate_total_point", fee);
    }

    /** The fee: the space's first schedule's hourly price for each started hour, at most its daily maximum a day. */
    static int fee(JsonObject pk, Date start, Date end) {
        JsonArray schedules = array(pk, "schedules");
        if (schedules.size() == 0) return 0;
        JsonObject price = schedules.get(0).getAsJsonObject().getAsJsonObject("schedule_data");
        long hours = hours(start, end);
        int perHour = (int) d(price, "m_ppl_price_points"), dailyMax = (int) d(price, "m_ppl_daily_max_price");
        if (dailyMax <= 0) return (int) (hours * perHour);
        return (int) ((hours / 24) * dailyMax + Math.min(dailyMax, (hours % 24) * perHour));
    }

    static long hours(Date start, Date end) { return Math.max(1, (end.getTime() - start.getTime() + 3599999) / 3600000); }

    static Date parse(String datetime) {
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(f).parse(datetime.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    static JsonArray bookingId(JsonObject b) {
        JsonArray ids = new JsonArray();
        ids.add(put(new JsonObject(), "id", b.get("m_bkl_id")));
        return ids;
    }

    /** The member's booking of that id, or null. */
    static JsonObject booking(String id, JsonObject m) {
        for (JsonObject b : bookings) if (s(b, "m_bkl_id").equals(id) && s(b, "member_id").equals(s(m, "member_id"))) return b;
        return null;
    }

    /** The session parked at the space now (entered, not ended, not a booking ahead), or null. */
    static JsonObject open(String pkId) {
        for (JsonObject b : bookings)
            if (s(b, "m_pk_id").equals(pkId) && !b.has("m_bkl_book_type") && s(b, "m_bkl_is_end").equals("0") && s(b, "m_bkl_is_paid").equals("0")) return b;
        return null;
    }

    /**
     * What the place search finds: the seed's addresses (google_address) and the lots (s4c_parking_lot) whose name or
     * address holds the key. The device's geocoder (stubs.gms.FakeGeocoder) asks it from the app's thread, so it takes
     * the server's lock.
     */
    public static JsonObject places(String key) {
        synchronized (Backend.class) {
            JsonArray addresses = new JsonArray(), lots = new JsonArray();
            for (JsonElement e : seed.getAsJsonObject("booking").getAsJsonArray("addresses"))
                if ((s(e.getAsJsonObject(), "name") + s(e.getAsJsonObject(), "address")).contains(key)) addresses.add(e.deepCopy());
            for (JsonObject p : plots) {
                String address = s(p, "m_plots_address_city") + s(p, "m_plots_address_line1") + s(p, "m_plots_address_line2") + s(p, "m_plots_address_line3");
                if (!(s(p, "m_plots_name") + address).contains(key)) continue;
                JsonObject lot = new JsonObject();
                lot.add("id", p.get("m_plots_id"));
                lot.add("name", p.get("m_plots_name"));
                lot.addProperty("address", address);
                lot.add("latitude", p.get("m_plots_lat"));
                lot.add("longitude", p.get("m_plots_lng"));
                lots.add(lot);
            }
            return put(put(ok(), "google_address", addresses), "s4c_parking_lot", lots);
        }
    }

    static JsonObject plot(String id) {
        for (JsonObject p : plots) if (s(p, "m_plots_id").equals(id)) return p;
        return null;
    }

    /** {plot, pkspace_data} of a space id, or null. */
    static JsonObject[] space(String pkId) {
        for (JsonObject p : plots)
            for (JsonElement e : array(p, "pkspaces")) {
                JsonObject pk = e.getAsJsonObject().getAsJsonObject("pkspace_data");
                if (s(pk, "m_pk_id").equals(pkId)) return new JsonObject[] {p, pk};
            }
        return null;
    }

    /** The plate of the member's vehicle veId, wherever the member's record keeps its vehicles ("" if unknown). */
    static String plateOf(JsonObject m, String veId) {
        JsonObject v = Vehicles.find(m, "m_ve_id", veId);
        return v == null ? "" : s(v, "m_ve_plate_no");
    }
}
