/*
 * Browses and controls the music list on the device's card, or on USB when MainActivity is in mode
 * 2, through the music manager that MainActivity.mBluzManager hands out. onCreate wires the
 * controls and calls setPrepareCardMode, which shows a progress dialog and gets the manager. When
 * the manager is ready, the playlist is fetched in batches of up to five entries, each batch
 * chaining the next until the whole list is loaded. Manager callbacks then update the song name,
 * loop icon and play icon. EventBus messages, received only between onStart and onStop, close the
 * screen or move the volume slider.
 */
package com.ralsalix.jbsmartcar.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.adapter.CardMusicAdapter;
import com.ralsalix.jbsmartcar.utils.BusMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardActivity extends BaseActivity {

    private TextView music_name;//当前歌曲名称

    private ListView musicList_ListView;// 歌单
    private ProgressDialog mProgressDialog;

    private ImageView im_play;// 播放暂停
    private DialogPlus dialogPlus;

    private ImageView refreshButton;//顺序和随机播放按钮
    /**
     * Last mode reported by onLoopChanged, and 0 until the first report; the refresh button picks
     * the next mode from it.
     */
    private int loopMode;//播放模式
    private ScaleInAnimationAdapter adapter;

    /**
     * Static, so it keeps its value across instances; it is -1 until the manager first reports an
     * entry change.
     */
    public static int currID = -1;

    /**
     * Shared with CardMusicAdapter and only ever appended to in playlist order, so list position p
     * holds manager entry p+1.
     */
    private List<BluzManagerData.PListEntry> mPListEntryList = new ArrayList<>();
    /**
     * Last state from onStateChanged; the play button plays only when it is 2 and sends pause for
     * any other value, including the initial -1.
     */
    public static int mPlayStatePreset = -1;
    private IMusicManager mMusicManager;

    /**
     * Receives one batch per getPList request, appends it, and passes itself to the next request
     * until the list reaches getPListSize.
     */
    private BluzManagerData.OnPListEntryReadyListener mOnPListEntryReadyListener
            = new BluzManagerData.OnPListEntryReadyListener() {

        @Override
        public void onReady(List<BluzManagerData.PListEntry> list) {
            mPListEntryList.addAll(list);
            adapter.notifyDataSetChanged();

            // With 12 entries in total, the first batch brings 5, leaving 7, so 5 more are asked
            // for from index 6; then 2 remain and are asked for from index 11; at 12 the dialog
            // closes.
            if (mPListEntryList.size() < mMusicManager.getPListSize()) {
                int size = mMusicManager.getPListSize() - mPListEntryList.size() >= 5
                        ? 5 : mMusicManager.getPListSize() - mPListEntryList.size();
                // Manager indexes start at 1, so the next batch starts at size()+1.
                mMusicManager.getPList(mPListEntryList.size() + 1, size, this);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setMessage(getString(R.string.card_music_count)
                            + mMusicManager.getPListSize() + "\n"
                            + getString(R.string.card_music_loaded)
                            + mPListEntryList.size() + "\n"
                            + getString(R.string.card_music_loading));
                }
            } else {
                // Reached once every entry is loaded; if the dialog was already dismissed by
                // onPause, nothing happens here.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        // Mode 2 reuses this screen with the USB title and picture; other modes keep the layout's
        // card texts.
        if (MainActivity.currentMode == 2) {
            ((TextView) findViewById(R.id.card_page_title)).setText(getString(R.string.usb_play_text));
            ((ImageView)findViewById(R.id.im_pic)).setImageResource(R.drawable.u_music_picture);
        }

        refreshButton = (ImageView) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMusicManager != null) {
                    // Cycles the loop mode 0, 3, 1, 0; it only sends the request, and loopMode and
                    // the icon change when onLoopChanged reports back. Any other value of loopMode
                    // sends nothing.
                    if (loopMode == 0) {
                        mMusicManager.setLoopMode(3);
                    } else if (loopMode == 3) {
                        mMusicManager.setLoopMode(1);
                    } else if (loopMode == 1) {
                        mMusicManager.setLoopMode(0);
                    }
                }
            }
        });

        im_play = (ImageView) findViewById(R.id.play_pause);
        music_name = (TextView)findViewById(R.id.list_music_name);
        musicList_ListView = (ListView) findViewById(R.id.phone_music_List);
        CardMusicAdapter mAdapter = new CardMusicAdapter(getApplicationContext(), mPListEntryList);
        // The animation adapter wraps the real adapter and is given the list view it animates
        // before being set on it.
        adapter = new ScaleInAnimationAdapter(mAdapter);
        adapter.setAbsListView(musicList_ListView);
        musicList_ListView.setAdapter(adapter);
        musicList_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mMusicManager != null) {
                    // List positions start at 0 while manager entries start at 1, so tapping the
                    // first row selects entry 1.
                    mMusicManager.select(position + 1);
                }
            }
        });

        // 返回按钮
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 音量调节
        findViewById(R.id.sound_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundPopWind();
            }
        });

        // 下一首
        findViewById(R.id.music_nextIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMusicManager != null) {
                    mMusicManager.next();
                }
            }
        });

        im_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMusicManager != null && mPlayStatePreset == 2) {
                    mMusicManager.play();
                } else if (mMusicManager != null) {
                    mMusicManager.pause();
                }
            }
        });

        // 准备歌单
        setPrepareCardMode();
    }

    /**
     * Runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage message) {
        if (message.getMessageCode() == BusMessage.BluetoothDisConnection) {
            finish();
        } else if (message.getMessageCode() == BusMessage.OnVolumeChanged) {
            if (dialogPlus != null && dialogPlus.isShowing()) {
                // setProgress also fires onProgressChanged, so the text follows;
                // onStopTrackingTouch does not fire, so the volume is not sent back.
                SeekBar seekBar = (SeekBar) dialogPlus.findViewById(R.id.pop_sound_seekbar);
                seekBar.setProgress(message.getMessageValue());
            }
        } else if (message.getMessageCode() == BusMessage.OnModeChanged) {
            if (MainActivity.currentMode != 1 || MainActivity.currentMode != 2) {
                finish();
            }
        }
    }

    // 音量调节
    private void showSoundPopWind() {
        View view = LayoutInflater.from(this).inflate(R.layout.sound_pop_windows, null);
        final TextView soundText = (TextView) view.findViewById(R.id.current_sound_text);
        final SeekBar soundSeekBar = (SeekBar) view.findViewById(R.id.pop_sound_seekbar);
        // The slider covers 0 to 31 and starts at MainActivity.currentSound.
        soundSeekBar.setMax(31);
        soundSeekBar.setProgress(MainActivity.currentSound);
        soundText.setText(getString(R.string.main_sound)
                + String.format("%02d", MainActivity.currentSound));
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                soundText.setText(getString(R.string.main_sound) + String.format("%02d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent only when the finger lifts, not on every step of the drag.
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                }
            }
        });
        // Each press builds a new dialog. dialogPlus keeps the latest one, which an OnVolumeChanged
        // message updates.
        dialogPlus = DialogPlus.newDialog(this)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(view))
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

    // 歌单准备完成进行回调
    public void setPrepareCardMode() {
        // The dialog is built once and reused; a later call only shows it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getResources().getString(R.string.music_prepare));
        }
        mProgressDialog.show();
        // Without MainActivity.mBluzManager no manager or listener is set, so the dialog stays
        // until onPause dismisses it and the controls that check mMusicManager do nothing.
        if (MainActivity.mBluzManager != null) {
            mMusicManager = MainActivity.mBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                    // The first batch starts after any entries already in the list; with 3 entries
                    // in total and none loaded, 3 are asked for from index 1.
                    int remianSize = mMusicManager.getPListSize() - mPListEntryList.size();
                    mMusicManager.getPList(mPListEntryList.size() + 1, remianSize >= 5 ? 5 : remianSize,
                            mOnPListEntryReadyListener);
                }
            });

            mMusicManager.setOnMusicEntryChangedListener(new BluzManagerData.OnMusicEntryChangedListener() {
                @Override
                public void onChanged(BluzManagerData.MusicEntry musicEntry) {
                    music_name.setText(musicEntry.name);
                    music_name.setSingleLine(true);
                    music_name.setSelected(true);
                    music_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    // Stores the playing index and redraws the list so the rows are rebuilt after
                    // the change.
                    currID = musicEntry.index;
                    adapter.notifyDataSetChanged();
                }
            });

            mMusicManager.setOnMusicUIChangedListener(new BluzManagerData.OnMusicUIChangedListener() {
                @Override
                public void onLoopChanged(int mode) {
                    // Kept so the next tap on the refresh button knows which mode follows.
                    loopMode = mode;
                    if (mode == 0) {
                        refreshButton.setImageResource(R.drawable.btn_loop_nor);
                    } else if (mode == 3) {
                        refreshButton.setImageResource(R.drawable.btn_shuffle_nor);
                    } else if (mode == 1) {
                        refreshButton.setImageResource(R.drawable.btn_loop_single_nor);
                    }
                }

                @Override
                public void onStateChanged(int state) {
                    mPlayStatePreset = state;
                    // State 1 shows the music_play image; every other state shows music_stop.
                    if (state == 1)
                        im_play.setImageResource (R.drawable.music_play);
                    else im_play.setImageResource(R.drawable.music_stop);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loading is not stopped here; later batches still arrive, and the isShowing checks in the
        // listener skip the dialog updates.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so messages only arrive while the screen is
        // started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
}
