// Stand-in for the Actions iBluz device SDK (not served by any registry): the calls the app makes
// on the transmitter's Bluetooth link. The simulated device is made by BluzDeviceFactory.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    /**
     * States: 1 A2DP connected, 2 A2DP connecting, 3 A2DP disconnected, 4 A2DP failed,
     * 11 SPP connected, 12 SPP connecting, 13 SPP disconnected, 14 SPP failed.
     */
    interface OnDiscoveryListener {
        void onDiscoveryStarted();

        void onFound(BluetoothDevice device);

        void onDiscoveryFinished();

        void onConnectionStateChanged(BluetoothDevice device, int state);
    }

    boolean isEnabled();

    boolean enable();

    void startDiscovery();

    void connect(BluetoothDevice device);

    void retry(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    BluetoothDevice getConnectedDevice();

    BluetoothDevice getConnectedA2dpDevice();

    void setOnConnectionListener(OnConnectionListener listener);

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    void release();
}
