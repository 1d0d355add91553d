package com.ralsalix.jbsmartcar;

/**
 * The tabs of MainActivity's tab host, in tab order. Tab 0 is the one a disconnect returns to;
 * index 2 is the hidden slot under the toolbar music button.
 */
public enum MainTab {

    FM_CONTROLLER(R.string.connection_map, R.drawable.old_tab_fm, FMControllerFragment.class),
    MUSIC(R.string.old_tab_music, R.drawable.old_tab_music, MusicPagerFragment.class),
    PLAY(R.string.old_tab_play, R.drawable.play_icon_new, MusicPagerFragment.class),
    XIMALAYA(R.string.ximalaya_fm, R.drawable.old_tab_radio, XiMaLaYaFragment.class);

    private final int resName;
    private final int resIcon;
    private final Class<?> clz;

    MainTab(int resName, int resIcon, Class<?> clz) {
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
