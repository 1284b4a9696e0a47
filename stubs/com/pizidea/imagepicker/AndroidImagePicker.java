package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;

import java.util.List;

/**
 * Stand-in for the pizidea image picker (not served): pickMulti opens ImagesGridActivity, which
 * lists the device's images (MediaStore); the ones the user ticks, at most the select limit, go to
 * the listener when the user confirms.
 */
public class AndroidImagePicker {
    private static AndroidImagePicker instance;
    private int selectLimit = 9;
    private OnImagePickCompleteListener listener;

    public static AndroidImagePicker getInstance() {
        if (instance == null) instance = new AndroidImagePicker();
        return instance;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /** showCamera: the grid would offer the camera too; a camera is a device, so this picker lists media only. */
    public void pickMulti(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        this.listener = listener;
        activity.startActivity(new Intent(activity, ImagesGridActivity.class));
    }

    /** Called by ImagesGridActivity with the images the user confirmed. */
    public void notifyImagePickComplete(List<ImageItem> items) {
        if (listener != null) listener.onImagePickComplete(items);
    }

    public void onDestroy() {
        listener = null;
    }

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }
}
