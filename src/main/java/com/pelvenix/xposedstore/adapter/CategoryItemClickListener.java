/*
 * Opens the category tapped in a group's grid, reading it from the grid's own adapter at the
 * tapped position and starting the screen with the outer adapter's context.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.pelvenix.xposedstore.CommonActivity;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
	
	
	final CategoryAdapter2 outer;
	final CategoryAdapter adapter;
	
	CategoryItemClickListener(CategoryAdapter2 outer,CategoryAdapter adapter){
		this.outer =outer;
		this.adapter =adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommonActivity.startForCategory(outer.context,
				adapter.getItems().get(position));
	}
	
}
