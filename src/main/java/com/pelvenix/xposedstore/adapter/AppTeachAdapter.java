/*
 * Lists teaching entries behind one leading spacer row, so position 0 is a fixed layout and every
 * later position p shows items[p - 1]. getCount, getViewTypeCount and getItemViewType agree on
 * this split, so the list recycles spacer views and item views separately. Each item row hides its
 * text or its image when that field is empty, and loads the image through xUtils with one shared
 * set of options.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.AppTeachModel;

import java.util.List;

import org.xutils.x;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;

public class AppTeachAdapter extends BaseListAdapter<AppTeachModel>{
	
	private ImageOptions imageOptions;

	public AppTeachAdapter(Context context, List<AppTeachModel> items) {
		super(context, items);

		// Built once per adapter and reused for every bound image; the same drawable shows while
		// loading and when loading fails.
		imageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.drawable.img_topic_default)
				.setFailureDrawableId(R.drawable.img_topic_default)
				.setImageScaleType(ImageView.ScaleType.FIT_XY).build();
	}

	
	@Override
	public int getCount() {
		// One extra row for the spacer, so an empty list still gives a count of 1 and shows only
		// the spacer.
		return super.getCount() +1;
	}
	
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0: 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int itemViewType = getItemViewType(position);
		if(itemViewType == 0){
			
			if (null == view) {
				view = getInflater().inflate(R.layout.app_teach_space, null);
			}
		}else{
			// The offset skips the spacer row: position 3 reads items[2].
			AppTeachModel data = items.get(position -1);
			
			AppTeachHolder holder;
			if (null == view) {
				view = getInflater().inflate(R.layout.app_teach_item, null);
				
				holder = new AppTeachHolder();
				x.view().inject(holder, view);
				view.setTag(holder);
				
			} else {
				holder = (AppTeachHolder) view.getTag();
			}
			
			String teachText = data.getTeachText();
			String teachImgUrl = data.getTeachImgUrl();
			
			// Visibility is set in both branches because a recycled row may still carry the other
			// state from the item it showed before.
			if(TextUtils.isEmpty(teachText))
				holder.description.setVisibility(View.GONE);
			else {
				holder.description.setVisibility(View.VISIBLE);
				holder.description.setText(data.getTeachText());
			}

			if(TextUtils.isEmpty(teachImgUrl))
				holder.image.setVisibility(View.GONE);
			else{
				holder.image.setVisibility(View.VISIBLE);
				
				x.image().bind(holder.image, data.getTeachImgUrl(), imageOptions);
				
			}
			
		}

		return view;
	}

	class AppTeachHolder {

		@ViewInject(R.id.app_teach_img)
		private ImageView image;
		@ViewInject(R.id.app_teach_desc)
		private TextView description;
		
	}
}
