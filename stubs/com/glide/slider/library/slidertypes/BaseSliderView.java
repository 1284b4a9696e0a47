package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Stand-in for the Glide slider library (not served): one slide of a SliderLayout, with its image
 * (a URL, file or drawable resource, loaded with Glide), description and bundle; a tap on the slide
 * calls its OnSliderClickListener.
 */
public abstract class BaseSliderView {
    protected final Context context;
    private String description;
    private Object image;
    private RequestOptions requestOptions;
    private Bundle bundle;
    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BaseSliderView image(String url) {
        image = url;
        return this;
    }

    public BaseSliderView image(File file) {
        image = file;
        return this;
    }

    public BaseSliderView image(int resId) {
        image = resId;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
        return this;
    }

    /** The slide's view, made anew each time the slider shows it. */
    public abstract View getView();

    /** Loads the image into target and makes a tap on view report this slide. */
    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSliderClickListener != null) onSliderClickListener.onSliderClick(BaseSliderView.this);
            }
        });
        RequestBuilder<?> request = Glide.with(context).load(image);
        if (requestOptions != null) request = request.apply(requestOptions);
        request.into(target);
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
