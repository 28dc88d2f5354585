/*
 * Base for list adapters that holds a List of items and a LayoutInflater made from the given
 * context; subclasses supply getView and read items directly. setItems and appendItems change the
 * data without notifying, so callers must call notifyDataSetChanged afterwards.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	
	protected Context context;
	
	private LayoutInflater inflater;
	
	protected List<T> items;
	
	public BaseListAdapter(Context context, List<T> list) {
		items = list;
		initInflater(context);
	}
	
	private void initInflater(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setItems(List<T> list) {
		this.items = list;
	}
	
	public List<T> getItems() {
		return items;
	}
	
	public void appendItems(List<T> list) {
		// Needs a non-null list that supports addAll.
		items.addAll(list);
	}
	
	protected LayoutInflater getInflater() {
		return inflater;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
