/*
 * Shows a dialog for posting a rated comment: choosing stars swaps the text hint, typing is
 * limited to 100 characters, and a counter shows the trimmed length. Confirm requires a non-zero
 * rating and an available network, then dismisses the dialog and hands the content and rating to
 * the submit listener. Cancel dismisses the dialog and notifies a cancel listener when one is set.
 * Views are wired in the constructor, so the chaining setters can run right after construction.
 */
package com.pelvenix.xposedstore.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.util.EmojiInputFilter;
import com.pelvenix.xposedstore.util.NetworkUtils;

/**
 * 发表评论对话框
 */
public class CommentDialog extends Dialog implements TextWatcher, View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    /**
     * Holds the typed comment; when the text trims to empty, its current hint is submitted
     * instead.
     */
    private EditText contentEdit;//评论文字
    /**
     * Turned red when confirm is pressed without a rating, and grey again on any rating change.
     */
    private TextView tipText;//顶部提示文字
    private TextView countText;//文字数
    private RatingBar ratingBar;//评分
    private Button cancelButton, confirmButton;
    private SubmitListener submitListener;//提交点击
    private CancelListener cancelListener; //取消点击

    /**
     * 构造方法
     *
     * @param context
     */
    public CommentDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        initViews();
    }

    /**
     * Inflates the layout and registers this dialog as the rating, text and click listener, so
     * every event on its views lands in the callbacks below.
     */
    private void initViews() {
        setContentView(R.layout.comment_dialog);
        tipText = (TextView) findViewById(R.id.comment_dialog_tip_tv);
        countText = (TextView) findViewById(R.id.comment_dialog_text_num_tv);
        contentEdit = (EditText) findViewById(R.id.comment_dialog_content_et);
        ratingBar = (RatingBar) findViewById(R.id.comment_dialog_rate_rb);
        cancelButton = (Button) findViewById(R.id.comment_dialog_cancel_btn);
        confirmButton = (Button) findViewById(R.id.comment_dialog_confirm_btn);
        ratingBar.setOnRatingBarChangeListener(this);
        contentEdit.addTextChangedListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Input is capped at 100 characters, matching the "/100" counter; the emoji filter is
        // applied after the length limit.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100), new EmojiInputFilter()});
    }

    /**
     * Returns this for chaining, e.g. new
     * CommentDialog(context).setSubmitListener(listener).show().
     */
    public CommentDialog setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
        return this;
    }

    public CommentDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_dialog_cancel_btn: // 取消
                // Dismisses first, then calls the cancel listener only if one is set.
                this.dismiss();
                if (cancelListener != null)
                    cancelListener.onCancel();
                break;
            case R.id.comment_dialog_confirm_btn: //执行校验及提交
                // With no submit listener, confirm does nothing and the dialog stays open.
                if (submitListener != null) {
                    float ratingValue = ratingBar.getRating();
                    String content = contentEdit.getEditableText().toString();
                    //输入文字为空，取default值
                    if (TextUtils.isEmpty(content.trim())) {
                        // Example: typing three spaces trims to empty, so the hint picked by
                        // onRatingChanged is submitted, such as the level 03 text after three
                        // stars.
                        content = contentEdit.getHint().toString();
                    }
                    //若评分为0，则提示文字变为红色
                    if (ratingValue == 0) {
                        tipText.setTextColor(getContext().getResources().getColor(R.color.text_color_ff4a4a));
                        // Returning keeps the dialog open so a rating can still be chosen; the
                        // content worked out above is dropped.
                        return;
                    }
                    //也需要进行网络判断，对网络链接及其状态进行判断
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        // The dialog stays open after the toast, so confirm can be pressed again
                        // once the network is back.
                        return;
                    }
                    // Dismissed before the listener runs, so the listener sees a closed dialog.
                    this.dismiss();
                    submitListener.onSubmit(content, ratingValue);
                }
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Any rating change, even back to 0, restores the grey tip colour that onClick may have
        // turned red.
        tipText.setTextColor(getContext().getResources().getColor(R.color.text_color_9d9d9d));
        // Fractional ratings truncate, e.g. 3.5 stars selects the level 03 hint; values outside 0
        // to 5 leave the hint unchanged.
        switch ((int) rating) {
            case 0:
                contentEdit.setHint(R.string.to_comment_level_00);
                break;
            case 1:
                contentEdit.setHint(R.string.to_comment_level_01);
                break;
            case 2:
                contentEdit.setHint(R.string.to_comment_level_02);
                break;
            case 3:
                contentEdit.setHint(R.string.to_comment_level_03);
                break;
            case 4:
                contentEdit.setHint(R.string.to_comment_level_04);
                break;
            case 5:
                contentEdit.setHint(R.string.to_comment_level_05);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the trimmed length, e.g. "  ab " shows 2/100, while untrimmed characters still
        // count toward the 100 cap.
        countText.setText(s.toString().trim().length() + "/100");
    }

    /**
     * 提交事件监听器
     */
    public interface SubmitListener {
        /**
         * rateValue is never 0, since onClick returns before submitting an unrated comment;
         * content is either the typed text or the hint.
         */
        void onSubmit(String content, float rateValue);
    }

    /**
     * 取消事件监听器
     */
    public interface CancelListener {
        void onCancel();
    }

}
