// Stand-in for the Actions iBluz device SDK (not served by any registry): the listener types and
// data entries that BluzManager and IMusicManager report through.
package com.actions.ibluz.manager;

import java.util.List;

public class BluzManagerData {

    public interface OnManagerReadyListener {
        void onReady();
    }

    /** protocol is 0x4100 | the queried command; arg1 the FM frequency, arg2 the voltage (tenths). */
    public interface OnCustomCommandListener {
        void onReady(int protocol, int arg1, int arg2, byte[] data);
    }

    public interface OnHotplugChangedListener {
        void onCardChanged(boolean attached);

        void onUhostChanged(boolean attached);

        void onLineinChanged(boolean attached);

        void onUSBSoundChanged(boolean attached);
    }

    /** Modes: 0 phone (Bluetooth audio), 1 card, 2 U disk. Volume 0-31. */
    public interface OnGlobalUIChangedListener {
        void onBatteryChanged(int level, boolean isCharging);

        void onModeChanged(int mode);

        void onEQChanged(int eq);

        void onVolumeChanged(int volume, boolean isMute);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    /** Play states: 1 playing, 2 paused. Loop modes: 0 all, 1 single, 3 shuffle. */
    public interface OnMusicUIChangedListener {
        void onLoopChanged(int loop);

        void onStateChanged(int state);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    /** A playlist entry; index is 1-based. */
    public static class PListEntry {
        public int index;
        public String name;
        public String artist;
    }

    /** The current track; index is 1-based. */
    public static class MusicEntry {
        public int index;
        public String name;
    }
}
