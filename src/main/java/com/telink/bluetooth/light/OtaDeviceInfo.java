/*
 * Serializable device record that extends DeviceInfo with a firmware byte image and an integer
 * progress value.
 */
package com.telink.bluetooth.light;

import java.io.Serializable;

/**
 * Ota设备
 *
 */
public class OtaDeviceInfo extends DeviceInfo implements Serializable {
    private static final long serialVersionUID = 5372656311104613245L;
    public byte[] firmware;
    public int progress;
}
