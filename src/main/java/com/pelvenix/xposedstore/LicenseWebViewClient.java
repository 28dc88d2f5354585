/*
 * Switches the license screen from its loading view to the WebView when a page finishes loading.
 * Until onPageFinished fires, the WebView's visibility is whatever the activity set.
 */
package com.pelvenix.xposedstore;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LicenseWebViewClient extends WebViewClient {
    final AppLicenseProtocolActivity activity;

    LicenseWebViewClient(AppLicenseProtocolActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
    }
}
