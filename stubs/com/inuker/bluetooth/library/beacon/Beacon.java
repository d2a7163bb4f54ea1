// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Advertising data split into its length-type-value structures. */
public class Beacon {
    public final List<BeaconItem> mItems = new ArrayList<>();

    public Beacon(byte[] scanRecord) {
        int index = 0;
        while (scanRecord != null && index + 1 < scanRecord.length) {
            int length = scanRecord[index] & 0xff;
            if (length == 0 || index + 1 + length > scanRecord.length) {
                break;
            }
            BeaconItem item = new BeaconItem();
            item.type = scanRecord[index + 1] & 0xff;
            item.bytes = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length);
            mItems.add(item);
            index += 1 + length;
        }
    }
}
