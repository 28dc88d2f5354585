/*
 * Shows each category as a rounded image in a list row, reusing rows through a holder whose
 * ImageView xUtils injects from the @ViewInject id. A new row is inflated and tagged with its
 * holder, and a recycled row gives back its holder from the tag. Either way, the picture of the
 * item at that position is bound with the shared image options.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.CategoryModel;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CategoryAdapter extends BaseListAdapter<CategoryModel> {

	/**
	 * 5dp corner radius, the default category image while loading and on failure, and the picture
	 * stretched with FIT_XY.
	 */
	private ImageOptions imageOptions = new ImageOptions.Builder()
			.setRadius(DensityUtil.dip2px(5))
			.setLoadingDrawableId(R.drawable.img_category_default)
            .setFailureDrawableId(R.drawable.img_category_default)
			.setImageScaleType(ImageView.ScaleType.FIT_XY)
            .build();
	public CategoryAdapter(Context context, List<CategoryModel> list){
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CategoryViewHolder holder = null;
		if(convertView == null){
			// Inflated without a parent, so the list supplies the layout params.
			convertView = getInflater().inflate(R.layout.main_category_item, null);
			holder = new CategoryViewHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder)convertView.getTag();
		}
		
		CategoryModel category = items.get(position);
		x.image().bind(holder.icon, category.getPicUrl(), imageOptions);
		return convertView;
	}
	
	class CategoryViewHolder {
		@ViewInject(R.id.item_cate_iv)
		private ImageView icon;
	}
}
