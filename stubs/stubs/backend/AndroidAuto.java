package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): what the Android Auto screens call — the partner lots (types 300/301/302)
 * near the car, a gated lot's spaces, and entering or leaving a gated lot at a space (BookingParkingBeida). Its seed key
 * "android_auto" adds a gated lot (301) to the lots.
 */
public class AndroidAuto {
    /** Parkings at gated lots: m_bkl_id, member_id, m_plots_id, m_pk_id, m_ve_id, m_ve_plate_no, start, end (empty while parked). */
    static final List<JsonObject> parkings = new ArrayList<>();

    static void reset() {
        parkings.clear();
        for (JsonElement p : seed.getAsJsonObject("android_auto").getAsJsonArray("plots")) plots.add(p.getAsJsonObject().deepCopy());
    }

    /** The parkings at gated lots so far, oldest first (for tests). */
    public static synchronized List<JsonObject> parkings() { return new ArrayList<>(parkings); }

    static JsonObject plot(String id) {
        for (JsonObject p : plots) if (s(p, "m_plots_id").equals(id) && s(p, "m_plots_type").matches("30[012]")) return p;
        return null;
    }

    /** The parking at the space that has not ended, or null. */
    static JsonObject parked(String pkId) {
        for (JsonObject b : parkings) if (s(b, "m_pk_id").equals(pkId) && s(b, "end").isEmpty()) return b;
        return null;
    }

    static void register() {
        // The partner lots within max_distance m of (m_pk_lat, m_pk_lng), nearest first; none: an empty list
        on("main_api/ParkingSpaceGpsSearch_simple_v3.php", q -> {
            member(q);
            JsonObject at = new JsonObject();
            at.add("latitude", q.get("m_pk_lat"));
            at.add("longitude", q.get("m_pk_lng"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : plots) {
                double m = Search.meters(at, p, "m_plots_lat", "m_plots_lng");
                if (!s(p, "m_plots_type").matches("30[012]") || m > d(q, "max_distance")) continue;
                JsonObject plot = p.deepCopy();
                int total = array(p, "pkspaces").size(), free = total;
                for (JsonElement pk : array(p, "pkspaces"))
                    if (parked(s(pk.getAsJsonObject().getAsJsonObject("pkspace_data"), "m_pk_id")) != null) free--;
                plot.addProperty("pkspace_total_count", total);
                plot.addProperty("pkspace_remain_count", free);
                plot.addProperty("distance", Math.round(m));
                found.add(plot);
            }
            found.sort(Comparator.comparingDouble(o -> d(o, "distance")));
            JsonArray data = new JsonArray();
            for (JsonObject p : found) data.add(put(new JsonObject(), "plots_data", p));
            return put(ok(), "space4car_plots", data);
        });
        // A gated lot's spaces; a space someone is parked at can't be picked for entering
        on("select_api/GetParkingSpacesOfAParkingLot.php", q -> {
            member(q);
            JsonObject plot = plot(s(q, "m_plots_id"));
            if (plot == null) return fail("SCID0000070001", "查詢失敗", "查無此停車場");
            JsonArray data = new JsonArray();
            for (JsonElement e : array(plot, "pkspaces")) {
                JsonObject pk = e.getAsJsonObject().getAsJsonObject("pkspace_data"), row = new JsonObject();
                row.add("m_pk_id", pk.get("m_pk_id"));
                row.add("m_pk_number", pk.get("m_pk_number"));
                row.addProperty("m_pk_is_entrance_select_enable", parked(s(pk, "m_pk_id")) == null ? "1" : "0");
                data.add(row);
            }
            JsonObject lot = plot.deepCopy();
            lot.remove("pkspaces");
            return put(put(ok(), "data", data), "plot_data", lot);
        });
        // Entering (in_or_out "1") a gated lot at a free space with one of the member's vehicles, or leaving ("2") it
        on("main_api/BookingParkingBeida.php", q -> {
            JsonObject m = member(q);
            JsonObject plot = plot(s(q, "parking_lot_id")), pk = null;
            for (JsonElement e : array(plot == null ? new JsonObject() : plot, "pkspaces"))
                if (s(e.getAsJsonObject().getAsJsonObject("pkspace_data"), "m_pk_id").equals(s(q, "parking_space_id"))) pk = e.getAsJsonObject();
            if (pk == null) return fail("SCID0000070002", "操作失敗", "查無此車位");
            JsonObject b = parked(s(q, "parking_space_id"));
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            if (s(q, "in_or_out").equals("2")) {
                if (b == null || !s(b, "member_id").equals(s(m, "member_id"))) return fail("SCID0000070005", "出場失敗", "查無您在此車位的停車紀錄");
                b.addProperty("end", now);
            } else {
                JsonObject v = Vehicles.find(m, "m_ve_id", s(q, "vehicle_id"));
                if (v == null) return fail("SCID0000070003", "入場失敗", "請先設定車輛");
                if (b != null) return fail("SCID0000070004", "入場失敗", "此車位已有車輛停放");
                b = new JsonObject();
                b.addProperty("m_bkl_id", newId("BKLD"));
                b.add("member_id", m.get("member_id"));
                b.add("m_plots_id", plot.get("m_plots_id"));
                b.add("m_pk_id", q.get("parking_space_id"));
                b.add("m_ve_id", v.get("m_ve_id"));
                b.add("m_ve_plate_no", v.get("m_ve_plate_no"));
                b.addProperty("start", now);
                b.addProperty("end", "");
                parkings.add(b);
            }
            JsonArray id = new JsonArray();
            id.add(put(new JsonObject(), "id", new JsonPrimitive(s(b, "m_bkl_id"))));
            return put(ok(), "Booking_ID", id);
        });
    }
}
