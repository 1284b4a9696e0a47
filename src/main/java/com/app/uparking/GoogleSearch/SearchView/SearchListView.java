package com.app.uparking.GoogleSearch.SearchView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Search history list that sits inside the search page's scroll view, so it measures itself to
 * the full height of its rows instead of scrolling on its own.
 */
public class SearchListView extends ListView {

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
