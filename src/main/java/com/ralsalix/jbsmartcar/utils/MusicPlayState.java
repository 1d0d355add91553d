package com.ralsalix.jbsmartcar.utils;

/**
 * What MainActivity.playMusic is asked to do with the local player. PlayNew plays the track that
 * MainActivity.play_id already points at.
 */
public enum MusicPlayState {
    MusicPlayStatePlaying,
    MusicPlayStatePause,
    MusicPlayStateNext,
    MusicPlayStatePrevious,
    MusicPlayStatePlayNew
}
