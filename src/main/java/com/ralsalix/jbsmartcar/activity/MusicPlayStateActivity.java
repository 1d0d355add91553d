/*
 * Shows the track that the shared player in MainActivity is playing, and lets the user control it
 * from this screen. It displays the name, artist and album art, runs a once-per-second progress
 * tick, spins the cover while playing, and offers a play-mode button and a bottom volume popup.
 * Play, pause, next and previous are posted as media key codes on the EventBus, and the screen
 * redraws when BusMessage or MusicBean events come back. Subscriptions live from onStart to
 * onStop, and onStop also stops the tick and closes the popup. All playback state is read from
 * static fields of MainActivity, so play_id must index musicList whenever those fields are read.
 */
package com.ralsalix.jbsmartcar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.bean.MusicBean;
import com.ralsalix.jbsmartcar.utils.BusMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicPlayStateActivity extends BaseActivity {
    @BindView(R.id.main_music_musicName)
    TextView mainMusicMusicName;
    @BindView(R.id.im_amble)
    CircleImageView imAmble;
    @BindView(R.id.play_current_time)
    TextView playCurrentTime;
    @BindView(R.id.play_total_time)
    TextView playTotalTime;
    @BindView(R.id.play_seekbar)
    SeekBar playSeekbar;
    @BindView(R.id.music_play_button)
    ImageView musicPlayButton;
    @BindView(R.id.play_mode_ieView)
    ImageView modeView;
    @BindView(R.id.music_author)
    TextView musicAuthor;
    /**
     * Latest volume popup. It stays null until the sound button is first tapped.
     */
    private DialogPlus dialogPlus;
    /**
     * Created on the main thread with the activity, so the tick runs there and may update views
     * directly.
     */
    private Handler handler = new Handler();
    /**
     * Progress tick: while playing, it turns the position into a 0–100 percent for the seek bar
     * and shows both times via MusicBean.showTime. For example, 45000 ms of 180000 ms gives
     * 4500000 / 180000 = 25. It reposts itself every 1000 ms even when paused, so only
     * removeCallbacks stops it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mMediaPlayer != null) {
                if (MainActivity.mMediaPlayer.isPlaying()) {
                    int currentTime = MainActivity.mMediaPlayer.getCurrentPosition();
                    int duration = MainActivity.mMediaPlayer.getDuration();
                    int progress = currentTime * 100 / duration;
                    String currentTimeStr = MusicBean.showTime(currentTime);
                    String durationStr = MusicBean.showTime(duration);
                    playCurrentTime.setText(currentTimeStr);
                    playTotalTime.setText(durationStr);
                    playSeekbar.setProgress(progress);
                }
            }
            handler.postDelayed(runnable, 1000);
        }
    };
    /**
     * Rotation for the cover, built once by startRotateAnimation and reused afterwards.
     */
    private Animation operatingAnim;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicplay_state);
        ButterKnife.bind(this);
        //设置当前音乐名称
        MusicBean musicBean = MainActivity.musicList.get(MainActivity.play_id);
        mainMusicMusicName.setText(musicBean.getMusicName());
        //设置当前音乐专辑图片
        Picasso.with(this)
                .load(MusicBean.getAlbumArtUri(musicBean.getMusicAlbum_id()))
                .error(R.drawable.music_background)
                .placeholder(R.drawable.music_background)
                .into(imAmble);
        //设置进度条监听
        playSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag is applied only while playing. When paused, the thumb stays where it was
                // dropped until the tick overwrites it after playback resumes. For example, 25 on
                // a 180000 ms track seeks to 25 * 180000 / 100 = 45000 ms.
                if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                    playSeekbar.setProgress(seekBar.getProgress());
                    MainActivity.mMediaPlayer.seekTo(((seekBar.getProgress()) * MainActivity.mMediaPlayer.getDuration() / 100));
                    MainActivity.mMediaPlayer.start();
                }
            }
        });

        // Sets the initial icon from the player's state. The tick and the rotation are started
        // later, in onResume.
        if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
            musicPlayButton.setImageResource(R.drawable.xm_music_stop);
        } else {
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
        }
        //设置专辑图片
        Picasso.with(this)
                .load(MusicBean.getAlbumArtUri(MainActivity.musicList.get(MainActivity.play_id).getMusicAlbum_id()))
                .error(R.drawable.music_background)
                .placeholder(R.drawable.music_background)
                .into(imAmble, new Callback() {
                    @Override
                    public void onSuccess() {
                        imAmble.setBorderWidth((int) getResources().getDimension(R.dimen.color_view_width));
                    }

                    @Override
                    public void onError() {
                        imAmble.setBorderWidth((int) getResources().getDimension(R.dimen.color_view_width));
                    }
                });
    }

    /**
     * Runs on the main thread, so it can touch views. It is delivered only between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(final BusMessage busMessage) {
        // A disconnection and a mode change both close this screen.
        if (busMessage.getMessageCode() == BusMessage.BluetoothDisConnection) {
            finish();
        } else if (busMessage.getMessageCode() == BusMessage.OnModeChanged) {
            finish();
        } else if (busMessage.getMessageCode() == BusMessage.OnVolumeChanged) {
            // Mirrors a volume change into the open popup. setProgress fires onProgressChanged,
            // which updates the label, but setVolume is only called when a touch ends, so no
            // volume command is sent back.
            if (dialogPlus != null && dialogPlus.isShowing()) {
                SeekBar seekBar = (SeekBar) dialogPlus.findViewById(R.id.pop_sound_seekbar);
                seekBar.setProgress(busMessage.getMessageValue());
            }
        } else if (busMessage.getMessageCode() == BusMessage.MusicPlayStateChange) {
            if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                musicPlayButton.setImageResource(R.drawable.xm_music_stop);
                // Removing before posting keeps a single tick chain, even when several play events
                // arrive in a row.
                handler.removeCallbacks(runnable);
                handler.post(runnable);
                startRotateAnimation();
            } else {
                musicPlayButton.setImageResource(R.drawable.xm_music_play);
                handler.removeCallbacks(runnable);
                // Stops the rotation. The tick was removed just above, so the times freeze at the
                // pause position.
                imAmble.clearAnimation();

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(final MusicBean musicBean) {
        //设置当前音乐名称
        mainMusicMusicName.setText(musicBean.getMusicName());
        //设置歌手
        musicAuthor.setText(musicBean.getMusicArtist());
        //设置专辑图片
        Picasso.with(this)
                .load(MusicBean.getAlbumArtUri(musicBean.getMusicAlbum_id()))
                .error(R.drawable.music_background)
                .placeholder(R.drawable.music_background)
                .centerCrop()
                .resizeDimen(R.dimen.len_250, R.dimen.len_250)
                .into(imAmble, new Callback() {
                    @Override
                    public void onSuccess() {
                        imAmble.setBorderWidth((int) (getResources().getDimension(R.dimen.drawablePadding)));
                    }

                    @Override
                    public void onError() {
                        imAmble.setBorderWidth((int) (getResources().getDimension(R.dimen.drawablePadding)));
                    }
                });

        if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
            musicPlayButton.setImageResource(R.drawable.xm_music_stop);
        } else {
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
        }
        //设置专辑图片
        Picasso.with(this)
                .load(MusicBean.getAlbumArtUri(MainActivity.musicList.get(MainActivity.play_id).getMusicAlbum_id()))
                .error(R.drawable.music_background)
                .placeholder(R.drawable.music_background)
                .into(imAmble, new Callback() {
                    @Override
                    public void onSuccess() {
                        imAmble.setBorderWidth((int) (getResources().getDimension(R.dimen.color_view_width)));
                    }

                    @Override
                    public void onError() {
                        imAmble.setBorderWidth((int) (getResources().getDimension(R.dimen.color_view_width)));
                    }
                });
    }

    @OnClick({R.id.music_play_button, R.id.play_mode_ieView, R.id.music_next_button, R.id.music_previous_button, R.id.music_play_back_button, R.id.sound_image_button})
    public void onViewClicked(View view) {
        // These buttons don't change the player themselves; they only post a BusMessage carrying
        // the matching media key code. The play icon here changes when a MusicPlayStateChange
        // message returns.
        switch (view.getId()) {
            case R.id.sound_image_button:
                showSoundPopWind();
                break;
            case R.id.music_play_back_button:
                finish();
                break;
            case R.id.music_previous_button:
                EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                break;
            case R.id.music_play_button:
                // Sends PAUSE while playing and PLAY otherwise, judged from the player at the
                // moment of the click.
                if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                    EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_MEDIA_PAUSE));
                } else {
                    EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_MEDIA_PLAY));
                }
                break;
            case R.id.music_next_button:
                EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_MEDIA_NEXT));
                break;
            case R.id.play_mode_ieView:
                // Steps the shared play mode List → Random → Single → List and shows the icon of
                // the new mode, using the same mapping as onResume.
                if (MainActivity.musicPlatCyclic == MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicList) {
                    modeView.setImageResource(R.drawable.random_play);
                    MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicRandom;
                } else if (MainActivity.musicPlatCyclic == MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
                    modeView.setImageResource(R.drawable.single_tune_circulation);
                    MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicSingle;
                } else if (MainActivity.musicPlatCyclic == MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicSingle) {
                    modeView.setImageResource(R.drawable.loop_playback);
                    MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicList;
                }
                break;
        }
    }

    /**
     * 显示音量调节popwindow
     */
    private void showSoundPopWind() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.sound_pop_windows, null);
        final TextView soundText = contentView.findViewById(R.id.current_sound_text);
        SeekBar seekBar = contentView.findViewById(R.id.pop_sound_seekbar);
        // The volume scale runs from 0 to 31.
        seekBar.setMax(31);
        seekBar.setProgress(MainActivity.currentSound);
        // %02d pads the value to two digits, e.g. 7 shows as 07.
        soundText.setText(getString(R.string.main_sound) + String.format("%02d", MainActivity.currentSound));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the finger; no volume command is sent here.
                soundText.setText(getString(R.string.main_sound) + String.format("%02d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent once, when the finger lifts, not on each step. Nothing is
                // sent when mBluzManager is null.
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                }
            }
        });
        // Each call builds a new dialog and overwrites the field. onStop and the OnVolumeChanged
        // branch act only on the latest one.
        dialogPlus = DialogPlus.newDialog(this)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(contentView))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                    }
                })
                .create();
        dialogPlus.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the tick and event delivery while the screen is hidden; onStart and onResume
        // restart them.
        handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
        if (dialogPlus != null && dialogPlus.isShowing()) {
            dialogPlus.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop. EventBus throws if the same subscriber is registered
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the player exists. While playing, the tick restarts from a cleared
        // queue and the cover spins.
        if (MainActivity.mMediaPlayer != null) {//设置当前音乐名称
            mainMusicMusicName.setText(MainActivity.musicList.get(MainActivity.play_id).getMusicName());
            musicAuthor.setText(MainActivity.musicList.get(MainActivity.play_id).getMusicArtist());
            if (MainActivity.mMediaPlayer.isPlaying()) {
                musicPlayButton.setImageResource(R.drawable.xm_music_stop);
                handler.removeCallbacks(runnable);
                handler.post(runnable);
                startRotateAnimation();
            } else {
                musicPlayButton.setImageResource(R.drawable.xm_music_play);
            }
        }
        // Shows the icon for the current mode, using the same mapping as the mode button's click
        // cycle.
        if (MainActivity.musicPlatCyclic == MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicList) {
            modeView.setImageResource(R.drawable.loop_playback);
        } else if (MainActivity.musicPlatCyclic == MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
            modeView.setImageResource(R.drawable.random_play);
        } else if (MainActivity.musicPlatCyclic == MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicSingle) {
            modeView.setImageResource(R.drawable.single_tune_circulation);
        }
    }

    /**
     * 专辑图片旋转
     */
    private void startRotateAnimation() {
        // Built once. The linear interpolator gives a constant speed, and fill-after keeps the
        // last angle when the animation ends.
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tips);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            operatingAnim.setFillAfter(true);
        }
        // Clearing first makes a repeated call restart the spin rather than stack a second one.
        imAmble.clearAnimation();
        imAmble.startAnimation(operatingAnim);
    }
}
