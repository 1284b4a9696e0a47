/*
 * Pages a ViewPager through prebuilt PageView objects, each page being its own view and key.
 */
package com.app.uparking.MemberRecord.ViewPagerTabLayout;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
    private List<PageView> pageList = new ArrayList<>();
    public ViewPagerAdapter(List<PageView> pageList)
    {
        this.pageList = pageList;
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the same PageView it added.
        return object == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Adds the stored page rather than inflating one, so the page keeps its state between
        // visits.
        container.addView(pageList.get(position));
        return pageList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object)
    {
        // Removes the page from the container only; it stays in pageList for reuse.
        container.removeView((View) object);
    }

}
