/*
 * Shows one row per category group, each row holding a non-scrolling grid of that group's
 * categories. Every getView builds a fresh CategoryAdapter over the group's items, plus a click
 * listener bound to it, so a tap opens the category at the tapped grid position.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.CategoryModel;
import com.pelvenix.xposedstore.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * 分类分组Adapter
 */
public class CategoryAdapter2 extends BaseListAdapter<CategoryAdapter2.CategoryGroup> {

	public CategoryAdapter2(Context context) {
		this(context, null);
	}

	public CategoryAdapter2(Context context, List<CategoryGroup> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CategoryGroup data = items.get(position);

		CategoryHolder holder;
		View view = convertView;
		if (null == view) {
			view = getInflater().inflate(R.layout.category_item, null);
			holder = new CategoryHolder();
			x.view().inject(holder, view);
			view.setTag(holder);
		} else {
			holder = (CategoryHolder) view.getTag();
		}

		// Created anew on each bind, even for a recycled row, so the grid shows the current group
		// and not the row's previous one.
		final CategoryAdapter gridAdapter = new CategoryAdapter(context,
				data.getItems());
		holder.gridView.setAdapter(gridAdapter);
		holder.gridView
				.setOnItemClickListener(new CategoryItemClickListener(this,gridAdapter));

		return view;
	}

	class CategoryHolder {

		@ViewInject(R.id.category_gv)
		private NoScrollGridView gridView;

	}

	public static class CategoryGroup {

		/**
		 * Categories shown in this group's grid; getItems returns this list itself.
		 */
		private ArrayList<CategoryModel> items;

		public ArrayList<CategoryModel> getItems() {
			return items;
		}

		public void setItems(ArrayList<CategoryModel> items) {
			this.items = items;
		}

	}
}
