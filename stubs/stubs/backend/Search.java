package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Part of the backend stand-in (see Backend): parking around a point (the main map's ring search, public lots). */
class Search {
    static void register() {
        // One ring of the map search: the lots whose distance from (latitude, longitude) is in [min_distance, max_distance) m
        on("select_api/ParkingSpaceGpsSearch.php", q -> {
            guestOrMember(q);
            JsonArray data = new JsonArray();
            for (JsonObject p : plots) {
                double m = meters(q, p, "m_plots_lat", "m_plots_lng");
                if (m >= d(q, "min_distance") && m < d(q, "max_distance")) {
                    JsonObject plot = p.deepCopy();
                    int free = 0;
                    for (JsonElement pk : array(plot, "pkspaces"))
                        if (array(pk.getAsJsonObject().getAsJsonObject("pkspace_data"), "schedules").size() > 0) free++;
                    plot.addProperty("pkspace_total_count", array(plot, "pkspaces").size());
                    plot.addProperty("pkspace_remain_count", free);
                    data.add(put(new JsonObject(), "plots_data", plot));
                }
            }
            return data.size() == 0 ? none() : put(ok(), "data", data);
        });
        // Public (government) lots from the seed within [min_distance, max_distance] m, nearest first, at most max_answer
        on("main_api/GovGpsSearch.php", q -> {
            guestOrMember(q);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("gov_plots")) {
                double m = meters(q, e.getAsJsonObject(), "api_lat", "api_lng");
                if (m >= d(q, "min_distance") && m <= d(q, "max_distance")) found.add(put(e.getAsJsonObject().deepCopy(), "distance", new JsonPrimitive(Math.round(m))));
            }
            found.sort(Comparator.comparingDouble(o -> d(o, "distance")));
            JsonArray data = new JsonArray();
            double max = q.has("max_answer") ? d(q, "max_answer") : 250;
            for (JsonObject o : found) if (data.size() < max) data.add(o);
            return data.size() == 0 ? none() : put(ok(), "data", data);
        });
    }

    /** Distance in metres from the request's latitude/longitude to o's (haversine). */
    static double meters(JsonObject q, JsonObject o, String lat, String lng) {
        double f1 = Math.toRadians(d(q, "latitude")), f2 = Math.toRadians(d(o, lat));
        double a = Math.pow(Math.sin((f2 - f1) / 2), 2)
                + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(Math.toRadians(d(o, lng) - d(q, "longitude")) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
