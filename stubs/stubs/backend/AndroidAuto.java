package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): what the Android Auto screens call — the partner lots (types 300/301/302)
 * near the car (a gated lot's spaces and entering it are Bookings'). Its seed key "android_auto" adds a gated lot (301)
 * to the lots.
 */
public class AndroidAuto {
    static void reset() {
        for (JsonElement p : seed.getAsJsonObject("android_auto").getAsJsonArray("plots")) plots.add(p.getAsJsonObject().deepCopy());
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
                    if (Bookings.open(s(pk.getAsJsonObject().getAsJsonObject("pkspace_data"), "m_pk_id")) != null) free--;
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
    }
}
