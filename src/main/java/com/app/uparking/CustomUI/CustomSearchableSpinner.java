/*
 * Wraps the library SearchableSpinner so one tap opens its search dialog and the next tap is
 * swallowed. A static flag, shared by all instances, records whether the dialog was just opened.
 * The class implements Parcelable, but writeToParcel writes nothing.
 */
package com.app.uparking.CustomUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

/**
 * The lint suppression covers the absent CREATOR field that Parcelable classes normally declare.
 */
@SuppressLint("ParcelCreator")
public class CustomSearchableSpinner extends SearchableSpinner implements Parcelable {

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static, so opening one spinner's dialog also blocks the next tap on any other instance.
     */
    public static boolean isSpinnerDialogOpen;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP with the flag clear is handed to the library. Taps then alternate: the
        // first opens, the second clears the flag, the third opens again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isSpinnerDialogOpen) {
                isSpinnerDialogOpen = true;
                return super.onTouch(v, event); // the spinner dialog opens here
            } else {
                isSpinnerDialogOpen = false;
            }
        }


        // Touches not handed to the library clear the flag after 500 ms and are consumed by
        // returning true.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isSpinnerDialogOpen = false;
            }
        }, 500L);


        return true;
    }

}
