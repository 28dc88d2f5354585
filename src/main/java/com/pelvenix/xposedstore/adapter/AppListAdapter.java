/*
 * Fills each row of an app list with the app's name, description, download count, size and icon,
 * on top of the download button and progress handling that BaseAppAdapter provides. Rows are
 * recycled. The row holder is stored as the view's tag, and on reuse it is pointed at the current
 * item's task so that the button and progress reflect that item and not the previous one.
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
import com.pelvenix.xposedstore.util.DisplayUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AppListAdapter extends BaseAppAdapter {

	public AppListAdapter(Context context, List<AppModel> results, String sourceTag) {
		super(context, results, sourceTag);
	}

	class AppItemViewHolder extends DownloadViewHolder {

		@ViewInject(R.id.item_app_icon_iv)
		private ImageView iconView;
		@ViewInject(R.id.item_app_name_txt)
		private TextView nameText;
		@ViewInject(R.id.item_app_desc_txt)
		private TextView descText;
		@ViewInject(R.id.item_app_dl_num_txt)
		private TextView downloadCountText;
		@ViewInject(R.id.item_app_size_txt)
		private TextView sizeText;

		public AppItemViewHolder(View view, DownloadTask task) {
			super(view, task);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Models that came through bindDownloadInfo (constructor, setItems, appendItems) each
		// carry a task, and that task drives the holder.
		AppModel item = items.get(position);
		DownloadTask task = item.getTask();
		AppItemViewHolder holder = null;
		// A new view gets a holder built on this task; a reused view is rebound with updateTask, which
		// also redraws the download state.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.app_list_item, null);
			holder = new AppItemViewHolder(convertView, task);
			convertView.setTag(holder);
			holder.refreshState();
		} else {
			holder = (AppItemViewHolder) convertView.getTag();
			holder.updateTask(task);
		}

		holder.nameText.setText(item.getAppName());
		holder.descText.setText(item.getDesc());
		// The count follows a fixed Chinese label meaning "download count:".
		holder.downloadCountText.setText("下载次数：" + item.getDlCounts());

		// A size of 0 is treated as unknown and leaves the size text empty instead of formatting
		// zero bytes.
		String size = item.getSize() == 0L ? "" : DisplayUtil.formatSize(item.getSize());
		holder.sizeText.setText(size);

		// Uses the adapter-wide options built in the base constructor: 5 dp rounded corners, with
		// the default app icon shown while loading and on failure.
		x.image().bind(holder.iconView, item.getIconUrl(), imageOptions);
		return convertView;
	}
}
