/*
 * The images show as a plain checkable list of file names with no thumbnails, unlike the pizidea
 * picker's grid of images.
 */
package com.pizidea.imagepicker.ui.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pizidea image picker's screen (not served): lists the device's images from
 * MediaStore, newest first; the user ticks up to the picker's select limit and confirms with 完成,
 * which hands the ticked ImageItems to AndroidImagePicker's listener and returns RESULT_OK.
 */
public class ImagesGridActivity extends Activity {
    private final List<ImageItem> images = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        List<String> names = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // The thumbnail path is the full image path itself, because no thumbnails are made
                // here.
                images.add(new ImageItem(path, path, cursor.getString(1), null, cursor.getLong(2), ""));
                names.add(cursor.getString(1) != null ? cursor.getString(1) : new File(path).getName());
            }
            cursor.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final Button done = new Button(this);
        done.setText("完成");
        root.addView(done);
        list = new ListView(this);
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > AndroidImagePicker.getInstance().getSelectLimit()) {
                    list.setItemChecked(position, false);
                    Toast.makeText(ImagesGridActivity.this, "最多只能選" + AndroidImagePicker.getInstance().getSelectLimit() + "張", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ImageItem> picked = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) picked.add(images.get(i));
                }
                AndroidImagePicker.getInstance().notifyImagePickComplete(picked);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
