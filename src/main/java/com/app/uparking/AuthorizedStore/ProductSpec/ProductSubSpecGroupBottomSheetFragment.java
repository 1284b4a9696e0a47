/*
 * Shows one product spec in a full-height bottom sheet where a member picks sub-spec options, a
 * quantity and a remark, then saves the choice to a per-member shopping cart stored as JSON in
 * SharedPreferences. newInstance packs the spec as JSON into the arguments and onCreate restores
 * it. setupDialog inflates the layout and calls init, which fills the price, stock and image views
 * and then requests the sub-spec groups from the server. The adapter's click callback copies the
 * chosen detail ids and extra price into fields that onClick reads when it builds the cart entry.
 */
package com.app.uparking.AuthorizedStore.ProductSpec;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.GetAuthorizedStoreProductApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_array;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ProductSubSpecGroupData;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ProductSubSpecGroupResponse;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ShoppingCart;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.SubspecDetailArray;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.QuantityView;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own QuantityView listener and as the click listener for both close icons and the
 * add-to-cart button, so all user actions arrive in onQuantityChange and onClick.
 */
public class ProductSubSpecGroupBottomSheetFragment extends BottomSheetDialogFragment implements QuantityView.OnQuantityChangeListener, View.OnClickListener {

    private View contentView;
    private SharedPreferences settings;
    /**
     * Set in setupDialog; the dismiss calls in onClick and in the mixed-product dialog go through
     * this reference.
     */
    private Dialog dialog_bottomSheet = null;
    private String str_getProductDescription = "";
    private String m_as_id = "", apdt_name = "";
    /**
     * price is the spec's list price and specPrice is the extra cost of the selected sub-spec
     * options; their sum becomes the cart price. instockCount is the spec's stock minus
     * localTotalQuantity, which comes from the arguments.
     */
    private int int_Quantity = 0, instockCount = 0, specPrice = 0,price = 0, adapterPosition = 0, localTotalQuantity = 0;
    private LinearLayoutManager llms;
    private RecyclerView recycler_productSpec;
    private QuantityView mQuantityView;
    private ArrayAdapter<String> adapterType;
    private Button btn_add_to_cart;
    private ProductSubSpecGroupAdapter mAdapter;
    private EditText editAssdRemark;
    /**
     * Reused by the branch for a member with no saved cart; the other branch builds a fresh
     * ShoppingCart each time.
     */
    private ShoppingCart shoppingCart = new ShoppingCart();
    private List<ShoppingCart> shoppingCartList = new ArrayList<>();
    /**
     * The first list holds the groups from the server and drives the required-option check. The
     * second holds the adapter's selected groups from its click callback.
     */
    private List<ProductSubSpecGroupData> productSubSpecGroupDataList,productSubSpecGroupData_List;
    /**
     * Replaced as a whole, by reference, on each adapter click. It is later written into the cart
     * entry and passed to the listener.
     */
    private List<String> subspec_detail_id_array_list = new ArrayList<>();
    private List<SubspecDetailArray> subspecDetailArray_List = new ArrayList<>();
    /**
     * Used only when no cart JSON was saved for the member, so it holds just the entries added
     * through this fragment instance.
     */
    private ArrayList<Product_spec_array> shoppingCartItems = new ArrayList<>();
    private TextView tvQuantity;
    private TextView tvSaleFee, tvAptsPrice,tvAptsDescription, toolbarTitle,tvAptsDescriptionSecondary;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayoutApsgName;
    private NestedScrollView nestedScrollView;
    private Toolbar toolbar;
    private ImageView imgClose, imgCloseToolbar,imgAthorizeStore;
    private Product_spec_array productSpecArray;
    private FrameLayout imgeFrameLayout;
    private RelativeLayout relatToolBarTitle;
    private float m_as_s4c_bonus_point_percent;
    private boolean is_To_meet_the_conditions = false;
    /**
     * Assigned only in onClick, so init runs before any add-to-cart click has loaded it and then
     * sees null, which lets the stock count decide whether the button is enabled.
     */
    private String savedShoppingCartJson;
    private UpdataButtonTextListener mUpdataButtonTextListener = null;

