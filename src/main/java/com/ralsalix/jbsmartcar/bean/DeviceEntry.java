package com.ralsalix.jbsmartcar.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A device in the connection list and its state: 1-5 A2DP / pairing states, 11-14 SPP states.
 */
public class DeviceEntry {

    public BluetoothDevice device;
    public int state;

    public DeviceEntry(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }
}
