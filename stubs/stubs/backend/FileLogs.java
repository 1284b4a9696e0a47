package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): uploaded photos, each logged under fl_type (3 vehicle, 6 space, 9 lot,
 * 10.. store) and fl_type_id, and served under PATH.
 */
public class FileLogs {
    /** On the app's own host, so that UploadFileApi sees these photos as uploaded already. */
    static final String PATH = "https://api.service.example/api/files/";
    /** The file logs, oldest first; member_id is the uploader. */
    static final List<JsonObject> logs = new ArrayList<>();
    /** The files' bytes by "files/" + fl_system_file_name. */
    static final Map<String, byte[]> data = new HashMap<>();

    static void reset() {
        logs.clear();
        data.clear();
    }

    /** The bytes of the stored file at path ("files/<name>"), or null. */
    public static byte[] file(String path) {
        return data.get(path);
    }

    /** The file logs of fl_type and fl_type_id, as a test reads them. */
    public static JsonArray of(String flType, String flTypeId) {
        JsonArray r = new JsonArray();
        for (JsonObject f : logs) if (s(f, "fl_type").equals(flType) && s(f, "fl_type_id").equals(flTypeId)) r.add(f);
        return r;
    }

    static JsonObject own(JsonObject q) {
        JsonObject m = member(q);
        for (JsonObject f : logs) if (s(f, "fl_id").equals(s(q, "fl_id")) && s(f, "member_id").equals(s(m, "member_id"))) return f;
        throw new Fail(fail("SCID0000060002", "操作失敗", "查無此照片"));
    }

    static void register() {
        // Multipart with all parameters in the query string (Backend puts the file part in q as Base64).
        on("main_api/UploadFile.php", q -> {
            JsonObject m = member(q);
            byte[] bytes = Base64.getDecoder().decode(s(q, "uploaded_file"));
            if (bytes.length == 0) return fail("SCID0000060001", "上傳失敗", "沒有收到照片");
            JsonObject f = new JsonObject();
            f.addProperty("fl_id", newId("FLID"));
            String name = s(f, "fl_id") + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
            f.addProperty("fl_type", s(q, "fl_type"));
            f.addProperty("fl_type_id", s(q, "fl_type_id"));
            f.addProperty("member_id", s(m, "member_id"));
            f.addProperty("fl_full_path", PATH);
            f.addProperty("fl_system_file_name", name);
            f.addProperty("fl_system_file_name_thumb", name);
            f.addProperty("fl_description", s(q, "fl_description"));
            logs.add(f);
            data.put("files/" + name, bytes);
            return ok();
        });
        on("select_api/GetFileLog.php", q -> {
            // data is always sent: some callers read it before result.
            JsonObject r;
            try {
                member(q);
                r = ok();
            } catch (Fail e) {
                r = e.reply;
            }
            return put(r, "data", of(s(q, "fl_type"), s(q, "fl_type_id")).deepCopy());
        });
        on("main_api/UpdateFile.php", q -> {
            own(q).addProperty("fl_description", s(q, "fl_description"));
            return ok();
        });
        on("main_api/DelFileLog.php", q -> {
            JsonObject f = own(q);
            logs.remove(f);
            data.remove("files/" + s(f, "fl_system_file_name"));
            return ok();
        });
    }
}
