/*
 * ViewPager adapter over a fixed list of prebuilt views, one per page; the page count is the list
 * size. A page's view is added to the pager when instantiated and removed when destroyed.
 */
package com.velnonor.group.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager适配器：每页是列表中的一个View
 */
public class ProductPaperAdapter extends PagerAdapter {
	private List<View> mListViews;

	public ProductPaperAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mListViews.get(position), 0);
		// The view itself is returned as the page key, which isViewFromObject relies on.
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mListViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check works because instantiateItem returns the page view itself as its key.
		return view == object;
	}
}
