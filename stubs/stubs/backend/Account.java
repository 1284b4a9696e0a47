package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): a member's account settings — closing the account, push settings, the
 * withdrawal bank account, bound cards and wallets (TapPay BindCard/RemoveCard, GAMA Pay by a one-time code), automatic
 * payment of roadside fees and a vehicle's VIP cities, the members one referred, and gifts of parking points. The
 * cities and the referred members come from the seed's "account".
 */
public class Account {
    /** The GAMA Pay code last sent for each member (by the member record, so Backend.reset() drops them): id and code. */
    static final Map<JsonObject, String[]> otp = new IdentityHashMap<>();
    static final String[] PUSH = {"is_booked_success", "is_paid_success", "is_booking_success", "is_rec_point_success", "is_not_departure",
            "is_quick_charge_start", "is_quick_charge_end", "is_nearby_store", "is_add_parking_space_success", "is_self_service_billing_start",
            "is_self_service_billing_discount", "is_self_service_billing_settle_accounts", "is_self_service_billing_donation",
            "is_entrance_by_member", "is_bind_card_remind"};

    static void register() {
        on("main_api/MemberTerminate.php", q -> {
            JsonObject m = member(q);
            if (!s(q, "cellphone").equals(s(m, "cellphone"))) return fail("SCID0000020007", "關閉帳號失敗", "手機號碼與帳號不符");
            members.remove(s(m, "member_id"));
            return ok();
        });
        on("select_api/GetMemberPushSetting.php", q -> put(ok(), "data", push(member(q))));
        on("main_api/UpdateMemberPushSetting.php", q -> {
            JsonObject p = push(member(q));
            for (String k : PUSH) if (q.has(k)) p.addProperty(k, (int) d(q, k));
            return ok();
        });
        on("main_api/AddBankAccount.php", q -> {
            JsonObject m = member(q);
            if (s(q, "m_ba_bank_name").isEmpty() || !s(q, "m_ba_account").matches("\\d{6,16}")) return fail("SCID0000030002", "儲存失敗", "請輸入正確的銀行帳號");
            m.addProperty("m_ba_bank_name", s(q, "m_ba_bank_name"));
            m.addProperty("m_ba_account", s(q, "m_ba_account"));
            return ok();
        });
        // bind_card_type: 1 card (TapPay direct pay), 2 LINE Pay, which answers the LINE Pay page to confirm at.
        on("tappay_api/BindCard.php", q -> {
            JsonObject m = member(q);
            if (s(q, "prime").isEmpty()) return fail("SCID0000040001", "綁定失敗", "無效的 prime");
            JsonObject r = ok();
            if (s(q, "bind_card_type").equals("2")) {
                m.addProperty("m_linepay_is_bind", "1");
                r.addProperty("payment_url", "https://wallet.example/linepay/bind?prime=" + s(q, "prime"));
            } else {
                m.addProperty("m_tappay_is_bind", 1);
                if (s(q, "three_domain_secure").equals("true")) r.addProperty("payment_url", "https://wallet.example/3ds/bind?prime=" + s(q, "prime"));
            }
            return r;
        });
        on("tappay_api/RemoveCard.php", q -> {
            JsonObject m = member(q);
            boolean line = s(q, "bind_card_type").equals("2");
            if (line ? !s(m, "m_linepay_is_bind").equals("1") : d(m, "m_tappay_is_bind") != 1) return fail("SCID0000040002", "解除綁定失敗", "尚未綁定");
            if (line) m.addProperty("m_linepay_is_bind", "0");
            else {
                m.addProperty("m_tappay_is_bind", 0);
                m.add("m_tappay_card", new JsonArray());
            }
            return ok();
        });
        on("gama_api/GetTokenByOTP.php", q -> {
            JsonObject m = member(q);
            String id = s(q, "GamaPayID").trim();
            if (id.isEmpty()) return fail("SCID0000040003", "驗證失敗", "請輸入橘子支帳號");
            String code = String.format("%04d", Members.random.nextInt(10000));
            otp.put(m, new String[]{id, code});
            System.out.println("backend: GAMA Pay code to " + id + ": " + code);
            return ok();
        });
        on("gama_api/VerifyTokenByOTP.php", q -> {
            JsonObject m = member(q);
            String[] sent = otp.get(m);
            if (sent == null || !sent[1].equals(s(q, "VerifyData"))) return fail("SCID0000040004", "驗證失敗", "驗證碼錯誤");
            otp.remove(m);
            m.addProperty("m_gamapay_id", s(q, "gp_action").equals("2") ? "" : sent[0]);
            return ok();
        });
        // type 0: the Ministry of Finance's roadside fees; 1: the fees of the vehicles in ve_plate_no (all of them without it).
        on("main_api/BindCardForAutoPay.php", q -> {
            JsonObject m = member(q);
            int enable = (int) d(q, "is_enable");
            if (enable == 1 && d(m, "m_tappay_is_bind") != 1) return fail("SCID0000040005", "設定失敗", "請先綁定信用卡");
            if (s(q, "type").equals("0")) {
                m.addProperty("m_ve_is_auto_pay_gov_parking_fee", enable);
                return ok();
            }
            int any = 0;
            for (JsonObject v : Vehicles.list(m)) {
                if (!q.has("ve_plate_no") || array(q, "ve_plate_no").contains(v.get("m_ve_plate_no"))) v.addProperty("is_allow_24tps_auto_pay", String.valueOf(enable));
                any = Math.max(any, (int) d(v, "is_allow_24tps_auto_pay"));
            }
            m.addProperty("is_allow_24tps_auto_pay", any);
            return ok();
        });
        on("select_api/GetVipAutoGovPayCountrySettings.php", q -> {
            member(q);
            return put(ok(), "data", account().get("gov_vip_cities").deepCopy());
        });
        on("main_api/UpdateMemberVehicleVipAutoGovPayCountry.php", q -> {
            JsonObject m = member(q), v = Vehicles.find(m, "m_ve_id", s(q, "m_ve_id"));
            if (v == null) return fail("SCID0000050003", "開通失敗", "查無此車輛");
            if (s(m, "m_vip_expire_datetime").isEmpty()) return fail("SCID0000040006", "開通失敗", "您尚未升級VIP會員");
            JsonObject cities = new JsonObject();
            for (JsonElement c : account().getAsJsonArray("gov_vip_cities")) {
                String tag = s(c.getAsJsonObject(), "cityTag");
                cities.addProperty(tag, d(c.getAsJsonObject(), "cityIsVipAreaEnable") == 1 ? (int) d(q, tag) : 0);
            }
            v.add("vip_auto_gov_pay_country", cities);
            return ok();
        });
        on("select_api/GetMemberAgent.php", q -> {
            JsonArray data = array(account().getAsJsonObject("member_agents"), s(member(q), "cellphone"));
            JsonObject r = put(ok(), "data", data.deepCopy());
            r.addProperty("total", String.valueOf(data.size()));
            return r;
        });
        on("main_api/Customer2CustomerPaid.php", q -> {
            JsonObject m = member(q), taker = null;
            for (JsonObject o : members.values()) if (s(o, "cellphone").equals(s(q, "m_cellphone_take"))) taker = o;
            int points = s(q, "points").matches("\\d{1,7}") ? Integer.parseInt(s(q, "points")) : 0;
            if (taker == null) return fail("SCID0000040007", "贈送失敗", "查無此會員");
            if (taker == m) return fail("SCID0000040008", "贈送失敗", "不可贈送給自己");
            if (points <= 0) return fail("SCID0000040009", "贈送失敗", "請輸入正確的點數");
            if (points > d(m, "own_pd_point")) return fail("SCID0000040010", "贈送失敗", "停車點數不足");
            m.addProperty("own_pd_point", (int) d(m, "own_pd_point") - points);
            taker.addProperty("own_pd_point", (int) d(taker, "own_pd_point") + points);
            return ok();
        });
    }

    static JsonObject account() {
        return seed.getAsJsonObject("account");
    }

    /** The member's push settings (all on until changed), kept in the member record. */
    static JsonObject push(JsonObject m) {
        if (!m.has("push_setting")) {
            JsonObject p = new JsonObject();
            for (String k : PUSH) p.addProperty(k, 1);
            m.add("push_setting", p);
        }
        return m.getAsJsonObject("push_setting");
    }

    /** The member of cellphone as the stand-in holds it (null if none), as a test reads it. */
    public static JsonObject of(String cellphone) {
        for (JsonObject m : members.values()) if (s(m, "cellphone").equals(cellphone)) return m;
        return null;
    }

    /** The GAMA Pay code last sent to account id (null if none), as a test reads it. */
    public static String gamaPayCode(String id) {
        for (JsonObject m : members.values()) if (otp.containsKey(m) && otp.get(m)[0].equals(id)) return otp.get(m)[1];
        return null;
    }
}
