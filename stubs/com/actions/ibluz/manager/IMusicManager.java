// Stand-in for the Actions iBluz device SDK (not served by any registry): the device's player for
// the card or U-disk playlist (positions are 1-based). Made by BluzManager.getMusicManager.
package com.actions.ibluz.manager;

public interface IMusicManager {

    int getPListSize();

    void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

    void select(int index);

    void play();

    void pause();

    void next();

    void setLoopMode(int loop);

    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);

    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);
}
