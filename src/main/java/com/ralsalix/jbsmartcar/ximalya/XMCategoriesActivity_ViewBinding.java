/*
 * Binds XMCategoriesActivity's spinner and list fields to its layout and sends clicks on the back
 * and play buttons to its onViewClicked method. The two clicked views are held only here, so that
 * unbind can detach their listeners after nulling the activity's fields. unbind must be called
 * exactly once.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ralsalix.jbsmartcar.R;

public class XMCategoriesActivity_ViewBinding implements Unbinder {
  private XMCategoriesActivity target;

  private View view2131165252;

  private View view2131165473;

  @UiThread
  public XMCategoriesActivity_ViewBinding(XMCategoriesActivity target) {
    // The search root defaults to the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XMCategoriesActivity_ViewBinding(final XMCategoriesActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type makes this lookup throw, with the quoted field name in the
    // message.
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgressView'", SpinKitView.class);
    target.xmCategoriesListView = Utils.findRequiredViewAsType(source, R.id.xm_categories_listView, "field 'xmCategoriesListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.xm_back_imageButton, "method 'onViewClicked'");
    view2131165473 = view;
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
    XMCategoriesActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingProgressView = null;
    target.xmCategoriesListView = null;

    // Removing the listeners drops their hold on the activity.
    view2131165473.setOnClickListener(null);
    view2131165473 = null;
    view2131165252.setOnClickListener(null);
    view2131165252 = null;
  }
}
