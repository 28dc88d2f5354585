/*
 * Shows each topic as a rounded picture in a list, reusing rows through a holder that xUtils
 * injects from the @ViewInject id and keeps in the row's tag. getView binds the picture URL of the
 * topic at that position with the shared image options.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.TopicModel;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TopicAdapter extends BaseListAdapter<TopicModel> {

	/**
	 * 16dp corner radius, the default topic image while loading and on failure, and the picture
	 * stretched with FIT_XY.
	 */
	private ImageOptions imageOptions = new ImageOptions.Builder()
	.setRadius(DensityUtil.dip2px(16))
	.setLoadingDrawableId(R.drawable.img_topic_default)
    .setFailureDrawableId(R.drawable.img_topic_default)
	.setImageScaleType(ImageView.ScaleType.FIT_XY)
    .build();
	public TopicAdapter(Context context, List<TopicModel> list){
		super(context, list);
	}

	@Override
	public void appendItems(List<TopicModel> list) {
		if(items != null){
			items.addAll(list);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TopicViewHolder holder = null;
		TopicModel topic = items.get(position);
		if(convertView == null){
			convertView = getInflater().inflate(R.layout.topic_item, null);
			holder = new TopicViewHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);

		} else {
			holder = (TopicViewHolder)convertView.getTag();
		}
		x.image().bind(holder.icon, topic.getPicUrl(),imageOptions);
		return convertView;
	}
	
	class TopicViewHolder {
		@ViewInject(R.id.item_topic_iv)
		private ImageView icon;
	}
}
