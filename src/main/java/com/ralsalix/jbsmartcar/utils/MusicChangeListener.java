package com.ralsalix.jbsmartcar.utils;

import com.ralsalix.jbsmartcar.bean.MusicBean;

/**
 * Told by MainActivity when the local player starts a track or changes between playing and paused.
 */
public interface MusicChangeListener {

    void musicPlayChangeListener(MusicBean bean);

    void musicPlayStateChangeListener();
}
