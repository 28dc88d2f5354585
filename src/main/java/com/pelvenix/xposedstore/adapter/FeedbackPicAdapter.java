/*
 * Grid or list adapter for feedback picture thumbnails. The items list holds image paths followed
 * by one final entry that acts as the add-picture slot. Path rows show the loaded bitmap and a
 * delete button bound to their position. The add slot hides its delete button and is hidden
 * entirely once five pictures sit in front of it.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.util.BitmapLoader;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FeedbackPicAdapter extends BaseListAdapter<String> {

    private BitmapLoader imageLoader;
    TextView countView;

    public FeedbackPicAdapter(Context context, List<String> items, BitmapLoader imageLoader,
                              TextView countView) {
        super(context, items);
        this.imageLoader = imageLoader;
        this.countView = countView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PicHolder h;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.feedback_pic_item, null);
            h = new PicHolder();
            x.view().inject(h, convertView);
            convertView.setTag(h);
        } else {
            h = (PicHolder) convertView.getTag();
        }
        // Reset on every bind because a recycled view may have been hidden as the add slot.
        h.layout.setVisibility(View.VISIBLE);

        // The last entry is always drawn as the add button whatever its string, so callers must
        // keep a placeholder at the end.
        if (position == items.size() - 1) {
            h.imageView.setImageResource(R.drawable.feedback_add_pic_selector);
            h.deleteView.setVisibility(View.GONE);
            // Example: 5 paths plus the slot put the slot at position 5, so it is hidden and no
            // sixth picture can be added.
            if (position >= 5) {
                h.layout.setVisibility(View.GONE);
            }
        } else {
            String path = items.get(position);
            h.imageView.setImageBitmap(imageLoader.loadBitmap(path));
            h.deleteView.setVisibility(View.VISIBLE);
            // The removal listener gets this adapter and the bound position, so the index must
            // still be valid when it is clicked.
            h.deleteView.setOnClickListener(new FeedbackPicRemoveListener(this,
                    position));
        }
        return convertView;
    }

    class PicHolder {
        @ViewInject(R.id.feedback_pic_item_lay)
        private LinearLayout layout;
        @ViewInject(R.id.feedback_pic_item_iv)
        private ImageView imageView;
        @ViewInject(R.id.feedback_pic_item_delect)
        private ImageView deleteView;
    }
}
