// Stand-in for the root SDK's result callback (not served by any registry): told whether root was obtained.
package com.ly.rootapi;

public interface RootResultListener {
    void onRootFail(ResultEnum result);

    void onRootSuccess(Process rootSH, ResultEnum result);
}
