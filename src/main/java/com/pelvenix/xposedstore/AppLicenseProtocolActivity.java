/*
 * Shows the license protocol page in a WebView with a loading spinner. xUtils sets the layout from
 * the @ContentView annotation, fills the annotated fields and binds the back button, once onCreate
 * calls inject. After that, onCreate starts loading the fixed URL and then shows the spinner and
 * attaches the web view client. Pause and resume report page end and start to analytics under one
 * title string.
 */
package com.pelvenix.xposedstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.view.LoadingView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_app_license_protocol)
public class AppLicenseProtocolActivity extends BaseActivity {
    @ViewInject(R.id.protocol_webview)
    WebView webView;

    @ViewInject(R.id.protocol_loading_view)
    LoadingView loadingView;

    /**
     * Runs after loadProtocol in onCreate, so the client is attached once the URL load has already
     * been requested.
     */
    private void initWebView() {
        this.loadingView.setLoadImageResource(R.drawable.loading_anim);
        this.loadingView.showLoading(R.string.loading_please_wait);
        this.webView.setWebViewClient(new LicenseWebViewClient(this));
    }

    public static void start(Context ctx) {
        Intent i = new Intent(ctx, AppLicenseProtocolActivity.class);
        ctx.startActivity(i);
    }

    private void loadProtocol() {
        // Loading is skipped when injection left webView null.
        if (this.webView != null) {
            this.webView.loadUrl("http://www.protocol-site.example/archives/241?themedemo=store");
        }
    }

    /**
     * xUtils binds this private method to the back button's clicks through the annotation, during
     * inject.
     */
    @Event(R.id.back_btn)
    private void onBackClick(View view) {
        this.finish();
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must precede loadProtocol and initWebView, since both use the injected webView and
        // loadingView.
        x.view().inject(this);
        this.loadProtocol();
        this.initWebView();
    }

    @Override
    protected void onDestroy() {
        this.webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onResume, so each start is matched by an end.
        MobclickAgent.onPageEnd(this.getString(R.string.management_version_protocol_title));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getString(R.string.management_version_protocol_title));
        MobclickAgent.onResume(this);
    }
}
