/*
 * Sets XMMusicListActivity's four view fields and sends clicks on the back and cloud-play buttons
 * to its onViewClicked. The one-argument constructor looks views up under the window's decor view.
 * Both clickable views are kept in fields so that unbind can detach their listeners. unbind clears
 * everything once, and a second call throws.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ralsalix.jbsmartcar.R;

public class XMMusicListActivity_ViewBinding implements Unbinder {
  private XMMusicListActivity target;

  /**
   * The back button, kept so that unbind can remove its click listener.
   */
  private View view2131165473;

  /**
   * The cloud-play button, kept for the same reason.
   */
  private View view2131165252;

  @UiThread
  public XMMusicListActivity_ViewBinding(XMMusicListActivity target) {
    // The decor view is the root of the whole window, so every id in the content layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XMMusicListActivity_ViewBinding(final XMMusicListActivity target, View source) {
    this.target = target;

    View view;
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgressView'", SpinKitView.class);
    target.xmMusicListView = Utils.findRequiredViewAsType(source, R.id.xm_music_listview, "field 'xmMusicListView'", ListView.class);
    target.xmPageTitle = Utils.findRequiredViewAsType(source, R.id.xm_page_title, "field 'xmPageTitle'", TextView.class);
    target.xmCategoriesRefresh = Utils.findRequiredViewAsType(source, R.id.xm_categories_refresh, "field 'xmCategoriesRefresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.xm_back_imageButton, "method 'onViewClicked'");
    view2131165473 = view;
    // Clicks go through ButterKnife's debouncing listener, which holds back rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons call the same method, and onViewClicked tells them apart by view id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cloud_play_button, "method 'onViewClicked'");
    view2131165252 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    XMMusicListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields is what makes a repeat call reach the exception
    // above.
    this.target = null;

    target.loadingProgressView = null;
    target.xmMusicListView = null;
    target.xmPageTitle = null;
    target.xmCategoriesRefresh = null;

    // Removing the listeners drops their references to the activity, along with the stored button
    // views.
    view2131165473.setOnClickListener(null);
    view2131165473 = null;
    view2131165252.setOnClickListener(null);
    view2131165252 = null;
  }
}
