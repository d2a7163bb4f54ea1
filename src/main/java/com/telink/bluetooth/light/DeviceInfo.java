/*
 * A serializable type with no fields whose serialVersionUID is pinned to 1.
 */
package com.telink.bluetooth.light;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
