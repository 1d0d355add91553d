/*
 * Binds WebViewActivity's title, web view and loading spinner from its layout and forwards
 * back-button clicks to its no-argument onViewClicked. unbind clears these references and throws
 * if it is called a second time.
 */
package com.ralsalix.jbsmartcar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ralsalix.jbsmartcar.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View webViewBackButtonView;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // Looks up ids under the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.webPageTitle = Utils.findRequiredViewAsType(source, R.id.web_page_title, "field 'webPageTitle'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgressView'", SpinKitView.class);
    view = Utils.findRequiredView(source, R.id.webview_back_button, "method 'onViewClicked'");
    webViewBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // No view is passed, since this onViewClicked takes no argument.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target first makes a repeated unbind fail fast.
    this.target = null;

    target.webPageTitle = null;
    target.webView = null;
    target.loadingProgressView = null;

    // Clearing the listener drops the button's hold on the activity.
    webViewBackButtonView.setOnClickListener(null);
    webViewBackButtonView = null;
  }
}
