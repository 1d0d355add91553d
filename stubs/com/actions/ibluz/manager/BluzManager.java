// Stand-in for the Actions iBluz device SDK (not served by any registry): the simulated
// transmitter's state and commands. It keeps FM frequency and supply voltage (tenths), volume
// 0-31 and mute, mode (0 phone, 1 card, 2 U disk) and card / U-disk presence, and answers through
// the listeners on the main looper. Settings (system properties):
//   ibluz.card.dir   folder standing for the TF card; its audio files, in name order, are the card
//                    playlist. Unset or not a folder: no card.
//   ibluz.udisk.dir  the same for the U disk.
//   ibluz.voltage    supply voltage in tenths of a volt (default 125).
// Custom commands: buildKey(4, 129) sets the frequency to arg1; a query buildKey(3, c) is answered
// with protocol 0x4100 | c, the frequency and the voltage. It carries no verification value.
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.IBluzDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class BluzManager {
    private static final String[] AUDIO = {".mp3", ".wav", ".wma", ".flac", ".aac", ".m4a", ".ogg", ".ape"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;
    private int frequency = 875;
    private final int voltage = Integer.getInteger("ibluz.voltage", 125);
    private int volume = 16;
    private boolean mute;
    private int mode;
    private final Player[] players = new Player[3];
    private BluzManagerData.OnCustomCommandListener customListener;
    private BluzManagerData.OnHotplugChangedListener hotplugListener;
    private BluzManagerData.OnGlobalUIChangedListener globalListener;

    /**
     * This stub ignores the context and the device and only posts onReady to the main looper. The
     * SDK's manager works over the given device's link to the transmitter, so its answers come
     * from the hardware, not from fields kept here.
     */
    public BluzManager(Context context, IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
        post(listener::onReady);
    }

    public static int buildKey(int type, int command) {
        return (type << 16) | (command & 0xFFFF);
    }

    private void post(final Runnable r) {
        if (!released) {
            handler.post(r);
        }
    }

    private static File folder(String property) {
        String path = System.getProperty(property);
        File dir = path == null ? null : new File(path);
        return dir != null && dir.isDirectory() ? dir : null;
    }

    private static File mediaFolder(int mode) {
        return mode == 1 ? folder("ibluz.card.dir") : mode == 2 ? folder("ibluz.udisk.dir") : null;
    }

    /** The transmitter keeps no clock or foreground state that the app reads back. */
    public void setSystemTime() {
    }

    public void setForeground(boolean foreground) {
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        customListener = listener;
    }

    public void setOnHotplugChangedListener(BluzManagerData.OnHotplugChangedListener listener) {
        hotplugListener = listener;
        final boolean card = mediaFolder(1) != null;
        final boolean udisk = mediaFolder(2) != null;
        post(() -> {
            if (hotplugListener != null) {
                hotplugListener.onCardChanged(card);
                hotplugListener.onUhostChanged(udisk);
            }
        });
    }

    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
        globalListener = listener;
        if (listener != null) {
            announceVolume();
            final int m = mode;
            post(() -> {
                if (globalListener != null) {
                    globalListener.onModeChanged(m);
                }
            });
        }
    }

    private void announceVolume() {
        final int v = volume;
        final boolean muted = mute;
        post(() -> {
            if (globalListener != null) {
                globalListener.onVolumeChanged(v, muted);
            }
        });
    }

    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        int type = key >>> 16;
        final int command = key & 0xFFFF;
        if (type == 4 && command == 129) {
            frequency = arg1;
        } else if (type == 3) {
            final int fm = frequency;
            post(() -> {
                if (customListener != null) {
                    customListener.onReady(0x4100 | command, fm, voltage, new byte[0]);
                }
            });
        }
    }

    /** Mode 1 needs a card and mode 2 a U disk; a mode the device can't enter is ignored. */
    public void setMode(final int mode) {
        if (mode != 0 && mediaFolder(mode) == null || mode < 0 || mode > 2) {
            return;
        }
        this.mode = mode;
        post(() -> {
            if (globalListener != null) {
                globalListener.onModeChanged(mode);
            }
        });
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(31, volume));
        announceVolume();
    }

    public void switchMute() {
        mute = !mute;
        announceVolume();
    }

    /** The player of the current mode's medium (empty in mode 0); ready on the main looper. */
    public IMusicManager getMusicManager(final BluzManagerData.OnManagerReadyListener listener) {
        if (players[mode] == null) {
            players[mode] = new Player(mediaFolder(mode));
        }
        post(listener::onReady);
        return players[mode];
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        customListener = null;
        hotplugListener = null;
        globalListener = null;
    }

    private class Player implements IMusicManager {
        private final List<File> files = new ArrayList<>();
        private final Random random = new Random();
        private int current;
        private int state = 2;
        private int loop;
        private BluzManagerData.OnMusicUIChangedListener uiListener;
        private BluzManagerData.OnMusicEntryChangedListener entryListener;

        Player(File dir) {
            File[] all = dir == null ? null : dir.listFiles();
            if (all != null) {
                Arrays.sort(all);
                for (File f : all) {
                    String name = f.getName().toLowerCase();
                    for (String ext : AUDIO) {
                        if (f.isFile() && name.endsWith(ext)) {
                            files.add(f);
                            break;
                        }
                    }
                }
            }
        }

        private String title(int index) {
            String name = files.get(index - 1).getName();
            int dot = name.lastIndexOf('.');
            return dot > 0 ? name.substring(0, dot) : name;
        }

        @Override
        public int getPListSize() {
            return files.size();
        }

        @Override
        public void getPList(int start, int count, final BluzManagerData.OnPListEntryReadyListener listener) {
            final List<BluzManagerData.PListEntry> entries = new ArrayList<>();
            for (int i = Math.max(1, start); i < start + count && i <= files.size(); i++) {
                BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
                entry.index = i;
                entry.name = title(i);
                entry.artist = "";
                entries.add(entry);
            }
            post(() -> listener.onReady(entries));
        }

        @Override
        public void select(int index) {
            if (index < 1 || index > files.size()) {
                return;
            }
            current = index;
            announceEntry();
            setState(1);
        }

        @Override
        public void play() {
            if (current == 0) {
                select(1);
            } else {
                setState(1);
            }
        }

        @Override
        public void pause() {
            if (current != 0) {
                setState(2);
            }
        }

        @Override
        public void next() {
            int size = files.size();
            if (loop == 3 && size > 1) {
                int pick = random.nextInt(size - 1) + 1;
                select(pick >= current ? pick + 1 : pick);
            } else if (size > 0) {
                select(current % size + 1);
            }
        }

        @Override
        public void setLoopMode(int loop) {
            this.loop = loop;
            announceLoop();
        }

        private void setState(int state) {
            this.state = state;
            final int s = state;
            post(() -> {
                if (uiListener != null) {
                    uiListener.onStateChanged(s);
                }
            });
        }

        private void announceLoop() {
            final int l = loop;
            post(() -> {
                if (uiListener != null) {
                    uiListener.onLoopChanged(l);
                }
            });
        }

        private void announceEntry() {
            final BluzManagerData.MusicEntry entry = new BluzManagerData.MusicEntry();
            entry.index = current;
            entry.name = title(current);
            post(() -> {
                if (entryListener != null) {
                    entryListener.onChanged(entry);
                }
            });
        }

        @Override
        public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
            uiListener = listener;
            announceLoop();
            setState(state);
        }

        @Override
        public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
            entryListener = listener;
            if (current != 0) {
                announceEntry();
            }
        }
    }
}
