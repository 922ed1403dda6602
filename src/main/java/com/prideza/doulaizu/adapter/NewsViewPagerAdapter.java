/*
 * Pages through a fixed list of prebuilt views; each page's key object is the view itself, added
 * to the container when the page is created and removed when it is destroyed.
 */
package com.prideza.doulaizu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 资讯页的ViewPager适配器，每个导航标签一页，页面视图由调用者创建好传入。
 */
public class NewsViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public NewsViewPagerAdapter(Context context, ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Correct only because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position from the same list, so the view can be added again later.
		container.removeView(views.get(position));
	}
}
