package com.ralsalix.jbsmartcar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Receiver of the media buttons (android.intent.action.MEDIA_BUTTON). A press of play, pause,
 * next or previous is posted as a BusMessage whose code is the key code: 126, 127, 87 or 88.
 */
public class BluetoothBoxControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A press arrives as a down and an up event; only the down is passed on.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                EventBus.getDefault().post(new BusMessage(event.getKeyCode()));
                break;
        }
    }
}
