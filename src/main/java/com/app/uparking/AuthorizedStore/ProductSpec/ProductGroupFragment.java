/*
 * Shows one product from a store offer as a scrolling sheet: the offer arrives as JSON in the
 * fragment arguments, and onCreateView rebuilds it before init fills the header, the coupon strip
 * and the grouped spec list. The member's saved cart is read from the "LOGIN" preferences under
 * "ADD_TO_SHOPPING_CART_" plus the member id. It is parsed as a list of Product_spec_array, and
 * its total quantity is shown on the payment button. Only the entries for the current product are
 * copied into ShoppingCart objects and sent to the valid-coupon API. A successful response with
 * coupons rebuilds the coupon strip. The spec list and the group tabs share one layout manager, so
 * scrolling and tab selection stay in step.
 */
package com.app.uparking.AuthorizedStore.ProductSpec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.GetAuthorizedStoreProductApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.Apdt_data;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreOfferNews_data;
import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_array;
import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_group;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.CouponRequestKey;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.GetAuthorizedStoreProductValidCouponPOJO;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ShoppingCart;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.Shopping_Cart;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ValidCoupon;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CustomUI.ParkingPicture;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the close icon, the toolbar close icon and the payment button,
 * all dispatched by view id in onClick.
 */
public class ProductGroupFragment extends Fragment implements View.OnClickListener {

    private Button btnPayment;
    private TextView tvApdtName;
    private TextView tvApdtDateTime;
    private TextView tvApdtDescription;
    private ImageView imgClose;
    private ImageView imgCloseToolbar;
    private ImageView imgAthorizeStore;
    private TextView toolbarTitle;
    private ProgressBar progressBarCoupon;
    private RelativeLayout relatToolBarTitle;
    private Toolbar toolbar;
    private SharedPreferences settings;
    private RecyclerView recycler_productCoupon;
    private RecyclerView recycler_SpecialOffers;
    private RelativeLayout relat_imageView;
    private LinearLayoutCompat linearLayout, linearPayment;
    private TabLayout tabLayoutApsgName;
    private AppBarLayout appBarLayout;
    private MemberInfo memberInfo;
    private String token;
    private View view;

    private AuthorizedStoreOfferNews_data authorizedStoreOfferNews;
    private Apdt_data apdt_data;

    /**
     * Last raw cart JSON read from preferences; an empty string means no saved cart, and every
     * branch below checks it with TextUtils.isEmpty.
     */
    private String savedShoppingCartJson = "";
    /**
     * Set only in showBottomSheetProductView; the onItemClick parameter of the same name shadows
     * it, so item clicks leave this field unchanged. It is forwarded to the payment fragment.
     */
    private String str_getProductDescription = "";
    /**
     * Shared by the scroll listener and the tab listener in recyclerProductSpecGroupView;
     * recyclerCouponView declares its own local of the same name, so this field always refers to
     * the vertical spec list.
     */
    private LinearLayoutManager llms;
    private int startIndex = 0;
    /**
     * Rebuilt from scratch before each cart scan, so it holds only entries for the product
     * currently shown and nothing from earlier scans.
     */
    private List<ShoppingCart> shoppingCartList = new ArrayList<>();

    /**
     * Read from the arguments with a default of 0 and passed unchanged to the spec adapter and the
     * payment fragment.
     */
    private float m_as_s4c_bonus_point_percent;

