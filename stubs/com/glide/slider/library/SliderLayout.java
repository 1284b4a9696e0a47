/*
 * A ViewPager whose adapter shows one page per added slide, each built by that slide's getView;
 * addSlider and removeAllSliders refresh every page.
 */
package com.glide.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.slidertypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Glide slider library (not served): a ViewPager that shows one slide per added
 * BaseSliderView, swiped by hand.
 */
public class SliderLayout extends ViewPager {
    private final List<BaseSliderView> sliders = new ArrayList<>();

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return sliders.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = sliders.get(position).getView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        getAdapter().notifyDataSetChanged();
    }

    public void removeAllSliders() {
        sliders.clear();
        getAdapter().notifyDataSetChanged();
    }

    /** The slides here change only when swiped, so there is no cycling to stop. */
    public void stopAutoCycle() {
    }
}
