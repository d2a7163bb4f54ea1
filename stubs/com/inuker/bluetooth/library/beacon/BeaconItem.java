// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.beacon;

/** One length-type-value structure of advertising data. */
public class BeaconItem {
    public int type;
    public byte[] bytes;
}
