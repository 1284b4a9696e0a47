package com.app.uparking.AuthorizedStore;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;
import com.app.uparking.ParkingSpaceBookingManagement.AoutorizedRecyclerViewAdapter;

/**
 * The partner store list of AuthorizedStorePageOne. Rows, pictures and clicks are those of
 * AoutorizedRecyclerViewAdapter; this adds the list page's constructor and paging.
 */
public class AuthorizedStoreRecylerAdapter extends AoutorizedRecyclerViewAdapter {

    public AuthorizedStoreRecylerAdapter(Context context, AuthorizedStore mAuthorizedStore, int nResId, String token, Fragment fragment) {
        super(context, mAuthorizedStore);
    }

    // 加入下一頁的店家
    public void updateList(AuthorizedStore authorizedStore) {
        int start = mAuthorizedStore_data.size();
        if (authorizedStore.getData() != null) {
            for (int i = 0; i < authorizedStore.getData().size(); i++) {
                if (authorizedStore.getData().get(i) != null) {
                    mAuthorizedStore_data.add(authorizedStore.getData().get(i));
                }
            }
        }
        notifyItemRangeInserted(start, mAuthorizedStore_data.size() - start);
    }
}
