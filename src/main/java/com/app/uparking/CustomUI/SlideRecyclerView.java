package com.app.uparking.CustomUI;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Product list of the payment detail page. Its rows carry their own remove buttons, so it is a
 * plain RecyclerView.
 */
public class SlideRecyclerView extends RecyclerView {

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
