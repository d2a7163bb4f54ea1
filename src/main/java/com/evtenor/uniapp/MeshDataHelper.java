/*
 * Keeps the single local Mesh as JSON under the "mesh" key of SPUtils, and a generated name under
 * "mesh_name". Each read parses a fresh Mesh from storage, so edits to the returned objects
 * persist only once passed to setLocalMesh, which rewrites the whole mesh. Connection, online and
 * reset statuses are zeroed on lights saved through the Mesh overload and on lights returned by
 * getLights.
 */
package com.evtenor.uniapp;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备信息存储帮助类
 */
public class MeshDataHelper {

    /**
     * On first use it keeps 10 of the 32 hex characters left after stripping dashes from a random
     * UUID, then stores them so later calls return the same name.
     */
    public static String getMeshName() {
        String uuid = SPUtils.getInstance().getString("mesh_name");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "").substring(0, 10);
        SPUtils.getInstance().put("mesh_name", uuid);
        return uuid;
    }

    /**
     * 所有已经添加的UUID，包括本地使用的
     * 初次添加需要将自己的UUID加入此列表，（当前设备使用的UUID）
     */
    public static List<String> getAddedUUIDS() {
        // Shared ids come first; the local uuid is appended only if it is not already among them.
        List<String> result = new ArrayList<>();
        Mesh mesh = getLocalMesh();
        if (mesh.uuidShare != null && !mesh.uuidShare.isEmpty()) {
            result.addAll(mesh.uuidShare);
        }
        if(!result.contains(mesh.uuid)){
            result.add(mesh.uuid);
        }
        return result;
    }

    public static Mesh getLocalMesh() {
        String mesh = SPUtils.getInstance().getString("mesh");
        if (!TextUtils.isEmpty(mesh)) {
            return GsonUtil.fromJson(mesh, Mesh.class);
        }
        // Nothing is stored yet, so a new Mesh is saved and the next call parses that same mesh
        // back.
        Mesh localMesh = new Mesh();
        SPUtils.getInstance().put("mesh", GsonUtil.toJson(localMesh));
        return localMesh;
    }

    public static String getLocalMeshJson(){
        return GsonUtil.toJson(getLocalMesh());
    }


    public static void setLocalMesh(Mesh mesh) {
        if(mesh!=null&&mesh.devices!=null)
        {
            for(Light light:mesh.devices){
                light.connectionStatus =0;
                light.onlineStatus = 0;
                light.resetStatus = 0;

            }
        }
        String json = GsonUtil.toJson(mesh);
        setLocalMesh(json);
    }

    public static void setLocalMesh(String json) {
        SPUtils.getInstance().put("mesh", json);
    }

    public static List<Light> getLights() {
        Mesh mesh = getLocalMesh();
        // The zeroing changes only this freshly parsed copy; the stored JSON keeps whatever
        // statuses were saved.
        for(Light light:mesh.devices){
            light.connectionStatus =0;
            light.onlineStatus = 0;
            light.resetStatus = 0;
        }
        return mesh.devices;
    }

    public static Light getLight(String macAddress) {
        Mesh mesh = getLocalMesh();
        if (mesh.devices != null && !mesh.devices.isEmpty()) {
            for (Light light : mesh.devices) {
               if(light.macAddress.equals(macAddress)){
                   return light;
               }
            }
        }
        return null;
    }

    public static void addLight(Light light) {
        Mesh mesh = getLocalMesh();
        if (mesh.devices == null) {
            mesh.devices = new ArrayList<>();
        }
        // If the macAddress is already present, nothing is written; otherwise both branches append
        // the light and save the whole mesh.
        if (!mesh.devices.isEmpty()) {
            boolean hasAdd = false;
            for (Light added : mesh.devices) {
                if (!TextUtils.isEmpty(added.macAddress) && added.macAddress.equals(light.macAddress)) {
                    hasAdd = true;
                    break;
                }
            }
            if (!hasAdd) {
                mesh.devices.add(light);
                setLocalMesh(mesh);
            }
        } else {
            mesh.devices.add(light);
            setLocalMesh(mesh);
        }
    }
}
