// Replaces Telink's OTA library (com.telink.ota), which no registry here serves: own code over Android's BluetoothGatt.
package com.telink.ota.foundation;

import java.util.UUID;

/** What an OTA sends, and where. */
public class OtaSetting {
    public String firmwarePath;
    public UUID serviceUUID;
    public UUID characteristicUUID;
}
