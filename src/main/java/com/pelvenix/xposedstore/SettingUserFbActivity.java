/*
 * Feedback form screen. The user writes a message and a contact, may attach gallery pictures, and
 * sends them in one POST together with the device model and OS version. xUtils injects the views
 * from the layout and binds the back and send buttons through its event annotations. picPaths
 * holds the chosen file paths, with a placeholder entry kept last that the grid shows as the add
 * cell, and each pick is inserted before it. Text, focus and layout listeners are helper classes
 * built with this activity, and uploadEnded is cleared when sending progress starts and set again
 * on failure.
 */
package com.pelvenix.xposedstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import android.widget.Toast;
import com.pelvenix.xposedstore.adapter.FeedbackPicAdapter;
import com.pelvenix.xposedstore.http.FeedbackParams;
import com.pelvenix.xposedstore.util.AuthUtil;
import com.pelvenix.xposedstore.util.BitmapLoader;
import com.pelvenix.xposedstore.util.EmojiInputFilter;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.RomUtil;
import com.pelvenix.xposedstore.view.NoScrollGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting_user_fb)
public class SettingUserFbActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Opens the form with no extras, so every field starts empty.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, SettingUserFbActivity.class);
		context.startActivity(intent);
	}

	@ViewInject(R.id.feedback_msg_et)
	private EditText msgEditText;
	@ViewInject(R.id.feedback_connect_et)
	private EditText connectEditText;
	@ViewInject(R.id.feedback_msg_num_tv)
	TextView msgCountText;
	@ViewInject(R.id.feedback_pic_num_tv)
	private TextView picCountText;
	@ViewInject(R.id.feedback_upload_pic_gv)
	private NoScrollGridView picGridView;
	@ViewInject(R.id.feedback_upload_btn)
	private Button uploadButton;
	@ViewInject(R.id.feedback_uploading_lay)
	private RelativeLayout uploadingLayout;
	@ViewInject(R.id.feedback_uploading_dot_tv)
	TextView uploadingDotText;
	@ViewInject(R.id.feedback_sv)
	ScrollView scrollView;
	@ViewInject(R.id.main_lay)
	LinearLayout mainLayout;

	private FeedbackPicAdapter picAdapter;
	private List<String> picPaths;
	private BitmapLoader picHelper;
	
	boolean uploadEnded = false;

	/**
	 * Shows a long toast, brings the send button back, hides the sending layout and marks the
	 * upload ended, so the form can be sent again.
	 */
	final void showSendFailure() {
		Toast.makeText(this, "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG).show();
		uploadButton.setVisibility(View.VISIBLE);
		uploadingLayout.setVisibility(View.GONE);
		uploadEnded = true;
	}

	/**
	 * The flag is cleared before the new handler receives its first message, which has what equal
	 * to 1.
	 */
	private void startProgress() {
		uploadEnded = false;
		Handler handler = new LoadingDotsHandler(this);
		handler.sendEmptyMessage(1);
	}
	int statusBarHeight;
	/**
	 * Request code that onActivityResult matches to recognise a gallery pick.
	 */
	final static int PICK_PICTURE = 1;

	@Event(R.id.top_title_back)
	private void back(View view) {
		finish();
	}

	boolean inputFocused;
	int picLimit;
	boolean keyboardOpen;

	/**
	 * Scrolls to the bottom only while inputFocused is true.
	 */
	final void onKeyboardShown() {
		AuthUtil.debug("aaaaa", "onShowKeyboard  focus : " + inputFocused);
		if (inputFocused) {
			scrollToBottom();
		}
	}

	final void onKeyboardHidden() {
		AuthUtil.debug("aaaaa", "onHideKeyboard");
	}

	final void scrollToBottom() {
		// The 10 ms delay makes the scroll run later on this thread's looper rather than inside
		// the current call.
		final Handler handler = new Handler();
        handler.postDelayed(new ScrollToFieldRunnable(this), 10);
	}

	@Event(R.id.feedback_upload_btn)
	private void upload(View view) {
		// The checks run in order: message, contact, network. The first that fails shows a long
		// toast and returns before any view changes.
		String msg = msgEditText.getEditableText().toString().trim();
		if (TextUtils.isEmpty(msg)) {
			Toast.makeText(this, "\u8bf7\u586b\u5199\u95ee\u9898\u63cf\u8ff0", Toast.LENGTH_LONG).show();
			return;
		}

		String contact = connectEditText.getEditableText().toString().trim();
		if (TextUtils.isEmpty(contact)) {
			Toast.makeText(this, "\u8bf7\u586b\u5199\u8054\u7cfb\u65b9\u5f0f", Toast.LENGTH_LONG).show();
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
			return;
		}

		// The send button is swapped for the sending layout and the dot progress starts before the
		// request is posted.
		uploadButton.setVisibility(View.GONE);
		uploadingLayout.setVisibility(View.VISIBLE);

		startProgress();
		FeedbackParams feedbackparams = new FeedbackParams();
		feedbackparams.addImageFiles(picPaths);
		feedbackparams.setFeedbackMsg(msg);
		feedbackparams.setContactWay(contact);
		feedbackparams.setPhoneModel(RomUtil.getModel());
		feedbackparams.setOsVersion(RomUtil.getReleaseVersion());
		x.http().post(feedbackparams, new FeedbackSubmitCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with a non-empty URI authority is added; a null cursor, or one
		// without a row or the data column, drops the pick.
		if (requestCode == PICK_PICTURE) {
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				String auth = selectedImage.getAuthority();
				if (!TextUtils.isEmpty(auth)) {
					Cursor cursor = getContentResolver().query(selectedImage, new String[] { MediaStore.Images.Media.DATA }, null, null, null);

					if (cursor == null) {
						return;
					}
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String picturePath = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
					cursor.close();
					if (picturePath == null) {
						return;
					}

					// Inserting before the last entry keeps the placeholder at the end. With one
					// picture, [p1, add] becomes [p1, p2, add] and the counter reads 2/5.
					picPaths.add(picPaths.size() - 1, picturePath);
					picAdapter.setItems(picPaths);
					picAdapter.notifyDataSetChanged();
					picCountText.setText((picPaths.size() - 1) + "/5");
				}
			}
		}
		// The early returns for a null cursor or a missing path skip this call.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come first, since every view field used below is null until it runs.
		x.view().inject(this);

		// Read once at creation, and 0 if the reflective lookup fails.
		this.statusBarHeight = getStatusBarHeight(this.getApplicationContext());

		// layoutListener is set by its field initializer at construction, so it is non-null here,
		// and the same instance is removed in onDestroy.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		picHelper = new BitmapLoader();
		picPaths = new ArrayList<String>();
		// The placeholder is the only entry at first, so the grid starts with just the add cell.
		picPaths.add("add_icon");
		picAdapter = new FeedbackPicAdapter(this, picPaths, picHelper, picCountText);
		picGridView.setAdapter(picAdapter);
		picGridView.setOnItemClickListener(this);
		msgEditText.addTextChangedListener(new FeedbackTextWatcher(this));
		connectEditText.setOnFocusChangeListener(new SettingFocusListener(this));
		// Both fields share one filter array, which caps each at 200 characters and applies
		// EmojiInputFilter.
		InputFilter[] filters = { new InputFilter.LengthFilter(200), new EmojiInputFilter() };
		msgEditText.setFilters(filters);
		connectEditText.setFilters(filters);
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardLayoutListener(this);

	@Override
	@SuppressLint("NewApi")
	protected void onDestroy() {
		super.onDestroy();
		if (picHelper != null) {
			picHelper.clearCache();
		}

		// Before Jelly Bean only the older removeGlobalOnLayoutListener name exists, and
		// removeOnGlobalLayoutListener needs API 16.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		} else {
			mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
	}

	/**
	 * Finds the platform's internal status bar dimension id by reflection and converts it to
	 * pixels. Any exception is printed and 0 is returned.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the last cell, the placeholder, opens the gallery picker, and a click on a picture
		// cell does nothing here.
		if (position == picAdapter.getCount() - 1) {
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, PICK_PICTURE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page tracking brackets the session calls: it ends here before MobclickAgent.onPause,
		// and onResume starts it before MobclickAgent.onResume.
		MobclickAgent.onPageEnd(getString(R.string.setting_user_fb));
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getString(R.string.setting_user_fb));
		MobclickAgent.onResume(this);
	}
}
