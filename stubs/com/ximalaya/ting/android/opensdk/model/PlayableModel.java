/*
 * Stand-in for the online-audio open SDK's playable item (the player reports these in
 * onSoundSwitch); Track extends it.
 */
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
    protected long dataId;

    public long getDataId() {
        return dataId;
    }
}
