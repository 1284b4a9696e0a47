package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the backend stand-in (see Backend): partner stores. The stores near a point, a member's own stores and their
 * management, the offers (ads) stores send to members, a store's products, payments to stores with points and the
 * takings a store owner reads, withdraws and settles. A store belongs to the member with its owner_cellphone.
 */
public class Stores {
    static final List<JsonObject> stores = new ArrayList<>();
    static final List<JsonObject> ads = new ArrayList<>();
    /** Payments to stores (m_aspd_*) and withdrawals (takeout rows), newest last. */
    static final List<JsonObject> paid = new ArrayList<>();
    /** Product orders (aptd*), as the member's product records read them; each is also a payment row of its store. */
    static final List<JsonObject> orders = new ArrayList<>();
    /** member_id + " " + m_asad_id of the offers a member has read. */
    static final Set<String> read = new HashSet<>();

    /** The seed the state was loaded from: Backend.reset() reads a new one, and the next call starts again from it. */
    static JsonObject loaded;

    static synchronized void state() {
        if (loaded == seed) return;
        loaded = seed;
        stores.clear();
        ads.clear();
        paid.clear();
        orders.clear();
        read.clear();
        for (JsonElement e : seed.getAsJsonArray("stores")) stores.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("store_ads")) ads.add(e.getAsJsonObject().deepCopy());
    }

    /** The payments and withdrawals the backend holds, as a test reads them. */
    public static synchronized List<JsonObject> paid() { state(); return new ArrayList<>(paid); }

    public static synchronized List<JsonObject> ads() { state(); return new ArrayList<>(ads); }

    public static synchronized List<JsonObject> stores() { state(); return new ArrayList<>(stores); }

    public static synchronized Set<String> read() { state(); return new HashSet<>(read); }

    /** Registers e at path, on the state of the current seed. */
    static void at(String path, Endpoint e) {
        on(path, q -> {
            state();
            return e.handle(q);
        });
    }

    static void register() {
        // Open stores nearest the point first, filtered by keyword (name or trade) or by m_as_id, one page of page_count
        at("main_api/AuthorizedStoreGpsSearch.php", q -> {
            guestOrMember(q);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject st : stores) {
                if (s(st, "m_is_close").equals("1") || !s(st, "is_delete").isEmpty()) continue;
                if (!s(q, "m_as_id").isEmpty() && !s(q, "m_as_id").equals(s(st, "m_as_id"))) continue;
                if (!(s(st, "m_as_name") + " " + s(st, "m_as_keyword")).contains(s(q, "m_as_keyword"))) continue;
                JsonObject o = store(st);
                o.addProperty("distance", String.valueOf(Math.round(meters(d(q, "m_as_lat"), d(q, "m_as_lng"), d(st, "m_as_lat"), d(st, "m_as_lng")))));
                found.add(o);
            }
            found.sort(Comparator.comparingDouble(o -> d(o, "distance")));
            return page(q, found);
        });
        at("select_api/GetMemberAuthorizedStore.php", q -> {
            JsonObject m = member(q);
            JsonArray data = new JsonArray();
            for (JsonObject st : stores) if (owns(m, st) && s(st, "is_delete").isEmpty()) data.add(store(st));
            return data.size() == 0 ? none() : put(ok(), "data", data);
        });
        // Registers (no m_as_id), edits or deletes (is_delete "1") one of the member's stores
        at("main_api/AuthorizedStoreManagement.php", q -> {
            JsonObject m = member(q), st = null;
            for (JsonObject o : stores) if (s(o, "m_as_id").equals(s(q, "m_as_id")) && s(o, "is_delete").isEmpty()) st = o;
            if (!s(q, "m_as_id").isEmpty() && (st == null || !owns(m, st))) return fail("SCID0000070001", "店家管理失敗", "查無此特約店");
            if (s(q, "is_delete").equals("1")) {
                st.addProperty("is_delete", "1");
                return put(ok(), "m_as_id", st.get("m_as_id"));
            }
            if (s(q, "m_as_name").trim().isEmpty()) return fail("SCID0000070009", "店家管理失敗", "請輸入店家名稱");
            if (Double.isNaN(d(q, "m_as_lat")) || Double.isNaN(d(q, "m_as_lng"))) return fail("SCID0000070010", "店家管理失敗", "請設定店家位置");
            if (st == null) {
                st = seed.getAsJsonArray("stores").get(0).getAsJsonObject().deepCopy();
                st.addProperty("m_as_id", newId("ASID"));
                st.addProperty("m_as_sn", String.valueOf(200001 + stores.size()));
                st.addProperty("owner_cellphone", s(m, "cellphone"));
                st.addProperty("m_as_is_c2as_parking_point", "0");
                st.addProperty("is_space4car_create_invoice", "0");
                st.add("products", new JsonArray());
                stores.add(st);
            }
            for (String k : new String[]{"m_as_name", "m_as_keyword", "m_as_opening_time", "m_as_phone_number", "m_as_address_post_code", "m_as_address_city",
                    "m_as_address_line1", "m_as_address_line2", "m_as_address_line3", "m_as_address_description", "m_as_sale_description", "m_as_url",
                    "m_as_lat", "m_as_lng", "m_is_close"})
                st.addProperty(k, s(q, k));
            // the point-back rate (a fraction) is also the share of a bill that bonus points may pay
            st.addProperty("m_as_s4c_parking_point_back", s(q, "m_as_s4c_parking_point_back"));
            st.addProperty("m_as_s4c_bonus_point_percent", Math.round(d(q, "m_as_s4c_parking_point_back") * 10000) / 10000.0);
            JsonObject invoice = new JsonObject();
            for (String k : new String[]{"invoice_title", "invoice_business_number", "invoice_email"}) invoice.addProperty(k, s(q, k));
            st.add("m_as_invoice", invoice);
            return put(ok(), "m_as_id", st.get("m_as_id"));
        });
        // Pays a store (by its m_as_sn) with the member's parking points; the store's takings grow by the same amount
        at("main_api/Customer2AuthorizedStorePaid.php", q -> {
            JsonObject m = member(q), st = null;
            for (JsonObject o : stores) if (s(o, "m_as_sn").equals(s(q, "m_as_sn")) && s(o, "is_delete").isEmpty()) st = o;
            int points = (int) d(q, "points");
            if (st == null) return fail("SCID0000070001", "付款失敗", "查無此特約店");
            if (!s(st, "m_as_is_c2as_parking_point").equals("1")) return fail("SCID0000070002", "付款失敗", "本店並未開通代收功能");
            if (!(points > 0)) return fail("SCID0000070003", "付款失敗", "點數不正確");
            if (points > m.get("own_pd_point").getAsInt()) return fail("SCID0000070004", "付款失敗", "停車點數不足");
            m.addProperty("own_pd_point", m.get("own_pd_point").getAsInt() - points);
            paid.add(payment(st, m, points, 0, "停車點數付款"));
            return reply("1", "", "付款成功", "已轉移 " + points + " 點給" + s(st, "m_as_name"));
        });
        // Pays a store's bill by card (or another prime), less the bonus points used
        at("pay_api/GenerateCreditOrdersForAuthorizedStorePaid.php", q -> {
            JsonObject m = member(q), st = storeOf(q);
            if (!s(st, "is_delete").isEmpty() || st.size() == 0) return fail("SCID0000070001", "付款失敗", "查無此特約店");
            return put(ok(), "paid_id", charge(q, m, st, "信用卡付款").get("m_aspd_id"));
        });
        // Buys products by card: the order (the app's payment request, sent as m_aspd_remark) lists the cart's specs with
        // their sub-specs, the receiver and the pick-up choice; the store's row waits for pick-up (m_aspd_takeout_status "0")
        at("pay_api/GenerateCreditOrdersForAuthorizedStoreProductPaid.php", q -> {
            JsonObject m = member(q), order = JsonParser.parseString(s(q, "m_aspd_remark")).getAsJsonObject(), product = null, o = new JsonObject();
            JsonArray lines = new JsonArray();
            StringBuilder items = new StringBuilder();
            for (JsonElement e : array(order, "shoppingCart")) {
                JsonObject c = e.getAsJsonObject(), spec = spec(s(c, "spec_id")), line = new JsonObject();
                if (spec == null) return fail("SCID0000070008", "付款失敗", "查無此商品規格");
                for (JsonObject st : stores) for (JsonElement p : array(st, "products")) if (array(p.getAsJsonObject(), "product_spec_array").contains(spec)) product = p.getAsJsonObject();
                JsonArray groups = new JsonArray();
                for (JsonElement g : array(spec, "subspec_groups")) {
                    JsonArray chosen = new JsonArray();
                    for (JsonElement a : array(g.getAsJsonObject(), "subspec_detail_array"))
                        if (array(c, "subspec_detail_id_array").contains(a.getAsJsonObject().get("assd_id"))) chosen.add(a.deepCopy());
                    if (chosen.size() > 0) groups.add(put(put(new JsonObject(), "assg_name", g.getAsJsonObject().get("assg_name")), "subsepc_detail_array", chosen));
                }
                line.addProperty("appd_description", s(spec, "apts_name") + " " + s(spec, "apts_description_secondary"));
                line.addProperty("appd_quantity", s(c, "count"));
                line.addProperty("appd_total_price", String.valueOf((int) (d(c, "price") * d(c, "count"))));
                line.add("apts_data", put(new JsonObject(), "apts_price", spec.get("apts_price")));
                line.add("subspec_group_detail_array", groups);
                lines.add(line);
                items.append(items.length() > 0 ? "、" : "").append(s(spec, "apts_name")).append(" x").append(s(c, "count"));
            }
            if (product == null) return fail("SCID0000070008", "付款失敗", "購物車沒有商品");
            String[] take = {"外帶", "外送", "內用"};
            JsonObject st = storeOf(product), p = charge(q, m, st, items + "，" + take[(int) d(order, "take_type")] + " " + s(order, "take_time"));
            o.addProperty("aptdId", newId("APTD"));
            o.addProperty("m_id", s(m, "member_id"));
            o.addProperty("aptdFee", s(p, "fee"));
            o.addProperty("aptdPayDatetime", s(p, "datetime"));
            o.addProperty("invoiceNumber", array(p, "invoice_data").size() > 0 ? s(array(p, "invoice_data").get(0).getAsJsonObject(), "invoice_desc") : "");
            for (String[] k : new String[][]{{"receiverName", "receiver_name"}, {"receiverCellphone", "receiver_cellphone"}, {"receiverEmail", "receiver_email"},
                    {"receiverAddress", "receiver_address"}, {"bonus_point", "bonus_point"}, {"take_type", "take_type"}, {"take_time", "take_time"}})
                o.addProperty(k[0], s(order, k[1]));
            o.add("apdt_data", product(product));
            o.add("authorized_store_data", store(st));
            o.add("as_product_paid_detail_group", lines);
            orders.add(o);
            p.add("m_aspd_takeout_id", o.get("aptdId"));
            p.addProperty("m_aspd_takeout_status", "0");
            return put(ok(), "paid_id", o.get("aptdId"));
        });
        // The checks of those card payments: the member's store payment (m_aspd_id) or product order (aptd_id), paid with its amount
        at("select_api/CheckPaidByAsPaid.php", q -> checkPaid(member(q), "m_aspd_id", s(q, "m_aspd_id")));
        at("select_api/CheckPaidByAsProductPaid.php", q -> checkPaid(member(q), "m_aspd_takeout_id", s(q, "aptd_id")));
        at("select_api/GetAuthorizedStoreProductSubSpecGroup.php", q -> {
            member(q);
            JsonObject spec = spec(s(q, "apts_id"));
            if (spec == null) return fail("SCID0000070008", "查詢失敗", "查無此商品規格");
            return array(spec, "subspec_groups").size() == 0 ? none() : put(ok(), "data", array(spec, "subspec_groups").deepCopy());
        });
        // Prices the cart: each discount plan of the product's specs sells buy_quantity pieces of buy_spec_id at sale_fee a piece
        at("select_api/GetAuthorizedStoreProductValidCoupon.php", q -> {
            member(q);
            JsonArray cart = array(q.getAsJsonObject("shopping_cart"), "shopping_cart"), carts = new JsonArray(), coupons = new JsonArray();
            int quantity = 0, sum = 0, discount = 0;
            for (JsonElement e : cart) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("name", s(c, "name"));
                o.addProperty("price", (int) d(c, "price"));
                o.addProperty("count", (int) d(c, "count"));
                carts.add(o);
                quantity += (int) d(c, "count");
                sum += (int) (d(c, "price") * d(c, "count"));
            }
            for (JsonObject st : stores)
                for (JsonElement p : array(st, "products"))
                    if (s(p.getAsJsonObject(), "apdt_id").equals(s(q, "m_apdt_id")))
                        for (JsonElement spec : array(p.getAsJsonObject(), "product_spec_array"))
                            for (JsonElement plan : array(spec.getAsJsonObject(), "discount_plan_array")) {
                                JsonObject par = plan.getAsJsonObject().getAsJsonObject("dcp_parameters_array"), coupon = plan.getAsJsonObject().deepCopy();
                                int count = 0;
                                for (JsonElement e : cart) if (s(e.getAsJsonObject(), "spec_id").equals(s(par, "buy_spec_id"))) count += (int) d(e.getAsJsonObject(), "count");
                                int sets = count / (int) d(par, "buy_quantity");
                                discount += sets * (int) d(par, "buy_quantity") * ((int) d(spec.getAsJsonObject(), "apts_price") - (int) d(par, "sale_fee"));
                                coupon.addProperty("dcp_parameters", par.toString());
                                coupon.addProperty("available_count", sets);
                                coupons.add(coupon);
                            }
            JsonObject data = new JsonObject(), cartOut = new JsonObject();
            data.add("valid_coupon", coupons);
            data.addProperty("totalPrice", sum - discount);
            cartOut.add("carts", carts);
            cartOut.addProperty("ori_quantity", quantity);
            cartOut.addProperty("quantity", quantity);
            cartOut.addProperty("ori_sum", sum);
            cartOut.addProperty("sum", sum - discount);
            JsonObject r = put(ok(), "data", data);
            r.add("shopping_cart", cart.deepCopy());
            r.add("new_shopping_cart", cartOut);
            return r;
        });
        // The member's product orders, newest first
        at("select_api/GetAuthorizedStoreProductPaid.php", q -> {
            JsonObject m = member(q);
            List<JsonObject> mine = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) if (s(orders.get(i), "m_id").equals(s(m, "member_id"))) mine.add(orders.get(i));
            JsonObject r = page(q, mine);
            if (r.has("total_page")) r.add("totalPage", r.get("total_page"));
            return r;
        });
        // The member's own payments to stores, newest first
        at("select_api/GetAuthorizedStorePaid.php", q -> {
            JsonObject m = member(q);
            List<JsonObject> mine = new ArrayList<>();
            for (int i = paid.size() - 1; i >= 0; i--) if (s(paid.get(i), "m_id").equals(s(m, "member_id")) && s(paid.get(i), "m_aspd_takeout_reason").equals("1")) mine.add(paid.get(i));
            return page(q, mine);
        });
        // A store's payments received ("1") and withdrawals ("2"), newest first, by type (0 both), keyword and date range, with its balance
        at("select_api/GetAuthorizedStorePaidAndTakeOut.php", q -> {
            JsonObject m = member(q), st = storeOf(q);
            if (!owns(m, st)) return fail("SCID0000070001", "查詢失敗", "查無此特約店");
            List<JsonObject> rows = new ArrayList<>();
            for (int i = paid.size() - 1; i >= 0; i--) {
                JsonObject p = paid.get(i);
                String type = s(q, "m_aspd_takeout_reason"), from = s(q, "start_datetime"), to = s(q, "end_datetime");
                if (!s(p, "m_as_id").equals(s(st, "m_as_id")) || !(type.isEmpty() || type.equals("0") || type.equals(s(p, "m_aspd_takeout_reason")))) continue;
                if (!p.toString().contains(s(q, "search_keyword")) || s(p, "datetime").compareTo(from) < 0 || (!to.isEmpty() && s(p, "datetime").compareTo(to) > 0)) continue;
                rows.add(p);
            }
            JsonObject r = page(q, rows);
            r.addProperty("total_point", String.valueOf(balance(st)));
            return r;
        });
        // Withdraws price from the store's balance; the transfer is pending ("0") until done
        at("main_api/TakeAuthorizedStorePaid.php", q -> {
            JsonObject m = member(q), st = storeOf(q);
            if (!owns(m, st)) return fail("SCID0000070001", "提領失敗", "查無此特約店");
            int price = (int) d(q, "price");
            if (s(m, "m_ba_account").isEmpty()) return fail("SCID0000070012", "提領失敗", "尚未設定銀行轉帳帳戶");
            if (price > balance(st)) return fail("SCID0000070013", "提領失敗", "可提領金額不足");
            JsonObject t = new JsonObject();
            t.addProperty("m_aspd_takeout_reason", "2");
            t.addProperty("m_aspd_takeout_id", newId("ASTO"));
            t.addProperty("m_as_id", s(st, "m_as_id"));
            t.addProperty("datetime", now());
            t.addProperty("fee", price);
            t.addProperty("m_aspd_takeout_status", "0");
            t.add("remark", new JsonArray());
            paid.add(t);
            return ok();
        });
        // A pending withdrawal is cancelled (2) or marked transferred (1); a product order waiting for pick-up is marked taken out (1)
        at("main_api/UpdateTakeAuthorizedStorePaid.php", q -> {
            JsonObject t = ownRow(member(q), "m_aspd_takeout_id", s(q, "m_aspd_takeout_id"));
            if (!s(t, "m_aspd_takeout_status").equals("0")) return fail("SCID0000070014", "操作失敗", "此筆提領已處理");
            t.addProperty("m_aspd_takeout_status", s(q, "m_aspd_takeout_status"));
            return ok();
        });
        at("main_api/InvalidAuthorizedStorePaidInvoice.php", q -> {
            JsonObject p = ownRow(member(q), "m_aspd_id", s(q, "m_aspd_id"));
            if (array(p, "invoice_data").size() == 0 || s(p, "m_aspd_invoice_is_invalid").equals("1")) return fail("SCID0000070015", "作廢失敗", "此筆收款沒有可作廢的發票");
            p.addProperty("m_aspd_invoice_is_invalid", "1");
            return ok();
        });
        // Gives the customer back the points paid (a card payment goes back to the card) and the bonus points used, and takes back the point-back bonus
        at("main_api/AuthorizedStorePaidRefund.php", q -> {
            JsonObject p = ownRow(member(q), "m_aspd_id", s(q, "m_aspd_id"));
            if (s(p, "m_aspd_is_refund").equals("1")) return fail("SCID0000070016", "退款失敗", "此筆收款已退款");
            if ((int) d(p, "fee") > balance(storeOf(p))) return fail("SCID0000070017", "退款失敗", "店家餘額不足");
            JsonObject c = Backend.members.get(s(p, "m_id"));
            if (!p.has("pay_type")) c.addProperty("own_pd_point", c.get("own_pd_point").getAsInt() + (int) d(p, "fee"));
            if (d(p, "bonus_point") > 0) Records.bonus(s(c, "member_id"), s(p, "as_name") + " 退款退還紅利", 2, (int) d(p, "bonus_point"));
            if (d(p, "paid_back") > 0) Records.bonus(s(c, "member_id"), s(p, "as_name") + " 退款收回回饋", 52, -(int) d(p, "paid_back"));
            p.addProperty("m_aspd_is_refund", "1");
            return ok();
        });
        // A member's review of a store it paid
        at("main_api/AddBusinessReview.php", q -> {
            JsonObject m = member(q);
            for (JsonObject p : paid)
                if (s(p, "m_id").equals(s(m, "member_id")) && s(p, "m_as_id").equals(s(q, "m_as_id"))) {
                    p.addProperty("reviewed", "1");
                    return reply("1", "", "感謝您的評論", "");
                }
            return fail("SCID0000070007", "評論失敗", "您尚未在本店消費");
        });
        // The running, reviewed offers whose audience holds the member, newest first
        at("select_api/GetMemberReceivedAd.php", q -> {
            JsonObject m = member(q);
            JsonArray data = new JsonArray();
            for (int i = ads.size() - 1; i >= 0; i--)
                if (audience(ads.get(i), m) && !s(ads.get(i), "m_asad_verify").equals("0") && s(ads.get(i), "m_asad_end_datetime").compareTo(now()) >= 0)
                    data.add(offer(ads.get(i)));
            return data.size() == 0 ? none() : put(ok(), "data", data);
        });
        // Marks the member's received offers read; unread_cnt is how many were unread
        at("main_api/UpdateMemberUnreadCnt.php", q -> {
            JsonObject m = member(q);
            int unread = 0;
            for (JsonObject ad : ads) if (audience(ad, m) && !s(ad, "m_asad_verify").equals("0") && read.add(s(m, "member_id") + " " + s(ad, "m_asad_id"))) unread++;
            JsonObject r = ok();
            r.addProperty("unread_cnt", unread);
            return r;
        });
        at("select_api/GetMemberAuthorizedStoreAd.php", q -> {
            JsonObject m = member(q);
            JsonArray data = new JsonArray();
            for (JsonObject ad : ads) if (owns(m, storeOf(ad))) data.add(offer(ad));
            return data.size() == 0 ? none() : put(ok(), "data", data);
        });
        // type 0 counts the audience of the targeting (members, and VIP members apart); type 1 publishes the offer for a month
        at("main_api/AuthorizedStoreAdManagement.php", q -> {
            JsonObject m = member(q), st = null;
            for (JsonObject o : stores) if (s(o, "m_as_id").equals(s(q, "m_as_id")) && owns(m, o)) st = o;
            if (st == null) return fail("SCID0000070005", "推廣失敗", "查無此特約店");
            JsonObject r = ok(), data = new JsonObject();
            if (s(q, "type").equals("0")) {
                int members = 0, vips = 0;
                for (JsonObject o : Backend.members.values())
                    if (audience(q, o)) {
                        if (s(o, "m_vip_expire_datetime").compareTo(now()) > 0) vips++;
                        else members++;
                    }
                data.addProperty("memberCount", String.valueOf(members));
                data.addProperty("memberVCount", String.valueOf(vips));
            } else {
                if (s(q, "m_asad_title").trim().isEmpty()) return fail("SCID0000070006", "推廣失敗", "請輸入推廣標題");
                JsonObject ad = q.deepCopy();
                ad.remove("token");
                ad.remove("activity");
                ad.remove("type");
                ad.addProperty("m_asad_id", newId("ASAD"));
                Calendar end = Calendar.getInstance();
                end.add(Calendar.MONTH, 1);
                ad.addProperty("m_asad_start_datetime", now());
                ad.addProperty("m_asad_end_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
                ad.add("file_logs_array", new JsonArray());
                ad.add("apdt_ids", new JsonArray());
                // members receive it once the administrator has reviewed it
                ad.addProperty("m_asad_verify", "0");
                ads.add(ad);
                data.addProperty("m_asad_id", s(ad, "m_asad_id"));
            }
            return put(r, "data", data);
        });
    }

    /** Whether the targeting of ad (area, district, age range, sex 2 = any) holds member m; what m leaves empty does not limit. */
    static boolean audience(JsonObject ad, JsonObject m) {
        String city = s(m, "address_city").replace('台', '臺'), area = s(ad, "m_asad_area").replace('台', '臺');
        if (!area.isEmpty() && !city.isEmpty() && !area.equals(city)) return false;
        if (!s(ad, "m_asad_district").isEmpty() && !s(m, "address_line1").isEmpty() && !s(m, "address_line1").startsWith(s(ad, "m_asad_district"))) return false;
        if (!s(ad, "m_asad_sex").equals("2") && !s(m, "sex").isEmpty() && !s(ad, "m_asad_sex").equals(s(m, "sex"))) return false;
        if (s(m, "birthday").matches("\\d{4}-.*")) {
            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(s(m, "birthday").substring(0, 4));
            return age >= d(ad, "m_asad_age_min") && age <= d(ad, "m_asad_age_max");
        }
        return true;
    }

    static JsonObject storeOf(JsonObject ad) {
        for (JsonObject st : stores) if (s(st, "m_as_id").equals(s(ad, "m_as_id"))) return st;
        return new JsonObject();
    }

    /** An offer as the app reads it (AuthorizedStoreOfferNews_data): its store and the store's products it names. */
    static JsonObject offer(JsonObject ad) {
        JsonObject asad = ad.deepCopy(), st = storeOf(ad);
        asad.add("as", store(st));
        JsonArray products = new JsonArray();
        for (JsonElement p : array(st, "products")) if (array(ad, "apdt_ids").contains(p.getAsJsonObject().get("apdt_id"))) products.add(product(p.getAsJsonObject()));
        asad.add("apdt_data", products);
        JsonObject o = new JsonObject();
        o.addProperty("m_asad_id", s(ad, "m_asad_id"));
        o.add("asad", asad);
        return o;
    }

    /** A product (Apdt_data) without the backend's sub-spec groups, its specs also grouped by apsg_name. */
    static JsonObject product(JsonObject p) {
        JsonObject o = p.deepCopy(), groups = new JsonObject();
        for (JsonElement spec : array(o, "product_spec_array")) {
            spec.getAsJsonObject().remove("subspec_groups");
            if (!groups.has(s(spec.getAsJsonObject(), "apsg_name"))) groups.add(s(spec.getAsJsonObject(), "apsg_name"), new JsonArray());
            groups.getAsJsonArray(s(spec.getAsJsonObject(), "apsg_name")).add(spec.deepCopy());
        }
        JsonArray list = new JsonArray();
        for (String name : groups.keySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("apsg_name", name);
            g.add("product_spec_array", groups.get(name));
            list.add(g);
        }
        o.add("product_spec_group", list);
        return o;
    }

    /** The spec apts_id of any store's product (with its sub-spec groups), or null. */
    static JsonObject spec(String apts_id) {
        for (JsonObject st : stores)
            for (JsonElement p : array(st, "products"))
                for (JsonElement spec : array(p.getAsJsonObject(), "product_spec_array"))
                    if (s(spec.getAsJsonObject(), "apts_id").equals(apts_id)) return spec.getAsJsonObject();
        return null;
    }

    /** Whether m owns the store. */
    static boolean owns(JsonObject m, JsonObject st) {
        return s(st, "owner_cellphone").equals(s(m, "cellphone"));
    }

    /** The store as the app reads it (AuthorizedStore_data), without the backend's own keys. */
    static JsonObject store(JsonObject st) {
        JsonObject o = st.deepCopy();
        o.remove("owner_cellphone");
        o.remove("products");
        return o;
    }

    /**
     * A new payment row to store st by member m (fee in points or NT$, bonus points used, taken from the member's); the
     * member gets the store's point-back as bonus points.
     */
    static JsonObject payment(JsonObject st, JsonObject m, int fee, int bonus, String remark) {
        JsonObject p = new JsonObject(), rmk = new JsonObject();
        p.addProperty("m_aspd_takeout_reason", "1");
        p.addProperty("m_aspd_id", newId("ASPD"));
        p.addProperty("m_as_id", s(st, "m_as_id"));
        p.addProperty("as_name", s(st, "m_as_name"));
        p.addProperty("m_id", s(m, "member_id"));
        p.addProperty("datetime", now());
        p.addProperty("fee", fee);
        p.addProperty("bonus_point", bonus);
        p.addProperty("paid_back", Math.round(fee * d(st, "m_as_s4c_parking_point_back")));
        rmk.addProperty("rmk_title", "備註");
        rmk.addProperty("rmk_description", remark);
        rmk.addProperty("rmk_create_datetime", now());
        p.add("remark", list(rmk));
        JsonArray invoice = new JsonArray();
        if (s(st, "is_space4car_create_invoice").equals("1")) invoice.add(put(new JsonObject(), "invoice_desc", new JsonPrimitive(String.format("AB%08d", paid.size() + 1))));
        p.add("invoice_data", invoice);
        p.addProperty("m_aspd_is_refund", "0");
        p.addProperty("m_aspd_invoice_is_invalid", "0");
        if (bonus > 0) Records.bonus(s(m, "member_id"), s(st, "m_as_name") + " 紅利折抵", 51, -bonus);
        if (p.get("paid_back").getAsInt() > 0) Records.bonus(s(m, "member_id"), s(st, "m_as_name") + " 消費回饋", 1, p.get("paid_back").getAsInt());
        return p;
    }

    /** A card payment row of m to store st (price charged, bonus_point used), added to the payments; else a Fail. */
    static JsonObject charge(JsonObject q, JsonObject m, JsonObject st, String remark) {
        int price = (int) d(q, "price"), bonus = (int) d(q, "bonus_point"), type = (int) d(q, "type");
        if (type == 3 ? s(m, "m_gamapay_id").isEmpty() : s(q, "prime").isEmpty())
            throw new Fail(fail("SCID0000070018", "付款失敗", type == 3 ? "尚未綁定GAMA PAY" : "取得付款資訊失敗"));
        if (!(price > 0) || bonus < 0) throw new Fail(fail("SCID0000070003", "付款失敗", "金額不正確"));
        if (bonus > m.get("m_own_bonus_point").getAsInt()) throw new Fail(fail("SCID0000070019", "付款失敗", "紅利點數不足"));
        JsonObject p = payment(st, m, price, bonus, remark);
        p.addProperty("pay_type", type);
        paid.add(p);
        return p;
    }

    /** A payment check: the member's row whose key is id, paid ("1") with its amount. */
    static JsonObject checkPaid(JsonObject m, String key, String id) {
        for (JsonObject p : paid)
            if (!id.isEmpty() && s(p, key).equals(id) && s(p, "m_id").equals(s(m, "member_id"))) return put(reply("1", "", "付款完成", ""), "amount", p.get("fee"));
        return fail("SCID0006020001", "查詢失敗", "查無付款紀錄");
    }

    static JsonArray list(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** What store st holds: payments received and not refunded, less withdrawals not cancelled. */
    static int balance(JsonObject st) {
        int total = 0;
        for (JsonObject p : paid)
            if (s(p, "m_as_id").equals(s(st, "m_as_id"))) {
                if (s(p, "m_aspd_takeout_reason").equals("1") && !s(p, "m_aspd_is_refund").equals("1")) total += (int) d(p, "fee");
                if (s(p, "m_aspd_takeout_reason").equals("2") && !s(p, "m_aspd_takeout_status").equals("2")) total -= (int) d(p, "fee");
            }
        return total;
    }

    /** The row of a store m owns whose key is id, or a Fail. */
    static JsonObject ownRow(JsonObject m, String key, String id) {
        for (JsonObject p : paid) if (s(p, key).equals(id) && owns(m, storeOf(p))) return p;
        throw new Fail(fail("SCID0000070011", "操作失敗", "查無此筆記錄"));
    }

    /** One page (page, page_count) of rows with total_cnt and total_page; past the last page "2". */
    static JsonObject page(JsonObject q, List<JsonObject> rows) {
        int size = q.has("page_count") ? (int) d(q, "page_count") : 50, pg = q.has("page") ? (int) d(q, "page") : 1;
        JsonArray data = new JsonArray();
        for (int i = (pg - 1) * size; i >= 0 && i < rows.size() && i < pg * size; i++) data.add(rows.get(i));
        if (data.size() == 0) return none();
        JsonObject r = put(ok(), "data", data);
        r.addProperty("total_cnt", rows.size());
        r.addProperty("total_page", (rows.size() + size - 1) / size);
        return r;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
