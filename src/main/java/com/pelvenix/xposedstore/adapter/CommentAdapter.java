/*
 * List adapter for an app's comments, with one extra row at the top that shows the average rating.
 * Row 0 uses the header layout, and rows from 1 upward map to items at position minus 1. Each
 * comment row shows its rating, a version label, a formatted date, the text and a review-state
 * icon. The divider is hidden on the last row. Both row types recycle their views through holders
 * stored in the view tag.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.AppCommentModel;
import com.pelvenix.xposedstore.model.AppDetailModel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommentAdapter extends BaseListAdapter<AppCommentModel> {
    /**
     * Index 0 is used for state 1 and index 1 for every other nonzero state.
     */
    private static final int[] stateIcons = {R.drawable.verifying, R.drawable.verify_no_pass};
    private AppDetailModel detail;

    public CommentAdapter(Context context, List<AppCommentModel> items, AppDetailModel detail) {
        super(context, items);
        this.detail = detail;
    }

    @Override
    public int getCount() {
        // The extra 1 is the rating header. Example: 3 comments give 4 rows.
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches getViewTypeCount's two types, so the list never hands a comment view to the
        // header row.
        return position == 0 ? 0 : 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                RatingHeaderHolder rhh = null;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.app_comments_rating_avg, null);
                    rhh = new RatingHeaderHolder();
                    x.view().inject(rhh, convertView);
                    convertView.setTag(rhh);
                } else {
                    rhh = (RatingHeaderHolder) convertView.getTag();
                }
                // The empty string concatenation turns the numeric average into text.
                rhh.avgView.setText("" + detail.getAverageRate());
                break;
            case 1:
                CommentHolder ch = null;
                // The shift of one skips the header. Example: position 1 shows items.get(0).
                AppCommentModel model = items.get(position - 1);
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.app_comments_item, null);
                    ch = new CommentHolder();
                    x.view().inject(ch, convertView);
                    convertView.setTag(ch);
                } else {
                    ch = (CommentHolder) convertView.getTag();
                }
                ch.ratingBar.setRating(model.getRate());
                String versionName = "版本: " + model.getAppVersionName();
                // A comment on the same version code as the detail shows the current-version label
                // instead of its version name.
                if (detail.getVersionCode() == model.getAppVersionCode()) {
                    versionName = "当前版本";
                }
                ch.versionView.setText(versionName);
                ch.timeView.setText(formatDate(model.getTime()));
                ch.descView.setText(model.getCommentDesc());
                int state = model.getState();
                // State 0 hides the icon. The view is set visible again on the other branch
                // because recycled rows may arrive hidden.
                if (state == 0) {
                    ch.stateView.setVisibility(View.GONE);
                } else {
                    if (state == 1) {
                        ch.stateView.setImageResource(stateIcons[0]);
                    } else {
                        ch.stateView.setImageResource(stateIcons[1]);
                    }
                    ch.stateView.setVisibility(View.VISIBLE);
                }
                //最后一个,隐藏分割线
                if (position == items.size()) {
                    ch.divider.setVisibility(View.GONE);
                } else {
                    ch.divider.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Returns an empty string if formatting throws.
     */
    private String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String result = "";
        try {
            // Values below 9999999999 are taken as seconds and scaled to milliseconds. Example:
            // 1500000000 becomes 1500000000000, while a 13-digit value is used as is.
            result = sdf.format(time < 9999999999L ? time * 1000 : time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    class CommentHolder {
        @ViewInject(R.id.app_comment_state)
        private ImageView stateView;
        @ViewInject(R.id.app_comment_rate_rb)
        private RatingBar ratingBar;
        @ViewInject(R.id.app_comment_version)
        private TextView versionView;
        @ViewInject(R.id.app_comment_time)
        private TextView timeView;
        @ViewInject(R.id.app_comment_desc)
        private TextView descView;
        @ViewInject(R.id.app_comment_driver)
        private View divider;
    }

    class RatingHeaderHolder {
        @ViewInject(R.id.app_comment_rate_avg)
        private TextView avgView;
    }
}
