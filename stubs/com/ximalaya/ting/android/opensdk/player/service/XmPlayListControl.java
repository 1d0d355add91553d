/*
 * Stand-in for the online-audio open SDK's play list control: only its play modes are used.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {
    /** LIST plays on in order and stops after the last track, RANDOM picks another track, SINGLE repeats one. */
    public enum PlayMode {
        PLAY_MODEL_LIST, PLAY_MODEL_RANDOM, PLAY_MODEL_SINGLE
    }
}
