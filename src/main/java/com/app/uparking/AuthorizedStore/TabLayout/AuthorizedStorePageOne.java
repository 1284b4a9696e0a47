/*
 * Shows a paged, location-aware list of authorized stores in a tab page, with keyword search by
 * typing, by button or by voice, pull-to-refresh and one native ad slot. Every search path sets or
 * advances currentPage and then calls getLocationManager, which picks last-known coordinates or
 * fixed fallback ones and calls getAuthorizedStoreGpsSearch. That method's onNext takes one of
 * three paths: it replaces allAuthorizedStore and rebuilds the adapter through initView, appends a
 * later page to the existing adapter, or, when m_as_id is non-empty, opens the matching store's
 * detail fragment directly. currentPage, totalPage, isLoading and allAuthorizedStore are shared by
 * the scroll listener, the text watcher, the refresh listener and the response callback.
 */
package com.app.uparking.AuthorizedStore.TabLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.AuthorizedStoreApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreOfferNews;
import com.app.uparking.AuthorizedStore.AuthorizeStoreDetailsFragment;
import com.app.uparking.AuthorizedStore.AuthorizedStoreRecylerAdapter;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_AuthorizedStore;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One tab page of the authorized-store screen, built entirely in the constructor; the parent
 * AuthorizedStorePageView hosts the inflated layout and forwards activity results to
 * onActivityResult.
 */
public class AuthorizedStorePageOne extends AuthorizedStorePageView{

    /**
     * Gates infinite scroll: the scroll listener fetches the next page only while this is true.
     * onNext sets it false when the response reports exactly one page or when paging passes the
     * last page, and true otherwise.
     */
    private boolean isLoading;
    /**
     * Accumulated list shown by the adapter: a page-1 response replaces it, later pages append
     * their data, and pull-to-refresh or a "2" result sets it to null. Item clicks index into its
     * data, so it must stay in the adapter's order.
     */
    private AuthorizedStore allAuthorizedStore = null;
    private RecyclerView mRecyclerView;
    private NestedScrollView mNestedScrollView;
    public SwipeRefreshLayout laySwipeGpsSearch;
    private TextView text_bonus,tv_bonus, tv_total, tv_totalCount, lblAuthorizedStore;
    private EditText mAuthorizedStroreSearch;
    private LocationManager mLocationManager;
    private String GPS_Str;
    private static final int REQUEST_CODE = 1234;
    private LinearLayout mLinearLayout;
    private AuthorizedStoreTabFragment fragment;
    /**
     * currentPage is 1-based and is reset to 1 by every new search; totalPage is copied from the
     * latest successful response and compared against currentPage to detect the end.
     */
    private int currentPage = 1, totalPage = 0;
    private AuthorizedStoreRecylerAdapter mAuthorizedStoreRecylerAdapter;
    private ImageButton btnVoiceRec, btnSearchRec, btn_NoInformation, btnClearSearchText;
    private CardView cardView_PlaceSearch;
    private MemberInfo memberInfo;
    /**
     * When non-empty, the next response is scanned for a store with this id and its details open
     * instead of the list; several error results reset it to "".
     */
    private String m_as_id = "", token;
    private String member_id;
    FragmentActivity activity;
    /**
     * Copied once from UparkingConst at construction, so later changes to that constant are not
     * shown until the page is rebuilt.
     */
    private int own_bonus_point;
    private SharedPreferences settings;

    //原生廣告
    private NativeAd mNativeAd;

    /**
     * Member info is read before setupViews because setupViews starts the first search, which
     * needs token and fragment.
     */
    public AuthorizedStorePageOne(FragmentActivity currentActivity, AuthorizedStoreTabFragment listFragment, String m_as_id) {
        super(currentActivity);
        activity = currentActivity;
        fragment = listFragment;
        this.m_as_id = m_as_id;
        memberInfo = UparkingUtil.GetMemberInfo(activity);
        token = memberInfo.getToken();
        member_id = memberInfo.getMember_id();
        // Value shown later as "$" followed by the number, e.g. 120 is displayed as "$120".
        own_bonus_point = UparkingConst.bonus_point_intent_result;
        settings = activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

        LayoutInflater inflater = LayoutInflater.from(currentActivity);
        // Inflated without a parent; setupViews adds the root to this view as its last step.
        setupViews(inflater.inflate(R.layout.authorizedstore_layout, null));
    }

