// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library;

public class Constants {

    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_DISCONNECTED = 32;
}
