/*
 * Stacks a text label over a horizontal progress bar inside one RelativeLayout, so one view can be
 * a plain text button or show progress. setupViews builds both children once in the constructor
 * and keeps them in fields that later calls change in place. Each public show method checks its
 * resource ids, then goes through applyState, which resolves the string, and updateState, which
 * sets visibility, text, colors, progress and background together. Every show call resets the bar
 * to determinate.
 */
package com.pelvenix.xposedstore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;

public class ProgressButton extends RelativeLayout {

    private ProgressBar progressBar;
    /**
     * Must be a layer list whose R.id.progress layer is a ScaleDrawable around a GradientDrawable,
     * because updateState casts it that way to recolor the fill.
     */
    private final int progressDrawableRes = R.drawable.pb_progress_horizontal;
    public final String emptyText = "";
    public final int defaultProgress = 0;
    public final int backgroundRes = R.drawable.pb_button_selector;
    public final int textColorRes = android.R.color.white;
    public final int fillColorRes = R.color.continue_state_press;
    private TextView textView;

    /**
     * Assigned by setOnProgressButtonListener and never called in this class; the click listener
     * set in setupViews is given the whole view instead.
     */
    OnProgressButtonListener listener;

    public interface OnProgressButtonListener {
        void onClick();
    }

    private void applyState(boolean showText, int textRes, int textColor, boolean progressVisible,
                            int progress, int progressColor, boolean indeterminate, int backgroundRes) {
        updateState(showText, getResources().getString(textRes), textColor, progressVisible, progress,
                progressColor, indeterminate, backgroundRes);
    }

    /**
     * textColor is a color state list resource and progressColor a color resource, both looked up
     * here, so a raw color value passed instead of an id fails the lookup.
     */
    private void updateState(boolean showText, String text, int textColor, boolean progressVisible,
                             int progress, int progressColor, boolean indeterminate, int backgroundRes) {

        if (showText) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        if (progressVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        progressBar.setIndeterminate(indeterminate);
        textView.setTextColor(getResources().getColorStateList(textColor));
        textView.setText(text);
        progressBar.setProgress(progress);
        // The fill layer is fetched and recolored on every call, so a progress color lasts only
        // until the next state call, which always passes one.
        LayerDrawable ld = (LayerDrawable) progressBar.getProgressDrawable();
        GradientDrawable clip = (GradientDrawable) ((ScaleDrawable) ld.findDrawableByLayerId(R.id.progress)).getDrawable();
        clip.setColor(getResources().getColor(progressColor));

        setBackgroundResource(backgroundRes);
    }

    private View createTextView() {
        textView = new TextView(getContext());
        textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        textView.setGravity(Gravity.CENTER);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);
        return textView;
    }

    private View createProgressBar() {
        // The horizontal style gives a determinate bar, and the max of 100 makes progress a
        // percentage, so passing 45 to showProgressState fills 45% of the width.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(progressDrawableRes));
        progressBar.setIndeterminateDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
        ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(lp);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        return progressBar;
    }

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    /**
     * The bar is added before the text, so the text, which also matches the parent, is drawn over
     * it.
     */
    private void setupViews() {
        setGravity(Gravity.CENTER);
        addView(createProgressBar());
        addView(createTextView());
        setBackgroundResource(backgroundRes);
        setOnClickListener(new ProgressButtonClickListener(this));
    }

    public void showTextState(int textRes, int backgroundRes) {
        // Resource id 0 is never valid, so it is rejected here instead of failing as a lookup
        // inside updateState.
        if (textRes == 0 || backgroundRes == 0) {
            throw new IllegalArgumentException("res id cannot be 0 !");
        }
        applyState(true, textRes, textColorRes, false, defaultProgress, fillColorRes, false, backgroundRes);
    }

    /**
     * The textColorRes parameter hides the white default field, so the given color state list is
     * used.
     */
    public void showTextWithColors(int textRes, int textColorRes, int backgroundRes) {
        if (textRes == 0 || textColorRes == 0 || backgroundRes == 0) {
            throw new IllegalArgumentException("res id cannot be 0 !");
        }
        applyState(true, textRes, textColorRes, false, defaultProgress, fillColorRes, false, backgroundRes);
    }


    /**
     * Keeps the default background field instead of taking one, and shows both the text and the
     * bar.
     */
    public void showProgressState(int textRes, int textcolor, int progress, int progressColor) {
        if (textRes == 0 || textcolor == 0 || progressColor == 0) {
            throw new IllegalArgumentException("res id cannot be 0 !");
        }
        applyState(true, textRes, textcolor, true, progress, progressColor, false, backgroundRes);
    }

    /**
     * Affects only the bar, and the next show call sets indeterminate back to false.
     */
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    public void setOnProgressButtonListener(OnProgressButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Units are scaled pixels, as with TextView, and replace the 12 set in createTextView.
     */
    public void setTextSize(float size) {
        textView.setTextSize(size);
    }
}
