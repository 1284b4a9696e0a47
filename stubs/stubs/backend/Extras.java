package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): the news and its saved products, the e-crown promotion, the referral
 * share text, the "no more reminders" answer to a push, and the calls no screen makes yet (invoice points, donation,
 * overnight bookings, password, verification mail, the offline database version). The news and the database version
 * come from the seed's "extras"; what members did is kept per area in memory until Backend.reset().
 */
public class Extras {
    static final Map<String, Map<String, String>> areas = new HashMap<>();
    static JsonObject seedSeen;

    static void register() {
        at("select_api/GetNews.php", q -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : news()) {
                JsonObject n = e.getAsJsonObject(), v1 = new JsonObject();
                v1.add("title", n.get("nsTitle"));
                v1.add("content", n.get("nsDescription"));
                v1.add("image", n.get("image"));
                v1.add("link", n.get("url"));
                v1.add("promo", n.get("promo"));
                data.add(v1);
            }
            return put(ok(), "data", data);
        });
        at("select_api/GetNews_v2.php", q -> {
            JsonObject m = guestOrMember(q);
            JsonArray data = new JsonArray();
            for (JsonElement e : news()) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.addProperty("is_resserved_news", m != null && kept("reserved").containsKey(s(m, "member_id") + "/" + s(n, "nsId")) ? "1" : "0");
                data.add(n);
            }
            return put(ok(), "data", data);
        });
        at("main_api/ReservedNews.php", q -> {
            JsonObject m = member(q), n = null;
            for (JsonElement e : news()) if (s(e.getAsJsonObject(), "nsId").equals(s(q, "ns_id"))) n = e.getAsJsonObject();
            if (n == null || !s(n, "promo").equals("6")) return fail("SCID0000160001", "保存失敗", "查無此商品消息");
            String key = s(m, "member_id") + "/" + s(n, "nsId");
            if (kept("reserved").containsKey(key)) return fail("SCID0000160002", "保存失敗", "此商品已保存");
            kept("reserved").put(key, now());
            points(m, (int) d(n, "point"));
            return reply("1", "", "保存成功", "已獲得停車點數" + s(n, "point") + "點");
        });
        at("main_api/EcrownPromo.php", q -> {
            JsonObject m = member(q);
            if (kept("ecrown").containsKey(s(m, "member_id"))) return fail("SCID0000160003", "申請失敗", "您已申請過此活動");
            kept("ecrown").put(s(m, "member_id"), now());
            return ok();
        });
        at("select_api/GetShareAppDescription.php", q -> {
            JsonObject r = ok();
            r.addProperty("data", "一起用易停網找車位！註冊時輸入我的邀請碼 " + s(member(q), "m_sn") + "，即可獲得免費停車點數。");
            return r;
        });
        at("main_api/GovBookingNoRemind.php", q -> {
            member(q);
            if (s(q, "m_bkl_id").isEmpty()) return fail("SCID0000160005", "回報失敗", "查無此停車紀錄");
            kept("sendpush").put(s(q, "m_bkl_id"), s(q, "m_bkl_sendpush"));
            return ok();
        });
        // Taiwan e-invoice QR codes: the left one starts with the invoice number (2 letters, 8 digits), the date
        // (7 digits), a 4-digit random code, then the sales and the total amount (8 hex digits each); the right one
        // starts with "**". One parking point per 100 of the total, once per invoice.
        at("main_api/InvoiceGetParkingPoint.php", q -> {
            JsonObject m = member(q);
            String left = s(q, "invoice_left_qrcode");
            if (!left.matches("[A-Z]{2}\\d{8}\\d{7}\\d{4}[0-9A-Fa-f]{16}.*") || !s(q, "invoice_right_qrcode").startsWith("**"))
                return fail("SCID0000160006", "兌換失敗", "發票QR Code格式錯誤");
            String number = left.substring(0, 10);
            if (kept("invoice").containsKey(number)) return fail("SCID0000160007", "兌換失敗", "此發票已兌換過");
            int point = Integer.parseInt(left.substring(29, 37), 16) / 100;
            kept("invoice").put(number, s(m, "member_id"));
            points(m, point);
            JsonObject r = reply("1", "", "兌換成功", "已獲得停車點數" + point + "點");
            r.addProperty("point", point);
            return r;
        });
        at("pay_api/Donation.php", q -> {
            JsonObject m = member(q);
            double price = d(q, "price");
            if (s(q, "m_bkl_id").isEmpty() || s(q, "donation_type").isEmpty() || !(price > 0))
                return fail("SCID0000160008", "捐款失敗", "捐款資料不完整");
            if (kept("donation").containsKey(s(q, "m_bkl_id"))) return fail("SCID0000160009", "捐款失敗", "此筆停車已捐款");
            if (d(m, "own_pd_point") < price) return fail("SCID0000160010", "捐款失敗", "停車點數不足");
            points(m, (int) -price);
            kept("donation").put(s(q, "m_bkl_id"), s(q, "donation_type") + "/" + (int) price);
            return reply("1", "", "捐款成功", "感謝您的愛心");
        });
        at("main_api/SetBookgingLogOverNight.php", q -> {
            member(q);
            if (s(q, "m_bkl_id").isEmpty() || !s(q, "is_over_night").matches("[01]"))
                return fail("SCID0000160011", "設定失敗", "過夜設定資料不正確");
            kept("overnight").put(s(q, "m_bkl_id"), s(q, "is_over_night"));
            return ok();
        });
        at("main_api/ChangePassword.php", q -> {
            JsonObject m = member(q);
            if (!s(q, "oldPassword").equals(kept("password").getOrDefault(s(m, "member_id"), "")))
                return fail("SCID0000160013", "修改失敗", "舊密碼錯誤");
            if (s(q, "newPassword").isEmpty() || !s(q, "newPassword").equals(s(q, "confirmPassword")))
                return fail("SCID0000160014", "修改失敗", "新密碼與確認密碼不一致");
            kept("password").put(s(m, "member_id"), s(q, "newPassword"));
            return reply("1", "", "修改成功", "密碼已更新");
        });
        at("main_api/SendVerifyEmail.php", q -> {
            JsonObject m = member(q);
            if (!s(q, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("SCID0000160015", "寄送失敗", "電子信箱格式不正確");
            kept("verifymail").put(s(m, "member_id"), s(q, "email"));
            System.out.println("backend: verification mail to " + s(q, "email"));
            return reply("1", "", "寄送成功", "驗證信已寄至 " + s(q, "email"));
        });
        at("mobiledb/db_version.json", q -> put(ok(), seed.getAsJsonObject("extras").getAsJsonObject("db_version")));
    }

    /** Registers path; the area's memory is dropped whenever Backend.reset() has read the seed again. */
    static void at(String path, Endpoint e) {
        on(path, q -> {
            kept("");
            return e.handle(q);
        });
    }

    /** What members did in one area (reserved, ecrown, sendpush, invoice, donation, overnight, password, verifymail). */
    static synchronized Map<String, String> kept(String area) {
        if (seedSeen != seed) {
            seedSeen = seed;
            areas.clear();
        }
        return areas.computeIfAbsent(area, k -> new HashMap<>());
    }

    /** The value kept under key in area (null if none), as a test reads it. */
    public static synchronized String kept(String area, String key) {
        return kept(area).get(key);
    }

    static JsonArray news() {
        return seed.getAsJsonObject("extras").getAsJsonArray("news");
    }

    static void points(JsonObject m, int points) {
        m.addProperty("own_pd_point", (int) d(m, "own_pd_point") + points);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
