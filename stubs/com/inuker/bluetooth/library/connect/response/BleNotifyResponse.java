// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    /** One notification sent by the device. */
    void onNotify(UUID service, UUID character, byte[] value);

    /** 0 once notifications are enabled, -1 when they could not be. */
    void onResponse(int code);
}
