/*
 * Keeps the rows in one list owned by the adapter, which getCount, getItem and getItemId read
 * directly. Callers change that list through getList and then notify, and subclasses build row
 * views from getItem.
 */
package com.prideza.doulaizu.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: rows come from getList(), which callers fill and then call
 * notifyDataSetChanged(). Subclasses only supply getView.
 */
public abstract class $BaseAdapter<T> extends BaseAdapter {
	// The context given to the constructor (an Activity), held weakly.
	protected WeakReference<Context> context;
	/**
	 * Final and never replaced, so a reference obtained from getList stays the live backing list
	 * for the adapter's whole lifetime.
	 */
	private final List<T> list = new ArrayList<T>();

	public $BaseAdapter(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	public Context getContext() {
		return context.get();
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
