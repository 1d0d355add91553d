/*
 * Binds DownLoaderActivity's views: the constructor finds the list and the segmented group by id,
 * writes them into the activity's fields, and gives the back button a debounced listener that
 * calls onViewClicked. unbind reverses this once, clearing the fields and the listener.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsalix.jbsmartcar.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class DownLoaderActivity_ViewBinding implements Unbinder {
  private DownLoaderActivity target;

  /**
   * Back button kept so unbind can remove its click listener.
   */
  private View view2131165472;

  @UiThread
  public DownLoaderActivity_ViewBinding(DownLoaderActivity target) {
    // Uses the window's decor view as root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownLoaderActivity_ViewBinding(final DownLoaderActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has another type; the string names
    // the field in that message.
    target.downListView = Utils.findRequiredViewAsType(source, R.id.down_listView, "field 'downListView'", ListView.class);
    target.xmDownloaderSwitchBtn = Utils.findRequiredViewAsType(source, R.id.xm_downloader_switchBtn, "field 'xmDownloaderSwitchBtn'", SegmentedGroup.class);
    view = Utils.findRequiredView(source, R.id.xm_backButton, "method 'onViewClicked'");
    view2131165472 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DownLoaderActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downListView = null;
    target.xmDownloaderSwitchBtn = null;

    // Removing the listener drops the view's reference to the anonymous class that holds target.
    view2131165472.setOnClickListener(null);
    view2131165472 = null;
  }
}
