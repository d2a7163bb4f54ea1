/*
 * Turns Bluetooth, permission, scan, connect, notify and OTA events into small JSON strings and
 * pushes them to the JavaScript callbacks held as static fields on LightsAndroidModule. Many
 * payloads start from buildCommonJsonObject, which puts code, pro and message first; the caller
 * then adds fields such as macAddress or device and sends the text with invokeAndKeepAlive, so the
 * same callback can fire again. The scan-state, scan, scan-add, stop, connect and disconnect paths
 * first run checkInitPermission. That check needs the init callback to be registered and the
 * checks in checkBlePermission to pass. Device state reports change the Light objects returned by
 * MeshDataHelper, and the location switch state is cached in a static field so that only changes
 * are reported.
 */
package com.evtenor.uniapp.model;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.permissions.XXPermissions;
import com.evtenor.uniapp.BleClientManager;
import com.evtenor.uniapp.BleManagerHelper;
import com.evtenor.uniapp.BlePermissionHelper;
import com.evtenor.uniapp.GsonUtil;
import com.evtenor.uniapp.Light;
import com.evtenor.uniapp.LightsAndroidModule;
import com.evtenor.uniapp.MeshDataHelper;
import com.taobao.weex.bridge.JSCallback;
import com.telink.util.ByoneLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResultCallbackManager {

    /**
     * Last location switch state reported: -1 before any report, 1 for on, 0 for off. Because -1
     * never matches 0 or 1, the first call that gets past the init check always sends. A repeated
     * call with the same value is dropped.
     */
    public static int LOCATION_STATE = -1;
    //init
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_INIT_NOT = -1;
    public static final int CODE_BLE_OPEN = 1;
    public static final int CODE_BLE_CLOSE = -2;
    public static final int CODE_PERMISSION_LOCATION_MISS = -3;
    public static final int CODE_PERMISSION_LOCATION_CLOSE = -4;
    public static final int CODE_PERMISSION_BLE12_MISS = -11;
    public static final int CODE_LOCATION_SWITCH_CLOSE = -8;
    public static final int CODE_LOCATION_SWITCH_OPEN = 9;
    public static final int CODE_DEVICE_DISCONNECT = 11;
    public static final int CODE_DEVICE_STATE_CHANGE = 10;
    /**
     * Code values repeat across groups. For example, 9 means both location switch on and OTA
     * download success, 10 is used for state change, OTA progress and scan device result, and -8
     * for location switch off and OTA failure. Receivers must read pro together with code.
     */
    public static final int CODE_OTA_DOWNLOAD_SUCCESS = 9;
    public static final int CODE_OTA_DOWNLOAD_ERROR = -7;
    public static final int CODE_OTA_UPDATE_PROGRESS = 10;
    public static final int CODE_OTA_UPDATE_SUCCESS = 12;
    public static final int CODE_OTA_UPDATE_ERROR = -8;

    //connect
    public static final int CODE_CONNECT_START = 7;
    public static final int CODE_CONNECT_SUCCESS = 8;
    public static final int CODE_CONNECT_FAILURE = -10;
    public static final int CODE_CONNECT_NOT = -6;
    public static final int CODE_DEVICE_NOT_ONLINE = -9;
    public static final int CODE_REQUEST_MTU_ERROR = -12;

    //扫描搜索
    public static final int CODE_SCAN_START = 2;
    public static final int CODE_SCAN_STOP = 3;
    public static final int CODE_SCAN_RESULT = 4;
    public static final int CODE_SCAN_DEVICE_RESULT = 10;

    //扫描添加
    public static final int CODE_SCAN_ADD_START = 5;
    public static final int CODE_SCAN_ADD_SUCCESS = 6;
    public static final int CODE_SCAN_ADD_ERROR = -5;

    public static final int PERMISSION_REQUEST_CODE_BLE = 1000;
    public static final int PERMISSION_REQUEST_CODE_LOCATION_SWITCH = 1001;

    private static final String TAG = "ResultCallbackManager";
    public static final String PRO_INIT = "init";
    public static final String PRO_BLE_OPEN = "ble_open";
    public static final String PRO_PERMISSION = "permission";
    public static final String PRO_NOTIFY_OPEN = "notify";
    public static final String PRO_BLE_STATUS = "ble_status";
    public static final String PRO_LOCATION_SWITCH = "location_switch";
    public static final String PRO_PERMISSION_LOCATION = "permission_location";
    public static final String PRO_SCAN_START = "scan_start";
    public static final String PRO_SCAN_STOP = "scan_stop";
    public static final String PRO_CONNECT = "connect";
    public static final String PRO_DISCONNECT = "disconnect";
    public static final String PRO_SCAN_ADD = "scan_add";
    public static final String PRO_WRITE_CMD = "write_cmd";

    public static final String PRO_DEVICES_SET = "devices_set";
    public final static String PRO_DEVICES_GET = "devices_get";
    public final static String PRO_DEVICES_STATE = "devices_state";

    public static final String PRO_OTA_DOWNLOAD = "ota_download";
    public static final String PRO_OTA_RESULT = "ota_result";
    public static final String PRO_OTA_PROGRESS = "ota_progress";
    public static final String PRO_DEVICES_SCAN_STATE = "scan_device";

    public static final String MSG_SUCCESS = "success";
    public static final String MSG_ERROR = "error";
    public static final String MSG_INIT_NOT = "not init";
    public static final String MSG_BLE_ON = "bluetooth on";
    public static final String MSG_BLE_OFF = "bluetooth off";
    public static final String MSG_PERMISSIONS_MISS_LOCATION = "location missing permissions";
    public static final String MSG_PERMISSION_BLE_12_MISS = "android 12 ble permission miss";
    public static final String MSG_LOCATION_SWITCH_OFF = "location switch off";
    public static final String MSG_LOCATION_SWITCH_ON = "location  switch on";
    public static final String MSG_SCAN_START = "scan start";
    public static final String MSG_SCAN_STATE = "scan success";
    public static final String MSG_REQUEST_MTU = "request mtu";
    public static final String MSG_SCAN_STOP = "scan stop";
    public static final String MSG_SCAN_RESULT = "scan result";
    public static final String MSG_SCAN_ADD_START = "add device start";
    public static final String MSG_SCAN_ADD_ERROR = "add device error";
    public static final String MSG_SCAN_ADD_SUCCESS = "add device success";
    public static final String MSG_CONNECT_NOT = "connect not";
    public static final String MSG_CONNECT_ERROR = "connect error";
    public static final String MSG_CONNECT_START = "connect start";
    public static final String MSG_CONNECT_SUCCESS = "connect success";

    public static final String MSG_OTA_UPDATE_PROGRESS = "ota progress";
    public static final String MSG_OTA_UPDATE_ERROR = "ota fail";
    public static final String MSG_OTA_UPDATE_SUCCESS = "ota success";

    public static final String MSG_DOWNLOAD_OTA_ERROR = "download ota fail";
    public static final String MSG_DOWNLOAD_OTA_SUCCESS = "download ota success";
    public static final String MSG_DEVICE_STATE_CHANGE = "device state change";

    public static final String MSG_DEVICE_NOT_ONLINE = "not online";


    /**
     * The JVM runs Holder's static initialiser once, on the first getInstance call, so the single
     * instance is created lazily without explicit locking.
     */
    private static class Holder {
        private static final ResultCallbackManager INSTANCE = new ResultCallbackManager();
    }

    public static ResultCallbackManager getInstance() {
        return Holder.INSTANCE;
    }


    public String buildCommonJson(int code, String pro, String msg) {
        return buildCommonJsonObject(code, pro, msg).toString();
    }

    /**
     * Properties go in as code, pro, message, and the serialised text keeps that order. Callers
     * may add more fields or overwrite message afterwards, and each build is logged at error
     * level.
     */
    public JsonObject buildCommonJsonObject(int code, String pro, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("pro", pro);
        result.addProperty("message", msg);
        ByoneLogger.e(TAG, "buildCommonJson: " + result);
        return result;
    }

    /**
     * initAndroidBle  回调
     */
    public void initialized() {
        // Reported on the init channel as code 0. Nothing happens when no init callback is
        // registered.
        if (LightsAndroidModule.sInitBleStateJSCallback != null) {
            LightsAndroidModule.sInitBleStateJSCallback.invokeAndKeepAlive(buildCommonJson(CODE_SUCCESS, PRO_INIT, MSG_SUCCESS));
        }
    }

    /**
     * 判断是否初始化完成
     * 扫码，连接类的失败，其他状态通过 initAndroidBLe 回调给用户
     */
    public boolean checkInitPermission(Context context, JSCallback jsCallback) {
        // A null callback fails at once with nothing reported, since there is nowhere to send the
        // reason.
        if (jsCallback == null) {
            return false;
        }
        // Without an init callback nothing else can be reported, so the caller gets code -1 under
        // pro init.
        if (LightsAndroidModule.sInitBleStateJSCallback == null) {
            jsCallback.invokeAndKeepAlive(buildCommonJson(CODE_INIT_NOT, PRO_INIT, MSG_INIT_NOT));
            return false;
        }
        // When permissions are still needed, checkBlePermission runs with isRequest false. It only
        // reports the first failing step to this callback and shows no system prompt.
        if (BlePermissionHelper.isNeedPermissions(context)) {
            checkBlePermission(context, jsCallback);
            return false;
        }
        return true;
    }

    /**
     * 定位开关变化
     */
    public void locationSwitchChange(boolean enable) {
        if (LightsAndroidModule.sInitBleStateJSCallback == null) {
            return;
        }
        // Maps enable to 1 or 0 and compares it with the cached value. For example, with
        // LOCATION_STATE 1 and enable true, 1 == 1, so nothing is sent.
        if (LOCATION_STATE == (enable ? 1 : 0)) {
            return;
        }
        LOCATION_STATE = enable ? 1 : 0;
        LightsAndroidModule.sInitBleStateJSCallback.invokeAndKeepAlive(
                buildCommonJson(
                        enable ? CODE_LOCATION_SWITCH_OPEN : CODE_LOCATION_SWITCH_CLOSE,
                        PRO_LOCATION_SWITCH, enable ? MSG_LOCATION_SWITCH_ON : MSG_LOCATION_SWITCH_OFF));
    }


    /**
     * 蓝牙开关变化
     */
    public void bleSwitchChange(boolean enable) {
        // The init channel hears every switch change, as code 1 or -2 under pro ble_status.
        if (LightsAndroidModule.sInitBleStateJSCallback != null) {
            LightsAndroidModule.sInitBleStateJSCallback.invokeAndKeepAlive(
                    buildCommonJson(
                            enable ? CODE_BLE_OPEN : CODE_BLE_CLOSE,
                            PRO_BLE_STATUS, enable ? MSG_BLE_ON : MSG_BLE_OFF));
        }
        //蓝牙关闭，做清除操作
        if (!enable) {
            // When the switch turns off, BleManagerHelper clears its Bluetooth state first. Then
            // every light from MeshDataHelper is marked offline and the list is pushed on the init
            // channel.
            BleManagerHelper.getInstance().handleBleClose();
            allDeviceStateOff();
        }
        // A pending open request is answered only when the switch turns on. It uses invoke rather
        // than invokeAndKeepAlive, so the JS side gets a one-time reply.
        if (LightsAndroidModule.sOpenBleJsCallback != null && enable) {
            LightsAndroidModule.sOpenBleJsCallback.invoke(buildCommonJson(CODE_BLE_OPEN, PRO_BLE_OPEN, MSG_BLE_ON));
        }
    }

    /**
     * Report-only form: isRequest is false, so failures are sent to the callback but nothing is
     * requested from the user.
     */
    public boolean checkBlePermission(Context context, JSCallback jsCallback) {
        return checkBlePermission(context, jsCallback, false);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, sending its code under pro
     * permission. The order is Android 12 Bluetooth permissions, adapter on, location switch on,
     * then location permission. With isRequest true, each failure also starts a request through
     * BlePermissionHelper. If all four pass after isNeedPermissions said something was needed,
     * true is returned with no success message.
     */
    public boolean checkBlePermission(Context context, JSCallback jsCallback, boolean isRequest) {
        // Init comes first: code -1 is sent to the given callback before any permission is looked
        // at.
        if (LightsAndroidModule.sInitBleStateJSCallback == null) {
            //未初始化
            jsCallback.invokeAndKeepAlive(buildCommonJson(CODE_INIT_NOT, PRO_INIT, MSG_INIT_NOT));
            return false;
        }
        // If BlePermissionHelper reports that nothing is needed, code 0 is sent and the detailed
        // checks are skipped.
        if (!BlePermissionHelper.isNeedPermissions(context)) {
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(buildCommonJson(CODE_SUCCESS, PRO_PERMISSION, MSG_SUCCESS));
            }
            return true;
        }

        // The three Bluetooth runtime permissions exist only from API 31 (S), so older versions go
        // straight to the adapter check. All three must be granted to pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!XXPermissions.isGranted(context, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(buildCommonJson(CODE_PERMISSION_BLE12_MISS, PRO_PERMISSION, MSG_PERMISSION_BLE_12_MISS));
                }
                if (isRequest) {
                    BlePermissionHelper.requestLocationPermission(context, jsCallback);
                }
                return false;
            }
        }
        // Adapter state comes from BleClientManager's client. With isRequest true, the helper is
        // asked to enable Bluetooth.
        if (!BleClientManager.getClient().isBluetoothOpened()) {
            //蓝牙关闭
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(buildCommonJson(CODE_BLE_CLOSE, PRO_PERMISSION, MSG_BLE_OFF));
            }
            if (isRequest) {
                BlePermissionHelper.setBleEnable(context);
            }
            return false;
        }

        // Location switch off gives code -4. With isRequest true, the helper asks for the switch
        // to be turned on.
        if (!BlePermissionHelper.isLocationSwitchEnable(context)) {
            //定位开关关闭
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(buildCommonJson(CODE_PERMISSION_LOCATION_CLOSE, PRO_PERMISSION, MSG_LOCATION_SWITCH_OFF));
            }
            if (isRequest) {
                BlePermissionHelper.setLocationSwitchEnable(context);
            }
            return false;
        }
        // Missing location permission gives code -3. This is checked last, so the location switch
        // is already on when the permission is requested.
        if (!BlePermissionHelper.isEnableLocationPermission(context)) {
            //缺少 定位 权限
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(buildCommonJson(CODE_PERMISSION_LOCATION_MISS, PRO_PERMISSION, MSG_PERMISSIONS_MISS_LOCATION));
            }
            if (isRequest) {
                BlePermissionHelper.requestLocationPermission(context, jsCallback);
            }
            return false;
        }
        return true;
    }

    /**
     * scanDevice 搜索设备上传
     */
    public void scanDevicesResult(String macAddress) {
        // checkInitPermission returns false for a null callback, so this also stops when
        // sScanStateJsCallback is unset.
        if (!checkInitPermission(LightsAndroidModule.sContext, LightsAndroidModule.sScanStateJsCallback)) {
            return;
        }
        if (LightsAndroidModule.sScanStateJsCallback != null) {
            // Uses a fixed code of 1 under pro scan_device and adds the found macAddress.
            JsonObject result = buildCommonJsonObject(1, PRO_DEVICES_SCAN_STATE, MSG_SUCCESS);
            result.addProperty("macAddress", macAddress);
            ByoneLogger.e(TAG, PRO_DEVICES_SCAN_STATE + result);
            LightsAndroidModule.sScanStateJsCallback.invokeAndKeepAlive(result.toString());
        }
    }

    /**
     * scanDevice 搜索设备开始、停止、搜索到结果
     */
    public void scanDevices(int code, Map<String, Light> lightMap) {
        // Sends on the scan channel. The code chooses the message and, for CODE_SCAN_RESULT, also
        // attaches the lights.
        if (!checkInitPermission(LightsAndroidModule.sContext, LightsAndroidModule.sScanJsCallback)) {
            return;
        }
        String msg = MSG_SCAN_START;
        // The object starts with message "scan start" as a placeholder. The addProperty after the
        // switch replaces it with msg, because Gson's JsonObject overwrites an existing key.
        JsonObject result = buildCommonJsonObject(code, PRO_SCAN_START, MSG_SCAN_START);
        switch (code) {
            case CODE_SCAN_START:
                msg = MSG_SCAN_START;
                break;
            case CODE_SCAN_RESULT:
                // A null or empty map adds no device field at all, yet the message still reads
                // scan result.
                if (lightMap != null && !lightMap.isEmpty()) {
                    // Lights are taken in the map's iteration order. A map holding two lights, for
                    // example, gives device as a two-element array.
                    List<Light> deviceList = new ArrayList<>();
                    Set<Map.Entry<String, Light>> entries = lightMap.entrySet();
                    for (Map.Entry<String, Light> entry : entries) {
                        deviceList.add(entry.getValue());
                    }
                    // the list serializes to a JSON array
                    JsonElement jsonElement = new JsonParser().parse(GsonUtil.toJson(deviceList));
                    result.add("device", jsonElement);
                }
                msg = MSG_SCAN_RESULT;
                break;
            case CODE_SCAN_STOP:
                //stop scan
                msg = MSG_SCAN_STOP;
                break;
            default:
                // Any other code stores a JSON null under device. For example, code 10 is sent
                // with device null and message scan result, and the code stays 10 as passed.
                result.add("device", null);
                msg = MSG_SCAN_RESULT;
                break;
        }
        result.addProperty("message", msg);
        if (LightsAndroidModule.sScanJsCallback != null) {
            ByoneLogger.e(TAG, "scanDevices: " + result.toString());
            LightsAndroidModule.sScanJsCallback.invokeAndKeepAlive(result.toString());
        }
    }

    /**
     * Announces scanning on the scan channel with code 2 under pro scan_start, once the init check
     * passes.
     */
    public void startScan() {
        if (LightsAndroidModule.sScanJsCallback == null) {
            return;
        }
        if (!checkInitPermission(LightsAndroidModule.sContext, LightsAndroidModule.sScanJsCallback)) {
            return;
        }
        //搜索
        JsonObject result = buildCommonJsonObject(CODE_SCAN_START, PRO_SCAN_START, MSG_SCAN_START);
        LightsAndroidModule.sScanJsCallback.invokeAndKeepAlive(result.toString());
    }

    /**
     * 搜索到设备上传
     */
    public void scanResult(String name, String mac, int rssi, String data) {
        // This payload has no "pro" or "message" and skips the init check.
        if (LightsAndroidModule.sScanJsCallback != null) {
            // Sends one found device on the scan channel as code 0 with name, macAddress, rssi and
            // data. This shares the channel with scanDevices, so a receiver tells them apart by
            // the fields present.
            JsonObject result = new JsonObject();
            result.addProperty("code", CODE_SUCCESS);
            result.addProperty("name", name);
            result.addProperty("macAddress", mac);
            result.addProperty("rssi", rssi);
            result.addProperty("data", data);
            String resultStr = result.toString();
            ByoneLogger.e(TAG, "scanResult: " + resultStr);
            LightsAndroidModule.sScanJsCallback.invokeAndKeepAlive(resultStr);
        }
    }

    /**
     * requestMtu 回调
     */
    public void requestMtuResult(String macAddress, boolean success) {
        // Answers a requestMtu call once through invoke: code 0 on success, -12 otherwise, always
        // with message request mtu.
        if (LightsAndroidModule.sRequestMtuJsCallback != null) {
            JsonObject result = new JsonObject();
            result.addProperty("code", success ? CODE_SUCCESS : CODE_REQUEST_MTU_ERROR);
            result.addProperty("macAddress", macAddress);
            result.addProperty("message", MSG_REQUEST_MTU);
            String resultStr = result.toString();
            ByoneLogger.e(TAG, "requestMtuResult: " + resultStr);
            LightsAndroidModule.sRequestMtuJsCallback.invoke(resultStr);
        }
    }

    /**
     * checkConnected回调
     */
    public void checkConnected(String macAddress, boolean state, JSCallback jsCallback) {
        // Replies with code 0 whatever the state; the result travels in the boolean connected
        // field. No init check runs here.
        if (jsCallback != null) {
            JsonObject result = new JsonObject();
            result.addProperty("code", CODE_SUCCESS);
            result.addProperty("macAddress", macAddress);
            result.addProperty("connected", state);
            jsCallback.invokeAndKeepAlive(result.toString());
        }
    }

    /**
     * scanDeviceByMac 设备
     */
    public void scanAddDevices(int code, Light light) {
        // Reports add-by-MAC progress on the scan-add channel under pro scan_add. The code passed
        // chooses the message and which extra fields are added.
        if (!checkInitPermission(LightsAndroidModule.sContext, LightsAndroidModule.sScanAddJsCallback)) {
            return;
        }
        String msg = MSG_SCAN_ADD_START;
        JsonObject result = buildCommonJsonObject(code, PRO_SCAN_ADD, MSG_SCAN_ADD_START);
        switch (code) {
            // Scan codes 2, 3 and 4 reuse the scan messages on this channel.
            case CODE_SCAN_START:
                msg = MSG_SCAN_START;
                break;
            case CODE_SCAN_RESULT:
                if (light != null) {
                    // A single light becomes a JSON object under device. A null light leaves the
                    // field out.
                    JsonElement jsonElement = new JsonParser().parse(GsonUtil.toJson(light));
                    result.add("device", jsonElement.getAsJsonObject());
                }
                msg = MSG_SCAN_RESULT;
                break;
            case CODE_SCAN_STOP:
                //stop scan
                msg = MSG_SCAN_STOP;
                break;
            // Codes 5, 6 and every unlisted code read light.macAddress, so callers must pass a
            // non-null light for them.
            case CODE_SCAN_ADD_START:
                // 发现设备
                result.addProperty("macAddress", light.macAddress);
                msg = MSG_SCAN_ADD_START;
                break;
            case CODE_SCAN_ADD_SUCCESS:
                // 添加成功
                result.addProperty("macAddress", light.macAddress);
                msg = MSG_SCAN_ADD_SUCCESS;
                break;
            // Any code not listed, such as CODE_SCAN_ADD_ERROR (-5), is reported as add device
            // error, with the code kept as passed.
            default:
                // 添加失败
                result.addProperty("macAddress", light.macAddress);
                msg = MSG_SCAN_ADD_ERROR;
                break;
        }
        result.addProperty("message", msg);
        if (LightsAndroidModule.sScanAddJsCallback != null) {
            ByoneLogger.e(TAG, "scanAddDevices: " + result.toString());
            LightsAndroidModule.sScanAddJsCallback.invokeAndKeepAlive(result.toString());
        }

    }

    /**
     * scanDeviceByMac 停止
     */
    public void stopScan(JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        if (!checkInitPermission(LightsAndroidModule.sContext, jsCallback)) {
            return;
        }
        int code = CODE_SUCCESS;
        String pro = PRO_SCAN_STOP;
        // The same stop reply serves several channels, all under pro scan_stop. The scan callback
        // is recognised by reference and gets code 3; any other callback gets code 0.
        if (jsCallback == LightsAndroidModule.sScanJsCallback) {
            // 停止搜索
            code = CODE_SCAN_STOP;
        }
        jsCallback.invokeAndKeepAlive(buildCommonJson(code, pro, MSG_SUCCESS));
    }


    /**
     * connect 回调
     */
    public void connect(int code, String mac) {
        // Pushes connection progress for one MAC on the connect channel after the init check.
        if (!checkInitPermission(LightsAndroidModule.sContext, LightsAndroidModule.sConnectJsCallback)) {
            return;
        }
        String msg;
        switch (code) {
            case CODE_CONNECT_START:
                msg = MSG_CONNECT_START;
                break;
            case CODE_CONNECT_NOT:
                msg = MSG_CONNECT_NOT;
                break;
            case CODE_CONNECT_SUCCESS:
                msg = MSG_CONNECT_SUCCESS;
                break;
            case CODE_DEVICE_NOT_ONLINE:
                msg = MSG_DEVICE_NOT_ONLINE;
                break;
            // Only four codes have their own message. Any other code, such as CODE_CONNECT_FAILURE
            // (-10), falls here and is sent as connect not while keeping code -10.
            default:
                msg = MSG_CONNECT_NOT;
                break;
        }
        if (LightsAndroidModule.sConnectJsCallback != null) {
            JsonObject result = buildCommonJsonObject(code, PRO_CONNECT, msg);
            result.addProperty("macAddress", mac);
            LightsAndroidModule.sConnectJsCallback.invokeAndKeepAlive(result.toString());
            ByoneLogger.e(TAG, "connect: %s", result.toString());
        }
    }

    /**
     * disconnect 断开，主动
     */
    public void disconnect(String mac, JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        if (!checkInitPermission(LightsAndroidModule.sContext, jsCallback)) {
            return;
        }
        int code = CODE_SUCCESS;
        // Passing the init callback marks a disconnect the app did not ask for, so code 11 goes
        // out on the init channel. Any other callback gets code 0.
        if (jsCallback == LightsAndroidModule.sInitBleStateJSCallback) {
            //异常断开
            code = CODE_DEVICE_DISCONNECT;
        }
        JsonObject result = buildCommonJsonObject(code, PRO_DISCONNECT, MSG_SUCCESS);
        // A null or empty mac is sent as an empty string, so macAddress is always present.
        result.addProperty("macAddress", TextUtils.isEmpty(mac) ? "" : mac);
        jsCallback.invokeAndKeepAlive(result.toString());
    }

    /**
     * notifyDevices
     */
    public void notifyData(String mac, String data) {
        // Forwards device notification data and its MAC on the notify channel as code 0 under pro
        // notify. No init check runs here.
        if (LightsAndroidModule.sNotifyJSCallback != null) {
            JsonObject result = buildCommonJsonObject(CODE_SUCCESS, PRO_NOTIFY_OPEN, MSG_SUCCESS);
            result.addProperty("data", data);
            result.addProperty("macAddress", mac);
            ByoneLogger.e(TAG, "notifyData: %s", result.toString());
            LightsAndroidModule.sNotifyJSCallback.invokeAndKeepAlive(result.toString());
        }
    }

    /**
     * deviceStateChange 设备状态变化 initAndroid 回调
     */
    public void deviceStateChange(List<Light> deviceList) {
        // Built as a LinkedHashMap and serialised with GsonUtil, so Gson writes the Light objects
        // directly. The keys keep insertion order: code, pro, message, devices.
        if (LightsAndroidModule.sInitBleStateJSCallback != null) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("code", CODE_DEVICE_STATE_CHANGE);
            result.put("pro", PRO_DEVICES_STATE);
            result.put("message", MSG_DEVICE_STATE_CHANGE);
            result.put("devices", deviceList);
            String resultStr = GsonUtil.toJson(result);
            ByoneLogger.e(TAG, "deviceStateChange: " + resultStr);
            LightsAndroidModule.sInitBleStateJSCallback.invokeAndKeepAlive(resultStr);
        }
    }

    public void deviceStateChange(String mac, int connectStatus) {
        if (LightsAndroidModule.sInitBleStateJSCallback != null) {
            // Only the first light whose MAC matches, ignoring case, is updated. Both online and
            // connection status are set to connectStatus on that object before a one-element list
            // is sent. If no light matches, nothing is sent.
            List<Light> lights = MeshDataHelper.getLights();
            for (Light light : lights) {
                if (light.macAddress.equalsIgnoreCase(mac)) {
                    light.onlineStatus = connectStatus;
                    light.connectionStatus = connectStatus;
                    List<Light> deviceList = new ArrayList<>();
                    deviceList.add(light);
                    deviceStateChange(deviceList);
                    break;
                }
            }
        }
    }

    /**
     * 所有设备状态
     */
    public void allDeviceStateOff() {
        if (LightsAndroidModule.sInitBleStateJSCallback != null) {
            List<Light> lights = MeshDataHelper.getLights();
            // A null or empty list sends nothing, so no state change event goes out when no lights
            // are known.
            if (lights == null || lights.isEmpty()) {
                return;
            }
            // Both statuses are set to 0 on the objects returned by MeshDataHelper.getLights
            // before the whole list is serialised.
            for (Light light : lights) {
                light.onlineStatus = 0;
                light.connectionStatus = 0;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("code", CODE_DEVICE_STATE_CHANGE);
            result.put("pro", PRO_DEVICES_STATE);
            result.put("message", MSG_DEVICE_STATE_CHANGE);
            // connectDeviceMac is sent as an empty string, alongside the full list with every
            // status at 0.
            result.put("connectDeviceMac", "");
            result.put("devices", lights);
            String resultStr = GsonUtil.toJson(result);
            ByoneLogger.e(TAG, "allDeviceStateOff: " + resultStr);
            LightsAndroidModule.sInitBleStateJSCallback.invokeAndKeepAlive(resultStr);
        }
    }


    /**
     * ota download 状态
     */
    public void otaDownloadResult(boolean success) {
        if (LightsAndroidModule.sOtaJsCallback != null) {
            Map<String, Object> result = new LinkedHashMap<>();
            // Download outcome on the OTA channel: code 9 with download ota success, or code -7
            // with download ota fail.
            result.put("code", success ? CODE_OTA_DOWNLOAD_SUCCESS : CODE_OTA_DOWNLOAD_ERROR);
            result.put("pro", PRO_OTA_DOWNLOAD);
            result.put("message", success ? MSG_DOWNLOAD_OTA_SUCCESS : MSG_DOWNLOAD_OTA_ERROR);
            String resultStr = GsonUtil.toJson(result);
            ByoneLogger.e(TAG, "otaDownloadResult: " + resultStr);
            LightsAndroidModule.sOtaJsCallback.invokeAndKeepAlive(resultStr);
        }
    }

    /**
     * ota 升级中的进度
     */
    public void otaProgress(int progress) {
        if (LightsAndroidModule.sOtaJsCallback != null) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("code", CODE_OTA_UPDATE_PROGRESS);
            result.put("pro", PRO_OTA_PROGRESS);
            // Progress events carry code 10 and the value passed, unchanged, with no message
            // field.
            result.put("progress", progress);
            String resultStr = GsonUtil.toJson(result);
            ByoneLogger.e(TAG, "otaProgress: " + resultStr);
            LightsAndroidModule.sOtaJsCallback.invokeAndKeepAlive(resultStr);
        }
    }

    /**
     * ota 升级结果
     */
    public void otaUpdateResult(boolean success) {
        // Final OTA result: code 12 on success or -8 on failure, under pro ota_result on the same
        // OTA channel as progress.
        if (LightsAndroidModule.sOtaJsCallback != null) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("code", success ? CODE_OTA_UPDATE_SUCCESS : CODE_OTA_UPDATE_ERROR);
            result.put("pro", PRO_OTA_RESULT);
            result.put("message", success ? MSG_OTA_UPDATE_SUCCESS : MSG_OTA_UPDATE_ERROR);
            String resultStr = GsonUtil.toJson(result);
            ByoneLogger.e(TAG, "otaProgress: " + resultStr);
            LightsAndroidModule.sOtaJsCallback.invokeAndKeepAlive(resultStr);
        }
    }
}
