package com.evtenor.uniapp;

import java.io.Serializable;

/**
 * 设备在线状态
 */
public class DeviceStateBean implements Serializable {
}
