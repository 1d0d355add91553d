/*
 * Assigns XMCategoriesListFragment's list and refresh-layout fields from views found under the
 * given root, and clears them again on unbind. Utils.findRequiredViewAsType throws if an id is
 * missing or the view has another type.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsalix.jbsmartcar.R;

public class XMCategoriesListFragment_ViewBinding implements Unbinder {
  private XMCategoriesListFragment target;

  @UiThread
  public XMCategoriesListFragment_ViewBinding(XMCategoriesListFragment target, View source) {
    this.target = target;

    target.xmCategoriesListView = Utils.findRequiredViewAsType(source, R.id.xm_categories_listView, "field 'xmCategoriesListView'", ListView.class);
    target.xmCategoriesRefresh = Utils.findRequiredViewAsType(source, R.id.xm_categories_refresh, "field 'xmCategoriesRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XMCategoriesListFragment target = this.target;
    // Calling unbind a second time throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xmCategoriesListView = null;
    target.xmCategoriesRefresh = null;
  }
}
