package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): the members' vehicles (register by plate, list, edit, delete) and the
 * car-model catalogue of the seed (vehicle_types).
 */
public class Vehicles {
    static final String[] PARKING = {"planepk", "machinepk", "undergoundpk", "threedpk", "privatepk", "publicpk", "streetpk"};
    static final String[] EDITED = {"m_ve_special_plate_no", "m_ve_power_type", "m_ve_special_level", "m_ve_special_address",
            "m_ve_special_limit_datetime", "m_ve_special_issuing_unit", "m_ve_special_number", "m_ve_is_auto_pay_gov_parking_fee"};
    /** Each member's vehicles (records as the app's Vehicle_data reads them) by member_id, oldest first. */
    static final Map<String, List<JsonObject>> vehicles = new HashMap<>();

    static void reset() {
        vehicles.clear();
    }

    /** The vehicles the stand-in holds for member_id, as a test reads them. */
    public static List<JsonObject> of(String memberId) {
        return vehicles.getOrDefault(memberId, new ArrayList<>());
    }

    static List<JsonObject> list(JsonObject m) {
        return vehicles.computeIfAbsent(s(m, "member_id"), k -> new ArrayList<>());
    }

    static JsonObject find(JsonObject m, String key, String value) {
        for (JsonObject v : list(m)) if (s(v, key).equals(value)) return v;
        return null;
    }

    static JsonObject type(String kindId) {
        for (JsonElement t : seed.getAsJsonObject("vehicle_types").getAsJsonArray("data"))
            if (s(t.getAsJsonObject(), "kind_id").equals(kindId)) return t.getAsJsonObject();
        return null;
    }

    /** Gives v the plate, which no other vehicle of the member may have. */
    static JsonObject setPlate(JsonObject m, JsonObject v, String plate) {
        if (plate.isEmpty()) return fail("SCID0000050001", "車輛更新失敗", "請輸入車號");
        JsonObject other = find(m, "m_ve_plate_no", plate);
        if (other != null && other != v) return fail("SCID0000050002", "車輛更新失敗", "車號 " + plate + " 已登錄");
        v.addProperty("m_ve_plate_no", plate);
        return ok();
    }

    static void register() {
        on("main_api/RegisterVehicle.php", q -> {
            JsonObject m = member(q);
            JsonObject v = new JsonObject();
            JsonObject r = setPlate(m, v, s(q, "vehicle_plate_number").trim());
            if (!s(r, "result").equals("1")) return r;
            v.addProperty("m_ve_id", newId("MVID"));
            v.addProperty("ves_id", s(q, "ves_id"));
            v.addProperty("ves_trademark", s(q, "trademark"));
            v.addProperty("ves_model", s(q, "model"));
            for (String k : new String[]{"length", "width", "height", "weight"}) v.addProperty("m_ve_" + k, s(q, k));
            v.addProperty("m_ve_color", s(q, "color"));
            v.addProperty("m_ve_color_description", "");
            for (String k : PARKING) v.addProperty("m_ve_can_" + k, s(q, "can_" + k));
            v.addProperty("is_special_plate_no", s(q, "is_special_plate_no"));
            for (String k : EDITED) v.addProperty(k, "");
            v.addProperty("m_ve_special_plate_no", "0");
            v.addProperty("m_ve_power_type", "1");
            v.addProperty("m_ve_special_level", "0");
            v.addProperty("m_ve_is_auto_pay_gov_parking_fee", "0");
            v.addProperty("is_allow_24tps_auto_pay", "0");
            v.addProperty("m_ve_agreed_gov", "0");
            v.add("vip_auto_gov_pay_country", new JsonObject());
            list(m).add(v);
            return r;
        });
        on("select_api/GetMemberVehicle.php", q -> {
            JsonObject m = member(q);
            JsonArray data = new JsonArray();
            for (JsonObject v : list(m))
                if (s(q, "m_ve_id").isEmpty() || s(v, "m_ve_id").equals(s(q, "m_ve_id"))) data.add(put(new JsonObject(), "vehicle_data", v.deepCopy()));
            return put(ok(), "data", data);
        });
        on("main_api/DelMemberVehicle.php", q -> {
            JsonObject m = member(q);
            JsonObject v = find(m, "m_ve_id", s(q, "m_ve_id"));
            if (v == null) return fail("SCID0000050003", "刪除失敗", "查無此車輛");
            list(m).remove(v);
            return ok();
        });
        on("main_api/UploadVehicleInfo.php", q -> {
            JsonObject m = member(q);
            String plate = s(q, "new_vehicle_plate_number").trim();
            if (q.has("m_ve_id")) {
                // Only the plate of the vehicle m_ve_id (the booking page's plate question).
                JsonObject v = find(m, "m_ve_id", s(q, "m_ve_id"));
                return v == null ? fail("SCID0000050003", "車輛更新失敗", "查無此車輛") : setPlate(m, v, plate);
            }
            // The whole record of the vehicle with vehicle_plate_number (the edit page).
            JsonObject v = find(m, "m_ve_plate_no", s(q, "vehicle_plate_number").trim());
            if (v == null) return fail("SCID0000050003", "車輛更新失敗", "查無此車輛，請先新增車輛");
            JsonObject r = plate.isEmpty() ? ok() : setPlate(m, v, plate);
            if (!s(r, "result").equals("1")) return r;
            JsonObject t = type(s(q, "ves_id"));
            if (t != null) {
                v.addProperty("ves_id", s(q, "ves_id"));
                v.addProperty("ves_trademark", s(t, "trademark"));
                v.addProperty("ves_model", s(t, "model"));
            }
            for (String k : new String[]{"length", "width", "height", "weight"}) v.addProperty("m_ve_" + k, s(q, k));
            v.addProperty("m_ve_color_description", s(q, "color_description"));
            for (String k : PARKING) v.addProperty("m_ve_can_" + k, s(q, "can_" + k));
            // The disability fields come only with levels 1 to 3: absent ones are cleared.
            for (String k : EDITED) v.addProperty(k, s(q, k));
            return r;
        });
        on("main_api/UpdateVehicleAgreeGov.php", q -> {
            JsonObject v = find(member(q), "m_ve_id", s(q, "m_ve_id"));
            if (v == null) return fail("SCID0000050003", "更新失敗", "查無此車輛");
            v.addProperty("m_ve_agreed_gov", s(q, "m_ve_agreed_gov"));
            return ok();
        });
        on("select_api/GetVehicleType.php", q -> {
            member(q);
            JsonArray data = new JsonArray();
            for (JsonElement t : seed.getAsJsonObject("vehicle_types").getAsJsonArray("data"))
                if (s(q, "kind_id").isEmpty() || s(t.getAsJsonObject(), "kind_id").equals(s(q, "kind_id"))) data.add(t.deepCopy());
            return put(ok(), "data", data);
        });
        on("select_api/GetLastVehicleType.php", q -> {
            member(q);
            JsonArray data = new JsonArray();
            data.add(put(new JsonObject(), "ves_sn", seed.getAsJsonObject("vehicle_types").get("ves_sn")));
            return put(ok(), "data", data);
        });
    }
}
