/*
 * Connects MusicFragment's annotated fields and click method to its layout: the constructor finds
 * each required view, casts it to the field type, and gives each clickable view a listener that
 * forwards to target.onClick, while unbind undoes all of it. The five clickable views are kept in
 * fields so that unbind can detach their listeners.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsalix.jbsmartcar.R;

public class MusicFragment_ViewBinding implements Unbinder {
  private MusicFragment target;

  /**
   * Holds the play_pause view, which is both a bound field and a click source; the other four view
   * fields hold click-only views.
   */
  private View view2131165387;

  private View view2131165375;

  private View view2131165362;

  private View view2131165368;

  private View view2131165372;

  @UiThread
  public MusicFragment_ViewBinding(final MusicFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, naming the field in the
    // message, e.g. 'imPic'.
    target.imPic = Utils.findRequiredViewAsType(source, R.id.im_pic, "field 'imPic'", ImageView.class);
    target.listMusicName = Utils.findRequiredViewAsType(source, R.id.list_music_name, "field 'listMusicName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'playPause' and method 'onClick'");
    target.playPause = Utils.castView(view, R.id.play_pause, "field 'playPause'", ImageView.class);
    view2131165387 = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on a handled one, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.phoneMusicList = Utils.findRequiredViewAsType(source, R.id.phone_music_List, "field 'phoneMusicList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.music_volume, "method 'onClick'");
    view2131165375 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_eq, "method 'onClick'");
    view2131165362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_nextIv, "method 'onClick'");
    view2131165368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_play_state_layout, "method 'onClick'");
    view2131165372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFragment target = this.target;
    // A second unbind throws, because target is cleared first and the null check catches any
    // repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imPic = null;
    target.listMusicName = null;
    target.playPause = null;
    target.phoneMusicList = null;

    // Removing the listeners stops detached views from calling back into the fragment.
    view2131165387.setOnClickListener(null);
    view2131165387 = null;
    view2131165375.setOnClickListener(null);
    view2131165375 = null;
    view2131165362.setOnClickListener(null);
    view2131165362 = null;
    view2131165368.setOnClickListener(null);
    view2131165368 = null;
    view2131165372.setOnClickListener(null);
    view2131165372 = null;
  }
}
