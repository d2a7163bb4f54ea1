// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    /** status is BluetoothClient.STATUS_CONNECTED (16) or STATUS_DISCONNECTED (32). */
    void onConnectStatusChanged(String mac, int status);
}
