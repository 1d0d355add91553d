/*
 * Shows the playlist of the card source on a connected Bluz device in a list, and lets the user
 * pick entries and toggle play and pause. The list either comes from a local SQLite cache or is
 * downloaded from the device in batches of at most five entries. onCreate builds the progress
 * dialog and onCreateView sets mainActivity and mListView; only after both should
 * setPreperCardMode run, since its ready callback uses them. That callback chooses between the
 * cache and a download. A download loops between mHandler and mOnPListEntryReadyListener until the
 * local count equals the device count, then saves the device address and writes the list to the
 * cache. The static currID holds the device's current entry, and CardMusicListAdapter reads it to
 * highlight that row.
 */
package com.ralsalix.jbsmartcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardFragment extends Fragment {
    /**
     * The only message code the handler acts on; each time it is posted, the download loop takes
     * one more step.
     */
    private static final int MESSAGE_GET_PLISTENTRY = 4;
    private ListView mListView;
    public ScaleInAnimationAdapter adapter;
    private BluzManager mBluzManager;
    private MainActivity mainActivity;
    public IMusicManager mMusicManager;
    /**
     * Last play state reported by the device, or -1 until the first report; the main play button
     * uses it to choose between play and pause.
     */
    private int mPlayStatePreset = -1;
    /**
     * Static so CardMusicListAdapter can read it without a reference to this fragment; it holds
     * the device's 1-based index, and -1 matches no row.
     */
    public static int currID = -1;
    private ProgressDialog mProgressDialog;
    /**
     * The adapter wraps this same list object, so batches appended here appear after
     * notifyDataSetChanged; each fresh load replaces the object, which is why a new adapter is
     * built every time.
     */
    public List<BluzManagerData.PListEntry> mPListEntryList;
    /**
     * Drives the batched download. Each MESSAGE_GET_PLISTENTRY either requests the next batch or,
     * once the local count equals the device count, finishes up. The batch listener posts the
     * message again, so the loop stops only when the two counts are equal, or when the fragment
     * has left its activity (then a late batch or message is dropped).
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_GET_PLISTENTRY:
                    if (getActivity() == null) {
                        break;
                    }
                    // Example with 12 entries on the device: local sizes 0, 5 and 10 request (1,
                    // 5), (6, 5) and (11, 2); the start is size + 1 because device indexes begin
                    // at 1.
                    if (mPListEntryList.size() < mMusicManager.getPListSize()) {
                        // fetch the next batch of at most 5 entries
                        int left = mMusicManager.getPListSize()
                                - mPListEntryList.size();
                        mMusicManager.getPList(mPListEntryList.size() + 1,
                                (left >= 5 ? 5 : left),
                                mOnPListEntryReadyListener);
                    } else if (mPListEntryList.size() == mMusicManager
                            .getPListSize()) {
                        mListView.setEnabled(true);
                        // Saving the connected address marks this device's list as fully cached,
                        // so the next setPreperCardMode can skip the download for the same device.
                        String DeviceAddressStr = mainActivity
                                .getBluzConnector().getConnectedDevice()
                                .getAddress();
                        SharedPreferences sp = getActivity()
                                .getSharedPreferences("setting",
                                        Activity.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("DeviceAddress", DeviceAddressStr);
                        ed.commit();
                        // The dialog stops being cancelable while the cache is rewritten, so it
                        // cannot be dismissed halfway through; it is cancelled once the write
                        // returns.
                        if (mProgressDialog != null
                                && mProgressDialog.isShowing()) {
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.setCancelable(false);
                        }
                        // setMusic first empties the table, so the cache ends up holding exactly
                        // the downloaded list.
                        CardMusicDbHelper helper = new CardMusicDbHelper(
                                getActivity());
                        helper.setMusic(mPListEntryList, helper);
                        if (mProgressDialog != null
                                && mProgressDialog.isShowing()) {
                            mProgressDialog.cancel();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives each requested batch, appends it in arrival order, refreshes the progress text and
     * list, then posts the loop message to ask for the next batch; batches arriving after the
     * fragment has left its activity are dropped.
     */
    private BluzManagerData.OnPListEntryReadyListener mOnPListEntryReadyListener = new BluzManagerData.OnPListEntryReadyListener() {
        @Override
        public void onReady(List<BluzManagerData.PListEntry> entry) {
            if (getActivity() == null) {
                return;
            }
            mPListEntryList.addAll(entry);
            if (mProgressDialog.isShowing()) {
                // Progress text shows the device's total count and how many entries have been
                // loaded so far.
                mProgressDialog.setMessage(getString(R.string.card_music_count)
                        + mMusicManager.getPListSize()
                        + "\n"
                        + getString(R.string.card_music_loaded)
                        + mPListEntryList.size()
                        + "\n"
                        + getString(R.string.card_music_loading));
            }
            adapter.notifyDataSetChanged();
            // Queued on the handler instead of called directly, so the next request is made from
            // handleMessage after this callback returns.
            mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
        }
    };
    /**
     * Mirrors the device's play state onto the toolbar music button; loop-mode changes are
     * ignored.
     */
    private BluzManagerData.OnMusicUIChangedListener mMusicUIChangedListener = new BluzManagerData.OnMusicUIChangedListener() {

        @Override
        public void onLoopChanged(int loop) {

        }

        @Override
        public void onStateChanged(int playState) {
            mPlayStatePreset = playState;
            // 1 = playing
            if (playState == 1) {
                mainActivity.setToolBarMusicButtonState(true);
            } else {
                mainActivity.setToolBarMusicButtonState(false);
            }
        }
    };
    /**
     * When the device moves to another entry, its index is stored in currID and the list is
     * redrawn so the highlight follows it.
     */
    private BluzManagerData.OnMusicEntryChangedListener mMusicEntryChangedListener = new BluzManagerData.OnMusicEntryChangedListener() {

        @Override
        public void onChanged(BluzManagerData.MusicEntry entry) {
            currID = entry.index;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_card, container, false);

        // The host must be MainActivity; the cast fails otherwise.
        mainActivity = (MainActivity) getActivity();
        mListView = (ListView) view.findViewById(R.id.play_card_list);
        mListView.setOnItemClickListener(new mListViewOnItemClickListener());
        // The main play button toggles playback from the last reported state: paused leads to
        // play, and any other state, including -1 before a report, leads to pause. Nothing happens
        // until setPreperCardMode has obtained a music manager.
        mainActivity
                .setOnCardMainPlayButtonClickListener(new MainActivity.OnMainPlayButtonClickListener() {

                    @Override
                    public void onPlayStateChangle() {
                        Log.v("test", "监听到MainActivity点击");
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog stays cancelable during preparation; the ready callback makes it
        // non-cancelable once a download starts.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(getString(R.string.music_prepare));
    }

    /**
     * Rows are 0-based while device entries are 1-based, so tapping row 0 selects entry 1.
     */
    private class mListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            mMusicManager.select(position + 1);

        }
    }

    /**
     * Starts or restarts loading the card list: it shows the dialog, takes the music manager from
     * MainActivity's static manager and registers the play-state and entry listeners. The list
     * itself is chosen in the ready callback, which runs later.
     */
    public void setPreperCardMode() {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(getString(R.string.music_prepare));
            mProgressDialog.show();
        }
        mBluzManager = MainActivity.mBluzManager;
        mMusicManager = mBluzManager
                .getMusicManager(new BluzManagerData.OnManagerReadyListener() {

                    @Override
                    public void onReady() {
                        // Old entries are cleared first, so a stale list is not shown while the
                        // new one is prepared.
                        if (mPListEntryList != null) {
                            mPListEntryList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        String DeviceAddressStr = mainActivity
                                .getBluzConnector().getConnectedDevice()
                                .getAddress();
                        SharedPreferences sp = getActivity()
                                .getSharedPreferences("setting",
                                        Activity.MODE_PRIVATE);
                        // Compares the address saved after the last completed download with the
                        // connected device; a match means the cache may belong to this device.
                        String oldAddress = sp.getString("DeviceAddress", "");
                        if (oldAddress.equals(DeviceAddressStr)) {
                            // same device as last time: try the cached list first
                            CardMusicDbHelper helper = new CardMusicDbHelper(
                                    getActivity());
                            mPListEntryList = helper.getAllMusic(helper);
                            // A missing or empty cache is handled the same as a different device:
                            // a full download starts from entry 1.
                            if (mPListEntryList == null
                                    || mPListEntryList.size() == 0) {
                                if (mProgressDialog != null
                                        && mProgressDialog.isShowing()) {
                                    mProgressDialog.setCancelable(false);
                                }
                                mPListEntryList = new ArrayList<>();
                                CardMusicListAdapter myadapter = new CardMusicListAdapter(
                                        getActivity(), mPListEntryList, true);
                                adapter = new ScaleInAnimationAdapter(myadapter);
                                adapter.setAbsListView(mListView);
                                mListView.setAdapter(adapter);
                                mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
                            } else {
                                // The cache is used only if its size equals the device's count.
                                // For example, 40 cached against 42 on the device discards the
                                // cache and downloads all 42 again.
                                if (mMusicManager != null
                                        && (mPListEntryList.size() != mMusicManager
                                                .getPListSize())) {
                                    if (mProgressDialog != null
                                            && mProgressDialog.isShowing()) {
                                        mProgressDialog.setCancelable(false);
                                    }
                                    mPListEntryList = new ArrayList<>();
                                    CardMusicListAdapter myadapter = new CardMusicListAdapter(
                                            getActivity(), mPListEntryList, true);
                                    adapter = new ScaleInAnimationAdapter(
                                            myadapter);
                                    adapter.setAbsListView(mListView);
                                    mListView.setAdapter(adapter);
                                    mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
                                } else {
                                    // The cache matches, so it is shown directly with no requests
                                    // to the device, and the dialog closes.
                                    mListView.setEnabled(true);
                                    CardMusicListAdapter myadapter = new CardMusicListAdapter(
                                            getActivity(), mPListEntryList, true);
                                    adapter = new ScaleInAnimationAdapter(
                                            myadapter);
                                    adapter.setAbsListView(mListView);
                                    mListView.setAdapter(adapter);
                                    if (mProgressDialog != null
                                            && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            }
                        } else {
                            // A different device, or no saved address, always means a full
                            // download.
                            if (mProgressDialog != null
                                    && mProgressDialog.isShowing()) {
                                mProgressDialog.setCancelable(false);
                            }
                            mPListEntryList = new ArrayList<>();
                            CardMusicListAdapter myadapter = new CardMusicListAdapter(
                                    getActivity(), mPListEntryList, true);
                            adapter = new ScaleInAnimationAdapter(myadapter);
                            adapter.setAbsListView(mListView);
                            mListView.setAdapter(adapter);
                            mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
                        }

                    }
                });

        mMusicManager.setOnMusicUIChangedListener(mMusicUIChangedListener);
        mMusicManager.setOnMusicEntryChangedListener(mMusicEntryChangedListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // When MainActivity reports no card, an existing list is cleared on return, so entries
        // from a removed card are not shown.
        if (!mainActivity.hasCard) {
            if (mPListEntryList != null) {
                if (mPListEntryList.size() != 0) {
                    mPListEntryList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the dialog is not left attached to a window that is no longer in
        // front.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
