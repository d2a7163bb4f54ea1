// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    /** code 0 with the MTU granted, or a non-zero code. */
    void onResponse(int code, Integer data);
}
