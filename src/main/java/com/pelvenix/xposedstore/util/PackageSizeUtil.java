/*
 * Asks the PackageManager, through reflection, for a package's cache, data and code sizes. The
 * observer receives the result asynchronously, stores the total in the given PackageInfo2 and
 * shows it formatted in a TextView. Any reflection or invocation failure is printed and swallowed,
 * and the view is then left unchanged.
 */
package com.pelvenix.xposedstore.util;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Method;

public class PackageSizeUtil {
    public static void queryPackageSize(TextView view, String packageName, PackageStore.PackageInfo2 info){
        if (view == null || packageName == null)
            return;
        // getPackageSizeInfo is looked up with getDeclaredMethod on the concrete PackageManager
        // class, because it is not part of the public API.
        PackageManager pm = view.getContext().getPackageManager();
        try{
            // From JELLY_BEAN_MR1 the method takes an extra int argument, the user id (the uid over
            // the per-user range of 100000), so the lookup signature differs by SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                Method method = pm.getClass().getDeclaredMethod(
                        "getPackageSizeInfo",
                        String.class,
                        int.class,
                        IPackageStatsObserver.class
                );
                method.invoke(
                        pm,
                        packageName,
                        android.os.Process.myUid() / 100000,
                        new PackageStatsObserver(view, info)
                );
            }else{
                Method method = pm.getClass().getDeclaredMethod(
                        "getPackageSizeInfo",
                        String.class,
                        IPackageStatsObserver.class
                );
                method.invoke(
                        pm,
                        packageName,
                        new PackageStatsObserver(view, info)
                );
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static class PackageStatsObserver extends IPackageStatsObserver.Stub{

        TextView view;
        PackageStore.PackageInfo2 info;

        public PackageStatsObserver(TextView view, PackageStore.PackageInfo2 info){
            this.view = view;
            this.info = info;
        }

        @Override
        public void onGetStatsCompleted(final PackageStats stats, boolean succeeded) {
            // The total counts cache, data and code bytes. It is stored on info straight away on
            // the callback thread, while the TextView update is posted to the main looper because
            // views may only be changed there.
            long value = stats.cacheSize + stats.dataSize + stats.codeSize;
            final String s = DisplayUtil.formatSize(value);
            info.size = value;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (view != null){
                        view.setText(s);
                    }
                }
            });
        }
    }
}
