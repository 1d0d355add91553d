/*
 * Carries an int event code, such as the constants below, with an optional int value; both fields
 * are set only by a constructor and only read afterwards.
 */
package com.ralsalix.jbsmartcar.utils;

public class BusMessage {
    public static final int BluetoothConnectioned = 1000;
    public static final int BluetoothDisConnection = 1001;
    public static final int BluetoothOpen = 1002;
    public static final int BluetoothClose = 1003;
    public static final int OnUhostChanged =1004;
    public static final int OnCardChanged =1005;
    public static final int OnVolumeChanged =1006;
    public static final int OnModeChanged =1007;
    public static final int MusicPlayStateChange =1008;

    private int messageCode;

    public int getMessageCode() {
        return messageCode;
    }

    public int getMessageValue() {
        return messageValue;
    }

    private int messageValue;

    public BusMessage(int code,int value)
    {
        messageValue=value;
        messageCode=code;
    }
    /**
     * Code-only form for events without a payload: messageValue keeps the int default, so
     * getMessageValue returns 0.
     */
    public BusMessage(int code)
    {
        messageCode=code;
    }
}
