/*
 * Runs the checkout screen for a cart of one authorized store's products: it reads the cart JSON
 * saved in SharedPreferences under a per-member key, lists it in a recycler, fills the receiver
 * fields from the stored member info and shows price, discount and bonus-point figures. Totals are
 * first computed locally, then replaced by the results of an asynchronous coupon pricing request,
 * whose response also keeps newShoppingCart and requestShoppingCart for payment. Adapter callbacks
 * for removed or edited lines rewrite both the stored cart JSON and the in-memory
 * shoppingCartList, then send the coupon request again. onCreateView must read the arguments and
 * build calendar, dateFormat and settings before init binds views, attaches listeners and calls
 * detailUIView. The pay button checks take type, take time and contact fields, then hands
 * everything to PaymentTypeFragment.
 */
package com.app.uparking.AuthorizedStore.ProductSpec;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.GetAuthorizedStoreProductApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.Apdt_data;
import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_array;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.Carts;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.CouponRequestKey;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.GetAuthorizedStoreProductValidCouponPOJO;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.NewShoppingCart;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ShoppingCart;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.Shopping_Cart;
import com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStoreTabFragment;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.TotalPriceListener;
import com.app.uparking.CustomUI.ElectronicInvoicesUI;
import com.app.uparking.CustomUI.SlideRecyclerView;
import com.app.uparking.DAO.AuthorizedStore.Apts_ids;
import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.DAO.ElectronicReceipt;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberLevel.EletronicInboicesListener;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentTypeFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProductPaymentDtailFragment extends Fragment implements View.OnClickListener, TotalPriceListener {


    /**
     * Root of the inflated layout; it is set in onCreateView before init, which looks up every
     * widget from it.
     */
    private View view;
    /**
     * str_takeType and str_takeTime are filled only by isSelectChecked and
     * isSelectReservationChecked, which the pay button runs just before they are copied into the
     * payment object.
     */
    private String str_getProductDescription,str_takeTime,str_takeType,str_apdtName,str_aptsID;
    private ImageView image_back;
    private Button btn_payment, btn_StartDateTime;
    private LinearLayout linear_DeliveryDescription,linear_TakeoutDescription,
            linear_ForHereDescription, btn_ElectronicReceipt, linear_RdNow, linear_RdReservation;
    private LinearLayoutCompat linear_takeout_or_delivery_or_here, linear_gifted;
    private SlideRecyclerView recycler_productDetail;
    private RadioGroup rg_takeout_or_delivery_or_here, rg_Reservation;
    private RadioButton rd_takeout_description,rd_delivery_description,rd_for_here_description, rd_now, rd_Reservation;
    private EditText edit_firstName, edit_lastName, edit_cellPhone, edit_email, edit_address;
    private TextView tv_totalPrice, tv_paymentTotalPrice, tv_electronicType, tv_cell_phoneDescription, tv_pdDiscountPercent,
            tv_discountBonusPoints, tv_DiscountRedemption, tv_email_phoneDescription,tv_productName, tv_takeout_or_delivery_or_here,
            tv_takeout_description,tv_delivery_description,tv_for_here_description, tv_pdName, tv_pdPrice;
    private Spinner spinner_shippingMethod;
    /**
     * Created in detailUIView only when a stored cart exists; onRemoveProduct calls
     * notifyDataSetChanged on it, so a removal callback needs this set.
     */
    private ProductPaymentAdaper mAdapter;
    /**
     * Kept as a field so onPause can dismiss the invoice dialog that the handler opened.
     */
    private Dialog showElectronicReceiptDialog;
    /**
     * The "LOGIN" preferences file, which holds the cart JSON and the encrypted invoice choice,
     * each keyed by the member id.
     */
    private SharedPreferences settings;
    private MemberInfo memberInfo;
    private ElectronicReceipt electronicReceipt;
    /**
     * int_totalPrice is the amount left to pay after coupons and bonus points and becomes the
     * payment amount; bonus_points is written only by deductBonusPoints; shipping_type is the
     * spinner position; totalAptsPrice is the local sum of price times quantity.
     */
    private int int_totalPrice = 0,bonus_points = 0,int_Quantity,shipping_type = 0,totalAptsPrice=0;
    /**
     * A fraction of the sum that bonus points may cover, for example 0.25 allows a quarter; read
     * from the arguments, then replaced by the first cart entry's value in detailUIView.
     */
    private float m_as_s4c_bonus_point_percent;
    /**
     * Results of the most recent validation run, written by the two check methods of the same
     * name.
     */
    private boolean isSelectChecked = false,isSelectReservationChecked = false;
    /**
     * Formats take times as "yyyy-MM-dd HH:mm" in the device locale, both for the button label and
     * for the "now" take time.
     */
    private SimpleDateFormat dateFormat;
    /**
     * The single calendar shared by the date picker, the time picker and the "now" choice; it
     * starts at the moment onCreateView runs.
     */
    private Calendar calendar;
    /**
     * Groups thousands without decimals, so 12345 becomes "12,345" and 950 stays "950".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,###");
    /**
     * One summary per cart line handed to the payment screen; rebuilt in detailUIView and replaced
     * wholesale by the list each adapter callback passes in.
     */
    private ArrayList<Apts_ids> apts_ids = new ArrayList<>();
    private Apdt_data apdt_data;
    private ShoppingCart shoppingCart = new ShoppingCart();
    /**
     * The server-priced cart from the last successful coupon response; onError replaces it with an
     * empty one, and the pay button passes whichever is current.
     */
    private NewShoppingCart newShoppingCart = new NewShoppingCart();
    /**
     * The cart lines returned alongside newShoppingCart; reset to an empty list when the coupon
     * request fails.
     */
    private List<ShoppingCart> requestShoppingCart = new ArrayList<>();

    /**
     * Request lines sent for coupon pricing; each is matched to stored cart entries by its
     * shoppingCart_sn when the adapter reports a change or removal.
     */
    private List<ShoppingCart> shoppingCartList = new ArrayList<>();
    private  ArrayList<Product_spec_array> shoppingCartItems = new ArrayList<>();

    /**
     * Stores the selected index of the shipping_method string array as shipping_type; nothing is
     * stored when nothing is selected.
     */
    private AdapterView.OnItemSelectedListener selectListenerShip = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            shipping_type = spinner_shippingMethod.getSelectedItemPosition();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Shows the email hint only while the field is non-empty and not a valid address, so clearing
     * the field hides the warning.
     */
    private TextWatcher textEmailWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            String edit_Email = edit_email.getText().toString();
            tv_email_phoneDescription.setVisibility((!UparkingConst.isEmail(edit_Email) && (edit_Email.length() != 0)) ? View.VISIBLE : View.GONE);
        }
        @Override public void afterTextChanged(Editable s) { }
    };
    /**
     * Same rule for the phone field: a non-empty value that fails isMobileNO shows the hint, an
     * empty one hides it.
     */
    private TextWatcher textCellPhoneWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            String edit_CellPhone = edit_cellPhone.getText().toString();
            tv_cell_phoneDescription.setVisibility((!UparkingUtil.isMobileNO(edit_CellPhone) && (edit_CellPhone.length() != 0)) ? View.VISIBLE : View.GONE);
        }
        @Override public void afterTextChanged(Editable s) { }
    };


    /**
     * Fills the whole screen once: invoice label, shipping spinner, receiver fields, cart list
     * with local totals, the first coupon request and the take-type options. It leaves early,
     * sending the user to login, when no member token is stored.
     */
    private void detailUIView() {

        // Needs settings to be assigned already, because the invoice choice is read from it.
        getEletronicReceiptType();

        // Spinner entries come from the shipping_method array, so shipping_type indexes that
        // array.
        ArrayAdapter<String> aapterListCharge = new ArrayAdapter<>(
                getActivity(), R.layout.shipping_spinner_item, getActivity().getResources().getStringArray(R.array.shipping_method));
        aapterListCharge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_shippingMethod.setAdapter(aapterListCharge);


        // A member counts as logged in when a non-empty token is stored; the address is joined
        // from post code, city and three lines with no separator between them.
        if(memberInfo != null && !memberInfo.getToken().equals("")){
            edit_firstName.setText(memberInfo.getFirst_name());
            edit_lastName.setText(memberInfo.getLast_name());
            edit_cellPhone.setText(memberInfo.getCellphone());
            edit_email.setText(memberInfo.getEmail());
            edit_address.setText(memberInfo.getAddress_post_code()+memberInfo.getAddress_city()
                    +memberInfo.getAddress_line1()+memberInfo.getAddress_line2() +memberInfo.getAddress_line3()
            );

        }else if(memberInfo == null || memberInfo.getToken().equals("")){
            ((MainActivity)getActivity()).clearUserInfo();
            ((MainActivity)getActivity()).goToLoginFragment(true,null);
            // Stops here so that no cart is loaded or priced for a user without a token.
            return;
        }

        // The member id read here builds the cart key; an absent cart yields the empty string
        // default.
        final MemberInfo memberData = UparkingUtil.GetMemberInfo(getActivity());
        String strResult = settings.getString("ADD_TO_SHOPPING_CART_" + memberData.getMember_id(), "");

        // Clears the collections and the running total first, so a second pass does not add lines
        // on top of the previous ones.
        if (apdt_data != null){
            apts_ids = new ArrayList<>();
            shoppingCartList = new ArrayList<>();
            totalAptsPrice = 0;

            // With no stored cart the list and local totals are skipped, but the coupon request
            // below still goes out with an empty list.
            if (!TextUtils.isEmpty(strResult)) {
                // Replaces the quantity read from the arguments with 0; this field is later sent
                // as the payment quantity.
                int_Quantity = 0;
                Gson gson = new Gson();
                // A TypeToken keeps the generic element type so Gson builds Product_spec_array
                // objects rather than plain maps.
                Type typeToken = new TypeToken<ArrayList<Product_spec_array>>(){}.getType();
                ArrayList<Product_spec_array> productData = gson.fromJson(strResult, typeToken);

                // Registers this fragment as the adapter's TotalPriceListener, which is how
                // onRemoveProduct and onTotalPriceUpdated get called.
                mAdapter = new ProductPaymentAdaper(productData, getActivity());
                mAdapter.setTotalPriceListener(this);
                recycler_productDetail.setAdapter(mAdapter);
                recycler_productDetail.setItemAnimator(null);
                recycler_productDetail.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

                // The name and the bonus percent come from the first entry, so a stored JSON that
                // is an empty array fails with an index exception here.
                str_apdtName = productData.get(0).getApts_name();

                m_as_s4c_bonus_point_percent = productData.get(0).getM_as_s4c_bonus_point_percent();
                // The label shows the whole-number percent: 0.25 becomes (int)25.0, giving
                // "(25%)".
                tv_pdDiscountPercent.setText("優惠商品紅利折抵(" +(int)(m_as_s4c_bonus_point_percent * 100) + "%)");

                // Each line adds shopping-cart price times selected quantity; for example lines of
                // 120 x 3 and 80 x 1 give 360 + 80 = 440.
                for (int i = 0; i < productData.size(); i++) {
                    int aptsTotalPrice = 0;
                    aptsTotalPrice +=productData.get(i).getShopping_cart().getPrice() * productData.get(i).getSelectedQuantity();
                    totalAptsPrice +=  aptsTotalPrice;

                    // The summary takes its price from getApts_price, while the request line below
                    // takes it from the shopping-cart price.
                    Apts_ids idsList = new Apts_ids(productData.get(i).getApts_id(),productData.get(i).getSelectedQuantity(),
                            String.valueOf(productData.get(i).getApts_price()),productData.get(i).getApts_description(),
                            productData.get(i).getShopping_cart().getRemark()
                    );

                   apts_ids.add(idsList);

                    // Builds the request line the coupon API prices; its shoppingCart_sn is the
                    // key later callbacks use to find it again.
                    ShoppingCart data_list = new ShoppingCart();
                    data_list.setSpec_id(productData.get(i).getApts_id());
                    data_list.setPrice(productData.get(i).getShopping_cart().getPrice());
                    data_list.setCount(productData.get(i).getSelectedQuantity());
                    data_list.setRemark(productData.get(i).getShopping_cart().getRemark());
                    data_list.setName(productData.get(i).getApts_description());
                    data_list.setSubspec_detail_id_array(productData.get(i).getShopping_cart().getSubspec_detail_id_array());
                    data_list.setShoppingCart_sn(productData.get(i).getShopping_cart().getShoppingCart_sn());
                    shoppingCartList.add(data_list);

                }

                // Plain number without "$" or grouping; the coupon callbacks later overwrite it
                // with "$" and thousands separators.
                tv_totalPrice.setText(String.valueOf(totalAptsPrice));

                // Example: total 1000, percent 0.1, member owns 50 points; the cap is 100, the
                // member has less, so 50 points are used and 950 remains.
                int_totalPrice = deductBonusPoints(memberData, totalAptsPrice);

                final String amount = mDecimalFormat.format(int_totalPrice);
                tv_paymentTotalPrice.setText("$"+amount);

                final String bonusPoints = mDecimalFormat.format(bonus_points);
                tv_discountBonusPoints.setText(bonusPoints);

            }
            // Sent even when the cart is empty; its callbacks arrive later and overwrite the
            // totals shown above.
            getAuthorizedStoreProductValidCouponApi(apdt_data.getM_as_id(),apdt_data.getApdt_id(),shoppingCartList);
            tv_productName.setText(str_apdtName);

            // Each flag must equal the string "1"; the whole take-type section is shown when at
            // least one of the three is enabled.
            if(apdt_data.getApdt_is_takeout().equals("1") || apdt_data.getApdt_is_delivery().equals("1") || apdt_data.getApdt_is_for_here().equals("1")){
                linear_takeout_or_delivery_or_here.setVisibility(View.VISIBLE);
            }else{
                linear_takeout_or_delivery_or_here.setVisibility(View.GONE);
            }


            // A disabled option hides both its row and its description, so its radio button cannot
            // be reached by tapping the row.
            if(apdt_data.getApdt_is_takeout().equals("1")){
                tv_takeout_description.setText(apdt_data.getApdt_takeout_description());
            }else{
                linear_TakeoutDescription.setVisibility(View.GONE);
                tv_takeout_description.setVisibility(View.GONE);
            }

            if(apdt_data.getApdt_is_delivery().equals("1")){
                // Appends a note asking the user to enter the delivery address below.
                tv_delivery_description.setText(apdt_data.getApdt_delivery_description() + "，外送地址請於下方填寫");
            }else{
                linear_DeliveryDescription.setVisibility(View.GONE);
                tv_delivery_description.setVisibility(View.GONE);
            }


            if(apdt_data.getApdt_is_for_here().equals("1")){
                tv_for_here_description.setText(apdt_data.getApdt_for_here_description());
            }else{
                tv_for_here_description.setVisibility(View.GONE);
                linear_ForHereDescription.setVisibility(View.GONE);
            }

            // The reservation button starts out showing the current time taken from the calendar.
            tv_takeout_or_delivery_or_here.setText("取貨方式");
            String strStartTime = dateFormat.format(calendar.getTime());
            btn_StartDateTime.setText(strStartTime);

        }

    }


    /**
     * Sets bonus_points to the points taken off sum, at most the store's percent of sum (the
     * fraction truncated) and at most the member's own points, and returns what is left to pay.
     */
    private int deductBonusPoints(MemberInfo memberData, int sum) {
        // The cap is a float; 0.15 of 455 is 68.25, and the cast below truncates it to 68.
        final float bonusPointCap = m_as_s4c_bonus_point_percent * sum;
        // If the member owns at least the cap, the cap is used; with cap 68 and 300 owned, 68 is
        // deducted and 387 returned, and with only 40 owned, 40 is deducted and 415 returned.
        if(memberData.getM_own_bonus_point() >= bonusPointCap){
            bonus_points = (int)bonusPointCap;
        }else{
            bonus_points = memberData.getM_own_bonus_point();
        }
        return sum - bonus_points;
    }

    /**
     * Asks the server to price the cart with coupons. Take time and type are sent as null because
     * none is chosen yet. Only a response with result "1" and a newShoppingCart applies coupon
     * figures; onError recomputes the figures locally from the stored cart.
     */
    private void getAuthorizedStoreProductValidCouponApi(String m_as_id, String apdt_id, List<ShoppingCart> shopingCarts) {
        final MemberInfo memberData = UparkingUtil.GetMemberInfo(getActivity());
        CouponRequestKey couponRequestKey = new CouponRequestKey();
        // The activity string is sent exactly as written.
        couponRequestKey.setActivity("CET AUTHORIZED STORE PRODUCT VALID COUPON");
        couponRequestKey.setToken(memberData.getToken());
        couponRequestKey.setM_as_id(m_as_id);
        couponRequestKey.setM_apdt_id(apdt_id);
        couponRequestKey.setShopping_cart(new Shopping_Cart());
        // The same list object the fragment keeps editing is placed in the request.
        couponRequestKey.getShopping_cart().setShoppingCart(shopingCarts);
        couponRequestKey.getShopping_cart().setTakeTime(null);
        couponRequestKey.getShopping_cart().setTakeType(null);
        couponRequestKey.getShopping_cart().setTakeTimePicker("");

        GetAuthorizedStoreProductApi getAuthorizedStoreProductApi = new GetAuthorizedStoreProductApi(getActivity());
        getAuthorizedStoreProductApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onError(String errMsg, String code) {
                String cartResult = settings.getString("ADD_TO_SHOPPING_CART_" + memberData.getMember_id(), "");
                int localSum = 0;
                if (!TextUtils.isEmpty(cartResult)) {
                    Type cartType = new TypeToken<ArrayList<Product_spec_array>>(){}.getType();
                    ArrayList<Product_spec_array> cartData = new Gson().fromJson(cartResult, cartType);
                    for (Product_spec_array cartItem : cartData) {
                        localSum += cartItem.getShopping_cart().getPrice() * cartItem.getSelectedQuantity();
                    }
                }
                int_totalPrice = deductBonusPoints(memberData, localSum);
                // Empties the coupon results so the payment screen does not receive figures from
                // an earlier successful response.
                newShoppingCart = new NewShoppingCart();
                requestShoppingCart = new ArrayList<>();
                tv_totalPrice.setText("$" + mDecimalFormat.format(localSum));
                tv_DiscountRedemption.setText("$0");
                // A minus sign is shown only when some points were deducted; zero shows as "$0".
                tv_discountBonusPoints.setText((bonus_points > 0 ? "-" : "") + "$" + mDecimalFormat.format(bonus_points));
                tv_paymentTotalPrice.setText("$" + mDecimalFormat.format(int_totalPrice));
                linear_gifted.setVisibility(View.GONE);
            }

            @Override
            public void onCompleted(JSONObject reponseObject) {

                try {
                    // A missing "result" key throws JSONException, which is rethrown unchecked in
                    // the catch below.
                    String result = reponseObject.getString("result");
                    if (result.equals("1")) {

                        // The full response is parsed again with Gson into the typed result
                        // object.
                        GetAuthorizedStoreProductValidCouponPOJO productDataList = new Gson().fromJson(reponseObject.toString(), GetAuthorizedStoreProductValidCouponPOJO.class);

                        if(productDataList.getNewShoppingCart() != null){

                            newShoppingCart = productDataList.getNewShoppingCart();
                            requestShoppingCart = productDataList.getShoppingCart();
                            // oriSum is the price before coupons and sum the price after; 500 and
                            // 450 give a discount of 50, shown as "-$50".
                            int oriSum = productDataList.getNewShoppingCart().getOriSum();
                            int sum = productDataList.getNewShoppingCart().getSum();
                            int discount = oriSum - sum;
                            String discountText = mDecimalFormat.format(discount);
                            String totalPriceText = mDecimalFormat.format(oriSum);
                            String sign = discount > 0 ? "-" : "";

                            // Bonus points are capped against the coupon-discounted sum, so 450
                            // with percent 0.1 allows at most 45 points.
                            sum = deductBonusPoints(memberData, sum);

                            final String amount = mDecimalFormat.format(sum);
                            int_totalPrice = sum;
                            final String bonusPoints = mDecimalFormat.format(bonus_points);
                            tv_totalPrice.setText("$" + totalPriceText);
                            tv_DiscountRedemption.setText(sign + "$" + discountText);


                            final String bonusPointsSign = bonus_points > 0 ? "-" : "";
                            tv_discountBonusPoints.setText(bonusPointsSign + "$" + bonusPoints);
                            tv_paymentTotalPrice.setText("$" + amount);

                            // Builds two parallel multi-line texts, names and prices, from the
                            // server's cart lines.
                            List<Carts> cartsList = productDataList.getNewShoppingCart().getCarts();

                            StringBuilder paymentPname = new StringBuilder();
                            StringBuilder paymentPprice = new StringBuilder();
                            boolean isFirstGift = true;
                            // Free items (price 0) are listed as gifts
                            for(Carts item : cartsList){

                                int price = item.getPrice();
                                if(price == 0){
                                    linear_gifted.setVisibility(View.VISIBLE);
                                    // A newline goes before every gift except the first, keeping
                                    // name and price rows aligned line for line.
                                    if(isFirstGift){
                                        isFirstGift = false;
                                    }else{
                                        paymentPprice.append("\n");
                                        paymentPname.append("\n");
                                    }
                                    paymentPname.append("- "+item.getName() + "x"+item.getCount());
                                    paymentPprice.append("$" + item.getPrice());
                                }else if(isFirstGift){
                                    linear_gifted.setVisibility(View.GONE);
                                }
                            }
                            tv_pdName.setText(paymentPname.toString());
                            tv_pdPrice.setText(paymentPprice.toString());
                        }

                    }

                } catch (JSONException e) {
                    // Any JSON error in the response ends in an unchecked exception thrown inside
                    // the callback.
                    throw new RuntimeException(e);
                }
            }

        });

        getAuthorizedStoreProductApi.getAuthorizedStoreProductValidCoupon_execute(couponRequestKey);

    }


    /**
     * The product object is stored as Gson JSON because a Bundle holds strings; the four keys must
     * match the ones onCreateView reads.
     */
    public static ProductPaymentDtailFragment newInstance(Apdt_data apdt_data, String productData, int int_Quantity, float bonus_percent) {
        ProductPaymentDtailFragment fragment = new ProductPaymentDtailFragment();
        Bundle args = new Bundle();
        args.putString("apdt_data", new Gson().toJson(apdt_data));
        args.putString("str_ProductDescription", productData);
        args.putInt("Quantity",int_Quantity);
        args.putFloat("m_as_s4c_bonus_point_percent",bonus_percent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds every widget from view; it must run before initListener and detailUIView, which both
     * use these fields.
     */
    private void init() {
        image_back = view.findViewById(R.id.image_back);
        recycler_productDetail = view.findViewById(R.id.recycler_productDetail);
        tv_totalPrice = view.findViewById(R.id.tv_totalPrice);
        tv_paymentTotalPrice = view.findViewById(R.id.tv_paymentTotalPrice);
        tv_electronicType = view.findViewById(R.id.tv_electronicType);
        tv_cell_phoneDescription = view.findViewById(R.id.tv_cell_phoneDescription);
        tv_email_phoneDescription = view.findViewById(R.id.tv_email_phoneDescription);
        tv_pdDiscountPercent = view.findViewById(R.id.tv_pdDiscountPercent);
        tv_discountBonusPoints = view.findViewById(R.id.tv_discountBonusPoints);
        tv_DiscountRedemption = view.findViewById(R.id.tv_DiscountRedemption);
        tv_productName = view.findViewById(R.id.tv_productName);
        edit_firstName = view.findViewById(R.id.edit_firstName);
        edit_lastName = view.findViewById(R.id.edit_lastName);
        edit_address = view.findViewById(R.id.edit_address);
        edit_cellPhone = view.findViewById(R.id.edit_cellPhone);
        edit_email = view.findViewById(R.id.edit_email);
        btn_ElectronicReceipt = view.findViewById(R.id.btn_ElectronicReceipt);
        btn_payment = view.findViewById(R.id.btn_payment);
        spinner_shippingMethod = view.findViewById(R.id.spinner_shippingMethod);
        linear_takeout_or_delivery_or_here = view.findViewById(R.id.linear_takeout_or_delivery_or_here);
        linear_gifted = view.findViewById(R.id.linear_gifted);
        rg_takeout_or_delivery_or_here = view.findViewById(R.id.rg_takeout_or_delivery_or_here);
        rg_Reservation = view.findViewById(R.id.rg_Reservation);
        rd_takeout_description = view.findViewById(R.id.rd_takeout_description);
        rd_delivery_description = view.findViewById(R.id.rd_delivery_description);
        rd_for_here_description = view.findViewById(R.id.rd_for_here_description);
        rd_now = view.findViewById(R.id.rd_now);
        rd_Reservation = view.findViewById(R.id.rd_Reservation);
        linear_TakeoutDescription = view.findViewById(R.id.linear_TakeoutDescription);
        linear_DeliveryDescription = view.findViewById(R.id.linear_DeliveryDescription);
        linear_ForHereDescription = view.findViewById(R.id.linear_ForHereDescription);
        linear_RdNow = view.findViewById(R.id.linear_RdNow);
        linear_RdReservation = view.findViewById(R.id.linear_RdReservation);
        tv_takeout_or_delivery_or_here = view.findViewById(R.id.tv_takeout_or_delivery_or_here);
        tv_takeout_description = view.findViewById(R.id.tv_takeout_description);
        tv_delivery_description = view.findViewById(R.id.tv_delivery_description);
        tv_for_here_description = view.findViewById(R.id.tv_for_here_description);
        tv_pdName = view.findViewById(R.id.tv_pdName);
        tv_pdPrice = view.findViewById(R.id.tv_pdPrice);
        btn_StartDateTime = view.findViewById(R.id.btn_StartDateTime);


        // Listeners and the layout manager are set first, then detailUIView attaches the adapter
        // and fills data.
        initListener();
        detailUIView();
    }

    private void initListener(){
        image_back.setOnClickListener(this);
        btn_payment.setOnClickListener(this);
        btn_StartDateTime.setOnClickListener(this);
        btn_ElectronicReceipt.setOnClickListener(this);
        linear_TakeoutDescription.setOnClickListener(this);
        linear_DeliveryDescription.setOnClickListener(this);
        linear_ForHereDescription.setOnClickListener(this);
        linear_RdNow.setOnClickListener(this);
        linear_RdReservation.setOnClickListener(this);

        edit_cellPhone.addTextChangedListener(textCellPhoneWatcher);
        edit_email.addTextChangedListener(textEmailWatcher);
        // Adds the phone watcher to the email hint text view as well.
        tv_email_phoneDescription.addTextChangedListener(textCellPhoneWatcher);
        spinner_shippingMethod.setOnItemSelectedListener(selectListenerShip);

        // The recycler gets its layout manager here, before detailUIView sets an adapter on it.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        recycler_productDetail.setLayoutManager(layoutManager);
        recycler_productDetail.setHasFixedSize(true);

    }
    public ProductPaymentDtailFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters from a container are not applied.
        view = inflater.inflate(R.layout.product_payment_detail_layout, null);
        // settings and memberInfo must exist before init, because detailUIView and the invoice
        // lookup read them.
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        Gson gson = new Gson();
        if (getArguments() != null) {
            // When the key is absent Gson receives null and returns null, leaving apdt_data null
            // so detailUIView skips the cart section.
            apdt_data = gson.fromJson(getArguments().getString("apdt_data", null), Apdt_data.class);
            str_getProductDescription = getArguments().getString("str_ProductDescription", "");
            int_Quantity = getArguments().getInt("Quantity", 0);
            m_as_s4c_bonus_point_percent = getArguments().getFloat("m_as_s4c_bonus_point_percent",0);
        }

        // The calendar starts at the current time and doubles as the default take time.
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        init();

        return view;
    }


    /**
     * Chains two dialogs: the chosen date is written into calendar and then the time picker opens.
     */
    private void showDateTimePicker() {

        // Cancelling the date dialog changes nothing; confirming writes year, month and day before
        // the time dialog appears.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                showTimePicker();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The time goes into the same calendar, and the button label is refreshed only
                // when a time is confirmed.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                String strStartTime = dateFormat.format(calendar.getTime());
                btn_StartDateTime.setText(strStartTime);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }


    /**
     * Decrypts the stored invoice choice for this member and maps its SelIndex to a label; indexes
     * 0 to 4 have labels, any other keeps the current text, and no stored choice shows the index 0
     * label.
     */
    public void getEletronicReceiptType() {
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        Gson gson = new Gson();
        Type typeToken = new TypeToken<ElectronicReceipt>() {}.getType();
        // The stored value is AES-encrypted JSON; the default passed when nothing is stored goes
        // through the same decrypt call.
        electronicReceipt = gson.fromJson(UparkingUtil.DecryptAES(getActivity(),
                settings.getString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(),
                        UparkingUtil.DecryptAES(getActivity(), "[]"))), typeToken);

        if (electronicReceipt != null) {
            switch (electronicReceipt.SelIndex) {
                case 0:
                    tv_electronicType.setText("易停網會員載具");
                    break;
                case 1:
                    tv_electronicType.setText("捐贈發票");
                    break;
                case 2:
                    tv_electronicType.setText("統一編號");
                    break;
                case 3:
                    tv_electronicType.setText("手機條碼載具");
                    break;
                case 4:
                    tv_electronicType.setText("自然人憑證載具");
                    break;
                default:
                    break;
            }
        }else{
            tv_electronicType.setText("易停網會員載具");
        }
        ElectronicInvoicesUI electronicInvoicesUI = new ElectronicInvoicesUI(getActivity());
        // A selection reported by this invoice UI maps to the same five labels as the stored index
        // above.
        electronicInvoicesUI.setEletronicInboicesListener(new EletronicInboicesListener() {
            @Override
            public void onCompleted(int selectIndex) {
                switch (selectIndex){
                    case 0:
                        tv_electronicType.setText("易停網會員載具");
                        break;
                    case 1:
                        tv_electronicType.setText("捐贈發票");
                        break;
                    case 2:
                        tv_electronicType.setText("統一編號");
                        break;
                    case 3:
                        tv_electronicType.setText("手機條碼載具");
                        break;
                    case 4:
                        tv_electronicType.setText("自然人憑證載具");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancelDismiss() {

            }
        });
    }



    /**
     * Shows a "pickup method is required" dialog when none of the three radios is checked, then
     * sets str_takeType: "0" takeout, "1" delivery, "2" for here. With nothing checked the
     * previous str_takeType is kept.
     */
    public boolean isSelectChecked(){
        if(!rd_takeout_description.isChecked() && !rd_for_here_description.isChecked()  && !rd_delivery_description.isChecked() ){
            UparkingConst.dialogMessage(getActivity(), "操作提醒", "取貨方式為必選。", "確定", "", "0"
            );
            isSelectChecked = false;
        }else{
            isSelectChecked = true;
        }
        if(rd_takeout_description.isChecked()){
            str_takeType = "0";
        }else if(rd_delivery_description.isChecked()){
            str_takeType = "1";
        }else if(rd_for_here_description.isChecked()){
            str_takeType = "2";
        }
        return isSelectChecked;
    }

    /**
     * Requires a "now" or reservation choice, and for delivery a non-empty address; both dialogs
     * can appear in one call. "Now" formats the shared calendar, the same one the pickers write
     * to, and reservation copies the button text.
     */
    public boolean isSelectReservationChecked(){
        if(!rd_now.isChecked() && !rd_Reservation.isChecked()){
            UparkingConst.dialogMessage(getActivity(), "操作提醒", "取餐/貨時間為必選。", "確定", "", "0"
            );
            isSelectReservationChecked = false;
        }else{
            isSelectReservationChecked = true;
        }
        if(rd_delivery_description.isChecked() && edit_address.getText().toString().equals("")){
            UparkingConst.dialogMessage(getActivity(), "操作提醒", "選擇外送需填寫地址。", "確定", "", "0"
            );
            isSelectReservationChecked = false;
        }
        if(rd_now.isChecked()){
            str_takeTime = dateFormat.format(calendar.getTime());
        }else if(rd_Reservation.isChecked()){
            str_takeTime = btn_StartDateTime.getText().toString();
        }
        return isSelectReservationChecked;
    }


    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initListener by view id.
        switch (v.getId()) {
            case R.id.image_back:
                // Goes back when there is a back stack entry, otherwise replaces the screen with
                // the store tab fragment.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }else{
                    ((MainActivity) getActivity()).replaceFragment(new AuthorizedStoreTabFragment());
                }
                break;
            case R.id.btn_ElectronicReceipt:
                // Runs on the UI thread, sleeps 500 ms, then sends message 1 so the handler opens
                // the invoice dialog; any exception is sent to the activity log API.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Thread.sleep(500);
                            Message message = new Message();
                            message.what = 1;
                            myElectronicReceiptHandler.sendMessage(message);
                        }catch(Exception e){
                            if(getActivity() != null){
                                new Activity_logApi(getActivity(), "付款資訊頁面, 電子發票異常",
                                        "ElectronicReceiptDialog", "ElectronicReceiptDialog Exception : " + e.getMessage());
                            }
                        }
                    }
                });


                break;
            // Each row click checks its own radio and clears the other two, so only one take type
            // is checked at a time.
            case R.id.linear_DeliveryDescription:
                rd_for_here_description.setChecked(false);
                rd_delivery_description.setChecked(true);
                rd_takeout_description.setChecked(false);
                break;

            case R.id.linear_TakeoutDescription:
                rd_for_here_description.setChecked(false);
                rd_delivery_description.setChecked(false);
                rd_takeout_description.setChecked(true);
                break;
            case R.id.linear_ForHereDescription:
                rd_for_here_description.setChecked(true);
                rd_delivery_description.setChecked(false);
                rd_takeout_description.setChecked(false);
                break;
            // The two time rows do the same for "now" and reservation.
            case R.id.linear_RdNow:
                rd_now.setChecked(true);
                rd_Reservation.setChecked(false);
                break;
            case R.id.linear_RdReservation:
                rd_Reservation.setChecked(true);
                rd_now.setChecked(false);
                break;

            case R.id.btn_StartDateTime:
                showDateTimePicker();
                break;
            case R.id.btn_payment:

                // The && short-circuits: if the take type check fails, the time check does not
                // run, so its dialog does not show and str_takeTime is not updated.
                if (isSelectChecked() && isSelectReservationChecked()) {
                    // Blocks only when both phone and email are invalid; one valid contact lets
                    // payment proceed.
                    if (!UparkingUtil.isMobileNO(edit_cellPhone.getText().toString()) && !UparkingConst.isEmail(edit_email.getText().toString())) {
                        UparkingConst.dialogMessage(getActivity(), "收件資訊錯誤", "請確認電話及Email是否正確", "確定", "", "0");
                        return;
                    }

                    Fragment fragment = new PaymentTypeFragment();
                    Bundle bundle = new Bundle();
                    BundleApiRequestKeyObject object = new BundleApiRequestKeyObject();
                    Gson gson = new Gson();

                    object.setApts_id(str_aptsID);      // product id
                    object.setApts_ids(apts_ids);
                    object.setProduct_name(apdt_data.getApdt_name());
                    object.setAmount(int_totalPrice);   // 總金額
                    object.setReceiver_email(edit_email.getText().toString()); // 收件人email
                    // The receiver name joins last name then first name with no space between
                    // them.
                    object.setReceiver_name(edit_lastName.getText().toString() +edit_firstName.getText().toString());  //收件人姓名
                    object.setReceiver_address(edit_address.getText().toString());    //收件人地址
                    object.setShipping_type(shipping_type);             //取貨方式
                    object.setReceiver_cellphone(edit_cellPhone.getText().toString());  //收件人電話
                    object.setInvoice_name(str_getProductDescription);
                    object.setBonus_point(bonus_points);              // 折抵bonus point
                    object.setQuantity(int_Quantity);
                    object.setTake_type(str_takeType);
                    object.setTake_time(str_takeTime);
                    object.setNewShoppingCart(newShoppingCart);
                    object.setShoppingCart(requestShoppingCart);
                    // The object goes to PaymentTypeFragment both as JSON in its arguments and
                    // through the static UparkingConst field.
                    bundle.putString("BundleKeyObject", gson.toJson(object));
                    fragment.setArguments(bundle);
                    UparkingConst.bundleApiRequestKeyObject = object;

                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
                break;
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread; message 1 opens the
     * invoice dialog only while the activity exists and is not finishing.
     */
    private Handler myElectronicReceiptHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                if(getActivity() != null && !getActivity().isFinishing()){
                    try{
                        // A BadTokenException from showing the dialog is caught and ignored.
                        showElectronicReceiptDialog = ElectronicInvoicesUI.showElectronicInvoices(getActivity(), 1);
                        if(!showElectronicReceiptDialog.isShowing()){
                            showElectronicReceiptDialog.show();
                        }
                    }catch(WindowManager.BadTokenException e){}
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Dismisses the invoice dialog if one has been created; a BadTokenException is
            // ignored.
            if(showElectronicReceiptDialog != null){
                showElectronicReceiptDialog.dismiss();
            }
        }catch(WindowManager.BadTokenException e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the activity toolbar each time this screen resumes.
        if(getActivity() != null) ((MainActivity)getActivity()).hideToolBar();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the adapter after a line is removed, with the remaining summaries and the removed
     * position. When lines remain it drops the matching request line, removes that position from
     * the stored JSON, saves it and prices again; when none remain it navigates back and deletes
     * the stored cart.
     */
    @Override
    public void onRemoveProduct(int TotalPrice, ArrayList<Apts_ids> mApts_ids, int position,String apts_id) {
        this.apts_ids = mApts_ids;
        String strResult = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");

        if (!TextUtils.isEmpty(strResult)) {

            // mApts_ids has already replaced apts_ids, so this size counts lines left after the
            // removal.
            if (apts_ids.size() > 0){
                Gson gson = new Gson();
                Type typeToken = new TypeToken<ArrayList<Product_spec_array>>(){}.getType();
                ArrayList<Product_spec_array> productData = gson.fromJson(strResult, typeToken);
                for (ShoppingCart item : shoppingCartList) {
                    // Entries are matched by the cart line's shoppingCart_sn.
                    if (item.getShoppingCart_sn() == productData.get(position).getShopping_cart().getShoppingCart_sn()) {
                        item.setSpec_id(productData.get(position).getApts_id());
                        item.setName(productData.get(position).getApts_description());
                        item.setRemark(productData.get(position).getShopping_cart().getRemark());
                        item.setCount(productData.get(position).getSelectedQuantity());
                        item.setPrice(productData.get(position).getApts_price());
                        item.setSubspec_detail_id_array(productData.get(position).getShopping_cart().getSubspec_detail_id_array());
                        item.setShoppingCart_sn(productData.get(position).getShopping_cart().getShoppingCart_sn());
                        // Removing from the list inside the for-each is followed at once by break,
                        // so iteration does not continue over the modified list.
                        shoppingCartList.remove(item);
                        break;
                    }
                }

                // The same position is removed from the stored list, which is then saved back
                // under the member's key.
                Product_spec_array item = productData.remove(position);
                String updateJsonData = gson.toJson(productData);
                settings.edit().putString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), updateJsonData).apply();
                // Prices the reduced cart again; the callbacks overwrite the totals shown on
                // screen.
                getAuthorizedStoreProductValidCouponApi(apdt_data.getM_as_id(),apdt_data.getApdt_id(),shoppingCartList);
                mAdapter.notifyDataSetChanged();
                recycler_productDetail.requestLayout();
            }else{
                // Navigates back first, then deletes the stored cart for this member.
                image_back.performClick();
                settings.edit().remove("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id()).apply();
            }


        } else {
            // With no stored cart, the screen is left only when no lines remain.
            if(apts_ids.size() == 0){
                image_back.performClick();
                shoppingCartList.clear();
                settings.edit().remove("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id()).apply();
            }
        }

    }

    /**
     * Called by the adapter when a line's quantity or remark changes. It updates the request line
     * whose shoppingCart_sn matches productData, copies it into the stored entry at position,
     * saves the whole cart and sends the coupon request again.
     */
    @Override
    public void onTotalPriceUpdated(int TotalPrice, ArrayList<Apts_ids> mApts_ids, int position, String remark, Product_spec_array productData) {

        this.apts_ids = mApts_ids;
        String strResult = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");


        if (!TextUtils.isEmpty(strResult)) {

            Gson gson = new Gson();
            Type typeToken = new TypeToken<ArrayList<Product_spec_array>>(){}.getType();
            ArrayList<Product_spec_array> DataShoppingCart = gson.fromJson(strResult, typeToken);
            Product_spec_array  shoppingCart = DataShoppingCart.get(position);
            // The new quantity is read from the summary list at the same position as the stored
            // entry.
            int nowSelectProduct = mApts_ids.get(position).getQuantity();

            for (ShoppingCart item : shoppingCartList) {
                if (item.getShoppingCart_sn() == productData.getShopping_cart().getShoppingCart_sn()) {
                    item.setSpec_id(shoppingCart.getApts_id());
                    item.setName(shoppingCart.getApts_description());
                    item.setRemark(remark);
                    item.setCount(nowSelectProduct);
                    item.setPrice(productData.getShopping_cart().getPrice());
                    item.setSubspec_detail_id_array(productData.getShopping_cart().getSubspec_detail_id_array());
                    item.setShoppingCart_sn(productData.getShopping_cart().getShoppingCart_sn());
                    // The stored entry takes the new quantity and the updated request line as its
                    // shopping cart, so the saved JSON matches what is priced.
                    shoppingCart.setSelectedQuantity(nowSelectProduct);
                    shoppingCart.setShopping_cart(item);

                    break;
                }
            }

            // The cart is saved and priced again even when no request line matched, in which case
            // the stored JSON is written back unchanged.
            String updateJsonData = gson.toJson(DataShoppingCart);
            settings.edit().putString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), updateJsonData).apply();
            getAuthorizedStoreProductValidCouponApi(apdt_data.getM_as_id(),apdt_data.getApdt_id(),shoppingCartList);

        }

    }
}
