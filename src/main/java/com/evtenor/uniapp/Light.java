/*
 * A stored light: name, type and MAC address are set by the constructor, and the three status
 * flags start at 0 until other code sets them. It is Serializable so it can be stored, and
 * toString prints every field.
 */
package com.evtenor.uniapp;

import java.io.Serializable;

/**
 * 已添加的灯
 */
public class Light implements Serializable {
    public String name;
    public int type;
    public String macAddress;
    /**
     * 1 connected, 0 not.
     */
    public int connectionStatus;
    /**
     * 1 online, 0 offline.
     */
    public int onlineStatus;
    /**
     * 1 once the light was seen advertising the default name, i.e. reset.
     */
    public int resetStatus;

    /**
     * The status flags keep their default 0, meaning not connected, offline and not reset.
     */
    public Light(String name, int type, String macAddress) {
        this.name = name;
        this.type = type;
        this.macAddress = macAddress;
    }

    @Override
    public String toString() {
        return "Light{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", macAddress='" + macAddress + '\'' +
                ", connectionStatus=" + connectionStatus +
                ", onlineStatus=" + onlineStatus +
                ", resetStatus=" + resetStatus +
                '}';
    }
}
