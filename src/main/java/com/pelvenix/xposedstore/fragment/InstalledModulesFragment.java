/*
 * Lists the installed framework modules in a pinned-header list, split into those whose package is
 * in the stored white list and all others. onViewCreated shows the loading view and calls
 * loadModules, which reads the packages on a new thread and posts both lists back to showModules
 * on the UI thread. From onAttach to onDetach the fragment is registered with its BaseActivity as
 * a package event listener, and each install or uninstall event reloads the lists while a view
 * exists.
 */
package com.pelvenix.xposedstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelvenix.xposedstore.BaseActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.InstalledAppAdapter;
import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.util.PackageStore;
import com.pelvenix.xposedstore.util.PackageStore.PackageInfo2;
import com.pelvenix.xposedstore.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 已安装的模块：白名单中的模块免重启生效，其余的需重启手机后生效。安装或卸载应用后重新读取。
 */
@ContentView(R.layout.fragment_installed_modules)
public class InstalledModulesFragment extends BaseFragment implements BaseActivity.PackageEventListener {

    @ViewInject(R.id.loading_view)
    LoadingView loadingView;
    @ViewInject(R.id.installed_modules_lv)
    PinnedHeaderListView listView;
    BaseActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity; the reference is kept for
        // removeListener in onDetach and for runOnUiThread in loadModules.
        this.activity = (BaseActivity) activity;
        this.activity.addListener(this);
    }

    @Override
    public void onDetach() {
        // Unregisters before the base detach so the activity stops delivering package events to a
        // fragment that has no host.
        activity.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView.setLoadImageResource(R.drawable.loading_anim);
        loadingView.showLoading(R.string.loading_please_wait);
        // Each call starts a new thread, so a package event during a running load starts a second
        // load, and whichever finishes last sets the adapter.
        loadModules();
    }

    /**
     * 在后台线程读取模块，再回到主线程显示
     */
    private void loadModules() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null white list counts as empty, so every module then goes to otherList.
                List<String> whiteList = ListStorage.loadWhiteList();
                final List<PackageInfo2> installedList = new ArrayList<>();
                final List<PackageInfo2> otherList = new ArrayList<>();
                PackageStore store = PackageStore.getInstance();
                for (String pkg : store.getModulePackages()) {
                    PackageInfo2 info = store.getPackageInfo(pkg);
                    // getPackageInfo gives null for a package that is removed or is not a module
                    // by the time of this lookup, and such a package is skipped.
                    if (info != null) {
                        (whiteList != null && whiteList.contains(pkg) ? installedList : otherList).add(info);
                    }
                }
                // Views may only be changed on the main thread, so the finished lists are handed
                // over there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showModules(installedList, otherList);
                    }
                });
            }
        }).start();
    }

    private void showModules(List<PackageInfo2> installedList, List<PackageInfo2> otherList) {
        // The thread can finish after the view has been destroyed; its result is then dropped.
        if (getView() == null) {
            return;
        }
        // With no module at all, the list is hidden and the loading view switches to the no-data
        // image and hint.
        if (installedList.isEmpty() && otherList.isEmpty()) {
            listView.setVisibility(View.GONE);
            loadingView.setFailImageResource(R.drawable.no_data_common);
            loadingView.showHint(R.string.no_installed_module);
        } else {
            loadingView.setVisibility(View.GONE);
            listView.setAdapter(new InstalledAppAdapter(activity, installedList, otherList));
            listView.setVisibility(View.VISIBLE);
        }
    }

    // 应用安装或卸载
    @Override
    public void onPackageEvent(String action, String pkgName) {
        // Events are ignored while no view exists, since the next onViewCreated loads the list
        // anyway.
        if (getView() != null) {
            loadModules();
        }
    }

    @Override
    public void onDownloadChanged(String pkgName, String action) {
    }
}
