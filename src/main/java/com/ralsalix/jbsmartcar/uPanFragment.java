/*
 * setPreperPanMode is the entry point. It shows a progress dialog and asks the device's
 * BluzManager for a music manager. When the manager is ready, the list is cleared and the handler
 * starts a fetch loop. Each message asks for up to 5 entries following those already held. Each
 * batch arrives in the ready listener, which appends it, updates the dialog and the list, and
 * posts the next message. This repeats until the held count reaches the device's list size, and
 * then the dialog closes. Taps select entries on the device, and the main play button toggles by
 * the last reported state.
 */
package com.ralsalix.jbsmartcar;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the U-disk playlist of the connected device, the page beside CardFragment. It uses the
 * card page's layout and list adapter and loads the list from the device in batches of 5 each time
 * the U-disk source is chosen; unlike the card list it is not cached.
 */
public class uPanFragment extends Fragment {
    /**
     * The message code meaning "fetch the next batch"; the handler ignores every other code.
     */
    private static final int MESSAGE_GET_PLISTENTRY = 4;
    /** The playing entry, 1-based as the device reports it; -1 before any. */
    public static int currID = -1;
    private ListView mListView;
    private ScaleInAnimationAdapter adapter;
    private MainActivity mainActivity;
    private IMusicManager mMusicManager;
    /**
     * The last play state the device reported, -1 until the first report. Only 2 makes the main
     * button call play; any other value calls pause.
     */
    private int mPlayStatePreset = -1;
    private ProgressDialog mProgressDialog;
    private List<BluzManagerData.PListEntry> mPListEntryList = new ArrayList<>();

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment, and the fetch loop runs there too.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MESSAGE_GET_PLISTENTRY || mMusicManager == null) {
                return;
            }
            // Example: with a device list of 12 and 10 entries held, left is 2. The request starts
            // at entry 11 (held count + 1, since positions are 1-based) and asks for min(2, 5) = 2
            // entries. After they arrive left is 0, and the dialog closes.
            int left = mMusicManager.getPListSize() - mPListEntryList.size();
            // When the held count is equal to or greater than the device size, the loop stops; an
            // empty device list stops it on the first message.
            if (left > 0) {
                mMusicManager.getPList(mPListEntryList.size() + 1, Math.min(left, 5),
                        mOnPListEntryReadyListener);
            } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };

    private BluzManagerData.OnPListEntryReadyListener mOnPListEntryReadyListener = new BluzManagerData.OnPListEntryReadyListener() {
        @Override
        public void onReady(List<BluzManagerData.PListEntry> entry) {
            mPListEntryList.addAll(entry);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // The message shows three lines: the total on the device, the count loaded so far,
                // and the loading text.
                mProgressDialog.setMessage(getString(R.string.card_music_count)
                        + mMusicManager.getPListSize() + "\n"
                        + getString(R.string.card_music_loaded)
                        + mPListEntryList.size() + "\n"
                        + getString(R.string.card_music_loading));
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Posting the message, rather than requesting straight away, makes the next request
            // run on the handler's thread after this callback returns.
            mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created once per fragment and reused for every load. A touch outside does
        // not close it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.music_prepare));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        mainActivity = (MainActivity) getActivity();
        mListView = (ListView) view.findViewById(R.id.play_card_list);
        // The card adapter wraps the same list object, so batches added to mPListEntryList appear
        // after notifyDataSetChanged. The scale-in wrapper needs the list view set before it can
        // animate rows.
        adapter = new ScaleInAnimationAdapter(new CardMusicListAdapter(getActivity(), mPListEntryList, false));
        adapter.setAbsListView(mListView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMusicManager != null) {
                    // rows are 0-based, device positions 1-based
                    mMusicManager.select(position + 1);
                }
            }
        });
        // Registers this fragment's play and pause toggle with the activity for the main play
        // button.
        mainActivity.setOnUPanMainPlayButtonClickListener(new MainActivity.OnMainPlayButtonClickListener() {
            @Override
            public void onPlayStateChangle() {
                if (mMusicManager != null) {
                    // 2 = paused
                    if (mPlayStatePreset == 2) {
                        mMusicManager.play();
                    } else {
                        mMusicManager.pause();
                    }
                }
            }
        });
        return view;
    }

    /** Called when the U-disk source is chosen: gets the device's player and loads its list. */
    public void setPreperPanMode() {
        // Without the device's manager nothing loads and no dialog is shown.
        if (MainActivity.mBluzManager == null) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(getString(R.string.music_prepare));
            mProgressDialog.show();
        }
        // The manager is stored as soon as it is returned, and the listeners below are set on it.
        // The list itself loads only once onReady fires.
        mMusicManager = MainActivity.mBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                // Clearing here makes each choice of the U-disk source reload the whole list,
                // starting from entry 1.
                mPListEntryList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
            }
        });
        mMusicManager.setOnMusicUIChangedListener(new BluzManagerData.OnMusicUIChangedListener() {
            @Override
            public void onLoopChanged(int loop) {
            }

            @Override
            public void onStateChanged(int playState) {
                mPlayStatePreset = playState;
                // Only state 1 shows the toolbar music button as playing.
                mainActivity.setToolBarMusicButtonState(playState == 1);
            }
        });
        mMusicManager.setOnMusicEntryChangedListener(new BluzManagerData.OnMusicEntryChangedListener() {
            @Override
            public void onChanged(BluzManagerData.MusicEntry entry) {
                // entry.index is 1-based and is stored unchanged, so it is one higher than the
                // matching row position.
                currID = entry.index;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the dialog closes here. Pending handler messages and the device listeners stay in
        // place, so batches keep arriving and the list keeps filling.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
