/*
 * Stand-in for the online-audio open SDK's player listener: XmPlayerManager calls it on the main
 * looper.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public interface IXmPlayerStatusListener {
    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onSoundPlayComplete();

    void onSoundPrepared();

    void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel);

    void onBufferingStart();

    void onBufferingStop();

    void onBufferProgress(int percent);

    /** Position and duration in milliseconds, about once a second while playing. */
    void onPlayProgress(int currPos, int duration);

    boolean onError(XmPlayerException exception);
}
