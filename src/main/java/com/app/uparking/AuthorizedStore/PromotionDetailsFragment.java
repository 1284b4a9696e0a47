/*
 * Shows one store promotion, passed in as JSON arguments. The screen holds its title, period,
 * image slider and link list, and, when the promotion carries product data, the first product's
 * image, lowest price and bonus-point share. onCreateView inflates the layout and reads the saved
 * member, then calls init. init parses the arguments, binds the views, logs a view event, and
 * fills the promotion section and then the product section. That order matters because the product
 * section reads the apdt_data that init picks first. Clicks open a complaint form, a product
 * purchase screen or the store details screen, each added through MainActivity, and a key listener
 * on the root view handles Back by popping the fragment back stack.
 */
package com.app.uparking.AuthorizedStore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.App;
import com.app.uparking.AuthorizedStore.AuthorizeData.Apdt_data;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreOfferNews_data;
import com.app.uparking.AuthorizedStore.ProductSpec.ProductGroupFragment;
import com.app.uparking.Complaint.ComplanitFragment;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.bumptech.glide.request.RequestOptions;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromotionDetailsFragment extends Fragment implements View.OnClickListener {

    private View view;
    private RecyclerView recycler_list;
    private SliderLayout slider_Authorizes;
    private TextView tv_Authorizestore,tv_Authorizestore_address,tv_Authorizestore_time,tv_Sale_Description;
    private NestedScrollView nestedScrollView;
    private LinearLayout imgBtn_Complaints,linear_productLayout,linear_productPaymentLayout;
    private Button btn_payment,btn_gotodetail;
    /**
     * Holds the JSON of the slider's file list, rebuilt on every slide click just before it is
     * handed to the photo viewer.
     */
    private String url = "";
    private AuthorizedStoreOfferNews_data authorizedStoreOfferNews;
    private MemberInfo memberInfo;
    private SharedPreferences settings;
    /**
     * Comes from the saved member info, or is replaced in onCreateView by a fixed guest value when
     * there is no member or the member's token is empty.
     */
    private String token;
    private String store_name="";
    private String store_address="";
    private String store_opnetime="";
    private String store_phone="";
    private String sale_description="";
    /**
     * Read from the arguments (default 0); the value 2 makes the first pre-draw pass scroll the
     * page to the bottom, after which it is reset to 0 so the scroll happens only once.
     */
    private int startIndex =0;
    /**
     * Raw store bonus fraction, passed unchanged to ProductGroupFragment; it is set only when the
     * product has specs, otherwise it keeps its default of 0.
     */
    private float m_as_s4c_bonus_point_percent;
    private TabItem tabItemApsgName;
    private TabLayout tabLayoutApsgName;
    private final int product_Monthly_Benefit = 2;
    private RecyclerView recycler_SpecialOffers,recycler_productCoupon;
    /**
     * First entry of the promotion's product list, or null when the list is missing or empty; null
     * hides the product section, disables payment and switches the complaint type.
     */
    private Apdt_data apdt_data;
    private ProgressBar progress_Bar;
    private ImageView imgAuthorizes;
    private ScrollView scrollView;
    private TextView tv_price_start,tv_apdt_name,tv_apdt_description,tv_bonus_point_percentage,tv_price;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.promotion_product_detail, null);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        // Null-safe read, since GetMemberInfo may return no member when nobody is logged in.
        token = memberInfo != null ? memberInfo.getToken() : null;
        // Must run before the branch below, because init is what binds imgBtn_Complaints.
        init();
        // Only a member with a non-empty token can file complaints; anyone else gets the guest
        // token, a toast asking them to log in, and a disabled complaint button.
        if (memberInfo != null && !memberInfo.getToken().equals("")) {
            imgBtn_Complaints.setEnabled(true);
        } else {
            token = "GUEST_TOKEN_PLACEHOLDER";
            Toast.makeText(getActivity(), "請先登入,即可享有店家優惠功能", Toast.LENGTH_LONG).show();
            imgBtn_Complaints.setEnabled(false);
        }
        // 监听返回键
        view.setFocusable(true);
        // Touch-mode focus is needed as well, otherwise the root view loses focus after a touch
        // and stops receiving the Back key.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(backListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void init() {
        // Runs first because every later step reads authorizedStoreOfferNews, which getBundle
        // fills from the arguments.
        getBundle();
        recycler_list = (RecyclerView) view.findViewById(R.id.recycler_list);
        slider_Authorizes = (SliderLayout) view.findViewById(R.id.slider_Authorizes);
        tv_Authorizestore = (TextView) view.findViewById(R.id.tv_Authorizestore);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        tv_Authorizestore_address = (TextView) view.findViewById(R.id.tv_Authorizestore_address);
        tv_Authorizestore_time = (TextView) view.findViewById(R.id.tv_Authorizestore_time);
        tv_Sale_Description = (TextView) view.findViewById(R.id.tv_Sale_Description);
        btn_payment = (Button) view.findViewById(R.id.btn_payment);
        btn_gotodetail = (Button) view.findViewById(R.id.btn_gotodetail);



        imgBtn_Complaints = (LinearLayout) view.findViewById(R.id.linearBtn_Complaints);
        tv_apdt_name= (TextView) view.findViewById(R.id.tv_apdt_name);
        tv_apdt_description= (TextView) view.findViewById(R.id.tv_apdt_description);
        tv_bonus_point_percentage= (TextView) view.findViewById(R.id.tv_bonus_point_percentage);
        tv_price= (TextView) view.findViewById(R.id.tv_price);
        tv_price_start= (TextView) view.findViewById(R.id.tv_price_start);
        progress_Bar= (ProgressBar) view.findViewById(R.id.progress_Bar);
        imgAuthorizes= (ImageView) view.findViewById(R.id.imgAuthorizes);
        linear_productLayout= (LinearLayout) view.findViewById(R.id.linear_productLayout);
        linear_productPaymentLayout= (LinearLayout) view.findViewById(R.id.linear_productPaymentLayout);

        imgBtn_Complaints.setOnClickListener(this);
        btn_payment.setOnClickListener(this);
        btn_gotodetail.setOnClickListener(this);

        // Sizes the slider to the full screen width with a 16:9 height; for a width of 1080 px,
        // 1080 × 0.5625 = 607.5, which truncates to 607.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = (int) (width * 0.5625f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        slider_Authorizes.setLayoutParams(params);

        if (authorizedStoreOfferNews != null) {
            store_name = authorizedStoreOfferNews.getAsad().getAs().getM_as_name();
            // The address is the city followed by the three address lines, joined with no
            // separators.
            store_address =authorizedStoreOfferNews.getAsad().getAs().getM_as_address_city()
                    +authorizedStoreOfferNews.getAsad().getAs().getM_as_address_line1()+
                    authorizedStoreOfferNews.getAsad().getAs().getM_as_address_line2()+
                    authorizedStoreOfferNews.getAsad().getAs().getM_as_address_line3();

            // Only the first product of the promotion is used, and the payment button is enabled
            // only when such a product exists.
            if( authorizedStoreOfferNews.getAsad().getApdt_data()!=null &&
                    authorizedStoreOfferNews.getAsad().getApdt_data().size()>0){
                apdt_data =authorizedStoreOfferNews.getAsad().getApdt_data().get(0);
                btn_payment.setEnabled(true);
            }else {
                apdt_data =null;
                btn_payment.setEnabled(false);
            }
        }
        // The analytics event carries the promotion id, the store name and the promotion title.
        Bundle params2 = new Bundle();
        params2.putString("id", authorizedStoreOfferNews.getM_asad_id());
        params2.putString("name", authorizedStoreOfferNews.getAsad().getAs().getM_as_name());
        params2.putString("title", authorizedStoreOfferNews.getAsad().getM_asad_title());

        ((App) getActivity().getApplication()).mFirebaseAnalytics.logEvent(
                "LOG_TYPE_VIEW_STORE_ON_SALE",
                params2);
        // The promotion section goes first, then the product section, which depends on apdt_data
        // chosen above.
        getAuthorizedStorePromotion();
        getAuthorizedStorePromotionProduct();
        ((MainActivity) getActivity()).showToolBar();
        ((MainActivity) getActivity()).updateToolBarTitle("好康報哩哉");
    }

    private View.OnKeyListener backListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back pops this fragment on key up and is consumed here, as is every other key.
            if(keyCode == KeyEvent.KEYCODE_BACK){
                // Acting only on ACTION_UP keeps one Back press, which sends both a down and an up
                // event, from popping twice; an empty back stack leaves the press consumed with no
                // effect.
                if (event.getAction() == KeyEvent.ACTION_UP && getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStackImmediate();
                }
                return true;
            }
            // Returning true here means the root view consumes every key it receives, not just
            // Back.
            return true;
        }
    };

    private void getBundle() {
        Bundle bundle = getArguments();
        // The arguments must hold the promotion as a JSON string under this key; Gson rebuilds it
        // into the data class.
        authorizedStoreOfferNews = new Gson().fromJson(bundle.getString("authorizedStoreOfferNews"), AuthorizedStoreOfferNews_data.class);
        startIndex = bundle.getInt("startIndex", 0);

    }

    private void getAuthorizedStorePromotion() {
        String m_asad_title="";
        String m_as_name ="";
        String m_asad_content="";
        String m_asad_start_datetime="";
        String m_asad_end_datetime="";

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        // Each file log becomes one slide whose image URL is the full path joined with the
        // thumbnail file name. The whole list is kept in the slider's tag so a click handler can
        // send all of it.
        if (authorizedStoreOfferNews.getAsad().getFile_logs_array() != null && authorizedStoreOfferNews.getAsad().getFile_logs_array().size() > 0) {
            slider_Authorizes.setVisibility(View.VISIBLE);
            slider_Authorizes.setTag(authorizedStoreOfferNews.getAsad().getFile_logs_array());
            for (File_Log_array log_array : authorizedStoreOfferNews.getAsad().getFile_logs_array()) {
                BaseSliderView sliderView = new DefaultSliderView(getActivity());
                sliderView.description(log_array.getFl_description())
                        .image(log_array.getFl_full_path()+log_array.getFl_system_file_name_thumb())
                        .setRequestOption(requestOptions)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                Intent intent = new Intent(getActivity(), PhotoViewFragmentActivity.class);
                                // Any slide click sends the complete file list to the photo
                                // viewer, not only the clicked image.
                                url = new Gson().toJson(slider_Authorizes.getTag());
                                intent.putExtra("paths", url);
                                getActivity().startActivity(intent);
                            }
                        });
                slider_Authorizes.addSlider(sliderView);
            }
        } else {
            // With no files, one placeholder slide from resources is shown, and it has no click
            // handler.
            BaseSliderView sliderView = new DefaultSliderView(getActivity());
            sliderView.description("")
                    .image(R.drawable.space4car_default_image_horizontal);
            slider_Authorizes.addSlider(sliderView);
        }

        // The promotion's URL entries are copied into a new list that backs PromotionAdapter; when
        // there are none, the list view is hidden.
        if (authorizedStoreOfferNews.getAsad().getM_asad_url_array() != null && authorizedStoreOfferNews.getAsad().getM_asad_url_array().size() > 0) {
            recycler_list.setVisibility(View.VISIBLE);
            ArrayList<Pnl_url_array> temp = new ArrayList<>();
            String url = authorizedStoreOfferNews.getAsad().getM_asad_url_array().get(0).getUrl();
            for (int i = 0; i < authorizedStoreOfferNews.getAsad().getM_asad_url_array().size(); i++) {
                temp.add(authorizedStoreOfferNews.getAsad().getM_asad_url_array().get(i));
            }
            recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
            PromotionAdapter promotionAdapter = new PromotionAdapter(temp,getActivity());
            recycler_list.setAdapter(promotionAdapter);
            recycler_list.setItemAnimator(new DefaultItemAnimator());
        } else
            recycler_list.setVisibility(View.GONE);

        m_asad_title = authorizedStoreOfferNews.getAsad().getM_asad_title();
        m_as_name = authorizedStoreOfferNews.getAsad().getAs().getM_as_name();
        m_asad_content = authorizedStoreOfferNews.getAsad().getM_asad_content();
        m_asad_start_datetime=authorizedStoreOfferNews.getAsad().getM_asad_start_datetime();
        m_asad_end_datetime=authorizedStoreOfferNews.getAsad().getM_asad_end_datetime();

        tv_Authorizestore.setText(m_asad_title);
        tv_Authorizestore_address.setText("活動店家" + " : " + m_as_name);
        // Start and end are cut to their first 10 characters, so both datetime strings must be at
        // least that long or substring throws.
        tv_Authorizestore_time.setText("活動期間" + " : " + m_asad_start_datetime.substring(0,10) + "~" + m_asad_end_datetime.substring(0,10));

        // A null or empty content string hides the description view instead of leaving a blank
        // gap.
        if(m_asad_content!=null && !m_asad_content.equals("")){
            tv_Sale_Description.setVisibility(View.VISIBLE);
            tv_Sale_Description.setText(m_asad_content);
        }else{
            tv_Sale_Description.setVisibility(View.GONE);
        }
    }

    private void getAuthorizedStorePromotionProduct() {
        // The product block appears only for a product with at least one spec. Otherwise both
        // product layouts are hidden and the go-to-detail button is shown instead.
        if(apdt_data!=null &&
                apdt_data.getProduct_spec_array()!=null &&
                apdt_data.getProduct_spec_array().size()>0){
            btn_gotodetail.setVisibility(View.GONE);
            if(apdt_data.getFile_logs_array()!=null &&
                    apdt_data.getFile_logs_array().size()>0){
                // The progress bar stays up while Picasso loads the first image's thumbnail.
                // Success hides it and makes the image open the full file list, while an error
                // swaps in the default image with no click handler.
                imgAuthorizes.setVisibility(View.VISIBLE);
                progress_Bar.setVisibility(View.VISIBLE);
                imgAuthorizes.setTag(apdt_data.getFile_logs_array());
                Picasso.get().load(Uri.parse(
                        apdt_data.getFile_logs_array().get(0).getFl_full_path()+
                                apdt_data.getFile_logs_array().get(0).getFl_system_file_name_thumb())).into(imgAuthorizes, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progress_Bar.setVisibility(View.GONE);
                        imgAuthorizes.setVisibility(View.VISIBLE);
                        imgAuthorizes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), PhotoViewFragmentActivity.class);
                                intent.putExtra("paths", new Gson().toJson(imgAuthorizes.getTag()));
                                getActivity().startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        progress_Bar.setVisibility(View.GONE);
                        imgAuthorizes.setImageResource(R.drawable.space4car_default_image_horizontal_xxxdpi);
                    }
                });
            }else{
                // With no product images, the default image is shown directly and the progress bar
                // is hidden.
                progress_Bar.setVisibility(View.GONE);
                imgAuthorizes.setImageResource(R.drawable.space4car_default_image_horizontal_xxxdpi);
            }

            tv_apdt_name.setText(apdt_data.getApdt_name());
            tv_apdt_description.setText(apdt_data.getApdt_description());

            if(apdt_data.getProduct_spec_array()!=null &&
                    apdt_data.getProduct_spec_array().size()>0){
                tv_apdt_name.setText(apdt_data.getApdt_name());
                tv_apdt_description.setText(apdt_data.getApdt_description());

                DecimalFormat df = new DecimalFormat("#,###");
                List<Integer> temp = new ArrayList<>();
                // Each spec's price string is parsed as an Integer, so a non-numeric price throws
                // NumberFormatException.
                for (int i=0;i<apdt_data.getProduct_spec_array().size();i++){
                    temp.add(Integer.valueOf(apdt_data.getProduct_spec_array().get(i).getApts_price()));
                }
                int minPrice = Collections.min(temp);
                int maxPrice = Collections.max(temp);
                // The "from" label appears only when prices differ; for specs priced 300 and 1200
                // the label shows and the price reads "$300".
                if(minPrice<maxPrice){
                    tv_price_start.setVisibility(View.VISIBLE);
                }else{
                    tv_price_start.setVisibility(View.GONE);
                }
                // The minimum is formatted with thousands grouping, so 1500 becomes "1,500".
                String price = df.format(Double.valueOf(String.valueOf(minPrice)));

                // The store's fraction is scaled to a percent and truncated; 0.15 shows "15%",
                // while 0.005 gives 0.5, which truncates to 0 and hides the label.
                float bonusPercent = authorizedStoreOfferNews.getAsad().getAs().getM_as_s4c_bonus_point_percent()*100f;
                m_as_s4c_bonus_point_percent = authorizedStoreOfferNews.getAsad().getAs().getM_as_s4c_bonus_point_percent();
                int BonusPoints=(int)bonusPercent;
                if(BonusPoints==0){
                    tv_bonus_point_percentage.setVisibility(View.GONE);
                }

                tv_price.setText("$"+price);
                tv_bonus_point_percentage.setText("可折抵紅利點數"+BonusPoints+"%");
            }
            // The scroll listener is registered only on this product path, so startIndex has no
            // effect when there is no product.
            scrollView.getViewTreeObserver().addOnPreDrawListener(scrollToBottomOnPreDrawListener);
        }else{
            linear_productPaymentLayout.setVisibility(View.GONE);
            linear_productLayout.setVisibility(View.GONE);
            btn_gotodetail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs before every draw while registered, and returning true lets each draw go ahead. The
     * scroll is posted so it happens after the current layout pass.
     */
    ViewTreeObserver.OnPreDrawListener scrollToBottomOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            if (startIndex == 2) {
                scrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                startIndex = 0;
            }
            return true;
        }};

    @Override
    public void onClick(View view) {
        Fragment fragment;
        Bundle bundle;
        String id;
        switch (view.getId()) {
            // A complaint targets the product (type "20", product id) when one exists, otherwise
            // the promotion itself (type "15", promotion id).
            case R.id.linearBtn_Complaints:
                fragment = new ComplanitFragment();
                bundle = new Bundle();
                if(apdt_data!=null){
                    bundle.putString("cpl_type","20");
                    id = apdt_data.getApdt_id();
                }else{
                    bundle.putString("cpl_type","15");
                    id = authorizedStoreOfferNews.getM_asad_id();
                }
                bundle.putString("cpl_id",id);
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(fragment);
                break;
            // The toolbar is hidden before the spec check, and the purchase screen receives the
            // whole promotion plus the raw bonus fraction. This button is enabled only when init
            // found a product.
            case R.id.btn_payment:
                /*
                * 到付款
                * */
                ((MainActivity) getActivity()).hideToolBar();
                if(apdt_data.getProduct_spec_array()!=null &&
                        apdt_data.getProduct_spec_array().size()>0){
                    ((MainActivity) getActivity()).addFragment_v3(ProductGroupFragment.newInstance(authorizedStoreOfferNews, m_as_s4c_bonus_point_percent));
                }
                break;

            // The store details screen gets the store's URL and serial number and the store object
            // serialized as JSON.
            case R.id.btn_gotodetail:
                fragment = new AuthorizeStoreDetailsFragment();
                bundle = new Bundle();
                bundle.putString("m_as_url", authorizedStoreOfferNews.getAsad().getAs().getM_as_url());
                bundle.putString("m_as_sn", authorizedStoreOfferNews.getAsad().getAs().getM_as_sn());
                bundle.putString("authorizedStoreData", new Gson().toJson(authorizedStoreOfferNews.getAsad().getAs()));
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(fragment);
                break;
        }

    }
}
