/*
 * Holds the shown task; getTask reads it and updateTask swaps it.
 */
package com.pelvenix.xposedstore.download;

import android.view.View;

import org.xutils.x;

/**
 * 显示一个下载任务的界面部件的基类；子类的 @ViewInject 字段在构造时从 view 注入
 */
public class DownloadButtonBase {

    public DownloadTask task;

    public DownloadButtonBase(View view, DownloadTask task) {
        this.task = task;
        // Injection runs inside super(), before subclass field initializers, so injected fields
        // must not have initializers or the injected views are overwritten.
        x.view().inject(this, view);
    }

    public DownloadTask getTask() {
        return task;
    }

    /** 换成新的任务；子类覆盖它重画并先调用 super */
    public void updateTask(DownloadTask task) {
        this.task = task;
    }
}
