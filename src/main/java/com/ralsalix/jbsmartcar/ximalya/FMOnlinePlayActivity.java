/*
 * Shows a player screen for a list of audio tracks played by the SDK's XmPlayerManager. The
 * manager, track list and selected index are static, so a caller sets the list with
 * setTrackArrayListAndSelectIndex and playback outlives any one instance of this screen. onCreate
 * creates and connects the manager on first use, playing the list once connected, or on later
 * opens reads its state back into the play and mode buttons. Two listeners then move title, cover,
 * seek bar, buttons and the cover's rotation with player events, until onDestroy removes them.
 * Bottom dialogs offer the track list and a volume slider sent to MainActivity.mBluzManager.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.ybq.android.spinkit.SpinKitView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.BaseActivity;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.ximalya.adapter.XMTrackListAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FMOnlinePlayActivity extends BaseActivity {
    /**
     * Shared by every instance; null until the first onCreate creates it, then kept for the life
     * of the process.
     */
    public static XmPlayerManager mPlayerManager;
    /**
     * Tracks handed to the player; read by onCreate and onPlayStart to show title and cover for
     * selectIndex.
     */
    public static ArrayList<Track> trackArrayList;
    /**
     * Index into trackArrayList; onCreate (when already playing) and onPlayStart overwrite it with
     * the manager's current index.
     */
    public static int selectIndex;
    @BindView(R.id.loading_progress_view)
    SpinKitView loadingProgressView;
    @BindView(R.id.play_current_time)
    TextView playCurrentTime;
    @BindView(R.id.play_seekbar)
    SeekBar playSeekBar;
    @BindView(R.id.play_total_time)
    TextView playTotalTime;
    @BindView(R.id.music_previous_button)
    ImageView musicPreviousButton;
    @BindView(R.id.music_play_button)
    ImageView musicPlayButton;
    @BindView(R.id.music_next_button)
    ImageView musicNextButton;
    @BindView(R.id.main_music_musicName)
    TextView mainMusicMusicName;
    @BindView(R.id.im_amble)
    CircleImageView imAmble;
    @BindView(R.id.play_mode_ieView)
    ImageView playModeIeView;

    /**
     * Loaded lazily by startRotateAnimation and reused afterwards.
     */
    private Animation operatingAnim;

    /**
     * Can run before any instance exists: the values are only stored then, and the onConnected
     * callback plays them once the manager connects.
     */
    public static void setTrackArrayListAndSelectIndex(ArrayList<Track> trackArrayList, int selectIndex) {
        FMOnlinePlayActivity.trackArrayList = trackArrayList;
        FMOnlinePlayActivity.selectIndex = selectIndex;
        // With a manager already present the new list replaces playback at once, starting at
        // selectIndex.
        if (mPlayerManager != null)
            mPlayerManager.playList(trackArrayList, selectIndex);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmonlineplay);
        ButterKnife.bind(this);
        // First open only: playList is called from onConnected, not here, because the manager
        // cannot play until it has connected.
        if (mPlayerManager == null) {
            mPlayerManager = XmPlayerManager.getInstance(getApplicationContext());
            mPlayerManager.init();
            mPlayerManager.setOnConnectedListerner(new XmPlayerManager.IConnectListener() {
                @Override
                public void onConnected() {
                    // Each connect resets the mode to list playback, which onViewClicked then
                    // cycles through random and single.
                    mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
                    // Reads the static fields when the connection arrives, so a list set after
                    // onCreate but before connecting is the one that plays.
                    mPlayerManager.playList(trackArrayList, selectIndex);
                }
            });
        } else {
            // Later opens restore the view from the running manager; the loading spinner is hidden
            // only when playback is already running.
            if (mPlayerManager.isPlaying()) {
                // Syncs to the manager so the title and cover below match the track actually
                // playing, not the one first chosen.
                selectIndex = mPlayerManager.getCurrentIndex();
                loadingProgressView.setVisibility(View.GONE);
                musicPlayButton.setImageResource(R.drawable.xm_music_stop);
            } else {
                musicPlayButton.setImageResource(R.drawable.xm_music_play);
            }
            // Each of the three modes maps to its own icon, the same ones the mode button switches
            // between.
            if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_LIST) {
                playModeIeView.setImageResource(R.drawable.loop_playback);
            } else if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM) {
                playModeIeView.setImageResource(R.drawable.random_play);
            } else if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE) {
                playModeIeView.setImageResource(R.drawable.single_tune_circulation);
            }
        }
        // With no list set yet, title and cover stay as laid out.
        if (trackArrayList != null) {
            // selectIndex must be a valid index of trackArrayList here, or ArrayList.get throws.
            Track track = trackArrayList.get(selectIndex);
            mainMusicMusicName.setText(track.getTrackTitle());
            // An empty or null URL skips the load; Picasso shows music_background while loading
            // and on failure, cropped into a len_250 square.
            if (track.getCoverUrlMiddle() != null && !track.getCoverUrlMiddle().isEmpty())
                Picasso.with(this).load(track.getCoverUrlMiddle()).error(R.drawable.music_background).placeholder(R.drawable.music_background).centerCrop().resizeDimen(R.dimen.len_250, R.dimen.len_250).into(imAmble);
            //实现动画: only while playing, else onPlayStart starts it
            if (mPlayerManager.isPlaying())
                startRotateAnimation();
        }
        // Listeners go onto the shared static manager; onDestroy takes this screen's pair off again.
        mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);
        // Ads events are only logged, and playback errors from them toasted.
        mPlayerManager.addAdsStatusListener(mAdsListener);
        // Seeking happens only when the drag ends, not on every progress change.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress and max are both milliseconds (onPlayProgress sets them), e.g. 30000 of
                // 120000 gives 0.25; the float cast keeps the ratio from integer division, which
                // would be 0 until the end.
                mPlayerManager.seekToByPercent((float) seekBar.getProgress() / seekBar.getMax());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this the static manager would keep calling a destroyed screen's listeners and
        // views.
        mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
        mPlayerManager.removeAdsStatusListener(mAdsListener);
        super.onDestroy();
    }

    /**
     * Formats milliseconds as mm:ss with minutes uncapped: 125000 ms gives "02:05", and 3725000 ms
     * gives "62:05".
     */
    private String showTime(long time) {
        // Integer division drops the sub-second part, e.g. 1999 ms counts as 1 s.
        time /= 1000;
        int minute = (int) (time / 60);
        int second = (int) (time % 60);
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Callbacks drive the UI; the button handlers only issue player commands and leave the icons
     * to these events.
     */
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            // Taken from the manager because next, previous, list taps and random mode all change
            // the track without touching selectIndex.
            selectIndex = mPlayerManager.getCurrentIndex();
            Track track = trackArrayList.get(selectIndex);
            mainMusicMusicName.setText(track.getTrackTitle());
            if (track.getCoverUrlMiddle() != null && !track.getCoverUrlMiddle().isEmpty())
                Picasso.with(FMOnlinePlayActivity.this).load(track.getCoverUrlMiddle()).error(R.drawable.music_background).placeholder(R.drawable.music_background).centerCrop().resizeDimen(R.dimen.len_250, R.dimen.len_250).into(imAmble);
            else {
                // No cover: the default image, not the previous track's.
                Picasso.with(FMOnlinePlayActivity.this).cancelRequest(imAmble);
                imAmble.setImageResource(R.drawable.music_background);
            }
            //实现动画
            startRotateAnimation();
            // The stop icon marks the button as a pause action while playing.
            musicPlayButton.setImageResource(R.drawable.xm_music_stop);
        }

        @Override
        public void onPlayPause() {
            // Pausing or stopping removes the rotation; onPlayStart restarts it.
            imAmble.clearAnimation();
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
        }

        @Override
        public void onPlayStop() {
            imAmble.clearAnimation();
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
        }

        @Override
        public void onSoundPlayComplete() {
            // Only the button icon changes at track end.
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onSoundSwitch(PlayableModel oldModel, PlayableModel newModel) {

        }

        @Override
        public void onBufferingStart() {
            // Locks the controls while buffering and shows the spinner; onBufferingStop undoes
            // both.
            playSeekBar.setEnabled(false);
            setBnEnable(false);
            loadingProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingStop() {
            playSeekBar.setEnabled(true);
            setBnEnable(true);
            loadingProgressView.setVisibility(View.GONE);
        }

        // Maps buffered percent onto the seek bar's millisecond scale, e.g. max 120000 and percent
        // 40: 120000 / 100 = 1200, times 40 = 48000; dividing first keeps the product small.
        @Override
        public void onBufferProgress(int percent) {
            // percent is 0 to 100 of the track, and the bar's max is its duration.
            playSeekBar.setSecondaryProgress(playSeekBar.getMax() / 100 * percent);
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            // Max is reset every tick so progress and the seek ratio stay in the same millisecond
            // units as the current track.
            playSeekBar.setMax(duration);
            playSeekBar.setProgress(currPos);
            playCurrentTime.setText(showTime(currPos));
            playTotalTime.setText(showTime(duration));
        }

        // Only resets the play icon; the spinner and control lock from buffering are left as they
        // are.
        @Override
        public boolean onError(XmPlayerException e) {
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
            return false;
        }
    };

    /**
     * Only onStartGetAdsInfo logs and onError toasts; the other ad events are ignored.
     */
    private IXmAdsStatusListener mAdsListener = new IXmAdsStatusListener() {
        @Override
        public void onStartGetAdsInfo() {
            Log.v("test", "============>>>onStartGetAdsInfo");
        }

        @Override
        public void onGetAdsInfo(AdvertisList advertisList) {

        }

        @Override
        public void onAdsStartBuffering() {

        }

        @Override
        public void onAdsStopBuffering() {

        }

        @Override
        public void onStartPlayAds(Advertis advertis, int position) {

        }

        @Override
        public void onCompletePlayAds() {

        }

        // what and extra are not shown; any ad player error gives the same toast.
        @Override
        public void onError(int what, int extra) {
            Toast.makeText(FMOnlinePlayActivity.this, "播放器错误", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * One handler for all seven buttons, dispatched by view id.
     */
    @OnClick({R.id.list_image_button, R.id.music_next_button, R.id.music_previous_button, R.id.music_play_button, R.id.sound_image_button, R.id.play_mode_ieView, R.id.music_play_back_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.list_image_button:
                showMusicPopWind();
                break;
            case R.id.music_next_button:
                // At the end of the list next does nothing, and previous likewise at the start.
                if (mPlayerManager.hasNextSound()) {
                    mPlayerManager.playNext();
                }
                break;
            case R.id.music_play_back_button:
                finish();
                break;
            case R.id.music_previous_button:
                if (mPlayerManager.hasPreSound()) {
                    mPlayerManager.playPre();
                }
                break;
            case R.id.music_play_button:
                // Toggles by the player's live state; the icon changes later through onPlayStart
                // or onPlayPause.
                if (mPlayerManager.isPlaying()) {
                    mPlayerManager.pause();
                } else {
                    mPlayerManager.play();
                }
                break;
            case R.id.sound_image_button:
                showSoundPopWind();
                break;
            // Cycles list, random, single and back to list, updating icon and toast with each
            // step.
            case R.id.play_mode_ieView:
                if (mPlayerManager != null) {
                    if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_LIST) {
                        mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM);
                        playModeIeView.setImageResource(R.drawable.random_play);
                        Toast.makeText(this, "随机播放", Toast.LENGTH_SHORT).show();
                    } else if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM) {
                        mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE);
                        playModeIeView.setImageResource(R.drawable.single_tune_circulation);
                        Toast.makeText(this, "单曲循环", Toast.LENGTH_SHORT).show();
                    } else if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE) {
                        playModeIeView.setImageResource(R.drawable.loop_playback);
                        mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
                        Toast.makeText(this, "列表播放", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    //动画
    private void startRotateAnimation() {
        // Created on first use only; the linear interpolator keeps the turn speed even and
        // fillAfter holds the end rotation.
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tips);
            operatingAnim.setInterpolator(new LinearInterpolator());
            operatingAnim.setFillAfter(true);
        }
        // Clearing first lets a repeated call restart the same animation object on the cover.
        imAmble.clearAnimation();
        imAmble.startAnimation(operatingAnim);
    }

    /**
     * Also disables the seek bar, so buffering blocks seeking as well as the three buttons.
     */
    private void setBnEnable(boolean enable) {
        musicNextButton.setEnabled(enable);
        musicPlayButton.setEnabled(enable);
        musicPreviousButton.setEnabled(enable);
        playSeekBar.setEnabled(enable);
    }

    //音量
    private void showSoundPopWind() {
        // Volume goes to the Bluetooth manager held by MainActivity; without it a toast asks to
        // connect and no dialog opens.
        if (MainActivity.mBluzManager == null) {
            Toast.makeText(this, R.string.please_connect_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        View popRoot = LayoutInflater.from(this).inflate(R.layout.sound_pop_windows, null);
        SeekBar seekBar = popRoot.findViewById(R.id.pop_sound_seekbar);
        TextView soundText = popRoot.findViewById(R.id.current_sound_text);
        // Slider covers volume 0 to 31, starting at MainActivity.currentSound.
        seekBar.setMax(31);
        // Two-digit format, e.g. volume 7 shows as "07".
        soundText.setText(getString(R.string.main_sound) + String.format("%02d", MainActivity.currentSound));
        seekBar.setProgress(MainActivity.currentSound);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the drag live, while the volume is sent once on release.
                soundText.setText(getString(R.string.main_sound) + String.format("%02d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Checked again because the manager may have gone away while the dialog was open.
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                }
            }
        });
        // Bottom sheet with slide animations, full width, dismissed by tapping outside; its click
        // listener does nothing.
        DialogPlus.newDialog(this)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(popRoot))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                    }
                })
                .create().show();
    }

    //列表
    private void showMusicPopWind() {
        // No dialog for a null or empty list.
        if (trackArrayList == null || trackArrayList.isEmpty())
            return;
        View popRoot = LayoutInflater.from(this).inflate(R.layout.x_track_popview, null);
        ListView listView = popRoot.findViewById(R.id.x_track_listView);
        // The adapter wraps the same static list the player was given.
        XMTrackListAdapter adapter = new XMTrackListAdapter(trackArrayList);
        listView.setAdapter(adapter);
        // Tapping a row plays it without closing the dialog; onPlayStart then updates the screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A row plays the same index of the player's list; both come from trackArrayList, so the
                // positions match.
                mPlayerManager.play(position);
            }
        });
        // Same bottom-sheet setup as the volume dialog; row taps are handled by the ListView
        // listener above, not by this item listener.
        DialogPlus.newDialog(this)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(popRoot))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                    }
                })
                .create().show();
    }
}
