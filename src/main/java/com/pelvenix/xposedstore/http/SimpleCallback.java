/*
 * Base callback with empty onCancelled and onFinished, so subclasses need only write onSuccess and
 * onError.
 */
package com.pelvenix.xposedstore.http;

import org.xutils.common.Callback;

public abstract class SimpleCallback<ResultType> implements Callback.CommonCallback<ResultType> {
    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
