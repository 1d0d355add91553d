// Stand-in for the Actions iBluz device SDK (not served by any registry): hands out a simulated
// transmitter. Discovery reports the BluetoothAdapter's bonded devices; every callback arrives on
// the main looper. Setting: system property "ibluz.connect.fail", a comma-separated list of
// failure states (4 A2DP failed, 14 SPP failed) that the next attempts after a connect() end
// with, one per attempt (connect or retry), before an attempt succeeds; unset, every attempt
// succeeds.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BluzDeviceFactory {

    public static IBluzDevice getDevice(Context context) {
        return new SimulatedDevice(context.getApplicationContext());
    }

    private static class SimulatedDevice implements IBluzDevice {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnConnectionListener connectionListener;
        private OnDiscoveryListener discoveryListener;
        private BluetoothDevice connected;
        /** Attempts made since the last connect(), used as the index into the failure list. */
        private int attempts;
        private final Context context;

        SimulatedDevice(Context context) {
            this.context = context;
        }

        private BluetoothAdapter adapter() {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            return manager == null ? null : manager.getAdapter();
        }

        @Override
        public boolean isEnabled() {
            BluetoothAdapter adapter = adapter();
            return adapter != null && adapter.isEnabled();
        }

        @Override
        public boolean enable() {
            BluetoothAdapter adapter = adapter();
            return adapter != null && adapter.enable();
        }

        @Override
        public void startDiscovery() {
            final List<BluetoothDevice> found = new ArrayList<>();
            if (isEnabled()) {
                found.addAll(adapter().getBondedDevices());
            }
            handler.post(() -> {
                if (discoveryListener != null) {
                    discoveryListener.onDiscoveryStarted();
                }
                for (BluetoothDevice device : found) {
                    if (discoveryListener != null) {
                        discoveryListener.onFound(device);
                    }
                }
                if (discoveryListener != null) {
                    discoveryListener.onDiscoveryFinished();
                }
            });
        }

        @Override
        public void connect(BluetoothDevice device) {
            attempts = 0;
            attempt(device);
        }

        @Override
        public void retry(BluetoothDevice device) {
            attempt(device);
        }

        private void attempt(final BluetoothDevice device) {
            if (device == null || device.equals(connected)) {
                return;
            }
            if (connected != null) {
                disconnect(connected);
            }
            String[] fails = System.getProperty("ibluz.connect.fail", "").split(",");
            int index = attempts++;
            final int failState = index < fails.length && !fails[index].trim().isEmpty()
                    ? Integer.parseInt(fails[index].trim()) : 0;
            handler.post(() -> {
                stateChanged(device, 12);
                if (failState != 0) {
                    stateChanged(device, failState);
                    return;
                }
                connected = device;
                stateChanged(device, 11);
                if (connectionListener != null) {
                    connectionListener.onConnected(device);
                }
            });
        }

        @Override
        public void disconnect(BluetoothDevice device) {
            final BluetoothDevice old = connected;
            if (old == null || device != null && !device.equals(old)) {
                return;
            }
            connected = null;
            handler.post(() -> {
                stateChanged(old, 13);
                if (connectionListener != null) {
                    connectionListener.onDisconnected(old);
                }
            });
        }

        private void stateChanged(BluetoothDevice device, int state) {
            if (discoveryListener != null) {
                discoveryListener.onConnectionStateChanged(device, state);
            }
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            return connected;
        }

        /** The simulated transmitter carries audio and commands over one link. */
        @Override
        public BluetoothDevice getConnectedA2dpDevice() {
            return connected;
        }

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            connectionListener = listener;
        }

        @Override
        public void setOnDiscoveryListener(OnDiscoveryListener listener) {
            discoveryListener = listener;
        }

        @Override
        public void release() {
            handler.removeCallbacksAndMessages(null);
            connectionListener = null;
            discoveryListener = null;
            connected = null;
        }
    }
}
