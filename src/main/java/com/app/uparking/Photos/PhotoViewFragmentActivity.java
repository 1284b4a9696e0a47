/*
 * Builds a scrolling vertical column of images in code, with no layout file, from the intent
 * extras. onCreate parses three JSON extras in a fixed order and then reads the plain-URL extra.
 * Each photo it finds goes to addPhoto, which appends an ImageView loaded by Glide and, when the
 * description is non-empty, a TextView under it. Photos therefore appear grouped by extra, in the
 * order path, paths, paths2, paths3.
 */
package com.app.uparking.Photos;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Full-size photo viewer. The photos come as one of four extras: "path" and "paths2" hold Gson
 * lists of picker ImageItems (path, description), "paths" a Gson list of file logs
 * (fl_full_path + fl_system_file_name, fl_description) or a quoted URL, "paths3" a plain URL.
 * Each photo is shown full width, its description under it.
 */
public class PhotoViewFragmentActivity extends FragmentActivity {

    /**
     * Vertical container inside the ScrollView; addPhoto appends to it, so it must be created
     * before any photo is added.
     */
    private LinearLayout photoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoList = new LinearLayout(this);
        photoList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(photoList);
        setContentView(scrollView);

        // The order of the keys sets the display order on screen. An extra that is absent is
        // skipped.
        for (String key : new String[]{"path", "paths", "paths2"}) {
            String json = getIntent().getStringExtra(key);
            if (json == null) continue;
            // A parse error stops this extra at the failing item. Photos already added stay on
            // screen, and the remaining keys are still tried.
            try {
                // nextValue lets one extra hold either a quoted string, shown as a single URL with
                // no description, or an array of objects. Any other JSON type, such as a bare
                // object, is ignored.
                Object value = new JSONTokener(json).nextValue();
                if (value instanceof String) {
                    addPhoto((String) value, "");
                } else if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // An item with fl_full_path is a file log. Its URL is the path and the
                        // file name joined with no separator added, e.g. "a/" + "b.jpg" gives
                        // "a/b.jpg". optString returns "" for a missing key, so a missing part
                        // simply drops out.
                        if (item.has("fl_full_path")) {
                            addPhoto(item.optString("fl_full_path") + item.optString("fl_system_file_name"), item.optString("fl_description"));
                        } else {
                            addPhoto(item.optString("path"), item.optString("description"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = getIntent().getStringExtra("paths3");
        if (url != null) addPhoto(url, "");
    }

    private void addPhoto(String url, String description) {
        ImageView imageView = new ImageView(this);
        // Full width plus wrap_content height with adjusted bounds keeps the image's aspect ratio
        // while it fills the column.
        imageView.setAdjustViewBounds(true);
        photoList.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Glide.with(this).load(url).into(imageView);
        // description must not be null, because equals is called on it. Callers here pass "" or an
        // optString result, so an empty description adds no TextView.
        if (!description.equals("")) {
            TextView textView = new TextView(this);
            textView.setText(description);
            photoList.addView(textView);
        }
    }
}
