/*
 * Stand-in for the online-audio open SDK's player: plays each Track's play URL with
 * android.media.MediaPlayer on the main looper and reports to the IXmPlayerStatusListeners. No
 * player service is bound: init() reports the connection through the main looper. Ads are not
 * rebuilt, so ads listeners are never called.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class XmPlayerManager {
    public interface IConnectListener {
        void onConnected();
    }

    private interface Event {
        void send(IXmPlayerStatusListener listener);
    }

    private static XmPlayerManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> listeners = new ArrayList<>();
    private final List<Track> playList = new ArrayList<>();
    private final Random random = new Random();
    private IConnectListener connectListener;
    private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
    private int index = -1;
    private Track current;
    private MediaPlayer player;
    private boolean prepared;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                final int position = player.getCurrentPosition();
                final int duration = player.getDuration();
                send(listener -> listener.onPlayProgress(position, duration));
                main.postDelayed(this, 1000);
            }
        }
    };

    /** The context is not kept: MediaPlayer plays the URLs without one. */
    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    public void init() {
        main.post(() -> {
            if (connectListener != null) {
                connectListener.onConnected();
            }
        });
    }

    public void setOnConnectedListerner(IConnectListener listener) {
        connectListener = listener;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        listeners.remove(listener);
    }

    public void addAdsStatusListener(IXmAdsStatusListener listener) {
        // Ads are not rebuilt: nothing is ever reported to it.
    }

    public void removeAdsStatusListener(IXmAdsStatusListener listener) {
        // Ads are not rebuilt: no ads listener is kept.
    }

    public void playList(List<Track> list, int startIndex) {
        playList.clear();
        playList.addAll(list);
        open(startIndex);
    }

    /** Resumes a paused track, or starts the current one when none is loaded. */
    public void play() {
        if (player != null && prepared && !player.isPlaying()) {
            start();
        } else if (player == null) {
            open(index);
        }
    }

    public void play(int index) {
        open(index);
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            main.removeCallbacks(progress);
            send(IXmPlayerStatusListener::onPlayPause);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean hasNextSound() {
        return playMode == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM ? playList.size() > 1 : index + 1 < playList.size();
    }

    public boolean hasPreSound() {
        return playMode == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM ? playList.size() > 1 : index > 0;
    }

    public void playNext() {
        if (hasNextSound()) {
            open(playMode == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM ? otherIndex() : index + 1);
        }
    }

    public void playPre() {
        if (hasPreSound()) {
            open(playMode == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM ? otherIndex() : index - 1);
        }
    }

    public int getCurrentIndex() {
        return index;
    }

    public XmPlayListControl.PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        playMode = mode;
    }

    /** percent: 0.0 to 1.0 of the current track's duration. */
    public void seekToByPercent(float percent) {
        if (player != null && prepared) {
            player.seekTo((int) (player.getDuration() * percent));
        }
    }

    private int otherIndex() {
        int other = random.nextInt(playList.size() - 1);
        return other >= index ? other + 1 : other;
    }

    private void open(int newIndex) {
        if (newIndex < 0 || newIndex >= playList.size()) {
            return;
        }
        release();
        index = newIndex;
        final Track last = current;
        current = playList.get(index);
        send(listener -> listener.onSoundSwitch(last, current));
        player = new MediaPlayer();
        player.setOnBufferingUpdateListener((mp, percent) -> send(listener -> listener.onBufferProgress(percent)));
        player.setOnPreparedListener(mp -> {
            prepared = true;
            send(IXmPlayerStatusListener::onBufferingStop);
            send(IXmPlayerStatusListener::onSoundPrepared);
            start();
        });
        player.setOnCompletionListener(mp -> complete());
        player.setOnErrorListener((mp, what, extra) -> {
            fail(new XmPlayerException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        send(IXmPlayerStatusListener::onBufferingStart);
        try {
            player.setDataSource(TextUtils.isEmpty(current.getPlayUrl64()) ? current.getPlayUrl32() : current.getPlayUrl64());
            player.prepareAsync();
        } catch (Exception e) {
            fail(new XmPlayerException(String.valueOf(e)));
        }
    }

    private void start() {
        player.start();
        send(IXmPlayerStatusListener::onPlayStart);
        main.removeCallbacks(progress);
        main.post(progress);
    }

    private void complete() {
        main.removeCallbacks(progress);
        send(IXmPlayerStatusListener::onSoundPlayComplete);
        if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE) {
            start();
        } else if (hasNextSound()) {
            playNext();
        } else {
            send(IXmPlayerStatusListener::onPlayStop);
        }
    }

    private void fail(final XmPlayerException exception) {
        release();
        send(IXmPlayerStatusListener::onBufferingStop);
        send(listener -> listener.onError(exception));
    }

    private void release() {
        main.removeCallbacks(progress);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void send(Event event) {
        for (IXmPlayerStatusListener listener : new ArrayList<>(listeners)) {
            event.send(listener);
        }
    }
}