    /**
     * Binds the views, starts the first page-1 search, wires the listeners, starts ad
     * initialization and finally attaches the root.
     */
    void setupViews(View root) {
        mRecyclerView = root.findViewById(R.id.recycler_list);
        mLinearLayout = root.findViewById(R.id.lnearLayoutInformation);
        cardView_PlaceSearch = root.findViewById(R.id.cardView_PlaceSearch);
        mAuthorizedStroreSearch = root.findViewById(R.id.places_autocomplete);
        btnSearchRec = root.findViewById(R.id.btnSearchRec);
        btnVoiceRec = root.findViewById(R.id.btnVoiceRec);
        btn_NoInformation = root.findViewById(R.id.btn_NoInformation);
        btnClearSearchText = root.findViewById(R.id.btnClearSearchText);
        lblAuthorizedStore = root.findViewById(R.id.tv_LogHint);
        tv_totalCount = root.findViewById(R.id.tv_totalCount);
        tv_total = root.findViewById(R.id.tv_total);
        tv_bonus = root.findViewById(R.id.tv_bonus_point);
        text_bonus = root.findViewById(R.id.text_bonus);
        tv_total.setText("特約店數量");
        text_bonus.setText("紅利點數");
        mNestedScrollView = root.findViewById(R.id.nestedScrollView);
        laySwipeGpsSearch = root.findViewById(R.id.laySwipe_AuthorizedStore);
        // The search card is always visible here, and the no-information button stays hidden until
        // a response changes the layout.
        cardView_PlaceSearch.setVisibility(VISIBLE);
        btn_NoInformation.setVisibility(GONE);

        laySwipeGpsSearch.setOnRefreshListener(onSwipeToRefresh);
        laySwipeGpsSearch.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        // Every item gets the full list width and wraps its own height, overriding the manager's
        // default item params.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };

        mRecyclerView.setLayoutManager(mLayoutManager);
        // First search, using the current box text and page 1. It runs before initListener
        // attaches the text watcher, so this setup does not also trigger a debounced search.
        getLocationManager(mAuthorizedStroreSearch.getText().toString(), token, currentPage);
        initListener();

        //原生廣告
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                try {

                    // Ads load in debug builds; otherwise they load only for a member whose
                    // getIs_administrator() returns 0. Any exception here is swallowed, so a
                    // failure simply leaves the ad slot empty.
                    if (UparkingConst.DEBUG(activity)){
                        loadNativeAds(root);
                    }else {
                        //隱藏原生廣告
                        if (memberInfo!=null && memberInfo.getIs_administrator()==0){
                            loadNativeAds(root);
                        }

                    }

                } catch (Exception e) {

                }
            }
        });

        addView(root);
    }

    /**
     * Builds an AdLoader whose unit id string depends on the DEBUG flag and fills the
     * fl_adplaceholder frame once an ad arrives.
     */
    private void loadNativeAds(View root) {


        AdLoader.Builder builder;
        if (UparkingConst.DEBUG(activity)){
            builder = new AdLoader.Builder(activity, activity.getString(R.string.admob_unit_debug_ID));
        }else {
            builder = new AdLoader.Builder(activity, activity.getString(R.string.admob_unit_ID));
        }
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                // Any previous ad is destroyed before the reference is replaced, so only the
                // latest ad stays alive.
                if (mNativeAd != null) {
                    mNativeAd.destroy();
                }
                mNativeAd = nativeAd;

                FrameLayout frameLayout = root.findViewById(R.id.fl_adplaceholder);
                NativeAdView adView = (NativeAdView) activity.getLayoutInflater()
                        .inflate(R.layout.ad_unit_authorizedstore, null);
                populateNativeAdView(mNativeAd, adView);
                // The frame is cleared first, so repeated loads never stack more than one ad view.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // A failed load only calls super, which leaves the placeholder as it was and shows no
        // message.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());


    }

    /**
     * Registers each child view with the NativeAdView for its asset role, fills it from the ad and
     * hides any optional asset the ad lacks.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        // Raises the tv_ad label above the media view so it stays visible over the image.
        adView.findViewById(R.id.tv_ad).bringToFront();

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline is guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        mediaView.setMediaContent(nativeAd.getMediaContent());

        // The body, icon and advertiser are optional, so each view is hidden when its asset is
        // null and shown again otherwise; the visible state must be reset because the views could
        // be reused.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);



    }


    /**
     * Creates a new adapter over allAuthorizedStore on every call, which resets the list. It is
     * called only after a page-1 or "not found" response; later pages go through updateList
     * instead.
     */
    private void initView(View view, AuthorizedStoreOfferNews news, int total_page) {
        if (mRecyclerView != null) {
            mAuthorizedStoreRecylerAdapter = new AuthorizedStoreRecylerAdapter(activity, allAuthorizedStore, 0, token, fragment);
            mRecyclerView.setAdapter(mAuthorizedStoreRecylerAdapter);
            mAuthorizedStoreRecylerAdapter.setOnItemClickListener(new AuthorizedStoreRecylerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    if (allAuthorizedStore != null) {
                        AuthorizeStoreDetailsFragment authorizeStore = new AuthorizeStoreDetailsFragment();
                        Bundle args = new Bundle();
                        // position indexes allAuthorizedStore.getData(), so it must match the
                        // adapter's order; the whole item is serialized with Gson to give the
                        // detail fragment a full copy.
                        args.putString("m_as_url", allAuthorizedStore.getData().get(position).getM_as_url());
                        args.putString("m_as_sn", allAuthorizedStore.getData().get(position).getM_as_sn());
                        Gson gson = new Gson();
                        String allData = gson.toJson(allAuthorizedStore.getData().get(position));
                        args.putString("authorizedStoreData", allData);
                        authorizeStore.setArguments(args);
                        ((MainActivity) activity).addFragment(authorizeStore);
                    }
                }
            });

            // Removes older listeners first; without this, each rebuild would add another listener
            // and one scroll could trigger several page fetches.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // canScrollVertically(1) is false once the outer NestedScrollView has reached
                    // its bottom. For example, after page 1 of 3, reaching the bottom sets
                    // currentPage to 2 and fetches it with the current box text.
                    if (!mNestedScrollView.canScrollVertically(1) && isLoading) {
                        currentPage += 1;
                        getLocationManager(mAuthorizedStroreSearch.getText().toString(), token, currentPage);
                    }
                }
            });
        }
    }

    /**
     * Debounce interval in milliseconds for typed searches.
     */
    private final long DELAY = 1000;

    /**
     * Debounces typing: each change cancels the pending search and schedules a new one DELAY ms
     * later, so only the last change in a burst starts a search.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        final Handler handler = new Handler();
        Runnable pendingSearch;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Cancels the search scheduled by the previous keystroke. Typing "abc" quickly
            // therefore runs one search, about 1 s after the "c".
            handler.removeCallbacks(pendingSearch);
        }

        @Override
        public void onTextChanged(final CharSequence text, int start, int before, int count) {
            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    // A search still waiting when the user has left the screen is dropped.
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    // Stores the text as it was at this change, while the request itself reads the
                    // box again when the runnable runs; both normally agree because any later
                    // change cancels this runnable.
                    UparkingConst.key_word = (text + "");
                    currentPage = 1;
                    getLocationManager(mAuthorizedStroreSearch.getText().toString(), token, currentPage);
                }
            };
            handler.postDelayed(pendingSearch, DELAY);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Wires the clear, search and voice buttons and then the text watcher. All of them restart the
     * search at page 1 except voice, which only fills the box.
     */
    private void initListener() {
        btnClearSearchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText also fires the text watcher, so besides the immediate search below, a
                // second page-1 search is scheduled 1 s later.
                mAuthorizedStroreSearch.setText("");
                UparkingConst.key_word = "";
                currentPage = 1;
                getLocationManager(mAuthorizedStroreSearch.getText().toString(), token, currentPage);

            }
        });

        // Searches at once and skips the debounce; a search the watcher already scheduled can
        // still run afterwards.
        btnSearchRec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = mAuthorizedStroreSearch.getText().toString();
                UparkingConst.key_word = str;
                currentPage = 1;
                getLocationManager(str, token, currentPage);
            }
        });

        btnVoiceRec.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startVoiceRecognitionActivity();
            }
        });

        mAuthorizedStroreSearch.addTextChangedListener(textWatcher);
    }


    /**
     * Shows the progress dialog and the refresh spinner; both are hidden in onCompleted and
     * onError. onNext decides whether to replace the list, append a page, open one store, or show
     * a message.
     */
    public void getAuthorizedStoreGpsSearch(String token, String key_word, double Lon, double Lat, int current_page) {
        ((MainActivity) activity).showProgressDialog();
        btn_NoInformation.setVisibility(View.GONE);
        laySwipeGpsSearch.setRefreshing(true);
        AuthorizedStoreApi authorizedStoreApi = new AuthorizedStoreApi(activity);
        authorizedStoreApi.setApiResponseListener(new ApiResponseListener_AuthorizedStore() {
            @Override
            public void onCompleted() {
                //完成
                ((MainActivity) activity).hideProgressDialog();
                laySwipeGpsSearch.setRefreshing(false);
            }

            @Override
            public void onError(String code, String e) {
                //錯誤
                ((MainActivity) activity).hideProgressDialog();
                laySwipeGpsSearch.setRefreshing(false);

            }

            @Override
            public void onNext(AuthorizedStore authorizedStore) {
                // "1" is the success result; any other value is handled by the else branch further
                // down.
                if (authorizedStore.getResult().equals("1")) {
                    // A non-empty page shows the total count and the bonus; an empty page hides
                    // the info bar and shows the no-stores label instead.
                    if (authorizedStore.getData().size() > 0) {
                        int totalCount = authorizedStore.getTotal_cnt();
                        mLinearLayout.setVisibility(View.VISIBLE);
                        tv_totalCount.setText(String.valueOf(totalCount));
                        tv_totalCount.setVisibility(View.VISIBLE);
                        lblAuthorizedStore.setVisibility(View.GONE);
                        tv_bonus.setText("$"+own_bonus_point);
                    } else {
                        mLinearLayout.setVisibility(View.GONE);
                        tv_totalCount.setVisibility(View.GONE);
                        lblAuthorizedStore.setVisibility(View.VISIBLE);
                        lblAuthorizedStore.setText("目前沒有任何\n店家資訊");
                    }

                    // For example, totalPage 1 disables further paging, while totalPage 0 or 3
                    // leaves it enabled.
                    totalPage = authorizedStore.getTotal_page();
                    if (totalPage == 1) {
                        isLoading = false;
                    } else {
                        isLoading = true;
                    }
                    // List mode: page 1 replaces the stored data and falls through to initView.
                    // Later pages up to totalPage are appended to both allAuthorizedStore and the
                    // adapter, returning early so the list is not rebuilt. A page past totalPage
                    // only stops paging and shows an end-of-list snackbar.
                    if (m_as_id.equals("") || m_as_id == null) {
                        if (currentPage == 1) {
                            allAuthorizedStore = authorizedStore;
                        } else {
                            if (currentPage <= totalPage) {
                                allAuthorizedStore.getData().addAll(authorizedStore.getData());
                                mAuthorizedStoreRecylerAdapter.updateList(authorizedStore);
                                return;
                            } else {
                                isLoading = false;
                                ((MainActivity) activity).mSnackbarMessage("已無其他生活圈店家資訊");
                                return;
                            }
                        }

                    } else {
                        // Direct-open mode: the first store whose id equals m_as_id opens its
                        // detail fragment, built the same way as an item click. If no store
                        // matches, the method returns without building a list.
                        for (int x = 0; x < authorizedStore.getData().size(); x++) {
                            if (authorizedStore.getData().size() > 0) {
                                if (authorizedStore.getData().get(x).getM_as_id().equals(m_as_id)) {
                                    AuthorizeStoreDetailsFragment authorizeStore = new AuthorizeStoreDetailsFragment();
                                    Bundle args = new Bundle();
                                    args.putString("m_as_url", authorizedStore.getData().get(x).getM_as_url());
                                    args.putString("m_as_sn", authorizedStore.getData().get(x).getM_as_sn());
                                    Gson gson = new Gson();
                                    String allData = gson.toJson(authorizedStore.getData().get(x));
                                    args.putString("authorizedStoreData", allData);
                                    authorizeStore.setArguments(args);
                                    ((MainActivity) activity).addFragment(authorizeStore);
                                    return;
                                }
                            }
                        }
                        return;

                    }
                    // Reached only for a page-1 response in list mode.
                    initView(laySwipeGpsSearch, null, totalPage);
                } else {
                    // This specific system code clears m_as_id and hands the error to
                    // MainActivity.errorHandler, skipping every other handling.
                    if(authorizedStore.getSystemCode()!=null){
                        if(authorizedStore.getSystemCode().equals("SCID0000000009")){
                            m_as_id="";
                            ((MainActivity)activity).errorHandler("SCID0000000009");
                            return;
                        }
                    }
                    // Result "2": while currentPage is within totalPage, a not-found label is
                    // shown and the data is set to null before the rebuild below. Past the last
                    // page, paging stops and only an end message appears.
                    if(authorizedStore.getResult().equals("2")){
                        m_as_id="";
                        if (currentPage <= totalPage) {
                            lblAuthorizedStore.setVisibility(View.VISIBLE);
                            lblAuthorizedStore.setText("查無此店家");
                            allAuthorizedStore = null;
                        } else {
                            isLoading = false;
                            if(activity!=null){
                                ((MainActivity) activity).mSnackbarMessage("已經到底了");
                            }
                            return;

                        }
                    }else{
                        // Any other non-success result shows the server's description in a
                        // snackbar and leaves the list unchanged.
                        if(activity!=null){
                            ((MainActivity) activity).mSnackbarMessage(authorizedStore.getDescription());
                        }
                        return;

                    }

                    initView(laySwipeGpsSearch, null, totalPage);
                }
            }
        });

        // Sends m_as_id along with the query, so a set id also affects the request itself and not
        // only the handling of its response.
        authorizedStoreApi.execute4(token, key_word, Lon, Lat, current_page, m_as_id, 50);

    }

    /**
     * Picks coordinates for the request and always ends in exactly one getAuthorizedStoreGpsSearch
     * call. Without fine or coarse location permission, the fixed fallback coordinates are sent.
     */
    private void getLocationManager(String key_word, String token, int current_page) {
        double Lon = 121.5605711;
        double Lat = 25.0330352;
        // Either permission is enough. Providers are tried in the order network, GPS, passive, and
        // the first one with a last-known fix is used.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(fragment.getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                GPS_Str = LocationManager.NETWORK_PROVIDER;
            } else if (mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                GPS_Str = LocationManager.GPS_PROVIDER;
            } else if (mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                GPS_Str = LocationManager.PASSIVE_PROVIDER;
            } else {
                // No provider has a fix: the search goes out with the fallback coordinates. For a
                // member with a non-empty token, a dialog is then built whose confirm button opens
                // the system location settings. The return prevents a second request.
                getAuthorizedStoreGpsSearch(token, key_word, Lon, Lat, current_page);
                if (memberInfo != null && !memberInfo.getToken().equals("")) {
                    DialogMessage mDialog = new DialogMessage((MainActivity) fragment.getActivity(), "定位服務通知", "尚未開啟定位服務或提升定位精確度，按下確定前往開啟。", "確定", "取消", null, null);
                    mDialog.setDialogListener(new DialogListener() {
                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onPositiveClick() {
                            if (fragment.getActivity() != null) {
                                fragment.getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }

                        @Override
                        public void onNeutralButton() {

                        }
                    });
                }
                return;
            }
            // A single update is requested from the chosen provider. The listener ignores it, so
            // coordinates come only from getLastKnownLocation on the next line.
            mLocationManager.requestSingleUpdate(
                    GPS_Str,
                    locationListener,
                    null);
            // Read again from the chosen provider; if it is now null, the fallback coordinates
            // stay.
            Location location = mLocationManager.getLastKnownLocation(GPS_Str);
            if (location != null) {
                Lon = location.getLongitude();
                Lat = location.getLatitude();
            }
        }
        getAuthorizedStoreGpsSearch(token, key_word, Lon, Lat, current_page);
    }

    /**
     * Required by requestSingleUpdate; all of its callbacks are empty, so delivered updates are
     * discarded.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Pull-to-refresh: clears the accumulated data and reloads page 1 with the current search
     * text.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {


        @Override
        public void onRefresh() {
            currentPage = 1;
            allAuthorizedStore = null;
            getLocationManager(mAuthorizedStroreSearch.getText().toString(), token, currentPage);

        }
    };

    /**
     * Opens the speech recognizer in free-form mode with the Taiwan locale tag as both language
     * and preference, and starts it through the fragment with REQUEST_CODE.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        Locale locale = Locale.TAIWAN;
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, locale.toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, false);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說...");
        fragment.startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The first recognition match replaces the search text; that setText fires the text
        // watcher, so the search runs after the usual 1 s delay.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String returnString = (String) matches.get(0);
            mAuthorizedStroreSearch.setText(returnString);
        }
    }

}
