/*
 * onCreate sets the layout, binds the views with ButterKnife, sets the title and loads the help
 * page bundled in the assets. A WebViewClient hides the spinner once the page finishes loading,
 * and the back button closes the screen. The bind has to come after setContentView, because
 * ButterKnife looks the views up in the content that setContentView installs.
 */
package com.ralsalix.jbsmartcar.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ralsalix.jbsmartcar.R;

/**
 * Web-page screen. It shows the help page shipped in the app's assets; the spinner shows until
 * the page has loaded.
 */
public class WebViewActivity extends BaseActivity {
    private static final String HELP_PAGE_URL = "file:///android_asset/help.html";

    @BindView(R.id.web_page_title)
    TextView webPageTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.loading_progress_view)
    SpinKitView loadingProgressView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        webPageTitle.setText(getString(R.string.help_title));
        // Setting a WebViewClient keeps link navigation inside this WebView. onPageFinished can
        // fire more than once, and hiding the spinner again has no further effect.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingProgressView.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(HELP_PAGE_URL);
    }

    /**
     * The back button finishes the activity directly; it does not step back through the WebView's
     * page history.
     */
    @OnClick(R.id.webview_back_button)
    public void onViewClicked() {
        finish();
    }
}
