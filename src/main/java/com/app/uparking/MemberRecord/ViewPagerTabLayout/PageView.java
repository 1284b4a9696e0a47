package com.app.uparking.MemberRecord.ViewPagerTabLayout;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A page of the payment list's pager: the page is itself the View the pager shows.
 */
public abstract class PageView extends RelativeLayout {
    public PageView(Context context) {
        super(context);
    }

    public abstract void refresh();
}
