/*
 * Binds MusicPlayStateActivity's annotated fields to views in its layout and routes the clicks of
 * six buttons to its onViewClicked. The constructor looks up each required id, casts it where a
 * field is declared, and keeps each clickable View so unbind can detach its listener. unbind then
 * clears the fields and those references, and it may run only once.
 */
package com.ralsalix.jbsmartcar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsalix.jbsmartcar.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MusicPlayStateActivity_ViewBinding implements Unbinder {
  private MusicPlayStateActivity target;

  private View musicPlayButtonView;
  private View playModeView;
  private View playBackButtonView;
  private View previousButtonView;
  private View nextButtonView;
  private View soundButtonView;

  @UiThread
  public MusicPlayStateActivity_ViewBinding(MusicPlayStateActivity target) {
    // Uses the window's decor view as the root for lookups, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicPlayStateActivity_ViewBinding(final MusicPlayStateActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field or method in the exception thrown when the id is missing or
    // the view has another type.
    target.mainMusicMusicName = Utils.findRequiredViewAsType(source, R.id.main_music_musicName, "field 'mainMusicMusicName'", TextView.class);
    target.imAmble = Utils.findRequiredViewAsType(source, R.id.im_amble, "field 'imAmble'", CircleImageView.class);
    target.playCurrentTime = Utils.findRequiredViewAsType(source, R.id.play_current_time, "field 'playCurrentTime'", TextView.class);
    target.playTotalTime = Utils.findRequiredViewAsType(source, R.id.play_total_time, "field 'playTotalTime'", TextView.class);
    target.playSeekbar = Utils.findRequiredViewAsType(source, R.id.play_seekbar, "field 'playSeekbar'", SeekBar.class);
    // A view that is both a field and a click target is found once, cast for the field, and kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.music_play_button, "field 'musicPlayButton' and method 'onViewClicked'");
    target.musicPlayButton = Utils.castView(view, R.id.music_play_button, "field 'musicPlayButton'", ImageView.class);
    musicPlayButtonView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks. Each listener passes the clicked
    // view on, so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_mode_ieView, "field 'modeView' and method 'onViewClicked'");
    target.modeView = Utils.castView(view, R.id.play_mode_ieView, "field 'modeView'", ImageView.class);
    playModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.musicAuthor = Utils.findRequiredViewAsType(source, R.id.music_author, "field 'musicAuthor'", TextView.class);
    // Back, previous, next and sound have no field; only their click listener is set.
    view = Utils.findRequiredView(source, R.id.music_play_back_button, "method 'onViewClicked'");
    playBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_previous_button, "method 'onViewClicked'");
    previousButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_next_button, "method 'onViewClicked'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sound_image_button, "method 'onViewClicked'");
    soundButtonView = view;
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
    // Nulling target first makes a second unbind throw instead of touching cleared views.
    MusicPlayStateActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mainMusicMusicName = null;
    target.imAmble = null;
    target.playCurrentTime = null;
    target.playTotalTime = null;
    target.playSeekbar = null;
    target.musicPlayButton = null;
    target.modeView = null;
    target.musicAuthor = null;

    // Detaching the listeners stops these views from holding the activity after unbind.
    musicPlayButtonView.setOnClickListener(null);
    musicPlayButtonView = null;
    playModeView.setOnClickListener(null);
    playModeView = null;
    playBackButtonView.setOnClickListener(null);
    playBackButtonView = null;
    previousButtonView.setOnClickListener(null);
    previousButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    soundButtonView.setOnClickListener(null);
    soundButtonView = null;
  }
}
