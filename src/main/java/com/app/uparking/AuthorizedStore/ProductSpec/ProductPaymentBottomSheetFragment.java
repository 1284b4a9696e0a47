/*
 * Shows a bottom sheet where a member picks one spec of an authorized-store product, sets a
 * quantity, and then either checks out directly or adds the spec to a cart. The cart is stored as
 * JSON in the "LOGIN" SharedPreferences, under a key built from the member id. setupDialog
 * inflates the layout, opens the preferences and calls init, which builds the spec spinner, the
 * discount-plan grid and the cart badge, then asks the server for coupons valid for the current
 * cart lines. onClick rereads the stored cart on every press and will not mix products: if a
 * stored entry belongs to another product id, it offers checkout of that cart instead. Each
 * accepted cart change rewrites the stored JSON, refreshes the badge and queries coupons again,
 * and a successful reply rebuilds the coupon grid.
 */
package com.app.uparking.AuthorizedStore.ProductSpec;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.GetAuthorizedStoreProductApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.Apdt_data;
import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_array;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.CouponRequestKey;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.GetAuthorizedStoreProductValidCouponPOJO;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ShoppingCart;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.Shopping_Cart;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ValidCoupon;
import com.app.uparking.AuthorizedStore.CustomAdapter;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.QuantityView;
import com.app.uparking.DAO.AuthorizedStore.Discount_plan_array;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

/**
 * Listens to the quantity widget, keeping its latest count for direct checkout, and to clicks on
 * the payment and add-to-cart buttons.
 */
public class ProductPaymentBottomSheetFragment extends BottomSheetDialogFragment implements QuantityView.OnQuantityChangeListener, View.OnClickListener {
    /**
     * Assigned in setupDialog. It is dismissed before moving on to checkout, but only if it is
     * still showing.
     */
    private Dialog dialog_bottomSheet = null;
    /**
     * Product rebuilt from the JSON argument in onCreate. Its spec list maps one-to-one onto the
     * spinner rows, so spinner position i is spec index i.
     */
    private Apdt_data apdt_data;
    private RecyclerView recyclerView;
    private QuantityView mQuantityView;
    private Button btn_payment;
    private LinearLayout btn_add_to_cart;

    private NestedScrollView nestedScrollView;
    private TextView tv_Title;

    /**
     * Set from the selected spec in the spinner listener and passed to the checkout screen.
     */
    private String str_getProductDescription = "";
    /**
     * Updated only by onQuantityChange, so it stays 0 until the quantity view reports a change.
     */
    private int int_Quantity = 0;
    /**
     * Stock of the selected spec, used as the ceiling when a quantity is merged into a stored
     * cart.
     */
    private int instockCount = 0;
    /**
     * Single reusable request line. It is filled and appended when no cart is stored, and it is
     * written in the merge path when shoppingCartList has no entry at the matched index.
     */
    private ShoppingCart shoppingCart = new ShoppingCart();
    /**
     * Request-side cart lines sent with each coupon query. init builds them from the stored cart
     * and onClick extends or updates them.
     */
    private List<ShoppingCart> shoppingCartList = new ArrayList<>();

    /**
     * Preferences named "LOGIN", opened in setupDialog. init and onClick both read the cart from
     * here, so they depend on setupDialog having run.
     */
    private SharedPreferences settings;
    private Spinner spinner_description;
    private ArrayAdapter<String> adapterType;

    // add to shooping card count bage
    private QBadgeView badgeView;
    /**
     * Label the cart badge is bound to in setCartCountBage.
     */
    private TextView tv_add_to_cart;
    /**
     * Bonus point percent from the arguments, defaulting to 0. It is copied onto each spec put in
     * the cart and passed to the checkout screen.
     */
    private float m_as_s4c_bonus_point_percent = 0;
    /**
     * Filled only on the add path taken when no cart is stored; on that path this whole list is
     * what gets serialized into preferences.
     */
    private ArrayList<Product_spec_array> shoppingCartItems = new ArrayList<Product_spec_array>();

    private View contentView;
    /**
     * Raw cart JSON last read from preferences, where an empty string means no stored cart. The
     * spinner listener also reads it to decide whether the buttons stay enabled.
     */
    private String savedShoppingCartJson;

