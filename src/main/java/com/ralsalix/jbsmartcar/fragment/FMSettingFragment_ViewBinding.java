/*
 * Connects FMSettingFragment's bound fields and click handler to the views of its layout, and
 * undoes that in unbind. The constructor looks up each required view by id and casts it to the
 * field's type. For the seven clickable views it installs a debouncing listener that forwards to
 * onViewClicked, and keeps the view in a field. unbind clears the fragment's fields and those
 * listeners, and can succeed only once per instance.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.customview.MyCustomSeekBar;
import com.ralsalix.jbsmartcar.customview.WheelFMView;

import info.hoang8f.android.segmented.SegmentedGroup;

public class FMSettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the bindings as cleared.
   */
  private FMSettingFragment target;

  /**
   * Kept only so unbind can remove this view's click listener; the other view fields below serve
   * the same purpose.
   */
  private View view2131165290;

  private View view2131165303;

  private View view2131165289;

  private View view2131165295;

  private View view2131165287;

  private View view2131165300;

  private View view2131165293;

  @UiThread
  public FMSettingFragment_ViewBinding(final FMSettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method if the id is missing from
    // the layout, so every id listed here must exist in the inflated view.
    view = Utils.findRequiredView(source, R.id.fm_card, "field 'fmCard' and method 'onViewClicked'");
    target.fmCard = Utils.castView(view, R.id.fm_card, "field 'fmCard'", ImageView.class);
    view2131165290 = view;
    // The debouncing listener drops taps that arrive in quick succession, so a single click
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fm_uhost, "field 'fmUhost' and method 'onViewClicked'");
    target.fmUhost = Utils.castView(view, R.id.fm_uhost, "field 'fmUhost'", ImageView.class);
    view2131165303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views have no click handler, so only the field is set and no view reference is kept.
    target.fmValueTextView = Utils.findRequiredViewAsType(source, R.id.fm_value_textView, "field 'fmValueTextView'", TextView.class);
    target.fmAddSeekBar = Utils.findRequiredViewAsType(source, R.id.fm_add_seekBar, "field 'fmAddSeekBar'", MyCustomSeekBar.class);
    target.currentV = Utils.findRequiredViewAsType(source, R.id.current_V, "field 'currentV'", TextView.class);
    target.fmSwitchBtn = Utils.findRequiredViewAsType(source, R.id.fm_switchBtn, "field 'fmSwitchBtn'", SegmentedGroup.class);
    target.fmWheelView = Utils.findRequiredViewAsType(source, R.id.fm_wheel_view, "field 'fmWheelView'", WheelFMView.class);
    target.fmRateParentLayout = Utils.findRequiredViewAsType(source, R.id.fm_rate_parent_layout, "field 'fmRateParentLayout'", RelativeLayout.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_top_layout, "field 'titleLayout'", RelativeLayout.class);
    target.wheelParentLayout = Utils.findRequiredViewAsType(source, R.id.wheel_layout, "field 'wheelParentLayout'", LinearLayout.class);
    // fm_back and the buttons after it only trigger onViewClicked, so no fragment field is
    // assigned for them.
    view = Utils.findRequiredView(source, R.id.fm_back, "method 'onViewClicked'");
    view2131165289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fm_next, "method 'onViewClicked'");
    view2131165295 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fm_add, "method 'onViewClicked'");
    view2131165287 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fm_stop, "method 'onViewClicked'");
    view2131165300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fm_list, "method 'onViewClicked'");
    view2131165293 = view;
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
    FMSettingFragment target = this.target;
    // A second call throws instead of silently succeeding, because the first call sets target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's view references after onDestroyView; any later use
    // of them fails with NullPointerException.
    target.fmCard = null;
    target.fmUhost = null;
    target.fmValueTextView = null;
    target.fmAddSeekBar = null;
    target.currentV = null;
    target.fmSwitchBtn = null;
    target.fmWheelView = null;
    target.fmRateParentLayout = null;
    target.titleLayout = null;
    target.wheelParentLayout = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the fragment.
    view2131165290.setOnClickListener(null);
    view2131165290 = null;
    view2131165303.setOnClickListener(null);
    view2131165303 = null;
    view2131165289.setOnClickListener(null);
    view2131165289 = null;
    view2131165295.setOnClickListener(null);
    view2131165295 = null;
    view2131165287.setOnClickListener(null);
    view2131165287 = null;
    view2131165300.setOnClickListener(null);
    view2131165300 = null;
    view2131165293.setOnClickListener(null);
    view2131165293 = null;
  }
}
