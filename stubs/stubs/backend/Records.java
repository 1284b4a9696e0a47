package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): a member's records. The bookings that Payments keeps (in the pay log's
 * shape), as the parking history lists them (cancel, evaluate), the devices of spaces and their control, favourites,
 * complaints, messages, the parking-point and bonus-point ledgers and the income of shared spaces with its withdrawals.
 * Devices installed in spaces come from the seed ("devices", by m_pk_id); a space is the member's when its
 * m_pk_owner_m_id or m_pk_agent_m_id is the member_id.
 */
public class Records {
    /** Rows of favourites, complaints, messages, point ledger, income withdrawals, device commands and bonus ledger, each with member_id. */
    static final List<JsonObject> favorites = new ArrayList<>(), complaints = new ArrayList<>(), messages = new ArrayList<>(),
            points = new ArrayList<>(), takes = new ArrayList<>(), commands = new ArrayList<>(), bonus = new ArrayList<>();
    static JsonObject loaded;

    /** The state belongs to the seed it started from: after Backend.reset() the next call starts empty. */
    static synchronized void state() {
        if (loaded == seed) return;
        loaded = seed;
        for (List<JsonObject> l : List.of(favorites, complaints, messages, points, takes, commands, bonus)) l.clear();
    }

    static void at(String path, Endpoint e) {
        on(path, q -> {
            state();
            return e.handle(q);
        });
    }

    // ---- for the booking and payment areas, and for tests ----

    /** The booking as Payments keeps it (live), or null. */
    public static JsonObject booking(String id) {
        synchronized (Backend.class) {
            for (JsonObject b : Payments.bookings) if (s(b.getAsJsonObject("booking_data"), "m_bkl_id").equals(id)) return b;
            return null;
        }
    }

    /** The space's pkspace_data as the backend holds it (live), or null. */
    public static synchronized JsonObject space(String pkId) {
        return Lots.space(pkId);
    }

    /** A new message to the member, as GetMemberMessage lists it. */
    public static synchronized void message(String memberId, String title, String description) {
        state();
        JsonObject m = row(memberId);
        m.addProperty("title", title);
        m.addProperty("description", description);
        m.addProperty("time", now());
        m.add("file_logs_array", new JsonArray());
        m.add("m_pnl_url_array", new JsonArray());
        messages.add(m);
    }

    /** Parking points the member gained (or used, negative), as GetMemberPaid_v2 lists them; the balance follows. */
    public static synchronized void points(String memberId, String title, int point) {
        state();
        JsonObject member = members.get(memberId);
        member.addProperty("own_pd_point", member.get("own_pd_point").getAsInt() + point);
        JsonObject p = row(s(member, "member_id")), detail = new JsonObject();
        p.addProperty("m_pd_id", newId("MPDD"));
        p.addProperty("m_pd_title", title);
        p.addProperty("m_pd_point", String.valueOf(Math.max(point, 0)));
        p.addProperty("m_pd_origin_point", point);
        p.addProperty("m_pd_pay_datetime", now());
        p.addProperty("m_pd_limit_datetime", "");
        detail.addProperty("create_datetime", now());
        detail.addProperty("description", title);
        detail.addProperty("origin_point", point);
        detail.addProperty("limit_datetime", "");
        JsonArray details = new JsonArray();
        details.add(detail);
        p.add("paid_details", details);
        points.add(p);
    }

    /**
     * Bonus points the member gained (reason type below 50) or used (above 50, negative), as GetMemberBonusPoint lists
     * them; the balance follows. Every change of a member's bonus points goes through here.
     */
    public static synchronized void bonus(String memberId, String reason, int type, int point) {
        state();
        JsonObject member = members.get(memberId);
        member.addProperty("m_own_bonus_point", member.get("m_own_bonus_point").getAsInt() + point);
        JsonObject b = row(memberId), detail = new JsonObject();
        detail.addProperty("m_bsl_point", String.valueOf(point));
        detail.addProperty("m_bsl_reason", reason);
        detail.addProperty("m_bsl_reason_type", type);
        detail.addProperty("m_bsl_created_datetime", now());
        detail.addProperty("m_bsl_expired_datetime", "");
        put(b, detail);
        b.addProperty("m_bsl_id", newId("MBSL"));
        b.addProperty("m_remain_bsl_point", member.get("m_own_bonus_point").getAsString());
        JsonArray details = new JsonArray();
        details.add(detail);
        b.add("bonus_point_details", details);
        bonus.add(b);
    }

    /** The device commands the backend received, oldest first. */
    public static synchronized List<JsonObject> commands() { state(); return new ArrayList<>(commands); }

