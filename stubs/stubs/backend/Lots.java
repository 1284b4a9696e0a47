package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): space owners' lots and spaces (kept in Backend.plots, so the map search
 * finds them), their open time slots and prices, the community households they are limited to, and the drivers'
 * evaluations; their photos are FileLogs' (fl_type 9 lot, 6 space). The seed's "lot_management" says which member (by cellphone) owns which seed
 * lot and holds the evaluations drivers left there; drivers' evaluations of bookings (Records) count for the booking's
 * lot and space, as do those in a lot's or space's "evaluations"; bookings made on a slot go into its schedule_data's "bookings".
 */
public class Lots {
    static final String[] LOT = {"m_plots_type=0", "m_plots_address_country=台灣", "m_plots_address_state=台灣",
            "m_plots_address_post_code=", "m_plots_address_city=", "m_plots_address_line1=", "m_plots_address_line2=",
            "m_plots_address_line3=", "m_plots_address_description=", "m_plots_description=", "m_plots_phone_number=",
            "m_plots_opening_time=", "m_plots_community_name=", "m_plots_only_same_community=0", "m_plots_height=0",
            "m_plots_can_ipass=0", "m_plots_can_easycard=0", "m_plots_can_icash20=0", "m_plots_right_enable=0"};
    static final String[] SPACE = {"m_pk_place_type=1", "m_pk_length=0", "m_pk_width=0", "m_pk_height=0",
            "m_pk_weight=10000", "m_pk_inout_way=", "m_pk_inout_side=0", "m_pk_owner=0", "m_pk_owner_m_id=",
            "m_pk_owner_number=", "m_pk_agent_m_id=", "m_pk_agent_number=", "m_pk_only_same_community=0",
            "m_notification_enable=1", "m_pk_agent_receive_entrance_push=0", "m_pk_agent_receive_payment_push=0",
            "m_pk_owner_receive_entrance_push=0", "m_pk_owner_receive_payment_push=0",
            "m_pk_is_entrance_select_enable=1", "m_pk_is_entrance_select_visible=1", "m_pk_right_enable=0"};
    static final String[] SLOT = {"m_ppl_price_type=1", "m_ppl_price_points=0", "m_ppl_daily_max_price=0",
            "m_ppl_price_member_description=", "weekly=0000000", "is_repeat=0"};
    static final String[] FLAGS = {"m_pk_agent_receive_entrance_push", "m_pk_agent_receive_payment_push",
            "m_pk_owner_receive_entrance_push", "m_pk_owner_receive_payment_push", "m_pk_is_entrance_select_enable",
            "m_pk_is_entrance_select_visible"};

