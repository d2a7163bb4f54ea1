// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.model;

import java.util.List;

/** The services discovered on a device. */
public class BleGattProfile {
    private final List<BleGattService> mServices;

    public BleGattProfile(List<BleGattService> services) {
        mServices = services;
    }

    public List<BleGattService> getServices() {
        return mServices;
    }
}
