/*
 * Shows the member's own partner stores as a pull-to-refresh list, with an add button above it.
 * The constructor wires the views and starts the first load. getMemberAuthorizedStore fetches the
 * stores with the stored token, keeps the reply in mAuthorizedStore and rebuilds the list from it.
 * A row click reads the same reply by position, then opens the edit or promotion fragment through
 * openStore. openStore passes the store as JSON together with an edit flag.
 */
package com.app.uparking.AuthorizedStore.TabLayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.AuthorizedStoreApi;
import com.app.uparking.AuthorizedStore.AddAuthorizeStoreFragment;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore_data;
import com.app.uparking.AuthorizedStore.AuthorizedStorePromotionFragment;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_AuthorizedStore;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The store tabs' second page, 我的店家: the member's own stores (GetMemberAuthorizedStore). A store opens its edit
 * form or its promotion; 刊登店家 registers a new store. Pull down to list them again.
 */
public class AuthorizedStorePageTwo extends AuthorizedStorePageView {
    /**
     * Must be a MainActivity, because openStore and the error path cast it to one.
     */
    private FragmentActivity activity;
    private String token;
    private ListView mListView;
    private TextView lblAuthorizedStore;
    private SwipeRefreshLayout laySwipe;
    /**
     * Last successful reply; row positions index its data list.
     */
    private AuthorizedStore mAuthorizedStore;

    public AuthorizedStorePageTwo(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        // Read once, when the page is built; an empty token means no member is logged in.
        token = UparkingUtil.GetMemberInfo(activity).getToken();
        View view = LayoutInflater.from(activity).inflate(R.layout.authorizedstore_mine_layout, null);
        mListView = view.findViewById(R.id.list_authorized_store);
        lblAuthorizedStore = view.findViewById(R.id.tv_LogHint);
        laySwipe = view.findViewById(R.id.laySwipe_AuthorizedStore);
        // A pull-down runs the same query again and replaces the whole list.
        laySwipe.setOnRefreshListener(this::getMemberAuthorizedStore);
        // A new store goes to the form with edit flag "0" and no store data.
        view.findViewById(R.id.btn_add_store).setOnClickListener(v -> openStore(new AddAuthorizeStoreFragment(), null, "0"));
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            // Rows are built from this same data list in the same order, so the row position picks
            // the matching store.
            AuthorizedStore_data store = mAuthorizedStore.getData().get(position);
            // Item 0 opens the edit form and item 1 the promotion page; both get edit flag "1" and
            // the chosen store.
            new AlertDialog.Builder(activity).setTitle(store.getM_as_name())
                    .setItems(new String[]{"編輯店家", "店家推廣"}, (dialog, which) ->
                            openStore(which == 0 ? new AddAuthorizeStoreFragment() : new AuthorizedStorePromotionFragment(), store, "1"))
                    .show();
        });
        addView(view);
        // The first load starts at construction, before the page is ever shown.
        getMemberAuthorizedStore();
    }

    /**
     * Both target fragments read the store from the "authorizedStoreData" key and the mode from
     * "authorizesetore_edit".
     */
    private void openStore(Fragment fragment, AuthorizedStore_data store, String edit) {
        Bundle bundle = new Bundle();
        bundle.putString("authorizesetore_edit", edit);
        bundle.putString("authorizedStoreData", new Gson().toJson(store));
        fragment.setArguments(bundle);
        ((MainActivity) activity).addFragment(fragment);
    }

    public void getMemberAuthorizedStore() {
        // Without a token no request is sent; the spinner stops and a login hint replaces the
        // list.
        if (token.equals("")) {
            laySwipe.setRefreshing(false);
            lblAuthorizedStore.setVisibility(VISIBLE);
            lblAuthorizedStore.setText("請先登入");
            return;
        }
        // Shows the spinner until onNext or onError clears it.
        laySwipe.setRefreshing(true);
        AuthorizedStoreApi api = new AuthorizedStoreApi(activity);
        api.setApiResponseListener(new ApiResponseListener_AuthorizedStore() {
            @Override
            public void onNext(AuthorizedStore authorizedStore) {
                laySwipe.setRefreshing(false);
                // "1" marks success; the reply is then kept so that row clicks can resolve
                // positions against it.
                if (authorizedStore.getResult().equals("1")) {
                    mAuthorizedStore = authorizedStore;
                    List<String> stores = new ArrayList<>();
                    // Each row is the name, a line break, then the city and both address lines
                    // joined with no separator.
                    for (AuthorizedStore_data store : authorizedStore.getData())
                        stores.add(store.getM_as_name() + "\n" + store.getM_as_address_city() + store.getM_as_address_line1() + store.getM_as_address_line2());
                    // A new adapter is set on each load, so the old rows are dropped rather than
                    // merged.
                    mListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, stores));
                    lblAuthorizedStore.setVisibility(GONE);
                } else if ("SCID0000000009".equals(authorizedStore.getSystemCode())) {
                    ((MainActivity) activity).errorHandler("SCID0000000009");
                } else {
                    // Any other failure clears the list and shows the no-store hint;
                    // mAuthorizedStore keeps the previous reply.
                    mListView.setAdapter(null);
                    lblAuthorizedStore.setVisibility(VISIBLE);
                    lblAuthorizedStore.setText("您沒有任何特約店家");
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(String title, String message) {
                // On error only the spinner stops; the list and hint stay as they were.
                laySwipe.setRefreshing(false);
            }
        });
        // Sends the request with the member token; the reply arrives in onNext above.
        api.execute3(token);
    }
}
