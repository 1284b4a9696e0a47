/*
 * Wraps news items in a ViewPager2 fragment adapter. The constructor copies the non-null entries
 * of the given data into its own list, and each page is built from the entry at its position, so
 * the page count equals that list's size.
 */
package com.app.uparking.NewsRecycler;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.app.uparking.DAO.NewsV2Data;
import com.app.uparking.DAO.NewsV2_data;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlideNewsPagerAdapter extends FragmentStateAdapter {
	private List<NewsV2_data> mNewsV2_data;
	private NewsV2Data newsV2Data;



	public ScreenSlideNewsPagerAdapter(Fragment fragment, NewsV2Data mNewsV2Data) {
		super(fragment);
		this.newsV2Data = mNewsV2Data;
		// A null data object leaves this list empty, so getItemCount returns 0 and no page is
		// created.
		this.mNewsV2_data = new ArrayList<>();
		if(this.newsV2Data != null){
			for(int i =0 ;i<this.newsV2Data.getData().size();i++){
				if(this.newsV2Data.getData().get(i) != null){  // 略過 null 的資料
					this.mNewsV2_data.add(this.newsV2Data.getData().get(i));
				}
			}
		}
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		return NewsViewPageFragment.newInstance(mNewsV2_data.get(position));
	}

	@Override
	public int getItemCount() {
		return mNewsV2_data.size();
	}
}