    static void register() {
        // My lots (is_only_parkinglot "1": lots I own) or my spaces ("0": the spaces I own or manage, under their lot)
        on("select_api/GetMemberParkingSpaceDetail_v2.php", q -> {
            JsonObject m = member(q);
            boolean lotsTab = s(q, "is_only_parkinglot").equals("1");
            String kw = s(q, "search_keyword");
            List<JsonObject> found = new ArrayList<>();
            int spaces = 0;
            for (JsonObject p : plots) {
                if (lotsTab && !ownsLot(m, p)) continue;
                JsonObject v = lotView(m, p, !lotsTab);
                JsonArray pks = v.getAsJsonArray("pkspaces");
                if (!(s(v, "m_plots_name") + s(v, "m_plots_address_city") + s(v, "m_plots_address_line1") + s(v, "m_plots_address_line3")).contains(kw)) {
                    if (lotsTab) continue;
                    for (int i = pks.size() - 1; i >= 0; i--) if (!s(pk(pks.get(i)), "m_pk_number").contains(kw)) pks.remove(i);
                }
                if (!lotsTab && pks.size() == 0) continue;
                v.addProperty("pkspace_cnt", String.valueOf(pks.size()));
                spaces += pks.size();
                found.add(v);
            }
            JsonObject r = page(q, found, "plots_data");
            r.addProperty("pkspaces_cnt", String.valueOf(spaces));
            return r;
        });
        // Every lot within range metres of the point, nearest first and the newest of equal distances first (the owner
        // picks the lot of a new space there; right after saving a lot the app opens the first one for its first space)
        on("main_api/GetNearParkingLot.php", q -> {
            JsonObject m = member(q);
            JsonObject at = new JsonObject();
            at.add("latitude", q.get("m_pk_lat"));
            at.add("longitude", q.get("m_pk_lng"));
            double range = Double.isNaN(d(q, "range")) ? 1000 : d(q, "range");
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject p : plots) if (Search.meters(at, p, "m_plots_lat", "m_plots_lng") <= range) near.add(p);
            near.sort(Comparator.comparingDouble((JsonObject p) -> Search.meters(at, p, "m_plots_lat", "m_plots_lng")).thenComparingInt(p -> -plots.indexOf(p)));
            JsonArray data = new JsonArray();
            for (JsonObject p : near) data.add(put(new JsonObject(), "plots_data", lotView(m, p, false)));
            if (data.size() == 0) return none();
            JsonObject r = put(ok(), "data", data);
            r.addProperty("total_page", 1);
            return r;
        });
        on("main_api/RegisterParkingLot.php", q -> {
            JsonObject m = member(q);
            if (s(q, "name").trim().isEmpty()) return fail("SCID0000060001", "儲存失敗", "請輸入停車場名稱");
            if (Double.isNaN(d(q, "latitude")) || Double.isNaN(d(q, "longitude")))
                return fail("SCID0000060002", "儲存失敗", "請在地圖上選擇停車場入口位置");
            JsonObject p;
            if (s(q, "is_update").equals("1")) {
                p = lot(s(q, "m_plots_id"));
                if (p == null || !ownsLot(m, p)) return fail("SCID0000060003", "儲存失敗", "查無此停車場");
            } else {
                p = new JsonObject();
                p.addProperty("m_plots_id", newId("PLID"));
                p.addProperty("m_plots_owner_m_id", s(m, "member_id"));
                p.addProperty("m_plots_rating", 0);
                p.add("file_logs_array", new JsonArray());
                p.add("pkspaces", new JsonArray());
                plots.add(p);
            }
            copy(q, p, "name", "m_plots_name", "latitude", "m_plots_lat", "longitude", "m_plots_lng", "country",
                    "m_plots_address_country", "address_state", "m_plots_address_state", "post_code",
                    "m_plots_address_post_code", "address_city", "m_plots_address_city", "address_line1",
                    "m_plots_address_line1", "address_line2", "m_plots_address_line2", "address_line3",
                    "m_plots_address_line3", "address_description", "m_plots_address_description", "description",
                    "m_plots_description", "phone_number", "m_plots_phone_number", "opening_time", "m_plots_opening_time",
                    "community_name", "m_plots_community_name", "m_plots_only_same_community", "",
                    "m_plots_height", "", "m_plots_can_ipass", "", "m_plots_can_easycard", "", "m_plots_can_icash20", "");
            defaults(p, LOT);
            defaults(p, new String[]{"m_plots_fare_desc="});
            return put(ok(), "m_plots_id", p.get("m_plots_id"));
        });
        on("main_api/DelParkingLot.php", q -> {
            JsonObject m = member(q), p = lot(s(q, "m_plots_id"));
            if (p == null || !ownsLot(m, p)) return fail("SCID0000060004", "刪除失敗", "查無此停車場");
            plots.remove(p);
            return ok();
        });
        // A space in any lot; one whose floor and number another space of the lot already has waits for review ("1")
        on("main_api/RegisterParkingSpace.php", q -> {
            JsonObject m = member(q), p = lot(s(q, "m_plots_id"));
            if (p == null) return fail("SCID0000060005", "開通車位失敗", "查無此停車場");
            if (s(q, "floor").isEmpty() || s(q, "number").isEmpty()) return fail("SCID0000060006", "開通車位失敗", "請輸入樓層及車位編號");
            JsonObject pk = new JsonObject();
            pk.addProperty("m_pk_id", newId("PKID"));
            pk.addProperty("m_pk_right_enable", taken(p, s(q, "floor"), s(q, "number")) ? "1" : "0");
            pk.addProperty("m_pk_lat", d(q, "latitude"));
            pk.addProperty("m_pk_lng", d(q, "longitude"));
            pk.addProperty("m_pk_max_discount", 0);
            pk.addProperty("m_plots_name", s(p, "m_plots_name"));
            pk.addProperty("m_pk_rating", 0);
            JsonObject owner = byPhone(s(q, "owner_cellphone"));
            pk.addProperty("m_pk_owner_m_id", s(owner == null ? m : owner, "member_id"));
            pk.add("file_logs_array", new JsonArray());
            pk.add("device_data", new JsonArray());
            pk.add("schedules", new JsonArray());
            copy(q, pk, "place_type", "m_pk_place_type", "owner_type", "m_pk_owner", "owner_cellphone", "m_pk_owner_number",
                    "only_same_community", "m_pk_only_same_community", "inout_way", "m_pk_inout_way", "inout_side",
                    "m_pk_inout_side");
            edit(q, pk);
            defaults(pk, SPACE);
            defaults(pk, new String[]{"m_pk_gov_current_desc="});
            array(p, "pkspaces").add(put(new JsonObject(), "pkspace_data", pk));
            return put(ok(), "space_id", pk.get("m_pk_id"));
        });
        on("main_api/UploadParkingSpaceInfo.php", q -> {
            JsonObject m = member(q), pk = space(m, s(q, "m_pk_id"));
            if (pk == null) return fail("SCID0000060007", "編輯失敗", "查無此車位");
            if (s(q, "floor").isEmpty() || s(q, "number").isEmpty()) return fail("SCID0000060006", "編輯失敗", "請輸入樓層及車位編號");
            copy(q, pk, "m_pk_place_type", "", "m_pk_only_same_community", "", "m_pk_inout_way", "", "m_pk_owner", "",
                    "m_pk_inout_side", "", "m_pk_length", "", "m_pk_width", "", "m_pk_height", "", "m_pk_weight", "",
                    "m_notification_enable", "");
            edit(q, pk);
            return ok();
        });
        on("main_api/DelParkingSpace.php", q -> {
            JsonObject m = member(q), pk = space(m, s(q, "m_pk_id"));
            if (pk == null) return fail("SCID0000060007", "刪除失敗", "查無此車位");
            for (JsonObject p : plots) array(p, "pkspaces").remove(put(new JsonObject(), "pkspace_data", pk));
            return ok();
        });
        // The open time slots of one of my spaces
        on("select_api/GetParkingPrice_v2.php", q -> {
            JsonObject m = member(q), pk = space(m, s(q, "space_id"));
            if (pk == null) return fail("SCID0000060007", "查詢失敗", "查無此車位");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : array(pk, "schedules")) list.add(slot(e));
            return page(q, list, null);
        });
        // A slot: temporary ("1", hour-in-days when is_repeat "1": the same hours on the weekly days) or monthly ("1002")
        on("main_api/SetParkingPrice.php", q -> {
            JsonObject m = member(q), pk = space(m, s(q, "parking_space_id"));
            if (pk == null) return fail("SCID0000060007", "新增失敗", "查無此車位");
            if (s(pk, "m_pk_right_enable").equals("1")) return fail("SCID0000060008", "新增失敗", "車位審核中，無法建立空位時段");
            JsonObject sd = new JsonObject();
            copy(q, sd, "start_date", "m_ppl_start_date", "end_date", "m_ppl_end_date", "start_time", "m_ppl_start_time",
                    "end_time", "m_ppl_end_time", "book_type", "m_ppl_price_type", "point", "m_ppl_price_points",
                    "m_ppl_daily_max_price", "", "description", "m_ppl_price_member_description", "weekly", "", "is_repeat", "");
            defaults(sd, SLOT);
            List<LocalDateTime[]> times;
            try {
                times = times(sd);
            } catch (RuntimeException e) {
                return fail("SCID0000060009", "新增失敗", "日期或時間格式不正確");
            }
            if (times.isEmpty()) return fail("SCID0000060010", "新增失敗", "結束時間必須晚於開始時間");
            for (JsonElement e : array(pk, "schedules"))
                for (LocalDateTime[] a : times(e.getAsJsonObject().getAsJsonObject("schedule_data")))
                    for (LocalDateTime[] b : times)
                        if (a[0].isBefore(b[1]) && b[0].isBefore(a[1])) {
                            JsonObject r = reply("1", "", "新增失敗", "空位時段重疊");
                            r.addProperty("success", "0");
                            return r;
                        }
            sd.addProperty("m_ppl_id", newId("PPLD"));
            sd.addProperty("m_booking_cnt", "0");
            sd.addProperty("m_ppl_delete", "0");
            sd.add("bookings", new JsonArray());
            array(pk, "schedules").add(put(new JsonObject(), "schedule_data", sd));
            JsonObject r = put(ok(), "m_ppl_id", sd.get("m_ppl_id"));
            r.addProperty("success", "1");
            return r;
        });
        // m_ppl_id_array: an array of ids (several slots) or one id as a string, with m_ppl_id
        on("main_api/DelParkingPrice.php", q -> {
            JsonObject m = member(q);
            List<String> ids = new ArrayList<>();
            if (q.has("m_ppl_id_array") && q.get("m_ppl_id_array").isJsonArray())
                for (JsonElement e : q.getAsJsonArray("m_ppl_id_array")) ids.add(e.getAsString());
            else ids.add(s(q, "m_ppl_id_array"));
            ids.add(s(q, "m_ppl_id"));
            int removed = 0;
            for (JsonObject p : plots)
                for (JsonElement e : array(p, "pkspaces"))
                    if (mine(m, p, pk(e))) {
                        JsonArray list = array(pk(e), "schedules");
                        for (int i = list.size() - 1; i >= 0; i--)
                            if (ids.contains(s(list.get(i).getAsJsonObject().getAsJsonObject("schedule_data"), "m_ppl_id"))) {
                                list.remove(i);
                                removed++;
                            }
                    }
            return removed == 0 ? fail("SCID0000060011", "刪除失敗", "查無此空位時段") : ok();
        });
        // The bookings drivers made on one of my slots
        on("select_api/GetBookingLog_v2.php", q -> {
            JsonObject m = member(q);
            for (JsonObject p : plots)
                for (JsonElement e : array(p, "pkspaces"))
                    for (JsonElement sc : array(pk(e), "schedules")) {
                        JsonObject sd = sc.getAsJsonObject().getAsJsonObject("schedule_data");
                        if (s(sd, "m_ppl_id").equals(s(q, "pricing_id")) && mine(m, p, pk(e))) {
                            List<JsonObject> list = new ArrayList<>();
                            for (JsonElement b : array(sd, "bookings")) list.add(b.getAsJsonObject());
                            return page(q, list, null);
                        }
                    }
            return fail("SCID0000060011", "查詢失敗", "查無此空位時段");
        });
        // Households (members, by cellphone) a lot (m_pk_id "") or a space is limited to
        on("main_api/SetOnlySameCommunity.php", q -> {
            JsonObject m = member(q), target = community(m, q);
            if (target == null) return descrition(fail("SCID0000060012", "設定失敗", "查無此停車場或車位"));
            JsonArray list = array(target, "households");
            if (!target.has("households")) target.add("households", list);
            for (JsonElement e : array(q, "m_cellphone_array")) {
                if (s(q, "is_delete").equals("1")) list.remove(e);
                else if (byPhone(e.getAsString()) == null) return descrition(reply("2", "", "查無會員", "請確認該會員是否成為易停網會員"));
                else if (!list.contains(e)) list.add(e);
            }
            return descrition(ok());
        });
        on("select_api/GetOnlySameCommunity.php", q -> {
            JsonObject m = member(q), target = community(m, q);
            if (target == null) return descrition(fail("SCID0000060012", "查詢失敗", "查無此停車場或車位"));
            JsonArray data = new JsonArray();
            for (JsonElement e : array(target, "households")) {
                JsonObject h = byPhone(e.getAsString()), row = new JsonObject();
                if (h == null) h = row;
                row.addProperty("m_sn", s(h, "m_sn"));
                row.addProperty("m_cellphone", e.getAsString());
                row.addProperty("m_first_name", s(h, "first_name"));
                row.addProperty("m_last_name", s(h, "last_name"));
                data.add(row);
            }
            return descrition(put(ok(), "data", data));
        });
        // Evaluations of a lot (with its spaces') or of one space (m_pk_id given), newest first
        on("select_api/GetEvaluationLog.php", q -> {
            member(q);
            List<JsonObject> list = evaluations(s(q, "m_plots_id"), s(q, "m_pk_id"));
            list.sort(Comparator.comparing((JsonObject e) -> s(e, "create_datetime")).reversed());
            JsonArray data = new JsonArray();
            for (JsonObject e : list) data.add(e);
            return put(ok(), "data", data);
        });
    }

    static JsonObject lm(String key) {
        JsonObject o = seed.getAsJsonObject("lot_management");
        return o != null && o.has(key) ? o.getAsJsonObject(key) : new JsonObject();
    }

    /** The lot's owner: who registered it, or for a seed lot the member with the cellphone the seed names. */
    static boolean ownsLot(JsonObject m, JsonObject p) {
        return s(p, "m_plots_owner_m_id").equals(s(m, "member_id"))
                || !s(m, "cellphone").isEmpty() && s(lm("owners"), s(p, "m_plots_id")).equals(s(m, "cellphone"));
    }

    /** A space is mine when I own its lot, or own or manage the space. */
    static boolean mine(JsonObject m, JsonObject p, JsonObject pk) {
        String id = s(m, "member_id");
        return ownsLot(m, p) || s(pk, "m_pk_owner_m_id").equals(id) || s(pk, "m_pk_agent_m_id").equals(id);
    }

    static JsonObject pk(JsonElement e) {
        return e.getAsJsonObject().getAsJsonObject("pkspace_data");
    }

    /** The lot (or null) by id or name, as tests read the state. */
    public static JsonObject lot(String idOrName) {
        for (JsonObject p : plots) if (s(p, "m_plots_id").equals(idOrName) || s(p, "m_plots_name").equals(idOrName)) return p;
        return null;
    }

    /** The space (or null), as tests read the state. */
    public static JsonObject space(String id) {
        return space(null, id);
    }

    static JsonObject space(JsonObject m, String id) {
        for (JsonObject p : plots)
            for (JsonElement e : array(p, "pkspaces"))
                if (s(pk(e), "m_pk_id").equals(id) && (m == null || mine(m, p, pk(e)))) return pk(e);
        return null;
    }

    static boolean taken(JsonObject p, String floor, String number) {
        for (JsonElement e : array(p, "pkspaces"))
            if (s(pk(e), "m_pk_floor").equalsIgnoreCase(floor) && s(pk(e), "m_pk_number").equalsIgnoreCase(number)) return true;
        return false;
    }

    static JsonObject byPhone(String cellphone) {
        return cellphone.isEmpty() ? null : Account.of(cellphone);
    }

    /** The space (m_pk_id) or else the lot (m_plots_id) of mine whose households q names. */
    static JsonObject community(JsonObject m, JsonObject q) {
        if (!s(q, "m_pk_id").isEmpty()) return space(m, s(q, "m_pk_id"));
        JsonObject p = lot(s(q, "m_plots_id"));
        return p != null && ownsLot(m, p) ? p : null;
    }

    /** The households screens read the description under this spelling. */
    static JsonObject descrition(JsonObject r) {
        r.add("descrition", r.get("description"));
        return r;
    }

    /** Copies q's values into o: pairs of q's key and o's key ("" for the same key). */
    static void copy(JsonObject q, JsonObject o, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2)
            if (q.has(pairs[i])) o.addProperty(pairs[i + 1].isEmpty() ? pairs[i] : pairs[i + 1], s(q, pairs[i]));
    }

    /** What a space's register and edit both set: floor, number, sizes, the agent and the push and entrance flags. */
    static void edit(JsonObject q, JsonObject pk) {
        copy(q, pk, "floor", "m_pk_floor", "number", "m_pk_number", "length", "m_pk_length", "width", "m_pk_width",
                "height", "m_pk_height", "weight", "m_pk_weight", "agent_cellphone", "m_pk_agent_number");
        for (String f : FLAGS) copy(q, pk, f, "");
        JsonObject agent = byPhone(s(q, "agent_cellphone"));
        if (q.has("agent_cellphone")) pk.addProperty("m_pk_agent_m_id", agent == null ? "" : s(agent, "member_id"));
    }

    /** A lot as the owner's screens read it: every key they use, the rating from the evaluations, the photos. */
    static JsonObject lotView(JsonObject m, JsonObject p, boolean onlyMine) {
        JsonObject v = p.deepCopy();
        defaults(v, LOT);
        v.addProperty("m_plots_rating", rating(p, evaluations(s(p, "m_plots_id"), "")));
        v.add("plot_file_logs_array", FileLogs.of("9", s(p, "m_plots_id")));
        JsonArray pks = new JsonArray();
        for (JsonElement e : array(p, "pkspaces")) {
            if (onlyMine && !mine(m, p, pk(e))) continue;
            JsonObject pk = pk(e).deepCopy();
            defaults(pk, SPACE);
            if (s(pk, "m_pk_owner_m_id").isEmpty() && ownsLot(m, p)) pk.addProperty("m_pk_owner_m_id", s(m, "member_id"));
            pk.addProperty("m_pk_rating", rating(pk, evaluations("", s(pk, "m_pk_id"))));
            pk.add("file_logs_array", FileLogs.of("6", s(pk, "m_pk_id")));
            JsonArray slots = new JsonArray();
            for (JsonElement sc : array(pk, "schedules")) slots.add(put(new JsonObject(), "schedule_data", slot(sc)));
            pk.add("schedules", slots);
            pk.addProperty("schedule_cnt", String.valueOf(slots.size()));
            pks.add(put(new JsonObject(), "pkspace_data", pk));
        }
        v.add("pkspaces", pks);
        v.addProperty("pkspace_cnt", String.valueOf(pks.size()));
        return v;
    }

    /** A slot as the screens read it, with the count of its bookings. */
    static JsonObject slot(JsonElement schedule) {
        JsonObject sd = schedule.getAsJsonObject().getAsJsonObject("schedule_data").deepCopy();
        if (sd.has("bookings")) sd.addProperty("m_booking_cnt", String.valueOf(sd.remove("bookings").getAsJsonArray().size()));
        return sd;
    }

    static void defaults(JsonObject o, String[] pairs) {
        for (String kv : pairs) if (!o.has(kv.replaceAll("=.*", ""))) o.addProperty(kv.replaceAll("=.*", ""), kv.replaceAll("^[^=]*=", ""));
    }

    /** The average score (1-10) of the evaluations, else the stored rating, as a whole number. */
    static int rating(JsonObject o, List<JsonObject> evaluations) {
        double sum = 0;
        for (JsonObject e : evaluations) sum += d(e, "score");
        if (!evaluations.isEmpty()) return (int) Math.round(sum / evaluations.size());
        double r = d(o, o.has("m_pk_rating") ? "m_pk_rating" : "m_plots_rating");
        return Double.isNaN(r) ? 0 : (int) Math.round(r);
    }

    /** The seed's evaluations, the drivers' evaluations of bookings and those stored since, of the lot (with its spaces) or of the space. */
    static List<JsonObject> evaluations(String plotsId, String pkId) {
        List<JsonObject> all = new ArrayList<>();
        JsonObject seeded = seed.getAsJsonObject("lot_management");
        for (JsonElement e : seeded == null ? new JsonArray() : array(seeded, "evaluations")) all.add(e.getAsJsonObject());
        Payments.fresh();
        for (JsonObject b : Payments.bookings)
            if (b.has("evaluation")) all.add(put(put(b.getAsJsonObject("evaluation").deepCopy(), "m_plots_id", b.getAsJsonObject("plot_data").get("m_plots_id")),
                    "m_pk_id", b.getAsJsonObject("booking_data").get("m_pk_id")));
        List<String> spaces = new ArrayList<>();
        for (JsonObject p : plots) {
            for (JsonElement e : array(p, "evaluations")) all.add(put(e.getAsJsonObject().deepCopy(), "m_plots_id", p.get("m_plots_id")));
            for (JsonElement e : array(p, "pkspaces")) {
                for (JsonElement v : array(pk(e), "evaluations")) all.add(put(v.getAsJsonObject().deepCopy(), "m_pk_id", pk(e).get("m_pk_id")));
                if (s(p, "m_plots_id").equals(plotsId)) spaces.add(s(pk(e), "m_pk_id"));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : all)
            if (pkId.isEmpty() ? s(e, "m_plots_id").equals(plotsId) || spaces.contains(s(e, "m_pk_id")) : s(e, "m_pk_id").equals(pkId))
                out.add(e);
        return out;
    }

    /** A slot's times: one stretch, or for a repeating one the same hours on each day of the weekly mask (Sunday first). */
    static List<LocalDateTime[]> times(JsonObject sd) {
        List<LocalDateTime[]> out = new ArrayList<>();
        LocalDate from = LocalDate.parse(s(sd, "m_ppl_start_date")), to = LocalDate.parse(s(sd, "m_ppl_end_date"));
        String start = s(sd, "m_ppl_start_time").substring(0, 5), end = s(sd, "m_ppl_end_time").substring(0, 5);
        if (!s(sd, "is_repeat").equals("1")) {
            LocalDateTime[] t = {from.atTime(LocalTime.parse(start)), to.atTime(LocalTime.parse(end))};
            if (t[0].isBefore(t[1])) out.add(t);
            return out;
        }
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1))
            if (s(sd, "weekly").length() == 7 && s(sd, "weekly").charAt(day.getDayOfWeek().getValue() % 7) == '1') {
                LocalDateTime[] t = {day.atTime(LocalTime.parse(start)), day.atTime(LocalTime.parse(end))};
                if (t[0].isBefore(t[1])) out.add(t);
            }
        return out;
    }

    /** One page of list (page, page_count) under data, each wrapped under key unless it is null, with total_page. */
    static JsonObject page(JsonObject q, List<JsonObject> list, String key) {
        int size = Math.max(1, (int) d(q, "page_count")), page = Math.max(1, (int) d(q, "page"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++)
            data.add(key == null ? list.get(i) : put(new JsonObject(), key, list.get(i)));
        JsonObject r = put(ok(), "data", data);
        r.addProperty("total_page", (list.size() + size - 1) / size);
        return r;
    }
}
