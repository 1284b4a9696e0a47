package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Part of the backend stand-in (see Backend): phone login with an SMS code, the member record, the client log. */
class Members {
    static final Random random = new Random();
    /** Pending logins by login_key: cellphone, code, expires (ms). */
    static final Map<String, JsonObject> logins = new HashMap<>();
    /** The last SMS code sent to each cellphone. */
    static final Map<String, String> sms = new HashMap<>();
    /** The client log (API.Activity_logApi), oldest first. */
    static final List<JsonObject> log = new ArrayList<>();
    static final List<String> INVOICE = Arrays.asList("CarruerType", "CarruerNum", "CitizenCarruerNum", "CustomerIdentifier",
            "CustomerName", "CustomerAddr", "CustomerEmail", "CustomerPhone", "Print", "Donation", "LoveCode", "CustomerID", "TaxType");

    static void reset() {
        logins.clear();
        sms.clear();
        log.clear();
    }

    static void register() {
        on("main_api/Login_v2.php", q -> {
            String phone = s(q, "cellphone");
            if (!phone.matches("09\\d{8}")) return fail("SCID0000020001", "登入失敗", "電話號碼格式不對，請修正");
            String key = UUID.randomUUID().toString().replace("-", ""), code = String.format("%06d", random.nextInt(1000000));
            JsonObject login = new JsonObject();
            login.addProperty("cellphone", phone);
            login.addProperty("code", code);
            login.addProperty("expires", new Date().getTime() + 240000);
            logins.put(key, login);
            sms.put(phone, code);
            // The code is never sent as a text message; it is only printed to standard output and
            // kept in sms, so a test reads it from there.
            System.out.println("backend: SMS to " + phone + ": 驗證碼 " + code);
            JsonObject r = reply("1", "", "驗證碼已發送", "請輸入簡訊驗證碼");
            r.addProperty("login_key", key);
            return r;
        });
        on("main_api/LoginValidationCode.php", q -> {
            JsonObject login = logins.get(s(q, "login_key"));
            if (login == null || new Date().getTime() > login.get("expires").getAsLong()) {
                logins.remove(s(q, "login_key"));
                return fail("SCID0000020003", "驗證失敗", "驗證碼已逾時，請重新登入");
            }
            if (!s(login, "code").equals(s(q, "validation_code"))) return fail("SCID0000020002", "驗證失敗", "驗證碼錯誤，請重新輸入");
            logins.remove(s(q, "login_key"));
            return loggedIn(s(login, "cellphone"), true);
        });
        on("main_api/LoginDebug.php", q -> {
            if (!s(seed, "debug_password").equals(s(q, "password"))) return fail("SCID0000020004", "登入失敗", "密碼錯誤");
            return loggedIn(s(q, "cellphone"), false);
        });
        on("main_api/UploadPushKey.php", q -> {
            JsonObject m = member(q);
            if (s(q, "push_key").isEmpty()) return fail("SCID0000020005", "更新失敗", "推播金鑰不可為空");
            m.addProperty("push_key", s(q, "push_key"));
            return ok();
        });
        on("select_api/GetMemberInfo.php", q -> put(ok(), member(q)));
        on("main_api/UpdateMemberInfo.php", q -> {
            JsonObject m = member(q);
            if (q.has("email") && !s(q, "email").matches("|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("SCID0000030001", "修改失敗", "電子信箱格式不正確");
            if (q.has("email") && !s(q, "email").equals(s(m, "email"))) m.addProperty("m_email_verify", "0");
            for (String k : q.keySet()) {
                if (INVOICE.contains(k)) {
                    if (!m.has("InvoiceSetting")) {
                        m.add("InvoiceSetting", new JsonObject());
                        for (String i : INVOICE) m.getAsJsonObject("InvoiceSetting").addProperty(i, "");
                    }
                    m.getAsJsonObject("InvoiceSetting").add(k, q.get(k));
                } else if (m.has(k) && !k.equals("token") && !k.equals("member_id")) m.add(k, q.get(k));
            }
            m.addProperty("m_name", s(m, "last_name") + s(m, "first_name"));
            return ok();
        });
        on("main_api/InsertActivityLog.php", q -> {
            q.addProperty("time", new Date().getTime());
            log.add(q);
            return ok();
        });
    }

    /** The member of cellphone (a new one from the seed's template when create) with a new token, as the reply. */
    static JsonObject loggedIn(String phone, boolean create) {
        JsonObject m = null;
        for (JsonObject o : members.values()) if (s(o, "cellphone").equals(phone)) m = o;
        if (m == null) {
            if (!create) return fail("SCID0000020006", "登入失敗", "查無此會員");
            m = seed.getAsJsonObject("member").deepCopy();
            m.addProperty("member_id", newId("MEID"));
            m.addProperty("m_sn", String.valueOf(100001 + members.size()));
            m.addProperty("cellphone", phone);
            m.addProperty("m_cellphone", phone);
            members.put(s(m, "member_id"), m);
        }
        m.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return put(reply("1", "", "登入成功", ""), m);
    }
}
