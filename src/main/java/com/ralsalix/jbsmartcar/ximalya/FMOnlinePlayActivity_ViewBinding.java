/*
 * Connects FMOnlinePlayActivity's view fields and click handling to its layout, and later undoes
 * that connection. The constructor looks up each required view under the given root and assigns
 * typed views into the activity's fields. It routes clicks on seven views to the single
 * onViewClicked method and keeps each clicked view in its own field. unbind must run once after
 * construction: it nulls the activity fields and removes the listeners, and a second call throws.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ralsalix.jbsmartcar.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FMOnlinePlayActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private FMOnlinePlayActivity target;

  /**
   * Each view field below keeps a view that received a click listener, so unbind can remove that
   * listener later. The play, previous, next and play-mode views are also stored on the activity.
   * The back, sound and list views are kept only here.
   */
  private View view2131165371;

  private View view2131165373;

  private View view2131165369;

  private View view2131165386;

  private View view2131165370;

  private View view2131165427;

  private View view2131165334;

  @UiThread
  public FMOnlinePlayActivity_ViewBinding(FMOnlinePlayActivity target) {
    // Uses the window's decor view as the search root, so every id must already be in the
    // activity's content when binding happens.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FMOnlinePlayActivity_ViewBinding(final FMOnlinePlayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the quoted field if the id is
    // absent or the view has another type. Layout mismatches therefore show up at bind time rather
    // than as a null later on.
    target.mainMusicMusicName = Utils.findRequiredViewAsType(source, R.id.main_music_musicName, "field 'mainMusicMusicName'", TextView.class);
    target.imAmble = Utils.findRequiredViewAsType(source, R.id.im_amble, "field 'imAmble'", CircleImageView.class);
    target.playCurrentTime = Utils.findRequiredViewAsType(source, R.id.play_current_time, "field 'playCurrentTime'", TextView.class);
    target.playTotalTime = Utils.findRequiredViewAsType(source, R.id.play_total_time, "field 'playTotalTime'", TextView.class);
    target.playSeekBar = Utils.findRequiredViewAsType(source, R.id.play_seekbar, "field 'playSeekBar'", SeekBar.class);
    // The view is looked up once, cast for the activity field, and kept for the listener; the
    // quoted text only feeds the error message.
    view = Utils.findRequiredView(source, R.id.music_play_button, "field 'musicPlayButton' and method 'onViewClicked'");
    target.musicPlayButton = Utils.castView(view, R.id.music_play_button, "field 'musicPlayButton'", ImageView.class);
    view2131165371 = view;
    // All seven listeners call the same onViewClicked, which must tell the views apart by the view
    // it is passed, for example by its id. The debouncing listener ignores a click that arrives
    // while an earlier one is still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_previous_button, "field 'musicPreviousButton' and method 'onViewClicked'");
    target.musicPreviousButton = Utils.castView(view, R.id.music_previous_button, "field 'musicPreviousButton'", ImageView.class);
    view2131165373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_next_button, "field 'musicNextButton' and method 'onViewClicked'");
    target.musicNextButton = Utils.castView(view, R.id.music_next_button, "field 'musicNextButton'", ImageView.class);
    view2131165369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgressView'", SpinKitView.class);
    view = Utils.findRequiredView(source, R.id.play_mode_ieView, "field 'playModeIeView' and method 'onViewClicked'");
    target.playModeIeView = Utils.castView(view, R.id.play_mode_ieView, "field 'playModeIeView'", ImageView.class);
    view2131165386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The back, sound and list buttons have no activity field; they are bound only for their
    // clicks.
    view = Utils.findRequiredView(source, R.id.music_play_back_button, "method 'onViewClicked'");
    view2131165370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sound_image_button, "method 'onViewClicked'");
    view2131165427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.list_image_button, "method 'onViewClicked'");
    view2131165334 = view;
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
    // Copying target into a local and then nulling the field makes a second unbind fail fast
    // instead of touching cleared state.
    FMOnlinePlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the activity from keeping references to views after the binding
    // is released.
    target.mainMusicMusicName = null;
    target.imAmble = null;
    target.playCurrentTime = null;
    target.playTotalTime = null;
    target.playSeekBar = null;
    target.musicPlayButton = null;
    target.musicPreviousButton = null;
    target.musicNextButton = null;
    target.loadingProgressView = null;
    target.playModeIeView = null;

    // Each listener is removed so the view no longer holds an anonymous listener that captures the
    // activity.
    view2131165371.setOnClickListener(null);
    view2131165371 = null;
    view2131165373.setOnClickListener(null);
    view2131165373 = null;
    view2131165369.setOnClickListener(null);
    view2131165369 = null;
    view2131165386.setOnClickListener(null);
    view2131165386 = null;
    view2131165370.setOnClickListener(null);
    view2131165370 = null;
    view2131165427.setOnClickListener(null);
    view2131165427 = null;
    view2131165334.setOnClickListener(null);
    view2131165334 = null;
  }
}