    /**
     * The spec goes through Gson because a Bundle cannot hold it directly. totalQuantity is
     * subtracted from the spec's stock in init.
     */
    public static ProductSubSpecGroupBottomSheetFragment newInstance(Product_spec_array product_spec_array, String apdtName, String m_as_id, float m_as_s4c_bonus_point_percent, int totalQuantity) {
        ProductSubSpecGroupBottomSheetFragment fragment = new ProductSubSpecGroupBottomSheetFragment();
        Bundle args = new Bundle();
        String productSpecArrayJson = new Gson().toJson(product_spec_array);
        args.putString("productSpecArray", productSpecArrayJson);
        args.putString("apdt_name", apdtName);
        args.putString("m_as_id", m_as_id);
        args.putInt("totalQuantity", totalQuantity);
        args.putFloat("m_as_s4c_bonus_point_percent", m_as_s4c_bonus_point_percent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson builds a new object from the JSON, so the later edits in onClick change this
        // fragment's copy and not the caller's instance.
        String productSpecArrayJson = getArguments().getString("productSpecArray", null);
        productSpecArray = new Gson().fromJson(productSpecArrayJson, Product_spec_array.class);
        m_as_s4c_bonus_point_percent = getArguments().getFloat("m_as_s4c_bonus_point_percent", 0);
        m_as_id = getArguments().getString("m_as_id", "");
        apdt_name = getArguments().getString("apdt_name", "");
        localTotalQuantity = getArguments().getInt("totalQuantity", 0);
    }

    /**
     * Confirm closes the bottom sheet if it is still showing. Cancel and the neutral button do
     * nothing, so the sheet stays open.
     */
    private void showDialogForDifferentProductId(String message) {
        DialogMessage dialogMessage = new DialogMessage(getActivity(), "操作提醒", message, "我知道了", "取消", null, null);
        dialogMessage.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                if (dialog_bottomSheet != null && dialog_bottomSheet.isShowing()) {
                    dialog_bottomSheet.dismiss();
                }
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onNeutralButton() {

            }
        });
    }

    /**
     * Acts only on result "1" with a non-empty data list. Any other reply, or an onError call,
     * leaves productSubSpecGroupDataList null, and onClick then skips the required-option check. A
     * reply with no "result" key raises JSONException, which is rethrown unchecked.
     */
    private void getGetAuthorizedStoreProductSubSpecGroupApi(String apts_id, String token) {
        GetAuthorizedStoreProductApi getAuthorizedStoreProductApi = new GetAuthorizedStoreProductApi(getActivity());
        getAuthorizedStoreProductApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        Gson gson = new Gson();
                        ProductSubSpecGroupResponse productSubSpecGroupResponse = gson.fromJson(jsonObject.toString(), ProductSubSpecGroupResponse.class);
                        if (productSubSpecGroupResponse.getData().size() > 0) {
                            productSubSpecGroupDataList = productSubSpecGroupResponse.getData();
                            // 調用更新方法
                            updateRecyclerView(productSubSpecGroupResponse.getData());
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
        getAuthorizedStoreProductApi.getGetAuthorizedStoreProductSubSpecGroup_execute(apts_id, token);
    }

    /**
     * Builds a new adapter for the given groups. From then on each row click pushes the current
     * selection into this fragment's fields, so onClick always reads the latest pick.
     */
    private void updateRecyclerView(List<ProductSubSpecGroupData> productSubSpecGroupDataList) {
        mAdapter = new ProductSubSpecGroupAdapter(getActivity(), productSubSpecGroupDataList);
        recycler_productSpec.setAdapter(mAdapter);
        recycler_productSpec.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getActivity().getDrawable(R.drawable.divider_custom));
        recycler_productSpec.addItemDecoration(decoration);
        mAdapter.setOnItemClickListener(new ProductSubSpecGroupAdapter.OnItemClickListener() {
            @Override
            public void onProductSubSpecGroupItemClick(View view, int position, int selectedSpecPrice, List<String> selectedsubspec_detail_id_array,  List<SubspecDetailArray> selectedsubspecDetailArray_List, List<ProductSubSpecGroupData> selectedProductSubSpecGroupDataList) {
                subspec_detail_id_array_list = selectedsubspec_detail_id_array;
                subspecDetailArray_List = selectedsubspecDetailArray_List;
                productSubSpecGroupData_List = selectedProductSubSpecGroupDataList;
                specPrice = selectedSpecPrice;
            }
        });
    }

    /**
     * The listener runs after a successful add-to-cart and receives the selected detail ids and
     * the remark text.
     */
    public void setmUpdataButtonTextListener(UpdataButtonTextListener mUpdataButtonTextListener) {
        this.mUpdataButtonTextListener = mUpdataButtonTextListener;
    }


    public interface UpdataButtonTextListener {
        void onUpdateView(List<String> selectedSpecDetailIds,String storedRemark);
    }

    /**
     * Sets the expanded state again on every start so the sheet opens at full height instead of
     * stopping at its peek height.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.app.uparking.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Needs contentView to be inflated first, so setupDialog calls this only after setContentView.
     * It wires the views and listeners, fills in the product, and then starts the sub-spec
     * request.
     */
    public void init() {

        // Its token authenticates the sub-spec request at the end of this method.
        final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());

        recycler_productSpec = (RecyclerView) contentView.findViewById(R.id.recycler_productSpec);
        llms = new LinearLayoutManager(getActivity());
        llms.setOrientation(RecyclerView.VERTICAL);
        recycler_productSpec.setLayoutManager(llms);
        tvAptsDescription = (TextView)contentView.findViewById(R.id.tvAptsDescription);
        tvSaleFee = contentView.findViewById(R.id.tvSaleFee);
        tvAptsPrice = contentView.findViewById(R.id.tvAptsPrice);
        tvAptsDescriptionSecondary = contentView.findViewById(R.id.tvAptsDescriptionSecondary);
        tvQuantity = contentView.findViewById(R.id.tvQuantity);
        toolbarTitle = contentView.findViewById(R.id.toolbarTitle);
        editAssdRemark = contentView.findViewById(R.id.edit_assd_remark);
        imgAthorizeStore = contentView.findViewById(R.id.imgAthorizeStore);
        imgClose = (ImageView)contentView.findViewById(R.id.imgClose);
        imgCloseToolbar = (ImageView)contentView.findViewById(R.id.imgCloseToolbar);
        imgeFrameLayout = (FrameLayout)contentView.findViewById(R.id.imgeFrameLayout);
        nestedScrollView = (NestedScrollView)contentView.findViewById(R.id.nestedScrollView);
        imgClose.setOnClickListener(this);
        imgCloseToolbar.setOnClickListener(this);
        mQuantityView = (QuantityView) contentView.findViewById(R.id.amount_view);
        mQuantityView.setOnAmountChangeListener(this);
        btn_add_to_cart = (Button) contentView.findViewById(R.id.btn_add_to_cart);
        btn_add_to_cart.setOnClickListener(this);
        appBarLayout = (AppBarLayout)contentView.findViewById(R.id.appBarLayout);
        tabLayoutApsgName = (TabLayout)contentView.findViewById(R.id.tabLayoutApsgName);
        relatToolBarTitle = (RelativeLayout) contentView.findViewById(R.id.relatToolBarTitle);
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);

        if (productSpecArray != null){

            tvAptsDescription.setText(productSpecArray.getApts_description());
             // The list price stays the cart's base price even when a sale fee is shown below.
             price = productSpecArray.getApts_price();
            // Only the first discount plan is read. With apts_price 120 and sale_fee 99, the main
            // price reads "$99" and "$120" appears struck through. A missing plan or a sale fee of
            // 0 shows "$120" alone.
            if (productSpecArray.getDiscount_plan_array().size()>0 && productSpecArray.getDiscount_plan_array().get(0).getDcp_parameters_array()!= null) {
                if (productSpecArray.getDiscount_plan_array().get(0).getDcp_parameters_array().getSale_fee() > 0) {
                    tvSaleFee.setVisibility(View.VISIBLE);
                    tvAptsPrice.setText("$" + String.valueOf(productSpecArray.getDiscount_plan_array().get(0).getDcp_parameters_array().getSale_fee()));
                    tvSaleFee.setText("$" + productSpecArray.getApts_price());
                    // The OR keeps the view's existing paint flags and adds strike-through.
                    tvSaleFee.setPaintFlags(tvSaleFee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tvAptsPrice.setText("$" + String.valueOf(productSpecArray.getApts_price()));
                    tvSaleFee.setVisibility(View.GONE);
                }
            } else {
                tvAptsPrice.setText("$" + String.valueOf(productSpecArray.getApts_price()));
                tvSaleFee.setVisibility(View.GONE);
            }
            tvAptsDescriptionSecondary.setText(productSpecArray.getApts_description_secondary());
            // Stock arrives as a string, and Integer.valueOf throws on non-numeric text. Example:
            // stock 10 with localTotalQuantity 3 leaves 7; equal or larger values leave 0.
            int remainingQuantity = Integer.valueOf(productSpecArray.getApts_instock_count());
            instockCount = remainingQuantity;
            if (localTotalQuantity >= remainingQuantity) {
                instockCount = 0;
            } else if (localTotalQuantity < remainingQuantity) {
                instockCount = remainingQuantity - localTotalQuantity;
            }
            tvQuantity.setText("剩餘數量：" + instockCount);
            // With no saved cart loaded, the button is enabled only while stock remains. Once
            // saved cart JSON has been read, it stays enabled whatever the count.
            if (TextUtils.isEmpty(savedShoppingCartJson)){
                if (instockCount <= 0){
                    instockCount = 0 ;
                    btn_add_to_cart.setEnabled(false);
                } else {
                    btn_add_to_cart.setEnabled(true);
                }
            } else {
                btn_add_to_cart.setEnabled(true);
            }
            // Caps the QuantityView at the remaining stock. With 0 stock the user cannot raise the
            // amount above 0.
            mQuantityView.setGoods_storage(instockCount);
            // The thumbnail URL joins the first file's full path and thumb file name. When the
            // spec has no files, or Picasso fails to load the image, the image frame is hidden and
            // the description gets a 100dp top margin instead.
            if (productSpecArray.getFile_logs_array().size()>0) {
                imgeFrameLayout.setVisibility(View.VISIBLE);
                imgAthorizeStore.setTag(productSpecArray.getFile_logs_array());
                Picasso.get().load(Uri.parse(productSpecArray.getFile_logs_array().get(0).getFl_full_path() + productSpecArray.getFile_logs_array().get(0).getFl_system_file_name_thumb())).into(imgAthorizeStore, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        imgeFrameLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams iiLayout = (LinearLayout.LayoutParams) tvAptsDescription.getLayoutParams();
                        iiLayout.topMargin = convertDpToPx(100);
                        tvAptsDescription.setLayoutParams(iiLayout);
                    }
                });
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvAptsDescription.getLayoutParams();
                params.topMargin = convertDpToPx(100);
                tvAptsDescription.setLayoutParams(params);
                imgeFrameLayout.setVisibility(View.GONE);
            }


            // verticalOffset runs from 0 when the bar is fully expanded to minus the total scroll
            // range when it is fully collapsed. With a range of 300, offset -300 gives a sum of 0
            // and shows the compact toolbar with the title, and offsets in between change nothing.
            // The range is read once, on the first callback.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
         boolean isToolbarShown = false;
         int totalScrollRange = -1;
         @Override
         public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
          if (totalScrollRange == -1) {
           totalScrollRange = appBarLayout.getTotalScrollRange();
          }
          if(totalScrollRange + verticalOffset == 0){
           toolbar.setVisibility(View.VISIBLE);
           relatToolBarTitle.setVisibility(View.VISIBLE);
           toolbarTitle.setText(productSpecArray.getApts_description());
           isToolbarShown = true;
          }else if(verticalOffset == 0 && isToolbarShown){
           toolbar.setVisibility(View.GONE);
           relatToolBarTitle.setVisibility(View.GONE);
           toolbarTitle.setText("");
           isToolbarShown = false;

          }
         }
        });
        }

        // Runs after the views are wired because the response fills recycler_productSpec.
        getGetAuthorizedStoreProductSubSpecGroupApi(productSpecArray.getApts_id(), memberInfo.getToken());
    }

    /**
     * Adds up selectedQuantity across all entries and returns 0 for an empty list.
     */
    private int calculateTotalQuantity(ArrayList<Product_spec_array> shoppingCartItems) {
        int totalQuantity = 0;
        for (Product_spec_array product : shoppingCartItems) {
            totalQuantity += product.getSelectedQuantity();
        }
        return totalQuantity;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density 1.5
     * gives 4.5 + 0.5 = 5px instead of truncating to 4.
     */
    private int convertDpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    @Override
    public void onClick(View v) {
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        Gson gson = new Gson();
        // This local copy shadows the field, so the required-option check and the saved entry both
        // use the server's group list.
        List<ProductSubSpecGroupData> productSubSpecGroupDataList = this.productSubSpecGroupDataList;
        switch (v.getId()){
            // Add-to-cart runs these steps in order: check required groups, load the saved cart,
            // reject a different product, check stock, append the entry, save it, notify the
            // listener, and close the sheet. An early return keeps the sheet open.
            case R.id.btn_add_to_cart:
                //先判斷是否所有的規格都是必選才行
                if (productSubSpecGroupDataList != null && productSubSpecGroupDataList.size() > 0) {
                // 先新增外層 for 迴圈來遍歷 productSubSpecGroupDataList 內部的子索引
                for (int j = 0; j < productSubSpecGroupDataList.size(); j++) {
                    // 檢查每個子索引中的物件是否滿足條件
                    if (!productSubSpecGroupDataList.get(j).isTo_meet_the_conditions() && !productSubSpecGroupDataList.get(j).isOptional()) {
                        // 如果該子索引中的物件不滿足條件，則找到RecyclerView中的對應位置並將其滾動到頂部
                        nestedScrollView.scrollTo(0, j);
                        // 取得目標位置的子 View
                        View targetView = recycler_productSpec.getChildAt(j);
                        // The target offset is the recycler's top inside the scroll content plus
                        // the row's top inside the recycler, which scrolls the unmet required
                        // group into view.
                        int targetPosition = recycler_productSpec.getTop()+targetView.getTop();
                        // 執行捲動操作
                        nestedScrollView.smoothScrollTo(0, targetPosition);
                        // Stops before anything is read or saved, so the user can finish the
                        // required choice first.
                        return;
                    }
                }
                }

                // 先查询 SharedPreferences 中是否已经有相同的商品
                savedShoppingCartJson = settings.getString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), "");
                // nextInt(10000) gives a serial number from 0 to 9999 for the new cart entry.
                Random random = new Random();
                int sn = random.nextInt(10000);

                // A saved cart exists: the new entry is appended to the stored list and the whole
                // list is written back.
                if(!TextUtils.isEmpty(savedShoppingCartJson)) {
                    Type type = new TypeToken<ArrayList<Product_spec_array>>(){}.getType();
                    List<Product_spec_array> productSpecArrayList = gson.fromJson(savedShoppingCartJson, type);
                    // The cart may hold only one apdt_id. Any stored entry with a different id
                    // stops the add and shows the notice. An empty stored list passes straight
                    // through.
                    for (int i = 0; i < productSpecArrayList.size(); i++) {
                        if (!productSpecArrayList.get(i).getApdt_id().equals(productSpecArray.getApdt_id())){
                            showDialogForDifferentProductId("無法提供跨商品加入購物車服務，請先將購物車商品結帳付款。");
                            return;
                        }
                    }
                    Product_spec_array existingProduct = this.productSpecArray;
                    int quantity = mQuantityView.getQuantity();
                    // The stock check runs only when the stored list holds an entry equal to this
                    // spec. For example, 3 already stored plus 5 picked is 8, which exceeds an
                    // instockCount of 7, so the add is refused.
                    int currentIndex = productSpecArrayList.indexOf(existingProduct);
                    if (currentIndex != -1) {
                        int totalQuantity = productSpecArrayList.get(currentIndex).getSelectedQuantity() + quantity;
                        if (totalQuantity > instockCount) {
                            UparkingConst.dialogMessage(getActivity(), "操作提醒", "超過商品庫存量。", "確定", "", "0");
                            return;
                        }
                    }

                    // The entry is always appended, even when a matching one was found, so the
                    // same spec can appear several times, each with its own shopping_cart and
                    // serial number.
                    existingProduct.setSelectedQuantity(quantity);
                    existingProduct.setApts_name(apdt_name);
                    existingProduct.setFile_logs_array(productSpecArray.getFile_logs_array());
                    existingProduct.setProductSubSpecGroupDataList(productSubSpecGroupDataList);
                    existingProduct.setM_as_s4c_bonus_point_percent(m_as_s4c_bonus_point_percent);
                    productSpecArrayList.add(existingProduct);

                    // 將新的購物車列表保存到 ShoppingCart 物件和 SharedPreferences 中
                    ShoppingCart shoppingCart = new ShoppingCart();
                    shoppingCart.setSpec_id(existingProduct.getApts_id());
                    shoppingCart.setName(existingProduct.getApts_description());
                    shoppingCart.setRemark(editAssdRemark.getText().toString());
                    shoppingCart.setCount(quantity);
                    // The stored price is the list price plus the sub-spec extras, for example 120
                    // + 15 = 135. The count is stored separately.
                    shoppingCart.setPrice(price + specPrice);
                       // The condition does not depend on j, so the loop either stops on its first
                       // pass or never matches. When the selection equals the product's existing
                       // detail-id list element by element, that existing list instance is reused.
                       // An empty selection skips the loop.
                       for (int j = 0 ; j < subspec_detail_id_array_list.size(); j ++) {
                        if (existingProduct.getShopping_cart() != null && subspec_detail_id_array_list.equals(existingProduct.getShopping_cart().getSubspec_detail_id_array())){
                            subspec_detail_id_array_list = existingProduct.getShopping_cart().getSubspec_detail_id_array();
                            break;
                        }
                    }
                    shoppingCart.setSubspec_detail_id_array(subspec_detail_id_array_list);
                    shoppingCart.setShoppingCart_sn(sn);
                    existingProduct.setShopping_cart(shoppingCart);
                    shoppingCartList.add(shoppingCart);

                    int totalSelectedQuantity = calculateTotalQuantity((ArrayList<Product_spec_array>) productSpecArrayList);

                    // The whole list, including the new entry, replaces the member's cart value.
                    // apply updates memory at once and writes to disk in the background.
                    String updatedShoppingCartJson = gson.toJson(productSpecArrayList);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(), updatedShoppingCartJson).apply();
                } else {
                    Product_spec_array existingProduct = this.productSpecArray;
                    int quantity = mQuantityView.getQuantity();
                    int currentIndex = shoppingCartItems.indexOf(existingProduct);

                    existingProduct.setSelectedQuantity(quantity);
                    existingProduct.setApts_name(apdt_name);
                    existingProduct.setFile_logs_array(productSpecArray.getFile_logs_array());
                    existingProduct.setProductSubSpecGroupDataList(productSubSpecGroupDataList);
                    existingProduct.setM_as_s4c_bonus_point_percent(m_as_s4c_bonus_point_percent);
                    shoppingCartItems.add(existingProduct);

                    // This branch fills the shared shoppingCart field, so every entry added here
                    // from the same instance points to one ShoppingCart object.
                    shoppingCart.setSpec_id(existingProduct.getApts_id());
                    shoppingCart.setName(existingProduct.getApts_description());
                    shoppingCart.setRemark(editAssdRemark.getText().toString());
                    shoppingCart.setCount(quantity);
                    shoppingCart.setPrice(price + specPrice);
                    shoppingCart.setSubspec_detail_id_array(subspec_detail_id_array_list);
                    shoppingCart.setShoppingCart_sn(sn);
                    existingProduct.setShopping_cart(shoppingCart);
                    shoppingCartList.add(shoppingCart);

                    // The cart is serialized from shoppingCartItems, not from any earlier stored
                    // list, because none was found.
                    String updatedShoppingCartJson = gson.toJson(shoppingCartItems);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ADD_TO_SHOPPING_CART_" + memberInfo.getMember_id(),updatedShoppingCartJson).apply();
                }
                Toast.makeText(getActivity(), "已新增至購物車", Toast.LENGTH_SHORT).show();
                if(mUpdataButtonTextListener != null){
                    // Sends the final detail-id list, which may be the reused instance from the
                    // loop above, along with the remark.
                    mUpdataButtonTextListener.onUpdateView(subspec_detail_id_array_list,editAssdRemark.getText().toString());
                }
                if (dialog_bottomSheet.isShowing()){
                    dialog_bottomSheet.dismiss();
                }
                break;
            // Closes the sheet without saving anything.
            case R.id.imgClose:
                if (dialog_bottomSheet.isShowing()){
                    dialog_bottomSheet.dismiss();
                }
                break;
            // Expanding the app bar brings verticalOffset back to 0, which lets the offset
            // listener hide the compact toolbar.
            case R.id.imgCloseToolbar:
                appBarLayout.setExpanded(true);
                break;
        }
    }



    /**
     * Returns the live list, so a caller sees every entry added later through the no-saved-cart
     * branch.
     */
    public ArrayList<Product_spec_array> getShoppingCartItems() {
        return shoppingCartItems;
    }

    /**
     * Lint flags setupDialog as restricted library API, hence the suppression. contentView,
     * settings and dialog_bottomSheet must all be set before init, because init and the click
     * handlers read them.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(final Dialog dialog, int style) {

        contentView = View.inflate(getContext(), R.layout.product_spec_bottom_sheet, null);
        dialog.setContentView(contentView);
        // The "LOGIN" preferences file holds the cart under "ADD_TO_SHOPPING_CART_" plus the
        // member id.
        this.settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        dialog_bottomSheet = dialog;


        // After setContentView, the parent is the sheet's container. Making it transparent leaves
        // only the inflated layout's own background visible.
        View parent = ((View) contentView.getParent());
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));


        // MATCH_PARENT height together with the expanded state makes the sheet cover the full
        // screen height from the start.
        FrameLayout bottomSheet =  dialog.findViewById(R.id.design_bottom_sheet);
        if(bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            layoutParams.height = CoordinatorLayout.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        init();

    }

    /**
     * Disables the button at 0 or below and clamps the label to 0. A quantity of 3 gives the label
     * "新增「3」項至購物車", and int_Quantity keeps the raw value.
     */
    @Override
    public void onQuantityChange(View view, int quantity) {
        int_Quantity = quantity;
        if (quantity <= 0){
            btn_add_to_cart.setEnabled(false);
            quantity = 0 ;
        } else {
            btn_add_to_cart.setEnabled(true);
        }
        btn_add_to_cart.setText("新增「" + quantity + "」項至購物車");
    }
}
