/*
 * Binds XMCategoriesListActivity's title, spinner, tab strip and pager fields to its layout and
 * routes clicks on the back and play buttons to onViewClicked. Construction must happen before the
 * activity uses those fields. unbind, called once, clears them and detaches the two listeners kept
 * here.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralsalix.jbsmartcar.R;

public class XMCategoriesListActivity_ViewBinding implements Unbinder {
  private XMCategoriesListActivity target;

  private View view2131165252;

  private View view2131165473;

  @UiThread
  public XMCategoriesListActivity_ViewBinding(XMCategoriesListActivity target) {
    // The search root defaults to the window's decor view, so every id must already be in the
    // activity's content when binding happens.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XMCategoriesListActivity_ViewBinding(final XMCategoriesListActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted field name if the id is missing or the view type differs,
    // for example if xm_viewpager were not a ViewPager.
    target.xmPageTitle = Utils.findRequiredViewAsType(source, R.id.xm_page_title, "field 'xmPageTitle'", TextView.class);
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgressView'", SpinKitView.class);
    target.xmViewpagerTab = Utils.findRequiredViewAsType(source, R.id.xm_viewpager_tab, "field 'xmViewpagerTab'", SmartTabLayout.class);
    target.xmViewpager = Utils.findRequiredViewAsType(source, R.id.xm_viewpager, "field 'xmViewpager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.xm_back_imageButton, "method 'onViewClicked'");
    view2131165473 = view;
    // The debouncing listener drops a click that arrives while a previous click is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cloud_play_button, "method 'onViewClicked'");
    view2131165252 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    XMCategoriesListActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xmPageTitle = null;
    target.loadingProgressView = null;
    target.xmViewpagerTab = null;
    target.xmViewpager = null;

    // Detaching the listeners means the views no longer reference the activity through them.
    view2131165473.setOnClickListener(null);
    view2131165473 = null;
    view2131165252.setOnClickListener(null);
    view2131165252 = null;
  }
}
