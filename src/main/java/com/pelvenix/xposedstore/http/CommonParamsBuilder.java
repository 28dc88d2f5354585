/*
 * Fills in the shared query fields and the signature for requests built with this builder.
 * buildParams adds the app version code, package name, version name, channel, an IMEI when one is
 * available, and a device id. buildSign then adds a "cs" parameter computed over the query
 * parameters present at that moment with the first sign key. No cache key and no custom SSL socket
 * factory are supplied.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.util.DeviceIdProvider;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.SignUtil;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;
import org.xutils.x;

public class CommonParamsBuilder implements ParamsBuilder {

    /**
     * Returning null supplies no custom cache key for any request.
     */
    @Override
    public String buildCacheKey(RequestParams params, String[] cacheKeys) {
        return null;
    }

    @Override
    public void buildParams(RequestParams params) {
        // The version code is an int and is turned into a string by concatenating it with an empty
        // string.
        params.addQueryStringParameter("vc", NetworkUtils.getVersionCode(x.app())+"");
        params.addQueryStringParameter("pn", x.app().getPackageName());
        params.addQueryStringParameter("vn", NetworkUtils.getVersionName(x.app()));
        params.addQueryStringParameter("cl", NetworkUtils.getChannel(x.app()));
        // The "imei" parameter is added only when a value comes back, so requests without one
        // simply lack that key.
        String imei = NetworkUtils.getImei(x.app());
        if (imei != null) {
            params.addQueryStringParameter("imei", imei);
        }

        // The device id comes from DeviceIdProvider and is sent as "uid" on every request.
        params.addQueryStringParameter("uid", DeviceIdProvider.getDeviceId(x
                .app()));
    }

    /**
     * Only signs[0] is read, so the signs array must hold at least one key; CommonParams and
     * FeedbackParams each pass exactly one.
     */
    @Override
    public void buildSign(RequestParams params, String[] signs) {
        // The signature covers only the query parameters already added when this runs, so any
        // parameter added afterwards is not part of "cs".
        params.addQueryStringParameter("cs", SignUtil.sign(
                params.getQueryStringParams(), signs[0]));
    }

    /**
     * The URI is taken from the host of the request's HttpRequest annotation.
     */
    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) {
        return httpRequest.host();
    }

    /**
     * Returning null supplies no custom SSL socket factory.
     */
    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }
}
