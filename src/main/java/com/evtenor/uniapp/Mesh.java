/*
 * Holds one mesh as a serializable record: its own id, ids shared into it, and its Light devices,
 * with lookup and removal matched on each device's macAddress. MeshDataHelper saves it as JSON and
 * parses it back.
 */
package com.evtenor.uniapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Mesh implements Serializable {
    public String uuid = "";
    public List<String> uuidShare = new ArrayList<>();
    public List<Light> devices = new ArrayList<>();
    //mesh对应的信息，如果不需要可以为空
    public Object custom;
    /**
     * Every new Mesh takes the persisted mesh name, so all instances created on one install carry
     * the same uuid.
     */
    public Mesh(){
        uuid = MeshDataHelper.getMeshName();
    }

    /**
     * Removes only the first device whose macAddress equals the argument and returns true; returns
     * false for a null list, an empty list or no match.
     */
    public boolean removeDeviceByMeshAddress(String meshAddress) {
        boolean result = false;
        if (devices != null && devices.size() != 0) {
            Iterator<Light> iterator = devices.iterator();
            while (iterator.hasNext()) {
                Light device = iterator.next();
                if (device.macAddress.equals(meshAddress)) {
                    iterator.remove();
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public Light getDevice(String macAddress) {
        if (devices == null) {
            return null;
        }
        for (Light device : devices) {
            if (device.macAddress.equals(macAddress)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Mesh{" +
                "uuid='" + uuid + '\'' +
                ", devices=" + devices +
                '}';
    }
}
