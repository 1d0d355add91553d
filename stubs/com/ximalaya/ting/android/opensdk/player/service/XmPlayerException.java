/*
 * Stand-in for the online-audio open SDK's playback error, handed to IXmPlayerStatusListener.onError.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    public XmPlayerException(String message) {
        super(message);
    }
}