    /** The complaints the backend received, oldest first. */
    public static synchronized List<JsonObject> complaints() { state(); return new ArrayList<>(complaints); }

    /**
     * The records of GetBookingPayLogByMemberID_v5 besides the payment list (Payments): mode "0" the member's own, "1" those
     * on the member's spaces, "2" the paid ones on the member's spaces; cancelled or not, of a city's roadside parking, by
     * start time, roadside (book_type "2000") or the others (another book_type); one page of them with the count and the
     * total.
     */
    static JsonObject history(JsonObject q) {
        state();
        JsonObject m = member(q);
        String mode = s(q, "mode"), city = s(q, "plot_city").replace("臺", "台"), cancel = s(q, "is_m_bkl_cancel").isEmpty() ? "0" : s(q, "is_m_bkl_cancel");
        String from = s(q, "start_datetime"), to = s(q, "end_datetime");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : Payments.bookings) {
            JsonObject bd = b.getAsJsonObject("booking_data");
            String start = s(bd, "m_bkl_start_date") + " " + s(bd, "m_bkl_start_time");
            if ((mode.equals("0") ? s(b, "member_id").equals(s(m, "member_id")) : owns(m, space(s(bd, "m_pk_id"))) && (!mode.equals("2") || Payments.paid(b)))
                    && s(bd, "m_bkl_cancel").equals(cancel) && start.compareTo(from) >= 0
                    && (to.isEmpty() || start.compareTo(to) <= 0)
                    && (city.isEmpty() || city.equals(s(b.getAsJsonObject("plot_data"), "m_plots_address_city").replace("臺", "台")) && s(bd, "m_bkl_book_type").equals("2000"))
                    && (s(q, "book_type").isEmpty() || s(q, "book_type").equals("2000") == s(bd, "m_bkl_book_type").equals("2000")))
                found.add(b);
        }
        int size = q.has("page_count") ? (int) d(q, "page_count") : 20, pg = q.has("page") ? (int) d(q, "page") : 1, total = 0;
        JsonArray data = new JsonArray();
        for (int i = 0; i < found.size(); i++) {
            total += found.get(i).getAsJsonObject("booking_data").get("m_bkl_estimate_total_point").getAsInt();
            if (i >= (pg - 1) * size && i < pg * size) data.add(Payments.row(found.get(i)));
        }
        JsonObject reply = put(ok(), "data", data);
        reply.add("data_smart_parking", new JsonArray());
        reply.addProperty("total", String.valueOf(total));
        reply.addProperty("total_cnt", String.valueOf(found.size()));
        reply.addProperty("total_page", (found.size() + size - 1) / size);
        return reply;
    }

    static void register() {
        // Cancels a booking not yet entered
        at("main_api/DelBookingLog.php", q -> {
            JsonObject b = booking(member(q), s(q, "m_bkl_id")), bd = b.getAsJsonObject("booking_data");
            if (Payments.started(b)) return fail("SCID0004010002", "取消失敗", "已進場的預約無法取消");
            bd.addProperty("m_bkl_cancel", "1");
            message(s(b, "member_id"), "預約已取消", "您在" + s(b.getAsJsonObject("plot_data"), "m_plots_name") + "的預約(" + s(bd, "m_bkl_id") + ")已取消");
            return ok();
        });
        at("main_api/AddMemberEvaluation.php", q -> {
            JsonObject b = booking(member(q), s(q, "booking_id")), e = new JsonObject();
            e.addProperty("score", d(q, "score"));
            e.addProperty("evalution", s(q, "evalution"));
            e.addProperty("create_datetime", now());
            b.add("evaluation", e);
            return ok();
        });
        // The spaces with devices that the member holds (own or agent) or has entered with a paid booking
        at("select_api/GetMemberDevice.php", q -> {
            JsonObject m = member(q);
            JsonArray data = new JsonArray();
            int count = 0;
            for (JsonObject p : plots) {
                JsonArray spaces = new JsonArray();
                for (JsonElement pk : array(p, "pkspaces")) {
                    JsonObject sp = pk.getAsJsonObject().getAsJsonObject("pkspace_data");
                    if (devices(s(sp, "m_pk_id")).size() > 0 && (owns(m, sp) || inside(m, s(sp, "m_pk_id"))))
                        spaces.add(put(new JsonObject(), "pkspace_data", spaceView(sp)));
                }
                if (spaces.size() == 0) continue;
                JsonObject plot = p.deepCopy();
                plot.addProperty("m_plots_rating", (int) d(p, "m_plots_rating"));
                plot.add("pkspaces", spaces);
                data.add(put(new JsonObject(), "plots_data", plot));
                count += spaces.size();
            }
            JsonObject reply = put(ok(), "data", data);
            reply.addProperty("total_page", 1);
            reply.addProperty("pkspaces_cnt", String.valueOf(count));
            return reply;
        });
        // Opens or closes a device of a space the member holds, or of the space of the member's ongoing booking m_bkl_id
        at("main_api/DeviceControl.php", q -> {
            JsonObject m = member(q), sp = null;
            for (JsonObject p : plots)
                for (JsonElement pk : array(p, "pkspaces"))
                    for (JsonElement dv : devices(s(pk.getAsJsonObject().getAsJsonObject("pkspace_data"), "m_pk_id")))
                        if (s(dv.getAsJsonObject(), "dvId").equals(s(q, "dv_id"))) sp = pk.getAsJsonObject().getAsJsonObject("pkspace_data");
            if (sp == null) return fail("SCID0004020001", "控制失敗", "查無此設備");
            boolean allowed = owns(m, sp);
            if (!s(q, "m_bkl_id").isEmpty()) {
                allowed = s(booking(m, s(q, "m_bkl_id")).getAsJsonObject("booking_data"), "m_pk_id").equals(s(sp, "m_pk_id")) && inside(m, s(sp, "m_pk_id"));
            }
            if (!allowed) return fail("SCID0004020002", "控制失敗", "您沒有控制此設備的權限");
            JsonObject c = row(s(m, "member_id"));
            for (String k : new String[]{"dv_id", "dv_type", "dv_type_id", "m_bkl_id", "is_done"}) c.addProperty(k, s(q, k));
            c.addProperty("datetime", now());
            commands.add(c);
            return reply("1", "", "控制成功", "");
        });
        // m_fr_type is 6 (space), 9 (lot) or 15 (public lot), or the record list's name for it
        at("main_api/AddMemberFavorite.php", q -> {
            JsonObject m = member(q), f = null;
            String type = frType(s(q, "m_fr_type")), id = s(q, "m_fr_type_id");
            for (JsonObject o : favorites) if (s(o, "member_id").equals(s(m, "member_id")) && s(o, "type").equals(type) && s(o, "id").equals(id)) f = o;
            if (s(q, "m_fr_is_favorite").equals("0")) {
                if (f == null) return fail("SCID0006010002", "取消失敗", "不在我的最愛中");
                favorites.remove(f);
                return ok();
            }
            if (favorite(type, id) == null) return fail("SCID0006010001", "加入失敗", "查無此停車場或車位");
            if (f == null) {
                f = row(s(m, "member_id"));
                f.addProperty("type", type);
                f.addProperty("id", id);
                favorites.add(f);
            }
            return ok();
        });
        at("select_api/GetMemberFavorite_v2.php", q -> {
            JsonObject m = member(q);
            JsonArray data = new JsonArray();
            for (JsonObject o : favorites)
                if (s(o, "member_id").equals(s(m, "member_id")) && s(o, "type").equals(frType(s(q, "m_fr_type")))) data.add(favorite(s(o, "type"), s(o, "id")));
            return data.size() == 0 ? none() : put(ok(), "data", data);
        });
        // A complaint about m_cpl_type_id (a booking, store, offer, product, space or status row); its photos follow by UploadFile (fl_type 13)
        at("main_api/UploadComplaint.php", q -> {
            JsonObject m = member(q);
            if (s(q, "m_cpl_description").trim().isEmpty()) return fail("SCID0006020001", "舉報失敗", "請輸入舉報內容");
            JsonObject c = row(s(m, "member_id")), remark = new JsonObject();
            c.addProperty("m_cpl_id", newId("MCPL"));
            for (String k : new String[]{"m_cpl_type", "m_cpl_type_id", "m_cpl_description", "m_ve_plate_no", "m_cpl_lat", "m_cpl_lng"}) c.addProperty(k, s(q, k));
            String name = "";
            for (JsonObject b : Payments.bookings)
                if (s(b.getAsJsonObject("booking_data"), "m_bkl_id").equals(s(q, "m_cpl_type_id"))) name = s(b.getAsJsonObject("plot_data"), "m_plots_name");
            c.addProperty("cpl_name", name);
            c.addProperty("m_cpl_status", "0");
            c.addProperty("m_cpl_create_datetime", now());
            remark.addProperty("rmk_title", "已收到舉報");
            remark.addProperty("rmk_description", "我們已收到您的舉報，將儘速審核");
            remark.addProperty("rmk_create_datetime", now());
            JsonArray remarks = new JsonArray();
            remarks.add(remark);
            c.add("remark_data", remarks);
            complaints.add(c);
            message(s(m, "member_id"), "舉報已受理", "您的舉報(" + s(c, "m_cpl_id") + ")已受理，審核結果將另行通知");
            return put(ok(), "m_cpl_id", c.get("m_cpl_id"));
        });
        // The member's complaints, newest first, optionally of one type and target, at most limit
        at("select_api/GetComplaint.php", q -> {
            JsonObject m = member(q);
            JsonArray data = new JsonArray();
            for (int i = complaints.size() - 1; i >= 0; i--) {
                JsonObject c = complaints.get(i);
                if (s(c, "member_id").equals(s(m, "member_id")) && (s(q, "m_cpl_type").isEmpty() || s(q, "m_cpl_type").equals(s(c, "m_cpl_type")))
                        && (s(q, "m_cpl_type_id").isEmpty() || s(q, "m_cpl_type_id").equals(s(c, "m_cpl_type_id"))) && (!q.has("limit") || data.size() < d(q, "limit")))
                    data.add(put(c.deepCopy(), "file_logs_array", FileLogs.of("13", s(c, "m_cpl_id"))));
            }
            return data.size() == 0 ? none() : put(ok(), "data", data);
        });
        at("select_api/GetMemberMessage.php", q -> page(q, mine(member(q), messages), 20));
        at("select_api/GetMemberPaid_v2.php", q -> page(q, mine(member(q), points), 10));
        at("select_api/GetMemberBonusPoint.php", q -> page(q, mine(member(q), bonus), 10));
        // Income of the member's spaces (their paid bookings) less what was taken out, newest first
        at("select_api/GetMemberProfitEarn.php", q -> {
            JsonObject m = member(q), reply = page(q, profits(m), 50);
            reply.addProperty("total", String.valueOf(profit(m)));
            return reply;
        });
        // Takes take_price out of the income: "1001" to the bank account, "1002" as parking points
        at("main_api/TakeProfitEarn.php", q -> {
            JsonObject m = member(q);
            int price = (int) d(q, "take_price");
            if (!(price > 0) || price > profit(m)) return fail("SCID0006030001", "提領失敗", "提領金額不正確，可提領金額為 " + profit(m) + " 元");
            boolean bank = s(q, "m_pfe_type").equals("1001");
            if (bank && s(m, "m_ba_account").isEmpty()) return fail("SCID0006030002", "提領失敗", "尚未設定銀行轉帳帳戶，請至會員編輯頁面輸入");
            if (!bank && !s(q, "m_pfe_type").equals("1002")) return fail("SCID0006030003", "提領失敗", "提領方式不正確");
            JsonObject t = row(s(m, "member_id"));
            t.addProperty("m_pfe_id", newId("MPFE"));
            t.addProperty("m_pfe_point", String.valueOf(-price));
            t.addProperty("m_pfe_description", bank ? "提領至銀行帳戶" : "轉換為停車點數");
            t.addProperty("m_pfe_create_datetime", now());
            takes.add(t);
            if (!bank) points(s(m, "member_id"), "分潤轉換停車點數", price);
            return reply("1", "", "提領成功", bank ? "將於7個工作天內匯入您設定的銀行帳戶" : "已轉換 " + price + " 點停車點數");
        });
    }

    /** One page (page, page_count) of rows, newest first, with total_cnt and total_page. */
    static JsonObject page(JsonObject q, List<JsonObject> rows, int pageCount) {
        int size = q.has("page_count") ? (int) d(q, "page_count") : pageCount, pg = q.has("page") ? (int) d(q, "page") : 1;
        JsonArray data = new JsonArray();
        for (int i = rows.size() - 1 - (pg - 1) * size; i >= 0 && i > rows.size() - 1 - pg * size; i--) data.add(rows.get(i));
        JsonObject reply = put(ok(), "data", data);
        reply.addProperty("total_cnt", String.valueOf(rows.size()));
        reply.addProperty("total_page", (rows.size() + size - 1) / size);
        return reply;
    }

    static List<JsonObject> mine(JsonObject m, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (s(r, "member_id").equals(s(m, "member_id"))) out.add(r);
        return out;
    }

    static JsonObject row(String memberId) {
        JsonObject r = new JsonObject();
        r.addProperty("member_id", memberId);
        return r;
    }

    /** The member's booking id, or the handler answers that there is none. */
    static JsonObject booking(JsonObject m, String id) {
        JsonObject b = Payments.booking(m, id);
        if (b == null) throw new Fail(fail("SCID0004010001", "操作失敗", "查無此預約"));
        return b;
    }

    /** The space as the app reads it (without its price schedules), with its devices. */
    static JsonObject spaceView(JsonObject sp) {
        JsonObject o = sp.deepCopy();
        o.remove("schedules");
        o.addProperty("m_pk_rating", (int) d(sp, "m_pk_rating"));
        o.add("device_data", devices(s(sp, "m_pk_id")));
        return o;
    }

    static JsonArray devices(String pkId) {
        JsonObject all = seed.getAsJsonObject("devices");
        return all != null && all.has(pkId) ? all.getAsJsonArray(pkId).deepCopy() : new JsonArray();
    }

    static boolean owns(JsonObject m, JsonObject sp) {
        return sp != null && (s(sp, "m_pk_owner_m_id").equals(s(m, "member_id")) || s(sp, "m_pk_agent_m_id").equals(s(m, "member_id")));
    }

    /** Whether the member is parked at the space now: a paid booking of it that has started and not ended. */
    static boolean inside(JsonObject m, String pkId) {
        for (JsonObject b : Payments.bookings) {
            JsonObject bd = b.getAsJsonObject("booking_data");
            if (s(b, "member_id").equals(s(m, "member_id")) && s(bd, "m_pk_id").equals(pkId) && Payments.paid(b) && Payments.started(b)
                    && !bd.getAsJsonObject("parking_log").has("m_pl_end_time") && s(bd, "m_bkl_cancel").equals("0")) return true;
        }
        return false;
    }

    static String frType(String type) {
        return type.equals("MyfavouriteParkingSpaceRecord") ? "6" : type.equals("MyfavouriteParkingLotRecord") ? "9"
                : type.equals("MyfavouritePublicParkingPlotRecord") ? "15" : type;
    }

    /** The favourite's row (FavoriteData) for a space, lot or public lot, or null when there is none. */
    static JsonObject favorite(String type, String id) {
        JsonObject f = new JsonObject();
        if (type.equals("15")) {
            for (JsonElement e : seed.getAsJsonArray("gov_plots")) {
                JsonObject g = e.getAsJsonObject();
                if (!id.isEmpty() && s(g, "gpi_id").equals(id)) {
                    for (String k : new String[]{"gpi_id", "name", "address", "city", "api_lat", "api_lng"}) f.addProperty(k, s(g, k));
                    f.addProperty("is_favorite", "1");
                    return f;
                }
            }
            return null;
        }
        for (JsonObject p : plots) {
            JsonObject sp = null;
            for (JsonElement pk : array(p, "pkspaces"))
                if (s(pk.getAsJsonObject().getAsJsonObject("pkspace_data"), "m_pk_id").equals(id)) sp = pk.getAsJsonObject().getAsJsonObject("pkspace_data");
            if (type.equals("9") ? !s(p, "m_plots_id").equals(id) : !type.equals("6") || sp == null) continue;
            for (String k : new String[]{"m_plots_id", "m_plots_name", "m_plots_lat", "m_plots_lng", "m_plots_address_city", "m_plots_address_line1",
                    "m_plots_address_line2", "m_plots_address_line3"}) f.addProperty(k, s(p, k));
            if (sp != null) for (String k : new String[]{"m_pk_id", "m_pk_number", "m_pk_floor", "m_pk_lat", "m_pk_lng"}) f.addProperty(k, s(sp, k));
            f.addProperty("is_favorite", "1");
            return f;
        }
        return null;
    }

    /** The income rows of the member's spaces (one per paid booking) and the member's withdrawals, oldest first. */
    static List<JsonObject> profits(JsonObject m) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : Payments.bookings) {
            JsonObject bd = b.getAsJsonObject("booking_data");
            if (!Payments.paid(b) || !owns(m, space(s(bd, "m_pk_id")))) continue;
            JsonObject p = new JsonObject();
            p.addProperty("m_pfe_id", s(bd, "m_bkl_id"));
            p.addProperty("m_pfe_point", s(bd, "m_bkl_estimate_total_point"));
            p.addProperty("m_pfe_description", "車位分潤 " + s(b.getAsJsonObject("plot_data"), "m_plots_name") + " " + s(b.getAsJsonObject("pkspace_data"), "m_pk_number"));
            p.addProperty("m_pfe_create_datetime", s(b.getAsJsonObject("deposit_data"), "m_dpt_pay_datetime"));
            rows.add(p);
        }
        rows.addAll(mine(m, takes));
        rows.sort((a, b) -> s(a, "m_pfe_create_datetime").compareTo(s(b, "m_pfe_create_datetime")));
        return rows;
    }

    static int profit(JsonObject m) {
        int total = 0;
        for (JsonObject p : profits(m)) total += (int) d(p, "m_pfe_point");
        return total;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
