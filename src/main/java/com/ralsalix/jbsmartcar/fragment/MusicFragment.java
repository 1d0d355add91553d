/*
 * Shows the phone's music list and a mini player bar, and turns taps on rows, play/pause, next and
 * volume into calls on the hosting MainActivity's playMusic. Playback state is shared through
 * MainActivity's static fields: musicList holds the tracks, play_id the selected index (-1 for
 * none), mMediaPlayer the player, and mBluzManager and currentSound the device link and volume.
 * While its view exists, the fragment is registered as the activity's MusicChangeListener, so
 * track and play/pause changes come back through the two callbacks at the bottom and refresh the
 * title, cover, icon and list.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Picasso;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.activity.MusicPlayStateActivity;
import com.ralsalix.jbsmartcar.adapter.MusicListViewAdapter;
import com.ralsalix.jbsmartcar.bean.MusicBean;
import com.ralsalix.jbsmartcar.utils.MusicChangeListener;
import com.ralsalix.jbsmartcar.utils.MusicPlayState;

public class MusicFragment extends Fragment implements AdapterView.OnItemClickListener
 ,MusicChangeListener{
    @BindView(R.id.im_pic)
    ImageView imPic;
    @BindView(R.id.list_music_name)
    TextView listMusicName;
    @BindView(R.id.play_pause)
    ImageView playPause;
    @BindView(R.id.phone_music_List)
    ListView phoneMusicList;
    /**
     * Wraps the shared MainActivity.musicList directly, so the list shows whatever that static
     * list holds; notifyDataSetChanged redraws rows after playback changes.
     */
    private MusicListViewAdapter musicListAdapter;
    private ScaleInAnimationAdapter animatorAdapter;
    private Unbinder unbinder;
    private MainActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        mActivity = (MainActivity) getActivity();
        unbinder = ButterKnife.bind(this, rootView);
        musicListAdapter = new MusicListViewAdapter(mActivity, MainActivity.musicList);

        animatorAdapter = new ScaleInAnimationAdapter(musicListAdapter);

        // The scale-in adapter needs its list view to run the animation, so it is given the list
        // before being attached as the adapter.
        animatorAdapter.setAbsListView(phoneMusicList);
        phoneMusicList.setAdapter(animatorAdapter);
        phoneMusicList.setOnItemClickListener(this);
        // Registered only after the views are bound, so callbacks find imPic, listMusicName and
        // playPause in place; onDestroyView removes it again.
        mActivity.setMusicChangeListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Switches the device to mode 0 only when a manager exists and the mode differs, avoiding
        // a redundant setMode each time the view is created.
        if (MainActivity.mBluzManager != null && MainActivity.currentMode != 0)
            MainActivity.mBluzManager.setMode(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null, so the listener is removed too; a later
        // callback would otherwise hit those nulls.
        unbinder.unbind();
        mActivity.setMusicChangeListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the already selected row toggles it: pause while playing, otherwise resume; a
        // null player counts as not playing.
        if (position == MainActivity.play_id) {
            if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying())
                mActivity.playMusic(MusicPlayState.MusicPlayStatePause);
            else
                mActivity.playMusic(MusicPlayState.MusicPlayStatePlaying);
        } else {

            // Any other row becomes the selection first, so the shared index already points at the
            // tapped track when a new track is requested, e.g. tapping row 3 while row 1 plays
            // sets play_id to 3.
            MainActivity.play_id = position;
            mActivity.playMusic(MusicPlayState.MusicPlayStatePlayNew);
        }
    }

    @OnClick({R.id.music_volume, R.id.music_eq, R.id.play_pause
            ,R.id.music_nextIv, R.id.music_play_state_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_volume:
                showSoundPopWind();
                break;
            case R.id.music_eq:
                break;
            case R.id.music_nextIv:
                mActivity.playMusic(MusicPlayState.MusicPlayStateNext);
                break;
            case R.id.play_pause:
                // Same toggle as a tap on the selected row, followed by a list refresh so the rows
                // reflect the new state.
                if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                    mActivity.playMusic(MusicPlayState.MusicPlayStatePause);
                } else
                    mActivity.playMusic(MusicPlayState.MusicPlayStatePlaying);
                musicListAdapter.notifyDataSetChanged();
                break;
            case R.id.music_play_state_layout:
                // The play-state screen opens only while something is playing; when paused or
                // before any playback, the tap does nothing.
                if (MainActivity.mMediaPlayer!=null&&MainActivity.mMediaPlayer.isPlaying()){
                    Intent intent = new Intent(mActivity, MusicPlayStateActivity.class);
                    mActivity.startActivity(intent);
                }
                break;
        }
    }
    /**
     * Builds a bottom sheet with a volume slider; the label follows the thumb live, but the volume
     * is sent to the device only once, when the drag ends.
     */
    private void showSoundPopWind() {
        View contentHolder = LayoutInflater.from(mActivity).inflate(R.layout.sound_pop_windows, null);
        final TextView soundText = (TextView) contentHolder.findViewById(R.id.current_sound_text);
        final SeekBar soundSeekBar = (SeekBar) contentHolder.findViewById(R.id.pop_sound_seekbar);
        // Slider range is 0 to 31 and starts at currentSound; the label pads to two digits, e.g. 7
        // shows as "07".
        soundSeekBar.setMax(31);
        soundSeekBar.setProgress(MainActivity.currentSound);
        soundText.setText(getString(R.string.main_sound) +
                String.format("%02d", MainActivity.currentSound));
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                soundText.setText(getString(R.string.main_sound) +
                        String.format("%02d", progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                }
            }
        });
        // Cancelable, full-width sheet anchored at the bottom that slides in and out; its click
        // listener is empty, so taps inside have no extra effect.
        DialogPlus dialog = DialogPlus.newDialog(mActivity)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(contentHolder))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                    }
                })
                .create();
        dialog.show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // play_id of -1 means no track is selected; skipping that case keeps musicList.get from
        // being called with -1.
        if (MainActivity.play_id != -1) {
            listMusicName.setText(MainActivity.musicList.get(MainActivity.play_id).getMusicName());
            listMusicName.setSingleLine(true);//设置为单行显示
            // A marquee only scrolls while the TextView is selected, which is why
            // setSelected(true) goes with the single-line and MARQUEE settings.
            listMusicName.setSelected(true);//必须添加
            listMusicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);//跑马灯滚动显示
            long albumId = MainActivity.musicList.get(MainActivity.play_id).getMusicAlbum_id();
            // Picasso's centerCrop needs a target size, supplied here by resizeDimen with the
            // len_45 dimension in both directions.
            Picasso.with(mActivity)
                    .load(MusicBean.getAlbumArtUri(albumId))
                    .centerCrop()
                    .resizeDimen(R.dimen.len_45, R.dimen.len_45)
                    .into(imPic);
        }
        // Redrawn on every resume so rows pick up any change in play_id or player state.
        animatorAdapter.notifyDataSetChanged();
        // music_play is shown while playing and music_stop otherwise; with no player yet, the icon
        // keeps its layout default.
        if (MainActivity.mMediaPlayer != null) {
            if (MainActivity.mMediaPlayer.isPlaying())
                playPause.setImageResource(R.drawable.music_play);
            else
                playPause.setImageResource(R.drawable.music_stop);
        }
    }


    @Override
    public void musicPlayChangeListener(MusicBean bean) {
        // 播放音乐回调
        animatorAdapter.notifyDataSetChanged();
        // Fired when a new track starts: the title comes from the given bean, and the icon is set
        // to music_play without asking the player.
        listMusicName.setText(bean.getMusicName());
        listMusicName.setSingleLine(true);//设置为单行显示
        listMusicName.setSelected(true);//必须添加
        listMusicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);//跑马灯滚动显示
        playPause.setImageResource(R.drawable.music_play);
        // The cover is looked up through play_id in musicList, not from the bean, so both are
        // expected to name the same track.
        long albumId = MainActivity.musicList.get(MainActivity.play_id).getMusicAlbum_id();
        Picasso.with(mActivity)
                .load(MusicBean.getAlbumArtUri(albumId))
                .centerCrop()
                .resizeDimen(R.dimen.len_45, R.dimen.len_45)
                .into(imPic);
    }

    @Override
    public void musicPlayStateChangeListener() {
        // 播放暂停状态改变回调
        if (MainActivity.mMediaPlayer.isPlaying())
            playPause.setImageResource(R.drawable.music_play);
        else
            playPause.setImageResource(R.drawable.music_stop);
    }

}
