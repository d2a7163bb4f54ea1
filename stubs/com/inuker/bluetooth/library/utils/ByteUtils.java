// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.utils;

public class ByteUtils {

    /** Upper-case hex, two digits a byte. */
    public static String byteToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02X", b & 0xff));
            }
        }
        return builder.toString();
    }
}
