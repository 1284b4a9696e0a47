/*
 * Pages a ViewPager through a fixed list of prebuilt page views. Each view is its own page key:
 * instantiateItem attaches it to the container and returns it, isViewFromObject compares by
 * identity, and destroyItem detaches it, so the page objects and their loaded data outlive
 * detaching.
 */
package com.app.uparking.ParkingLotManagement.TabLayout;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ParkingSpaceSharingPagerAdapter extends PagerAdapter {
    private List<ParkingSpaceSharingPageView> pageList = new ArrayList<>();

    public ParkingSpaceSharingPagerAdapter(List<ParkingSpaceSharingPageView> pageList) {
        // The list is kept by reference.
        this.pageList = pageList;
    }

    /**
     * 获得分页的数量
     */
    @Override
    public int getCount() {
        return pageList.size();
    }

    /**
     * 判断对象和此视图是否是同一个
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    /**
     * 创建一个page
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //向容器中添加一个View并返回
        container.addView(pageList.get(position));
        return pageList.get(position);
    }

    /**
     * 移除一个page
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