    /**
     * Sums the selected quantities of every entry, whatever product it belongs to. For example,
     * entries of 2 and 3 give 5, and an empty list gives 0. The result drives the badge.
     */
    private int calculateTotalQuantity(ArrayList<Product_spec_array> cartItems) {
        int totalQuantity = 0;
        for (Product_spec_array item : cartItems) {
            totalQuantity += item.getSelectedQuantity();
        }
        return totalQuantity;
    }

    /**
     * Builds a coupon request from the member's token, the store id, the product id and the given
     * cart lines, leaving take time and take type null and the picker empty, then runs it
     * asynchronously. Passing an empty list asks about the product on its own.
     */
    private void getAuthorizedStoreProductValidCouponApi(String m_as_id, String apdt_id, List<ShoppingCart> shoppingCartList) {
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        CouponRequestKey couponRequestKey = new CouponRequestKey();
        couponRequestKey.setActivity("CET AUTHORIZED STORE PRODUCT VALID COUPON");
        couponRequestKey.setToken(memberInfo.getToken());
        couponRequestKey.setM_as_id(m_as_id);
        couponRequestKey.setM_apdt_id(apdt_id);

        couponRequestKey.setShopping_cart(new Shopping_Cart());
        couponRequestKey.getShopping_cart().setShoppingCart(shoppingCartList);
        couponRequestKey.getShopping_cart().setTakeTime(null);
        couponRequestKey.getShopping_cart().setTakeType(null);
        couponRequestKey.getShopping_cart().setTakeTimePicker("");

        GetAuthorizedStoreProductApi getAuthorizedStoreProductApi = new GetAuthorizedStoreProductApi(getActivity());
        getAuthorizedStoreProductApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject json) {
                try {
                    // Only a result of "1" is parsed. Any other result, and onError, leave the
                    // coupon grid as it is. A reply with no "result" key makes getString throw,
                    // and that is rethrown as an unchecked exception.
                    if (json.getString("result").equals("1")) {
                        //parse data
                        Gson gson = new Gson();
                        GetAuthorizedStoreProductValidCouponPOJO getAuthorizedStoreProductValidCouponPOJO = gson.fromJson(json.toString(), GetAuthorizedStoreProductValidCouponPOJO.class);

                        // If the valid-coupon list comes back empty, the grid init drew without
                        // coupon data stays in place.
                        if (getAuthorizedStoreProductValidCouponPOJO.getData().getValidCoupon().size() > 0) {
                            // update Recycler View
                            updateRecyclerView(apdt_data.getDiscount_plan_array(), getAuthorizedStoreProductValidCouponPOJO.getData().getValidCoupon());
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            @Override
            public void onError(String e_code, String err_msg) {
            }
        });
        getAuthorizedStoreProductApi.getAuthorizedStoreProductValidCoupon_execute(couponRequestKey);
    }

    /**
     * Serializes the product to JSON so it can travel in the argument bundle. onCreate parses it
     * back, so the fragment works on its own instance rather than the caller's object.
     */
    public static ProductPaymentBottomSheetFragment newInstance(Apdt_data apdt_data, float m_as_s4c_bonus_point_percent) {
        ProductPaymentBottomSheetFragment fragment = new ProductPaymentBottomSheetFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String apdt_data_str = gson.toJson(apdt_data);
        args.putString("apdt_data", apdt_data_str);
        args.putFloat("m_as_s4c_bonus_point_percent", m_as_s4c_bonus_point_percent);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Spinner listener. It records the chosen spec's description and stock and hands that stock to
     * the quantity view.
     */
    private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            str_getProductDescription = apdt_data.getProduct_spec_array().get(position).getApts_description();
            // Stock arrives as a string, so a value that is not numeric throws
            // NumberFormatException here.
            instockCount = Integer.valueOf(apdt_data.getProduct_spec_array().get(position).getApts_instock_count());
            // The buttons are disabled only when the spec is out of stock and no cart is stored.
            // With a stored cart they stay enabled even at zero stock, and the merge path then
            // refuses any quantity above instockCount.
            if (TextUtils.isEmpty(savedShoppingCartJson) && instockCount <= 0) {
                btn_payment.setEnabled(false);
                btn_add_to_cart.setEnabled(false);
            } else {
                btn_add_to_cart.setEnabled(true);
                btn_payment.setEnabled(true);
            }
            mQuantityView.setGoods_storage(instockCount);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        // Reads the "apdt_data" string written by newInstance. If it is absent, Gson returns null,
        // and init then dereferences that null product.
        apdt_data = gson.fromJson(getArguments().getString("apdt_data", null), Apdt_data.class);
        m_as_s4c_bonus_point_percent = getArguments().getFloat("m_as_s4c_bonus_point_percent", 0);
    }

    /**
     * Asks the member to check out the stored cart first. The positive button dismisses the sheet,
     * shows the shipping notice and opens the checkout screen with the current spec description
     * and quantity. The neutral and negative buttons do nothing.
     */
    private void showDialogForDifferentProductId(String message) {
        new DialogMessage(getActivity(), "操作提醒", message, "前往結帳", "取消", null, null).setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                if (dialog_bottomSheet != null && dialog_bottomSheet.isShowing()) {
                    dialog_bottomSheet.dismiss();
                }
                UparkingConst.dialogMessage(getActivity(), "商品購買出貨提醒", "提醒您，部份購買商品之出貨日期約為5-7個工作天，若有任何問題可致電店家或與客服聯繫，謝謝。", "聯繫客服", "取消", "CONTACT CUSTOMER SERVICE");
                ((MainActivity) getActivity()).addFragment(ProductPaymentDtailFragment.newInstance(apdt_data, str_getProductDescription, int_Quantity, m_as_s4c_bonus_point_percent));

            }

            @Override
            public void onNeutralButton() {

            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Redraws the coupon grid with server coupons. The null and empty check uses the passed list,
     * but the height cap and the adapter read the product's own plans, which is the same list the
     * callback passes in.
     */
    private void updateRecyclerView(List<Discount_plan_array> discountPlanArray, List<ValidCoupon> validCoupons) {
        if (discountPlanArray != null && discountPlanArray.size() > 0) {
            nestedScrollView.setVisibility(View.VISIBLE);
            // With more than three plans, the scroll area is capped at 500 pixels so that the
            // extra rows of the two-column grid scroll instead of stretching the sheet.
            if (apdt_data.getDiscount_plan_array().size() > 3) {
                ViewGroup.LayoutParams layoutParams = nestedScrollView.getLayoutParams();
                layoutParams.height = 500;
                nestedScrollView.setLayoutParams(layoutParams);
            }
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(mGridLayoutManager);
            ProductCouponAdapter productCouponAdapter = new ProductCouponAdapter(getActivity(), apdt_data.getDiscount_plan_array(), validCoupons);
            recyclerView.setAdapter(productCouponAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            nestedScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the list filled only on the add path taken when no cart is stored.
     */
    public ArrayList<Product_spec_array> getShoppingCartItems() {
        return shoppingCartItems;
    }

    /**
     * Needs contentView and settings from setupDialog. Discount plans, if there are any, are first
     * drawn with a null coupon list until the coupon reply arrives.
     */
    public void init() {
        // discount coupon
        recyclerView = contentView.findViewById(R.id.recycler_productCoupon);
        nestedScrollView = contentView.findViewById(R.id.nested_Scroll);
        tv_Title = contentView.findViewById(R.id.tv_Title);
        if (apdt_data.getDiscount_plan_array() != null && apdt_data.getDiscount_plan_array().size() > 0) {
            nestedScrollView.setVisibility(View.VISIBLE);
            tv_Title.setVisibility(View.VISIBLE);
            if (apdt_data.getDiscount_plan_array().size() > 3) {
                ViewGroup.LayoutParams layoutParams = nestedScrollView.getLayoutParams();
                layoutParams.height = 500;
                nestedScrollView.setLayoutParams(layoutParams);
            }
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(mGridLayoutManager);
            ProductCouponAdapter productCouponAdapter = new ProductCouponAdapter(getActivity(), apdt_data.getDiscount_plan_array(), null);
            recyclerView.setAdapter(productCouponAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            nestedScrollView.setVisibility(View.GONE);
            tv_Title.setVisibility(View.GONE);
        }
        mQuantityView = contentView.findViewById(R.id.amount_view);
        mQuantityView.setOnAmountChangeListener(this);
        // payment
        btn_payment = contentView.findViewById(R.id.btn_payment);
        btn_payment.setOnClickListener(this);

        // add to shopping cart
        btn_add_to_cart = contentView.findViewById(R.id.btn_add_to_cart);
        tv_add_to_cart = contentView.findViewById(R.id.tv_add_to_cart);
        btn_add_to_cart.setOnClickListener(this);

        //購買資訊
        spinner_description = contentView.findViewById(R.id.spinner_description);
        spinner_description.setOnItemSelectedListener(selectListener);

        ArrayList<String> dataList = new ArrayList<>();
        badgeView = new QBadgeView(getActivity());
        // Each spec becomes a spinner row: description and price, a sold-out suffix when stock is
        // zero or below, then a newline and the secondary description. For example, stock 0,
        // description "Small" and price 120 give "Small $120 (售完)" as the first line.
        for (int a = 0; a < apdt_data.getProduct_spec_array().size(); a++) {
            // This local shadows the int_Quantity field and holds stock, not the chosen quantity.
            int int_Quantity = Integer.valueOf(apdt_data.getProduct_spec_array().get(a).getApts_instock_count());
            String desc = apdt_data.getProduct_spec_array().get(a).getApts_description();
            String price = String.valueOf(apdt_data.getProduct_spec_array().get(a).getApts_price());
            String secondaryDesc = apdt_data.getProduct_spec_array().get(a).getApts_description_secondary();

            String formattedString;
            if (int_Quantity <= 0) {
                formattedString = desc + " $" + price + " (售完)";
            } else {
                formattedString = desc + " $" + price;
            }
            dataList.add(formattedString + "\n" + secondaryDesc);
        }

        CustomAdapter adapter = new CustomAdapter(getContext(), dataList);
        spinner_description.setAdapter(adapter);
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        // The cart key includes the member id, so each member on the device keeps a separate
        // stored cart.
        savedShoppingCartJson = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");
        if (!TextUtils.isEmpty(savedShoppingCartJson)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Product_spec_array>>() {
            }.getType();
            ArrayList<Product_spec_array> savedShoppingCartList = gson.fromJson(savedShoppingCartJson, type);
            // The badge counts every stored unit, including units of other products.
            int totalQuantity = calculateTotalQuantity(savedShoppingCartList);
            setCartCountBage(totalQuantity);
            // Rebuilds request lines from the stored entries of this product, copying spec id,
            // price, quantity and description, with the fixed remark "無".
            for (int i = 0; i < savedShoppingCartList.size(); i++) {
                // At the first entry that belongs to another product, init returns without any
                // coupon query. Lines added before that point remain in shoppingCartList.
                if (savedShoppingCartList.get(i).getApdt_id().equals(apdt_data.getApdt_id())) {
                    ShoppingCart shoppingCart = new ShoppingCart();
                    shoppingCart.setSpec_id(savedShoppingCartList.get(i).getApts_id());
                    shoppingCart.setPrice(savedShoppingCartList.get(i).getApts_price());
                    shoppingCart.setCount(savedShoppingCartList.get(i).getSelectedQuantity());
                    shoppingCart.setRemark("無");
                    shoppingCart.setName(savedShoppingCartList.get(i).getApts_description());
                    shoppingCartList.add(shoppingCart);
                } else {
                    // cart holds another product: skip the coupon query
                    return;
                }
            }
            getAuthorizedStoreProductValidCouponApi(apdt_data.getM_as_id(), apdt_data.getApdt_id(), shoppingCartList);
        } else {
            // With no stored cart, coupons are queried with an empty cart.
            getAuthorizedStoreProductValidCouponApi(apdt_data.getM_as_id(), apdt_data.getApdt_id(), new ArrayList<>());
        }

    }

    @Override
    public void onClick(View v) {
        // Stays true if the stored list is empty, so an empty JSON array counts as the same
        // product.
        boolean isSameProductId = true;
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        Gson gson = new Gson();
        String json;
        switch (v.getId()) {
            case R.id.btn_payment:
                // The cart is reread at click time, so entries written since init are taken into
                // account.
                savedShoppingCartJson = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");
                if (!TextUtils.isEmpty(savedShoppingCartJson)) {
                    //不能使用跨商品購買
                    Type type = new TypeToken<ArrayList<Product_spec_array>>() {
                    }.getType();
                    ArrayList<Product_spec_array> savedShoppingCartList = gson.fromJson(savedShoppingCartJson, type);
                    // The loop stops at the first entry with a different product id. Every entry
                    // must match this product for the sheet to simply close.
                    for (int i = 0; i < savedShoppingCartList.size(); i++) {
                        if (savedShoppingCartList.get(i).getApdt_id().equals(apdt_data.getApdt_id())) {
                            isSameProductId = true;
                        } else {
                            isSameProductId = false;
                            break;
                        }
                    }
                    if (isSameProductId) {
                        if (dialog_bottomSheet != null && dialog_bottomSheet.isShowing()) {
                            dialog_bottomSheet.dismiss();
                        }
                    } else {
                        showDialogForDifferentProductId("您的購物車尚未結帳，無法使用跨商品購買，請先將購物車商品結帳付款。");
                        return;
                    }
                } else {
                    if (dialog_bottomSheet != null && dialog_bottomSheet.isShowing()) {
                        dialog_bottomSheet.dismiss();
                    }
                }
                // Shows the shipping-time notice, then pushes the checkout screen with the
                // quantity last reported by the quantity view, not the cart contents.
                UparkingConst.dialogMessage(getActivity(), "商品購買出貨提醒", "提醒您，部份購買商品之出貨日期約為5-7個工作天，若有任何問題可致電店家或與客服聯繫，謝謝。", "聯繫客服", "取消", "CONTACT CUSTOMER SERVICE");
                ((MainActivity) getActivity()).addFragment(ProductPaymentDtailFragment.newInstance(apdt_data, str_getProductDescription, int_Quantity, m_as_s4c_bonus_point_percent));
                break;
            case R.id.btn_add_to_cart:
                // 获取SharedPreferences中保存的购物车数据
                savedShoppingCartJson = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");
                if (!TextUtils.isEmpty(savedShoppingCartJson)) {
                    //不能使用跨商品購買
                    Type type = new TypeToken<ArrayList<Product_spec_array>>() {
                    }.getType();
                    ArrayList<Product_spec_array> savedShoppingCartList = gson.fromJson(savedShoppingCartJson, type);
                    for (int i = 0; i < savedShoppingCartList.size(); i++) {
                        if (savedShoppingCartList.get(i).getApdt_id().equals(apdt_data.getApdt_id())) {
                            isSameProductId = true;
                        } else {
                            isSameProductId = false;
                            break;
                        }
                    }
                    if (isSameProductId) {
                        // 获取当前的商品规格和选中的数量
                        Product_spec_array product_spec_array = apdt_data.getProduct_spec_array().get(spinner_description.getSelectedItemPosition());
                        int newQuantity = mQuantityView.getQuantity();
                        // indexOf compares with equals, so whether a deserialized entry matches
                        // this spec depends on how Product_spec_array defines equality.
                        int index = savedShoppingCartList.indexOf(product_spec_array);

                        if (index != -1) {
                            // 如果当前商品规格已存在于购物车中，则获取已选择的数量
                            int existingQuantity = savedShoppingCartList.get(index).getSelectedQuantity();
                            // Merges quantities. For example, 2 already in the cart plus 3 chosen
                            // gives 5, which is refused with a notice if stock is 4.
                            newQuantity += existingQuantity;
                            if (newQuantity > instockCount) {
                                UparkingConst.dialogMessage(getActivity(), "操作提醒", "超過商品庫存量。", "確定", "", "0");
                                return;
                            }
                            Product_spec_array newProductSpec = savedShoppingCartList.get(index);
                            newProductSpec.setApts_name(apdt_data.getApdt_name());
                            newProductSpec.setSelectedQuantity(newQuantity);
                            newProductSpec.setM_as_s4c_bonus_point_percent(m_as_s4c_bonus_point_percent);

                            // Updates the request line at the same index when one exists.
                            // Otherwise it writes into the shared shoppingCart field, which this
                            // branch does not add to shoppingCartList.
                            ShoppingCart cartLine = index < shoppingCartList.size() ? shoppingCartList.get(index) : shoppingCart;
                            cartLine.setSpec_id(newProductSpec.getApts_id());
                            cartLine.setName(newProductSpec.getApts_description());
                            cartLine.setRemark("無");
                            cartLine.setCount(newQuantity);
                            cartLine.setPrice(newProductSpec.getApts_price());

                        } else {
                            // For a spec not yet in the cart, only the chosen quantity is checked
                            // against stock.
                            if (newQuantity > instockCount) {
                                UparkingConst.dialogMessage(getActivity(), "操作提醒", "超過商品庫存量。", "確定", "", "0");
                                return;
                            }
                            // 更新当前商品规格的选中数量
                            product_spec_array.setSelectedQuantity(newQuantity);
                            product_spec_array.setApts_name(apdt_data.getApdt_name());
                            product_spec_array.setM_as_s4c_bonus_point_percent(m_as_s4c_bonus_point_percent);
                            // 将当前商品规格添加到购物车
                            savedShoppingCartList.add(product_spec_array);

                            ShoppingCart newShoppingCart = new ShoppingCart();
                            newShoppingCart.setSpec_id(product_spec_array.getApts_id());
                            newShoppingCart.setName(product_spec_array.getApts_description());
                            newShoppingCart.setRemark("無");
                            newShoppingCart.setCount(newQuantity);
                            newShoppingCart.setPrice(product_spec_array.getApts_price());
                            shoppingCartList.add(newShoppingCart);
                        }
                        String updatedShoppingCartJson = gson.toJson(savedShoppingCartList);
                        // 转换为JSON字符串并保存到SharedPreferences中
                        int totalQuantity = calculateTotalQuantity(savedShoppingCartList);
                        // commit writes synchronously, so the stored cart is updated before the
                        // badge shows the new total.
                        settings.edit().putString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), updatedShoppingCartJson).commit();
                        setCartCountBage(totalQuantity);
                    } else {
                        showDialogForDifferentProductId("無法提供跨商品加入購物車服務，請先將購物車商品結帳付款。");
                        return;
                    }
                    // After a merge or an append, coupons are queried again with the in-memory
                    // request lines.
                    getAuthorizedStoreProductValidCouponApi(apdt_data.getM_as_id(), apdt_data.getApdt_id(), shoppingCartList);

                } else {
                    // 如果不存在保存的购物车数据，则直接添加到购物车中
                    Product_spec_array product_spec_array = apdt_data.getProduct_spec_array().get(spinner_description.getSelectedItemPosition());
                    // This path does no stock comparison of its own; it relies on the spinner
                    // listener having disabled the buttons when no cart is stored and stock is
                    // zero or below.
                    int newQuantity = mQuantityView.getQuantity();

                    int index = shoppingCartItems.indexOf(product_spec_array);
                    // 将当前商品规格添加到购物车
                    product_spec_array.setSelectedQuantity(newQuantity);
                    product_spec_array.setApts_name(apdt_data.getApdt_name());
                    product_spec_array.setM_as_s4c_bonus_point_percent(m_as_s4c_bonus_point_percent);

                    // The stored cart is written from shoppingCartItems alone, replacing whatever
                    // string was under the key, which was empty.
                    shoppingCartItems.add(product_spec_array);

                    shoppingCart.setSpec_id(product_spec_array.getApts_id());
                    shoppingCart.setName(product_spec_array.getApts_description());
                    shoppingCart.setRemark("無");
                    shoppingCart.setCount(newQuantity);
                    shoppingCart.setPrice(product_spec_array.getApts_price());
                    shoppingCartList.add(shoppingCart);

                    // 转换为JSON字符串并保存到SharedPreferences中
                    String shoppingCartJson = gson.toJson(shoppingCartItems);
                    int totalQuantity = calculateTotalQuantity(shoppingCartItems);
                    settings.edit().putString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), shoppingCartJson).commit();
                    setCartCountBage(totalQuantity);
                    getAuthorizedStoreProductValidCouponApi(apdt_data.getM_as_id(), apdt_data.getApdt_id(), shoppingCartList);
                }

                break;
        }

    }

    @Override
    public void onQuantityChange(View view, int nowCount) {
        int_Quantity = nowCount;
    }

    /**
     * Attaches the badge to the add-to-cart label, placed top-end with small text, and sets the
     * count. badgeView is created in init, so this must not run before init. Non-exact mode lets
     * the library shorten large counts instead of showing every digit.
     */
    public void setCartCountBage(int count) {
        badgeView.bindTarget(tv_add_to_cart)
                .setExactMode(false)
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setGravityOffset(0, 3, true)
                .setBadgeTextSize(8, true)
                .setBadgeNumber(count);

    }

    /**
     * Builds the sheet content inside setupDialog: it inflates the layout, opens the "LOGIN"
     * preferences and clears the container's background to transparent. settings must be assigned
     * before init, because init reads the stored cart from it.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        contentView = View.inflate(getContext(), R.layout.product_bottom_sheet, null);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        dialog.setContentView(contentView);
        dialog_bottomSheet = dialog;
        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        init();
    }


}
