/*
 * Base for the store's screens. On create it hides the title bar, injects views through xUtils and
 * records whether an Xposed framework is active. It also registers three receivers: package
 * added/removed, download change/remove, and the system close-dialogs broadcast; onDestroy
 * unregisters them before clearing the listener set. Subclasses implement onPackageEvent, and the
 * helpers here cover install-success statistics, dropping installed packages from the stored
 * pending list, and a one-time reboot or missing-framework dialog. Touches outside the focused
 * EditText hide the soft keyboard.
 */
package com.pelvenix.xposedstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.receiver.AppChangeReceiver;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.util.PackageStore;
import com.pelvenix.xposedstore.util.ShellManager;
import com.pelvenix.xposedstore.util.StatReporter;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

import org.xutils.x;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Set once in onCreate: true when XposedApp.getActiveXposedVersion() is positive. It is read
     * by showRebootPromptIfNeeded and by subclasses.
     */
    protected boolean xposedInstalled;
    ShellManager shell = new ShellManager();
    /**
     * A HashSet, so adding the same listener twice keeps a single entry; it is cleared in
     * onDestroy.
     */
    Set<PackageEventListener> listeners = new HashSet<>();
    /**
     * The receivers are created with the activity, registered in onCreate and unregistered in
     * onDestroy. Unregistering one a second time would make Android throw
     * IllegalArgumentException.
     */
    public BroadcastReceiver packageReceiver = new PackageReceiver(this);
    public BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
    private AppChangeReceiver closeDialogReceiver;

    void startRootCheck() {
        // Runs RootCheckTask off the main thread, and each call starts a new thread.
        new Thread(new RootCheckTask(this)).start();
    }

    /**
     * Null is ignored here and in removeListener.
     */
    public void addListener(PackageEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(PackageEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Only reports statistics: for a package-added action whose package has a DownloadTask, it
     * reports an update or an install success depending on update. Other actions do nothing, and
     * action must be non-null.
     */
    final void dispatchPackageBroadcast(Context context, String action, String pkgName, boolean update) {
        // stat
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            DownloadTask task = DownloadManager.getInstance().findTask(pkgName);
            if (task != null) {
                if (update) {
                    StatReporter.reportUpdateSucceed(context, task);
                } else {
                    StatReporter.reportInstallSucceed(context, task);
                }
            }
        }
    }

    public abstract void onPackageEvent(String action, String pkgName);

    public void onDownloadChanged(String pkgName, String action) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture. The
        // event is always passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    protected void hideKeyboard(IBinder windowToken) {
        // A null token, such as when nothing has focus, does nothing.
        if (windowToken != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True only when the focused view is an EditText and the touch falls outside its rectangle
     * from getLocationInWindow. The comparisons are strict, so edges count as outside. Example: an
     * EditText at (10,100) sized 200x50 spans 10<x<210 and 100<y<150, so a touch at (5,120) is
     * outside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Returns true when a package-added package was found in the stored pending list and removed,
     * and the shortened list is saved at once. A null package name, or any other action, returns
     * false without loading the list.
     */
    boolean removePendingPackage(String action, String pkgName) {
        boolean modified = false;
        if (pkgName == null) return modified;
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            List<AppModel> pendingList = ListStorage.loadModels();
            if (pendingList != null) {
                for (AppModel model : pendingList) {
                    if (pkgName.equals(model.getPkgName())) {
                        pendingList.remove(model);
                        ListStorage.saveModels(pendingList);
                        modified = true;
                        // The break is required, because continuing the for-each loop after remove
                        // would iterate over a modified list.
                        break;
                    }
                }
            }
        }
        return modified;
    }

    /**
     * Acts only when an added package is a store app. With the framework active, it shows the
     * reboot dialog if the package is not white-listed and both reboot preferences allow it.
     * Without the framework, it shows the missing-framework dialog instead. Each "need to show"
     * flag is cleared before its dialog appears, so the dialog is offered once even if it is
     * dismissed.
     */
    final void showRebootPromptIfNeeded(String action, String pkgName) {
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            PackageStore packageStore = PackageStore.getInstance();
            if (packageStore.isStoreApp(pkgName)) {
                if (xposedInstalled) {
                    boolean moduleListed = false;
                    List<String> modules = ListStorage.loadWhiteList();
                    // A null or empty white list leaves moduleListed false, so the prompt can
                    // still appear.
                    if (modules != null && modules.size() != 0) {
                        moduleListed = modules.contains(pkgName);
                    }
                    if (!moduleListed && AppPrefs.isHitActiveReboot(this)
                            && AppPrefs.isNeedToShowActiveReboot(this)) {
                        AppPrefs.setNeedToShowActiveReboot(this, false);
                        CheckBoxDialog dialog = new CheckBoxDialog(this);
                        dialog.setChecked(false);
                        dialog.setTitle(getString(R.string.prompt)).
                                setContentText(getString(R.string.need_to_reboot)).
                                setCheckBoxText(getString(R.string.never_mind_again)).
                                setCancelText(getString(R.string.reboot_later)).
                                setConfirmText(getString(R.string.reboot_immediate));
                        dialog.setCancelListener(new ToggleSettingListenerAlt(this));
                        dialog.setConfirmListener(new ToggleSettingListener(this));
                        dialog.show();
                    }
                } else {
                    if (AppPrefs.isHitFrameNotActive(this)
                            && AppPrefs.isNeedToShowFrameNotActive(this)) {
                        AppPrefs.setNeedToShowFrameNotActive(this, false);
                        CheckBoxDialog dialog = new CheckBoxDialog(this);
                        dialog.setChecked(false);
                        dialog.setTitle(getString(R.string.prompt)).
                                setContentText(getString(R.string.not_install_frame)).
                                setCheckBoxText(getString(R.string.never_mind_again)).
                                setConfirmText(getString(R.string.sure)).
                                setButtonsVisible(false);
                        dialog.setConfirmListener(new ToggleSettingListenerB(this));
                        dialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before content is added to the window, so it precedes
        // the view injection.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        x.view().inject(this);
        xposedInstalled = XposedApp.getActiveXposedVersion() > 0;
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so the filter needs this data scheme to match
        // them.
        pkgFilter.addDataScheme("package");
        registerReceiver(packageReceiver, pkgFilter);
        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_CHANGE);
        downloadFilter.addAction(DownloadManager.ACTION_REMOVE);
        registerReceiver(downloadReceiver, downloadFilter);
        closeDialogReceiver = new AppChangeReceiver();
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(closeDialogReceiver);
        // The receivers are unregistered first, so no further broadcasts reach the listeners being
        // cleared.
        listeners.clear();
        super.onDestroy();
    }

    /**
     * Lets other objects receive the same package and download events. The parameter order differs
     * between the two methods: action comes first in one, pkgName first in the other.
     */
    public interface PackageEventListener {
        void onPackageEvent(String action, String pkgName);

        void onDownloadChanged(String pkgName, String action);
    }
}
