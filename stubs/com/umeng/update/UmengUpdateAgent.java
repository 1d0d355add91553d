/*
 * Stand-in for the Umeng update service, which no registry serves and which can't be reached here:
 * it checks nothing and finds no update, so the app never shows an update prompt.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    /** Asks for an update: there is none. */
    public static void update(Context context) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateCheckConfig(boolean check) {
    }
}
