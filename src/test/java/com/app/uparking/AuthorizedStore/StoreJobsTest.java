/*
 * Exercises partner stores end to end through MainActivity: finding stores, paying them with
 * parking points or by card, offers and product orders, registering and promoting a store, and the
 * owner's takings. Static helpers chain into flows: stores() seeds balances and opens the store
 * tabs, tab(), row() and openOffer() reach a page, payByCard() runs a failed and then a successful
 * card payment, and ownerTakings() switches to the store owner. Results are checked both on
 * screen, through texts(), and in the backend's records of stores, payments, ads and accounts.
 * Backend.seed is edited before the activity starts, and the static Billing.paid is put back after
 * each test.
 */
package com.app.uparking.AuthorizedStore;

import static com.app.uparking.TestSupport.await;
import static com.app.uparking.TestSupport.current;
import static com.app.uparking.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStoreTabFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentTypeFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.app.uparking.Util.UparkingUtil;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Account;
import stubs.backend.Backend;
import stubs.backend.Stores;
import stubs.billing.Billing;

/** Jobs 50-56: partner stores, from the drawer's 特約商店 and the records' store menus. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    @Before
    public void setUp() throws Exception {
        // The backend comes up before any activity starts, since stores() and the other helpers
        // read members, stores and payments from it.
        TestSupport.backend();
        // Robolectric runs no ContentProvider, so the merged manifest's FirebaseInitProvider does not start Firebase (Crashlytics logs on these screens)
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Billing.paid is static; resetting it keeps one test's successful card payment from
        // letting the next test's first try succeed, which payByCard relies on.
        Billing.paid = false;
    }

    /** Saves a card on the phone for the logged-in member, as the member page does. */
    static void card(MainActivity main) {
        // One default card as JSON, encrypted with UparkingUtil.EncryptAES and stored in the LOGIN
        // preferences under a key ending in the member id; commit() writes it synchronously,
        // before the payment click that follows.
        String card = "[{\"IsDefault\":true,\"Title\":\"卡\",\"CreditCardUserName\":\"王\",\"CreditCardNumber\":\"4242424242424242\",\"VerifyCode\":\"123\",\"ValidDate\":\"209912\"}]";
        main.getSharedPreferences("LOGIN", 0).edit().putString("CREDIT_CARD_DATASET_" + UparkingUtil.GetMemberInfo(main).getMember_id(),
                UparkingUtil.EncryptAES(main, card)).commit();
    }

    /** Pays by card, unpaid (the billing stand-in's default: nothing reaches the store), then paid: the result shows amount. */
    static void payByCard(MainActivity main, int amount) {
        // The card is saved before the first click; with Billing.paid still false that payment
        // fails with the shown message and the store receives nothing.
        card(main);
        main.findViewById(R.id.btn_DirectPay).performClick();
        await(() -> texts(main.findViewById(android.R.id.content)).contains("信用卡交易失敗, Payment is unavailable here"));
        assertTrue(Stores.paid().isEmpty());
        Billing.paid = true;
        main.findViewById(R.id.btn_DirectPay).performClick();
        // The receipt must both show and carry the amount as TWD plus the number, for example TWD
        // 185 for job 51's bill.
        await(() -> dialogWith("付款完成") != null && texts(dialogWith("付款完成").getWindow().getDecorView()).contains("TWD " + amount));
        dialogWith("付款完成").findViewById(R.id.btnComplete).performClick();
        // 完成 goes back to the stores, as a cancelled store payment does
        await(() -> current(main) instanceof AuthorizedStoreTabFragment);
    }

    /** Opens the records of the member logged in on main, with the menu item. */
    static View records(MainActivity main, int menu) {
        main.findViewById(R.id.nav_record).performClick();
        // Waits until the records fragment has a view and its expandable list an adapter, since
        // the menu click below acts on that loaded screen and the view returned is the one current
        // after it.
        await(() -> current(main) instanceof com.app.uparking.MemberRecord.MemberRecordFragment && current(main).getView() != null
                && ((android.widget.ExpandableListView) main.findViewById(R.id.expandableListView_Parent_mmrecorder)).getExpandableListAdapter() != null);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(menu);
        return current(main).getView();
    }

    /** The store's owner logs in on main and opens its takings, once they show text and have stopped loading (the store spinner loads them twice). */
    static View ownerTakings(MainActivity main, String text) {
        // Logging the customer out first lets the owner's login take over the same activity.
        main.clearUserInfo();
        TestSupport.login(main, "0933000001");
        View record = records(main, R.id.menu_transaction);
        // The text shows after the first load; answered() also has to hold so the test does not
        // act while the second load is still pending.
        await(() -> texts(record).contains(text) && TestSupport.answered());
        return record;
    }

    /** Logs phone in (new members get points and bonus points from the seed) and opens the store tabs. */
    static MainActivity stores(String phone, int points, int bonus) {
        // The member template is edited before start() and login(), so the member made at login
        // gets these balances, for example 300 points in job 51 or 25 bonus points in job 50.
        JsonObject template = Backend.seed.getAsJsonObject("member");
        template.addProperty("own_pd_point", points);
        template.addProperty("m_own_bonus_point", bonus);
        MainActivity main = TestSupport.start();
        TestSupport.login(main, phone);
        // The wait needs the fragment's view too, because callers search it straight away.
        main.findViewById(R.id.nav_store).performClick();
        await(() -> current(main) instanceof AuthorizedStoreTabFragment && current(main).getView() != null);
        return main;
    }

    /** Selects the store tab index and gives its page. */
    static View tab(MainActivity main, int index) {
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.vp_horizontal_ntb);
        pager.setCurrentItem(index);
        // Index 0 and 1 map to the first two page classes; any other index is taken as the third
        // page.
        Class<?> type = index == 0 ? com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStorePageOne.class : index == 1 ? com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStorePageTwo.class : com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStoreThree.class;
        View[] page = new View[1];
        await(() -> {
            // The pager's children are scanned on every poll, as a page exists only once the pager
            // has created it; if several children match, the last one is kept.
            for (int i = 0; i < pager.getChildCount(); i++) if (type.isInstance(pager.getChildAt(i))) page[0] = pager.getChildAt(i);
            return page[0] != null;
        });
        return page[0];
    }

    /** The recycler's row showing text, once it is laid out. */
    static View row(View page, String text) {
        // page may be the recycler itself or a view holding one under recycler_list.
        RecyclerView list = page instanceof RecyclerView ? (RecyclerView) page : page.findViewById(R.id.recycler_list);
        View[] found = new View[1];
        await(() -> {
            // A row matches on the texts of a laid-out child, so nothing is found before layout;
            // with several matches the last child is returned.
            for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    static List<String> rows(View page) {
        // Texts of the page's recycler_list in the order texts() gives them; job 50 compares
        // positions in this list to check the order of stores.
        return texts(page.findViewById(R.id.recycler_list));
    }

    /** The showing dialog that shows text, or null. */
    static android.app.Dialog dialogWith(String text) {
        // Only dialogs still showing are searched, so a dismissed dialog with the same text is
        // skipped; the first match in ShadowDialog's shown list is returned.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        return null;
    }

    static AlertDialog alert() {
        // Expects the latest dialog to be an AlertDialog; any other kind fails the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static EditText editIn(android.app.Dialog dialog) {
        // The first EditText under the dialog's window, in depth-first order.
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Checks a view before its children and returns the first match, or null when nothing in
        // the tree has the type.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void job50_storesNearMeNearestFirstAndKeywordSearch() {
        // A member with 0 points and 25 bonus points, which the header shows as $25.
        MainActivity main = stores("0912345678", 0, 25);
        // The current fragment's view holds the first tab's list; row() waits for the first store
        // before any check.
        View page = current(main).getView();
        row(page, "信義咖啡館");
        assertEquals("$25", ((android.widget.TextView) page.findViewById(R.id.tv_bonus_point)).getText().toString());
        List<String> rows = rows(page);
        // Nearest first: 信義咖啡館 comes before 松仁洗車坊.
        assertTrue(rows.indexOf("信義咖啡館") < rows.indexOf("松仁洗車坊"));
        assertTrue(rows.contains(" 10% OFF"));
        assertEquals("2", ((android.widget.TextView) page.findViewById(R.id.tv_totalCount)).getText().toString());
        // no ad fills here: the ad slot stays empty
        assertEquals(0, ((FrameLayout) page.findViewById(R.id.fl_adplaceholder)).getChildCount());

        ((EditText) page.findViewById(R.id.places_autocomplete)).setText("洗車");
        // The keyword search replaces the list: the coffee shop goes and the car wash stays.
        page.findViewById(R.id.btnSearchRec).performClick();
        await(() -> !rows(page).contains("信義咖啡館") && rows(page).contains("松仁洗車坊"));
    }

    @Test
    public void job50_noMatchShowsNotFound() {
        MainActivity main = stores("0912345678", 0, 0);
        View page = current(main).getView();
        row(page, "信義咖啡館");
        ((EditText) page.findViewById(R.id.places_autocomplete)).setText("沒有這家");
        page.findViewById(R.id.btnSearchRec).performClick();
        await(() -> texts(page).contains("查無此店家"));
        // typed, then left before the search starts
        ((EditText) page.findViewById(R.id.places_autocomplete)).setText("洗車");
        // After typing, the screen is left at once; idling the main looper two seconds runs any
        // delayed work after the store tabs are gone, and the test passes as long as nothing
        // fails.
        main.findViewById(R.id.nav_vehicle).performClick();
        await(() -> !(current(main) instanceof AuthorizedStoreTabFragment) && current(main).getView() != null);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void job51_payStoreWithPointsThenReview() {
        MainActivity main = stores("0912345678", 300, 0);
        // Clicking the row opens the store's details, which show 0 bonus points for this member.
        row(current(main).getView(), "信義咖啡館").performClick();
        await(() -> current(main) instanceof AuthorizeStoreDetailsFragment && current(main).getView() != null);
        assertTrue(texts(current(main).getView()).contains("尚有紅利點數0點，本店消費可折抵 10%"));
        // Paying with parking points takes the positive button: 300 less 120 leaves 180.
        main.findViewById(R.id.btn_transferpoint).performClick();
        editIn(alert()).setText("120");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> TestSupport.dialogTexts().contains("付款成功"));
        await(() -> main.getOwn_pd_point() == 180);
        // Stores.paid() lists the payments stores have received; the first is this one, with this
        // store's id and fee 120.
        JsonObject paid = Stores.paid().get(0);
        assertEquals("ASID0000000001", paid.get("m_as_id").getAsString());
        assertEquals(120, paid.get("fee").getAsInt());

        // OK on the success dialog goes on to a review, which the backend marks on the same
        // payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> Stores.paid().get(0).has("reviewed"));
    }

    @Test
    public void job51_pointsBeyondBalanceAndClosedCollectionAreRefused() {
        MainActivity main = stores("0912345678", 50, 0);
        row(current(main).getView(), "信義咖啡館").performClick();
        await(() -> current(main) instanceof AuthorizeStoreDetailsFragment && current(main).getView() != null);
        main.findViewById(R.id.btn_transferpoint).performClick();
        // 80 points are asked while only 50 are held, so the payment is refused with 停車點數不足 and
        // nothing is recorded.
        editIn(alert()).setText("80");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> true);
        assertTrue(Stores.paid().isEmpty());
        assertTrue(texts(main.findViewById(android.R.id.content)).contains("停車點數不足"));

        // Back on the list, the store without collection has its transfer button disabled.
        main.onBackPressed();
        await(() -> current(main) instanceof AuthorizedStoreTabFragment);
        row(current(main).getView(), "松仁洗車坊").performClick();
        await(() -> current(main) instanceof AuthorizeStoreDetailsFragment && current(main).getView() != null);
        assertTrue(texts(current(main).getView()).contains("本店並未開通代收功能"));
        assertTrue(!main.findViewById(R.id.btn_transferpoint).isEnabled());
    }

    @Test
    public void job51_cardPaysTheBillLessBonusPointsThenTheOwnerRefundsIt() {
        // 15 bonus points and no parking points, so the bill goes by card.
        MainActivity main = stores("0912345678", 0, 15);
        row(current(main).getView(), "信義咖啡館").performClick();
        await(() -> current(main) instanceof AuthorizeStoreDetailsFragment && current(main).getView() != null);
        main.findViewById(R.id.btn_transferpoint).performClick();
        editIn(alert()).setText("200");
        // The neutral button sends the amount to PaymentTypeFragment for a card payment after the
        // bonus-point discount.
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> current(main) instanceof PaymentTypeFragment && current(main).getView() != null);
        // 10% of 200 is 20, the member has 15 bonus points
        assertTrue(texts(current(main).getView()).contains("付款金額: 185元"));
        payByCard(main, 185);
        JsonObject paid = Stores.paid().get(0);
        assertEquals("ASID0000000001", paid.get("m_as_id").getAsString());
        assertEquals(185, paid.get("fee").getAsInt());
        // the 15 bonus points are used, 2% of 185 comes back
        assertEquals(4, Account.of("0912345678").get("m_own_bonus_point").getAsInt());

        // job 56: the owner sees it with the bonus points used and refunds it (the bonus points go back, the card is refunded)
        View record = ownerTakings(main, "金額 : 185 元");
        assertTrue(texts(record).contains("紅利點數折抵 : 15 點"));
        // Opening the row shows the 收款記錄 dialog; its OK button refunds, so the 15 bonus points
        // return and the parking points stay at 0.
        clickRow(record, "金額 : 185 元");
        dialogWith("收款記錄").findViewById(R.id.btn_ok).performClick();
        await(() -> texts(record).contains("已退款"));
        assertEquals(15, Account.of("0912345678").get("m_own_bonus_point").getAsInt());
        assertEquals(0, Account.of("0912345678").get("own_pd_point").getAsInt());
    }

    /** Opens the offers tab and the offer titled title. */
    static void openOffer(MainActivity main, String title) {
        // Tab 2 is the offers page.
        row(tab(main, 2), title).performClick();
        await(() -> current(main) instanceof PromotionDetailsFragment && current(main).getView() != null);
    }

    @Test
    public void job52_offerSentToMeOpensWithItsStoreAndProduct() {
        MainActivity main = stores("0912345678", 0, 0);
        openOffer(main, "美式咖啡兩杯優惠");
        List<String> shown = texts(current(main).getView());
        assertTrue(shown.contains("活動店家 : 信義咖啡館"));
        assertTrue(shown.contains("即日起美式兩杯每杯70元"));
        assertTrue(shown.contains("精品咖啡"));
        assertTrue(shown.contains("$80"));
        assertTrue(shown.contains("可折抵紅利點數10%"));
        // Opening the offer records a read as the member id and the offer id joined by a space.
        assertTrue(Stores.read().contains(UparkingUtil.GetMemberInfo(main).getMember_id() + " ASAD0000000001"));
    }

    @Test
    public void job53_buyProductsWithSubSpecCouponAndBonusThenPayByCard() {
        MainActivity main = stores("0912345678", 0, 100);
        View product = products(main);
        // On the first sheet the quantity goes to 2, and the add is tried before and after the
        // sweetness is ticked.
        row(product.findViewById(R.id.recyclerPrductSpecArray), "美式咖啡").performClick();
        // The sheet is ready once it has an add button and lists the 無糖 option.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_to_cart) != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("無糖"));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.btnIncrease).performClick();
        // the sweetness is required: nothing is added before it is chosen
        sheet.findViewById(R.id.btn_add_to_cart).performClick();
        // An empty string means the cart key was never written for this member.
        assertEquals("", main.getSharedPreferences("LOGIN", 0).getString("ADD_TO_SHOPPING_CART_" + UparkingUtil.GetMemberInfo(main).getMember_id(), ""));
        // withText finds the deepest view showing 無糖, and up() climbs from it to the clickable
        // option row.
        up(withText(sheet, "無糖"), R.id.linearBtnPerformClick).performClick();
        sheet.findViewById(R.id.btn_add_to_cart).performClick();
        // Two 美式 count as 2 items; one 拿鐵 at its defaults brings 3.
        await(() -> texts(product).contains("2項商品，前往結帳"));
        row(product.findViewById(R.id.recyclerPrductSpecArray), "拿鐵").performClick();
        // The latest dialog must be a new sheet, not the 美式 one that was latest before.
        await(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView() != sheet && ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_to_cart) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_to_cart).performClick();
        await(() -> texts(product).contains("3項商品，前往結帳"));

        // btnPayment opens the payment detail, whose totals appear only after the coupons come
        // back.
        product.findViewById(R.id.btnPayment).performClick();
        await(() -> current(main) instanceof com.app.uparking.AuthorizedStore.ProductSpec.ProductPaymentDtailFragment && current(main).getView() != null);
        View detail = current(main).getView();
        // 2 x 80 + 120 = 280, the offer sells the two 美式 at 70 each: 260; 10% of it paid with bonus points
        await(() -> texts(detail).contains("$234"));
        assertTrue(texts(detail).contains("-$26"));
        detail.findViewById(R.id.btn_payment).performClick();
        // Paying before a pick-up mode is chosen is stopped with a dialog, straight away and
        // without waiting.
        assertTrue(TestSupport.dialogTexts().contains("取貨方式為必選。"));
        // Takeout and pick-up now are chosen; they end in the order remark that the owner's
        // takings show below.
        detail.findViewById(R.id.linear_TakeoutDescription).performClick();
        detail.findViewById(R.id.linear_RdNow).performClick();
        detail.findViewById(R.id.btn_payment).performClick();
        await(() -> current(main) instanceof PaymentTypeFragment && current(main).getView() != null);
        assertTrue(texts(current(main).getView()).contains("付款金額: 234元"));
        payByCard(main, 234);
        // 100 bonus points less the 26 used, plus 5 back, since 2% of 234 is 4.68.
        assertEquals(100 - 26 + 5, Account.of("0912345678").get("m_own_bonus_point").getAsInt());

        // The customer's product purchases: group 0 opens the order, and its 美式 row opens the
        // sub-specs chosen for it.
        View record = records(main, R.id.menu_prductPaid);
        await(() -> texts(record).contains("交易金額: 234元"));
        assertTrue(texts(record).contains("信義咖啡館"));
        android.widget.ExpandableListView list = record.findViewById(R.id.expandableListView_Parent_mmrecorder);
        // Clicking group 0 opens the purchase details.
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(() -> current(main) instanceof com.app.uparking.MemberRecord.AthorizeStoreProductPaidDetailFragment && current(main).getView() != null
                && texts(current(main).getView()).contains("商品規格 : 美式咖啡 中杯"));
        assertTrue(texts(current(main).getView()).containsAll(java.util.Arrays.asList("購買數量 : 2", "商品規格 : 拿鐵 大杯", "購買數量 : 1")));
        row(current(main).getView().findViewById(R.id.recycler_paid_details), "商品規格 : 美式咖啡 中杯").performClick();
        await(() -> current(main) instanceof com.app.uparking.MemberRecord.MemeberRecordProductPaidSubsepcDetailArrayFragment && current(main).getView() != null
                && texts(current(main).getView()).containsAll(java.util.Arrays.asList("甜度", "無糖")));

        // job 56: the owner's takings list the order waiting for pick-up; the owner marks it taken out
        View takings = ownerTakings(main, "已收款 / 待取貨");
        assertTrue(texts(takings).stream().anyMatch(t -> t.startsWith("備註 : 美式咖啡 x2、拿鐵 x1，外帶 ")));
        clickRow(takings, "已收款 / 待取貨");
        dialogWith("收款記錄").findViewById(R.id.btn_cancel).performClick();
        await(() -> texts(takings).contains("已收款 / 已取貨"));
    }

    /** From the offer, the product page of its store's 精品咖啡. */
    static View products(MainActivity main) {
        // The offer's btn_payment opens its store's product group page; the wait also needs the
        // spec recycler to exist.
        openOffer(main, "美式咖啡兩杯優惠");
        main.findViewById(R.id.btn_payment).performClick();
        await(() -> current(main) instanceof com.app.uparking.AuthorizedStore.ProductSpec.ProductGroupFragment && current(main).getView() != null
                && current(main).getView().findViewById(R.id.recyclerPrductSpecArray) != null);
        return current(main).getView();
    }

    /** Opens spec's sheet on the product page, ticks the options and adds it to the cart. */
    static void addToCart(View product, String spec, String... options) {
        // The latest dialog from before the click is kept, so the wait matches only a new sheet
        // that lists every option.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        row(product.findViewById(R.id.recyclerPrductSpecArray), spec).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_to_cart) != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(java.util.Arrays.asList(options)));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Options are ticked in the order given, each through the clickable row that holds its
        // text.
        for (String option : options) up(withText(sheet, option), R.id.linearBtnPerformClick).performClick();
        sheet.findViewById(R.id.btn_add_to_cart).performClick();
    }

    @Test
    public void job53_cartRowsKeepTheirOwnQuantityAndRemarkWhenOneIsRemoved() throws Exception {
        MainActivity main = stores("0912345678", 0, 0);
        View product = products(main);
        // Three rows: 美式 with 無糖, 拿鐵, 美式 with 半糖; the two 美式 with different sweetness stay
        // separate rows.
        addToCart(product, "美式咖啡", "無糖");
        addToCart(product, "拿鐵");
        addToCart(product, "美式咖啡", "半糖");
        await(() -> texts(product).contains("3項商品，前往結帳"));
        product.findViewById(R.id.btnPayment).performClick();
        await(() -> current(main) instanceof com.app.uparking.AuthorizedStore.ProductSpec.ProductPaymentDtailFragment && current(main).getView() != null);
        View detail = current(main).getView();
        RecyclerView list = detail.findViewById(R.id.recycler_productDetail);
        // Three laid-out rows are needed before holders can be fetched by position.
        await(() -> list.getChildCount() == 3);
        // The remark goes on row 2, the 半糖 美式, and row 1, the 拿鐵, is raised to 2.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnRemark).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editRemark)).setText("少冰");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnIncrease).performClick();
        // each change asks for the coupons again: the totals wait for the last reply
        await(TestSupport::answered);
        // the first 美式 goes: the rows left keep their own quantity and remark
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgBtnRemove).performClick();
        // After row 0 is removed, two rows remain and the total must read $320 with every coupon
        // reply in.
        await(() -> list.getChildCount() == 2 && TestSupport.answered() && texts(detail).contains("$320"));
        // Row 0 is now the 拿鐵, still at quantity 2.
        assertEquals("2", ((EditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ed_quantity)).getText().toString());
        detail.findViewById(R.id.linear_TakeoutDescription).performClick();
        detail.findViewById(R.id.linear_RdNow).performClick();
        detail.findViewById(R.id.btn_payment).performClick();
        await(() -> current(main) instanceof PaymentTypeFragment);
        // The order handed to PaymentTypeFragment in its arguments: apts_ids has the 拿鐵 at
        // quantity 2 first and the 少冰 remark on the 美式 after it, so nothing moved onto the wrong
        // row.
        org.json.JSONArray items = new org.json.JSONObject(current(main).getArguments().getString("BundleKeyObject")).getJSONArray("apts_ids");
        assertEquals(2, items.getJSONObject(0).getInt("quantity"));
        assertTrue(!items.getJSONObject(0).getString("remark").equals("少冰"));
        assertEquals("少冰", items.getJSONObject(1).getString("remark"));
    }

    @Test
    public void job53_toppingsStopAtTheirMaximum() {
        // The seed's first store, first product, first spec and its second sub-spec group get two
        // more options before the activity starts.
        com.google.gson.JsonArray toppings = Backend.seed.getAsJsonArray("stores").get(0).getAsJsonObject().getAsJsonArray("products").get(0).getAsJsonObject()
                .getAsJsonArray("product_spec_array").get(0).getAsJsonObject().getAsJsonArray("subspec_groups").get(1).getAsJsonObject().getAsJsonArray("subspec_detail_array");
        toppings.add(com.google.gson.JsonParser.parseString("{\"assd_id\":\"ASSD0000000004\",\"assd_name\":\"珍珠\",\"assd_description\":\"\",\"assd_price\":\"10\"}"));
        toppings.add(com.google.gson.JsonParser.parseString("{\"assd_id\":\"ASSD0000000005\",\"assd_name\":\"椰果\",\"assd_description\":\"\",\"assd_price\":\"5\"}"));
        MainActivity main = stores("0912345678", 0, 0);
        View product = products(main);
        // 加料 takes at most 2: a third stays unticked and out of the order
        addToCart(product, "美式咖啡", "無糖", "燕麥奶", "珍珠", "椰果");
        // The sheet with four options ticked still adds a single item.
        await(() -> texts(product).contains("1項商品，前往結帳"));
        // The cart is JSON in the LOGIN preferences under a key ending in the member id; its first
        // line's shopping_cart holds the chosen ids and the price.
        String cart = main.getSharedPreferences("LOGIN", 0).getString("ADD_TO_SHOPPING_CART_" + UparkingUtil.GetMemberInfo(main).getMember_id(), "");
        JsonObject line = com.google.gson.JsonParser.parseString(cart).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("shopping_cart");
        // The ids end with 珍珠's; 椰果's ASSD0000000005 is left out.
        assertEquals("[\"ASSD0000000001\",\"ASSD0000000003\",\"ASSD0000000004\"]", line.get("subspec_detail_id_array").toString());
        // The price adds only the options kept: 80 base plus 15 and 10.
        assertEquals(80 + 15 + 10, line.get("price").getAsInt());
    }

    /** The smallest view under root whose texts include text. */
    static View withText(View root, String text) {
        // Goes into the first child whose texts include text, and returns root once it is not a
        // group or none of its children shows text.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (texts(((ViewGroup) root).getChildAt(i)).contains(text)) return withText(((ViewGroup) root).getChildAt(i), text);
        return root;
    }

    /** Clicks the records list's row that shows text. */
    static void clickRow(View record, String text) {
        ViewGroup list = record.findViewById(R.id.expandableListView_Parent_mmrecorder);
        // Every matching row is clicked, not only the first.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) list.getChildAt(i).performClick();
    }

    /** v or its nearest ancestor with the id. */
    static View up(View v, int id) {
        while (v.getId() != id) v = (View) v.getParent();
        // Reached only when an ancestor with the id is found, so one has to exist.
        return v;
    }

    /** The merchant's 我的店家 tab, once it lists a store starting with name. */
    static android.widget.ListView myStores(MainActivity main, String name) {
        // Tab 1 is the merchant's own store list.
        android.widget.ListView list = tab(main, 1).findViewById(R.id.list_authorized_store);
        await(() -> {
            // Matches on a prefix, as each row starts with the store name.
            for (String t : texts(list)) if (t.startsWith(name)) return true;
            return false;
        });
        return list;
    }

    @Test
    public void job54_registerMyStoreWithItsPlaceOnTheMap() {
        // This member owns 信義咖啡館, whose list has to load before a new store is added.
        MainActivity main = stores("0933000001", 0, 0);
        myStores(main, "信義咖啡館");
        main.findViewById(R.id.btn_add_store).performClick();
        await(() -> current(main) instanceof AddAuthorizeStoreFragment && current(main).getView() != null);
        View form = current(main).getView();
        ((EditText) form.findViewById(R.id.txtAuthorizesore_name)).setText("松高早午餐");
        ((EditText) form.findViewById(R.id.txtAuthorizesore_phone)).setText("0227201234");
        ((android.widget.Spinner) form.findViewById(R.id.spinner_area)).setSelection(5);
        ((EditText) form.findViewById(R.id.txtAddress)).setText("松高路1號");
        ((EditText) form.findViewById(R.id.edit_point_back)).setText("5");
        ((android.widget.Switch) form.findViewById(R.id.swReleaseAuthorize)).setChecked(true);
        // The map must fill editLat with something other than 0.0 before saving; the latitude near
        // 25.033 asserted below comes from there.
        form.findViewById(R.id.linearLatLng).performClick();
        await(() -> current(main) instanceof com.app.uparking.GoogleSearch.GoogleMapFragment && current(main).getView() != null
                && !((EditText) main.findViewById(R.id.editLat)).getText().toString().equals("0.0"));
        main.findViewById(R.id.btnSaveLatLng).performClick();
        await(() -> current(main) instanceof AddAuthorizeStoreFragment);
        // Saving the place returns to the same form view captured before the map opened.
        form.findViewById(R.id.btnAddAuthorizestore).performClick();
        await(() -> dialogWith("是否繼續刊登店家？") != null);
        // The new store is third, after the two seeded ones; spinner item 5 is stored as 信義區, and
        // the 5 typed for point back as 0.05.
        JsonObject store = Stores.stores().get(2);
        assertEquals("松高早午餐", store.get("m_as_name").getAsString());
        assertEquals("0933000001", store.get("owner_cellphone").getAsString());
        assertEquals("信義區", store.get("m_as_address_line1").getAsString());
        assertEquals(0.05, store.get("m_as_s4c_bonus_point_percent").getAsDouble(), 1e-9);
        assertEquals(25.033, store.get("m_as_lat").getAsDouble(), 0.01);

        // Declining to go on returns to the store tabs; opening them again from the drawer gives a
        // new fragment, which lists the new store.
        dialogWith("是否繼續刊登店家？").findViewById(R.id.btn_cancel).performClick();
        await(() -> current(main) instanceof AuthorizedStoreTabFragment);
        androidx.fragment.app.Fragment before = current(main);
        main.findViewById(R.id.nav_store).performClick();
        // Waits for a different fragment instance than the one captured, so the stale list is not
        // read.
        await(() -> current(main) != before && current(main).getView() != null);
        myStores(main, "松高早午餐");
        // on sale: customers find it near them
        row(tab(main, 0), "松高早午餐");
    }

    @Test
    public void job54_storeFormRules() {
        MainActivity main = stores("0933000001", 0, 0);
        myStores(main, "信義咖啡館");
        main.findViewById(R.id.btn_add_store).performClick();
        await(() -> current(main) instanceof AddAuthorizeStoreFragment && current(main).getView() != null);
        View form = current(main).getView();
        ((EditText) form.findViewById(R.id.txtAddress)).setText("松高路1號");
        // The checks fire in order: name, business number, e-mail, point back within 2%-30%. The
        // place on the map is checked by the backend last, and no store is added.
        form.findViewById(R.id.btnAddAuthorizestore).performClick();
        assertTrue(TestSupport.dialogTexts().contains("請輸入店家名稱"));
        ((EditText) form.findViewById(R.id.txtAuthorizesore_name)).setText("松高早午餐");
        ((EditText) form.findViewById(R.id.edit_invoice_business_number)).setText("53021589");
        form.findViewById(R.id.btnAddAuthorizestore).performClick();
        assertTrue(TestSupport.dialogTexts().contains("請填寫正確的統一編號"));
        ((EditText) form.findViewById(R.id.edit_invoice_business_number)).setText("04595257");
        ((EditText) form.findViewById(R.id.edit_invoice_email)).setText("cafe@");
        form.findViewById(R.id.btnAddAuthorizestore).performClick();
        assertTrue(TestSupport.dialogTexts().contains("請確認是否填寫E-mail或填寫錯誤，以便寄送電子發票。"));
        ((EditText) form.findViewById(R.id.edit_invoice_email)).setText("");
        ((EditText) form.findViewById(R.id.edit_point_back)).setText("40");
        form.findViewById(R.id.btnAddAuthorizestore).performClick();
        assertTrue(TestSupport.dialogTexts().contains("點數回饋為2%-30%，請確認您填寫為正常額度。"));
        ((EditText) form.findViewById(R.id.edit_point_back)).setText("");
        ((EditText) form.findViewById(R.id.txtAuthorizesore_phone)).setText("0227201234");
        // no place picked on the map: the backend refuses
        form.findViewById(R.id.btnAddAuthorizestore).performClick();
        await(() -> texts(main.findViewById(android.R.id.content)).contains("請設定店家位置"));
        // Still only the two seeded stores.
        assertEquals(2, Stores.stores().size());
    }

    @Test
    public void job54_editMyStoreTakesItOffSale() {
        MainActivity main = stores("0933000001", 0, 0);
        android.widget.ListView list = myStores(main, "信義咖啡館");
        // Store 0, then the chooser's first action, which opens the edit form; promote() uses the
        // second action.
        org.robolectric.Shadows.shadowOf(list).performItemClick(0);
        org.robolectric.Shadows.shadowOf(alert().getListView()).performItemClick(0);
        await(() -> current(main) instanceof AddAuthorizeStoreFragment && current(main).getView() != null);
        View form = current(main).getView();
        // The form opens filled with the store's saved values.
        assertEquals("信義咖啡館", ((EditText) form.findViewById(R.id.txtAuthorizesore_name)).getText().toString());
        assertEquals("2", ((EditText) form.findViewById(R.id.edit_point_back)).getText().toString());
        ((EditText) form.findViewById(R.id.txtBusiness_hours)).setText("09:00-18:00");
        ((android.widget.Switch) form.findViewById(R.id.swReleaseAuthorize)).setChecked(false);
        form.findViewById(R.id.btnAddAuthorizestore).performClick();
        await(() -> dialogWith("店家資訊更新完成。") != null);
        JsonObject store = Stores.stores().get(0);
        assertEquals("09:00-18:00", store.get("m_as_opening_time").getAsString());
        // Turning the release switch off stores m_is_close as 1.
        assertEquals("1", store.get("m_is_close").getAsString());
        // only the hours changed: the store keeps its post code
        assertEquals("110", store.get("m_as_address_post_code").getAsString());
    }

    /** From 我的店家, the store's 店家推廣 (audience) screen. */
    static View promote(MainActivity main) {
        // Store 0 again; the chooser's second action opens the promotion audience screen.
        org.robolectric.Shadows.shadowOf(myStores(main, "信義咖啡館")).performItemClick(0);
        org.robolectric.Shadows.shadowOf(alert().getListView()).performItemClick(1);
        await(() -> current(main) instanceof AuthorizedStorePromotionFragment && current(main).getView() != null);
        return current(main).getView();
    }

    @Test
    public void job55_promoteMyStoreWithALink() {
        MainActivity main = stores("0933000001", 0, 0);
        View audience = promote(main);
        // Next counts the audience; btn_2 in that dialog goes on to the content form.
        audience.findViewById(R.id.btn_Next).performClick();
        await(() -> dialogWith("受眾人數 : 1人") != null);
        dialogWith("受眾人數 : 1人").findViewById(R.id.btn_2).performClick();
        await(() -> current(main) instanceof AuthorizedStorePromotionFragment_V2 && current(main).getView() != null);
        View content = current(main).getView();
        content.findViewById(R.id.btn_hyperlink).performClick();
        // The link form saves back into the same content view, which then lists the link title.
        await(() -> current(main) instanceof HyperlinkEditFragment && current(main).getView() != null);
        ((EditText) main.findViewById(R.id.edit_hyperlink_title)).setText("線上訂位");
        ((EditText) main.findViewById(R.id.edit_hyperlink)).setText("https://cafe.example/booking");
        main.findViewById(R.id.btn_save).performClick();
        await(() -> current(main) instanceof AuthorizedStorePromotionFragment_V2 && texts(content).contains("線上訂位"));
        ((EditText) content.findViewById(R.id.txtSale_title)).setText("週末拿鐵買一送一");
        content.findViewById(R.id.btnSendPromotion).performClick();
        // A title with no description is refused by toast before any ad is sent.
        assertEquals("優惠內容未填，請進行填寫", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) content.findViewById(R.id.txtSale_description)).setText("週六日拿鐵買一送一");
        content.findViewById(R.id.btnSendPromotion).performClick();
        await(() -> dialogWith("成功發送推廣") != null);
        List<JsonObject> ads = Stores.ads();
        // The last ad is the one just sent.
        JsonObject ad = ads.get(ads.size() - 1);
        assertEquals("週末拿鐵買一送一", ad.get("m_asad_title").getAsString());
        assertEquals("ASID0000000001", ad.get("m_as_id").getAsString());
        assertEquals("https://cafe.example/booking", ad.getAsJsonArray("m_asad_url_array").get(0).getAsJsonObject().get("url").getAsString());
        assertEquals(2, ad.get("m_asad_sex").getAsInt());
        // waits for the administrator's review before members receive it
        assertEquals("0", ad.get("m_asad_verify").getAsString());
    }

    @Test
    public void job55_audienceFollowsTheTargeting() {
        // The seed member's sex is set to 0 before start; rd_girl counts 0 and rd_boy counts 1, so
        // that member falls under rd_boy.
        Backend.seed.getAsJsonObject("member").addProperty("sex", "0");
        MainActivity main = stores("0933000001", 0, 0);
        View audience = promote(main);
        ((android.widget.RadioButton) audience.findViewById(R.id.rd_girl)).setChecked(true);
        audience.findViewById(R.id.btn_Next).performClick();
        await(() -> dialogWith("受眾人數 : 0人") != null);
        // btn_1 is pressed instead of btn_2, and the test stays on the audience screen to change
        // the targeting.
        dialogWith("受眾人數 : 0人").findViewById(R.id.btn_1).performClick();
        ((android.widget.RadioButton) audience.findViewById(R.id.rd_boy)).setChecked(true);
        audience.findViewById(R.id.btn_Next).performClick();
        await(() -> dialogWith("受眾人數 : 1人") != null);
    }

    /** A customer (300 points) pays 信義咖啡館 points; then the store's owner logs in and opens its takings. */
    static View takings(int points) {
        // The bank account is set on the seed before stores() starts the activity and logs anyone
        // in.
        Backend.seed.getAsJsonObject("member").addProperty("m_ba_account", "0123456789");
        MainActivity main = stores("0912345678", 300, 0);
        row(current(main).getView(), "信義咖啡館").performClick();
        await(() -> current(main) instanceof AuthorizeStoreDetailsFragment && current(main).getView() != null);
        main.findViewById(R.id.btn_transferpoint).performClick();
        editIn(alert()).setText(String.valueOf(points));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> dialogWith("付款成功") != null);
        // Cancel closes the success dialog without the review that job 51's OK leads to.
        dialogWith("付款成功").findViewById(R.id.btn_cancel).performClick();

        // the customer's own record of it
        View paid = records(main, R.id.menu_receive_payment);
        // The customer's own record lists the payment before the owner logs in.
        await(() -> texts(paid).contains("信義咖啡館"));

        // The owner's takings for the amount paid, for example 金額 : 120 元 for 120 points.
        return ownerTakings(main, "金額 : " + points + " 元");
    }

    @Test
    public void job56_storeOwnerSeesTakingsAndWithdraws() {
        View record = takings(120);
        assertTrue(texts(record).contains("收款"));
        assertEquals("120", ((android.widget.TextView) record.findViewById(R.id.tv_point)).getText().toString());
        // Withdrawing 50 of the 120 leaves 70 and adds a 提領 row marked 處理中.
        record.findViewById(R.id.btn_paid_and_takeout).performClick();
        android.app.Dialog withdraw = dialogWith("可提領金額 : 120");
        ((EditText) withdraw.findViewById(R.id.edit_amout)).setText("50");
        withdraw.findViewById(R.id.btn_turn_point).performClick();
        await(() -> texts(record).contains("處理中"));
        assertEquals("70", ((android.widget.TextView) record.findViewById(R.id.tv_point)).getText().toString());
        assertTrue(texts(record).contains("提領"));
    }

    @Test
    public void job56_voidTheInvoiceThenRefund() {
        View record = takings(120);
        assertTrue(texts(record).contains("發票資訊 : AB00000001"));
        clickRow(record, "金額 : 120 元");
        // The neutral button voids the invoice, shown as (已作廢); the OK button then refunds, and
        // the withdrawable amount falls to 0.
        dialogWith("收款記錄").findViewById(R.id.btn_neutral).performClick();
        await(() -> texts(record).contains("發票資訊 : AB00000001 (已作廢)"));
        clickRow(record, "金額 : 120 元");
        dialogWith("收款記錄").findViewById(R.id.btn_ok).performClick();
        await(() -> texts(record).contains("已退款"));
        assertEquals("0", ((android.widget.TextView) record.findViewById(R.id.tv_point)).getText().toString());
    }

    @Test
    public void job56_withdrawalRulesAndCancellingOne() {
        View record = takings(120);
        record.findViewById(R.id.btn_paid_and_takeout).performClick();
        android.app.Dialog withdraw = dialogWith("可提領金額 : 120");
        ((EditText) withdraw.findViewById(R.id.edit_amout)).setText("0");
        withdraw.findViewById(R.id.btn_turn_point).performClick();
        // A withdrawal of 0 is refused with a dialog straight away, without waiting; 200 is more
        // than the 120 held and fails with a message.
        assertTrue(dialogWith("您輸入的金額不正確，請確認正確金額") != null);
        ((EditText) withdraw.findViewById(R.id.edit_amout)).setText("200");
        withdraw.findViewById(R.id.btn_turn_point).performClick();
        // The shortfall message is searched under the whole window, not only the record view.
        await(() -> texts(record.getRootView()).contains("提領失敗可提領金額不足"));

        record.findViewById(R.id.btn_paid_and_takeout).performClick();
        withdraw = dialogWith("可提領金額 : 120");
        ((EditText) withdraw.findViewById(R.id.edit_amout)).setText("100");
        withdraw.findViewById(R.id.btn_turn_point).performClick();
        await(() -> texts(record).contains("處理中"));
        // Opening the pending withdrawal and pressing OK cancels it, so the 100 come back and the
        // amount reads 120 again.
        clickRow(record, "處理中");
        dialogWith("提領記錄").findViewById(R.id.btn_ok).performClick();
        await(() -> texts(record).contains("已取消"));
        assertEquals("120", ((android.widget.TextView) record.findViewById(R.id.tv_point)).getText().toString());
    }
}
