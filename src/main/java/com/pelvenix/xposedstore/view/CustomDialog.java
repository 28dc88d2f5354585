/*
 * Builds a themed dialog from custom_dialog with a title, optional message text or a
 * caller-supplied view, and cancel and confirm buttons. The setters return the dialog for
 * chaining, and hideButtons, setConfirmStyle and setConfirmClickable adjust the button row. Clicks
 * go through onClick, which dismisses the dialog and calls the matching listener if one is set.
 * The two buttons do this in opposite orders.
 */
package com.pelvenix.xposedstore.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;

/**
 * 自定义dialog
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Public so callers can reach it directly; addContentView appends children to it and makes it
     * visible.
     */
    public RelativeLayout contentContainer;
    private TextView contentText;
    private TextView titleText;
    private Button cancelButton, confirmButton;
    private View divider;
    private ConfirmListener confirmListener;//确认点击
    private CancelListener cancelListener; //取消点击

    /**
     * 构造方法
     *
     * @param context
     */
    public CustomDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.custom_dialog);
        titleText = (TextView) findViewById(R.id.custom_dialog_title_tv);
        contentText = (TextView) findViewById(R.id.custom_dialog_content_tv);
        cancelButton = (Button) findViewById(R.id.custom_dialog_cancel_btn);
        confirmButton = (Button) findViewById(R.id.custom_dialog_confirm_btn);
        contentContainer = (RelativeLayout)findViewById(R.id.custom_replace_parent_lay);
        divider = findViewById(R.id.custom_dialog_driver);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 两按钮间分隔线设为不可见,并且不需要取消按钮
     *
     * @return
     */
    public CustomDialog hideButtons() {
        // Nothing here shows them again, so hiding is one-way for this dialog instance.
        cancelButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        return this;
    }

    public CustomDialog setConfirmStyle(int textColor, int bgRes) {
        // textColor is a resolved color value, not a resource id, while bgRes is a drawable
        // resource id.
        confirmButton.setTextColor(textColor);
        confirmButton.setBackgroundResource(bgRes);
        return this;
    }

    /**
     * 将自定义的view加入容器并显示容器
     */
    public CustomDialog addContentView(View v){
        // Each call appends another child, so repeated calls stack views and none are removed.
        contentContainer.addView(v);
        contentContainer.setVisibility(View.VISIBLE);
        return this;
    }
    public CustomDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public CustomDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * This is an overload of Dialog.setTitle, not an override: a call with a String argument lands
     * here, but one typed as CharSequence goes to Dialog's own method.
     */
    public CustomDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public CustomDialog setContentText(String content, int gravity) {
        contentText.setText(content);
        contentText.setGravity(gravity);
        // Forces the message view visible on every call, so any content setter reveals it.
        contentText.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setConfirmClickable(boolean isClick){
        // Only changes whether clicks register; the button's look stays the same.
        confirmButton.setClickable(isClick);
        return this;
    }

    public CustomDialog setLeftAlignedText(String content) {
        // Gravity.START means left in left-to-right layouts and right in right-to-left ones.
        setContentText(content, Gravity.START);
        return this;
    }

    public CustomDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.custom_dialog_cancel_btn: // 取消
                // Cancel dismisses first and then notifies. Confirm notifies first, so its
                // listener runs while the dialog is still showing.
                this.dismiss();
                if (cancelListener != null)
                    cancelListener.onCancel();
                break;
            case R.id.custom_dialog_confirm_btn: // 确定
                if (confirmListener != null)
                    confirmListener.onConfirm();
                this.dismiss();
                break;
        }
    }

    /**
     * 确认事件监听器
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * 取消事件监听器
     */
    public interface CancelListener {
        void onCancel();
    }

}
