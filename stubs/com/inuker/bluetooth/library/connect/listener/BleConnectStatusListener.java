// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    /** status is Constants.STATUS_CONNECTED or Constants.STATUS_DISCONNECTED. */
    void onConnectStatusChanged(String mac, int status);
}
