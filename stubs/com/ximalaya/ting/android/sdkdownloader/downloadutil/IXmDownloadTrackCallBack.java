/*
 * Stand-in for the online-audio open SDK's per-track download listener type (implemented by the
 * app's download screen).
 */
package com.ximalaya.ting.android.sdkdownloader.downloadutil;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.task.Callback;

public interface IXmDownloadTrackCallBack {
    void onStarted(Track track);

    void onWaiting(Track track);

    void onProgress(Track track, long current, long total);

    void onSuccess(Track track);

    void onError(Track track, Throwable error);

    void onCancelled(Track track, Callback.CancelledException exception);

    void onRemoved();
}
