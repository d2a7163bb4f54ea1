/*
 * Reads a one-byte device type from a BLE scan record by finding a known seven-byte marker derived
 * from the device MAC. It returns -1 when the input is missing or too short, or when no full
 * 16-byte block is found.
 */
package com.telink.util;

import com.telink.bluetooth.TelinkLog;

/**
 * 设备工具(获取设备类型)
 *
 */
public class DevUtils {

    public static int getDevType(String mac, byte[] scanRecord) {
        if (mac == null) {
            return -1;
        }
        byte[] macArray;
        if (scanRecord == null || scanRecord.length <= 0) {
            return -1;
        } else {
            macArray = MyUtils.getMacBytes(mac);
            if (macArray == null || macArray.length != 6) {
                return -1;
            }
        }
        // Returns early for records of 19 bytes or fewer, before any search is attempted.
        if (scanRecord.length <= 19) {
            return -1;
        }

        // Reverses the six MAC bytes into the little-endian order in which they appear inside the
        // advertising data.
        byte[] macArrayReverse = new byte[macArray.length];
        for (int i = 0; i < macArray.length; i++) {
            macArrayReverse[i] = macArray[macArray.length - i - 1];
        }
        byte[] macBytes = new byte[7];

        byte[] fixedBytes = new byte[3];
        fixedBytes[0] = (byte) 0x04;
        fixedBytes[1] = (byte) 0x00;
        fixedBytes[2] = (byte) 0x01;

        // Marker is the first four reversed MAC bytes followed by 04 00 01; for example,
        // A4:C1:38:12:34:56 gives 56 34 12 38 04 00 01.
        System.arraycopy(macArrayReverse, 0, macBytes, 0, 4);
        System.arraycopy(fixedBytes, 0, macBytes, 4, 3);

        int macIndex = ByteUtils.findBytesIndexOf(scanRecord, macBytes, 0);

        if (macIndex < 0) {
            return -1;
        }
        // At least 16 bytes must follow the match so the block can be read at offsets 0 through
        // 15.
        if (scanRecord.length - macIndex < 16) {
            return -1;
        }
        byte[] info = new byte[16];
        System.arraycopy(scanRecord, macIndex, info, 0, 16);

        // The type is the last byte of the 16-byte block, sign-extended on return, so bytes 0x80
        // to 0xFF come back negative.
        byte devType = info[15];
        TelinkLog.d("devType:" + devType);
        return devType;
    }
}
