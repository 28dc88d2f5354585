/*
 * Forwards root-request results from the root API to the callback set on a RootService, and logs
 * each outcome. On success it passes the shell Process and a null error; on failure it passes a
 * null process and the result. Nothing is forwarded when no callback is set.
 */
package com.pelvenix.xposedstore.service;

import com.ly.rootapi.ResultEnum;
import com.ly.rootapi.RootResultListener;
import com.pelvenix.xposedstore.util.AuthUtil;

class RootListenerRelay implements RootResultListener {
    RootListenerRelay(RootService service) {
        this.service = service;
    }

    final RootService service;


    @Override
    public void onRootFail(ResultEnum result) {
        AuthUtil.log("rootService","fail");
        if(service.callback!= null ){
            service.callback.onRootResult(false,null,result);
        }
    }

    @Override
    public void onRootSuccess(Process rootSH, ResultEnum result) {
        AuthUtil.log("rootService","succeed");
        if(service.callback!= null ){
            service.callback.onRootResult(true,rootSH,null);
        }

    }
}
