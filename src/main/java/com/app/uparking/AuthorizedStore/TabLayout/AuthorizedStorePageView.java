package com.app.uparking.AuthorizedStore.TabLayout;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * Base of the pages in AuthorizedStoreTabFragment's pager. Each page is a view holding its own
 * content; the tab fragment hands activity results on to every page.
 */
public abstract class AuthorizedStorePageView extends RelativeLayout {

    public AuthorizedStorePageView(Context context) {
        super(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