    /**
     * The offer is serialized with Gson because a Bundle cannot carry the object directly;
     * onCreateView parses it back using the same "authorizedStoreOfferNews" key and the same float
     * key.
     */
    public static ProductGroupFragment newInstance(AuthorizedStoreOfferNews_data authorizedStoreOfferNews_data, float m_as_s4c_bonus_point_percent) {
        ProductGroupFragment fragment = new ProductGroupFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String json_authorizedStoreOfferNews = gson.toJson(authorizedStoreOfferNews_data);
        args.putString("authorizedStoreOfferNews", json_authorizedStoreOfferNews);
        args.putFloat("m_as_s4c_bonus_point_percent", m_as_s4c_bonus_point_percent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Back-key handling for the focused root view. On back key up it pops the top back-stack entry
     * if there is one, and the back event is consumed here. Every other key returns true
     * and is consumed here.
     */
    private View.OnKeyListener backListener = (v, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Checking for ACTION_UP pops only once per press, since the listener sees both the
            // down and the up event for the back key.
            if (event.getAction() == KeyEvent.ACTION_UP && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
            return true;
        }
        return true;
    };

    /**
     * validCoupons is null on the first call from showBottomSheetProductView and a real list after
     * a successful API reply. If the product has no discount plans, nothing is built and the strip
     * keeps its previous adapter, if any.
     */
    private void recyclerCouponView(Apdt_data apdtData, List<ValidCoupon> validCoupons) {
        if (apdtData.getDiscount_plan_array() != null && apdtData.getDiscount_plan_array().size() > 0) {

            LinearLayoutManager llms;
            llms = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recycler_productCoupon.setLayoutManager(llms);
            recycler_productCoupon.setHasFixedSize(true);

            ProductCouponAdapter productCouponAdapter = new ProductCouponAdapter(getActivity(), apdtData.getDiscount_plan_array(), validCoupons);
            recycler_productCoupon.setAdapter(productCouponAdapter);
            recycler_productCoupon.setItemAnimator(new DefaultItemAnimator());
        }

    }

    /**
     * Sums the selected quantities of every cart entry, across all products and not just the
     * current one; entries with 2 and 3 give 5, shown as "5項商品，前往結帳".
     */
    private int calculateTotalQuantity(ArrayList<Product_spec_array> productSpecArrayList) {
        int totalQuantity = 0;
        for (Product_spec_array product_spec_array : productSpecArrayList) {
            totalQuantity += product_spec_array.getSelectedQuantity();
        }
        return totalQuantity;
    }

    private void recyclerProductSpecGroupView(List<Product_spec_group> product_spec_groups) {
        if (product_spec_groups != null && product_spec_groups.size() > 0) {
            // The cart is read before the adapter is built so the adapter can start from the saved
            // selections.
            savedShoppingCartJson = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");
            ProductSpecGroupAdapter productSpecGroupAdapter = new ProductSpecGroupAdapter(getActivity(), product_spec_groups, recycler_SpecialOffers, apdt_data, m_as_s4c_bonus_point_percent, savedShoppingCartJson);
            llms = new LinearLayoutManager(getActivity());
            llms.setOrientation(LinearLayoutManager.VERTICAL);
            recycler_SpecialOffers.setLayoutManager(llms);
            recycler_SpecialOffers.setHasFixedSize(true);
            recycler_SpecialOffers.setAdapter(productSpecGroupAdapter);
            // After each item click, the cart is read again, the payment bar is shown and the
            // count is recomputed. The fresh JSON is also handed to the adapter, and the coupon
            // query is repeated with this product's entries.
            productSpecGroupAdapter.setOnItemClickListener(new ProductSpecGroupAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(List<String> apts_products_imgs, String str_getProductDescription) {

                    savedShoppingCartJson = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");
                    linearPayment.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);
                    // A fresh list keeps entries from an earlier click from being sent twice.
                    shoppingCartList = new ArrayList<>();

                    if (!TextUtils.isEmpty(savedShoppingCartJson)) {

                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<Product_spec_array>>() {
                        }.getType();

                        // 使用 Gson 在 ProductGroupFragment 中反序列化 JSON 字串
                        ArrayList<Product_spec_array> productSpecArrayList = gson.fromJson(savedShoppingCartJson, listType);

                        // 計算商品總數量
                        int totalQuantity = calculateTotalQuantity(productSpecArrayList);
                        productSpecGroupAdapter.updateSavedShoppingCartJson(savedShoppingCartJson);
                        btnPayment.setText("" + totalQuantity + "項商品，前往結帳");

                        for (int i = 0; i < productSpecArrayList.size(); i++) {
                            // Entries are matched on apdt id, so items saved for other products
                            // stay in the count but are left out of the coupon request.
                            if (productSpecArrayList.get(i).getApdt_id().equals(apdt_data.getApdt_id())) {
                                ShoppingCart shoppingCart = new ShoppingCart();
                                shoppingCart.setSpec_id(productSpecArrayList.get(i).getApts_id());
                                shoppingCart.setPrice(productSpecArrayList.get(i).getShopping_cart().getPrice());
                                shoppingCart.setCount(productSpecArrayList.get(i).getSelectedQuantity());
                                shoppingCart.setRemark(productSpecArrayList.get(i).getShopping_cart().getRemark());
                                shoppingCart.setName(productSpecArrayList.get(i).getApts_description());
                                shoppingCart.setSubspec_detail_id_array(productSpecArrayList.get(i).getShopping_cart().getSubspec_detail_id_array());
                                shoppingCartList.add(shoppingCart);
                            } else {
                                continue;
                            }

                        }
                        getAuthorizedStoreProductValidCouponApi(apdt_data.getM_as_id(), apdt_data.getApdt_id(), shoppingCartList);

                    } else {
                        // With no saved cart, the query still runs with an empty list, so coupons
                        // for the product alone can be shown.
                        getAuthorizedStoreProductValidCouponApi(apdt_data.getM_as_id(), apdt_data.getApdt_id(), new ArrayList<>());
                    }
                }
            });

            // Clearing first keeps a repeat call from adding a second set of tabs.
            if (tabLayoutApsgName.getTabCount() > 0) {
                tabLayoutApsgName.removeAllTabs();
            }

            // Tabs are added in the same order as the groups, because both listeners below use a
            // tab position directly as a list position.
            for (Product_spec_group apsgData : product_spec_groups) {
                View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_layout, null);
                TabLayout.Tab tab = tabLayoutApsgName.newTab();
                // 若 rootView 已有父視圖，先將其移除
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                // Each tab gets its own freshly inflated view, with no parent, for its title.
                tab.setCustomView(rootView);
                TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_title);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.custom_black));
                textView.setText(apsgData.getApsg_name());
                tabLayoutApsgName.addTab(tab);
            }

            // setScrollPosition moves only the indicator and the selected-text state and does not
            // fire onTabSelected, so scrolling the list does not feed back into a tab-driven
            // scroll.
            recycler_SpecialOffers.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    tabLayoutApsgName.setScrollPosition(llms.findFirstVisibleItemPosition(), 0f, true);
                }
            });

            tabLayoutApsgName.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // 捲動到選中 Tab 對應的群組
                    llms.scrollToPositionWithOffset(tab.getPosition(), 0);

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }
    }

    /**
     * Fills the sheet for one product and then starts the coupon and cart work. It expects
     * settings, memberInfo and authorizedStoreOfferNews to be set already, which onCreateView does
     * before calling init.
     */
    private void showBottomSheetProductView(Apdt_data apdtData) {
        String m_asad_start_datetime = authorizedStoreOfferNews.getAsad().getM_asad_start_datetime();
        String m_asad_end_datetime = authorizedStoreOfferNews.getAsad().getM_asad_end_datetime();

        tvApdtName.setText(apdtData.getApdt_name());

        shoppingCartList = new ArrayList<>();

        // Only the first ten characters of each start and end datetime are shown; a string shorter
        // than ten characters makes substring throw.
        tvApdtDateTime.setText("活動期間 : " + m_asad_start_datetime.substring(0, 10) + "~" + m_asad_end_datetime.substring(0, 10));
        tvApdtDescription.setText(apdtData.getApdt_description());
        str_getProductDescription = apdtData.getApdt_description();

        // The header image is loaded only when the offer has files; otherwise the image view keeps
        // its layout default.
        if (authorizedStoreOfferNews.getAsad().getFile_logs_array().size() > 0) {
            new ParkingPicture(getActivity(), authorizedStoreOfferNews.getAsad().getFile_logs_array(), imgAthorizeStore, progressBarCoupon);
        }

        // The scroll range is cached on the first callback. When the app bar is fully collapsed,
        // the compact toolbar is shown with the product name: with a range of 600, an offset of
        // -600 gives 0. Only a return to offset 0 hides it again, and isShow skips the hide when
        // it is already hidden. Offsets in between change nothing.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    toolbar.setVisibility(View.VISIBLE);
                    relatToolBarTitle.setVisibility(View.VISIBLE);
                    toolbarTitle.setText(apdtData.getApdt_name());
                    isShow = true;
                } else if (verticalOffset == 0) {
                    if (isShow) {
                        toolbar.setVisibility(View.GONE);
                        relatToolBarTitle.setVisibility(View.GONE);
                        toolbarTitle.setText("");
                        isShow = false;
                    }
                }
            }
        });


        // Discount plans are shown at once with no valid coupons. The next line queries with an
        // empty cart, and the branch below queries again, so each call sends two coupon requests.
        recyclerCouponView(apdtData, null);
        getAuthorizedStoreProductValidCouponApi(apdtData.getM_as_id(), apdtData.getApdt_id(), new ArrayList<>());
        recyclerProductSpecGroupView(apdtData.getProduct_spec_group());

        // Same cart scan as in the item-click listener; this copy also carries shoppingCart_sn
        // into each ShoppingCart.
        savedShoppingCartJson = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");

        if (!TextUtils.isEmpty(savedShoppingCartJson)) {

            linearPayment.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Product_spec_array>>() {
            }.getType();

            // 使用 Gson 在 ProductGroupFragment 中反序列化 JSON 字串
            ArrayList<Product_spec_array> productSpecArrayList = gson.fromJson(savedShoppingCartJson, listType);

            // 計算商品總數量
            int totalQuantity = calculateTotalQuantity(productSpecArrayList);
            btnPayment.setText("" + totalQuantity + "項商品，前往結帳");

            for (int i = 0; i < productSpecArrayList.size(); i++) {
                if (productSpecArrayList.get(i).getApdt_id().equals(apdtData.getApdt_id())) {

                    ShoppingCart shoppingCart = new ShoppingCart();
                    shoppingCart.setSpec_id(productSpecArrayList.get(i).getApts_id());
                    shoppingCart.setPrice(productSpecArrayList.get(i).getShopping_cart().getPrice());
                    shoppingCart.setCount(productSpecArrayList.get(i).getSelectedQuantity());
                    shoppingCart.setRemark(productSpecArrayList.get(i).getShopping_cart().getRemark());
                    shoppingCart.setName(productSpecArrayList.get(i).getApts_description());
                    shoppingCart.setSubspec_detail_id_array(productSpecArrayList.get(i).getShopping_cart().getSubspec_detail_id_array());
                    shoppingCart.setShoppingCart_sn(productSpecArrayList.get(i).getShopping_cart().getShoppingCart_sn());
                    shoppingCartList.add(shoppingCart);

                } else {
                    continue;
                }
            }

            getAuthorizedStoreProductValidCouponApi(apdtData.getM_as_id(), apdtData.getApdt_id(), shoppingCartList);
        } else {
            getAuthorizedStoreProductValidCouponApi(apdtData.getM_as_id(), apdtData.getApdt_id(), new ArrayList<>());
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.product_group_bottom_sheet, null);
        // The same preferences file holds the saved cart, read here and in the click handlers
        // under a key built from the member id.
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        token = memberInfo != null ? memberInfo.getToken() : null;

        Bundle bundle = getArguments();
        Gson gson = new Gson();
        String authorizedStoreOfferNewsJson = bundle.getString("authorizedStoreOfferNews");
        authorizedStoreOfferNews = gson.fromJson(authorizedStoreOfferNewsJson, AuthorizedStoreOfferNews_data.class);
        // Falls back to 0 when the argument was not set.
        m_as_s4c_bonus_point_percent = getArguments().getFloat("m_as_s4c_bonus_point_percent", 0);

        // With no member, or a member whose token is empty, a toast asks the user to log in and
        // the token field gets a fixed guest token. The coupon request uses this field only when
        // member info is null; a member with an empty token still sends that empty token.
        if (memberInfo == null || memberInfo.getToken().equals("")) {
            token = "GUEST_TOKEN_PLACEHOLDER";
            Toast.makeText(getActivity(), "請先登入,即可享有店家優惠功能", Toast.LENGTH_LONG).show();
        }

        // The root view must be focusable in touch mode to receive key events, so backListener can
        // see the back key.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(backListener);
        // init drives all loading, so it has to run after the preferences, member info and
        // arguments are in place.
        init();
        return view;
    }


    /**
     * Binds the views and sizes the header image to the screen width at a 0.5625 ratio: a width of
     * 1080 gives a height of int(607.5) = 607. The activity toolbar is hidden here and shown again
     * by the close icon.
     */
    public void init() {
        tvApdtName = (TextView) view.findViewById(R.id.tvApdtName);
        tvApdtDateTime = (TextView) view.findViewById(R.id.tvApdtDateTime);
        tvApdtDescription = (TextView) view.findViewById(R.id.tvApdtDescription);
        toolbarTitle = (TextView) view.findViewById(R.id.toolbarTitle);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgCloseToolbar = (ImageView) view.findViewById(R.id.imgCloseToolbar);
        imgAthorizeStore = (ImageView) view.findViewById(R.id.imgAthorizeStore);
        progressBarCoupon = (ProgressBar) view.findViewById(R.id.progressBarCoupon);
        relatToolBarTitle = (RelativeLayout) view.findViewById(R.id.relatToolBarTitle);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        recycler_productCoupon = (RecyclerView) view.findViewById(R.id.recycler_productCoupon);
        recycler_SpecialOffers = (RecyclerView) view.findViewById(R.id.recycler_SpecialOffers);
        relat_imageView = (RelativeLayout) view.findViewById(R.id.relat_imageView);
        tabLayoutApsgName = (TabLayout) view.findViewById(R.id.tabLayoutApsgName);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBarLayout);

        linearLayout = (LinearLayoutCompat) view.findViewById(R.id.linearLayout);
        linearPayment = (LinearLayoutCompat) view.findViewById(R.id.linearPayment);
        btnPayment = (Button) view.findViewById(R.id.btnPayment);
        btnPayment.setOnClickListener(this);

        //動態計算螢幕最大寬度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        imgAthorizeStore.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (width * 0.5625f)));

        ((MainActivity) getActivity()).hideToolBar();

        if (authorizedStoreOfferNews != null) {
            // Only the first product of the offer is shown; the spec adapter, the coupon query and
            // the payment fragment all use this field.
            apdt_data = authorizedStoreOfferNews.getAsad().getApdt_data().get(0);
            showBottomSheetProductView(apdt_data);
        }
        imgClose.setOnClickListener(this);
        imgCloseToolbar.setOnClickListener(this);
    }

    /**
     * 商品優惠卷和商品 有效類別
     * 展示商家優惠卷
     */
    private void getAuthorizedStoreProductValidCouponApi(String m_as_id, String apdt_id, List<ShoppingCart> shoppingCartList) {
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        CouponRequestKey couponRequestKey = new CouponRequestKey();
        couponRequestKey.setActivity("CET AUTHORIZED STORE PRODUCT VALID COUPON");
        couponRequestKey.setToken(memberInfo != null ? memberInfo.getToken() : token);
        couponRequestKey.setM_as_id(m_as_id);
        couponRequestKey.setM_apdt_id(apdt_id);

        Shopping_Cart shopping_cart = new Shopping_Cart();
        shopping_cart.setShoppingCart(shoppingCartList);
        shopping_cart.setTakeTime(null);
        shopping_cart.setTakeType(null);
        shopping_cart.setTakeTimePicker("");
        couponRequestKey.setShopping_cart(shopping_cart);

        GetAuthorizedStoreProductApi getAuthorizedStoreProductApi = new GetAuthorizedStoreProductApi(getActivity());
        getAuthorizedStoreProductApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        Gson gson = new Gson();
                        GetAuthorizedStoreProductValidCouponPOJO getAuthorizedStoreProductValidCouponPOJO = gson.fromJson(jsonObject.toString(), GetAuthorizedStoreProductValidCouponPOJO.class);

                        if (getAuthorizedStoreProductValidCouponPOJO.getData().getValidCoupon().size() > 0) {
                            // The strip is rebuilt for the apdt_data field rather than the product
                            // id passed in, so it matches the product on screen.
                            recyclerCouponView(apdt_data, getAuthorizedStoreProductValidCouponPOJO.getData().getValidCoupon());
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String s, String s1) {
            }
        });
        getAuthorizedStoreProductApi.getAuthorizedStoreProductValidCoupon_execute(couponRequestKey);
    }

    /**
     * The close icon shows the activity toolbar again and pops the back stack when it has entries.
     * The toolbar close icon re-expands the app bar, which brings the offset to 0 and hides the
     * compact toolbar through the listener set in showBottomSheetProductView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                ((MainActivity) getActivity()).showToolBar();
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }

                break;
            case R.id.imgCloseToolbar:
                appBarLayout.setExpanded(true);
                break;
            // The shipping notice dialog does not block this code, so the payment fragment is
            // added right after it is shown. The fragment gets the product, the description, the
            // literal 0 and the bonus percent.
            case R.id.btnPayment:
                savedShoppingCartJson = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");

                String title = "商品購買出貨提醒";
                String message = "提醒您，部份購買商品之出貨日期約為5-7個工作天，若有任何問題可致電店家或與客服聯繫，謝謝。";
                String positiveButtonText = "聯繫客服";
                String neutralButtonText = "取消";
                String FIREBASE_LOG_CONTACT_CUSTOMER_SERVICE = "CONTACT CUSTOMER SERVICE";
                UparkingConst.dialogMessage(getActivity(), title, message, positiveButtonText, neutralButtonText, FIREBASE_LOG_CONTACT_CUSTOMER_SERVICE);

                ((MainActivity) getActivity()).addFragment(ProductPaymentDtailFragment.newInstance(apdt_data, str_getProductDescription, 0, m_as_s4c_bonus_point_percent));
                break;
        }
    }
}
