package com.zenvabex.sdkinteractivity.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter so that its rows repeat without end: after the last row the first comes
 * again.
 */
public class AMCircularListAdapter extends BaseAdapter {

	private ListAdapter adapter;

	public AMCircularListAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position % adapter.getCount());
	}

	@Override
	public long getItemId(int position) {
		return position % adapter.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position % adapter.getCount(), convertView, parent);
	}
}
