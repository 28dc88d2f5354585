/*
 * Lists hot apps, each with a title, a rounded icon and the download state handled by
 * BaseAppAdapter.DownloadViewHolder. getView takes the AppModel at the position and its
 * DownloadTask, and creates or reuses a holder tied to that task. It then sets the name and binds
 * the icon URL through xUtils.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HotAppAdapter extends BaseAppAdapter {

	/**
	 * 5dp corner radius, with the default app icon shown while loading and on failure.
	 */
	private ImageOptions imageOptions2 = new ImageOptions.Builder()
			.setRadius(DensityUtil.dip2px(5))
			.setLoadingDrawableId(R.drawable.app_icon_default)
			.setFailureDrawableId(R.drawable.app_icon_default)
			.build();

	public HotAppAdapter(Context context, List<AppModel> list, String tag) {
		// The tag string is passed unchanged to BaseAppAdapter.
		super(context, list, tag);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HotAppViewHolder holder = null;
		// The task is read before the holder exists because a new holder takes it in its
		// constructor.
		AppModel app = items.get(position);
		DownloadTask task = app.getTask();
		// A new holder is built with this row's task and refreshes its state at once. A recycled
		// holder is rebound through updateTask to the task of the app now at this position.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.main_hot_list_item, null);
			holder = new HotAppViewHolder(convertView, task);
			convertView.setTag(holder);
			holder.refreshState();
		} else {
			holder = (HotAppViewHolder) convertView.getTag();
			holder.updateTask(task);
		}

		holder.titleView.setText(app.getAppName());
		x.image().bind(holder.icon, app.getIconUrl(), imageOptions2);

		return convertView;
	}

	class HotAppViewHolder extends BaseAppAdapter.DownloadViewHolder {

		/**
		 * Private, yet getView can read these fields because the holder is an inner class.
		 */
		@ViewInject(R.id.item_list_txt)
		private TextView titleView;
		@ViewInject(R.id.item_hot_list_icon_iv)
		private ImageView icon;


		public HotAppViewHolder(View view, DownloadTask task) {
			super(view, task);
		}
	}
}
