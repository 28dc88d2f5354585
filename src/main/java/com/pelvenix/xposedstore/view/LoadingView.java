/*
 * A full-size status overlay that shows a loading state, a retry prompt or a plain hint, each with
 * an image and text. The layout is inflated once by either constructor, and the view stays hidden
 * until one of the show methods makes it visible. Image resources set beforehand take effect on
 * the next show call; a value of 0 keeps whatever image is already displayed. An animation started
 * by showLoading is stopped only by showRetry.
 */
package com.pelvenix.xposedstore.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.util.DisplayUtil;

public class LoadingView extends LinearLayout {
	RetryListener waitViewListener;
	private LinearLayout waitLayout;
	private TextView hintTextView;
	private TextView actionTextView;
	private ImageView hintImageView;
	private LinearLayout hintLayout;
	private AnimationDrawable loadAnimation;

	private int loadImageResource;
	private int failImageResource;

	public LoadingView(Context context) {
		super(context);
		initViews();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public interface RetryListener {
		public void onClickForRetry(View v);
	}

	private void initViews() {
		// With a null parent, the layout params of the inflated root are dropped, so explicit
		// MATCH_PARENT params are set before adding it.
		waitLayout = (LinearLayout) LayoutInflater
				.from(getContext())
				.inflate(R.layout.wait_view_layout, null);
		waitLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		addView(waitLayout);
		hintTextView = (TextView) waitLayout
				.findViewById(R.id.wait_view_layout_textview);
		hintImageView = (ImageView) waitLayout
				.findViewById(R.id.wait_view_hint_iv);
		hintLayout = (LinearLayout) waitLayout
				.findViewById(R.id.wait_view_hint_layout);
		actionTextView = (TextView) waitLayout
				.findViewById(R.id.wait_view_layout_action);
		// Starts hidden so nothing shows until a show method is called.
		this.setVisibility(View.GONE);
	}

	public void showRetry(int hint) {
		if (this.loadAnimation != null) {
			this.loadAnimation.stop();
		}

		// Resource ids are positive, so 0 (the unset default) skips the change and leaves the
		// previous image in place.
		if (failImageResource > 0)
			hintImageView.setImageResource(failImageResource);
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(hint);
		// Cleared again by showLoading.
		this.setOnClickListener(new LoadingRetryListener(this));
		this.setVisibility(View.VISIBLE);

	}

	public void showHint(int hint) {
		if (failImageResource > 0)
			hintImageView.setImageResource(failImageResource);
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(hint);
		// Unlike showRetry, which leaves the action text as it was, this always hides it.
		actionTextView.setVisibility(View.GONE);
		this.setVisibility(View.VISIBLE);
	}

	public void showAction(int actionId) {
		actionTextView.setText(actionId);
		actionTextView.setVisibility(View.VISIBLE);
	}

	public void setFailImageResource(int failImageResource) {
		this.failImageResource = failImageResource;
	}

	public void setHintText(int hint) {
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(hint);
	}

	public void setWaitViewListener(RetryListener waitViewListener) {
		this.waitViewListener = waitViewListener;
	}

	public void setWaitViewMarginTop(int top) {
		// The cast requires hintLayout to sit inside a LinearLayout; top is in dp and is converted
		// to pixels for the top margin only.
		LinearLayout.LayoutParams params = (LayoutParams) hintLayout
				.getLayoutParams();
		params.setMargins(0, DisplayUtil.dpToPx(getContext(), top), 0, 0);
		hintLayout.setLayoutParams(params);
	}

	public void setLoadImageResource(int loadImageResource) {
		this.loadImageResource = loadImageResource;
	}

	public void showLoading(int id) {
		actionTextView.setVisibility(View.GONE);
		// Drops any retry listener so taps during loading do nothing.
		this.setOnClickListener(null);
		if (this.loadImageResource > 0) {
			hintImageView.setImageResource(loadImageResource);
			Drawable drawable = hintImageView.getDrawable();
			// Only an AnimationDrawable is stored and started; for any other drawable,
			// loadAnimation keeps its earlier value.
			if (drawable instanceof AnimationDrawable) {
				this.loadAnimation = (AnimationDrawable) drawable;
				this.loadAnimation.start();
			}
		}
		if (id > 0) {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(id);
		} else {
			// INVISIBLE rather than GONE keeps the text's space, so the image does not shift
			// between states.
			hintTextView.setVisibility(View.INVISIBLE);
		}
		this.setVisibility(View.VISIBLE);
	}

}
