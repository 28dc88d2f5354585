/*
 * Shows a themed dialog with a title, a message, a checkbox and cancel and confirm buttons, built
 * from check_box_dialog. The constructor wires the views, and the setters return the dialog so
 * callers can chain them before show(). onCheckedChanged copies the checkbox state into a field.
 * Whichever button is pressed hands that value to its listener, if one is set, and then the dialog
 * dismisses itself.
 */
package com.pelvenix.xposedstore.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;

/**
 * 带多选按钮的对话框
 */
public class CheckBoxDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private TextView contentText;
    private TextView titleText;
    /**
     * Starts true and changes only through onCheckedChanged, so listeners receive true until the
     * checkbox's state actually changes, whatever check state the layout starts with.
     */
    private boolean checked = true;//选项默认为true
    private CheckBox checkBox;
    private Button cancelButton, confirmButton;
    private View divider;//两按钮间分隔线

    private ConfirmListener confirmListener;//确认点击
    private CancelListener cancelListener; //取消点击

    /**
     * 构造方法
     * @param context
     */
    public CheckBoxDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        // initViews has to run in the constructor because every setter dereferences the views it
        // looks up.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.check_box_dialog);
        titleText = (TextView) findViewById(R.id.check_box_dialog_title_tv);
        contentText = (TextView) findViewById(R.id.check_box_dialog_content_tv);
        checkBox=(CheckBox)findViewById(R.id.check_box_dialog_checkbox);
        cancelButton = (Button) findViewById(R.id.check_box_dialog_cancel_btn);
        confirmButton = (Button) findViewById(R.id.check_box_dialog_confirm_btn);
        divider = findViewById(R.id.check_box_dialog_driver);
        checkBox.setOnCheckedChangeListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public CheckBoxDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public CheckBoxDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public CheckBoxDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Only the cancel button and the divider are toggled; the confirm button always stays, so
     * passing false leaves a single-button dialog.
     */
    public CheckBoxDialog setButtonsVisible(boolean visible) {
        if (visible) {
            cancelButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        return this;
    }

    public CheckBoxDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }
    /**
     * Goes through the checkbox so onCheckedChanged keeps the checked field in step;
     * CompoundButton fires that callback only when the state really changes.
     */
    public CheckBoxDialog setChecked(boolean chk) {
        checkBox.setChecked(chk);
        return this;
    }

    public CheckBoxDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public CheckBoxDialog setContentText(String content) {
        contentText.setText(content);
        return this;
    }

    public CheckBoxDialog setCheckBoxText(String chkText) {
        checkBox.setText(chkText);
        return this;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checked=isChecked;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_box_dialog_cancel_btn: // 取消
                // The listener runs before dismiss with the last recorded checkbox value; with no
                // listener the click just closes the dialog.
                if (cancelListener != null)
                    cancelListener.onResult(checked);
                this.dismiss();
                break;
            case R.id.check_box_dialog_confirm_btn: // 确定
                if (confirmListener != null)
                    confirmListener.onResult(checked);
                this.dismiss();
                break;
        }
    }

    /**
     * 确认事件监听器
     */
    public interface ConfirmListener {
        /**
         * chk is the checked field at the moment of the click, the same value for confirm and
         * cancel.
         */
        void onResult(boolean chk);
    }
    public interface CancelListener {
        void onResult(boolean chk);
    }

}
