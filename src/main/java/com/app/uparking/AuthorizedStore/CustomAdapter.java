package com.app.uparking.AuthorizedStore;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.app.uparking.R;

import java.util.List;

/**
 * Spinner adapter for product specs; each entry is "description $price\nsecondary description",
 * shown on two lines.
 */
public class CustomAdapter extends ArrayAdapter<String> {

    public CustomAdapter(Context context, List<String> dataList) {
        super(context, R.layout.spinner_item2, dataList);
    }
}
