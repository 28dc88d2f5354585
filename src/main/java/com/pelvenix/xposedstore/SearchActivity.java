/*
 * Search screen. The keyboard is asked to be visible at start, and submitting a non-empty keyword
 * replaces the container fragment with an AppListFragment for that search. Editor-action and
 * text-change listeners are attached in onCreate. Both the return button and onDestroy hide the
 * keyboard.
 */
package com.pelvenix.xposedstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.fragment.AppListFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

	@ViewInject(R.id.search_et)
	EditText searchInput;
	@ViewInject(R.id.search_delete_iv)
	ImageView deleteIcon;
	private InputMethodManager inputMethodManager;

	public static void start(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Clears the text and forces the keyboard back up so the user can type again at once.
	 */
	@Event(R.id.search_delete_iv)
	private void onDeleteClick(View view) {
		searchInput.setText("");
		inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
	}

	@Event(R.id.search_return_iv)
	private void onReturnClick(View view) {
	    inputMethodManager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
		finish();
	}

	@Event(R.id.search_btn_v)
	private void onSearchBtnClick(View view) {
		// 隐藏输入法
		inputMethodManager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
		// Empty input only shows a toast. Text made only of spaces is not empty for
		// TextUtils.isEmpty, so it is searched as typed.
		String keyword = searchInput.getText().toString();
		if(TextUtils.isEmpty(keyword)){ // 关键字空提示
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else{ // 跳到搜索结果界面
			AppListFragment appsFragment = AppListFragment.newInstance(AppListFragment.AppListType.FRG_SEARCH_APP, keyword);
			// Each search replaces the previous results fragment. Nothing is added to the back
			// stack, so the back key leaves the screen.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, appsFragment).commit();
		}
	}
	
	@Override
	public void onPackageEvent(String action, String pkgName) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Requests that the soft keyboard be shown when the window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
	}

	@Override
	protected void onDestroy() {
		// The keyboard is hidden before teardown, and then the manager reference is dropped.
		inputMethodManager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
        if(inputMethodManager != null)
        	inputMethodManager = null;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.search));
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getString(R.string.search));
		MobclickAgent.onResume(this);
	}
}
